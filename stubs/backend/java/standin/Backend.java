// Stand-in for the station's back end and the outside services the app reaches by URL (content service, CCPA,
// geo-IP, push token service, weather, radar, ads, analytics, paywall), which can't be had here: an HTTPS server
// on 127.0.0.1:443 for the host names in stubs/backend/hosts (the JVM maps them there through
// jdk.net.hosts.file), answering each request from stubs/backend/data/<host>/<path>.
package standin;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;
import org.junit.rules.ExternalResource;

public final class Backend implements Closeable {
    /** Where this stand-in's files are, from the project's root. */
    public static final Path HOME = Paths.get("stubs", "backend");

    /** Every request that carried a body (push subscriptions, analytics batches, logins), in order. */
    public final List<RecordedRequest> posts = Collections.synchronizedList(new ArrayList<RecordedRequest>());

    private static HeldCertificate held;

    private final MockWebServer server = new MockWebServer();
    private final Path data;

    private Backend(Path data) {
        this.data = data;
    }

    /** Starts the server on port 443 of the hosts file's address (127.0.0.1) and makes this JVM trust its certificate. */
    public static Backend start() throws IOException {
        Backend backend = new Backend(HOME.resolve("data"));
        HeldCertificate.Builder certificate = new HeldCertificate.Builder();
        // the hosts file this JVM resolves names with: the server listens on its address
        String address = null;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("jdk.net.hosts.file", HOME.resolve("hosts").toString())))) {
            String[] fields = line.trim().split("\\s+");
            if (address == null) address = fields[0];
            for (int i = 1; i < fields.length; i++) certificate.addSubjectAlternativeName(fields[i]);
        }
        // one certificate per JVM: clients made while an earlier server ran (the app's process-wide ones) keep trusting
        if (held == null) held = certificate.build();
        trust(held);
        backend.server.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        backend.server.useHttps(new HandshakeCertificates.Builder().heldCertificate(held).build().sslSocketFactory(), false);
        backend.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return backend.answer(request);
            }
        });
        backend.server.start(InetAddress.getByName(address), 443);
        return backend;
    }

    private static void trust(HeldCertificate held) throws IOException {
        try {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setCertificateEntry("backend", held.certificate());
            File file = File.createTempFile("backend-trust", ".p12");
            file.deleteOnExit();
            try (FileOutputStream out = new FileOutputStream(file)) {
                store.store(out, "backend".toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", file.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "backend");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        } catch (Exception e) {
            throw new IOException("Unable to trust the stand-in's certificate", e);
        }
    }

    private MockResponse answer(RecordedRequest request) {
        if (request.getBodySize() > 0) posts.add(request);
        String host = request.getHeader("Host").replaceFirst(":\\d+$", "");
        String path = request.getRequestUrl().encodedPath();
        try {
            if (path.equals("/lookup") && Files.exists(data.resolve(host).resolve("geoip.json"))) {
                return geoIp(host, request.getRequestUrl().queryParameter("ip"));
            }
            Path file = data.resolve(host).resolve(path.substring(1)).normalize();
            if (Files.isDirectory(file)) file = file.resolve("index.json");
            if (!file.startsWith(data) || !Files.isRegularFile(file)) return new MockResponse().setResponseCode(404);
            return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(file)))
                    .setHeader("Content-Type", contentType(file.getFileName().toString()));
        } catch (IOException e) {
            return new MockResponse().setResponseCode(500).setBody(e.toString());
        }
    }

    /** The geo-IP lookup: the caller's address (or the one asked for) looked up in the host's geoip.json table. */
    private MockResponse geoIp(String host, String ip) throws IOException {
        String address = ip != null ? ip : "127.0.0.1";
        JsonObject table = JsonParser.parseString(
                new String(Files.readAllBytes(data.resolve(host).resolve("geoip.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject answer = new JsonObject();
        answer.addProperty("ip", address);
        if (table.has(address)) answer.add("location", table.get(address));
        return new MockResponse().setBody(answer.toString()).setHeader("Content-Type", "application/json");
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) return "application/json";
        if (name.endsWith(".html")) return "text/html";
        if (name.endsWith(".xml")) return "application/xml";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg")) return "image/jpeg";
        if (name.endsWith(".mp3")) return "audio/mpeg";
        if (name.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }

    /** The stand-in for a test class: {@code @ClassRule @JvmField val backend = Backend.Rule()}. */
    public static final class Rule extends ExternalResource {
        private Backend backend;

        public List<RecordedRequest> getPosts() {
            return backend.posts;
        }

        @Override
        public void before() throws IOException {
            backend = start();
        }

        @Override
        public void after() {
            try {
                backend.close();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
