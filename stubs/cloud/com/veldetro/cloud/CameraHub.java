// Stand-in for the camera cloud's sign-in hub (server.camera-legacy.example:5104, TLS), which
// speaks CXNET packets (com.sysalor.cxs.util.CxnetParser, as com.sysalor.cxs.net.CxsConnection
// sends them). It signs in a client that brings a password or token, as the camera cloud's user
// that the document store holds at /cxs/api/users/self, answers commands with ACK (a refresh_wait
// poll after a while, there being no news) and keep-alives, and offers no media. It keeps what it
// saw ("sign-in <password>", "<command> to <client>"); a hub on another port (0: any free one)
// serves the job tests.
package com.veldetro.cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sysalor.cxs.util.CxnetParser;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.SSLServerSocketFactory;

public final class CameraHub {

    /** The hub's port, as the camera SDK's ConnectionManager names it. */
    static final int PORT = 5104;
    /** Action ids of CxsConnection. */
    private static final int ERROR = 1;
    private static final int SIGN_IN = 110;
    private static final int SIGN_OUT = 111;
    private static final int COMMAND = 120;
    private static final int KEEP_ALIVE = 121;
    /** The hub's error code for a refused sign-in (ErrorMessages). */
    private static final int REFUSED = 202;
    /** How long a refresh_wait poll is held when nothing happens. */
    private static final long WAIT_MILLIS = 20_000;

    private final DocumentStore store;
    /** "sign-in <password>" and "<command> to <client>", in the order they came. */
    public final List<String> seen = new CopyOnWriteArrayList<>();
    private ServerSocket hub;

    CameraHub(SSLServerSocketFactory sockets, InetAddress address, ExecutorService threads, DocumentStore store) {
        this(sockets, address, PORT, threads, store);
    }

    public CameraHub(SSLServerSocketFactory sockets, InetAddress address, int port, ExecutorService threads, DocumentStore store) {
        this.store = store;
        try {
            hub = sockets.createServerSocket(port, 50, address);
        } catch (IOException e) {
            System.err.println("stand-in cloud: the camera hub's port " + port + " is taken; no camera sign-in: " + e);
            return;
        }
        threads.execute(() -> {
            try {
                while (true) {
                    Socket socket = hub.accept();
                    threads.execute(() -> serve(socket));
                }
            } catch (IOException closed) {
                // the JVM is ending
            }
        });
    }

    public int port() {
        return hub.getLocalPort();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            while (true) {
                CxnetParser request = new CxnetParser();
                request.readPacket(in);
                if (request.getActionId() == SIGN_OUT) {
                    return;
                }
                CxnetParser reply = (CxnetParser) request.clone();
                reply.clearOptions();
                reply.clearData();
                if (request.getActionId() == SIGN_IN) {
                    signIn(request.getDataProperties(), reply);
                } else if (request.getActionId() == COMMAND) {
                    if ("refresh_wait".equals(request.getDataString())) {
                        Thread.sleep(WAIT_MILLIS);
                    } else {
                        seen.add(request.getDataString() + " to " + request.getOptionsString());
                    }
                    reply.setDataBytes(chunk("ACK"));
                } else if (request.getActionId() != KEEP_ALIVE) {
                    reply.setActionId(ERROR);
                    reply.setOptionsInt(REFUSED);
                }
                reply.writePacket(out);
            }
        } catch (Exception endOfConversation) {
            // the client closed its socket
        }
    }

    private void signIn(Properties request, CxnetParser reply) throws Exception {
        String password = request.getProperty("CX_PWD", "");
        seen.add("sign-in " + password);
        if (password.isEmpty()) {
            reply.setActionId(ERROR);
            reply.setOptionsInt(REFUSED);
            return;
        }
        JsonElement self = store.get("/cxs/api/users/self");
        JsonObject user = self != null && self.isJsonObject() ? self.getAsJsonObject() : new JsonObject();
        Properties answer = new Properties();
        answer.put("id", user.has("id") ? user.get("id").getAsString() : "");
        answer.put("alias", user.has("alias") ? user.get("alias").getAsString() : "");
        answer.put("CX_UNAME", request.getProperty("CX_UNAME", ""));
        answer.put("sid", UUID.randomUUID().toString());
        reply.setFromString(UUID.randomUUID().toString().replace("-", "").toUpperCase());
        reply.setDataProperties(answer);
    }

    /** One text chunk of a command's reply: [encoding 1][length, 4 bytes little-endian][UTF-8]. */
    private static byte[] chunk(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[5 + bytes.length];
        data[0] = 1;
        data[1] = (byte) bytes.length;
        System.arraycopy(bytes, 0, data, 5, bytes.length);
        return data;
    }
}
