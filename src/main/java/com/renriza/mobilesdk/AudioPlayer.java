/*
 * Full-duplex 16-bit mono audio for a voice connection. Capture and playback both run off position
 * notifications every 320 samples. Each capture notification reads one frame and hands it to the
 * recorder listener. Each playback notification pulls one frame from m_audioData, which write()
 * fills. Nothing opens until the first write(), which starts capture and then playback.
 * m_isRunning gates every callback, and m_isPrefill switches playback to silence after an underrun
 * until write() reports enough buffered data.
 */
package com.renriza.mobilesdk;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;

public class AudioPlayer implements android.media.AudioTrack.OnPlaybackPositionUpdateListener, AudioRecord.OnRecordPositionUpdateListener {

    /**
     * One frame is 320 samples, which is 640 bytes at two bytes per sample: 20 ms at 16 kHz or 40
     * ms at 8 kHz.
     */
    private final int AUDIO_FRAME_SIZE = 320;
    private final int AUDIO_FRAME_SIZE_IN_BYTES = 640;            // 320 samples
    /**
     * Playback buffer floor: 3200 bytes is 1600 samples, which is 100 ms at 16 kHz or 200 ms at 8
     * kHz.
     */
    private final int AUDIO_PLAYER_BUFFER_SIZE_IN_BYTES = 3200;
    private final int AUDIO_PREFILL_SIZE_IN_BYTES = 1920;         // 3*AUDIO_FRAME_SIZE_IN_BYTES

    /**
     * Queue between write(), which appends incoming audio, and the playback callback, which drains
     * it one frame at a time.
     */
    private final MutableByteBuffer m_audioData;
    /**
     * Reused for every playback frame. Capture instead allocates a fresh array per frame, so a
     * listener holding a frame is not overwritten by the next one.
     */
    private final byte[] m_frameBuffer = new byte[AUDIO_FRAME_SIZE_IN_BYTES];

    private android.media.AudioTrack m_audioTrack=null;
    private AudioRecord m_audioRecorder=null;
    private AcousticEchoCanceler m_aec=null;
    private NoiseSuppressor m_ns=null;
    private AutomaticGainControl m_agc=null;

    private final int m_sampleRate;
    private boolean m_isRunning=false;
    /**
     * True while playback outputs silence after an underrun. Only write() clears it.
     */
    private boolean m_isPrefill=false;

    public interface AudioRecorderListener {
        void onAudioRecorderData(byte[] data, int offset, int size);
    }
    private AudioRecorderListener recorderListener;

    /**
     * Nothing is opened here. is8k chooses between 8000 and 16000 Hz for both capture and
     * playback.
     */
    public AudioPlayer(boolean is8k, AudioRecorderListener recorderListener) {
        m_sampleRate = is8k?8000:16000;
        m_audioData = new MutableByteBuffer();
        this.recorderListener = recorderListener;
    }

    /**
     * The recorder listener is whatever the media connections service returns for this connection
     * id.
     */
    public AudioPlayer(boolean is8k, String connectionId){
        m_sampleRate = is8k?8000:16000;
        m_audioData = new MutableByteBuffer();
        this.recorderListener = SdkConfig.getInstance().getMediaConnectionsService().audioConnectionManager(connectionId);
    }


    /**
     * Must run after m_audioRecorder exists, because the effect attaches to its session. m_aec is
     * kept even when enabling fails, so stopAudioCapture still releases it.
     */
    private boolean enableAEC(){
        String res = "AudioPlayer: ";
        if (AcousticEchoCanceler.isAvailable()){
            AcousticEchoCanceler aec = AcousticEchoCanceler.create(m_audioRecorder.getAudioSessionId());
            m_aec = aec;
            int err = aec.setEnabled(true);
            if (err == 0) {
                res += "Enable AEC successfully";
            }else{
                res += "Enable AEC failed";
            }
            LogUtils.println(res);
            return err==0;
        }else{
            res += "AEC is not available on this device";
            LogUtils.println(res);
            return false;
        }
    }

