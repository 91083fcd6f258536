/*
 * Holds a byte first-in, first-out queue in a circular array, with every public access
 * synchronized on m_mutex. put appends and, when the bytes would not fit, copies the stored data
 * into a new array sized exactly to old plus new length; get returns up to the requested count,
 * while getAll reads only when the whole request is stored. m_dataLength counts stored bytes and
 * both cursors wrap past the array end.
 */
package com.renriza.im;

public class CircleByteBuffer
{
  private byte[] m_data = null;
  private int m_readCursor;
  private int m_writeCursor;
  private int m_dataLength;
  private final Object m_mutex = new Object();
  
  public CircleByteBuffer()
  {
    m_data = new byte[1024];
  }

  public CircleByteBuffer(int initialCapacity)
  {
    initialCapacity = (initialCapacity < 1) ? 1 : initialCapacity;
    m_data = new byte[initialCapacity];
  }

  private int read(byte dstData[], int dataOffset, int dataLength)
  {
    // Capped at the stored count, so fewer bytes than asked, or 0, may be returned.
    dataLength = Math.min(m_dataLength, dataLength);
    if ((m_readCursor + dataLength) > m_data.length)
    {
      // E.g. capacity 8, read cursor 6, 4 bytes stored: a request for 5 reads 4, from slots 6-7
      // then 0-1, leaving the cursor at 2.
      int topVectorLength = m_data.length - m_readCursor;
      int bottomVectorLength = dataLength - topVectorLength;
      System.arraycopy(m_data, m_readCursor, dstData, dataOffset, topVectorLength);
      System.arraycopy(m_data, 0, dstData, dataOffset + topVectorLength, bottomVectorLength);
      m_readCursor = bottomVectorLength;
    }
    else
    {
      System.arraycopy(m_data, m_readCursor, dstData, dataOffset, dataLength);
      m_readCursor += dataLength;
      if (m_readCursor==m_data.length)
      {
        m_readCursor = 0;
      }
    }
    m_dataLength -= dataLength;
    return dataLength;
  }

  public int get(byte dstData[])
  {
    synchronized (m_mutex)
    {
      return read(dstData, 0, dstData.length);
    }
  }
  
  public int get(byte dstData[], int dataOffset, int dataLength)
  {
    synchronized (m_mutex)
    {
      return read(dstData, dataOffset, dataLength);
    }
  }
  
  public boolean getAll(byte dstData[])
  {
    return getAll(dstData, 0, dstData.length);
  }
  
  public boolean getAll(byte dstData[], int dataOffset, int dataLength)
  {
    synchronized (m_mutex)
    {
      boolean result = false;
      // All or nothing: on false neither the buffer nor dstData changes.
      if (m_dataLength>=dataLength)
      {
        read(dstData, dataOffset, dataLength);
        result = true;
      }
      return result;
    }
  }
  
  public int getDataLength()
  {
    synchronized (m_mutex)
    {
      return m_dataLength;
    }
  }
  
  public int put(byte srcData[])
  {
    return put(srcData, 0, srcData.length);
  }
  
  public int put(byte srcData[], int dataOffset, int dataLength)
  {
    synchronized (m_mutex)
    {
      if ((m_dataLength + dataLength) > m_data.length)
      {
        // not enough space. grow the buffer to exactly fit the data.
        byte[] newBuffer = new byte[m_dataLength + dataLength];
        if ((m_readCursor + m_dataLength) > m_data.length)
        {
          // the data cross circle edge
          int topVectorLength = m_data.length - m_readCursor;
          int bottomVectorLength = m_dataLength - topVectorLength;
          System.arraycopy(m_data, m_readCursor, newBuffer, 0, topVectorLength);
          System.arraycopy(m_data, 0, newBuffer, topVectorLength, bottomVectorLength);
        }
        else
        {
          // the data is contiguous
          System.arraycopy(m_data, m_readCursor, newBuffer, 0, m_dataLength);
        }
        m_data = newBuffer;
        // Stored bytes now start at index 0, so writing resumes right after them.
        m_writeCursor = m_dataLength;
        m_readCursor = 0;
      }
      // After growth the new data fills the array exactly, so the write cursor can end equal to
      // the length; a later put then wraps with an empty top part.
      if ((m_writeCursor + dataLength) > m_data.length)
      {
        // crossing circle edge. put the circle head.
        int topVectorLength = m_data.length - m_writeCursor;
        int bottomVectorLength = dataLength - topVectorLength;
        System.arraycopy(srcData, dataOffset, m_data, m_writeCursor, topVectorLength);
        System.arraycopy(srcData, dataOffset + topVectorLength, m_data, 0, bottomVectorLength);
        m_writeCursor = bottomVectorLength;
      }
      else
      {
        System.arraycopy(srcData, dataOffset, m_data, m_writeCursor, dataLength);
        m_writeCursor += dataLength;
      }
      m_dataLength += dataLength;
      // Returns the stored byte count after the append.
      return m_dataLength;
    }
  }
}
