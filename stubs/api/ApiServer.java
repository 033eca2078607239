/*
 * Stand-in for the app's API server, which can't be had here. It serves the projects of a JSON
 * data file, stores the references and PDFs that the app saves, and prints each one. It listens
 * on this machine only and answers 401 to any request without "Bearer <token>".
 *
 * Run: java stubs/api/ApiServer.java <port> <token> <projects.json> <upload folder>
 */

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

    private static final List<String> sReferences = new ArrayList<String>();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        final String authHeader = "Bearer " + args[1];
        final Path projects = Paths.get(args[2]);
        final Path uploads = Files.createDirectories(Paths.get(args[3]));

        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/work/", exchange -> {
            try {
                String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
                if (!authHeader.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    answer(exchange, 401, "{}");
                } else if (route.equals("GET /work/projects")) {
                    answer(exchange, 200, "{\"results\":" + Files.readString(projects) + "}");
                } else if (route.equals("POST /work/references")) {
                    saveReference(exchange);
                } else if (route.equals("POST /work/references/pdf")) {
                    savePDF(exchange, uploads);
                } else {
                    answer(exchange, 404, "{}");
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                answer(exchange, 400, "{}");
            }
        });
        server.start();
        System.out.println("API stand-in listening on http://localhost:" + port);
    }

    private static void saveReference(HttpExchange exchange) throws IOException {
        String json = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
        String reference = jsonString(json, "url") + " in " + project(jsonString(json, "projectId"));
        synchronized (sReferences) {
            sReferences.add(reference);
            System.out.println("reference #" + sReferences.size() + ": " + reference);
        }
        answer(exchange, 201, "{}");
    }

    /** Reads multipart/form-data: the file in part "resourceFiles", the optional "projectId". */
    private static void savePDF(HttpExchange exchange, Path uploads) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length());
        // ISO-8859-1 keeps every byte as one char, so the file comes back out unchanged.
        String body = new String(exchange.getRequestBody().readAllBytes(), ISO_8859_1);
        String fileName = null;
        String content = null;
        String projectId = null;
        for (String part : body.split("--" + Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headersEnd);
            String value = part.substring(headersEnd + 4, part.length() - 2);
            String name = headerParam(headers, "name");
            if ("resourceFiles".equals(name)) {
                fileName = new String(headerParam(headers, "filename").getBytes(ISO_8859_1), UTF_8);
                content = value;
            } else if ("projectId".equals(name)) {
                projectId = value;
            }
        }
        if (fileName == null) {
            answer(exchange, 400, "{}");
            return;
        }
        Path file = uploads.resolve(Paths.get(fileName).getFileName());
        Files.write(file, content.getBytes(ISO_8859_1));
        System.out.println("pdf: " + file.getFileName() + ", " + Files.size(file) + " bytes, in "
                + project(projectId));
        answer(exchange, 201, "{}");
    }

    private static String project(String projectId) {
        return projectId == null || "null".equals(projectId) ? "Unsorted" : "project " + projectId;
    }

    private static String headerParam(String headers, String name) {
        Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    /** The string value of a top-level key in flat JSON, with its escapes undone. */
    private static String jsonString(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        if (!m.find()) {
            return null;
        }
        String s = m.group(1);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\') {
                c = s.charAt(++i);
                if (c == 'u') {
                    c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                    i += 4;
                }
            }
            out.append(c);
        }
        return out.toString();
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
