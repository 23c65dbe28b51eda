/*
 * Stand-in for the station server behind stations.example and images.example, which can't be had
 * here. It needs only the JDK: `java stubs/server/stations/StationServer.java [port]` in the
 * project's folder. It serves stations.tsv beside it: the categories (POST
 * /app/getCategories.php), the stations (POST /app/radios.php), notes each POST /app/insert.php
 * with an empty answer, serves the station images in radios/ at /app/radios/<image> and
 * /radios/<image>, and each station's stream_url as an ICY stream: icy-metaint audio bytes, then
 * a StreamTitle metadata block, its titles in turn.
 */
package stations;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class StationServer {

    public static final int METAINT = 1024;
    /** A stream ends by itself after this many intervals of 200 ms. */
    static final int INTERVALS = 300;

    /** How many times insert.php was posted. */
    public static final AtomicInteger insertPosts = new AtomicInteger();
    /** While set, radios.php answers this instead of the stations. */
    public static volatile String radiosReply;
    private static HttpServer server;

    public static void main(String[] args) throws IOException {
        File dir = new File("stubs/server/stations");
        start(args.length > 0 ? Integer.parseInt(args[0]) : 80, dir);
        System.out.println("station server on port " + server.getAddress().getPort() + ", data " + dir);
    }

    /** Starts the server once for this JVM, serving the data in dir. */
    public static synchronized void start(int port, File dir) throws IOException {
        if (server != null) {
            return;
        }
        StringBuilder categories = new StringBuilder();
        StringBuilder radios = new StringBuilder();
        Map<String, String[]> streams = new HashMap<>();
        for (String line : Files.readAllLines(new File(dir, "stations.tsv").toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (f[0].equals("category")) {
                categories.append(categories.length() > 0 ? "," : "").append("{\"nom\":").append(quote(f[1])).append('}');
            } else if (f[0].equals("station")) {
                radios.append(radios.length() > 0 ? "," : "").append("{\"id_radio\":").append(f[1])
                        .append(",\"nom\":").append(quote(f[2])).append(",\"categorie\":").append(quote(f[3]))
                        .append(",\"genre\":").append(quote(f[4])).append(",\"image\":").append(quote(f[5]))
                        .append(",\"pays\":").append(quote(f[6])).append(",\"web\":").append(quote(f[7]))
                        .append(",\"stream_url\":").append(quote(f[8])).append('}');
                if (!f[9].equals("-")) {
                    streams.put(URI.create(f[8]).getPath(), f[9].split("\\|"));
                }
            }
        }
        String categoriesJson = "{\"categories\":[" + categories + "]}";
        String radiosJson = "{\"radio\":[" + radios + "]}";
        File images = new File(dir, "radios");

        HttpServer s = HttpServer.create(new InetSocketAddress(port), 0);
        s.createContext("/app/getCategories.php", x -> send(x, 200, "application/json", categoriesJson.getBytes(StandardCharsets.UTF_8)));
        s.createContext("/app/radios.php", x -> send(x, 200, "application/json",
                (radiosReply != null ? radiosReply : radiosJson).getBytes(StandardCharsets.UTF_8)));
        s.createContext("/app/insert.php", x -> {
            System.out.println("insert.php posted (" + insertPosts.incrementAndGet() + ")");
            send(x, 200, "text/plain", new byte[0]);
        });
        s.createContext("/app/radios/", x -> image(x, images));
        s.createContext("/radios/", x -> image(x, images));
        s.createContext("/stream/", x -> {
            String[] titles = streams.get(x.getRequestURI().getPath());
            if (titles == null) {
                send(x, 404, "text/plain", new byte[0]);
            } else {
                stream(x, titles);
            }
        });
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "station-server");
            t.setDaemon(true);
            return t;
        }));
        s.start();
        server = s;
    }

    private static void image(HttpExchange x, File images) throws IOException {
        File f = new File(images, new File(x.getRequestURI().getPath()).getName());
        if (f.isFile()) {
            send(x, 200, "image/png", Files.readAllBytes(f.toPath()));
        } else {
            send(x, 404, "text/plain", new byte[0]);
        }
    }

    private static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
        x.getRequestBody().readAllBytes();
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }

    /** Audio bytes, then after each METAINT of them a metadata block with the next title. */
    private static void stream(HttpExchange x, String[] titles) throws IOException {
        boolean metadata = "1".equals(x.getRequestHeaders().getFirst("Icy-MetaData"));
        x.getResponseHeaders().set("Content-Type", "audio/mpeg");
        if (metadata) {
            x.getResponseHeaders().set("icy-metaint", String.valueOf(METAINT));
        }
        x.sendResponseHeaders(200, 0);
        // The audio is only zero bytes, not the MPEG frames a real station sends, so a player gets
        // nothing it can decode as sound.
        byte[] audio = new byte[METAINT];
        try (OutputStream out = x.getResponseBody()) {
            // A live station streams until the listener leaves, but this one stops after 300
            // blocks of 1024 bytes, which is 307,200 audio bytes over about 60 seconds.
            for (int i = 0; i < INTERVALS; i++) {
                out.write(audio);
                if (metadata) {
                    byte[] text = ("StreamTitle='" + titles[i % titles.length] + "';").getBytes(StandardCharsets.UTF_8);
                    byte[] block = new byte[(text.length + 15) / 16 * 16];
                    System.arraycopy(text, 0, block, 0, text.length);
                    out.write(block.length / 16);
                    out.write(block);
                }
                out.flush();
                Thread.sleep(200);
            }
        } catch (IOException | InterruptedException e) {
            // the listener went away
        }
    }

    private static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
