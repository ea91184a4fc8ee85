/*
 * Keeps one row per card holder in a SQLite table keyed by ID card number, with the card's fields
 * next to the fingerprint data and the finger name. The constructor opens or creates the file and
 * the table. The other methods each run one insert, query or delete, and DB_Get_User copies a row
 * back into an IDCard.
 */
package com.database;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import android_serialport_api.sample.IDCard;

import java.io.File;

/**
 * The users, one row per ID card number, in the SQLite file ZAZDB/LDDATA.db on external storage.
 */
public class UserDatabase {
	private static final String TABLE = "users";
	/**
	 * The order matters: DB_Add_user pairs these names with its values array by index, and
	 * DB_Get_User reads cursor columns 1 to 10 in this order.
	 */
	private static final String[] COLUMNS = {"idcardno", "fpdata", "finger", "userlifeend",
			"userlifebegin", "grantdept", "address", "birthday", "nation", "sex", "name"};
	private static final String WHERE_ID = "idcardno = ?";

	private final SQLiteDatabase db;

	public UserDatabase(Activity activity) {
		File folder = new File(Environment.getExternalStorageDirectory(), "ZAZDB");
		folder.mkdirs();
		db = SQLiteDatabase.openOrCreateDatabase(new File(folder, "LDDATA.db"), null);
		// IF NOT EXISTS lets a later UserDatabase on the same file keep the rows already there.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (idcardno TEXT PRIMARY KEY, fpdata TEXT,"
				+ " finger TEXT, userlifeend TEXT, userlifebegin TEXT, grantdept TEXT, address TEXT,"
				+ " birthday TEXT, nation TEXT, sex TEXT, name TEXT)");
	}

	/** Stores or replaces the user: 1 when written, 0 when not. */
	public int DB_Add_user(String fpdata, String finger,
			String userlifeend, String userlifebegin,
			String grantdept, String idcardno, String address,
			String birthday, String nation, String sex, String name) {
		String[] values = {idcardno, fpdata, finger, userlifeend, userlifebegin, grantdept, address,
				birthday, nation, sex, name};
		ContentValues row = new ContentValues();
		for (int i = 0; i < COLUMNS.length; i++) {
			row.put(COLUMNS[i], values[i]);
		}
		// CONFLICT_REPLACE swaps in the whole row when the idcardno already exists, so adding 张三
		// and then 李四 under one number leaves 李四. A result of -1 means the insert failed.
		long id = db.insertWithOnConflict(TABLE, null, row, SQLiteDatabase.CONFLICT_REPLACE);
		Log.e("UserDatabase", "DB_Add_user " + idcardno + " : " + id);
		return id == -1 ? 0 : 1;
	}

	public boolean DB_Find_User(String idcardno) {
		Cursor cursor = db.query(TABLE, COLUMNS, WHERE_ID, new String[]{idcardno}, null, null, null);
		try {
			// moveToFirst is true when at least one row matched; the row itself is never read.
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	/** Deletes the user; false when it was not there. */
	public boolean DB_Dll_User(String idcardno) {
		return db.delete(TABLE, WHERE_ID, new String[]{idcardno}) > 0;
	}

	public boolean DB_DLLALL_User() {
		db.delete(TABLE, null, null);
		// Answers true whatever number of rows was deleted, even none.
		return true;
	}

	/** Fills card from the row of its idcardno; with no such row the card stays as it is. */
	public void DB_Get_User(IDCard card) {
		Cursor cursor = db.query(TABLE, COLUMNS, WHERE_ID, new String[]{card.idcardno}, null, null, null);
		try {
			if (!cursor.moveToFirst()) {
				return;
			}
			// Column 0 is idcardno, which is already on the card, so copying starts at column 1.
			card.fpdata = cursor.getString(1);
			card.finger = cursor.getString(2);
			card.userlifeend = cursor.getString(3);
			card.userlifebegin = cursor.getString(4);
			card.grantdept = cursor.getString(5);
			card.address = cursor.getString(6);
			card.birthday = cursor.getString(7);
			card.nation = cursor.getString(8);
			card.sex = cursor.getString(9);
			card.name = cursor.getString(10);
		} finally {
			cursor.close();
		}
	}
}
