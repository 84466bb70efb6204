// Stand-in for libaums-httpserver's UsbFileHttpServer (not served): serves the files below a UsbFile root through
// the given HttpServer; a request path is walked from the root one name at a time.
package com.github.mjdev.libaums.server.http;

import com.github.mjdev.libaums.fs.UsbFile;
import com.github.mjdev.libaums.server.http.server.HttpServer;

import java.io.FileNotFoundException;
import java.io.IOException;

public class UsbFileHttpServer implements UsbFileProvider {

    private final UsbFile root;
    private final HttpServer server;

    public UsbFileHttpServer(UsbFile root, HttpServer server) {
        this.root = root;
        this.server = server;
        server.setUsbFileProvider(this);
    }

    @Override
    public UsbFile determineFileToServe(String uri) throws IOException {
        UsbFile file = root;
        for (String name : uri.split("/")) {
            if (name.isEmpty()) continue;
            file = file == null ? null : file.search(java.net.URLDecoder.decode(name, "UTF-8"));
        }
        if (file == null) throw new FileNotFoundException(uri);
        return file;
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
