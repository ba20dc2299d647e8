/*
 * Fetches push messages and configuration through MessageServiceDao and turns fetched messages
 * into system notifications. preExcute gates each fetch on network, HiAppStore.isSafe, a DAO and a
 * sign-on; when there is no usable sign-on it calls signon. signon copies the token into the
 * shared SDK info, refreshes the DAO, and starts or stops MessageService according to a setting.
 * checkReplyData handles token-expired error codes by signing on again and re-invoking its caller
 * by reflection, and assembleData turns a null reply into an empty bean that carries a default
 * error. updateMaxId and getMaxId keep the highest seen message id in shared preferences, so only
 * newer messages pass on. requestDownloadUrlNotify attaches app-store info to messages and hands
 * each allowed one to sendNotification.
 */
package com.zalmevik.hiphone.service.message.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.zalmevik.appstore.sdk.bean.mobile.MobileAppListReply;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.cde.store.HiAppStore;
import com.zalmevik.cde.store.bean.SignOnInfo;
import com.zalmevik.cde.store.service.AppStoreServiceHandler;
import com.zalmevik.cde.store.util.AndroidUtil;
import com.zalmevik.hiphone.appstore.HiAppPhoneBaseStore;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.broadcast.NotificationPushClickReceiver;
import com.zalmevik.hiphone.base.common.LoginUtils;
import com.zalmevik.hiphone.base.logreport.BusinessLogReport;
import com.zalmevik.hiphone.base.util.DownloadNotificationManager;
import com.zalmevik.hiphone.base.util.FrameBitmap;
import com.zalmevik.hiphone.base.util.ImageDownloadHandler;
import com.zalmevik.hiphone.base.util.SettingUtils;
import com.zalmevik.hiphone.base.util.TaskUtil;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hiphone.service.message.bean.ConfigInfo;
import com.zalmevik.hiphone.service.message.bean.MessageInfo;
import com.zalmevik.hiphone.service.message.bean.MessageListBean;
import com.zalmevik.hiphone.service.message.bean.PackageBean;
import com.zalmevik.hiphone.service.message.dao.MessageServiceDao;
import com.zalmevik.hiphone.service.message.database.MessageDatabaseHandler;
import com.zalmevik.hiphone.service.message.util.Const;
import com.zalmevik.hitv.hicloud.bean.account.SignonReplyInfo;
import com.zalmevik.hitv.hicloud.bean.global.BaseInfo;
import com.zalmevik.hitv.hicloud.bean.global.ErrorInfo;
import com.zalmevik.hitv.logging.HiLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One instance per process, created by getInstance; it keeps the Context and DAO from that first
 * call.
 */
public class MessageServiceHandler {

	private static final String TAG = "MessageServiceHandler";
	/**
	 * The same key names both the shared-preferences entry and the request parameter sent in
	 * getMsg.
	 */
	private static final String MAX_ID_KEY = "maxId";
	/**
	 * getConfig starts at retryTime 0 and recurses on failure, so calls 0, 1 and 2 each fetch and
	 * call 3 returns null at once: three attempts in all.
	 */
	private static final int MAX_RETRYTIME = 3;

	/**
	 * Built lazily by getDefaultError and then reused, so every reply that gets the default error
	 * holds this same object.
	 */
	private ErrorInfo defaultError;

