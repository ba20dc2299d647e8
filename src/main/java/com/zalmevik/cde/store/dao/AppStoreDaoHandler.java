/*
 * Keeps one shared handler that holds nine app-store SDK info sets, two HiCloud SDK info sets and
 * the three services built from them, and forwards app-store requests to those services.
 * getInstance creates the shared object or overwrites its SDK info, and refresh then pushes the
 * new info into each service. setDefaultParameters builds the query string the app-store service
 * sends by default. getSignOnInfoWithLib lets one thread fetch sign-on data into a static
 * SignOnInfo while other callers wait for it. The request methods pass the caller's params map
 * unchanged, together with mobileSDKInfo or, for the comment calls, wechatAssistantSDKInfo.
 */
package com.zalmevik.cde.store.dao;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.zalmevik.appstore.sdk.bean.global.AppSDKInfo;
import com.zalmevik.appstore.sdk.bean.mobile.BenifitsGroupReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileAboutActivityReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileAppExtInfoReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileAppInfoReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileAppListReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileCPDReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileCategoryListReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileCommentAppInfoReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileCommentInfoReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileCommonResultReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileCouponDetailReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileCouponListReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileGameCategoryListReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileGiftListReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileStartInfoReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileSysConfigReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileTabReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileWashReply;
import com.zalmevik.appstore.sdk.service.AppStoreService;
import com.zalmevik.cde.store.HiAppStore;
import com.zalmevik.cde.store.bean.SignOnInfo;
import com.zalmevik.cde.store.util.AndroidUtil;
import com.zalmevik.cde.store.util.CDEConst;
import com.zalmevik.hitv.hicloud.bean.account.CustomerInfo;
import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.factory.HiCloudServiceFactory;
import com.zalmevik.hitv.hicloud.service.BaspService;
import com.zalmevik.hitv.hicloud.service.HiCloudAccountService;
import com.zalmevik.hitv.logging.HiLog;

import java.util.HashMap;

/**
 * The request methods read appStoreService and the SDK info fields at call time, so they need an
 * instance from getInstance, which fills in the services. An instance made only by the first
 * constructor has null services.
 */
public class AppStoreDaoHandler {
	// 定义常量
	private static final String TAG = "AppStoreDaoHandler";
	// 获取 service
	private AppStoreService appStoreService;
	/**
	 * Read only by getCustomerInfo and refresh. It is built from accountSDKInfo when the instance
	 * is created, or later if it is still null.
	 */
	private HiCloudAccountService accountService;
	/**
	 * Built from basicSDKInfo. In this class it is only set up and refreshed.
	 */
	private BaspService baspService;

	/**
	 * Volatile so that getInstance's unlocked first check sees a fully assigned object once
	 * another thread has published it.
	 */
	private static volatile AppStoreDaoHandler instance;

	/**
	 * These two are copied into the fields by both constructors and replaced on every later
	 * getInstance call.
	 */
	private HiSDKInfo accountSDKInfo, basicSDKInfo;
	/**
	 * These nine fields match sdkInfos indexes 0 through 8 in the order declared. Only
	 * mobileSDKInfo and wechatAssistantSDKInfo are passed to requests, and sdkInfos[0] is the one
	 * that configures appStoreService.
	 */
	private AppSDKInfo appStoreSDKInfo, activitySDKInfo, assistantSDKInfo,
			scoreSDKInfo, wechatAssistantSDKInfo, mobileSDKInfo,
			thirdLogSDKInfo, appStorePreviewSDKInfo, httpsSDKInfo;
	/**
	 * Static and shared by every caller of getSignOnInfoWithLib. Its fields are overwritten in
	 * place on each fetch, and the same object is returned to every caller.
	 */
	private static SignOnInfo reply = new SignOnInfo();

