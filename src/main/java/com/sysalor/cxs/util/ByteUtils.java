/*
 * Static helpers that convert between byte arrays and little-endian integers, encode and decode
 * Base64 with Android's default flags, and read an exact number of bytes from a stream. The
 * integer helpers put byte i at bits 8*i and cap their length at 4 bytes for int or 8 for long.
 */
package com.sysalor.cxs.util;

import android.util.Base64;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;

/**
 *  The class contains some utility method for byte manipulation
 */
public class ByteUtils
{
	public static int bytesToInt(byte[] b)
	{
		int result = 0, i = 0, max = 4;
		int[] masks = { 0x000000FF, 0x0000FF00, 0x00FF0000, 0xFF000000 };
		max = b.length > 4 ? 4 : b.length;
		for(i = 0; i < max; i++)
		{
			// Byte i goes to bits 8*i, and the mask drops the sign extension of negative bytes;
			// {0x01, 0x02} gives 0x0201 = 513. Only the first four bytes count, and an empty array
			// gives 0.
			result += (b[i] << (8 * i)) & masks[i];
		}
		return result;
	}

	public static long bytesToLong(byte[] b)
	{
		long result = 0;
		int i = 0, max = 8;
		long[] masks = { 0x00000000000000FFL, 0x000000000000FF00L, 0x0000000000FF0000L, 0x00000000FF000000L, 0x000000FF00000000L, 0x0000FF0000000000L,
				0x00FF000000000000L, 0xFF00000000000000L };
		max = b.length > 8 ? 8 : b.length;
		for(i = 0; i < max; i++)
		{
			// The cast to long comes before the shift so shifts of 32 to 56 bits reach the upper
			// bytes.
			result += ((long) b[i] << (8 * i)) & masks[i];
		}
		return result;
	}
	
	public static String encodeBase64(byte[] bytes)
	{
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}

	public static void intToBytesInto(byte[] b, int v)
	{
		int i = 0;
		int[] masks = { 0x000000FF, 0x0000FF00, 0x00FF0000, 0xFF000000 };
		// A null array or one longer than 4 bytes is left unchanged; shorter arrays receive only
		// the low bytes of v.
		if(b != null && b.length <= 4)
		{
			for(i = 0; i < b.length; i++)
			{
				// Low byte first: v = 0x0102 into a 2-byte array gives {0x02, 0x01}; for i = 3 the
				// sign extension from >> is cut away by the byte cast.
				b[i] = (byte) ((masks[i] & v) >> (8 * i));
			}
		}
	}

	public static byte[] intToBytes(int v, int len)
	{
		byte[] result = null;
		int i = 0;
		int[] masks = { 0x000000FF, 0x0000FF00, 0x00FF0000, 0xFF000000 };
		// A len outside 1..4 returns null instead of an array.
		if(len > 0 && len <= 4)
		{
			result = new byte[len];
			for(i = 0; i < len; i++)
			{
				result[i] = (byte) ((masks[i] & v) >> (8 * i));
			}
		}
		return result;
	}

	public static byte[] longToBytes(long v, int len)
	{
		byte[] result = null;
		int i = 0;
		long[] masks = { 0x00000000000000FFL, 0x000000000000FF00L, 0x0000000000FF0000L, 0x00000000FF000000L, 0x000000FF00000000L, 0x0000FF0000000000L,
				0x00FF000000000000L, 0xFF00000000000000L };
		// A len outside 1..8 returns null, the 64-bit counterpart of intToBytes.
		if(len > 0 && len <= 8)
		{
			result = new byte[len];
			for(i = 0; i < len; i++)
			{
				result[i] = (byte) ((masks[i] & v) >> (8 * i));
			}
		}
		return result;
	}

	/**
	 * Reads length bytes into data, retrying after read timeouts.
	 * Returns -1 at end of stream, otherwise length.
	 * I/O errors are rethrown.
	 */
	public static int readFully(DataInputStream dis, byte[] data, int length, boolean dataAvailableNotRead) throws IOException
	{
		try
		{
			if(length > 0)
			{
				int nread = 0, read = 0, offset = 0;
				read = length;
				// read counts the bytes still missing, and offset is where the next read writes in
				// data.
				while(read > 0)
				{
					try
					{
						nread = dis.read(data, offset, read);
						// End of stream returns -1 even if earlier reads already filled part of
						// data.
						if(nread == -1)
							return nread;
						read = read - nread;
						offset = offset + nread;
					}
					catch(InterruptedIOException iioe)
					{
						// After a timeout with this flag set, the exception is rethrown only if
						// nothing has been read yet; otherwise the loop retries. Without the flag
						// every timeout is retried.
						if(dataAvailableNotRead)
						{
							if(nread == 0 && read == length)
							{
								throw iioe;
							}
							if(nread == -1)
								return nread;
							if(read == 0)
								return length;
						}
						else
						{
							if(nread == -1)
								return nread;
							if(read == 0)
								return length;
						}
					}
					catch(IOException e)
					{
						throw e;
					}
				}
			}
			return length;
		}
		catch(Throwable t)
		{
			// Rethrows any failure unchanged, checked or not, through sneakyThrow, so the caller
			// sees the original exception type.
			throw sneakyThrow(t);
		}
	}

	public static byte[] decodeBase64(String encoded)
	{
		return Base64.decode(encoded, Base64.DEFAULT);
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// T is inferred as an unchecked type at the call site, so the compiler asks for no
		// declaration, while the runtime throws the original object; the return type lets callers
		// write throw sneakyThrow(t).
		throw (T) thrown;
	}
}
