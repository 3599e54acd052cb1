/*
 * Builds and shows a waiting popup with its own layout. The three shorter show overloads fill in
 * defaults and pass everything to the full overload. The full overload creates the dialog, sets
 * the title and the message text, applies the cancel settings and shows it. The constructor
 * inflates myprogress_dialog and adds it as content, so the message TextView already exists by the
 * time show looks it up.
 */
package com.ixbelio.android.sahibinden.Helpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixbelio.android.sahibinden.R;

/**
 * Bekletme mesajınnın gösterildiği popup.
 */
public class MyProgressDialog extends Dialog {

    public static MyProgressDialog show(Activity act, Context context, CharSequence title, CharSequence message) {
        // Defaults indeterminate to false and continues down the same overload chain.
        return show(act, context, title, message, false);
    }

    public static MyProgressDialog show(Activity act, Context context, CharSequence title, CharSequence message,
                                        boolean indeterminate) {
        // Defaults to not cancelable with no cancel listener.
        return show(act, context, title, message, indeterminate, false, null);
    }

    public static MyProgressDialog show(Activity act, Context context, CharSequence title, CharSequence message,
                                        boolean indeterminate, boolean cancelable) {
        // Cancelable as given, but with no cancel listener.
        return show(act, context, title, message, indeterminate, cancelable, null);
    }

    /**
     * Applies the title, message, cancelable flag and cancel listener, then shows the dialog. The
     * returned dialog is already visible.
     */
    public static MyProgressDialog show(Activity act, Context context, CharSequence title, CharSequence message, boolean indeterminate,
                                        boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // The constructor has already added the layout, so the findViewById call below can find
        // textView_message.
        MyProgressDialog dialog = new MyProgressDialog(context);
        dialog.setTitle(title);
        ((TextView) dialog.findViewById(R.id.textView_message)).setText(message);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }

    /**
     * Uses the NewDialog style. The layout is inflated here, so every instance has the message
     * view, not only the ones made through show.
     */
    public MyProgressDialog(Context context) {
        super(context, R.style.NewDialog);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.myprogress_dialog,
                                       (ViewGroup) super.findViewById(R.id.layout_root));
        // The inflated view is added, not set, as content, sized to wrap its own content in both
        // directions.
        super.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
