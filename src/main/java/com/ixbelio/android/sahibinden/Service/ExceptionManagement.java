/*
 * Shows error messages in a modal alert. The message comes from the string resource named
 * ErrorCode followed by the code, and the code itself is appended in parentheses. The one-argument
 * showException passes IsExit as false. With IsExit true, pressing OK ends the process.
 */
package com.ixbelio.android.sahibinden.Service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixbelio.android.sahibinden.R;

/**
 * Hata yönetimi
 */
public class ExceptionManagement {

    final Activity act;

    public ExceptionManagement(Activity act) {
        this.act = act;
    }

    public void showException(String exceptionCode){
        showException(exceptionCode, false);
    }

    /**
     * Hata mesajını oluşturur.
     *
     * @param exceptionCode hata kodu
     */
    public void showException(String exceptionCode, final boolean IsExit) {
        try {
        // The alert is not cancelable, so OK is the only way to close it. Any exception thrown
        // while building or showing it, such as a missing message resource, is caught, and then
        // nothing is shown.
        new AlertDialog.Builder(act).setCancelable(false).setTitle(
                act.getResources().getString(R.string.popupheader_warning))
            .setMessage(getErrorMessage(exceptionCode) + "(" + exceptionCode + ")")
            .setPositiveButton(act.getResources().getString(R.string.button_ok),
                               new DialogInterface.OnClickListener() {
                                   public void onClick(DialogInterface dialog,
                                                       int whichButton) {
                                       dialog.dismiss();
                                       if(IsExit)
                                           System.exit (0);
                                   }

                               }).show();
        }catch(Exception exs){

        }
    }

    public String getErrorMessage(String exceptionCode) {
        // getIdentifier returns 0 when no ErrorCode string exists for this code, and getString
        // then throws.
        int resID = act.getResources().getIdentifier("ErrorCode"+exceptionCode , "string", "com.ixbelio.android.sahibinden");
        String message = act.getString(resID);
        return message;
    }
}
