/*
 * Wraps DocumentBeanDao to search, insert and delete DocumentBean rows. search builds greenDAO
 * WhereCondition objects: an optional dateModified range, LIKE matches on title and on type, and
 * combinations of these. It then runs them ORed together, sorted by dateModified ascending.
 * combineLikeConditions supplies the ORed word matches used when only one word list is given. The
 * DAO is taken from the DbManager singleton session when the manager is constructed, so that
 * session must be available by then.
 */
package com.baidu.input.db.greendao.table;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;
import com.baidu.input.db.greendao.DbManager;
import com.baidu.input.db.greendao.gen.DocumentBeanDao;

import java.util.ArrayList;
import java.util.List;

public class DocumentBeanManager {


    private DocumentBeanDao documentBeanDao;

    public DocumentBeanManager() {
        // The DAO is fetched once here and reused by every method.
        documentBeanDao = DbManager.getInstance().getDaoSession().getDocumentBeanDao();
    }

    /**
     * Both word lists must be non-null, because size() is called on them at once. Each word is
     * wrapped in % for a substring LIKE, so a % or _ inside a word also acts as a wildcard.
     */
    public List<DocumentBean> search(List<String> titleWords, List<String> dataWords, Long dateStart, Long dateEnd) {
        QueryBuilder<DocumentBean> queryBuilder = documentBeanDao.queryBuilder();
        List<WhereCondition> conditionList = new ArrayList<>();

        WhereCondition dateCondition = null;
        // The bounds are unboxed for the comparison, so neither may be null. The range is added
        // when either bound differs from -1, and a -1 then remains a bound: start -1 and end 500
        // gives -1 ≤ dateModified ≤ 500.
        if (dateStart != -1 || dateEnd != -1) {
            dateCondition = queryBuilder.and(
                    DocumentBeanDao.Properties.dateModified.ge(dateStart),
                    DocumentBeanDao.Properties.dateModified.le(dateEnd)
            );
        }

        // With no words at all, the only possible filter is the date range; without one, the list
        // stays empty and every row is loaded below.
        if (titleWords.size() == 0 && dataWords.size() == 0) {
            // 如果列表为空，那么至少判断日期
            if (dateCondition != null) {
                conditionList.add(dateCondition);
            }
        } else if (titleWords.size() < 1 || dataWords.size() < 1) {
            // 如果其中一个列表为空，那么对另一个列表的词进行OR查询
            if (titleWords.size() > 0) {
                // Only the title words are present, so this gives rows whose title contains any
                // one of the words, within the date range if one is set.
                WhereCondition nullDataCondition = combineLikeConditions(DocumentBeanDao.Properties.title, titleWords);
                if (nullDataCondition != null) {
                    if (dateCondition != null) {
                        conditionList.add(queryBuilder.and(dateCondition, nullDataCondition));
                    } else {
                        conditionList.add(nullDataCondition);
                    }
                }
            }
            if (dataWords != null && dataWords.size() > 0) {
                // The data words are matched against the type column, not data.
                WhereCondition nullTitleCondition = combineLikeConditions(DocumentBeanDao.Properties.type, dataWords);
                if (nullTitleCondition != null) {
                    if (dateCondition != null) {
                        conditionList.add(queryBuilder.and(nullTitleCondition, dateCondition));
                    } else {
                        conditionList.add(nullTitleCondition);
                    }
                }
            }
        } else {
            // 如果两个列表都非空，分别把每个dataWords组合与每个titleWords和OR关系
            for (String tw : titleWords) {
                for (String dw : dataWords) {
                    WhereCondition titleCondition = DocumentBeanDao.Properties.title.like("%" + tw + "%");
                    WhereCondition descCondition = DocumentBeanDao.Properties.type.like("%" + dw + "%");
                    if (dateCondition != null) {
                        conditionList.add(queryBuilder.and(titleCondition, descCondition, dateCondition));
                    } else {
                        conditionList.add(queryBuilder.and(titleCondition, descCondition));
                    }
                }
            }
        }

        List<DocumentBean> resultList;
        // greenDAO's whereOr takes two conditions plus varargs, so the size decides the form: one
        // condition goes through where, and three or more pass the rest as an array.
        if (conditionList.size() == 1) {
            resultList = queryBuilder.where(conditionList.get(0)).orderAsc(DocumentBeanDao.Properties.dateModified).list();
        } else if (conditionList.size() == 2) {
            resultList = queryBuilder.whereOr(conditionList.get(0), conditionList.get(1)).orderAsc(DocumentBeanDao.Properties.dateModified).list();
        } else if (conditionList.size() > 2) {
            // 如果条件超过两个，将它们用OR连接起来
            WhereCondition[] remainingConditions = conditionList.subList(2, conditionList.size()).toArray(new WhereCondition[0]);
            resultList = queryBuilder.whereOr(conditionList.get(0), conditionList.get(1), remainingConditions).orderAsc(DocumentBeanDao.Properties.dateModified).list();
        } else {
            // 如果没有条件，返回所有记录
            resultList = new ArrayList<>(documentBeanDao.loadAll());
        }

        return resultList;
    }

    // 辅助方法：将一个属性（如Title或Type）与一组模糊搜索词组合成OR查询
    public WhereCondition combineLikeConditions(Property property, List<String> words) {
        List<WhereCondition> conditions = new ArrayList<>();
        for (String word : words) {
            conditions.add(property.like("%" + word + "%"));
        }
        WhereCondition combinedCondition = null;
        if (conditions.size() == 1) {
            combinedCondition = conditions.get(0);
        } else if (conditions.size() == 2) {
            combinedCondition = documentBeanDao.queryBuilder().or(conditions.get(0), conditions.get(1));
        } else if (conditions.size() >= 3) {
            combinedCondition = documentBeanDao.queryBuilder().or(conditions.get(0), conditions.get(1),
                    conditions.subList(2, conditions.size()).toArray(new WhereCondition[0]));
        }
        return combinedCondition;
    }


    // delete all documents
    public void deleteAll() {
        // Removes every row in the table.
        documentBeanDao.deleteAll();
    }


    public void deleteById(Long id) {
        documentBeanDao.deleteByKey(id);
    }

    public void saveAll(List<DocumentBean> datalist) {
        // A null or empty list is skipped. Otherwise insertInTx stores all the items inside one
        // transaction.
        if (datalist != null && datalist.size() > 0) {
            documentBeanDao.insertInTx(datalist);
        }
    }
}
