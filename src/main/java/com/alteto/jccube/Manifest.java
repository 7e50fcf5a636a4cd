/*
 * Holds the app's custom push-message permission name as a constant.
 */
package com.alteto.jccube;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.alteto.jccube.permission.JPUSH_MESSAGE";
    }
}
