/*
 * Gathers shared constants: intent actions, preference and extra keys, log-type codes, host
 * strings, status values, and an enum of button states, grouped partly in nested classes. Two
 * action names are built lazily from the running package name and cached in static fields, so they
 * depend on the first Context passed in. Apart from those two and the AppStatusDis enum, the
 * values are compile-time constants, which Java copies into every class that uses them, so
 * changing one needs those classes recompiled.
 */
package com.zalmevik.hiphone.base.util;

import android.content.Context;

public class Const {

    public static final int SDK_VERSION = 368;

    public static final String KEY_IS_QUICK_APP = "KEY_IS_QUICK_APP";//快应用页判断
    /**
     * A non-static inner class, but it holds only compile-time constants, which Java allows there,
     * so Const.InkUIStyle.A7 is read without any Const instance.
     */
    public class InkUIStyle {

        public static final String A7 = "V1.0";
    }
    public static final String ORDINARY = "ordinary";
    /**
     * Fixed intent action strings, set at compile time, unlike the two action names built from the
     * package name below.
     */
    public static final String ACTION_APPUPGRADEREPLY = "com.zalmevik.hicloud.update.appUpgradeReply";
    public static final String ACTION_UNREAD_CHANGED = "com.zalmevik.intent.unread_changed";
    public static final String KEY_UNREAD_NUMBER = "unread_number";

    /**
     * Null until getPauseTaskAction first runs, and read only through that getter.
     */
    private static String ACTION_APPSTORE_PAUSETASK = null;//getPauseTaskAction(Context context) 赋值
    private static String ACTION_APPSTORE_REFRESHSYSTEM = null;//getRefreshSystemAction(Context context) 赋值

    public static String getPauseTaskAction(Context context) {
        // Built once from the first Context's package name: for a package com.example.app it
        // becomes com.example.app.pausetask, and later calls return that string whatever Context
        // they pass.
        if (ACTION_APPSTORE_PAUSETASK == null) {
            ACTION_APPSTORE_PAUSETASK = context.getPackageName() + ".pausetask";
        }
        return ACTION_APPSTORE_PAUSETASK;
    }

    public static String getRefreshSystemAction(Context context) {
        // Follows the same lazy rule as getPauseTaskAction, with the suffix .refreshsystem.
        if (ACTION_APPSTORE_REFRESHSYSTEM == null) {
            ACTION_APPSTORE_REFRESHSYSTEM = context.getPackageName() + ".refreshsystem";
        }
        return ACTION_APPSTORE_REFRESHSYSTEM;
    }

    public static final String KEY_APPSTORE_PAUSETASK_NUMS = "KEY_APPSTORE_PAUSETASK_NUMS";

