/*
 * Encodes raw PCM audio to AAC-LC with an Android MediaCodec run in asynchronous mode. encode
 * pushes PCM bytes into a CircleByteBuffer; the codec's input callback pulls exactly one input
 * buffer's worth at a time, and its output callback passes each encoded frame to the
 * AudioEncoderListener once codec config data has arrived. start must run before encode, because
 * it creates pcmBuffer, and stop releases the codec so a later start builds a new one.
 */
package com.renriza.im;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.SdkConfig;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class AudioEncoder
{
  public static final String       TAG = "AudioEncoder";
  public static final int          ENCODER_TYPE_AAC = 1;
  private static final int         AAC_FRAME_DURATION = 1024;
  
  private MediaCodec               mediaEncoder;
  private boolean                  running;
  private CircleByteBuffer         pcmBuffer;
  private AudioEncoderListener     encoderListener;
  private int                      aacFrameSizeInBytes;
  /**
   * Staging array sized to the codec input buffer's limit, so each read fills one whole buffer.
   */
  private byte[]                   pcmFrame;
  private byte[]                   codecConfigData;
  
  private class AudioEncodeCallBack extends MediaCodec.Callback
  {
    @Override
    public void onError(MediaCodec codec, MediaCodec.CodecException e)
    {
      LogUtils.println(TAG, "AudioEncodeCallBack.onError, e=" + e.getMessage());
    }
    
    @Override
    public void onInputBufferAvailable(MediaCodec codec, int index)
    {
      // Stays 0 when no full frame was ready, so the buffer goes back to the codec empty.
      int frameLength = 0;
      try
      {
        ByteBuffer byteBuffer = codec.getInputBuffer(index);
        if (byteBuffer == null)
        {
          return;
        }

        if (pcmFrame == null)
        {
          pcmFrame = new byte[byteBuffer.limit()];
        }
        if (pcmFrame.length != byteBuffer.limit())
        {
          pcmFrame = new byte[byteBuffer.limit()];
        }
        
        // getAll reads nothing unless a whole frame is queued, so partial frames never reach the
        // codec; otherwise the callback pauses 5 ms.
        if (pcmBuffer.getAll(pcmFrame))
        {
          byteBuffer.put(pcmFrame);
          frameLength = pcmFrame.length;
        }
        else
        {
          try
          {
            Thread.sleep(5);
          }
          catch (InterruptedException e)
          {
            e.printStackTrace();
          }
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      
      try
      {
        // Queued even when empty so the codec offers the buffer again; presentation time is always
        // 0 and no end-of-stream flag is sent.
        codec.queueInputBuffer(index, 0, frameLength, 0, 0);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    
    @Override
    public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info)
    {
      byte[] audioData = null;
      try
      {
        ByteBuffer byteBuffer = codec.getOutputBuffer(index);
        ((Buffer) byteBuffer).position(info.offset);
        // The config buffer is kept, not passed on, and output arriving before it is dropped. Any
        // buffer with the config flag set counts as config.
        if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0)
        {
          codecConfigData = new byte[info.size];
          byteBuffer.get(codecConfigData);
        }
        else if (codecConfigData != null)
        {
          audioData = new byte[info.size];
          byteBuffer.get(audioData);
        }
        
        codec.releaseOutputBuffer(index, false);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      
      if (audioData != null)
      {
        // Outside the try, so an exception from the listener is not caught here.
        encoderListener.encodedAudioData(audioData, ENCODER_TYPE_AAC);
      }
    }
    
    @Override
    public void onOutputFormatChanged(MediaCodec codec, MediaFormat format)
    {
      LogUtils.println(TAG, "AudioEncodeCallBack.onOutputFormatChanged, format=" + format);
    }
  }

  public AudioEncoder(AudioEncoderListener audioEncoderListener)
  {
    // Without an app context the constructor returns early and encoderListener stays null.
    if (SdkConfig.getAppContext() == null)
    {
      return;
    }
    
    encoderListener = audioEncoderListener;
    running = false;
  }
  
  private void releaseEncoder()
  {
    if (mediaEncoder != null)
    {
      try
      {
        mediaEncoder.stop();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      finally
      {
        mediaEncoder.release();
        mediaEncoder = null;
      }
    }
  }
  
  private boolean startEncoder(int encoderType, int samplesPerSecond, int numChannel)
  {
    if (encoderType == ENCODER_TYPE_AAC)
    {
      try
      {
        mediaEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        MediaFormat mediaFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, samplesPerSecond, numChannel);
        mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        // 128 kbit/s per channel at 44.1 kHz, scaled to the sample rate
        int bitRate = (int) ((long) samplesPerSecond * 128000 * numChannel / 44100);
        // The long cast stops samplesPerSecond * 128000 from overflowing int; 44100 Hz stereo
        // gives 256000 and 22050 Hz mono gives 64000.
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        mediaEncoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mediaEncoder.setCallback(new AudioEncodeCallBack());
        mediaEncoder.start();
        return true;
      }
      catch (IOException | RuntimeException e)
      {
        // A failure releases any partly built codec and returns false, which start stores in
        // running.
        e.printStackTrace();
        releaseEncoder();
        return false;
      }
    }
    else
    {
      return false;
    }
  }
  
  public void encode(byte[] data)
  {
    encode(data, 0, data.length);
  }
  
  public void encode(byte[] data, int offset, int length)
  {
    pcmBuffer.put(data, offset, length);
  }
  
  public boolean start(int samplesPerSecond, int numChannel)
  {
    // A repeated start while running returns true without rebuilding the queue or codec.
    if (!running)
    {
      // 2048 bytes per 8000 Hz of rate: 8000 Hz gives 2048 and 44100 Hz gives 11289 after integer
      // division; the queue starts at 320 frames and grows when put needs more.
      aacFrameSizeInBytes = samplesPerSecond * 2048 / 8000;
      pcmFrame = null;
      pcmBuffer = new CircleByteBuffer(aacFrameSizeInBytes * 320/*framesQueueSize*/);
      running = startEncoder(ENCODER_TYPE_AAC, samplesPerSecond, numChannel);
    }
    return running;
  }
  
  public void stop()
  {
    // Cleared first so the next start rebuilds the queue and codec.
    running = false;
    // mediaEncoder is released and cleared even if its stop fails.
    releaseEncoder();
  }
}
