/*
 * Streams microphone audio to a device as a two-way talkback session. One thread records 16-bit
 * mono PCM, denoises it, encodes it with G711 and appends the bytes to a shared buffer. A second
 * thread sends a start packet, then fixed-size data packets paced against the wall clock, and
 * finally a stop packet once capture has ended. Every packet uses the same framed layout: magic,
 * version, type, alias, a body length, the session id and a type-specific tail. With the MINION
 * effect, audio is captured at 6000 Hz but sent at the 8000-byte-per-second pace, and silence is
 * inserted to make up the shortfall.
 */
package com.renriza.im;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renriza.mobilesdk.AudioConnectionManager;
import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.MutableByteBuffer;

import java.util.Arrays;

/**
 * Call setTalkbackEffect before start(), because the capture thread reads sampleRate once when it
 * begins, and call stop() from a thread with a Looper.
 */
public class TalkbackManager {

    /**
     * The Gson names "none" and "minion" are the serialized forms of these constants.
     */
    public enum TalkbackEffect {
        @Expose @SerializedName("none") NONE,
        @Expose @SerializedName("minion") MINION
    }

    private String deviceAlias;
    /**
     * Written by start() and stopCapturing(), and polled by both worker threads to decide when to
     * finish.
     */
    private volatile boolean running = false;
    private Runnable captureTask;
    /**
     * The capture thread writes encoded bytes here and the sender thread reads them in
     * packet-sized chunks.
     */
    private MutableByteBuffer encodedBuffer = new MutableByteBuffer();
    private int sampleRate = 8000;
    private TalkbackEffect effect = TalkbackEffect.NONE;

    /**
     * Guards fillCredit, totalRecordedBytes and syncPosition, which the capture thread updates and
     * the sender thread consumes.
     */
    private final Object timeLock = new Object();
    /**
     * Number of filler bytes the sender may still insert to make up for MINION audio being
     * produced more slowly than it is sent.
     */
    private long fillCredit = 0L;
    private long totalRecordedBytes = 0L;
    /**
     * Count of encoded bytes already converted into fillCredit, always a multiple of 480.
     */
    private long syncPosition = 0L;

    private String sessionId;
    /**
     * Cached byte length of sessionId, used for the copy lengths in every packet builder.
     */
    private byte sessionIdLength;
    /**
     * Incremented on each data packet and never reset, so a restarted session continues the
     * numbering.
     */
    private int sequenceNumber = 0;

    /**
     * Each packet type has its own buffer that is rebuilt in place, and getMaxPacketSize reports
     * this same capacity.
     */
    private byte[] startPacket = new byte[65536];
    private int startPacketLength = 0;
    private byte[] stopPacket = new byte[65536];
    private int stopPacketLength = 0;
    private byte[] dataPacket = new byte[65536];
    private int dataPacketLength = 0;

    public static int getMaxPacketSize() {
        return 65536;
    }

    public TalkbackEffect getTalkbackEffect() {
        return effect;
    }

    /**
     * A null effect throws NullPointerException from the switch. The sample rate chosen here only
     * takes effect on the next start().
     */
    public void setTalkbackEffect(TalkbackEffect effect) {
        this.effect = effect;
        switch (effect) {
            case NONE:
                this.sampleRate = 8000;
                break;
            case MINION:
                // The sender's packetTime assumes 8000 bytes per second, so 6000 Hz audio plays
                // back faster, and the capture thread's fillCredit makes up the timing.
                this.sampleRate = 6000;
                break;
        }
    }

