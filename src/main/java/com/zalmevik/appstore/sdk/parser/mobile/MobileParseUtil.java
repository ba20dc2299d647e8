/*
 * Turns JSON from the app store server into SDK bean objects, working either from a parsed
 * JSONObject or from a raw response string. getMobileAppInfo is the core step. It copies flat
 * fields, then calls itself for each nested app array, and the reply builders call it for their
 * list entries, keeping only apps that AppFilterUtil.isLocalSupportType accepts. The three reply
 * builders share one envelope pattern: keep the raw text, record resultcode as the status, then
 * take either an error branch or a data branch depending on whether an errorcode key exists.
 * Lookups use the opt accessors, so missing keys yield empty strings, zeros or false instead of
 * exceptions, and the string-based builders catch anything else and return what was filled so far.
 * All methods are static and share no mutable state, so call order does not matter.
 */
package com.zalmevik.appstore.sdk.parser.mobile;

import android.text.TextUtils;
import android.util.Log;

import com.zalmevik.appstore.sdk.bean.global.ErrorData;
import com.zalmevik.appstore.sdk.bean.mobile.MobileAboutActivityReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileAppListReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileCouponDetailReply;
import com.zalmevik.appstore.sdk.bean.mobile.entity.AppScanInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileCommentInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileCouponDetailInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileGiftInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobilePrizeInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileQuickApp;
import com.zalmevik.appstore.sdk.bean.mobile.entity.SystemInfo;
import com.zalmevik.appstore.sdk.parser.JsonParseUtil;
import com.zalmevik.appstore.sdk.util.SDKUtil;
import com.zalmevik.hiphone.base.util.AppFilterUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析JSON工具类
 */
public class MobileParseUtil {

    /**
     * Envelope keys shared by the three reply builders: resultcode becomes the status string, and
     * the presence of errorcode selects the error branch.
     */
    private static final String mTagErrorCode            = "errorcode";
    private static final String mTagErrorDesc            = "errordesc";
    private static final String mTagResultcode           = "resultcode";

