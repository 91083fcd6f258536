package com.renriza.mobilesdk;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renriza.im.AesUtility;
import com.renriza.im.ConnectionManager;
import com.renriza.im.G711;
import com.renriza.im.MediaWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements AudioRecorderListener so the recorder can hand microphone PCM straight to this
 * manager; see onAudioRecorderData.
 */
public class AudioConnectionManager extends MediaConnectionManager implements AudioPlayer.AudioRecorderListener {
    public final static String TAG = "AudioConnectionManager";

    private static final int AUDIO_SAMPLE_RATE_G711 = 8000;
    private static final int AUDIO_SAMPLE_RATE_OPUS = 16000;

    /**
     * Voice effect for talkback, written by Gson as none or minion. MINION makes the G711 talkback
     * path insert padding into outgoing frames.
     */
    public enum TalkbackEffect {
        @Expose
        @SerializedName("none")
        NONE,
        @Expose
        @SerializedName("minion")
        MINION,
    }

    private static final int MEDIA_TYPE_AUDIO_UNKNOWN = 8192;
    private static final int MEDIA_TYPE_AUDIO_LPCM8K = 8193;
    private static final int MEDIA_TYPE_AUDIO_SPEEX = 8195;
    private static final int MEDIA_TYPE_AUDIO_G711 = 8194;
    private static final int MEDIA_TYPE_AUDIO_OPUS = 8196;

    // for audio jitter handling
    private final static long MAX_AUDIO_JITTER = 200;

    /**
     * Shared output buffer. Every decode path writes into it, and the same array goes to
     * onAudioDataReceived, so a listener that keeps the data must copy it before the next frame is
     * processed. It is 640 bytes for SPEEX and 8192 for the other codecs.
     */
    private byte[]  m_decompBufferByte = null;
    // set once the first audio frame has been processed
    private boolean m_processFirstAudioFrame = false;
    /**
     * Wall-clock time and index of the first decoded frame. Together with the frame duration they
     * give each later frame's due time.
     */
    private long    m_firstAudioFrameIndex = 0;
    private long    m_firstAudioFrameTime = 0; // milliseconds since unix time == system currentTimeMillis
    /**
     * Baseline delay that measured delays are compared with. It moves down when the average falls
     * below it, and up by one frame duration for each frame dropped.
     */
    private long    m_initialAudioDelayTime = 0; // milliseconds
    /**
     * Running sum and count of per-frame delays. They are reset when the baseline is first set and
     * after every 100th frame, so the average covers at most the last 100 frames.
     */
    private long    m_audioDelaySum, m_audioDelaySumCounter; // for calculating the average delay over the last frames
    private boolean m_initialAudioDelayNotSet = true;
    /**
     * Milliseconds of accumulated delay still to be worked off. While this is positive,
     * processDecodedAudioFrame withholds frames from the listener.
     */
    private long    m_audioJitterToCover = 0;
    private MediaWrapper m_opusDecoder;
    private volatile boolean m_isTalkbackRunning = false;
    /**
     * Incremented by each startTalkback. A TalkbackThread keeps the value that was current at its
     * creation and stops once the two differ, so a newer session ends an older thread.
     */
    private volatile int m_talkbackSessionId = 0;
    private TalkbackEffect m_talkbackEffect = TalkbackEffect.NONE;
    private MutableByteBuffer m_talkbackPcmBuffer = new MutableByteBuffer();  // audio from microphone
    private AudioPlayer.AudioRecorderListener audioRecorderListener;
    /**
     * -1 until the first Opus frame of a connection is decoded. It is reset on every successful
     * open, so loss concealment never bridges two connections.
     */
    private long m_lastDecodedFrame = -1;

    /**
     * Callbacks for one audio session. In onAudioDataReceived the calls in this class always pass
     * null for audioShortBuffer and m_decompBufferByte for audioByteData, with size in bytes;
     * is8kAudio is true for G711 and the 8-bit LPCM path.
     */
    public interface AudioConnectionListener {
        void onAudioDataReceived(short[] audioShortBuffer, byte[] audioByteData, int size, boolean is8kAudio);
        void onFirstAudioDataReceived();
        void onAudioConnected();
        void onAudioDisconnected(ErrorResponse ErrorResponse);
        void onAudioConnectFailed(ErrorResponse ErrorResponse);
        void onDataReceiveTimedOut(long attemptDuration);
    };

    private AudioConnectionListener mConnectionListener;

    /**
     * Looks up the registered manager for a device id. An empty id, or an id the devices service
     * does not know, gives null; otherwise the media connections service is asked for the manager
     * of that device.
     */
    public static AudioConnectionManager getAudioConnectionManagerByDeviceId(String deviceId) {

        if (deviceId.isEmpty())
            return null;

        DeviceInfo deviceInfo = SdkConfig.getInstance().getDevicesService().deviceInfoWithDeviceId(deviceId);
        if (deviceInfo == null)
            return null;

        Device device = deviceInfo.device;

        return SdkConfig.getInstance().getMediaConnectionsService().audioConnectionManager(device);
    }

    public AudioConnectionManager() {
        super(false);
    }

    /**
     * Parses a direct packet: a two-byte header check, a length at offset 2 covering everything
     * after a 6-byte prefix, a media header whose first byte (byte 6) holds the codec in its low
     * five bits and the encryption mode in its top three, then the payload.
     */
    @Override
    protected void handleP2PData( byte[] receivedData, long timestamp) {
        int totalLen = receivedData.length;
        // check header
        if (receivedData[0] != 'w' || receivedData[1] != 'a')  {
            LogUtils.println(TAG, "handleP2PData: invalid packet header, cmd=" + receivedData[0] + ", AID=" + receivedData[1]);
            return;
        }
        // check 2 bytes data len
        if (6 > totalLen) {
            LogUtils.println(TAG, "handleP2PData: incomplete packet, size=" + totalLen);
            return;
        }
        // The stated length must cover exactly the rest of the packet after the 6-byte prefix, and
        // must be at least the 4-byte media header starting at byte 6.
        int dataLen = byte2Int(true, receivedData, 2);
        if (dataLen < 4 || (6 + dataLen) != totalLen) {
            LogUtils.println(TAG, "handleP2PData: invalid dataLen=" + dataLen + ", totalLen=" + totalLen);
            return;
        }
        // check AV codec, 5bits
        byte mediaCodec = (byte) (receivedData[6] & 0x1f);
        // check encryption mode
        byte mode = (byte) (((int)receivedData[6] & 0xe0) >> 5);
        // check media header, 4bytes data len
        dataLen -= 4;
        // The payload starts at byte 10 and is dataLen bytes long. Mode 1 means it must be
        // AES-decrypted; every other mode copies it unchanged.
        if (dataLen <= 0) {
            LogUtils.println(TAG, "handleP2PData: invalid combinedBuffer size=" + dataLen);
            return;
        }
        byte[] combinedBuffer;
        if (mode == 1) {
            String aesKey = this.m_aesKey;
            if (aesKey == null) {
                LogUtils.println(TAG, "handleP2PData: " + "AES key is null");
                return;
            }
            // Decryption uses the bytes of the key string. A null result drops the packet.
            byte[] data = AesUtility.decrypt(aesKey.getBytes(), receivedData, 10, dataLen);
            if (data == null) {
                // decrypt failed
                LogUtils.println(TAG, "handleP2PData: " + "AES decrypt failed");
                return;
            } else {
                combinedBuffer = data;
                // decrypt successfully
            }
        } else {
            combinedBuffer = new byte[dataLen];
            System.arraycopy(receivedData, 10, combinedBuffer, 0, dataLen);
        }
        // check audio length, 4bytes data len
        int combinedLen = combinedBuffer.length;
        if (combinedLen <= 4) {
            LogUtils.println(TAG, "handleP2PData: invalid audioLen, size=" + combinedLen);
            return;
        }
        // The first four bytes of the payload give the audio length, which must exceed 4 and equal
        // the payload length minus 4 or minus 8. Example: a 178-byte packet has dataLen 172 and a
        // 168-byte payload, so a stated length of 160 or 164 is accepted.
        dataLen = byte2Int(true, combinedBuffer, 0);
        if ((dataLen <= 4) ||
                (dataLen + 4 != combinedLen && (dataLen + 8) != combinedLen)) {
            LogUtils.println(TAG, "handleP2PData: invalid combinedLen=" + dataLen + ", totalLen=" + totalLen);
            return;
        }

        // this is supposed to be an audio frame media packet. so lets process it as one.
        // audio handling
        int audioDataOffset = 8;
        // Audio always runs from offset 8 to the end of the payload, whichever of the two lengths
        // was stated. In the example that is bytes 8 to 167, 160 bytes.
        int audioDataLen = combinedBuffer.length - 8;
        // The packet timestamp becomes the frame index. Opus concealment and the jitter timing
        // both treat it as a frame counter, where a step of one means one frame.
        processAudioData( this.m_currentDevice.getDeviceAlias(), mediaCodec, timestamp, true,
                combinedBuffer, audioDataOffset, audioDataLen);

    }

