/*
 * Wraps VoiceMemoBeanDao for loading, inserting, updating, deleting and searching voice memos.
 * Each search runs one LIKE query per word, appends all the results, and passes them through
 * distinct. Because VoiceMemoBean.equals compares only replacePhrase and realSentence, distinct
 * keeps one row per pair of those values. The DAO comes from the DbManager singleton session when
 * the manager is constructed.
 */
package com.baidu.input.db.greendao.table;

import com.baidu.input.db.greendao.DbManager;
import com.baidu.input.db.greendao.gen.VoiceMemoBeanDao;

import java.util.ArrayList;
import java.util.List;

public class VoiceMemoBeanManager {

    private VoiceMemoBeanDao voiceMemoBeanDao;

    public VoiceMemoBeanManager() {
        voiceMemoBeanDao = DbManager.getInstance().getDaoSession().getVoiceMemoBeanDao();
    }

    /**
     * distinct keeps the first occurrence of each element and preserves order. It finds duplicates
     * with contains, which calls equals, so the cost grows with the square of the list size.
     */
    public static <T> List<T> distinct(List<T> list) {
        List<T> resultList = new ArrayList<>();
        for (T t: list) {
            if (!resultList.contains(t)) {
                resultList.add(t);
            }
        }
        return resultList;
    }

    public VoiceMemoBean loadById(long id) {
        // load returns null when no row has this id.
        return voiceMemoBeanDao.load(id);
    }

    public List<VoiceMemoBean> loadAll() {
        return voiceMemoBeanDao.loadAll();
    }
    public long insert(VoiceMemoBean voiceMemoBean) {
        return voiceMemoBeanDao.insert(voiceMemoBean);
    }
    public long insertMemo(String replacePhrase, String realSentence, int tagNum) {
        // The new bean's id is null, so SQLite assigns the key, and insert returns the new row id.
        VoiceMemoBean voiceMemoBean = new VoiceMemoBean();
        voiceMemoBean.setReplacePhrase(replacePhrase);
        voiceMemoBean.setRealSentence(realSentence);
        voiceMemoBean.setTagNum(tagNum);
        return this.insert(voiceMemoBean);
    }

    public void deleteById(long id) {
        voiceMemoBeanDao.deleteByKey(id);
    }
    public void update(VoiceMemoBean voiceMemo) {
        // The bean must carry the id of an existing row, because update locates the row by that
        // key.
        voiceMemoBeanDao.update(voiceMemo);
    }

    public List<VoiceMemoBean> searchByReplacePhrase(ArrayList<String> wordsList) {
        List<VoiceMemoBean> allResults = new ArrayList<>();
        // A row that matches several words is found several times. For example, with the words
        // "ab" and "b", the phrase "abc" is returned twice and kept once by distinct.
        for (String word : wordsList) {
            List<VoiceMemoBean> results = voiceMemoBeanDao.queryBuilder().where(VoiceMemoBeanDao.Properties.replacePhrase.like("%" + word + "%")).list();
            allResults.addAll(results);
        }
        return distinct(allResults);
    }

    public List<VoiceMemoBean> searchByRealSentence(ArrayList<String> wordsList) {
        List<VoiceMemoBean> allResults = new ArrayList<>();
        for (String word : wordsList) {
            List<VoiceMemoBean> results = voiceMemoBeanDao.queryBuilder().where(VoiceMemoBeanDao.Properties.realSentence.like("%" + word + "%")).list();
            allResults.addAll(results);
        }
        return distinct(allResults);
    }

    public List<VoiceMemoBean> searchByReplacePhraseAndTagNum(ArrayList<String> wordsList, int tagNum) {
        List<VoiceMemoBean> allResults = new ArrayList<>();
        for (String word : wordsList) {
            // where ANDs the word match with the exact tagNum.
            List<VoiceMemoBean> results = voiceMemoBeanDao.queryBuilder().where(
                    VoiceMemoBeanDao.Properties.replacePhrase.like("%" + word + "%"),
                    VoiceMemoBeanDao.Properties.tagNum.eq(tagNum)).list();
            allResults.addAll(results);
        }
        return distinct(allResults);
    }

    public List<VoiceMemoBean> loadByTagNum(int tagNum) {
        List<VoiceMemoBean> resultList = new ArrayList<>();
            List<VoiceMemoBean> results = voiceMemoBeanDao.queryBuilder().where(VoiceMemoBeanDao.Properties.tagNum.eq(tagNum)).list();
            resultList.addAll(results);
        // Even a single query goes through distinct, which merges rows that have the same phrase
        // and sentence but different ids.
        return distinct(resultList);
    }

}
