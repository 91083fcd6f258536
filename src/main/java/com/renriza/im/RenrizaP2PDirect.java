/*
 * Opens a TCP connection from a fixed local address and port to a randomly chosen port on the
 * remote host, then runs a login handshake and a receive loop on a background thread started by
 * Start. The thread reads one AES-encrypted sequence number and answers with an encrypted login
 * record built from the session fields. It then relays incoming data packets to the listener until
 * Stop clears running, a read fails or a packet is malformed. The running flag is shared between
 * that thread and callers of Send and Stop, and Send refuses to write unless it is set. Listener
 * events come in a fixed order: either RCB_FAILED alone, or RCB_START, any RCB_DATA events, then
 * RCB_STOP.
 */
package com.renriza.im;

import com.renriza.mobilesdk.LogUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Random;

public class RenrizaP2PDirect {
    /**
     * When true, the remote port is even and the payload code is 7; when false, the port is odd
     * and the code is 8.
     */
    private boolean isVideo = true;
    /**
     * Sent in the login record as 1 or 0.
     */
    private boolean isPrimary = true;
    private RenrizaP2PListener listener = null;

    Socket socket = null;

    private DataOutputStream outputStream = null;
    private DataInputStream inputStream = null;

    /**
     * Counts delivered data packets; each RCB_DATA callback gets the current value as four bytes,
     * and then the value is incremented. It is never reset, so a second Start continues the count.
     */
    private long sequenceNumber = 0;
    /**
     * Volatile because Stop writes it from another thread while the worker thread polls it; the
     * worker sets it before the handshake, since Send refuses to write while it is false.
     */
    private volatile boolean running = false;

    private String remoteHost;
    private String localHost;
    private int localPort;

    private byte [] aesKey;
    private String sessionId;

    public RenrizaP2PDirect(String remoteHost, String localHost, int localPort, byte[] aesKey, String sessionId, boolean isVideo, boolean isPrimary) {
        this.remoteHost = remoteHost;
        this.localHost = localHost;
        this.localPort = localPort;
        this.aesKey    = aesKey;
        this.sessionId = sessionId;

        this.isVideo = isVideo;
        this.isPrimary = isPrimary;
    }

    /**
     * Picks the remote port from a random int: nextInt can be negative, so channelIndex%500 lies
     * in -499..499 and the base port in 6501..7499. Adding the remainder mod 2 makes a video port
     * even (7123 becomes 7124), and adding one more makes an audio port odd (7123 becomes 7125,
     * 7122 becomes 7123). Each retry in Start picks a new port.
     */
    private boolean connect() {
        Random rand = new Random();
        int channelIndex = rand.nextInt();
        int remotePort = (channelIndex%500 + 7000);
        if (this.isVideo) {
            int r = remotePort%2;
            remotePort = remotePort + r;
        } else {
            int r = remotePort%2;
            remotePort = remotePort  + r + 1;
        }

        try {
            // Binds the client side to localHost:localPort before connecting; a failure to
            // resolve, bind or connect returns false.
            socket = new Socket(InetAddress.getByName(this.localHost), this.localPort, InetAddress.getByName(this.remoteHost), remotePort);
            outputStream = new DataOutputStream(socket.getOutputStream());
            inputStream = new DataInputStream(socket.getInputStream());
            return true;
        }catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds the login record as zero-separated text fields in one buffer: remote host, session
     * id, payload code, the received sequence number plus one, and the primary flag. The buffer
     * starts zeroed and offset skips one byte after each field, so every field ends with a zero
     * byte. That includes the last field, whose zero is part of the encrypted length. For example,
     * a 9-character host puts the session id at offset 10. All fields with their separators must
     * fit in 1024 bytes or arraycopy throws.
     */
    private boolean sendLogin(long seqNumber) {
        byte [] buf = new byte[1024];
        int offset = 0;
        System.arraycopy(this.remoteHost.getBytes(), 0, buf, offset, this.remoteHost.length()); offset += this.remoteHost.length() + 1;
        System.arraycopy(this.sessionId.getBytes(), 0, buf, offset, this.sessionId.length()); offset += this.sessionId.length() + 1;

        String mediaSrcPT = String.valueOf(this.isVideo == true ? 7 : 8);
        System.arraycopy(mediaSrcPT.getBytes(), 0, buf, offset, mediaSrcPT.length()); offset += mediaSrcPT.length() + 1;

        String strSeqNumber = String.valueOf(seqNumber + 1);
        System.arraycopy(strSeqNumber.getBytes(), 0, buf, offset, strSeqNumber.length()); offset += strSeqNumber.length() + 1;

        String strPrimary = String.valueOf(this.isPrimary ? 1 : 0);
        System.arraycopy(strPrimary.getBytes(), 0, buf, offset, strPrimary.length()); offset += strPrimary.length() + 1;

        // Only the used prefix is encrypted; a null result from encryption reports failure without
        // sending anything.
        byte [] encData = AesUtility.encrypt(this.aesKey, buf, 0, offset);
        if (encData != null) {
            return Send(encData);
        }

        return false;
    }

    private void closeStreams() {
        try {
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }

            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }

            if (socket != null) {
                socket.close();
                socket = null;
            }
        }catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Assembles the int with raw[offset] as the lowest byte and raw[offset+3] as the highest. Only
     * the highest byte is left unmasked, so its sign sets the sign of the result. Bytes 16,0,0,0
     * give 16, and a top byte of 0x80 or above gives a negative value.
     */
    public static int byte2int_big(byte[] raw, int offset) {
        return raw[offset + 3] << 24 | (raw[offset + 2] & 0xff) << 16 | (raw[offset + 1] & 0xff) << 8 | (raw[offset] & 0xff);
    }

