package com.valtalix.mz;

/**
 * Lets the unused-declaration warning stay silent for constants referenced only from the manifest.
 */
@SuppressWarnings("UnusedDeclaration")
public final class Manifest {

    public static final class permission {
        /**
         * Permission protecting cloud-to-device messages sent to this application.
         */
        public static final String C2D_MESSAGE =
            "com.valtalix.mz.permission.C2D_MESSAGE";
    }
}
