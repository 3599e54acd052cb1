package com.ixbelio.android.sahibinden.Helpers;

import android.app.Activity;

/**
 * Storage classı
 */
public class Storage {

    /**
     * The activity given to the constructor, fixed for the object's lifetime.
     */
    final Activity act;

    /**
     * Yapılandırıcı.
     *
     * @param act Context
     */
    public Storage(Activity act) {
        this.act = act;
    }

}
