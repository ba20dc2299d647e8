/*
 * Carries the extra attributes of a download and converts them to and from JSON. The string
 * constructor keeps the raw text and parses the known keys into fields. toJsonString starts from
 * that raw text again and overwrites only the known keys, so any other keys pass through
 * unchanged.
 */
package com.zalmevik.hiphone.base.bean;

import android.text.TextUtils;

import com.zalmevik.hitv.logging.HiLog;

import org.json.JSONObject;

public class DownloadExtraInfo {
	
	private static final String TAG = "DownloadExtraInfo";
	/**
	 * Raw text from the string constructor. It stays empty for the no-arg constructor, and neither
	 * the setters nor toJsonString update it.
	 */
	private String mExtraInfo = "";
	
	private static final String TAB_ID = "TAB_ID";
	private static final String TAB_NAME = "TAB_NAME";
	private static final String TAB_TYPE = "TAB_TYPE";
	private static final String TAB_INDEX = "TAB_INDEX";
	private String tabId = "-1";
	private String tabName;
	private String tabType;
	private String tabIndex;
		
	private static final String ISWASH = "iswash";
	private boolean isWash = false;
	
	private static final String FROM = "from";
	/**
	 * Stays -1 only when parsing fails or the no-arg constructor is used, because optInt returns 0
	 * when the "from" key is missing. Likewise, optString turns a missing appointment key into an
	 * empty string in place of this default.
	 */
	private int downloadFrom = -1;	
	
	private static final String ATTACHDATA = "attachdata";
	private String attachata;
	
	//是否已经下载过预约下载
	private static final String APPOINTMENT_DOWNLOADED = "appoint_downed";
	//预约下载的时间
	private static final String APPOINTMENT_TIME = "appoint_down_begintime";
	private static final String ISSENDINGAPPOINTMENT = "issendingappointment";//等待下载
	
	private boolean isAppointDowned = false;
	private long appointDownBegintime = 0;
	private String isSendingAppointment = "appointment_sendbefore";
	
	public DownloadExtraInfo(){
		
	}
	
	
	public DownloadExtraInfo(String info){
		try {
			// Stored before parsing, so the text is kept, and logged, even when it is not valid
			// JSON.
			mExtraInfo = info;
			// Malformed input throws here before any field is assigned, so every field keeps its
			// initializer value, including tabId "-1".
			JSONObject jsonObject = new JSONObject(info);
			this.isWash = jsonObject.optBoolean(ISWASH);
			this.downloadFrom = jsonObject.optInt(FROM);
			this.attachata = jsonObject.optString(ATTACHDATA);
			this.isSendingAppointment = jsonObject.optString(ISSENDINGAPPOINTMENT);
			this.appointDownBegintime = jsonObject.optLong(APPOINTMENT_TIME);
			this.isAppointDowned = jsonObject.optBoolean(APPOINTMENT_DOWNLOADED);
			
			
			this.tabId = jsonObject.optString(TAB_ID, "-1");
			this.tabName = jsonObject.optString(TAB_NAME);
			this.tabType = jsonObject.optString(TAB_TYPE);
			this.tabIndex = jsonObject.optString(TAB_INDEX);
			
		} catch (Exception e) {
			HiLog.e(TAG, "DownloadExtraInfo" + " mExtraInfo:"+mExtraInfo);
		}	
	}
	
	public String getTabId() {
		return tabId;
	}

	public void setTabId(String tabId) {
		this.tabId = tabId;
	}

	public String getTabName() {
		return tabName;
	}

	public void setTabName(String tabName) {
		this.tabName = tabName;
	}

	public String getTabType() {
		return tabType;
	}

	public void setTabType(String tabType) {
		this.tabType = tabType;
	}

	public String getTabIndex() {
		return tabIndex;
	}

	public void setTabIndex(String tabIndex) {
		this.tabIndex = tabIndex;
	}

	public boolean isAppointDowned() {
		return isAppointDowned;
	}

	public void setAppointDowned(boolean isAppointDowned) {
		this.isAppointDowned = isAppointDowned;
	}

	public long getAppointDownBegintime() {
		return appointDownBegintime;
	}

	public void setAppointDownBegintime(long appointDownBegintime) {
		this.appointDownBegintime = appointDownBegintime;
	}


	public String getAttachata() {
		return attachata;
	}

	public void setAttachata(String attachata) {
		this.attachata = attachata;
	}
	
	
	public String getSendingAppointment() {
		return isSendingAppointment;
	}

	public void setSendingAppointment(String isSendingAppointment) {
		this.isSendingAppointment = isSendingAppointment;
	}

	public int getDownloadFrom() {
		return downloadFrom;
	}

	public void setDownloadFrom(int downloadFrom) {
		this.downloadFrom = downloadFrom;
	}

	public boolean isWash() {
		return isWash;
	}

	public void setWash(boolean isWash) {
		this.isWash = isWash;
	}


	public String toJsonString() {
		try {
			JSONObject jsonObject = new JSONObject();
			// Rebuilding from the stored text keeps keys this class does not know. For example,
			// stored {"x":1,"from":3} followed by setDownloadFrom(5) gives output holding "x":1,
			// "from":5 and the other known keys.
			if(!TextUtils.isEmpty(mExtraInfo)){
				jsonObject = new JSONObject(mExtraInfo);
			}
			jsonObject.put(ISWASH, isWash);
			jsonObject.put(FROM, downloadFrom);
			// JSONObject.put removes the key when the value is null, so a null attachata, tabName,
			// tabType or tabIndex drops that entry instead of writing null.
			jsonObject.put(ATTACHDATA, attachata);
			jsonObject.put(ISSENDINGAPPOINTMENT, isSendingAppointment);
			jsonObject.put(APPOINTMENT_TIME, appointDownBegintime);
			jsonObject.put(APPOINTMENT_DOWNLOADED, isAppointDowned);
			
			jsonObject.put(TAB_ID, tabId);
			jsonObject.put(TAB_NAME, tabName);
			jsonObject.put(TAB_TYPE, tabType);
			jsonObject.put(TAB_INDEX, tabIndex);
			
			return jsonObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
			HiLog.d(TAG, "mExtraInfo:"+mExtraInfo);
		}
		// Reached when the stored text is not a valid JSON object.
		return "";
	}

}
