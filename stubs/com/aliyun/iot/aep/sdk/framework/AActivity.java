package com.aliyun.iot.aep.sdk.framework;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for the IoT app framework's base Activity (com.aliyun.iot.aep.sdk.framework.AActivity):
 * a plain AppCompatActivity whose onCreate/onDestroy are public, as its subclasses override them.
 */
public class AActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
