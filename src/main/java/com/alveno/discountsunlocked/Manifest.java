/*
 * Holds the app's custom Maps receive permission name as a string constant.
 */
package com.alveno.discountsunlocked;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.alveno.discountsunlocked.app.permission.MAPS_RECEIVE";
    }
}
