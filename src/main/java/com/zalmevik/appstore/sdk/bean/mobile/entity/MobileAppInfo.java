/*
 * A serializable data holder for one store entry that, depending on its display type, may also
 * stand for a topic, banner, tag group or other list item, and can nest further entries of the
 * same class. Fields are filled one by one through setters, and getters return them unchanged,
 * except the list getters, which replace a null list with a new empty ArrayList and keep it so
 * later reads and edits see that same list. The int constants are named values whose labels match
 * the infoType, cornerType, urltype and prizeFlag fields. Nothing is validated, so any int or null
 * is stored as given.
 */
package com.zalmevik.appstore.sdk.bean.mobile.entity;

import android.content.pm.PackageInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 实体类： 手机应用详情
 */
public class MobileAppInfo implements Serializable {
	/**
	 * Java serialization compares this value when reading an instance back; changing it makes
	 * previously serialized objects fail with InvalidClassException, while adding fields under the
	 * same value leaves them readable, with the new fields at their defaults.
	 */
	private static final long serialVersionUID = 4908228657847289542L;

	// 显示类型：专题
	public static final int INFO_TYPE_TOPIC = 1;
	// 显示类型：App/Snapp
	public static final int INFO_TYPE_APP = 0;
	// 显示类型：Snapp 大图
	public static final int INFO_TYPE_APP_BIGPIC = 2;
	// 显示类型：Snapp 列表
	public static final int INFO_TYPE_LIST_SNAPPEA = 3;
	// 显示类型：url 列表
	public static final int INFO_TYPE_LIST_URL = 4;
	// 显示类型：Wings 列表
	public static final int INFO_TYPE_LIST_WINGS = 5;
	
	// 资讯注入数据
	public static final int INFO_TYPE_NEWS = 101;
	

	// 显示类型：DeepLink
	public static final int INFO_TYPE_DEEPLINK = 6;
	// 显示类型：热词
	public static final int INFO_TYPE_HOTWORDS = 7;
	// 显示类型：礼包专题
	public static final int INFO_TYPE_GIFTTOPIC = 8;
	// 福利中心
	public static final int INFO_TYPE_BENIFITS = 9;
	// 京东大奖
	public static final int INFO_TYPE_AWARD = 10;
	// 京东大奖-活动
	public static final int INFO_TYPE_AWARD_ACTIVITY = 11;

	// 优惠劵-活动
	public static final int INFO_TYPE_COUPON_ACTIVITY = 12;

	// 首页Banner
	public static final int INFO_TYPE_BANNER = 13;
	
	// 搜索Tag
	public static final int INFO_TYPE_TAGS = 14;
	
	//总的频道
	public static final int INFO_TYPE_CHANNEL = 15;
	
	/**
	 * These continue the display-type numbers, which run 0 to 19 apart from INFO_TYPE_NEWS at 101;
	 * a new type needs a value not already used here, or two types can no longer be told apart in
	 * infoType.
	 */
	public static final int INFO_TYPE_CATEGORY_ALL = 16;
	public static final int INFO_TYPE_CATEGORY_APP = 17;
	public static final int INFO_TYPE_CATEGORY_GAME = 18;
	public static final int INFO_TYPE_SORT = 19;
	


	/** 角标-无 */
	public static final int CORNER_TYPE_NONE = 0;
	/** 角标-New */
	public static final int CORNER_TYPE_NEW = 1;
	/** 角标-HOT */
	public static final int CORNER_TYPE_HOT = 2;
	/** 角标-月最推荐 */
	public static final int CORNER_TYPE_FIRST = 3;
	/** 角标-礼包 */
	public static final int CORNER_TYPE_GIFT = 4;

	/** 链接类型-普通连接 */
	private static final int URL_TYPE_COMMON = 0;
	/** 链接类型-快应用链接 */
	public static final int URL_TYPE_QUICKAPP = 1;

	/** 奖品标识-没有奖品 */
	private static final int PRIZE_FLAG_TYPE_NO = 0;
	/** 奖品标识-有奖品 */
	public static final int PRIZE_FLAG_TYPE_HAVE = 1;

	/**
	 * Stays 0 until setId is called; toString prints it first.
	 */
	private long id;

	/**
	 * Declared as ArrayList rather than List, so setScreenShots accepts only an ArrayList, while
	 * the other list fields take any List.
	 */
	private ArrayList<String> screenShots;
	
	private String privacyProtocolLink;
	
