/*
 * Implements the app-store service as one shared instance that turns each request into a URL,
 * sends it over HTTP and parses the returned text into a typed reply. Each public method follows
 * the same path. It replaces a null parameter map with an empty one and builds the URL with
 * assembleOpenApiUrl. It then fetches text with HttpHandler, either as a GET with the parameters
 * in the query string or as a POST that hands the map to httpPostString2. Finally it passes the
 * text to the inherited execute with a parser matched to the reply type it casts to. The
 * AppSDKInfo given to every call supplies host, format, language and token, and getInstance also
 * hands it to the constructor or to refresh. Some methods pick a versioned endpoint from
 * HiAppBaseStore's isStore flag or from a value in the map.
 */
package com.zalmevik.appstore.sdk.service.impl;

import android.text.TextUtils;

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
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.appstore.sdk.http.HttpHandler;
import com.zalmevik.appstore.sdk.parser.mobile.MobileAboutActivityParser;
import com.zalmevik.appstore.sdk.parser.mobile.MobileAppDetailParser;
import com.zalmevik.appstore.sdk.parser.mobile.MobileAppExtInfoParser;
import com.zalmevik.appstore.sdk.parser.mobile.MobileAppListParser;
import com.zalmevik.appstore.sdk.parser.mobile.MobileBenifitsGroupParser;
import com.zalmevik.appstore.sdk.parser.mobile.MobileCPDParser;
import com.zalmevik.appstore.sdk.parser.mobile.MobileCategoryParser;
import com.zalmevik.appstore.sdk.parser.mobile.MobileCommentAppInfoParser;
import com.zalmevik.appstore.sdk.parser.mobile.MobileCommentInfoParser;
import com.zalmevik.appstore.sdk.parser.mobile.MobileCommonResultParser;
import com.zalmevik.appstore.sdk.parser.mobile.MobileCouponDetailParser;
import com.zalmevik.appstore.sdk.parser.mobile.MobileCouponListParser;
import com.zalmevik.appstore.sdk.parser.mobile.MobileGameCategoryParser;
import com.zalmevik.appstore.sdk.parser.mobile.MobileGiftListParser;
import com.zalmevik.appstore.sdk.parser.mobile.MobileStartInfoParser;
import com.zalmevik.appstore.sdk.parser.mobile.MobileSysConfigParser;
import com.zalmevik.appstore.sdk.parser.mobile.MobileTabParser;
import com.zalmevik.appstore.sdk.parser.mobile.MobileWashParser;
import com.zalmevik.appstore.sdk.service.AppStoreService;
import com.zalmevik.appstore.sdk.util.SDKUtil;
import com.zalmevik.hiphone.base.HiAppBaseStore;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Apart from the static instance, no fields are declared here, so each request method works only
 * with its arguments, locals and inherited members.
 */
public class AppStoreServiceImpl extends AppStoreService {
	
	/**
	 * Volatile because getInstance reads this field outside the lock; without it a thread could
	 * see the reference before the constructor's work is visible.
	 */
	private static volatile AppStoreService service = null;
	
	/**
	 * 构造器初始化，创建时设置全局参数信息
	 * 
	 * @param sdkInfo 全局信息
	 */
	private AppStoreServiceImpl(AppSDKInfo sdkInfo) {
		
		// Reachable only through getInstance, which passes the first caller's info here and on to
		// the superclass constructor.
		super(sdkInfo);
	}
	
	/**
	 * @param sdkInfo 全局信息
	 * @return AppStoreService instance 单例对象
	 */
	public static AppStoreService getInstance(AppSDKInfo sdkInfo) {
		
		// Double-checked locking: the unlocked test skips synchronization once the instance
		// exists, and the second test inside the lock keeps two threads that both saw null from
		// each creating an instance.
		if (service == null) {
			
			synchronized (AppStoreServiceImpl.class) {
				
				if (service == null) {
					
					// The first caller's sdkInfo seeds the instance; info from later callers
					// reaches it only through refresh.
					service = new AppStoreServiceImpl(sdkInfo);
				}
			}
		} else {
			
			// Later calls refresh the existing instance with the new info instead of replacing it,
			// so every holder of the reference works with the same object. A thread that finds the
			// instance set only at the inner check returns it without this refresh.
			service.refresh(sdkInfo);
		}
		
		return service;
	}
	
	/**
	 * 拼接openapi的url
	 * 
	 * @param sdkInfo 全局信息
	 * @param action 方法接口
	 * @param params 参数
	 * @return url 完整的地址
	 */
	private String assembleOpenApiUrl(AppSDKInfo sdkInfo, String action, Map<String, String> params) {
		
		if (!SDKUtil.isEmpty(action) && sdkInfo != null) {
			
			StringBuilder sb = new StringBuilder();
			sb.append("https://");
			// An empty or null domain name falls back to the built-in host, so AppSDKInfo without
			// a domain still yields a complete URL.
			if (TextUtils.isEmpty(sdkInfo.getDomainName())) {
				sb.append("api.appstore.example");
			} else {
				sb.append(sdkInfo.getDomainName());
			}
			sb.append("/");
			sb.append(action);
			sb.append("?");
			sb.append("format");
			sb.append("=");
			sb.append(sdkInfo.getFormat());
			sb.append("&");
			sb.append("languageId");
			sb.append("=");
			sb.append(sdkInfo.getLanguageId());
			sb.append("&");
			sb.append("accessToken");
			sb.append("=");
			// The format, language and token are appended as the getters return them, with no
			// encoding at this point; a null String would appear literally as null.
			sb.append(sdkInfo.getToken());
			
			if (params != null) {
				
				 // encodeString runs on the map before it is read, so the query carries each entry
				 // as it stands after that call; keys get no further treatment in the loop below.
				 encodeString(params);
				
				// HashMap iteration order is unspecified, so the order of caller parameters after
				// the fixed three is not controlled by the order they were put in.
				for (Iterator<Map.Entry<String, String>> it = params.entrySet().iterator(); it.hasNext();) {
					
					Map.Entry<String, String> entry = it.next();
					String value = entry.getValue();
					// A null value becomes an empty string, so {page=null} is written as &page=
					// rather than &page=null.
					if (value == null) {
						value = "";
					}
					sb.append("&");
					sb.append(entry.getKey());
					sb.append("=");
					sb.append(value);
				}
			}
			
			// The default parameter string is appended with no separator added here, so the query
			// stays well formed only if that string is empty or starts with its own &.
			sb.append(this.getDefaultParameter());
			
			return sb.toString();
		}
		
		return "";
	}
	
