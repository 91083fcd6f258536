package com.renriza.db;

import android.graphics.Bitmap;

/**
 * One stored image of a motion event, as getImageEventAt reads it back.
 */
public class DBMotionEvent {

	public String m_devId;
	public String m_eventStr;
	public boolean m_isRead;
	public String m_fileStr;
	public Bitmap m_bitmap;
}
