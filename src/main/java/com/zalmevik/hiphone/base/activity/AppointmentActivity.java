/*
 * Shows the user's appointments: a load reads the locally stored appointment download tasks, sends
 * their package names to the app store service, and the reply replaces the list shown by the
 * adapter. With no network at start, it skips the load and shows the failure layout instead. The
 * connectivity receiver reloads when the network returns, but only once isFrist is cleared. The
 * package and silent-install receivers only redraw the rows. All three receivers are registered in
 * onCreate and released in onDestroy, each on the same context it was registered with.
 */
package com.zalmevik.hiphone.base.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zalmevik.appstore.sdk.bean.mobile.MobileAppListReply;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.TabInfo;
import com.zalmevik.cde.store.service.AppStoreServiceHandler;
import com.zalmevik.cde.store.service.DataRetrieveListener;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.adapter.AppItemHolder;
import com.zalmevik.hiphone.base.adapter.AppListItemAdapter;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.logreport.BusinessLogReport;
import com.zalmevik.hiphone.base.util.AppExitManager;
import com.zalmevik.hiphone.base.util.DownloadProcessUtil;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hiphone.base.view.LoadMoreListView;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.logging.HiLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The layout set here is placed inside the shared second-level page by
 * Base2ndLevelActivity.setContentView, so the findViewById calls below reach views from both
 * layouts.
 */
public class AppointmentActivity extends Base2ndLevelActivity implements View.OnClickListener{

    private View mBtnBackRl;

    private LoadMoreListView mRefreshListView;
    private View mLayoutLoadFailed;
    private TextView tvNoData;
    private TextView tvTitle;
    private Activity mContext;
    /**
     * Cleared in the server callback, or in onCreate when no load is started. Until then a
     * connectivity broadcast does not reload, so
     * the load started in onCreate is not started twice.
     */
    private boolean isFrist = true;
    private final Handler handler = new Handler();
    private AppListItemAdapter mAdapter;
    /**
     * Shared by onRefresh, the server callback and notHaveNet. It first holds entries built from
     * local tasks, then the server's apps. It is handed to the adapter on each reply.
     */
    private final List<MobileAppInfo> mobileAppInfos = new ArrayList<MobileAppInfo>();

    private View mLayoutLoadingProgressbar;

