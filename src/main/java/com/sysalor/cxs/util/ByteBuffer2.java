/*
 * Reads forward through a byte array: each read advances a shared position, and limit marks where
 * readable data ends for remaining(). Integers are read big-endian, and prefixed strings are a
 * 4-byte length followed by bytes decoded with the platform default charset.
 */
package com.sysalor.cxs.util;

public final class ByteBuffer2
{
    private byte[] buffer;
    private int mode, position, limit;
    
    
    public ByteBuffer2(int size) 
    {
        // Size-only constructors leave position and limit at 0, so remaining() is 0 for such
        // buffers.
        this(size, 0);
    }
    
    public ByteBuffer2(int size, int mode)
    {
        buffer = new byte[size];
        this.mode = mode;
    }    
    public ByteBuffer2(byte buffer[])
    {
    	this(buffer, 0, buffer.length);
    }
    public ByteBuffer2(byte buffer[], int position, int length)
    {
        this.buffer = buffer;
        this.position = position;
        this.limit = position + length;        
    }
    
    public byte[] getBuffer()
    {
        return buffer;
    }
    public int remaining()
    {
        // Clamps at 0 once reads have moved position past limit.
        return Math.max(limit - position, 0);
    }
    public int getLimit()
    {
    	return limit;
    }
    public final byte readByte()
    {
        // Reads are bounded only by the array's own length, not by limit.
        return buffer[position++];
    }
    public void readFully(byte[] b)
    {
        // Copies everything from position up to limit into b from index 0, so b must hold at least
        // remaining() bytes.
        readBytes(b, 0, remaining());         
    }
    public void readBytes(byte[] b, int offset, int length)
    {
        System.arraycopy(buffer, position, b, offset, length);
        position += length;           
    }
    
    
    public final int readInt()
    {
        // Most significant byte first: bytes 00 00 01 02 give 256 + 2 = 258.
        return  ( (buffer[position++] & 0xFF) << 24) +
                ( (buffer[position++] & 0xFF) << 16) +
                ( (buffer[position++] & 0xFF) << 8) +
                ( (buffer[position++] & 0xFF) << 0);     
    }
    public final String readPrefixedString()
    {
        return readString( readInt() );
    }
    public final String readString(int length)
    {
    	// Decoding stops at the end of the array, but position still advances by the full length;
    	// for example length 10 with 4 bytes left decodes 4 bytes and moves position 6 past the
    	// end, where remaining() reports 0.
    	String result = new String(buffer, position, Math.min(length, buffer.length-position));
        position += length;
        return result;
    }    
    
}
