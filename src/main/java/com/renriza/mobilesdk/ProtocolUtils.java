/*
 * Converts bytes to uppercase hex, two characters per byte.
 */
package com.renriza.mobilesdk;

class ProtocolUtils {

  static String bytesToHexString(byte[] byteArray) {
    final char[] hexArray = "0123456789ABCDEF".toCharArray();
    char[] hexChars = new char[byteArray.length * 2];
    for ( int j = 0; j < byteArray.length; j++ ) {
      // Masking with 0xFF turns byte -1 into 255, printed as "FF".
      int v = byteArray[j] & 0xFF;
      hexChars[j * 2] = hexArray[v >>> 4];
      hexChars[j * 2 + 1] = hexArray[v & 0x0F];
    }
    return new String(hexChars);
  }
}
