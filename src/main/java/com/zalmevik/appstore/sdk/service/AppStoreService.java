package com.zalmevik.appstore.sdk.service;

import com.zalmevik.appstore.sdk.bean.global.AppSDKInfo;
import com.zalmevik.appstore.sdk.bean.mobile.AppStoreDataReply;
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
import com.zalmevik.appstore.sdk.parser.AppStoreDataParser;
import com.zalmevik.appstore.sdk.service.impl.AppStoreServiceImpl;
import com.zalmevik.appstore.sdk.util.SDKUtil;
import com.zalmevik.cde.store.util.UrlEncoderUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public abstract class AppStoreService extends HiCloudService {
	//	http://domainName/contextPrefix/path
	private String prefixUrl;  // /contextPrefix

	protected AppStoreService(AppSDKInfo sdkInfo) {
		super(sdkInfo);
	}

	protected AppStoreDataReply execute(AppStoreDataParser parser, String str) {
		parser.setData(str);
		parser.setEncode(getEncode());
		parser.parse();
		return parser.getResult();
	}

	@Override
	protected void init() {
		if (SDKUtil.isEmpty(getHiSDKInfo().getDomainName())) {
			getHiSDKInfo().setDomainName("api.hismarttv.com");
		}
		if (SDKUtil.isEmpty(getHiSDKInfo().getPrefix())) {

			getHiSDKInfo().setPrefix("cgi-bin/appstore_index.fcgi?action=");
		}
		if (SDKUtil.isEmpty(getHiSDKInfo().getTvMode())) {
			getHiSDKInfo().setTvMode("HiPad");
		}
		if (SDKUtil.isEmpty(getHiSDKInfo().getOsVersion())) {
			getHiSDKInfo().setOsVersion("2.3");
		}
		if (SDKUtil.isEmpty(getHiSDKInfo().getOsType())) {
			getHiSDKInfo().setOsType("1");
		}
		prefixUrl = "/" + getHiSDKInfo().getPrefix();

		setDefaultParameter("&os_version=" + getHiSDKInfo().getOsVersion() + "&os_type=" + getHiSDKInfo().getOsType() + "&tm_zone="
				+ getHiSDKInfo().getTimeZone()+"&version="+getHiSDKInfo().getVersion());
	}

	private String assembleUrl(String protocol, String path, Map<String, String> parameters) {

		if (SDKUtil.isEmpty(path)) {
			return "";
		}

		StringBuilder urlBuilder = new StringBuilder(protocol);

		// only plain http uses the configured domain name
		if (protocol.equalsIgnoreCase("http://")) {
			urlBuilder.append(getHiSDKInfo().getDomainName());
		} else {
			urlBuilder.append("api.hismarttv.com");
		}

		urlBuilder.append(prefixUrl);

		urlBuilder.append(path);

		if (parameters != null) {
			encodeString(parameters);

			for (Map.Entry<String, String> entry : parameters.entrySet()) {

				String value = entry.getValue();
				if (value == null) {
					value = "";
				}

				urlBuilder.append("&");
				urlBuilder.append(entry.getKey());
				urlBuilder.append("=");
				urlBuilder.append(value);
			}
		}

		urlBuilder.append("&format=");
		urlBuilder.append(getHiSDKInfo().getFormat());

		urlBuilder.append(getDefaultParameter());

		return urlBuilder.toString();
	}

	@Override
	protected String assembleUrl(String path) {
		return assembleUrl("http://", path, null);
	}

	@Override
	protected String assembleUrl(String path, Map<String, String> parameters) {
		return assembleUrl("http://", path, parameters);
	}

	protected void encodeString(Map<String, String> parameters) {
		if (parameters == null) {
			return;
		}
		for (Map.Entry<String, String> entry : parameters.entrySet()) {
			if (entry.getValue() == null) {
				continue;
			}

			String dest = null;
			try {
				dest = UrlEncoderUtils.excuteEncode(entry.getValue(), "UTF-8");

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (dest != null) {
				entry.setValue(dest);
			}
		}
	}

	public static AppStoreService getService(AppSDKInfo sdkInfo) {
		return AppStoreServiceImpl.getInstance(sdkInfo);
	}

	/**
	 * 获取手机游戏app列表
	 * @param sdkInfo
	 * @param searchParams("searchKey",
	* "hot":热门游戏；"new":最新游戏；"newpublish":最新上架)
	 * */
	public abstract MobileAppListReply getMobileGiftAppList(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);

	/**
	 * 获取礼包能抢中的apps
	 * @param sdkInfo
	 * @param searchParams("id")
	 * */
	public abstract MobileAppListReply getSearchGiftApps(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);

	/**
	 * 获取礼包列表
	 * @param sdkInfo
	 * @param searchParams("searchKey""share""hot""new""video2tv""ad2tv")
	 * */
	public abstract MobileGiftListReply getMobileGiftList(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);


	/**
	 * 获取某一礼包组列表
	 * @param sdkInfo
	 * @param searchParams("SearchKey""id""page")
	 * */
	public abstract MobileAppListReply getGiftGroupDetail(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);


	/**
	 * 获取轮播应用、推荐应用
	 * @param sdkInfo
	 * @param searchParams("searchKey": "recommend""game""learn""portal")
	 * */
	public abstract MobileAppListReply getMobilePortal(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);

	/**
	 * 获取最新发布的应用
	 * @param sdkInfo
	 * @param searchParams("searchKey": "newpublish""first""other")
	 * */
	public abstract MobileAppListReply getMobilePortalPreview(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);

	/**
	 * 获取所有段位应用
	 * @param sdkInfo
	 * @param searchParams
	 * */
	public abstract BenifitsGroupReply getBenifitsGroup(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);

	/**
	 * 获取我的收藏应用列表
	 * @param sdkInfo
	 * @param searchParams no() or (your name、your pwd、getBookmark = 1)
	 * */
	public abstract MobileAppListReply getMobileFavoriteApps(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);

	/**
	 * 同步手机应用收藏
	 * @param sdkInfo
	 * @param searchParams no() or (your name、your pwd、setBookmark = 1、HiAppNum、isSetBookmark = true/false)
	 * */
	public abstract MobileCommonResultReply favoriteMobileApps(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);


	/**
	 * 获取福利中心app列表
	 * @param sdkInfo
	 * @param searchParams
	 * */
	public abstract MobileAppListReply getAppDetailAwardList(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);

	/**
	 * 获取必备应用列表
	 * @param sdkInfo
	 * @param searchParams no() or (your name、your pwd、necessaryapps = 1)
	 * */
	public abstract MobileAppListReply getMobileNecessaryApps(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);

	/**
	 * 检查应用在过去的一个月是否更新
	 * @param sdkInfo
	 * @param searchParams
	 * */
	public abstract MobileAppInfoReply checkMobileUpdateAPP(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);

	/**
	 * 查看应用更新列表
	 * @param sdkInfo
	 * @param searchParams
	 * */
	public abstract MobileAppListReply checkMobileUpdateList(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);

	/**
	 * 新版本切换url上报接口
	 * @param sdkInfo
	 * @param searchParams
	 * */
	public abstract MobileCPDReply checkCPDAppUrl(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);

	/**
	 * 新版本大对吼滑url上报接口
	 * @param sdkInfo
	 * @param searchParams
	 * */
	public abstract MobileWashReply checkWashAppUrl(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);

	/**
	 * 安灌的日志上报接口
	 * @param sdkInfo
	 * @param searchParams
	 * */
	public abstract MobileCommonResultReply reportMobileLogs(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);

	/**
	 * 一键领取礼包接口
	 * @param sdkInfo
	 * @param searchParams
	 * */
	public abstract MobileCommonResultReply getMobileGiftInfo(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);
	
	/**
	 * iKnow tv获得三方应用商店选择权限的接口
	 * @param sdkInfo
	 * @param searchParams
	 * */
	public abstract MobileAppInfoReply getMobileAppDetailThird(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);

	/**
	 * 免费wo话费上报
	 * @param sdkInfo
	 * @param searchParams
	 * */
	public abstract MobileCPDReply chargeLogReport(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);
	
	public abstract MobileCPDReply chargeWanKaCPDLogReport(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);

	/**协议获取卷号信息
	 * @param sdkInfo
	 * @param searchParams
	 * */
	public abstract MobileCouponListReply getUserCoupon(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);

	/**协议获取应用优惠券活动信息
	 * @param sdkInfo
	 * @param searchParams
	 * */
	public abstract MobileAboutActivityReply getAppCouponActivities(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);

	/**协议获取指定优惠券活动信息
	 * @param sdkInfo
	 * @param searchParams
	 * */
	public abstract MobileCouponDetailReply getCouponActivityDetail(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);

	/**预约应用查询接口
	 * @param sdkInfo
	 * @param searchParams
	 * */
	public abstract MobileAppListReply getAppointmentAppinfo(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);

	/**获取首页tab信息
	 * @param sdkInfo
	 * @param searchParams
	 * */
	public abstract MobileTabReply getNewTab(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);

	/**获取首页tab信息 临时从h5取值
	 * @param sdkInfo
	 * @param searchParams
	 * */
	public abstract MobileTabReply getNewTabTmp(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);

	/**获取轮播图信息 & 获取楼层信息
	 * @param sdkInfo
	 * @param searchParams
	 * */
	public abstract MobileAppListReply getNewChannelInfo(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);
	
	/**
	 * 首页轮播图跳转接口--公共评论接口
	 * @param sdkInfo
	 * @param searchParams
	 * */
	public abstract MobileCommentInfoReply getMobileAppCommentsReply(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);
	
	/**
	 * 口令红包上报logId接口
	 * @param sdkInfo
	 * @param searchParams
	 * */
	public abstract MobileCommonResultReply reporttMobilePrizePort(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);

	/**
	 * 获取悬浮窗接口
	 * @param sdkInfo
	 * @param searchParams
	 * */
	public abstract MobileAppInfoReply getSuspensionWindow(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);
	
	/**
	 * 发起评论审核列表请求
	 * @param sdkInfo
	 * @param searchParams
	 * */
	public abstract MobileCommonResultReply checkMobileCommentHasNewReply(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);
	
	/**
	 * 获取应用的扩展信息
	 * @param sdkInfo
	 * @param searchParams
	 * */
	public abstract MobileAppExtInfoReply getMobileExtInfo(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);


	/**
	 * 获取接口说明：关联应用接口
	 * @param sdkInfo
	 * @param searchParams
	 * */
	public abstract MobileAppListReply getMobileAssociateList(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);


	/**
	 * 获取接口说明：分类列表接口
	 * @param sdkInfo
	 * @param searchParams
	 * */
	public abstract MobileCategoryListReply getMobileCategoryList(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);




	/**
	 * 获取接口说明：专题列表接口
	 * @param sdkInfo
	 * @param searchParams
	 * */
	public abstract MobileAppListReply getMobileTopicDetail(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);

	/**
	 * 获取接口说明：分类游戏列表接口
	 * @param sdkInfo
	 * @param searchParams
	 * */
	public abstract MobileGameCategoryListReply getMobileGameCategoryList(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);

    /**
     * 获取接口说明：分类应用列表接口
     * @param sdkInfo
     * @param searchParams
     * */
    public abstract MobileAppListReply getMobileCategoryDetail(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);

    /**
     * 获取接口说明：分类排行列表接口
     * @param sdkInfo
     * @param searchParams
     * */
    public abstract MobileAppListReply getMobileRankList(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);

    /**
     * 获取游戏插件列表接口
     * @param sdkInfo
     * @param searchParams
     * */
    public abstract MobileAppListReply getGamePlugin(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);

	/**
	 * 获取接口说明：应用详情接口
	 * @param sdkInfo
	 * @param searchParams
	 * */
	public abstract MobileAppInfoReply getMobileAppDetail(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);


	/**
	 * 获取接口说明：用户评论接口
	 * @param sdkInfo
	 * @param searchParams
	 * */
	public abstract MobileCommentAppInfoReply getMobileUserComments(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);


	/**
	 * 获取接口说明：全局搜索接口
	 * @param sdkInfo
	 * @param searchParams
	 * */
	public abstract MobileAppListReply getGlobalSearch(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);


	/**
	 * 获取接口说明：热词接口
	 * @param sdkInfo
	 * @param searchParams
	 * */
	public abstract MobileAppListReply getMobileHotwords(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);

	/**
	 * 获取接口说明：按标签获取应用列表
	 * @param sdkInfo
	 * @param searchParams
	 * */
	public abstract MobileAppListReply getMobileAppListByLabel(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);


	/**
	 * 获取接口说明：开发者应用列表
	 * @param sdkInfo
	 * @param searchParams
	 * */
	public abstract MobileAppListReply getMobileAppListByDeveloper(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);

	/**
	 * 获取接口说明：根据名称检索应用
	 * @param sdkInfo
	 * @param searchParams
	 * */
	public abstract MobileAppListReply getMobileSearchResult(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);

	/**
	 * 获取接口说明：应用评论列表
	 * @param sdkInfo
	 * @param searchParams
	 * */
	public abstract MobileCommentInfoReply getMobileAppComments(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);


	/**
	 * 获取接口说明：应用评论
	 * @param sdkInfo
	 * @param searchParams
	 * */
	public abstract MobileCommonResultReply commentMobileApp(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);

	/**
	 * 获取接口说明：应用相关应用接口
	 * @param sdkInfo
	 * @param searchParams
	 * */
	public abstract MobileAppListReply getMobileRelatedApps(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);

	/**
	 * 获取接口说明：获取推荐应用接口
	 * @param sdkInfo
	 * @param searchParams
	 * */
	public abstract MobileAppListReply getRecommendApps(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);

	/**
	 * 获取接口说明：获取预装应用接口
	 * @param sdkInfo
	 * @param searchParams
	 * */
	public abstract MobileAppListReply getMobilePresetApps(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);


	/**
	 * 获取接口说明：获取系统信息接口
	 * @param sdkInfo
	 * @param searchParams
	 * */
	public abstract MobileSysConfigReply getMobileSystemInfo(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);


	/**
	 * 获取接口说明：赞或踩评论
	 * @param sdkInfo
	 * @param searchParams
	 * */
	public abstract MobileCommonResultReply gradeMobileApp(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);

	/**
	 * 获取接口说明：反馈接口
	 * @param sdkInfo
	 * @param searchParams
	 * */
	public abstract MobileCommonResultReply feedBackMobileInfo(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);

	/**
	 * 获取接口说明：回复或举报评论
	 * @param sdkInfo
	 * @param searchParams
	 * */
	public abstract MobileCommonResultReply handleMobileComment(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);


	/**
	 * 获取接口说明：设备启动信息
	 * @param sdkInfo
	 * @param searchParams
	 * */
	public abstract MobileStartInfoReply getMobileStartInfo(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);

	/**
	 * 获取接口说明：配置参数接口
	 * @param sdkInfo
	 * @param searchParams
	 * */
	public abstract MobileSysConfigReply getMobileSysConfig(AppSDKInfo sdkInfo, HashMap<String, String> searchParams);

}
