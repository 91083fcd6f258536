package com.renriza.im;

/**
 * ITU-T G.711 companding of 16-bit PCM (little-endian, as AudioRecord and AudioTrack use it): one
 * byte per sample. The cameras speak mu-law; A-law is there for encode's law argument.
 */
public class G711 {

	public static final int LAW_MU = 0;
	public static final int LAW_A = 1;

	private static final int MU_BIAS = 0x84;
	private static final int MU_CLIP = 32635;

	/**
	 * Encodes samples 16-bit samples read from pcm at pcmOffset (a byte offset) into out at
	 * outOffset, with mu-law (LAW_MU) or A-law (LAW_A).
	 */
	public static void encode(byte[] pcm, int pcmOffset, byte[] out, int outOffset, int samples, int law) {
		for (int i = 0; i < samples; i++) {
			int p = pcmOffset + 2 * i;
			short sample = (short) ((pcm[p] & 0xFF) | (pcm[p + 1] << 8));
			out[outOffset + i] = law == LAW_A ? linearToALaw(sample) : linearToMuLaw(sample);
		}
	}

	/**
	 * Decodes len mu-law bytes of in, from offset, into 16-bit PCM at the start of pcm (2 bytes per
	 * input byte).
	 */
	public static void decode(byte[] in, int offset, int len, byte[] pcm) {
		for (int i = 0; i < len; i++) {
			short sample = muLawToLinear(in[offset + i]);
			pcm[2 * i] = (byte) sample;
			pcm[2 * i + 1] = (byte) (sample >> 8);
		}
	}

	private static byte linearToMuLaw(short pcmSample) {
		int sample = pcmSample;
		int sign = (sample >> 8) & 0x80;
		if (sign != 0) {
			sample = -sample;
		}
		if (sample > MU_CLIP) {
			sample = MU_CLIP;
		}
		sample += MU_BIAS;
		int exponent = 7;
		for (int mask = 0x4000; (sample & mask) == 0 && exponent > 0; mask >>= 1) {
			exponent--;
		}
		int mantissa = (sample >> (exponent + 3)) & 0x0F;
		return (byte) ~(sign | (exponent << 4) | mantissa);
	}

	private static short muLawToLinear(byte muLaw) {
		int u = ~muLaw & 0xFF;
		int sign = u & 0x80;
		int exponent = (u >> 4) & 0x07;
		int mantissa = u & 0x0F;
		int sample = (((mantissa << 3) + MU_BIAS) << exponent) - MU_BIAS;
		return (short) (sign != 0 ? -sample : sample);
	}

	private static byte linearToALaw(short pcmSample) {
		int sample = pcmSample;
		int sign = sample >= 0 ? 0x80 : 0x00;
		if (sample < 0) {
			sample = -sample - 1;
		}
		if (sample > 32767) {
			sample = 32767;
		}
		int encoded;
		if (sample < 256) {
			encoded = sample >> 4;
		} else {
			int exponent = 1;
			for (int s = sample >> 8; s > 1; s >>= 1) {
				exponent++;
			}
			encoded = (exponent << 4) | ((sample >> (exponent + 3)) & 0x0F);
		}
		return (byte) ((sign | encoded) ^ 0x55);
	}
}
