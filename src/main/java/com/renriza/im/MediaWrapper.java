package com.renriza.im;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.renriza.mobilesdk.LogUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Media helpers of the streaming code, one job per instance as the constructor's type says:
 * 1 writes an MP4 file from H.264 video and AAC audio (MediaMuxer), 2 is an Opus encoder or
 * decoder (MediaCodec, 16-bit PCM). The static methods convert between ARGB, NV12 and I420.
 * A codec the platform lacks makes the matching Init* call return false.
 */
public class MediaWrapper {

	public static final String TAG = "MediaWrapper";

	public static final int TYPE_MP4_WRITER = 1;
	public static final int TYPE_OPUS = 2;

	private static final long CODEC_TIMEOUT_US = 10000;
	private static final int OPUS_PRE_SKIP_SAMPLES = 312;

	private final int mType;

	// Opus
	private MediaCodec mOpusCodec;
	private boolean mOpusEncoder;
	private int mOpusSampleRate;
	private long mOpusPresentationUs = 0;

	// MP4
	private MediaMuxer mMuxer;
	private int mVideoTrack = -1;
	private int mAudioTrack = -1;
	private MediaFormat mPendingAudioFormat;
	private boolean mMuxerStarted = false;
	private long mStartNanos = 0;

	public MediaWrapper(int type) {
		mType = type;
	}

	// ----------------------------------------------------------------- Opus

