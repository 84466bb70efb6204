// Stand-in for libaums-httpserver's NanoHttpdServer (not served): remembers host and port and whether it was started; opens no socket.
package com.github.mjdev.libaums.server.http.server;

public class NanoHttpdServer implements HttpServer {

    private final String hostname;
    private final int port;
    private boolean alive;

    public NanoHttpdServer(String hostname, int port) {
        this.hostname = hostname;
        this.port = port;
    }

    @Override
    public void start() {
        alive = true;
    }

    @Override
    public void stop() {
        alive = false;
    }

    @Override
    public boolean isAlive() {
        return alive;
    }

    @Override
    public String getHostname() {
        return hostname;
    }

    @Override
    public int getListeningPort() {
        return port;
    }
}
