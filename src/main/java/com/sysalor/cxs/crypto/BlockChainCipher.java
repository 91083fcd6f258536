package com.sysalor.cxs.crypto;

import com.sysalor.cxs.net.Idea;

/**
 * Block-chained encryption of the CXNET data and options fields (CryptoID 1). The cipher runs in
 * the native cxcrypto library that Idea loads. Without that library a field with CryptoID 1 can be
 * neither read nor written, and every call throws IllegalStateException, which the connection
 * handles like any other broken packet.
 */
public class BlockChainCipher {

	private final Idea idea = new Idea();

	public byte[] encrypt(final byte[] data, final int offset) {
		return encryptRange(data, offset, data.length - offset);
	}

	public byte[] encryptRange(final byte[] data, final int offset, final int length) {
		checkNativeLoaded();
		return nativeEncrypt(data, offset, length);
	}

	public byte[] decrypt(final byte[] data, final int offset, final int length) {
		checkNativeLoaded();
		return nativeDecrypt(data, offset, length);
	}

	private void checkNativeLoaded() {
		if (!idea.isNativeLoaded()) {
			throw new IllegalStateException("BlockChainCipher: native cxcrypto library is not loaded");
		}
	}

	private static native byte[] nativeEncrypt(byte[] data, int offset, int length);

	private static native byte[] nativeDecrypt(byte[] data, int offset, int length);
}