	/**
	 * Builds the same https URL as assembleOpenApiUrl step for step, including the host fallback,
	 * null-value handling and trailing default parameter, but is protected rather than private. It
	 * also returns an empty string for an empty action or null sdkInfo.
	 */
	protected String assembleOpenApiUrlHttps(AppSDKInfo sdkInfo, String action, Map<String, String> params) {
		
		if (!SDKUtil.isEmpty(action) && sdkInfo != null) {
			
			StringBuilder sb = new StringBuilder();
			sb.append("https://");
			if (TextUtils.isEmpty(sdkInfo.getDomainName())) {
				sb.append("api.appstore.example");
			} else {
				sb.append(sdkInfo.getDomainName());
			}
			sb.append("/");
			sb.append(action);
			sb.append("?");
			sb.append("format");
			sb.append("=");
			sb.append(sdkInfo.getFormat());
			sb.append("&");
			sb.append("languageId");
			sb.append("=");
			sb.append(sdkInfo.getLanguageId());
			sb.append("&");
			sb.append("accessToken");
			sb.append("=");
			sb.append(sdkInfo.getToken());
			
			if (params != null) {
				
				encodeString(params);
				
				for (Iterator<Map.Entry<String, String>> it = params.entrySet().iterator(); it.hasNext();) {
					
					Map.Entry<String, String> entry = it.next();
					String value = entry.getValue();
					if (value == null) {
						value = "";
					}
					sb.append("&");
					sb.append(entry.getKey());
					sb.append("=");
					sb.append(value);
				}
			}
			
			sb.append(this.getDefaultParameter());
			
			return sb.toString();
		}
		
		return "";
	}
	
	/**
	 * 拼接url
	 * 
	 * @param sdkInfo 全局信息
	 * @param action 方法接口
	 * @param params 参数
	 * @return url 完整的地址
	 */
	protected String assembleApiUrl(AppSDKInfo sdkInfo, String action, Map<String, String> params) {
		
		if (!SDKUtil.isEmpty(action) && sdkInfo != null) {
			
			StringBuilder sb = new StringBuilder();
			sb.append("http://");
			if (TextUtils.isEmpty(sdkInfo.getDomainName())) {
				sb.append("api.appstore.example");
			} else {
				sb.append(sdkInfo.getDomainName());
			}
			sb.append("/");
			sb.append("appstore_index.fcgi");
			sb.append("?");
			sb.append("action");
			sb.append("=");
			sb.append(action);
			sb.append("&");
			sb.append("format");
			sb.append("=");
			sb.append(sdkInfo.getFormat());
			
			if (params != null) {
				
				 // Caller parameters get the same treatment as in the open-API builders:
				 // encodeString first, then null values written as empty.
				 encodeString(params);
				
				for (Iterator<Map.Entry<String, String>> it = params.entrySet().iterator(); it.hasNext();) {
					
					Map.Entry<String, String> entry = it.next();
					String value = entry.getValue();
					if (value == null) {
						value = "";
					}
					sb.append("&");
					sb.append(entry.getKey());
					sb.append("=");
					sb.append(value);
				}
			}
			
			sb.append(this.getDefaultParameter());
			
			return sb.toString();
		}
		
		return "";
	}

	/**
	 * GET pattern shared by most methods here: a null map becomes an empty one, the entries go
	 * into the query string, and the v294 start-info body is parsed into a MobileStartInfoReply.
	 * The cast holds only while the parser's result is that type.
	 */
	@Override
	public MobileStartInfoReply getMobileStartInfo(AppSDKInfo sdkInfo, HashMap<String, String> params) {
		
		SDKUtil.LogD("HiCloudSDK", "getMobileStartInfo");
		
		MobileStartInfoReply reply = null;
		String url = assembleOpenApiUrl(sdkInfo, "api/v294/getstartinfo", 
						((params == null) ? new HashMap<String, String>() : params));
		String xmlData = HttpHandler.httpGetString(url, this.getEncode(), 1, true);
		reply = (MobileStartInfoReply)execute(new MobileStartInfoParser(), xmlData);
		return reply;
	}

	/**
	 * Fetches the home index. Store builds ask the v261 endpoint and others the unversioned one,
	 * and both bodies go through MobileAppListParser.
	 */
	@Override
	public MobileAppListReply getMobilePortal(AppSDKInfo sdkInfo, HashMap<String, String> params) {
		
		SDKUtil.LogD("HiCloudSDK", "getMobilePortal");
		
		MobileAppListReply reply = null;
		if (params == null) {
			params = new HashMap<String, String>();
		}
		
		// isStore is read on every call, so the endpoint follows the application's current answer
		// rather than a choice fixed when the singleton was built.
		String apiIndex = HiAppBaseStore.getApplication().isStore() ? "api/v261/getnewindexinfo" :
			"api/getnewindexinfo";
		
		String url = assembleOpenApiUrl(sdkInfo, apiIndex, params);
		String xmlData = HttpHandler.httpGetString(url, this.getEncode(), 1, true);
		reply = (MobileAppListReply)execute(new MobileAppListParser(), xmlData);
		
		return reply;
	}

	/**
	 * Fetches card game recommendations, and logs both the whole raw body and the parsed reply at
	 * debug level on each call.
	 */
	@Override
	public MobileAppListReply getGamePlugin(AppSDKInfo sdkInfo, HashMap<String, String> params) {
		SDKUtil.LogD("HiCloudSDK", "getGamePlugin() in AppStoreServiceImpl");
		MobileAppListReply reply = null;
		String url = assembleOpenApiUrl(sdkInfo, "api/getcardrecommendgame", (params == null) ? new HashMap<String, String>() : params);
		String xmlData = HttpHandler.httpGetString(url, this.getEncode(), 1, true);
		SDKUtil.LogD("HiCloudSDK", "getGamePlugin() xmlData=" + xmlData);
		reply = (MobileAppListReply)execute(new MobileAppListParser(), xmlData);
		SDKUtil.LogD("HiCloudSDK", "getGamePlugin() result=" + reply);
		return reply;
	}

	/**
	 * Uses the same api/getcategorylist endpoint as getMobileGameCategoryList; only the parser
	 * differs, so here the body becomes a MobileCategoryListReply.
	 */
	@Override
	public MobileCategoryListReply getMobileCategoryList(AppSDKInfo sdkInfo,
			HashMap<String, String> params) {
		
		SDKUtil.LogD("HiCloudSDK", "getMobileCategoryList");
		
		MobileCategoryListReply reply = null;
		String url = assembleOpenApiUrl(sdkInfo, "api/getcategorylist", 
				(params == null) ? new HashMap<String, String>() : params);
		String xmlData = HttpHandler.httpGetString(url, this.getEncode(), 1, true);
		reply = (MobileCategoryListReply)execute(new MobileCategoryParser(), xmlData);
		
		return reply;
	}

	/**
	 * GET of a topic's detail, parsed with the general app-list parser like most list endpoints in
	 * this class.
	 */
	@Override
	public MobileAppListReply getMobileTopicDetail(AppSDKInfo sdkInfo,
			HashMap<String, String> params) {
		
		SDKUtil.LogD("HiCloudSDK", "getMobileTopicDetail");
		
		MobileAppListReply reply = null;
		String url = assembleOpenApiUrl(sdkInfo, "api/gettopicdetail", 
				(params == null) ? new HashMap<String, String>() : params);
		String xmlData = HttpHandler.httpGetString(url, this.getEncode(), 1, true);
		reply = (MobileAppListReply)execute(new MobileAppListParser(), xmlData);
		
		return reply;
	}

