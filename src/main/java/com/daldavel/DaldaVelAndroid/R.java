package com.daldavel.DaldaVelAndroid;

public final class R {

    public static final class color {
        public static final int colorAccent       = 0x7f0b001f;
        public static final int colorPrimary      = 0x7f0b0020;
        public static final int colorPrimaryDark  = 0x7f0b0021;
    }

}
