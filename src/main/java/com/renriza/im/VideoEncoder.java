/*
 * Encodes queued frames to H.264 with an Android MediaCodec running in asynchronous callback mode.
 * Callers add frames with encode and call start, which configures and starts the codec. From then
 * on, the codec's input callback takes the oldest queued frame, converts it to NV12 and copies it
 * into the codec's input image. The output callback keeps the codec config data, places it in
 * front of each key frame, and passes every finished frame to the listener. The caller thread and
 * the callback thread share the frame queue; the callbacks also share the config bytes and the
 * first timestamp, and stop releases the codec.
 */
package com.renriza.im;

import android.graphics.ImageFormat;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaFormat;

import com.renriza.mobilesdk.DecodedVideoFrameData;
import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.SdkConfig;
import com.renriza.mobilesdk.VideoColorSpace;
import com.renriza.mobilesdk.VideoFrameData;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Vector;

public class VideoEncoder {

    private MediaCodec mediaEncoder;
    private VideoEncoderListener encoderListener;
    private boolean running;

    private int width;
    private int height;
    private long lastPts;
    private byte[] codecConfigData;

    public static final String TAG = "VideoEncoder";
    public static final int ENCODER_TYPE_H264 = 1;

    /**
     * A Vector is used because encode adds frames on the caller's thread while the codec callback
     * removes them on its own thread. The queue has no size limit, so frames pile up if the codec
     * consumes them more slowly than they arrive.
     */
    private Vector<DecodedVideoFrameData> videoFrameBuf = new Vector<DecodedVideoFrameData>();

    public VideoEncoder(VideoEncoderListener listener) {
        // Without an application context the constructor returns early, so the listener stays
        // null.
        if (SdkConfig.getAppContext() == null) {
            return;
        }

        encoderListener = listener;
        running = false;
    }

    public void encode(DecodedVideoFrameData videoFrameData) {
        videoFrameBuf.add(videoFrameData);
    }

    /**
     * While running, repeated calls return true without reconfiguring, so the width and height
     * from the first successful start stay in effect.
     */
    public boolean start(int width, int height) {
        if (!running) {
            running = startEncoder(ENCODER_TYPE_H264, width, height);
        }

        return running;
    }

    public void stop() {
        running = false;
        releaseEncoder();
    }

    private void releaseEncoder() {
        if (mediaEncoder != null) {
            try {
                mediaEncoder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The codec is released and the reference dropped even if stop fails.
                mediaEncoder.release();
                mediaEncoder = null;
            }
        }
    }