	/**
	 * GET of the v25 app detail. getMobileAppDetailThird, checkMobileUpdateAPP and
	 * getSuspensionWindow also read their bodies with MobileAppDetailParser.
	 */
	@Override
	public MobileAppInfoReply getMobileAppDetail(AppSDKInfo sdkInfo,
			HashMap<String, String> params) {

		SDKUtil.LogD("HiCloudSDK", "getMobileAppDetail");
		
		MobileAppInfoReply reply = null;
		String url = assembleOpenApiUrl(sdkInfo, "api/v25/getappdetail", 
				(params == null) ? new HashMap<String, String>() : params);
		String xmlData = HttpHandler.httpGetString(url, this.getEncode(), 1, true);
		reply = (MobileAppInfoReply)execute(new MobileAppDetailParser(), xmlData);
		
		return reply;
	}
	
	/**
	 * Same flow as getMobileAppDetail, but against the v25 third-party detail endpoint.
	 */
	@Override
	public MobileAppInfoReply getMobileAppDetailThird(AppSDKInfo sdkInfo,
			HashMap<String, String> params) {

		SDKUtil.LogD("HiCloudSDK", "getMobileAppDetailThird");
		
		MobileAppInfoReply reply = null;
		String url = assembleOpenApiUrl(sdkInfo, "api/v25/getthirdappdetail", 
				(params == null) ? new HashMap<String, String>() : params);
		String xmlData = HttpHandler.httpGetString(url, this.getEncode(), 1, true);
		reply = (MobileAppInfoReply)execute(new MobileAppDetailParser(), xmlData);
		
		return reply;
	}

	/**
	 * GET of the apps under a label, with the caller's map passed through as query parameters.
	 */
	@Override
	public MobileAppListReply getMobileAppListByLabel(AppSDKInfo sdkInfo,
			HashMap<String, String> params) {
		
		SDKUtil.LogD("HiCloudSDK", "getMobileAppListByLabel");
		
		MobileAppListReply reply = null;
		String url = assembleOpenApiUrl(sdkInfo, "api/getlabeldetail", 
				(params == null) ? new HashMap<String, String>() : params);
		String xmlData = HttpHandler.httpGetString(url, this.getEncode(), 1, true);
		reply = (MobileAppListReply)execute(new MobileAppListParser(), xmlData);
		
		return reply;
	}

	/**
	 * GET of a developer's app list; the developer must be identified through the caller's map,
	 * since nothing is added here.
	 */
	@Override
	public MobileAppListReply getMobileAppListByDeveloper(AppSDKInfo sdkInfo,
			HashMap<String, String> params) {
		
		SDKUtil.LogD("HiCloudSDK", "getMobileAppListByDeveloper");
		
		MobileAppListReply reply = null;
		String url = assembleOpenApiUrl(sdkInfo, "api/getdeveloper_applist", 
				(params == null) ? new HashMap<String, String>() : params);
		String xmlData = HttpHandler.httpGetString(url, this.getEncode(), 1, true);
		reply = (MobileAppListReply)execute(new MobileAppListParser(), xmlData);
		
		return reply;
	}

	/**
	 * Search is a POST. The URL is built with null params, so only the fixed fields and default
	 * parameter appear in it, while the caller's map goes only to httpPostString2. The endpoint
	 * version follows isStore as in getMobilePortal.
	 */
	@Override
	public MobileAppListReply getMobileSearchResult(AppSDKInfo sdkInfo,
			HashMap<String, String> params) {
		
		SDKUtil.LogD("HiCloudSDK", "getMobileSearchResult");
		
		MobileAppListReply reply = null;
		// Defaulted here because the map bypasses assembleOpenApiUrl, which would accept null, and
		// goes straight to the POST call, so httpPostString2 always receives a map.
		if (params == null) {
			params = new HashMap<String, String>();
		}
		
		String apiIndex = HiAppBaseStore.getApplication().isStore() ? "api/v261/getsearchresult" : 
			"api/getsearchresult";
		// Passing null keeps the search terms out of the query string; encodeString is therefore
		// never applied to this map here.
		String url = assembleOpenApiUrl(sdkInfo, apiIndex, null);
		String xmlData = HttpHandler.httpPostString2(url, params, this.getEncode(), true, 1, true);
		
		reply = (MobileAppListReply)execute(new MobileAppListParser(), xmlData);
		
		return reply;
	}

	/**
	 * GET of one category's apps, parsed as an app list.
	 */
	@Override
	public MobileAppListReply getMobileCategoryDetail(AppSDKInfo sdkInfo,
			HashMap<String, String> params) {
		
		SDKUtil.LogD("HiCloudSDK", "getMobileCategoryDetail");
		
		MobileAppListReply reply = null;
		String url = assembleOpenApiUrl(sdkInfo, "api/getcategorydetail", 
				(params == null) ? new HashMap<String, String>() : params);
		String xmlData = HttpHandler.httpGetString(url, this.getEncode(), 1, true);
		reply = (MobileAppListReply)execute(new MobileAppListParser(), xmlData);
		
		return reply;
	}

	/**
	 * GET of the top-apps ranking, parsed as an app list.
	 */
	@Override
	public MobileAppListReply getMobileRankList(AppSDKInfo sdkInfo,
			HashMap<String, String> params) {

		SDKUtil.LogD("HiCloudSDK", "getMobileRankList");
		
		MobileAppListReply reply = null;
		String url = assembleOpenApiUrl(sdkInfo, "api/gettopapplist", 
				(params == null) ? new HashMap<String, String>() : params);
		String xmlData = HttpHandler.httpGetString(url, this.getEncode(), 1, true);
		reply = (MobileAppListReply)execute(new MobileAppListParser(), xmlData);
		
		return reply;
	}

	/**
	 * POST pattern as in getMobileSearchResult: the map goes to httpPostString2 and the upgrade
	 * information that comes back is parsed as an app list.
	 */
	@Override
	public MobileAppListReply checkMobileUpdateList(AppSDKInfo sdkInfo,
			HashMap<String, String> params) {
		
		SDKUtil.LogD("HiCloudSDK", "checkMobileUpdateList");
		
		MobileAppListReply reply = null;
		if (params == null) {
			params = new HashMap<String, String>();
		}
		
		String url = assembleOpenApiUrl(sdkInfo, "api/getupgradeinfo", null);
		String xmlData = HttpHandler.httpPostString2(url, params, this.getEncode(), true, 1, true);
		reply = (MobileAppListReply)execute(new MobileAppListParser(), xmlData);
		
		return reply;
	}