    /**
     * Fills startPacket with the common header, the alias and session id, then the start tail;
     * startPacketLength ends up covering every counted byte.
     */
    private void buildStartPacket() {
        int off = 0;
        startPacketLength = 0;
        startPacket[off++] = 'S';
        startPacket[off++] = 'D';
        startPacket[off++] = 'N';
        startPacket[off++] = 'K';
        startPacketLength += 4;

        startPacket[off++] = 1;
        startPacketLength += 1;

        //0x07: Start of two-way session
        startPacket[off++] = 7;
        startPacket[off++] = 0x01;
        startPacketLength += 2;

        startPacket[off++] = 0x00;
        startPacket[off++] = 0x00;
        startPacketLength += 2;

        // Device alias length (2 bytes), then the alias
        short length = (short) deviceAlias.length();
        // The alias length is written little-endian, low byte first, and the alias is copied as
        // that many bytes of getBytes(), which matches the field only when every character encodes
        // to one byte.
        startPacket[off++] = (byte) (length & 0xff);
        startPacket[off++] = (byte) (length >> 8 & 0xff);
        startPacketLength += 2;
        if (length > 0) {
            System.arraycopy(deviceAlias.getBytes(), 0, startPacket, off, length);
            off += length;
            startPacketLength += length;
        }

        // Length of the remaining body, 4 bytes little-endian
        int bodyLength = 4 + 1 + 2 + 2 + sessionId.length();
        // The body length counts every byte after this field: 1 + N + 2 + 2 + 4. For a 13-digit
        // session id that is 22.
        startPacket[off++] = (byte) (bodyLength & 0xff);
        startPacket[off++] = (byte) (bodyLength >> 8 & 0xff);
        startPacket[off++] = (byte) (bodyLength >> 16 & 0xff);
        startPacket[off++] = (byte) (bodyLength >> 24 & 0xff);
        startPacketLength += 4;

        // Session ID Length 1
        startPacket[off++] = (byte) (sessionId.length() & 0xff);
        startPacketLength += 1;
        // Session ID N
        System.arraycopy(sessionId.getBytes(), 0, startPacket, off, sessionIdLength);
        off += sessionIdLength;
        startPacketLength += sessionIdLength;

        startPacket[off++] = 1;
        startPacket[off++] = 0;
        startPacketLength += 2;

        // Counted in the length, left as zero
        startPacketLength += 2;

        // These four counted bytes are not written here, so they carry whatever startPacket holds
        // at those positions.
        startPacketLength += 4;
    }

    /**
     * Wraps len bytes of encoded audio in a data packet. The header plus len must fit in the
     * 65536-byte dataPacket.
     */
    private void buildDataPacket(byte[] data, int len) {
        int off = 0;
        dataPacketLength = 0;
        dataPacket[off++] = 'S';
        dataPacket[off++] = 'D';
        dataPacket[off++] = 'N';
        dataPacket[off++] = 'K';
        dataPacketLength += 4;

        dataPacket[off++] = 1;
        dataPacketLength += 1;

        //0x09: Two-way session data
        dataPacket[off++] = 9;
        dataPacket[off++] = 0x01;
        dataPacketLength += 2;

        dataPacket[off++] = 0x00;
        dataPacket[off++] = 0x00;
        dataPacketLength += 2;

        // Device alias length (2 bytes), then the alias
        short length = (short) deviceAlias.length();
        dataPacket[off++] = (byte) (length & 0xff);
        dataPacket[off++] = (byte) (length >> 8 & 0xff);
        dataPacketLength += 2;
        if (length > 0) {
            System.arraycopy(deviceAlias.getBytes(), 0, dataPacket, off, length);
            off += length;
            dataPacketLength += length;
        }

        // Length of the remaining body, 4 bytes little-endian
        int bodyLength = 1 + 4 + 4 + len + 4 + sessionId.length();
        // Counts the id length byte, the id, the sequence number, the data length, the data and
        // the trailing four bytes. For a 13-digit id and 160 data bytes it gives 186.
        dataPacket[off++] = (byte) (bodyLength & 0xff);
        dataPacket[off++] = (byte) (bodyLength >> 8 & 0xff);
        dataPacket[off++] = (byte) (bodyLength >> 16 & 0xff);
        dataPacket[off++] = (byte) (bodyLength >> 24 & 0xff);
        dataPacketLength += 4;

        // Session ID Length 1
        dataPacket[off++] = (byte) (sessionId.length() & 0xff);
        dataPacketLength += 1;
        // Session ID N
        System.arraycopy(sessionId.getBytes(), 0, dataPacket, off, sessionIdLength);
        off += sessionIdLength;
        dataPacketLength += sessionIdLength;

        // Sequence number 4
        dataPacket[off++] = (byte) (sequenceNumber & 0xff);
        dataPacket[off++] = (byte) (sequenceNumber >> 8 & 0xff);
        dataPacket[off++] = (byte) (sequenceNumber >> 16 & 0xff);
        dataPacket[off++] = (byte) (sequenceNumber >> 24 & 0xff);
        dataPacketLength += 4;
        // Post-increment means the first data packet of an instance carries sequence 0.
        sequenceNumber++;

        // Data Length 4
        dataPacket[off++] = (byte) (len & 0xff);
        dataPacket[off++] = (byte) (len >> 8 & 0xff);
        dataPacket[off++] = (byte) (len >> 16 & 0xff);
        dataPacket[off++] = (byte) (len >> 24 & 0xff);
        dataPacketLength += 4;

        // Data
        System.arraycopy(data, 0, dataPacket, off, len);
        dataPacketLength += len;

        // Counted in the length, left unwritten
        dataPacketLength += 4;
    }

