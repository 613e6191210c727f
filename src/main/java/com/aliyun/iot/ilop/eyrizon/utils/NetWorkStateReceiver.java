/*
 * Broadcast receiver that passes network state changes to a listener and skips broadcasts whose
 * state equals the last one it reported.
 */
package com.aliyun.iot.ilop.eyrizon.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetWorkStateReceiver extends BroadcastReceiver {
        /**
         * Starts as null, so the first broadcast with a non-null state is always forwarded.
         */
        private NetworkStateEnum currentNetworkState;
        private NetWorkChangeListener netWorkChangeListener;

        public NetWorkStateReceiver(NetWorkChangeListener listener){
            super();
            netWorkChangeListener = listener;
        }


        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkStateEnum currNetState = NetworkUtils.getCurrentNetworkState(context);
            // Without a listener it returns early and does not record the state.
            if (null==netWorkChangeListener){
                return;
            }
            if (currentNetworkState!=currNetState){
                netWorkChangeListener.stateChanged(currNetState);
                currentNetworkState = currNetState;
            }
        }
    }