    /**
     * Keys read from individual objects. Lookups are case-sensitive, so pairs such as startTime
     * and starttime, or lastupdatetime and lastupdatedtime, are different fields; each method
     * reads exactly the constant named at its call site.
     */
    private static final String objecttype               = "objecttype";
    private static final String objectname               = "objectname";
    private static final String downloadurl              = "downloadurl";
    private static final String lastupdatetime           = "lastupdatetime";
    private static final String poster                   = "poster";
    private static final String packagename              = "packagename";
    private static final String pictureurl               = "pictureurl";
    private static final String versioncode              = "versioncode";
    private static final String objectscore              = "objectscore";
    private static final String versionname              = "versionname";
    private static final String objectid                 = "objectid";
    private static final String objectsize               = "objectsize";
    private static final String commentid                = "commentid";
    private static final String commenttime              = "commenttime";
    private static final String comment                  = "comment";
    private static final String upnum                    = "upnum";
    private static final String upflag                   = "upflag";
    private static final String replynum                 = "replynum";
    private static final String userscore                = "userscore";
    private static final String username                 = "username";
    private static final String userpictureurl           = "userpictureurl";
    private static final String giftid                   = "giftid";
    private static final String giftname                 = "giftname";
    private static final String giftbrife                = "giftbrife";
    private static final String giftdesc                 = "giftdesc";
    private static final String starttime                = "starttime";
    private static final String expiretime               = "expiretime";
    private static final String giftinstruction          = "giftinstruction";
    private static final String appname                  = "appname";
    private static final String gificon                  = "gificon";
    private static final String gifpictureurl            = "gifpictureurl";
    private static final String releasenote              = "releasenote";
    private static final String totalnum                 = "totalnum";
    private static final String packagedesc              = "packagedesc";
    private static final String groupnum                 = "groupnum";
    private static final String giftcode                 = "giftcode";
    private static final String giftmark                 = "giftmark";
    private static final String attachdata               = "attachdata";
    private static final String collectid                = "collectid";
    private static final String collectionflag           = "collectionflag";
    private static final String recommedpic              = "recommedpic";
    private static final String cutpictureurl            = "cutpictureurl";
    private static final String labelname                = "labelname";
    private static final String cutpictures              = "cutpictures";
    private static final String labelinfo                = "labelinfo";
    private static final String objectdesc               = "objectdesc";
    private static final String commenttimes             = "commenttimes";
    private static final String downloadtimes            = "downloadtimes";
    private static final String recommenddesc            = "recommenddesc";
    private static final String tagname                  = "tagname";
    private static final String prizeflag                = "prizeflag";
    private static final String realowner                = "realowner";
    private static final String developername            = "developername";
    private static final String objectmd5                = "objectmd5";
    private static final String objectpicurl             = "objectpicurl";
    private static final String startTime                = "startTime";
    private static final String endTime                  = "endTime";
    private static final String prizeinfo                = "prizeinfo";
    private static final String prizedesc                = "prizedesc";
    private static final String prizename                = "prizename";
    private static final String prizestarttime           = "prizestarttime";
    private static final String prizeendtime             = "prizeendtime";
    private static final String prizeid                  = "prizeid";
    private static final String urltype                  = "urltype";
    private static final String url                      = "url";
    private static final String signmd5                  = "signmd5";
    private static final String paramcode                = "paramcode";
    private static final String paramvalue               = "paramvalue";
    private static final String diffapkmd5               = "diffapkmd5";
    private static final String diffapkfileurl           = "diffapkfileurl";
    private static final String diffapkfilesize          = "diffapkfilesize";
    private static final String diffversioncode          = "diffversioncode";
    private static final String connerflag               = "connerflag";
    private static final String version                  = "version";
    private static final String serviceprovider          = "serviceprovider";
    private static final String giftInfo                 = "giftInfo";
    private static final String wingslists               = "wingslists";
    private static final String contextdata              = "contextdata";
    /**
     * Key of the object that holds the coupon detail payload; in this class only
     * getMobileCouponDetailReply reads it.
     */
    private static final String dataBean                 = "data";
    private static final String recommendvideourl        = "recommendvideourl";
    private static final String showrecvideo             = "showrecvideo";
    private static final String introductvideourl        = "introductvideourl";
    private static final String introductvideocoverurl   = "introductvideocoverurl";
    private static final String owner                    = "owner";
    private static final String forumurl                 = "forumurl";
    private static final String forumname                = "forumname";
    private static final String lastupdatedtime          = "lastupdatedtime";
    private static final String permissions              = "permissions";
    private static final String groupname                = "groupname";
    private static final String gameflag                 = "gameflag";
    private static final String isappointmentapp         = "isappointmentapp";
    private static final String appointmenturl           = "appointmenturl";
    private static final String appointmentpublishdate   = "appointmentpublishdate";
    private static final String appointmentcount         = "appointmentcount";
    private static final String diffoldapkfilemd5        = "diffoldapkfilemd5";
    private static final String hotwords                 = "hotwords";
    /**
     * Array of app objects read by all three reply builders; the coupon detail reads it inside the
     * data object, the other two read it at the top level.
     */
    private static final String objectlists               = "objectlists";
    private static final String objectsign               = "objectsign";
    private static final String device                   = "device";
    private static final String replyflag                = "replyflag";
    private static final String displaytype              = "displaytype";
    private static final String giftnum                  = "giftnum";
    private static final String activitylefttime         = "activitylefttime";
    private static final String objecturl                = "objecturl";
    private static final String width                    = "width";
    private static final String height                   = "height";
    private static final String scanresultinfo           = "scanresultinfo";
    private static final String scanresult               = "scanresult";
    private static final String partnerInfos             = "partnerInfos";
    private static final String partnericon              = "partnericon";
    private static final String partnerdesc              = "partnerdesc";
    private static final String deeplink                 = "deeplink";
    private static final String privacyProtocolLink      = "privacyProtocolLink";
    private static final String ifgiftapp                = "ifgiftapp";
    private static final String ifcanexpand              = "ifcanexpand";