	final Uri signOnURI = Uri
			.parse("content://com.zalmevik.hitv.hicloud.account/signon/");
	/**
	 * Built once per instance from the CDEConst values, so it reflects them as they were when the
	 * handler was created.
	 */
	final String signOnSelection = "AppKey =" + CDEConst.getAppKey()
			+ " AND AppSecret=" + CDEConst.getAppSecret();

	/**
	 * Only copies the SDK infos. sdkInfos must hold at least nine entries or an
	 * ArrayIndexOutOfBoundsException is thrown. The services stay null here, and getInstance
	 * assigns them after construction.
	 */
	private AppStoreDaoHandler(HiSDKInfo accountSDKInfo,
			HiSDKInfo basicSDKInfo, AppSDKInfo... sdkInfos) {
		this.accountSDKInfo = accountSDKInfo;
		this.basicSDKInfo = basicSDKInfo;
		this.appStoreSDKInfo = sdkInfos[0];
		this.activitySDKInfo = sdkInfos[1];
		this.assistantSDKInfo = sdkInfos[2];
		this.scoreSDKInfo = sdkInfos[3];
		this.wechatAssistantSDKInfo = sdkInfos[4];
		this.mobileSDKInfo = sdkInfos[5];
		this.thirdLogSDKInfo = sdkInfos[6];
		this.appStorePreviewSDKInfo = sdkInfos[7];
		this.httpsSDKInfo = sdkInfos[8];
	}

	// 创建实例并初始化各 service，同时设为当前单例
	private AppStoreDaoHandler(boolean initFlag, HiSDKInfo accountSDKInfo,
			HiSDKInfo basicSDKInfo, AppSDKInfo... sdkInfos) {
		// Same index contract as the other constructor: sdkInfos needs at least nine entries in
		// the fixed order.
		this.appStoreSDKInfo = sdkInfos[0];
		this.activitySDKInfo = sdkInfos[1];
		this.assistantSDKInfo = sdkInfos[2];
		this.scoreSDKInfo = sdkInfos[3];
		this.wechatAssistantSDKInfo = sdkInfos[4];
		this.mobileSDKInfo = sdkInfos[5];
		this.thirdLogSDKInfo = sdkInfos[6];
		this.appStorePreviewSDKInfo = sdkInfos[7];
		this.httpsSDKInfo = sdkInfos[8];
		this.accountSDKInfo = accountSDKInfo;
		this.basicSDKInfo = basicSDKInfo;
		// Only sdkInfos[0] configures the app-store service. The other eight infos are used per
		// request or not at all.
		appStoreService = AppStoreService.getService(sdkInfos[0]);
		accountService = HiCloudServiceFactory
				.getHiCloudAccountService(this.accountSDKInfo);
		baspService = HiCloudServiceFactory.getBaspService(this.basicSDKInfo);
		// Publishes this object as the shared instance, replacing any earlier one, so later
		// getInstance calls return it.
		instance = this;
	}

