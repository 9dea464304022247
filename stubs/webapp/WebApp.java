// Stand-in for the web app behind Constants.BASE_URL (its server can't be had): a small HTTP server
// on 127.0.0.1 that answers from the files of its data folder:
//   version.properties  version=<latest version>, apk=<file in apk/>: POST /api/version
//                       {"version": v} answers {"url": <download url of the apk>} when the latest
//                       version is newer than v, else {"url": ""}; GET /apk/<file> serves the file;
//   modules.txt         lines "<center link code> <product code> <module>,<module>...": POST
//                       /api/modules {"center_link_code", "product_code"} answers
//                       {"available_modules": {exercises, rom_evaluation, strength_evaluation,
//                       balance_evaluation}}, an unknown pair 404;
//   mail/               POST /api/mail (multipart: to, from, subject, text, attachment) stores each
//                       mail in a new folder: mail.txt with its fields, and the attachment file.
// Run: java stubs/webapp/WebApp.java <port> <data folder>. Not part of the app.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebApp {
    static final List<String> MODULES =
            List.of("exercises", "rom_evaluation", "strength_evaluation", "balance_evaluation");
    static final AtomicInteger MAILS = new AtomicInteger();

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("web app stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    public static HttpServer start(int port, Path data) throws IOException {
        HttpServer server =
                HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/version", ex -> handle(ex, () -> version(ex, data)));
        server.createContext("/api/modules", ex -> handle(ex, () -> modules(ex, data)));
        server.createContext("/api/mail", ex -> handle(ex, () -> mail(ex, data)));
        server.createContext("/apk/", ex -> handle(ex, () -> {
            Path apk = data.resolve("apk").resolve(Path.of(ex.getRequestURI().getPath()).getFileName());
            return Files.exists(apk) ? reply(ex, 200, "application/vnd.android.package-archive",
                    Files.readAllBytes(apk)) : json(ex, 404, "{\"error\":\"no such file\"}");
        }));
        server.start();
        return server;
    }

    interface Handler { int run() throws IOException; }

    static void handle(HttpExchange ex, Handler handler) throws IOException {
        try {
            int code = handler.run();
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code);
        } finally {
            ex.close();
        }
    }

    static int version(HttpExchange ex, Path data) throws IOException {
        Properties latest = new Properties();
        try (InputStream in = Files.newInputStream(data.resolve("version.properties"))) {
            latest.load(in);
        }
        String asked = field(body(ex), "version");
        String url = newer(latest.getProperty("version"), asked)
                ? "http://" + ex.getRequestHeaders().getFirst("Host") + "/apk/" + latest.getProperty("apk")
                : "";
        return json(ex, 200, "{\"url\":\"" + url + "\"}");
    }

    /** Dotted versions compared number by number. */
    static boolean newer(String latest, String asked) {
        String[] l = latest.split("\\."), a = asked.split("\\.");
        for (int i = 0; i < Math.max(l.length, a.length); i++) {
            int x = i < l.length ? Integer.parseInt(l[i]) : 0, y = i < a.length ? Integer.parseInt(a[i]) : 0;
            if (x != y) return x > y;
        }
        return false;
    }

    static int modules(HttpExchange ex, Path data) throws IOException {
        String body = body(ex);
        String center = field(body, "center_link_code"), product = field(body, "product_code");
        for (String line : Files.readAllLines(data.resolve("modules.txt"))) {
            String[] f = line.trim().split("\\s+");
            if (f.length >= 2 && f[0].equals(center) && f[1].equals(product)) {
                List<String> on = f.length > 2 ? List.of(f[2].split(",")) : List.of();
                StringBuilder json = new StringBuilder("{\"available_modules\":{");
                for (String m : MODULES) {
                    json.append(m.equals(MODULES.get(0)) ? "" : ",").append('"').append(m).append("\":").append(on.contains(m));
                }
                return json(ex, 200, json.append("}}").toString());
            }
        }
        return json(ex, 404, "{\"error\":\"unknown center or product\"}");
    }

    /** Stores the multipart mail: each field in mail.txt, each file part as its own file. */
    static int mail(HttpExchange ex, Path data) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (!b.find()) return json(ex, 400, "{\"error\":\"not multipart\"}");
        // ISO-8859-1 keeps every byte as one char, so file parts come back unchanged
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Path folder = data.resolve("mail").resolve(System.currentTimeMillis() + "-" + MAILS.incrementAndGet());
        Files.createDirectories(folder);
        StringBuilder fields = new StringBuilder();
        for (String part : body.split(Pattern.quote("--" + b.group(1)))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) continue;
            String headers = part.substring(0, end);
            String content = part.substring(end + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
            String name = attribute(headers, "name"), file = attribute(headers, "filename");
            if (file != null) {
                Files.write(folder.resolve(Path.of(file).getFileName()), content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                fields.append(name).append(": ").append(new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)).append('\n');
            }
        }
        Files.writeString(folder.resolve("mail.txt"), fields);
        return json(ex, 200, "{\"stored\":\"" + folder.getFileName() + "\"}");
    }

    static String attribute(String headers, String name) {
        Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static int json(HttpExchange ex, int code, String json) throws IOException {
        return reply(ex, code, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    static int reply(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        return code;
    }
}
