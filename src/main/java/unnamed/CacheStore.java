/*
 * Keeps cached replies in one SQLite table, opened through a single lazily built helper that every
 * static method shares. getCache and saveCache read and replace one row by cid, and query pages
 * through the jsonData of given types. trimCache keeps only the newest rows of given types, and
 * clearCache empties the table. typeIn writes one placeholder per type, so the bound args must
 * list the types in the same order.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torvivex.client.bean.CacheBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Cached replies in one SQLite table: a row per cid, grouped by type, aged by cacheTime (millis).
 */
public class CacheStore extends SQLiteOpenHelper {

	private static CacheStore helper;

	private CacheStore(Context context) {
		super(context, "cache.db", null, 1);
	}

	/**
	 * On the first call the helper is built over UiUtils.getAppContext(), under the class lock, so
	 * every caller shares one database.
	 */
	private static synchronized SQLiteDatabase db(Context context) {
		if (helper == null) {
			helper = new CacheStore(UiUtils.getAppContext());
		}
		return helper.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE cache (cid TEXT PRIMARY KEY, jsonData TEXT, cacheTime INTEGER, type TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public static CacheBean getCache(Context context, String cid) {
		Cursor c = db(context).rawQuery("SELECT jsonData, cacheTime, type FROM cache WHERE cid = ?", new String[] { cid });
		CacheBean cb = null;
		if (c.moveToFirst()) {
			cb = new CacheBean();
			cb.setCid(cid);
			cb.setJsonData(c.getString(0));
			cb.setCacheTime(c.getString(1));
			cb.setType(c.getString(2));
		}
		c.close();
		return cb;
	}

	public static void saveCache(Context context, CacheBean cb) {
		ContentValues values = new ContentValues();
		values.put("cid", cb.getCid());
		values.put("jsonData", cb.getJsonData());
		values.put("cacheTime", cb.getCacheTime());
		values.put("type", cb.getType());
		// Because cid is the primary key, replace inserts a new row or overwrites the row with the
		// same cid.
		db(context).replace("cache", null, values);
	}

	/**
	 * jsonData of the rows of these types in the given order; one row per page, page -1 gives all.
	 */
	public static List<String> query(Context context, String[] types, int page, String orderBy) {
		String[] args = Arrays.copyOf(types, types.length + 2);
		// In SQLite, LIMIT -1 means no limit, so page -1 returns every row from offset 0. Any
		// other page returns one row at that offset, e.g. page 3 binds LIMIT 1 OFFSET 3.
		args[types.length] = page < 0 ? "-1" : "1";
		args[types.length + 1] = String.valueOf(Math.max(page, 0));
		Cursor c = db(context).rawQuery("SELECT jsonData FROM cache WHERE " + typeIn(types)
				+ " ORDER BY " + orderBy + " LIMIT ? OFFSET ?", args);
		List<String> list = new ArrayList<String>();
		while (c.moveToNext()) {
			list.add(c.getString(0));
		}
		c.close();
		return list;
	}

	/**
	 * Keeps the newest rows of these types, deletes the others.
	 */
	public static void trimCache(Context context, int keep, String[] types) {
		// The args hold the types twice, for the outer and inner IN lists, then keep for the
		// LIMIT, e.g. types {a,b} with keep 5 gives {a,b,a,b,"5"}.
		String[] args = Arrays.copyOf(types, types.length * 2 + 1);
		System.arraycopy(types, 0, args, types.length, types.length);
		args[args.length - 1] = String.valueOf(keep);
		db(context).delete("cache", typeIn(types) + " AND cid NOT IN (SELECT cid FROM cache WHERE "
				+ typeIn(types) + " ORDER BY cacheTime DESC LIMIT ?)", args);
	}

	public static void clearCache(Context context) {
		db(context).delete("cache", null, null);
	}

	private static String typeIn(String[] types) {
		StringBuilder sb = new StringBuilder("type IN (");
		for (int i = 0; i < types.length; i++) {
			sb.append(i == 0 ? "?" : ",?");
		}
		return sb.append(")").toString();
	}
}