    /**
     * Parses a relayed packet. Byte 0 must be 0x0B. The length at offset 2 gives the size of the
     * source device id that follows from byte 6. A second four-byte length must then cover the
     * rest of the packet exactly, and the codec sits in the low five bits of the first byte after
     * it.
     */
    @Override
    protected void handleServerRelayData( byte[] receivedData) {
        int totalLen = receivedData.length;
        // check header
        if (receivedData[0] != 0x0B)  {
            LogUtils.println(TAG, "handleServerRelayData: invalid packet header, cmd=" + receivedData[0]);
            return;
        }
        // check 4 bytes data len
        if (6 > totalLen) {
            LogUtils.println(TAG, "handleServerRelayData: incomplete packet 1, size=" + totalLen);
            return;
        }
        int dataLen = byte2Int(false, receivedData, 2);
        if ((6 + dataLen) > totalLen) {
            LogUtils.println(TAG, "handleServerRelayData: invalid srcIdLen=" + dataLen + ", totalLen=" + totalLen);
            return;
        }
        // source device id
        String devId = new String(receivedData, 6, dataLen);
        int index = 6 + dataLen;
        // check 4 bytes data len
        if (index + 4 > totalLen) {
            LogUtils.println(TAG, "handleServerRelayData: incomplete packet 2, size=" + totalLen);
            return;
        }
        dataLen = byte2Int(false, receivedData, index);
        if ((dataLen <= 12) || (index + 4 + dataLen) != totalLen) {
            LogUtils.println(TAG, "handleServerRelayData: invalid dataLen=" + dataLen + ", totalLen=" + totalLen);
            return;
        }
        // check AV codec, 5 bits
        byte mediaCodec = (byte) (receivedData[index + 4 + 0] & 0x1f);
        // Skips the four-byte length, the codec byte and three more header bytes, landing on the
        // audio length field.
        index += 4 + 1 + 3;
        // check media header, 4bytes data len
        dataLen -= 4;
        int audioLen = byte2Int(true, receivedData, index);
        // Example: a 10-byte id puts the second length at index 16. A value of 60 makes the packet
        // 80 bytes, the codec byte is at 20 and index moves to 24. dataLen becomes 56, so an audio
        // length of 48 or 52 passes, and audio is read from 32 for 48 bytes, ending at byte 80.
        if ((audioLen <= 4) || (((audioLen + 4) != dataLen) &&
                ((audioLen + 8) != dataLen))) {
            LogUtils.println(TAG, "handleServerRelayData: invalid combinedLen=" + audioLen + ", totalLen=" + totalLen);
            return;
        }

        // audio handling
        int audioDataOffset = index + 8;
        int audioDataLen = dataLen - 8;
        // Relay packets carry no timestamp, so frames are numbered by incrementing
        // m_lastFrameIndex, which rises by one per accepted packet.
        processAudioData( devId, mediaCodec, ++m_lastFrameIndex, true, receivedData,
                audioDataOffset, audioDataLen);
    }

    /**
     * Decodes the audio span of one frame according to its codec. SPEEX is only logged. LPCM8K is
     * copied and passed straight to the listener. G711U and Opus are decoded into
     * m_decompBufferByte and go through processDecodedAudioFrame.
     */
    private void processAudioData( String deviceId, int mediaCodec,
                                   long frameIndex, boolean isEncodedFrame, byte[] payloadBytes,
                                   int audioDataOffset, int audioDataLen) {
        // update the audio codec
        if (!m_processFirstAudioFrame) {
            // Only before the first frame has been processed is the packet's codec copied into
            // m_mediaCodec, under this lock. Later packets are decoded by their own mediaCodec
            // argument and leave m_mediaCodec as it was.
            synchronized (this) {
                m_mediaCodec = mediaCodec;
                LogUtils.println(TAG, "processAudioData: m_mediaCodec:" + m_mediaCodec);
            }
        }

        try
        {

            // the decompression buffer is created lazily and re-created only if its size doesn't fit the codec
            if (m_decompBufferByte != null) {
                // The buffer is reallocated only when the codec needs a different size. SPEEX
                // needs 640 bytes and the others 8192, so switching among LPCM8K, G711U and Opus
                // keeps the existing array.
                if((mediaCodec == Device.AudioCodec.SPEEX.getValue() && m_decompBufferByte.length != 640)
                        || (mediaCodec == Device.AudioCodec.LPCM8K.getValue() && m_decompBufferByte.length != 8192)
                        || (mediaCodec == Device.AudioCodec.G711U.getValue() && m_decompBufferByte.length != 8192)
                        || (mediaCodec == Device.AudioCodec.OPUS.getValue() && m_decompBufferByte.length != 8192)) {
                    m_decompBufferByte = null; // need to re-create below.
                }
            }
            if(m_decompBufferByte == null){
                // Assign enough size for processing PCM audio data.
                m_decompBufferByte = new byte[(mediaCodec == Device.AudioCodec.SPEEX.getValue() ? 640 : 8192)];
            }

            if (mediaCodec == Device.AudioCodec.SPEEX.getValue()) {
                LogUtils.println(TAG, "processAudioData: " + "speex audio is no longer support");
            } else if (mediaCodec == Device.AudioCodec.LPCM8K.getValue()) {
                LogUtils.println(TAG, "processAudioData: " + "LPCM8K is to support very very old products");

                if (!m_processFirstAudioFrame) {
                    m_processFirstAudioFrame = true;
                    processFirstAudioFrame();
                }

                // A length that is a multiple of 644 is treated as 640-byte 16-bit PCM behind a
                // 4-byte sync header. The header is skipped, and the listener is told 640 bytes
                // with is8kAudio false.
                if (audioDataLen % 644 == 0) {
                    // this is 640 bytes (16bit PCM) plus 4 byte synch header. len=644
                    System.arraycopy(payloadBytes, 4 + audioDataOffset, m_decompBufferByte, 0, audioDataLen - 4);
                    if (mConnectionListener != null) {
                        LogUtils.println(TAG, "processAudioData: " + "raw - Sending decoded audio to FE listener");
                        LogUtils.println(TAG, "><><><><>< 2. onAudioDataReceived!!!");
                        mConnectionListener.onAudioDataReceived( null, m_decompBufferByte, 640,false);
                        LogUtils.println(TAG, "processAudioData: " + "raw - Sent decoded videoFrame to FE listener");
                    } else
                        LogUtils.println(TAG, "processAudioData: " + "raw - listener is null for calling onAudioDataReceived");
                } else {
                    // this is 8192 bytes of 8k 8bit PCM
                    System.arraycopy(payloadBytes, audioDataOffset, m_decompBufferByte, 0, audioDataLen);

                    LogUtils.println(TAG, "");
                    if (mConnectionListener != null) {
                        LogUtils.println(TAG, "processAudioData: " + "ipcam_raw_8k - Sending decoded audio to FE listener");
                        LogUtils.println(TAG, "><><><><>< 3. onAudioDataReceived!!!");
                        // On this path the span is copied as 8-bit PCM, and the listener is always
                        // told 8192 bytes with is8kAudio true, whatever audioDataLen was.
                        mConnectionListener.onAudioDataReceived( null, m_decompBufferByte, 8192, true);
                        LogUtils.println(TAG, "processAudioData: " + "ipcam_raw_8k - Sent decoded videoFrame to FE listener");
                    } else
                        LogUtils.println(TAG, "processAudioData: " + "ipcam_raw_8k - listener is null for calling onAudioDataReceived");
                }
            } else if (mediaCodec == Device.AudioCodec.G711U.getValue()) {
                if (audioDataLen > 0) {
                    // Each G711 byte decodes to one 16-bit sample, so the PCM length is twice
                    // audioDataLen: 160 encoded bytes become 320.
                    G711.decode(payloadBytes, audioDataOffset, audioDataLen, m_decompBufferByte);
                    processDecodedAudioFrame(frameIndex, audioDataLen*2, AUDIO_SAMPLE_RATE_G711);
                }
            } else if (mediaCodec == Device.AudioCodec.OPUS.getValue()) {

                if (audioDataLen > 0) {
                    // The decoder is created lazily for 16000 Hz mono with 20 ms frames. If
                    // initialisation fails it is left null and this frame is dropped, so the next
                    // Opus frame tries again.
                    if (m_opusDecoder == null) {
                        m_opusDecoder = new MediaWrapper(2);
                        if (m_opusDecoder.InitOpusAudio(false, AUDIO_SAMPLE_RATE_OPUS, 1, 20) == false) {
                            LogUtils.println(TAG, "processAudioData: " + "InitOpusAudio failed");
                            m_opusDecoder = null;
                            return;
                        }
                    }
                    // If we lost one or more frame, decode the lost frames with PLC to avoid audio jitter.
                    if ((m_lastDecodedFrame >= 0) && (frameIndex != m_lastDecodedFrame + 1))
                    {
                        // Example: a last decoded frame of 10 and an incoming frame of 13 give
                        // lostFrameCount 2. The decoder is called twice with no input, and the
                        // concealed PCM is delivered as frames 11 and 12 before frame 13 is
                        // decoded. An index at or below the last one gives a count of zero or
                        // less, so nothing is concealed.
                        long lostFrameCount = frameIndex - m_lastDecodedFrame - 1;
                        for (long i = 0; i < lostFrameCount; i++) {
                            int pcmLen = m_opusDecoder.decodeOpusToPcm(null, 0, 0, m_decompBufferByte, 0,
                                    m_decompBufferByte.length);
                            // verify the OPUS data had no errors
                            if (pcmLen > 0) {
                                LogUtils.println(TAG, "processAudioData: Opus PLC, frameIndex=" + (m_lastDecodedFrame + i + 1));
                                processDecodedAudioFrame(m_lastDecodedFrame + i + 1, pcmLen, AUDIO_SAMPLE_RATE_OPUS);
                            }
                        }
                    }

                    int pcmLen = m_opusDecoder.decodeOpusToPcm(payloadBytes, audioDataOffset, audioDataLen, m_decompBufferByte, 0, m_decompBufferByte.length);
                    // verify the OPUS data had no errors
                    if (pcmLen > 0) {
                        processDecodedAudioFrame(frameIndex, pcmLen, AUDIO_SAMPLE_RATE_OPUS);
                    }
                    else
                        LogUtils.println(TAG, "processAudioData: " + "decodeOpusToPcm failed, pcmLen=" + pcmLen + ", frameIndex=" + frameIndex);
                    // This is updated even when decoding failed, so a failed frame is not
                    // concealed again when the next one arrives.
                    m_lastDecodedFrame  = frameIndex;
                }
            }
        }
        catch(Exception e){
            // Any exception thrown while copying or decoding is printed, and the rest of this
            // frame's handling is skipped.
            e.printStackTrace();
        }
    }