    /**
     * Builds the end-of-session packet, whose body holds only the session id and four trailing
     * counted bytes.
     */
    private void buildStopPacket() {
        int off = 0;
        stopPacketLength = 0;
        stopPacket[off++] = 'S';
        stopPacket[off++] = 'D';
        stopPacket[off++] = 'N';
        stopPacket[off++] = 'K';
        stopPacketLength += 4;

        stopPacket[off++] = 1;
        stopPacketLength += 1;

        //0x08: End of two-way session
        stopPacket[off++] = 8;
        stopPacket[off++] = 0x01;
        stopPacketLength += 2;

        stopPacket[off++] = 0x00;
        stopPacket[off++] = 0x00;
        stopPacketLength += 2;

        // Device alias length (2 bytes), then the alias
        short length = (short) deviceAlias.length();
        stopPacket[off++] = (byte) (length & 0xff);
        stopPacket[off++] = (byte) (length >> 8 & 0xff);
        stopPacketLength += 2;
        if (length > 0) {
            System.arraycopy(deviceAlias.getBytes(), 0, stopPacket, off, length);
            off += length;
            stopPacketLength += length;
        }

        // Length of the remaining body, 4 bytes little-endian
        int bodyLength = 4 + 1 + sessionId.length();
        // 1 length byte + N id bytes + 4 trailing bytes, which is 18 for a 13-digit id.
        stopPacket[off++] = (byte) (bodyLength & 0xff);
        stopPacket[off++] = (byte) (bodyLength >> 8 & 0xff);
        stopPacket[off++] = (byte) (bodyLength >> 16 & 0xff);
        stopPacket[off++] = (byte) (bodyLength >> 24 & 0xff);
        stopPacketLength += 4;

        // Session ID Length 1
        stopPacket[off++] = (byte) (sessionId.length() & 0xff);
        stopPacketLength += 1;
        // Session ID N
        System.arraycopy(sessionId.getBytes(), 0, stopPacket, off, sessionIdLength);
        stopPacketLength += sessionIdLength;

        // Counted in the length, left unwritten
        stopPacketLength += 4;
    }

    /**
     * The session id is the decimal text of the current time in milliseconds, fixed for this
     * instance. A null or empty alias is tolerated here, but the sender thread then exits before
     * building any packet.
     */
    public TalkbackManager(String alias) {
        captureTask = this::captureAudio;
        deviceAlias = alias;
        sessionId = String.valueOf(System.currentTimeMillis());
        sessionIdLength = (byte) sessionId.length();
    }

    /**
     * The running guard stops a second call from spawning more threads while a session is active.
     * The MINION counters are reset, but encodedBuffer and sequenceNumber are not.
     */
    public void start() {
        if (!running) {
            running = true;
            fillCredit = 0;
            totalRecordedBytes = 0;
            syncPosition = 0;
            new Thread(captureTask, "AudioCaptureThread").start();
            new Thread(new TalkbackSender(), "TalkbackManagerThread").start();
        }
    }

    private void stopCapturing() {
        running = false;
    }