	/***
	 * transfer the data
	 *
	 * @param reply
	 *            the reply from server
	 * @param params
	 *            the params we request
	 */
	private BaseInfo checkReplyData(HashMap<String, Object> params, BaseInfo reply) {
		// Only replies that carry an ErrorInfo are examined; a null reply or one without an error
		// is returned unchanged.
		if (reply != null && reply.getErrorInfo() != null) {
			HiLog.e(TAG, "reply has error");
			// Missing code and name are filled from the default error, so the equals checks below
			// always have a non-null code.
			if (reply.getErrorInfo().getErrorCode() == null) {
				reply.getErrorInfo().setErrorCode(getDefaultError().getErrorCode());
			} else {
				HiLog.e(TAG, "reply.getErrorInfo().getErrorCode()" + reply.getErrorInfo().getErrorCode());
			}

			if (reply.getErrorInfo().getErrorName() == null) {
				reply.getErrorInfo().setErrorName(getDefaultError().getErrorName());
			} else {
				HiLog.e(TAG, "reply.getErrorInfo().getErrorName()" + reply.getErrorInfo().getErrorName());
			}
			// Four codes from the first four entries of Const.ERROR_LIST mean an expired login;
			// the list must hold at least four entries.
			if (reply.getErrorInfo().getErrorCode().equals(Const.ERROR_LIST.get(0))
					|| reply.getErrorInfo().getErrorCode().equals(Const.ERROR_LIST.get(1))
					|| reply.getErrorInfo().getErrorCode().equals(Const.ERROR_LIST.get(2))
					|| reply.getErrorInfo().getErrorCode().equals(Const.ERROR_LIST.get(3))) {

				/*
				 * 登录过期
				 */
				HiLog.e(TAG, "Token expired");
				// Both callers pass null, so a new map is made and the retry marker starts absent.
				if (params == null) {
					params = new HashMap<String, Object>();
				}

				// The "retry" marker stops endless recursion: if the re-invoked method passes the
				// same map back and expiry happens again, the default error is returned. remove
				// also clears the marker.
				if (params.remove("retry") != null) {
					HiLog.i(TAG, "we only try one time");
					reply.setErrorInfo(getDefaultError());
					return reply;
				}
				// mark the first retry
				params.put("retry", "1");

				HiLog.e(TAG, "Token expired, resignon");
				// refresh=true makes signon read sign-on info index 0 from LoginUtils instead of
				// the current one.
				signon(true);
				// check again
				if (HiAppPhoneBaseStore.getApplication().getSignOnInfo() == null
						|| HiAppPhoneBaseStore.getApplication().getSignOnInfo().getError() != null) {
					reply.setErrorInfo(getDefaultError());
					return reply;
				} else {
					/*
					 * resignon successfully, so we try to call the calling
					 * method again and hand back the new reply
					 */
					HiLog.e(TAG, "Token expired, resignon successfully");
					// Frame 0 is checkReplyData itself, so frame 1 is its direct caller, for
					// example getConfig.
					String methodName = new Throwable().getStackTrace()[1].getMethodName();
					HiLog.i(TAG, "to retry method is: " + methodName);
					try {
						// getMethod finds only a public method of that name declared with one
						// HashMap parameter; any lookup or invocation failure falls into the catch
						// and yields the default error.
						Method method = MessageServiceHandler.class.getMethod(methodName, HashMap.class);
						BaseInfo tempReply = (BaseInfo) method.invoke(mInstance, params);
						HiLog.i(TAG, "retry method ok: " + methodName);
						return tempReply;
					} catch (Exception e) {
						Log.e(TAG, "checkReplyData ", e);
						reply.setErrorInfo(getDefaultError());
						return reply;
					}
				}
			}
		}
		return reply;
	}

	/***
	 * if error,return a default error
	 *
	 * @return
	 */
	private ErrorInfo getDefaultError() {
		// Created on first use with code "-4" and an empty name.
		if (defaultError == null) {
			defaultError = new ErrorInfo();
			defaultError.setErrorCode(String.valueOf(-4));
			defaultError.setErrorName("");
		}

		return defaultError;
	}
	/**
	 * Component class that the notification's broadcast is addressed to explicitly, inside the
	 * app-store package below.
	 */
	private static final String NOTTIFICATION_CLASS_NAME = "com.zalmevik.hiphone.base.broadcast.NotificationPushClickReceiver";
    private static final String APPSTORE_PACKAGE = "com.zalmevik.hiphone.appstore";
	/***
	 * for the reply is null,will assemble those data
	 *
	 * @param reply
	 * @param cls
	 * @return
	 */
	private BaseInfo assembleData(BaseInfo reply, Class<? extends BaseInfo> cls) {
		// On a null reply, cls's no-arg constructor makes an empty bean marked with the default
		// error, so callers see a non-null bean whose getErrorInfo() is set and treat it as
		// failure.
		if (reply == null) {
			try {
				reply = cls.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
				reply = null;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				reply = null;
			}
			reply.setErrorInfo(getDefaultError());
		}

		return reply;
	}