    /**
     * The format asks for 512000 bit/s, 25 fps and a key frame every second. The flexible YUV420
     * color format is why input is written through getInputImage rather than a raw ByteBuffer. If
     * any step throws, the partly built codec is released and false is returned.
     */
    private boolean startEncoder(int encoderType, int width, int height) {
        this.width = width;
        this.height = height;

        if (encoderType == ENCODER_TYPE_H264) {
            try {
                mediaEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
                format.setInteger(MediaFormat.KEY_BIT_RATE, 512000);
                format.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, CodecCapabilities.COLOR_FormatYUV420Flexible);
                format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

                mediaEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                mediaEncoder.setCallback(new VideoEncodeCallBack());
                mediaEncoder.start();

                return true;
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                releaseEncoder();
                return false;
            }
        } else {
            return false;
        }
    }

    private class VideoEncodeCallBack extends MediaCodec.Callback {

        @Override
        public void onInputBufferAvailable(MediaCodec mediaCodec, int i) {
            // A buffer is queued even when no frame was filled, with size 0. This hands it back to
            // the codec, which offers it again later, so the queue is polled roughly every 5 ms.
            DecodedVideoFrameData videoFrameData;
            Image inputImage;
            int bufSize = 0;

            if (videoFrameBuf.size() > 0) {
                try {
                    // Removing index 0 takes frames in the order they were added.
                    videoFrameData = videoFrameBuf.remove(0);
                    inputImage = mediaCodec.getInputImage(i);
                    bufSize = fillInputImage(inputImage, videoFrameData);
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // The first callback stores its time and uses pts 0; later calls give microseconds
            // since that first time, because lastPts is never updated again. For example, a first
            // call at 1000000 µs gives 0, and a call at 1040000 µs gives 40000.
            long presentationTimeUs = System.nanoTime() / 1000;
            long pts = 0;
            if (lastPts != 0) {
                pts = presentationTimeUs - lastPts;
            } else {
                lastPts = presentationTimeUs;
            }

            try {
                mediaCodec.queueInputBuffer(i, 0, bufSize, pts, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onOutputBufferAvailable(MediaCodec mediaCodec, int i, MediaCodec.BufferInfo bufferInfo) {
            // Config buffers are stored, not delivered. Frames that arrive before any config data
            // are dropped because videoData stays null.
            ByteBuffer outputBuffer;
            byte[] videoData = null;
            boolean isKeyFrame = false;
            VideoFrameData videoFrameData = null;

            try {
                outputBuffer = mediaCodec.getOutputBuffer(i);
                outputBuffer.position(bufferInfo.offset);

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    codecConfigData = new byte[bufferInfo.size];
                    outputBuffer.get(codecConfigData);
                } else {
                    if (codecConfigData != null) {
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
                            // Key frames are sent with the codec config data in front of them
                            isKeyFrame = true;
                            // A 30-byte config block and a 5000-byte key frame give a 5030-byte
                            // array, with the config bytes first.
                            videoData = new byte[codecConfigData.length + bufferInfo.size];
                            System.arraycopy(codecConfigData, 0, videoData, 0, codecConfigData.length);
                            outputBuffer.get(videoData, codecConfigData.length, bufferInfo.size);
                        } else {
                            videoData = new byte[bufferInfo.size];
                            outputBuffer.get(videoData);
                        }
                    }
                }

                if (videoData != null) {
                    videoFrameData = new VideoFrameData(videoData, 0, videoData.length, Device.Codec.H264.getValue(), width, height, 0, isKeyFrame);
                }
                mediaCodec.releaseOutputBuffer(i, false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The listener runs after the output buffer has been handed back to the codec and
            // outside the try block, so exceptions the listener throws are not caught here.
            if (videoFrameData != null) {
                encoderListener.encodedVideoData(videoFrameData);
            }
        }

        @Override
        public void onOutputFormatChanged(MediaCodec mediaCodec, MediaFormat mediaFormat) {
            LogUtils.println(TAG, "VideoEncodeCallBack.onOutputFormatChanged, format=" + mediaFormat);
        }

        @Override
        public void onError(MediaCodec mediaCodec, MediaCodec.CodecException e) {
            LogUtils.println(TAG, "VideoEncodeCallBack.onError, e=" + e.getMessage());
        }
    }

    /**
     * Returns the number of bytes the frame occupies in NV12, or 0 if the image is not YUV_420_888
     * or conversion fails. The image is closed after writing in both cases.
     */
    private int fillInputImage(Image inputImage, DecodedVideoFrameData videoFrameData) {
        int bufSize = 0;
        try {
            Image.Plane[] planes = inputImage.getPlanes();
            Image.Plane planeY = planes[0];
            Image.Plane planeU = planes[1];
            Image.Plane planeV = planes[2];
            ByteBuffer bufferY = planeY.getBuffer();
            ByteBuffer bufferU = planeU.getBuffer();
            ByteBuffer bufferV = planeV.getBuffer();

            byte[] yuv = null;
            if (inputImage.getFormat() == ImageFormat.YUV_420_888) {
                yuv = getYuvFromDecodedVideoFrameData(videoFrameData, VideoColorSpace.NV12);
            }

            if (yuv != null) {
                int w = videoFrameData.getWidth();
                int h = videoFrameData.getHeight();
                // In NV12 the w*h luma bytes come first, followed by interleaved U and V bytes. U
                // is therefore read from ySize with step 2, and V from ySize+1 with step 2.
                int ySize = w * h;
                copyPlane(bufferY, planeY, yuv, 0, 1, w, h);
                copyPlane(bufferU, planeU, yuv, ySize, 2, w / 2, h / 2);
                copyPlane(bufferV, planeV, yuv, ySize + 1, 2, w / 2, h / 2);
                bufSize = yuv.length;
            }

            inputImage.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bufSize;
    }

    /**
     * Each destination byte goes to row*rowStride + col*pixelStride, so one source layout fits
     * codecs whose planes are planar or interleaved. For a 640-wide frame, U at chroma row 1,
     * column 2 is read from ySize + (320+2)*2.
     */
    private static void copyPlane(ByteBuffer buffer, Image.Plane plane, byte[] src, int srcOffset, int srcPixelStride, int w, int h) {
        int rowStride = plane.getRowStride();
        int pixelStride = plane.getPixelStride();
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                buffer.put(row * rowStride + col * pixelStride, src[srcOffset + (row * w + col) * srcPixelStride]);
            }
        }
    }

    /**
     * Writes a whole converted frame into a byte-buffer input. Semi-planar input gets NV12 and
     * planar input gets I420; any other format writes nothing and returns 0.
     */
    private int fillInputBuffer(ByteBuffer buffer, int colorFormat, DecodedVideoFrameData videoFrameData) {
        int bufSize = 0;
        byte[] yuvData = null;

        if (colorFormat == CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
            yuvData = getYuvFromDecodedVideoFrameData(videoFrameData, VideoColorSpace.NV12);
        } else if (colorFormat == CodecCapabilities.COLOR_FormatYUV420Planar) {
            yuvData = getYuvFromDecodedVideoFrameData(videoFrameData, VideoColorSpace.I420);
        }

        if (yuvData != null) {
            try {
                buffer.put(yuvData);
                bufSize = yuvData.length;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return bufSize;
    }

    /**
     * YUV frames are returned unchanged whatever color space is requested. ARGB frames are
     * converted, and the result is null if the requested space is unsupported or the conversion
     * reports failure.
     */
    private byte[] getYuvFromDecodedVideoFrameData(DecodedVideoFrameData videoFrameData, VideoColorSpace outColorSpace) {
        if (outColorSpace != VideoColorSpace.NV12 && outColorSpace != VideoColorSpace.I420) {
            LogUtils.println(TAG, "getYuvFromDecodedVideoFrameData: Unsupported outColorSpace=" + outColorSpace.getValue());
            return null;
        }

        byte[] outYuvData;
        boolean success = true;
        int width = videoFrameData.getWidth();
        int height = videoFrameData.getHeight();

        if (!videoFrameData.isYuv()) {
            int[] argbData = videoFrameData.getArgbVideoFrameData();
            // 4:2:0 needs 1.5 bytes per pixel, so 640x480 gives 460800 bytes.
            outYuvData = new byte[(width * height * 3) >> 1];

            if (outColorSpace == VideoColorSpace.NV12) {
                success = MediaWrapper.convertArgbToNv12(width, height, argbData, outYuvData);
            } else if (outColorSpace == VideoColorSpace.I420) {
                success = MediaWrapper.convertArgbToI420(width, height, argbData, outYuvData);
            }
        } else {
            outYuvData = videoFrameData.getYuvVideoFrameData();
        }

        if (success) {
            return outYuvData;
        } else {
            return null;
        }
    }
}
