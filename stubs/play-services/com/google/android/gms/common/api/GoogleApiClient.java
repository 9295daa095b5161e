/*
 * Stand-in for Google Play services' GoogleApiClient, for the app indexing calls of
 * ListRestaurantActivity. It connects to nothing: there is no Google Play services app here.
 */
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

    public void connect() {
    }

    public void disconnect() {
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
