/*
 * Wraps a DBAdapter that stores motion history and event images per device, turning image blobs
 * into Bitmaps and cursor rows into ordered maps. The constructor opens the adapter once. If that
 * fails, the field stays null and each database method returns 0, null or nothing. A separate
 * in-memory table holds a pair of event strings per device, independent of the database.
 */
package com.renriza.db;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sysalor.cxs.util.ByteBuffer2;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;

public class DBMotionManager {
	private DBAdapter m_dbAdapter = null;

	/**
	 * Edge in pixels of the square thumbnails made in getMotionHistory; getMostRecentEventImage
	 * uses its own 60.
	 */
	final private int THUMBNAIL_SIZE = 80;

	public DBMotionManager(Context context) {
		try {
			m_dbAdapter = new DBAdapter(context);
			m_dbAdapter.open();
		} catch (Exception e) {
			m_dbAdapter = null;
		}

	}

	public void clear() {
		if (m_dbAdapter == null) {
			return;
		}

		m_dbAdapter.emptyTable();
	}

	/**
	 * Release of the database depends on garbage collection, since no other method here closes the
	 * adapter.
	 */
	@Override
	protected void finalize() {
		if (m_dbAdapter != null) {
			m_dbAdapter.close();
		}
		m_dbAdapter = null;
	}

