// Stand-in for libaums-httpserver's HttpServer interface (not served).
package com.github.mjdev.libaums.server.http.server;

import com.github.mjdev.libaums.server.http.UsbFileProvider;

import java.io.IOException;

public interface HttpServer {

    void setUsbFileProvider(UsbFileProvider provider);

    void start() throws IOException;

    void stop() throws IOException;

    boolean isAlive();

    String getHostname();

    int getListeningPort();
}
