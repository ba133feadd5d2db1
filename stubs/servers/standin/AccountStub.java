package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the messenger's account services (the sign-up server and the chat service), over
 * plain HTTP on this machine's loopback address, with the users kept in memory:
 * <ul>
 * <li>POST /private/signup.php {"username","password"}: a new user, or "Username already taken";</li>
 * <li>POST /private/login.php {"username","password"}: {"success":true,"token":...}, or "Invalid
 * username or password";</li>
 * <li>POST /private/change_password.php {"username","current_password","new_password"}: or
 * "Current password is incorrect".</li>
 * </ul>
 * A refusal is {"success":false,"error":...}. Run: {@code java stubs/servers/standin/AccountStub.java
 * [port]}; both retro.signup.url and retro.chat.url then take http://127.0.0.1:port.
 */
public class AccountStub implements Closeable {
    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
    private final HttpServer server;
    private final Map<String, String> passwords = new ConcurrentHashMap<>();

    public AccountStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/private/signup.php", exchange -> answer(exchange, this::signup));
        server.createContext("/private/login.php", exchange -> answer(exchange, this::login));
        server.createContext("/private/change_password.php", exchange -> answer(exchange, this::changePassword));
        server.start();
    }

    /** The address that retro.signup.url and retro.chat.url take. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private String signup(Map<String, String> body) {
        String user = body.getOrDefault("username", ""), password = body.getOrDefault("password", "");
        if (user.isEmpty() || password.isEmpty()) return refusal("Username and password are required");
        if (passwords.putIfAbsent(user, password) != null) return refusal("Username already taken");
        return "{\"success\":true}";
    }

    private String login(Map<String, String> body) {
        String password = passwords.get(body.getOrDefault("username", ""));
        if (password == null || !password.equals(body.get("password"))) return refusal("Invalid username or password");
        return "{\"success\":true,\"token\":\"" + UUID.randomUUID() + "\"}";
    }

    private String changePassword(Map<String, String> body) {
        String user = body.getOrDefault("username", ""), next = body.getOrDefault("new_password", "");
        String password = passwords.get(user);
        if (password == null || !password.equals(body.get("current_password"))) return refusal("Current password is incorrect");
        if (next.isEmpty()) return refusal("New password is required");
        passwords.put(user, next);
        return "{\"success\":true}";
    }

    private static String refusal(String error) {
        return "{\"success\":false,\"error\":\"" + error + "\"}";
    }

    private interface Handler {
        String handle(Map<String, String> body);
    }

    private static void answer(HttpExchange exchange, Handler handler) throws IOException {
        Map<String, String> body = new HashMap<>();
        Matcher m = FIELD.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        while (m.find()) body.put(m.group(1), unescape(m.group(2)));
        String reply = "POST".equals(exchange.getRequestMethod()) ? handler.handle(body) : refusal("POST only");
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply.contains("\"success\":true") ? 200 : 400, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** JSON string escapes: \" \\ \/ \b \f \n \r \t and \\uXXXX. */
    private static String unescape(String s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\') {
                out.append(c);
                continue;
            }
            char e = s.charAt(++i);
            switch (e) {
                case 'b': out.append('\b'); break;
                case 'f': out.append('\f'); break;
                case 'n': out.append('\n'); break;
                case 'r': out.append('\r'); break;
                case 't': out.append('\t'); break;
                case 'u': out.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
                default: out.append(e);
            }
        }
        return out.toString();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        AccountStub accounts = new AccountStub(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("account stand-in: -Dretro.signup.url=" + accounts.url() + " -Dretro.chat.url=" + accounts.url());
    }
}
