package com.torvilor.battery.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.common.app.AppContextHolder;
import com.torvilor.battery.save.PowerMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the power modes kept in SQLite. The table is seeded with the five modes on
 * first use.
 */
public class ModeRepository {
	private static final String COLUMNS =
			"id, name, summary, type, actions, deleteable, editable, create_time";
	private static ModeRepository instance;
	private final ModeDatabaseHelper helper;

	private ModeRepository() {
		helper = new ModeDatabaseHelper(AppContextHolder.getContext());
	}

	public static synchronized ModeRepository getInstance() {
		if (instance == null) {
			instance = new ModeRepository();
		}
		return instance;
	}

	/**
	 * Every mode, ordered by type (normal first, advanced last).
	 */
	public List getAll() {
		List modes = new ArrayList();
		Cursor cursor = helper.getReadableDatabase().rawQuery(
				"SELECT " + COLUMNS + " FROM " + ModeDatabaseHelper.TABLE + " ORDER BY type, id", null);
		try {
			while (cursor.moveToNext()) {
				modes.add(PowerMode.fromCursor(cursor));
			}
		} finally {
			cursor.close();
		}
		return modes;
	}

	/**
	 * The mode with that id, or null when there is none.
	 */
	public PowerMode getMode(int id) {
		return queryFirst("id", String.valueOf(id));
	}

	/**
	 * The user-defined (type 4) mode; reading it also notes its id in AppSettings.advancedModeId.
	 */
	public PowerMode getAdvancedMode() {
		return queryFirst("type", "4");
	}

	/** The first mode whose column holds value, or null when there is none. */
	private PowerMode queryFirst(String column, String value) {
		Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT " + COLUMNS + " FROM "
				+ ModeDatabaseHelper.TABLE + " WHERE " + column + " = ?", new String[] { value });
		try {
			return cursor.moveToFirst() ? PowerMode.fromCursor(cursor) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Writes the mode over the row with its id; returns the number of rows changed.
	 */
	public int update(PowerMode mode) {
		SQLiteDatabase db = helper.getWritableDatabase();
		return db.update(ModeDatabaseHelper.TABLE, mode.toContentValues(), "id = ?",
				new String[] { String.valueOf(mode.getId()) });
	}
}
