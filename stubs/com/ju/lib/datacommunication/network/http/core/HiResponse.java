// Stand-in for the maker's HTTP library (com.ju.lib.datacommunication): a received response.
package com.ju.lib.datacommunication.network.http.core;

public class HiResponse {
    private final int mCode;
    private final Body mBody;

    HiResponse(int code, String body) {
        mCode = code;
        mBody = new Body(body);
    }

    public int getCode() {
        return mCode;
    }

    public boolean isSuccessful() {
        return mCode >= 200 && mCode < 300;
    }

    public Body getBody() {
        return mBody;
    }

    public static class Body {
        private final String mContent;

        Body(String content) {
            mContent = content;
        }

        public String string() {
            return mContent;
        }
    }
}
