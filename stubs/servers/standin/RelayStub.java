package standin;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the messenger's relay server, on this machine's loopback address. It speaks the
 * line protocol that RetroCoreBridge and RelayManager use:
 * <ul>
 * <li>a client's first line {@code <user>|<token>} (any non-blank token) is answered with a SYSTEM
 * line saying it is connected;</li>
 * <li>{@code TO:<peer>|<payload>} reaches the peer as {@code FROM:<sender>|<payload>}; a payload
 * {@code KEYEX:<key>} reaches it as {@code KEYEX_SIG:<base64 of signature + signed bytes>}, the
 * bytes {@code KEYEX_FROM:<sender>|<key>} signed with the relay's own Ed25519 key;</li>
 * <li>an absent peer is answered with {@code <peer> is not connected}; {@code /disconnect} or a
 * closed socket tells the others {@code <user> has disconnected}.</li>
 * </ul>
 * Run: {@code java stubs/servers/standin/RelayStub.java [port]}; it prints the port and the public
 * key in hex, the value of retro.relay.key.
 */
public class RelayStub implements Closeable {
    private final ServerSocket server;
    private final KeyPair keys;
    private final Map<String, Writer> clients = new ConcurrentHashMap<>();

    public RelayStub(int port) throws Exception {
        keys = KeyPairGenerator.getInstance("Ed25519").generateKeyPair();
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "relay-stub");
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** The raw 32-byte Ed25519 public key (the end of its X.509 encoding), in hex. */
    public String publicKeyHex() {
        byte[] encoded = keys.getPublic().getEncoded();
        return HexFormat.of().formatHex(Arrays.copyOfRange(encoded, encoded.length - 32, encoded.length));
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread client = new Thread(() -> serve(socket), "relay-stub-client");
                client.setDaemon(true);
                client.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        String user = null;
        Writer out = null;
        try (socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            String hello = in.readLine();
            int bar = hello == null ? -1 : hello.indexOf('|');
            if (bar <= 0 || hello.substring(bar + 1).isBlank()) {
                send(out, "SYSTEM:Authentication failed");
                return;
            }
            user = hello.substring(0, bar);
            clients.put(user, out);
            send(out, "SYSTEM:Welcome " + user + ", you are connected");
            String line;
            while ((line = in.readLine()) != null && !line.equals("/disconnect")) {
                int sep = line.indexOf('|');
                if (!line.startsWith("TO:") || sep < 0) continue;
                String peer = line.substring(3, sep);
                String payload = line.substring(sep + 1);
                Writer peerOut = clients.get(peer);
                if (peerOut == null) {
                    send(out, "SYSTEM:" + peer + " is not connected");
                } else if (payload.startsWith("KEYEX:")) {
                    send(peerOut, "KEYEX_SIG:" + sign("KEYEX_FROM:" + user + "|" + payload.substring(6)));
                } else {
                    send(peerOut, "FROM:" + user + "|" + payload);
                }
            }
        } catch (Exception e) {
            // a dropped connection ends like /disconnect
        } finally {
            if (user != null && clients.remove(user, out)) {
                for (Writer other : clients.values()) send(other, "SYSTEM:" + user + " has disconnected");
            }
        }
    }

    private String sign(String signed) throws Exception {
        byte[] data = signed.getBytes(StandardCharsets.UTF_8);
        Signature signer = Signature.getInstance("Ed25519");
        signer.initSign(keys.getPrivate());
        signer.update(data);
        byte[] signature = signer.sign();
        byte[] packet = Arrays.copyOf(signature, signature.length + data.length);
        System.arraycopy(data, 0, packet, signature.length, data.length);
        return Base64.getEncoder().encodeToString(packet);
    }

    private static void send(Writer out, String line) {
        synchronized (out) {
            try {
                out.write(line + "\n");
                out.flush();
            } catch (IOException e) {
                // the reader's side notices the closed socket
            }
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    public static void main(String[] args) throws Exception {
        RelayStub relay = new RelayStub(args.length > 0 ? Integer.parseInt(args[0]) : 6000);
        System.out.println("relay stand-in on 127.0.0.1:" + relay.port());
        System.out.println("retro.relay.key=" + relay.publicKeyHex());
        Thread.currentThread().join();
    }
}