    public static final String WASH = "wash";
    public static final int ISBAIDUCPD = 1;   //开启百度变现
    public static final int ISNOTBAIDUCPD = 0;   //不开启百度变现
    public static final String WANKACPD = "wankacpd";   //玩咖变现标识
    public static final String KeyPackagename = "packageName";
    public static final String KeyAppId = "appId";//包id
    public static final String BAIDUCPD = "baiducpd"; //百度变现标识
    /**
     * The case differs from IsWash below ("isWash" versus "iswash"); string keys compare
     * case-sensitively, so these are two different keys.
     */
    public static final String IS_WASH = "isWash";
    public static final int INSTALLED = 1;
    /**
     * WHEEL, WHEEL_WAIT and WHEEL_QUICK take 100, 101 and 102; their trailing comments are
     * identical, so only the names separate the three states.
     */
    public static final int WHEEL = 100;//摇一摇转动状态
    public static final int WHEEL_WAIT = 101;//摇一摇转动状态
    public static final int WHEEL_QUICK = 102;//摇一摇转动状态
    /**
     * Each column index equals its column id minus ten, for example rank "12" with index "2" and
     * category "11" with index "1"; both are strings, so the pairing is by name, not by
     * arithmetic.
     */
    public static final String COLUMN_ID_RECOMMEND = "10";
    public static final String COLUMN_ID_RANK = "12";
    public static final String COLUMN_ID_CATEGORY = "11";
    public static final String COLUMN_ID_MANAGE = "13";
    public static final String COLUMN_INDEX_RECOMMEND = "0";
    public static final String COLUMN_INDEX_RANK = "2";
    public static final String COLUMN_INDEX_CATEGORY = "1";
    public static final String COLUMN_INDEX_MANAGE = "3";
    public static final String VIDEO_RECOMMEND = "1";
    public static final String VIDEO_INTRODUCE = "2";
    /**
     * PHONE_LOG_* values are numeric strings, not ints, so they must be compared with equals. A
     * few share a value, such as PHONE_LOG_START and PHONE_LOG_FRIST ("1") or PHONE_LOG_WINGS and
     * PHONE_LOG_SECOND ("2").
     */
    public static final String PHONE_LOG_FAVORITE = "24";//点击收藏按钮
    public static final String PHONE_LOG_MANAGE = "20";//应用管理
    public static final String PHONE_LOG_SEARCH = "6";//搜索
    public static final String PHONE_LOG_SIGN_POINT = "57";//签到赠积分
    /**
     * The DOMAIN_* strings hold no scheme; some are a bare host and others a host followed by a
     * path segment.
     */
    public static final String DOMAIN_APPSTORE_LOG = "log.appstore.example";
    public static final long OwnerNo = -1;//自有标识
    static final public String WebView_MobileAppInfo = "mobileappinfo";
    static final public String ACTIVITY_URL = "url";
    public static final String KeyOwner = "owner";
    public static final String TAG_PHONE_LOG_PARENT = "log_parent";
    /**
     * Differs from LuckDrawConst.PARENT_TYPE ("parent_type" versus "parenttype"), so the two name
     * different extras.
     */
    public static final String KeyParentType = "parent_type";
    public static final String TAG_PHONE_LOG_PARENT_MSG = "log_parent_msg";
    public static final String KeyParentMsg = "parent_msg";
    //专题
    public static final String PHONE_LOG_TOPIC = "5";//点击专题（如精选、专题）
    public static final String KeyAppUrl = "appurl";
    public static final String KeyAppUrlName = "app_url_name";
    public static final String PARAME_TAB_INFO = "PARAME_TAB_INFO";
    public static final String APPMANAGE_LOGINACTION = "com.zalmevik.store.tv.view.AppManagePreview.LOGIN";
    public static final String DOMAIN_APPSTORE_UPGRADE = "upgrade.phone.example";//升级域名
    public static final String DOMAIN_APPSTORE_USER = "bas.phone.example";//用户域名
    public static final String DOMAIN_APPSTORE_ACTIVITY = "activity.appstore.example/activityportal";//活动域名
    public static final String DOMAIN_APPSTORE_WECHAT_ASSISTANT = "api.comment.example";
    public static final String DOMAIN_APPSTORE_API = "api.appstore.example";//应用下载域名
    public static final String QUICK_APP_PACKAGENAME = "org.hapjs.mockup";
    /**
     * APP_STATUS_* run from 0 to 3, and AppFilterUtil.getInvalidApps keeps an app when its status
     * equals APP_STATUS_NONE. DOWNLOADING, INSTALLED, UPDATE and DOWNLOADED further down reuse 0
     * to 3 as plain ints, so only the name tells the two sets apart.
     */
    public final static int APP_STATUS_NONE = 0;
    public final static int APP_STATUS_INSTALL = 1;
    public final static int APP_STATUS_UPDATE = 2;
    public final static int APP_STATUS_PATCH_UPDATE = 3;
    public static final String PHONE_LOG_URL = "37";//urlschemes跳转历史
    public static final String PHONE_LOG_DOWANLOAD = "16";//下载
    public static final String PHONE_LOG_QUICK_APP= "41";//快应用页
    public static final String PHONE_LOG_SUSPENSIONWINDOW= "42";//浮窗
    public static final String PHONE_LOG_DEEPLINK= "43";
    public static final String PHONE_LOG_DETAIL_RECOMMEND = "21";//相关应用
    /**
     * Deprecated members still compile and keep their values; only a compiler warning is raised
     * where they are used.
     */
    @Deprecated
    public static final String PHONE_LOG_RECOMMEND = "3";//推荐
    @Deprecated
    public static final String PHONE_LOG_WINGS = "2";

