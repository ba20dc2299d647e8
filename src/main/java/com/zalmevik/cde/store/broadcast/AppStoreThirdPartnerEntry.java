/*
 * An activity with no screen of its own that turns an incoming intent, usually a deep-link URI,
 * into one intent for a screen inside the store, starts it, and finishes at the end of onCreate.
 * It first records the calling package under THIRDPARTNER_PACKAGENAME. It then matches the URI
 * host against the partner list in HiAppStore.thirdPartnerStruct and against fixed hosts such as
 * details, search, manage and album, whose target classes come from HiAppStore.parterNeedsClass.
 * Query values and the incoming extras are copied onto the target intent, and a backToMain query
 * value becomes a boolean extra. The other lifecycle callbacks only log.
 */
package com.zalmevik.cde.store.broadcast;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.zalmevik.cde.store.HiAppStore;
import com.zalmevik.cde.store.bean.ThirdPartnerStruct;
import com.zalmevik.cde.store.util.CDEConst;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.logreport.BusinessLogReport;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hitv.logging.HiLog;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AppStoreThirdPartnerEntry extends Activity {

    private static final String SRC3RDPACKAGENAME = "srcpackagename";
    /**
     * Holds this activity. It is set at the start of onCreate because processThirdPackageName and
     * every intent builder read it.
     */
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        Intent preIntent = getIntent();
        // Set on every launch through this entry, before the incoming intent is examined.
        HiAppStore.isSafe = true;
        // A null intent is replaced with an empty one so the reads below return null or defaults.
        // With no data URI, nothing is started and the activity only finishes.
        if (preIntent == null) {
            preIntent = new Intent();
        }
        Intent realJumpIntent = null;
        Uri uri = preIntent.getData();
        if (uri != null) {
            HiLog.d("AppStoreThirdPartnerEntry", "1mf2 third onCreate:"+uri.toString());
        }
        // Runs before getExtras below, so a THIRDPARTNER_PACKAGENAME extra it adds to preIntent
        // ends up in mBundle and is carried to the target screen.
        processThirdPackageName(preIntent);

        Bundle mBundle = preIntent.getExtras();
        if (uri != null) {
            BusinessLogReport.reportAppStart();
            String host = uri.getHost();
            String backToMain = uri.getQueryParameter("backToMain");
            // A Bundle is created only when the intent had no extras and backToMain has a value.
            // If both are absent, mBundle stays null and the putBoolean below is skipped by the
            // isEmpty check.
            if (mBundle == null && !TextUtils.isEmpty(backToMain)) {
                mBundle = new Bundle();
            }
            try {
                // parseBoolean is true only for "true" in any letter case. For example,
                // backToMain=yes stores false and backToMain=TRUE stores true.
                boolean isBack = Boolean.parseBoolean(backToMain);
                if (!TextUtils.isEmpty(backToMain)) {
                    mBundle.putBoolean("backToMain", isBack);
                }
                Log.d("backToMain", "backToMain:" + backToMain + " isBack:" + isBack);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(host)) {
                // The first partner whose host equals the URI host is used, and the loop breaks
                // after building its intent.
                for (int i = 0; i < HiAppStore.thirdPartnerStruct.size(); i++) {
                    ThirdPartnerStruct thirdPartnerStruct = HiAppStore.thirdPartnerStruct.get(i);
                    if (host.equals(thirdPartnerStruct.getHost())) {
                        String from = thirdPartnerStruct.getHost();
                        boolean signOnPopup = thirdPartnerStruct.isSignOnPopUp();
                        String backAction = thirdPartnerStruct.getBackAction();
                        String className = thirdPartnerStruct.getClassName();
                        thirdPartnerStruct.getParameter();
                        // The status comes from the application object. Only 0 opens the partner's
                        // className directly. Any other value goes through the signOnPopup choice.
                        int status = ((HiAppStore)context.getApplicationContext()).getLoginStatus();
                        
                        realJumpIntent= new Intent(); 
                        // Every query parameter except backToMain is copied as a String extra.
                        // backToMain travels through mBundle as a boolean instead.
                        Set<String> mparameters = uri.getQueryParameterNames();
                        if(mparameters!=null&&mparameters.size()>0){
                        	HiLog.d("ParameterNames:"+mparameters);
                            Iterator<String> it = mparameters.iterator();
                        	while(it.hasNext()){
                        		String key = it.next();
                        		if(!"backToMain".equals(key)){
                                	realJumpIntent.putExtra(key, uri.getQueryParameter(key));
                        		}
                            }
                        }
                                                
                        // Applied after the query values, so an incoming extra with the same key
                        // as a query parameter overwrites it.
                        if(mBundle!=null){
                        	realJumpIntent.putExtras(mBundle);
                        }
                        if(status==0){
                            realJumpIntent.setClassName(context, className);
                        }else {
                        	if(signOnPopup){
                        		// The sign-on intent is resolved by action within this package and
                        		// does not name the partner's className. The partner's backAction
                        		// and host are passed along as BackAction and from.
                        		realJumpIntent.setAction(HiAppStore.parterNeedsClass.get("signon"));
                        		// The app key and secret below stay inside the store.
                        		realJumpIntent.setPackage(context.getPackageName());
                                Bundle autoBundle = new Bundle();
                                autoBundle.putString("BackAction", backAction);
                                autoBundle.putString("AppKey", CDEConst.getAppKey());
                                autoBundle.putString("AppSecret", CDEConst.getAppSecret());
                                autoBundle.putString("from", from);
                                realJumpIntent.putExtras(autoBundle);
                            }else{
                                realJumpIntent.setClassName(context, className);
                            }
                        }
                        HiLog.d("realJumpIntent:" + className);
                        realJumpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        break;
                    }
                }
            }
            // This chain runs after the partner loop and replaces realJumpIntent when the host is
            // one of these names, so a partner entry using such a host would be overridden.
            if ("details".equals(host)) {
                realJumpIntent = new Intent();
                // Extras go in first, so the appId, packageName and isAutoDownload set by
                // processGoDetail win over same-named incoming extras.
                if (mBundle != null) {
                    realJumpIntent.putExtras(mBundle);
                }
                String appId = uri.getQueryParameter("appId");
                String packageName = uri.getQueryParameter("id");
                String isAutoDownload = uri.getQueryParameter("isAutoDownload");
                processGoDetail(realJumpIntent, appId, packageName, isAutoDownload);
                HiLog.d("准备通过首页中转进入详情:isAutoDownload packageName:" + packageName);
            } else if ("search".equals(host)) { //跳转搜索页
                realJumpIntent = new Intent();
                // 关键词搜索
                String query = uri.getQueryParameter("q");
                // For q=pname:com.example.app, packageName becomes "com.example.app" and the
                // detail screen opens with appId "0" (stored as 0L) and isAutoDownload "0". Any
                // other q, including a missing one, is passed as the search words.
                if (!TextUtils.isEmpty(query) && query.startsWith("pname:")) {
                    // 根据包名到后台搜索
                    String packageName = query.substring("pname:".length());
                    processGoDetail(realJumpIntent, "0", packageName, "0");
                } else {
                    realJumpIntent.putExtra(CDEConst.SEARCH_WORDS, query);
                    if (mBundle != null) {
                        realJumpIntent.putExtras(mBundle);
                    }
                    realJumpIntent.setClassName(context,
                            HiAppStore.parterNeedsClass.get("search"));
                    realJumpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            } else if ("manage".equals(host)) {
                realJumpIntent = new Intent();
                if (mBundle != null) {
                    realJumpIntent.putExtras(mBundle);
                }
                String appManager = uri.getQueryParameter("AppManager");
                // Defaults to 1. A missing or non-numeric value such as "abc" keeps 1, while "2"
                // gives 2. The value is sent as an int extra.
                int appManager_retid = 1;
                if (appManager != null) {
                    try {
                        appManager_retid = Integer.parseInt(appManager);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                realJumpIntent.setClassName(context,
                        HiAppStore.parterNeedsClass.get("manage"));
                HiLog.i("AppManagerEntryBroadcast", "is enter &is login "
                        + HiAppStore.mApp.getIsEnter());
                realJumpIntent.putExtra("AppManager", appManager_retid);
                realJumpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else if ("album".equals(host)) {//跳转专辑页
                String isCategoryStr = uri.getQueryParameter("isCategory");
                boolean isCategory = Boolean.parseBoolean(isCategoryStr);
                HiLog.d("跳转页接收   isCateogry=" + isCategory);
                String storeId = uri.getQueryParameter("storeId");
                String cid = uri.getQueryParameter("categoryId");
                Bundle categoryBundle = new Bundle();
                // A categoryId of digits only, such as "15", is stored as 15L. Anything else,
                // including a missing value or "-3", becomes -1.
                if (!TextUtils.isEmpty(cid) && TextUtils.isDigitsOnly(cid)) {
                    categoryBundle.putLong("categoryId", Long.valueOf(cid));
                } else {
                    categoryBundle.putLong("categoryId", -1);
                }
                categoryBundle.putBoolean("isCategory", isCategory);
                categoryBundle.putString("storeId", storeId);

                realJumpIntent = new Intent();
                realJumpIntent
                        .setClassName(context, HiAppStore.parterNeedsClass.get("album"));
                // Incoming extras are applied before categoryBundle and pagename, so the values
                // taken from the URI take precedence.
                if (mBundle != null) {
                    realJumpIntent.putExtras(mBundle);
                }
                realJumpIntent.putExtras(categoryBundle);
                realJumpIntent.putExtra("pagename", context.getString(R.string.appstore_category));
                realJumpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else if ("website".equals(host)) {
                realJumpIntent = new Intent();
                realJumpIntent
                        .setClassName(context, HiAppStore.parterNeedsClass.get("website"));
                if (mBundle != null) {
                    realJumpIntent.putExtras(mBundle);
                }
                // The whole URI string is handed to UtilTools.getUrlFromMessagePush to get the
                // page address. This branch and the two below add no FLAG_ACTIVITY_NEW_TASK of
                // their own.
                realJumpIntent.putExtra("url", UtilTools.getUrlFromMessagePush(uri.toString()));
                realJumpIntent.putExtra("app_url_name", uri.getQueryParameter("app_url_name"));
            } else if ("benifits".equals(host)) {
                //领取福利页
                realJumpIntent = new Intent();
                realJumpIntent
                        .setClassName(context, HiAppStore.parterNeedsClass.get("benifits"));
                if (mBundle != null) {
                    realJumpIntent.putExtras(mBundle);
                }

            } else if ("coupon".equals(host)) {
                //我的代金券页
                realJumpIntent = new Intent();
                realJumpIntent
                        .setClassName(context, HiAppStore.parterNeedsClass.get("coupon"));
                if (mBundle != null) {
                    realJumpIntent.putExtras(mBundle);
                }
            }
            HiLog.d("AppStoreThirdPartnerEntry", "AppStoreThirdPartnerEntry1:" + uri.getEncodedPath()
                    + " 2:" + uri.getPath() + " 3:" + uri.getQuery()
                    + " 4:"
                    + uri.getEncodedSchemeSpecificPart()
                    + " 5:"+uri.getHost()+" uri:"+uri);
        }

        HiLog.d("realJumpIntent:" + realJumpIntent);
        // Stays null when the URI was missing or its host matched nothing, in which case no
        // activity is started.
        if (realJumpIntent!=null) {
            realJumpIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            // Read from the original intent, defaulting to false. Unless the caller marked the
            // launch as inside, CLEAR_TOP is added. The value is written back so the target always
            // receives an explicit boolean.
            boolean isInside = preIntent.getBooleanExtra(CDEConst.THIRD_ENTRY_KEY_ISINSIDE, false);
            if (!isInside) {
                realJumpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            realJumpIntent.putExtra(CDEConst.THIRD_ENTRY_KEY_ISINSIDE, isInside);
            context.startActivity(realJumpIntent);
        }
        // Called on every path, so this entry never stays in the back stack.
        finish();
    }

    /**
     * 首页中转到详情
     *
     * @param realJumpIntent 跳转的Intent
     * @param appId          应用ID
     * @param packageName    包名
     * @param isAutoDownload 是否自动下载
     */
    private void processGoDetail(Intent realJumpIntent, String appId, String packageName, String isAutoDownload) {
        // A numeric appId such as "123" becomes 123L. A non-numeric, empty or null appId becomes
        // 0L, so the extra is always a long.
        if (!TextUtils.isEmpty(appId)) {
            try {
                realJumpIntent.putExtra("appId", Long.valueOf(appId));
            } catch (NumberFormatException e) {
                realJumpIntent.putExtra("appId", 0L);
            }
        } else {
            realJumpIntent.putExtra("appId", 0L);
        }
        realJumpIntent.putExtra("packageName", packageName);
        // Passed on as the raw String, or null if absent, without parsing.
        realJumpIntent.putExtra("isAutoDownload", isAutoDownload);
        realJumpIntent.setClassName(context,
                HiAppStore.parterNeedsClass.get("details"));
        realJumpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Fills THIRDPARTNER_PACKAGENAME in preIntent itself, in priority order: an existing value is
     * kept, then the thirdPackageName extra is used, then the recent task list is checked.
     */
    private void processThirdPackageName(Intent preIntent) {
        if (TextUtils.isEmpty(preIntent
                .getStringExtra("THIRDPARTNER_PACKAGENAME"))) {
            String srcPackageName = preIntent.getStringExtra("thirdPackageName");
            if (TextUtils.isEmpty(srcPackageName)) {
                try {
                    ActivityManager am = (ActivityManager) context
                            .getSystemService(Context.ACTIVITY_SERVICE);
                    // Asks for at most two recent tasks and acts only when exactly two come back.
                    // The first whose base component belongs to another package is taken as the
                    // caller.
                    List<ActivityManager.RecentTaskInfo> info = am.getRecentTasks(2,
                            0);
                    if (info.size() == 2) {
                        for (int i = 0; i < info.size(); i++) {
                            ComponentName cn = info.get(i).baseIntent
                                    .getComponent();
                            String packageName = cn.getPackageName();
                            String className = cn.getClassName();
                            if (!TextUtils.isEmpty(packageName)
                                    && !packageName.equals(context
                                    .getPackageName())) {
                                HiLog.d("Receiver ComponentName:" + className + " "
                                        + packageName);

                                preIntent.putExtra("THIRDPARTNER_PACKAGENAME",
                                        packageName);
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                preIntent.putExtra("THIRDPARTNER_PACKAGENAME", srcPackageName);
            }
        }
    }

    /**
     * This and the lifecycle overrides that follow only call through to the superclass and log the
     * callback name.
     */
    @Override
    protected void onStart() {
        super.onStart();
        HiLog.d("AppStoreThirdPartnerEntry", "1mf2 third onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        HiLog.d("AppStoreThirdPartnerEntry", "1mf2 third onResume");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        HiLog.d("AppStoreThirdPartnerEntry", "1mf2 third onNewIntent");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HiLog.d("AppStoreThirdPartnerEntry", "1mf2 third onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        HiLog.d("AppStoreThirdPartnerEntry", "1mf2 third onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        HiLog.d("AppStoreThirdPartnerEntry", "1mf2 third onStop");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        HiLog.d("AppStoreThirdPartnerEntry", "1mf2 third onRestart");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        HiLog.d("AppStoreThirdPartnerEntry", "1mf2 third onRestoreInstanceState");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        HiLog.d("AppStoreThirdPartnerEntry", "1mf2 third onSaveInstanceState");
    }
}
