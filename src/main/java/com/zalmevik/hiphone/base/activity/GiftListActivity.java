/*
 * Shows the gift packages offered for one app, plus a bottom button that downloads, installs,
 * updates, opens or books that app, and keeps both in step with installs, downloads and network
 * changes. onCreate reads the app info from the launching Intent, picks the color or ink layout,
 * and asks the store service for the app's extended info. The reply listener hands the gift list
 * to LayoutHandleDetailGift, which builds one reusable GiftItemHolder row per gift.
 * AppStatusManager holds the current display status and download task, redraws the bottom button
 * from them and acts on its clicks. Download callbacks are posted to the main-thread handler
 * before they touch AppStatusManager, package broadcasts call refreshStatus, and the connectivity
 * broadcast toggles the network prompt.
 */
package com.zalmevik.hiphone.base.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevik.appstore.sdk.bean.global.ErrorData;
import com.zalmevik.appstore.sdk.bean.mobile.MobileAppExtInfoReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileCommonResultReply;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileGiftInfo;
import com.zalmevik.cde.store.HiAppStore;
import com.zalmevik.cde.store.service.AppStoreServiceHandler;
import com.zalmevik.cde.store.service.DataRetrieveListener;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.common.LoginUtils;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.common.UpdateNotificationUtil;
import com.zalmevik.hiphone.base.logreport.BusinessLogReport;
import com.zalmevik.hiphone.base.util.AppExitManager;
import com.zalmevik.hiphone.base.util.Const;
import com.zalmevik.hiphone.base.util.DownloadNotificationManager;
import com.zalmevik.hiphone.base.util.ImageDownloadHandler;
import com.zalmevik.hiphone.base.util.SettingUtils;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hiphone.base.view.GiftGetSuccessfulDialog;
import com.zalmevik.hiphone.base.view.InverseColorProgressBar;
import com.zalmevik.hiphone.base.view.OrderDownloadDialog;
import com.zalmevik.hiphone.base.view.SplitLineView;
import com.zalmevik.hiphone.base.view.TextViewDelLine;
import com.zalmevik.hitv.download.bean.DownloadListener;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.logging.HiLog;
import com.zalmevik.hitv.util.HiCommonService;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import static com.zalmevik.hiphone.base.util.Const.AppStatusDis.AppStatusDis_Appointment;
import static com.zalmevik.hiphone.base.util.Const.AppStatusDis.AppStatusDis_Appointmented;
import static com.zalmevik.hiphone.base.util.Const.AppStatusDis.AppStatusDis_Continue;
import static com.zalmevik.hiphone.base.util.Const.AppStatusDis.AppStatusDis_Download;
import static com.zalmevik.hiphone.base.util.Const.AppStatusDis.AppStatusDis_Install;
import static com.zalmevik.hiphone.base.util.Const.AppStatusDis.AppStatusDis_Installing;
import static com.zalmevik.hiphone.base.util.Const.AppStatusDis.AppStatusDis_Open;
import static com.zalmevik.hiphone.base.util.Const.AppStatusDis.AppStatusDis_Patch_Update;
import static com.zalmevik.hiphone.base.util.Const.AppStatusDis.AppStatusDis_Patching;
import static com.zalmevik.hiphone.base.util.Const.AppStatusDis.AppStatusDis_Pause;
import static com.zalmevik.hiphone.base.util.Const.AppStatusDis.AppStatusDis_Retry;
import static com.zalmevik.hiphone.base.util.Const.AppStatusDis.AppStatusDis_Update;
import static com.zalmevik.hiphone.base.util.Const.AppStatusDis.AppStatusDis_Waiting;

/**
 * Listens for clicks on the two back controls, the network prompt, and both forms of the bottom
 * download control. Gift rows register their own listener in GiftItemHolder instead.
 */
public class GiftListActivity extends Base2ndLevelActivity implements View.OnClickListener {
    private static final String TAG = "GiftListActivity";
    /**
     * These keys are used when starting GiftDetailActivity and when reading its result.
     * KeyMobileAppInfo is also read from this activity's own launching Intent, and
     * KeyMobileGiftGetSuccessful only ever appears in the returned Intent.
     */
    public static final String KeyMobileGiftInfo = "key_mobile_gift_info";
    public static final String KeyMobileAppInfo = "key_mobile_app_info";
    public static final String KeyMobileGiftGetSuccessful = "key_mobile_gift_get_successful";
    /**
     * Request code given to GiftDetailActivity; onActivityResult ignores any result that does not
     * carry it.
     */
    private static final int RequestCodeForGiftInfo = 2;

    /**
     * Looked up only in the color layout, where it is hidden and the collapsing toolbar carries
     * the title instead.
     */
    private RelativeLayout mTitleLayout;    //标题view

    private LinearLayout mLlGiftContainer;
    /**
     * Main bottom control. It shows the status label or a download percentage over its progress
     * level, and its clicks go to AppStatusManager.downloadBtnClicked.
     */
    private InverseColorProgressBar mPbBottomDownload;
    private View mBtnBackRl;
    private View mLayoutNetworkDisconnectedPrompt;
    /**
     * Alternative bottom control, made visible only for the patch-update status, where it shows
     * the old and new sizes. Clicking it hides it again and shows the progress bar before running
     * the same action the bar would.
     */
    private FrameLayout mFlBottomDownload;
    private TextViewDelLine mTvnBottomDownloadOld;
    private TextView mTvnBottomDownloadNew;
    private TextView mDataFailed;
    /**
     * Prompt shown above the bottom control. refreshDownloadBtn sets it to the install prompt or
     * the appointment prompt according to the status.
     */
    private TextView mStatusGift;
    SplitLineView mViewLine; //笔触屏横线
    /**
     * Title view of the ink layout. It stays null in the color layout, so only the ink branch may
     * use it.
     */
    private TextView tvTitle;
    /**
     * 软件信息
     */
    private MobileAppInfo mMobileAppInfo;
    private String mParentType;
    private String mParentMsg;
    /**
     * Created on the first successful gift reply. Until then it is null, so onActivityResult drops
     * results and getGiftInfo skips its row refresh.
     */
    private LayoutHandleDetailGift mLayoutHandleDetailGift;
    /**
     * Bound to the main looper, so any work posted from listener callbacks runs on the UI thread,
     * where views may be changed.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Read from the iswash extra. It is passed on to GiftDetailActivity and to every download task
     * this screen builds, and it decides the default for from.
     */
    private boolean isWash;
    /**
     * Set to true once a claim request made from this screen succeeds.
     */
    private boolean isGiftGetSuccessful = false;
    /**
     * Stays -1 when the launching Intent has no from extra and iswash is false; readDataFromIntent
     * turns it into 0 when iswash is true.
     */
    private int from = -1;
    private Button mBtnBottomDownload;
    /**
     * Created in onCreate right after readDataFromIntent, and before any receiver, listener or
     * click can reach it.
     */
    private AppStatusManager mAppStatusManager;
    private View mProgressBar;    // 加载动画