    /**
     * Delivers a decoded audio frame to the listener, dropping frames while accumulated jitter is being covered.
     * @param frameIndex index of the decoded frame
     * @param pcmLen length of the decoded 16-bit PCM data
     * @param sampleRate sample rate of the decoded audio
     */
    private void processDecodedAudioFrame(long frameIndex, int pcmLen, int sampleRate) {
        // The flag is read before it is set, so this call knows whether it is handling the first
        // frame. The first frame only anchors the timing reference below; later frames are
        // measured against it.
        boolean firstFrameProcessed = m_processFirstAudioFrame;
        if (!firstFrameProcessed) {
            m_processFirstAudioFrame = true;
            processFirstAudioFrame();
        }

        // duration of this frame in milliseconds (16-bit PCM)
        long calculationObtainedRecentFrameRateNumFrames = pcmLen * 500L / sampleRate;

        // audio jitter handling for RTP and server relay connections
        if (m_establishedConnType == 8 ||
                m_establishedConnType == 9 ||
                m_establishedConnType == 10) {
            // Only connection types 8, 9 and 10 get this timing. The duration computed above is
            // pcmLen*500/sampleRate milliseconds, because 16-bit PCM has two bytes per sample: 640
            // Opus bytes at 16000 Hz give 20 ms, and 320 PCM bytes from 160 G711 bytes at 8000 Hz
            // also give 20 ms.
            if (!firstFrameProcessed) {
                m_firstAudioFrameTime = System.currentTimeMillis();
                m_firstAudioFrameIndex = frameIndex;
            } else {
                // This is when the frame would be due if frames arrived exactly one duration
                // apart. With reference index 100 at time T and 20 ms frames, frame 150 is due at
                // T+1000.
                long correctTimeForFrame = m_firstAudioFrameTime + ((frameIndex-m_firstAudioFrameIndex)*calculationObtainedRecentFrameRateNumFrames);

                long microseconds_in_the_future_so_must_be_delay = System.currentTimeMillis() - correctTimeForFrame;

                // The delay of the second frame becomes the baseline that later averages are
                // compared with.
                if (m_initialAudioDelayNotSet) {
                    m_initialAudioDelayNotSet = false;
                    m_initialAudioDelayTime = microseconds_in_the_future_so_must_be_delay;
                    m_audioDelaySum = 0; m_audioDelaySumCounter = 0;
                }

                m_audioDelaySum += microseconds_in_the_future_so_must_be_delay;
                m_audioDelaySumCounter++;

                // Average delay since the counters were last reset. If it falls below the baseline
                // while no jitter is pending, the baseline is lowered to it.
                long averageDelay = (m_audioDelaySum / m_audioDelaySumCounter);
                if (m_audioJitterToCover <= 0 && averageDelay < m_initialAudioDelayTime)
                    m_initialAudioDelayTime = averageDelay; // bring it back down, this system must be faster than we thought!

                // Every 100 frames the average is checked against the baseline. Only if no jitter
                // is pending and the average exceeds the baseline by more than 200 ms is the
                // excess recorded as jitter to cover. The counters then restart, so each check
                // uses a fresh window.
                if (m_audioDelaySumCounter % 100 == 0) // do this for every 100th inbound packet
                {
                    // check
                    if (m_audioJitterToCover <= 0 && averageDelay - m_initialAudioDelayTime > MAX_AUDIO_JITTER)
                    {
                        // accumulated jitter delay is too high, audio frames will be dropped until it is covered
                        m_audioJitterToCover = averageDelay - m_initialAudioDelayTime;
                        LogUtils.println(TAG, "processDecodedAudioFrame: frameIndex="+frameIndex+", jitter to cover="+m_audioJitterToCover);

                    }

                    // reset the counters for the next average
                    m_audioDelaySum = 0;
                    m_audioDelaySumCounter = 0;
                }

                // drop new audio frames while any jitter needs correcting
                if (m_audioJitterToCover > 0) {
                    // Example with 20 ms frames: a baseline of 50 and an average of 300 at a check
                    // give 250 ms to cover. That frame takes it to 230 and is held back. Each
                    // further frame subtracts 20 until the thirteenth, which takes it from 10 to
                    // -10 and is delivered. Twelve frames are dropped, and the baseline ends at
                    // 310.
                    m_audioJitterToCover -= calculationObtainedRecentFrameRateNumFrames;
                    m_initialAudioDelayTime = m_initialAudioDelayTime + calculationObtainedRecentFrameRateNumFrames;
                    LogUtils.println(TAG, "processDecodedAudioFrame: frameIndex="+frameIndex+", jitter to cover="+m_audioJitterToCover+", init_delay="+m_initialAudioDelayTime);
                }
            }
        } else {
            // Other connection types never drop frames: any pending jitter is cleared.
            m_audioJitterToCover = 0;
        }

        // A frame is delivered only once the pending jitter is used up, which includes the frame
        // whose subtraction brings it to zero or below.
        if (m_audioJitterToCover <= 0)
        {
            // deliver the decoded frame to the listener
            if (mConnectionListener != null) {
                LogUtils.println(TAG, "><><><><>< 1. onAudioDataReceived!!!");
                mConnectionListener.onAudioDataReceived( null, m_decompBufferByte, pcmLen, (sampleRate == AUDIO_SAMPLE_RATE_G711));
            } else
                LogUtils.println(TAG, "processDecodedAudioFrame - listener is null for calling onAudioDataReceived");

        }
    }



