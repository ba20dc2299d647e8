package com.zalmevik.hiphone.base.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileGiftInfo;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.util.Const;
import com.zalmevik.hiphone.base.util.ImageDownloadHandler;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hiphone.base.view.InverseColorProgressBar;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.logging.HiLog;
import com.zalmevik.hitv.util.HiCommonService;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Screen showing one app's details, its gift list and its download button state.
 */
public class AppDetailActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener,
        UtilTools.CPDListener {
    private MobileAppInfo mMobileAppInfo;
    private String mAttachData;
    /**
     * Bound to the main looper so posted work can touch views.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private InverseColorProgressBar mPbBottomDownload;
    private int mOwner;
    private int from = -1;
    private AppStatusManager mAppStatusManager;
    private boolean isWash;
    private String mParentType;
    private String mParentMsg;

    /**
     * Lays out the gift rows into a container. It shows at most DisCount rows plus a "more" row
     * until expanded.
     */
    private class LayoutHandleDetailGift {

        private final int DisCount = 2;
        private Context context;
        private LinearLayout viewContainer;
        private List<MobileGiftInfo> giftInfoList;
        private final List<GiftItemHolder> giftItemHolderRecordList = new ArrayList<GiftItemHolder>();
        private final LinkedList<GiftItemHolder> giftItemHolderList = new LinkedList<GiftItemHolder>();
        private GiftItemMoreHolder giftItemMoreHolderRecord;
        private boolean isOpen = false;
        public boolean isHaveGiftGetSuccessful = false;

        public LayoutHandleDetailGift(Context context, LinearLayout container) {
            this.context = context;
            this.viewContainer = container;
        }

        /**
         * 设置礼包数据源
         * @param moreGiftInfoList
         */
        public void setData(List<MobileGiftInfo> moreGiftInfoList) {
            // New data always starts collapsed.
            isOpen = false;
            this.giftInfoList = moreGiftInfoList;
            layoutItemView(isOpen);
        }

        /**
         * 刷新礼包状态
         * @param mobileGiftInfo
         */
        public void refreshData(MobileGiftInfo mobileGiftInfo) {
            Log.d("CEXx", "CEXX => LayoutHandleDetailGift => refreshData");
            if (mobileGiftInfo == null) return;
            // Matches by gift id and copies only status and code onto the holder's own info
            // object. Only the first match is updated. A gift with no current holder is ignored.
            for (GiftItemHolder holder : giftItemHolderRecordList) {
                MobileGiftInfo giftInfo = holder.giftInfo;
                if (giftInfo != null && giftInfo.getGiftId() == mobileGiftInfo.getGiftId()) {
                    giftInfo.setGiftStatus(mobileGiftInfo.getGiftStatus());
                    giftInfo.setGiftCode(mobileGiftInfo.getGiftCode());
                    holder.setData(giftInfo);
                    return;
                }
            }

        }

        private void layoutItemView(boolean isOpen) {

            // Holders are recycled. Every holder ever created is queued again here, and poll()
            // hands them out in creation order. A holder is only created once the queue runs dry,
            // and it is recorded so the next layout reuses it.
            giftItemHolderList.clear();
            giftItemHolderList.addAll(giftItemHolderRecordList);

            // Views are removed before the empty check, so an empty or null list clears the
            // container.
            viewContainer.removeAllViews();

            if (giftInfoList == null || giftInfoList.size() == 0) return;

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = lp.rightMargin = context.getResources().getDimensionPixelOffset(R.dimen.demen_24);

            lp.bottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.demen_10);

            if (isOpen || giftInfoList.size() <= DisCount) {
                int size = giftInfoList.size();
                for (int i = 0; i < size; i++) {
                    MobileGiftInfo giftInfo = giftInfoList.get(i);
                    GiftItemHolder giftItemHolder = giftItemHolderList.poll();
                    if (giftItemHolder == null) {
                        giftItemHolder = new GiftItemHolder(context);
                        giftItemHolderRecordList.add(giftItemHolder);
                    }
                    giftItemHolder.setData(giftInfo);
                    viewContainer.addView(giftItemHolder.contentView, lp);
                }

            } else {
                for (int i = 0; i < DisCount; i++) {
                    MobileGiftInfo giftInfo = giftInfoList.get(i);
                    GiftItemHolder giftItemHolder = giftItemHolderList.poll();
                    if (giftItemHolder == null) {
                        giftItemHolder = new GiftItemHolder(context);
                        giftItemHolderRecordList.add(giftItemHolder);
                    }
                    giftItemHolder.setData(giftInfo);

                    viewContainer.addView(giftItemHolder.contentView, lp);
                }

            }

            GiftItemMoreHolder giftItemMoreHolder = giftItemMoreHolderRecord;
            if (giftItemMoreHolder == null) {
                giftItemMoreHolder = new GiftItemMoreHolder();
                giftItemMoreHolderRecord = giftItemMoreHolder;
            }
            // With two or fewer gifts, or when expanded, this count is zero or negative, but the
            // row is then hidden, so the text is never seen. Example: five gifts collapsed shows
            // two rows and formats the remainder as 3.
            giftItemMoreHolder.setSizeMore(giftInfoList.size() - DisCount);
            viewContainer.addView(giftItemMoreHolder.contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (isOpen || giftInfoList.size() <= DisCount) {
                giftItemMoreHolder.contentView.setVisibility(View.INVISIBLE); // 需要占位置
                giftItemMoreHolder.tvMore.setVisibility(View.GONE);
            } else {
                giftItemMoreHolder.contentView.setVisibility(View.VISIBLE);
                giftItemMoreHolder.tvMore.setVisibility(View.VISIBLE);
            }
            
            // Runs after every row is added so the ink-screen text colour reaches the reused and
            // new rows alike.
            UtilTools.processInkTextColorByView(viewContainer);
            
        }

        private class GiftItemHolder implements View.OnClickListener {

            Context context;
            MobileGiftInfo giftInfo;

            View contentView;

            AppCompatImageView giftIcon;
            TextView tvGiftName;
            TextView tvGiftBrief;
            TextView tvGiftOperate;
            View giftSplitLine;

            GiftItemHolder(Context context) {

                this.context = context;

                // Inflated without a parent. The layout params are supplied when the view is added
                // to the container.
                contentView = LayoutInflater.from(this.context).inflate(R.layout.item_app_detail_activity_gift, null);

                giftIcon = (AppCompatImageView) contentView.findViewById(R.id.app_detail_gift_item_icon);
                tvGiftName = (TextView) contentView.findViewById(R.id.app_detail_gift_item_gift_name);
                tvGiftBrief = (TextView) contentView.findViewById(R.id.app_detail_gift_item_gift_brief);
                tvGiftOperate = (TextView) contentView.findViewById(R.id.app_detail_gift_item_btn_operate);
                giftSplitLine = contentView.findViewById(R.id.app_detail_gift_item_split_line);

                ResourceManager.getInstance().setBtnBgNormalBlue(tvGiftOperate);
                contentView.setOnClickListener(this);
                tvGiftOperate.setOnClickListener(this);

                ResourceManager.getInstance().setGiftShapeBg(contentView);

                // The split line is hidden on ink screens.
                if (!ResourceManager.getInstance().isNotInkScreen()) {
                    giftSplitLine.setVisibility(View.GONE);
                }
            }

            public void setData(MobileGiftInfo info) {
                Log.d("CEXx", "CEXX => GiftItemHolder => refreshData");
                this.giftInfo = info;
                String url = info.getGiftIconUrl();
                if (!TextUtils.isEmpty(url)) {
                    ImageDownloadHandler.getInstance(AppDetailActivity.this).downloadGiftIcon(url, giftIcon);
                } else {
                    ResourceManager.getInstance().setGiftIcon(giftIcon);
                }
                String name = info.getGiftName();
                tvGiftName.setText(name == null ? "" : name);
                int status = info.getGiftStatus(); // 0:未领取, 1:已领取
                // Status 0 hides the operate button and leaves the row click as the way to the
                // detail page. Status 1 shows the code with a copy action. Any other status shows
                // the "get_no" label, and clicking that button does nothing.
                if (status == 0) {
                    String brief = info.getGiftBrief();
                    tvGiftBrief.setText(brief == null ? "" : brief);
                    tvGiftOperate.setVisibility(View.GONE);
                    tvGiftOperate.setText(context.getResources().getString(R.string.gift_detail_operate_get));
                } else if (status == 1) {
                    String giftCode = String.format(getResources().getString(R.string.gift_code_gift_code), info.getGiftCode());
                    tvGiftBrief.setText(giftCode == null ? "" : giftCode);
                    tvGiftOperate.setVisibility(View.VISIBLE);
                    tvGiftOperate.setText(context.getResources().getString(R.string.gift_detail_operate_copy));
                } else {
                    String brief = info.getGiftBrief();
                    tvGiftBrief.setText(brief == null ? "" : brief);
                    tvGiftOperate.setVisibility(View.VISIBLE);
                    tvGiftOperate.setText(context.getResources().getString(R.string.gift_detail_operate_get_no));
                }
            }

            @Override
            public void onClick(View v) {
                // The operate button has its own listener, so its clicks are handled here and not
                // as row clicks.
                if (v.equals(contentView)) {
                    toGiftDetail();
                } else if (v.equals(tvGiftOperate)) {
                    int status = giftInfo.getGiftStatus(); // 0:未领取, 1:已领取
                    if (status == 0) {
                        toGiftDetail();
                    } else if (status == 1) {
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData cd = ClipData.newPlainText("gift_code", giftInfo.getGiftCode());
                        cmb.setPrimaryClip(cd);
                        UtilTools.showMyToast(context, getResources().getString(R.string.gift_status_copied), false, -1);
                    }
                }
            }

            private void toGiftDetail() {
                // Needs both the app and the gift, because the detail screen receives both. The
                // result comes back under request code 2.
                if (mMobileAppInfo == null || giftInfo == null) return;
                Intent intent = new Intent(context, GiftDetailActivity.class);
                intent.putExtra("key_mobile_app_info", mMobileAppInfo);
                intent.putExtra("key_mobile_gift_info", giftInfo);
                intent.putExtra("iswash", isWash);
                intent.putExtra("from", from);
                startActivityForResult(intent, 2);
            }
        }

        private class GiftItemMoreHolder implements View.OnClickListener {
            int sizeMore = 0;

            View contentView;
            TextView tvMore;

            GiftItemMoreHolder() {

                // Uses the outer helper's context, so it must be created after that context is
                // set.
                contentView = LayoutInflater.from(context).inflate(R.layout.item_app_detail_activity_gift_more, null);
                tvMore = (TextView) contentView.findViewById(R.id.app_detail_gift_item_more);

                contentView.setOnClickListener(this);

            }

            public void setSizeMore(int num) {
                this.sizeMore = num;
                String more = context.getResources().getString(R.string.app_detail_gift_item_more);
                more = String.format(more, num);
                tvMore.setText(more);
            }

            @Override
            public void onClick(View v) {
                if (v.equals(contentView)) {
                    // Expanding lays out every gift again and hides the "more" row. Only setData
                    // collapses the list.
                    layoutItemView(true);
                }
            }
        }

    }

    /**
     * Holds the status, the install state and the download task for mMobileAppInfo.
     */
    private class AppStatusManager {

        public Const.AppStatusDis mAppStatusDis;
        public int mAppStatusManager;
        public DownloadTask mDownloadTask = null;

        public void refreshStatus() {

            HiLog.d("CEXX ---> refreshStatus");

            // Without app info nothing is refreshed, including the button.
            if (mMobileAppInfo == null) return;

            mAppStatusDis = UtilTools.checkAppStatusDis(mMobileAppInfo);

            if (mMobileAppInfo != null) {
                mAppStatusManager = UtilTools.checkAppStatus(mMobileAppInfo.getPackageName(), mMobileAppInfo.getVersionCode(), mMobileAppInfo.getTargetApkPatchVersion(), mMobileAppInfo.getDiffoldapkfilemd5());
            } else {
                mAppStatusManager = 0;
            }

            // An existing task for this package and version is reused. A new task is only
            // assembled when none is found.
            mDownloadTask = HiCommonService.getInstance().getDownloadContext().getDownloadTaskByPackageNameAndVersionCode(mMobileAppInfo.getPackageName(), mMobileAppInfo.getVersionCode());

            if (mDownloadTask == null) {

                int patch = 0;
                String attchData = "";

                if (Const.AppStatusDis.AppStatusDis_Update.equals(mAppStatusDis) || Const.AppStatusDis.AppStatusDis_Patch_Update.equals(mAppStatusDis)) {
                    patch = 1;
                    // An update or patch-update task is always built with from reset to -1 and no
                    // attach data. The reset also changes the value that later gift-detail
                    // launches pass on.
                    from = -1;
                } else {
                    attchData = mAttachData;
                }

                // Only parent type "12" forwards the caller's parent type and message. Every other
                // case uses type "19" with an empty message.
                if ("12".equals(mParentType)) {
                    mDownloadTask = UtilTools.getDownloadTaskByMobileAppInfo(mMobileAppInfo, patch, mParentType, mParentMsg, HiAppBaseStore.PERMISSION, from, isWash, true, attchData, mOwner);
                } else {
                    mDownloadTask = UtilTools.getDownloadTaskByMobileAppInfo(mMobileAppInfo, patch, "19", "", HiAppBaseStore.PERMISSION, from, isWash, true, attchData, mOwner);
                }
            }

            // The activity's listener is attached to whichever task was found or built.
            if (mDownloadTask != null) {
            	mDownloadTask.addDownloadListener(mDownloadListener);
            }
            HiLog.d("CEXX ---> refreshStatus ---> mDownloadTask : " + mDownloadTask);

            // This can run off the main thread, so the button refresh is posted to the main
            // looper.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    refreshDownloadBtn();
                }
            });
        }

        /**
         * Sets view text and progress directly, so it must be called on the main thread.
         */
        public void refreshProgress() {

            HiLog.d("CEXX ---> refreshProgress");

            if (mMobileAppInfo != null) {
                mAppStatusDis = UtilTools.checkAppStatusDis(mMobileAppInfo);
                HiLog.d("CEXX ---> refreshDownloadBtn ---> mAppStatusDis : " + mAppStatusDis);
            }

            // mAppStatusDis keeps its previous value when there is no app info. The pause text
            // then depends on the last successful check.
            if (Const.AppStatusDis.AppStatusDis_Pause.equals(mAppStatusDis)) {
                // A subscribed task shows the appointment prompt in place of a percentage.
                if (UtilTools.isSubscribeTask(mDownloadTask)) {
                    mPbBottomDownload.setText(R.string.appdetail_btn_appointment_prompt);
                } else if (mDownloadTask != null) { // 暂停的一般情况
                    // The cast truncates the progress, so 42.7 is shown as "42%".
                    mPbBottomDownload.setText((int) mDownloadTask.getProgress() + "%");
                }
            }

            // The bar is updated for any status once a task exists. Text is only rewritten while
            // paused.
            if (mDownloadTask != null) {
                mPbBottomDownload.setProgress((int) mDownloadTask.getProgress());
            }
        }
    }
}
