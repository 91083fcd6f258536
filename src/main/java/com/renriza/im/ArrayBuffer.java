/*
 * Keeps a growable first-in, first-out queue of objects in a circular array, synchronized on the
 * instance so threads can share it. get blocks until an object is present; put stores at m_in and
 * wakes one waiter. An occupied slot at m_in means the array is full, so it grows and is
 * rearranged with the oldest object at index 0.
 */
package com.renriza.im;

import com.renriza.mobilesdk.LogUtils;

public class ArrayBuffer implements BaseBuffer
{
  private Object m_data[] = null;
  private int m_capacityIncrement;
  private int m_in = 0;
  private int m_out = 0;
  private int m_count = 0;
  
  public ArrayBuffer()
  {
    this(10);
  }

  public ArrayBuffer(int initialCapacity)
  {
    this(initialCapacity, 0);
  }
  
  public ArrayBuffer(int initialCapacity, int capacityIncrement)
  {
    // Capacity is at least 1; an increment of 0 or less makes growth double the array, e.g. 10 to
    // 20, while an increment of 5 gives 15.
    initialCapacity = (initialCapacity < 1) ? 1 : initialCapacity;
    m_data = new Object[initialCapacity];
    m_capacityIncrement = capacityIncrement;
  }
  
  private void increaseBuffer()
  {
    int currentSize = m_data.length;
    int newSize = currentSize * 2;
    if (m_capacityIncrement > 0)
    {
      newSize = currentSize + m_capacityIncrement;
    }
    rearrangeBuffer(newSize);
  }

  public static void main(String[] args)
  {
    ArrayBuffer buffer = new ArrayBuffer();
    for (int i=0; i<3; i++)
      buffer.put(new Integer(i));
    for (int i=0; i<3; i++)
      LogUtils.println(buffer.get().toString());
    for (int i=0; i<5; i++)
      buffer.put(new Integer(100+i));
    for (int i=0; i<20; i++)
    {
      buffer.put(new Integer(200+i));
      LogUtils.println(buffer.get().toString());
    }
    for (int i=0; i<5; i++)
      LogUtils.println(buffer.get().toString());
    
    LogUtils.println("Done");
  }
  
  private void rearrangeBuffer(int newSize)
  {
    newSize = (newSize < m_count) ? m_count : newSize;
    Object oldData[] = m_data;
    int dataSize = oldData.length;
    m_data = new Object[newSize];
    // Copy the stored objects to the start of the new array, oldest first.
    int firstPart = Math.min(m_count, dataSize - m_out);
    // E.g. capacity 4, full, m_out 3: firstPart is 1, so slot 3 then slots 0 to 2 are copied;
    // growing to 8 leaves m_in 4 and m_out 0.
    System.arraycopy(oldData, m_out, m_data, 0, firstPart);
    System.arraycopy(oldData, 0, m_data, firstPart, m_count - firstPart);
    m_in = (m_count >= newSize) ? 0 : m_count;
    m_out = 0;
  }
  
  public final int capacity()
  {
    return m_data.length;
  }
  
  /**
   * anArray must hold at least capacity() elements; every slot, empty ones too, is copied, rotated
   * so the slot at m_out comes first.
   */
  public synchronized void copyInto(Object[] anArray)
  {
    // Copy the buffer to anArray.
    System.arraycopy(m_data, m_out, anArray, 0, m_data.length - m_out);
    System.arraycopy(m_data, 0, anArray, m_data.length - m_out, m_out);
  }
  
  @Override
  public synchronized void eraseAll()
  {
    for (int i=0; i<m_data.length; i++)
    {
      m_data[i] = null;
    }
    m_in = m_out = m_count = 0;
  }
  
  @Override
  public synchronized Object get()
  {
    // Wait for an object to be added to the buffer.
    while (isEmpty())
    {
      try
      {
        // Interrupts are ignored and the wait repeats, so get returns only with an object.
        wait();
      }
      catch (InterruptedException e)
      {
      }
    }
    // When an object comes in, return it
    Object object = m_data[m_out];
    m_data[m_out] = null;
    m_out = (m_out >= m_data.length-1) ? 0 : m_out+1;
    --m_count;
    return (object);
  }
  
  @Override
  public synchronized boolean isEmpty()
  {
    return (m_count == 0);
  }
  
  @Override
  public synchronized void put(Object object)
  {
    // Put object into the current 'in' position.
    if (m_data[m_in] != null)
    {
      // Array is full! Increase size.
      increaseBuffer();
    }
    m_data[m_in] = object;
    m_in = (m_in >= m_data.length-1) ? 0 : m_in+1;
    ++m_count;
    notify();
  }
  
  @Override
  public final int size()
  {
    return m_count;
  }

  public synchronized void trimToSize()
  {
    // Never shrinks below 10 slots or below the stored count.
    rearrangeBuffer(Math.max(m_count, 10));
  }
}
