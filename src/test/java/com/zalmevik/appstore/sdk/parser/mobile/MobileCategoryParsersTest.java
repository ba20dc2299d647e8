package com.zalmevik.appstore.sdk.parser.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zalmevik.appstore.sdk.bean.mobile.MobileCategoryListReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileGameCategoryListReply;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileCategoryInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileFirstCategoryInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileGameCategoryInfo;
import com.zalmevik.appstore.sdk.parser.AppStoreDataParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The category tab's parsers: the application category tree and the game categories with their
 * apps, giving the fields FragmentCategory, FragmentCategoryGame and CategoryDetailActivity read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MobileCategoryParsersTest {

	private static Object run(AppStoreDataParser parser, String body) {
		parser.setData(body);
		parser.parse();
		return parser.getResult();
	}

	private static String json(String singleQuoted) {
		return singleQuoted.replace('\'', '"');
	}

	@Test
	public void categoryListBuildsGroupsOfFirstLevelCategoriesWithTheirChildren() {
		String body = json("{'resultcode':0,'categorylists':["
				+ "{'categorytype':1,'firstcategorylists':["
				+ "  {'firstcategoryid':11,'firstcategoryname':'Tools','firstcategorypicture':'http://p/tools.png',"
				+ "   'secondcategorylists':[{'secondcategoryid':111,'secondcategoryname':'Input'},"
				+ "                          {'secondcategoryid':112,'secondcategoryname':'Browser'}]},"
				+ "  {'firstcategoryid':12,'firstcategoryname':'Video','firstcategorypicture':'http://p/video.png'}]},"
				+ "{'categorytype':2}]}");

		MobileCategoryListReply reply = (MobileCategoryListReply) run(new MobileCategoryParser(), body);

		assertEquals("0", reply.getStatus());
		assertNull(reply.getErrorData());
		assertEquals(2, reply.getMobileFirstCategoryInfos().size());

		MobileFirstCategoryInfo apps = reply.getMobileFirstCategoryInfos().get(0);
		assertEquals(1, apps.getCategoryType());
		assertEquals(2, apps.getMobileCategoryInfos().size());
		MobileCategoryInfo tools = apps.getMobileCategoryInfos().get(0);
		assertEquals(11, tools.getCategoryId());
		assertEquals("Tools", tools.getCategoryName());
		assertEquals("http://p/tools.png", tools.getCategoryPic());
		assertTrue(tools.isHasChild());
		assertEquals(2, tools.getChildCategoryInfo().size());
		MobileCategoryInfo browser = tools.getChildCategoryInfo().get(1);
		assertEquals(112, browser.getCategoryId());
		assertEquals("Browser", browser.getCategoryName());
		assertFalse(browser.isHasChild());
		assertTrue(apps.getMobileCategoryInfos().get(1).getChildCategoryInfo().isEmpty());

		MobileFirstCategoryInfo emptyGroup = reply.getMobileFirstCategoryInfos().get(1);
		assertEquals(2, emptyGroup.getCategoryType());
		assertTrue(emptyGroup.getMobileCategoryInfos().isEmpty());
	}

	@Test
	public void gameCategoryListPairsEachCategoryWithItsApps() {
		String body = json("{'resultcode':0,'categorylists':["
				+ "{'categoryid':31,'categoryname':'Puzzle','categorypicture':'http://p/puzzle.png','objectlists':["
				+ "  {'objectid':501,'objectname':'Blocks','packagename':'com.game.blocks','objecttype':1},"
				+ "  {'objectid':502,'objectname':'Tiles','packagename':'com.game.tiles','objecttype':1}]},"
				+ "{'categoryid':32,'categoryname':'Racing','categorypicture':'http://p/racing.png'}]}");

		MobileGameCategoryListReply reply = (MobileGameCategoryListReply) run(new MobileGameCategoryParser(), body);

		assertEquals("0", reply.getStatus());
		assertEquals(2, reply.getMobileGameCategoryInfos().size());
		MobileGameCategoryInfo puzzle = reply.getMobileGameCategoryInfos().get(0);
		assertEquals(31, puzzle.getMobileCategoryInfo().getCategoryId());
		assertEquals("Puzzle", puzzle.getMobileCategoryInfo().getCategoryName());
		assertEquals("http://p/puzzle.png", puzzle.getMobileCategoryInfo().getCategoryPic());
		assertFalse(puzzle.getMobileCategoryInfo().isHasChild());
		assertEquals(2, puzzle.getMobileAppInfos().size());
		assertEquals("Tiles", puzzle.getMobileAppInfos().get(1).getName());
		assertEquals("com.game.tiles", puzzle.getMobileAppInfos().get(1).getPackageName());
		assertTrue(reply.getMobileGameCategoryInfos().get(1).getMobileAppInfos().isEmpty());
	}

	@Test
	public void gameCategoryErrorReplyCarriesTheServerError() {
		String body = json("{'resultcode':1,'errorcode':404,'errordesc':'no categories'}");

		MobileGameCategoryListReply reply = (MobileGameCategoryListReply) run(new MobileGameCategoryParser(), body);

		assertEquals("1", reply.getStatus());
		assertEquals("404", reply.getErrorData().getErrorCode());
		assertTrue(reply.getMobileGameCategoryInfos().isEmpty());
	}
}
