/*
 * Backs a list of app upgrade entries, either pending updates or skipped ones depending on mType,
 * and refreshes itself whenever a download task reports an event to it. Each row's ignore button
 * moves its entry out of this adapter's list into otherUpdateList, updates the skip settings and
 * the shared lists in HiAppBaseStore, then messages loadDataHandler. Only one row's details stay
 * expanded at a time. release() detaches this listener from the download tasks of the entries
 * still listed.
 */
package com.zalmevik.hiphone.base.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.TabInfo;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.bean.MobileAppInfoUpgrade;
import com.zalmevik.hiphone.base.util.SettingUtils;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hiphone.base.view.AppUpdateItemView;
import com.zalmevik.hitv.download.bean.DownloadListener;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.util.HiCommonService;

import java.util.List;

public class AppUpdateAdapter extends BaseAdapter implements DownloadListener {
    /**
     * Rows are removed from this list by the ignore actions, so positions shift after each
     * removal.
     */
    private List<MobileAppInfoUpgrade> updateList;
    /**
     * Receives entries moved out of updateList; may be null, in which case a moved entry only goes
     * to HiAppBaseStore's lists.
     */
    private List<MobileAppInfoUpgrade> otherUpdateList;
    /**
     * Gets the numeric messages and runs the posted refreshes, so notifyDataSetChanged executes on
     * this handler's looper.
     */
    private Handler loadDataHandler;
    private Activity mContext;
    /**
     * Chooses what the ignore button does and which message detail toggling sends.
     */
    private int mType;
    private TabInfo mTabInfo;

    // 记录上次点击的view
    private AppUpdateItemView lastClickedItemView;

    public AppUpdateAdapter(Handler loadDataHandler, List<MobileAppInfoUpgrade> updateList, List<MobileAppInfoUpgrade> otherUpdateList, Activity mContext, int mType, TabInfo mTabInfo) {
        this.updateList = updateList;
        this.loadDataHandler = loadDataHandler;
        this.mContext = mContext;
        this.mType = mType;
        this.otherUpdateList = otherUpdateList;
        this.mTabInfo = mTabInfo;
    }

    @Override
    public int getCount() {
        return updateList.size();
    }

