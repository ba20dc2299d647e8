package com.zalmevik.hiphone.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.activity.MainPageActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.Arrays;

/**
 * The launch from the launcher, as a user who accepts the network notice and the permissions,
 * reaches the main page with the tabs that the stand-in store server sends.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LaunchTest {

	@BeforeClass
	public static void startServer() throws Exception {
		StartApp.startServer();
	}

	@Test
	public void launchReachesMainPageWithServerTabs() throws Exception {
		MainPageActivity main = StartApp.launch();

		assertTrue(HiAppBaseStore.isSafe);
		assertEquals(Arrays.asList("推荐", "游戏", "分类", "排行", "我的"),
				StartApp.visibleTexts(main.findViewById(R.id.ll_buttom)));
	}
}