    /**
     * Reports to the base class through onFirstDataDecoded, tells the listener, marks first audio
     * in the activity log, adds two description items and flushes the log as a success. It runs
     * whenever a frame is processed while m_processFirstAudioFrame is false, and that flag is
     * cleared by handleConnectionOpen and stopTalkback.
     */
    private void processFirstAudioFrame() {
        // lets go ahead and give the super a callback saying we're receiving audio from the device.
        onFirstDataDecoded();
        if (mConnectionListener != null) {
            mConnectionListener.onFirstAudioDataReceived();
        }
        final ActivityLogHelper logHelper = ActivityLogHelper.getInstance();
        logHelper.setGotFirstAudioData();
        Bundle theBundle = new Bundle();
        // The second putString overwrites the cn key in the same Bundle before it is added again.
        // The items carry the last connection type with DS, then SC, appended; trimming means an
        // empty type yields just the suffix.
        theBundle.putString( "cn", (logHelper.getLastAudioConnectionType() + " DS").trim());
        logHelper.addAudioConnectionLogDescriptionItem(theBundle);
        theBundle.putString( "cn", (logHelper.getLastAudioConnectionType() + " SC").trim());
        logHelper.addAudioConnectionLogDescriptionItem(theBundle);
        // The flush runs on a new thread, so the decoding thread does not wait on it.
        Thread t = new Thread( () -> {
            logHelper.flushAudioLog("action_result_success");
        });
        t.start();
    }

    /**
     * Overload that leaves the choice of connection type to MediaConnType.AUTO.
     */
    public void startAudio(Device device, AudioConnectionListener connectionListener) {
        startAudio(device, MediaConnectionManager.MediaConnType.AUTO, connectionListener);
    }

    /**
     * Validates the inputs, stores the listener, registers this manager under the device alias and
     * starts the audio log, then asks DevicesManager to wake the device. It returns before any
     * connection exists; the outcome reaches the listener later through handleConnectionOpen or
     * onAudioConnectFailed.
     */
    public void startAudio(Device device, MediaConnectionManager.MediaConnType mediaConnType, AudioConnectionListener connectionListener) {

        if ((ConnectionManager.getInstance() == null) || (device == null) ||
                (device.getDeviceId() == null) || (device.getDeviceId().length() == 0)) {
            LogUtils.println(TAG, "startAudio failed, ConnectionManager or device is NULL");
            Error error = new Error();
            error.setCode("mediaConnectionFailureInvalidDevice");
            handleConnectionOpen(mediaConnType, error);
            // handleConnectionOpen still receives the error, but without a current device it
            // returns early. In that case the caller's listener is told directly. Otherwise
            // handleConnectionOpen reports to the listener stored by an earlier startAudio.
            if (m_currentDevice == null && connectionListener != null) {
                ErrorResponse errorResponse = new ErrorResponse();
                List<Error> errors = new ArrayList<Error>();
                errors.add(error);
                errorResponse.setErrors(errors);
                connectionListener.onAudioConnectFailed(errorResponse);
            }
            return;
        }

        // set the audio listener
        mConnectionListener = connectionListener;
        // register this AudioConnectionManager with the media connections service
        SdkConfig.getInstance().getMediaConnectionsService().addAudioConnectionManager( device.getDeviceAlias(), this);
        // get the current logger object
        final ActivityLogHelper logHelper = ActivityLogHelper.getInstance();
        logHelper.startAudioLog(); // mark this time as the start of the audio log
        final Device fdevice = device;
        final MediaConnectionManager.MediaConnType fmediaConnType = mediaConnType;
        final AudioConnectionListener connectionListenerWrapper = connectionListener;

        DevicesManager devicesManager = SdkConfig.getInstance().getDevicesManager();
        // The flag is set under objConnectionOpen before the wake-up request, so stopAudio or a
        // wake-up failure can clear it while the request is pending.
        synchronized (objConnectionOpen) {
            // flag the parent that we are starting a new operation.
            // if we find the variable set to FALSE during this operation, it means all our
            //  attempt at connection is being aborted.
            hasStartedConnection = true;
        }
        // device call needs to perform first
        devicesManager.wakeup(device, new DevicesManager.DeviceWakeUpListener() {
            // If anything cleared hasStartedConnection while the wake-up was pending, no
            // connection is opened, so a stopAudio called in between takes effect.
            @Override
            public void onWakeUpCallCompleted(String s) {
                // device is awake and responded. now we'll attempt to start the audio connection
                if (hasStartedConnection) {
                    // the connection could have been cancelled while waiting for the wakeup to return
                    openMediaConnection(fdevice, fmediaConnType);
                }
            }

            @Override
            public void onWakeUpCallFailed(String s, int i, ErrorResponse errorResponse) {
                // On failure the manager is unregistered again and the flag is cleared before the
                // caller's listener hears of it.
                SdkConfig.getInstance().getMediaConnectionsService().removeAudioConnectionManager(device.getDeviceAlias());
                synchronized (objConnectionOpen) {
                    // indicate to the connection system to NOT start the connection as there has been
                    //  an error
                    hasStartedConnection = false;
                }
                if (connectionListenerWrapper != null) {
                    connectionListenerWrapper.onAudioConnectFailed(errorResponse);
                }
            }
        });

    }

    /**
     * The flag is cleared before closing, so a wake-up callback still pending will not open a
     * connection afterwards.
     */
    public void stopAudio() {
        LogUtils.println(TAG, "stopAudio");
        synchronized (objConnectionOpen) {
            hasStartedConnection = false;
        }
        closeMediaConnection();
    }

    /**
     * Receives the result of an open attempt; a null error means success. With no current device
     * it only logs and returns, so neither the activity log nor the listener hears of the result.
     */
    @Override
    protected void handleConnectionOpen( MediaConnType mediaConnType, Error error) {
        boolean success = (error == null);
        LogUtils.println(TAG, "handleConnectionOpen, success="+success + ";  mediaConnType="+mediaConnType.name());
        if (m_currentDevice == null) {
            LogUtils.println(TAG, "handleConnectionOpen, m_currentDevice = null, success="+success);
            return;
        }

        // set the properties of the audio log parameters supplied to the logging service
        logConnectionOpen( mediaConnType, error, success);

        // The attempt is marked finished whatever its result.
        synchronized (objConnectionOpen) {
            // flag it as finished
            hasStartedConnection = false;
        }


        // A new connection starts with fresh decoding state: the next decoded frame re-anchors
        // timing and triggers processFirstAudioFrame, the delay baseline is taken again, no jitter
        // is pending, and Opus concealment does not bridge to the previous connection.
        if (success) {
            m_processFirstAudioFrame = false;
            m_initialAudioDelayNotSet = true;
            m_audioJitterToCover = 0;
            m_lastDecodedFrame = -1;

            if (mConnectionListener != null) {

                LogUtils.println(TAG, "Calling listener onAudioConnected");
                mConnectionListener.onAudioConnected();
                LogUtils.println(TAG, "Called listener onAudioConnected");
            } else
                LogUtils.println(TAG, "Listener null for onAudioConnected");
        } else {
            // prepare and send the log entry.
            Thread t = new Thread(() -> {
                ActivityLogHelper.getInstance().flushAudioLog("action_result_failed");
            });
            t.start();

            // The failure is flushed to the log on its own thread. The single Error is wrapped in
            // an ErrorResponse list for the listener.
            if (mConnectionListener != null) {
                LogUtils.println(TAG, "Calling listener onAudioConnectFailed");

                ErrorResponse errorResponse = new ErrorResponse();
                List<Error> errors = new ArrayList<Error>();
                errors.add(error);
                errorResponse.setErrors(errors);
                mConnectionListener.onAudioConnectFailed(errorResponse);
                LogUtils.println(TAG, "Called listener onAudioConnectFailed");
            } else
                LogUtils.println(TAG, "Listener null for onAudioConnectFailed");
        }

    }

