/*
 * Carries a generic operation result: a result code, two boolean flags that start false, a comment
 * id and a gift code string. The flags follow JavaBeans boolean naming, so
 * isHasNewReply/setHasNewReply and isUp/setUp expose the properties hasNewReply and up. Renaming
 * these methods changes the property names that JavaBeans introspection sees.
 */
package com.zalmevik.appstore.sdk.bean.mobile;

/**
 * 通用消息返回
 */
public class MobileCommonResultReply extends AppStoreDataReply {

	private static final long serialVersionUID = 2407620608619877074L;
	
	private int resultcode;

	private boolean isHasNewReply = false;
	
	private long commentid;
	
	private boolean isUp = false;
	
	private String giftCode;

	public MobileCommonResultReply() {
	}

	public int getResultcode() {
		return resultcode;
	}

	public void setResultcode(int resultcode) {
		this.resultcode = resultcode;
	}
	
	
	public boolean isHasNewReply() {
		return isHasNewReply;
	}

	public void setHasNewReply(boolean isHasNewReply) {
		this.isHasNewReply = isHasNewReply;
	}

	public long getCommentid() {
		return commentid;
	}

	public void setCommentid(long commentid) {
		this.commentid = commentid;
	}

	public boolean isUp() {
		return isUp;
	}

	public void setUp(boolean isUp) {
		this.isUp = isUp;
	}

	public String getGiftCode() {
		return giftCode;
	}

	public void setGiftCode(String giftCode) {
		this.giftCode = giftCode;
	}

	
}
