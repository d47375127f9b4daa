/*
 * Wraps a service object and forwards each logged event's name and parameter bundle to it;
 * instances come either from the constructor or from a static lookup based on a context.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.b.cr;

public final class FirebaseAnalytics {
    
    private final cr service;

    public FirebaseAnalytics(cr service) {
        com.google.android.gms.common.internal.c.a(service);
        this.service = service;
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return cr.a(context).n();
    }
    
    /**
     * Passes name and params through unchanged; no checks happen in this method.
     */
    public void logEvent(String name, Bundle params) {
    	this.service.m().a(name, params);
    }
    
    public static class Params {}
    
    public static class Event {}
    
	public static class Options {}
}
