package com.ic.pasebaya.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that App starts once per process; it does no work of its own.
 */
public class WebsiteService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
