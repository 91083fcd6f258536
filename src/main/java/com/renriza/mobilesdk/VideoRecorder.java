/*
 * Records audio and video into an MP4 file through a MediaWrapper writer. Callers can pass data
 * that is already encoded, AAC or H.264, to writeAacAudio and writeH264Video. They can also pass
 * raw PCM or decoded frames to writeAudio and writeVideo, which start an AudioEncoder or
 * VideoEncoder on first use; the encoder output comes back through encodedAudioData and
 * encodedVideoData into the same write methods. start must succeed before any write is accepted,
 * and stop finalizes the file: on Android 10 and later it copies the cached file into the shared
 * Movies collection, and on older versions it asks the RecordingListener to scan the new file.
 * start, stop and the four write methods all synchronize on m_mp4WriterLock, and Java monitors are
 * reentrant, so an encoder callback made on the same thread from inside encode does not deadlock.
 */
package com.renriza.mobilesdk;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.renriza.im.AudioEncoder;
import com.renriza.im.AudioEncoderListener;
import com.renriza.im.MediaWrapper;
import com.renriza.im.RecordingListener;
import com.renriza.im.VideoEncoder;
import com.renriza.im.VideoEncoderListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class VideoRecorder implements AudioEncoderListener, VideoEncoderListener {
	public static final String TAG = VideoRecorder.class.getSimpleName();

	private AudioEncoder m_aacEncoder;
	/**
	 * Passed to the AAC encoder's start and to every addAacAudio call; it stays 8000 until
	 * setAudioSampleRate changes it.
	 */
	private int m_audioSampleRate = 8000;
	/**
	 * The path the MP4 writer actually writes to; on Android 10 and later it is one fixed cache
	 * file that stop copies out and then deletes.
	 */
	private String m_cacheFileName;
	/**
	 * The display name inserted into MediaStore on Android 10 and later; on older versions it
	 * equals m_cacheFileName and is passed to scanMedia.
	 */
	private String m_fileName;
	private VideoEncoder m_h264Encoder;
	/**
	 * True only between a successful start and the next stop; every write method refuses data
	 * while it is false.
	 */
	private boolean m_isRunning;
	private RecordingListener m_listener;
	private MediaWrapper m_mp4Writer;
	/**
	 * Guards the writer, both encoders and m_isRunning, so start, stop and the writes never
	 * interleave.
	 */
	private final Object m_mp4WriterLock = new Object();
	/**
	 * The frame size given to the VideoEncoder when writeVideo first starts it.
	 */
	private int m_width;
	private int m_height;

	public VideoRecorder(RecordingListener _listener, int _width, int _height) {
		// Without an application context the constructor returns early, which leaves the listener
		// null and the size at zero.
		if (SdkConfig.getAppContext() == null) {
			return;
		}
		m_listener = _listener;
		m_width = _width;
		m_height = _height;
		m_isRunning = false;
	}

	@Override
	public void encodedAudioData(byte[] aacData, int nChannel) {
		// Called by the AAC encoder for each encoded chunk; the whole array is written and the
		// result is only logged.
		boolean succeed = writeAacAudio(aacData, 0, aacData.length);
		LogUtils.println(TAG, (succeed ? "writeAacAudio succeed, " : "writeAacAudio failed, ") + "data.length=" + aacData.length);
	}

	@Override
	public void encodedVideoData(VideoFrameData videoFrameData) {
		// Each encoded frame goes straight to the writer, and the return value is ignored, so a
		// frame that arrives after stop is dropped without notice.
		writeH264Video(videoFrameData.getVideoFrameData(), 0, videoFrameData.getDataSize());
	}

	public void setAudioSampleRate(int _audioSampleRate) {
		// Applies to every later addAacAudio call, but does not touch an AAC encoder that
		// writeAudio has already started, so set it before the first writeAudio.
		m_audioSampleRate = _audioSampleRate;
	}

	public boolean start(String _prefix) {
		synchronized (m_mp4WriterLock) {
			// A second start while recording does nothing, reports success and keeps the current
			// file.
			if (m_isRunning) {
				return true;
			}

			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				// Every recording uses this same cache path, named after the class, until stop
				// moves the data out.
				m_cacheFileName = SdkConfig.getAppContext().getCacheDir() + "/" + VideoRecorder.class.getName() + ".mp4";
				// The display name is the prefix, or the same fallback the older path uses for its
				// folder, followed by a yyyy-MM-dd-HH-mm-ss timestamp in US locale and .mp4.
				m_fileName = (_prefix == null ? "Renriza" : _prefix) + dateFormat.format(new Date()) + ".mp4";
			} else {
				String state = Environment.getExternalStorageState();
				// Older versions write directly to shared storage, so an unmounted volume makes
				// start return false with m_isRunning left false.
				if (!state.equals(Environment.MEDIA_MOUNTED)) {
					LogUtils.println(TAG, "Unable to get mounted storage");
					return false;
				}

				String extDirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
				// A null prefix falls back to "Renriza" as the folder name.
				String excludePath = extDirPath + "/" + (_prefix == null ? "Renriza" : _prefix);
				File path = new File(excludePath);
				if (!path.exists()) {
					// mkdirs also creates any missing parent folders; if it fails, start returns
					// false.
					if (!path.mkdirs()) {
						LogUtils.println(TAG, "Unable to get valid storage path");
						return false;
					}
				}
				// Both names point at the final file here, because stop copies nothing on these
				// versions.
				m_cacheFileName = m_fileName = excludePath + "/" + dateFormat.format(new Date()) + ".mp4";
			}
			// A new writer is made on every start that gets this far; if InitMp4Writer fails,
			// start returns false and all writes keep being refused because m_isRunning stays
			// false.
			m_mp4Writer = new MediaWrapper(1);
			if (!m_mp4Writer.InitMp4Writer(m_cacheFileName)) {
				LogUtils.println(TAG, "Unable to initialize mp4 writer");
				return false;
			}

			m_isRunning = true;
			return true;
		}
	}

	public void stop() {
		synchronized (m_mp4WriterLock) {
			if (!m_isRunning) {
				return;
			}
			// Cleared before teardown, so writes or encoder output that arrive later are refused
			// instead of reaching a destroyed writer.
			m_isRunning = false;

			if (m_mp4Writer != null) {
				// The writer is destroyed first, so the copy below reads the file only after the
				// writer is done with it.
				m_mp4Writer.Destroy();

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					ContentResolver resolver = SdkConfig.getAppContext().getContentResolver();

					ContentValues values = new ContentValues();
					try {
						values.put(MediaStore.Video.Media.DISPLAY_NAME, m_fileName);
						values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
						// Places the entry in the shared Movies folder under the name built in
						// start.
						values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
						Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

						File tempFile = new File(m_cacheFileName);
						// If insert returns a null uri, requireNonNull throws; the catch below
						// logs the exception and the cache file stays where it is.
						try (OutputStream saveFile = resolver.openOutputStream(Objects.requireNonNull(uri));
								FileInputStream inputStream = new FileInputStream(tempFile)) {
							int dataSize = 0;
							byte[] buffer = new byte[4096];
							// Copies 4096 bytes at a time until read returns -1 at end of file;
							// for example, a 10000-byte file takes reads of 4096, 4096 and 1808
							// bytes.
							while ((dataSize = inputStream.read(buffer)) != -1) {
								saveFile.write(buffer, 0, dataSize);
							}
							inputStream.close();
							// The cache file is deleted only after a full copy; an exception
							// partway through skips this step and leaves the file in the cache
							// folder.
							tempFile.delete();

							saveFile.flush();
							saveFile.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// On older versions the file is already in shared storage, so the listener is
					// only asked to scan it.
					m_listener.scanMedia(m_fileName);
				}
			}
			// Encoders are stopped and cleared after the file is finalized, so the first
			// writeAudio or writeVideo after a new start builds fresh ones.
			if (m_h264Encoder != null) {
				m_h264Encoder.stop();
				m_h264Encoder = null;
			}
			if (m_aacEncoder != null) {
				m_aacEncoder.stop();
				m_aacEncoder = null;
			}
		}
	}

	/**
	 * Writes one AAC chunk using the current sample rate; returns the writer's result, or false
	 * when not recording.
	 */
	public boolean writeAacAudio(byte[] _inBuffer, int _bufferOffset, int _sizeOfBuffer) {
		synchronized (m_mp4WriterLock) {
			if (!m_isRunning) {
				return false;
			}

			return m_mp4Writer.addAacAudio(_inBuffer, _bufferOffset, _sizeOfBuffer, m_audioSampleRate);
		}
	}

	public boolean writeAudio(byte[] _inBuffer, int _bufferOffset, int _sizeOfBuffer) {
		synchronized (m_mp4WriterLock) {
			if (!m_isRunning) {
				return false;
			}

			// The encoder is built on the first PCM write after start, and its output comes back
			// through encodedAudioData.
			if (m_aacEncoder == null) {
				m_aacEncoder = new AudioEncoder(this);
				if (m_aacEncoder.start(m_audioSampleRate, 1)) {
					LogUtils.println(TAG, "AAC encoder started, m_audioSampleRate=" + m_audioSampleRate);
				} else {
					LogUtils.println(TAG, "Unable to start AAC encoder, m_audioSampleRate=" + m_audioSampleRate);
					// Clearing the encoder on failure makes the next writeAudio try again; this
					// call returns false.
					m_aacEncoder = null;
				}
			}

			if (m_aacEncoder != null) {
				LogUtils.println(TAG, "Add pcm data to AAC encoder, len=" + _sizeOfBuffer);
				m_aacEncoder.encode(_inBuffer, _bufferOffset, _sizeOfBuffer);
				// True means the PCM was handed to the encoder, not that any of it has reached the
				// file.
				return true;
			}
			return false;
		}
	}

	public boolean writeH264Video(byte[] _inBuffer, int _bufferOffset, int _sizeOfBuffer) {
		synchronized (m_mp4WriterLock) {
			if (!m_isRunning) {
				return false;
			}

			// Pre-encoded H.264 data skips the encoder and goes straight to the writer.
			return m_mp4Writer.addH264Video(_inBuffer, _bufferOffset, _sizeOfBuffer);
		}
	}

	public boolean writeVideo(DecodedVideoFrameData frameData) {
		synchronized (m_mp4WriterLock) {
			if (!m_isRunning) {
				return false;
			}

			// Built on the first frame after start with the constructor's width and height; if it
			// fails to start, it is cleared so the next frame tries again.
			if (m_h264Encoder == null) {
				m_h264Encoder = new VideoEncoder(this);
				if (!m_h264Encoder.start(m_width, m_height)) {
					m_h264Encoder = null;
				}
			}

			if (m_h264Encoder != null) {
				m_h264Encoder.encode(frameData);
				// True only confirms the frame was passed to the encoder; its output arrives later
				// through encodedVideoData.
				return true;
			}
			return false;
		}
	}
}
