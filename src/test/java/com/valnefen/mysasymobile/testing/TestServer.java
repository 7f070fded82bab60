package com.valnefen.mysasymobile.testing;

import com.valnefen.mysasymobile.model.EnvironmentManager;

import java.io.IOException;

import stubserver.StubServer;

/**
 * The stand-in server for tests: started once (per JVM, that is per Robolectric sandbox) on a free
 * loopback port, with the app pointed at it. Every call points EnvironmentManager at it again, so
 * a test that pointed the app elsewhere (an unreachable server) leaves nothing behind.
 */
public final class TestServer {
    private static StubServer server;

    private TestServer() {
    }

    public static synchronized StubServer start() {
        if (server == null) {
            AndroidHttp.install();
            try {
                server = StubServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException("The stand-in server did not start", e);
            }
        }
        EnvironmentManager.getInstance().setServer(server.baseUrl());
        return server;
    }
}
