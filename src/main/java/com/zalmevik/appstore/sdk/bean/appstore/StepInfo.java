/*
 * Serializable step entry pairing a step name with a step picture value; both start null.
 */
package com.zalmevik.appstore.sdk.bean.appstore;

import java.io.Serializable;

/**
 * Step的实体对象</br>
 * 
 * 
 */
public class StepInfo implements Serializable {
    private static final long serialVersionUID = 8408007680505927974L;

    private String stepName;

    private String stepPic;

    public String getStepName() {
        return stepName;
    }

    public void setStepName(String stepName) {
        this.stepName = stepName;
    }

    public String getStepPic() {
        return stepPic;
    }

    public void setStepPic(String stepPic) {
        this.stepPic = stepPic;
    }
}
