/*
 * Pairs a main error code with a sub-code. A main code of 0 means no error whatever the sub-code,
 * and equality and hashing use both codes.
 */
package com.baidu.input.voice.model;

public class VoiceError {

    /**
     * A shared instance; compare results with equals(), because new VoiceError() also holds 0/0
     * but is a different object.
     */
    public static final VoiceError NO_ERROR = new VoiceError(0, 0);

    /**
     * Package-private, so the model sets these fields directly.
     */
    int mErrorCode;

    int subErrorCode;

    VoiceError() {

    }

    public VoiceError(int errorCode, int subErrorCode) {
        mErrorCode = errorCode;
        this.subErrorCode = subErrorCode;
    }

    /**
     * @return int获取错误码
     */
    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * @return int获取详细错误码
     */
    public int getSubErrorCode() {
        return subErrorCode;
    }

    public boolean isError() {
        return mErrorCode != 0;
    }

    @Override public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof VoiceError) {
            VoiceError error = (VoiceError) obj;
            return error.mErrorCode == mErrorCode && error.subErrorCode == subErrorCode;
        }
        return false;
    }

    @Override public int hashCode() {
        int ret = 17;
        // For 1000/1000006: (17*31+1000)*31+1000006 = 1047343.
        ret = ret * 31 + mErrorCode;
        ret = ret * 31 + subErrorCode;
        return ret;
    }
}