	/**
	 * Held as one String, not a list, so any splitting into separate permissions happens outside
	 * this class.
	 */
	private String permissions;		// 应用权限说明

	/** 优惠券：活动剩余时间 */
	private long activitylefttime;

	public String getPermissions() {
		return permissions;
	}

	public void setPermissions(String permissions) {
		this.permissions = permissions;
	}

	public String getPrivacyProtocolLink() {
		return privacyProtocolLink;
	}

	public void setPrivacyProtocolLink(String privacyProtocolLink) {
		this.privacyProtocolLink = privacyProtocolLink;
	}

	public long getActivitylefttime() {
		return activitylefttime;
	}

	public void setActivitylefttime(long activitylefttime) {
		this.activitylefttime = activitylefttime;
	}

	/**
	 * Starts false; only setIfcanexpand changes it.
	 */
	private boolean ifcanexpand = false;

	/** 首页频道列表显示类型 */
	private int displayType;

	public int getDisplayType() {
		return displayType;
	}

	public void setDisplayType(int displayType) {
		this.displayType = displayType;
	}

	/**
	 * Lazy getter: on a fresh object displayAppList is null, so the first call stores and returns
	 * an empty list; adding one entry and calling again returns that same list with size 1, and
	 * after setDisplayAppList(null) the next call makes a new empty list.
	 */
	public List<MobileAppInfo> getDisplayAppList() {
		if (displayAppList == null) {
			displayAppList = new ArrayList<MobileAppInfo>();
		}
		return displayAppList;
	}

	/**
	 * Stores the given reference itself, so later changes the caller makes to that list show
	 * through this object.
	 */
	public void setDisplayAppList(List<MobileAppInfo> displayAppList) {
		this.displayAppList = displayAppList;
	}

	/** 截图宽度 */
	private int screenShotWidth;
	/** 截图高度 */
	private int screenShotHeight;

	public int getScreenShotWidth() {
		return screenShotWidth;
	}

	public void setScreenShotWidth(int screenShotWidth) {
		this.screenShotWidth = screenShotWidth;
	}

	public int getScreenShotHeight() {
		return screenShotHeight;
	}

	public void setScreenShotHeight(int screenShotHeight) {
		this.screenShotHeight = screenShotHeight;
	}

	/** 是否有礼包 */
	private boolean isHasGift = false;

	/**
	 * The getter isHasGift and setter setHasGift both map to the bean property hasGift, so
	 * bean-based tools see one read-write property.
	 */
	public boolean isHasGift() {
		return isHasGift;
	}

	public void setHasGift(boolean isHasGift) {
		this.isHasGift = isHasGift;
	}

	/** 收藏的ID */
	private long favoriteId;

	/**
	 * Plain long, 0 until set; isFavorited is a separate flag and is not derived from this id.
	 */
	public long getFavoriteId() {
		return favoriteId;
	}

	public void setFavoriteId(long favoriteId) {
		this.favoriteId = favoriteId;
	}

	/** 判断是否已收藏 */
	private boolean isFavorited = false;
	/** 是否是预约应用 */
	private boolean isAppointmentApp;
	private String appointmentUrl;
	private String recommendvideourl; //"视频下载链接"

	/**
	 * Set only through setAppointmentCount; nothing here ties it to isAppointmentApp.
	 */
	private long appointmentCount; // 预约数
	private long appointmentPublishDate; // 预约准确的发布时间

	/** 显示奖品标识:0=没奖品；1=有奖品 */
	private int prizeFlag = PRIZE_FLAG_TYPE_NO;

	/** 版本号 */
	private int version;

	/**
	 * A separate int from versionCode and versionName; none of the three is derived from another.
	 */
	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	/** 服务提供商 */
	private String serviceProvider;
	private String recommendPic;

	public String getServiceProvider() {
		return serviceProvider;
	}

	public void setServiceProvider(String serviceProvider) {
		this.serviceProvider = serviceProvider;
	}

	// 包增量升级
	/**
	 * 包增量升级 -- 补丁包的Md5
	 * 
	 */
	private String patchMd5;

	/**
	 * 包增量升级 -- 补丁包下载地址
	 * 
	 */
	private String patchUrl;

	/**
	 * 包增量升级 -- 补丁包大小
	 * 
	 */
	private long patchFileSize;

	/**
	 * 包增量升级 -- 目标位置apk的补丁序号
	 * 
	 */
	private long targetApkPatchVersion;

	/**
	 * 包增量升级 -- 目标位置apk的包信息
	 * 
	 */
	private PackageInfo packageInfo;

