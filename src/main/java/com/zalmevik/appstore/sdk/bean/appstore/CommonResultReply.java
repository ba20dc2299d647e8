/*
 * Generic result reply holding a result string, an op result string and a result code, with a
 * score that fills in the op result when that is empty.
 */
package com.zalmevik.appstore.sdk.bean.appstore;

import android.text.TextUtils;

/**
 * 通用返回结果 </br>
 * <p>
 * 包含了 result 以及 opResult
 * 
 * 
 */
public class CommonResultReply extends AppStoreDataReply {
    private static final long serialVersionUID = 7993275128013320607L;

    private String result = "";
    private String opResult = "";
    private int resultCode;

    /**
     * 评分，opResult 为空时用作其值
     */
    private int score = -1;

    public CommonResultReply() {
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * If opResult is null or empty and score is not -1, the score text is stored in opResult and
     * returned; for example score 4 gives "4", and later reads return that stored "4".
     */
    public String getOpResult() {
        if (TextUtils.isEmpty(opResult) && score != -1) {
            opResult = String.valueOf(score);
        }
        return opResult;
    }

    public void setOpResult(String opResult) {
        this.opResult = opResult;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
