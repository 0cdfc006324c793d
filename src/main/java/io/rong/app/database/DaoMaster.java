/*
 * Builds the greenDAO master over an open database with the single USER_INFOS DAO, and creates
 * sessions from its DAO configs. DevOpenHelper creates the table on first open. On a version
 * change it drops and recreates the table, so the stored friends are lost.
 */
package io.rong.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
	public static final int SCHEMA_VERSION = 1;

	public static class DevOpenHelper extends SQLiteOpenHelper {
		public DevOpenHelper(Context context, String name) {
			super(context, name, null, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			UserInfosDao.createTable(db, false);
		}

		/** Drops all tables and creates them again. */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			UserInfosDao.dropTable(db, true);
			onCreate(db);
		}
	}

	public DaoMaster(SQLiteDatabase db) {
		super(db, SCHEMA_VERSION);
		registerDaoClass(UserInfosDao.class);
	}

	public DaoSession newSession() {
		// With the session identity scope, loading the same key twice in one session gives back
		// the same entity object.
		return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	public DaoSession newSession(IdentityScopeType type) {
		return new DaoSession(db, type, daoConfigMap);
	}
}
