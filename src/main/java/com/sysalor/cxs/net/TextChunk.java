/*
 * Wraps a slice of a byte array, given by offset and length, with an encoding code; only code 1 is
 * turned into text, decoded as UTF-8.
 */
package com.sysalor.cxs.net;

import java.io.UnsupportedEncodingException;

public class TextChunk { 
	private byte[] bytes;
	private int offset, length;
	//TextChunk.encoding == 1: UTF-8 text, the only encoding toString() converts.
	private int encoding;
	public TextChunk(byte[] bytes, int offset, int length, int encoding) {
		this.bytes = bytes;
		this.offset = offset;
		this.length = length;
		this.encoding = encoding;
	}
	public byte[]  getBytes() {
		// Returns the whole backing array, not just the slice; callers cannot read offset or
		// length back from this class.
		return bytes;
	}
	public int getEncoding() {
		return encoding;
	}
	public String toString() {
		if(encoding == 1) {
		    String tc = null;
		    try {
		        tc = new String(bytes, offset, length, "UTF-8");
		        
		    }catch(UnsupportedEncodingException ex) {
		        // Falls back to the platform default charset, though every Java platform is
		        // required to support UTF-8.
		        tc = new String(bytes, offset, length);
		    }
			return tc;
		}else {
			// Any encoding code other than 1 yields null rather than text.
			return null;
		}
	}
	
}
