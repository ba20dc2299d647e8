/*
 * Turns store entry broadcasts into activity launches. It first records the calling package in the
 * THIRDPARTNER_PACKAGENAME extra, then asks AndroidUtil.processCustomBroadcast for a ready intent.
 * If none comes back, it builds one from the action and the data URI's query parameters for the
 * details, search, manager or album page. Each target class is looked up in
 * HiAppStore.parterNeedsClass, and the "start" entry plus a "from" extra is used while
 * HiAppStore.mApp.getIsEnter() is false. Every built intent carries an "upJson" payload, and the
 * launch goes through AndroidUtil.changeSiloJump when supported, otherwise startActivity.
 */
package com.zalmevik.cde.store.broadcast;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.zalmevik.cde.store.HiAppStore;
import com.zalmevik.cde.store.R;
import com.zalmevik.cde.store.util.AndroidUtil;
import com.zalmevik.cde.store.util.CDEConst;
import com.zalmevik.hitv.logging.HiLog;

import java.util.List;

import org.json.JSONObject;

public class AppStoreEntryBroadcastReceiver extends BroadcastReceiver {

	private Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Must be assigned before processThirdPackageName, which uses mContext for the
		// ActivityManager and for this app's package name.
		mContext = context;

		HiAppStore.isSafe = true;
		HiLog.d("进入AppStoreEntryBroadcastReceiver");

		intent.putExtra("ISTHIRDPARTNERENTRY", true);
		processThirdPackageName(intent);

		// Read after the two puts above, so the bundle carries ISTHIRDPARTNERENTRY and the
		// resolved caller package; each built intent copies it, which is why
		// getStringExtra("THIRDPARTNER_PACKAGENAME") on them can succeed.
		Bundle extraBundle = intent.getExtras();

		boolean isSupportChangeSilo = AndroidUtil
				.is3TvSupportChangeSilo(mContext);
		// A non-null result is launched as is and the URI routing below is skipped.
		Intent thirdIntent = AndroidUtil.processCustomBroadcast(intent,
				mContext);
		if (thirdIntent != null) {
			// A true result means changeSiloJump already performed the launch; the empty branch is
			// intentional and false falls back to startActivity.
			if (isSupportChangeSilo
					&& AndroidUtil.changeSiloJump(mContext, thirdIntent,
							mContext.getPackageName())) {

			} else {
				mContext.startActivity(thirdIntent);
			}
			return;
		}

		Uri uri = intent.getData();

