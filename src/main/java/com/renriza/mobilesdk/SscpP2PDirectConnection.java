/*
 * Opens a direct TCP connection to a peer for one audio or video stream, answers an AES-encrypted
 * challenge, then reads framed media packets and hands them to the listener. Start parses the peer
 * endpoint and spawns a worker thread that retries connecting until it succeeds, the connect timer
 * fires, stop is called, or 30 attempts pass. The worker then reads the challenge, answers it
 * through SendHandshake, and runs ReceivingFrames until the stream ends or fails. The worker
 * closes the socket and reports the outcome, while stop only sets flags that the worker polls.
 */
package com.renriza.mobilesdk;

import com.renriza.im.AesUtility;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

class SscpP2PDirectConnection
{
    private static final String TAG = "SscpP2PDirectConnection";

    /**
     * Command byte values checked as the first byte of each 3-byte command from the peer; any
     * other value ends the receive loop.
     */
    private static final int T2T_KEEPALIVE  = 20;
    private static final int T2T_DATA       = 21;
    /**
     * Media type codes written as decimal text into the handshake.
     */
    private static final int MEDIA_TYPE_VIDEO = 7;
    private static final int MEDIA_TYPE_AUDIO = 8;

    private boolean isAes = true;
    private long connectTimeoutInMS = 1000;
    private final MediaConnectionListener listener;
    private final boolean isVideo;

    private String peerIp;
    private int peerPort;
    private Socket clientSocket = null;
    private DataOutputStream outputStream = null;
    private DataInputStream inputStream = null;
    /**
     * Sequence number attached to each delivered frame, counting up from 0.
     */
    private long frameSeqNumber = 0;
    /**
     * isRunning gates Send and the receive loop; userStop makes the connect loop give up and
     * suppresses the failure report.
     */
    private volatile boolean isRunning = false;
    private volatile boolean userStop = false;

    private String myLocalIp;
    private byte[] aesKey;
    private String mac;

    /**
     * Set by the timer task on the timer thread and polled by the connect loop, hence volatile.
     */
    private volatile boolean connectTimeout;
    private ScheduledFuture<?> connectTimer;

    SscpP2PDirectConnection(MediaConnectionListener listener, boolean isVideo) {
        this.listener = listener;
        this.isVideo = isVideo;
    }

    /**
     * Reads payload[start] as the least significant byte and payload[start+3] as the most
     * significant; the top byte needs no mask because its sign-extension bits are shifted past bit
     * 31. Example: bytes 0x10 0x00 0x00 0x00 give 16.
     */
    static int byte2int_big(byte[] payload, int start)
    {
        return ((payload[start + 3] << 24) |
                ((payload[start + 2] & 0xff) << 16) |
                ((payload[start + 1] & 0xff) << 8)  |
                ((payload[start] & 0xff)));
    }

    /**
     * Writes the low 32 bits of uint with the least significant byte first, the same order
     * byte2int_big reads; higher bits are dropped. Example: 258 gives 0x02 0x01 0x00 0x00.
     */
    static byte[] uint2byte_big(long uint)
    {
        byte data[] = new byte[4];
        data[0] = (byte)(uint & 0xff);
        data[1] = (byte)((uint & 0xff00) >> 8);
        data[2] = (byte)((uint & 0xff0000) >> 16);
        data[3] = (byte)((uint & 0xff000000) >> 24);
        return data;
    }

    /**
     * Arms a one-shot timer that sets connectTimeout after connectTimeoutInMS; shutting the
     * executor down right after scheduling still lets the delayed task run by default, and its
     * thread then exits, so no executor reference has to be kept.
     */
    private void startConnectTimer() {
        Runnable task = () -> {
            LogUtils.println(TAG, (isVideo ? "Video: " : "Audio: ") + "connect timeout");
            connectTimeout = true;
        };
        connectTimeout = false;
        ScheduledExecutorService timerExecutor = Executors.newSingleThreadScheduledExecutor();
        connectTimer = timerExecutor.schedule(
                task, connectTimeoutInMS, TimeUnit.MILLISECONDS);
        timerExecutor.shutdown();
        LogUtils.println(TAG, (isVideo ? "Video: " : "Audio: ") + "connect timer started");
    }

