/*
 * Reacts to connectivity broadcasts by comparing the current online state with the cached
 * YoobApplication.isOnline flag; only when they differ does it update the flag and notify the
 * registered listener, if one is set.
 */
package com.soltavik.games.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.soltavik.games.YoobApplication;

public class NetworkStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        boolean isOnline = YoobApplication.isOnline();

        if(YoobApplication.isOnline != isOnline)
        {
            YoobApplication.isOnline = isOnline;

            if(YoobApplication.networkStateListener != null)
            {
                YoobApplication.networkStateListener.onNetworkStateChanged(isOnline);
            }
        }
    }
}