		if (uri != null) {
			String backToMain = uri.getQueryParameter("backToMain");
			try {
				// parseBoolean is true only for "true" in any case, so "?backToMain=yes" stores
				// false; an absent or empty parameter stores nothing.
				boolean isBack = Boolean.parseBoolean(backToMain);
				if (!TextUtils.isEmpty(backToMain)) {
					extraBundle.putBoolean("backToMain", isBack);
				}

				Log.d("backToMain", "backToMain:" + backToMain
						+ " isBack:" + isBack);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Each target has a tv and an itv action string, and both route to the same page.
			if ("com.zalmevik.store.tv.AppDetailEntryBroadcast"
					.equals(intent.getAction())
					|| "com.zalmevik.store.itv.AppDetailEntryBroadcast"
							.equals(intent.getAction())) {

				Intent detailIntent = new Intent();
				String appId = uri.getQueryParameter("appId");
				// A missing or non-numeric appId becomes 0, e.g. "abc" gives 0 and "42" gives 42,
				// stored as a Long extra.
				Long parsedAppId = 0L;
				if (!TextUtils.isEmpty(appId)) {
					try {
						parsedAppId = Long.valueOf(appId);
					} catch (NumberFormatException e) {
						parsedAppId = 0L;
					}
				}
				detailIntent.putExtra("appId", parsedAppId);

				String packageName = uri
						.getQueryParameter("packageName");
				detailIntent.putExtra("packageName", packageName);

				// Added after appId and packageName, so same-named keys in the incoming extras
				// replace those values.
				detailIntent.putExtras(extraBundle);

				// When getIsEnter is false the launch goes to the "start" class, and the "from"
				// extra names the intended page.
				if (HiAppStore.mApp.getIsEnter()) {
					detailIntent.setClassName(context,
							HiAppStore.parterNeedsClass.get("details"));
				} else {
					detailIntent.setClassName(context,
							HiAppStore.parterNeedsClass.get("start"));
					detailIntent.putExtra("from", "details");
				}
				// Required because the Context here is not an Activity.
				detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				try {
					JSONObject object = new JSONObject();
					object.put("sessionid", HiAppStore.mApp.getUDID());
					object.put("srceventcode", "219000");
					object.put("eventcode", "207000");
					object.put("requestid",
							String.valueOf(System.currentTimeMillis()));
					// Uses the raw query text rather than parsedAppId; org.json's put removes the
					// key when the value is null, so a missing appId leaves no "appid" entry.
					object.put("appid", appId);
					object.put("original", "0");
					String thirdPackageName = detailIntent
							.getStringExtra("THIRDPARTNER_PACKAGENAME");
					// "-1" is reported when no caller package could be resolved.
					if (TextUtils.isEmpty(thirdPackageName)) {
						thirdPackageName = "-1";
					}
					object.put("srcpackagename", thirdPackageName);
					detailIntent.putExtra("upJson", object.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

				thirdIntent = detailIntent;

			} else if ("com.zalmevik.store.tv.AppSearchEntryBroadcast"
					.equals(intent.getAction())
					|| "com.zalmevik.store.itv.AppSearchEntryBroadcast"
							.equals(intent.getAction())) {

				Intent searchIntent = new Intent();
				String keyWord = uri.getQueryParameter(CDEConst.SEARCH_WORDS);
				searchIntent.putExtra(CDEConst.SEARCH_WORDS, keyWord);

				searchIntent.putExtras(extraBundle);

				if (HiAppStore.mApp.getIsEnter()) {
					searchIntent.setClassName(context,
							HiAppStore.parterNeedsClass.get("search"));
				} else {
					searchIntent.setClassName(context,
							HiAppStore.parterNeedsClass.get("start"));
					searchIntent.putExtra("from", "search");
				}
				searchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				try {
					JSONObject object = new JSONObject();
					object.put("sessionid", HiAppStore.mApp.getUDID());
					object.put("srceventcode", "219000");
					object.put("eventcode", "200200");
					String thirdPackageName = searchIntent
							.getStringExtra("THIRDPARTNER_PACKAGENAME");
					if (TextUtils.isEmpty(thirdPackageName)) {
						thirdPackageName = "-1";
					}
					object.put("srcpackagename", thirdPackageName);
					searchIntent.putExtra("upJson", object.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

				thirdIntent = searchIntent;

			} else if ("com.zalmevik.store.tv.AppManagerEntryBroadcast"
					.equals(intent.getAction())
					|| "com.zalmevik.store.itv.AppManagerEntryBroadcast"
							.equals(intent.getAction())) {

				Intent managerIntent = new Intent();
				managerIntent.putExtras(extraBundle);

				String keyWord = uri
						.getQueryParameter("AppManager");
				int choicePosition;

				// Tab to open; defaults to 1 when not given or not a number
				if (keyWord == null) {
					choicePosition = 1;
				} else {
					try {
						choicePosition = Integer.parseInt(keyWord);
					} catch (NumberFormatException e) {
						choicePosition = 1;
					}
				}
				// Written after extraBundle, so the URI value replaces any incoming "AppManager"
				// extra.
				managerIntent.putExtra("AppManager", choicePosition);

				if (HiAppStore.mApp.getIsEnter()) {
					managerIntent.setClassName(context,
							HiAppStore.parterNeedsClass.get("manage"));
				} else {
					// Same "from" tag as the other pages, added here through a separate bundle.
					Bundle bd = new Bundle();
					bd.putString("from", "manage");
					managerIntent.putExtras(bd);
					managerIntent.setClassName(context,
							HiAppStore.parterNeedsClass.get("start"));
				}

				managerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				try {
					JSONObject object = new JSONObject();
					object.put("sessionid", HiAppStore.mApp.getUDID());
					object.put("srceventcode", "219000");
					object.put("eventcode", "206001");
					String thirdPackageName = managerIntent
							.getStringExtra("THIRDPARTNER_PACKAGENAME");
					if (TextUtils.isEmpty(thirdPackageName)) {
						thirdPackageName = "-1";
					}
					object.put("srcpackagename", thirdPackageName);
					managerIntent.putExtra("upJson", object.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				thirdIntent = managerIntent;

			} else if ("com.zalmevik.store.tv.TO_ALBUMS".equals(intent.getAction())
					|| "com.zalmevik.store.itv.TO_ALBUMS"
							.equals(intent.getAction())) {

				Intent categoyrIntent = new Intent();
				String isCateogryo = uri
						.getQueryParameter("isCategory");
				String storeId = uri
						.getQueryParameter("storeId");

				String categoryId = uri.getQueryParameter(
						"categoryId");

				Bundle mbd = new Bundle();

				// Falls back to -1 when the category id is not numeric
				long parsedCategoryId = -1;
				// isDigitsOnly rejects signs, so "-5" gives -1; a digit string beyond the long
				// range, e.g. twenty nines, throws and also gives -1.
				if (!TextUtils.isEmpty(categoryId) && TextUtils.isDigitsOnly(categoryId)) {
					try {
						parsedCategoryId = Long.valueOf(categoryId);
					} catch (NumberFormatException e) {
						parsedCategoryId = -1;
					}
				}
				mbd.putLong("categoryId", parsedCategoryId);

				// Selects the event code and whether the raw category text is reported as
				// categoryid or as topicid.
				boolean isCateogry = Boolean.parseBoolean(isCateogryo);

				mbd.putBoolean("isCategory", isCateogry);

				HiLog.d("接受广播                                  isCateogry=" + isCateogry);
				mbd.putString("storeId", storeId);
				categoyrIntent.putExtras(mbd);

				if (HiAppStore.mApp.getIsEnter()) {
					categoyrIntent.setClassName(context,
							HiAppStore.parterNeedsClass.get("album"));
				} else {
					categoyrIntent.setClassName(context,
							HiAppStore.parterNeedsClass.get("start"));
					categoyrIntent.putExtra("from", "album");
				}
				categoyrIntent.putExtra("pagename",
						mContext.getString(R.string.appstore_category));
				// Added last in this branch, so incoming extras replace categoryId, isCategory,
				// storeId, pagename and from.
				categoyrIntent.putExtras(extraBundle);

				categoyrIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					JSONObject object = new JSONObject();
					object.put("sessionid", HiAppStore.mApp.getUDID());
					object.put("srceventcode", "219000");
					object.put("eventcode", isCateogry ? "221000" : "222000");
					object.put("requestid",
							String.valueOf(System.currentTimeMillis()));
					if (isCateogry) {
						// Reports the raw URI text rather than parsedCategoryId.
						object.put("categoryid", String.valueOf(categoryId));
					} else {
						object.put("topicid", String.valueOf(categoryId));
						object.put("columnid", "-1");
						object.put("rowid", "-1");
						object.put("original", "0");
					}
					String thirdPackageName = categoyrIntent
							.getStringExtra("THIRDPARTNER_PACKAGENAME");
					if (TextUtils.isEmpty(thirdPackageName)) {
						thirdPackageName = "-1";
					}
					object.put("srcpackagename", thirdPackageName);
					categoyrIntent.putExtra("upJson", object.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

				thirdIntent = categoyrIntent;
			}
		}

		// Still null when there is no data URI or the action matches none of the pairs, in which
		// case nothing is launched.
		if (thirdIntent != null) {
			// Added only on this path, not to intents returned by processCustomBroadcast.
			thirdIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			if (isSupportChangeSilo
					&& AndroidUtil.changeSiloJump(mContext, thirdIntent,
							mContext.getPackageName())) {

			} else {
				mContext.startActivity(thirdIntent);
			}
		}
	}

	/**
	 * Resolution order: an existing THIRDPARTNER_PACKAGENAME extra is kept; otherwise a
	 * "thirdPackageName" extra is copied; otherwise the package is taken from recent tasks.
	 */
	private void processThirdPackageName(Intent intent) {
		String thirdPackage = intent
				.getStringExtra("THIRDPARTNER_PACKAGENAME");

		if (TextUtils.isEmpty(thirdPackage)) {

			thirdPackage = intent.getStringExtra("thirdPackageName");

			if (TextUtils.isEmpty(thirdPackage)) {

				try {
					ActivityManager manager = (ActivityManager) mContext
							.getSystemService(Context.ACTIVITY_SERVICE);

					// Takes the two most recent tasks, and only when exactly two come back uses
					// the first whose base component belongs to another package; any exception
					// leaves the extra unset.
					List<ActivityManager.RecentTaskInfo> list = manager.getRecentTasks(2, 0);

					if (list.size() == 2) {
						for (int i = 0; i < list.size(); i++) {
							Intent caller = list.get(i).baseIntent;
							ComponentName cn = caller.getComponent();
							String packageNamessss = cn.getPackageName();
							String classNamesss = cn.getClassName();

							// 需要判断谁不是被启动的
							if (!TextUtils.isEmpty(packageNamessss)
									&& !packageNamessss
											.equals(mContext.getPackageName())) {

								HiLog.d("Receiver ComponentName:"
										+ classNamesss + " "
										+ packageNamessss);
								intent.putExtra(
										"THIRDPARTNER_PACKAGENAME",
										packageNamessss);
								return;
							}
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				intent.putExtra("THIRDPARTNER_PACKAGENAME",
						thirdPackage);
			}
		}
	}
}
