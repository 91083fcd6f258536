package com.sysalor.cxs.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sysalor.cxs.util.CxnetParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;
import java.util.Vector;

/**
 * Sign-in and a command of the hub conversation, against a local server speaking CXNET.
 */
@RunWith(RobolectricTestRunner.class)
public class CxsConnectionTest {

    private static final String CLIENT_ID = "0123456789ABCDEF0123456789ABCDEF";

    private ServerSocket hub;
    private final Vector<String> seen = new Vector<>();

    @Before
    public void setUp() throws IOException {
        hub = new ServerSocket(0);
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = hub.accept();
                    new Thread(() -> serve(socket)).start();
                }
            } catch (IOException closed) {
                // the test is over
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    @After
    public void tearDown() throws IOException {
        hub.close();
    }

    /** Answers sign-in (password "secret" only) and commands, each packet with its own reply. */
    private void serve(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            while (true) {
                CxnetParser request = new CxnetParser();
                request.readPacket(in);
                CxnetParser reply = (CxnetParser) request.clone();
                reply.clearOptions();
                reply.clearData();
                if (request.getActionId() == CxsConnection.ACTION_SIGN_IN) {
                    Properties props = request.getDataProperties();
                    seen.add("sign-in " + props.getProperty("CX_UNAME") + " " + props.getProperty("CX_CLIENT"));
                    if ("secret".equals(props.getProperty("CX_PWD"))) {
                        Properties answer = new Properties();
                        answer.put("alias", "owner-alias");
                        answer.put("id", "u-1");
                        reply.setFromString(CLIENT_ID);
                        reply.setDataProperties(answer);
                    } else {
                        reply.setActionId(CxsConnection.ACTION_ERROR);
                        reply.setOptionsInt(202);
                    }
                } else if (request.getActionId() == CxsConnection.ACTION_COMMAND) {
                    seen.add(request.getDataString() + " from " + request.getFromString());
                    byte[] ack = "ACK".getBytes("UTF-8");
                    byte[] cmd = "msg|cam-1|hello".getBytes("UTF-8");
                    byte[] data = new byte[5 + ack.length + 5 + cmd.length];
                    data[0] = 1;
                    data[1] = (byte) ack.length;
                    System.arraycopy(ack, 0, data, 5, ack.length);
                    data[5 + ack.length] = 1;
                    data[6 + ack.length] = (byte) cmd.length;
                    System.arraycopy(cmd, 0, data, 10 + ack.length, cmd.length);
                    reply.setDataBytes(data);
                }
                reply.writePacket(out);
            }
        } catch (Exception endOfConversation) {
            // the client closed the socket
        }
    }

    private CxsConnection connect() {
        CxsConnection cxs = new CxsConnection(200);
        cxs.setClientName("pluto");
        cxs.setVersion("1.3.0");
        assertEquals(0, cxs.connect("http://127.0.0.1:" + hub.getLocalPort() + "/cxs/servlet/hub", null, null));
        return cxs;
    }

    @Test
    public void signsInThenPollsOnItsOwnSocketAsTheSignedInClient() {
        CxsConnection cxs = connect();
        Properties signIn = cxs.signIn("owner", "secret", 0, null, null, null);
        assertFalse(signIn.toString(), signIn.containsKey("NAK"));
        assertEquals("owner-alias", signIn.getProperty("alias"));
        assertFalse(cxs.getVideoFlag());

        Vector<TextChunk> reply = cxs.sendCommand("refresh_wait", null);
        assertEquals(2, reply.size());
        assertEquals("ACK", reply.get(0).toString());
        assertEquals("msg|cam-1|hello", reply.get(1).toString());
        assertEquals("[sign-in owner pluto, refresh_wait from " + CLIENT_ID + "]", seen.toString());
        cxs.disconnect();
    }

    @Test
    public void aRefusedSignInGivesTheHubsErrorCodeAndMessage() {
        CxsConnection cxs = connect();
        Properties signIn = cxs.signIn("owner", "wrong1", 0, null, null, null);
        assertEquals(202, signIn.get("ERROR_CODE"));
        assertEquals("Invalid Sign-In Name and/or Password.\n Access denied", signIn.getProperty("NAK"));
        cxs.disconnect();
    }
}
