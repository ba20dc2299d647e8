/*
 * Exposes app-store data to other apps through a content provider whose URI paths come from
 * URI_ID, registered on the authority the subclass supplies. onCreate has to run first: it fills
 * the shared HiAppBaseStore context fields and builds the static uriMatcher that getType, insert,
 * query and update all consult, turning a match code back into a URI_ID by ordinal. query builds
 * MatrixCursor rows from store service replies for settings, update checks, download tasks and
 * search. insert starts background downloads from a JSON app list, and update drives one existing
 * download task by a status code.
 */
package com.zalmevik.hiphone.base.broadcast;

import android.app.Application;
import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.zalmevik.appstore.sdk.bean.mobile.MobileAppListReply;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.appstore.sdk.parser.mobile.MobileParseUtil;
import com.zalmevik.cde.store.HiAppStore;
import com.zalmevik.cde.store.service.AppStoreServiceHandler;
import com.zalmevik.cde.store.service.DownloadEnvironmentService;
import com.zalmevik.cde.store.service.HitvServiceCommService;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.util.Const;
import com.zalmevik.hiphone.base.util.ImageDownloadHandler;
import com.zalmevik.hiphone.base.util.SettingUtils;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.logging.HiLog;
import com.zalmevik.hitv.util.DownloadThreadPool;
import com.zalmevik.hitv.util.HiCommonService;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses supply only the provider authority and the MIME type string; all URI handling lives
 * here.
 */
public abstract class BaseAppSettingProvider extends ContentProvider {
	protected static final String TAG="BaseAppSettingProvider";
	private Context mContext;
	/**
	 * Static and rebuilt on every onCreate; each match code is a URI_ID ordinal, so reordering the
	 * enum changes the codes everywhere at once.
	 */
	protected static UriMatcher uriMatcher;
    /**
     * Cursor column names. Locals in several methods reuse the names packageName, appName and
     * appDesc, so those methods reach these constants through the BaseAppSettingProvider. prefix.
     */
    private static final String appId = "appId";
    private static final String packageName = "packageName";
    private static final String versionCode = "versionCode";
    private static final String version = "version";
    private static final String releaseNote = "releaseNote";
    private static final String appName = "appName";
    private static final String iconUrl = "iconUrl";
    private static final String downloadUrl = "downloadUrl";
    private static final String appDesc = "appDesc";
    private static final String iconBitmap = "iconBitmap";
    
    private static final String progress = "progress";
    private static final String speed = "speed";
    private static final String status = "status";
    
    /**
     * A search_suggest_query URI is routed to global search only when the installed package with
     * this name has a versionCode strictly above QUICKSEARCHBOX_VERSIONCODE.
     */
    private static final String QUICKSEARCHBOX_PACKAGENAME="com.android.quicksearchbox";
	private static final int QUICKSEARCHBOX_VERSIONCODE=90070002;
	
