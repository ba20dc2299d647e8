/*
 * Reply type for goods lists that declares no fields beyond the inherited ones.
 */
package com.zalmevik.appstore.sdk.bean.appstore;

/**
 * 商品列表
 */
public class GoodsListReply extends AppStoreDataReply {
	private static final long serialVersionUID = -2755120738561449452L;

}
