/*
 * Broadcast receiver whose onReceive is empty, so a delivered intent causes no action.
 */
package com.caltabex.photo.finder.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CheckScanReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

    }

}
