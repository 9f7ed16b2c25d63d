/*
 * Base for whitelists whose entries are parsed by the subclass from a cache file at cachePath.
 * load reads that file into list through parseList, and getData exposes the list. apply casts its
 * argument to a list of GameCorpusBean and passes it to createValidator. createValidator returns
 * null here unless a subclass overrides it.
 */
package com.baidu.input.gamekeyboard.whitelist;

import com.baidu.input.common.function.Function;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.whitelist.update.IDataUpdater;
import com.baidu.input.common.whitelist.validator.IValidator;
import com.baidu.input.gamekeyboard.beans.GameCorpusBean;

import java.util.List;
import java.util.Map;

public abstract class AbsWhiteList<T> implements Function, IDataUpdater {
    protected List<T> list;
    protected String cachePath;
    protected long timeStamp;

    @Override
    public Object getData() {
        return getList();
    }

    @Override
    public Object apply(Object param) throws Exception {
        return createValidator((List<GameCorpusBean>) param);
    }

    public AbsWhiteList() {
        // initConfig runs before any subclass field initializers, so an override should only set
        // cachePath, timeStamp and other fields of this base class.
        initConfig();
    }

    public abstract void initConfig();

    public abstract void setTimeStamp(long timeStamp);

    public void loadBundledList() {

    }

    private List<T> readList(String path) {
        byte[] dataBytes = FileUtils.readFileToBytes(path);
        return parseList(dataBytes);
    }

    @Override
    public void load(boolean b) {
        list = readList(cachePath);
    }

    @Override
    public void updateData(Map map) {
    }

    public abstract List<T> parseList(byte[] dataBytes);

    public List<T> getList() {
        return list;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public IValidator createValidator(List<GameCorpusBean> listData) {
        return null;
    }
}