    /**
     * Reads exactly 32 bytes, decrypts them and accepts the plaintext only when its last byte is
     * zero, returning it without that byte. It returns null on a read error, a null or empty
     * decryption, or a missing trailing zero.
     */
    private byte [] readEncryptedResponse() {
        byte [] response = null;
        try {
            byte [] buf = new byte[32];

            inputStream.readFully(buf);
            byte [] decData = AesUtility.decrypt(this.aesKey, buf);
            if (decData != null && decData.length > 0) {
                if (decData[decData.length-1] == 0) {
                    response = new byte[decData.length-1];
                    System.arraycopy(decData, 0, response, 0, response.length);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Reads a 3-byte marker per message, of which only the first byte is checked. A first byte of
     * 20 carries nothing more, and 21 is followed by a 6-byte header and a payload. Anything else
     * ends the loop with false, as do a bad size and any read error. It returns true only when
     * running is cleared, which it notices between messages, not during a blocked read.
     */
    private boolean receiveLoop() {
        byte [] data = new byte[256*1024];
        byte [] buf = new byte[3];

        while(running) {
            try {
                inputStream.readFully(buf);
                if (buf[0] == 20) {
                    // No payload, skip
                } else if (buf[0] == 21) {
                    // Data packet: 6-byte header with the packet size at offset 2, then the payload
                    inputStream.readFully(data, 0, 6); // Read header

                    // The size sits in header bytes 2..5 and must leave room after the 6 header
                    // bytes in the 256 KiB buffer, so the largest payload is 262138 bytes.
                    int pktSize = byte2int_big(data, 2);
                    if (pktSize < 0 || pktSize > data.length - 6) {
                        // Error
                        return false;
                    }
                    inputStream.readFully(data, 6, pktSize); // Read data
                    if (listener != null) {
                        // The listener gets the same reused buffer holding header and payload
                        // together, with a length of 6 plus the payload, so its contents are
                        // overwritten by the next packet.
                        listener.renrizaP2PCallback(data, 6 + pktSize, Seedonkp2pWrapper.RCB_DATA, uint2byte_big(sequenceNumber++));
                    }
                } else {
                    // Error
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    /**
     * Writes the low 32 bits with the lowest byte first; 258 becomes 2,1,0,0, and any higher bits
     * are dropped.
     */
    public static byte[] uint2byte_big(long val) {
        return new byte[]{(byte) (val & 0xff), (byte) ((val & 0xff00) >> 8), (byte) ((val & 0xff0000) >> 16), (byte) ((val & 0xff000000) >> 24)};
    }

    public boolean Send(byte[] data) {
        return Send(data, 0, data.length);
    }

    /**
     * Reading outputStream once into a local means the null check and the write use the same
     * stream even if closeStreams clears the field meanwhile. Nothing is written while running is
     * false.
     */
    public boolean Send(byte[] data, int offset, int len) {
        DataOutputStream out = outputStream;
        if (running && (out != null)) {
            try {
                out.write(data, offset, len);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    /**
     * Returns true at once; connection and handshake results reach the caller only through
     * listener callbacks on the worker thread.
     */
    public boolean Start() {
        new Thread(new Runnable() {
            public void run() {
                String traceLabel = isVideo ? "Video" : "Audio";
                LogUtils.println("RenrizaP2PDirect MainThread " + traceLabel + " start");

                // Connect to the remote peer
                boolean connected = false;
                // Up to three attempts, each with a freshly chosen remote port and the same local
                // binding.
                for(int n = 0; n < 3; n++) { // Retry 3 times
                    connected = connect();
                    if (connected) {
                        break;
                    }
                }

                boolean success = false;
                int errCode = 0;
                if (connected) {
                    // Set before the handshake because sendLogin goes through Send, which writes
                    // only while running is true.
                    running = true;
                    // Get sequence number
                    byte [] seqNumedata = readEncryptedResponse();
                    if (seqNumedata != null) {
                        Integer seqNum = null;
                        try {
                            // The decrypted text must be a decimal integer; for example, "41"
                            // leads sendLogin to send 42.
                            seqNum = Integer.valueOf(new String(seqNumedata));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        if (seqNum != null && sendLogin(seqNum.intValue())) {
                            if (listener != null) {
                                listener.renrizaP2PCallback(null, 0, Seedonkp2pWrapper.RCB_START, null);
                            }

                            success = true;

                            if (receiveLoop() == false) {
                                // Error
                                errCode = 1;
                            }
                        }
                    }
                }

                // Reached without success when connecting, reading the sequence number, parsing it
                // or sending the login failed.
                if (!success) {
                    // Connection failure call back
                    if (listener != null) {
                        listener.renrizaP2PCallback(null, 0, Seedonkp2pWrapper.RCB_FAILED, null);
                    }
                }

                if (success && listener != null) {
                    // errCode is 0 when the loop ended because running was cleared, and 1 when it
                    // ended on an error.
                    listener.renrizaP2PCallback(null, 0, Seedonkp2pWrapper.RCB_STOP,
                        uint2byte_big(errCode));
                }

                // Cleared before closing so that Send calls made from now on return false rather
                // than write to streams being closed.
                running = false;
                closeStreams();

                LogUtils.println("RenrizaP2PDirect MainThread " + traceLabel + " exit");
            }
        }).start();

        return true;
    }

    /**
     * Only clears the flag; the worker thread ends and closes the socket after its current read
     * returns.
     */
    public void Stop() {
        this.running = false;
    }

    public RenrizaP2PListener getListener() {
        return listener;
    }

    public void setListener(RenrizaP2PListener listener) {
        this.listener = listener;
    }
}
