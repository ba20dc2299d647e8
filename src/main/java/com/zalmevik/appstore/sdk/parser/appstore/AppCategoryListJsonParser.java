/*
 * Parses the JSON reply held in data into an AppCategoryListReply stored in result, with failures
 * reported through the inherited errorInfo. If the body has a top-level errorCode, it and
 * errorDesc go into errorInfo. Otherwise JsonParseUtil maps the whole body onto a new reply.
 */
package com.zalmevik.appstore.sdk.parser.appstore;

import com.zalmevik.appstore.sdk.bean.appstore.AppCategoryListReply;
import com.zalmevik.appstore.sdk.bean.global.ErrorData;
import com.zalmevik.appstore.sdk.parser.AppStoreDataParser;
import com.zalmevik.appstore.sdk.parser.JsonParseUtil;
import com.zalmevik.appstore.sdk.util.SDKUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AppCategoryListJsonParser extends AppStoreDataParser {

	private static final String K_errorDesc = "errorDesc";
	private static final String K_errorCode = "errorCode";
	private static final String K_resultCode = "resultCode";

	/**
	 * Empty reply returned as is for empty input. It is also returned on error paths, with only
	 * the status set.
	 */
	private AppCategoryListReply reply = new AppCategoryListReply();

	@Override
	public void parse() {
		if (SDKUtil.isEmpty(data)) {
			result = reply;
		} else {
			try {
				JSONObject json = new JSONObject(data);
				// resultCode defaults to 0 when missing or non-numeric. Any non-zero value creates
				// errorInfo even if no errorCode follows.
				int status = json.optInt(K_resultCode);

				if (status != 0) {
					errorInfo = new ErrorData();
				}

				reply.setStatus(String.valueOf(status));

				// This is a key check on the parsed body, so only a top-level "errorCode" key
				// selects the error branch.
				if (json.has(K_errorCode)) {
					// E.g. {"resultCode":2,"errorCode":40,"errorDesc":"bad"} gives status "2",
					// error code "40" and name "bad".
					int code = json.optInt(K_errorCode);
					String desc = json.optString(K_errorDesc);
					if (errorInfo == null) {
						errorInfo = new ErrorData();
					}
					errorInfo.setErrorCode(String.valueOf(code));
					errorInfo.setErrorName(desc);
				} else {
					// Replaces reply entirely, dropping the status set above.
					reply = JsonParseUtil.getObjectFromJson(data, AppCategoryListReply.class);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (errorInfo == null) {
					errorInfo = new ErrorData();
				}
				// A body that is not a JSON object ends here, before any status is set. Its parser
				// message becomes the error name.
				errorInfo.setErrorName(e.getMessage());
			}
			result = reply;
		}
	}
}
