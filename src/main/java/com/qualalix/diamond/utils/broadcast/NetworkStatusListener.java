/*
 * Updates the shared App network flag from each received broadcast by rechecking connectivity with
 * NetWorkUtil, then posts an EventNetwork on the default EventBus only when the network is
 * available, never when it is lost.
 */
package com.qualalix.diamond.utils.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qualalix.diamond.App;
import com.qualalix.diamond.event.EventNetwork;
import com.qualalix.diamond.utils.NetWorkUtil;

import de.greenrobot.event.EventBus;

public class NetworkStatusListener extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        App.getContext().isNetworkAvailable = NetWorkUtil.isAvailable(context);
        if (App.getContext().isNetworkAvailable) {
            EventBus.getDefault().post(new EventNetwork());
        }
    }
}
