/*
 * Configures the base app-setting provider with this app's provider name and the directory MIME
 * type string it reports.
 */
package com.zalmevik.hiphone.appstore.broadcast;

import com.zalmevik.hiphone.base.broadcast.BaseAppSettingProvider;

public class AppSettingProvider extends BaseAppSettingProvider
{
	private static final String PROVIDER_NAME = "com.zalmevik.hiphone.appstore.appsetting";
	
	@Override
	public String getTypeString()
	{
	    return "vnd.android.cursor.dir/com.zalmevik.hiphone.appstore.broadcast.AppSettingProvider";
	}

	@Override
	public String getProviderName() {
		return PROVIDER_NAME;
	}
}
