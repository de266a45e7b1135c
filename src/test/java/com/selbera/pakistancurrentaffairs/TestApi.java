package com.selbera.pakistancurrentaffairs;

import webapi.WebApiServer;

/** Starts the web API stand-in once per JVM and points the app's api.base.url setting at it. */
public final class TestApi {
    private TestApi() {}

    public static synchronized void start() {
        if (System.getProperty("api.base.url") == null) {
            WebApiServer server = WebApiServer.start(0, "stubs/webapi/data.json");
            System.setProperty("api.base.url", server.baseUrl());
        }
    }
}