	/**
	 * Single-app upgrade check by GET. Like several account-related reads here it uses the
	 * five-argument httpGetString overload with an extra true flag, and it reads the body with the
	 * detail parser.
	 */
	@Override
	public MobileAppInfoReply checkMobileUpdateAPP(AppSDKInfo sdkInfo,
			HashMap<String, String> params) {
		
		SDKUtil.LogD("HiCloudSDK", "checkMobileUpdateAPP");
		
		MobileAppInfoReply reply = null;
		String url = assembleOpenApiUrl(sdkInfo, "api/getappupgradeinfo", 
				(params == null) ? new HashMap<String, String>() : params);
		String xmlData = HttpHandler.httpGetString(url, this.getEncode(), true, 1, true);
		reply = (MobileAppInfoReply)execute(new MobileAppDetailParser(), xmlData);
		
		return reply;
	}

	/**
	 * Same endpoint as getMobileCategoryList; MobileGameCategoryParser turns the body into the
	 * game-category reply instead.
	 */
	@Override
	public MobileGameCategoryListReply getMobileGameCategoryList(AppSDKInfo sdkInfo, HashMap<String, String> params) {

		SDKUtil.LogD("HiCloudSDK", "getMobileGameCategoryList");
		
		MobileGameCategoryListReply reply = null;
		String url = assembleOpenApiUrl(sdkInfo, "api/getcategorylist", 
				(params == null) ? new HashMap<String, String>() : params);
		String xmlData = HttpHandler.httpGetString(url, this.getEncode(), 1, true);
		reply = (MobileGameCategoryListReply)execute(new MobileGameCategoryParser(), xmlData);
		
		return reply;
	}

	/**
	 * Search page recommendations arrive through the app-list parser, so they come back as a
	 * MobileAppListReply.
	 */
	@Override
	public MobileAppListReply getMobileHotwords(AppSDKInfo sdkInfo, HashMap<String, String> params) {

		SDKUtil.LogD("HiCloudSDK", "getMobileHotwords");
		
		MobileAppListReply reply = null;
		String url = assembleOpenApiUrl(sdkInfo, "api/getsearchpagerecommend", 
				(params == null) ? new HashMap<String, String>() : params);
		String xmlData = HttpHandler.httpGetString(url, this.getEncode(), 1, true);
		reply = (MobileAppListReply)execute(new MobileAppListParser(), xmlData);
		
		return reply;
	}

	/**
	 * GET of apps related to the one named in the map, parsed as an app list.
	 */
	@Override
	public MobileAppListReply getMobileRelatedApps(AppSDKInfo sdkInfo, HashMap<String, String> params) {

		SDKUtil.LogD("HiCloudSDK", "getMobileRelatedApps");
		
		MobileAppListReply reply = null;
		String url = assembleOpenApiUrl(sdkInfo, "api/getapprelated", 
				(params == null) ? new HashMap<String, String>() : params);
		String xmlData = HttpHandler.httpGetString(url, this.getEncode(), 1, true);
		reply = (MobileAppListReply)execute(new MobileAppListParser(), xmlData);
		
		return reply;
	}

	/**
	 * Reads the user's collections with the five-argument GET overload. After parsing, every app
	 * in the list is flagged as favorited, so code that checks the flag treats all of them as
	 * collected without another request.
	 */
	@Override
	public MobileAppListReply getMobileFavoriteApps(AppSDKInfo sdkInfo, HashMap<String, String> params) {

		SDKUtil.LogD("HiCloudSDK", "getMobileFavoriteApps");
		
		MobileAppListReply reply = null;
		String url = assembleOpenApiUrl(sdkInfo, "api/getusercollections", 
				(params == null) ? new HashMap<String, String>() : params);
		String xmlData = HttpHandler.httpGetString(url, this.getEncode(), true, 1, true);
		reply = (MobileAppListReply)execute(new MobileAppListParser(), xmlData);
		
		// The flags are set only when parsing produced a reply; a null reply is returned
		// unchanged. Example: three parsed apps end with setFavorited(true) at indexes 0, 1 and 2.
		if (reply != null) {
			List<MobileAppInfo> appList = reply.getMobileAppInfos();
			for (int index = 0; index < appList.size(); index++) {
				appList.get(index).setFavorited(true);
			}
		}
		
		return reply;
	}

	/**
	 * Posts the map to api/checkappsignature, which is also the name its log line uses, and parses
	 * the answer as a common result.
	 */
	@Override
	public MobileCommonResultReply reportMobileLogs(AppSDKInfo sdkInfo, HashMap<String, String> params) {

		SDKUtil.LogD("HiCloudSDK", "checkappsignature");
		
		MobileCommonResultReply reply = null;
		if (params == null) {
			params = new HashMap<String, String>();
		}
		
		String url = assembleOpenApiUrl(sdkInfo, "api/checkappsignature", null);
		String xmlData = HttpHandler.httpPostString2(url, params, this.getEncode(), true, 1, true);
		reply = (MobileCommonResultReply)execute(new MobileCommonResultParser(), xmlData);
		
		return reply;
	}
	
	/**
	 * Posts the map to the prize report endpoint with the same POST pattern and parses a common
	 * result.
	 */
	@Override
	public MobileCommonResultReply reporttMobilePrizePort(AppSDKInfo sdkInfo, HashMap<String, String> params) {
		SDKUtil.LogD("HiCloudSDK", "prizereport");
		
		MobileCommonResultReply reply = null;
		if (params == null) {
			params = new HashMap<String, String>();
		}
		
		String url = assembleOpenApiUrl(sdkInfo, "api/prizereport", null);
		String xmlData = HttpHandler.httpPostString2(url, params, this.getEncode(), true, 1, true);
		reply = (MobileCommonResultReply)execute(new MobileCommonResultParser(), xmlData);
		
		return reply;
	}

	/**
	 * Posts a rating through the POST pattern; whatever the grade is must already be in the
	 * caller's map.
	 */
	@Override
	public MobileCommonResultReply gradeMobileApp(AppSDKInfo sdkInfo, HashMap<String, String> params) {

		SDKUtil.LogD("HiCloudSDK", "gradeMobileApp");
		
		MobileCommonResultReply reply = null;
		if (params == null) {
			params = new HashMap<String, String>();
		}
		
		String url = assembleOpenApiUrl(sdkInfo, "api/usegrade", null);
		String xmlData = HttpHandler.httpPostString2(url, params, this.getEncode(), true, 1, true);
		reply = (MobileCommonResultReply)execute(new MobileCommonResultParser(), xmlData);
		
		return reply;
	}

	/**
	 * GET of the user's own comments, using the five-argument overload, parsed into a
	 * MobileCommentAppInfoReply.
	 */
	@Override
	public MobileCommentAppInfoReply getMobileUserComments(AppSDKInfo sdkInfo, HashMap<String, String> params) {

		SDKUtil.LogD("HiCloudSDK", "getMobileUserComments");
		
		MobileCommentAppInfoReply reply = null;
		String url = assembleOpenApiUrl(sdkInfo, "api/getusercomments", 
				(params == null) ? new HashMap<String, String>() : params);
		String xmlData = HttpHandler.httpGetString(url, this.getEncode(), true, 1, true);
		reply = (MobileCommentAppInfoReply)execute(new MobileCommentAppInfoParser(), xmlData);
		
		return reply;
	}

