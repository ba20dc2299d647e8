package com.zalmevik.appstore.sdk.parser.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zalmevik.appstore.sdk.bean.mobile.MobileGiftListReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileStartInfoReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileSysConfigReply;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileGiftInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileStartInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.SystemInfo;
import com.zalmevik.appstore.sdk.parser.AppStoreDataParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The parsers behind the start page (start info and system parameters, read by
 * StartPageBaseActivity) and the gift list that the start page and gift screens open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MobileStartParsersTest {

	private static Object run(AppStoreDataParser parser, String body) {
		parser.setData(body);
		parser.parse();
		return parser.getResult();
	}

	private static String json(String singleQuoted) {
		return singleQuoted.replace('\'', '"');
	}

	@Test
	public void startInfoWithAppTilesIsAnAppListStartPage() {
		String body = json("{'resultcode':0,'bootpageid':15,'background':'http://p/bg.png','bigwidth':720,'bigheight':1280,"
				+ "'applists':[{'xposition':1,'yposition':2,'index':0,'index_apps':["
				+ "  {'objectid':1001,'objectname':'Notes','packagename':'com.demo.notes','objecttype':1}]}]}");

		MobileStartInfoReply reply = (MobileStartInfoReply) run(new MobileStartInfoParser(), body);

		assertEquals("0", reply.getStatus());
		assertEquals(MobileStartInfoReply.STARTINFO_TYPE_APPLIST, reply.getStartType());
		assertEquals("http://p/bg.png", reply.getPicBackGroundUrl());
		assertEquals(720, reply.getPicWidth());
		assertEquals(1, reply.getStartInfos().size());
		MobileStartInfo tile = reply.getStartInfos().get(0);
		assertEquals(1, tile.getxPosition());
		assertEquals(2, tile.getyPosition());
		assertEquals(1, tile.getMobileInfos().size());
		assertEquals("com.demo.notes", tile.getMobileInfos().get(0).getPackageName());
	}

	@Test
	public void startInfoLinkingToAPageKeepsItsUrlAndName() {
		String body = json("{'resultcode':0,'background':'http://p/bg.png',"
				+ "'hrefinfo':{'objecttype':4,'objectid':77,'objecturl':'http://h5/event','objectname':'Spring sale'}}");

		MobileStartInfoReply reply = (MobileStartInfoReply) run(new MobileStartInfoParser(), body);

		assertEquals(MobileStartInfoReply.STARTINFO_TYPE_URL, reply.getStartType());
		assertEquals(77, reply.getObjectId());
		assertEquals("http://h5/event", reply.getUrl());
		assertEquals("Spring sale", reply.getObjectname());
		assertTrue(reply.getStartInfos().isEmpty());
	}

	@Test
	public void startInfoWithOnlyAPictureIsAnImageStartPage() {
		String body = json("{'resultcode':0,'background':'http://p/bg.png'}");

		MobileStartInfoReply reply = (MobileStartInfoReply) run(new MobileStartInfoParser(), body);

		assertEquals(MobileStartInfoReply.STARTINFO_TYPE_IMG, reply.getStartType());
	}

	@Test
	public void systemConfigGivesTheParameterPairsAndLogSwitch() {
		String body = json("{'resultcode':0,'logflag':1,'objectlists':["
				+ "{'paramcode':'splash_seconds','paramvalue':'3'},{'paramcode':'show_gift','paramvalue':'0'}]}");

		MobileSysConfigReply reply = (MobileSysConfigReply) run(new MobileSysConfigParser(), body);

		assertEquals("0", reply.getStatus());
		assertTrue(reply.isLogAllowed());
		assertEquals(2, reply.getMobileSystemInfos().size());
		SystemInfo second = reply.getMobileSystemInfos().get(1);
		assertEquals("show_gift", second.getCodename());
		assertEquals("0", second.getValue());
	}

	@Test
	public void systemConfigErrorLeavesNoParameters() {
		String body = json("{'resultcode':1,'errorcode':500,'errordesc':'server busy','logflag':1}");

		MobileSysConfigReply reply = (MobileSysConfigReply) run(new MobileSysConfigParser(), body);

		assertEquals("1", reply.getStatus());
		assertEquals("500", reply.getErrorData().getErrorCode());
		assertFalse(reply.isLogAllowed());
		assertTrue(reply.getMobileSystemInfos().isEmpty());
	}

	@Test
	public void giftListGivesTheGiftsInsideGiftListInfos() {
		String body = json("{'resultcode':0,'totalnum':2,'giftlistinfos':{'giftlistinfo':["
				+ "{'giftid':71,'giftname':'Starter pack','giftbrife':'100 coins','giftdesc':'Coins and a skin',"
				+ " 'giftinstruction':'Redeem in game','giftmark':0,'giftcode':'','appname':'Blocks',"
				+ " 'startTime':1700000000,'endTime':1800000000,'objectpicurl':'http://p/blocks.png','pictureurl':'http://p/g.png'},"
				+ "{'giftid':72,'giftname':'VIP pack','giftmark':2,'giftcode':'VIP-123'}]}}");

		MobileGiftListReply reply = (MobileGiftListReply) run(new MobileGiftListParser(), body);

		assertEquals("0", reply.getStatus());
		assertEquals(2, reply.getTotalNum());
		assertEquals(2, reply.getMobileGiftInfos().size());
		MobileGiftInfo starter = reply.getMobileGiftInfos().get(0);
		assertEquals(71, starter.getGiftId());
		assertEquals("Starter pack", starter.getGiftName());
		assertEquals("Coins and a skin", starter.getGiftDesc());
		assertEquals("Redeem in game", starter.getGiftInstruction());
		assertEquals("Blocks", starter.getAppName());
		assertEquals(1800000000L, starter.getEndTime());
		assertEquals("http://p/blocks.png", starter.getIconUrl());
		assertEquals("VIP-123", reply.getMobileGiftInfos().get(1).getGiftCode());
		assertEquals(2, reply.getMobileGiftInfos().get(1).getGiftStatus());
	}
}
