/*
 * Stands in for the service's HTTPS services (shared/lists/hosts.md §3), on 127.0.0.1 and the ports
 * the code calls, with the local test CA's server certificate (stubs/ca):
 * - 443, remote config (cvcore/server/CVConfig): GET /getconfig -> {hash, config}. The config is
 *   <run>/getconfig.json when present (a test may write one, e.g. with isForceUpdate true), else no
 *   forced update; hash is the SHA-256 of the config text.
 * - 8444, subscriptions REST (cvcore/subscription/SubscriptionAPI): PUT /rest/v1/addSubscribedUser
 *   {cvuser, purchase_token, subscriptionId, platform, orderId}, PUT /rest/v1/updateOrderId {cvuser,
 *   orderId}, GET /rest/v1/getSubscriptionDetails?cvuser=&package= -> {result, purchase_token, orderId,
 *   token_status:{payload:{orderId, expiryTimeMillis, autoRenewing}}}; the payload is the purchase as
 *   added (its order id, and its period, from the leading number of subscriptionId in months, from
 *   the time it was added).
 * - 1443, the XMPP node's HTTPS: GET /getserverhealth/v1 -> {status} (RequestErrorServer: 0 ok, 1 the
 *   blockchain server does not answer, 2 the XMPP server does not answer); POST / multipart upload
 *   (FileUploadTask, UriUploadTask): stores the part under <run>/files, answers {"ref": id}; GET /<id>
 *   answers the stored bytes (FileDownloadTask, at the URL Utils.getUrl builds).
 * Run (from the repository root): java -cp <gson jar> [-Dhttps.run=<folder>] [-Dhttps.xmpp=host:port]
 *   [-Dhttps.blockchain=host:port] [-Dhttps.ca=stubs/ca] stubs/https/HttpsServer.java [config subs node]
 */
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class HttpsServer {
    static final Path RUN = Path.of(System.getProperty("https.run", "/tmp/security-servers"));
    static final Path FILES = RUN.resolve("files");
    static final String NO_FORCED_UPDATE =
            "{\"forceUpdate\":{\"isForceUpdate\":false,\"message_en\":\"\",\"message_de\":\"\",\"message_ru\":\"\"}}";
    static final SecureRandom RANDOM = new SecureRandom();

    static class Subscription {
        String token, subscriptionId, orderId, purchaseOrderId;
        long purchased;
    }

    static final Map<String, Subscription> subscriptions = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        int[] ports = args.length == 3
                ? new int[]{Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2])}
                : new int[]{443, 8444, 1443};
        Files.createDirectories(FILES);
        SSLContext ssl = sslContext(Path.of(System.getProperty("https.ca", "stubs/ca")));
        serve(ssl, ports[0], Map.of("/getconfig", HttpsServer::config));
        serve(ssl, ports[1], Map.of("/rest/v1/", HttpsServer::subscriptions));
        serve(ssl, ports[2], Map.of("/getserverhealth/v1", HttpsServer::health, "/", HttpsServer::files));
        System.out.println("https server on 127.0.0.1:" + ports[0] + "," + ports[1] + "," + ports[2] + ", files in " + FILES);
    }

    static void serve(SSLContext ssl, int port, Map<String, HttpHandler> contexts) throws IOException {
        com.sun.net.httpserver.HttpsServer server = com.sun.net.httpserver.HttpsServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        contexts.forEach((path, handler) -> server.createContext(path, ex -> {
            try {
                handler.handle(ex);
            } catch (RuntimeException e) {
                send(ex, 400, "{\"error\":\"" + e.getMessage() + "\"}");
            } finally {
                ex.close();
            }
        }));
        server.start();
    }

    // ---------- remote config ----------

    static void config(HttpExchange ex) throws IOException {
        Path file = RUN.resolve("getconfig.json");
        String config = Files.exists(file) ? Files.readString(file).trim() : NO_FORCED_UPDATE;
        send(ex, 200, "{\"hash\":\"" + hex(sha256(config.getBytes(StandardCharsets.UTF_8))) + "\",\"config\":" + config + "}");
    }

    // ---------- subscriptions ----------

    static void subscriptions(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
        if (path.equals("/rest/v1/addSubscribedUser") && method.equals("PUT")) {
            JsonObject in = body(ex);
            Subscription s = new Subscription();
            s.token = field(in, "purchase_token");
            s.subscriptionId = field(in, "subscriptionId");
            s.orderId = s.purchaseOrderId = field(in, "orderId");
            s.purchased = System.currentTimeMillis();
            subscriptions.put(field(in, "cvuser"), s);
            send(ex, 200, "{\"result\":\"success\"}");
        } else if (path.equals("/rest/v1/updateOrderId") && method.equals("PUT")) {
            JsonObject in = body(ex);
            Subscription s = subscriptions.get(field(in, "cvuser"));
            // The app sends this (order id "") before a user's first Play purchase too: nothing to update then.
            if (s != null) s.orderId = field(in, "orderId");
            send(ex, 200, "{\"result\":\"success\"}");
        } else if (path.equals("/rest/v1/getSubscriptionDetails") && method.equals("GET")) {
            Map<String, String> q = query(ex);
            Subscription s = q.containsKey("cvuser") ? subscriptions.get(q.get("cvuser")) : null;
            if (s == null) {
                send(ex, 200, "{\"result\":\"no subscription\"}");
                return;
            }
            JsonObject payload = new JsonObject(), status = new JsonObject(), out = new JsonObject();
            payload.addProperty("orderId", s.purchaseOrderId);
            payload.addProperty("expiryTimeMillis", String.valueOf(expiry(s)));
            payload.addProperty("autoRenewing", true);
            status.add("payload", payload);
            out.addProperty("result", "success");
            out.addProperty("purchase_token", s.token);
            out.addProperty("orderId", s.orderId);
            out.addProperty("subscriptionId", s.subscriptionId);
            out.add("token_status", status);
            send(ex, 200, out.toString());
        } else {
            send(ex, 404, "{\"result\":\"not found\"}");
        }
    }

    static long expiry(Subscription s) {
        String digits = s.subscriptionId.replaceAll("^(\\d*).*$", "$1");
        int months = digits.isEmpty() ? 1 : Integer.parseInt(digits);
        return Instant.ofEpochMilli(s.purchased).atZone(ZoneOffset.UTC).plusMonths(months).toInstant().toEpochMilli();
    }

    // ---------- the node: health, upload, download ----------

    static void health(HttpExchange ex) throws IOException {
        int status = !answers(System.getProperty("https.blockchain", "127.0.0.1:31010")) ? 1
                : !answers(System.getProperty("https.xmpp", "127.0.0.1:2931")) ? 2 : 0;
        send(ex, 200, "{\"status\":" + status + "}");
    }

    static boolean answers(String hostPort) {
        int colon = hostPort.lastIndexOf(':');
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(hostPort.substring(0, colon), Integer.parseInt(hostPort.substring(colon + 1))), 1000);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    static void files(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (ex.getRequestMethod().equals("POST") && path.equals("/")) {
            byte[] part = multipartFile(ex);
            if (part == null) {
                send(ex, 400, "{\"status\": \"NO\"}");
                return;
            }
            String ref = hex(random(16));
            Files.write(FILES.resolve(ref), part);
            send(ex, 200, "{\"ref\":\"" + ref + "\"}");
        } else if (ex.getRequestMethod().equals("GET") && path.matches("/[0-9a-f]{32}") && Files.exists(FILES.resolve(path.substring(1)))) {
            byte[] data = Files.readAllBytes(FILES.resolve(path.substring(1)));
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
            ex.getResponseBody().write(data);
        } else {
            send(ex, 404, "{\"status\": \"NO\"}");
        }
    }

    /** The body of the first part of a multipart/form-data request, or null. */
    static byte[] multipartFile(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.startsWith("multipart/form-data") || !type.contains("boundary=")) return null;
        String boundary = type.substring(type.indexOf("boundary=") + 9).replaceAll("[;\\s].*$", "").replace("\"", "");
        byte[] body = ex.getRequestBody().readAllBytes();
        int start = indexOf(body, ("--" + boundary + "\r\n").getBytes(StandardCharsets.ISO_8859_1), 0);
        if (start < 0) return null;
        int data = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
        if (data < 0) return null;
        data += 4;
        int end = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), data);
        if (end < 0) return null;
        byte[] part = new byte[end - data];
        System.arraycopy(body, data, part, 0, part.length);
        return part;
    }

    static int indexOf(byte[] haystack, byte[] needle, int from) {
        outer:
        for (int i = from; i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++)
                if (haystack[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------- helpers ----------

    static JsonObject body(HttpExchange ex) throws IOException {
        JsonElement e = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (!e.isJsonObject()) throw new IllegalArgumentException("JSON object expected");
        return e.getAsJsonObject();
    }

    static String field(JsonObject o, String name) {
        if (!o.has(name) || o.get(name).isJsonNull()) throw new IllegalArgumentException("missing " + name);
        return o.get(name).getAsString();
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        return q;
    }

    static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
    }

    static byte[] random(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        return String.format("%0" + b.length * 2 + "x", new BigInteger(1, b));
    }

    static SSLContext sslContext(Path ca) throws Exception {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        Certificate server = cf.generateCertificate(new ByteArrayInputStream(Files.readAllBytes(ca.resolve("server.pem"))));
        Certificate root = cf.generateCertificate(new ByteArrayInputStream(Files.readAllBytes(ca.resolve("ca.pem"))));
        String pem = Files.readString(ca.resolve("server.key")).replaceAll("-----[A-Z ]+-----|\\s", "");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        char[] pass = "local".toCharArray();
        ks.setKeyEntry("server", KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem))),
                pass, new Certificate[]{server, root});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }
}