	@Override
	public String getType(@NonNull Uri uri) {
		// Every matched URI gets the same type string; an unmatched URI throws instead of
		// returning null.
		int match = uriMatcher.match(uri);
        if(match == UriMatcher.NO_MATCH){
        	throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return getTypeString();
	}

	@Override
	public Uri insert(@NonNull Uri uri, ContentValues values) {
		int match = uriMatcher.match(uri);
        if(match == UriMatcher.NO_MATCH){
            Log.e(TAG, "unknown Uri:" + uri);
            return null;
        }
		
		// match is an ordinal assigned in onCreate, so values()[match] recovers the enum constant.
		// Only bgdownload does anything, and insert returns null in every case.
		URI_ID uri_id = URI_ID.values()[match];
		switch (uri_id) {
		case SETTING_PROVIDER_BGDOWNLOAD:
			startBgDowdload(values);
			break;
		default:
			break;
		}
		return null;
	}

	@Override
	public boolean onCreate() {
		// If the cast to Application throws, mContext stays null and the next block falls back to
		// getContext().
		try {
			mContext = (Application)getContext().getApplicationContext();
        } catch (Exception e) {
            e.printStackTrace();
        }
		
        try {
            if (mContext == null) {
                mContext = getContext();
            }
            if (HiAppBaseStore.context == null) {
                HiAppBaseStore.context = mContext;
            }
            // The cast throws ClassCastException when the context is not a HiAppBaseStore; the
            // catch only logs it, leaving mApp null for the service calls below.
            if (HiAppBaseStore.mApp == null) {
                HiAppBaseStore.mApp = (HiAppBaseStore) mContext;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

		// Each URI_ID path is registered with its own ordinal as the match code.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		for (URI_ID uri_id : URI_ID.values()) {
            uriMatcher.addURI(getProviderName(), uri_id.mPath, uri_id.ordinal());
        }
		return true;
	}

	@Override
	public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Log.d(TAG,"SettingProvider Uri:"+uri);
		// This check runs before uriMatcher, so a suggest URI can skip matching entirely. If the
		// search box package is absent, the exception leaves versionCode at 0, the threshold test
		// fails, and the URI falls through to the matcher.
		if(uri!=null && uri.toString().contains("search_suggest_query")) {
			int versionCode=0;
			try {
				versionCode=HiAppBaseStore.mApp.getPackageManager()
			    .getPackageInfo(QUICKSEARCHBOX_PACKAGENAME, 0).versionCode;
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(selectionArgs!=null&&selectionArgs.length>0&&versionCode>QUICKSEARCHBOX_VERSIONCODE) {
				return processGloloableSearch(selectionArgs[0],uri);
			}
		}
		
		int match = uriMatcher.match(uri);
        if(match == UriMatcher.NO_MATCH){
        	Log.e(TAG, "unknown Uri:" + uri);
            return null;
        }
		URI_ID uri_id = URI_ID.values()[match];
		MatrixCursor cursor = null;
		String packageName = "";
		boolean boolFlag = false;
		switch (uri_id) {
		case SETTING_PROVIDER_APPSETTING:
			String[] cols1 = new String[] {"NotifyGameApp"};
			// Answers with one row and one column holding 1 or 0.
			if(SettingUtils.isNotifyGameApp(mContext, true)) {
				boolFlag=true; 
			}
			cursor = new MatrixCursor(cols1);
			cursor.addRow(new Object[]{boolFlag?1:0});
			break;
		// Leaves cursor null, so the caller receives null.
		case SETTING_PROVIDER_GAME_PLUGIN:
			break;
		case SETTING_PROVIDER_checkupdate:
			HiAppStore.isSafe = true;
		    if (null != selectionArgs && selectionArgs.length > 0) {
				packageName = selectionArgs[0];
			}
			// A missing or whitespace-only package name returns null, not an empty cursor.
			if (null != packageName && !"".equals(packageName.trim())) {
				cursor = checkUpdateByPackageName(packageName);
			}else{
				HiLog.i(TAG,"null package name");
				return null;
			}
			break;
		case SETTING_PROVIDER_GETDOWNLOADTASK:
			cursor = getDownloadTask();
			break;
		// The first selection argument is the search keyword; without one the query returns null.
		case SETTING_PROVIDER_GLOBALSEARCH:
			if(null != selectionArgs && selectionArgs.length >0) {
	        	packageName = selectionArgs[0];
	        }
			else {
				return null;
			}
			cursor = processGloloableSearch(packageName,uri);
			break;
		default:
			break;
		}
		return cursor;
	}

	private MatrixCursor processGloloableSearch(String packageName,Uri uri) {
		HiLog.d("SETTING_PROVIDER_GLOBALSEARCH:"+uri+
				" getEncodedQuery:"+uri.getEncodedQuery()+
				" getLastPathSegment:"+uri.getLastPathSegment()+" ");
		HiLog.d("SETTING_PROVIDER_GLOBALSEARCH: getEncodedQuery:"+uri.getEncodedQuery());
		HiLog.d("SETTING_PROVIDER_GLOBALSEARCH: getLastPathSegment:"+uri.getLastPathSegment()+" ");
		HiLog.d("SETTING_PROVIDER_GLOBALSEARCH: getQuery:"+uri.getQuery()+" ");
		HiLog.d("SETTING_PROVIDER_GLOBALSEARCH: getSchemeSpecificPart:"+uri.getSchemeSpecificPart()+" ");
		HiLog.d("SETTING_PROVIDER_GLOBALSEARCH: getQueryParameterNames:"+uri.getQueryParameterNames()+" ");
		HiLog.d("SETTING_PROVIDER_GLOBALSEARCH: getPath:"+uri.getPath()+" ");
		// The limit defaults to 20. If the URI has no limit parameter, parseInt(null) throws
		// NumberFormatException and the default is used; "limit=5" yields 5. An empty keyword
		// returns null without searching.
		int limit=20;
		if(!TextUtils.isEmpty(packageName)) {
			String limitStr=uri.getQueryParameter("limit");
			try {
				limit=Integer.parseInt(limitStr);
			}catch(NumberFormatException e) {
				e.printStackTrace();
				limit=20;
			}
			return getGlobalSearch(packageName, limit);
		}
		return null;
	}
	
	/**
	 * Always returns a single-row cursor. When the service call throws or returns no app info,
	 * every column falls back to an empty string and versionCode to "0". A present info with a
	 * null version name gives "0", while a missing info gives "".
	 */
	private MatrixCursor checkUpdateByPackageName(String packageName) {
		MobileAppInfo appInfo = null;
		try {
			Log.d("hxyyzx", "tempName=" + packageName);
			appInfo = AppStoreServiceHandler
					.getInstance(HiAppBaseStore.mApp)
					.checkMobileUpdateAPP(packageName,
							8).getMobileAppInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
		String id = "";
		String versionCodeL = "0";
		String versionStr = "";
		String releaseNoteL = "";
		String appName = "";
		String iconUrlL = "";
		String downloadUrlL = "";
		String appDesc = "";
		if (null != appInfo) {
			id =  valueOrDefault(appInfo.getId(), "");
			versionCodeL = valueOrDefault(appInfo.getVersionCode(), "0");
			versionStr = valueOrDefault(appInfo.getVersionName(), "0");
			releaseNoteL = valueOrDefault(appInfo.getReleaseNotes(), "");
			appName = valueOrDefault(appInfo.getName(), "");
			iconUrlL = valueOrDefault(appInfo.getIconUrl(), "");
			downloadUrlL=valueOrDefault(appInfo.getDownloadUrl(), "");
			appDesc=valueOrDefault(appInfo.getDescription(), "");
			HiLog.i(TAG,"insert new  data2 "+versionCodeL+" "+id+" "+packageName+" "+versionStr);
		}
		String[] cols1 = new String[] { appId, BaseAppSettingProvider.packageName, versionCode,
				version, releaseNote, BaseAppSettingProvider.appName, iconUrl, downloadUrl, BaseAppSettingProvider.appDesc};
		MatrixCursor cursor = new MatrixCursor(cols1);
		cursor.addRow(new Object[] { id, packageName, versionCodeL,
				versionStr, releaseNoteL, appName, iconUrlL, downloadUrlL, appDesc});
		return cursor;
	}

	/**
	 * Converts non-null values with String.valueOf; for example a Long 12 becomes "12".
	 */
	private static String valueOrDefault(Object value, String def) {
		return value == null ? def : String.valueOf(value);
	}

	/**
	 * Cuts the keyword to its first 128 characters. Each row is the raw JSON object at the same
	 * index in the reply's "objectlists" array, paired with appInfos by position. Apps for which
	 * checkAppStatusMemory returns 1 are skipped. The result is null for a null reply or an empty
	 * list. It is also null if parsing throws, including when the array is absent or shorter than
	 * the list.
	 */
	private MatrixCursor getGlobalSearch(String packageName, int limit) {
		Log.w(TAG, "before getGlobalSearch() keyword=" + packageName);
		MobileAppListReply reply = null;
		HiAppStore.isSafe = true;
		String[] cols3 = new String[] {SearchManager.SUGGEST_COLUMN_TEXT_1 };
		String keyword5 = packageName;
		if (keyword5.length() > 128) {
			keyword5 = keyword5.substring(0, 128);
		}
		reply = AppStoreServiceHandler.getInstance(
					HiAppBaseStore.mApp).getGlobalSearch(limit,
							keyword5);
		if (null != reply) {
			List<MobileAppInfo> appInfos = reply.getMobileAppInfos();
			if (appInfos.size() > 0) {
				String data = reply.getOriginalData();

				JSONObject object;
				try {
					object = new JSONObject(data);
					JSONArray array = object.optJSONArray("objectlists");
					MatrixCursor cursor = new MatrixCursor(cols3);
					String dataString = "";
					for (int i = 0; i < appInfos.size(); i++) {
						MobileAppInfo appInfo = appInfos.get(i);
						int apkstatusFlag = UtilTools.checkAppStatusMemory(
								appInfo.getPackageName(),
								appInfo.getVersionCode());
						// The JSON object is fetched before the skip test, so a short array throws
						// even for an entry that would be skipped.
						JSONObject jsonObject = array.getJSONObject(i);
						String response = jsonObject.toString();
						if (apkstatusFlag == 1) {
							continue;
						}
						dataString = response;
						HiLog.d("dataString:" +dataString);
						cursor.addRow(new Object[]{dataString});
					}
					return cursor;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	/**
	 * Runs the same service, thread-pool and task initialization as update before reading tasks.
	 * It skips tasks that have a nonzero install status and appointment tasks. Each task's session
	 * id is parsed as its version code. A row is added only when the display status is none of the
	 * six listed. The status column holds the AppStatusDis ordinal, and iconBitmap holds PNG bytes
	 * from a synchronous icon download. An exception part way through returns the rows added so
	 * far.
	 */
	private MatrixCursor getDownloadTask() {
		MatrixCursor cursor = null;
        String[] cols4 = new String[] {appId, packageName, versionCode,
				version,  appName, iconUrl, progress,
				speed,status,iconBitmap};
        cursor = new MatrixCursor(cols4);
        try {
        	
        if(mContext == null) {
    		Log.e(TAG, "mContext is null");
    	}
        		
        HiCommonService.getInstance(mContext, new HitvServiceCommService(1),
				new DownloadEnvironmentService());
		DownloadThreadPool.initDownloadThreadPool(3, 5);
		UtilTools.initDownloadTask(mContext);
		
		List<DownloadTask> alltasks = HiCommonService
				.getInstance().getDownloadContext().getAllTasks();

		for (int i = 0; i < alltasks.size(); i++) {
			DownloadTask task = alltasks.get(i);
			if(task.getInstallStatus()!=0||task.isAppointmentTask()) {
				continue;
			}
			MobileAppInfo mobileAppInfo = new MobileAppInfo();
			mobileAppInfo.setPackageName(task.getAppPackName());
			long vc = Long.parseLong(task.getSessionId());
			mobileAppInfo.setVersionCode(vc);
			Const.AppStatusDis apkStatusFlag = UtilTools
					.checkAppStatusDis(mobileAppInfo);
			if (apkStatusFlag != Const.AppStatusDis.AppStatusDis_Open
					&& apkStatusFlag != Const.AppStatusDis.AppStatusDis_Download
					&& apkStatusFlag != Const.AppStatusDis.AppStatusDis_Update
					&& apkStatusFlag != Const.AppStatusDis.AppStatusDis_Patch_Update
					&& apkStatusFlag != Const.AppStatusDis.AppStatusDis_Appointment
					&& apkStatusFlag != Const.AppStatusDis.AppStatusDis_Appointmented) {
				cursor.addRow(new Object[] {
					task.getAppId(),
					task.getAppPackName(),
					vc,
					task.getAppVersion(),
					task.getAppName(),
					task.getAppIconUrl(),
					task.getProgress(),
					task.getSpeed(),
					apkStatusFlag.ordinal(),
					bitmap2Bytes(ImageDownloadHandler.getInstance(mContext)
					.downloadIconImageSync(task.getAppIconUrl())) });
			}
		}
		Log.d(TAG,"updateCursor getCount:"+ cursor.getCount()+" "+alltasks.size());
        }catch(Exception e) {
        	e.printStackTrace();
        }
        return cursor;
	}
	
	/**
	 * Returns null for a null bitmap or a failed compression. PNG is lossless, so the quality
	 * value 100 has no effect.
	 */
	private byte[] bitmap2Bytes(Bitmap bm) {  
	    byte[] datas = null;
	    try {  
	        if (bm!=null){  
	            ByteArrayOutputStream baos = new ByteArrayOutputStream();  
	            bm.compress(Bitmap.CompressFormat.PNG, 100, baos);  
	            datas = baos.toByteArray();  
	            baos.close();  
	        }
	    } catch (Exception e) {  
	        e.printStackTrace();  
	    }
	    return datas;  
	}
	
	/**
	 * Accepts only the downloadtask URI. selectionArgs[0] is the package name and selectionArgs[1]
	 * an integer version code. A missing "status" value becomes the string "null", which matches
	 * no branch. The method returns 0 whenever the task exists, even if no action ran, and -1
	 * otherwise.
	 */
	@Override
	public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int match = uriMatcher.match(uri);
        if(match == UriMatcher.NO_MATCH){
            Log.e(TAG, "unknown Uri:" + uri);
            return -1;
        }
        URI_ID uri_id = URI_ID.values()[match];
		switch (uri_id) {
		case SETTING_PROVIDER_GETDOWNLOADTASK:
		break;
		default:
			return -1;
		}
		if(selectionArgs==null|| selectionArgs.length<2||values==null) {
			return -1;
		}
		String packageName=selectionArgs[0];
		int versionCode;
		try {
			versionCode=Integer.parseInt(selectionArgs[1]);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return -1;
		}
		String status=String.valueOf(values.get("status"));
		HiCommonService.getInstance(mContext, new HitvServiceCommService(1),
				new DownloadEnvironmentService());
		DownloadThreadPool.initDownloadThreadPool(3, 5);
		UtilTools.initDownloadTask(mContext);
		DownloadTask task = HiCommonService
				.getInstance()
				.getDownloadContext()
				.getDownloadTaskByPackageNameAndVersionCode(
						packageName, versionCode);
		if(task!=null) {
			// Status "1" installs, "5" starts the download through doDowbloadTaskNew, "6" pauses
			// and "99" cancels the task.
			if("1".equals(status)) {
				UtilTools.installClick(task);
			}
			else if("5".equals(status)) {
				UtilTools.doDowbloadTaskNew(task, null, 0);
			}
			else if("6".equals(status)) {
				HiCommonService.getInstance().getDownloadService().pauseDownloadTask(task);
			}
			else if("99".equals(status)) {
				HiCommonService.getInstance().getDownloadService().cancelDownloadTask(task);
			}
			return 0;
		}
		return -1;
	}
	
	@Override
	public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	protected abstract String getProviderName();
	protected abstract String getTypeString();
	
	/**
	 * Parses the JSON string under "appInfos" and picks a task for each app from its display
	 * status. Continue, pause, retry and waiting reuse the existing task found by package and
	 * version code. Appointment and download build a new task with 0 as the second argument, while
	 * update and patch update pass 1. Any other status yields no task. The loop index is passed on
	 * to doDowbloadTaskNew.
	 */
	private void startBgDowdload(ContentValues values) {
		if(values!=null) {
			String data=values.getAsString("appInfos");
			HiLog.d(TAG,"startBgDowdload:"+data);
			if(!TextUtils.isEmpty(data)) {
				MobileAppListReply reply=MobileParseUtil.getMobileAppListReply(data);
				if(reply!=null&&reply.getMobileAppInfos().size()>0) {
					for(int i=0;i<reply.getMobileAppInfos().size();i++) {
						MobileAppInfo appInfo=(MobileAppInfo) reply.getMobileAppInfos().get(i);
						Const.AppStatusDis appStatus=UtilTools.checkAppStatusDis(appInfo);

						DownloadTask task=null;
						switch(appStatus){
							case AppStatusDis_Continue:
							case AppStatusDis_Pause:
							case AppStatusDis_Retry:
							case AppStatusDis_Waiting:
								task = HiCommonService
										.getInstance()
										.getDownloadContext()
										.getDownloadTaskByPackageNameAndVersionCode(
												appInfo.getPackageName(), appInfo.getVersionCode());

								break;
							case AppStatusDis_Appointment:
							case AppStatusDis_Download:
								task=UtilTools.getDownloadTaskByMobileAppInfo(appInfo,
										0, "12",
										"", HiAppBaseStore.PERMISSION,
										-1,
										false,
										false,
										"",
										-1L);
								break;
							case AppStatusDis_Patch_Update:
							case AppStatusDis_Update:
								task=UtilTools.getDownloadTaskByMobileAppInfo(appInfo,
										1, "12",
										"", HiAppBaseStore.PERMISSION,
										-1,
										false,
										false,
										"",
										-1L);
								break;
						}
						if(task!=null) {
							UtilTools.doDowbloadTaskNew(task, null, i);
						}
					}
				}
			}
		}
	}
	
	/**
	 * The declaration order sets the match codes used by uriMatcher.
	 */
	protected enum URI_ID {
		SETTING_PROVIDER_APPSETTING("appsetting"),
		SETTING_PROVIDER_checkupdate("checkupdate"),
        SETTING_PROVIDER_GETDOWNLOADTASK("downloadtask"),
        SETTING_PROVIDER_BGDOWNLOAD("bgdownload"),
        SETTING_PROVIDER_GAME_PLUGIN("hmctjhkgm_plugin"),
		SETTING_PROVIDER_GLOBALSEARCH("globalsearch");
        private String mPath;
        URI_ID(String path){
            this.mPath = path;
        }
    }

}