    /**
     * These three views exist only in the color layout and stay null on ink screens.
     */
    CollapsingToolbarLayout mCollapsingToolbarLayout;
    ImageView mColorBackIv;
    AppBarLayout mAppBarLayout;
    /**
     * Builds the screen in a fixed order: choose the layout, read the Intent, create
     * AppStatusManager, bind the views, request the gift data, register the receivers and then
     * draw the first button state. The receivers and refreshStatus come last because they use the
     * views bound above and mMobileAppInfo read from the Intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Color screens use the layout with a collapsing toolbar and their own back icon. Ink
        // screens use the plain layout with a text title.
        if(ResourceManager.getInstance().isNotInkScreen()){
            setContentView(R.layout.activity_gift_list_color);
            mTitleLayout = findViewById(R.id.top_bar_layout);
            mTitleLayout.setVisibility(View.GONE);
            mColorBackIv = findViewById(R.id.iv_color_back);
            mColorBackIv.setOnClickListener(this);
            mCollapsingToolbarLayout = findViewById(R.id.coll_toolbar_layout);
            mAppBarLayout = findViewById(R.id.app_bar);
        } else {
            setContentView(R.layout.activity_gift_list);
            tvTitle = findViewById(R.id.tv_title);
        }

        // This must run before the title is set and the data request is made below, because both
        // read mMobileAppInfo, which this call fills in.
        readDataFromIntent();
        mAppStatusManager = new AppStatusManager();

        mBtnBackRl = findViewById(R.id.actionbar_left);
        mPbBottomDownload = findViewById(R.id.gift_detail_bottom_rl_progressbar);
        ResourceManager.getInstance().setViewStyleWidthAndHeight(mPbBottomDownload);
        mBtnBottomDownload = findViewById(R.id.gift_detail_bottom_rl_btn);
        mLayoutNetworkDisconnectedPrompt = findViewById(R.id.wifi_set_view);
        mViewLine = (SplitLineView) findViewById(R.id.view_line);
        // The split line belongs to ink screens. On color screens it is made INVISIBLE, so it
        // keeps its space but draws nothing.
        if(ResourceManager.getInstance().isNotInkScreen()) {
            mViewLine.setVisibility(View.INVISIBLE);
        }
        mProgressBar = findViewById(R.id.gift_detail_loading_progressbar);
        mDataFailed = findViewById(R.id.gift_detail_load_failed);
        ResourceManager.getInstance().setCommonNoDataTextViewColor(mDataFailed);
        mFlBottomDownload = (FrameLayout) findViewById(R.id.app_detail_bottom_rl_fl);
        mTvnBottomDownloadOld = (TextViewDelLine) findViewById(R.id.app_detail_bottom_rl_old_patch);
        mTvnBottomDownloadNew = (TextView) findViewById(R.id.app_detail_bottom_rl_new_patch);
        mStatusGift = findViewById(R.id.ift_status_prompt);
        mLlGiftContainer = findViewById(R.id.gift_detail_content_layout);

        mLayoutNetworkDisconnectedPrompt.setOnClickListener(this);
        mBtnBackRl.setOnClickListener(this);
        // The bar starts disabled; refreshDownloadBtn enables it once the status allows a click.
        mPbBottomDownload.setEnabled(false);
        mPbBottomDownload.setOnClickListener(this);
        mFlBottomDownload.setOnClickListener(this);

        // Sets the starting state of the network prompt; mConnectivityReceiver keeps it current
        // afterwards.
        if (UtilTools.isNetWorkAvailable(GiftListActivity.this)) {
            mLayoutNetworkDisconnectedPrompt.setVisibility(View.GONE);
        } else {
            mLayoutNetworkDisconnectedPrompt.setVisibility(View.VISIBLE);
        }

        // Without app info there is no title and no gift request, and the list stays empty.
        // refreshStatus below also returns at once in that case.
        if (mMobileAppInfo != null) {
            if(ResourceManager.getInstance().isNotInkScreen()){
                mCollapsingToolbarLayout.setTitle(String.format(getResources().getString(R.string.gift_list_title),
                        mMobileAppInfo.getName()));
            } else {
                tvTitle.setText(String.format(getResources().getString(R.string.gift_list_title),
                        mMobileAppInfo.getName()));
            }
            // The loading spinner stays visible until mAppExtDataRetrieveListener answers, and
            // that listener hides it whether or not the reply succeeds.
            mProgressBar.setVisibility(View.VISIBLE);
            // Requests the extended info for this app by id and package name. The literal "2" is
            // the same type value the listener compares against before it reads the gift list.
            AppStoreServiceHandler.getInstance((HiAppStore.mApp))
                    .getMobileExtInfo(mMobileAppInfo.getId(),
                            mMobileAppInfo.getPackageName(),
                            "2",
                            mAppExtDataRetrieveListener);
        }
        // Registered here and unregistered in onDestroy, so both receivers live for the whole
        // activity.
        registerReceiver();
        // Computes mAppStatusDis, attaches to any download task that already exists for this app,
        // and posts the first redraw of the bottom button.
        mAppStatusManager.refreshStatus();
    }




    /**
     * Binds a gift list into viewContainer, one GiftItemHolder row per gift. Holders are kept
     * across calls to setData, so a rebuild reuses the rows it already has instead of inflating
     * new ones.
     */
    private class LayoutHandleDetailGift {
        private Context context;
        private LinearLayout viewContainer;
        private List<MobileGiftInfo> giftInfoList;

        /**
         * Every holder ever created, in creation order. This list only grows, and refreshData
         * searches it.
         */
        private final List<GiftItemHolder> giftItemHolderRecordList = new ArrayList<>();
        /**
         * Working queue refilled from the record list at the start of each layout pass. Rows are
         * taken from its head, so the earliest holders are reused first.
         */
        private final LinkedList<GiftItemHolder> giftItemHolderList = new LinkedList<>();

        /**
         * Set by onActivityResult when GiftDetailActivity reports a successful claim.
         */
        public boolean isHaveGiftGetSuccessful = false;

        public LayoutHandleDetailGift(Context context, LinearLayout viewContainer) {
            this.context = context;
            this.viewContainer = viewContainer;
        }

        /**
         * Stores the given list by reference and rebuilds every row from it.
         */
        public void setData(List<MobileGiftInfo> giftInfoList) {
            this.giftInfoList = giftInfoList;
            layoutItemView();
        }

        /**
         * Finds the first holder whose gift has the same id as the given gift, copies its status
         * and code over, and rebinds that row. A null gift, or an id that no holder has, changes
         * nothing.
         */
        public void refreshData(MobileGiftInfo finalMobileGiftInfo) {
            Log.d(TAG, "CEXX => LayoutHandleDetailGift => refreshData");

            if (finalMobileGiftInfo == null) {
                return;
            }

            for (GiftItemHolder giftItemHolder : giftItemHolderRecordList) {
                MobileGiftInfo giftInfo = giftItemHolder.giftInfo;
                if (giftInfo != null && giftInfo.getGiftId() == finalMobileGiftInfo.getGiftId()) {
                    // The row's own gift object is changed rather than replaced. That object is
                    // also an element of the list passed to setData, so the list sees the new
                    // status and code too.
                    giftInfo.setGiftStatus(finalMobileGiftInfo.getGiftStatus());
                    giftInfo.setGiftCode(finalMobileGiftInfo.getGiftCode());

                    giftItemHolder.setData(giftInfo);
                    break;
                }
            }
        }

