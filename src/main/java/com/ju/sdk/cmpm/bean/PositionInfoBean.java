package com.ju.sdk.cmpm.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 广告位配置接口返回的实体类, reply 为 0 表示成功
 */
public class PositionInfoBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private int reply;
    private String error_name;

    /**
     * 位置参数, key 形如 "pid:spaceTime", "pid:netSpaceTime", value 为秒数
     */
    private List<PositionListEntity> posParams;

    public int getReply() {
        return reply;
    }

    public void setReply(int reply) {
        this.reply = reply;
    }

    public String getError_name() {
        return error_name;
    }

    public void setError_name(String error_name) {
        this.error_name = error_name;
    }

    public List<PositionListEntity> getPosParams() {
        return posParams;
    }

    public void setPosParams(List<PositionListEntity> posParams) {
        this.posParams = posParams;
    }

    public static class PositionListEntity implements Serializable {
        private static final long serialVersionUID = 1L;

        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
