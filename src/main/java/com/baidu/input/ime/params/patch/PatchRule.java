/*
 * A rule for one category type that holds an operation (modifyType) and a list of field changes
 * (StyleModifyData) gathered by parseModifyData, and applies them to a target param. The base
 * matches accepts every target, so applyToParams changes every non-null element for it. apply only
 * delegates to applyModifications.
 */
package com.baidu.input.ime.params.patch;

import com.baidu.input.ime.params.IParameterConstant;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PatchRule<T extends AbsPatchableIniParam>  implements
        IParameterConstant {
    protected PatchModifyType modifyType = null;
    protected List<StyleModifyData> modifyDataList = new ArrayList<StyleModifyData>();
    private final int cateType;

    /**
     * 以参数类型作为参数的修饰规则
     * 
     */
    public PatchRule(int categoryType) {
        cateType = categoryType;
    }

    /**
     * Key 160 carries the operation as one letter; a length other than 1 or an unknown letter
     * leaves modifyType unchanged. Any other key is stored as a REPLACE of that field, holding its
     * own copy of the first len bytes, so later reuse of the caller's buffer does not alter it.
     */
    protected void parseModifyData(IResFetcher fetcher, int key, byte[] buffer, int len) {
        switch (key) {
        case 160:
            if (len == 1) {
                if (buffer[0] == 'M') {
                    modifyType = PatchModifyType.MODIFY;
                } else if (buffer[0] == 'A') {
                    modifyType = PatchModifyType.INSERT;
                } else if (buffer[0] == 'D') {
                    modifyType = PatchModifyType.DELETE;
                } else if (buffer[0] == 'R') {
                    modifyType = PatchModifyType.REPLACE;
                }
            }
            break;
        default:
            byte[] data = new byte[len];
            System.arraycopy(buffer, 0, data, 0, len);
            modifyDataList.add(new StyleModifyData(key, PatchModifyType.REPLACE, data));
            break;
        }
    }

    public boolean matches(T target) {
        return true;
    }

    /**
     * Runs the entries in list order. DELETE clears the field. REPLACE makes the target parse its
     * stored bytes again, so resource indexes resolve through fetcher. Other types are ignored.
     */
    public void applyModifications(T target, IResFetcher fetcher) {
        if (modifyDataList == null || target == null) {
            return;
        }
        for (StyleModifyData laterData : modifyDataList) {
            if (laterData != null) {
                switch (laterData.getModifyType()) {
                case DELETE:
                    target.clearField(laterData.getKey());
                    break;
                case REPLACE:
                    int key = laterData.getKey();
                    if (null != laterData.getValueBytes()) {
                        target.parseField(fetcher, key, laterData.getValueBytes(),
                                laterData.getValueLength());
                    }
                    break;
                }
            }
        }
    }

    public PatchModifyType getModifyType() {
        return modifyType;
    }

    public void apply(T targetParam, IResFetcher fetcher) {
        applyModifications(targetParam, fetcher);
    }

    public int getCateType() {
        return cateType;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // cateType is printed as three characters taken from bits 23-16, 15-8 and 7-0, followed by
        // '*'.
        sb.append(String.format("PatchRule{cateType=%c%c%c*,modify=%s,modifyDataList(%d):[",
                (char) (cateType >> 16 & 0xff), (char) (cateType >> 8 & 0xff),
                (char) (cateType & 0xff), modifyType, modifyDataList != null ? modifyDataList.size() : 0));
        if (null != modifyDataList) {
            Iterator<StyleModifyData> it = modifyDataList.iterator();
            while (it.hasNext()) {
                StyleModifyData data = it.next();
                sb.append(data.toString() + ",");
            }
        }
        sb.append("]}");
        return sb.toString();
    }

}