    /**
     * Builds one app record and returns null only for a null argument; an empty object yields a
     * record with empty strings, zero numbers and empty lists. Nested app arrays are parsed by
     * recursion, so each nested entry can carry nested lists of its own, as deep as the JSON goes.
     */
    public static MobileAppInfo getMobileAppInfo(JSONObject obj) {

        if (null == obj) {
            return null;
        }

        MobileAppInfo mobileAppInfo = new MobileAppInfo();

        mobileAppInfo.setIconUrl(obj.optString(pictureurl));
        mobileAppInfo.setName(obj.optString(objectname));
        mobileAppInfo.setId(obj.optLong(objectid));
        mobileAppInfo.setPackageSize(obj.optLong(objectsize));
        // optDouble gives NaN for a missing or non-numeric score, and casting NaN to int gives 0,
        // so a missing score ends up as grade 0.
        double grade = obj.optDouble(objectscore);
        // The score is doubled and truncated so that half points fit in an int: 4.5 becomes 9, 3.7
        // becomes 7 (7.4 cut toward zero), and 0 stays 0.
        mobileAppInfo.setGrade((int) (grade * 2));
        mobileAppInfo.setDescription(obj.optString(objectdesc));
        mobileAppInfo.setDownloadNumber(obj.optLong(downloadtimes));
        mobileAppInfo.setDownloadUrl(obj.optString(downloadurl));
        mobileAppInfo.setPackageName(obj.optString(packagename));
        // The version code is read as a long here, while getMobileCommentInfo reads the same key
        // as an int.
        mobileAppInfo.setVersionCode(obj.optLong(versioncode));
        mobileAppInfo.setVersionName(obj.optString(versionname));
        mobileAppInfo.setDeveloperName(obj.optString(developername));
        mobileAppInfo.setPermissions(obj.optString(permissions));
        mobileAppInfo.setPrivacyProtocolLink(obj.optString(privacyProtocolLink));
        mobileAppInfo.setInfoType(obj.optInt(objecttype));
        mobileAppInfo.setReleaseNotes(obj.optString(releasenote));
        mobileAppInfo.setOwner(obj.optInt(owner));
        mobileAppInfo.setLastUpdateTime(obj.optLong(lastupdatedtime));
        mobileAppInfo.setCornerType(obj.optInt(connerflag));
        mobileAppInfo.setSignature(obj.optString(objectsign));
        mobileAppInfo.setMd5Sign(obj.optString(objectmd5));
        // Any non-zero collectionflag counts as favourited, while gameflag, isappointmentapp and
        // ifcanexpand below must equal exactly 1; a value of 2 therefore sets favourited but not
        // game.
        mobileAppInfo.setFavorited(obj.optInt(collectionflag) != 0);
        mobileAppInfo.setFavoriteId(obj.optLong(collectid));
        mobileAppInfo.setRecommendPic(obj.optString(recommedpic));
        mobileAppInfo.setCommentTimes(obj.optLong(commenttimes));
        mobileAppInfo.setRecommendDesc(obj.optString(recommenddesc));
        mobileAppInfo.setTagName(obj.optString(tagname));
        mobileAppInfo.setPrizeFlag(obj.optInt(prizeflag));
        mobileAppInfo.setRealOwner(obj.optInt(realowner));
        mobileAppInfo.setPatchMd5(obj.optString(diffapkmd5));
        mobileAppInfo.setPatchUrl(obj.optString(diffapkfileurl));
        mobileAppInfo.setPatchFileSize(obj.optLong(diffapkfilesize));
        mobileAppInfo.setTargetApkPatchVersion(obj.optLong(diffversioncode));
        mobileAppInfo.setVersion(obj.optInt(version));
        mobileAppInfo.setServiceProvider(obj.optString(serviceprovider));
        mobileAppInfo.setAttachdata(obj.optString(attachdata));
        mobileAppInfo.setForumName(obj.optString(forumname));
        mobileAppInfo.setForumUrl(obj.optString(forumurl));
        mobileAppInfo.setIntroductvideocoverurl(obj.optString(introductvideocoverurl));
        mobileAppInfo.setIntroductvideourl(obj.optString(introductvideourl));
        mobileAppInfo.setShowrecvideo(obj.optInt(showrecvideo));
        mobileAppInfo.setRecommendvideourl(obj.optString(recommendvideourl));
        mobileAppInfo.setGifIcon(obj.optString(gificon));
        // Writes a debug log line with the gif icon on every call, nested calls included.
        Log.d("mainai", "getMobileAppInfo: " + mobileAppInfo.getGifIcon());
        mobileAppInfo.setGifPictureUrl(obj.optString(gifpictureurl));
        mobileAppInfo.setDisplayType(obj.optInt(displaytype));
        mobileAppInfo.setGameApp(obj.optInt(gameflag) == 1);
        mobileAppInfo.setAppointmentApp(obj.optInt(isappointmentapp) == 1);
        mobileAppInfo.setAppointmentUrl(obj.optString(appointmenturl));
        mobileAppInfo.setAppointmentCount(obj.optLong(appointmentcount));
        mobileAppInfo.setAppointmentPublishDate(obj.optLong(appointmentpublishdate));
        mobileAppInfo.setSignatureSignMd5(obj.optString(signmd5));
        // optBoolean accepts only a JSON boolean or the text true or false, so a numeric 1 falls
        // back to false, unlike the int flags around it.
        mobileAppInfo.setHasGift(obj.optBoolean(ifgiftapp));
        mobileAppInfo.setUrltype(obj.optInt(urltype));
        mobileAppInfo.setDeeplink(obj.optString(deeplink));
        mobileAppInfo.setIfcanexpand(obj.optInt(ifcanexpand) == 1);
        mobileAppInfo.setDiffoldapkfilemd5(obj.optString(diffoldapkfilemd5));
        mobileAppInfo.setHotwords(obj.optString(hotwords));
        mobileAppInfo.setUrl(obj.optString(url));
        mobileAppInfo.setGiftNum(obj.optInt(giftnum));
        mobileAppInfo.setActivitylefttime(obj.optLong(activitylefttime));
        mobileAppInfo.setObjecturl(obj.optString(objecturl));

        // Screenshot URLs keep array order. An element that is not an object is skipped, so
        // positions can shift relative to the source array, and an object without cutpictureurl
        // adds an empty string.
        JSONArray cutPictureJsonArray = obj.optJSONArray(cutpictures);
        if (null != cutPictureJsonArray) {
            for (int i = 0; i < cutPictureJsonArray.length(); ++i) {
                JSONObject cutPicJsonObject = cutPictureJsonArray
                        .optJSONObject(i);
                if (null != cutPicJsonObject) {
                    mobileAppInfo.getScreenShots().add(
                            cutPicJsonObject.optString(cutpictureurl));
                    //截图的规格设定在第一张  和 APP详情的width height对应
                    if (0 == i) {
                        // The size is read from the app object itself, not from the screenshot
                        // entry, and only when element 0 is an object; if that first element is
                        // skipped, width and height are not set by this loop.
                        mobileAppInfo.setScreenShotWidth(obj.optInt(width));
                        mobileAppInfo.setScreenShotHeight(obj.optInt(height));
                    }
                }
            }
        }

        // Label names are collected in order; non-object elements are skipped, and an object
        // without labelname adds an empty string.
        JSONArray labelJsonArray = obj.optJSONArray(labelinfo);
        if (null != labelJsonArray) {
            for (int i = 0; i < labelJsonArray.length(); ++i) {
                JSONObject labelJsonObject = labelJsonArray.optJSONObject(i);
                if (null != labelJsonObject) {
                    mobileAppInfo.getLabels().add(labelJsonObject.optString(labelname));
                }
            }
        }

        // The scan block is optional. When present, its overall result is stored and each partner
        // object becomes an AppScanInfo, with the logo from partnericon and the text from
        // partnerdesc.
        JSONObject scanResultJson = obj.optJSONObject(scanresultinfo);
        if (null != scanResultJson) {
            mobileAppInfo.setScanResult(scanResultJson.optString(scanresult));
            JSONArray scanInfosJson = scanResultJson.optJSONArray(partnerInfos);
            if (null != scanInfosJson) {
                for (int i = 0; i < scanInfosJson.length(); ++i) {
                    JSONObject scanInfoJson = scanInfosJson.optJSONObject(i);
                    if (null != scanInfoJson) {
                        AppScanInfo appScanInfo = new AppScanInfo();
                        appScanInfo.setScanerLogo(scanInfoJson.optString(partnericon));
                        appScanInfo.setScanResult(scanInfoJson.optString(partnerdesc));
                        mobileAppInfo.getAppScanInfos().add(appScanInfo);
                    }
                }
            }
        }


        // Gift entries go through getMobileGiftInfo. Inside the loop the local name giftInfo
        // refers to the array element; the key constant of the same name is only used in the
        // optJSONArray call here.
        JSONArray giftJsonArray = obj.optJSONArray(giftInfo);
        if (null != giftJsonArray) {
            for (int j = 0; j < giftJsonArray.length(); ++j) {
                JSONObject giftInfo = giftJsonArray.optJSONObject(j);
                if (null != giftInfo) {
                    mobileAppInfo.getGiftInfos().add(getMobileGiftInfo(giftInfo));
                }
            }
        }

        // Each nested list from here on (wingslists, displayapplist, bannerlist, tagnavlist) is
        // parsed by calling this method again and then passed through isLocalSupportType. Entries
        // the filter rejects are dropped without notice, and the parent record is still returned.
        JSONArray wingsInfo = obj.optJSONArray(wingslists);
        if (null != wingsInfo && wingsInfo.length() > 0) {
            for (int j = 0; j < wingsInfo.length(); ++j) {
                JSONObject tempJsonObject = wingsInfo.optJSONObject(j);
                if (null != tempJsonObject) {
                    // The element is known to be non-null, so the recursive call always returns a
                    // record for the filter to judge.
                    MobileAppInfo appInfo = getMobileAppInfo(tempJsonObject);
                    if (AppFilterUtil.isLocalSupportType(appInfo)) {
                        mobileAppInfo.getWingsAppInfo().add(appInfo);
                    }
                }
            }
        }

        // 解析推广的应用
        JSONArray displayapplistJsonArray = obj
                .optJSONArray("displayapplist");
        if (null != displayapplistJsonArray
                && displayapplistJsonArray.length() > 0) {
            for (int i = 0; i < displayapplistJsonArray.length(); ++i) {
                JSONObject displayAppInfoJsonObject = displayapplistJsonArray
                        .optJSONObject(i);
                if (null != displayAppInfoJsonObject) {
                    MobileAppInfo displayAppInfo = getMobileAppInfo(displayAppInfoJsonObject);
                    if (AppFilterUtil.isLocalSupportType(displayAppInfo)) {
                        mobileAppInfo.getDisplayAppList().add(displayAppInfo);
                    }
                }
            }
        }

        // 获取应用详情页的推广应用
        JSONObject banerListJsonJObject = obj.optJSONObject("bannerinfo");
        if (null != banerListJsonJObject) {
            JSONArray banerListJsonArray = banerListJsonJObject
                    .optJSONArray("bannerlist");
            if (null != banerListJsonArray && banerListJsonArray.length() > 0) {
                for (int i = 0; i < banerListJsonArray.length(); ++i) {
                    JSONObject appInfoJSONObject = banerListJsonArray
                            .optJSONObject(i);
                    if (null != appInfoJSONObject) {
                        MobileAppInfo mobileInfo = getMobileAppInfo(appInfoJSONObject);
                        if (AppFilterUtil.isLocalSupportType(mobileInfo)) {
                            mobileAppInfo.getBannersAppInfo().add(mobileInfo);
                        }
                    }
                }
            }
        }

        // 获取应用详情页的相关标签
        JSONObject tagnavinfoJSONObject = obj
                .optJSONObject("tagnavinfo");
        if (null != tagnavinfoJSONObject) {
            JSONArray tagnavListJsonArray = tagnavinfoJSONObject
                    .optJSONArray("tagnavlist");
            if (null != tagnavListJsonArray && tagnavListJsonArray.length() > 0) {
                for (int i = 0; i < tagnavListJsonArray.length(); ++i) {
                    JSONObject appInfoJSONObject = tagnavListJsonArray
                            .optJSONObject(i);
                    if (null != appInfoJSONObject) {
                        MobileAppInfo mobileInfo = getMobileAppInfo(appInfoJSONObject);
                        if (AppFilterUtil.isLocalSupportType(mobileInfo)) {
                            mobileAppInfo.getTagsAppInfo().add(mobileInfo);
                        }
                    }
                }
            }
        }

        // 解析活动相关信息
        JSONObject prizeinfoJSONJObject = obj.optJSONObject(prizeinfo);

        // Prize info is set only when the object exists; otherwise the record keeps whatever prize
        // value a new MobileAppInfo starts with. Missing prize keys give empty text or 0.
        if (null != prizeinfoJSONJObject) {
            MobilePrizeInfo mobilePrizeInfo = new MobilePrizeInfo();
            mobilePrizeInfo.setPrizeDesc(prizeinfoJSONJObject.optString(prizedesc));
            mobilePrizeInfo.setPrizeName(prizeinfoJSONJObject.optString(prizename));
            mobilePrizeInfo.setPrizeStartTime(prizeinfoJSONJObject.optLong(prizestarttime));
            mobilePrizeInfo.setPrizeEndTime(prizeinfoJSONJObject.optLong(prizeendtime));
            mobilePrizeInfo.setPrizeId(prizeinfoJSONJObject.optLong(prizeid));
            mobileAppInfo.setPrizeInfo(mobilePrizeInfo);
        }

        // 解析快应用列表
        JSONArray quickapplistJsonArray = obj
                .optJSONArray("quickapplist");
        // Quick apps are mapped differently. Each element is turned back into JSON text and handed
        // to JsonParseUtil.getObjectFromJson with MobileQuickApp as the target, instead of being
        // read field by field through the constants here. A null result is skipped, and these
        // entries bypass the support-type filter.
        if (null != quickapplistJsonArray) {
            for (int i = 0; i < quickapplistJsonArray.length(); ++i) {
                JSONObject mobileAppInfoJsonObject = quickapplistJsonArray
                        .optJSONObject(i);
                if (null != mobileAppInfoJsonObject) {
                    MobileQuickApp mobileQuickApp = JsonParseUtil
                            .getObjectFromJson(
                                    mobileAppInfoJsonObject.toString(),
                                    MobileQuickApp.class);
                    if (null != mobileQuickApp) {
                        mobileAppInfo.getQuickapplist().add(mobileQuickApp);
                    }
                }
            }
        }

        return mobileAppInfo;
    }

