/*
 * Thin wrapper over SQLiteDatabase in which each write method runs one statement and then closes
 * the handle it was given, so callers pass an open database on every call. select is the
 * exception: it keeps the handle and returns the cursor still open, and close() later releases
 * that stored handle.
 */
package com.welvatro.lib.bdd;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class E_BDD {

	private SQLiteDatabase bdd;
	
	public void executeSQL(SQLiteDatabase instance, String sql) {
		instance.execSQL(sql);
		instance.close();
	}
	
	public Cursor select(SQLiteDatabase instance, String sql) {		
		// The handle is kept so the cursor stays readable after this returns; close() must follow
		// a select, since bdd is only assigned here.
		bdd = instance;
		return instance.rawQuery(sql, null);
	}
	
	public void delete(SQLiteDatabase instance, String table, String whereClause) {
		instance.delete(table, whereClause, null);
		instance.close();
	}
	
	public void update(SQLiteDatabase instance, String table, ContentValues cv, String whereClause) {
		instance.update(table, cv, whereClause, null);
		instance.close();
	}
	
	public void insert(SQLiteDatabase instance, String table, ContentValues cv) {
		instance.insert(table, null, cv);
		instance.close();
	}
	
	public void close() {
    	// Closes the database of the most recent select, which also ends any cursor still reading
    	// from it.
    	bdd.close();
    }

}