	/**
	 * 获取实例
	 * 
	 * @return AppStoreDaoHandler
	 */
	public static AppStoreDaoHandler getInstance(HiSDKInfo accountSDKInfo,
			HiSDKInfo basicSDKInfo, AppSDKInfo... sdkInfos) {

		// Double-checked creation: the lock is only taken while no instance exists, and the inner
		// check stops a second thread that waited on the lock from building a second handler.
		if (instance == null) {
			synchronized (AppStoreDaoHandler.class) {
				if (instance == null) {
					AppStoreDaoHandler created = new AppStoreDaoHandler(accountSDKInfo,
							basicSDKInfo, sdkInfos);
					// The services are assigned before publishing at the next assignment to
					// instance, so a thread that reads the volatile field never sees the new
					// object without services.
					created.appStoreService = AppStoreService
							.getService(sdkInfos[0]);
					created.accountService = HiCloudServiceFactory
							.getHiCloudAccountService(accountSDKInfo);
					created.baspService = HiCloudServiceFactory
							.getBaspService(basicSDKInfo);
					instance = created;
				}
			}
		} else {
			// When an instance already exists, only the SDK info fields are replaced. The services
			// keep their earlier configuration until refresh calls refresh on each of them.
			instance.accountSDKInfo = accountSDKInfo;
			instance.basicSDKInfo = basicSDKInfo;
			instance.appStoreSDKInfo = sdkInfos[0];
			instance.activitySDKInfo = sdkInfos[1];
			instance.assistantSDKInfo = sdkInfos[2];
			instance.scoreSDKInfo = sdkInfos[3];
			instance.wechatAssistantSDKInfo = sdkInfos[4];
			instance.mobileSDKInfo = sdkInfos[5];
			instance.thirdLogSDKInfo = sdkInfos[6];
			instance.appStorePreviewSDKInfo = sdkInfos[7];
			instance.httpsSDKInfo = sdkInfos[8];

		}
		// Any service that is still null is built from the arguments of this call. This covers
		// instances whose services were never set, and factories that returned null before.
		if (instance.appStoreService == null) {
			instance.appStoreService = AppStoreService.getService(sdkInfos[0]);
		}
		if (instance.accountService == null) {
			instance.accountService = HiCloudServiceFactory
					.getHiCloudAccountService(accountSDKInfo);
		}
		if (instance.baspService == null) {
			instance.baspService = HiCloudServiceFactory
					.getBaspService(basicSDKInfo);
		}

		return instance;
	}

