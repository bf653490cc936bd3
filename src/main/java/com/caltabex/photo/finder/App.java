/*
 * Application subclass that installs multidex on creation and keeps the application context in a
 * static field; getAppContext returns null until onCreate runs.
 */
package com.caltabex.photo.finder;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

public class App extends MultiDexApplication
{
    private static Context context;

    public static Context getAppContext()
    {
        return context;
    }
    @Override
    public void onCreate()
    {
        super.onCreate();
        MultiDex.install(this);

        context = getApplicationContext();

    }
}
