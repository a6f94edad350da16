/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant, nested the same way as
 * Android's Manifest.permission.
 */
package com.health.prdemknd.www.hamirpurhealth;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.health.prdemknd.www.hamirpurhealth.permission.C2D_MESSAGE";
    }
}
