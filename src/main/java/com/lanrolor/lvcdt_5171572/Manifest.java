/*
 * Holds the app's C2D_MESSAGE permission name as a constant string.
 */
package com.lanrolor.lvcdt_5171572;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.lanrolor.lvcdt_5171572.permission.C2D_MESSAGE";
    }
}
