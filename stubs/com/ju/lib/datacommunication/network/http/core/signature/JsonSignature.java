// Stand-in for the maker's HTTP library (com.ju.lib.datacommunication): accepts a response whose body is a JSON object.
package com.ju.lib.datacommunication.network.http.core.signature;

import org.json.JSONObject;

public class JsonSignature implements ISignature {

    public static ISignature createJsonSignature() {
        return new JsonSignature();
    }

    @Override
    public boolean verify(String body) {
        try {
            new JSONObject(body);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
