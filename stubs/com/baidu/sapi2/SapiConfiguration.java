// Stand-in for the account sign-in SDK; nobody is ever signed in.
package com.baidu.sapi2;

import android.content.Context;

import com.baidu.sapi2.utils.enums.BiometricType;
import com.baidu.sapi2.utils.enums.Domain;
import com.baidu.sapi2.utils.enums.FastLoginFeature;

public class SapiConfiguration {

    public final Context context;

    SapiConfiguration(Context context) {
        this.context = context;
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setProductLineInfo(String tpl, String appId, String appSignKey) {
            return this;
        }

        public Builder fastLoginSupport(FastLoginFeature... features) {
            return this;
        }

        public Builder wxAppID(String appId) {
            return this;
        }

        public Builder setRuntimeEnvironment(Domain domain) {
            return this;
        }

        public Builder biometricTypeSupport(BiometricType... types) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder sofireSdkConfig(String appKey, String secretKey, int hostId) {
            return this;
        }

        public SapiConfiguration build() {
            return new SapiConfiguration(context);
        }
    }
}