    public static final String EXCHANGE_KEY_JURISDICTION = "jurisdiction";                    // 总控权限
    public static final String DOMAIN_APPSTORE_MOBILE_GAME = "game.phone.example/mobilegame";//游戏风向标域名
    public static final String DOMAIN_APPSTORE_MOBILE_STORE = "app.phone.example/mobilestore";//应用商店域名
    public static final String PHONE_LOG_PERSONNAL = "18";//个人中心
    public static final String IsReplace = "isreplace";
    public static final String IsCheckCPD = "ischeckcpd";
    public static final String IsAppFeeLogSwitch = "isappfeelogswitch";
    public static final String BannerTime = "bannertime";
    public static final String ShowTime = "showtime";
    public static final String AppointmentCount = "appointmentcount";
    public static final String AttachData = "attachdata";
    public static final String PACKAGE_NAME_SHOPPING = "com.zalmevik.hiphone.shopping";
    public static final String PHONE_LOG_DETAIL = "19";//应用详情
    public static final String PHONE_LOG_DEVELOPER = "13";//开发者
    public static final String PHONE_LOG_APP = "44";//查看更多打开
    public static final String PHONE_LOG_SECOND = "2";//二级页
    /**
     * Equal to APP_STATUS_NONE, DOWNLOADING and JUMPMIAN, which are all 0, so a comparison against
     * any of them gives the same result.
     */
    public static final int NUMBER_ZERO = 0;
    public static final int MAX_CAPACITY = 50; //用户保存的缓存的URL个数
    public static final int LIMITSTASTTIME = 1000;
    public static final String PHONE_LOG_BENIFITS = "45";//会员福利
    public static final String PHONE_LOG_GIFT_LIST = "46";//礼包列表
    public static final String PHONE_LOG_GIFT_DETAIL = "47";//礼包详情
    public static final String PHONE_LOG_BENIFITS_GROUP = "48";
    public static final String PHONE_LOG_GAME_RANK_STAND_NICE = "28";//游戏点击页面角标
    public static final String PHONE_LOG_GAME_RANK_STAND_LIST = "29";
    public static final String PHONE_LOG_GAME_RANK_ONLINE_NICE = "30";
    public static final String PHONE_LOG_GAME_RANK_ONLINE_LIST = "31";
    public static final String PHONE_LOG_LUCK_DRAW = "49"; //刮刮乐
    public static final String PHONE_LOG_LUCK_CLICKDRAW = "50"; //点击刮刮卡
    public static final String PHONE_LOG_LUCK_CLICKDRAWOPEM = "51"; //点击刮刮卡开奖
    public static final String PHONE_LOG_LUCK_CLICKDRAWDOWNLOAD = "52";//点击推荐游戏
    /**
     * CHECKTYPE_* values run from 1 to 9 with no gaps and no zero, so 0 is not a defined check
     * type.
     */
    public static final int CHECKTYPE_DAY = 1;            //查询升级类型：每天一次
    public static final int CHECKTYPE_EVERY_TIME = 2;     //查询升级类型：每次启动都查询
    public static final int CHECKTYPE_CLICK_MANAGER = 3;  //查询升级类型：点管理的时候才查询
    public static final int CHECKTYPE_RANDOM_HALF = 4;     //查询升级类型：时不时查询一次，50%概率查询一次
    public static final int CHECKTYPE_NET = 5;            //查询升级类型：网络强制刷新
    public static final int CHECKTYPE_IGNORE = 6;         //查询升级类型：不上报log
    public static final int CHECKTYPE_NOTIFICATION = 7;   //查询升级类型：消息推送更新
    public static final int CHECKTYPE_EXTERNAL = 8;       //查询升级类型：外部调用接口
    public static final int CHECKTYPE_OTHER = 9;       //查询升级类型：其他
    public static final String PHONE_PREFS = "phone_prefs";
    public static final String PHONE_LOG_GUESS = "54";   //点击竞猜
    public static final String PHONE_LOG_LIKE = "53";
    public static final String PHONE_LOG_ASSOCIATIVE_SEARCH = "32";//联想搜索
    public static final String PHONE_LOG_UNINSTALL = "15";//卸载
    public static final String PHONE_LOG_COMMENT = "25";//评论App
    public static final String PHONE_LOG_NECESSARYAPPS = "26";
    public static final String PHONE_LOG_APPOINTMENT_PUSH = "38";//预约强提醒下载
    public static final String PHONE_LOG_APPOINTMENT_LIST = "39";//预约提醒下载
    public static final String PHONE_LOG_LABEL = "11";//标签引导界面完成
    public static final String PHONE_LOG_THIRD = "12";//三级页
    public static final String PHONE_LOG_MY_GIFT_RECOMMEND = "27";//我的界面  游戏礼包推荐位
    public static final String REPORT_CHARGE_DOWNLOAD = "0";
    public static final String REPORT_CHARGE_DOWNLOADED = "1";
    public static final String REPORT_CHARGE_INSTALLED = "2";
    public static final String PHONE_LOG_RECOMMEND_BANNER = "33";//首页BANNER
    public static final String PHONE_LOG_RECOMMEND_WINGS = "34";//首页翅膀
    public static final String PHONE_LOG_RECOMMEND_TAGS = "35";//首页栏目区
    public static final String PHONE_LOG_RECOMMEND_COMMON = "36";//首页栏目区
    public static final String PHONE_LOG_SHOP_POINT = "58";//商城兑换积分
    public static final String PHONE_LOG_VIDEO = "56";//短视频
    public static final String PHONE_LOG_COUPON = "55";//领取优惠券
    public static final String PHONE_LOG_GAME_PLUGIN = "40";//游戏插件
    public static final String PHONE_LOG_RANK_NEW = "10";//左侧排行榜  新游必备
    public static final String PHONE_LOG_RANK_QUICK = "8";//左侧排行榜  快应用
    /**
     * A plain int outside the AppStatusDis enum, well above the enum's highest ordinal of 12, so
     * it cannot collide with an ordinal.
     */
    public static final int AppStatusDis_Cancel = 99;    //special status of qq game download-cancel
    public static final String PACKAGE_NAME_JUPLUGIN = "com.hmct.hiphone.juplugin";
    public static final int DOWNLOADING = 0;
    public static final int FORUM_TYPE = 12;
    public static final String PACKAGE_NAME_CLUB = "com.zalmevik.fans.club";
    public static final int UPDATE = 2;
    public static final int DOWNLOADED = 3;
    public static final int APPOINTMENT_TYPE = 11;
    /**
     * Absolute paths on the device file system, written without a trailing slash.
     */
    public static final String SYSTEM_PRELOAD_PATH = "/system/preload";
    public static final String SYSTEM_PRODUCT_PRELOAD_PATH = "/system/product/preload";
    public static final String SEARCH_HOTWORDS = "hotwords";//热搜词
    public static final String PHONE_LOG_RANK_DOWANLOAD = "9";//点击首页（排行、分类） 只包含点击下载按钮
    public static final String PHONE_LOG_RANK_HOT = "7";//点排行榜-热门应用
    /*
     * 是否全部需要更新
     * */
    public static final String APPUPDATE_BUTTON_ALL = "appupdate.button.all";
    public static final String IsAppointment = "isappointment";//是否预约的应用
    public static final String IsFromAppointment = "isfromappointment";
    public static final String IsOpenWashBag = "isopenwashbag";
    public static final String PHONE_LOG_CATEGORY = "4";           //分类点击
    public static final String IsWash = "iswash";//是否是洗包

