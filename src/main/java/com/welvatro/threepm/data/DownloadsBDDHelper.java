/*
 * Stores and reads downloaded-music records in the DOWNLOADS_3PM table through the E_BDDHandler
 * base. initialize creates the SQLHelper3PM that insert, clear and getDownloadedMusic open
 * databases from, so it must have run before any of them. Rows are written by column name but read
 * back by column position, so the table's columns must stay in the order id, title, quality,
 * length, path.
 */
package com.welvatro.threepm.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.welvatro.lib.bdd.E_BDDHandler;
import com.welvatro.threepm.music.MusicItem;

import java.util.ArrayList;
import java.util.List;

public class DownloadsBDDHelper extends E_BDDHandler {
	
	public static final String tableName = "DOWNLOADS_3PM";
	private SQLHelper3PM sql;
	
	public DownloadsBDDHelper(Context context, String bddName) {
		super(context, bddName);
	}

	@Override
	public void initialize() {
		sql = new SQLHelper3PM(getContext(), getBddName(), null, 1);
	}
	
	private ContentValues getContentValues(MusicItem m) {
		ContentValues cv = new ContentValues();
		
		cv.put("TITLE", m.getTitle());
		// A null quality is stored as "-", so this insert never puts null in the QUALITY column.
		cv.put("QUALITY", (m.getQuality() == null) ? "-" : m.getQuality());
		cv.put("LENGTH", m.getLength());
		cv.put("PATH", m.getPath());
		
		return cv;
	}
	
	public void insert(MusicItem m) {
		getBdd().insert(sql.getWritableDatabase(), tableName, getContentValues(m));
	}
	
	/**
	 * Clear downloaded music list.
	 */
	public void clear() {
		// The always-true "1=1" condition deletes every row in the table.
		getBdd().delete(sql.getWritableDatabase(), tableName, "1=1");
	}
	
	public List<MusicItem> getDownloadedMusic() {
		List<MusicItem> list = new ArrayList<MusicItem>();
		
		String query = "SELECT * FROM "+tableName;
		Cursor c = getBdd().select(sql.getReadableDatabase(), query);
		
		try {
			if(c.moveToFirst()) {
				do {
					MusicItem m = new MusicItem();
					
					// Columns are read by index: 0 is the id, turned into a string, then title,
					// quality, length and path, which relies on SELECT * returning them in table
					// order.
					m.setId(String.valueOf(c.getInt(0)));
					m.setTitle(c.getString(1));
					m.setQuality(c.getString(2));
					m.setLength(c.getString(3));
					m.setPath(c.getString(4));
					
					list.add(m);
				} while(c.moveToNext());
			}
		} finally {
			// The cursor and the handler's database are closed even if reading a row throws.
			c.close();
			getBdd().close();
		}
		
		return list;
	}
}
