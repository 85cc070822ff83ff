/*
 * Stand-in for the rewards server that yuju.yujulibrary.Yuju calls; it is not that service. It binds
 * to 127.0.0.1, keeps its sessions, prize stock and redeemed emails in memory, and answers each
 * command (signin, checkReward, RedeemPrize, RedeemPrizeFriend: a POST with a JSON body) from what
 * the request carries. GET /premio.png serves the placeholder prize image beside this file.
 *
 * Start from the project's root: java stubs/rewards/RewardsServer.java <port> [prizes]
 * and point the app at it with the system property yuju.url=http://127.0.0.1:<port>/
 */
package rewards;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RewardsServer {

    private static final Pattern FIELD = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private final HttpServer server;
    private final Set<String> tokens = new HashSet<>();
    private final Set<String> rewardedEmails = new HashSet<>();
    private int stock;

    public RewardsServer(int port, int prizes) throws IOException {
        stock = prizes;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        RewardsServer s = new RewardsServer(Integer.parseInt(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 10);
        System.out.println("Rewards stand-in listening; run the app with -Dyuju.url=" + s.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized int stock() {
        return stock;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String command = exchange.getRequestURI().getPath().substring(1);
        if (exchange.getRequestMethod().equals("GET") && command.equals("premio.png")) {
            send(exchange, 200, "image/png", Files.readAllBytes(Paths.get("stubs/rewards/premio.png")));
            return;
        }
        Map<String, String> in = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Map<String, String> out = new LinkedHashMap<>();
        boolean session = tokens.contains(in.getOrDefault("token", ""));
        String email = in.getOrDefault("email", "").trim();
        switch (command) {
            case "signin":
                if (!in.getOrDefault("idApplication", "").isEmpty() && !in.getOrDefault("keyApplication", "").isEmpty()) {
                    String token = UUID.randomUUID().toString();
                    tokens.add(token);
                    out.put("exito", "1");
                    out.put("token", token);
                } else {
                    out.put("exito", "0");
                    out.put("mensajeerror", "Faltan el id o la llave de la aplicación");
                }
                break;
            case "checkReward":
                out.put("exito", session ? "1" : "0");
                out.put("haypremio", session && stock > 0 ? "1" : "0");
                if (session && stock > 0) {
                    out.put("imagenproducto", url() + "premio.png");
                }
                break;
            case "RedeemPrize":
            case "RedeemPrizeFriend":
                boolean friend = command.equals("RedeemPrizeFriend");
                if (!session) {
                    out.put("exito", "0");
                    out.put("mensajeerror", "La sesión no es válida");
                } else if (!EMAIL.matcher(email).matches() || (friend && in.getOrDefault("nombre", "").trim().isEmpty())) {
                    out.put("exito", "0");
                    out.put("mensajeerror", friend ? "Ingresa el nombre y un email válido" : "Ingresa un email válido");
                } else if (rewardedEmails.contains(email)) {
                    out.put("exito", "2");
                    out.put("mensajeerror", email + " ya recibió un premio: regálalo a un amigo");
                } else {
                    rewardedEmails.add(email);
                    stock--;
                    out.put("exito", "1");
                    out.put("mensajeerror", "El premio fue enviado a " + email);
                }
                break;
            default:
                send(exchange, 404, "text/plain", new byte[0]);
                return;
        }
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, String> e : out.entrySet()) {
            json.append(json.length() > 1 ? "," : "").append(quote(e.getKey())).append(':').append(quote(e.getValue()));
        }
        send(exchange, 200, "application/json; charset=utf-8", json.append('}').toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Reads the string fields of the flat JSON object that Yuju sends. */
    private static Map<String, String> parse(String body) {
        Map<String, String> fields = new HashMap<>();
        Matcher m = FIELD.matcher(body);
        while (m.find()) {
            fields.put(unescape(m.group(1)), unescape(m.group(2)));
        }
        return fields;
    }

    private static String unescape(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\') {
                b.append(c);
                continue;
            }
            c = s.charAt(++i);
            switch (c) {
                case 'u': b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
                case 'n': b.append('\n'); break;
                case 't': b.append('\t'); break;
                case 'r': b.append('\r'); break;
                case 'b': b.append('\b'); break;
                case 'f': b.append('\f'); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}
