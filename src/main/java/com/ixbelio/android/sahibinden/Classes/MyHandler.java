/*
 * Shows an error pop-up through ExceptionManagement when a posted message's data flags an error;
 * the ExceptionManagement is built once, from the Activity given to the constructor.
 */
package com.ixbelio.android.sahibinden.Classes;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixbelio.android.sahibinden.Service.ExceptionManagement;

/**
 * 
 * for show error pop-up
 * 
 * 
 */
public class MyHandler extends Handler {

	ExceptionManagement excMan;

	public MyHandler(Activity act) {
		excMan = new ExceptionManagement(act);
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle bdl = msg.getData();
		if (bdl != null) {
			// Absent keys read as false, so messages without "error" are ignored and a missing
			// "isExit" passes false.
			boolean isError = bdl.getBoolean("error");
			boolean isExit = bdl.getBoolean("isExit");
			if (isError) {
				excMan.showException(bdl.getString("errorCode"), isExit);
			}
		}
	}
}