	/**
	 * Looks up the app info for the messages in the background and posts
	 * notifications for those the user allows.
	 *
	 * @param msglist
	 */
	public void requestDownloadUrlNotify(final List<MessageInfo> msglist) {
		// All work below runs inside the Runnable given to TaskUtil's doBackTask, including the
		// store lookups and sendNotification.
		TaskUtil.getInstance().doBackTask(new Runnable() {

			@Override
			public void run() {
				// One message takes a single-app lookup; more than one are batched into one list
				// lookup; null or empty input does nothing.
				if (msglist != null && msglist.size() == 1) {
					String appId = "";
					MessageInfo messageInfo = msglist.get(0);
					if(messageInfo == null || TextUtils.isEmpty(messageInfo.getStartupUrl())) {
						return;
					}

					try {
						Uri uri = Uri.parse(messageInfo.getStartupUrl());
						if ("details".equals(uri.getHost())) {
							appId = uri.getQueryParameter("id");
						}
					} catch (Exception e) {
						Log.e(TAG, "requestDownloadUrlNotify ", e);
					}
					// Both push permissions are read once per run and applied to every message.
					boolean bStore = UtilTools.canPushMessageStore(mContext);
					boolean bGame = UtilTools.canPushMessageGame(mContext);
					if(!TextUtils.isEmpty(appId)) {
						MobileAppInfo mobileAppInfo = AppStoreServiceHandler.getInstance(HiAppPhoneBaseStore.mApp)
								.checkMobileUpdateAPP(appId, 7).getMobileAppInfo();
						// App info is attached only when the store returns one with a non-empty
						// package name.
						if(mobileAppInfo != null && !TextUtils.isEmpty( mobileAppInfo.getPackageName())) {
							messageInfo.setAppInfo( mobileAppInfo );
						}

						// isGame is true for every package other than the game center; those
						// messages need the store permission, and game-center messages need the
						// game permission.
						boolean isGame = !"com.zalmevik.hiphone.gamecenter".equals(messageInfo.getPackageName());
						if ((isGame && bStore) || (!isGame && bGame)) {
							sendNotification(messageInfo);
						}
					} else {
						boolean isGame = !"com.zalmevik.hiphone.gamecenter".equals(messageInfo.getPackageName());
						if ((isGame && bStore) || (!isGame && bGame)) {
							sendNotification(messageInfo);
						}
					}

				} else if (msglist != null && msglist.size() > 1) {


					// Ids are joined with "*", e.g. ids a, b, c give "a*b*c"; messages without a
					// details id add nothing.
					StringBuilder packageBuilder = new StringBuilder();
					for (MessageInfo messageInfo : msglist) {
						if (messageInfo == null || TextUtils.isEmpty(messageInfo.getStartupUrl())) {
							continue;
						}
						String appId = "";
						try {
							Uri uri = Uri.parse(messageInfo.getStartupUrl());
							if ("details".equals(uri.getHost())) {
								appId = uri.getQueryParameter("id");
							}
						} catch (Exception e) {
							Log.e(TAG, "requestDownloadUrlNotify ", e);
						}
						if (!TextUtils.isEmpty(appId)) {
							if(packageBuilder.length() > 0 ) {
								packageBuilder.append("*");
								packageBuilder.append(appId);
							} else {
								packageBuilder.append(appId);
							}
						}
					}

					boolean bStore = UtilTools.canPushMessageStore(mContext);
					boolean bGame = UtilTools.canPushMessageGame(mContext);
					if (packageBuilder.length() > 0 ) {
						// One batch request covers every collected id.
						MobileAppListReply listReply = AppStoreServiceHandler.getInstance(HiAppPhoneBaseStore.mApp).checkMobileUpdateList(packageBuilder.toString(), 7);
						HiLog.d(TAG, "packageBuilder.toString()==" + packageBuilder.toString());
						List<MobileAppInfo> mobileAppInfoList = listReply.getMobileAppInfos();
						// The second pass parses each URL again and matches returned infos whose
						// package name equals the appId; if several match, the last one wins.
						// Unmatched messages are still notified, without app info.
						for(int i = 0;i < msglist.size();i ++) {
							MessageInfo messageInfo = msglist.get(i);
							if (messageInfo == null || TextUtils.isEmpty(messageInfo.getStartupUrl())) {
								continue;
							}
							String appId = "";
							try {
								Uri uri = Uri.parse(messageInfo.getStartupUrl());
								if ("details".equals(uri.getHost())) {
									appId = uri.getQueryParameter("id");
								}
							} catch (Exception e) {
								Log.e(TAG, "requestDownloadUrlNotify ", e);
							}

							if(mobileAppInfoList.size() > 0) {
								for(MobileAppInfo mobileAppInfo : mobileAppInfoList) {
									if(mobileAppInfo != null && !TextUtils.isEmpty(mobileAppInfo.getPackageName())) {
										if(mobileAppInfo.getPackageName().equals(appId)) {
											messageInfo.setAppInfo(mobileAppInfo);
										}
									}
								}
							}

							boolean isGame = !"com.zalmevik.hiphone.gamecenter".equals(messageInfo.getPackageName());
							if ((isGame && bStore) || (!isGame && bGame)) {
								sendNotification(messageInfo);
							}
						}
					} else {
						// No ids were found, so each message with a startup URL is checked against
						// the permissions only.
						for(int i = 0;i < msglist.size();i ++) {
							MessageInfo messageInfo = msglist.get(i);
							if (messageInfo == null || TextUtils.isEmpty(messageInfo.getStartupUrl())) {
								continue;
							}
							boolean isGame = !"com.zalmevik.hiphone.gamecenter".equals(messageInfo.getPackageName());
							if ((isGame && bStore) || (!isGame && bGame)) {
								sendNotification(messageInfo);
							}
						}
					}



				}
			}

		});
	}

