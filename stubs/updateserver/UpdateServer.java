// Stand-in for the app's update server (AppUpdater's UPDATEURL), which cannot be reached from here.
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Serves one release on 127.0.0.1: a POST to /update (form ver, lang) is answered with the JSON
 * that VersionInfo.parse reads, worked out from the given file and version; GET /files/NAME
 * serves the file.
 */
public class UpdateServer {

    private final HttpServer server;
    private final File file;
    private final int versionCode;
    private final String versionName;
    private volatile String lastRequest;

    private UpdateServer(File file, int versionCode, String versionName, int port)
            throws IOException {
        this.file = file;
        this.versionCode = versionCode;
        this.versionName = versionName;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/update", this::answerUpdate);
        server.createContext("/files/", this::serveFile);
        server.start();
    }

    /** Starts serving file as release versionCode/versionName; port 0 takes any free port. */
    public static UpdateServer start(File file, int versionCode, String versionName, int port)
            throws IOException {
        return new UpdateServer(file, versionCode, versionName, port);
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The update URL to give AppUpdater.setUpdateURL. */
    public String url() {
        return base() + "/update";
    }

    /** The body of the last POST to the update URL, e.g. "ver=1&lang=en", or null. */
    public String lastRequest() {
        return lastRequest;
    }

    public void stop() {
        server.stop(0);
    }

    private void answerUpdate(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, new byte[0], "text/plain");
            return;
        }
        lastRequest = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String json = "{\"versionCode\":" + versionCode
                + ",\"versionName\":\"" + versionName.replace("\\", "\\\\").replace("\"", "\\\"")
                + "\",\"fileSize\":" + file.length()
                + ",\"downloadURL\":\"" + base() + "/files/" + file.getName() + "\"}";
        send(exchange, 200, json.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/files/" + file.getName())) {
            send(exchange, 404, new byte[0], "text/plain");
            return;
        }
        send(exchange, 200, Files.readAllBytes(file.toPath()), "application/vnd.android.package-archive");
    }

    private static void send(HttpExchange exchange, int code, byte[] body, String type)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 3) {
            System.err.println("usage: UpdateServer <file> <versionCode> <versionName> [port]");
            System.exit(2);
        }
        UpdateServer server = start(new File(args[0]), Integer.parseInt(args[1]), args[2],
                args.length > 3 ? Integer.parseInt(args[3]) : 8765);
        System.out.println("Update URL: " + server.url());
    }
}
