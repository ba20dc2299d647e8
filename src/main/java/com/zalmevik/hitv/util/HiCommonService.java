/*
 * Holds one process-wide instance that owns the download engine's services, built once from the
 * first context, RemoteService and EnvironmentService passed in. Later calls to the three-argument
 * getInstance ignore their arguments and return the existing instance, and getInstance() returns
 * null until that first call. Other code, such as CommonTools.isValidApk, reaches the context
 * through it.
 */
package com.zalmevik.hitv.util;

import android.content.Context;

import com.zalmevik.hitv.download.bean.DownloadContext;
import com.zalmevik.hitv.download.service.AppService;
import com.zalmevik.hitv.download.service.DownloadDbService;
import com.zalmevik.hitv.download.service.DownloadService;
import com.zalmevik.hitv.environment.EnvironmentService;
import com.zalmevik.hitv.remoteservice.service.RemoteService;

/** 下载引擎的入口：第一次 getInstance(context, …) 组装各服务，之后 getInstance() 取用 */
public class HiCommonService {

	/**
	 * volatile so the double-checked creation in getInstance publishes a fully built instance to
	 * other threads.
	 */
	private static volatile HiCommonService sInstance;

	private final Context context;
	private final RemoteService remoteService;
	private final EnvironmentService environmentService;
	private final DownloadContext downloadContext;
	private final DownloadDbService dbService;
	private final AppService appService;
	private final DownloadService downloadService;

	private HiCommonService(Context context, RemoteService remoteService,
			EnvironmentService environmentService) {
		// Prefers the application context so the long-lived instance does not hold an activity;
		// falls back to the given context when there is none.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.remoteService = remoteService;
		this.environmentService = environmentService;
		// DownloadContext is built first because the database and download services take it.
		this.downloadContext = new DownloadContext();
		this.dbService = new DownloadDbService(this.context, downloadContext);
		this.appService = new AppService(remoteService);
		this.downloadService = new DownloadService(this.context, downloadContext, dbService,
				remoteService, environmentService);
	}

	public static HiCommonService getInstance(Context context, RemoteService remoteService,
			EnvironmentService environmentService) {
		if (sInstance == null) {
			synchronized (HiCommonService.class) {
				if (sInstance == null) {
					sInstance = new HiCommonService(context, remoteService, environmentService);
				}
			}
		}
		return sInstance;
	}

	public static HiCommonService getInstance() {
		return sInstance;
	}

	public Context getContext() {
		return context;
	}

	public RemoteService getRemoteService() {
		return remoteService;
	}

	public EnvironmentService getEnvironmentService() {
		return environmentService;
	}

	public DownloadContext getDownloadContext() {
		return downloadContext;
	}

	public DownloadDbService getDbService() {
		return dbService;
	}

	public AppService getAppService() {
		return appService;
	}

	public DownloadService getDownloadService() {
		return downloadService;
	}
}