    /**
     * Records the connection open result in the audio activity log.
     *
     * @param theType The type of connection this is
     * @param error_result The reslut of the connection.
     * @param isSuccessful Indicate the operation result. If TRUE, connection was successful
     */
    private void logConnectionOpen(MediaConnType theType, Error error_result, boolean isSuccessful) {

        final ActivityLogHelper logHelper = ActivityLogHelper.getInstance();
        Bundle logExtraBundle = new Bundle();

        // write the encryption status of this connection attempt to the activity log save helper
        boolean connectionEncrypted = !TextUtils.isEmpty(m_aesKey);
        // The description combines a code for the connection type, an A or N for whether m_aesKey
        // is non-empty, and a result suffix. Types other than P2P_TCP and RTP keep ASTA with no
        // letter. Example: a failed encrypted RTP attempt is logged as APRA FL, and an unencrypted
        // P2P_TCP success as ADTN CE.
        String connectionDescString = "ASTA";

        switch (theType) {
            case P2P_TCP: {
                connectionDescString = "ADT";
                if (connectionEncrypted)
                    connectionDescString += "A";
                else
                    connectionDescString += "N";
            }
            break;

            case RTP: {
                connectionDescString = "APR";
                if (connectionEncrypted)
                    connectionDescString += "A";
                else
                    connectionDescString += "N";
            }
            break;
        }

        if (isSuccessful) {
            connectionDescString += " CE";
        } else {
            // first generate a specific error string and insert it into the error log
            logHelper.addStandardAudioConnectionErrorLog(error_result);
            connectionDescString += " FL";
        }

        // configure a log description for the audio connection status
        logExtraBundle.putString( "cn", connectionDescString);
        logHelper.addAudioConnectionLogDescriptionItem(logExtraBundle);

        // Only success or a failed SERVER_RELAY attempt closes out this logging step. Success
        // marks the log as established, and a failed relay flushes it as failed on a new thread.
        // Other failed types leave the log open.
        if (isSuccessful) {
            // notify the activity log there is a successful connection established
            logHelper.setEstablishedAudioConnection();
        }  else if (theType == MediaConnType.SERVER_RELAY)  {
            Thread t = new Thread( () -> {
                logHelper.flushAudioLog("action_result_failed");
            });
            t.start();
        } else {
            // don't post any logs yet. carry on trying connect
        }

    }

    /**
     * The timeout is only passed on to the listener; no connection or decoding state is changed
     * here.
     */
    @Override
    protected void handleDataReceiveTimeout( long attemptDuration) {
        LogUtils.println(TAG, "handleDataReceiveTimeout");
        if (mConnectionListener != null) {

            LogUtils.println(TAG, "Calling listener onDataReceiveTimedOut, duration: "+attemptDuration);
            mConnectionListener.onDataReceiveTimedOut(attemptDuration);
            LogUtils.println(TAG, "Called listener onDataReceiveTimedOut");
        } else
            LogUtils.println(TAG, "Listener null for onDataReceiveTimedOut");
    }

    /**
     * Undoes what startAudio and processAudioData set up. It unregisters by alias, forgets the
     * device, destroys the Opus decoder so the next connection creates a fresh one, reports the
     * close reason as an error list, and drops the listener.
     */
    @Override
    protected void handleConnectionClose(MediaConnType mediaConnType, int closeReason) {
        LogUtils.println(TAG, "handleConnectionClose, code="+closeReason + ";  mediaConnType="+mediaConnType.name());
        if (m_currentDevice != null) {
            String devId = m_currentDevice.getDeviceAlias();
            if (devId != null)
                SdkConfig.getInstance().getMediaConnectionsService().removeAudioConnectionManager(devId);
            m_currentDevice = null;
        }

        if (m_opusDecoder != null) {
            m_opusDecoder.Destroy();
            m_opusDecoder = null;
        }

        if (mConnectionListener != null) {

            LogUtils.println(TAG, "Calling listener onAudioDisconnected");
            ErrorResponse errorResponse = new ErrorResponse();
            List<Error> errors = new ArrayList<Error>();
            Error errorForConnection = errorForConnectionCloseCode( closeReason);
            errors.add(errorForConnection);
            errorResponse.setErrors(errors);
            mConnectionListener.onAudioDisconnected( errorResponse);
            LogUtils.println(TAG, "Called listener onAudioDisconnected");
        } else
            LogUtils.println(TAG, "Listener null for onAudioDisconnected");



        // After this, no callbacks reach the old listener until startAudio stores a new one.
        mConnectionListener = null;

        // reset a log that is still open

        final ActivityLogHelper logHelper = ActivityLogHelper.getInstance();
        // A log that was started but not yet flushed by success or failure is reset rather than
        // sent.
        if (logHelper.isAudioLogStarted())
            logHelper.resetAudioLog();
    }


    /**
     * Called by the recorder with microphone PCM. The listener set through
     * setAudioPlayerRecorderListener gets the data whenever it is set. The data is queued for the
     * talkback thread only while a session is running.
     */
    @Override
    public void onAudioRecorderData(byte[] data, int offset, int length) {
        if (audioRecorderListener != null) {
            audioRecorderListener.onAudioRecorderData(data, offset, length);
        }
        if (m_isTalkbackRunning) {
            m_talkbackPcmBuffer.write(data, offset, length);
        }
    }

    /**
     * Synchronized, so sessions start one at a time. It returns false if a session is running.
     * Otherwise it clears leftover PCM, sets the running flag, increments the session id and
     * starts a TalkbackThread, whose field initializer captures the new id on this thread.
     */
    public synchronized boolean startTalkback(TalkbackEffect talkbackEffect) {
        if (m_isTalkbackRunning) {
            return false;
        }
        m_talkbackEffect = talkbackEffect;
        m_talkbackPcmBuffer.clear();
        m_isTalkbackRunning = true;
        m_talkbackSessionId++;
        Thread talkbackThread = new Thread(new TalkbackThread(), "TalkbackThread");
        talkbackThread.start();
        return true;
    }

    /**
     * Same as the public overload, but keeps the current m_talkbackEffect. The thread reads the
     * effect for every G711 frame, so setTalkbackEffect also changes it mid-session.
     */
    synchronized boolean startTalkback() {
        if (m_isTalkbackRunning) {
            return false;
        }
        m_talkbackPcmBuffer.clear();
        m_isTalkbackRunning = true;
        m_talkbackSessionId++;
        Thread talkbackThread = new Thread(new TalkbackThread(), "TalkbackThread");
        talkbackThread.start();
        return true;
    }

    /**
     * Only clears the running flag. The thread notices once less than a full frame is buffered,
     * sends what remains and the stop packet, then exits. Resetting m_processFirstAudioFrame makes
     * the next decoded incoming frame re-anchor the jitter timing and run processFirstAudioFrame
     * again.
     */
    public synchronized void stopTalkback() {
        if (m_isTalkbackRunning) {
            m_isTalkbackRunning = false;
            m_processFirstAudioFrame = false;
        }
    }

    boolean isTalkbackRunning() {
        return m_isTalkbackRunning;
    }

    TalkbackEffect getTalkbackEffect() { return m_talkbackEffect; }

    void setTalkbackEffect(TalkbackEffect talkbackEffect) { m_talkbackEffect = talkbackEffect; }

    public void setAudioPlayerRecorderListener(AudioPlayer.AudioRecorderListener audioRecorderListener) {
        this.audioRecorderListener = audioRecorderListener;
    }

    /**
     * Dropping the buffer makes processAudioData allocate a new one, sized for the codec, on the
     * next frame.
     */
    void destroyAVDecoders() {
        m_decompBufferByte = null;
    }