	/**
	 * Starts an Opus encoder (encoder true) or decoder for frames of frameMs milliseconds.
	 */
	public boolean InitOpusAudio(boolean encoder, int sampleRate, int channels, int frameMs) {
		if (mType != TYPE_OPUS) {
			return false;
		}
		Destroy();
		mOpusEncoder = encoder;
		mOpusSampleRate = sampleRate;
		try {
			MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_OPUS, sampleRate, channels);
			if (encoder) {
				format.setInteger(MediaFormat.KEY_BIT_RATE, 24000);
				mOpusCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_OPUS);
				mOpusCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			} else {
				format.setByteBuffer("csd-0", opusHead(sampleRate, channels));
				format.setByteBuffer("csd-1", nativeLong(OPUS_PRE_SKIP_SAMPLES * 1000000000L / 48000));
				format.setByteBuffer("csd-2", nativeLong(80000000L));
				mOpusCodec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_OPUS);
				mOpusCodec.configure(format, null, null, 0);
			}
			mOpusCodec.start();
			return true;
		} catch (Exception e) {
			LogUtils.println(TAG, "InitOpusAudio(" + (encoder ? "encoder" : "decoder") + "): " + e);
			releaseOpus();
			return false;
		}
	}

	/**
	 * Decodes one Opus packet into 16-bit PCM at out[outOffset]; returns the PCM byte count ready
	 * now (0 while the decoder fills up). A null packet asks for a concealed frame, which the
	 * platform decoder doesn't offer: it gives 0.
	 */
	public int decodeOpusToPcm(byte[] in, int inOffset, int inLength, byte[] out, int outOffset, int outLength) {
		if (mOpusCodec == null || mOpusEncoder || in == null) {
			return 0;
		}
		return runOpus(in, inOffset, inLength, out, outOffset, outLength, inLength);
	}

	/**
	 * Encodes one frame of 16-bit PCM; returns the Opus byte count ready now.
	 */
	public int encodePcmToOpus(byte[] in, int inOffset, int inLength, byte[] out, int outOffset, int outLength) {
		if (mOpusCodec == null || !mOpusEncoder) {
			return 0;
		}
		return runOpus(in, inOffset, inLength, out, outOffset, outLength, inLength / 2);
	}

	private int runOpus(byte[] in, int inOffset, int inLength, byte[] out, int outOffset, int outLength, int samples) {
		try {
			int inputIndex = mOpusCodec.dequeueInputBuffer(CODEC_TIMEOUT_US);
			if (inputIndex >= 0) {
				ByteBuffer input = mOpusCodec.getInputBuffer(inputIndex);
				input.clear();
				input.put(in, inOffset, inLength);
				mOpusCodec.queueInputBuffer(inputIndex, 0, inLength, mOpusPresentationUs, 0);
				if (mOpusEncoder) {
					mOpusPresentationUs += samples * 1000000L / mOpusSampleRate;
				}
			}
			int written = 0;
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			int outputIndex;
			while ((outputIndex = mOpusCodec.dequeueOutputBuffer(info, written == 0 ? CODEC_TIMEOUT_US : 0)) >= 0
					|| outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				if (outputIndex < 0) {
					continue;
				}
				if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
					ByteBuffer output = mOpusCodec.getOutputBuffer(outputIndex);
					int n = Math.min(info.size, outLength - written);
					output.position(info.offset);
					output.get(out, outOffset + written, n);
					written += n;
				}
				mOpusCodec.releaseOutputBuffer(outputIndex, false);
				if (written >= outLength) {
					break;
				}
			}
			return written;
		} catch (Exception e) {
			LogUtils.println(TAG, "opus: " + e);
			return 0;
		}
	}

	private static ByteBuffer opusHead(int sampleRate, int channels) {
		ByteBuffer head = ByteBuffer.allocate(19).order(ByteOrder.LITTLE_ENDIAN);
		head.put("OpusHead".getBytes());
		head.put((byte) 1);
		head.put((byte) channels);
		head.putShort((short) OPUS_PRE_SKIP_SAMPLES);
		head.putInt(sampleRate);
		head.putShort((short) 0);
		head.put((byte) 0);
		head.flip();
		return head;
	}

	private static ByteBuffer nativeLong(long value) {
		ByteBuffer buffer = ByteBuffer.allocate(8).order(ByteOrder.nativeOrder());
		buffer.putLong(value);
		buffer.flip();
		return buffer;
	}

	private void releaseOpus() {
		if (mOpusCodec != null) {
			try {
				mOpusCodec.stop();
			} catch (Exception e) {
				LogUtils.println(TAG, "opus stop: " + e);
			}
			mOpusCodec.release();
			mOpusCodec = null;
		}
	}

	// ----------------------------------------------------------------- MP4

	public boolean InitMp4Writer(String fileName) {
		if (mType != TYPE_MP4_WRITER) {
			return false;
		}
		try {
			mMuxer = new MediaMuxer(fileName, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			mVideoTrack = -1;
			mAudioTrack = -1;
			mMuxerStarted = false;
			return true;
		} catch (Exception e) {
			LogUtils.println(TAG, "InitMp4Writer " + fileName + ": " + e);
			mMuxer = null;
			return false;
		}
	}

	/**
	 * Adds one H.264 access unit (Annex B). The file starts at the first frame that carries the
	 * sequence and picture parameter sets; frames before it are dropped.
	 */
	public synchronized boolean addH264Video(byte[] data, int offset, int length) {
		if (mMuxer == null) {
			return false;
		}
		try {
			if (!mMuxerStarted) {
				byte[] sps = findNal(data, offset, length, 7);
				byte[] pps = findNal(data, offset, length, 8);
				if (sps == null || pps == null) {
					return false;
				}
				MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 0, 0);
				format.setByteBuffer("csd-0", ByteBuffer.wrap(withStartCode(sps)));
				format.setByteBuffer("csd-1", ByteBuffer.wrap(withStartCode(pps)));
				mVideoTrack = mMuxer.addTrack(format);
				if (mPendingAudioFormat != null) {
					mAudioTrack = mMuxer.addTrack(mPendingAudioFormat);
				}
				mMuxer.start();
				mMuxerStarted = true;
				mStartNanos = System.nanoTime();
			}
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			boolean keyFrame = VideoDecoder.IsH264KeyFrame(slice(data, offset, length));
			info.set(0, length, elapsedUs(), keyFrame ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
			mMuxer.writeSampleData(mVideoTrack, ByteBuffer.wrap(data, offset, length).slice(), info);
			return true;
		} catch (Exception e) {
			LogUtils.println(TAG, "addH264Video: " + e);
			return false;
		}
	}

	/**
	 * Adds one AAC-LC frame (raw, or with an ADTS header, which is dropped). Audio is kept only when
	 * its first frame comes before the file starts, since a started MP4 takes no new track.
	 */
	public synchronized boolean addAacAudio(byte[] data, int offset, int length, int sampleRate) {
		if (mMuxer == null) {
			return false;
		}
		if (length >= 7 && (data[offset] & 0xFF) == 0xFF && (data[offset + 1] & 0xF0) == 0xF0) {
			int header = (data[offset + 1] & 0x01) == 0 ? 9 : 7;
			offset += header;
			length -= header;
		}
		try {
			if (!mMuxerStarted) {
				if (mPendingAudioFormat == null) {
					MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, 1);
					format.setByteBuffer("csd-0", ByteBuffer.wrap(aacConfig(sampleRate, 1)));
					mPendingAudioFormat = format;
				}
				return false;
			}
			if (mAudioTrack < 0 || length <= 0) {
				return false;
			}
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			info.set(0, length, elapsedUs(), 0);
			mMuxer.writeSampleData(mAudioTrack, ByteBuffer.wrap(data, offset, length).slice(), info);
			return true;
		} catch (Exception e) {
			LogUtils.println(TAG, "addAacAudio: " + e);
			return false;
		}
	}

	private long elapsedUs() {
		return (System.nanoTime() - mStartNanos) / 1000;
	}

	private static byte[] aacConfig(int sampleRate, int channels) {
		int[] rates = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
		int index = 11;
		for (int i = 0; i < rates.length; i++) {
			if (rates[i] == sampleRate) {
				index = i;
				break;
			}
		}
		int objectType = 2; // AAC-LC
		return new byte[]{
				(byte) ((objectType << 3) | (index >> 1)),
				(byte) (((index & 1) << 7) | (channels << 3))
		};
	}

	private static byte[] slice(byte[] data, int offset, int length) {
		byte[] copy = new byte[length];
		System.arraycopy(data, offset, copy, 0, length);
		return copy;
	}

	/**
	 * Returns the payload of the first NAL unit of this type, without its start code.
	 */
	private static byte[] findNal(byte[] data, int offset, int length, int type) {
		int end = offset + length;
		int i = offset;
		while (i + 3 < end) {
			if (data[i] == 0 && data[i + 1] == 0 && data[i + 2] == 1) {
				int start = i + 3;
				int next = start;
				while (next + 2 < end && !(data[next] == 0 && data[next + 1] == 0
						&& (data[next + 2] == 1 || (next + 3 < end && data[next + 2] == 0 && data[next + 3] == 1)))) {
					next++;
				}
				if (next + 2 >= end) {
					next = end;
				}
				if (start < end && (data[start] & 0x1F) == type) {
					byte[] nal = new byte[next - start];
					System.arraycopy(data, start, nal, 0, nal.length);
					return nal;
				}
				i = next;
			} else {
				i++;
			}
		}
		return null;
	}

	private static byte[] withStartCode(byte[] nal) {
		byte[] out = new byte[nal.length + 4];
		out[3] = 1;
		System.arraycopy(nal, 0, out, 4, nal.length);
		return out;
	}

	/**
	 * Releases the codec, or finishes and closes the MP4 file.
	 */
	public synchronized void Destroy() {
		releaseOpus();
		if (mMuxer != null) {
			try {
				if (mMuxerStarted) {
					mMuxer.stop();
				}
			} catch (Exception e) {
				LogUtils.println(TAG, "mp4 stop: " + e);
			}
			mMuxer.release();
			mMuxer = null;
			mMuxerStarted = false;
		}
	}

	// ----------------------------------------------------------------- colour conversion

	public static boolean convertArgbToNv12(int width, int height, int[] argb, byte[] out) {
		return convertArgbToYuv420(width, height, argb, out, true);
	}

	public static boolean convertArgbToI420(int width, int height, int[] argb, byte[] out) {
		return convertArgbToYuv420(width, height, argb, out, false);
	}

	/**
	 * BT.601 video range; chroma from the top-left pixel of each 2x2 block.
	 */
	private static boolean convertArgbToYuv420(int width, int height, int[] argb, byte[] out, boolean interleaved) {
		int frameSize = width * height;
		if (argb == null || out == null || argb.length < frameSize || out.length < frameSize * 3 / 2
				|| width % 2 != 0 || height % 2 != 0) {
			return false;
		}
		int uIndex = frameSize;
		int vIndex = frameSize + frameSize / 4;
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				int pixel = argb[j * width + i];
				int r = (pixel >> 16) & 0xFF;
				int g = (pixel >> 8) & 0xFF;
				int b = pixel & 0xFF;
				out[j * width + i] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
				if (j % 2 == 0 && i % 2 == 0) {
					byte u = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
					byte v = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
					if (interleaved) {
						out[uIndex++] = u;
						out[uIndex++] = v;
					} else {
						out[uIndex++] = u;
						out[vIndex++] = v;
					}
				}
			}
		}
		return true;
	}

	public static Bitmap convertNv12ToBitmap(int width, int height, byte[] nv12) {
		return convertNv12ToBitmap(nv12, width, height);
	}

	/**
	 * NV12 (Y plane, then interleaved U and V) to an ARGB_8888 bitmap; null when the data is
	 * shorter than one frame.
	 */
	public static Bitmap convertNv12ToBitmap(byte[] nv12, int width, int height) {
		int frameSize = width * height;
		if (nv12 == null || width <= 0 || height <= 0 || nv12.length < frameSize * 3 / 2) {
			return null;
		}
		int[] argb = new int[frameSize];
		for (int j = 0; j < height; j++) {
			int uvRow = frameSize + (j >> 1) * width;
			for (int i = 0; i < width; i++) {
				int y = Math.max((nv12[j * width + i] & 0xFF) - 16, 0);
				int uvIndex = uvRow + (i & ~1);
				int u = (nv12[uvIndex] & 0xFF) - 128;
				int v = (nv12[uvIndex + 1] & 0xFF) - 128;
				int r = clamp((298 * y + 409 * v + 128) >> 8);
				int g = clamp((298 * y - 100 * u - 208 * v + 128) >> 8);
				int b = clamp((298 * y + 516 * u + 128) >> 8);
				argb[j * width + i] = 0xFF000000 | (r << 16) | (g << 8) | b;
			}
		}
		return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
	}

	private static int clamp(int value) {
		return value < 0 ? 0 : (value > 255 ? 255 : value);
	}
}