    /**
     * new Handler() binds to the calling thread's Looper, so that thread must have one. Delaying
     * stopCapturing by 1000 ms keeps recording for one more second, and the sender then drains the
     * buffer and sends the stop packet.
     */
    public void stop() {
        /*
         * Stop capturing audio after 1 sec.
         */
        new Handler().postDelayed(this::stopCapturing, 1000);
    }

    /**
     * Runs on the capture thread until running is false. It returns early, without recording, if
     * the device or its audio connection cannot be found or no AudioRecord can be initialised.
     */
    private void captureAudio() {
        LogUtils.println("TalkbackManager: AudioCaptureThread start");

        DevicesManager devicesManager = DevicesManager.getInstance();
        Device device = devicesManager.getDeviceByAlias(deviceAlias);
        if (null == device) {
            return;
        }
        AudioConnectionManager audioConnectionManager =
                AudioConnectionManager.getAudioConnectionManagerByDeviceId(device.getDeviceId());
        if (audioConnectionManager == null) {
            return;
        }

        int inputFrameLength = 1024;

        byte[] recordByte = new byte[inputFrameLength];
        byte[] encodedByte = new byte[inputFrameLength];
        // 512 * 3 * 2 is a 3072-byte floor on the recorder buffer, raised if the platform minimum
        // is larger.
        int bufferSize = Math.max(512 * 3 * 2, AudioRecord.getMinBufferSize(sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        // Bytes read per pass scale with the rate: 1024 at 8000 Hz and 768 at 6000 Hz, which is
        // 512 or 384 samples of 16-bit audio.
        int readLength = inputFrameLength * sampleRate / 8000;
        MediaWrapper resampler = null;
        // Only the MINION rate gets a second attempt. A failure at 8000 Hz with no effect ends
        // capture.
        if (record.getState() == AudioRecord.STATE_UNINITIALIZED) {
            LogUtils.println("TalkbackManager: Initialize AudioRecord failed");
            record.release();
            if (effect != TalkbackEffect.MINION) {
                return;
            }
            // Record at 8000 Hz and resample to the effect's rate instead
            resampler = new MediaWrapper(4);
            if (!resampler.InitResampler(8000, sampleRate)) {
                resampler.Destroy();
                return;
            }
            readLength = inputFrameLength;
            bufferSize = Math.max(512 * 3 * 2, AudioRecord.getMinBufferSize(8000,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (record.getState() == AudioRecord.STATE_UNINITIALIZED) {
                record.release();
                resampler.Destroy();
                return;
            }
        }

        // Set only after a recorder is ready, and cleared again once the loop ends.
        audioConnectionManager.setTalkbackRunning(true);

        record.startRecording();

        MediaWrapper denoiser = new MediaWrapper(3);
        // The frame size is sampleRate * 512 / 8000 samples, which is 512 at 8000 Hz and 384 at
        // 6000 Hz, the same number of samples as one normal read.
        denoiser.InitSpeexDsp(sampleRate, sampleRate * 512 / 8000);

        while (running) {
            int len = record.read(recordByte, 0, readLength);
            // Other negative error codes from read() are skipped by the len > 0 test below.
            if (AudioRecord.ERROR_INVALID_OPERATION != len) {
                if (null != resampler) {
                    len = resampler.resample(recordByte, 0, len, recordByte, 0, len, 0);
                }
                if (len > 0) {
                    denoiser.deNoise(recordByte, 0, len);
                    // Converts the PCM byte count into a sample count, which is also the number of
                    // encoded bytes written.
                    len >>= 1;
                    G711.encode(recordByte, 0, encodedByte, 0, len, 0);
                    encodedBuffer.write(encodedByte, 0, len);
                    if (effect == TalkbackEffect.MINION) {
                        synchronized (timeLock) {
                            // Each 480 encoded bytes adds 160 bytes of fill credit. At 6000 bytes
                            // produced per second but 8000 sent, 6000 bytes play in 750 ms, so the
                            // 250 ms gap needs 2000 filler bytes, a third of what was recorded.
                            // The remainder below 480 stays pending for the next pass.
                            long pcmTimeAccumulated = (totalRecordedBytes += len);
                            long delta = pcmTimeAccumulated - syncPosition;
                            long sync = (delta / 480L) * 480;
                            fillCredit += (sync / 3L);
                            syncPosition += sync;
                        }
                    }
                }
            }
        }

        // The AudioRecord and both MediaWrapper objects are released only after the loop, so they
        // live for the whole session.
        record.stop();
        record.release();
        denoiser.Destroy();
        if (null != resampler) {
            resampler.Destroy();
        }
        audioConnectionManager.setTalkbackRunning(false);
        LogUtils.println("TalkbackManager: AudioCaptureThread exit");
    }

    /**
     * Runs on the sender thread. It holds off for pre-buffering, sends the start packet, streams
     * paced data packets and ends with the stop packet.
     */
    private class TalkbackSender implements Runnable {

        /**
         * Returns the first quiet byte index i from which at least 80 more quiet bytes occur
         * before len; loud bytes in between are skipped rather than resetting the count. It also
         * accepts i when k equals len, and returns -1 if no index qualifies.
         */
        private int findSilenceStart(byte[] input, int len) {
            int i, j, k;
            int mask = 0x7F;
            int log = 0;
            int logMax = 0x1F;
            int samplesSilent = 80;

            for (i = 0; i < len; i++) {
                // A byte counts as quiet when its inverted low seven bits are below 0x1F. The 0xFF
                // filler inserted below gives 0, so it also counts as quiet.
                log = (~input[i]) & mask;
                if (log < logMax) {
                    for (j = i, k = 1; j < len &&
                            (((~input[j]) & mask) >= logMax || ++k <= samplesSilent); j++) {
                    }

                    if (k > samplesSilent || k == len) {
                        return i;
                    }
                }
            }

            return -1;
        }

        /**
         * Each call consumes one sequence number through buildDataPacket.
         */
        private void sendData(AudioConnectionManager audioConnectionManager,
                              byte[] buf, int bufLen) {
            buildDataPacket(buf, bufLen);
            audioConnectionManager.sendTalkback(dataPacket, dataPacketLength);
        }

        @Override
        public void run() {
            LogUtils.println("TalkbackManager: TalkbackManagerThread start");
            // Rejecting a null or empty alias here keeps the packet builders from dereferencing
            // it.
            if (null == deviceAlias || deviceAlias.isEmpty()) {
                return;
            }
            DevicesManager devicesManager = DevicesManager.getInstance();
            Device device = devicesManager.getDeviceByAlias(deviceAlias);
            if (null == device) {
                return;
            }
            String deviceId = device.getDeviceId();
            if (null == deviceId || deviceId.isEmpty()) {
                return;
            }
            AudioConnectionManager audioConnectionManager =
                    AudioConnectionManager.getAudioConnectionManagerByDeviceId(deviceId);
            if (audioConnectionManager == null) {
                return;
            }
            // Suspended for the duration of the session and restarted after the stop packet is
            // sent.
            audioConnectionManager.stopDataReceiveTimer();

            int packetSize = 512, sizeBeforeEncoding = 512;
            boolean rtpSupported = device.getCapabilities()
                    .getCamCapabilities().isRtpSupported();
            if (rtpSupported) {
                // RTP-capable devices take 160-byte packets and others take 512.
                packetSize = 160;
            }
            // At 8000 bytes per second, a packet lasts 64 ms for 512 bytes or 20 ms for 160 bytes.
            long packetTime = ((long) packetSize) * 1000 / 8000;
            // Waits for six 512-sample frames to be captured first: 384 ms at 8000 Hz, 512 ms at
            // 6000 Hz.
            long preBufferTime = ((long) (6 * sizeBeforeEncoding)) * 1000 / sampleRate;

            try {
                Thread.sleep(preBufferTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            buildStartPacket();
            audioConnectionManager.sendTalkback(startPacket, startPacketLength);
            if (rtpSupported) {
                try {
                    Thread.sleep(packetTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            byte[] buf = new byte[packetSize];
            long playStartTime = System.currentTimeMillis();
            long packetsSent = 0;
            byte[] compensationBuf = null;
            int compensationBufLen = 0;
            while (true) {
                int len = encodedBuffer.read(buf, 0, packetSize, true);
                // A short read either ends the session, when capture has stopped, or triggers a
                // pause to refill the buffer.
                if (len != packetSize) {
                    if (!running) {
                        // Sends whatever is left in the buffer, then the stop packet. This is the
                        // loop's only exit.
                        len = encodedBuffer.read(buf, 0, packetSize, false);
                        sendData(audioConnectionManager, buf, len);
                        buildStopPacket();
                        audioConnectionManager.sendTalkback(stopPacket, stopPacketLength);
                        audioConnectionManager.startDataReceiveTimer();
                        break;
                    } else {
                        LogUtils.println("TalkbackManager: no enough data, need to do pre-buffering, dataLen=" +
                                encodedBuffer.getDataLen());
                        try {
                            // Pauses for three frames of capture: 192 ms at 8000 Hz, 256 ms at
                            // 6000 Hz.
                            Thread.sleep(
                                    ((long) sizeBeforeEncoding * 3 * 1000) / sampleRate);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Restarting the pacing baseline stops the sender from bursting packets to
                        // catch up on time spent waiting.
                        playStartTime = System.currentTimeMillis();
                        packetsSent = 0;
                        continue;
                    }
                }

                if (effect == TalkbackEffect.MINION) {
                    compensationBuf = null;
                    compensationBufLen = 0;
                    int delta;
                    int bytesPerSec = 1 * packetSize;
                    synchronized (timeLock) {
                        // Filler is inserted only once at least one packet's worth of credit has
                        // built up.
                        if (fillCredit >= bytesPerSec) {
                            delta = (int) (fillCredit / packetSize);
                            // At most five packets of silence go into one send. For example, with
                            // 160-byte packets and a credit of 400, delta is 2, giving 320 filler
                            // bytes and a 480-byte buffer.
                            if (delta > 5) {
                                delta = 5;
                            }
                            int deltaLenBytes = delta * packetSize;
                            int gap_start = findSilenceStart(buf, packetSize);
                            // Without a silent stretch the credit is kept, and the unchanged
                            // packet is sent below.
                            if (-1 != gap_start) {
                                fillCredit -= deltaLenBytes;
                                int compensationBufLenTemp = deltaLenBytes + packetSize;
                                compensationBuf = new byte[compensationBufLenTemp];
                                if (gap_start > 0) {
                                    System.arraycopy(buf, 0, compensationBuf,
                                            0, gap_start);
                                }
                                Arrays.fill(compensationBuf,
                                        gap_start,
                                        gap_start + deltaLenBytes,
                                        (byte) 0xFF);
                                // The rest of the packet follows the filler, so no captured audio
                                // is lost.
                                System.arraycopy(buf, gap_start, compensationBuf,
                                        gap_start + deltaLenBytes,
                                        packetSize - gap_start);
                                compensationBufLen = compensationBufLenTemp;
                            }
                        } else {
                            delta = 1;
                        }
                    }

                    if (null != compensationBuf && compensationBufLen > 0) {
                        sendData(audioConnectionManager, compensationBuf,
                                compensationBufLen);
                        // The extra packets' worth of time is counted and slept off, so the pacing
                        // below treats the filler as already played.
                        packetsSent += delta;
                        try {
                            Thread.sleep(packetTime * delta);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        sendData(audioConnectionManager, buf, packetSize);
                    }
                } else {
                    sendData(audioConnectionManager, buf, packetSize);
                }

                long currentTime = System.currentTimeMillis();
                long timeToPlay = packetTime;
                // Lateness against the expected send time is subtracted from the next sleep. For
                // example, with a packetTime of 20 ms and a send 3 ms late, the sleep is 17 ms.
                // Being early never lengthens the sleep, and at a packetTime or more late there is
                // no sleep.
                long expected = playStartTime + packetsSent * packetTime;
                long delta = currentTime - expected;
                if (delta < 0) {
                    delta = 0;
                }
                timeToPlay -= delta;

                if (timeToPlay > 0) {
                    try {
                        Thread.sleep(timeToPlay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                packetsSent += 1;
            }

            LogUtils.println("TalkbackManager: TalkbackManagerThread exit");
        }
    }
}
