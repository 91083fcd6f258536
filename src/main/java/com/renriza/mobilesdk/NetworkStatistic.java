/*
 * Plain holder for frame and UDP packet statistics, read and written only through package-private
 * getters and setters. Nothing is computed or checked here: each field holds whatever the caller
 * last set, and a field never set reads as 0 or 0.0f.
 */
package com.renriza.mobilesdk;

class NetworkStatistic {
   private long durationInMillSecond;

   private long frameReceivedTotal;

   private long frameIndexCount;

   private long frameDropped;

   private long frameReceivedAfterResend;

   private long frameInReceiveBuffer;

   private long udpPacketReceived;

   private long udpPacketLoss;

   /**
    * Both loss rates are kept exactly as given; no range is enforced, so their scale and whether
    * they agree with the matching counts depend entirely on the caller.
    */
   private float overallFrameLossRate;

   private float overallUdpPacketLossRate;

   private long wholeFrameLoss;

   /**
    * Current device FPS
    */
   private int currentDeviceFps;

   /**
    * Each getter returns the stored field as it is, and each setter below overwrites it with no
    * validation, so negative counts or a frameDropped above frameReceivedTotal are kept unchanged.
    */
   int getCurrentDeviceFps() {
      return currentDeviceFps;
   }

   long getDurationInMillSecond() {
      return durationInMillSecond;
   }

   long getFrameDropped() {
      return frameDropped;
   }

   long getFrameInReceiveBuffer() {
      return frameInReceiveBuffer;
   }

   long getFrameIndexCount() {
      return frameIndexCount;
   }

   long getFrameReceivedAfterResend() {
      return frameReceivedAfterResend;
   }

   long getFrameReceivedTotal() {
      return frameReceivedTotal;
   }

   float getOverallFrameLossRate() {
      return overallFrameLossRate;
   }

   float getOverallUdpPacketLossRate() {
      return overallUdpPacketLossRate;
   }

   long getUdpPacketLoss() {
      return udpPacketLoss;
   }

   long getUdpPacketReceived() {
      return udpPacketReceived;
   }

   long getWholeFrameLoss() {
      return wholeFrameLoss;
   }

   void setCurrentDeviceFps(int currentDeviceFps) {

      this.currentDeviceFps = currentDeviceFps;
   }

   void setDurationInMillSecond(long durationInMillSecond) {

      this.durationInMillSecond = durationInMillSecond;
   }

   void setFrameDropped(long frameDropped) {

      this.frameDropped = frameDropped;
   }

   void setFrameInReceiveBuffer(long frameInReceiveBuffer) {

      this.frameInReceiveBuffer = frameInReceiveBuffer;
   }

   void setFrameIndexCount(long frameIndexCount) {

      this.frameIndexCount = frameIndexCount;
   }

   void setFrameReceivedAfterResend(long frameReceivedAfterResend) {

      this.frameReceivedAfterResend = frameReceivedAfterResend;
   }

   void setFrameReceivedTotal(long frameReceivedTotal) {

      this.frameReceivedTotal = frameReceivedTotal;
   }

   void setOverallFrameLossRate(float overallFrameLossRate) {

      this.overallFrameLossRate = overallFrameLossRate;
   }

   void setOverallUdpPacketLossRate(float overallUdpPacketLossRate) {

      this.overallUdpPacketLossRate = overallUdpPacketLossRate;
   }

   void setUdpPacketLoss(long udpPacketLoss) {

      this.udpPacketLoss = udpPacketLoss;
   }

   void setUdpPacketReceived(long udpPacketReceived) {

      this.udpPacketReceived = udpPacketReceived;
   }

   void setWholeFrameLoss(long wholeFrameLoss) {

      this.wholeFrameLoss = wholeFrameLoss;
   }
}
