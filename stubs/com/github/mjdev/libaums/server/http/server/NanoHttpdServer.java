// Stand-in for libaums-httpserver's NanoHttpdServer (not served): a small HTTP/1.1 server on the given host and
// port that answers GET and HEAD with a file's bytes (200) or, for "Range: bytes=a-b", with that part (206).
package com.github.mjdev.libaums.server.http.server;

import com.github.mjdev.libaums.fs.UsbFile;
import com.github.mjdev.libaums.fs.UsbFileInputStream;
import com.github.mjdev.libaums.server.http.UsbFileProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NanoHttpdServer implements HttpServer {

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private final String hostname;
    private final int port;
    private UsbFileProvider provider;
    private ServerSocket socket;

    public NanoHttpdServer(String hostname, int port) {
        this.hostname = hostname;
        this.port = port;
    }

    @Override
    public void setUsbFileProvider(UsbFileProvider provider) {
        this.provider = provider;
    }

    @Override
    public void start() throws IOException {
        ServerSocket s = new ServerSocket();
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(InetAddress.getByName(hostname), port));
        socket = s;
        // Clients are served one after another on this single thread, unlike NanoHTTPD, which
        // handles each connection on a thread of its own.
        Thread accept = new Thread(() -> {
            while (!s.isClosed()) {
                try (Socket client = s.accept()) {
                    serve(client);
                } catch (IOException closed) {
                    // the server was stopped, or the client went away
                }
            }
        }, "UsbFileHttpServer");
        accept.setDaemon(true);
        accept.start();
    }

    private void serve(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
        String[] request = String.valueOf(in.readLine()).split(" ");
        String range = null;
        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
            if (line.toLowerCase().startsWith("range:")) range = line.substring(6).trim();
        }
        OutputStream out = client.getOutputStream();
        UsbFile file;
        try {
            file = request.length < 2 || provider == null ? null : provider.determineFileToServe(request[1].split("\\?")[0]);
        } catch (IOException e) {
            file = null;
        }
        if (file == null || file.isDirectory()) {
            out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            return;
        }
        long length = file.getLength();
        long start = 0;
        long end = length - 1;
        Matcher m = range == null ? null : RANGE.matcher(range);
        boolean partial = m != null && m.matches();
        if (partial) {
            if (m.group(1).isEmpty()) {
                start = Math.max(0, length - Long.parseLong(m.group(2)));
            } else {
                start = Long.parseLong(m.group(1));
                if (!m.group(2).isEmpty()) end = Math.min(end, Long.parseLong(m.group(2)));
            }
            if (start > end) {
                out.write(("HTTP/1.1 416 Range Not Satisfiable\r\nContent-Range: bytes */" + length
                        + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                return;
            }
        }
        long count = end - start + 1;
        String head = (partial ? "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + start + "-" + end + "/" + length + "\r\n"
                : "HTTP/1.1 200 OK\r\n") + "Accept-Ranges: bytes\r\nContent-Type: application/octet-stream\r\nContent-Length: "
                + count + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        if (!"HEAD".equals(request[0])) {
            try (InputStream data = new UsbFileInputStream(file)) {
                long skipped = 0;
                while (skipped < start) skipped += data.skip(start - skipped);
                byte[] buffer = new byte[8192];
                while (count > 0) {
                    int n = data.read(buffer, 0, (int) Math.min(buffer.length, count));
                    if (n < 0) break;
                    out.write(buffer, 0, n);
                    count -= n;
                }
            }
        }
        out.flush();
    }

    @Override
    public void stop() throws IOException {
        if (socket != null) socket.close();
    }

    @Override
    public boolean isAlive() {
        return socket != null && !socket.isClosed();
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
