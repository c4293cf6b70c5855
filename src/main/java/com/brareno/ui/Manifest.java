package com.brareno.ui;

/**
 * Permission names used by the library.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Android matches permission names as exact strings, so this must equal the manifest
         * declaration.
         */
        public static final String C2D_MESSAGE = "co.kr.tortara.tapsonic.permission.C2D_MESSAGE";
    }
}
