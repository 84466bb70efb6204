// Stand-in for libaums-httpserver's UsbFileHttpServer (not served): keeps the root and the server and tracks whether it runs; it serves nothing.
package com.github.mjdev.libaums.server.http;

import com.github.mjdev.libaums.fs.UsbFile;
import com.github.mjdev.libaums.server.http.server.HttpServer;

import java.io.IOException;

public class UsbFileHttpServer {

    private final UsbFile root;
    private final HttpServer server;

    public UsbFileHttpServer(UsbFile root, HttpServer server) {
        this.root = root;
        this.server = server;
    }

    public void start() throws IOException {
        server.start();
    }

    public void stop() throws IOException {
        server.stop();
    }

    public boolean isAlive() {
        return server.isAlive();
    }

    public UsbFile getRoot() {
        return root;
    }
}