	/**
	 * GET of system configuration with the five-argument overload; getMobileSystemInfo shares this
	 * parser for a different endpoint.
	 */
	@Override
	public MobileSysConfigReply getMobileSysConfig(AppSDKInfo sdkInfo, HashMap<String, String> params) {

		SDKUtil.LogD("HiCloudSDK", "getMobileSysConfig");
		
		MobileSysConfigReply reply = null;
		String url = assembleOpenApiUrl(sdkInfo, "api/getsysconf", 
				(params == null) ? new HashMap<String, String>() : params);
		String xmlData = HttpHandler.httpGetString(url, this.getEncode(), true, 1, true);
		reply = (MobileSysConfigReply)execute(new MobileSysConfigParser(), xmlData);
		
		return reply;
	}

	/**
	 * Comment endpoints sit under a comment/ path instead of api/, but assembleOpenApiUrl treats
	 * the whole path as the action, so they are built the same way.
	 */
	@Override
	public MobileCommentInfoReply getMobileAppComments(AppSDKInfo sdkInfo, HashMap<String, String> params) {

		SDKUtil.LogD("HiCloudSDK", "getMobileAppComments");
		
		MobileCommentInfoReply reply = null;
		String url = assembleOpenApiUrl(sdkInfo, "comment/api/getobjectcomments", 
				(params == null) ? new HashMap<String, String>() : params);
		String xmlData = HttpHandler.httpGetString(url, this.getEncode(), true, 1, true);
		reply = (MobileCommentInfoReply)execute(new MobileCommentInfoParser(), xmlData);
		
		return reply;
	}

	/**
	 * Posts a new comment; the comment content travels only in the map handed to httpPostString2.
	 */
	@Override
	public MobileCommonResultReply commentMobileApp(AppSDKInfo sdkInfo, HashMap<String, String> params) {

		SDKUtil.LogD("HiCloudSDK", "commentMobileApp");
		
		MobileCommonResultReply reply = null;
		if (params == null) {
			params = new HashMap<String, String>();
		}
		
		String url = assembleOpenApiUrl(sdkInfo, "comment/api/usercomment", null);
		String xmlData = HttpHandler.httpPostString2(url, params, this.getEncode(), true, 1, true);
		reply = (MobileCommonResultReply)execute(new MobileCommonResultParser(), xmlData);
		
		return reply;
	}

	/**
	 * GET of replies to a comment, parsed with the same parser as getMobileAppComments.
	 */
	@Override
	public MobileCommentInfoReply getMobileAppCommentsReply(AppSDKInfo sdkInfo, HashMap<String, String> params) {

		SDKUtil.LogD("HiCloudSDK", "getMobileAppCommentsReply");
		
		MobileCommentInfoReply reply = null;
		String url = assembleOpenApiUrl(sdkInfo, "comment/api/getcommentreplys", 
				(params == null) ? new HashMap<String, String>() : params);
		String xmlData = HttpHandler.httpGetString(url, this.getEncode(), true, 1, true);
		reply = (MobileCommentInfoReply)execute(new MobileCommentInfoParser(), xmlData);
		
		return reply;
	}

	/**
	 * Posts a comment operation to comment/api/commentop; which operation is carried by the map.
	 */
	@Override
	public MobileCommonResultReply handleMobileComment(AppSDKInfo sdkInfo, HashMap<String, String> params) {

		SDKUtil.LogD("HiCloudSDK", "handleMobileComment");
		
		MobileCommonResultReply reply = null;
		if (params == null) {
			params = new HashMap<String, String>();
		}
		
		String url = assembleOpenApiUrl(sdkInfo, "comment/api/commentop", null);
		String xmlData = HttpHandler.httpPostString2(url, params, this.getEncode(), true, 1, true);
		reply = (MobileCommonResultReply)execute(new MobileCommonResultParser(), xmlData);
		
		return reply;
	}

	/**
	 * GET check for new replies with the five-argument overload; the answer is read as a common
	 * result, not a comment list.
	 */
	@Override
	public MobileCommonResultReply checkMobileCommentHasNewReply(AppSDKInfo sdkInfo, HashMap<String, String> params) {

		SDKUtil.LogD("HiCloudSDK", "checkMobileCommentHasNewReply");
		
		MobileCommonResultReply reply = null;
		String url = assembleOpenApiUrl(sdkInfo, "comment/api/checkreply", 
				(params == null) ? new HashMap<String, String>() : params);
		String xmlData = HttpHandler.httpGetString(url, this.getEncode(), true, 1, true);
		reply = (MobileCommonResultReply)execute(new MobileCommonResultParser(), xmlData);
		
		return reply;
	}

	/**
	 * GET of the necessary-apps start list, parsed as an app list.
	 */
	@Override
	public MobileAppListReply getMobileNecessaryApps(AppSDKInfo sdkInfo, HashMap<String, String> params) {

		SDKUtil.LogD("HiCloudSDK", "getMobileNecessaryApps");
		
		MobileAppListReply reply = null;
		String url = assembleOpenApiUrl(sdkInfo, "api/getnecessarystartinfonew", 
				(params == null) ? new HashMap<String, String>() : params);
		String xmlData = HttpHandler.httpGetString(url, this.getEncode(), 1, true);
		reply = (MobileAppListReply)execute(new MobileAppListParser(), xmlData);
		
		return reply;
	}

	/**
	 * Posts user feedback through the POST pattern and parses a common result.
	 */
	@Override
	public MobileCommonResultReply feedBackMobileInfo(AppSDKInfo sdkInfo, HashMap<String, String> params) {

		SDKUtil.LogD("HiCloudSDK", "feedBackMobileInfo");
		
		MobileCommonResultReply reply = null;
		if (params == null) {
			params = new HashMap<String, String>();
		}
		
		String url = assembleOpenApiUrl(sdkInfo, "api/userfeedback", null);
		String xmlData = HttpHandler.httpPostString2(url, params, this.getEncode(), true, 1, true);
		reply = (MobileCommonResultReply)execute(new MobileCommonResultParser(), xmlData);
		
		return reply;
	}

	/**
	 * Posts to api/getgift and parses only a common result, unlike getMobileGiftList, which parses
	 * a gift list.
	 */
	@Override
	public MobileCommonResultReply getMobileGiftInfo(AppSDKInfo sdkInfo, HashMap<String, String> params) {

		SDKUtil.LogD("HiCloudSDK", "getMobileGiftInfo");
		
		MobileCommonResultReply reply = null;
		if (params == null) {
			params = new HashMap<String, String>();
		}
		
		String url = assembleOpenApiUrl(sdkInfo, "api/getgift", null);
		String xmlData = HttpHandler.httpPostString2(url, params, this.getEncode(), true, 1, true);
		reply = (MobileCommonResultReply)execute(new MobileCommonResultParser(), xmlData);
		
		return reply;
	}

