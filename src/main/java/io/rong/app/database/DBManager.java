package io.rong.app.database;

import android.content.Context;

/**
 * Opens the IM friend database once and hands out its DAO session.
 */
public class DBManager {
	private static DBManager instance;
	private final DaoSession daoSession;

	private DBManager(Context context) {
		daoSession = new DaoMaster(new DaoMaster.DevOpenHelper(context, "rong_im.db").getWritableDatabase()).newSession();
	}

	public static synchronized DBManager getInstance(Context context) {
		if (instance == null) {
			instance = new DBManager(context.getApplicationContext());
		}
		return instance;
	}

	public DaoSession getDaoSession() {
		return daoSession;
	}
}
