package com.baidu.input.db.greendao.gen;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;
import com.baidu.input.db.greendao.table.DocumentBean;
import com.baidu.input.db.greendao.table.ImgBean;
import com.baidu.input.db.greendao.table.VoiceMemoBean;

import java.util.Map;

import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoSession extends AbstractDaoSession {

    private final VoiceMemoBeanDao voiceMemoBeanDao;
    private final ImgBeanDao imgBeanDao;
    private final DocumentBeanDao documentBeanDao;

    public DaoSession(Database db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        DaoConfig voiceMemoConfig = daoConfigMap.get(VoiceMemoBeanDao.class).clone();
        voiceMemoConfig.initIdentityScope(type);
        DaoConfig imgConfig = daoConfigMap.get(ImgBeanDao.class).clone();
        imgConfig.initIdentityScope(type);
        DaoConfig documentConfig = daoConfigMap.get(DocumentBeanDao.class).clone();
        documentConfig.initIdentityScope(type);

        voiceMemoBeanDao = new VoiceMemoBeanDao(voiceMemoConfig, this);
        imgBeanDao = new ImgBeanDao(imgConfig, this);
        documentBeanDao = new DocumentBeanDao(documentConfig, this);

        registerDao(VoiceMemoBean.class, voiceMemoBeanDao);
        registerDao(ImgBean.class, imgBeanDao);
        registerDao(DocumentBean.class, documentBeanDao);
    }

    public VoiceMemoBeanDao getVoiceMemoBeanDao() {
        return voiceMemoBeanDao;
    }

    public ImgBeanDao getImgBeanDao() {
        return imgBeanDao;
    }

    public DocumentBeanDao getDocumentBeanDao() {
        return documentBeanDao;
    }
}
