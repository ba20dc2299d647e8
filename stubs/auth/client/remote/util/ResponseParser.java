// Stand-in for the operator account library's reply parser (auth.client.remote.util.ResponseParser). It fills a
// RequestLoginResponseInfo from the account app's result text, reading the elements <result>, <msg> and <tokenCode>;
// missing elements leave the fields as they are.
package auth.client.remote.util;

import com.cn21.hisenseaidl.auth.RequestLoginResponseInfo;

public class ResponseParser {

	public void parse(RequestLoginResponseInfo response, String resultXml) {
		if (response == null || resultXml == null) {
			return;
		}
		String result = element(resultXml, "result");
		if (result != null) {
			try {
				response.result = Integer.parseInt(result);
			} catch (NumberFormatException e) {
				response.result = -1;
			}
		}
		String msg = element(resultXml, "msg");
		if (msg != null) {
			response.msg = msg;
		}
		String tokenCode = element(resultXml, "tokenCode");
		if (tokenCode != null) {
			response.tokenCode = tokenCode;
		}
	}

	private static String element(String xml, String name) {
		String open = "<" + name + ">";
		int start = xml.indexOf(open);
		if (start < 0) {
			return null;
		}
		start += open.length();
		int end = xml.indexOf("</" + name + ">", start);
		if (end < 0) {
			return null;
		}
		return xml.substring(start, end).trim();
	}
}
