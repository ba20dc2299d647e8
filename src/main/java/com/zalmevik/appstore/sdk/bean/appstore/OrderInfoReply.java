/*
 * Reply type for order info that declares no fields beyond the inherited ones.
 */
package com.zalmevik.appstore.sdk.bean.appstore;

/**
 * 订单信息
 */
public class OrderInfoReply extends AppStoreDataReply {
	private static final long serialVersionUID = -4168710816061674569L;

}
