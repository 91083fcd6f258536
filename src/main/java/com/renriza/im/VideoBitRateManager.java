/*
 * Turns a stream of received video frame sizes into measured frame rate and bitrate, and, when the
 * camera's auto-adjust setting is on, steers the camera's quality, fps and resolution to fit what
 * actually arrives. Callers feed frames through updateReceivedDataSize while a java.util.Timer
 * task wakes every 5 seconds to turn the counters into receivedFps and receivedBitrate. Every
 * second tick (every third on RTP), it compares the camera's own fps with the received fps and
 * hands off to a per-model routine. That routine picks new values and sends them through
 * applyCameraSettings as a modify-device command, telling the listener as well. setInitialValues
 * should run before startBitRateCalculationTimer, because it sets connType, fps, quality and
 * resolution, which the timer task reads. Frame counters, width, height and resolution are shared
 * between the caller's thread and the timer thread under lock.
 */
package com.renriza.im;

import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.Resolution;
import com.renriza.util.MyStaticObject;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class VideoBitRateManager {
	public static final String TAG = "VideoBitRateManager";

	private VideoBitRateListener listener = null;
	private Device device = null;
	private MediaConnectionManager.MediaConnType connType;
	private int maxFps720 = 20; // default 20, replaced by MyStaticObject in the constructor
	private int maxFpsVga = 30; // default 30, replaced by MyStaticObject in the constructor
	/**
	 * Also the divisor of fpsJitter in the timer task and the fps term of the expected-bitrate
	 * estimate in the table-based adjust methods; only setCameraGenFPS sets it.
	 */
	private double cameraGenFps; // real fps which gen by hc
	/**
	 * width and height are written both by applyCameraSettings and by updateReceivedDataSize;
	 * chooseLowerSetting and chooseHigherSetting test width 1280 or 640 to pick their 720p or VGA
	 * rules.
	 */
	private int width;
	private int height;
	/**
	 * Compared in updateReceivedDataSize and passed back unchanged by the table-based adjust
	 * methods, so their commands also repeat SIZE.
	 */
	private Resolution resolution;
	/**
	 * Frames per second over the last 5-second tick, written by the timer task under lock.
	 */
	private double receivedFps;

	// The "fps" and "quality" are originally set user or camera model specific policy, will be adjusted later
	private double fps = 0;
	/**
	 * Cast to int and used as an index into the 6-entry bitrate tables, so the table-based paths
	 * expect a value from 0 to 5.
	 */
	private int quality = 0;

	private double adjustFps = 0; // used to set camera fps when data size is jitter
	private int adjustQuality = 0; // used to set camera quality when data size is jitter
	private double receivedBitrate; // Kbit/sec received in the last period
	private double adjustBitrate; // Kbit/sec averaged over the check interval, used to choose new settings

	/**
	 * Guards receivedDataSize, receivedFrameCount, width, height and resolution, which the
	 * caller's thread and the timer thread both touch.
	 */
	private Object lock = new Object();

	private long receivedDataSize = 0; // in Byte
	private long receivedFrameCount = 0;
	/**
	 * Bytes summed across ticks since the last check; cleared only on a check tick, so it spans
	 * exactly the 10 or 15 second check interval.
	 */
	private long totalDataSize = 0;
	/**
	 * Ticks since the timer started; its remainder modulo 2 or 3 decides when a check runs.
	 */
	private int tickCount = 0;

	/**
	 * Null whenever no timer is running.
	 */
	private Timer bitRateTimer = null;

	/**
	 * device must not be null, since nearly every method reads its capabilities or settings.
	 */
	public VideoBitRateManager(VideoBitRateListener listener, Device device) {
		super();
		this.listener = listener;
		this.device = device;

		maxFps720 = MyStaticObject.getMax720PFPS();
		maxFpsVga = MyStaticObject.getMaxVGAFPS();
	}

	/**
	 * Reports the current fps and quality without sending any command to the camera.
	 */
	private void notifyListener() {
		if (listener != null) {
			listener.handleNewVideoFPS(fps);
			listener.handleNewVideoQuality(quality);
		}
	}

	private void adjustImogenI(double fpsJitter) {

	}

	/**
	 * Each of the three settings is applied only when given: quality > 0, fps > 0 and a non-null
	 * resolution, so callers pass -1 or 0 to leave a value alone. Quality and fps are clamped to
	 * the device's capability range, stored and reported to the listener before the command is
	 * sent. Parts are joined with "+" and end with SAVE=0. For example, quality 7 with a maximum
	 * of 5, fps 20.0 and a null resolution gives "QTY=5+FPS=20+SAVE=0". If nothing is given, no
	 * command is sent.
	 */
	private void applyCameraSettings(int quality, double fps, Resolution resolution) {
		int maxQuality = device.getCapabilities().getCamCapabilities().getQualityMax();
		int minQuality = device.getCapabilities().getCamCapabilities().getQualityMin();
		double maxFps = device.getCapabilities().getCamCapabilities().getFpsMax();
		double minFps = device.getCapabilities().getCamCapabilities().getFpsMin();

		String command = "";

		if (quality > 0) {
			if (quality > maxQuality) {
				quality = maxQuality;
			}
			if (quality < minQuality) {
				quality = minQuality;
			}
			this.quality = quality;
			if (this.listener != null) {
				this.listener.handleNewVideoQuality(this.quality);
			}
			command += String.format(Locale.US, "QTY=%d", this.quality);
		}

		if (fps > 0) {
			if (fps > maxFps) {
				fps = maxFps;
			}
			if (fps < minFps) {
				fps = minFps;
			}
			this.fps = fps;
			if (this.listener != null) {
				this.listener.handleNewVideoFPS(this.fps);
			}
			command += (command.length()==0) ? "FPS=" : "+FPS=";
			// Uses a whole-number form such as 20 or a one-decimal form such as 12.5, depending on
			// the helper's result for the clamped fps.
			command += CameraInfoUtils.isZeroAfterDecimal(fps) ? String.format(Locale.US, "%.0f", this.fps) : String.format(Locale.US, "%.1f", this.fps);
		}

		if (resolution != null) {
			// Locked because updateReceivedDataSize rewrites width and height from the caller's
			// thread.
			synchronized (lock) {
				this.resolution = resolution;
				this.width = resolution.getWidth();
				this.height = resolution.getHeight();
			}
			// SIZE carries the resolution's position in the capability list, not its pixel size.
			int resolutionPosition = device.getCapabilities().getCamCapabilities().getResolutionPosition(resolution);
			command += (command.length()==0) ? String.format("SIZE=%s", resolutionPosition) : String.format("+SIZE=%s", resolutionPosition);
		}

		if (command.length() > 0) {
			command += "+SAVE=0";
			LogUtils.println(TAG, "Auto adjust change camera setting:" + command);
			ContactManager.getInstance().sendModifyDeviceCommand(device.getDeviceAlias(), command);
		}
	}

	/**
	 * Searches downward in four stages for a quality/fps pair whose estimate
	 * bitrateTable[q]*(f*2+15)/(qualitySetting*35) fits within adjustBitrate, leaving the result
	 * in adjustQuality and adjustFps. A value left at 0 means unchanged, since applyCameraSettings
	 * skips values that are not positive. For example, with VGA, the A5 table, qualitySetting 4,
	 * quality 3, fps 15, a minimum quality of 1 and adjustBitrate 100: stage 1 tries q2 at 154.3,
	 * too high. Stage 2 tries 14, 13 and 12 fps at 147, 140 and 133. Stage 3 tries q1 at 12 fps,
	 * which gives 66, so the result is q1, 12 fps.
	 */
	private void chooseLowerSetting(int bitrateTable[], int qualitySetting) {
		double bitrate = 0;
		int q = 0;
		int f = 0;

		adjustFps = 0;
		adjustQuality = 0;
		int tryQ, tryF;
		// At 720p the divisor becomes 35, so estimates are three or four times higher than the
		// table's qualitySetting would give.
		if (this.width == 1280) {
			qualitySetting = 1;
		}

		// When quality and fps already equal the device minimums, both results stay 0.
		if (quality != device.getCapabilities().getCamCapabilities().getQualityMin() || fps != device.getCapabilities().getCamCapabilities().getFpsMin()) {
			boolean doCalc = false;
			// try scaling down quality only
			tryQ = (int) quality;
			// lowest quality reachable by scaling quality only
			int qualityBarrier = connType == MediaConnectionManager.MediaConnType.RTP ? 1 : 2;
			while(tryQ > qualityBarrier) {
				tryQ--;
				bitrate = bitrateTable[tryQ] * (fps * 2 + 15) / (qualitySetting * 35);
				if (bitrate <= adjustBitrate) {
					q = tryQ;
					doCalc = true;
					break;
				}
			}
			if (!doCalc) {
				// keep the lowest quality reached
				// try reducing fps
				tryF = (int) fps;
				// Stage 2 keeps the quality reached in stage 1 and lowers fps one step at a time
				// down to 12. Here the operands are ints, so each estimate is truncated. If fps is
				// already 12 or less, the loop does not run.
				while (tryF > 12) {
					tryF--;
					bitrate = bitrateTable[tryQ] * (tryF * 2 + 15) / (qualitySetting * 35);
					if (bitrate <= adjustBitrate) {
						q = tryQ;
						f = tryF;
						doCalc = true;
						break;
					}
				}
				if (!doCalc) {
					// try setting fps to the lowest value 12
					// try decreasing quality
					while (tryQ > device.getCapabilities().getCamCapabilities().getQualityMin()) {
						tryQ--;
						bitrate = bitrateTable[tryQ] * (12 * 2 + 15) / (qualitySetting * 35);
						if (bitrate <= adjustBitrate) {
							q = tryQ;
							f = 12;
							doCalc = true;
							break;
						}
					}
					if (!doCalc) {
						// all tries can not find matched bitrate
						// try reducing fps to minimum
						while (tryF > device.getCapabilities().getCamCapabilities().getFpsMin()) {
							tryF--;
							bitrate = bitrateTable[tryQ] * (tryF * 2 + 15) / (qualitySetting * 35);
							if (bitrate <= adjustBitrate) {
								q = tryQ;
								f = tryF;
								doCalc = true;
								break;
							}
						}
						if (!doCalc) {
							// we cannot find any bitrate to match, so choose lowest one
							q = 1;
							f = 5;
						}
					}
				}
			}
			adjustQuality = q;
			adjustFps = f;
		} else {
			LogUtils.println(TAG, "already use the lowest quality and fps setting, can't adjust down now");
		}
	}

	/**
	 * Forces the resolution 320 pixels wide at quality 5, with 20 fps on RTP and 15 otherwise.
	 */
	private void applyQvgaSettings() {
		Resolution rqvga = device.getCapabilities().getCamCapabilities().getResolutionByWidth(320); // QVGA
		int qty = 5;
		double fps = 15;
		if (connType == MediaConnectionManager.MediaConnType.RTP) {
			fps = 20;
		}
		applyCameraSettings(qty, fps, rqvga);
	}

	private void adjustImogenII(double fpsJitter) {

	}

	/**
	 * Raises fps in up to three single steps, then tries one more quality level. Whenever a step's
	 * estimate first exceeds adjustBitrate, it keeps the step below it. Only widths 1280 and 640
	 * are handled; other widths leave both results 0. For example, with VGA, the A5 table,
	 * qualitySetting 4, quality 2, fps 15 and adjustBitrate 200: 16, 17 and 18 fps give 161, 168
	 * and 174, which all fit. q3 at 15 fps gives 231, which is too high, so the result is q2 at 18
	 * fps.
	 */
	private void chooseHigherSetting(int bitrateTable[], int qualitySetting) {
		double bitrate = 0;
		double rf = 0;
		int rq = 0;
		adjustFps = 0;
		adjustQuality = 0;
		int tq = (int) quality;
		int tf = (int) fps;
		boolean doCalc = false;
		if (this.width == 1280) { // 720p
			tq = (int) quality;
			tf = (int) fps;
			// The fps ceiling is the smaller of the model limit and the device maximum, and never
			// more than 20.
			double maxf = maxFps720 < device.getCapabilities().getCamCapabilities().getFpsMax() ? maxFps720 : device.getCapabilities().getCamCapabilities().getFpsMax();
			if (maxf > 20) {
				maxf = 20;
			}
			int i = 0;
			while (i < 3) {
				if (tf < maxf) {
					tf++;
					// The 720p estimates divide by 35 alone and do not use qualitySetting.
					bitrate = bitrateTable[tq] * (tf * 2 + 15) / 35;
					if (bitrate > adjustBitrate) {
						doCalc = true;
						rq = tq;
						rf = tf - 1;
						break;
					}
					i++;
				} else {
					break;
				}
			}
			if (!doCalc) {
				// At 720p, quality is raised no higher than 4 here.
				if (tq < 4) {
					tq++;
					tf = (int) fps;
					bitrate = bitrateTable[tq] * (tf * 2 + 15) / 35;
					if (bitrate > adjustBitrate) {
						doCalc = true;
						rq = tq - 1;
						// fps + 3 is not held to maxf; only the device-range clamp in
						// applyCameraSettings limits it.
						rf = tf + 3; // add 3 fps directly
					} else {
						i = 0;
						while (i < 3) {
							if (tf < maxf) {
								tf++;
								bitrate = bitrateTable[tq] * (tf * 2 + 15) / 35;
								if (bitrate > adjustBitrate) {
									doCalc = true;
									rq = tq;
									rf = tf - 1;
									break;
								}
								i++;
							} else {
								break;
							}
						}
						if (!doCalc) {
							rq = tq;
							rf = fps + 3;
						}
					}
				} else {
					// quality is not raised any further, just set the fps+3
					rq = tq;
					rf = fps + 3;
				}
			}
		} else if (this.width == 640) {// VGA
			tq = (int) quality;
			tf = (int) fps;
			double maxf = maxFpsVga < device.getCapabilities().getCamCapabilities().getFpsMax() ? maxFpsVga : device.getCapabilities().getCamCapabilities().getFpsMax();
			if (maxf > 20) {
				maxf = 20;
			}
			int i = 0;
			while (i < 3) {
				if (tf < maxf) {
					tf++;
					bitrate = bitrateTable[tq] * (tf * 2 + 15) / (qualitySetting * 35);
					if (bitrate > adjustBitrate) {
						doCalc = true;
						rq = tq;
						rf = tf - 1;
						break;
					}
					i++;
				} else {
					break;
				}
			}
			if (!doCalc) {
				// At VGA, quality is raised no higher than 5, the last index of the tables.
				if (tq < 5) {
					tq++;
					tf = (int) fps;
					bitrate = bitrateTable[tq] * (tf * 2 + 15) / (qualitySetting * 35);
					if (bitrate > adjustBitrate) {
						doCalc = true;
						rq = tq - 1;
						rf = tf + 3; // add 3 fps directly
					} else {
						i = 0;
						while (i < 3) {
							if (tf < maxf) {
								tf++;
								bitrate = bitrateTable[tq] * (tf * 2 + 15) / (qualitySetting * 35);
								if (bitrate > adjustBitrate) {
									doCalc = true;
									rq = tq;
									rf = tf - 1;
									break;
								}
								i++;
							} else {
								break;
							}
						}
						if (!doCalc) {
							rq = tq;
							rf = fps + 3;
						}
					}
				} else {
					// we fix at quality=5 for VGA, just set the fps+3
					rq = tq;
					rf = fps + 3;
				}
			}
		}

		adjustFps = rf;
		adjustQuality = rq;
	}

	/**
	 * Starts at 720p with quality 2 and 15 fps (20 on RTP). If the 720p fps limit is under 12, it
	 * uses the 640-wide resolution at quality 2 and 15 fps instead.
	 */
	private void applyInitialSettingsA5() {
		Resolution res;
		double fps;
		int qty;
		// case1: the camera cannot reach 12 fps at 720p, so use the 640 wide resolution instead
		if (maxFps720 < 12) {
			res = device.getCapabilities().getCamCapabilities().getResolutionByWidth(640);
			fps = 15;
			qty = 2;
		} else {
			res = device.getCapabilities().getCamCapabilities().getResolutionByWidth(1280); // 720p
			qty = 2;
			fps = 15;
			if (connType == MediaConnectionManager.MediaConnType.RTP) {
				fps = 20;
			}
		}
		applyCameraSettings(qty, fps, res);
	}

	/**
	 * Estimates the bitrate the camera should produce at the current quality and cameraGenFps,
	 * scaled by pixel count relative to 1280x720. bitrateJitter is how far adjustBitrate falls
	 * short of that estimate. For example, quality 3 at 20 fps in VGA gives 980*55/35 = 1540,
	 * times 1/3 = 513.3. An adjustBitrate of 350 then gives a jitter of 0.318, which is at least
	 * 0.25, so the lower setting is chosen.
	 */
	private void adjustImogenIV(double fpsJitter) {
		int bitratetable[] = new int[] { 0, 420, 700, 980, 1400, 2100 };
		double cameraBitrate = bitratetable[(int) quality] * (cameraGenFps * 2 + 15) / 35;
		cameraBitrate *= (double) (width * height) / (1280 * 720);

		double bitrateJitter = (cameraBitrate - adjustBitrate) / cameraBitrate;
		LogUtils.println(TAG, "----- setting bitrate:" + cameraBitrate);
		LogUtils.println(TAG, "----- received bitrate:" + receivedBitrate);
		LogUtils.println(TAG, "----- adjust bitrate:" + adjustBitrate);
		LogUtils.println(TAG, "----- jitter:" + bitrateJitter);

		// Opposite signs mean fps and bitrate disagree, for example fps arriving below the camera
		// rate while bitrate is above the estimate, so nothing is changed.
		if ((fpsJitter < 0 && bitrateJitter > 0) || (fpsJitter > 0 && bitrateJitter < 0)) {
			LogUtils.println(TAG, "----- fpsJitter=" + fpsJitter + ", bitrateJitter=" + bitrateJitter + ", no need to adjust");
			return;
		}

		if (bitrateJitter >= 0.25) {
			chooseLowerSetting(bitratetable, 3);
		} else if (bitrateJitter <= -0.1) {
			chooseHigherSetting(bitratetable, 3);
		} else {
			return;
		}

		applyCameraSettings(adjustQuality, adjustFps, resolution);
	}

	/**
	 * Unlike A5, the 640-wide case here uses quality 5 at 20 fps.
	 */
	private void applyInitialSettingsX860() {
		Resolution res;
		double fps;
		int qty;
		// case1: the camera cannot reach 12 fps at 720p, so use the 640 wide resolution instead
		if (maxFps720 < 12) {
			res = device.getCapabilities().getCamCapabilities().getResolutionByWidth(640);
			fps = 20;
			qty = 5;
		} else {
			res = device.getCapabilities().getCamCapabilities().getResolutionByWidth(1280); // 720p
			qty = 2;
			fps = 15;
			if (connType == MediaConnectionManager.MediaConnType.RTP) {
				fps = 20;
			}
		}
		applyCameraSettings(qty, fps, res);
	}

	/**
	 * Same procedure as adjustImogenIV, with its own table and a qualitySetting of 4.
	 */
	private void adjustImogenV(double fpsJitter) {
		int bitratetable[] = new int[] { 0, 560, 840, 1200, 1640, 2160 };
		double cameraBitrate = bitratetable[(int) quality] * (cameraGenFps * 2 + 15) / 35;
		cameraBitrate *= (double) (width * height) / (1280 * 720);

		double bitrateJitter = (cameraBitrate - adjustBitrate) / cameraBitrate;
		LogUtils.println(TAG, "----- setting bitrate:" + cameraBitrate);
		LogUtils.println(TAG, "----- received bitrate:" + receivedBitrate);
		LogUtils.println(TAG, "----- adjust bitrate:" + adjustBitrate);
		LogUtils.println(TAG, "----- jitter:" + bitrateJitter);

		if ((fpsJitter < 0 && bitrateJitter > 0) || (fpsJitter > 0 && bitrateJitter < 0)) {
			LogUtils.println(TAG, "----- fpsJitter=" + fpsJitter + ", bitrateJitter=" + bitrateJitter + ", no need to adjust");
			return;
		}

		if (bitrateJitter >= 0.25) {
			chooseLowerSetting(bitratetable, 4);
		} else if (bitrateJitter <= -0.1) {
			chooseHigherSetting(bitratetable, 4);
		} else {
			return;
		}

		applyCameraSettings(adjustQuality, adjustFps, resolution);
	}

	/**
	 * Identical choices to applyInitialSettingsX860.
	 */
	private void applyInitialSettingsAit8328() {
		Resolution res;
		double fps;
		int qty;
		// case1: the camera cannot reach 12 fps at 720p, so use the 640 wide resolution instead
		if (maxFps720 < 12) {
			res = device.getCapabilities().getCamCapabilities().getResolutionByWidth(640);
			fps = 20;
			qty = 5;
		} else {
			res = device.getCapabilities().getCamCapabilities().getResolutionByWidth(1280); // 720p
			qty = 2;
			fps = 15;
			if (connType == MediaConnectionManager.MediaConnType.RTP) {
				fps = 20;
			}
		}
		applyCameraSettings(qty, fps, res);
	}

	/**
	 * Same procedure as adjustImogenIV, with the A5 table and a qualitySetting of 4.
	 */
	private void adjustImogenA5(double fpsJitter) {
		int bitratetable[] = new int[] { 0, 240, 480, 720, 960, 1200 };
		double cameraBitrate = bitratetable[(int) quality] * (cameraGenFps * 2 + 15) / 35;
		cameraBitrate *= (double) (width * height) / (1280 * 720);

		double bitrateJitter = (cameraBitrate - adjustBitrate) / cameraBitrate;
		LogUtils.println(TAG, "----- setting bitrate:" + cameraBitrate);
		LogUtils.println(TAG, "----- received bitrate:" + receivedBitrate);
		LogUtils.println(TAG, "----- adjust bitrate:" + adjustBitrate);
		LogUtils.println(TAG, "----- jitter:" + bitrateJitter);

		if ((fpsJitter < 0 && bitrateJitter > 0) || (fpsJitter > 0 && bitrateJitter < 0)) {
			LogUtils.println(TAG, "----- fpsJitter=" + fpsJitter + ", bitrateJitter=" + bitrateJitter + ", no need to adjust");
			return;
		}

		if (bitrateJitter >= 0.25) {
			chooseLowerSetting(bitratetable, 4);
		} else if (bitrateJitter <= -0.1) {
			chooseHigherSetting(bitratetable, 4);
		} else {
			return;
		}

		applyCameraSettings(adjustQuality, adjustFps, resolution);
	}

	/**
	 * Like applyInitialSettingsX860, except that 720p starts at quality 3.
	 */
	private void applyInitialSettingsChicony() {
		Resolution res;
		double fps;
		int qty;
		// case1: the camera cannot reach 12 fps at 720p, so use the 640 wide resolution instead
		if (maxFps720 < 12) {
			res = device.getCapabilities().getCamCapabilities().getResolutionByWidth(640);
			fps = 20;
			qty = 5;
		} else {
			res = device.getCapabilities().getCamCapabilities().getResolutionByWidth(1280); // 720p
			qty = 3;
			fps = 15;
			if (connType == MediaConnectionManager.MediaConnType.RTP) {
				fps = 20;
			}
		}
		applyCameraSettings(qty, fps, res);
	}

	/**
	 * Moves quality by one step based on fpsJitter alone, sending only QTY. The timer calls this
	 * only when fpsJitter is below 0 or above 0.2, so a jitter between 0.2 and 0.25, or between
	 * -0.2 and 0, returns with no change. At the quality limit, adjustQuality stays -1 and
	 * applyCameraSettings sends nothing.
	 */
	private void adjustImogenX860(double fpsJitter) {
		LogUtils.println(TAG, "----- received bitrate:" + receivedBitrate);
		LogUtils.println(TAG, "----- adjust bitrate:" + adjustBitrate);

		int minQ = device.getCapabilities().getCamCapabilities().getQualityMin();
		int maxQ = device.getCapabilities().getCamCapabilities().getQualityMax();

		adjustQuality = -1;
		if (fpsJitter >= 0.25) {
			if (this.quality != minQ) {
				adjustQuality = (int) quality - 1;
			}
		} else if (fpsJitter <= -0.2) {
			if (this.quality != maxQ) {
				adjustQuality = (int) quality + 1;
			}
		} else {
			return;
		}
		applyCameraSettings(adjustQuality, -1, null);
	}

	/**
	 * The 720p default is quality 2 at 12 fps. RTP raises fps to 20, and SERVER_RELAY drops
	 * quality to 1.
	 */
	private void applyInitialSettingsDefault() {
		Resolution res;
		double fps;
		int qty;
		// case1: the camera cannot reach 12 fps at 720p, so use the 640 wide resolution instead
		if (maxFps720 < 12) {
			res = device.getCapabilities().getCamCapabilities().getResolutionByWidth(640);
			fps = 15;
			qty = 2;
		} else {
			res = device.getCapabilities().getCamCapabilities().getResolutionByWidth(1280); // 720p
			qty = 2;
			fps = 12;
			if (connType == MediaConnectionManager.MediaConnType.RTP) {
				fps = 20;
			} else if (connType == MediaConnectionManager.MediaConnType.SERVER_RELAY) {
				qty = 1;
			}
		}
		applyCameraSettings(qty, fps, res);
	}

	/**
	 * Same one-step quality rule as adjustImogenX860.
	 */
	private void adjustImogenAit8328(double fpsJitter) {
		LogUtils.println(TAG, "----- received bitrate:" + receivedBitrate);
		LogUtils.println(TAG, "----- adjust bitrate:" + adjustBitrate);

		int minQ = device.getCapabilities().getCamCapabilities().getQualityMin();
		int maxQ = device.getCapabilities().getCamCapabilities().getQualityMax();

		adjustQuality = -1;
		if (fpsJitter >= 0.25) {
			if (this.quality != minQ) {
				adjustQuality = (int) quality - 1;
			}
		} else if (fpsJitter <= -0.2) {
			if (this.quality != maxQ) {
				adjustQuality = (int) quality + 1;
			}
		} else {
			return;
		}
		applyCameraSettings(adjustQuality, -1, null);
	}

	/**
	 * Same one-step quality rule as adjustImogenX860.
	 */
	private void adjustChiconyMsc528(double fpsJitter) {
		LogUtils.println(TAG, "----- received bitrate:" + receivedBitrate);
		LogUtils.println(TAG, "----- adjust bitrate:" + adjustBitrate);

		int minQ = device.getCapabilities().getCamCapabilities().getQualityMin();
		int maxQ = device.getCapabilities().getCamCapabilities().getQualityMax();

		adjustQuality = -1;
		if (fpsJitter >= 0.25) {
			if (this.quality != minQ) {
				adjustQuality = (int) quality - 1;
			}
		} else if (fpsJitter <= -0.2) {
			if (this.quality != maxQ) {
				adjustQuality = (int) quality + 1;
			}
		} else {
			return;
		}
		applyCameraSettings(adjustQuality, -1, null);
	}

	public void setCameraGenFPS(int fps) {
		this.cameraGenFps = fps;
	}

	/**
	 * Null stored fps or quality become 0. Width and height change only if the stored resolution
	 * id is found among the capabilities. With auto-adjust on, each model branch except Imogen-I
	 * sends initial camera settings; otherwise only the listener hears the stored values. The
	 * model name must not be null. Models such as Imogen-IV and the Imogen-V group fall to the
	 * default branch here.
	 */
	public void setInitialValues(MediaConnectionManager.MediaConnType connType) {
		this.connType = connType;
		this.fps = device.getSettings().getCamSettings().getFps() == null ? 0 : device.getSettings().getCamSettings().getFps().doubleValue();
		this.quality = device.getSettings().getCamSettings().getQuality() == null ? 0 : device.getSettings().getCamSettings().getQuality().intValue();
		String resId = device.getSettings().getCamSettings().getResolutionId();
		this.resolution = device.getCapabilities().getCamCapabilities().getResolutionById(resId);
		if (this.resolution != null) {
			this.width = this.resolution.getWidth();
			this.height = this.resolution.getHeight();
		}

		if (device.getSettings().getCamSettings().isVideoAutoAdjustEnabled()) {
			String model = device.getModelName();
			if (model.equals("Imogen-I")) {
				notifyListener();
			} else if (model.equals("Imogen-II")) {
				applyQvgaSettings();
			} else if (model.equals("Imogen-A5") || model.equals("Imogen-A51")) {
				applyInitialSettingsA5();
			} else if (model.equals("Imogen-X860-I") || model.equals("Imogen-X860-IV")) {
				applyInitialSettingsX860();
			} else if (model.equals("Imogen-AIT8328-I") || model.equals("Imogen-AIT8328-II") ||
					model.equals("Imogen-AIT8328-III") || model.equals("Imogen-AIT8328-IV")) {
				applyInitialSettingsAit8328();
			} else if (model.equals("Chicony-MSC528-I") || model.equals("Chicony-MSC528-II")) {
				applyInitialSettingsChicony();
			} else {
				applyInitialSettingsDefault();
			}
		} else {
			if (listener != null) {
				listener.handleNewVideoFPS(fps);
				listener.handleNewVideoQuality(quality);
			}
		}
	}

	public void startBitRateCalculationTimer() {
		// Restarting cancels any earlier timer and clears the counters, so the first tick
		// covers only data received after this call.
		stopBitRateCalculationTimer();
		totalDataSize = 0;
		receivedDataSize = 0;
		receivedFrameCount = 0;
		tickCount = 0;

		// Start BitRateCalculation Timer with 5 sec intervals
		TimerTask calcBitrateTask = new TimerTask() {
			@Override
			public void run() {
				// The tick period in seconds, used as a divisor.
				double totalBitrate = 5; // Total Timer period = 5 sec

				tickCount++;

				synchronized (lock) {
					LogUtils.println(TAG, "calcBitrateTask: mReceivedFrameCount=" + receivedFrameCount + ", mReceivedDataSize=" + receivedDataSize);
					receivedFps = receivedFrameCount * 1.0 / totalBitrate; // sec
					if (listener != null) {
						listener.handleRealVideoFPS(receivedFps);
					}
					// Dividing by 640 is bytes*8/1024/5. For example, 400000 bytes in one tick
					// gives 625 Kbit/s.
					receivedBitrate = receivedDataSize * 1.0 / 640; // Kbit/sec over 5 sec
					totalDataSize += receivedDataSize; // Byte
					receivedDataSize = 0;
					receivedFrameCount = 0;
				}

				// RTP is checked every 15 sec, other connections every 10 sec (Kbit/sec)
				long myCount = 0;
				if (connType == MediaConnectionManager.MediaConnType.RTP) {
					myCount = (tickCount % 3);
					// 1920 and 1280 are 640 times 3 and 2 ticks. The value is recomputed every
					// tick but used only on a check tick, when totalDataSize covers the whole
					// interval.
					adjustBitrate = (totalDataSize) * 1.0 / 1920; // (15 sec)
				} else {
					myCount = (tickCount % 2);
					adjustBitrate = (totalDataSize * 1.0 / 1280); // (10 sec)
				}
				if (myCount == 0) {
					LogUtils.println(TAG, "check fpsJitter");
					totalDataSize = 0;

					// check if the jitter between desired fps and received fps is more than 0.2
					double fpsJitter = (cameraGenFps - receivedFps) / cameraGenFps;
					if (fpsJitter < 0 || fpsJitter > 0.2) {
						// adjust down setting while we use auto-adjust mode
						if (device.getSettings().getCamSettings().isVideoAutoAdjustEnabled()) {
							String model = device.getModelName();
							if (model.equals("Imogen-I")) {
								adjustImogenI(fpsJitter);
							} else if (model.equals("Imogen-II")) {
								adjustImogenII(fpsJitter);
							} else if (model.equals("Imogen-IV")) {
								adjustImogenIV(fpsJitter);
							} else if (model.equals("Imogen-V") || model.equals("Imogen-VII") || model.equals("Imogen-VI") || model.equals("Imogen-VIII") || model.equals("Imogen-IX") || model.equals("Imogen-XI") || model.equals("Imogen-XIII")) {
								adjustImogenV(fpsJitter);
							} else if (model.equals("Imogen-A5") || model.equals("Imogen-A51")) {
								adjustImogenA5(fpsJitter);
							} else if (model.equals("Imogen-X860-I") || model.equals("Imogen-X860-IV")) {
								adjustImogenX860(fpsJitter);
							} else if (model.equals("Imogen-AIT8328-I") || model.equals("Imogen-AIT8328-II") || model.equals("Imogen-AIT8328-III") || model.equals("Imogen-AIT8328-IV")) {
								adjustImogenAit8328(fpsJitter);
							} else if (model.equals("Chicony-MSC528-I") || model.equals("Chicony-MSC528-II")) {
								adjustChiconyMsc528(fpsJitter);
							} else {
								LogUtils.println("Unsupported camera model:" + model);
							}
						}
					} else {
						// no need to adjust down
						LogUtils.println(TAG, "fpsJitter=" + fpsJitter + ", no need to adjust down");
					}
				}
			}
		};
		bitRateTimer = new Timer();
		// The first run comes 5 seconds after start, then every 5 seconds at a fixed rate on the
		// Timer's own thread.
		bitRateTimer.scheduleAtFixedRate(calcBitrateTask, 5 * 1000, 5 * 1000);
	}

	/**
	 * Does nothing when no timer exists; clearing the field lets a later start create a fresh
	 * Timer.
	 */
	public void stopBitRateCalculationTimer() {
		if (bitRateTimer != null) {
			bitRateTimer.cancel();
			bitRateTimer = null;
		}
	}

	/**
	 * Looks up hcIndex in the capability resolution list and uses that size only when it differs
	 * from the current resolution. Any exception, such as an index outside the list, leaves the
	 * current width and height in use.
	 */
	public void updateReceivedDataSize(long size, int hcIndex) {
		int hcWidth = this.width;
		int hcHeight = this.height;
		try {
			Resolution resolution = (Resolution) device.getCapabilities().getCamCapabilities().getResolutionList().get(hcIndex);
			if (resolution != null) {
				if (!resolution.equals(this.resolution)) {
					hcWidth = resolution.getWidth();
					hcHeight = resolution.getHeight();
				}
			}
		} catch (Exception e) {
		}
		updateReceivedDataSize(size, hcWidth, hcHeight);
	}

	/**
	 * Each call counts as one frame, and it also overwrites width and height, which the adjust
	 * methods read on the next check.
	 */
	public void updateReceivedDataSize(long size, int width, int height) {
		synchronized (lock) {
			receivedDataSize += size;
			receivedFrameCount++;
			this.width = width;
			this.height = height;
		}
	}
}
