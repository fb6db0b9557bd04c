/*
 * Installs MultiDex support when the process starts, then starts WebsiteService as a started
 * service before any activity is created.
 */
package com.ic.pasebaya;

import android.app.Application;
import android.content.Intent;
import android.support.multidex.MultiDex;

import com.ic.pasebaya.services.WebsiteService;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
        startService(new Intent(this, WebsiteService.class));
    }
}
