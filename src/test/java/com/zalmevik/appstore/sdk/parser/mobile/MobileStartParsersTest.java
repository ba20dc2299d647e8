/*
 * Feeds the start-page parsers hand-written replies and checks what they build.
 * MobileStartInfoParser makes either an app-tile page or a page linking elsewhere, depending on
 * which block the body carries. MobileSysConfigParser makes code and value pairs plus the log
 * switch.
 */
package com.zalmevik.appstore.sdk.parser.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zalmevik.appstore.sdk.bean.mobile.MobileStartInfoReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileSysConfigReply;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileStartInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.SystemInfo;
import com.zalmevik.appstore.sdk.parser.AppStoreDataParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The parsers behind the start page (start info and system parameters, read by
 * StartPageBaseActivity).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MobileStartParsersTest {

	/**
	 * Same set, parse and read sequence as in the other parser tests. The result must be cast to
	 * the reply type of the parser passed in.
	 */
	private static Object run(AppStoreDataParser parser, String body) {
		parser.setData(body);
		parser.parse();
		return parser.getResult();
	}

	/**
	 * Turns every single quote into a double quote, so the bodies need no escapes.
	 */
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
		// This body has applists and no hrefinfo, and the reply reports the app-list start type.
		assertEquals(MobileStartInfoReply.STARTINFO_TYPE_APPLIST, reply.getStartType());
		assertEquals("http://p/bg.png", reply.getPicBackGroundUrl());
		assertEquals(720, reply.getPicWidth());
		assertEquals(1, reply.getStartInfos().size());
		MobileStartInfo tile = reply.getStartInfos().get(0);
		// Each tile keeps its own xposition of 1 and yposition of 2, and its own apps from
		// index_apps.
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

		// With an hrefinfo block and no applists, the start type is the URL one. The link's id,
		// address and name are copied from that block.
		assertEquals(MobileStartInfoReply.STARTINFO_TYPE_URL, reply.getStartType());
		assertEquals(77, reply.getObjectId());
		assertEquals("http://h5/event", reply.getUrl());
		assertEquals("Spring sale", reply.getObjectname());
		// The tile list is empty rather than null when no applists are sent.
		assertTrue(reply.getStartInfos().isEmpty());
	}

	@Test
	public void systemConfigGivesTheParameterPairsAndLogSwitch() {
		String body = json("{'resultcode':0,'logflag':1,'objectlists':["
				+ "{'paramcode':'splash_seconds','paramvalue':'3'},{'paramcode':'show_gift','paramvalue':'0'}]}");

		MobileSysConfigReply reply = (MobileSysConfigReply) run(new MobileSysConfigParser(), body);

		assertEquals("0", reply.getStatus());
		// A logflag of 1 turns logging on.
		assertTrue(reply.isLogAllowed());
		assertEquals(2, reply.getMobileSystemInfos().size());
		// Pairs keep the order of objectlists, so index 1 is the second parameter.
		SystemInfo second = reply.getMobileSystemInfos().get(1);
		assertEquals("show_gift", second.getCodename());
		assertEquals("0", second.getValue());
	}
}
