/*
 * Stand-in for Google Play services' app indexing Action, which no registry reached here serves.
 * Nothing of it is sent anywhere: see AppIndex.
 */
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Action {

    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    public static Action newAction(String type, String name, Uri webUrl, Uri appUri) {
        return new Action();
    }
}