	/**
	 * Each newline-separated line is read as comma fields: date, url, file name, count.
	 * StringTokenizer drops empty fields. Lines with fewer than four fields are skipped, and extra
	 * fields are ignored. A non-numeric count throws out of the loop, so later lines are not
	 * added.
	 */
	public void addMotionHistory(String devId, String eventString, String history) {
		if (m_dbAdapter == null) {
			return;
		}

		try {
			StringTokenizer st = new StringTokenizer(history, "\n");
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				StringTokenizer st2 = new StringTokenizer(token, ",");
				int count = st2.countTokens();
				if (count >= 4) {
					String date = st2.nextToken();
					String url = st2.nextToken();
					String fileName = st2.nextToken();
					int parseInt = Integer.parseInt(st2.nextToken());
					m_dbAdapter.addHistory(devId, devId, date, eventString, url, parseInt);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void deleteHistory(String devId) {
		if (m_dbAdapter == null) {
			return;
		}

		m_dbAdapter.deleteHistory(devId);
	}

	public void deleteImage(String devId, String eventStr, int position) {
		if (m_dbAdapter == null) {
			return;
		}

		m_dbAdapter.deleteImage(devId, eventStr, position);

	}

	public void setHistoryRead(String devId, String eventStr) {
		if (m_dbAdapter == null) {
			return;
		}

		m_dbAdapter.setHistoryRead(devId, eventStr);

	}

	public void setMotionImageBuffer(String devId, String eventStr, String url, String fileName, String date, ByteBuffer2 bb) {
		if (m_dbAdapter == null) {
			return;
		}

		m_dbAdapter.addEventImage(devId, devId, eventStr, fileName, bb.getBuffer());
	}

	public int getTotalNumOfImages() {
		if (m_dbAdapter == null) {
			return 0;
		}
		return m_dbAdapter.getTotalNumOfImages();
	}

	/**
	 * Decodes the bb blob of the image row at pos at full size. m_bitmap stays null when the blob
	 * is empty or cannot be decoded. Returns null when there is no adapter, no cursor, or an
	 * exception.
	 */
	public DBMotionEvent getImageEventAt(String devId, String eventStr, int pos) {
		if (m_dbAdapter == null) {
			return null;
		}

		DBMotionEvent motionEvent = null;

		Cursor result = null;
		try {
			result = m_dbAdapter.getEventImageCursor(devId, eventStr, pos);
			if (result != null) {
				motionEvent = new DBMotionEvent();
				motionEvent.m_devId = devId;
				motionEvent.m_eventStr = eventStr;
				int isRead = result.getInt(result.getColumnIndex("isread"));
				motionEvent.m_isRead = (isRead == 1);
				motionEvent.m_fileStr = result.getString(result.getColumnIndex("file"));
				byte[] imageBuffer = result.getBlob(result.getColumnIndex("bb"));
				if (imageBuffer != null && imageBuffer.length > 0) {
					InputStream is = new ByteArrayInputStream(imageBuffer);
					motionEvent.m_bitmap = BitmapFactory.decodeStream(is, null, null);
				}
				result.close();
				return motionEvent;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (result != null) {
				result.close();
			}
		}
		return null;
	}

	/**
	 * Scales the latest image to 60 by 60 without filtering and recycles the full-size decode, so
	 * only the small copy stays in memory.
	 */
	public Bitmap getMostRecentEventImage(String devId) {
		Bitmap bitmap = null;
		if (m_dbAdapter == null) {
			return null;
		}

		byte[] imageBuffer = m_dbAdapter.getMostRecentEventImage(devId);
		if (imageBuffer != null && imageBuffer.length > 0) {
			InputStream is = new ByteArrayInputStream(imageBuffer);
			Bitmap tempDecodeing = BitmapFactory.decodeStream(is, null, null);
			if (tempDecodeing != null) {
				bitmap = Bitmap.createScaledBitmap(tempDecodeing, 60, 60, false);
				tempDecodeing.recycle();
			}
		}
		return bitmap;
	}

	/**
	 * Returns one entry per history row, keyed by event string, in cursor order. A repeated event
	 * keeps its first position but takes the later row's data. An empty cursor gives an empty map;
	 * a null cursor or an exception gives null.
	 */
	public LinkedHashMap<String, DBMotionHistory> getMotionHistory(String devId) {
		if (m_dbAdapter == null) {
			return null;
		}

		LinkedHashMap<String, DBMotionHistory> motionList = null;
		Cursor result = null;
		try {
			result = m_dbAdapter.getHistoryCursorById(devId);
			if (result != null) {
				motionList = new LinkedHashMap<String, DBMotionHistory>();
				// The getCount check keeps the loop from reading an empty cursor after
				// moveToFirst.
				result.moveToFirst();
				if (result.getCount() > 0) {
					boolean noMoreRows = false;
					while (noMoreRows == false) {
						DBMotionHistory item = new DBMotionHistory();
						item.m_devId = result.getString(result.getColumnIndex("devid"));
						item.m_dateStr = result.getString(result.getColumnIndex("date"));
						item.m_eventStr = result.getString(result.getColumnIndex("event"));
						int read = result.getInt(result.getColumnIndex("isread"));
						item.m_isRead = (read == 1);
						item.m_urlStr = result.getString(
								result.getColumnIndex("url"));
						item.m_total = result.getInt(
								result.getColumnIndex("total"));
						// Each row makes further queries: image 0 is decoded and shrunk to a
						// THUMBNAIL_SIZE square, and the read-image count is fetched.
						byte[] imageBuffer = m_dbAdapter.getEventImage(item.m_devId, item.m_eventStr, 0); // first image.
						if (imageBuffer != null && imageBuffer.length > 0) {
							InputStream is = new ByteArrayInputStream(imageBuffer);
							Bitmap tempDecodeing = BitmapFactory.decodeStream(is, null, null);
							if (tempDecodeing != null) {
								Bitmap thumb = Bitmap.createScaledBitmap(tempDecodeing, THUMBNAIL_SIZE, THUMBNAIL_SIZE, false);
								tempDecodeing.recycle();
								item.m_thumbnailBitmap = thumb;
							}
						}
						item.m_numOfReadImage = m_dbAdapter.getNumOfReadEventImage(devId, item.m_eventStr);

						motionList.put(item.m_eventStr, item);

						noMoreRows = (result.moveToNext() == false);
					}
				}
				result.close();
				return motionList;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (result != null) {
				result.close();
			}
		}

		return null;
	}

	/**
	 * Maps the event string in column 0 to the number in column 1. Unlike getMotionHistory, an
	 * empty cursor returns null rather than an empty map.
	 */
	public LinkedHashMap<String, Integer> getDevInHistory(String devId) {
		if (m_dbAdapter == null) {
			return null;
		}

		try {
			Cursor result = m_dbAdapter.getDevInHistory(devId);
			if (result != null) {
				result.moveToFirst();
				if (result.getCount() > 0) {
					LinkedHashMap<String, Integer> motionList = new LinkedHashMap<String, Integer>();
					boolean noMoreRows = false;
					while (noMoreRows == false) {
						String eventStr 	= result.getString(0);
						int numberOfImages 	= result.getInt(1);
						motionList.put(eventStr, new Integer(numberOfImages));
						noMoreRows = (result.moveToNext() == false);
					}
					result.close();
					return motionList;
				}
				result.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Pair of event strings for one device, kept only in the in-memory table below.
	 */
	public class RuntimeEventRange {
		public RuntimeEventRange(String oldstr, String newstr) {
			m_oldstr = oldstr;
			m_newstr = newstr;
		}
		public String m_oldstr;
		public String m_newstr;
	};

	/**
	 * Returns null for a device never set; a null devId makes Hashtable throw, which is caught and
	 * also yields null.
	 */
	public RuntimeEventRange getRange(String devId) {
		try {
			if (m_runtimeRanges.containsKey(devId)) {
				return m_runtimeRanges.get(devId);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Replaces any earlier pair for the device and works even without an adapter; a null devId
	 * throws NullPointerException from Hashtable.
	 */
	public void setRange(String devId, String oldstr, String newstr) {
		m_runtimeRanges.put(devId, new RuntimeEventRange(oldstr, newstr));
	}

	private Hashtable<String, RuntimeEventRange> m_runtimeRanges = new Hashtable<String, RuntimeEventRange>();

	public String getOldestNewestEventStrFromDB(String devId, boolean oldest) {
		if (m_dbAdapter == null) {
			return null;
		}

		return m_dbAdapter.getOldestNewestEventStrFromDB(devId, oldest);
	}

	public void deleteEvent(String devId, String event) {
		if (m_dbAdapter == null) {
			return;
		}

		m_dbAdapter.deleteEvent(devId, event);
	}
	
	/**
	 * Same shape and empty-result rule as getDevInHistory, reading the adapter's read-history
	 * cursor instead.
	 */
	public LinkedHashMap<String, Integer> getReadDevInHistory(String devId) {
		if (m_dbAdapter == null) {
			return null;
		}

		try {
			Cursor result = m_dbAdapter.getReadDevInHistory(devId);
			if (result != null) {
				result.moveToFirst();
				if (result.getCount() > 0) {
					LinkedHashMap<String, Integer> motionList = new LinkedHashMap<String, Integer>();
					boolean noMoreRows = false;
					while (noMoreRows == false) {
						String eventStr 	= result.getString(0);
						int numberOfImages 	= result.getInt(1);
						motionList.put(eventStr, new Integer(numberOfImages));
						noMoreRows = (result.moveToNext() == false);
					}
					result.close();
					return motionList;
				}
				result.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Returns 0 when no database is open, the same value as a device with no history.
	 */
	public int getCount(String devId) {
		if (m_dbAdapter == null) {
			return 0;
		}

		return m_dbAdapter.getCount(devId);
	}

}
