/*
 * Sends one HTTP request per call and turns the JSON answer into a Java value. getResult and
 * requestGet both go through request. It builds the address (a query string from the params'
 * fields, or a Gson JSON body for POST and PUT), adds the session token when there is one and
 * reads the whole answer. readResponse then separates error answers from the response element.
 * Failures are never thrown to the caller: sendError posts them to the Handler given to setHand,
 * so setHand must come before a request for a failure to be seen, and the caller otherwise sees
 * only null or false.
 */
package com.ixbelio.android.sahibinden.Service;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixbelio.android.sahibinden.Classes.SessionData;
import com.ixbelio.android.sahibinden.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;

/**
 * HTTP client of the app's server. Answers are {"response": X} or {"error": {"code", "message"}};
 * a failure reaches the handler as a message whose data holds "error" and "errorCode".
 */
public class ServiceBase {

	/** Local code: the server could not be reached. */
	public static final String ERROR_NO_CONNECTION = "0001";
	/** Local code: the answer could not be read. */
	public static final String ERROR_UNREADABLE = "0002";

	final Activity act;
	final SessionData sd;
	final String baseUrl;
	final Gson gson = new Gson();
	/**
	 * Not final and may stay null; in that case sendError drops every failure without a trace.
	 */
	Handler hand;

	public ServiceBase(Activity act, SessionData sd) {
		this.act = act;
		this.sd = sd;
		this.baseUrl = act.getString(R.string.ServiceUrl);
	}

	public void setHand(Handler hand) {
		this.hand = hand;
	}

	/**
	 * Maps the answer onto the class of type (a Class or an instance of it); a String type gives
	 * the answer's text, a null or Boolean type a Boolean. On failure the handler is told and null
	 * (false for the Boolean types) is returned.
	 */
	public Object getResult(String path, Object params, Object type, String method) {
		// A null type counts as Boolean, so null, Boolean.TRUE and Boolean.class all expect a
		// true/false answer.
		boolean isBoolean = type == null || type instanceof Boolean || type == Boolean.class;
		Object failed = isBoolean ? Boolean.FALSE : null;
		String answer;
		try {
			answer = request(path, params, method);
		} catch (IOException e) {
			sendError(ERROR_NO_CONNECTION);
			return failed;
		}
		try {
			JsonElement response = readResponse(answer);
			if (response == null)
				return failed;
			if (isBoolean)
				return response.getAsBoolean();
			// A primitive gives its text unquoted, so the JSON "abc" gives abc, while an object or
			// array gives its JSON text.
			if (type instanceof String || type == String.class)
				return response.isJsonPrimitive() ? response.getAsString() : response.toString();
			// An instance works like its class, and its field values are ignored.
			Class<?> cls = type instanceof Class ? (Class<?>) type : type.getClass();
			return gson.fromJson(response, cls);
		} catch (RuntimeException e) {
			sendError(ERROR_UNREADABLE);
			return failed;
		}
	}

	/**
	 * Returns the raw answer of a GET, or null when the server cannot be reached.
	 */
	public String requestGet(String path, Object params) {
		// This path skips readResponse, so an error answer comes back as text and the handler
		// hears only of connection failures.
		try {
			return request(path, params, "get");
		} catch (IOException e) {
			sendError(ERROR_NO_CONNECTION);
			return null;
		}
	}

	/**
	 * Maps the "response" of a raw answer onto the class of type.
	 */
	public Object getJsontoClass(Object type, String json) throws Exception {
		JsonElement response = JsonParser.parseString(json).getAsJsonObject().get("response");
		if (response == null)
			throw new Exception("no response");
		Class<?> cls = type instanceof Class ? (Class<?>) type : type.getClass();
		return gson.fromJson(response, cls);
	}

