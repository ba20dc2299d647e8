/*
 * Holds system configuration: names, links and show flags for a points mall and a registration
 * bonus, a set of URL schemes, three game and window switches, a list of SystemInfo entries, a
 * result code and a log permission flag. The show flags and switches are kept as the strings
 * received and turned into booleans by their is-methods, which treat only "0" as false. The URL
 * scheme set is never null, since it starts empty and its setter ignores null. The SystemInfo list
 * getter creates an empty list when needed.
 */
package com.zalmevik.appstore.sdk.bean.mobile;

import com.zalmevik.appstore.sdk.bean.mobile.entity.SystemInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 *系统 配置
 *
 */
public class MobileSysConfigReply extends AppStoreDataReply {
	/**
	 * 序列化值
	 */
	private static final long serialVersionUID = 5509517940376298622L;
	
	/**
	 * 积分商城 名称
	 */
	private String integralMallName;
	
	/**
	 * 积分商城 URL
	 */
	private String integralMallUrl;
	
	/**
	 * 积分商城 状态 1:显示商城 0:不显示
	 */
	private String integralMallStatus;
	
	/**
	 * 注册送积分名称
	 */
	private String regSendPointName;
	
	/**
	 * 注册送积分URL
	 */
	private String regSendPointUrl;
	
	/**
	 * 注册送积分状态 1:显示积分 0:不显示
	 */
	private String regSendPointStatus;
	
	//URL SCHEME信息
	private HashSet<String> urlSchemes = new HashSet<String>();
	
	/**
	 * Each of these three switches stays null until set, and a null switch reads as true through
	 * its is-method.
	 */
	private String isOpenDetailByGame;	
	private String isOpenBenifitsByGame;	
	private String isOpenSuspensionWindow;
	
	
	private List<SystemInfo> mobileSystemInfos;
	
	/**
	 * 结果码
	 */
	private int resultcode;

	/**
	 * 是否允许日志平台写日志
	 */
	private boolean isLogAllowed;
	
	public String getIntegralMallName() {
		return integralMallName;
	}

	public void setIntegralMallName(String integralMallName) {
		this.integralMallName = integralMallName;
	}

	public String getIntegralMallUrl() {
		return integralMallUrl;
	}

	public void setIntegralMallUrl(String integralMallUrl) {
		this.integralMallUrl = integralMallUrl;
	}

	public boolean isIntegralMallStatus() {
		// Only the exact string "0" gives false; null, "", "1" or any other value gives true.
		// Example: after setIntegralMallStatus(null), isIntegralMallStatus() returns true.
		if("0".equals(this.integralMallStatus)){
			return false;
		}else{
			return true;
		}
	}

	public void setIntegralMallStatus(String integralMallStatus) {
		this.integralMallStatus = integralMallStatus;
	}

	public String getRegSendPointName() {
		return regSendPointName;
	}

	public void setRegSendPointName(String regSendPointName) {
		this.regSendPointName = regSendPointName;
	}

	public String getRegSendPointUrl() {
		return regSendPointUrl;
	}

	public void setRegSendPointUrl(String regSendPointUrl) {
		this.regSendPointUrl = regSendPointUrl;
	}

	public boolean isRegSendPointStatus() {
		// Same rule as the mall status. For example, "00" or " 0" is not equal to "0" and so
		// returns true.
		if("0".equals(this.regSendPointStatus)){
			return false;
		}else{
			return true;
		}
	}

	public void setRegSendPointStatus(String regSendPointStatus) {
		this.regSendPointStatus = regSendPointStatus;
	}
	
	
	/**
	 * Returns the stored set itself. It is never null, because it starts empty and the setter
	 * ignores a null argument.
	 */
	public HashSet<String> getUrlSchemes() {
		return urlSchemes;
	}

	/**
	 * A null argument is ignored and the current set kept. Otherwise, unless the given set is the
	 * stored one, the current set is cleared first, which also empties any reference a caller got
	 * from getUrlSchemes, and then the given set itself is stored.
	 */
	public void setUrlSchemes(HashSet<String> urlSchemes) {
		if(urlSchemes != null){
			// The identity check keeps clear() from emptying the very set being stored when a
			// caller passes back the same instance.
			if(this.urlSchemes != urlSchemes){
				this.urlSchemes.clear();
			}
			this.urlSchemes = urlSchemes;
		}
	}

	public boolean isOpenDetailByGame() {
		if("0".equals(this.isOpenDetailByGame)){
			return false;
		}else{
			return true;
		}
	}

	public void setOpenDetailByGame(String isOpenDetailByGame) {
		this.isOpenDetailByGame = isOpenDetailByGame;
	}

	public boolean isOpenBenifitsByGame() {
		if("0".equals(this.isOpenBenifitsByGame)){
			return false;
		}else{
			return true;
		}
	}

	public void setOpenBenifitsByGame(String isOpenBenifitsByGame) {
		this.isOpenBenifitsByGame = isOpenBenifitsByGame;
	}

	public boolean isOpenSuspensionWindow() {
		if("0".equals(this.isOpenSuspensionWindow)){
			return false;
		}else{
			return true;
		}
	}

	public void setOpenSuspensionWindow(String isOpenSuspensionWindow) {
		this.isOpenSuspensionWindow = isOpenSuspensionWindow;
	}

	public List<SystemInfo> getMobileSystemInfos() {
		if(mobileSystemInfos == null)
			mobileSystemInfos = new ArrayList<SystemInfo>();
		return mobileSystemInfos;
	}

	public void setMobileSystemInfos(List<SystemInfo> mobileSystemInfos) {
		this.mobileSystemInfos = mobileSystemInfos;
	}

	
	public int getResultcode() {
		return resultcode;
	}

	public void setResultcode(int resultcode) {
		this.resultcode = resultcode;
	}

	/**
	 * Reads false until a setter call changes it, since the field has no other initial value.
	 */
	public boolean isLogAllowed() {
		return isLogAllowed;
	}

	public void setLogAllowed(boolean isLogAllowed) {
		this.isLogAllowed = isLogAllowed;
	}

	
	
	
}