    /**
     * Builds one comment record; null input gives null, and missing keys give empty strings or
     * zeros.
     */
    public static MobileCommentInfo getMobileCommentInfo(JSONObject obj) {

        if (null == obj) {
            return null;
        }
        MobileCommentInfo info = new MobileCommentInfo();

        info.setCommentId(obj.optLong(commentid));
        info.setComment(obj.optString(comment));
        info.setCommentTime(obj.optLong(commenttime));
        info.setUpNum(obj.optInt(upnum));
        info.setReplyNum(obj.optInt(replynum));
        info.setVersionName(obj.optString(versionname));
        double grade = obj.optDouble(userscore);
        // Uses the same doubling as the app grade: a user score of 3.5 becomes 7, and a missing
        // score becomes NaN, then 0.
        info.setUserScore((int) (grade * 2));
        // upflag and replyflag treat any non-zero value as true.
        info.setUp(obj.optInt(upflag) != 0);
        info.setUserPictureUrl(obj.optString(userpictureurl));
        info.setUserName(obj.optString(username));
        info.setDevice(obj.optString(device));
        info.setHasNewReply(obj.optInt(replyflag) != 0);
        info.setVersionCode(obj.optInt(versioncode));

        return info;
    }

    /**
     * Builds one gift record; getMobileAppInfo calls it for each object in the giftInfo array. It
     * returns null only for null input.
     */
    public static MobileGiftInfo getMobileGiftInfo(JSONObject obj) {
        if (null == obj) {
            return null;
        }

        MobileGiftInfo giftInfo = new MobileGiftInfo();
        giftInfo.setGiftId(obj.optLong(giftid));
        giftInfo.setGiftName(obj.optString(giftname));
        giftInfo.setGiftBrief(obj.optString(giftbrife));
        giftInfo.setGiftDesc(obj.optString(giftdesc));
        giftInfo.setGiftInstruction(obj.optString(giftinstruction));
        giftInfo.setGiftStatus(obj.optInt(giftmark));
        // Gift times use the camelCase keys startTime and endTime, not the lowercase starttime and
        // expiretime read by the coupon detail.
        giftInfo.setStartTime(obj.optLong(startTime));
        giftInfo.setEndTime(obj.optLong(endTime));
        giftInfo.setGiftCode(obj.optString(giftcode));
        giftInfo.setAppName(obj.optString(appname));
        // Two images are kept apart: objectpicurl fills the owning app's icon and pictureurl the
        // gift's own icon.
        giftInfo.setIconUrl(obj.optString(objectpicurl));
        giftInfo.setGiftIconUrl(obj.optString(pictureurl));
        return giftInfo;
    }