	/**
	 * GET of the user's gift list, parsed into a MobileGiftListReply.
	 */
	@Override
	public MobileGiftListReply getMobileGiftList(AppSDKInfo sdkInfo, HashMap<String, String> params) {

		SDKUtil.LogD("HiCloudSDK", "getMobileGiftList");
		
		MobileGiftListReply reply = null;
		String url = assembleOpenApiUrl(sdkInfo, "api/getusergiftlist", 
				(params == null) ? new HashMap<String, String>() : params);
		String xmlData = HttpHandler.httpGetString(url, this.getEncode(), 1, true);
		reply = (MobileGiftListReply)execute(new MobileGiftListParser(), xmlData);
		
		return reply;
	}

	/**
	 * GET of the apps that offer gifts, parsed as an app list.
	 */
	@Override
	public MobileAppListReply getMobileGiftAppList(AppSDKInfo sdkInfo, HashMap<String, String> params) {

		SDKUtil.LogD("HiCloudSDK", "getMobileGiftAppList");
		
		MobileAppListReply reply = null;
		String url = assembleOpenApiUrl(sdkInfo, "api/getgiftapplist", 
				(params == null) ? new HashMap<String, String>() : params);
		String xmlData = HttpHandler.httpGetString(url, this.getEncode(), 1, true);
		reply = (MobileAppListReply)execute(new MobileAppListParser(), xmlData);
		
		return reply;
	}

	/**
	 * Chooses the endpoint from the map rather than from HiAppBaseStore. Only an isstore value
	 * equal to the exact text true selects the v270 endpoint; a missing key, TRUE or 1 all select
	 * the unversioned one. The isstore entry stays in the map, so it is also sent in the query.
	 */
	@Override
	public MobileAppListReply getMobileAssociateList(AppSDKInfo sdkInfo, HashMap<String, String> params) {

		SDKUtil.LogD("HiCloudSDK", "getMobileAssociateList");
		
		MobileAppListReply reply = null;
		if (params == null) {
			params = new HashMap<String, String>();
		}
		
		// The starting true only supplies the text true for the comparison; the branch below
		// overwrites it in every case.
		boolean isStore = true;
		if (String.valueOf(isStore).equals(params.get("isstore"))) {
			isStore = true;
		} else {
			isStore = false;
		}
		
		String url = null;
		String xmlData = null;
		// The two branches differ only in the action path; URL building, fetch and parsing are the
		// same.
		if (isStore) {
			url = assembleOpenApiUrl(sdkInfo, "api/v270/getassociativeword", params);
			xmlData = HttpHandler.httpGetString(url, this.getEncode(), 1, true);
		} else {
			url = assembleOpenApiUrl(sdkInfo, "api/getassociativeword", params);
			xmlData = HttpHandler.httpGetString(url, this.getEncode(), 1, true);
		}
		
		reply = (MobileAppListReply)execute(new MobileAppListParser(), xmlData);
		
		return reply;
	}

	/**
	 * GET of the preset system app list, parsed as an app list.
	 */
	@Override
	public MobileAppListReply getMobilePresetApps(AppSDKInfo sdkInfo, HashMap<String, String> params) {

		SDKUtil.LogD("HiCloudSDK", "getMobilePresetApps");
		
		MobileAppListReply reply = null;
		String url = assembleOpenApiUrl(sdkInfo, "api/getsystemapplist", 
				(params == null) ? new HashMap<String, String>() : params);
		String xmlData = HttpHandler.httpGetString(url, this.getEncode(), 1, true);
		reply = (MobileAppListReply)execute(new MobileAppListParser(), xmlData);
		
		return reply;
	}

	/**
	 * Same flow and isStore choice as getMobilePortal, against the tmp variants of the index
	 * endpoint.
	 */
	@Override
	public MobileAppListReply getMobilePortalPreview(AppSDKInfo sdkInfo, HashMap<String, String> params) {
		SDKUtil.LogD("HiCloudSDK", "getMobilePortalPreview");
		
		MobileAppListReply reply = null;
		if (params == null) {
			params = new HashMap<String, String>();
		}
		
		String interfaceName = HiAppBaseStore.getApplication().isStore() ? "api/v261/getnewindexinfotmp" : 
			"api/getnewindexinfotmp";
		
		String url = assembleOpenApiUrl(sdkInfo, interfaceName, params);
		String xmlData = HttpHandler.httpGetString(url, this.getEncode(), 1, true);
		reply = (MobileAppListReply)execute(new MobileAppListParser(), xmlData);
		
		return reply;
	}

	/**
	 * GET of the system parameter list, parsed with the same parser as getMobileSysConfig.
	 */
	@Override
	public MobileSysConfigReply getMobileSystemInfo(AppSDKInfo sdkInfo, HashMap<String, String> params) {
		SDKUtil.LogD("HiCloudSDK", "getMobileSystemInfo");
		
		MobileSysConfigReply reply = null;
		String url = assembleOpenApiUrl(sdkInfo, "api/getsystemparamlist", 
				(params == null) ? new HashMap<String, String>() : params);
		String xmlData = HttpHandler.httpGetString(url, this.getEncode(), 1, true);
		reply = (MobileSysConfigReply)execute(new MobileSysConfigParser(), xmlData);
		
		return reply;
	}
	
	/**
	 * Posts a charge log through the POST pattern and parses the answer with MobileCPDParser.
	 */
	@Override
	public MobileCPDReply chargeLogReport(AppSDKInfo sdkInfo, HashMap<String, String> params) {
		SDKUtil.LogD("HiCloudSDK", "chargeLogReport");
		
		MobileCPDReply reply = null;
		if (params == null) {
			params = new HashMap<String, String>();
		}
		
		String url = assembleOpenApiUrl(sdkInfo, "api/chargelogreport", null);
		String xmlData = HttpHandler.httpPostString2(url, params, this.getEncode(), true, 1, true);
		reply = (MobileCPDReply)execute(new MobileCPDParser(), xmlData);
		return reply;
	}

	/**
	 * GET of appointment app information, parsed as an app list.
	 */
	@Override
	public MobileAppListReply getAppointmentAppinfo(AppSDKInfo sdkInfo, HashMap<String, String> params) {
		SDKUtil.LogD("HiCloudSDK", "getAppointmentAppinfo");
		
		MobileAppListReply reply = null;
		String url = assembleOpenApiUrl(sdkInfo, "api/getappointmentappinfo", 
				(params == null) ? new HashMap<String, String>() : params);
		String xmlData = HttpHandler.httpGetString(url, this.getEncode(), 1, true);
		reply = (MobileAppListReply)execute(new MobileAppListParser(), xmlData);
		
		return reply;
	}
	