    private void stopConnectTimer() {
        if (connectTimer != null) {
            try {
                // cancel returns false once the task has already run, in which case connectTimeout
                // stays true and the future is kept.
                if (connectTimer.cancel(true)) {
                    connectTimer = null;
                    connectTimeout = false;
                    LogUtils.println(TAG, (isVideo ? "Video: " : "Audio: ") + "connect timer stopped");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes the streams before the socket and nulls each field; an IOException from one close
     * skips the remaining ones.
     */
    private void CloseSocket()
    {
        try
        {
            if(outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
            if(inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
            if(clientSocket != null) {
                clientSocket.close();
                clientSocket = null;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    private boolean OpenSocket()
    {
        Random rand = new Random();
        // The remainder can be negative, so bindPort lies between 6501 and 7499 before the parity
        // adjustment.
        int portOffset = rand.nextInt() % 500;
        int bindPort = 7000 + portOffset;
        // Video gets an even local port and audio an odd one: 7003 becomes 7004 for video and 7005
        // for audio, while 7002 stays for video and becomes 7003 for audio.
        if (isVideo) {
            bindPort += bindPort % 2;       // even number
        } else {
            bindPort += bindPort % 2 + 1;   // odd number
        }
        try
        {
            clientSocket = new Socket();
            // The 600 ms read timeout also applies in ReceivingFrames, where a
            // SocketTimeoutException is an IOException and ends the loop, so the peer must send
            // something more often than that.
            clientSocket.setSoTimeout(600);
            clientSocket.bind(new InetSocketAddress(myLocalIp, bindPort));
            clientSocket.connect(new InetSocketAddress(peerIp, peerPort), 600);
            outputStream = new DataOutputStream(clientSocket.getOutputStream());
            inputStream = new DataInputStream(clientSocket.getInputStream());
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // Leaves no half-open socket behind, so the next retry starts from null fields.
            CloseSocket();
            return false;
        }
        return true;
    }

    /**
     * Reads a fixed 32-byte ciphertext, decrypts it with aesKey and accepts it only if the
     * plaintext ends in a zero byte, which is stripped; returns null on a read error or any other
     * plaintext.
     */
    private byte[] ReadRandomBytes()
    {
        byte[] random = new byte[32];
        byte[] randomX = null;

        try
        {
            inputStream.readFully(random);
            byte[] decrypted = AesUtility.decrypt(aesKey, random);
            if (decrypted != null && decrypted.length > 0 && decrypted[decrypted.length - 1] == 0) {
                randomX = new byte[decrypted.length - 1];
                System.arraycopy(decrypted, 0, randomX, 0, randomX.length);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return randomX;
    }

    boolean Send(byte[] buffer)
    {
        return Send(buffer, 0, buffer.length);
    }

    boolean Send(byte[] buffer, int offset, int length)
    {
        // Reading the field once keeps the null check and the write on the same stream even if
        // CloseSocket nulls the field meanwhile.
        DataOutputStream out = outputStream;
        if(isRunning && out != null)
        {
            try
            {
                out.write(buffer, offset, length);
            }
            catch(IOException e)
            {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Each message starts with a 3-byte command whose first byte is checked. A data message
     * follows with a 6-byte header whose bytes 2 to 5 hold the payload length, then the payload;
     * the listener gets header and payload together, so a 100-byte payload yields rc 106. The same
     * packet buffer is refilled for the next frame. Returns true only when isRunning turns false,
     * and false on an unknown command, a bad length or any IOException.
     */
    private boolean ReceivingFrames()
    {
        // 256kb max
        byte[] packet = new byte[256 * 1024];
        byte[] cmd = new byte[3];
        int rc;

        while(isRunning)
        {
            try
            {
                inputStream.readFully(cmd);
                if(cmd[0] == T2T_DATA)
                {
                    inputStream.readFully(packet, 0, 6);
                    int packSize = byte2int_big(packet, 2);
                    // Rejects lengths that would not fit after the 6 header bytes, so at most
                    // 262138 payload bytes are read.
                    if (packSize < 0 || packSize > packet.length - 6) {
                        return false;
                    }
                    inputStream.readFully(packet, 6, packSize);

                    rc = packSize + 6;
                    if (listener != null) {
                        listener.onConnectionData(
                                new ReceivedMediaData(packet, 0, rc, frameSeqNumber++, false));
                    }
                }
                else if (cmd[0] == T2T_KEEPALIVE)
                {
                    continue;
                }
                else
                {
                    return false;
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    void setAes(boolean enable)
    {
        isAes = enable;
    }

    /**
     * Zero or negative values keep the previous timeout; the value is read when the connect timer
     * is armed.
     */
    void setConnectTimeout(long timeoutInMS)
    {
        if (timeoutInMS > 0) {
            connectTimeoutInMS = timeoutInMS;
        }
    }

    /**
     * Returns true once the worker thread is started, and the result arrives later through
     * listener callbacks with connection type 2. Returns false only for a missing or colon-less
     * endpoint; a non-numeric port throws NumberFormatException.
     */
    boolean Start(final String ip, final String peerIpPort, String aesKey, String mac) {
        myLocalIp = ip;
        this.aesKey = aesKey.getBytes();
        this.mac = mac;

        final String prefix = isVideo ? "Video: " : "Audio: ";
        if ( peerIpPort == null || peerIpPort.length() == 0) {
            LogUtils.println(TAG, prefix + "peerIpPort is null or empty");
            return false;
        }

        int colon = peerIpPort.indexOf(":");
        if ( colon == -1) {
            LogUtils.println(TAG, prefix + "peerIpPort is invalid:" + peerIpPort);
            return false;
        }
        peerIp = peerIpPort.substring(0, colon);
        peerPort = Integer.parseInt( peerIpPort.substring(colon+1) );

        Thread mainThread = new Thread(() -> {
            LogUtils.println(TAG, prefix + "MainThread start");
            boolean isConnected = false;
            boolean isOpened = false;
            int errorCode = 0;
            startConnectTimer();
            int retryTimes = 0;
            // At most 30 attempts run, and each failed OpenSocket can itself wait up to 600 ms in
            // connect.
            while (!userStop && !connectTimeout && retryTimes++ < 30) {
                LogUtils.println(TAG, prefix + "try to connect, retryTimes=" + retryTimes);
                isConnected = OpenSocket();
                if (isConnected) {
                    LogUtils.println(TAG, prefix + "connect successfully, retryTimes=" + retryTimes);
                    break;
                }
            }
            // isRunning must be set before the handshake because Send refuses to write otherwise.
            if (!userStop && isConnected) {
                isRunning = true;
                byte[] random = ReadRandomBytes();
                Integer challenge = null;
                try {
                    if (random != null) {
                        // The decrypted challenge is decimal text, for example "12345", which
                        // SendHandshake answers as 12346.
                        challenge = Integer.valueOf(new String(random));
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (challenge != null && SendHandshake(challenge)) {
                    // connection established successfully
                    stopConnectTimer();
                    listener.onConnectionOpen(2, 0);
                    if (!ReceivingFrames()) {
                        // 2001 marks a stream that ended by error, whereas leaving through stop
                        // keeps errorCode 0.
                        errorCode = 2001;
                    }
                    isOpened = true;
                } else {
                    // handshake failed
                    errorCode = 0;
                }
            } else {
                // not connected or stopped by user
                errorCode = 0;
            }
            stopConnectTimer();
            isRunning = false;
            // isRunning is cleared and the socket closed before any callback, so Send already
            // fails when the listener is told.
            CloseSocket();
            // An opened stream reports close with errorCode; a failure before opening reports open
            // with 1003 unless stop was called.
            if (isOpened) {
                listener.onConnectionClose(2, errorCode);
            } else if (!userStop) {   // a connection cancelled by the user is not reported
                listener.onConnectionOpen(2, 1003);
            }
            LogUtils.println(TAG, prefix + "MainThread exit");
        });
        mainThread.start();
        return true;
    }

    /**
     * Builds zero-separated text fields in a zeroed 1024-byte buffer: local IP, MAC, media type 7
     * or 8, the challenge plus one, and 1 or 0 for AES. Only the first offset bytes are encrypted
     * and sent; an 8-character IP, 17-character MAC, "7", "12346" and "1" give 9+18+2+6+2 = 37
     * bytes.
     */
    private boolean SendHandshake(long randomKey)
    {
        byte[] randomKeyBytes = new byte[1024];
        int offset = 0;

        System.arraycopy(myLocalIp.getBytes(), 0, randomKeyBytes, offset, myLocalIp.length());
        offset += (myLocalIp.length()+1);
        System.arraycopy(mac.getBytes(), 0, randomKeyBytes, offset, mac.length());
        offset += (mac.length()+1);

        String mediaType = String.valueOf(isVideo ? MEDIA_TYPE_VIDEO : MEDIA_TYPE_AUDIO);
        System.arraycopy(mediaType.getBytes(), 0, randomKeyBytes, offset, mediaType.length());
        offset += (mediaType.length()+1);

        String keyStr = String.valueOf(randomKey + 1);
        System.arraycopy(keyStr.getBytes(), 0, randomKeyBytes, offset, keyStr.length());
        offset += (keyStr.length()+1);

        keyStr = String.valueOf(isAes ? 1 : 0);
        System.arraycopy(keyStr.getBytes(), 0, randomKeyBytes, offset, keyStr.length());
        offset += (keyStr.length()+1);

        boolean sent = false;
        byte[] cipher = AesUtility.encrypt(aesKey, randomKeyBytes, 0, offset);
        if (cipher != null) {
            sent = Send(cipher);
        }
        return sent;
    }

    /**
     * Only sets flags; the worker notices them at its next check, so a blocked read can take up to
     * 600 ms to end, and the worker closes the socket.
     */
    void stop()
    {
        LogUtils.println(TAG, (isVideo ? "Video: " : "Audio: ") + "stop");
        isRunning = false;
        userStop = true;
    }
}