    /**
     * A two-value choice, 0 and 1; no other value is defined for it here.
     */
    public static final int JUMPMIAN = 0;
    public static final int JUMPTIME = 1;

    public static final String PHONE_LOG_UPDATE = "14";
    public static final String PHONE_LOG_UPDATE_CANCEL = "17";
    public static final String PHONE_LOG_START = "1";
    public static final String PHONE_LOG_FRIST = "1";
    public static final String PHONE_LOG_SEARCH_RECOMMEND = "22";
    public static final String PHONE_LOG_PUSH = "23";

    /**
     * Error codes are kept as strings, so a numeric code must be turned into text before equals
     * can match it.
     */
    public class GiftErrorCode {
        // 已经领取，错误代码100016
        public static final String HAVE_RECEIVED = "100016";
        // 礼包已经发放完成 100017
        public static final String NOTHING = "100017";
    }

    public class UpdateNotificationUtil {
        public static final String APPOINTMENTRECEIVER = "appointmentreceiver";
    }

    public class AppointmentStatus {
        public static final String APPOINTMENT_SENDBEFORE = "appointment_sendbefore";
        public static final String APPOINTMENT_SENDING = "appointment_sending";
        public static final String APPOINTMENT_SENDED = "appointment_sended";
    }

    /**
     * Declaration order alone sets each ordinal, from 0 for AppStatusDis_Installing to 12 for
     * AppStatusDis_Waiting, so inserting or reordering entries changes any stored or compared
     * ordinal.
     */
    public enum AppStatusDis {
        AppStatusDis_Installing,
        AppStatusDis_Install,
        AppStatusDis_Open,
        AppStatusDis_Download,
        AppStatusDis_Update,
        AppStatusDis_Continue,
        AppStatusDis_Pause,
        AppStatusDis_Retry,
        AppStatusDis_Patch_Update,
        AppStatusDis_Patching,
        AppStatusDis_Appointment,
        AppStatusDis_Appointmented,
        AppStatusDis_Waiting;
    }

