/*
 * Holds the name of the app's shared preferences file as one constant.
 */
package com.alveno.discountsunlocked.GlobalVariables;

public class AppPreferences {

    public static final String APP_PREFERENCES = "DiscountsAppPreference";

}
