/*
 * Holds a private copy of one encoded video frame with its codec code, size in pixels and sequence
 * number, and settles at construction whether it is a keyframe. For H264 and MPEG4 the flag comes
 * from inspecting the copied bytes with VideoDecoder, MJPEG frames always count as keyframes, and
 * any other codec keeps the caller's keyFrame argument.
 */
package com.renriza.mobilesdk;

import com.renriza.im.VideoDecoder;

/**
 * Represents a frame of encoded video.
 *
 */
public class VideoFrameData {
    private byte[] mVideoFrameData = null;
    private int mVideoFormat = Device.Codec.UNKNOWN.getValue();
    private int mWidth = 0;
    private int mHeight = 0;
    private long mSeqNumber = 0;
    private boolean mIsKeyFrame = false;

    public VideoFrameData(byte[] videoData, int offset, int size, int videoFormat, int width, int height, long seqNumber, boolean keyFrame) {
        mVideoFrameData = new byte[size];
        // Copies only the size bytes starting at offset, so the caller may reuse its buffer
        // afterward; offset plus size past the end of videoData throws IndexOutOfBoundsException.
        System.arraycopy(videoData, offset, mVideoFrameData, 0, size);
        mVideoFormat = videoFormat;
        mWidth = width;
        mHeight = height;
        mSeqNumber = seqNumber;

        if (mVideoFormat == Device.Codec.H264.getValue()) {
            mIsKeyFrame = VideoDecoder.IsH264KeyFrame(mVideoFrameData);
        } else if (mVideoFormat == Device.Codec.MJPEG.getValue()) {
            mIsKeyFrame = true;
        } else if (mVideoFormat == Device.Codec.MPEG4.getValue()) {
            mIsKeyFrame = VideoDecoder.IsMpeg4KeyFrame(mVideoFrameData);
        } else {
            mIsKeyFrame = keyFrame;
        }
    }

    public final int getDataSize() {
        return (mVideoFrameData == null) ? 0 : mVideoFrameData.length;
    }

    public final int getHeight() {
        return mHeight;
    }

    public final long getSeqNumber() {
        return mSeqNumber;
    }

    public final int getVideoFormat() {
        return mVideoFormat;
    }

    /**
     * Returns the internal array itself, so writes by the caller change this frame.
     */
    public final byte[] getVideoFrameData() {
        return mVideoFrameData;
    }

    public final int getWidth() {
        return mWidth;
    }

    /**
     * Indicates whether this object is a keyframe.
     *
     * @return True if this object is a keyframe.
     */
    public final boolean isKeyFrame() {
        return mIsKeyFrame;
    }
}