    private NetStatusReveiver netStatusReveiver;
    private BroadcastReceiver appManagerReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment);
        mContext = this;
        mBtnBackRl = findViewById(R.id.actionbar_left);
        mBtnBackRl.setOnClickListener(this);
        mRefreshListView = (LoadMoreListView) findViewById(R.id.refresh_listview);
        mLayoutLoadFailed = findViewById(R.id.app_appointment_load_failed);
        tvNoData = (TextView) findViewById(R.id.tv_no_data);

        ResourceManager.getInstance().setCommonNoDataTextViewColor(tvNoData);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getResources().getString(R.string.app_my_appointment));
        mLayoutLoadingProgressbar = findViewById(R.id.app_appointment_loading_progressbar);
        // The holder callback reports each row's position as text, so row 3 gives "3". It supplies
        // no tab info. The same "39" is passed to the list-view report below.
        mAdapter = new AppListItemAdapter(mContext, "39",new AppItemHolder.GetParentMsgListener() {
				@Override
				public String getParentMsg(MobileAppInfo appInfo, int position) {
					return ""+position;
				}

				@Override
				public TabInfo getTabInfo() {
					return null;
				}
        }, true);
        mRefreshListView.setAdapter(mAdapter);

        BusinessLogReport.reportAppListView(null,"","","39","");
        // Offline, isFrist is cleared here because no load is pending, so the first connectivity
        // broadcast that finds a network starts the load.
        if(UtilTools.isNetWorkAvailable(getApplicationContext())){
        	reloadNet();
        }else {
			isFrist = false;
			notHaveNet();
		}

        registerInstallReceiver();
        registerNetReceiver();
        registerReceiver();
    }
    private void registerNetReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        netStatusReveiver = new NetStatusReveiver();
        registerReceiver(netStatusReveiver, filter);
    }
    /**
     * Each connectivity broadcast is checked again against the current network state rather than
     * read from the intent. With a network and no pending first load it reloads; without one it
     * shows the offline state.
     */
    private class NetStatusReveiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isOk = UtilTools.isNetWorkAvailable(getApplicationContext());
            if(isOk){
            	if(!isFrist)
            		reloadNet();
            }
            else{
            	notHaveNet();
            }
        }
    }



	//安装广播
	private final BroadcastReceiver mScilentInstallReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            HiLog.d("CEXX ---> mScilentInstallReceiver ---> action : " + action);      
			if ("com.zalmevik.appstore.SCILENT_INSTALL".equals(action)) {
				Bundle bundle = intent.getExtras();
				// Bundle.getInt returns 0 when the key is absent, so a broadcast without the
				// result is handled like result 0.
				int installResult = bundle.getInt("installResult");
				// Results 1 and 0 both only redraw the rows so their install state is reread. Any
				// other value is ignored.
				if(installResult == 1){
					if(mAdapter != null)
						mAdapter.notifyDataSetChanged();
				}else if(installResult == 0){
					if(mAdapter != null)
						mAdapter.notifyDataSetChanged();
				}			
			}
		}
	};	
    private void registerReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zalmevik.appstore.SCILENT_INSTALL");
        this.registerReceiver(mScilentInstallReceiver, filter);
    }
    private void registerInstallReceiver(){
        IntentFilter filter = new IntentFilter();
        // Package broadcasts carry a package: data URI, so the filter must list that scheme or it
        // would match none of them.
        filter.addDataScheme("package");
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        appManagerReceiver = new AppManagerReciver();
        // Registered on the application context, so it must be unregistered there too, as
        // onDestroy does.
        getApplicationContext().registerReceiver(appManagerReceiver, filter);
    }
    @Override
    public void reloadData(View mNetView) {
    	reloadNet();
    }
    private class AppManagerReciver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())){
                if(mAdapter!=null){
                    mAdapter.notifyDataSetChanged();
                }
            }else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            	// A removal that is part of an update is skipped. The following ADDED broadcast
            	// redraws the rows, and it is handled whatever its replacing flag.
            	boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false); 
            	if (!replacing) { // 卸载行为（非替换）
                     if(mAdapter != null){ 
                    	 mAdapter.notifyDataSetChanged(); 
                    	 }
            	 }
            }
        }
    }
    /**
     * Two-stage load. Local appointment tasks give the package names and a first copy of each app.
     * The server reply then replaces the list. No request is made when there are no local tasks.
     */
    private void onRefresh(){
        if(mobileAppInfos!=null&&mobileAppInfos.size()>0){
            mobileAppInfos.clear();
        }

        List<DownloadTask> appointmentTasks = DownloadProcessUtil.getAppointmentTasks();
        for (int i = 0; i < appointmentTasks.size(); i++) {
            MobileAppInfo appInfo = new MobileAppInfo();
            // Null tasks are skipped, so the list can be shorter than the task list.
            if(appointmentTasks.get(i) == null) {
                continue;
            }
            appInfo.setId(appointmentTasks.get(i).getAppId());
            appInfo.setPackageName(appointmentTasks.get(i).getAppPackName());
            appInfo.setDescription(appointmentTasks.get(i).getDescription());
            appInfo.setName(appointmentTasks.get(i).getAppName());
            appInfo.setIconUrl(appointmentTasks.get(i).getAppIconUrl());
            appInfo.setAppointmentCount(appointmentTasks.get(i).getAppointmentNums());
            appInfo.setAppointmentUrl(appointmentTasks.get(i).getAppointmentUrl());
            appInfo.setAppointmentPublishDate(appointmentTasks.get(i).getAppointmentBeginTime());
            // The session id must be a decimal number string for Long.valueOf to accept it.
            appInfo.setVersionCode(Long.valueOf(appointmentTasks.get(i).getSessionId()));

            String source = appointmentTasks.get(i).getIconCachePath();
            Log.d("hxyyzx","source="+source);
            // Only when the parsed source has at least four parts is the fourth part read. Its
            // first comma-separated field becomes the prize flag, so "1,5" gives 1. A value that
            // cannot be parsed leaves the flag at 0.
            String[] sourceInfo = UtilTools.processDownloadTaskLog(source);
            if(sourceInfo.length >=4 ){
              String prizeInfo = sourceInfo[3];
                Log.d("hxyyzx","prizeInfo="+sourceInfo[3]);
                int prizeFlag = 0;
                try {
                    String[]  prizeArray = prizeInfo.split(",");
                    prizeFlag = Integer.parseInt(prizeArray[0]);
                }catch (Exception e){
                    e.printStackTrace();
                }
                appInfo.setPrizeFlag(prizeFlag);
                Log.d("hxyyzx","appInfo.getPrizeFlag="+appInfo.getPrizeFlag());
            }
            mobileAppInfos.add(appInfo);
        }

        // Builds a comma-joined list of the non-empty package names, then drops the trailing
        // comma. For example, "a.b" and "c.d" become "a.b,c.d".
        if(mobileAppInfos!=null&&mobileAppInfos.size()!=0){
            StringBuilder s = new StringBuilder();
            if(mobileAppInfos!=null&&mobileAppInfos.size()>0){
                for(int i = 0;i < mobileAppInfos.size(); i++){
                    if(mobileAppInfos.get(i)!=null&&!TextUtils.isEmpty(mobileAppInfos.get(i).getPackageName())){
                        s.append(mobileAppInfos.get(i).getPackageName());
                        s.append(","); 
                    }
                }
            }
            String packageNames = "";
            if(s.length()>0)
                packageNames=s.substring(0, s.length()-1);

            // The local entries stay in mobileAppInfos until this reply replaces them.
            AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).getAppointmentAppinfo(new DataRetrieveListener(){
                @Override
                public void dataRetrieved(int resultCode, Object obj) {
                    // Cleared on every reply, success or not, so later connectivity broadcasts can
                    // reload.
                    isFrist = false;
                    MobileAppListReply rpAppDetails =(MobileAppListReply) obj;
                    // The failure layout is shown only when the reply has error data and no apps.
                    // A reply with no apps and no error data shows the no-data text. Otherwise the
                    // reply's list is used even if error data is present.
                    if(rpAppDetails.getMobileAppInfos()==null||rpAppDetails.getMobileAppInfos().size()<=0){
                        if(rpAppDetails.getErrorData()!=null){
                            mLayoutLoadFailed.setVisibility(View.VISIBLE);
                            tvNoData.setVisibility(View.GONE);
                            mLayoutLoadingProgressbar.setVisibility(View.GONE);
                        }else{
                            tvNoData.setVisibility(View.VISIBLE);
                            mLayoutLoadFailed.setVisibility(View.GONE);
                            mLayoutLoadingProgressbar.setVisibility(View.GONE);
                            mobileAppInfos.clear();
                            mAdapter.setMobileAppInfos(mobileAppInfos,"");
                            mAdapter.notifyDataSetChanged();
                        }
                        return;
                    }else{
                        mLayoutLoadFailed.setVisibility(View.GONE);
                        tvNoData.setVisibility(View.GONE);
                        mLayoutLoadingProgressbar.setVisibility(View.GONE);
                    }
                    // From here on, the reply has at least one app; the other branches returned
                    // above.
                    mobileAppInfos.clear();
                    mobileAppInfos.addAll(rpAppDetails.getMobileAppInfos());
                    mAdapter.setMobileAppInfos(mobileAppInfos,"");

                    // The tasks are updated from the reply before downloadAppointmentTasks runs
                    // with this activity as context.
                    DownloadProcessUtil.updateAppointmentTaskByServer(mobileAppInfos);
                    DownloadProcessUtil.downloadAppointmentTasks(mContext);

                    mAdapter.notifyDataSetChanged();
                }
            },packageNames);

        }else{
            // No request is sent here, so isFrist keeps its value. If onCreate started this load,
            // connectivity broadcasts will not reload until reloadData runs.
            tvNoData.setVisibility(View.VISIBLE);
            mLayoutLoadingProgressbar.setVisibility(View.GONE);
        }

    }

    public void onClick(View v) {
		if (v.equals(mBtnBackRl)) {
            AppExitManager.getInstance().finishActivity(this);
		}
	}
    @Override
	protected void onPause() {
		super.onPause();
	}
    @Override
    protected void onDestroy() {
    	super.onDestroy();
        unRegisterInstallReceiver();
        unRegisterNetReceiver();
        unregisterReceiver();
    }
    
    private void unRegisterNetReceiver(){
        if(netStatusReveiver!=null)
            unregisterReceiver(netStatusReveiver);
    }
    private void unRegisterInstallReceiver(){
        if(appManagerReceiver!=null)
            getApplicationContext().unregisterReceiver(appManagerReceiver);
    }
    
    private void unregisterReceiver(){ 
    	// No null check is needed; this receiver is a final field and is always registered in
    	// onCreate.
    	unregisterReceiver(mScilentInstallReceiver);
    }
    @Override
    public void onResume() {
    	super.onResume();
    }
    
    /**
     * Hides the failure and no-data views first, so the offline check in notHaveNet sees the
     * no-data text hidden.
     */
    private void reloadNet(){
    	mLayoutLoadingProgressbar.setVisibility(View.VISIBLE);
    	mLayoutLoadFailed.setVisibility(View.GONE);
    	tvNoData.setVisibility(View.GONE);
    	onReload();
    }
    
    /**
     * Hides the spinner. The failure layout is shown only when the no-data text is not visible and
     * the list is empty. Going offline with 2 apps listed leaves them in place.
     */
    private void notHaveNet(){
    	mLayoutLoadingProgressbar.setVisibility(View.GONE);
    	if(tvNoData!=null&&tvNoData.getVisibility()!=View.VISIBLE){
    		if(mobileAppInfos.size()==0)
    			mLayoutLoadFailed.setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * Only forwards to onRefresh; reloadNet sets up the views before it.
     */
    private void onReload(){

    	onRefresh();
    }

}
