/*
 * Holds extension data for an app: a permissions string, a collection flag, a list of gift entries
 * and a string type code. Three public string constants give the type codes "0", "1" and "2", and
 * appExtType starts at the first of them. Only the gift list is guarded against null by its
 * getter.
 */
package com.zalmevik.appstore.sdk.bean.mobile;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileGiftInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用扩展信息
 */
public class MobileAppExtInfoReply extends AppStoreDataReply {
	private static final long serialVersionUID = -4622580801095835408L;
	public static final String KEY_APP_EXT_INFO_TYPE = "APP_EXT_INFO_TYPE";
	public static final String APP_EXT_TYPE_PERMISSION = "0";
	public static final String APP_EXT_TYPE_COLLECTIONFLAG = "1";
	public static final String APP_EXT_TYPE_GIFTINFO = "2";
	
	/**
	 * 权限信息
	 */
	private String permissions;
	
	/**
	 * 用户收藏标识
	 */
	private int collectionflag;
	
	/**
	 * 礼品信息
	 */
	private List<MobileGiftInfo> giftinfo;
	
	/**
	 * Defaults to APP_EXT_TYPE_PERMISSION, that is "0". Being a String, it has to be compared with
	 * equals, not ==, against the constants.
	 */
	private String appExtType = APP_EXT_TYPE_PERMISSION;
	
	
	public String getPermissions() {
		return permissions;
	}
	public void setPermissions(String permissions) {
		this.permissions = permissions;
	}
	public int getCollectionflag() {
		return collectionflag;
	}
	public void setCollectionflag(int collectionflag) {
		this.collectionflag = collectionflag;
	}
	/**
	 * A null gift list, whether never set or set to null, is replaced by an empty list that is
	 * stored and returned.
	 */
	public List<MobileGiftInfo> getGiftInfo() {
		if(giftinfo == null)
			giftinfo = new ArrayList<MobileGiftInfo>();
		return giftinfo;
	}
	public void setGiftInfo(List<MobileGiftInfo> giftinfo) {
		this.giftinfo = giftinfo;
	}
	public String getAppExtType() {
		return appExtType;
	}
	public void setAppExtType(String appExtType) {
		this.appExtType = appExtType;
	}	
	
}
