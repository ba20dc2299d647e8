/*
 * Checks the status and error data AppStoreDataParser puts on replies, using three mobile parsers
 * driven in the order execute() uses: setData, parse, getResult. Status "1" marks a failure; an
 * errorcode key, a non-zero resultcode, an empty body, or an HTML page given to the common-result
 * parser each lead to it, with ErrorData filled. A valid success body keeps status "0" and no
 * ErrorData. The raw body is kept as original data in every case here except the empty one.
 */
package com.zalmevik.appstore.sdk.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zalmevik.appstore.sdk.bean.mobile.AppStoreDataReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileAppInfoReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileCategoryListReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileCommonResultReply;
import com.zalmevik.appstore.sdk.parser.mobile.MobileAppDetailParser;
import com.zalmevik.appstore.sdk.parser.mobile.MobileCategoryParser;
import com.zalmevik.appstore.sdk.parser.mobile.MobileCommonResultParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The status and error data that the parser base puts on every reply, as the service's execute()
 * drives it: setData, parse, getResult.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppStoreDataParserTest {

	/**
	 * Returns the base reply type, so each test casts to the reply class of the parser it used.
	 */
	private static AppStoreDataReply run(AppStoreDataParser parser, String body) {
		parser.setData(body);
		parser.parse();
		return parser.getResult();
	}

	/**
	 * Every single quote becomes a double quote, so bodies written this way cannot carry an
	 * apostrophe inside a value.
	 */
	private static String json(String singleQuoted) {
		return singleQuoted.replace('\'', '"');
	}

	@Test
	public void replyWithErrorCodeIsAFailureCarryingTheServerCodeAndText() {
		// The numeric errorcode 20013 is exposed as the string "20013", and errordesc becomes the
		// error name.
		String body = json("{'resultcode':1,'errorcode':20013,'errordesc':'token expired'}");

		MobileCategoryListReply reply = (MobileCategoryListReply) run(new MobileCategoryParser(), body);

		assertEquals("1", reply.getStatus());
		assertNotNull(reply.getErrorData());
		assertEquals("20013", reply.getErrorData().getErrorCode());
		assertEquals("token expired", reply.getErrorData().getErrorName());
		assertEquals(body, reply.getOriginalData());
		// Even on failure the category list is empty rather than null.
		assertTrue(reply.getMobileFirstCategoryInfos().isEmpty());
	}

	@Test
	public void errorCodeMarksFailureEvenWhenResultCodeIsZero() {
		// resultcode 0 does not override errorcode: status is still "1", and the absent commentid
		// stays 0.
		String body = json("{'resultcode':0,'errorcode':3,'errordesc':'busy'}");

		MobileCommonResultReply reply = (MobileCommonResultReply) run(new MobileCommonResultParser(), body);

		assertEquals("1", reply.getStatus());
		assertEquals("3", reply.getErrorData().getErrorCode());
		assertEquals("busy", reply.getErrorData().getErrorName());
		assertEquals(0, reply.getCommentid());
	}

	@Test
	public void nonZeroResultCodeWithoutErrorCodeIsStillAFailure() {
		// resultcode 2 alone creates ErrorData with no errorcode present; the parsed resultcode is
		// kept as 2.
		String body = json("{'resultcode':2,'commentid':77}");

		MobileCommonResultReply reply = (MobileCommonResultReply) run(new MobileCommonResultParser(), body);

		assertEquals("1", reply.getStatus());
		assertNotNull(reply.getErrorData());
		assertEquals(2, reply.getResultcode());
	}

	@Test
	public void emptyBodyIsAFailureWithoutOriginalData() {
		// An empty body sets resultcode to 1 and leaves original data null.
		MobileCommonResultReply reply = (MobileCommonResultReply) run(new MobileCommonResultParser(), "");

		assertEquals("1", reply.getStatus());
		assertNotNull(reply.getErrorData());
		assertEquals(1, reply.getResultcode());
		assertNull(reply.getOriginalData());
	}

	@Test
	public void malformedBodyGivesAnEmptyReplyInsteadOfThrowing() {
		// The category parser returns an empty reply for a non-JSON body instead of throwing, and
		// still keeps the body.
		String body = "<html><body>502 Bad Gateway</body></html>";

		MobileCategoryListReply reply = (MobileCategoryListReply) run(new MobileCategoryParser(), body);

		assertNotNull(reply);
		assertEquals(body, reply.getOriginalData());
		assertTrue(reply.getMobileFirstCategoryInfos().isEmpty());
	}

	@Test
	public void detailWhoseDescriptionMentionsErrorCodeIsASuccess() {
		// "errorcode" appears only inside a value, and the reply still counts as a success, so the
		// error check does not search the raw text.
		String body = json("{'resultcode':0,'objectid':42,'objectname':'Log Reader',"
				+ "'objectdesc':'Shows each errorcode with its meaning'}");

		MobileAppInfoReply reply = (MobileAppInfoReply) run(new MobileAppDetailParser(), body);

		assertEquals("0", reply.getStatus());
		assertNull(reply.getErrorData());
		assertEquals("Log Reader", reply.getMobileAppInfo().getName());
		assertEquals(42, reply.getMobileAppInfo().getId());
	}

	@Test
	public void commonResultFromAnHtmlErrorPageIsAFailure() {
		// The same HTML page that gives an empty category reply makes the common-result reply a
		// failure with ErrorData.
		String body = "<html><body>502 Bad Gateway</body></html>";

		MobileCommonResultReply reply = (MobileCommonResultReply) run(new MobileCommonResultParser(), body);

		assertEquals("1", reply.getStatus());
		assertNotNull(reply.getErrorData());
		assertEquals(body, reply.getOriginalData());
	}
}
