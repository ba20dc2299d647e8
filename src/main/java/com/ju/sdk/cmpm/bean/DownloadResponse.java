package com.ju.sdk.cmpm.bean;

import java.io.Serializable;

/**
 * 请求最终下载地址的返回, ret 为 0 表示成功
 */
public class DownloadResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private int ret;
    private DataEntity data;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public static class DataEntity implements Serializable {
        private static final long serialVersionUID = 1L;

        private String clickid;
        private String dstlink;

        public String getClickid() {
            return clickid;
        }

        public void setClickid(String clickid) {
            this.clickid = clickid;
        }

        public String getDstlink() {
            return dstlink;
        }

        public void setDstlink(String dstlink) {
            this.dstlink = dstlink;
        }
    }
}
