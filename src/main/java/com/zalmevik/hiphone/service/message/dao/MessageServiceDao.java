/*
 * Wraps the cloud SDK message service in a lazily created singleton. getConfig and getMsg pull raw
 * JSON strings from that service and parse them into ConfigInfo or MessageListBean. saveLicense
 * filters a license list against the local t_license table and the installed packages, then stores
 * what remains through MessageDatabaseHandler. getInstance must succeed before getConfig or getMsg
 * is called, because they use the service field directly.
 */
package com.zalmevik.hiphone.service.message.dao;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zalmevik.hiphone.service.message.bean.ConfigInfo;
import com.zalmevik.hiphone.service.message.bean.MessageListBean;
import com.zalmevik.hiphone.service.message.bean.PackageBean;
import com.zalmevik.hiphone.service.message.database.MessageDatabaseHandler;
import com.zalmevik.hiphone.service.message.parser.MessageJsonParser;
import com.zalmevik.hiphone.service.message.parser.impl.MessageConfigsParser;
import com.zalmevik.hiphone.service.message.parser.impl.MessageParser;
import com.zalmevik.hitv.hicloud.bean.global.BaseInfo;
import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.factory.HiCloudServiceFactory;
import com.zalmevik.hitv.hicloud.service.MessageService;
import com.zalmevik.hitv.logging.HiLog;

import java.util.HashMap;
import java.util.List;

public class MessageServiceDao {

	private static final String TAG = "MessageServiceDao";
	private static volatile MessageServiceDao mInstance;
	private MessageService mMsgSdkService;

	private MessageServiceDao() {
	}

	/**
	 * Double-checked locking: the volatile field is assigned only after the new object holds its
	 * service, so other threads never see a half-built instance. info[0] is read whenever the
	 * instance or its service is missing, so at least one HiSDKInfo must be passed then; once both
	 * exist, the arguments are ignored.
	 */
	public static MessageServiceDao getInstance(HiSDKInfo... info) {
		if (mInstance == null) {
			synchronized (MessageServiceDao.class) {
				if (mInstance == null) {
					MessageServiceDao created = new MessageServiceDao();
					created.mMsgSdkService = HiCloudServiceFactory.getMessageService(info[0]);
					mInstance = created;

				}
			}
		}
		if(mInstance.mMsgSdkService == null){
			mInstance.mMsgSdkService = HiCloudServiceFactory.getMessageService(info[0]);
		}
		return mInstance;
	}
	/**
	 * Always reads info[0], so refresh needs one argument even when the instance already exists.
	 */
	public void refresh(HiSDKInfo... info) {
		getInstance(info);
		mInstance.mMsgSdkService.refresh(info[0]);
	}
	public ConfigInfo getConfig() {
		String configInfoString = mMsgSdkService.getPhoneMsgConfig();
		HiLog.d(TAG, "getLicense..." + configInfoString);
		ConfigInfo configInfo = null;

		// A null or empty reply from the SDK yields null without parsing.
		if (TextUtils.isEmpty(configInfoString)) {
			return null;
		}
		BaseInfo info = executeParse(new MessageConfigsParser(), configInfoString);
		if (info != null)
			configInfo = (ConfigInfo) info;
		return configInfo;
	}

	public MessageListBean getMsg(HashMap<String,String> map) {
		String msgInfoString = mMsgSdkService.getPhoneMsg(map);
		HiLog.d(TAG, "getMsg..." + msgInfoString);
		MessageListBean messageListBean = null;

		if (TextUtils.isEmpty(msgInfoString)) {
			return null;
		}
		BaseInfo info = executeParse(new MessageParser(), msgInfoString);
		if (info != null)
			messageListBean = (MessageListBean) info;
		return messageListBean;
	}

	/**
	 * The parser holds state, so data must be set and parse run before getResult; each caller
	 * casts the result to the type its parser produces.
	 */
	private BaseInfo executeParse(MessageJsonParser parser, String data) {
		if (data == null) {
			HiLog.e(TAG, "executeParse... data is null");
			return null;
		}
		parser.setData(data);
		parser.parse();
		return parser.getResult();
	}
    
    
    
    /**
     * Returns 1 when the filtered licenses were inserted, -1 when none remain or the insert fails,
     * and 0 when no database handler is available. The list passed in is modified in place.
     */
    public int saveLicense(Context context, List<String> licenses) {
        int result = -1;
        MessageDatabaseHandler mDBHandler = MessageDatabaseHandler
                .getInstance(context);
        if (mDBHandler != null) {
            List<PackageBean> packages = mDBHandler.queryLicenses(null, null,
                    null);
            HashMap<String, Integer> packageMap = new HashMap<String, Integer>();
            // Only the map's keys are read below, so every stored package, installed or not, keeps
            // its license out of the insert.
            if (packages != null && packages.size() > 0) {
                for (PackageBean packageBean : packages) {
                    if (checkPackageInfo(context,
                            packageBean.getPackageName())) {
                        packageMap.put(packageBean.getPackageName(),
                                packageBean.getPullFlag());
                    } else {
                        packageMap.put(packageBean.getPackageName(), 0);
                    }
                }
            }
            // drop licenses already stored or whose package is not installed
            if (licenses != null && licenses.size() > 0) {
                // Example: stored {a}, licenses [a, b, c], with b installed and c not: a is
                // removed and i steps back to 0, b is kept, and c is removed, leaving [b]. The i--
                // after each removal keeps the loop from skipping the element that shifts into
                // slot i.
                for (int i = 0; i < licenses.size(); i++) {
                    String tempPkg = licenses.get(i);
                    if (packageMap.containsKey(tempPkg)) {
                        licenses.remove(tempPkg);
                        i--;
                    } else {
                        if (!checkPackageInfo(context, tempPkg)) {
                            licenses.remove(tempPkg);
                            i--;
                            continue;
                        }
                    }
                }
            }
            if (licenses != null && licenses.size() > 0) {
                if (mDBHandler.insertLicense(licenses)) {
                    result = 1;
                } else {
                    HiLog.e(TAG, "insert licenses failed");
                }
            } else {
                HiLog.e(TAG, "get license is null or size is 0");
            }
        } else {
            result = 0;
        }
        return result;
    }

    /**
     * A null or empty name, or one the package manager cannot resolve even with
     * GET_UNINSTALLED_PACKAGES, counts as absent.
     */
    private static boolean checkPackageInfo(Context context, String packName) {
        if (TextUtils.isEmpty(packName))
            return false;
        try {
            return context.getPackageManager().getApplicationInfo(packName,
                    PackageManager.GET_UNINSTALLED_PACKAGES) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
