package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the two servers the app talks to, which can't be had here, on one port of this machine:
 * - Aliyun OSS: PUT /bucket/key (path style, as the OSS SDK sends it for a localhost endpoint) stores
 *   the body under the folder as bucket/key and answers 200 with the ETag, as OSS does. Any key is accepted.
 * - The API server: GET /xcvideos/set_status/exam_no/N/status/S/ss/1 records exam N's status S and
 *   answers code 0003 with delfile, the path under space_path where the app keeps exam N's recording.
 * - Any other GET serves the file at that path under the folder (downloads and images), named in a
 *   quoted Content-Disposition filename as file servers do, or 404.
 * Run: java stubs/server/StandInServer.java [port, default 8090] [folder, default target/stand-in]
 */
public class StandInServer {

    /** exam number to the last status the app sent */
    public static final Map<String, String> statuses = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        File dir = new File(args.length > 1 ? args[1] : "target/stand-in");
        start(port, dir);
        System.out.println("stand-in OSS and API server on http://localhost:" + port + "/ serving " + dir.getAbsolutePath());
    }

    public static HttpServer start(int port, File dir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, dir);
            } catch (Exception e) {
                e.printStackTrace();
                reply(exchange, 500, "text/plain", e.toString());
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, File dir) throws Exception {
        String path = exchange.getRequestURI().getPath();
        File file = new File(dir, path);
        if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath())) {
            reply(exchange, 403, "text/plain", "forbidden");
        } else if ("PUT".equals(exchange.getRequestMethod())) {
            file.getParentFile().mkdirs();
            Files.copy(exchange.getRequestBody(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            StringBuilder etag = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
                etag.append(String.format("%02X", b));
            }
            exchange.getResponseHeaders().set("ETag", "\"" + etag + "\"");
            System.out.println("OSS stored " + path);
            reply(exchange, 200, "text/plain", "");
        } else if (path.startsWith("/xcvideos/set_status/")) {
            String[] parts = path.split("/");
            String exam_no = parts[4];
            statuses.put(exam_no, parts[6]);
            System.out.println("API exam " + exam_no + " status " + parts[6]);
            reply(exchange, 200, "application/json",
                    "{\"code\":\"0003\",\"delfile\":\"/gytc/videoRecord/" + exam_no + ".mp4\"}");
        } else if (file.isFile()) {
            exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");
            exchange.sendResponseHeaders(200, file.length());
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
        } else {
            reply(exchange, 404, "text/plain", "not found");
        }
    }

    private static void reply(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("x-oss-request-id", Long.toHexString(System.nanoTime()));
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
