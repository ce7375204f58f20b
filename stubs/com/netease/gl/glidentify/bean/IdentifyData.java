// Stand-in for the GL identify SDK's request of an identity check.
package com.netease.gl.glidentify.bean;

import com.netease.gl.glidentify.constant.BusinessType;
import com.netease.gl.glidentify.constant.Source;

import org.json.JSONObject;

public class IdentifyData {
    public final String token;
    public final String appKey;
    public final BusinessType businessType;
    public final String account;
    public final long timestamp;
    public final Source source;
    public final JSONObject ext;

    private IdentifyData(Builder b) {
        token = b.token;
        appKey = b.appKey;
        businessType = b.businessType;
        account = b.account;
        timestamp = b.timestamp;
        source = b.source;
        ext = b.ext;
    }

    public static class Builder {
        private String token;
        private String appKey;
        private BusinessType businessType;
        private String account;
        private long timestamp;
        private Source source;
        private JSONObject ext;

        public Builder setToken(String token) {
            this.token = token;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setBusinessType(BusinessType businessType) {
            this.businessType = businessType;
            return this;
        }

        public Builder setAccount(String account) {
            this.account = account;
            return this;
        }

        public Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder setSource(Source source) {
            this.source = source;
            return this;
        }

        public Builder setExt(JSONObject ext) {
            this.ext = ext;
            return this;
        }

        public IdentifyData build() {
            return new IdentifyData(this);
        }
    }
}
