/*
 * Holds the app's C2D_MESSAGE permission name as a string constant for code.
 */
package com.talvoro.barcodescanner_barcodereader;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.talvoro.barcodescanner_barcodereader.permission.C2D_MESSAGE";
    }
}
