/*
 * Empty Fragment subclass; the public no-argument constructor lets Android recreate it.
 */
package com.daldavel.imhero.normal.freefull.google.global.android.common;

import android.app.Fragment;

public class GoogleSplash extends Fragment {

    public GoogleSplash() {
    }
}
