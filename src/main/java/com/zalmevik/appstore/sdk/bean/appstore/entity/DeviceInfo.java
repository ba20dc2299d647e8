/*
 * Holds device identifiers and the model name as strings. Every getter turns a null or zero-length
 * value into an empty string, writes that back to the field and returns it. Reads therefore never
 * yield null, while the setters still accept null.
 */
package com.zalmevik.appstore.sdk.bean.appstore.entity;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 设备信息
 * 
 * @ClassName: DeviceInfo
 * @Description: DeviceInfo
 */
public class DeviceInfo implements Serializable {

	/**
	 * 硬件Id。
	 */
	private String deviceId;
	/**
	 * mac地址。
	 */
	private String mac;
	/**
	 * 终端标识。
	 */
	private String imei;
	/**
	 * 用户标识。
	 */
	private String imsi;
	/**
	 * Android标识。
	 */
	private String androidid;
	/**
	 * 产品序列号。
	 */
	private String serial;
	/**
	 * 产品型号。
	 */
	private String model;

	public String getDeviceId() {
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = "";
		}
		return deviceId;
	}

	/**
	 * Accepts null; the getter normalizes it on the next read.
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getMac() {
		// TextUtils.isEmpty is true for both null and a zero-length string. For example, after
		// setMac(null), a call to getMac stores an empty string in mac and returns it, and later
		// calls return that same value.
		if (TextUtils.isEmpty(mac)) {
			mac = "";
		}
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getImei() {
		if (TextUtils.isEmpty(imei)) {
			imei = "";
		}
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getImsi() {
		if (TextUtils.isEmpty(imsi)) {
			imsi = "";
		}
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getAndroidid() {
		if (TextUtils.isEmpty(androidid)) {
			androidid = "";
		}
		return androidid;
	}

	public void setAndroidid(String androidid) {
		this.androidid = androidid;
	}

	public String getSerial() {
		if (TextUtils.isEmpty(serial)) {
			serial = "";
		}
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public String getModel() {
		if (TextUtils.isEmpty(model)) {
			model = "";
		}
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}
}
