/*
 * Lists the app's screens; it currently has one constant, AnaSayfa.
 */
package com.ixbelio.android.sahibinden.Enum;

public enum Screens {

    AnaSayfa;
    
}
