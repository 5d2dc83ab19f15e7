package com.evrotia.bookv4.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * The app's background service: it takes its start with the "type" extra (1002 from the welcome
 * screen) and stops itself.
 */
public class AppService extends Service {

    private static final String TAG = "AppService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is logged as type 0.
        Log.i(TAG, "start type " + (intent == null ? 0 : intent.getIntExtra("type", 0)));
        // Stops only if no later start has come in since this one.
        stopSelf(startId);
        // Not restarted by the system after being killed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
