package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWSD;

/**
 * Stand-in for every outside server the app calls: the games portal (list version, games list,
 * images pack, game archives), the push image host and the RenneTec ad server (waterfall over HTTP,
 * reports and DFP tags over a web socket). It listens on 127.0.0.1 on a free port; the app reaches
 * it through the JVM's http.proxyHost/http.proxyPort setting and it dispatches on the request's host
 * and path. Its data are the plain files under stubs/data. Zips are built at request time.
 */
public class StubServer extends NanoWSD {
    private final File data;
    /** Every request as "host path", and every socket message, in arrival order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final List<String> socketMessages = new CopyOnWriteArrayList<>();
    /** While down, every request is answered 503, as by an unreachable server. */
    public volatile boolean down;

    public StubServer(File data) {
        super("127.0.0.1", 0);
        this.data = data;
    }

    public static StubServer start(File data) throws IOException {
        StubServer server = new StubServer(data);
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        return server;
    }

    /** Points the JVM's HTTP proxy setting at this server. */
    public void useAsProxy() {
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(getListeningPort()));
        }
    }

    @Override
    protected Response serveHttp(IHTTPSession session) {
        String host = session.getHeaders().getOrDefault("host", "").replaceAll(":\\d+$", "");
        String path = URI.create(session.getUri()).getPath();
        requests.add(host + " " + path);
        log(session.getMethod() + " " + host + path);
        try {
            if (down) return newFixedLengthResponse(Response.Status.SERVICE_UNAVAILABLE, MIME_PLAINTEXT, "down");
            switch (host) {
                case "m.gameportal.example":
                    if (path.equals("/tapsdk.json")) return file("application/json", new File(data, "tapsdk.json"));
                    if (path.equals("/tapV3.json")) return file("application/json", new File(data, "tapV3.json"));
                    if (path.startsWith("/images/") && path.endsWith(".zip")) return zip(new File(data, "images"));
                    break;
                case "archive.gameportal.example":
                    File[] games = new File(data, "games").listFiles();
                    for (File game : games == null ? new File[0] : games) {
                        if (path.matches("/" + game.getName() + "\\d+\\.zip")) return zip(game);
                    }
                    break;
                case "m.arcade.example":
                    File picture = new File(new File(data, "images"), path.replaceFirst("^/push/", ""));
                    if (path.startsWith("/push/") && picture.isFile()) return file("image/png", picture);
                    break;
                case "api.sdk.example":
                    if (path.equals("/v7/waterfall")) return file("application/json", new File(data, "waterfall.json"));
                    break;
                default:
            }
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
    }

    private Response file(String mime, File file) throws IOException {
        return newFixedLengthResponse(Response.Status.OK, mime, new FileInputStream(file), file.length());
    }

    private Response zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            File[] files = folder.listFiles();
            for (File file : files == null ? new File[0] : files) {
                zip.putNextEntry(new ZipEntry(file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
        byte[] body = bytes.toByteArray();
        return newFixedLengthResponse(Response.Status.OK, "application/zip", new java.io.ByteArrayInputStream(body), body.length);
    }

    @Override
    protected WebSocket openWebSocket(IHTTPSession handshake) {
        return new WebSocket(handshake) {
            @Override
            protected void onOpen() {
            }

            @Override
            protected void onClose(WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
            }

            @Override
            protected void onMessage(WebSocketFrame message) {
                String text = message.getTextPayload();
                socketMessages.add(text);
                log("socket: " + text);
                try {
                    if (text.replace(" ", "").contains("\"type\":\"tag\"")) {
                        send(new String(Files.readAllBytes(new File(data, "socket_tag.json").toPath()), StandardCharsets.UTF_8).trim());
                    }
                } catch (Exception e) {
                    log("socket error: " + e);
                }
            }

            @Override
            protected void onPong(WebSocketFrame pong) {
            }

            @Override
            protected void onException(IOException exception) {
            }
        };
    }

    private static void log(String line) {
        System.out.println("[stub] " + line);
    }
}