	/**
	 * Works on the static instance, not necessarily on this object. getInstance stores the new SDK
	 * infos first, then each service is refreshed with the same values.
	 */
	public void refresh(HiSDKInfo accountSDKInfo, HiSDKInfo basicSDKInfo,
			AppSDKInfo... sdkInfos) {
		try {
			AppStoreDaoHandler.getInstance(accountSDKInfo, basicSDKInfo,
					sdkInfos);
			instance.appStoreService.refresh(sdkInfos[0]);
			instance.accountService.refresh(accountSDKInfo);
			instance.baspService.refresh(basicSDKInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing while appStoreService is null, so this must run after getInstance has built the
	 * services.
	 */
	public void setDefaultParameters(Context context) {
		if (instance.appStoreService != null) {
			String packageName = context.getPackageName();
			try {
				PackageInfo packageInfo = AndroidUtil.getCurrentPackageInfo();
				// Example: default "a=1", package "com.x", version name "2.0" and code 20 give
				// "a=1&apppackname=com.x&appversionname=2.0&appversioncode=20".
				String packageParams = instance.appStoreService
						.getDefaultParameter() + "&apppackname=" + packageName
						+ "&appversionname=" + packageInfo.versionName
						+ "&appversioncode=" + packageInfo.versionCode;
				// The setting value is appended exactly as stored, with no separator added, so it
				// must supply its own leading "&". An empty or null value is skipped.
				String defaultStorePackext = (String) HiAppStore.mApp
						.getAppStoreSetting().get("KEY_DEFAULT_PARAMS");
				if (!TextUtils.isEmpty(defaultStorePackext)) {
					packageParams = packageParams + defaultStorePackext;
				}
				// This runs last, so an exception earlier in the block (for example a null
				// packageInfo) leaves the service's default parameter unchanged.
				instance.appStoreService.setDefaultParameter(packageParams);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Volatile so that waiting threads in getSignOnInfoWithLib see the reset to false without
	 * holding the lock.
	 */
	private volatile boolean isGettingSignon = false;

	/**
	 * Synchronized test-and-set: among concurrent callers only one gets true until the flag is
	 * cleared again.
	 */
	private synchronized boolean claimSignOnFetch() {
		if (isGettingSignon) {
			return false;
		}
		isGettingSignon = true;
		return true;
	}

	/**
	 * 通过 library 获取 signon 信息，正在获取时等待其完成
	 * 
	 * @param context
	 * @return
	 */
	public SignOnInfo getSignOnInfoWithLib(Context context, int appkey) {
		// The caller that wins the claim does the fetch. Any other caller skips the fetch and
		// waits for the winner to finish.
		if (claimSignOnFetch()) {
			// The failure reason is cleared before the fetch, so any reason present afterwards
			// comes from this fetch.
			HiAppStore.mApp.setFailedReason("");
			SignOnInfo temp = HiAppStore.mApp.getSignOnInfo(appkey);
			// A null result is replaced by an empty SignOnInfo, so the shared reply takes that
			// object's default values instead of keeping stale ones.
			if(temp == null){
				temp = new SignOnInfo();
			}
			// Copying field by field keeps the static reply as the one object every caller holds,
			// rather than replacing it.
			reply.setCustomerId(temp.getCustomerId());
			reply.setSubscriberId(temp.getSubscriberId());
			reply.setLoginName(temp.getLoginName());
			reply.setLoginStatus(temp.getLoginStatus());
			reply.setToken(temp.getToken());
			reply.setTokenValidateTime(temp.getTokenValidateTime());
			// Cleared only after all six fields are copied, so waiters released by this see a
			// complete update.
			isGettingSignon = false;
		} else {
			HiLog.d("domain", "getSignOnInfoWithLib wait to getsignoninfo begin");
			// Polls every 10 ms. An interrupt is printed and the loop continues, so waiting ends
			// only when the flag clears. A waiting caller's appkey is not used; it gets whatever
			// the fetch in progress stored.
			while (isGettingSignon) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			HiLog.d("domain", "getSignOnInfoWithLib wait to getsignoninfo end");
		}
		// Both paths return the same static object, whose fields a later fetch may overwrite.
		return reply;
	}

	/**
	 * Goes straight to the account service, with no sign-on check in this class.
	 */
	public CustomerInfo getCustomerInfo() {
		return accountService.getCustomerInfo();
	}

	/**
	 * 获取应用商城起始页信息
	 * 
	 * @param params
	 * @return
	 */
	public MobileStartInfoReply getMobileStartInfo(
			HashMap<String, String> params) {
		// Like every request method below, this passes params unchanged and reads the SDK info
		// field at call time, so a later getInstance update applies to the next call.
		return appStoreService.getMobileStartInfo(mobileSDKInfo, params);
	}

	/**
	 * 获取应用商城系统相关信息
	 * 
	 * @param params
	 * @return
	 */
	public MobileSysConfigReply getMobileSystemInfo(
			HashMap<String, String> params) {
		return appStoreService.getMobileSystemInfo(mobileSDKInfo, params);
	}

	/**
	 * 计费日志上报接口
	 * 
	 * @return
	 */
	public MobileCPDReply chargeLogReport(HashMap<String, String> params) {
		// Both charge report calls below use the same mobileSDKInfo. They differ only in the
		// service method they call.
		return appStoreService.chargeLogReport(mobileSDKInfo, params);
	}

	/**
	 * CPD 计费日志上报接口
	 * 
	 * @return
	 */
	public MobileCPDReply chargeWanKaCPDLogReport(HashMap<String, String> params) {
		return appStoreService.chargeWanKaCPDLogReport(mobileSDKInfo, params);
	}

	/**
	 * 应用预约所有预约应用的列表
	 * 
	 * @param params
	 * @return
	 */
	public MobileAppListReply getAppointmentAppinfo(
			HashMap<String, String> params) {
		return appStoreService.getAppointmentAppinfo(mobileSDKInfo, params);
	}

	/**
	 * 鉴权地址接口
	 * 
	 * @param params
	 * @return
	 */
	public MobileCPDReply checkCPDAppUrl(HashMap<String, String> params) {
		// Returns a MobileCPDReply. checkWashAppUrl below takes the same kind of params but
		// returns a MobileWashReply.
		return appStoreService.checkCPDAppUrl(mobileSDKInfo, params);
	}
	
	/**
	 * 鉴权地址接口
	 * 
	 * @param params
	 * @return
	 */
	public MobileWashReply checkWashAppUrl(HashMap<String, String> params) {
		return appStoreService.checkWashAppUrl(mobileSDKInfo, params);
	}

	/**
	 * 应用商城首页焦点、推荐、活动、排行榜等相关的接口
	 * 
	 * @param params
	 * @return
	 */
	public MobileAppListReply getMobilePortal(HashMap<String, String> params) {
		return appStoreService.getMobilePortal(mobileSDKInfo, params);
	}

	/**
	 * 获取游戏安装插件
	 * 
	 * @param params
	 * @return
	 */
	public MobileAppListReply getGamePlugin(HashMap<String, String> params) {
		return appStoreService.getGamePlugin(mobileSDKInfo, params);
	}

	/**
	 * 移动端分类相关信息
	 * 
	 * @param params
	 * @return
	 */
	public MobileCategoryListReply getMobileCategoryList(
			HashMap<String, String> params) {
		return appStoreService.getMobileCategoryList(mobileSDKInfo, params);
	}

	/**
	 * 根据指定的专题id获取专题下的app列表
	 * 
	 * @param params
	 * @return
	 */
	public MobileAppListReply getMobileTopicDetail(
			HashMap<String, String> params) {
		return appStoreService.getMobileTopicDetail(mobileSDKInfo, params);
	}

	/**
	 * 根据指定的应用id获取应用的详细信息
	 * 
	 * @param params
	 * @return
	 */
	public MobileAppInfoReply getMobileAppDetail(HashMap<String, String> params) {
		return appStoreService.getMobileAppDetail(mobileSDKInfo, params);
	}

	/**
	 * Same call shape as getMobileAppDetail, with mobileSDKInfo, but it calls the service's
	 * separate Third variant.
	 */
	public MobileAppInfoReply getMobileAppDetailThird(
			HashMap<String, String> params) {
		return appStoreService.getMobileAppDetailThird(mobileSDKInfo, params);
	}

	/**
	 * 根据指定的标签ID查询相关的应用列表
	 * 
	 * @param params
	 * @return
	 */
	public MobileAppListReply getMobileAppListByLabel(
			HashMap<String, String> params) {
		return appStoreService.getMobileAppListByLabel(mobileSDKInfo, params);
	}

	/**
	 * 根据指定的开发商ID查询应用的列表
	 * 
	 * @param params
	 * @return
	 */
	public MobileAppListReply getMobileAppListByDeveloper(
			HashMap<String, String> params) {
		return appStoreService.getMobileAppListByDeveloper(mobileSDKInfo,
				params);
	}

	/**
	 * 根据指定条件进行搜索列表
	 * 
	 * @param params
	 * @return
	 */
	public MobileAppListReply getMobileSearchResult(
			HashMap<String, String> params) {
		return appStoreService.getMobileSearchResult(mobileSDKInfo, params);
	}

	/**
	 * 根据分类Id获取该分类下面的应用列表
	 * 
	 * @param params
	 * @return
	 */
	public MobileAppListReply getMobileCategoryDetail(
			HashMap<String, String> params) {
		return appStoreService.getMobileCategoryDetail(mobileSDKInfo, params);
	}

	/**
	 * 获取排行榜应用列表
	 * 
	 * @param params
	 * @return
	 */
	public MobileAppListReply getMobileRankList(HashMap<String, String> params) {
		return appStoreService.getMobileRankList(mobileSDKInfo, params);
	}

	/**
	 * 检查所有应用是否有新版本
	 * 
	 * @param params
	 * @return
	 */
	public MobileAppListReply checkMobileUpdateList(
			HashMap<String, String> params) {
		// Checks the whole list, while checkMobileUpdateAPP below returns one MobileAppInfoReply
		// for a single app.
		return appStoreService.checkMobileUpdateList(mobileSDKInfo, params);
	}

	/**
	 * 检查指定应用是否有新版本
	 * 
	 * @param params
	 * @return
	 */
	public MobileAppInfoReply checkMobileUpdateAPP(HashMap<String, String> params) {
		return appStoreService.checkMobileUpdateAPP(mobileSDKInfo, params);
	}

	/**
	 * 获取游戏分类信息
	 * 
	 * @param params
	 * @return
	 */
	public MobileGameCategoryListReply getMobileGameCategoryList(
			HashMap<String, String> params) {
		return appStoreService.getMobileGameCategoryList(mobileSDKInfo, params);
	}

	/**
	 * 获取搜索热词
	 * 
	 * @param params
	 * @return
	 */
	public MobileAppListReply getMobileHotwords(HashMap<String, String> params) {
		return appStoreService.getMobileHotwords(mobileSDKInfo, params);
	}

	/**
	 * 获取相关应用
	 * 
	 * @param params
	 * @return
	 */
	public MobileAppListReply getMobileRelatedApps(
			HashMap<String, String> params) {
		return appStoreService.getMobileRelatedApps(mobileSDKInfo, params);
	}

	/**
	 * 获取收藏夹应用列表
	 * 
	 * @param params
	 * @return
	 */
	public MobileAppListReply getMobileFavoriteApps(HashMap<String, String> params) {
		return appStoreService.getMobileFavoriteApps(mobileSDKInfo, params);
	}
	
	/**
	 * 收藏或取消 收藏 应用
	 * 
	 * @return
	 */
	public MobileCommonResultReply favoriteMobileApps(
			HashMap<String, String> params) {
		// A single call covers both adding and removing a favorite. Which one happens depends on
		// what params carries.
		return appStoreService.favoriteMobileApps(mobileSDKInfo, params);
	}


	/**
	 * 上报移动终端上的启动应用市场等信息
	 * 
	 * @param params
	 * @return
	 */
	public MobileCommonResultReply reportMobileLogs(HashMap<String, String> params) {
		return appStoreService.reportMobileLogs(mobileSDKInfo, params);
	}
	
	/**
	 * 上报奖品端口
	 * 
	 * @param params
	 * @return
	 */
	public MobileCommonResultReply reporttMobilePrizePort(HashMap<String, String> params) {
		// The method name is spelled as the service method is, so renaming it here would not match
		// the service.
		return appStoreService.reporttMobilePrizePort(mobileSDKInfo, params);
	}

	/**
	 * 移动应用端对应用评分
	 * 
	 * @param params
	 * @return
	 */
	public MobileCommonResultReply gradeMobileApp(HashMap<String, String> params) {
		return appStoreService.gradeMobileApp(mobileSDKInfo, params);
	}

	/**
	 * 获取用户的评论
	 * 
	 * @param params
	 * @return
	 */
	public MobileCommentAppInfoReply getMobileUserComments(
			HashMap<String, String> params) {
		return appStoreService.getMobileUserComments(mobileSDKInfo, params);
	}

	/**
	 * 获取系统配置信息
	 * 
	 * @param params
	 * @return
	 */
	public MobileSysConfigReply getMobileSysConfig(HashMap<String, String> params) {
		return appStoreService.getMobileSysConfig(mobileSDKInfo, params);
	}

	/**
	 * 获取评论列表
	 * 
	 * @param params
	 * @return
	 */
	public MobileCommentInfoReply getMobileAppComments(
			HashMap<String, String> params) {
		// This method and the four comment calls after it pass wechatAssistantSDKInfo, not
		// mobileSDKInfo, so the comment requests go out with that configuration.
		return appStoreService.getMobileAppComments(wechatAssistantSDKInfo,
				params);
	}

	/**
	 * 提交对应的应用的评论
	 * 
	 * @param params
	 * @return
	 */
	public MobileCommonResultReply commentMobileApp(
			HashMap<String, String> params) {
		return appStoreService.commentMobileApp(wechatAssistantSDKInfo, params);
	}

	/**
	 * 获取评论回复列表
	 * 
	 * @param params
	 * @return
	 */
	public MobileCommentInfoReply getMobileAppCommentsReply(
			HashMap<String, String> params) {
		return appStoreService.getMobileAppCommentsReply(
				wechatAssistantSDKInfo, params);
	}

	/**
	 * Uses the same wechatAssistantSDKInfo as the other comment calls and returns only a common
	 * result.
	 */
	public MobileCommonResultReply handleMobileComment(
			HashMap<String, String> params) {
		return appStoreService.handleMobileComment(wechatAssistantSDKInfo,
				params);
	}

	public MobileCommonResultReply checkMobileCommentHasNewReply(
			HashMap<String, String> params) {
		// Uses wechatAssistantSDKInfo, like the other comment calls.
		return appStoreService.checkMobileCommentHasNewReply(
				wechatAssistantSDKInfo, params);
	}

	/**
	 * 获取必装应用列表
	 * 
	 * @param params
	 * @return
	 */
	public MobileAppListReply getMobileNecessaryApps(
			HashMap<String, String> params) {
		// The calls from here on use mobileSDKInfo again.
		return appStoreService.getMobileNecessaryApps(mobileSDKInfo, params);
	}

	/**
	 * 移动终端反馈上报接口
	 * 
	 * @return
	 */
	public MobileCommonResultReply feedBackMobileInfo(
			HashMap<String, String> params) {
		return appStoreService.feedBackMobileInfo(mobileSDKInfo, params);
	}

	/**
	 * 获取礼包信息（领取礼包，获取礼包信息）
	 * 
	 * @param params
	 * @return
	 */
	public MobileCommonResultReply getMobileGiftInfo(
			HashMap<String, String> params) {
		// Returns a common result rather than a gift bean. Whether it claims a gift or only looks
		// one up depends on params.
		return appStoreService.getMobileGiftInfo(mobileSDKInfo, params);
	}

	/**
	 * 获取礼包列表
	 * 
	 * @param params
	 * @return
	 */
	public MobileGiftListReply getMobileGiftList(HashMap<String, String> params) {
		return appStoreService.getMobileGiftList(mobileSDKInfo, params);
	}

	/**
	 * 获取礼包应用列表
	 * 
	 * @param params
	 * @return
	 */
	public MobileAppListReply getMobileGiftAppList(
			HashMap<String, String> params) {
		return appStoreService.getMobileGiftAppList(mobileSDKInfo, params);
	}

	/**
	 * 获取关联应用列表
	 * 
	 * @param params
	 * @return
	 */
	public MobileAppListReply getMobileAssociateList(
			HashMap<String, String> params) {
		return appStoreService.getMobileAssociateList(mobileSDKInfo, params);
	}

	/**
	 * 获取预览应用商城页面
	 * 
	 * @param params
	 * @return
	 */
	public MobileAppListReply getMobilePortalPreview(
			HashMap<String, String> params) {
		// Uses mobileSDKInfo. appStorePreviewSDKInfo is not passed here.
		return appStoreService.getMobilePortalPreview(mobileSDKInfo, params);
	}

	/**
	 * 通过不同的参数来获取不同的应用列表
	 * 
	 * @param params
	 * @return
	 */
	public MobileAppListReply getMobilePresetApps(HashMap<String, String> params) {
		return appStoreService.getMobilePresetApps(mobileSDKInfo, params);
	}

	/**
	 * 获取指定应用的扩展信息
	 * 
	 * @param params
	 * @return
	 */
	public MobileAppExtInfoReply getMobileExtInfo(HashMap<String, String> params) {
		return appStoreService.getMobileExtInfo(mobileSDKInfo, params);
	}

	/**
	 * 超级搜索接口
	 * 
	 * @param params
	 * @return
	 */
	public MobileAppListReply getGlobalSearch(HashMap<String, String> params) {
		return appStoreService.getGlobalSearch(mobileSDKInfo, params);
	}

	/**
	 * 获取悬浮窗应用信息
	 * 
	 * @param params
	 * @return
	 */
	public MobileAppInfoReply getSuspensionWindow(HashMap<String, String> params) {
		// Returns a single app info reply rather than a list.
		return appStoreService.getSuspensionWindow(mobileSDKInfo, params);
	}

	/**
	 * 查询礼包专题相关应用
	 * 
	 * @param params
	 * @return
	 */
	public MobileAppListReply getGiftGroupDetail(HashMap<String, String> params) {
		return appStoreService.getGiftGroupDetail(mobileSDKInfo, params);
	}

	/**
	 * 搜索结果显示页（搜索礼包应用）
	 * 
	 * @param params
	 * @return
	 */
	public MobileAppListReply getSearchGiftApps(HashMap<String, String> params) {
		return appStoreService.getSearchGiftApps(mobileSDKInfo, params);
	}

	/**
	 *注册送积分接口
	 * 
	 * @param params
	 * @return
	 */
	public BenifitsGroupReply getBenifitsGroup(HashMap<String, String> params) {
		// The service method's spelling of Benifits is kept so that the call matches.
		return appStoreService.getBenifitsGroup(mobileSDKInfo, params);
	}
	/**
	 * 详情页游戏推荐
	 * @param params
	 * @return
	 */
	public MobileAppListReply getRecommendApps(HashMap<String, String> params) {
		return appStoreService.getRecommendApps(mobileSDKInfo, params);
	}
	
	/**
	 *详情页获奖榜互动
	 * 
	 * @param params
	 * @return
	 */
	public MobileAppListReply getAppDetailAwardList(HashMap<String, String> params) {
		return appStoreService.getAppDetailAwardList(mobileSDKInfo, params);
	}

	/**
	 * 详情页 相关营销活动
	 * 
	 * @param params
	 * @return
	 */
	public MobileAboutActivityReply getAppCouponActivities(HashMap<String, String> params) {
		// Returns MobileAboutActivityReply. getCouponActivityDetail below returns a coupon detail
		// bean for a single activity.
		return appStoreService.getAppCouponActivities(mobileSDKInfo, params);
	}

	/**
	 * 优惠券列表
	 * 
	 * @param params
	 * @return
	 */
	public MobileCouponListReply getUserCoupon(HashMap<String, String> params) {
		return appStoreService.getUserCoupon(mobileSDKInfo, params);
	}

	/**
	 * 营销活动详情
	 * 
	 * @param params
	 * @return
	 */
	public MobileCouponDetailReply getCouponActivityDetail(HashMap<String, String> params) {
		return appStoreService.getCouponActivityDetail(mobileSDKInfo, params);
	}

	/**
	 * 频道tab列表
	 * 
	 * @param params
	 * @return
	 */
	public MobileTabReply getNewTab(HashMap<String, String> params) {
		// getNewTab and getNewTabTmp send the same mobileSDKInfo and return the same reply type.
		// Only the service method differs.
		return appStoreService.getNewTab(mobileSDKInfo, params);
	}

	/**
	 * 频道tabtemp列表
	 * 
	 * @param params
	 * @return
	 */
	public MobileTabReply getNewTabTmp(HashMap<String, String> params) {
		return appStoreService.getNewTabTmp(mobileSDKInfo, params);
	}
	
	/**
	 * 获取频道tab一级分类列表
	 * 
	 * @param params
	 * @return
	 */
	public MobileAppListReply getNewChannelInfo(HashMap<String, String> params) {
		// Returns an app list reply, unlike the two tab calls above.
		return appStoreService.getNewChannelInfo(mobileSDKInfo, params);
	}

}