        private void layoutItemView() {
            // Refilling the queue from the record list lets a rebuild of N gifts reuse up to N
            // existing holders. For example, with 3 holders and 5 gifts, 3 holders are reused and
            // 2 are created and recorded.
            giftItemHolderList.clear();
            giftItemHolderList.addAll(giftItemHolderRecordList);

            // Rows are detached before the empty check, so a null or empty list leaves the
            // container blank. Detaching is also needed because a reused row's view cannot be
            // added while it still has a parent.
            viewContainer.removeAllViews();
            if (giftInfoList == null || giftInfoList.size() == 0) {
                return;
            }
            int size = giftInfoList.size();
            for (int i = 0; i < size; i++) {
                MobileGiftInfo giftInfo = giftInfoList.get(i);
                // poll returns null once the queue is empty, and that is the signal to inflate a
                // new holder and record it.
                GiftItemHolder giftItemHolder = giftItemHolderList.poll();
                if (giftItemHolder == null) {
                    giftItemHolder = new GiftItemHolder(context);
                    giftItemHolderRecordList.add(giftItemHolder);
                }
                giftItemHolder.setData(giftInfo);
                // Each row fills the container's width and wraps its own height.
                viewContainer.addView(giftItemHolder.contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }

        /**
         * One gift row. It inflates its own view, shows one gift, and handles both the row click
         * and the button click.
         */
        private class GiftItemHolder implements View.OnClickListener {
            Context context;
            View contentView;

            AppCompatImageView giftIcon;
            TextView tvGiftName;
            TextView tvGiftBrief;
            TextView tvGiftOperate;
            SplitLineView viewLine;

            MobileGiftInfo giftInfo;

            GiftItemHolder(Context context) {
                this.context = context;

                // Inflated without a parent; layoutItemView supplies the layout params when it
                // adds the view.
                contentView = LayoutInflater.from(context).inflate(R.layout.item_gift_list_activity_gift, null);

                giftIcon = contentView.findViewById(R.id.app_detail_gift_item_icon);
                tvGiftName = contentView.findViewById(R.id.app_detail_gift_item_gift_name);
                tvGiftBrief = contentView.findViewById(R.id.app_detail_gift_item_gift_brief);
                tvGiftOperate = contentView.findViewById(R.id.app_detail_gift_item_btn_operate);
                viewLine = contentView.findViewById(R.id.view_line);
                // Row separators are kept only on ink screens.
                if(ResourceManager.getInstance().isNotInkScreen()) {
                    viewLine.setVisibility(View.GONE);
                }
                ResourceManager.getInstance().setBtnBgNormalBlue(tvGiftOperate);
                // The row and its button share this listener, and onClick tells them apart by
                // comparing the clicked view.
                contentView.setOnClickListener(this);
                tvGiftOperate.setOnClickListener(this);

                UtilTools.processInkTextColorByView(contentView);
            }

            /**
             * Binds the icon, name, brief and button label from the gift. The gift must not be
             * null, because its getters are called directly.
             */
            public void setData(MobileGiftInfo giftInfo) {
                Log.d(TAG, "CEXX => GiftItemHolder => refreshData");
                this.giftInfo = giftInfo;

                String giftIconUrl = giftInfo.getGiftIconUrl();
                // A null or empty icon URL falls back to the bundled gift icon. Otherwise the
                // image handler loads the URL into the same view.
                if (TextUtils.isEmpty(giftIconUrl)) {
                    giftIcon.setImageResource(R.drawable.ic_svg_gift_icon);
                } else {
                    ImageDownloadHandler.getInstance(GiftListActivity.this).downloadGiftIcon(giftIconUrl, giftIcon);
                }

                String giftName = giftInfo.getGiftName();
                tvGiftName.setText(giftName == null ? "" : giftName);

                // The status picks the brief text and the button label. 0 shows the brief with the
                // get label, 1 shows the gift code with the copy label, and any other value shows
                // the brief with the no-gift label.
                int giftStatus = giftInfo.getGiftStatus();
                if (giftStatus == 0) {// 可领取
                    String giftBrief = giftInfo.getGiftBrief();
                    tvGiftBrief.setText(giftBrief == null ? "" : giftBrief);
                    tvGiftOperate.setVisibility(View.VISIBLE);
                    tvGiftOperate.setText(context.getResources().getString(R.string.gift_detail_operate_get));
                } else if (giftStatus == 1) {// 已领取
                    // For a claimed gift the stored code is formatted into the code template and
                    // shown in place of the brief.
                    String content = String.format(getResources().getString(R.string.gift_code_gift_code), giftInfo.getGiftCode());
                    tvGiftBrief.setText(content == null ? "" : content);
                    tvGiftOperate.setVisibility(View.VISIBLE);
                    tvGiftOperate.setText(context.getResources().getString(R.string.gift_detail_operate_copy));
                } else {// 没有对应礼包
                    String giftBrief = giftInfo.getGiftBrief();
                    tvGiftBrief.setText(giftBrief == null ? "" : giftBrief);
                    tvGiftOperate.setVisibility(View.VISIBLE);

                    // The button stays visible for this status as well, but onClick acts only on
                    // statuses 0 and 1.
                    tvGiftOperate.setText(context.getResources().getString(R.string.gift_detail_operate_get_no));
                }
            }

            /**
             * A row click opens the gift detail. A button click either claims the gift (status 0)
             * or copies its code (status 1); any other status is ignored.
             */
            @Override
            public void onClick(View v) {
                if (v.equals(contentView)) {
                    toGiftDetail();
                } else if (v.equals(tvGiftOperate)) {
                    int giftStatus = giftInfo.getGiftStatus();
                    if (giftStatus == 0) {
                        getGiftInfo(giftInfo);
                    } else if (giftStatus == 1) {
                        // Places the code on the system clipboard as plain text labelled
                        // gift_code, then confirms the copy with a toast.
                        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        cmb.setPrimaryClip(ClipData.newPlainText("gift_code", giftInfo.getGiftCode()));

                        String toastMessage = getResources().getString(R.string.gift_status_copied);
                        UtilTools.showMyToast(context, toastMessage, false, -1);
                    }
                }
            }

            /**
             * Opens GiftDetailActivity for this gift and waits for its result under
             * RequestCodeForGiftInfo, so onActivityResult can copy back any status change. Nothing
             * opens if the app info or the gift is missing.
             */
            private void toGiftDetail() {
                if (mMobileAppInfo == null || giftInfo == null) {
                    return;
                }

                Intent intent = new Intent(context, GiftDetailActivity.class);
                intent.putExtra(GiftListActivity.KeyMobileAppInfo, mMobileAppInfo);
                intent.putExtra(GiftListActivity.KeyMobileGiftInfo, giftInfo);
                // These extras use the same keys that readDataFromIntent reads, so the detail
                // screen starts with the same wash flag and from value.
                intent.putExtra("iswash", isWash);
                intent.putExtra("from", from);
                startActivityForResult(intent, RequestCodeForGiftInfo);
            }


        }
    }


    /**
     * Creates the layout helper on first use, bound to mLlGiftContainer, then rebuilds the rows.
     * Later replies reuse the same helper and its holders.
     */
    private void handleGiftLayout(List<MobileGiftInfo> giftInfoList) {
        if (mLayoutHandleDetailGift == null) {
            mLayoutHandleDetailGift = new LayoutHandleDetailGift(this, mLlGiftContainer);
        }

        mLayoutHandleDetailGift.setData(giftInfoList);
    }

    /**
     * Re-reads the status on every return to the screen, so the button reflects installs or
     * downloads that finished while another screen was in front.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Skipped when no app info was passed; refreshStatus would also return at once in that
        // case.
        if (mAppStatusManager == null || mMobileAppInfo == null) {
            return;
        }

        // 府新当前状态
        mAppStatusManager.refreshStatus();
    }

    /**
     * Copies the launch extras into fields. Each extra is optional: the strings fall back to null,
     * iswash to false, from to -1 and the app info to null.
     */
    private void readDataFromIntent() {
        Intent intent = this.getIntent();
        mParentType = intent.getStringExtra("parent_type");
        mParentMsg = intent.getStringExtra("parent_msg");
        isWash = intent.getBooleanExtra("iswash", false);
        from = intent.getIntExtra("from", -1);

        // Worked cases: iswash=true with no from extra gives from=0; iswash=false leaves from at
        // -1; any from other than -1 is kept unchanged.
        if (from == -1) {
            if (isWash) {
                from = 0;
            }
        }
        // Null when the extra is absent, which leaves the screen with no title and no data.
        mMobileAppInfo = (MobileAppInfo) intent.getSerializableExtra(KeyMobileAppInfo);
    }

    /**
     * Detaches the listener from the current task, so that task's callbacks stop posting UI
     * refreshes. It then unregisters both receivers that onCreate registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mAppStatusManager.mDownloadTask != null) {
            mAppStatusManager.mDownloadTask.removeDownloadListener(mDownloadListener);
        }

        unregisterReceiver();
    }

    /**
     * Back is routed through AppExitManager rather than the default finish, and the key event is
     * consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppExitManager.getInstance().finishActivity(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles only the activity-level controls; gift rows are handled inside GiftItemHolder.
     */
    @Override
    public void onClick(View view) {
        // The color layout's back icon is matched by its id, and the ink layout's back view by
        // reference.
        if (view.equals(mBtnBackRl) || view.getId() == R.id.iv_color_back) {
            AppExitManager.getInstance().finishActivity(this);
        } else if (view.equals(mPbBottomDownload)) {// 下载、安装按钮
            HiLog.d("CEXX ---> mPbBottomDownload");
            mAppStatusManager.downloadBtnClicked();
        } else if (view.equals(mLayoutNetworkDisconnectedPrompt)) {// 为连接网络
            UtilTools.gotoWifiSettings(this);
        } else if (view.equals(mFlBottomDownload)) {
            // In the patch-update status the size panel is visible. Tapping it swaps back to the
            // progress bar, whose text and level were already prepared, and then runs the same
            // action as the bar.
            mFlBottomDownload.setVisibility(View.GONE);
            mPbBottomDownload.setVisibility(View.VISIBLE);
            mAppStatusManager.downloadBtnClicked();
        }
    }


    /************************* 接收软件安装、卸载操作的广播，以动态改变按钮显示 ***************************/
    private void registerReceiver() {
        // Package broadcasts carry a package: URI, so the filter must declare that data scheme;
        // without it none of the three actions would match.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addDataScheme("package");
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        intentFilter.addAction("android.intent.action.PACKAGE_REPLACED");
        intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        registerReceiver(mInstallOrUninstallReceiver, intentFilter);

        // Connectivity broadcasts carry no data URI, so they need their own filter; the scheme on
        // the first filter would keep them from matching.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(mConnectivityReceiver, filter);

    }

    /**
     * Both receivers must already be registered, because unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    private void unregisterReceiver() {
        unregisterReceiver(mInstallOrUninstallReceiver);
        unregisterReceiver(mConnectivityReceiver);
    }

    /**
     * Refreshes the bottom button only when the broadcast is for this screen's package.
     */
    private final BroadcastReceiver mInstallOrUninstallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The scheme-specific part of a package: URI is the package name, and that is what
            // gets compared with the app's package below.
            String data = intent.getData().getSchemeSpecificPart();
            if (data.equals(mMobileAppInfo.getPackageName())) {
                if ("android.intent.action.PACKAGE_ADDED".equals(action)) {
                    mAppStatusManager.refreshStatus();
                } else if ("android.intent.action.PACKAGE_REPLACED".equals(action)) {
                    mAppStatusManager.refreshStatus();
                } else if ("android.intent.action.PACKAGE_REMOVED".equals(action)) {
                    // A removal that is part of a replace is skipped, because the PACKAGE_REPLACED
                    // broadcast that follows it triggers the refresh instead.
                    boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                    if (!replacing) {
                        mAppStatusManager.refreshStatus();
                    }
                }
            }
        }
    };

