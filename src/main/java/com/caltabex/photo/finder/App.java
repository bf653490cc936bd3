package com.caltabex.photo.finder;

import android.content.Context;
import android.support.d.a;
import android.support.d.b;

public class App extends b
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
        a.a(this);

        // Set after super.onCreate, so getAppContext returns null until this line runs.
        context = getApplicationContext();

    }
}
