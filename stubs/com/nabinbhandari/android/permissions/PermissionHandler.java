/*
 * Stand-in for the permissions library (com.nabinbhandari.android:permissions), which no reachable
 * registry serves: only what this app calls, written from its callers.
 */
package com.nabinbhandari.android.permissions;

/**
 * Told when every permission asked for is granted.
 */
public abstract class PermissionHandler {
    /**
     * The library's handler also has denial callbacks; this stub has none.
     */
    public abstract void onGranted();
}
