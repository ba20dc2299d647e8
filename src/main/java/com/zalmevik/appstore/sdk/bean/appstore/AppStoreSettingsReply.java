/*
 * Store settings reply: on/off switches for PC assistant, TV assistant and commenting, product
 * logos, boot page and ad display times, and contact details. The switches are kept as int flags
 * that the boolean accessors convert, with 1 meaning on.
 */
package com.zalmevik.appstore.sdk.bean.appstore;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AppStoreSettingsReply extends AppStoreDataReply {

	private static final long serialVersionUID = -7348118928679602082L;
	// PC助手开关 1 打开 0 关闭
	private int pcassistFlag = 0;
	// 电视助手开关 1 打开 0 关闭
	private int tvassistFlag = 1;
	// 是否可以发表评论
	private int commentFlag = 1;
	/**
	 * 产品logo列表
	 */
	private List<String> productLogoLi;

	/**
	 * 开机页面显示的时间
	 */
	@SerializedName("bootPageShowTime")
	private long bootPageTime = 3000;

	/**
	 * 广告显示时间
	 */
	private long adShowTime;
	private String customerServiceNumber;
	private String contactPic;
	/**
	 * 联系人
	 */
	private String contact;

	public List<String> getProductLogoLi() {
		if (productLogoLi == null) {
			productLogoLi = new ArrayList<String>();
		}
		return productLogoLi;
	}

	public void setProductLogoLi(List<String> productLogoLi) {
		this.productLogoLi = productLogoLi;
	}

	/**
	 * Only exactly 1 counts as true; a flag parsed as 2 or -1 reads as false.
	 */
	public boolean isCanComment() {
		return commentFlag == 1;
	}

	public String getCustomerServiceNumber() {
		return customerServiceNumber;
	}

	public void setCustomerServiceNumber(String customerServiceNumber) {
		this.customerServiceNumber = customerServiceNumber;
	}

	public String getContactPic() {
		return contactPic;
	}

	public void setContactPic(String contactPic) {
		this.contactPic = contactPic;
	}

	/**
	 * Writes 1 or 0, so the flag round-trips through isCanComment; the PC and TV setters below
	 * follow the same rule.
	 */
	public void setCanComment(boolean isCanComment) {
		if (isCanComment) {
			commentFlag = 1;
		} else {
			commentFlag = 0;
		}
	}

	/**
	 * With no value parsed or set, PC assist reads false while TV assist and commenting read true,
	 * from the field defaults.
	 */
	public boolean isPCAssist() {
		return pcassistFlag == 1;
	}

	public void setPCAssist(boolean isPCAssist) {
		if (isPCAssist) {
			pcassistFlag = 1;
		} else {
			pcassistFlag = 0;
		}
	}

	public boolean isTVAssist() {
		return tvassistFlag == 1;
	}

	public void setTVAssist(boolean isTVAssist) {
		if (isTVAssist) {
			tvassistFlag = 1;
		} else {
			tvassistFlag = 0;
		}
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	/**
	 * Stays 3000 when the reply sets nothing; Gson fills it from the key bootPageShowTime, not
	 * bootPageTime.
	 */
	public long getBootPageTime() {
		return bootPageTime;
	}

	public void setBootPageTime(long bootPageTime) {
		this.bootPageTime = bootPageTime;
	}

	public long getAdShowTime() {
		return adShowTime;
	}

	public void setAdShowTime(long adShowTime) {
		this.adShowTime = adShowTime;
	}

}
