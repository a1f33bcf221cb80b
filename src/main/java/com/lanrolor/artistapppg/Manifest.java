package com.lanrolor.artistapppg;

/**
 * Permission name used for C2DM messages, held as a constant string.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.lanrolor.lvcdt_5171572.permission.C2D_MESSAGE";
    }
}