	/**
	 * 包增量升级 -- 本地旧版本apk文件md5值
	 * 
	 */
	private String diffoldapkfilemd5;

	/** 精彩Banner：附加消息 */
	private String attachdata;

	/** FORM主题：名字 */
	private String forumName;

	/** FORM主题：链接 */
	private String forumUrl;

	/** FORM主题：标签 */
	private String tagname;

	/** 关联标签 */
	private List<MobileAppInfo> tagsAppInfo;

	/** 搜索热词 */
	private String hotwords;

	/**
	 * getTagname/setTagname and getTagName/setTagName read and write the same tagname field, so a
	 * value set through either pair is returned by both getters.
	 */
	public String getTagname() {
		return tagname;
	}

	public void setTagname(String tagname) {
		this.tagname = tagname;
	}

	public long getAppointmentCount() {
		return appointmentCount;
	}

	public void setAppointmentCount(long appointmentCount) {
		this.appointmentCount = appointmentCount;
	}

	public long getAppointmentPublishDate() {
		return appointmentPublishDate;
	}

	public void setAppointmentPublishDate(long appointmentPublishDate) {
		this.appointmentPublishDate = appointmentPublishDate;
	}

	public String getRecommendvideourl() {
		return recommendvideourl;
	}

	public void setRecommendvideourl(String recommendvideourl) {
		this.recommendvideourl = recommendvideourl;
	}

	/**
	 * Same lazy pattern as getDisplayAppList: a null field becomes a stored empty list on first
	 * read.
	 */
	public List<MobileAppInfo> getTagsAppInfo() {
		if (tagsAppInfo == null) {
			tagsAppInfo = new ArrayList<MobileAppInfo>();
		}
		return tagsAppInfo;
	}

	public void setTagsAppInfo(List<MobileAppInfo> tagsAppInfo) {
		this.tagsAppInfo = tagsAppInfo;
	}

	/**
	 * Reads bannersAppInfo, which is declared further down; Java fields are visible in every
	 * method regardless of declaration order.
	 */
	public List<MobileAppInfo> getBannersAppInfo() {
		if (bannersAppInfo == null) {
			bannersAppInfo = new ArrayList<MobileAppInfo>();
		}
		return bannersAppInfo;
	}

	public void setBannersAppInfo(List<MobileAppInfo> bannersAppInfo) {
		this.bannersAppInfo = bannersAppInfo;
	}

	private List<MobileAppInfo> bannersAppInfo;

	public String getAttachdata() {
		return attachdata;
	}

	public void setAttachdata(String attachdata) {
		this.attachdata = attachdata;
	}

	/**
	 * patchMd5, patchUrl, patchFileSize, targetApkPatchVersion and diffoldapkfilemd5 are
	 * independent fields; no method here checks them against each other or against md5Sign.
	 */
	public String getPatchMd5() {
		return patchMd5;
	}

	public void setPatchMd5(String patchMd5) {
		this.patchMd5 = patchMd5;
	}

	public String getPatchUrl() {
		return patchUrl;
	}

	public void setPatchUrl(String patchUrl) {
		this.patchUrl = patchUrl;
	}

	public long getPatchFileSize() {
		return patchFileSize;
	}

	public void setPatchFileSize(long patchFileSize) {
		this.patchFileSize = patchFileSize;
	}

	public long getTargetApkPatchVersion() {
		return targetApkPatchVersion;
	}

	public void setTargetApkPatchVersion(long targetApkPatchVersion) {
		this.targetApkPatchVersion = targetApkPatchVersion;
	}

	/**
	 * Holds an Android PackageInfo by reference; null until setPackageInfo is called.
	 */
	public PackageInfo getPackageInfo() {
		return packageInfo;
	}

	public void setPackageInfo(PackageInfo packageInfo) {
		this.packageInfo = packageInfo;
	}

	public String getDiffoldapkfilemd5() {
		return diffoldapkfilemd5;
	}

	public void setDiffoldapkfilemd5(String diffoldapkfilemd5) {
		this.diffoldapkfilemd5 = diffoldapkfilemd5;
	}

	public String getTagName() {
		return tagname;
	}

