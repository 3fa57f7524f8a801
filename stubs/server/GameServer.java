// Stand-in for the game server that the app's RetroFit classes call (https://gameapi.example/api/):
// a game's server is not rebuilt here. It answers from the data folder beside it, working each
// answer out from the request; the games hidden and the plays counted live in memory while it
// runs. It also serves the images (plain placeholders) and pages that its data links to.
// Run: java -cp <gson jar> GameServer.java <key store> <data folder> <port>
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GameServer {
    static Path data;
    static final Set<String> hidden = ConcurrentHashMap.newKeySet();
    static final Map<String, Integer> plays = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(args[0])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        data = Paths.get(args[1]);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(Integer.parseInt(args[2])), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", GameServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("Game server stand-in listening on port " + args[2]);
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/api/")) {
                JsonElement answer = answer(path.substring(5));
                if (answer == null) {
                    send(exchange, 404, "text/plain", "unknown call".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.startsWith("/img/")) {
                send(exchange, 200, "image/png", image(path));
            } else {
                String page = "<html><head><title>" + path + "</title></head><body><h1>" + path + "</h1></body></html>";
                send(exchange, 200, "text/html", page.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The JSON answer to one call under /api/, or null for a call it doesn't know. */
    static JsonElement answer(String call) throws IOException {
        String[] parts = call.split("/", 2);
        String rest = parts.length > 1 ? parts[1] : "";
        JsonObject answer = new JsonObject();
        switch (parts[0]) {
            case "getvendorgamesv2": {
                JsonArray games = new JsonArray();
                for (JsonElement game : list("games.json", rest)) {
                    if (!hidden.contains(game.getAsJsonObject().get("link").getAsString())) {
                        games.add(game);
                    }
                }
                answer.add("results", games);
                return answer;
            }
            case "hidegame": {
                String link = decodeLink(rest);
                hidden.add(link);
                answer.addProperty("message", "Hidden: " + link);
                return answer;
            }
            case "increasecount": {
                String link = decodeLink(rest);
                answer.addProperty("link", link);
                answer.addProperty("count", plays.merge(link, 1, Integer::sum));
                return answer;
            }
            case "getcountry":
                return read("settings.json");
            case "getshops":
                answer.add("shops", list("shops.json", rest.split("/")[0]));
                return answer;
            case "getdeals":
                answer.add("banners", list("deals.json", rest));
                return answer;
            case "getnativeads":
                answer.add("banners", read("nativeads.json"));
                return answer;
            default:
                return null;
        }
    }

    /** The app sends links in Base64, which can end in (or, when long, hold) newlines. */
    static String decodeLink(String encoded) {
        return new String(Base64.getMimeDecoder().decode(encoded.trim()), StandardCharsets.UTF_8);
    }

    static JsonElement read(String file) throws IOException {
        return new JsonParser().parse(new String(Files.readAllBytes(data.resolve(file)), StandardCharsets.UTF_8));
    }

    /** The list under key in a data file: empty for a key it doesn't have. */
    static JsonArray list(String file, String key) throws IOException {
        JsonObject all = read(file).getAsJsonObject();
        return all.has(key) ? all.getAsJsonArray(key) : new JsonArray();
    }

    /** A plain square, its colour taken from the image's name so that images tell apart. */
    static byte[] image(String path) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.85f));
        graphics.fillRect(0, 0, 96, 96);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
