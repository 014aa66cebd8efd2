/*
 * Holds the custom C2D_MESSAGE permission name as a string constant for code to reference.
 */
package com.daldavel.imhero.normal.freefull.google.global.android.common;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.daldavel.imhero.normal.freefull.google.global.android.common.permission.C2D_MESSAGE";
    }
}