	/**
	 * GET check of an app URL, parsed with the same CPD parser as the charge log reports.
	 */
	@Override
	public MobileCPDReply checkCPDAppUrl(AppSDKInfo sdkInfo, HashMap<String, String> params) {
		SDKUtil.LogD("HiCloudSDK", "checkCPDAppUrl");
		
		MobileCPDReply reply = null;
		String url = assembleOpenApiUrl(sdkInfo, "api/cpdappcheck", 
				(params == null) ? new HashMap<String, String>() : params);
		String xmlData = HttpHandler.httpGetString(url, this.getEncode(), 1, true);
		reply = (MobileCPDReply)execute(new MobileCPDParser(), xmlData);
		
		return reply;
	}

	/**
	 * GET to the wash-package endpoint, parsed into a MobileWashReply.
	 */
	@Override
	public MobileWashReply checkWashAppUrl(AppSDKInfo sdkInfo, HashMap<String, String> params) {
		SDKUtil.LogD("HiCloudSDK", "checkWashAppUrl");
		
		MobileWashReply reply = null;
		String url = assembleOpenApiUrl(sdkInfo, "api/washpackage", 
				(params == null) ? new HashMap<String, String>() : params);
		String xmlData = HttpHandler.httpGetString(url, this.getEncode(), 1, true);
		reply = (MobileWashReply)execute(new MobileWashParser(), xmlData);
		
		return reply;
	}

	/**
	 * Same POST flow and parser as chargeLogReport, against the CPD charge log endpoint.
	 */
	@Override
	public MobileCPDReply chargeWanKaCPDLogReport(AppSDKInfo sdkInfo, HashMap<String, String> params) {
		SDKUtil.LogD("HiCloudSDK", "chargeWanKaCPDLogReport");
		
		MobileCPDReply reply = null;
		if (params == null) {
			params = new HashMap<String, String>();
		}
		
		String url = assembleOpenApiUrl(sdkInfo, "api/cpdchargelogreport", null);
		String xmlData = HttpHandler.httpPostString2(url, params, this.getEncode(), true, 1, true);
		reply = (MobileCPDReply)execute(new MobileCPDParser(), xmlData);
		return reply;
	}

	/**
	 * Posts a collect request through the POST pattern; getMobileFavoriteApps reads the resulting
	 * collections back.
	 */
	@Override
	public MobileCommonResultReply favoriteMobileApps(AppSDKInfo sdkInfo, HashMap<String, String> params) {
		SDKUtil.LogD("HiCloudSDK", "favoriteMobileApps");
		
		MobileCommonResultReply reply = null;
		if (params == null) {
			params = new HashMap<String, String>();
		}
		
		String url = assembleOpenApiUrl(sdkInfo, "api/appcollect", null);
		String xmlData = HttpHandler.httpPostString2(url, params, this.getEncode(), true, 1, true);
		reply = (MobileCommonResultReply)execute(new MobileCommonResultParser(), xmlData);
		
		return reply;
	}

	/**
	 * One method covers three endpoints, chosen by the APP_EXT_INFO_TYPE entry in the map. The
	 * type is copied onto the reply so whoever reads it knows which kind of data the parser was
	 * given.
	 */
	@Override
	public MobileAppExtInfoReply getMobileExtInfo(AppSDKInfo sdkInfo, HashMap<String, String> params) {
		
		SDKUtil.LogD("HiCloudSDK", "getMobileExtInfo");
		
		MobileAppExtInfoReply reply = null;
		
		if (params == null) {
			
			params = new HashMap<String, String>();
		}
		
		// The default covers a missing key and any value other than 0, 1 or 2. Example: 1 selects
		// api/v25/getsyncuserinfo, 2 selects api/v25/getappgift, and 5 keeps
		// api/v25/getappappendinfo.
		String action = "api/v25/getappappendinfo";
		String appExtType = params.get("APP_EXT_INFO_TYPE");
		if ("0".equals(appExtType)) {
			
			action = "api/v25/getappappendinfo";
		} else if ("1".equals(appExtType)) {
			
			action = "api/v25/getsyncuserinfo";
		} else if ("2".equals(appExtType)) {
			
			action = "api/v25/getappgift";
		}
		
		// The map still holds APP_EXT_INFO_TYPE at this point, so that key is sent in the query
		// along with the other parameters.
		String url = assembleOpenApiUrl(sdkInfo, action, params);
		String xmlData = HttpHandler.httpGetString(url, this.getEncode(), 1, true);
		reply = (MobileAppExtInfoReply)execute(new MobileAppExtInfoParser(), xmlData);
		
		if (reply != null) {
			
			// The raw value is stored, so it is null when the key was absent even though the
			// request went to the append-info endpoint.
			reply.setAppExtType(appExtType);
		}
		
		return reply;
	}

	/**
	 * GET of global search results. Unlike getMobileSearchResult, the terms travel in the query
	 * string here, not through a POST.
	 */
	@Override
	public MobileAppListReply getGlobalSearch(AppSDKInfo sdkInfo, HashMap<String, String> params) {
		
		SDKUtil.LogD("HiCloudSDK", "getGlobalSearch");
		MobileAppListReply reply = null;
		String url = assembleOpenApiUrl(sdkInfo, "api/globalsearch/appsearch", (params == null) ? new HashMap<String, String>() : params);
		String xmlData = HttpHandler.httpGetString(url, this.getEncode(), 1, true);
		reply = (MobileAppListReply)execute(new MobileAppListParser(), xmlData);
		
		return reply;
	}

	/**
	 * GET with the five-argument overload; the body is read by the detail parser, so the reply is
	 * a single MobileAppInfoReply.
	 */
	@Override
	public MobileAppInfoReply getSuspensionWindow(AppSDKInfo sdkInfo, HashMap<String, String> params) {
		
		SDKUtil.LogD("HiCloudSDK", "getSuspensionWindow");
		MobileAppInfoReply reply = null;
		String url = assembleOpenApiUrl(sdkInfo, "api/getsuspensionwindow", (params == null) ? new HashMap<String, String>() : params);
		String xmlData = HttpHandler.httpGetString(url, this.getEncode(), true, 1, true);
		reply = (MobileAppInfoReply)execute(new MobileAppDetailParser(), xmlData);
		
		return reply;
	}

	/**
	 * GET of one welfare group's detail, parsed as an app list.
	 */
	@Override
	public MobileAppListReply getGiftGroupDetail(AppSDKInfo sdkInfo, HashMap<String, String> params) {

		SDKUtil.LogD("HiCloudSDK", "getGiftGroupDetail");
		MobileAppListReply reply = null;
		String url = assembleOpenApiUrl(sdkInfo, "api/getwelfaredistrictgroupdetail", (params == null) ? new HashMap<String, String>() : params);
		String xmlData = HttpHandler.httpGetString(url, this.getEncode(), 1, true);
		reply = (MobileAppListReply)execute(new MobileAppListParser(), xmlData);
		
		return reply;
	}

