/*
 * Gives one session its own copy of each DAO. The constructor clones every registered DaoConfig
 * from DaoMaster, gives each clone an identity scope of the requested type, builds the DAO on it
 * and registers it under its entity class. The getters return these DAO instances, which live as
 * long as the session.
 */
package com.baidu.input.emotion.data.db.greendao.gen;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig emojiInfoIdentityScope;

    private final DaoConfig praiseBeanIdentityScope;
    private final DaoConfig emotionBeanIdentityScope;

    private final AREmojiInfoDao aREmojiInfoDao;

    private final ARPraiseBeanDao aRPraiseBeanDao;
    private final EmotionBeanDao emotionBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope apart from the shared config map and from
        // other sessions; a DAO class absent from the map makes get return null and throw here.
        emojiInfoIdentityScope = daoConfigMap.get(AREmojiInfoDao.class).clone();
        emojiInfoIdentityScope.initIdentityScope(type);

        praiseBeanIdentityScope = daoConfigMap.get(ARPraiseBeanDao.class).clone();
        praiseBeanIdentityScope.initIdentityScope(type);

        emotionBeanIdentityScope = daoConfigMap.get(EmotionBeanDao.class).clone();
        emotionBeanIdentityScope.initIdentityScope(type);

        aREmojiInfoDao = new AREmojiInfoDao(emojiInfoIdentityScope, this);
        aRPraiseBeanDao = new ARPraiseBeanDao(praiseBeanIdentityScope, this);
        emotionBeanDao = new EmotionBeanDao(emotionBeanIdentityScope, this);

        // Registering by entity class lets the base session's generic insert, load and delete
        // methods find the right DAO.
        registerDao(AREmojiInfo.class, aREmojiInfoDao);
        registerDao(ARPraiseBean.class, aRPraiseBeanDao);
        registerDao(EmotionBean.class, emotionBeanDao);
    }

    public AREmojiInfoDao getAREmojiInfoDao() {
        return aREmojiInfoDao;
    }

    public ARPraiseBeanDao getARPraiseBeanDao() {
        return aRPraiseBeanDao;
    }

    public EmotionBeanDao getEmotionBeanDao() {
        return emotionBeanDao;
    }

}
