package com.zalmevik.appstore.sdk.parser.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zalmevik.appstore.sdk.bean.mobile.MobileAppInfoReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileAppListReply;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileGiftInfo;
import com.zalmevik.appstore.sdk.parser.AppStoreDataParser;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app list and app detail parsers, which every list screen and the detail screen go through
 * (MobileParseUtil.getMobileAppInfo for each app object).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MobileAppParsersTest {

	private static Object run(AppStoreDataParser parser, String body) {
		parser.setData(body);
		parser.parse();
		return parser.getResult();
	}

	private static String json(String singleQuoted) {
		return singleQuoted.replace('\'', '"');
	}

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
		assertEquals(9, notes.getGrade());
		assertEquals(120000, notes.getDownloadNumber());
		assertEquals("Demo Ltd", notes.getDeveloperName());
		assertTrue(notes.isFavorited());
		assertEquals("com.android.settings", reply.getMobileAppInfos().get(1).getPackageName());
		assertEquals(1, reply.getBannersAppInfos().size());
		assertEquals("http://p/banner.png", reply.getBannersAppInfos().get(0).getRecommendPic());
	}

	@Test
	public void appListTitleFallsBackToPackageNameWithoutGroupName() {
		String body = json("{'resultcode':0,'totalnum':1,'packagename':'Must have','packagedesc':'Daily apps',"
				+ "'objectlists':[" + APP + "]}");

		MobileAppListReply reply = (MobileAppListReply) run(new MobileAppListParser(), body);

		assertEquals("Must have", reply.getTitle());
		assertEquals("Daily apps", reply.getDesc());
		assertEquals(1, reply.getMobileAppInfos().size());
	}

	@Test
	public void appDetailGivesScreenshotsLabelsGiftsAndPrize() {
		String body = json("{'resultcode':0,'objectid':1001,'objectname':'Notes','packagename':'com.demo.notes',"
				+ "'objecttype':1,'versioncode':37,'objectscore':3.7,'releasenote':'Bug fixes','width':480,'height':800,"
				+ "'cutpictures':[{'cutpictureurl':'http://p/s1.png'},{'cutpictureurl':'http://p/s2.png'}],"
				+ "'labelinfo':[{'labelname':'Office'},{'labelname':'Free'}],"
				+ "'giftInfo':[{'giftid':71,'giftname':'Starter pack','giftbrife':'100 coins','giftmark':1,"
				+ "  'startTime':1700000000,'endTime':1800000000,'pictureurl':'http://p/gift.png','objectpicurl':'http://p/notes.png'}],"
				+ "'prizeinfo':{'prizeid':5,'prizename':'Lucky draw','prizedesc':'Win a phone'}}");

		MobileAppInfoReply reply = (MobileAppInfoReply) run(new MobileAppDetailParser(), body);

		assertEquals("0", reply.getStatus());
		MobileAppInfo app = reply.getMobileAppInfo();
		assertEquals("Notes", app.getName());
		assertEquals(7, app.getGrade());
		assertEquals("Bug fixes", app.getReleaseNotes());
		assertEquals(Arrays.asList("http://p/s1.png", "http://p/s2.png"), app.getScreenShots());
		assertEquals(480, app.getScreenShotWidth());
		assertEquals(Arrays.asList("Office", "Free"), app.getLabels());
		assertEquals(1, app.getGiftInfos().size());
		MobileGiftInfo gift = app.getGiftInfos().get(0);
		assertEquals(71, gift.getGiftId());
		assertEquals("Starter pack", gift.getGiftName());
		assertEquals("100 coins", gift.getGiftBrief());
		assertEquals(1, gift.getGiftStatus());
		assertEquals(1700000000L, gift.getStartTime());
		assertEquals("http://p/gift.png", gift.getGiftIconUrl());
		assertEquals("http://p/notes.png", gift.getIconUrl());
		assertEquals(5, app.getPrizeInfo().getPrizeId());
		assertEquals("Lucky draw", app.getPrizeInfo().getPrizeName());
		assertEquals("Win a phone", app.getPrizeInfo().getPrizeDesc());
	}

	@Test
	public void appDetailErrorReplyCarriesTheServerError() {
		String body = json("{'resultcode':1,'errorcode':1404,'errordesc':'app offline'}");

		MobileAppInfoReply reply = (MobileAppInfoReply) run(new MobileAppDetailParser(), body);

		assertEquals("1", reply.getStatus());
		assertEquals("1404", reply.getErrorData().getErrorCode());
		assertEquals("app offline", reply.getErrorData().getErrorName());
		assertEquals(0, reply.getMobileAppInfo().getId());
	}

	@Test
	public void appListErrorReplyCarriesTheServerError() {
		String body = json("{'resultcode':1,'errorcode':2001,'errordesc':'no such list'}");

		MobileAppListReply reply = (MobileAppListReply) run(new MobileAppListParser(), body);

		assertEquals("2001", reply.getErrorData().getErrorCode());
		assertEquals("no such list", reply.getErrorData().getErrorName());
	}
}
