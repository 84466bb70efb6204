// Stand-in for the newsletter subscription server (not reachable from here): a small HTTP server
// on 127.0.0.1 that takes POSTed JSON subscriptions {firstName, lastName, email, locale}, appends
// each accepted one to subscribers.txt in its folder and answers with JSON echoing the email.
// A malformed address or locale gets 400. The program reaches it through the setting
// KEY_NEWSLETTER_URL (default R.string.newsletter_url, port 8089).
// Run alone: java -cp target/classes:<json jar> newsletter.NewsLetterServer <port> <folder>
package newsletter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.regex.Pattern;

public class NewsLetterServer {
  public static final String PATH = "/newsletter/subscribers";
  private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
  private static final Pattern LOCALE = Pattern.compile("[a-z]{2,3}_[A-Z]{2}");

  private final HttpServer server;
  private final File subscribers;

  public NewsLetterServer(int port, File folder) throws IOException {
    folder.mkdirs();
    subscribers = new File(folder, "subscribers.txt");
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext(PATH, this::handle);
  }

  public void start() {
    server.start();
  }

  public void stop() {
    server.stop(0);
  }

  public String getUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
  }

  private void handle(HttpExchange exchange) throws IOException {
    try {
      if (!"POST".equals(exchange.getRequestMethod())) {
        answer(exchange, 405, "{\"error\":\"POST only\"}");
        return;
      }
      JSONObject request = new JSONObject(read(exchange.getRequestBody()));
      String email = request.optString("email");
      String locale = request.optString("locale");
      if (!EMAIL.matcher(email).matches() || !LOCALE.matcher(locale).matches()) {
        answer(exchange, 400, "{\"error\":\"invalid email or locale\"}");
        return;
      }
      String line = email + "\t" + request.optString("firstName") + "\t"
          + request.optString("lastName") + "\t" + locale + "\n";
      synchronized (this) {
        Files.write(subscribers.toPath(), line.getBytes(StandardCharsets.UTF_8),
            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
      }
      JSONObject response = new JSONObject();
      response.put("email", email);
      response.put("status", "subscribed");
      answer(exchange, 200, response.toString());
    } catch (Exception e) {
      answer(exchange, 400, "{\"error\":\"bad request\"}");
    }
  }

  private static String read(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    int n;
    while ((n = in.read(buffer)) != -1) {
      out.write(buffer, 0, n);
    }
    return out.toString("UTF-8");
  }

  private static void answer(HttpExchange exchange, int code, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    exchange.sendResponseHeaders(code, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
    File folder = new File(args.length > 1 ? args[1] : "target/newsletter");
    NewsLetterServer server = new NewsLetterServer(port, folder);
    server.start();
    System.out.println("newsletter server at " + server.getUrl());
  }
}
