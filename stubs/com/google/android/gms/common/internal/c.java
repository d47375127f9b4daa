// Stand-in for Play services' internal null check (obfuscated name com.google.android.gms.common.internal.c,
// kept because FirebaseAnalytics.java calls it so): a(Object) throws on null, else returns it.
package com.google.android.gms.common.internal;

public final class c {

    private c() {
    }

    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
