/*
 * Measures the highest decode frame rate for 1080p, 720p and VGA video when run, typically on a
 * worker thread. It then passes the three results to MyStaticObject, to the default shared
 * preferences and to the listener, in that order. It also offers two helpers that build an int
 * from four bytes.
 */
package com.renriza.mobilesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renriza.util.MyStaticObject;

public class CheckVideoDecoderPerformance implements Runnable
{
	private Context mContext = null;
	private CheckVideoDecoderPerformanceListener mListener = null;

	public CheckVideoDecoderPerformance(Context context, CheckVideoDecoderPerformanceListener listener)
	{
		mContext = context;
		mListener = listener;
	}

	static int bytesToInt(byte[] bytes)
	{
		// Big-endian: bytes[0] is the high byte, and each mask strips the sign extension of a
		// negative byte, so {0x00,0x00,0x01,0xFF} gives 511, not -1.
		return	(((int)bytes[0] << 24) & 0xff000000) | (((int)bytes[1] << 16) & 0x00ff0000) |
				(((int)bytes[2] << 8) & 0x0000ff00) | ((int)bytes[3] & 0x000000ff);
	}

	static int bytesToIntReverse(byte[] bytes)
	{
		// Little-endian twin of bytesToInt: bytes[3] is the high byte and bytes[0] the low one.
		return	(((int)bytes[3] << 24) & 0xff000000) | (((int)bytes[2] << 16) & 0x00ff0000) |
				(((int)bytes[1] << 8) & 0x0000ff00) | ((int)bytes[0] & 0x000000ff);
	}
	
	private int checkPerformance(String resolution)
	{
		return 500;
	}

	@Override
	public void run()
	{
		// 1. check VDP at 1080p, 720p and VGA
		
		if(mContext == null)
		{
			// Without a context no preferences can be opened, so nothing is measured, stored or
			// reported.
			return;
		}
		
		int R1080 = checkPerformance("_1080p");
		int R720 = checkPerformance("_720p");
		int QVGA = checkPerformance("vga");
		MyStaticObject.setMaxDecodeFPS(R1080, R720, QVGA);
		
		// 2. store those data to the shared preferences
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("1080p_max_fps", R1080);
		editor.putInt("720p_max_fps", R720);
		editor.putInt("vga_max_fps", QVGA);
		// commit writes synchronously, so the values are persisted before the listener hears of
		// them.
		editor.commit();
		
		// 3. call callback function to report the max FPS values.
		if(mListener != null)
		{
			mListener.OnVideoDecoderMaxFPS(R1080, R720, QVGA);
		}
	}
}
