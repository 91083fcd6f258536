/*
 * Picks capture settings (quality, frame rate and resolution position) from a bitrate table, and
 * scores network statistics for bitrate adaptation. A table exists for one device model only. The
 * map-based adjust methods search its keys for the nearest entry at or below, or above, a given
 * bitrate. processNetworkStaticData reduces a NetworkStatistic to an increase and a decrease
 * score, and networkCondition turns two scores into a signed run counter.
 */
package com.renriza.mobilesdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LinearBitrateTableUtility {
    private static final String LOG_TAG = "ContentValues";

    /**
     * One table row; outside this package it can only be read through the getters.
     */
    public static class Settings {
        int quality;
        double fps;
        int resIndex;

        Settings ( int q, double f, int r) {
            quality = q;
            fps = f;
            resIndex = r;
        }

        public double getFps() {
            return fps;
        }

        public int getQuality() {
            return quality;
        }

        public int getResIndex() {
            return resIndex;
        }
    }

    public static Settings adjustDown(Device device, double bitrate) {
        Map<Double, Settings> map = tableForDevice(device);
        return (map == null) ? null: adjustUp(map, bitrate);
    }

    /**
     * Keys are sorted highest first. With the built table, 300 is above the lowest key 128.57, so
     * the loop walks 660, 540, 471.43 and 385.71 and stops at 282.86, returning quality 2 at 10
     * fps. A bitrate of 100 returns the 128.57 entry. An empty map throws
     * IndexOutOfBoundsException at the lowest-key lookup.
     */
    static Settings adjustDown(Map<Double, Settings> map, double bitrate) {
        List<Double> keys = new ArrayList<>(map.keySet());
        Collections.sort(keys, Collections.reverseOrder());

        // at or below the lowest bitrate, use the lowest entry
        double preBiteRateAutoLowerBound = keys.get(keys.size()-1);
        if (bitrate <= preBiteRateAutoLowerBound) {
            Settings setting = map.get(preBiteRateAutoLowerBound);
            if (setting != null)
                return setting;
        }
        // otherwise take the highest entry not above the bitrate
        for (int i = 0; i < keys.size(); i++) {
            double bitrateKey = keys.get(i);

            // Null values are skipped so the search moves on to the next lower key; null is
            // returned only if no usable entry qualifies.
            if (bitrateKey <= bitrate) {
                Settings setting = map.get(bitrateKey);
                if (setting != null)
                    return setting;
            }
        }

        return null;
    }

    public static Settings adjustUp(Device device, double bitrate) {
        Map<Double, Settings> map = tableForDevice(device);

        return (map == null) ? null: adjustDown(map, bitrate);
    }

    /**
     * Keys are sorted lowest first, and only a strictly greater key matches. For example, 300
     * returns the 385.71 entry (quality 2 at 15 fps), 282.86 also returns 385.71, and 700 returns
     * the 660 entry.
     */
    static Settings adjustUp(Map<Double, Settings> map, double bitrate) {
        List<Double> keys = new ArrayList<>(map.keySet());
        Collections.sort(keys);

        // at or above the highest bitrate, use the highest entry;
        // otherwise take the lowest entry above the bitrate
        double preBiteRateAutoUpperBound = keys.get(keys.size()-1);
        if (bitrate >= preBiteRateAutoUpperBound) {
            Settings setting = map.get(preBiteRateAutoUpperBound);
            if (setting != null)
                return setting;
        }
        for (int i = 0; i < keys.size(); i++) {
            double bitrateKey = keys.get(i);

            if (bitrateKey > bitrate) {
                Settings setting = map.get(bitrateKey);
                if (setting != null)
                    return setting;
            }
        }

        return null;
    }

    /**
     * Rounds the last decimal digit down to 0 or 5: 47 gives 5 and 43 gives 0. A negative count
     * has a negative remainder and gives 0.
     */
    private static int findLast(long frameIndexCount) {
        int lastDigit = (int)(frameIndexCount % 10);
        return  (lastDigit >= 5) ? 5 : 0;
    }

    /**
     * Maps bitrates to quality, frame rate and the position of the device's 1280-wide resolution.
     */
    private static Map<Double, Settings> buildSettingsTable(Device device) {
        // Stays -1 when the device has no capabilities, no camera capabilities or no 1280-wide
        // resolution, and every row then carries -1.
        int resHigh = -1;
        DeviceCapabilities deviceCapabilities = device.getCapabilities();
        if (deviceCapabilities != null) {
            CamCapabilities camCapabilities = deviceCapabilities.getCamCapabilities();
            if (camCapabilities != null) {
                Resolution resolution = camCapabilities.getResolutionByWidth(1280);
                if (resolution != null)
                    resHigh = camCapabilities.getResolutionPosition(resolution);

            }
        }
        HashMap<Double, Settings> result = new HashMap<>();
        // Within a quality level the bitrate rises with frame rate, and each level's first row
        // lies above the previous level's last row. All rows share one resolution position.
        result.put(128.57, new Settings(1, 5, resHigh));
        result.put(180.0, new Settings(1, 10, resHigh));
        result.put(231.43, new Settings(1, 15, resHigh));
        result.put(282.86, new Settings(2, 10, resHigh));
        result.put(385.71, new Settings(2, 15, resHigh));
        result.put(471.43, new Settings(2, 20, resHigh));
        result.put(540.0, new Settings(3, 15, resHigh));
        result.put(660.0, new Settings(3, 20, resHigh));

        return result;
    }

    /**
     * TagID carries a signed run counter. A too-weak sample extends a non-negative run by one or
     * resets a negative run to 0. A too-good sample extends a non-positive run down by one or
     * resets a positive run to 0. A sample that is both or neither leaves the counter unchanged.
     */
    static int networkCondition(final int TagID,
                                final int i,
                                final int d,
                                final int fps,
                                final int packetLossSpecLevel) {

        int networkQualityDroppingCounter = TagID;
        final int boundbaryHigh100 = 30;
        final int boundbaryLow0 = -10;

        // Too weak when i exceeds d by more than 30, or when d is below packetLossSpecLevel while
        // i is above 20. Example: i 40 and d 5 give 35 > 30, so a counter of 2 becomes 3.
        boolean tooWeekForCurrentBitRate = ( (i - d > boundbaryHigh100) ||
                            ((d < packetLossSpecLevel) && (i > 20)));

        // Too good when d is above 30 or i is below -10, except for the exact pair d 100, i 0.
        // Example: i 0 and d 40 turn a counter of -2 into -3, and reset a counter of 4 to 0.
        boolean tooGoodForCurrentBitRate = !( (d <= boundbaryHigh100 && i >= boundbaryLow0)
                           || (d == 100 && i == 0));

        LogUtils.println(LOG_TAG, "############ NetworkStatistic: networkCondition increase and decrease are true with i: " + i + ", d: " + d);

        if (tooWeekForCurrentBitRate && tooGoodForCurrentBitRate)
            return networkQualityDroppingCounter;

        if (tooWeekForCurrentBitRate) {
            if (networkQualityDroppingCounter >= 0)
                networkQualityDroppingCounter++;
            else
                networkQualityDroppingCounter = 0;
        }
        else if (tooGoodForCurrentBitRate) {
            if (networkQualityDroppingCounter <= 0)
                networkQualityDroppingCounter--;
            else
                networkQualityDroppingCounter = 0;
        }

        LogUtils.println(LOG_TAG, "############ NetworkStatistic: networkConditionWithNetworkQualityCounter counterValue = " +
                networkQualityDroppingCounter + "############ ");

        return networkQualityDroppingCounter;
    }

    /**
     * Returns {increase, decrease}; when no frames were received the pair is {0, 100}.
     */
    static int[] processNetworkStaticData(NetworkStatistic networkStatistic) {

        float udpPacketLossRate = 0;

        // Loss as a percentage of all packets sent: 10 lost and 90 received gives 10.
        if (networkStatistic.getUdpPacketReceived() > 0)
            udpPacketLossRate = (float)( (100f * (double)networkStatistic.getUdpPacketLoss())/(networkStatistic.getUdpPacketReceived() + networkStatistic.getUdpPacketLoss()) );

        int increase = 0;
        int decrease = 100;

        int frameIndexCalcValue = 0;

        if (networkStatistic.getFrameReceivedTotal() > 0) {
            // Sums the rounded loss rate with per-frame penalties: 300 for each dropped frame, 200
            // for each wholly lost frame and 100 for each buffered frame past the first, minus a
            // credit of 10 per frame recovered by resend. Example with 100 frames: loss 10, 2
            // dropped, 1 lost, 3 buffered and 10 resent gives 10 + 6 + 2 + 2 - 1 = 19.
            decrease = (int)(udpPacketLossRate + 0.5);
            decrease = decrease + (int)((300 *networkStatistic.getFrameDropped())/networkStatistic.getFrameReceivedTotal());
            decrease = decrease + (int)((200 *networkStatistic.getWholeFrameLoss())/networkStatistic.getFrameReceivedTotal());
            if (networkStatistic.getFrameInReceiveBuffer() > 0)
                decrease = decrease + (int)((100 *(networkStatistic.getFrameInReceiveBuffer()-1))/networkStatistic.getFrameReceivedTotal());

            decrease = decrease - (int)((10 *networkStatistic.getFrameReceivedAfterResend())/networkStatistic.getFrameReceivedTotal());
            float rate;

            // Rounds the frame index down to a multiple of ten, then adds 5 when the fps is not a
            // multiple of ten and the last digit is 5 or more. For example, count 47 at 15 fps
            // gives 45, and 45 % 45 is 0.
            int currentFrameIndexAppendCheckValue = (networkStatistic.getCurrentDeviceFps() % 10 != 0) ? findLast(networkStatistic.getFrameIndexCount()) : 0;
            frameIndexCalcValue = (int)(((networkStatistic.getFrameIndexCount()/10)*10) + currentFrameIndexAppendCheckValue);

            // every 3 seconds worth of frames (15 frames when the fps is unknown)
            int mod3 = 15;
            if (networkStatistic.getCurrentDeviceFps() > 0)
                mod3 = 3 * networkStatistic.getCurrentDeviceFps();

            // A clean sample that falls on a 3-second boundary scores a fixed 35.
            if (decrease == 0 && udpPacketLossRate == 0 && networkStatistic.getFrameReceivedAfterResend() == 0f && networkStatistic.getOverallUdpPacketLossRate() == 0f && (frameIndexCalcValue % mod3) == 0) {
                rate = 35;
                LogUtils.println(LOG_TAG, "NetworkStatistic: 3s without any packet loss");
            }
            else {
                // Otherwise the score is the percentage by which this sample's loss rate is below
                // the overall rate. Overall 20 and current 10 give 50, and a current rate above
                // the overall one gives a negative score.
                if (udpPacketLossRate != 0f)
                    rate = (float) (100.0 * (networkStatistic.getOverallUdpPacketLossRate() - udpPacketLossRate) / networkStatistic.getOverallUdpPacketLossRate());
                else if ((frameIndexCalcValue % mod3) == 0) {
                    rate = (float) (100.0 * (networkStatistic.getOverallUdpPacketLossRate() - udpPacketLossRate) / networkStatistic.getOverallUdpPacketLossRate());
                    LogUtils.println(LOG_TAG, "NetworkStatistic: 3s without any packet loss when overallUdpPacketLossRate > 0");
                }
                else
                    rate = 0;
            }

            // An overall rate of 0 makes the division NaN or infinite; such a result is dropped
            // and increase stays 0. The += truncates the float, so 33.7 adds 33.
            if (Double.isFinite(rate))
                increase += rate;
        }

        LogUtils.println(LOG_TAG, "NetworkStatistic: udpPacketReceived= " + networkStatistic.getUdpPacketReceived() + ", udpPacketLoss " + networkStatistic.getUdpPacketLoss() +", udpPacketLossRate= " + udpPacketLossRate + "%, " + "duration= " + networkStatistic.getDurationInMillSecond() + ", decrement= " + decrease + ", increment" + increase);
        LogUtils.println(LOG_TAG, "NetworkStatistic: frameReceivedTotal= " + networkStatistic.getFrameReceivedTotal() + ", " +
                                    "frameReceivedAfterResend= " + networkStatistic.getFrameReceivedAfterResend() + ", " +
                                    "wholeFrameLoss= " + networkStatistic.getWholeFrameLoss() + ", " +
                                    "frameDropped= " + networkStatistic.getFrameDropped() + ", " +
                                    "frameInReceiveBuffer= " +  networkStatistic.getFrameInReceiveBuffer());
        LogUtils.println(LOG_TAG, "NetworkStatistic: frameIndexCalcValue= " + frameIndexCalcValue + ", overallUdpPacketLossRate= " + networkStatistic.getOverallUdpPacketLossRate() + "%, " +
                    "overallFrameLossRate= " + networkStatistic.getOverallFrameLossRate() + "%");

        return new int[] {increase, decrease};
    }

    /**
     * Only one model name gets a table; any other device yields null, which the Device-based
     * adjust methods pass on as null.
     */
    public static Map<Double, Settings> tableForDevice(Device device ) {
        if (device.getModelName().equals("Alpha-RTL8715AQD-I")) {
            return buildSettingsTable(device);
        }

        return null;
    }
}
