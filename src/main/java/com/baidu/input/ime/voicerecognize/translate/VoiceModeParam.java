/*
 * Describes one voice input mode whose fields Gson fills from the annotated JSON keys, plus a
 * local checked flag that no JSON key sets. Instances order by the sort field, so sorting puts
 * lower sort values first. Equality and hashing use only full name, short name and pid, so two
 * modes that differ only in sort, punctuation or translation settings count as equal.
 */
package com.baidu.input.ime.voicerecognize.translate;

import com.google.gson.annotations.SerializedName;

public class VoiceModeParam implements Comparable {
    @SerializedName("name")
    private String fullName;
    @SerializedName("abbre")
    private String simpleName;
    @SerializedName("punc_strat")
    private int puncStrat;
    @SerializedName("pid")
    private int pid;
    @SerializedName("pkey")
    private String key;
    @SerializedName("sort")
    private int sort;
    @SerializedName("is_trans")
    private int isTrans;
    @SerializedName("trans_from")
    private String from;
    @SerializedName("trans_to")
    private String to;
    /**
     * Has no JSON key, so only the constructor or markChecked change it, and markChecked can only
     * set it to true.
     */
    private boolean checked = false;

    @Override
    public int compareTo(Object o) {
        return this.compareSort((VoiceModeParam)o);
    }

    public VoiceModeParam(String fullName, String simpleName, int puncStrat, int pid, String key, int sort, int isTrans, String from,
            String to, boolean checked) {
        this.fullName = fullName;
        this.simpleName = simpleName;
        this.puncStrat = puncStrat;
        this.pid = pid;
        this.key = key;
        this.sort = sort;
        this.isTrans = isTrans;
        this.from = from;
        this.to = to;
        this.checked = checked;
    }

    public String getFullName() {
        return fullName;
    }

    public String getSimpleName() {
        return simpleName;
    }

    public int getPuncStrat() {
        return puncStrat;
    }

    public int getPid() {
        return pid;
    }

    public String getKey() {
        return key;
    }

    public int getSort() {
        return sort;
    }

    /**
     * Only the exact value 1 counts as translating; 0, 2 or any other value gives false.
     */
    public boolean isTrans() {
        return isTrans == 1;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public void markChecked() {
        this.checked = true;
    }

    public boolean isChecked() {
        return checked;
    }
    /**
     * Compares explicitly rather than subtracting, so no int overflow can occur: sort 3 against 7
     * gives -1, 7 against 3 gives 1, and equal values give 0.
     */
    public int compareSort(VoiceModeParam another) {
        if (this.sort > another.getSort()) {
            return 1;
        } else if (this.sort < another.getSort()) {
            return -1;
        } else {
            return 0;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof VoiceModeParam) {
            VoiceModeParam modeParam = (VoiceModeParam) o;
            return this.fullName.equals(modeParam.fullName)
                    && this.simpleName.equals(modeParam.simpleName)
                    && this.pid == modeParam.pid;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // A null name hashes as 0; for example, both names null and pid 5 give 31*(31*0+0)+5 = 5.
        int result = fullName == null ? 0 : fullName.hashCode();
        result = 31 * result + (simpleName == null ? 0 : simpleName.hashCode());
        result = 31 * result + pid;
        return result;
    }
}
