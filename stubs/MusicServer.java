/*
 * Small working replacement for the music server at http://musicserver.example/, which can't be
 * had. It serves the MP3 files of a catalog folder (stubs/catalog by default) to the app:
 *
 *   GET /whichServer                    its own base URL
 *   GET /isDown                         "", or the package given with --moved
 *   GET /search/{query}/{page}          provider 1: JSON array of up to 10 items whose titles
 *   GET /searchmfm/{query}/{page}       provider 2   hold every word of the query
 *   GET /getDownloadUrl/{id}            provider 1: the URL of the item's file, "" if unknown
 *   GET /getDownloadUrlmfm/{id}         provider 2
 *   GET /file/{name}                    the file's bytes
 *
 * Titles come from the file names; quality and length from the files' MPEG audio frames.
 * Run: java stubs/MusicServer.java [catalog folder] [port] [--moved package]
 * The app reaches it by name through stubs/hosts (-Djdk.net.hosts.file=stubs/hosts).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MusicServer {

    private static final int PAGE_SIZE = 10;
    private static final String[] PROVIDER_ID_PREFIX = {"", "mfm"};
    private static final int[][] BITRATES = {
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};
    private static final int[] SAMPLE_RATES = {44100, 48000, 32000};

    private final List<File> catalog = new ArrayList<>();
    private final String movedTo;
    private final HttpServer server;

    public MusicServer(File catalogFolder, int port, String movedTo) throws IOException {
        File[] files = catalogFolder.listFiles((dir, name) -> name.toLowerCase(Locale.ROOT).endsWith(".mp3"));
        if (files == null) {
            throw new IOException("no catalog folder: " + catalogFolder);
        }
        Arrays.sort(files);
        catalog.addAll(Arrays.asList(files));
        this.movedTo = movedTo == null ? "" : movedTo;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getRawPath().substring(1).split("/");
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        try {
            switch (parts[0]) {
                case "whichServer":
                    send(exchange, base);
                    break;
                case "isDown":
                    send(exchange, movedTo);
                    break;
                case "search":
                case "searchmfm":
                    send(exchange, search(parts[0].equals("search") ? 0 : 1, decode(parts[1]), Integer.parseInt(parts[2])));
                    break;
                case "getDownloadUrl":
                case "getDownloadUrlmfm":
                    File file = find(parts[0].equals("getDownloadUrl") ? 0 : 1, decode(parts[1]));
                    send(exchange, file == null ? ""
                            : base + "file/" + URLEncoder.encode(file.getName(), "UTF-8").replace("+", "%20"));
                    break;
                case "file":
                    File asked = new File(catalog.get(0).getParentFile(), decode(parts[1]));
                    if (!catalog.contains(asked)) {
                        throw new IllegalArgumentException(asked.getName());
                    }
                    exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
                    sendBytes(exchange, Files.readAllBytes(asked.toPath()));
                    break;
                default:
                    throw new IllegalArgumentException(parts[0]);
            }
        } catch (RuntimeException e) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    private String search(int provider, String query, int page) {
        String[] words = query.toLowerCase(Locale.ROOT).trim().split("\\s+");
        List<String> items = new ArrayList<>();
        int matched = 0;
        for (int i = 0; i < catalog.size(); i++) {
            File file = catalog.get(i);
            if (!containsAll(title(file).toLowerCase(Locale.ROOT), words)) {
                continue;
            }
            if (matched / PAGE_SIZE == page) {
                String[] info = qualityAndLength(file);
                items.add("{\"id\":\"" + PROVIDER_ID_PREFIX[provider] + (i + 1) + "\",\"title\":" + quote(title(file))
                        + ",\"quality\":" + quote(info[0]) + ",\"length\":" + quote(info[1]) + "}");
            }
            matched++;
        }
        return "[" + String.join(",", items) + "]";
    }

    private File find(int provider, String id) {
        for (int i = 0; i < catalog.size(); i++) {
            if (id.equals(PROVIDER_ID_PREFIX[provider] + (i + 1))) {
                return catalog.get(i);
            }
        }
        return null;
    }

    private static boolean containsAll(String title, String[] words) {
        for (String word : words) {
            if (!title.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private static String title(File file) {
        return file.getName().substring(0, file.getName().length() - 4);
    }

    /**
     * Walks the MPEG audio frames: the bitrate of the first one, and the length of all of them.
     */
    private static String[] qualityAndLength(File file) {
        byte[] data;
        try {
            data = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return new String[] {"-", "-"};
        }
        int pos = 0;
        if (data.length > 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            pos = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f));
        }
        int bitrate = 0;
        double seconds = 0;
        while (pos + 4 <= data.length) {
            int version = (data[pos + 1] >> 3) & 3;
            int bitrateIndex = (data[pos + 2] >> 4) & 0xf;
            int rateIndex = (data[pos + 2] >> 2) & 3;
            boolean layer3 = ((data[pos + 1] >> 1) & 3) == 1;
            if ((data[pos] & 0xff) != 0xff || (data[pos + 1] & 0xe0) != 0xe0 || !layer3 || version == 1
                    || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
                pos++;
                continue;
            }
            boolean mpeg1 = version == 3;
            int kbps = BITRATES[mpeg1 ? 0 : 1][bitrateIndex];
            int sampleRate = SAMPLE_RATES[rateIndex] / (mpeg1 ? 1 : version == 2 ? 2 : 4);
            if (bitrate == 0) {
                bitrate = kbps;
            }
            seconds += (mpeg1 ? 1152.0 : 576.0) / sampleRate;
            pos += (mpeg1 ? 144000 : 72000) * kbps / sampleRate + ((data[pos + 2] >> 1) & 1);
        }
        if (bitrate == 0) {
            return new String[] {"-", "-"};
        }
        return new String[] {bitrate + " kbps", String.format(Locale.ROOT, "%d:%04.1f", (int) seconds / 60, seconds % 60)};
    }

    private static String decode(String part) {
        return URLDecoder.decode(part, StandardCharsets.UTF_8);
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, String body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        sendBytes(exchange, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        List<String> rest = new ArrayList<>(Arrays.asList(args));
        String movedTo = null;
        int moved = rest.indexOf("--moved");
        if (moved >= 0) {
            movedTo = rest.remove(moved + 1);
            rest.remove(moved);
        }
        File folder = new File(rest.size() > 0 ? rest.get(0) : "stubs/catalog");
        int port = rest.size() > 1 ? Integer.parseInt(rest.get(1)) : 80;
        new MusicServer(folder, port, movedTo);
        System.out.println("Music server on port " + port + ", catalog " + folder);
    }
}
