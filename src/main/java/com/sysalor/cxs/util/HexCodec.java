package com.sysalor.cxs.util;

/**
 * Hex text for the binary From/To fields: two upper-case digits per byte, read back in either
 * case.
 */
public class HexCodec {

	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	public static String encode(final byte[] bytes) {
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			int v = bytes[i] & 0xFF;
			chars[i * 2] = HEX_DIGITS[v >>> 4];
			chars[i * 2 + 1] = HEX_DIGITS[v & 0x0F];
		}
		return new String(chars);
	}

	/**
	 * An odd trailing digit is ignored; a character that is not a hex digit throws
	 * IllegalArgumentException.
	 */
	public static byte[] decode(final String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int hi = Character.digit(hex.charAt(i * 2), 16);
			int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("Not a hex string: " + hex);
			}
			bytes[i] = (byte) ((hi << 4) | lo);
		}
		return bytes;
	}
}
