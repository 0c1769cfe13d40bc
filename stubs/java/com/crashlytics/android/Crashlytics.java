/*
 * Stand-in for the Crashlytics kit (com.crashlytics.android), which no registry serves. It is only
 * handed to the Fabric stand-in; no crash is reported anywhere.
 */
package com.crashlytics.android;

public class Crashlytics {

    @Override
    public String toString() {
        return "Crashlytics (stand-in)";
    }
}
