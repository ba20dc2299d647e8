/*
 * Feeds MobileAppListParser hand-written list replies and checks the MobileAppListReply it builds:
 * status, total and title, each app's fields as a list row shows them, system packages appended
 * after the apps, and the banners. The second case checks which field becomes the title when the
 * group name is absent.
 */
package com.zalmevik.appstore.sdk.parser.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zalmevik.appstore.sdk.bean.mobile.MobileAppListReply;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.appstore.sdk.parser.AppStoreDataParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app list parser, which every list screen goes through (MobileParseUtil.getMobileAppInfo
 * for each app object): the apps it drops and the title it falls back to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MobileAppParsersTest {

	/**
	 * Drives a parser in the order it needs: the body is set first, then parse() runs, and only
	 * then is the result read. The caller casts the result to the reply type of the parser it
	 * passed in.
	 */
	private static Object run(AppStoreDataParser parser, String body) {
		parser.setData(body);
		parser.parse();
		return parser.getResult();
	}

	/**
	 * Lets the JSON bodies be written with single quotes inside Java strings. Every apostrophe
	 * becomes a double quote, so no value here may contain one.
	 */
	private static String json(String singleQuoted) {
		return singleQuoted.replace('\'', '"');
	}

	/**
	 * One fully filled app of type 1, used by both tests. Its score of 4.5 and collection flag of
	 * 2 feed the grade and favourite assertions below.
	 */
	private static final String APP = "{'objectid':1001,'objectname':'Notes','packagename':'com.demo.notes',"
			+ "'pictureurl':'http://p/notes.png','downloadurl':'http://d/notes.apk','objectsize':2048000,"
			+ "'versioncode':37,'versionname':'3.7','objectscore':4.5,'downloadtimes':120000,'objecttype':1,"
			+ "'developername':'Demo Ltd','objectdesc':'Take notes','collectionflag':2,'gameflag':0}";

	@Test
	public void appListGivesTheSupportedAppsWithTheFieldsListScreensShow() {
		String body = json("{'resultcode':0,'totalnum':42,'packagename':'Pack','groupname':'Editors choice',"
				+ "'objectlists':[" + APP + ","
				+ "  {'objectid':1002,'objectname':'Widget','packagename':'com.demo.widget','objecttype':55}],"
				+ "'systemapplist':['com.android.settings'],"
				+ "'bannerinfo':{'bannerlist':[{'objectid':9,'objectname':'Banner','objecttype':4,"
				+ "  'recommedpic':'http://p/banner.png'}]}}");

		MobileAppListReply reply = (MobileAppListReply) run(new MobileAppListParser(), body);

		assertEquals("0", reply.getStatus());
		assertNull(reply.getErrorData());
		assertEquals(42, reply.getTotalNum());
		assertEquals("Editors choice", reply.getTitle());
		// the app of an unknown type is dropped; the system app follows with its package only
		assertEquals(2, reply.getMobileAppInfos().size());
		MobileAppInfo notes = reply.getMobileAppInfos().get(0);
		assertEquals(1001, notes.getId());
		assertEquals("Notes", notes.getName());
		assertEquals("com.demo.notes", notes.getPackageName());
		assertEquals("http://p/notes.png", notes.getIconUrl());
		assertEquals("http://d/notes.apk", notes.getDownloadUrl());
		assertEquals(2048000, notes.getPackageSize());
		assertEquals(37, notes.getVersionCode());
		assertEquals("3.7", notes.getVersionName());
		// The score of 4.5 in the body comes back as a grade of 9.
		assertEquals(9, notes.getGrade());
		assertEquals(120000, notes.getDownloadNumber());
		assertEquals("Demo Ltd", notes.getDeveloperName());
		// The collectionflag of 2 in the body is read as favourited.
		assertTrue(notes.isFavorited());
		// Entries from systemapplist are appended after the parsed apps, so the Settings package
		// sits at index 1.
		assertEquals("com.android.settings", reply.getMobileAppInfos().get(1).getPackageName());
		assertEquals(1, reply.getBannersAppInfos().size());
		assertEquals("http://p/banner.png", reply.getBannersAppInfos().get(0).getRecommendPic());
	}

	@Test
	public void appListTitleFallsBackToPackageNameWithoutGroupName() {
		String body = json("{'resultcode':0,'totalnum':1,'packagename':'Must have','packagedesc':'Daily apps',"
				+ "'objectlists':[" + APP + "]}");

		MobileAppListReply reply = (MobileAppListReply) run(new MobileAppListParser(), body);

		// This body has no groupname, so the title is taken from the packagename value.
		assertEquals("Must have", reply.getTitle());
		assertEquals("Daily apps", reply.getDesc());
		assertEquals(1, reply.getMobileAppInfos().size());
	}
}
