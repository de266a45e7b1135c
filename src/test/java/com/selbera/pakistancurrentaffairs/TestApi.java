package com.selbera.pakistancurrentaffairs;

import webapi.WebApiServer;

/** Starts the web API stand-in once per JVM and points the app's api.base.url setting at it. */
public final class TestApi {
    private static WebApiServer server;

    private TestApi() {}

    public static synchronized void start() {
        if (System.getProperty("api.base.url") == null) {
            server = WebApiServer.start(0, "stubs/webapi/data.json");
            System.setProperty("api.base.url", server.baseUrl());
        }
    }

    /** Stops the stand-in, so that the app's requests get no answer. */
    public static synchronized void stop() {
        server.stop();
    }

    /** Starts it again on the same port, with the data file's records. */
    public static synchronized void restart() {
        server = WebApiServer.start(server.getPort(), "stubs/webapi/data.json");
    }
}
