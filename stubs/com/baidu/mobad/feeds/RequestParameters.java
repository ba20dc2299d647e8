// Stand-in for the Baidu Mobads SDK class of this name: only the members the app calls; it serves no ads.
package com.baidu.mobad.feeds;

public class RequestParameters {
    private int mDownloadAppConfirmPolicy;

    public static class Builder {
        private final RequestParameters mParameters = new RequestParameters();

        public Builder downloadAppConfirmPolicy(int policy) {
            mParameters.mDownloadAppConfirmPolicy = policy;
            return this;
        }

        public RequestParameters build() {
            return mParameters;
        }
    }
}
