package com.selbera.pakistancurrentaffairs;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.Consumer;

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

    /** Starts it again on the same port, with the data file's records as edit changes them. */
    public static synchronized void restart(Consumer<JSONObject> edit) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/webapi/data.json")), StandardCharsets.UTF_8));
        edit.accept(data);
        Path dir = Files.createDirectories(Paths.get("target/webapi"));
        Files.write(dir.resolve("data.json"), data.toString().getBytes(StandardCharsets.UTF_8));
        Files.copy(Paths.get("stubs/webapi/placeholder.png"), dir.resolve("placeholder.png"), StandardCopyOption.REPLACE_EXISTING);
        server = WebApiServer.start(server.getPort(), dir.resolve("data.json").toString());
    }
}
