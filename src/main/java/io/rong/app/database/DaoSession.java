/*
 * Holds the DAO for one session: the USER_INFOS config from the master is cloned, given this
 * session's identity scope, and registered for IMUserBean.
 */
package io.rong.app.database;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import io.rong.app.model.IMUserBean;

import java.util.Map;

/**
 * {@inheritDoc}
 *
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

	private final UserInfosDao userInfosDao;

	public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);
		// Cloned so that this session's identity scope stays apart from other sessions built from
		// the same map.
		DaoConfig userInfosDaoConfig = daoConfigMap.get(UserInfosDao.class).clone();
		userInfosDaoConfig.initIdentityScope(type);
		userInfosDao = new UserInfosDao(userInfosDaoConfig, this);
		registerDao(IMUserBean.class, userInfosDao);
	}

	public UserInfosDao getUserInfosDao() {
		return userInfosDao;
	}
}
