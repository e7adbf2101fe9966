/*
 * Binds the message and download DAOs to one open database and one identity-scope type, so
 * entities loaded through this session are cached per session and reached through its getters.
 */
package com.eltelix.twolearnonedo.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig messageBeanDaoConfig;
    private final DaoConfig downloadBeanDaoConfig;

    private final MessageBeanDao messageBeanDao;
    private final DownloadBeanDao downloadBeanDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Each config is cloned so the identity scope set on it belongs to this session alone; a
        // map lacking either DAO class fails here with a null pointer.
        messageBeanDaoConfig = daoConfigMap.get(MessageBeanDao.class).clone();
        messageBeanDaoConfig.initIdentityScope(type);

        downloadBeanDaoConfig = daoConfigMap.get(DownloadBeanDao.class).clone();
        downloadBeanDaoConfig.initIdentityScope(type);

        messageBeanDao = new MessageBeanDao(messageBeanDaoConfig, this);
        downloadBeanDao = new DownloadBeanDao(downloadBeanDaoConfig, this);

        // Registration lets the base session route generic entity calls to the DAO for each bean
        // class.
        registerDao(MessageBean.class, messageBeanDao);
        registerDao(DownloadBean.class, downloadBeanDao);
    }
    
    /**
     * Empties both identity caches, so later queries build fresh objects from the database instead
     * of returning cached ones.
     */
    public void clear() {
        messageBeanDaoConfig.getIdentityScope().clear();
        downloadBeanDaoConfig.getIdentityScope().clear();
    }

    public MessageBeanDao getMessageBeanDao() {
        return messageBeanDao;
    }

    public DownloadBeanDao getDownloadBeanDao() {
        return downloadBeanDao;
    }

}