	/**
	 * Hex SHA-1 digest of the UTF-8 bytes of text.
	 */
	public String SHA1(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			StringBuilder sb = new StringBuilder();
			// %02x on a negative byte prints its unsigned value, so -1 gives ff; each byte always
			// gives two lowercase digits.
			for (byte b : md.digest(text.getBytes("UTF-8")))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The "response" element of an answer, or null after telling the handler of an error answer.
	 */
	private JsonElement readResponse(String answer) {
		JsonObject root = JsonParser.parseString(answer).getAsJsonObject();
		if (root.has("error")) {
			sendError(root.getAsJsonObject("error").get("code").getAsString());
			return null;
		}
		// Throwing keeps null meaning "error already reported", so getResult reports this case as
		// ERROR_UNREADABLE instead.
		if (!root.has("response"))
			throw new IllegalStateException("no response");
		return root.get("response");
	}

	private String request(String path, Object params, String method) throws IOException {
		// Only POST and PUT send params as a JSON body; GET, DELETE and any other method put them
		// in the query.
		boolean hasBody = method.equalsIgnoreCase("post") || method.equalsIgnoreCase("put");
		String address = quote(baseUrl + path);
		if (!hasBody && params != null) {
			String query = toQuery(params);
			if (query.length() > 0)
				address += (address.indexOf('?') < 0 ? "?" : "&") + query;
		}
		HttpURLConnection con = (HttpURLConnection) new URL(address).openConnection();
		try {
			// A timeout throws an IOException, which the callers report as ERROR_NO_CONNECTION.
			con.setConnectTimeout(10000);
			con.setReadTimeout(20000);
			con.setRequestMethod(method.toUpperCase());
			con.setRequestProperty("Accept", "application/json");
			// Without session data, user info or a token, the request goes out with no token
			// header.
			if (sd != null && sd.getUserInfo() != null && sd.getUserInfo().getToken() != null)
				con.setRequestProperty("X-Session-Token", sd.getUserInfo().getToken());
			if (hasBody) {
				byte[] body = (params != null ? gson.toJson(params) : "{}").getBytes("UTF-8");
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = con.getOutputStream();
				out.write(body);
				out.close();
			}
			// An error status is still read, because the server puts its error JSON in the body
			// and readResponse turns it into the error code.
			InputStream in = con.getResponseCode() >= 400 ? con.getErrorStream() : con.getInputStream();
			if (in == null)
				throw new IOException("empty answer " + con.getResponseCode());
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;)
				answer.write(buffer, 0, n);
			in.close();
			// Decoding once at the end keeps a multi-byte UTF-8 letter intact when a 4096-byte
			// read splits it.
			return answer.toString("UTF-8");
		} finally {
			con.disconnect();
		}
	}

	/**
	 * Quotes the characters a URL may not hold (spaces, Turkish letters) in the path and query
	 * that Services builds, leaving its separators and the escapes it made (typed text) as they are.
	 */
	private static String quote(String address) throws IOException {
		try {
			URL u = new URL(address);
			// This URI constructor quotes every %, so an existing escape %C3 becomes %25C3; the
			// replaceAll turns %25 plus two hex digits back, giving %C3 again.
			return new URI(u.getProtocol(), u.getAuthority(), u.getPath(), u.getQuery(), null).toASCIIString()
					.replaceAll("%25([0-9A-Fa-f]{2})", "%$1");
		} catch (java.net.URISyntaxException e) {
			throw new IOException(e);
		}
	}

	/**
	 * The non-null instance fields of params as name=value pairs.
	 */
	private static String toQuery(Object params) throws IOException {
		StringBuilder sb = new StringBuilder();
		// Walks up the class chain so that inherited fields are sent too.
		for (Class<?> c = params.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic())
					continue;
				f.setAccessible(true);
				Object value;
				try {
					value = f.get(params);
				} catch (IllegalAccessException e) {
					continue;
				}
				// A null field is left out entirely rather than sent empty.
				if (value == null)
					continue;
				if (sb.length() > 0)
					sb.append('&');
				// getDeclaredFields promises no order, so the parameter order can vary; values are
				// form-encoded, so a space becomes +.
				sb.append(f.getName()).append('=').append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
			}
		}
		return sb.toString();
	}

	private void sendError(String errorCode) {
		if (hand == null)
			return;
		Message msg = new Message();
		Bundle bdl = new Bundle();
		bdl.putBoolean("error", true);
		bdl.putString("errorCode", errorCode);
		msg.setData(bdl);
		hand.sendMessage(msg);
	}
}