    private boolean enableAGC(){
        String res = "AudioPlayer: ";
        if (AutomaticGainControl.isAvailable()){
            AutomaticGainControl agc = AutomaticGainControl.create(m_audioRecorder.getAudioSessionId());
            m_agc = agc;
            // Already-enabled AGC counts as success without calling setEnabled.
            if (agc.getEnabled()){
                res += "AGC enabled by default";
                LogUtils.println(res);
                return true;
            }
            int err = agc.setEnabled(true);
            if (err == 0) {
                res += "Enable AGC successfully";
            }else{
                res += "Enable AGC failed";
            }
            LogUtils.println(res);
            return err==0;
        }else{
            res += "AGC is not available on this device";
            LogUtils.println(res);
            return false;
        }
    }

    private boolean enableNS(){
        String res = "AudioPlayer: ";
        if (NoiseSuppressor.isAvailable()){
            NoiseSuppressor ns = NoiseSuppressor.create(m_audioRecorder.getAudioSessionId());
            m_ns = ns;
            int err = ns.setEnabled(true);
            if (err == 0) {
                res += "Enable NS successfully";
            }else{
                res += "Enable NS failed";
            }
            LogUtils.println(res);
            return err==0;
        }else{
            res += "NS is not available on this device";
            LogUtils.println(res);
            return false;
        }
    }

    /**
     * Capture starts first because playback is created on the recorder's session id. If playback
     * fails, capture is torn down so neither half is left running.
     */
    private  boolean start(){
        if (!startAudioCapture()){
            LogUtils.println("------ AudioPlayer, startAudioCapture failed");
            return false;
        }
        if (!startAudioPlayback()){
            LogUtils.println("------ AudioPlayer, startAudioPlayback failed");
            stopAudioCapture();
            return false;
        }
        return true;
    }

