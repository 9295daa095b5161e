/*
 * Stand-in for Google Play services' AppIndex, which no registry reached here serves. Starting and
 * ending an indexed action does nothing: there is no Google service to report it to.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {

    /** The API a GoogleApiClient is built with. */
    public static final Object API = new Object();

    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    public static final class AppIndexApi {

        public void start(GoogleApiClient client, Action action) {
        }

        public void end(GoogleApiClient client, Action action) {
        }
    }
}