    /**
     * 解析系统参数的json数据
     */
    public static SystemInfo getMobileSystemInfo(JSONObject systemObj) {
        // Maps one parameter entry: paramcode becomes the code name and paramvalue the value. Null
        // input gives null; any other input returns the object, even if the catch below runs.
        if (null == systemObj) {
            return null;
        }
        SystemInfo systemInfo = new SystemInfo();
        try {
            systemInfo.setCodename(systemObj.optString(paramcode));
            systemInfo.setValue(systemObj.optString(paramvalue));
        } catch (Exception e) {
            // The exception is printed and ignored, and the record is returned with whatever was
            // set before it.
            e.printStackTrace();
        }
        return systemInfo;
    }

    /**
     * 生成"优惠券领取详情"信息
     */
    public static MobileCouponDetailReply getMobileCouponDetailReply(
            String json) {
        // The reply is created first, so every exit, including empty input and a caught exception,
        // returns a non-null object.
        MobileCouponDetailReply reply = new MobileCouponDetailReply();
        // When SDKUtil.isEmpty reports the text as empty, the reply comes back with neither
        // original data nor status.
        if (SDKUtil.isEmpty(json)) {
            return reply;
        }
        // The raw text is stored before parsing, so it is kept even if the JSON below fails to
        // parse.
        reply.setOriginalData(json);
        try {
            JSONObject jObject = new JSONObject(json);
            // A missing resultcode reads as 0, which gives the status "0".
            int resultCode = jObject.optInt(mTagResultcode);
            ErrorData errorData = null;
            // The error holder is created early for a non-zero result, but it is attached to the
            // reply only in the errorcode branch. With resultcode 5 and no errorcode, the reply
            // has status "5" and no error data.
            if (0 != resultCode) {
                errorData = new ErrorData();
            }
            reply.setStatus(String.valueOf(resultCode));

            // The error branch is chosen by a top-level "errorcode" key, not by resultcode. Its
            // absence selects the data branch even when resultcode is non-zero.
            if (jObject.has(mTagErrorCode)) {
                // optInt parses numeric text, so an errorcode of "12" becomes 12; a non-numeric
                // value becomes 0 and is stored as "0".
                int errorCode = jObject.optInt(mTagErrorCode);
                String errorDesc = jObject.optString(mTagErrorDesc);
                if (null == errorData) {
                    errorData = new ErrorData();
                }
                errorData.setErrorCode(String.valueOf(errorCode));
                errorData.setErrorName(errorDesc);
                reply.setErrorData(errorData);
            } else {
                // If data is missing or is not an object, dataJson is null, the next line throws,
                // and the outer catch returns the reply with its status set but no data.
                JSONObject dataJson = jObject.optJSONObject(dataBean);
                MobileCouponDetailInfo detailInfo = new MobileCouponDetailInfo();
                detailInfo.setObjectid(dataJson.optLong(objectid));
                detailInfo.setObjectname(dataJson.optString(objectname));
                detailInfo.setObjectdesc(dataJson.optString(objectdesc));
                detailInfo.setPictureurl(dataJson.optString(pictureurl));
                detailInfo.setActivitylefttime(dataJson.optLong(activitylefttime));
                detailInfo.setStarttime(dataJson.optLong(starttime));
                detailInfo.setExpiretime(dataJson.optLong(expiretime));

                // App entries are fully parsed and filtered the same way as the nested lists in
                // getMobileAppInfo.
                JSONArray objectListArray = dataJson.optJSONArray(objectlists);
                if (null != objectListArray && objectListArray.length() > 0) {
                    for (int i = 0; i < objectListArray.length(); ++i) {
                        JSONObject tempJsonObject = objectListArray.optJSONObject(i);
                        if (null != tempJsonObject) {
                            MobileAppInfo appInfo = getMobileAppInfo(tempJsonObject);
                            if (AppFilterUtil.isLocalSupportType(appInfo)) {
                                detailInfo.getObjectlists().add(appInfo);
                            }
                        }
                    }
                }
                // Data is attached only after all entries are parsed, so an exception partway
                // through leaves the reply without data.
                reply.setData(detailInfo);
            }
        } catch (Exception e) {
            // The exception is printed and swallowed; the caller gets the reply with the original
            // text and status, plus error data only if the errorcode branch completed.
            e.printStackTrace();
        }
        return reply;
    }