    private boolean startAudioCapture(){
        // Example: a platform minimum of 1280 bytes becomes 3 × 1280 = 3840; a minimum of 320 is
        // raised to 640 and becomes 1920.
        int minBufferSize = AudioRecord.getMinBufferSize(m_sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        minBufferSize =  Math.max(minBufferSize, AUDIO_FRAME_SIZE_IN_BYTES);
        minBufferSize = 3 * minBufferSize;
        m_audioRecorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, m_sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
        if (m_audioRecorder.getState() == AudioRecord.STATE_UNINITIALIZED) {
            LogUtils.println("AudioPlayer: Initialize AudioRecord failed");
            m_audioRecorder.release();
            m_audioRecorder = null;
            return false;
        }
        // Effect results are only logged; capture proceeds whether or not they enable.
        enableAEC();
        enableNS();
        enableAGC();
        m_audioRecorder.setRecordPositionUpdateListener(this);
        m_audioRecorder.setPositionNotificationPeriod(AUDIO_FRAME_SIZE);
        m_audioRecorder.startRecording();
        return true;
    }

    private boolean startAudioPlayback(){
        int minBufferSize = android.media.AudioTrack.getMinBufferSize(m_sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        LogUtils.println("------ AudioPlayer, sampleRate=" + m_sampleRate + ", minBufferSizeInBytes=" + minBufferSize);
        // Example: a platform minimum of 1280 bytes is raised to 3200; a minimum of 4096 is kept.
        if(minBufferSize<AUDIO_PLAYER_BUFFER_SIZE_IN_BYTES){
            LogUtils.println("------ AudioPlayer, change buffer size from "+minBufferSize+" to "+AUDIO_PLAYER_BUFFER_SIZE_IN_BYTES);
            minBufferSize = AUDIO_PLAYER_BUFFER_SIZE_IN_BYTES;
        }

        m_audioTrack = new android.media.AudioTrack(AudioManager.STREAM_MUSIC, m_sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize, android.media.AudioTrack.MODE_STREAM, m_audioRecorder.getAudioSessionId());
        if (m_audioTrack.getState() == android.media.AudioTrack.STATE_UNINITIALIZED) {
            LogUtils.println("AudioPlayer: Initialize AudioTrack failed");
            m_audioTrack.release();
            m_audioTrack = null;
            return false;
        }
        m_audioTrack.setPlaybackPositionUpdateListener(this);
        m_audioTrack.setPositionNotificationPeriod(AUDIO_FRAME_SIZE);
        // Queues a full buffer of zero samples before play(), so the track starts with data to
        // consume and its position notifications begin.
        byte[] emptyData = new byte[minBufferSize];
        m_audioTrack.write(emptyData, 0, emptyData.length);
        LogUtils.println("start audioPlayer");
        m_audioTrack.play();
        return true;
    }

    /**
     * stop() can throw IllegalStateException if recording never began. It is caught so release and
     * the effect cleanup still run.
     */
    private void stopAudioCapture(){
        if (m_audioRecorder != null) {
            try {
                m_audioRecorder.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            m_audioRecorder.release();
            m_audioRecorder = null;
        }
        if (m_aec != null) {
            m_aec.release();
            m_aec = null;
        }
        if (m_ns != null) {
            m_ns.release();
            m_ns = null;
        }
        if (m_agc != null) {
            m_agc.release();
            m_agc = null;
        }
    }

    private void stopAudioPlayback(){
        if (m_audioTrack != null) {
            try {
                m_audioTrack.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            m_audioTrack.release();
            m_audioTrack = null;
        }
    }

    public boolean is8K(){
        return m_sampleRate == 8000 ? true: false;
    }

    @Override
    public void onMarkerReached(AudioRecord audioRecord) {
    }

    @Override
    public void onPeriodicNotification(AudioRecord audioRecord){
        // Ignores notifications once stop() has cleared m_isRunning.
        if (!m_isRunning || audioRecord==null){
            return;
        }
        byte[] buffer = new byte[AUDIO_FRAME_SIZE_IN_BYTES];
        // Zero or negative results from read are dropped without reaching the listener.
        int readBytes = audioRecord.read(buffer, 0, AUDIO_FRAME_SIZE_IN_BYTES);
        if (readBytes > 0 && recorderListener != null) {
            recorderListener.onAudioRecorderData(buffer, 0, readBytes);
        }
    }

    @Override
    public void onMarkerReached(android.media.AudioTrack audioTrack) {
    }

    @Override
    public void onPeriodicNotification(android.media.AudioTrack audioTrack) {
        if (!m_isRunning || audioTrack==null){
            return;
        }

        boolean playSilent = false;
        // In normal mode one frame is taken from the buffer. A read of zero or less enters prefill
        // and plays silence from this frame on.
        if(!m_isPrefill) {
            int size = m_audioData.read(m_frameBuffer, 0, AUDIO_FRAME_SIZE_IN_BYTES, true);
            if (size <= 0) {
                m_isPrefill = true;
                playSilent = true;
                LogUtils.println("No enough data in AudioPlayer buffer, will start to prefill");
            }
        }else{
            playSilent = true;
        }

        if(playSilent){
            // Zeroes the shared frame buffer so a silent frame is written in place of stale audio.
            byte [] emptyData = new byte[AUDIO_FRAME_SIZE_IN_BYTES];
            System.arraycopy(emptyData, 0, m_frameBuffer, 0, AUDIO_FRAME_SIZE_IN_BYTES);
        }

        int result = audioTrack.write(m_frameBuffer, 0, AUDIO_FRAME_SIZE_IN_BYTES);
        // Short or failed writes are only logged, with no retry.
        if(result!=AUDIO_FRAME_SIZE_IN_BYTES){
            String error = " AudioTrack.Others";
            if(result==android.media.AudioTrack.ERROR_INVALID_OPERATION){
                error = " AudioTrack.ERROR_INVALID_OPER";
            }else if(result==android.media.AudioTrack.ERROR_BAD_VALUE){
                error = " AudioTrack.ERROR_BAD_VALUE";
            }
            LogUtils.println(error);
        }
    }

    /**
     * Safe to call repeatedly. Clearing m_isRunning first makes any callbacks that arrive during
     * teardown return early.
     */
    public void stop() {
        LogUtils.println("----AudioPlayer stop");
        if (!m_isRunning){
            return;
        }
        m_isRunning = false;
        stopAudioPlayback();
        stopAudioCapture();
    }

    /**
     * Starts lazily. If start() fails, every later call tries again, and data passed while not
     * running is discarded.
     */
    public void write(byte[] data, int offset, int size) {
        if (!m_isRunning) {
            m_isRunning = start();
        }
        if(!m_isRunning || data == null || size <= 0){
            return;
        }
        int ret = m_audioData.write(data, offset, size);
        // Example: after an underrun, playback stays silent until a write for which
        // m_audioData.write returns 1920 or more.
        if(m_isPrefill && ret >= AUDIO_PREFILL_SIZE_IN_BYTES){
            m_isPrefill = false;
        }
    }
}
