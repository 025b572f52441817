// Stand-in for the outside hosts the app names (*.example), for running the app and its tests on this
// machine: one plain JDK HTTPS server. Run from the project root:  java stubs/server/StandIn.java
// (stubs/server/start.sh and stop.sh run it in the background). System properties: standin.port (443),
// standin.bind (127.0.0.1), standin.dir (stubs). The app's JVM reaches it through -Djdk.net.hosts.file=
// stubs/server/hosts and trusts it through a trust store holding the test CA (stubs/server/truststore.p12).
//   cdn.publisher.example       GET <path>: stubs/www/<path> (HTML pages chunked, without a length, as servers
//                               that stream or compress them send them); GET X.zip where stubs/www/X/ is a
//                               folder: that folder zipped (entries under "X-name/")
//   groupapi.service.example    POST /api/login/ {"Email","password"}: checked against stubs/server/accounts.json
//   api.service.example         POST /api/resetpasswordlink/ {"Email","appcode"}: a message for a known email
//   receiptapi.service.example  POST/PUT /api/receipt/: every receipt is not verified (400)
//   api.vendor.example          /api/voucher...: the licence server always refuses
//   backup.service.example      PUT/POST /api/backup/<userId> keeps the body (in memory); GET hands it back;
//                               GET /api/backup/<userId>/exists
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Instant;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandIn {
    static final String JSON = "application/json; charset=utf-8";
    static Path dir, www;
    static final Map<String, byte[]> backups = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        dir = Paths.get(System.getProperty("standin.dir", "stubs")).toAbsolutePath().normalize();
        www = dir.resolve("www");
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(dir.resolve("server/server.p12").toFile())) { ks.load(in, pass); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        String bind = System.getProperty("standin.bind", "127.0.0.1");
        int port = Integer.getInteger("standin.port", 443);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(bind, port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", StandIn::handle);
        server.start();
        System.out.println("StandIn listening on https://" + bind + ":" + port + ", files from " + www);
    }

    static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String method = ex.getRequestMethod();
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            System.out.println(Instant.now() + " " + method + " " + host + " " + ex.getRequestURI() + " " + body.length + "B");
            String text = new String(body, StandardCharsets.UTF_8);
            switch (host) {
                case "cdn.publisher.example":
                    if (method.equals("GET")) { file(ex, path); return; }
                    break;
                case "groupapi.service.example":
                    if (method.equals("POST") && path.equals("/api/login/")) { login(ex, text); return; }
                    break;
                case "api.service.example":
                    if (method.equals("POST") && path.equals("/api/resetpasswordlink/")) { reset(ex, text); return; }
                    break;
                case "receiptapi.service.example":
                    if (path.equals("/api/receipt/") && (method.equals("POST") || method.equals("PUT"))) {
                        send(ex, 400, JSON, "{\"ResponseCode\":\"1\",\"Message\":\"The receipt could not be verified.\"}");
                        return;
                    }
                    break;
                case "api.vendor.example":
                    if (path.startsWith("/api/voucher")) {
                        // without a code the app asks what is assigned to its user: nothing is
                        String query = String.valueOf(ex.getRequestURI().getQuery());
                        boolean noCode = !query.matches(".*voucherCode=(?!null(&|$))[^&]+.*");
                        send(ex, 200, JSON, "{\"status\":\"failed\",\"ErrorCode\":" + (noCode ? 4 : 3)
                                + ",\"RequestType\":\"\",\"Message\":\""
                                + (noCode ? "No product is assigned to this account." : "The voucher code is not valid.") + "\"}");
                        return;
                    }
                    break;
                case "backup.service.example":
                    if (path.startsWith("/api/backup/")) { backup(ex, method, path.substring(12), body); return; }
                    break;
                default:
                    break;
            }
            send(ex, 404, JSON, "{\"Message\":\"No stand-in for " + method + " " + host + path + "\"}");
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw e;
        }
    }

    static void file(HttpExchange ex, String path) throws IOException {
        Path f = www.resolve(path.substring(1)).normalize();
        Path folder = path.endsWith(".zip") ? Paths.get(f.toString().substring(0, f.toString().length() - 4)) : null;
        if (!f.startsWith(www)) {
            send(ex, 404, JSON, "{\"Message\":\"Not found\"}");
        } else if (Files.isRegularFile(f)) {
            String type = URLConnection.guessContentTypeFromName(f.getFileName().toString());
            send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f));
        } else if (folder != null && Files.isDirectory(folder)) {
            send(ex, 200, "application/zip", zip(folder));
        } else {
            send(ex, 404, JSON, "{\"Message\":\"Not found\"}");
        }
    }

    /** The folder's files, each entry named "<folder name>/<path inside it>". */
    static byte[] zip(Path folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(folder)) {
            for (Path p : files.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                zip.putNextEntry(new ZipEntry(folder.getParent().relativize(p).toString().replace('\\', '/')));
                zip.write(Files.readAllBytes(p));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    static void login(HttpExchange ex, String body) throws IOException {
        Map<String, String> account = account(field(body, "Email"));
        if (account != null && account.get("password").equals(field(body, "password"))) {
            send(ex, 200, JSON, "{\"UserId\":\"" + account.get("userId") + "\",\"Email\":\"" + account.get("email")
                    + "\",\"Token\":\"" + UUID.randomUUID() + "\",\"FirstName\":\"" + account.get("firstName")
                    + "\",\"LastName\":\"" + account.get("lastName") + "\",\"Message\":\"Login successful\"}");
        } else {
            send(ex, 401, JSON, "{\"Message\":\"Invalid email or password.\"}");
        }
    }

    static void reset(HttpExchange ex, String body) throws IOException {
        Map<String, String> account = account(field(body, "Email"));
        if (account != null) {
            send(ex, 200, JSON, "{\"Message\":\"A reset link was sent to " + account.get("email") + ".\"}");
        } else {
            send(ex, 404, JSON, "{\"Message\":\"No account found for that email.\"}");
        }
    }

    static void backup(HttpExchange ex, String method, String rest, byte[] body) throws IOException {
        String userId = rest.replaceFirst("/.*", "");
        if ((method.equals("PUT") || method.equals("POST")) && !userId.isEmpty() && !rest.contains("/")) {
            backups.put(userId, body);
            send(ex, 200, JSON, "{\"Message\":\"Backup saved\"}");
        } else if (method.equals("GET") && rest.equals(userId + "/exists")) {
            send(ex, 200, JSON, "{\"exists\":" + backups.containsKey(userId) + "}");
        } else if (method.equals("GET") && rest.equals(userId) && backups.containsKey(userId)) {
            send(ex, 200, "application/zip", backups.get(userId));
        } else {
            send(ex, 404, JSON, "{\"Message\":\"No backup\"}");
        }
    }

    /** The account in accounts.json (a JSON array of flat objects with string values) with this email. */
    static Map<String, String> account(String email) throws IOException {
        String json = Files.readString(dir.resolve("server/accounts.json"));
        Matcher m = Pattern.compile("\\{[^}]*\\}").matcher(json);
        while (m.find()) {
            String obj = m.group();
            if (email != null && email.equalsIgnoreCase(field(obj, "email"))) {
                return Stream.of("email", "password", "userId", "firstName", "lastName")
                        .collect(Collectors.toMap(k -> k, k -> String.valueOf(field(obj, k))));
            }
        }
        return null;
    }

    /** The string value of "name" in a flat JSON object (name matched regardless of case). */
    static String field(String json, String name) {
        Matcher m = Pattern.compile("(?i)\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : type.equals("text/html") ? 0 : out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }
}
