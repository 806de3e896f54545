/*
 * Holds the custom permission name as a compile-time string constant for code to reference.
 */
package com.beldevio.edsapp;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.beldevio.edsapp.permission.JPUSH_MESSAGE";
    }
}