    @Override
    public Object getItem(int position) {
        return updateList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Finds each listed entry's download task by package name and version code and removes this
     * listener from it. Any exception ends the loop and is only printed, so entries after the
     * failing one keep the listener.
     */
    public void release() {
        if (updateList != null && updateList.size() > 0) {
            try {
                for (MobileAppInfoUpgrade item : updateList) {
                    MobileAppInfo app = item.getMobileAppInfo();
                    DownloadTask downloadTask = HiCommonService.getInstance().getDownloadContext().getDownloadTaskByPackageNameAndVersionCode(app.getPackageName(), app.getVersionCode());
                    if (downloadTask != null) {
                        downloadTask.removeDownloadListener(this);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        // The tag is the AppUpdateItemView itself, so recycled rows skip findViewById.
        final AppUpdateItemView clickedItemView;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_update_container, null);
            clickedItemView = (AppUpdateItemView) convertView.findViewById(R.id.app_update_item);
            convertView.setTag(clickedItemView);
        } else {
            clickedItemView = (AppUpdateItemView) convertView.getTag();
        }
        // A position outside the list leaves the row unbound and queues a refresh through the
        // handler instead of notifying during getView.
        if (position >= 0 && position < updateList.size()) {
            UtilTools.processInkTextColorByView(convertView);
            // Hands the row the entry's app and this adapter as its DownloadListener before
            // initView fills it.
            clickedItemView.initDownloadTask(updateList.get(position).getMobileAppInfo(), this);
            clickedItemView.initView(convertView,updateList.get(position),position,mContext,mType,mTabInfo);

            clickedItemView.rlShowDetailN.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showHideMoreDetail(clickedItemView);
                }
            });

            clickedItemView.mBtnIgnore.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // type 0 is the update list, others are the skipped list
                    if (mType == 0) {
                        deleteItem(clickedItemView, position);
                    } else {
                        cancelUpdate(clickedItemView, position);
                    }
                }
            });
            // The listeners capture the bind-time position; this one rechecks it against the
            // current size because entries may have been removed since. For example, position 4 in
            // a list now of size 4 does nothing.
            View.OnClickListener itemClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(position >= updateList.size()){
                        return;
                    }
                    UtilTools.newJumpInfoType(updateList.get(position).getMobileAppInfo(),String.valueOf(position),parent.getContext(),"14",false,mTabInfo);
                }
            };
            clickedItemView.appNameTv.setOnClickListener(itemClickListener);
            clickedItemView.appIconIv.setOnClickListener(itemClickListener);
            clickedItemView.mBtnDetail.setOnClickListener(itemClickListener);
        }else{
            notifyByChangeTime();
            return convertView;
        }
        return convertView;
    }

    /**
     * The previous row is collapsed only when a different row is tapped; the tapped row is then
     * expanded, the handler is told (1003 for mType 0, else 1004) and the list refreshes.
     */
    private void showHideMoreDetail(AppUpdateItemView clickedItemView) {
        if (lastClickedItemView != null && lastClickedItemView != clickedItemView) {
            lastClickedItemView.hideDetails();
        }
        lastClickedItemView = clickedItemView;
        lastClickedItemView.showDetails();
        if (mType == 0) {
            loadDataHandler.sendEmptyMessage(1003);
        } else {
            loadDataHandler.sendEmptyMessage(1004);
        }
        notifyDataSetChanged();
    }

    /**
     * 取消更新
     *
     * @param clickedItemView
     * @param position
     */
    private void cancelUpdate(final AppUpdateItemView clickedItemView, final int position) {

        // Un-skips an entry: it loses its skip setting and moves, collapsed, to otherUpdateList
        // and HiAppBaseStore.updateList. HiAppBaseStore.skipUpdateList is then rebuilt from what
        // remains in this list.
        if (position < 0 || position >= updateList.size()) {
            return;
        }
        SettingUtils.removeSkipUpdateApp(clickedItemView.getContext(), updateList.get(position).getMobileAppInfo().getPackageName());
        MobileAppInfoUpgrade upgrade = updateList.remove(position);
        upgrade.setExpanded(false);
        if (otherUpdateList != null) {
            otherUpdateList.add(upgrade);
        }
        HiAppBaseStore.skipUpdateList.clear();
        HiAppBaseStore.skipUpdateList.addAll(updateList);
        HiAppBaseStore.updateList.add(upgrade);
        UtilTools.changeIconNum();
        loadDataHandler.sendEmptyMessage(1001);
        notifyDataSetChanged();
    }

    /**
     * 从升级列表中移除
     *
     * @param clickedItemView
     * @param position
     */
    private void deleteItem(final AppUpdateItemView clickedItemView, int position) {
        // Skips an entry: it is recorded in the skip settings, removed here and from
        // HiAppBaseStore.updateList, collapsed and appended to HiAppBaseStore.skipUpdateList and
        // otherUpdateList.
        if (position < 0 || position >= updateList.size()) {
            return;
        }
        MobileAppInfo mobileAppInfo = updateList.get(position).getMobileAppInfo();
        String packageName = updateList.get(position).getMobileAppInfo().getPackageName();
        SettingUtils.addSkipUpdateApp(clickedItemView.getContext(), packageName);
        MobileAppInfoUpgrade upgrade = updateList.remove(position);
        // Stops after removing the first shared entry with the same package name.
        for (int i = 0; i < HiAppBaseStore.updateList.size(); i++) {
            if (packageName.equals(HiAppBaseStore.updateList.get(i).getMobileAppInfo().getPackageName())) {
                HiAppBaseStore.updateList.remove(i);
                break;
            }
        }
        upgrade.setExpanded(false);
        HiAppBaseStore.skipUpdateList.add(upgrade);
        if (otherUpdateList != null) {
            otherUpdateList.add(upgrade);
        }
        UtilTools.changeIconNum();
        loadDataHandler.sendEmptyMessage(1001);
        // 清空下载任务
        DownloadTask downloadtask = HiCommonService.getInstance().getDownloadContext().getDownloadTaskByPackageNameAndVersionCode(mobileAppInfo.getPackageName(), mobileAppInfo.getVersionCode());
        // A task whose genre equals PERMISSION gets the plain skip toast. Any other existing task
        // gets a toast that also gives its saved file's size, read here before the task is deleted
        // below.
        if (downloadtask != null && !String.valueOf(HiAppBaseStore.PERMISSION).equals(downloadtask.getGenreInfo())) {
            String content = clickedItemView.getContext().getString(R.string.manage_skip_del_download_tip, mobileAppInfo.getName(), UtilTools.appSizeToString(downloadtask.getSaveFile().length()));
            UtilTools.showMyToast(clickedItemView.getContext(), content, false, 0);
        } else {
            UtilTools.showMyToast(clickedItemView.getContext(), clickedItemView.getContext().getString(R.string.manage_skip_tip, mobileAppInfo.getName()), false, 0);
        }
        // Detaching before deletion stops the deleted task from calling back into this adapter.
        if (downloadtask != null) {
            downloadtask.removeDownloadListener(AppUpdateAdapter.this);
        }
        HiCommonService.getInstance().getDownloadService().deleteDownloadTask(downloadtask);

    }

    /**
     * Posting defers notifyDataSetChanged to the handler's looper, whatever thread reports the
     * event, and keeps it out of a getView in progress.
     */
    private void notifyByChangeTime() {
        loadDataHandler.post(new Runnable() {

            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Every download event gets the same posted refresh, so rows redraw their download state.
     */
    @Override
    public void reportDownloadStart(DownloadTask task) {
        notifyByChangeTime();
    }

    @Override
    public void reportDownloadResume(DownloadTask task) {
        notifyByChangeTime();
    }

    @Override
    public void reportDownloadPause(DownloadTask task) {
        notifyByChangeTime();
    }

    @Override
    public void reportDownloadCancel(DownloadTask task) {
        notifyByChangeTime();
    }

    @Override
    public void reportDownloadFinish(DownloadTask task) {
        notifyByChangeTime();
    }

    @Override
    public void reportDownloadFailed(DownloadTask task) {
        notifyByChangeTime();
        // A failure also sends the "appupdate.button.all" broadcast whenever an Activity is held.
        if (mContext != null) {
            Intent intent = new Intent("appupdate.button.all");
            mContext.sendBroadcast(intent);
        }
    }

    @Override
    public void reportDownloadProgress(DownloadTask task) {
        notifyByChangeTime();
    }

    @Override
    public void reportDownloadInstallFinish(DownloadTask task) {
        notifyByChangeTime();
    }

    @Override
    public void reportDownloadPatching(DownloadTask task) {
        notifyByChangeTime();
    }

    @Override
    public void reportDownloadWaiting(DownloadTask task) {
        notifyByChangeTime();
    }
}
