package com.renriza.mobilesdk;

/**
 * A class to hold decoded video frame data in YUV or ARGB format.
 */
public class DecodedVideoFrameData {
  /**
   * Only one of the two buffers is filled per instance, and mIsYuv says which one. The other
   * buffer stays null.
   */
  private int[] m_argbIntBuffer = null;
  private byte[] m_yuvByteBuffer = null;
  private boolean mIsYuv = true;
  private int mWidth = 0;
  private int mHeight = 0;
  /**
   * Stays at UNKNOWN (-1) only if a constructor passes -1.
   */
  private int mMediaFormat = Device.Codec.UNKNOWN.getValue();
  VideoColorSpace mColorSpace = VideoColorSpace.UNKNOWN;

  /**
   * Initializes an instance of the class with YUV data.
   * @param data buffer
   * @param offset data offset
   * @param length the length of valid data, from offset
   * @param width Width
   * @param height Height
   * @param mediaFormat The media format
   * @param colorSpace The color space of the data
   */
  public DecodedVideoFrameData(byte[] data,
                               int offset,
                               int length,
                               int width,
                               int height,
                               int mediaFormat,
                               VideoColorSpace colorSpace) {
    // Copies, so the caller may reuse data afterwards. offset plus length must fit inside data, or
    // arraycopy throws.
    initYuvBuffer(data, offset, length, width, height, mediaFormat, colorSpace);
  }

  /**
   * Initializes an instance of the class with YUV data. The buffer is assigned directly.
   * @param data buffer
   * @param width Width
   * @param height Height
   * @param mediaFormat The media format
   * @param colorSpace The color space of the data
   */
  public DecodedVideoFrameData(byte[] data,
                               int width,
                               int height,
                               int mediaFormat,
                               VideoColorSpace colorSpace) {
    // TODO: Need to check the correctness of this
    m_yuvByteBuffer = data;
    mIsYuv = true;
    mWidth = width;
    mHeight = height;
    mMediaFormat = mediaFormat;
    mColorSpace = colorSpace;
  }

  /**
   * Copies from offset 0.
   */
  @Deprecated
  public DecodedVideoFrameData(int[] data, int length, int width, int height, int mediaFormat) {
    // deprecated. method without offset should not be called.
    initArgbBuffer(data, 0, length, width, height, mediaFormat);
  }
  /**
   * Initializes an instance of the class with ARGB data.
   * @param data buffer
   * @param offset data offset
   * @param length the length of valid data, from offset
   * @param width Width
   * @param height Height
   * @param mediaFormat The media format
   */
  public DecodedVideoFrameData(int[] data, int offset, int length, int width, int height, int mediaFormat) {
    initArgbBuffer(data, offset, length, width, height, mediaFormat);
  }

  /**
   * Color space is always ARGB32 here, whatever the source was.
   */
  private void initArgbBuffer(int[] data, int offset, int length, int width, int height, int mediaFormat) {
    // length counts ints (pixels), not bytes. A full 640x480 frame needs 307200.
    m_argbIntBuffer = new int[length];
    System.arraycopy(data, offset, m_argbIntBuffer, 0, length);
    mIsYuv = false;
    mWidth = width;
    mHeight = height;
    mMediaFormat = mediaFormat;
    mColorSpace = VideoColorSpace.ARGB32;
  }

  /**
   * Initializes an instance of the class with ARGB data. The buffer is assigned directly.
   * @param data buffer
   * @param width Width
   * @param height Height
   * @param mediaFormat The media format
   */
  public DecodedVideoFrameData(int[] data, int width, int height, int mediaFormat) {
    // TODO: Needs to check the correctness of this
    m_argbIntBuffer = data;
    mIsYuv = false;
    mWidth = width;
    mHeight = height;
    mMediaFormat = mediaFormat;
    mColorSpace = VideoColorSpace.ARGB32;
  }

  private void initYuvBuffer(byte[] data, int offset, int length, int width, int height, int mediaFormat, VideoColorSpace colorSpace) {
    // A length of 0 gives an empty buffer. A negative length throws NegativeArraySizeException.
    m_yuvByteBuffer = new byte[length];
    System.arraycopy(data, offset, m_yuvByteBuffer, 0, length);
    mIsYuv = true;
    mWidth = width;
    mHeight = height;
    mMediaFormat = mediaFormat;
    mColorSpace = colorSpace;
  }

  /**
   * Gets the ARGB data.
   * @return The ARGB data
   */
  public final int[] getArgbVideoFrameData() {
    // Returns the internal array, not a copy, so writes to it change this frame. Null when isYuv()
    // is true.
    return m_argbIntBuffer;
  }

  public final VideoColorSpace getColorSpace() {
    return mColorSpace;
  }
  /**
   * Gets the height.
   * @return Height
   */
  public final int getHeight() {
    return mHeight;
  }

  /**
   * Gets the media format.
   * @return The media format
   */
  public final int getMediaFormat() {
    return mMediaFormat;
  }

  /**
   * Gets the width.
   * @return the width
   */
  public final int getWidth() {
    return mWidth;
  }

  /**
   * Gets the YUV data.
   * @return The YUV data
   */
  public final byte[] getYuvVideoFrameData() {
    // Returns the internal array, not a copy. Null when isYuv() is false.
    return m_yuvByteBuffer;
  }

  /**
   * Gets a value indicating whether the data is in YUV format.
   * @return Whether the data is in YUV format
   */
  public final boolean isYuv() {
    return mIsYuv;
  }
}