    /**
     * Starts from the codec for getCodec() and overrides it from the speaker capabilities,
     * preferring OPUS over G711U when both are listed. With no device, capabilities, speaker
     * capabilities or codec list, or a list holding neither codec, the result stays the getCodec()
     * codec.
     */
    public Device.AudioCodec talkbackCodec() {
        Device.AudioCodec theCodec = Device.AudioCodec.codecForValue(getCodec());
        if (m_currentDevice != null) {
            DeviceCapabilities caps = this.m_currentDevice.getCapabilities();
            if (caps != null) {
                SpkCapabilities spkCaps = caps.getSpeakerCapabilities();
                if (spkCaps != null) {
                    List<Device.AudioCodec> list = spkCaps.getCodecList();
                    if (list != null) {
                        if (list.contains(Device.AudioCodec.OPUS))
                            theCodec = Device.AudioCodec.OPUS;
                        else if (list.contains(Device.AudioCodec.G711U))
                            theCodec = Device.AudioCodec.G711U;
                    }
                }
            }
        }

        return theCodec;
    }

    /**
     * Chooses the transport by m_establishedConnType, using the values named in the branch
     * comments (2, 8 or 9, 10, and 0). Returns false when the matching connection object is null,
     * when the type has no branch, or when the send reports failure.
     */
    public boolean  sendTalkback(byte[] rawData, int offset, int size) {
        boolean ok = false;
        if (m_establishedConnType == 2) // P2P direct
        {
            if (sscpP2PDirectConnection != null)
            {
                ok = sscpP2PDirectConnection.Send(rawData, offset, size);
            }
        }
        else if ((m_establishedConnType == 8)
                || (m_establishedConnType == 9)) // RTP
        {
            if (sscpRtpConnection != null)
            {
                ok = sscpRtpConnection.send(rawData, offset, size);
            }
        }
        else if (m_establishedConnType == 10) // Server relay
        {
            if (sscpRtpServerRelayConnection != null)
            {
                ok = sscpRtpServerRelayConnection.send(rawData, offset, size);
            }
        }
        else if (m_establishedConnType == 0) // CM
        {
            if (ConnectionManager.getInstance() != null)
            {
                ok = ConnectionManager.getInstance().sendTalkbackData(rawData, offset, size);
            }
        }

        return ok;
    }

    /**
     * One talkback session. Start (command 7), stop (8) and data (9) packets share a layout: the
     * ASCII letters SDNK, the bytes 1, command, 1, 0, 0, a two-byte little-endian destination
     * length with the device alias, a four-byte little-endian content length, then a one-byte
     * stream id length and the stream id.
     */
    private class TalkbackThread implements Runnable {
        private final static int MAX_PACKET_SIZE = 65536;
        private final static int SAMPLE_RATE_8K = 8000;
        private final static int SAMPLE_RATE_16K = 16000;
        private final static int AUDIO_CAPTURE_PRE_BUFFERING_TIME_IN_MS = 120;

        private int mSeqId = 0;
        /**
         * Captured while the thread object is constructed inside startTalkback, after the id was
         * incremented. Comparing it with m_talkbackSessionId tells the loop whether a newer
         * session has replaced this one.
         */
        private final int mSessionId = m_talkbackSessionId;

        /**
         * Positions the assemblers skip, such as the end mark, are never written and keep whatever
         * the buffer held. For the start and stop buffers, which are built once per thread, that
         * is zero.
         */
        private byte[] mBufferStart = new byte[MAX_PACKET_SIZE];
        private byte[] mBufferStop = new byte[MAX_PACKET_SIZE];
        private byte[] mBufferData = new byte[MAX_PACKET_SIZE];
        private int mStartSize = 0;
        private int mStopSize = 0;
        private int mDataSize = 0;
        private String mDestinations;
        private String mStreamId;
        private byte mStreamIdSize;
        private int mSampleRate = SAMPLE_RATE_8K;

        /**
         * The content length counts the stream id, its length byte, two codec bytes, two
         * sample-rate bytes and four end-mark bytes. Example: a 10-character alias and a
         * 13-character stream id give a content length of 22 and mStartSize 9+2+10+4+22 = 47.
         */
        private void assembleStart() {
            mStartSize = 0;
            int i = 0;
            // header
            mBufferStart[i++] = 'S';
            mBufferStart[i++] = 'D';
            mBufferStart[i++] = 'N';
            mBufferStart[i++] = 'K';
            mBufferStart[i++] = 1;
            mBufferStart[i++] = 7;                      // cmd
            mBufferStart[i++] = 1;
            mBufferStart[i++] = 0;
            mBufferStart[i++] = 0;
            // destination
            short len = (short) (mDestinations.length());
            mBufferStart[i++] = (byte) (len);
            mBufferStart[i++] = (byte) (len>>8);
            if (len > 0) {
                System.arraycopy(mDestinations.getBytes(), 0, mBufferStart, i, len);
                i += len;
            }

            int len2 = mStreamId.length() + 1 + 2 + 2 + 4;
            // content
            mBufferStart[i++] = (byte) (len2);
            mBufferStart[i++] = (byte) (len2>>8);
            mBufferStart[i++] = (byte) (len2>>16);
            mBufferStart[i++] = (byte) (len2>>24);
            // stream id
            mBufferStart[i++] = (byte) (mStreamId.length());
            // mStreamIdSize was set in run from the same string, so this copies the whole id.
            System.arraycopy(mStreamId.getBytes(), 0, mBufferStart, i, mStreamIdSize);
            i += mStreamIdSize;
            // codec
            if (talkbackCodec() == Device.AudioCodec.OPUS)
                mBufferStart[i++] = (byte)16;
            else
                mBufferStart[i++] = (byte)1;
            // The codec byte before this one is taken from talkbackCodec at assembly time: 16 for
            // OPUS and 1 otherwise.
            mBufferStart[i++] = 0;
            // sample rate (not written)
            i += 2;
            // end mark (not written)
            i += 4;

            mStartSize = i;
        }

        /**
         * Same layout as the start packet, with command 8 and content made of only the stream id
         * and four end-mark bytes. A 13-character id gives a content length of 18.
         */
        private void assembleStop() {
            mStopSize = 0;
            int i = 0;
            // header
            mBufferStop[i++] = 'S';
            mBufferStop[i++] = 'D';
            mBufferStop[i++] = 'N';
            mBufferStop[i++] = 'K';
            mBufferStop[i++] = 1;
            mBufferStop[i++] = 8;                      // cmd
            mBufferStop[i++] = 1;
            mBufferStop[i++] = 0;
            mBufferStop[i++] = 0;
            // destination
            short len = (short) (mDestinations.length());
            mBufferStop[i++] = (byte) (len);
            mBufferStop[i++] = (byte) (len>>8);
            if (len > 0) {
                System.arraycopy(mDestinations.getBytes(), 0, mBufferStop, i, len);
                i += len;
            }
            // content
            int len2 = mStreamId.length() + 1 + 4;
            mBufferStop[i++] = (byte) (len2);
            mBufferStop[i++] = (byte) (len2>>8);
            mBufferStop[i++] = (byte) (len2>>16);
            mBufferStop[i++] = (byte) (len2>>24);
            // stream id
            mBufferStop[i++] = (byte) (mStreamId.length());
            System.arraycopy(mStreamId.getBytes(), 0, mBufferStop, i, mStreamIdSize);
            i += mStreamIdSize;
            // end mark (not written)
            i += 4;

            mStopSize = i;
        }

