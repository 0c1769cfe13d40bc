/*
 * Stand-in for the Fabric SDK's entry point (io.fabric.sdk.android), which no registry serves.
 * The crash-reporting service it starts cannot be had here: with() only logs the kits it is
 * given, and nothing is reported anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class Fabric {

    public static Fabric with(Context context, Object... kits) {
        Log.i("Fabric", "Stand-in started for " + context.getPackageName() + " with " + Arrays.toString(kits));
        return new Fabric();
    }
}
