/*
 * Callback contract for incoming server traffic: parsed text commands and raw binary packets.
 */
package com.renriza.im;

import com.sysalor.cxs.util.ByteBuffer2;

import java.util.StringTokenizer;

public interface CommandListener {
	public void parseCmdData(String cmdName, String sender, StringTokenizer st, String wholeLine);
	public void parseBinaryData(ByteBuffer2 buf);
}
