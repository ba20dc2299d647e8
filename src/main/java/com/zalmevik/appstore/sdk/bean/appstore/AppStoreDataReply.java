/*
 * TV-side reply base with no fields of its own, so TV and mobile replies share one superclass
 * type.
 */
package com.zalmevik.appstore.sdk.bean.appstore;

/**
 * 应用市场(电视端接口)服务数据返回实体, 与手机端返回实体同一基类, 供同一解析器基类返回
 */
public class AppStoreDataReply extends com.zalmevik.appstore.sdk.bean.mobile.AppStoreDataReply {
	private static final long serialVersionUID = -1570321834931541062L;
}
