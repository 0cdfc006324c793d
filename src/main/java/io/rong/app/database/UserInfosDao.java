/*
 * Maps IMUserBean to the USER_INFOS table for greenDAO. The static helpers create and drop the
 * table, bindValues writes an entity into an insert or update statement, and the read methods
 * build or refresh entities from a cursor row. Columns keep the order of Properties, from _id at 0
 * to DISTANCE at 7, and every index below relies on that order.
 */
package io.rong.app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import io.rong.app.model.IMUserBean;

/**
 * DAO for table "USER_INFOS", the IM friend table.
 */
public class UserInfosDao extends AbstractDao<IMUserBean, Long> {

	public static final String TABLENAME = "USER_INFOS";

	/**
	 * Properties of entity IMUserBean.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * Column 0 is the primary key; a null id lets SQLite assign the row id, which
		 * updateKeyAfterInsert then stores back.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Userid = new Property(1, String.class, "imName", false, "USERID");
		public final static Property Nickname = new Property(2, String.class, "nickname", false, "NICKNAME");
		public final static Property Icon = new Property(3, String.class, "icon", false, "ICON");
		public final static Property Status = new Property(4, String.class, "status", false, "STATUS");
		public final static Property TitleName = new Property(5, String.class, "titleName", false, "TITLE_NAME");
		public final static Property FromName = new Property(6, String.class, "fromName", false, "FROM_NAME");
		public final static Property Distance = new Property(7, int.class, "distance", false, "DISTANCE");
	};

	public UserInfosDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "\"USER_INFOS\" (" +
				"\"_id\" INTEGER PRIMARY KEY ," + // 0: id
				"\"USERID\" TEXT," + // 1: imName
				"\"NICKNAME\" TEXT," + // 2: nickname
				"\"ICON\" TEXT," + // 3: icon
				"\"STATUS\" TEXT," + // 4: status
				"\"TITLE_NAME\" TEXT," + // 5: titleName
				"\"FROM_NAME\" TEXT," + // 6: fromName
				"\"DISTANCE\" INTEGER NOT NULL );"); // 7: distance
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_INFOS\"");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, IMUserBean entity) {
		// Clearing first leaves every unbound column null, so a null id or null text writes SQL
		// NULL rather than a value left from the previous entity.
		stmt.clearBindings();
		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}
		String[] texts = {entity.getImName(), entity.getNickname(), entity.getIcon(), entity.getStatus(),
				entity.getTitleName(), entity.getFromName()};
		for (int i = 0; i < texts.length; i++) {
			if (texts[i] != null) {
				// Statement indexes are 1-based and start after _id, so texts[0] (imName) goes to
				// 2 and fromName goes to 7.
				stmt.bindString(i + 2, texts[i]);
			}
		}
		// DISTANCE is NOT NULL, so it is always bound; a bean that never got a distance writes 0.
		stmt.bindLong(8, entity.getDistance());
	}

	@Override
	protected Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	protected IMUserBean readEntity(Cursor cursor, int offset) {
		// Each column is read at offset plus its Properties ordinal, so a query can place this row
		// at a nonzero cursor offset.
		return new IMUserBean(readKey(cursor, offset), cursor.getString(offset + 1), cursor.getString(offset + 2),
				cursor.getString(offset + 3), cursor.getString(offset + 4), cursor.getString(offset + 5),
				cursor.getString(offset + 6), cursor.getInt(offset + 7));
	}

	/** Refreshes the columns the entity can take (titleName, fromName and distance have no setters). */
	@Override
	protected void readEntity(Cursor cursor, IMUserBean entity, int offset) {
		entity.setId(readKey(cursor, offset));
		entity.setImName(cursor.getString(offset + 1));
		entity.setNickname(cursor.getString(offset + 2));
		entity.setIcon(cursor.getString(offset + 3));
		entity.setStatus(cursor.getString(offset + 4));
	}

	@Override
	protected Long updateKeyAfterInsert(IMUserBean entity, long rowId) {
		// Writes the SQLite row id onto the entity so that later updates and deletes find the row
		// by key.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	protected Long getKey(IMUserBean entity) {
		return entity != null ? entity.getId() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}
}