    /**
     * 生成关于优惠券的活动信息
     */
    public static MobileAboutActivityReply getMobileActivityAboutCouponReply(
            String json) {
        // Follows the same envelope steps as getMobileCouponDetailReply: a non-null reply on every
        // exit, the raw text kept, the status from resultcode, and the errorcode key choosing the
        // branch.
        MobileAboutActivityReply reply = new MobileAboutActivityReply();
        if (SDKUtil.isEmpty(json)) {
            return reply;
        }

        reply.setOriginalData(json);

        try {
            JSONObject jObject = new JSONObject(json);
            int resultCode = jObject.optInt(mTagResultcode);
            ErrorData errorData = null;
            if (0 != resultCode) {
                errorData = new ErrorData();
            }
            reply.setStatus(String.valueOf(resultCode));
            if (jObject.has(mTagErrorCode)) {
                int errorCode = jObject.optInt(mTagErrorCode);
                String errorDesc = jObject.optString(mTagErrorDesc);
                if (null == errorData) {
                    errorData = new ErrorData();
                }
                errorData.setErrorCode(String.valueOf(errorCode));
                errorData.setErrorName(errorDesc);
                reply.setErrorData(errorData);
            } else {
                // Unlike the coupon detail, objectlists is read at the top level, and each entry
                // becomes a partial MobileAppInfo. It holds only id, name, description, icon, time
                // and URL fields, not a full getMobileAppInfo parse.
                JSONArray jsonArray = jObject.optJSONArray(objectlists);
                if (null != jsonArray && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        JSONObject tempJsonObject = jsonArray.optJSONObject(i);
                        if (null != tempJsonObject) {
                            MobileAppInfo appInfo = new MobileAppInfo();
                            appInfo.setId(tempJsonObject.optLong(objectid));
                            appInfo.setName(tempJsonObject.optString(objectname));
                            appInfo.setDescription(tempJsonObject.optString(objectdesc));
                            appInfo.setIconUrl(tempJsonObject.optString(pictureurl));
                            appInfo.setActivitylefttime(tempJsonObject.optLong(activitylefttime));
                            appInfo.setObjecturl(tempJsonObject.optString(objecturl));
                            // The start time is read from the camelCase startTime key, while the
                            // expiry comes from lowercase expiretime.
                            appInfo.setStarttime(tempJsonObject.optLong(startTime));
                            appInfo.setExpiretime(tempJsonObject.optLong(expiretime));
                            // The support-type filter sees only the fields set above; infoType,
                            // for example, stays at the initial value of a new MobileAppInfo.
                            if (AppFilterUtil.isLocalSupportType(appInfo)) {
                                reply.getObjectlists().add(appInfo);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A caught exception keeps the entries already added to the reply list.
            e.printStackTrace();
        }

        return reply;
    }

    /**
     * 生成"MobileAppInfo"列表信息，也就是APP应用列表的封装类
     */
    public static MobileAppListReply getMobileAppListReply(
            String json) {
        // Uses the same envelope handling as the other two builders; the data branch fills the
        // list metadata and three app lists.
        MobileAppListReply reply = new MobileAppListReply();
        if (SDKUtil.isEmpty(json)) {
            return reply;
        }

        reply.setOriginalData(json);

        try {
            JSONObject jObject = new JSONObject(json);
            int resultCode = jObject.optInt(mTagResultcode);
            ErrorData errorData = null;
            if (0 != resultCode) {
                errorData = new ErrorData();
            }
            reply.setStatus(String.valueOf(resultCode));
            if (jObject.has(mTagErrorCode)) {
                int errorCode = jObject.optInt(mTagErrorCode);
                String errorDesc = jObject.optString(mTagErrorDesc);
                if (null == errorData) {
                    errorData = new ErrorData();
                }
                errorData.setErrorCode(String.valueOf(errorCode));
                errorData.setErrorName(errorDesc);
                reply.setErrorData(errorData);
            } else {
                // A missing totalnum or groupnum reads as 0. The list update time uses the
                // lastupdatetime key, not the lastupdatedtime key read for each app.
                reply.setTotalNum(jObject.optInt(totalnum));
                reply.setLastUpdateTime(jObject.optLong(lastupdatetime));
                reply.setPicUrl(jObject.optString(poster));
                reply.setDesc(jObject.optString(packagedesc));
                // The title defaults to packagename and is replaced by a non-empty groupname:
                // packagename A with groupname B gives B, and with an empty or missing groupname
                // it stays A.
                reply.setTitle(jObject.optString(packagename));
                String groupName = jObject.optString(groupname);
                if (!TextUtils.isEmpty(groupName)) {
                    reply.setTitle(groupName);
                }
                reply.setGroupNum(jObject.optInt(groupnum));
                reply.setServiceProvider(jObject.optString(serviceprovider));
                reply.setContextData(jObject.optString(contextdata));
                JSONArray jsonArray = jObject
                        .optJSONArray(objectlists);
                if (null != jsonArray && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        JSONObject tempJsonObject = jsonArray.optJSONObject(i);
                        if (null != tempJsonObject) {
                            // Full app entries are parsed and filtered first, and the package-only
                            // entries below are appended after them, so the list keeps that order.
                            MobileAppInfo appInfo = getMobileAppInfo(tempJsonObject);
                            if (AppFilterUtil.isLocalSupportType(appInfo)) {
                                reply.getMobileAppInfos().add(appInfo);
                            }
                        }
                    }
                }

                //一些应用列表里面只有packageName的字段
                JSONArray systemAppList = jObject.optJSONArray("systemapplist");
                if (null != systemAppList && systemAppList.length() > 0) {
                    for (int i = 0; i < systemAppList.length(); i++) {
                        // These entries are read as strings; each becomes a MobileAppInfo that
                        // holds only the package name, and they are added without the support-type
                        // filter.
                        String packageName = systemAppList.optString(i);
                        MobileAppInfo appInfo = new MobileAppInfo();
                        appInfo.setPackageName(packageName);
                        reply.getMobileAppInfos().add(appInfo);
                    }
                }


                // 获取应用列表页的推广应用
                JSONObject banerListJsonJObject = jObject
                        .optJSONObject("bannerinfo");
                // The banner and tag lists mirror the nested-list handling in getMobileAppInfo,
                // under bannerinfo.bannerlist and tagnavinfo.tagnavlist, and each goes to its own
                // reply list.
                if (null != banerListJsonJObject) {
                    JSONArray banerListJsonArray = banerListJsonJObject
                            .optJSONArray("bannerlist");
                    if (null != banerListJsonArray
                            && banerListJsonArray.length() > 0) {
                        for (int i = 0; i < banerListJsonArray.length(); ++i) {
                            JSONObject appInfoJSONObject = banerListJsonArray
                                    .optJSONObject(i);
                            if (null != appInfoJSONObject) {
                                MobileAppInfo mobileInfo = getMobileAppInfo(appInfoJSONObject);
                                if (AppFilterUtil.isLocalSupportType(mobileInfo)) {
                                    reply.getBannersAppInfos().add(mobileInfo);
                                }
                            }
                        }
                    }
                }

                // 获取应用列表页的相关标签
                JSONObject tagnavinfoJSONObject = jObject
                        .optJSONObject("tagnavinfo");
                if (null != tagnavinfoJSONObject) {
                    JSONArray tagnavListJsonArray = tagnavinfoJSONObject
                            .optJSONArray("tagnavlist");
                    if (null != tagnavListJsonArray
                            && tagnavListJsonArray.length() > 0) {
                        for (int i = 0; i < tagnavListJsonArray.length(); ++i) {
                            JSONObject appInfoJSONObject = tagnavListJsonArray
                                    .optJSONObject(i);
                            if (null != appInfoJSONObject) {
                                MobileAppInfo mobileInfo = getMobileAppInfo(appInfoJSONObject);
                                if (AppFilterUtil.isLocalSupportType(mobileInfo)) {
                                    reply.getTagsAppInfos().add(mobileInfo);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception stops parsing at the point where it occurred; metadata and list
            // entries filled before it stay in the reply.
            e.printStackTrace();
        }

        return reply;
    }

}
