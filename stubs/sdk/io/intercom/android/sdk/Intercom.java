/*
 * Stand-in for Intercom's customer-messaging SDK, which no registry serves here. It keeps the
 * keys it is initialised with and talks to no service.
 */
package io.intercom.android.sdk;

import android.app.Application;

public class Intercom {

    private static Intercom client;

    private final String apiKey;
    private final String appId;

    private Intercom(String apiKey, String appId) {
        this.apiKey = apiKey;
        this.appId = appId;
    }

    public static void initialize(Application application, String apiKey, String appId) {
        client = new Intercom(apiKey, appId);
    }

    public static Intercom client() {
        return client;
    }

    /** Forgets the signed-in user; there is none to forget here. */
    public void reset() {
    }
}