	/**
	 * GET search over gift apps, with the search terms in the query string.
	 */
	@Override
	public MobileAppListReply getSearchGiftApps(AppSDKInfo sdkInfo, HashMap<String, String> params) {

		SDKUtil.LogD("HiCloudSDK", "getSearchGiftApps");
		MobileAppListReply reply = null;
		String url = assembleOpenApiUrl(sdkInfo, "api/searchgiftapps", (params == null) ? new HashMap<String, String>() : params);
		String xmlData = HttpHandler.httpGetString(url, this.getEncode(), 1, true);
		reply = (MobileAppListReply)execute(new MobileAppListParser(), xmlData);
		
		return reply;
	}

	/**
	 * GET of welfare groups, parsed by its own parser into a BenifitsGroupReply rather than an app
	 * list.
	 */
	@Override
	public BenifitsGroupReply getBenifitsGroup(AppSDKInfo sdkInfo, HashMap<String, String> params) {

		SDKUtil.LogD("HiCloudSDK", "getBenifitsGroup");
		BenifitsGroupReply reply = null;
		String url = assembleOpenApiUrl(sdkInfo, "api/getwelfaredistrictgroup", (params == null) ? new HashMap<String, String>() : params);
		String xmlData = HttpHandler.httpGetString(url, this.getEncode(), 1, true);
		reply = (BenifitsGroupReply)execute(new MobileBenifitsGroupParser(), xmlData);
		
		return reply;
	}
	
	/**
	 * GET of recommended apps, parsed as an app list.
	 */
	@Override
	public MobileAppListReply getRecommendApps(AppSDKInfo sdkInfo, HashMap<String, String> params) {
		SDKUtil.LogD("HiCloudSDK", "getRecommendApps");
		MobileAppListReply reply = null;
		String url = assembleOpenApiUrl(sdkInfo, "api/getrecommendapps", (params == null) ? new HashMap<String, String>() : params);
		String xmlData = HttpHandler.httpGetString(url, this.getEncode(), 1, true);
		reply = (MobileAppListReply)execute(new MobileAppListParser(), xmlData);
		return reply;
	}
	

	/**
	 * GET of an app's lottery map, read with the app-list parser into a MobileAppListReply.
	 */
	@Override
	public MobileAppListReply getAppDetailAwardList(AppSDKInfo sdkInfo, HashMap<String, String> params) {
		
		SDKUtil.LogD("HiCloudSDK", "getAppDetailAwardList");
		MobileAppListReply reply = null;
		String url = assembleOpenApiUrl(sdkInfo, "api/getapplotterymap", (params == null) ? new HashMap<String, String>() : params);
		String xmlData = HttpHandler.httpGetString(url, this.getEncode(), 1, true);
		reply = (MobileAppListReply)execute(new MobileAppListParser(), xmlData);
		
		return reply;
	}
	
	/**
	 * GET of an app's coupon activities, parsed into a MobileAboutActivityReply.
	 */
	@Override
	public MobileAboutActivityReply getAppCouponActivities(AppSDKInfo sdkInfo, HashMap<String, String> params) {
		
		SDKUtil.LogD("HiCloudSDK", "getAppCouponActivities");
		MobileAboutActivityReply reply = null;
		String url = assembleOpenApiUrl(sdkInfo, "api/get_app_coupon_activity", (params == null) ? new HashMap<String, String>() : params);
		String xmlData = HttpHandler.httpGetString(url, this.getEncode(), 1, true);
		reply = (MobileAboutActivityReply)execute(new MobileAboutActivityParser(), xmlData);
		
		return reply;
	}
	
	/**
	 * Store builds ask the endpoint under the jumpmobilegame/ prefix and others the plain api/
	 * one; the map is defaulted first because it is passed on directly.
	 */
	@Override
	public MobileCouponListReply getUserCoupon(AppSDKInfo sdkInfo,
			HashMap<String, String> params) {
		
		SDKUtil.LogD("HiCloudSDK", "getUserCoupon");
		MobileCouponListReply reply = null;
		if (params == null) {
			params = new HashMap<String, String>();
		}
		
		String action = HiAppBaseStore.getApplication().isStore() ? "jumpmobilegame/api/get_user_coupon" : 
			"api/get_user_coupon";
		
		String url = assembleOpenApiUrl(sdkInfo, action, params);
		String xmlData = HttpHandler.httpGetString(url, getEncode(), 1, true);
		reply = (MobileCouponListReply)execute(new MobileCouponListParser(), xmlData);
		
		return reply;
	}
	
	/**
	 * GET of one coupon activity's detail, parsed into a MobileCouponDetailReply.
	 */
	@Override
	public MobileCouponDetailReply getCouponActivityDetail(AppSDKInfo sdkInfo,
			HashMap<String, String> params) {
		SDKUtil.LogD("HiCloudSDK", "getCouponActivityDetail");
		MobileCouponDetailReply reply = null;
		String url = assembleOpenApiUrl(sdkInfo, "api/get_app_coupon_activity_detail", (params == null) ? new HashMap<String, String>() : params);
		String xmlData = HttpHandler.httpGetString(url, getEncode(), 1, true);
		reply = (MobileCouponDetailReply)execute(new MobileCouponDetailParser(), xmlData);
		
		return reply;
	}

	/**
	 * GET of tab data, parsed into a MobileTabReply.
	 */
	@Override
	public MobileTabReply getNewTab(AppSDKInfo sdkInfo, HashMap<String, String> params) {
		SDKUtil.LogD("HiCloudSDK", "getNewTab");
		MobileTabReply reply = null;
		String url = assembleOpenApiUrl(sdkInfo, "api/getnewtab", (params == null) ? new HashMap<String, String>() : params);
		String xmlData = HttpHandler.httpGetString(url, getEncode(), 1, true);
		reply = (MobileTabReply)execute(new MobileTabParser(), xmlData);
		
		return reply;
	}
	/**
	 * Same flow and parser as getNewTab, against the tmp variant of the tab endpoint.
	 */
	@Override
	public MobileTabReply getNewTabTmp(AppSDKInfo sdkInfo, HashMap<String, String> params) {
		SDKUtil.LogD("HiCloudSDK", "getNewTabTmp");
		MobileTabReply reply = null;
		String url = assembleOpenApiUrl(sdkInfo, "api/getnewtabtmp", (params == null) ? new HashMap<String, String>() : params);
		String xmlData = HttpHandler.httpGetString(url, getEncode(), 1, true);
		reply = (MobileTabReply)execute(new MobileTabParser(), xmlData);
		
		return reply;
	}
	/**
	 * GET of new channel information, parsed as an app list like the other index-style endpoints.
	 */
	@Override
	public MobileAppListReply getNewChannelInfo(AppSDKInfo sdkInfo, HashMap<String, String> params) {
		SDKUtil.LogD("HiCloudSDK", "getNewChannelInfo");
		MobileAppListReply reply = null;
		String url = assembleOpenApiUrl(sdkInfo, "api/getnewchannelinfo", (params == null) ? new HashMap<String, String>() : params);
		String xmlData = HttpHandler.httpGetString(url, getEncode(), 1, true);
		reply = (MobileAppListReply)execute(new MobileAppListParser(), xmlData);
		
		return reply;
	}
}