    public class TabType {
        public static final int MY_INFO = 0;
        public static final int CUSTOME_CHANNEL = 1;
        public static final int CATEGOTY_ALL = 2;
        public static final int CATEGOTY_APP = 3;
        public static final int CATEGOTY_GAME = 4;
        public static final int RANK = 5;
    }

    /**
     * FROM is the key, and the ints are its values; the two negative values, -1 and -2, sit apart
     * from the non-negative sources 0 to 3.
     */
    public class DownloadFrom {
        public static final String FROM = "from";
        public static final int DOWNLOAD_FROM_WASH = 0;
        public static final int DOWNLOAD_FROM_RELATE_RECOMMEND = 1;
        public static final int DOWNLOAD_FROM_SEARCH = 2;
        public static final int DOWNLOAD_FROM_SEARCH_ASSOCIATIVE = 3;
        public static final int DOWNLOAD_FROM_NO = -1;
        public static final int DOWNLOAD_FROM_WANKA = -2;
    }

    /**
     * Lower-case keys with no separator, unlike the underscore values of KeyParentType and
     * KeyParentMsg at the top level.
     */
    public class LuckDrawConst {
        public static final String PARENT_TYPE = "parenttype";
        public static final String CURRENT_TYPE = "currenttype";
        public static final String PARENT_MSG = "parentmsg";
        public static final String CURRENT_MSG = "currentmsg";

    }

    /**
     * Only 0 and 1 are defined; any other int matches neither state.
     */
    public class SubscribeType {
        public static final int UNSUBED = 0;   // 用户没有订阅关注该应用
        public static final int SUBED = 1;
    }

    public class ReportTime {
        public static final int FIRST = 0;
        public static final int DIALOG = 1;
        public static final int SETTINGS = 2;
    }

    /**
     * Full https addresses, unlike the DOMAIN_* constants, which omit the scheme.
     */
    public class DisclaimerURL {
        public static final String USER_DIS = "https://public.tvhelp.example/vodapptv/spa/howhelp?hideHeader=1&id=244#244";
        public static final String SAFE_DIS = "https://public.tvhelp.example/vodapptv/spa/howhelp?hideHeader=1&id=260#260";
    }

    public class ServiceProvider {
        public static final String SERVICEPROVIDER_TENCENT = "tencent";
    }

    /**
     * Mixed-case keys that differ from the lower-case top-level keys, for example APPFEELOGSWITCH
     * "appFeeLogSwitch" against IsAppFeeLogSwitch "isappfeelogswitch", so one cannot stand in for
     * the other in a case-sensitive lookup.
     */
    public class SysParamKey {
        public static final String INTEGRALMALLSTATUS = "integralMallStatus";
        public static final String INTEGRALMALLNAME = "integralMallName";
        public static final String INTEGRALMALLURL = "integralMallUrl";
        public static final String REGSENDPOINTSTATUS = "regSendPointStatus";
        public static final String REGSENDPOINTNAME = "regSendPointName";
        public static final String REGSENDPOINTURL = "regSendPointUrl";
        public static final String APPFEELOGSWITCH = "appFeeLogSwitch";
        public static final String BANNERDISPTIME = "bannerDispTime";
        public static final String PICBOOTPAGEDISPTIME = "picBootPageDispTime";
        public static final String IFCHECKBAIDUCPD = "ifCheckBaiduCPD";
        public static final String OPENWASHBAG = "openWashBag";
        public static final String TURNTOGAME = "turnToGame";
        public static final String WELFAREDISTRICTSWITCH = "welfareDistrictSwitch";
        public static final String URLSCHEMES = "urlschemes";
        public static final String IFOPENSUSPENSIONWINDOW = "ifOpenSuspensionWindow";
    }
}
