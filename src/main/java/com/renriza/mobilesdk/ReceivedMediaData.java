/*
 * Holds one received media chunk with its sequence number and a relay flag.
 */
package com.renriza.mobilesdk;

class ReceivedMediaData {

  private byte[] data;
  private boolean isServerRelay;
  private long sequenceNumber;

  /**
   * On a failed copy the error is printed and fields keep defaults: data null or zero-filled,
   * sequence 0.
   */
  ReceivedMediaData(byte[] inData, int offset, int len, long seqNum, boolean isServerRelay) {
    try {
      data = new byte[len];
      System.arraycopy(inData, offset, data, 0, len);
      sequenceNumber = seqNum;
      this.isServerRelay = isServerRelay;
    } catch (OutOfMemoryError |Exception e) {
      e.printStackTrace();
    }
  }

  ReceivedMediaData(byte[] inData, long seqNum, boolean bIsServerRelay) {
    // Keeps the caller's array without copying, so later changes to it show here.
    data = inData;
    sequenceNumber = seqNum;
    isServerRelay = bIsServerRelay;
  }

  byte[] getData() {
    return data;
  }

  long getSequenceNumber() {
    return sequenceNumber;
  }

  boolean isServerRelay() {
    return isServerRelay;
  }
}
