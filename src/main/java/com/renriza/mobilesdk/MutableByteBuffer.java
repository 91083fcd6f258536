package com.renriza.mobilesdk;

/**
 * Data buffer that automatically adjust its size to meet the requirement 
 */
public class MutableByteBuffer {
    /**
     * The default capacity is 64 KiB.
     */
    private static final int DEFAULT_BUFFER_SIZE = 65536;
    
    ///--- buffer
    private int mBufferSize = DEFAULT_BUFFER_SIZE;
    /**
     * Ring buffer: the data starts at mReadOffset, runs mDataLen bytes and wraps at mBufferSize.
     * mWriteOffset sits just past the end of the data.
     */
    private byte[] mBuffer;
    private final Object mBufferLock = new Object();
    private int mReadOffset;
    private int mWriteOffset;
    private int mDataLen;
    
    /**
     * Default constructor
     */
    public MutableByteBuffer() {
        this(DEFAULT_BUFFER_SIZE);
    }
    
    public MutableByteBuffer(int bufferSize) {      
        // A non-positive size falls back to the default capacity.
        if (bufferSize > 0) {
            mBufferSize = bufferSize;
        }
        mBuffer = new byte[mBufferSize];
        
        mReadOffset = 0;
        mWriteOffset = 0;
        mDataLen = 0;
    }
    
    /**
     * Remove all the data from the buffer
     */
    public void clear() {
        synchronized (mBufferLock) {
            mReadOffset = 0;
            mWriteOffset = 0;
            mDataLen = 0;
        }
    }
    
    /**
     * Get length of the buffered data
     */
    public int getDataLen() {
        synchronized (mBufferLock) {
            return mDataLen;
        }
    }
    
    /**
     * Read data
     * 
     * @param bytes data buffer
     * @param startIndex where to start reading to your data buffer
     * @param count how many bytes to step into data buffer
     * @param isStrict if TRUE, only return entire request data
     * @return how much data copied
     */
    public final int read(byte[] bytes, int startIndex, int count, boolean isStrict) {
        
        // Invalid arguments return 0 and leave the state unchanged. The caller must leave room for
        // count bytes after startIndex.
        if (bytes == null || startIndex < 0 || count <= 0) {
            return 0;
        }
        
        synchronized (mBufferLock) {
            
            int copyLen = count;
            
            // In non-strict mode a short buffer yields a partial read, and an empty buffer yields
            // 0.
            if (mDataLen < count) {
                
                ///--- strict mode, but data is not fully back
                if (isStrict) {
                    
                    return 0;
                }
                
                ///--- not strict
                copyLen = mDataLen;
            }
            
            ///--- read to the end of buffer (still within buffer)
            if (mReadOffset + copyLen <= mBufferSize) {
                
                System.arraycopy(mBuffer, mReadOffset, bytes, startIndex, copyLen);
                mReadOffset += copyLen;
                
                ///--- reach end of buffer
                if (mReadOffset == mBufferSize) {
                    
                    mReadOffset = 0;
                }
            } else {
                ///--- read crossing end of buffer
                int copyLen1 = mBufferSize - mReadOffset;
                int copyLen2 = copyLen - copyLen1;
                System.arraycopy(mBuffer, mReadOffset, bytes, startIndex, copyLen1);
                System.arraycopy(mBuffer, 0, bytes, startIndex + copyLen1, copyLen2);
                // After a wrapped read, the next read starts right after the bytes taken from the
                // front.
                mReadOffset = copyLen2;
            }
            
            mDataLen -= copyLen;
            return copyLen;
        }
    }
    
    /**
     *  Read data
     * 
     * @param bytes
     * @return how much data request returned
     */
    public final int read(byte[] bytes, boolean isStrict) {
        
        // A null array throws NullPointerException here, before the check in the four-argument
        // form runs.
        return read(bytes, 0, bytes.length, isStrict);
    }
    
    /**
     * Write data
     * @param bytes byte buffer with actually data contents inside
     * @return how much data request saved
     */
    public final int write(byte[] bytes) {
        
        return write(bytes, 0, bytes.length);
    }
    
    /**
     * Write data
     * @param bytes byte buffer with actually data contents inside
     * @param start start position (0 for beginning)
     * @param count size 
     * @return how much data request saved
     */
    public final int write(byte[] bytes, int start, int count) {
        
        synchronized (mBufferLock) {
            
            if (bytes == null || start < 0 || count <= 0) {
                // Invalid input returns the current buffered length. The return value is always
                // the total held, never the count written.
                return mDataLen;
            }
            
            ///--- buffer is not large enough to hold the data
            if (mDataLen + count > mBufferSize) {
           
                // The wrapped contents are laid out flat first, so they can be copied to offset 0
                // of the new array.
                byte [] realData = new byte[mDataLen];
                ///--- (1) copy existing data to external byte array
                if (mReadOffset + mDataLen <= mBufferSize) {
                    
                    System.arraycopy(mBuffer, mReadOffset, realData, 0, mDataLen); 
                } else {
                    ///--- request data not fully located in this buffer
                    int copyLen1 = mBufferSize - mReadOffset;
                    System.arraycopy(mBuffer, mReadOffset, realData, 0, copyLen1);
                    int copyLen2 = mDataLen - copyLen1;
                    System.arraycopy(mBuffer, 0, realData, copyLen1, copyLen2);
                }
                
                ///--- (2) make current internal buffer larger
                int oldSize = mBufferSize;
                // Example: with 60000 bytes buffered in 65536 and 10000 arriving, the size becomes
                // 131072. With 200000 arriving, it becomes 131072 + 200000 = 331072.
                mBufferSize *= 2;
                ///--- doubling may still not be enough, so add the incoming size as well
                if (mDataLen + count > mBufferSize) {
                 
                    mBufferSize += count;
                }
                LogUtils.println("MutableByteBuffer: Increase buffer size from " +
                        oldSize + " -> " + mBufferSize);
                mBuffer = null;
                mBuffer = new byte[mBufferSize];
                
                ///--- (3) copy existing data back to larger internal buffer
                mReadOffset = 0;
                System.arraycopy(realData, 0, mBuffer, 0, mDataLen);
                // After growing, the data is contiguous from 0, so writing resumes at mDataLen.
                mWriteOffset = mDataLen;
            }
            
            ///--- data can be saved to local buffer
            ///--- write to the end of buffer (still within buffer)
            if (mWriteOffset + count <= mBufferSize) {
                
                System.arraycopy(bytes, start, mBuffer, mWriteOffset, count);
                mWriteOffset += count;
                
                ///--- reach end of buffer
                if (mWriteOffset == mBufferSize) {
                    
                    // The write offset wraps to 0 when the write ends exactly at the buffer end.
                    mWriteOffset = 0;
                }
            } else {
                ///--- write crossing end of buffer
                int copyLen1 = mBufferSize - mWriteOffset;
                int copyLen2 = count - copyLen1;
                System.arraycopy(bytes, start, mBuffer, mWriteOffset, copyLen1);
                System.arraycopy(bytes, start + copyLen1, mBuffer, 0, copyLen2);
                mWriteOffset = copyLen2;
            }
            
            mDataLen += count;
            
            return mDataLen;
        } // sync
    }
}
