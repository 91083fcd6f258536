/*
 * Stores event history and event images for devices in a local SQLite database and hands rows back
 * as values or open cursors. The mbhistory table keeps one row per device and event pair, keyed by
 * the string devId + "-" + event, with an image total and a read flag. The mbevent table keeps one
 * row per image blob. open() must run before any other call, because every query goes through
 * m_db. Reads and writes synchronize on one static lock, and an existence check followed by an
 * insert or update runs inside that same lock.
 */
package com.renriza.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBAdapter {
	private static final String DATABASE_NAME = "mbeventdb";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_MBHISTORY = "mbhistory";
	/**
	 * Composite key built as devId + "-" + event, so device "cam1" with event "e5" is stored and
	 * looked up as "cam1-e5".
	 */
	private static final String COL_DEVID_EVENT = "devid_event";
	private static final String COL_OWNER = "owner";
	private static final String COL_DEVID = "devid";
	private static final String COL_DATE = "date";
	private static final String COL_EVENT = "event";
	private static final String COL_URL = "url";
	private static final String COL_TOTAL = "total";
	private static final String COL_ISREAD = "isread";
	/**
	 * The schema has no primary key or unique constraint, so one row per devId-event exists only
	 * because addHistory checks before it inserts.
	 */
	private static final String CREATE_TABLE_HISTORY =
		"create table " +
		TABLE_MBHISTORY +
		" (" +
		COL_DEVID_EVENT + " text not null, " +
		COL_OWNER + " text not null, " +
		COL_DEVID + " text not null, " +
		COL_DATE + " text not null, " +
		COL_EVENT + " text, " +
		COL_URL + " text, " +
		COL_TOTAL + " integer, " +
		COL_ISREAD + " integer " +
		");";
	private static final String DROP_TABLE_HISTORY = "drop table if exists " + TABLE_MBHISTORY;

	
	
	private static final String TABLE_MBEVENT = "mbevent";
	/**
	 * Built as devId + "-" + event + fileName, with no separator before the file name, so "cam1",
	 * "e5" and "a.jpg" give "cam1-e5a.jpg".
	 */
	private static final String COL_DEVID_EVENT_FILE = "devid_event_file";
	private static final String COL_FILE = "file";
	private static final String COL_BB = "bb";
	private static final String CREATE_TABLE_EVENT =
		"create table " +
		TABLE_MBEVENT +
		" (" +
		COL_DEVID_EVENT_FILE + " text not null, " +
		COL_OWNER + " text not null, " +
		COL_DEVID + " text not null, " +
		COL_EVENT + " text not null, " +
		COL_ISREAD + " integer, " +
		COL_FILE + " text not null, " +
		COL_BB + " blob " +
		");";
	private static final String DROP_TABLE_EVENT = "drop table if exists " + TABLE_MBEVENT;

	
	/**
	 * Static, so all DBAdapter instances share it. Java monitors are reentrant, so the nested
	 * synchronized blocks in addHistory and addEventImage re-acquire the lock without blocking.
	 */
	private static Object m_lock = new Object();
	private DatabaseHelper m_dbHelper = null;
	/**
	 * Null until open() runs. Methods called before that throw inside their try blocks and return
	 * false, null or 0.
	 */
	private SQLiteDatabase m_db = null;
	private Context m_ctx = null;

	public class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			try {
				db.execSQL(CREATE_TABLE_HISTORY);
				db.execSQL(CREATE_TABLE_EVENT);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Ignores both version numbers and drops both tables, so any version change discards
			// all stored history and images before onCreate rebuilds the empty schema.
			try {
				db.execSQL(DROP_TABLE_HISTORY);
				db.execSQL(DROP_TABLE_EVENT);
			} catch (Exception e) {
				e.printStackTrace();
			}
			onCreate(db);
		}
	}

	public DBAdapter(Context ctx) {
		this.m_ctx = ctx;
	}
	
	// Drops and recreates both tables.
	public void emptyTable() {
		try { 
			// The versions are irrelevant because onUpgrade drops and recreates the tables without
			// looking at them.
			m_dbHelper.onUpgrade(m_db, 0, 0);
		} catch (Exception ex) {} 
	}
	
	/**
	 * getWritableDatabase runs onCreate the first time the database file is created. Each call
	 * makes a new helper and replaces the previous m_db.
	 */
	public DBAdapter open() {
		m_dbHelper = new DatabaseHelper(m_ctx);
		m_db = m_dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		try {
			if (m_db != null) {
				m_db.close();
			}
			if (m_dbHelper != null) {
				m_dbHelper.close();
			}
		} catch (Exception ex) {}
	}

	/**
	 * Upserts a history row. If the devId-event key exists, only total is overwritten and owner,
	 * date, url and isread keep their old values. Otherwise a new unread row (isread 0) is
	 * inserted. Returns false only when an exception is thrown.
	 */
	public boolean addHistory(String owner, String devId, String date,
			String event, String url, int total) {
		boolean ret = true;
		try {
			synchronized(m_lock) {
			// The existence check and the write share one lock hold, so two callers using this
			// class cannot both see the key as missing and insert it twice.
			if (checkHistoryExists(devId, event)) {
				ContentValues initialValues = new ContentValues();
				initialValues.put(COL_TOTAL, total);
				
				String whereClause = COL_DEVID_EVENT + "=?";
				synchronized(m_lock) {
					m_db.update(TABLE_MBHISTORY, initialValues, whereClause, new String[] { devId + "-" + event });
				}
			} else {
				ContentValues initialValues = new ContentValues();
				initialValues.put(COL_DEVID_EVENT, devId + "-" + event);
				initialValues.put(COL_OWNER, owner);
				initialValues.put(COL_DEVID, devId);
				initialValues.put(COL_DATE, date);
				initialValues.put(COL_EVENT, event);
				initialValues.put(COL_URL, url);
				initialValues.put(COL_TOTAL, total);
				initialValues.put(COL_ISREAD, 0);
				synchronized(m_lock) {
					m_db.insert(TABLE_MBHISTORY, null, initialValues);
				}
			}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			ret = false;
		}
		return ret;
	}

	/**
	 * Returns true only if the row existed before the update. A missing pair returns false and
	 * writes nothing.
	 */
	public boolean setHistoryRead(String devId, String event) {
		boolean ret = false;
		try {
			if (checkHistoryExists(devId, event)) {
				String statement = "UPDATE " + TABLE_MBHISTORY + " SET " + COL_ISREAD + "=1" + " WHERE " + COL_DEVID_EVENT + "=?";
				synchronized(m_lock) {
					m_db.execSQL(statement, new Object[] { devId + "-" + event });
				}
				ret = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Returns a cursor already moved to its first row, which the caller must close. Returns null
	 * when nothing matches or the query throws.
	 */
	public Cursor getHistoryCursor(String devId, String event) {
		try {
			String whereClause = COL_DEVID_EVENT + "=?";
			Cursor cursor;
			synchronized(m_lock) {
				cursor = m_db.query(true, TABLE_MBHISTORY, new String[] { COL_DEVID_EVENT, COL_DEVID, COL_DATE, COL_EVENT, COL_URL, COL_TOTAL,  COL_ISREAD }, whereClause, new String[] { devId + "-" + event }, null, null, COL_DEVID_EVENT + " DESC", null);
			}
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					return cursor;
				}
				cursor.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	
	/**
	 * Produces one row per device for the owner: the devid and the number of non-null events for
	 * it. The cursor is positioned on the first row.
	 */
	public Cursor getDevInHistory(String owner) {
		String query = "select " + COL_DEVID + ", COUNT(" + COL_EVENT + ")  from " + TABLE_MBHISTORY
			+ " where " + COL_OWNER + "=? group by " + COL_DEVID + ";";
		try {
			Cursor cursor;
			synchronized(m_lock) {
				cursor = m_db.rawQuery(query, new String[] { owner });
			}
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					return cursor;
				} else {
					cursor.close();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	public Cursor getReadDevInHistory(String owner) {
		// COUNT ignores the NULL that the case yields for unread rows, so a device with no read
		// events still appears, with a count of 0.
		String query = "select " + COL_DEVID + ", COUNT(case when " + COL_ISREAD + " = 1 then 1 end)  from " + TABLE_MBHISTORY
			+ " where " + COL_OWNER + "=? group by " + COL_DEVID + ";";
		try {
			Cursor cursor;
			synchronized(m_lock) {
				cursor = m_db.rawQuery(query, new String[] { owner });
			}
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					return cursor;
				} else {
					cursor.close();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Ordering is by the devid_event text, so events compare as strings: for device "cam1",
	 * "cam1-10" sorts before "cam1-9", and getOldest returns "10".
	 */
	public String getOldestNewestEventStrFromDB(String devId, boolean getOldest) {
		String ret = null;
		String whereClause = COL_DEVID + "=?";
		String order = (getOldest ? " ASC" : " DESC");
		try {
			Cursor cursor;
			synchronized(m_lock) {
				cursor = m_db.query(TABLE_MBHISTORY, new String[] { COL_DEVID_EVENT, COL_DEVID, COL_EVENT }, whereClause, new String[] { devId }, null, null, COL_DEVID_EVENT + order);
			}
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					ret = cursor.getString(cursor.getColumnIndex(COL_EVENT));
				}
				cursor.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}
	
	
	/**
	 * Same shape as getHistoryCursor but matches every event of the device, newest first by the
	 * same text ordering of devid_event.
	 */
	public Cursor getHistoryCursorById(String devId) {
		try {
			String whereClause = COL_DEVID + "=?";
			Cursor cursor;
			synchronized(m_lock) {
				cursor = m_db.query(TABLE_MBHISTORY, new String[] { COL_DEVID_EVENT, COL_DEVID, COL_DATE, COL_EVENT, COL_URL, COL_TOTAL,  COL_ISREAD }, whereClause, new String[] { devId }, null, null, COL_DEVID_EVENT + " DESC");
			}
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					return cursor;
				}
				cursor.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Matches on the composite key, so it only finds rows whose key was built with the same devId
	 * + "-" + event format.
	 */
	public boolean checkHistoryExists(String devId, String event) {
		boolean ret = false;
		try {
			String devId_event = devId + "-" + event;
			String whereClause = COL_DEVID_EVENT + "=?";
			
			Cursor cursor;
			synchronized(m_lock) {
				cursor = m_db.query(true, TABLE_MBHISTORY, new String[] { COL_DEVID_EVENT }, whereClause, new String[] { devId_event }, null, null, null, null);
			}
			if (cursor != null) {
				cursor.moveToFirst();
				if (cursor.getCount() > 0) {
					ret = true;
				}
				cursor.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}

	/**
	 * Removes both the history rows and the images of the device under one lock hold. Exceptions
	 * are swallowed, so a failed second delete can leave images behind.
	 */
	public void deleteHistory(String devId) {
		String whereClause = COL_DEVID + "=?";
		synchronized(m_lock) {
			try {
				m_db.delete(TABLE_MBHISTORY, whereClause, new String[] { devId });
				m_db.delete(TABLE_MBEVENT, whereClause, new String[] { devId });
			} catch (Exception ex) {}
		}
	}
	
	/**
	 * Three separate steps: find the file name at position, delete every image row with that
	 * device, event and file, then lower the history total by one. The steps run under separate
	 * lock holds, so other writers can interleave between them.
	 */
	public void deleteImage(String devId, String event, int position) {
		String fileName = null;
		try {
			Cursor cursor = getEventImageCursor(devId, event, position);
			if (cursor == null) {
				return;
			}
			fileName = cursor.getString(cursor.getColumnIndex(COL_FILE));
			cursor.close();
		} catch (Exception ex) {
			return;
		}
		
		String whereClause = COL_DEVID + "=?"
			+ " AND " + COL_EVENT + "=?"
			+ " AND " + COL_FILE + "=?";
		synchronized(m_lock) {
			try {
				m_db.delete(TABLE_MBEVENT, whereClause, new String[] { devId, event, fileName });
			} catch (Exception ex) {}
		}
		
		// Decrement the image total stored in the history row.
		Cursor cursor = getHistoryCursor(devId, event);
		if (cursor == null) {
			return;
		}
		int total = 0;
		try {
			total = cursor.getInt(cursor.getColumnIndex(COL_TOTAL));
			cursor.close();
		} catch (Exception ex) {
			return;
		}
		// A stored total of 0 becomes -1 here and the method returns without writing, so the
		// stored total never goes below zero.
		total--;
		if (total < 0) {
			return;
		}
		ContentValues initialValues = new ContentValues();
		initialValues.put(COL_TOTAL, total);
		
		String whereClause2 = COL_DEVID_EVENT + "=?";
		synchronized(m_lock) {
			try {
				m_db.update(TABLE_MBHISTORY, initialValues, whereClause2, new String[] { devId + "-" + event });
			} catch (Exception ex) {}
		}
	}
	
	public void deleteEvent(String devId, String event) {
		// Matches the devid and event columns directly rather than the composite key, so history
		// rows and image rows are removed by the same clause.
		String whereClause = COL_DEVID + "=?"
			+ " AND " + COL_EVENT + "=?";
		synchronized(m_lock) {
			try {
				m_db.delete(TABLE_MBHISTORY, whereClause, new String[] { devId, event });
				m_db.delete(TABLE_MBEVENT, whereClause, new String[] { devId, event });
			} catch (Exception ex) {}
		}
	}
	
	/**
	 * Returns false for a duplicate, meaning the same owner, device, event and file name already
	 * exist. True means the check passed and no exception was thrown.
	 */
	public boolean addEventImage(String owner, String devId, String event, String fileName, byte[] bb) {
		boolean ret = true;
		try {
			synchronized(m_lock) {
			if (checkEventExists(owner, devId, event, fileName)) {
				return false;
			}
	
			ContentValues initialValues = new ContentValues();
			initialValues.put(COL_DEVID_EVENT_FILE, devId + "-" + event + fileName);
			initialValues.put(COL_OWNER, owner);
			initialValues.put(COL_DEVID, devId);
			initialValues.put(COL_EVENT, event);
			// Image rows are always written as read (1), unlike history rows, which start unread.
			initialValues.put(COL_ISREAD, 1);
			initialValues.put(COL_FILE, fileName);
			initialValues.put(COL_BB, bb);
			synchronized(m_lock) {
				m_db.insert(TABLE_MBEVENT, null, initialValues);
			}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Deletes every history and image row of the owner across all devices.
	 */
	public void deleteOwner(String owner) {
		String whereClause = COL_OWNER + "=?";
		synchronized(m_lock) {
			try {
				m_db.delete(TABLE_MBHISTORY, whereClause, new String[] { owner });
				m_db.delete(TABLE_MBEVENT, whereClause, new String[] { owner });
			} catch (Exception ex) {}
		}
	}
	
	/**
	 * The query has no ORDER BY, so position indexes whatever order SQLite returns, and the same
	 * position can refer to another image after rows are deleted.
	 */
	public Cursor getEventImageCursor(String devId, String event, int position) {
		try {
			String whereClause = COL_DEVID + "=?"
				+ " AND " + COL_EVENT + "=?";
			Cursor cursor;
			synchronized(m_lock) {
				cursor = m_db.query(TABLE_MBEVENT, new String[] { COL_ISREAD, COL_FILE, COL_BB }, whereClause, new String[] { devId, event }, null, null, null);
			}
			if (cursor != null) {
				int size = cursor.getCount();
				cursor.moveToFirst();
				// A position at or past the row count, for example 3 when only 3 images exist,
				// closes the cursor and returns null.
				if (size > 0 && position < size) {
					cursor.moveToPosition(position);
					return cursor;
				}
				cursor.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	public Cursor getEventImageCursor(String devId, String event) {
		try {
			String whereClause = COL_DEVID + "=?"
				+ " AND " + COL_EVENT + "=?";
			Cursor cursor;
			synchronized(m_lock) {
				cursor = m_db.query(TABLE_MBEVENT, new String[] { COL_ISREAD, COL_FILE, COL_BB }, whereClause, new String[] { devId, event }, null, null, null);
			}
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					return cursor;
				}
				cursor.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Counts every image row for the pair without filtering on isread. Returns 0 when there are
	 * none or on error.
	 */
	public int getNumOfReadEventImage(String devId, String event) {
		int ret = 0;
		try {
			Cursor cursor = getEventImageCursor(devId, event);
			if (cursor != null) {
				ret = cursor.getCount();
				cursor.close();
			}
		} catch (Exception ex) {}
		return ret;
	}
	
	/**
	 * COUNT(bb) counts only non-null blobs, across every owner and device.
	 */
	public int getTotalNumOfImages() {
		int ret = 0;
		try {
			Cursor cursor;
			synchronized(m_lock) {
				cursor = m_db.rawQuery("select COUNT(" + COL_BB + ") from " + TABLE_MBEVENT + ";", null);
			}
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					ret = cursor.getInt(0);
					cursor.close();
				}
			}
		} catch (Exception ex) {}
		return ret;
	}
	
	/**
	 * Reads the blob at the same unordered position used by getEventImageCursor. Returns null when
	 * the position is out of range.
	 */
	public byte[] getEventImage(String devId, String event, int position) {
		byte[] ret = null;
		try {
			Cursor cursor = getEventImageCursor(devId, event, position);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					ret = cursor.getBlob(cursor.getColumnIndex(COL_BB));
				}
				cursor.close();
			}
		} catch (Exception ex) {}
		return ret;
	}
	
	// Number of distinct devices recorded in history for the owner.
	public int getCount(String owner) {
		String whereClause = COL_OWNER + "=?";
		try {
			Cursor cursor;
			synchronized(m_lock) {
				cursor = m_db.query(TABLE_MBHISTORY, new String[] { COL_DEVID_EVENT }, whereClause, new String[] { owner }, COL_DEVID, null, null);
			}
			if (cursor != null) {
				int ret = cursor.getCount();
				cursor.close();
				return ret;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Ordering by rowid DESC with LIMIT 1 picks the row with the highest rowid, normally the most
	 * recently inserted image of the device.
	 */
	public byte[] getMostRecentEventImage(String devId) {
		byte[] ret = null;
		String query = "select " + COL_BB + " from " + TABLE_MBEVENT
			+ " where " + COL_DEVID + "=? order by rowid DESC LIMIT 1;";
		try {
			Cursor cursor;
			synchronized(m_lock) {
				cursor = m_db.rawQuery(query, new String[] { devId });
			}
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					ret = cursor.getBlob(cursor.getColumnIndex(COL_BB));
					cursor.close();
				} else {
					cursor.close();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}

	/**
	 * All four columns must match, so the same file name under another event or owner does not
	 * count as existing.
	 */
	public boolean checkEventExists(String owner, String devId, String event, String fileName) {
		boolean ret = false;
		try {
			String whereClause = COL_OWNER + "=?"
				+ " AND " + COL_DEVID + "=?"
				+ " AND " + COL_EVENT + "=?"
				+ " AND " + COL_FILE + "=?";
			
			Cursor cursor;
			synchronized(m_lock) {
				cursor = m_db.query(true, TABLE_MBEVENT, new String[] { COL_ISREAD }, whereClause, new String[] { owner, devId, event, fileName }, null, null, null, null);
			}
			if (cursor != null) {
				cursor.moveToFirst();
				if (cursor.getCount() > 0) {
					ret = true;
				}
				cursor.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}
}
