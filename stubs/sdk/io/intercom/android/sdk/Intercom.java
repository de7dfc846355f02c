/*
 * Stand-in for Intercom's customer-messaging SDK, which no registry serves here. It talks to no
 * service.
 */
package io.intercom.android.sdk;

import android.app.Application;

public class Intercom {

    private static final Intercom client = new Intercom();

    public static void initialize(Application application, String apiKey, String appId) {
    }

    public static Intercom client() {
        return client;
    }

    /** Forgets the signed-in user; there is none to forget here. */
    public void reset() {
    }
}