    /**
     * Keeps the network prompt in step with connectivity for as long as the activity is alive.
     */
    private final BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            HiLog.d("CEXX ---> mConnectivityReceiver ---> action : " + action);
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
                if (UtilTools.isNetWorkAvailable(GiftListActivity.this)) {
                    mLayoutNetworkDisconnectedPrompt.setVisibility(View.GONE);
                } else {
                    mLayoutNetworkDisconnectedPrompt.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**********************************************************************************************/

    /************************************* 监听下载的状态，动态改变界面显示 **************************************/
    private final DownloadListener mDownloadListener = new DownloadListener() {
        private static final long serialVersionUID = 2215190752609830320L;

        // Start, resume, pause, failure and install-finish callbacks only redraw the button. The
        // current task is left unchanged in those cases.
        @Override
        public void reportDownloadStart(DownloadTask task) {
            HiLog.d("CEXX ---> reportDownloadStart");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mAppStatusManager.refreshDownloadBtn();
                }
            });

        }

        @Override
        public void reportDownloadResume(DownloadTask task) {
            HiLog.d("CEXX ---> reportDownloadResume");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mAppStatusManager.refreshDownloadBtn();
                }
            });
        }

        // Progress callbacks redraw only the percentage text and the bar level, not the whole
        // button state.
        @Override
        public void reportDownloadProgress(DownloadTask task) {
            HiLog.d("CEXX ---> reportDownloadProgress");
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    mAppStatusManager.refreshProgress();
                }
            });
        }

        @Override
        public void reportDownloadPause(DownloadTask task) {
            HiLog.d("CEXX ---> reportDownloadPause");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mAppStatusManager.refreshDownloadBtn();
                }
            });
        }

        // A finished download runs refreshStatus, which looks the task and the status up again
        // instead of only redrawing.
        @Override
        public void reportDownloadFinish(DownloadTask task) {
            HiLog.d("CEXX ---> reportDownloadFinish");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mAppStatusManager.refreshStatus();
                }
            });
        }

        @Override
        public void reportDownloadFailed(DownloadTask task) {
            HiLog.d("CEXX ---> reportDownloadFailed");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mAppStatusManager.refreshDownloadBtn();
                }
            });
        }

        // A cancelled task is dropped and the listener is detached, so the next redraw sees no
        // task and the status alone decides the button.
        @Override
        public void reportDownloadCancel(DownloadTask task) {
            HiLog.d("CEXX ---> reportDownloadCancel");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mAppStatusManager.mDownloadTask != null) {
                        mAppStatusManager.mDownloadTask.removeDownloadListener(mDownloadListener);
                    }
                    mAppStatusManager.mDownloadTask = null;
                    mAppStatusManager.refreshDownloadBtn();
                }
            });
        }

        @Override
        public void reportDownloadInstallFinish(DownloadTask task) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mAppStatusManager.refreshDownloadBtn();
                }
            });
        }

        @Override
        public void reportDownloadPatching(DownloadTask task) {
            // The task is copied to a final local so the posted Runnable can capture it. Patching
            // and waiting make the reported task the current one before redrawing, so later clicks
            // act on it.
            final DownloadTask patchingTask = task;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mAppStatusManager.mDownloadTask = patchingTask;
                    mAppStatusManager.refreshDownloadBtn();
                }
            });
        }

        @Override
        public void reportDownloadWaiting(DownloadTask task) {
            final DownloadTask waitingTask = task;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mAppStatusManager.mDownloadTask = waitingTask;
                    mAppStatusManager.refreshDownloadBtn();
                }
            });
        }
    };

    /**
     * Holds this app's current display status and download task. refreshStatus recomputes both,
     * refreshDownloadBtn and refreshProgress draw them, and downloadBtnClicked acts on the last
     * computed status. mDownloadTask is also reassigned by the download callbacks and by the click
     * branches that build a task.
     */
    private class AppStatusManager {
        public DownloadTask mDownloadTask = null;
        public Const.AppStatusDis mAppStatusDis;

        /**
         * Looks up the task by package name and version code and attaches the listener to it.
         * refreshDownloadBtn is posted rather than called directly, so the redraw runs on the main
         * looper after the current work finishes.
         */
        public void refreshStatus() {
            HiLog.d("CEXX ---> refreshStatus");
            if (mMobileAppInfo == null) {
                return;
            }
            mAppStatusDis = UtilTools.checkAppStatusDis(mMobileAppInfo);
            HiLog.d("CEXX ---> refreshStatus ---> mAppStatusDis : " + mAppStatusDis);
            mDownloadTask = HiCommonService.getInstance().getDownloadContext().getDownloadTaskByPackageNameAndVersionCode(
                    mMobileAppInfo.getPackageName(), mMobileAppInfo.getVersionCode());
            if (mDownloadTask != null) {
                mDownloadTask.addDownloadListener(mDownloadListener);
            }

            HiLog.d("CEXX ---> refreshStatus ---> mDownloadTask : " + mDownloadTask);

            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    refreshDownloadBtn();
                }
            });
        }

        /**
         * Updates the bar level and, in the paused status, the text. For example, a non-subscribed
         * task at 42.7 shows "42%", because the int cast drops the fraction. With no task, neither
         * the text nor the level changes.
         */
        public void refreshProgress() {
            HiLog.d("CEXX ---> refreshProgress");
            if (mMobileAppInfo != null) {
                mAppStatusDis = UtilTools.checkAppStatusDis(mMobileAppInfo);
                HiLog.d("CEXX ---> refreshDownloadBtn ---> mAppStatusDis : " + mAppStatusDis);
            }
            // A paused task that is subscribed shows the appointment prompt instead of a
            // percentage.
            if (AppStatusDis_Pause.equals(mAppStatusDis)) {
                if (UtilTools.isSubscribeTask(this.mDownloadTask)) {
                    mPbBottomDownload.setText(R.string.appdetail_btn_appointment_prompt);
                } else {
                    if (mDownloadTask != null) {
                        mPbBottomDownload.setText((int) mDownloadTask.getProgress() + "%");
                    }
                }
            }
            if (mDownloadTask != null) {
                mPbBottomDownload.setProgress((int) mDownloadTask.getProgress());
            }
        }

        /**
         * Recomputes the status, then sets the prompt, label, enabled state, visibility and level
         * of the bottom bar for that status. A status not listed below leaves every view as it
         * was.
         */
        private void refreshDownloadBtn() {
            if (mMobileAppInfo == null) {
                return;
            }

            mAppStatusDis = UtilTools.checkAppStatusDis(mMobileAppInfo);
            HiLog.d("CEXX ---> refreshDownloadBtn ---> mAppStatusDis : " + mAppStatusDis);

            // Installing shows a full bar and disables it, and downloadBtnClicked ignores this
            // status as well.
            if (AppStatusDis_Installing.equals(mAppStatusDis)) {
                mStatusGift.setText(getString(R.string.gift_status_install_prompt));
                mPbBottomDownload.setText(UtilTools.getStringByAppStatusDis(GiftListActivity.this, mAppStatusDis));
                mPbBottomDownload.setEnabled(false);
                mPbBottomDownload.setVisibility(View.VISIBLE);
                mPbBottomDownload.setProgress(100);
            } else if (AppStatusDis_Install.equals(mAppStatusDis)) {
                mStatusGift.setText(getString(R.string.gift_status_install_prompt));
                mPbBottomDownload.setText(UtilTools.getStringByAppStatusDis(GiftListActivity.this, mAppStatusDis));

                mPbBottomDownload.setEnabled(true);
                mPbBottomDownload.setVisibility(View.VISIBLE);
                mPbBottomDownload.setProgress(100);
            } else if (AppStatusDis_Pause.equals(mAppStatusDis)) {
                mStatusGift.setText(getString(R.string.gift_status_install_prompt));
                mPbBottomDownload.setText(UtilTools.getStringByAppStatusDis(GiftListActivity.this, mAppStatusDis));

                mPbBottomDownload.setEnabled(true);
                mPbBottomDownload.setVisibility(View.VISIBLE);
                refreshProgress();
            } else if (AppStatusDis_Continue.equals(mAppStatusDis)) {
                mStatusGift.setText(getString(R.string.gift_status_install_prompt));
                if (UtilTools.isSubscribeTask(this.mDownloadTask)) {
                    mPbBottomDownload.setText(R.string.appdetail_btn_appointment_prompt);
                } else {
                    mPbBottomDownload.setText(UtilTools.getStringByAppStatusDis(GiftListActivity.this, mAppStatusDis));
                }

                mPbBottomDownload.setEnabled(true);
                mPbBottomDownload.setVisibility(View.VISIBLE);
                refreshProgress();
            } else if (AppStatusDis_Retry.equals(mAppStatusDis)) {
                mStatusGift.setText(getString(R.string.gift_status_install_prompt));
                if (UtilTools.isSubscribeTask(this.mDownloadTask)) {
                    mPbBottomDownload.setText(R.string.appdetail_btn_appointment_prompt);
                } else {
                    mPbBottomDownload.setText(UtilTools.getStringByAppStatusDis(GiftListActivity.this, mAppStatusDis));
                }

                mPbBottomDownload.setEnabled(true);
                mPbBottomDownload.setVisibility(View.VISIBLE);

                if (mDownloadTask != null) {
                    mPbBottomDownload.setProgress((int) mDownloadTask.getProgress());
                }

            } else if (AppStatusDis_Download.equals(mAppStatusDis)) {//  下载
                mStatusGift.setText(getString(R.string.gift_status_install_prompt));
                if (UtilTools.isSubscribeTask(this.mDownloadTask)) {
                    mPbBottomDownload.setText(R.string.appdetail_btn_appointment_prompt);
                } else if (mMobileAppInfo != null) {
                    mPbBottomDownload.setText(UtilTools.getStringByAppStatusDis(GiftListActivity.this, mAppStatusDis) + "("
                            + UtilTools.byte2String(mMobileAppInfo.getPackageSize())
                            + ")");
                } else {
                    mPbBottomDownload.setText(UtilTools.getStringByAppStatusDis(GiftListActivity.this, mAppStatusDis));
                }

                mPbBottomDownload.setEnabled(true);
                mPbBottomDownload.setVisibility(View.VISIBLE);
                mPbBottomDownload.setProgress(0);
            } else if (AppStatusDis_Waiting.equals(mAppStatusDis)) {
                mStatusGift.setText(getString(R.string.gift_status_install_prompt));
                if (mMobileAppInfo != null) {
                    mPbBottomDownload.setText(getResources().getString(R.string.waiting));
                }

                mPbBottomDownload.setEnabled(true);
                mPbBottomDownload.setVisibility(View.VISIBLE);
                if (mDownloadTask != null) {
                    mPbBottomDownload.setProgress((int) mDownloadTask.getProgress());
                }
            } else if (AppStatusDis_Open.equals(mAppStatusDis)) {
                mStatusGift.setText(getString(R.string.gift_status_install_prompt));
                mPbBottomDownload.setText(UtilTools.getStringByAppStatusDis(GiftListActivity.this, mAppStatusDis));

                mPbBottomDownload.setEnabled(true);
                mPbBottomDownload.setVisibility(View.VISIBLE);
                mPbBottomDownload.setProgress(100);
            } else if (AppStatusDis_Update.equals(mAppStatusDis)) {
                mStatusGift.setText(getString(R.string.gift_status_install_prompt));
                mFlBottomDownload.setVisibility(View.GONE);
                mPbBottomDownload.setVisibility(View.VISIBLE);
                if (UtilTools.isSubscribeTask(this.mDownloadTask)) {
                    mPbBottomDownload.setText(R.string.appdetail_btn_appointment_prompt);
                } else {
                    mPbBottomDownload.setText(UtilTools.getStringByAppStatusDis(GiftListActivity.this, mAppStatusDis));
                }

                mPbBottomDownload.setEnabled(true);
                mPbBottomDownload.setVisibility(View.VISIBLE);
                mPbBottomDownload.setProgress(0);
            } else if (AppStatusDis_Patching.equals(mAppStatusDis)) {
                mStatusGift.setText(getString(R.string.gift_status_install_prompt));
                mPbBottomDownload.setEnabled(true);
                mPbBottomDownload.setBackgroundResource(R.drawable.app_detail_bottom_download_normal_selector);
                mPbBottomDownload.setVisibility(View.VISIBLE);
                mPbBottomDownload.setProgress(100);
                mPbBottomDownload.setText(R.string.app_detail_download_patching);
            } else if (AppStatusDis_Patch_Update.equals(mAppStatusDis)) {// 热更新
                mStatusGift.setText(getString(R.string.gift_status_install_prompt));
                if (mMobileAppInfo != null) {
                    mTvnBottomDownloadOld.setText(UtilTools.byte2String(mMobileAppInfo.getPackageSize()));
                    mTvnBottomDownloadNew.setText(UtilTools.byte2String(mMobileAppInfo.getPatchFileSize()));
                }
                mFlBottomDownload.setVisibility(View.VISIBLE);
                mPbBottomDownload.setVisibility(View.GONE);
                if (UtilTools.isSubscribeTask(this.mDownloadTask)) {
                    mPbBottomDownload.setText(R.string.appdetail_btn_appointment_prompt);
                } else {
                    mPbBottomDownload.setText(UtilTools.getStringByAppStatusDis(GiftListActivity.this, mAppStatusDis));
                }

                mPbBottomDownload.setEnabled(true);
                mPbBottomDownload.setVisibility(View.GONE);
                mPbBottomDownload.setProgress(0);
            } else if (AppStatusDis_Appointment.equals(mAppStatusDis)) {// 预约
                mStatusGift.setText(getString(R.string.gift_status_appointment_prompt));
                mPbBottomDownload.setVisibility(View.VISIBLE);
                mPbBottomDownload.setProgress(0);
                mPbBottomDownload.setEnabled(true);
                mPbBottomDownload.setText(getResources()
                        .getString(R.string.app_detail_download_appointment, UtilTools.downloadCountToString(GiftListActivity.this,
                                mMobileAppInfo.getAppointmentCount())));
            } else if (AppStatusDis_Appointmented.equals(mAppStatusDis)) {// 已经预约
                mStatusGift.setText(getString(R.string.gift_status_appointment_prompt));
                mPbBottomDownload.setVisibility(View.VISIBLE);
                mPbBottomDownload.setProgress(0);
                mPbBottomDownload.setEnabled(false);
                mPbBottomDownload.setText(getString(R.string.app_detail_download_appointmented));
            }
        }

        /**
         * Acts on the status from the last refresh, not on a fresh check, so it relies on
         * refreshStatus or refreshDownloadBtn having already run.
         */
        public void downloadBtnClicked() {
            if (AppStatusDis_Installing.equals(mAppStatusDis)) {
                // 正在安装，不处理
            } else if (AppStatusDis_Install.equals(mAppStatusDis)) {// 安装
                // When the PERMISSION flag is 0, the button switches at once to the installing
                // text and is disabled. Otherwise it waits for the next refresh.
                UtilTools.installClick(mDownloadTask);
                if (HiAppBaseStore.PERMISSION == 0) {
                    mPbBottomDownload.setText(getResources().getString(R.string.app_detail_download_installing));
                    mPbBottomDownload.setEnabled(false);
                }
            } else if (AppStatusDis_Waiting.equals(mAppStatusDis)
                    || AppStatusDis_Pause.equals(mAppStatusDis)) {
                // Both statuses send the current task to the download service's pause call.
                HiCommonService.getInstance().getDownloadService().pauseDownloadTask(mDownloadTask);
            } else if (AppStatusDis_Continue.equals(mAppStatusDis)
                    || AppStatusDis_Retry.equals(mAppStatusDis)) {

                // On a mobile connection, a task not already subscribed follows the flow setting:
                // 0 asks through OrderDownloadDialog, 2 downloads at once, 1 marks the task
                // subscribed and redraws, and any other value does nothing. In every other case a
                // subscribed mark is cleared and the download runs.
                if (HiAppBaseStore.MOBILE_STATUS && !UtilTools.isSubscribeTask(mDownloadTask)) {
                    // 3G网络用户弹出提示
                    if (SettingUtils.getFlowType(getApplication()) == 0) {// 提示
                        // The first listener marks the task subscribed, redraws, and cancels the
                        // task's download notification by its id. The second listener downloads
                        // now.
                        new OrderDownloadDialog(new OrderDownloadDialog.OnOrderClickListener() {
                            @Override
                            public void onClick(View view, boolean isChecked) {
                                UtilTools.updateDownloadTaskSubscribeType(mDownloadTask, true);
                                refreshDownloadBtn();
                                if (mDownloadTask != null) {
                                    DownloadNotificationManager.getInstance(HiAppBaseStore.mApp).cancelNotification((int) mDownloadTask.getTaskId());
                                }
                            }
                        }, new OrderDownloadDialog.OnOrderClickListener() {
                            @Override
                            public void onClick(View view, boolean isChecked) {
                                UtilTools.doDowbloadTaskNew(mDownloadTask, null, -1);
                            }
                        }, mDownloadTask).show(GiftListActivity.this);
                    } else if (SettingUtils.getFlowType(getApplication()) == 2) {// 继续下载
                        UtilTools.doDowbloadTaskNew(mDownloadTask, null, -1);
                    } else if (SettingUtils.getFlowType(getApplication()) == 1) {// 设为预约
                        UtilTools.updateDownloadTaskSubscribeType(mDownloadTask, true);
                        refreshDownloadBtn();
                    }
                } else {
                    if (UtilTools.isSubscribeTask(mDownloadTask)) {
                        UtilTools.updateDownloadTaskSubscribeType(mDownloadTask, false);
                    }
                    UtilTools.doDowbloadTaskNew(mDownloadTask, null, -1);// 继续下载
                }

            } else if (AppStatusDis_Download.equals(mAppStatusDis)) {//  下载
                // A task is built only when none exists, with type 0 and the app's owner, and it
                // gets the listener so its callbacks reach this screen.
                if (mDownloadTask == null) {
                    mDownloadTask = UtilTools.getDownloadTaskByMobileAppInfo(mMobileAppInfo, 0,
                            "46", "",
                            HiAppBaseStore.PERMISSION,
                            -1,
                            isWash,
                            false, "", mMobileAppInfo.getOwner());
                    mDownloadTask.addDownloadListener(mDownloadListener);
                }
                // Follows the same flow-setting rule as continue and retry, except that the
                // subscribe choice does not cancel a notification.
                if (HiAppBaseStore.MOBILE_STATUS && !UtilTools.isSubscribeTask(mDownloadTask)) {
                    if (SettingUtils.getFlowType(getApplication()) == 0) {// 提示
                        new OrderDownloadDialog(new OrderDownloadDialog.OnOrderClickListener() {
                            @Override
                            public void onClick(View view, boolean isChecked) {
                                UtilTools.updateDownloadTaskSubscribeType(mDownloadTask, true);
                                refreshDownloadBtn();
                            }
                        }, new OrderDownloadDialog.OnOrderClickListener() {
                            @Override
                            public void onClick(View view, boolean isChecked) {
                                UtilTools.doDowbloadTaskNew(mDownloadTask, null, -1);
                            }
                        }, mDownloadTask).show(GiftListActivity.this);
                    } else if (SettingUtils.getFlowType(getApplication()) == 2) {// 继续下载
                        UtilTools.doDowbloadTaskNew(mDownloadTask, null, -1);
                    } else if (SettingUtils.getFlowType(getApplication()) == 1) {// 设为预约
                        UtilTools.updateDownloadTaskSubscribeType(mDownloadTask, true);
                        refreshDownloadBtn();
                    }
                } else {
                    if (UtilTools.isSubscribeTask(mDownloadTask)) {
                        UtilTools.updateDownloadTaskSubscribeType(mDownloadTask, false);
                    }
                    UtilTools.doDowbloadTaskNew(mDownloadTask, null, -1);

                }
            } else if (AppStatusDis_Open.equals(mAppStatusDis)) {
                // Open launches the installed app by its package name.
                UtilTools.runApk(GiftListActivity.this, mMobileAppInfo.getPackageName());
            } else if (AppStatusDis_Update.equals(mAppStatusDis)
                    || AppStatusDis_Patch_Update.equals(mAppStatusDis)) {// 更新
                // Update and patch update build the task with type 1 and owner -1, while the
                // download branch passes the app's own owner.
                if (mDownloadTask == null) {
                    mDownloadTask = UtilTools.getDownloadTaskByMobileAppInfo(mMobileAppInfo, 1,
                            "46", "",
                            HiAppBaseStore.PERMISSION,
                            -1,
                            isWash,
                            false, "", -1);
                    mDownloadTask.addDownloadListener(mDownloadListener);
                }
                if (HiAppBaseStore.MOBILE_STATUS && !UtilTools.isSubscribeTask(mDownloadTask)) {
                    // 3G网络用户弹出提示
                    if (SettingUtils.getFlowType(getApplication()) == 0) {// 提示
                        new OrderDownloadDialog(new OrderDownloadDialog.OnOrderClickListener() {
                            @Override
                            public void onClick(View view, boolean isChecked) {
                                UtilTools.updateDownloadTaskSubscribeType(mDownloadTask, true);
                                refreshDownloadBtn();
                            }
                        }, new OrderDownloadDialog.OnOrderClickListener() {
                            @Override
                            public void onClick(View view, boolean isChecked) {
                                UtilTools.doDowbloadTaskNew(mDownloadTask, null, -1);
                            }
                        }, mDownloadTask).show(GiftListActivity.this);
                    } else if (SettingUtils.getFlowType(getApplication()) == 2) {// 继续下载
                        UtilTools.doDowbloadTaskNew(mDownloadTask, null, -1);
                    } else if (SettingUtils.getFlowType(getApplication()) == 1) {// 设为预约
                        UtilTools.updateDownloadTaskSubscribeType(mDownloadTask, true);
                        refreshDownloadBtn();
                    }
                } else {
                    if (UtilTools.isSubscribeTask(mDownloadTask)) {
                        UtilTools.updateDownloadTaskSubscribeType(mDownloadTask, false);
                    }
                    UtilTools.doDowbloadTaskNew(mDownloadTask, null, -1);
                }
            } else if (AppStatusDis_Patching.equals(mAppStatusDis)) {
                // 正在合成，不处理
            } else if (AppStatusDis_Appointment.equals(mAppStatusDis)) {// 预约
                // The button switches to the booked state and is disabled before the request, so
                // it cannot be pressed again while the request runs.
                if (mDownloadTask == null) {
                    mDownloadTask = UtilTools.getDownloadTaskByMobileAppInfo(GiftListActivity.this.mMobileAppInfo,
                            0,
                            "46",
                            "",
                            HiAppBaseStore.PERMISSION,
                            -1,
                            isWash,
                            false,
                            "", -1);
                    mDownloadTask.addDownloadListener(mDownloadListener);
                }
                mPbBottomDownload.setEnabled(false);
                mPbBottomDownload.setVisibility(View.VISIBLE);
                mPbBottomDownload.setText(getString(R.string.app_detail_download_appointmented));
                mStatusGift.setText(getString(R.string.gift_status_appointment_prompt));
                if (mDownloadTask != null) {
                    // 预约软件的包名
                    final String appPackName = mDownloadTask.getAppPackName();
                    // When the callback arrives, the status is re-read, the appointment timer is
                    // started and the booking is reported. The result value is not checked.
                    UtilTools.doDowbloadTaskNew(mDownloadTask, new UtilTools.CPDListener() {
                        @Override
                        public void cpdDownloadRefresh(int result) {
                            mAppStatusManager.refreshStatus();
                            // 开启预约Timer
                            UpdateNotificationUtil.startAppointmentTime(GiftListActivity.this);
                            // 上报预约日志
                            BusinessLogReport.reportAppointment(appPackName);
                        }
                    }, -1);
                }
            } else if (AppStatusDis_Appointmented.equals(mAppStatusDis)) {// 已经预约
            }
        }
    }

    /**
     * Uses only OK results from GiftDetailActivity. A missing Intent, or a list that never loaded,
     * is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RequestCodeForGiftInfo
                && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }

            if (mLayoutHandleDetailGift == null) {
                return;
            }

            // The flag lands on the layout helper, not on this activity's own field of the same
            // name.
            boolean isGiftGetSuccessful = data.getBooleanExtra(KeyMobileGiftGetSuccessful, false);
            Log.d(TAG, "CEXX => onActivityResult => isGiftGetSuccessful : " + isGiftGetSuccessful);

            if (isGiftGetSuccessful) {
                mLayoutHandleDetailGift.isHaveGiftGetSuccessful = true;
            }

            // The returned gift updates the matching row's status and code, looked up by gift id.
            MobileGiftInfo mobileGiftInfo = (MobileGiftInfo) data.getSerializableExtra(KeyMobileGiftInfo);
            if (mobileGiftInfo != null) {
                mLayoutHandleDetailGift.refreshData(mobileGiftInfo);
            }
        }
    }

    /**
     * Retry hook from the base activity; this screen does nothing when it is called.
     */
    @Override
    public void reloadData(View v) {
        //ignore
    }

    /**
     * 查询礼包详情
     */
    private final DataRetrieveListener mAppExtDataRetrieveListener = new DataRetrieveListener() {

        // Hides the spinner first. Then, when the reply has no error and its type is the gift type
        // "2", the list is rebuilt. A reply of any other type changes nothing and shows no failure
        // text.
        @Override
        public void dataRetrieved(int errorCode, Object data) {
            mProgressBar.setVisibility(View.GONE);
            MobileAppExtInfoReply mobileAppExtInfoReply = (MobileAppExtInfoReply) data;

            ErrorData errorData = mobileAppExtInfoReply.getErrorData();
            if (errorData == null) {
                String giftInfoType = "2";
                if (giftInfoType.equals(mobileAppExtInfoReply.getAppExtType())) {
                    List<MobileGiftInfo> giftInfoList = mobileAppExtInfoReply.getGiftInfo();
                    handleGiftLayout(giftInfoList);
                    Log.d(TAG, "giftInfoList:" + giftInfoList.size());
                }
            } else {// 失败
                // Any reported error shows the load-failed text and leaves the current rows
                // untouched.
                mDataFailed.setVisibility(View.VISIBLE);
            }
        }
    };


    /**
     * 领取礼包
     */
    private boolean isOperating = false;

    /**
     * Claims a gift through the store service only after three checks pass: no claim is already
     * running, the user is logged in, and the status is open, update or booked. For a bookable app
     * it shows the appointment toast instead, and for every other status it shows the install
     * toast.
     */
    private void getGiftInfo(final MobileGiftInfo mMobileGiftInfo) {
        // isOperating blocks a second claim until a reply arrives. The callback resets it first,
        // even when data is null.
        if (isOperating) {
            return;
        }
        // A login status other than 0 starts the login flow and drops this claim, so the user has
        // to tap again after logging in.
        if (HiAppBaseStore.mApp.getLoginStatus() != 0) {
            LoginUtils.getInstance().startLogin();
            return;
        }
        if (AppStatusDis_Open.equals(mAppStatusManager.mAppStatusDis) || AppStatusDis_Update.equals(mAppStatusManager.mAppStatusDis) ||
                AppStatusDis_Appointmented.equals(mAppStatusManager.mAppStatusDis)) {
            isOperating = true;
            mProgressBar.setVisibility(View.VISIBLE);

            AppStoreServiceHandler.getInstance(getApplication()).getMobileGiftInfo(mMobileGiftInfo.getGiftId(),
                    mMobileAppInfo.getId(),
                    mMobileAppInfo.getPackageName(),
                    mMobileAppInfo.getName(), new DataRetrieveListener() {
                        @Override
                        public void dataRetrieved(int errorOp, Object data) {
                            isOperating = false;
                            mProgressBar.setVisibility(View.GONE);
                            if (data == null) {
                                return;
                            }
                            MobileCommonResultReply commonResultReply = (MobileCommonResultReply) data;
                            ErrorData errorData = commonResultReply.getErrorData();

                            // Success needs both no error data and result code 0. The gift then
                            // becomes status 1 with the returned code, the row is redrawn, and the
                            // success dialog is shown.
                            if ((errorData == null && commonResultReply.getResultcode() == 0)) { // 成功
                                isGiftGetSuccessful = true;
                                mMobileGiftInfo.setGiftStatus(1);
                                mMobileGiftInfo.setGiftCode(commonResultReply.getGiftCode());

                                if (mLayoutHandleDetailGift != null) {
                                    mLayoutHandleDetailGift.refreshData(mMobileGiftInfo);
                                }
                                GiftGetSuccessfulDialog dialog = new GiftGetSuccessfulDialog(GiftListActivity.this, mMobileGiftInfo);
                                dialog.show();
                            } else if (errorData != null) {// 可能有错误
                                String errorCode = errorData.getErrorCode();
                                if ("100016".equals(errorCode)) { // 已经领取礼包
                                    mMobileGiftInfo.setGiftStatus(1);
                                    mMobileGiftInfo.setGiftCode(commonResultReply.getGiftCode());

                                    if (mLayoutHandleDetailGift != null) {
                                        mLayoutHandleDetailGift.refreshData(mMobileGiftInfo);
                                    }
                                    GiftGetSuccessfulDialog dialog = new GiftGetSuccessfulDialog(GiftListActivity.this, mMobileGiftInfo);
                                    dialog.show();
                                } else if ("100017".equals(errorCode)) { // 已领光
                                    // Status 2 falls into the row's other branch in setData, so
                                    // the row shows the brief with the no-gift label and its
                                    // button no longer acts on clicks.
                                    mMobileGiftInfo.setGiftStatus(2);
                                    mMobileGiftInfo.setGiftCode(commonResultReply.getGiftCode());

                                    if (mLayoutHandleDetailGift != null) {
                                        mLayoutHandleDetailGift.refreshData(mMobileGiftInfo);
                                    }
                                    String toastMessage = getResources().getString(R.string.gift_prompt_have_not);
                                    UtilTools.showMyToast(GiftListActivity.this, toastMessage, false, -1);
                                } else {// 领取失败
                                    String toastMessage = getResources().getString(R.string.gift_status_get_failed);
                                    UtilTools.showMyToast(GiftListActivity.this, toastMessage, false, -1);
                                }
                            }
                        }
                    });
        } else {
            if (AppStatusDis_Appointment.equals(mAppStatusManager.mAppStatusDis)) {
                String toastMessage = getResources().getString(R.string.gift_status_appstatusdis_appointment_prompt);
                UtilTools.showMyToast(GiftListActivity.this, toastMessage, false, -1);
            } else {
                String toastMessage = getResources().getString(R.string.gift_status_install_prompt);
                UtilTools.showMyToast(GiftListActivity.this, toastMessage, false, -1);
            }

        }
    }


}