	/**
	 * Context from the first getInstance call; used for preferences, permission checks and
	 * starting MessageService.
	 */
	private Context mContext;

	/**
	 * Builds and posts one notification for the message. It returns early when the startup URL is
	 * empty or when a details URL's app gets a non-zero status from checkAppStatus, which is
	 * logged as installed.
	 */
	private void sendNotification(final MessageInfo info) {
		HiLog.d(TAG, "start to send notification id==" + info.getId() + " StartupUrl:" + info.getStartupUrl());

		NotificationManager mNotificationManager = (NotificationManager) HiAppPhoneBaseStore.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		String startUpUrl = info.getStartupUrl();
		if(TextUtils.isEmpty(startUpUrl)) {
			HiLog.e(TAG, "startUpUrl is null");
			return;
		}
		//如果是应用跳转，应该先判断应用是否已安装，已安装，不弹窗
		try {
			Uri uri = Uri.parse(info.getStartupUrl());
			if ("details".equals(uri.getHost())) {
				String packageName = uri.getQueryParameter("id");
				String enrtyClassName = null;
				int status = UtilTools.checkAppStatus(packageName, 0L, 0L, enrtyClassName);
				if(status != 0) {
					HiLog.e(TAG, "app is installed");
					return;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "requestDownloadUrlNotify ", e);
		}

		// The channel is set up before building, since the builder uses the "app_store_channel"
		// id.
		DownloadNotificationManager.initNotificationChannel(HiAppPhoneBaseStore.getApplication());

		HiLog.i(TAG, "message info = " + info.toString());
		String tickerContent = info.getContent();

			NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(HiAppPhoneBaseStore.getApplication(),"app_store_channel")
					.setAutoCancel(true).setContentTitle(info.getTitle())
					.setContentText(tickerContent);
			NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
			style.bigText(info.getContent()).setBigContentTitle(info.getTitle());
			nBuilder.setStyle(style);
			nBuilder.setSound(null);

		// Small icon is the store one only for the app-store package; every other package gets the
		// game icon.
		if (APPSTORE_PACKAGE.equals(info.getPackageName())) {
			nBuilder.setSmallIcon(R.drawable.notification_icon_store);
		} else {
			nBuilder.setSmallIcon(R.drawable.notification_icon_game);
		}
		// Without a logo URL, the large icon is the installed icon of the third-party package or
		// of the message's package. A missing package, or an icon that is not a BitmapDrawable
		// (the cast in drawableToBitmap), lands in the catch and leaves no large icon.
		if(TextUtils.isEmpty(info.getLogoUrl())) {
			try {
				final PackageManager pm = HiAppPhoneBaseStore.getApplication().getPackageManager();
				if(info.isThirdJump()) {
					PackageInfo packageInfo = pm.getPackageInfo(info.getThirdPackageName(),0);
					nBuilder.setLargeIcon(drawableToBitmap(packageInfo.applicationInfo.loadIcon(pm)));
				} else {
					ApplicationInfo applicationInfo = pm.getApplicationInfo(info.getPackageName(), 0);
					nBuilder.setLargeIcon(drawableToBitmap(applicationInfo.loadIcon(pm)));
				}
			} catch (Exception ex) {
				HiLog.e(TAG, "NameNotFoundException" + ex.getMessage());
			}
		} else {
			// The logo is downloaded synchronously and framed with dress_01 at the demen_40 size;
			// if the download returns null there is no large icon.
			Bitmap logoBit = ImageDownloadHandler.getInstance(HiAppBaseStore.getApplication())
					.downloadIconImageSync(info.getLogoUrl());
			if (logoBit != null) {
				logoBit = FrameBitmap.framePhoto(logoBit, R.drawable.dress_01,
						HiAppPhoneBaseStore.mApp.getResources().getDimensionPixelOffset(com.media.jhkplayer.R.dimen.demen_40), HiAppBaseStore.getApplication());
			}
			if (logoBit != null) {
				nBuilder.setLargeIcon(logoBit);
			}
		}

		// Explicit broadcast to the push click receiver of the app store
		Intent pacIntent = new Intent();
		// Explicit component, so the broadcast reaches only the app store's push click receiver.
		pacIntent.setClassName(APPSTORE_PACKAGE, NOTTIFICATION_CLASS_NAME);
		pacIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		pacIntent.setAction(NotificationPushClickReceiver.NotificationPushClickAction);
		pacIntent.putExtra(NotificationPushClickReceiver.KEY_NOTIFICATION_PUSH_KEY, info.getStartupCommand());
		pacIntent.putExtra(NotificationPushClickReceiver.KEY_NOTIFICATION_PUSH_PACKAGE, info.getPackageName());
		HiLog.d(TAG, "pacIntent.action is " + info.getStartupCommand());
		pacIntent.setData(Uri.parse(startUpUrl));
		pacIntent.putExtra("parent_type", "23");
		pacIntent.putExtra("parent_msg", "" + info.getId());
		HiLog.d(TAG, "pacIntent.data is " + startUpUrl);
		// Request code and notification id are both the message id cut to int with intValue, which
		// keeps the low 32 bits, e.g. 4294967297 gives 1. A message with the same id replaces the
		// earlier notification, and FLAG_UPDATE_CURRENT refreshes the extras.
		PendingIntent mPendingIntent = PendingIntent.getBroadcast(HiAppBaseStore.getApplication(),
				Long.valueOf(info.getId()).intValue(), pacIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		nBuilder.setContentIntent(mPendingIntent);
		// mId allows you to update the notification later on.
		mNotificationManager.notify(Long.valueOf(info.getId()).intValue(), nBuilder.build());
	}

	/**
	 * Works only for BitmapDrawable; any other drawable throws ClassCastException from the cast.
	 */
	private static Bitmap drawableToBitmap(Drawable drawable) {

		return ((BitmapDrawable) drawable).getBitmap();

	}

	/**
	 * Synchronized so concurrent sign-ons do not interleave. reply is never null, so failure means
	 * a null token; success puts the token in mSdkInfo[0], refreshes the DAO, clears the
	 * need-sign-on flag and starts the message service. The signing flag is cleared on both paths.
	 */
	public synchronized void signon(boolean refresh) {
		HiLog.i(TAG, "ready to sigon");
		SignonReplyInfo reply = new SignonReplyInfo();
		SignOnInfo info =null;
		if(refresh){
			 info = LoginUtils.getInstance().getSignOnInfo(0);
		}else{
			info = LoginUtils.getInstance().getCurrentSignOnInfo();
		}
		// When no sign-on info is found, the application's stored sign-on info is left as it was.
		if (info != null) {
			reply.setLoginName(info.getLoginName());
			reply.setToken(info.getToken());
			reply.setTokenExpireTime(info.getTokenValidateTime());
			HiAppPhoneBaseStore.getApplication().setSignOnInfo(reply);
		}

        if (reply == null || reply.getToken() == null) {
            HiLog.e(TAG, "signon failed");
            HiAppPhoneBaseStore.getApplication().setNeedSingon(true);
        } else {
            Log.v(TAG, "reply.getToken() received");
            HiAppPhoneBaseStore.getApplication().mSdkInfo[0].setToken(reply.getToken());
            refresh();
            HiAppPhoneBaseStore.getApplication().setNeedSingon(false);
            startMessageService();
        }
		HiAppPhoneBaseStore.getApplication().setmSingoning(false);
	}

	/**
	 * The language id is set before the DAO refresh, so the refreshed DAO sees both token and
	 * language.
	 */
	private void refresh() {
		HiAppPhoneBaseStore.getApplication().mSdkInfo[0].setLanguageId(HiAppPhoneBaseStore.getApplication().getLanguageCode());

		mDao.refresh(HiAppPhoneBaseStore.getApplication().mSdkInfo);
	}

	/**
	 * With the notify setting on (default true), the service starts only when isSafe holds and
	 * checkAppStatus for the message package returns 0; otherwise it returns without starting or
	 * stopping anything. With the setting off the service is stopped.
	 */
	private void startMessageService() {
		HiLog.i(TAG, ">>>>>>>>>start service ... ");
		boolean isAutoUpdate = SettingUtils.isNotifyGameApp(mContext, true);
		if (isAutoUpdate) {
			if(!HiAppStore.isSafe) {
				return;
			}
			if (UtilTools.checkAppStatus("com.zalmevik.hiphone.service.message", 0, 0, null) != 0) {
				return;
			}
			Intent i = new Intent(mContext, MessageService.class);
			mContext.startService(i);
		} else {
			MessageService.stopMessageService(mContext);
		}
	}

	/**
	 * Returns null when preExcute fails, no package names exist, or the reply has an error;
	 * returns an empty list when the server list is null.
	 */
	public List<MessageInfo> getMsg(List<PackageBean> packages, Long maxId) {
		if(!preExcute()){
			return null;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		String packageName = "";
		if (packages != null && packages.size() > 0) {
			for (int i = 0; i < packages.size(); i++){
				// Names are joined with commas, e.g. packages a and b give "a,b".
				if( "".equals(packageName)) {
					packageName = packageName + packages.get(i).getPackageName();
				} else {
					packageName = packageName + "," + packages.get(i).getPackageName();
				}
			}
		}
		if (TextUtils.isEmpty(packageName)) {
			return null;
		}
		params.put("licenses", packageName);
		params.put("appVersion", String.valueOf(AndroidUtil.getCurrentPackageInfo().versionCode));
		// A null maxId is sent as the text "null".
		params.put(MAX_ID_KEY, maxId + "");
		BaseInfo infoTemp = null;
		infoTemp = mDao.getMsg(params);
		// Passing null params means any retry in checkReplyData starts without the retry marker.
		BaseInfo reply = checkReplyData(null, infoTemp);
		if (reply == null) {
			HiLog.d(TAG, "BaseInfo...");
		}
		MessageListBean messageList = (MessageListBean) assembleData(reply, MessageListBean.class);
		if (messageList != null && messageList.getErrorInfo() == null) {
			HiLog.d(TAG, "bean!=null");
			List<MessageInfo> msgList = new ArrayList<MessageInfo>();
			if (messageList.getMessageList() == null) {
				return msgList;
			}
			return messageList.getMessageList();
		} else {
			HiLog.d(TAG, "bean==null");
			return null;
		}
	}

	/**
	 * On success the licenses are saved to the database. On failure it recurses with retryTime+1;
	 * the value returned is this call's bean, not the retry's.
	 */
	public ConfigInfo getConfig(int retryTime) {
		HiLog.d(TAG, "getConfig ... retryTime = " + retryTime);
		if (retryTime >= MAX_RETRYTIME) {
			HiLog.e(TAG, "getConfig ...preExcute error");
			return null;
		}
		if(!preExcute()){
			HiLog.e(TAG, "getConfig ...preExcute error");
			return null;
		}
		BaseInfo infoTemp = null;
		infoTemp = mDao.getConfig();
		BaseInfo reply = checkReplyData(null, infoTemp);
		ConfigInfo bean = (ConfigInfo) assembleData(reply, ConfigInfo.class);
		if (bean != null && bean.getErrorInfo() == null) {
			HiLog.d(TAG, "getConfig sucess, will save to db");
			/*
			 * save all
			 */
			List<String> list = bean.getLicenses();
			mDao.saveLicense(HiAppPhoneBaseStore.getApplication() , list);
		} else {
			HiLog.e(TAG, "getConfig failed, will retry");
			/*
			 * retry three time
			 */
			int time = retryTime + 1;
			this.getConfig(time);
		}
		return bean;

	}

	/**
	 * Only licenses stored with pull_flag 1 are returned.
	 */
	public List<PackageBean> getLicenseFromDB() {
		List<PackageBean> pkgs = null;
		String selection = "pull_flag=?";
		String[] selectionArgs = new String[]{"1"};
		pkgs = MessageDatabaseHandler.getInstance(HiAppPhoneBaseStore.getApplication()).
				queryLicenses(null, selection, selectionArgs);
		return pkgs;
	}

	/**
	 * Sends one push-receive report per message id; msglist must not be null.
	 */
	public void reportMessageLog(List<MessageInfo> msglist) {
		for (int i = 0; i < msglist.size(); i++) {
			BusinessLogReport.reportPushReceive(String.valueOf(msglist.get(i).getId()));
		}
	}

	/**
	 * volatile so the double-checked locking in getInstance publishes a fully built instance.
	 */
	private static volatile MessageServiceHandler mInstance;
	private MessageServiceDao mDao;

	/**
	 * The DAO is built here from the whole mSdkInfo array; preExcute rebuilds it from element 0
	 * when it is null.
	 */
	private MessageServiceHandler(Context context) {
		mContext = context;
		mDao = MessageServiceDao.getInstance(HiAppPhoneBaseStore.getApplication().mSdkInfo);
	}

	/**
	 * Only the first caller's context is kept; later contexts are ignored.
	 */
	public static MessageServiceHandler getInstance(Context context) {
		if (mInstance == null) {
			synchronized (MessageServiceHandler.class) {
				if (mInstance == null) {
					mInstance = new MessageServiceHandler(context);
				}
			}
		}
		return mInstance;
	}

	/**
	 * Checks run in order: network and isSafe, then the DAO, then sign-on; signon(false) is tried
	 * once before giving up.
	 */
	private boolean preExcute(){
		if (!(HiAppPhoneBaseStore.getApplication().isNetworkAvailable()  &&HiAppStore.isSafe)) {
			return false;
		}
		if (mDao == null) {
			mDao = MessageServiceDao.getInstance(HiAppPhoneBaseStore.getApplication().mSdkInfo[0]);
			if (mDao == null) {
				return false;
			}
		}
		SignonReplyInfo signonInfo=HiAppPhoneBaseStore.getApplication().getSignOnInfo();
		if (signonInfo != null && signonInfo.getError() == null) {
			return true;
		} else {
			signon(false);
			signonInfo=HiAppPhoneBaseStore.getApplication().getSignOnInfo();
			if (signonInfo != null && signonInfo.getError() == null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Keeps only messages whose id exceeds the stored max and stores the highest id seen; e.g.
	 * stored 10 and ids 8, 12, 15 return 12 and 15 and store 15. Null entries are skipped, and
	 * null preferences give an empty list.
	 */
	public List<MessageInfo> updateMaxId(List<MessageInfo> messageInfos) {
		List<MessageInfo> msgList = new ArrayList<>();
		SharedPreferences reference = SettingUtils.getDefaultSharedPreferences(mContext);
		if(reference != null){
			long newMaxId = reference.getLong(MAX_ID_KEY, 0);
			// maxId stays fixed as the filter threshold while newMaxId climbs.
			long maxId = reference.getLong(MAX_ID_KEY, 0);
			for (MessageInfo info : messageInfos) {
				if(info!=null&&info.getId()  > maxId){
					if(info.getId() > newMaxId){
						newMaxId = info.getId();
					}
					msgList.add(info);
				}
			}
			SharedPreferences.Editor editor = reference.edit();
			editor.putLong(MAX_ID_KEY, newMaxId);
			editor.apply();
		}
		return msgList;
	}

	/**
	 * Returns 0 when nothing is stored or preferences are null.
	 */
	public long getMaxId() {
		long maxId = 0;
		SharedPreferences reference = SettingUtils.getDefaultSharedPreferences(mContext);
		if(reference != null){
			maxId = reference.getLong(MAX_ID_KEY, 0);
		}
		return maxId;

	}

	/**
	 * Reads in 4096-byte chunks until read returns -1, then decodes all bytes with the given
	 * charset; an unknown encoding throws. The stream is left open for the caller.
	 */
	public static String InputStreamTOString(InputStream in,String encoding) throws Exception{

		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] data = new byte[4096];
		int count = -1;
		while((count = in.read(data,0,4096)) != -1)
			outStream.write(data, 0, count);

		return new String(outStream.toByteArray(),encoding);
	}
}
