/*
 * Guides the user to a quick-app runtime identified by a fixed package name when it is not
 * installed. When the runtime is present, openQuickApp launches a quick app's start URL. When it
 * is absent, a finished download of the runtime is installed if one exists; otherwise a dialog
 * offers to fetch the runtime's store info and start its download. Both paths then open the
 * download page. Store info is cached in one field that background threads fill, shared through a
 * lazily created singleton.
 */
package com.zalmevik.hiphone.base.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.zalmevik.appstore.sdk.bean.mobile.MobileAppInfoReply;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileQuickApp;
import com.zalmevik.cde.store.HiAppStore;
import com.zalmevik.cde.store.service.AppStoreServiceHandler;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.activity.MainPageActivity;
import com.zalmevik.hiphone.base.logreport.BusinessLogReport;
import com.zalmevik.hiphone.base.view.CommonDialog;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.util.HiCommonService;

import java.util.List;

public class QuickAppManager {
    /**
     * Created on first call, without locking.
     */
    private static QuickAppManager mQuickAppManager;
    /**
     * Written by background threads in initData and in the dialog's confirm handler, and read on
     * the click thread to skip a second store lookup.
     */
    private MobileAppInfo mQuickAppInfo;

    public static QuickAppManager getInstance(){
        if(mQuickAppManager == null){
            mQuickAppManager = new QuickAppManager();
        }
        return mQuickAppManager;
    }

    private QuickAppManager(){ }



    /**
     * True when UtilTools.checkAppStatus returns any nonzero status for the runtime package.
     */
    private boolean isExist(){
        return UtilTools.checkAppStatus("org.hapjs.mockup",0L,0L,null)!= 0;
    }

    /**
     * Prefetches store info only when the runtime is absent and nothing is cached. The lookup runs
     * on a new thread, and repeated calls made before it finishes each start another thread.
     */
    public void initData(){
        if(isExist()){
            return;
        }
        if(mQuickAppInfo == null){
            new Thread(){
                public void run(){
                    MobileAppInfoReply mReply = AppStoreServiceHandler.getInstance(HiAppStore.mApp).checkMobileUpdateAPP("org.hapjs.mockup",9);
                    if(mReply != null){
                        MobileAppInfo mAppInfo = mReply.getMobileAppInfo();
                        // Only info with a non-empty package name is cached, so a useless reply
                        // leaves the field null.
                        if(mAppInfo != null && !TextUtils.isEmpty(mAppInfo.getPackageName())){
                            mQuickAppInfo = mAppInfo;
                        }
                    }
                }
            }.start();
        }
    }


    /**
     * When the runtime is missing, the dialog is shown and nothing is launched. Otherwise the
     * start URL opens with ACTION_VIEW under NEW_TASK, and a view is reported with code "41". Any
     * launch failure, such as no activity handling the URI, is printed and swallowed.
     */
    public void openQuickApp(final Context context,final String fourthTabName, final String fourTabId,
                             final MobileQuickApp info){
        if(isShowQuickAppDialog(context,fourthTabName,fourTabId)){
            return;
        }
        try {
            String url = info.getStarturl();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            BusinessLogReport.reportAppListView(null,fourthTabName,fourTabId,"41",info.getPackagename());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns true when it has shown the install dialog, telling the caller to stop.
     */
    public boolean isShowQuickAppDialog(final Context context,final String fourthTabName, final String fourTabId){
        if(isExist()){
            return false;
        }
        showQucikDialog(context,fourthTabName,fourTabId);
        return true;
    }

    /**
     * NEW_TASK is needed because the application context starts the activity, and CLEAR_TOP brings
     * an existing MainPageActivity forward with the download action.
     */
    private void goToMyDownload(){
        Intent it = new Intent();
        it.setClass(HiAppBaseStore.mApp, MainPageActivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle mBundle = new Bundle();
        mBundle.putString(MainPageActivity.KEY_ACTION, MainPageActivity.KEY_DOWNLOAD);
        it.putExtras(mBundle);
        HiAppBaseStore.mApp.startActivity(it);
    }

    /**
     * Checks finished downloads first, so an already downloaded runtime goes straight to the
     * download page and its install. The dialog is shown only when none is found.
     */
    public void showQucikDialog(final Context context,final String fourthTabName,final String fourTabId){
        //从下载列表中查询快应用是否下载完成
        List<DownloadTask> mfinishlist = HiCommonService.getInstance().getDownloadContext().getFinishedTasks();
        if (mfinishlist != null && mfinishlist.size() > 0) {
            for (int i = 0; i < mfinishlist.size(); i++) {
                DownloadTask mTmpTask = mfinishlist.get(i);
                // Skips null tasks, other packages, and tasks whose saved file has since been
                // deleted.
                if (mTmpTask == null || !"org.hapjs.mockup".equals(mTmpTask.getAppPackName()) || !mTmpTask.getSaveFile().exists()) {
                    continue;
                }
                goToMyDownload();
                UtilTools.installClick(mTmpTask);
                return;
            }
        }
        // Starts the prefetch so that store info may already be cached by the time the user
        // confirms.
        initData();
        CommonDialog dialog = new CommonDialog("", context.getString(R.string.installquickapp_tip));
        dialog.setPositiveButton(context.getString(R.string.installquickapp_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If the prefetch has not finished or found nothing, the lookup is
                        // repeated on a new thread. The download starts and the info is cached
                        // only on a usable reply; any other outcome shows a failure toast.
                        if(mQuickAppInfo == null){
                            new Thread(){
                                public void run(){
                                    MobileAppInfoReply mReply = AppStoreServiceHandler.getInstance(HiAppStore.mApp).checkMobileUpdateAPP("org.hapjs.mockup",9);
                                    if(mReply != null){
                                        MobileAppInfo mAppInfo = mReply.getMobileAppInfo();
                                        if(mAppInfo != null && !TextUtils.isEmpty(mAppInfo.getPackageName())){
                                            UtilTools.doDowbloadTaskNew(UtilTools.getDownloadTaskByMobileAppInfo(mAppInfo,
                                                    0, fourthTabName,fourTabId, HiAppBaseStore.PERMISSION, -1, false,
                                                    false, "",  -1L), null, 0);
                                            mQuickAppInfo = mAppInfo;
                                            goToMyDownload();
                                        }else{
                                            UtilTools.showMyToast(
                                                    context,
                                                    context.getString(R.string.installquickapp_tip_fail),
                                                    false, 0);
                                        }
                                    }else{
                                        UtilTools.showMyToast(
                                                context,
                                                context.getString(R.string.installquickapp_tip_fail),
                                                false, 0);
                                    }

                                }
                            }.start();
                        }else{
                            // Cached info lets the download and navigation happen directly in the
                            // click handler.
                            UtilTools.doDowbloadTaskNew(UtilTools.getDownloadTaskByMobileAppInfo(mQuickAppInfo,
                                    0, fourthTabName,fourTabId, HiAppBaseStore.PERMISSION, -1, false, false,
                                    "",  -1L), null, 0);
                            goToMyDownload();
                        }
                    }
                });
        // The context must be a FragmentActivity; any other context makes this cast throw.
        dialog.show((FragmentActivity) context);
    }


}
