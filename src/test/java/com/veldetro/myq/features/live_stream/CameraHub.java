package com.veldetro.myq.features.live_stream;

import android.preference.PreferenceManager;

import androidx.test.core.app.ApplicationProvider;

import com.renriza.im.ConnectionManager;
import com.renriza.util.MyStaticObject;
import com.sysalor.cxs.util.CxnetParser;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The camera cloud's hub on this machine: it signs the camera SDK in (CXNET over TLS, with the
 * tests' certificate) and acknowledges its commands, keeping what it saw. The camera SDK finds the
 * hub through its stored server preferences, as after a data-center switch.
 */
public final class CameraHub {

    private static final int ACTION_SIGN_IN = 110;
    private static final int ACTION_COMMAND = 120;

    /** "sign-in <password>" and "<command> to <client>", in the order they came. */
    public final List<String> seen = new CopyOnWriteArrayList<>();
    private final ServerSocket socket;

    private CameraHub(ServerSocket socket) {
        this.socket = socket;
    }

    public static CameraHub start() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = CameraHub.class.getResourceAsStream("/myq/sdk/sdk-test-server.p12")) {
            keyStore.load(in, "sdktest".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "sdktest".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        CameraHub hub = new CameraHub(context.getServerSocketFactory().createServerSocket(0));
        Thread acceptor = new Thread(hub::accept, "camera-hub");
        acceptor.setDaemon(true);
        acceptor.start();
        PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext()).edit()
                .putString("settings_SSL_port", String.valueOf(hub.socket.getLocalPort())).commit();
        ConnectionManager.init();
        return hub;
    }

    boolean saw(String prefix) {
        for (String s : seen) {
            if (s.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private void accept() {
        try {
            while (true) {
                Socket client = socket.accept();
                Thread conversation = new Thread(() -> serve(client), "camera-hub-client");
                conversation.setDaemon(true);
                conversation.start();
            }
        } catch (Exception closed) {
            // the test is over
        }
    }

    /** Signs every client in and acknowledges every command; the refresh poll waits for news. */
    private void serve(Socket client) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(client.getInputStream()));
            DataOutputStream out = new DataOutputStream(client.getOutputStream());
            while (true) {
                CxnetParser request = new CxnetParser();
                request.readPacket(in);
                CxnetParser reply = (CxnetParser) request.clone();
                reply.clearOptions();
                reply.clearData();
                if (request.getActionId() == ACTION_SIGN_IN) {
                    seen.add("sign-in " + request.getDataProperties().getProperty("CX_PWD"));
                    Properties answer = new Properties();
                    answer.put("alias", "owner-alias");
                    answer.put("id", "u-1");
                    reply.setFromString("0123456789ABCDEF0123456789ABCDEF");
                    reply.setDataProperties(answer);
                } else if (request.getActionId() == ACTION_COMMAND) {
                    String command = request.getDataString();
                    if (command.startsWith("refresh_wait")) {
                        continue;
                    }
                    seen.add(command + " to " + request.getOptionsString());
                    byte[] ack = "ACK".getBytes(StandardCharsets.UTF_8);
                    byte[] data = new byte[5 + ack.length];
                    data[0] = 1;
                    data[1] = (byte) ack.length;
                    System.arraycopy(ack, 0, data, 5, ack.length);
                    reply.setDataBytes(data);
                }
                reply.writePacket(out);
                out.flush();
            }
        } catch (Exception endOfConversation) {
            // the client closed the socket
        }
    }

    /**
     * The tests' name service for the camera SDK's sockets: the camera cloud's hosts
     * (*.camera-vendor.example, *.camera-legacy.example) lead to this machine, as the tests' proxy
     * leads their HTTPS.
     */
    @Implements(MyStaticObject.class)
    public static final class HubAddress {
        @Implementation
        protected static byte[] getIpInByteArray(String ip) {
            if (ip.matches(".*\\.camera-(vendor|legacy)\\.example")) {
                return new byte[]{127, 0, 0, 1};
            }
            return reflector(Real.class).getIpInByteArray(ip);
        }

        @ForType(MyStaticObject.class)
        interface Real {
            @Static
            @Direct
            byte[] getIpInByteArray(String ip);
        }
    }
}