        /**
         * Builds one data packet in mBufferData. The content is the stream id, a four-byte
         * little-endian sequence number, a four-byte little-endian audio length, the audio, and
         * four end-mark bytes. Example: 160 G711 bytes with a 13-character id give a content
         * length of 13+1+4+4+160+4 = 186.
         */
        private void assembleData(byte[] rawData, int rawDataLen) {
            mDataSize = 0;
            int i = 0;

            // header
            mBufferData[i++] = 'S';
            mBufferData[i++] = 'D';
            mBufferData[i++] = 'N';
            mBufferData[i++] = 'K';
            mBufferData[i++] = 1;
            mBufferData[i++] = 9;                      // cmd
            mBufferData[i++] = 1;
            mBufferData[i++] = 0;
            mBufferData[i++] = 0;

            // destination
            short len = (short) (mDestinations.length());
            mBufferData[i++] = (byte) (len);
            mBufferData[i++] = (byte) (len>>8);
            if (len > 0) {
                System.arraycopy(mDestinations.getBytes(), 0, mBufferData, i, len);
                i += len;
            }

            // content
            int len2 = mStreamId.length() + 1 + 4 + 4 + rawDataLen + 4;
            mBufferData[i++] = (byte) (len2&0xFF);
            mBufferData[i++] = (byte) ((len2 >> 8)&0xFF);
            mBufferData[i++] = (byte) ((len2 >> 16)&0xFF);
            mBufferData[i++] = (byte) ((len2 >> 24)&0xFF);
            // stream id
            mBufferData[i++] = (byte) (mStreamId.length());
            System.arraycopy(mStreamId.getBytes(), 0, mBufferData, i, mStreamIdSize);
            i += mStreamIdSize;

            // sequence id
            mBufferData[i++] = (byte) (mSeqId&0xFF);
            mBufferData[i++] = (byte) ((mSeqId >> 8)&0xFF);
            mBufferData[i++] = (byte) ((mSeqId >> 16)&0xFF);
            mBufferData[i++] = (byte) ((mSeqId >> 24)&0xFF);
            // The sequence number starts at 0 for each thread and rises by one per data packet,
            // including the final one.
            mSeqId++;
            // audio raw data
            mBufferData[i++] = (byte) (rawDataLen&0xFF);
            mBufferData[i++] = (byte) ((rawDataLen >> 8)&0xFF);
            mBufferData[i++] = (byte) ((rawDataLen >> 16)&0xFF);
            mBufferData[i++] = (byte) ((rawDataLen >> 24)&0xFF);
            System.arraycopy(rawData, 0, mBufferData, i, rawDataLen);
            i += rawDataLen;
            // end mark (not written)
            i += 4;

            mDataSize = i;
        }

        /**
         * Returns the index at which padding may be inserted into a G711 frame, or -1. A byte
         * counts as silent when the low seven bits of its complement are below silenceFillLevel.
         * For each silent byte i, silent bytes are counted from i to the end of the frame, not
         * only in an unbroken run; c starts at 1 and i itself is counted again.
         */
        private int findSilentSample(byte[] pcmBuffer, int pcmBufferLen) {
            int discardFromIndex = -1;
            int maxDiscardSamples = 80; // corresponds to 10ms for 8k/8byte
            int silenceFillLevel = 0x1F;


            // Detect silence sample
            for (int i = 0; i < pcmBufferLen; i++) {
                int vol = (~pcmBuffer[i]) & 127;
                if (vol < silenceFillLevel) {
                    // Count the silence samples from here on
                    int c = 1;
                    for (int j = i; j < pcmBufferLen; j++) {
                        vol = (~pcmBuffer[j]) & 127;
                        if (vol < silenceFillLevel) {
                            if (++c > maxDiscardSamples) {
                                break;
                            }
                        }
                    }
                    // Got the first silence sample index
                    if (c <= maxDiscardSamples && c != pcmBufferLen) {
                        // Example: in a 160-byte frame whose only silent bytes are 100 to 159, i =
                        // 100 gives c = 61, which is neither above 80 nor 160, so the search moves
                        // on; later i give less, and the result is -1. A fully silent frame
                        // reaches 81 at i = 0 and returns 0.
                        continue;
                    }
                    discardFromIndex = i;
                    break;
                }
            }

            return discardFromIndex;
        }

        private final Object m_missedSamplesLock = new Object();

        /**
         * Minion bookkeeping: for every 480 samples sent, 160 samples of padding become due.
         * Padding is inserted once at least one frame's worth is due, and at most five frames'
         * worth at a time.
         */
        private final static int MINION_CHECK_MISSED_SAMPLES_COUNT = 480; // Check missed samples (multiple of samples per block)
        private final static int MINION_MISSED_SAMPLES_ADD_COUNT	= 160; // Add missed samples count per check
        private final static int MINION_DEFAULT_PADDING_FRAME_COUNT = 1;
        private final static int MINION_MAX_PADDING_FRAME_COUNT = 5;
        private final static int SAMPLE_RATE_MINION	= 6000;

        /**
         * The sequence number advances whether or not the send succeeds.
         */
        private void sendAudioData(byte[] audioData, int dataLen) {
            assembleData(audioData, dataLen);
            sendTalkback(mBufferData, 0, mDataSize);
        }