	public void setTagName(String tagname) {
		this.tagname = tagname;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Defaults to 0, which equals INFO_TYPE_APP, so an entry whose type was never set reads as
	 * that type.
	 */
	public int getInfoType() {
		return infoType;
	}

	public void setInfoType(int infoType) {
		this.infoType = infoType;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * An int, while id and the counts in this class are long.
	 */
	public int getDeveloperId() {
		return developerId;
	}

	public void setDeveloperId(int developerId) {
		this.developerId = developerId;
	}

	public String getDeveloperName() {
		return developerName;
	}

	public void setDeveloperName(String developerName) {
		this.developerName = developerName;
	}

	public long getDownloadNumber() {
		return downloadNumber;
	}

	public void setDownloadNumber(long downloadNumber) {
		this.downloadNumber = downloadNumber;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	/**
	 * A long, unlike the int version field.
	 */
	public long getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(long versionCode) {
		this.versionCode = versionCode;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/**
	 * Lazy getter as for displayAppList; setScreenShots(null) lets the next call create a fresh
	 * empty ArrayList.
	 */
	public ArrayList<String> getScreenShots() {
		if (screenShots == null) {
			screenShots = new ArrayList<String>();
		}
		return screenShots;
	}

	public void setScreenShots(ArrayList<String> screenShots) {
		this.screenShots = screenShots;
	}

	public long getPackageSize() {
		return packageSize;
	}

	public void setPackageSize(long packageSize) {
		this.packageSize = packageSize;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getMd5Sign() {
		return md5Sign;
	}

	public void setMd5Sign(String md5Sign) {
		this.md5Sign = md5Sign;
	}

	/**
	 * Lazy getter: returns a stored empty list when labels was never set.
	 */
	public List<String> getLabels() {
		if (labels == null) {
			labels = new ArrayList<String>();
		}
		return labels;
	}

	public void setLabels(List<String> labels) {
		this.labels = labels;
	}

	public String getReleaseNotes() {
		return releaseNotes;
	}

	public void setReleaseNotes(String releaseNotes) {
		this.releaseNotes = releaseNotes;
	}

	/**
	 * Lazy getter over the list of AppScanInfo entries.
	 */
	public ArrayList<AppScanInfo> getAppScanInfos() {
		if (appScanInfos == null) {
			appScanInfos = new ArrayList<AppScanInfo>();
		}
		return appScanInfos;
	}

	public void setAppScanInfos(ArrayList<AppScanInfo> appScanInfos) {
		this.appScanInfos = appScanInfos;
	}

	/**
	 * This scanResult is a field of its own; it is not computed from the AppScanInfo entries in
	 * appScanInfos.
	 */
	public String getScanResult() {
		return scanResult;
	}

	public void setScanResult(String scanResult) {
		this.scanResult = scanResult;
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	/**
	 * owner and realOwner are two unrelated ints; setting one leaves the other as it was.
	 */
	public int getOwner() {
		return owner;
	}

	public void setOwner(int owner) {
		this.owner = owner;
	}

	/**
	 * Not checked against the CORNER_TYPE constants, so any int is stored.
	 */
	public int getCornerType() {
		return cornerType;
	}

	public void setCornerType(int cornerType) {
		this.cornerType = cornerType;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getIntroductvideocoverurl() {
		return introductvideocoverurl;
	}

	public void setIntroductvideocoverurl(String introductvideocoverurl) {
		this.introductvideocoverurl = introductvideocoverurl;
	}

	public String getIntroductvideourl() {
		return introductvideourl;
	}

	public void setIntroductvideourl(String introductvideourl) {
		this.introductvideourl = introductvideourl;
	}

	public String getRecommendPic() {
		return recommendPic;
	}

	public void setRecommendPic(String recommendPic) {
		this.recommendPic = recommendPic;
	}

	public long getCommentTimes() {
		return commentTimes;
	}

	public void setCommentTimes(long commentTimes) {
		this.commentTimes = commentTimes;
	}

	/**
	 * Lazy getter; giftNum is stored apart and does not follow the size of this list.
	 */
	public List<MobileGiftInfo> getGiftInfos() {
		if (giftInfos == null) {
			giftInfos = new ArrayList<MobileGiftInfo>();
		}
		return giftInfos;
	}

	public void setGiftInfos(List<MobileGiftInfo> giftInfos) {
		this.giftInfos = giftInfos;
	}

	public String getRecommendDesc() {
		return recommendDesc;
	}

	public void setRecommendDesc(String recommendDesc) {
		this.recommendDesc = recommendDesc;
	}

	/**
	 * Starts at PRIZE_FLAG_TYPE_NO, which is 0, until changed.
	 */
	public int getPrizeFlag() {
		return prizeFlag;
	}

	public void setPrizeFlag(int prizeFlag) {
		this.prizeFlag = prizeFlag;
	}

	/**
	 * Lazy getter for the nested wingsAppInfo entries.
	 */
	public List<MobileAppInfo> getWingsAppInfo() {
		if (wingsAppInfo == null) {
			wingsAppInfo = new ArrayList<MobileAppInfo>();
		}
		return wingsAppInfo;
	}

	public void setWingsAppInfo(List<MobileAppInfo> wingsAppInfo) {
		this.wingsAppInfo = wingsAppInfo;
	}

	/**
	 * Not created lazily, so this returns null until setPrizeInfo is called.
	 */
	public MobilePrizeInfo getPrizeInfo() {
		return prizeInfo;
	}

	public void setPrizeInfo(MobilePrizeInfo prizeInfo) {
		this.prizeInfo = prizeInfo;
	}

	public int getRealOwner() {
		return realOwner;
	}

	public void setRealOwner(int realOwner) {
		this.realOwner = realOwner;
	}

	public String getSignatureSignMd5() {
		return signatureSignMd5;
	}

	public void setSignatureSignMd5(String signatureSignMd5) {
		this.signatureSignMd5 = signatureSignMd5;
	}

	/**
	 * starttime and expiretime are stored as given; nothing checks that one comes before the
	 * other.
	 */
	public long getStarttime() {
		return starttime;
	}

	public void setStarttime(long starttime) {
		this.starttime = starttime;
	}

	public long getExpiretime() {
		return expiretime;
	}

	public void setExpiretime(long expiretime) {
		this.expiretime = expiretime;
	}

	/**
	 * The list getters above also read fields declared from here on.
	 */
	private int infoType; // 显示类型

	private String name; // 应用/游戏名称

	private int developerId; // 开发者ID

	private String developerName; // 开发者名称

	private long downloadNumber; // 下载量

	private String versionName; // 版本号
	/**
	 * Same comment text as versionName, but this holds a long, not text.
	 */
	private long versionCode; // 版本号
	private String packageName; // 包名

	private long packageSize; // 包大小

	private String description; // 应用/游戏描述
	private String downloadUrl; // APK下载链接
	private String md5Sign; // MD5校验码
	private String releaseNotes; // 更新说明

	/**
	 * Plain int, 0 until set; no range check.
	 */
	private int grade;

	/**
	 * Read and written through getGiftNum and setGiftNum, kept apart from giftInfos.
	 */
	private int giftNum;

	/**
	 * 给服务添加 - 标签信息
	 */
	private List<String> labels;

	/**
	 * 给服务添加 - 跳转的url
	 */
	private String url;

	/* 给广告添加 */
	private String deeplink;
	
	public String getDeeplink() {
		return deeplink;
	}

	public void setDeeplink(String deeplink) {
		this.deeplink = deeplink;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Defaults to 0, the same value as URL_TYPE_COMMON, so an entry whose urltype was never set
	 * carries that value.
	 */
	private int urltype;

	public int getUrltype() {
		return urltype;
	}

	public void setUrltype(int urltype) {
		this.urltype = urltype;
	}

	/**
	 * 快应用列表
	 */
	private List<MobileQuickApp> quickapplist;

	/**
	 * Only setLastUpdateTime changes this value; no method here updates it.
	 */
	private long lastUpdateTime; // 更新的时间

	/** 返回首页应用/游戏的属性 */
	private int owner; // 所属应用商店的ID，服务端显示的字段
	private int realOwner;

	/**
	 * Defaults to 0, the value of CORNER_TYPE_NONE.
	 */
	private int cornerType; // 角标类型：0=没有图标；1=new；2=hot；3=月度最佳推荐；4=礼包

	/**
	 * 签名
	 */
	private String signature;
	private String signatureSignMd5;

	/**
	 * 预约限定
	 */
	private long starttime;

	private long expiretime;

	/**
	 * Stays null until set or until getDisplayAppList creates the empty list.
	 */
	private List<MobileAppInfo> displayAppList; // 存储着 MobileAppInfo对象。

	/**
	 * 客户端的属性：木马信息扫描结果
	 */
	private ArrayList<AppScanInfo> appScanInfos;

	/**
	 * 客户端的属性：木马扫描结果
	 */
	private String scanResult;

	/**
	 * 专题信息属性
	 */
	private String iconUrl; // "专题图标"
	private String introductvideocoverurl; // "视频封面"
	private String introductvideourl; // "视频下载链接"
	private String recommendDesc; // "专题简介"

	/**
	 * Held as an int, not a boolean, so values other than 0 and 1 are kept as they are.
	 */
	private int showrecvideo; // [视频广告属性]

	/** 是否选中 */
	private boolean mIsChecked; // 客户端属性

	
	/** 是否是游戏 */
	private boolean isGameApp = false; // 游戏信息属性

	// [广告位属性]
	private String gifIcon; // 动态icon
	private String gifPictureUrl; // 图片文件资源下载地址

	private String objecturl; // 资讯的跳转地址

	/**
	 * A long kept apart from giftInfos and the other counters.
	 */
	private long commentTimes;
	private List<MobileGiftInfo> giftInfos; // 存储着 MobileGiftInfo 信息。

	/**
	 * 增值服务
	 */
	private List<MobileAppInfo> wingsAppInfo; // 存着 App 信息。
	/**
	 * Can stay null, since getPrizeInfo does not create one.
	 */
	private MobilePrizeInfo prizeInfo; // 奖品信息

	public String getGifIcon() {
		return gifIcon;
	}

	public void setGifIcon(String gifIcon) {
		this.gifIcon = gifIcon;
	}

	public String getGifPictureUrl() {
		return gifPictureUrl;
	}

	public void setGifPictureUrl(String gifPictureUrl) {
		this.gifPictureUrl = gifPictureUrl;
	}

	public String getAppointmentUrl() {
		return appointmentUrl;
	}

	public void setAppointmentUrl(String appointmentUrl) {
		this.appointmentUrl = appointmentUrl;
	}

	public boolean isAppointmentApp() {
		return isAppointmentApp;
	}

	public void setAppointmentApp(boolean isAppointmentApp) {
		this.isAppointmentApp = isAppointmentApp;
	}

	public int getShowrecvideo() {
		return showrecvideo;
	}

	public void setShowrecvideo(int showrecvideo) {
		this.showrecvideo = showrecvideo;
	}

	public boolean isFavorited() {
		return isFavorited;
	}

	public void setFavorited(boolean isFavorited) {
		this.isFavorited = isFavorited;
	}

	public String getForumName() {
		return forumName;
	}

	public void setForumName(String forumName) {
		this.forumName = forumName;
	}

	public String getForumUrl() {
		return forumUrl;
	}

	public void setForumUrl(String forumUrl) {
		this.forumUrl = forumUrl;
	}

	public int getGiftNum() {
		return giftNum;
	}

	public void setGiftNum(int giftNum) {
		this.giftNum = giftNum;
	}

	public String getObjecturl() {
		return objecturl;
	}

	public void setObjecturl(String objecturl) {
		this.objecturl = objecturl;
	}

	/**
	 * Bean-style name isIfcanexpand maps to the property ifcanexpand.
	 */
	public boolean isIfcanexpand() {
		return ifcanexpand;
	}

	public void setIfcanexpand(boolean ifcanexpand) {
		this.ifcanexpand = ifcanexpand;
	}

	/**
	 * Maps to the field mIsChecked, so bean tools see the property as checked.
	 */
	public boolean isChecked() {
		return mIsChecked;
	}

	public void setChecked(boolean mIsChecked) {
		this.mIsChecked = mIsChecked;
	}

	/**
	 * Prints only four fields; for id 12 and name "Foo" with nothing else set it gives
	 * MobileAppInfo{id=12, name='Foo', packageName='null', iconUrl='null'}, with null strings
	 * shown as 'null' inside the quotes.
	 */
	@Override
	public String toString() {
		return "MobileAppInfo{" + "id=" + id + ", name='" + name + '\'' + ", packageName='" + packageName + '\'' + ", iconUrl='" + iconUrl + '\'' + '}';
	}

	public boolean isGameApp() {
		return isGameApp;
	}

	public void setGameApp(boolean isGameApp) {
		this.isGameApp = isGameApp;
	}

	/**
	 * Lazy getter: a null quickapplist becomes a stored empty ArrayList.
	 */
	public List<MobileQuickApp> getQuickapplist() {
		if(quickapplist == null){
			quickapplist = new ArrayList<MobileQuickApp>();
		}
		return quickapplist;
	}

	public void setQuickapplist(List<MobileQuickApp> quickapplist) {
		this.quickapplist = quickapplist;
	}

	/**
	 * A single String of hot words, not split into a list here.
	 */
	public String getHotwords() {
		return hotwords;
	}

	public void setHotwords(String hotwords) {
		this.hotwords = hotwords;
	}

	
}
