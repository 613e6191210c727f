package com.aliyun.iot.ilop;

import standin.backend.BackendServer;

/** Starts the backend stand-in on the port the app's default backend address names. */
public final class TestBackend {

    private TestBackend() {
    }

    public static void start() {
        BackendServer.startShared(8090);
    }
}
