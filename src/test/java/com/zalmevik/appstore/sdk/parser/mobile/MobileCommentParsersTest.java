package com.zalmevik.appstore.sdk.parser.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zalmevik.appstore.sdk.bean.mobile.MobileCommentAppInfoReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileCommentInfoReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileCommonResultReply;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileCommentAppInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileCommentInfo;
import com.zalmevik.appstore.sdk.parser.AppStoreDataParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The comment parsers: an app's comments (detail screen, reply screen), the user's own comments
 * with their apps (MyCommentsActivity) and the result of commenting, replying or praising.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MobileCommentParsersTest {

	private static Object run(AppStoreDataParser parser, String body) {
		parser.setData(body);
		parser.parse();
		return parser.getResult();
	}

	private static String json(String singleQuoted) {
		return singleQuoted.replace('\'', '"');
	}

	private static final String COMMENT = "{'commentid':900,'comment':'Works well','commenttime':1700000000000,"
			+ "'upnum':12,'replynum':3,'versionname':'3.7','versioncode':37,'userscore':4,'upflag':1,"
			+ "'userpictureurl':'http://p/u.png','username':'lin','device':'Phone X','replyflag':1}";

	@Test
	public void appCommentsGiveEachCommentWithScoreRangeAndTotal() {
		String body = json("{'resultcode':0,'totalnum':58,'scorerange':[30,12,8,5,3],'commentlists':["
				+ COMMENT + ",{'commentid':901,'comment':'Too many ads','userscore':1.5,'upflag':0}]}");

		MobileCommentInfoReply reply = (MobileCommentInfoReply) run(new MobileCommentInfoParser(), body);

		assertEquals("0", reply.getStatus());
		assertNull(reply.getErrorData());
		assertEquals(58, reply.getTotalNum());
		assertArrayEquals(new int[] {30, 12, 8, 5, 3}, reply.getScoreRange());
		assertEquals(2, reply.getMobileCommentInfo().size());
		MobileCommentInfo first = reply.getMobileCommentInfo().get(0);
		assertEquals(900, first.getCommentId());
		assertEquals("Works well", first.getComment());
		assertEquals(1700000000000L, first.getCommentTime());
		assertEquals(12, first.getUpNum());
		assertEquals(3, first.getReplyNum());
		assertEquals("3.7", first.getVersionName());
		assertEquals(37, first.getVersionCode());
		assertEquals(8, first.getUserScore());
		assertTrue(first.isUp());
		assertEquals("lin", first.getUserName());
		assertEquals("http://p/u.png", first.getUserPictureUrl());
		assertEquals("Phone X", first.getDevice());
		MobileCommentInfo second = reply.getMobileCommentInfo().get(1);
		assertEquals(3, second.getUserScore());
		assertFalse(second.isUp());
	}

	@Test
	public void myCommentsPairEachCommentWithItsApp() {
		String body = json("{'resultcode':0,'totalnum':2,'commentlists':["
				+ "{'appinfo':{'objectid':1001,'objectname':'Notes','packagename':'com.demo.notes','versioncode':38},"
				+ " 'commentinfo':" + COMMENT + "},"
				+ "{'commentinfo':{'commentid':902,'comment':'Orphan'}}]}");

		MobileCommentAppInfoReply reply = (MobileCommentAppInfoReply) run(new MobileCommentAppInfoParser(), body);

		assertEquals("0", reply.getStatus());
		assertEquals(2, reply.getTotalnum());
		assertEquals(2, reply.getMobileCommentAppInfos().size());
		MobileCommentAppInfo mine = reply.getMobileCommentAppInfos().get(0);
		assertEquals("Notes", mine.getMobileAppInfo().getName());
		assertEquals(38, mine.getMobileAppInfo().getVersionCode());
		assertEquals(900, mine.getMobileCommentInfo().getCommentId());
		assertTrue(mine.getMobileCommentInfo().isHasNewReply());
		MobileCommentAppInfo orphan = reply.getMobileCommentAppInfos().get(1);
		assertNull(orphan.getMobileAppInfo());
		assertEquals("Orphan", orphan.getMobileCommentInfo().getComment());
	}

	@Test
	public void commentResultGivesTheNewCommentIdAndPraiseState() {
		String body = json("{'resultcode':0,'commentid':903,'upflag':1,'replyflag':0}");

		MobileCommonResultReply reply = (MobileCommonResultReply) run(new MobileCommonResultParser(), body);

		assertEquals("0", reply.getStatus());
		assertEquals(0, reply.getResultcode());
		assertEquals(903, reply.getCommentid());
		assertTrue(reply.isUp());
		assertFalse(reply.isHasNewReply());
	}

	@Test
	public void commentRejectedByServerCarriesItsError() {
		String body = json("{'resultcode':1,'errorcode':3005,'errordesc':'comment contains banned words'}");

		MobileCommentInfoReply reply = (MobileCommentInfoReply) run(new MobileCommentInfoParser(), body);

		assertEquals("1", reply.getStatus());
		assertEquals("3005", reply.getErrorData().getErrorCode());
		assertEquals("comment contains banned words", reply.getErrorData().getErrorName());
		assertTrue(reply.getMobileCommentInfo().isEmpty());
	}
}
