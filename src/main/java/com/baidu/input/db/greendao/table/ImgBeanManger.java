/*
 * Wraps ImgBeanDao to build greenDAO WhereCondition objects and run queries with them.
 * buildSearchCondition, buildTitleCondition, buildFilterCondition and queryByRange each return one
 * condition, and queryWithCondition ANDs two of them into a list query. The load methods return
 * rows filtered by a single flag, and they return an empty list if the query throws. The DAO comes
 * from the DbManager singleton session when the manager is constructed.
 */
package com.baidu.input.db.greendao.table;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;
import com.baidu.input.db.greendao.DbManager;
import com.baidu.input.db.greendao.gen.ImgBeanDao;

import java.util.ArrayList;
import java.util.List;

public class ImgBeanManger {
    private ImgBeanDao imgBeanDao;

    public ImgBeanManger() {
        imgBeanDao = DbManager.getInstance().getDaoSession().getImgBeanDao();
    }

    public boolean exists(Long id) {
        // The whole entity is loaded only to test whether it exists, and a missing row gives
        // false.
        ImgBean imgBean = imgBeanDao.load(id);
        if (imgBean != null) {
            return true;
        }
        return false;
    }

    public void deleteById(Long id) {
        imgBeanDao.deleteByKey(id);
    }

    public WhereCondition buildSearchCondition(List<String> words) {
        List<WhereCondition> conditions = new ArrayList<>();
        for (String word : words) {
            // A word matches when the path contains it, and the words are ORed together.
            conditions.add(ImgBeanDao.Properties.path.like("%" + word + "%"));
        }
        WhereCondition combinedCondition = null;
        if (conditions.size() == 0) {
            // "%%" matches any non-null path. A NULL path does not match, because LIKE against
            // NULL yields NULL.
            combinedCondition = ImgBeanDao.Properties.path.like("%%");
        } else if (conditions.size() == 1) {
            combinedCondition = conditions.get(0);
        } else if (conditions.size() == 2) {
            combinedCondition = imgBeanDao.queryBuilder().or(conditions.get(0), conditions.get(1));
        } else {
            combinedCondition = imgBeanDao.queryBuilder().or(conditions.get(0), conditions.get(1),
                    conditions.subList(2, conditions.size()).toArray(new WhereCondition[0]));
        }
        return combinedCondition;
    }


    public WhereCondition buildFilterCondition(List<String> words) {
        QueryBuilder<ImgBean> queryBuilder = imgBeanDao.queryBuilder();
        List<WhereCondition> conditions = new ArrayList<>();
        for (String word : words) {
            // Each word requires the fixed tag text in tag and the word in note. The per-word
            // conditions are then ORed, so a row needs that tag and any one of the words.
            conditions.add(queryBuilder.and(
                    ImgBeanDao.Properties.tag.like("%聊天截图%"),
                    ImgBeanDao.Properties.note.like("%" + word + "%")
            ));
        }
        WhereCondition combinedCondition = null;
        if (conditions.size() == 0) {
            // With no words, only the fixed tag filter remains.
            combinedCondition = ImgBeanDao.Properties.tag.like("%聊天截图%");
        } else if (conditions.size() == 1) {
            combinedCondition = conditions.get(0);
        } else if (conditions.size() == 2) {
            combinedCondition = imgBeanDao.queryBuilder().or(conditions.get(0), conditions.get(1));
        } else {
            combinedCondition = imgBeanDao.queryBuilder().or(conditions.get(0), conditions.get(1),
                    conditions.subList(2, conditions.size()).toArray(new WhereCondition[0]));
        }
        return combinedCondition;
    }


    /**
     * conditionM2 is always applied. When conditionM1 is non-null, where ANDs the two conditions
     * together.
     */
    public List<ImgBean> queryWithCondition(WhereCondition conditionM1, WhereCondition conditionM2) {
        List<ImgBean> searchResults;
        if (conditionM1 == null) {
            searchResults = imgBeanDao.queryBuilder().where(conditionM2).list();
        } else {
            searchResults = imgBeanDao.queryBuilder().where(conditionM1, conditionM2).list();
        }
        return searchResults;
    }

    public WhereCondition buildTitleCondition(List<String> words) {
        List<WhereCondition> conditions = new ArrayList<>();
        for (String word : words) {
            conditions.add(ImgBeanDao.Properties.tag.like("%" + word + "%"));
        }
        WhereCondition combinedCondition = null;
        if (conditions.size() == 0) {
            // "%%%" acts like a single %, matching any non-null tag.
            combinedCondition = ImgBeanDao.Properties.tag.like(("%%%"));
        } else if (conditions.size() == 1) {
            combinedCondition = conditions.get(0);
        } else if (conditions.size() == 2) {
            combinedCondition = imgBeanDao.queryBuilder().or(conditions.get(0), conditions.get(1));
        } else {
            combinedCondition = imgBeanDao.queryBuilder().or(conditions.get(0), conditions.get(1),
                    conditions.subList(2, conditions.size()).toArray(new WhereCondition[0]));
        }
        return combinedCondition;
    }

    /**
     * Despite the name, this runs no query; it returns a condition for queryWithCondition. A row
     * matches when either date lies in the inclusive range: with start 100 and end 200, dateAdded
     * 50 and dateModified 150 match through dateModified.
     */
    public WhereCondition queryByRange(Long startTime, Long endTime) {
        QueryBuilder<ImgBean> queryBuilder = imgBeanDao.queryBuilder();

        WhereCondition dateRangeCondition = queryBuilder.and(
                ImgBeanDao.Properties.dateAdded.ge(startTime),
                ImgBeanDao.Properties.dateAdded.le(endTime)
        );

        WhereCondition modifiedDateRange = queryBuilder.and(
                ImgBeanDao.Properties.dateModified.ge(startTime),
                ImgBeanDao.Properties.dateModified.le(endTime)
        );

        return queryBuilder.or(dateRangeCondition, modifiedDateRange);
    }

    public long insert(ImgBean imgBean) {
        // Returns the row id of the newly inserted row.
        return imgBeanDao.insert(imgBean);
    }


    public void saveAll(List<ImgBean> datalist) {
        // A null or empty list is skipped, and the other lists are inserted in one transaction.
        if (datalist != null && datalist.size() > 0) {
            imgBeanDao.insertInTx(datalist);
        }
    }


    public List<ImgBean> loadAll() {
        return imgBeanDao.loadAll();
    }


    public List<ImgBean> loadActive() {
        List<ImgBean> imgBeans = new ArrayList<>();
        try {
            // This selects rows whose isLocked is false. Rows where the column is NULL do not
            // match eq(false).
            imgBeans = imgBeanDao.queryBuilder().where(ImgBeanDao.Properties.isLocked.eq(false)).list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imgBeans;
    }


    public List<ImgBean> loadVisible() {
        List<ImgBean> imgBeans = new ArrayList<>();
        try {
            // This selects rows whose isHidden is false. If the query throws, the stack trace is
            // printed and the empty list is returned.
            imgBeans = imgBeanDao.queryBuilder().where(ImgBeanDao.Properties.isHidden.eq(false)).list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imgBeans;
    }

    public List<ImgBean> loadUnlocked() {
        List<ImgBean> imgBeans = new ArrayList<>();
        try {
            // This filters on isDeleted being false, not on isLocked.
            imgBeans = imgBeanDao.queryBuilder().where(ImgBeanDao.Properties.isDeleted.eq(false)).list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imgBeans;
    }
}
