/*
 * Stand-in for the app's own backend, which cannot be had: a small working server on this
 * machine (JDK com.sun.net.httpserver) that answers the requests the app makes, by the app's own
 * URLs, in the shapes its call sites parse, from state it keeps in memory. The host names in the
 * code stay; the JVM is pointed at 127.0.0.1 by -Djdk.net.hosts.file=stubs/hosts. Plain HTTP on
 * port 80, HTTPS on 443 with a self-signed key made at start by the JDK's keytool, which this
 * JVM is set to trust (javax.net.ssl.trustStore), as a device trusts an installed CA. It grants
 * no VIP and knows no activation code; only a test's own call (setVip) marks a user VIP, and
 * orders are never paid.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {

    /** The hosts whose certificate names the HTTPS URLs of the code need. */
    private static final String[] HTTPS_HOSTS = {"company.alpha.example", "company.bravo.example",
            "company.charlie.example", "company.delta.example", "company.echo.example",
            "company.config-host.example", "api-shoulei-ssl.xunlei.com", "api.weixin.qq.com"};

    private static BackendServer instance;

    final Accounts accounts = new Accounts();
    final Shop shop = new Shop();
    final Catalogue catalogue = new Catalogue(this);
    final Content content = new Content(this);

    private HttpServer http;
    private HttpsServer https;

    /**
     * Starts the server (later calls return the running one). A server that a copy of this class
     * in another class loader (another Robolectric sandbox) started is stopped first, so the ports
     * are free and the new server starts with fresh state.
     */
    public static synchronized BackendServer start() throws Exception {
        if (instance == null) {
            Object other = System.getProperties().get(BackendServer.class.getName());
            if (other instanceof Runnable) {
                ((Runnable) other).run();
            }
            BackendServer server = new BackendServer();
            server.listen();
            instance = server;
            System.getProperties().put(BackendServer.class.getName(), (Runnable) BackendServer::stop);
        }
        return instance;
    }

    public static synchronized void stop() {
        if (instance != null) {
            instance.http.stop(0);
            instance.https.stop(0);
            instance.catalogue.stopSeeding();
            instance = null;
            System.getProperties().remove(BackendServer.class.getName());
        }
    }

    /** Test control: makes the user with this uid VIP of the given type for the given days. */
    public void setVip(String uid, int vipType, int days) {
        accounts.setVip(uid, vipType, days);
    }

    /** Test view: the shop's orders of the user with this uid, oldest first (each with its channel and paid flag). */
    public JSONArray orders(String uid) {
        return shop.orders(uid);
    }

    /** Test control: the download platform of the offline file list (config downloadType; default 0, THUNDER). */
    public void setDownloadType(int type) {
        content.setDownloadType(type);
    }

    /** Test control: the version the config/update answer announces (default: 1, "1.0"). */
    public void setLatestVersion(int versionCode, String versionName) {
        content.setLatestVersion(versionCode, versionName);
    }

    /** Adds a folder of files that offline parsing and cloud search find, and seeds it; returns its info hash. */
    public String publish(String name, Map<String, byte[]> files) {
        return catalogue.publish(name, files);
    }

    private void listen() throws Exception {
        InetAddress loopback = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
        http = HttpServer.create(new InetSocketAddress(loopback, 80), 50);
        https = HttpsServer.create(new InetSocketAddress(loopback, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(selfSignedContext()));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", this::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "backend");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
        }
        catalogue.seed();
    }

    /** A key pair and certificate made by the JDK's keytool, valid for the HTTPS host names. */
    private static SSLContext selfSignedContext() throws Exception {
        File dir = Files.createTempDirectory("backend").toFile();
        File store = new File(dir, "key.p12");
        char[] password = "backend".toCharArray();
        StringBuilder names = new StringBuilder("SAN=dns:localhost");
        for (String host : HTTPS_HOSTS) {
            names.append(",dns:").append(host);
        }
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "backend", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=backend", "-ext", names.toString(),
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "backend", "-keypass", "backend")
                .redirectErrorStream(true).start();
        process.getInputStream().readAllBytes();
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, password);
        }
        // The machine trusts this certificate, as a device would once its CA is installed.
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("backend", keyStore.getCertificate("backend"));
        File trustFile = File.createTempFile("backend-trust", ".p12");
        trustFile.deleteOnExit();
        try (java.io.OutputStream out = new java.io.FileOutputStream(trustFile)) {
            trust.store(out, password);
        }
        System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "backend");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        store.delete();
        dir.delete();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange);
        Reply reply;
        try {
            reply = route(request);
        } catch (RuntimeException e) {
            reply = Reply.json(new JSONObject().fluentPut("code", 500).fluentPut("msg", e.toString()));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        reply.headers.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        if (head) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(reply.body.length));
        }
        exchange.sendResponseHeaders(reply.status, head ? -1 : reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) {
                out.write(reply.body);
            }
        }
    }

    private Reply route(Request q) {
        String path = q.path;
        switch (path) {
            case "/test.php":
                return Reply.text("ok");
            case "/time.php":
                return Reply.text(String.valueOf(System.currentTimeMillis() / 1000));
            case "/date.php":
                return Reply.text(new SimpleDateFormat("yyyy-M-d").format(new Date()));
            case "/hulk/":
                return accounts.handle(q);
            case "/v2/api.php":
            case "/v2/":
                return shop.handle(q, accounts);
            case "/index.php":
                return "proxy/parseLanzous".equals(q.param("r")) ? content.resolveShareLink(q) : catalogue.handleParse(q);
            case "/xlhost.php":
                return catalogue.fileHosts();
            case "/api/youyou_v2/api_hulk.php":
            case "/api/qianpeng_ProxyIp/":
                return catalogue.handleCloud(q, accounts);
            case "/RecommendWebSite.php":
            case "/website/index.php":
            case "/resources/biz/searchwords":
            case "/MicroApp/":
            case "/sns/oauth2/access_token":
            case "/sns/userinfo":
                return content.handle(q);
            case "/":
                if (q.host.endsWith(".lexicon")) {
                    return content.lexicon();
                }
                if ("haoke/getConfig".equals(q.param("r"))) {
                    return content.config();
                }
                if (q.param("_pach") != null) {
                    return catalogue.handleCloud(q, accounts);
                }
                break;
            default:
                if (path.startsWith("/files/")) {
                    return catalogue.serveFile(q);
                }
                if (path.startsWith("/v2/pay/")) {
                    return shop.payPage(path.substring("/v2/pay/".length()));
                }
        }
        return Reply.notFound();
    }

    /** One request: host without port, path, query and form parameters, headers, raw body. */
    static class Request {
        final String host;
        final String path;
        final String method;
        final String body;
        final Map<String, String> params = new HashMap<>();
        final HttpExchange exchange;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            String hostHeader = exchange.getRequestHeaders().getFirst("Host");
            host = hostHeader == null ? "" : hostHeader.replaceFirst(":\\d+$", "").toLowerCase();
            path = exchange.getRequestURI().getPath();
            method = exchange.getRequestMethod();
            readForm(exchange.getRequestURI().getRawQuery());
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(bytes);
            body = bytes.toString(StandardCharsets.UTF_8);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                readForm(body);
            }
        }

        private void readForm(String text) {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        String param(String name) {
            return params.get(name);
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /**
         * A field the app sends as Encryptor.encode(AesUtils.encrypt(json)), read back as JSON.
         * Assumed scheme: Encryptor.encode makes its text safe in a form body (URL encoding), so
         * the form decoding above undoes it (a '+' read as a space is put back); the AES layer is
         * undone by the app's own util.AesUtils, the key both sides share.
         */
        JSONObject sealed(String name) {
            String value = param(name);
            if (value == null) {
                return null;
            }
            String plain = aes("decrypt", value.replace(' ', '+'));
            try {
                return plain == null || plain.isEmpty() ? null : JSON.parseObject(plain);
            } catch (RuntimeException e) {
                return null;
            }
        }
    }

    /** Calls the app's util.AesUtils (encrypt or decrypt); null when it is absent or fails. */
    static String aes(String method, String text) {
        try {
            Class<?> codec = Class.forName("com.jalronia.download.util.AesUtils");
            Method call = codec.getMethod(method, String.class);
            return (String) call.invoke(null, text);
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }

    /** One answer: status, content type, extra headers, body. */
    static class Reply {
        int status = 200;
        String type;
        byte[] body;
        final Map<String, String> headers = new HashMap<>();

        static Reply of(String type, byte[] body) {
            Reply reply = new Reply();
            reply.type = type;
            reply.body = body;
            return reply;
        }

        static Reply text(String text) {
            return of("text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(String html) {
            return of("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        static Reply json(Object json) {
            return of("application/json; charset=utf-8", JSON.toJSONString(json).getBytes(StandardCharsets.UTF_8));
        }

        static Reply code(int code, String msg) {
            return json(new JSONObject().fluentPut("code", code).fluentPut("msg", msg));
        }

        static Reply notFound() {
            Reply reply = text("not found");
            reply.status = 404;
            return reply;
        }
    }
}