        /**
         * Sleeps until about 120 ms of capture should be queued, judged from the bytes already
         * buffered at 2 bytes per sample. Example at 16000 Hz: 32000 bytes per second, so 1600
         * buffered bytes are 50 ms and it sleeps 70 ms; with 120 ms or more queued it returns at
         * once. The buffer is not rechecked after sleeping.
         */
        private void doPreBuffering() {
            long dataSizeInBuffer = m_talkbackPcmBuffer.getDataLen();
            long bytesPerSecond = 2L * mSampleRate;
            long timeInMilliseconds = (dataSizeInBuffer * 1000) / bytesPerSecond;
            long needToSleepInMilliseconds = AUDIO_CAPTURE_PRE_BUFFERING_TIME_IN_MS - timeInMilliseconds;
            if (needToSleepInMilliseconds > 0) {
                try {
                    Thread.sleep(needToSleepInMilliseconds);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Sets up codec and timing from the current device, pre-buffers, and sends the start
         * packet. It then loops: each full frame read from m_talkbackPcmBuffer is encoded and sent
         * at one frame per packet duration. On underrun it pre-buffers again. Once the session is
         * stopped or replaced, it sends the remainder and the stop packet, then exits.
         */
        @Override
        public void run() {
            LogUtils.println(TAG, "TalkbackThread start");

            // Initialize parameters
            final Device currentDevice = m_currentDevice;
            // Without a device there is nothing to send to. The running flag is cleared only if no
            // newer session has started, so a replacement session's flag is left alone.
            if (currentDevice == null) {
                LogUtils.println(TAG, "TalkbackThread: no current device");
                synchronized (AudioConnectionManager.this) {
                    if (mSessionId == m_talkbackSessionId) {
                        m_isTalkbackRunning = false;
                    }
                }
                return;
            }
            mDestinations = currentDevice.getDeviceAlias();
            mStreamId = String.valueOf(System.currentTimeMillis());
            mStreamIdSize = (byte) (mStreamId.length());
            Device.AudioCodec codec = talkbackCodec();
            boolean isRtp = currentDevice.getCapabilities().getCamCapabilities().isRtpSupported();
            // G711 without RTP is sent in longer packets
            int packetDurationMs;
            if (!isRtp && codec == Device.AudioCodec.G711U) {
                packetDurationMs = 128;
            } else {
                packetDurationMs = 20;
            }
            MediaWrapper opusEncoder = null;
            if (codec == Device.AudioCodec.OPUS)
            {
                // Opus switches the capture rate to 16000 Hz; every other codec stays at 8000 Hz.
                // The encoder is created per session and destroyed when the session ends.
                mSampleRate = SAMPLE_RATE_16K;
                // Initialize OPUS converter
                opusEncoder = new MediaWrapper(2);
                opusEncoder.InitOpusAudio(true, mSampleRate, 1, packetDurationMs);
            }
            // Examples: G711U without RTP uses 128 ms, so 8000*2*128/1000 = 2048 PCM bytes, or
            // 1024 samples. G711U with RTP uses 20 ms, giving 320 bytes. Opus at 16000 Hz and 20
            // ms gives 640 bytes.
            int frameSizeInBytes = mSampleRate * 2 * packetDurationMs / 1000;
            final boolean isFullDuplex = currentDevice.getCapabilities().getSpeakerCapabilities().isFullDuplex();

            // Devices that are not full duplex have the incoming-data timer paused while talking;
            // it is restarted after the stop packet.
            if (!isFullDuplex) {
                stopDataReceiveTimer();
            }

            // Waits for about 120 ms of queued audio before the start packet, so the loop begins
            // with frames to send.
            doPreBuffering();
            // Start packet
            assembleStart();
            sendTalkback(mBufferStart, 0, mStartSize);

            // With RTP, one packet duration passes between the start packet and the first data
            // packet.
            if (isRtp) {
                try {
                    Thread.sleep(packetDurationMs);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Pacing is measured from here: the loop compares elapsed time with packets sent
            // multiplied by the packet duration.
            long payloadStartTime = System.currentTimeMillis();
            // Send audio data
            byte[] srcBuffer = new byte[frameSizeInBytes];
            byte[] opusBuffer = new byte[frameSizeInBytes];
            int srcSamples = frameSizeInBytes / 2;
            byte[] g711Buffer = new byte[srcSamples];
            // Minion
            long srcCheckCount = 0;
            long packetProcessedCounter = 0;
            long checkTotalSamples = 0;
            long addSamplesCount = 0;

            while (true) {
                // A frame is taken only while this thread's session is current and a full frame
                // can be read. Anything less sends control to the else branch, which either ends
                // the session or pre-buffers again.
                if (mSessionId == m_talkbackSessionId && m_talkbackPcmBuffer.read(srcBuffer, true) == frameSizeInBytes) {
                    // The Opus output length from encodePcmToOpus is used directly as the packet's
                    // audio length.
                    if (opusEncoder != null) {
                        // Encode speaker data and send it
                        sendAudioData(opusBuffer, opusEncoder.encodePcmToOpus(srcBuffer, 0, frameSizeInBytes, opusBuffer, 0, frameSizeInBytes));
                    } else if (codec == Device.AudioCodec.G711U) {
                        // Encoding PCM to G711
                        G711.encode(srcBuffer, 0, g711Buffer, 0, srcSamples, 0);

                        int divFactor;
                        byte[] newMinionBuffer;
                        if (m_talkbackEffect == TalkbackEffect.MINION) {
                            long frameSamples;
                            synchronized (m_missedSamplesLock) {
                                frameSamples = srcSamples;
                                srcCheckCount += frameSamples;
                                // Check missed samples
                                long checkTimesteps = (srcCheckCount - checkTotalSamples) / MINION_CHECK_MISSED_SAMPLES_COUNT;
                                // Example at 160 samples per frame: after frames 1 and 2,
                                // srcCheckCount is 160 and then 320, with no step. After frame 3
                                // it is 480, one step, so addSamplesCount rises by 160 and
                                // checkTotalSamples reaches 480. One frame of padding thus becomes
                                // due every three frames.
                                addSamplesCount += MINION_MISSED_SAMPLES_ADD_COUNT * checkTimesteps;
                                checkTotalSamples += checkTimesteps * MINION_CHECK_MISSED_SAMPLES_COUNT;
                            }
                            // Check silence sample
                            synchronized (m_missedSamplesLock) {
                                // Example: with 320 samples due and 160 per frame, divFactor is 2
                                // and 320 padding bytes are needed. If a silent position is found
                                // at 40, the new 480-byte buffer holds bytes 0 to 39, then 320
                                // bytes of 0xFF, then the original bytes 40 to 159, and 320 is
                                // taken off addSamplesCount. With no silent position, the padding
                                // stays due and the frame is sent unchanged.
                                if (addSamplesCount >= srcSamples * MINION_DEFAULT_PADDING_FRAME_COUNT) {
                                    divFactor = (int) (addSamplesCount / frameSamples);
                                    if (divFactor > MINION_MAX_PADDING_FRAME_COUNT) {
                                        divFactor = MINION_MAX_PADDING_FRAME_COUNT;
                                    }

                                    int neededSamplesToFillFrame = srcSamples * divFactor;
                                    int discardFromIndex = findSilentSample(g711Buffer, srcSamples);

                                    if (discardFromIndex != -1) {
                                        addSamplesCount -= neededSamplesToFillFrame;
                                        newMinionBuffer = new byte[srcSamples + neededSamplesToFillFrame];
                                        // populate from original buffer, all frames up to the point we are introducing the silence
                                        if (discardFromIndex > 0) {
                                            System.arraycopy(g711Buffer, 0, newMinionBuffer, 0, discardFromIndex);
                                        }
                                        int injectedSilenceEnd = neededSamplesToFillFrame + discardFromIndex;
                                        // populate space in buffer with the synthetic muted data
                                        Arrays.fill(newMinionBuffer, discardFromIndex, injectedSilenceEnd, (byte) 0xFF);
                                        // populate the rest with the original samples
                                        System.arraycopy(g711Buffer, discardFromIndex, newMinionBuffer, injectedSilenceEnd, (srcSamples - discardFromIndex));
                                    } else {
                                        newMinionBuffer = null; // now send the real buffer normally
                                    }
                                } else {
                                    divFactor = 1;
                                    newMinionBuffer = null; // now send the real buffer normally
                                }
                            }
                        } else {
                            divFactor = 1;
                            newMinionBuffer = null;
                        }

                        if (newMinionBuffer != null) {
                            sendAudioData(newMinionBuffer, newMinionBuffer.length);
                            try {
                                // The thread sleeps for every frame the padded packet covers and
                                // counts them as processed. The pacing sleep and increment below
                                // still follow, so a padded packet advances the counter by
                                // divFactor+1.
                                Thread.sleep((long) packetDurationMs * divFactor);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            packetProcessedCounter += divFactor;
                        } else {
                            sendAudioData(g711Buffer, srcSamples);
                        }
                    }

                    // keep the sending rate at one packet per packet duration
                    long timeElapsed = System.currentTimeMillis() - payloadStartTime;
                    // Example with 20 ms packets: after 5 packets the schedule is at 100 ms. If
                    // 110 ms have elapsed, the thread is 10 ms behind and sleeps 10 ms. If only 90
                    // ms have elapsed, it is not behind and sleeps the full 20 ms. A whole packet
                    // or more behind means no sleep at all, so the loop catches up.
                    long timeBehind = timeElapsed - packetProcessedCounter * packetDurationMs;
                    if (timeBehind < 0) {
                        timeBehind = 0;
                    }
                    long sleepTime = packetDurationMs - timeBehind;
                    if (sleepTime > 0) {
                        try {
                            Thread.sleep(sleepTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    packetProcessedCounter++;
                } else {
                    // The loop ends when a newer session has started, or when the flag is cleared
                    // and less than a full frame is buffered. Full frames still queued after
                    // stopTalkback are sent first.
                    if (!m_isTalkbackRunning || mSessionId != m_talkbackSessionId) {
                        // Last frame
                        if (codec == Device.AudioCodec.OPUS) {
                            // The final Opus frame is the leftover PCM, read only if this session
                            // is still current, padded with zeros to a full frame and encoded.
                            if (opusEncoder != null) {
                                // Fill 0 data into rest of srcBuffer
                                Arrays.fill(srcBuffer, (byte) 0);
                                if (mSessionId == m_talkbackSessionId) m_talkbackPcmBuffer.read(srcBuffer, false);
                                // Encode speaker data
                                int outputLen = opusEncoder.encodePcmToOpus(srcBuffer, 0, frameSizeInBytes, opusBuffer, 0, frameSizeInBytes);
                                LogUtils.println(TAG, "TalkbackThread: last opus dataLen="+outputLen);
                                sendAudioData(opusBuffer, outputLen);
                            }
                        } else {
                            // For G711, up to one frame is read without requiring a full one, and
                            // only the samples read are encoded. A superseded session reads
                            // nothing and sends a data packet with no audio.
                            int lastSamples = (mSessionId == m_talkbackSessionId) ? m_talkbackPcmBuffer.read(srcBuffer, 0, frameSizeInBytes, false) / 2 : 0;
                            G711.encode(srcBuffer, 0, g711Buffer, 0, lastSamples, 0);
                            sendAudioData(g711Buffer, lastSamples);
                        }

                        // Stop packet
                        assembleStop();
                        // The stop packet is sent on every exit from the loop, including when a
                        // newer session has taken over.
                        sendTalkback(mBufferStop, 0, mStopSize);
                        if (!isFullDuplex) {
                            startDataReceiveTimer();
                        }
                        // Release encoder
                        if (opusEncoder != null) {
                            opusEncoder.Destroy();
                        }
                        LogUtils.println(TAG, "TalkbackThread: exit");
                        return;
                    }
                    LogUtils.println(TAG, "TalkbackThread: no enough data, need to do pre-buffering, dataLen=" + m_talkbackPcmBuffer.getDataLen());
                    // Pre-buffering audio data
                    doPreBuffering();
                    // The session is still running but short of data. After pre-buffering, the
                    // pacing baseline restarts, so the pause is not made up by sending frames back
                    // to back.
                    payloadStartTime = System.currentTimeMillis();
                    packetProcessedCounter = 0;
                }
            }
        }

    }

}
