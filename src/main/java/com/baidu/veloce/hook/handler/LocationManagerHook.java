/*
 * Extends the base system-service hook for the service named by Context.LOCATION_SERVICE. It keeps
 * the hooks the superclass registers and adds an IntentMethodHook for each of eight location
 * method names.
 */
package com.baidu.veloce.hook.handler;

import android.content.Context;

import com.baidu.veloce.hook.service.SystemServiceHookBase;

public class LocationManagerHook extends SystemServiceHookBase {
    public LocationManagerHook(Context context) {
        super(context);
    }

    @Override
    public void registerHooks() {
        // Called first so that the entries below replace any superclass mapping under the same
        // name.
        super.registerHooks();

        methodHooks.put("requestLocationUpdates", new IntentMethodHook(context));
        methodHooks.put("removeUpdates", new IntentMethodHook(context));
        methodHooks.put("requestGeofence", new IntentMethodHook(context));
        methodHooks.put("removeGeofence", new IntentMethodHook(context));
        methodHooks.put("getLastLocation", new IntentMethodHook(context));
        methodHooks.put("addGpsStatusListener", new IntentMethodHook(context));
        methodHooks.put("removeGpsStatusListener", new IntentMethodHook(context));

        methodHooks.put("geocoderIsPresent", new IntentMethodHook(context));
    }

    @Override
    public String getServiceName() {
        return Context.LOCATION_SERVICE;
    }
}
