/*
 * Stand-in for the Fabric SDK that starts crash-reporting kits, which no registry serves here.
 * It starts nothing and sends nothing anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
