/*
 * Callback that receives the network state each time it changes.
 */
package com.aliyun.iot.ilop.eyrizon.utils;

public interface NetWorkChangeListener {

    void stateChanged(NetworkStateEnum state);

}
