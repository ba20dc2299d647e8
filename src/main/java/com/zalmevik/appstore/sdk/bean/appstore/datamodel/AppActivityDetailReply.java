/*
 * Holds the texts, picture URL and start parameter of one activity as an AppStoreDataReply
 * subclass. It has plain get and set pairs for each field and a toString that prints all five
 * fields in a fixed order.
 */
package com.zalmevik.appstore.sdk.bean.appstore.datamodel;

import com.zalmevik.appstore.sdk.bean.appstore.AppStoreDataReply;

/**
 * 活动详情数据。
 * 
 * @ClassName: AppActivityDetailReply
 * @Description: AppActivityDetailReply
 */
public class AppActivityDetailReply extends AppStoreDataReply {

	private static final long serialVersionUID = -4766901240534238023L;

	/**
	 * 活动名称。
	 */
	private String activityName;

	/**
	 * 活动副标题。
	 */
	private String activitySubHead;

	/**
	 * 活动描述。
	 */
	private String activityDesc;

	/**
	 * 活动图片url地址。
	 */
	private String activityPic;
	
	/**
	 * 活动启动参数。
	 */
	private String startParam;

	/**
	 * Static access to the serialization version constant. Changing that constant makes instances
	 * serialized before the change fail to deserialize.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getActivitySubHead() {
		return activitySubHead;
	}

	public void setActivitySubHead(String activitySubHead) {
		this.activitySubHead = activitySubHead;
	}

	public String getActivityDesc() {
		return activityDesc;
	}

	public void setActivityDesc(String activityDesc) {
		this.activityDesc = activityDesc;
	}

	public String getActivityPic() {
		return activityPic;
	}

	public void setActivityPic(String activityPic) {
		this.activityPic = activityPic;
	}

	public String getStartParam() {
		return startParam;
	}

	public void setStartParam(String startParam) {
		this.startParam = startParam;
	}

	@Override
	public String toString() {
		// Each value is wrapped in single quotes, so a null field prints as 'null' rather than
		// being left out. Fields inherited from the parent class are not printed.
		return "AppActivityDetailReply{" +
				"activityName='" + activityName + '\'' +
				", activitySubHead='" + activitySubHead + '\'' +
				", activityDesc='" + activityDesc + '\'' +
				", activityPic='" + activityPic + '\'' +
				", startParam='" + startParam + '\'' +
				'}';
	}
}
