package com.torvilor.battery.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torvilor.battery.save.PowerMode;
import com.torvilor.battery.save.action.ActionGroup;
import com.torvilor.battery.save.action.LowBatteryAction;
import com.torvilor.battery.save.action.NightScheduleAction;
import com.torvilor.battery.save.action.ScreenOffAction;
import com.torvilor.battery.save.action.SleepScheduleAction;
import com.torvilor.battery.save.action.TrafficAction;
import com.torvilor.battery.save.subaction.AutoSyncAction;
import com.torvilor.battery.save.subaction.BluetoothAction;
import com.torvilor.battery.save.subaction.BrightnessAction;
import com.torvilor.battery.save.subaction.MobileDataAction;
import com.torvilor.battery.save.subaction.SubAction;
import com.torvilor.battery.save.subaction.TimeoutAction;
import com.torvilor.battery.save.subaction.WifiAction;

/**
 * The modes database. The columns are in the order PowerMode.fromCursor reads them, and the five
 * preset modes are written when the table is created.
 */
class ModeDatabaseHelper extends SQLiteOpenHelper {
	static final String TABLE = "modes";
	private static final String NAME = "modes.db";
	private static final int VERSION = 1;

	ModeDatabaseHelper(Context context) {
		super(context, NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, "
				+ "summary TEXT, type INTEGER, actions TEXT, deleteable INTEGER, editable INTEGER, "
				+ "create_time INTEGER)");
		long now = System.currentTimeMillis();
		for (int type = 0; type <= 4; type++) {
			PowerMode mode = createPreset(type);
			mode.setCreateTime(now);
			db.insert(TABLE, null, mode.toContentValues());
		}
	}

	/**
	 * The seed mode of a type. Every mode holds each action and sub-action, so the editor can show
	 * and change all of them; those enabled are exactly the ones the type's summary string names:
	 * 0 none, 1 brightness 50% and timeout 30 s, 2 brightness 30%, timeout 30 s, network off with
	 * the screen and connections off at 20% battery, 3 brightness 10%, timeout 15 s and Wi-Fi,
	 * mobile data, Bluetooth and auto-sync off, 4 (the only editable mode) none until the user
	 * chooses.
	 */
	static PowerMode createPreset(int type) {
		PowerMode mode = new PowerMode();
		String[] titleAndSummary = mode.getTypeTitleAndSummary(type);
		mode.setName(titleAndSummary[0]);
		mode.setSummary(titleAndSummary[1]);
		mode.setType(type);
		mode.setEditable(type == 4);
		mode.setDeleteable(false);

		ScreenOffAction screenOff = new ScreenOffAction();
		screenOff.setEnabled(type == 2);
		LowBatteryAction lowBattery = new LowBatteryAction();
		lowBattery.setThreshold(20);
		lowBattery.setEnabled(type == 2);
		BrightnessAction brightness = new BrightnessAction();
		brightness.setThreshold(type == 3 ? 10 : type == 2 ? 30 : 50);
		brightness.setEnabled(type >= 1 && type <= 3);
		TimeoutAction timeout = new TimeoutAction();
		timeout.setTimeout(type == 3 ? 15 * 1000 : 30 * 1000);
		timeout.setEnabled(type >= 1 && type <= 3);
		SubAction[] radios = new SubAction[] {
			new MobileDataAction(), new WifiAction(), new BluetoothAction(), new AutoSyncAction()
		};
		ActionGroup group = new ActionGroup();
		group.setEnabled(true);
		group.putSubAction(brightness);
		group.putSubAction(timeout);
		for (SubAction radio : radios) {
			radio.setEnabled(type == 3);
			group.putSubAction(radio);
		}

		mode.addAction(screenOff);
		mode.addAction(lowBattery);
		mode.addAction(group);
		mode.addAction(new NightScheduleAction());
		mode.addAction(new TrafficAction());
		mode.addAction(new SleepScheduleAction());
		return mode;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}
}
