/*
 * Shows the signed-in user's own app comments as a paged list, with one of two layouts chosen by
 * screen type: a colour layout with a collapsing toolbar, or a plain layout with a text title.
 * onCreate asks the store service for the first 15 comments. dataRetrieved appends each returned
 * page to mDataList, which the adapter shares. onScroll asks for the next page once the last row
 * is visible and fewer rows than the server total are loaded, and isLoading keeps requests from
 * overlapping. Package, silent-install and login events only redraw the existing rows or reset
 * their like state, and onActivityResult copies updated counters back from the reply screen.
 */
package com.zalmevik.hiphone.base.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevik.appstore.sdk.bean.mobile.MobileCommentAppInfoReply;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileCommentAppInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileCommentInfo;
import com.zalmevik.cde.store.common.LoginStatusManager;
import com.zalmevik.cde.store.service.AppStoreServiceHandler;
import com.zalmevik.cde.store.service.DataRetrieveListener;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.adapter.MyCommentsListAdapter;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.util.AppExitManager;
import com.zalmevik.hiphone.base.view.TitleView;
import com.zalmevik.hitv.hicloud.bean.account.CustomerInfo;
import com.zalmevik.hitv.logging.HiLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyCommentsActivity extends Base2ndLevelActivity implements View.OnClickListener,
        DataRetrieveListener, AbsListView.OnScrollListener {
    TitleView mTitleView;
    ImageView mColorBackIv;
    CollapsingToolbarLayout mCollapsingToolbarLayout;
    AppBarLayout mAppBarLayout;
    /**
     * Request code with value 1, which onActivityResult matches to pick up results from the
     * comment reply screen.
     */
    public static final int RequestCodeForCommentReply = 1;
    private BroadcastReceiver appManagerReceiver;
    private View mTopBackView;
    private View mPromptPb;
    private RelativeLayout mPromptRl;
    private TextView mPromptTv;
    private ListView mListView;
    private TextView tvTitle;
    private MobileCommentInfo mHeaderMobileCommentInfo;
    /**
     * True while a page request is outstanding. onCreate and onScroll set it and dataRetrieved
     * clears it, so onScroll cannot start a second request before the first one answers.
     */
    private boolean isLoading = false;
    /**
     * Server-reported total, stored only from the first reply (request type 0). Until then it is
     * 0, so onScroll returns at once because any totalItemCount is at least 0.
     */
    private int mTotalNum = 0;
    private MyCommentsListAdapter mMyCommentsListAdapter;
    /**
     * The adapter holds this same list. Rows are only appended or changed in place and the list is
     * never replaced, so notifyDataSetChanged is enough to show changes.
     */
    private final List<MobileCommentAppInfo> mDataList = new ArrayList<MobileCommentAppInfo>();
    /**
     * Bound to the main looper so refreshByAccount can touch the adapter whatever thread the login
     * callbacks arrive on.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Redraws the list when a package is installed or removed, so each row can show its app's
     * current install state.
     */
    private class AppManagerReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                if (null != mMyCommentsListAdapter) {
                    mMyCommentsListAdapter.notifyDataSetChanged();
                }
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                // The non-short-circuit & evaluates both sides. Removals flagged as replacing
                // belong to an update, and the ACTION_PACKAGE_ADDED that follows redraws anyway.
                if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)
                        & (null != mMyCommentsListAdapter)) {
                    mMyCommentsListAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void registerInstallReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of them.
        intentFilter.addDataScheme("package");
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        appManagerReceiver = new AppManagerReciver();
        // Registered on the application context, so unRegisterInstallReceiver must unregister
        // through that same context.
        MyCommentsActivity.this.getApplicationContext().registerReceiver(appManagerReceiver,
                intentFilter);

    }

    private void unRegisterInstallReceiver() {
        if (null != appManagerReceiver) {
            MyCommentsActivity.this.getApplicationContext()
                    .unregisterReceiver(appManagerReceiver);
        }
    }

    /**
     * Handles silent-install results. An installResult of 1 or 0 redraws the list, and any other
     * value is ignored.
     */
    private final BroadcastReceiver mScilentInstallReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            HiLog.d("CEXX ---> mScilentInstallReceiver ---> action : " + action);
            if ("com.zalmevik.appstore.SCILENT_INSTALL".equals(action)) {
                Bundle extras = intent.getExtras();
                int result = extras.getInt("installResult");
                if (result == 1) {
                    if (null != mMyCommentsListAdapter) {
                        mMyCommentsListAdapter.notifyDataSetChanged();
                    }
                } else if (result == 0) {
                    if (null != mMyCommentsListAdapter) {
                        mMyCommentsListAdapter.notifyDataSetChanged();
                    }
                }
            }

        }
    };

    /**
     * Also registers the login listener here. onDestroy unregisters it directly, not through
     * unregisterReceiver.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zalmevik.appstore.SCILENT_INSTALL");
        this.registerReceiver(mScilentInstallReceiver, intentFilter);
        LoginStatusManager.registerLoginStatusChangedListener(mLoginStatusListener);
    }

    private void unregisterReceiver() {
        this.unregisterReceiver(mScilentInstallReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The two layouts fill different fields. In the colour layout tvTitle stays null, and in
        // the ink layout the toolbar fields stay null, so code using mAppBarLayout checks this
        // same condition first.
        if(ResourceManager.getInstance().isNotInkScreen()) {
            setContentView(R.layout.activity_my_comments_color);
            mTitleView = (TitleView) findViewById(R.id.top_bar_layout);
            mTitleView.setVisibility(View.GONE);
            mColorBackIv = (ImageView) findViewById(R.id.iv_color_back);
            mColorBackIv.setOnClickListener(this);
            mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.coll_toolbar_layout);
            mCollapsingToolbarLayout.setTitle(getResources().getString(R.string.my_comments_prompt_my_comments));
            mAppBarLayout = ((AppBarLayout) findViewById(R.id.app_bar));
        }else {
            setContentView(R.layout.activity_my_comments);
            tvTitle = (TextView) findViewById(R.id.tv_title);
            tvTitle.setText(getResources().getString(R.string.my_comments_prompt_my_comments));
        }
        // These ids are looked up in both layouts, so both layouts must contain them.
        mTopBackView = findViewById(R.id.actionbar_left);
        mPromptPb = findViewById(R.id.my_comments_loading_progressbar);
        mPromptRl = (RelativeLayout) findViewById(R.id.fragment_manage_recovery_no_app_prompt);
        mPromptTv = (TextView) findViewById(R.id.my_comments_load_failed);
        ResourceManager.getInstance().setCommonNoDataTextViewColor(mPromptTv);
        mListView = (ListView) findViewById(R.id.my_comments_comment_list);

        mTopBackView.setOnClickListener(this);

        mMyCommentsListAdapter = new MyCommentsListAdapter(this, mDataList);
        mListView.setAdapter(mMyCommentsListAdapter);
        mListView.setOnScrollListener(this);
        // First page: start 0, count 15, request id 0. The request id comes back as requestType in
        // dataRetrieved, where 0 is the only value that stores the total.
        isLoading = true;
        mPromptPb.setVisibility(View.VISIBLE);
        mPromptRl.setVisibility(View.GONE);
        HiLog.d("CEXX => getMobileAppCommentsReply => start : " + 0);
        HiLog.d("CEXX => getMobileAppCommentsReply => expectedCount : " + 15);
        HiLog.d("CEXX => getMobileAppCommentsReply => requestId : " + 0);
        AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).getMobileUserComments(0, 15, 0, this);

        registerInstallReceiver();
        registerReceiver();
    }

    @Override
    protected void onDestroy() {
        // Releases the login listener and both receivers registered in onCreate.
        super.onDestroy();
        LoginStatusManager.unRegisterLoginStatusChangedListener(mLoginStatusListener);
        unRegisterInstallReceiver();
        unregisterReceiver();
    }


    @Override
    public void onClick(View v) {
        // The top back view and the colour back arrow both close the screen through
        // AppExitManager.
        if (v.equals(mTopBackView)) {
            AppExitManager.getInstance().finishActivity(this);
        }else if(v.getId() == R.id.iv_color_back) {
            AppExitManager.getInstance().finishActivity(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        HiAppBaseStore.getApplication().setActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Finds the returned comment by commentId, updates the first match and stops. If nothing
        // matches, the list is left unchanged.
        if (requestCode == RequestCodeForCommentReply && resultCode == RESULT_OK) {
            Serializable commentInfo = data.getSerializableExtra("key_header_comment_info");
            if (null != commentInfo) {
                MobileCommentInfo info = (MobileCommentInfo) commentInfo;
                // Copy the updated counters into the first matching comment
                for (MobileCommentAppInfo item : mDataList) {
                    MobileCommentInfo comInfo = item.getMobileCommentInfo();
                    if (comInfo.getCommentId() == info.getCommentId()) {
                        comInfo.setReplyNum(info.getReplyNum());
                        comInfo.setUp(info.isUp());
                        comInfo.setUpNum(info.getUpNum());
                        mMyCommentsListAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void dataRetrieved(int requestType, Object data) {
        // The prompt is made visible first and hidden only when rows exist. So an error or empty
        // first reply leaves the no-data prompt showing, while a failed later page keeps the
        // loaded rows on screen.
        isLoading = false;
        mPromptPb.setVisibility(View.GONE);
        mPromptRl.setVisibility(View.VISIBLE);
        MobileCommentAppInfoReply reply = (MobileCommentAppInfoReply) data;
        if (null == reply.getErrorData()) {
            // requestType echoes the request id sent. Later pages use their start offset, which is
            // above 0, so only the first reply sets mTotalNum.
            if (requestType == 0) {
                mTotalNum = reply.getTotalnum();
            }
            List<MobileCommentAppInfo> items = reply.getMobileCommentAppInfos();
            if (null != items && items.size() > 0) {
                mDataList.addAll(items);
                mMyCommentsListAdapter.notifyDataSetChanged();
            }
        }
        if (mDataList.size() > 0) {
            mPromptPb.setVisibility(View.GONE);
            mPromptRl.setVisibility(View.GONE);
        }

    }

    /**
     * Left empty, so a reload through this callback changes nothing.
     */
    @Override
    public void reloadData(View view) {

    }

    /**
     * Paging is driven entirely by onScroll, and scroll state changes are ignored.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Worked example with mTotalNum 40 and 30 rows loaded: if first visible 20 plus visible 10
        // makes 30, which is not below 30, and no load is running, the next request is start 30,
        // count 15, request id 30.
        if (totalItemCount >= mTotalNum) {
            return;
        }
        if (firstVisibleItem + visibleItemCount < totalItemCount) {
            return;
        }
        if (isLoading) {
            return;
        }
        isLoading = true;
        HiLog.d("CEXX => getMobileAppCommentsReply => start : " + totalItemCount);
        HiLog.d("CEXX => getMobileAppCommentsReply => expectedCount : " + 15);
        HiLog.d("CEXX => getMobileAppCommentsReply => requestId : " + totalItemCount);
        AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).getMobileUserComments(
                totalItemCount,
                15,
                totalItemCount,
                this);
    }

    /**
     * Login and logout both clear like state on all rows. Account changes do nothing.
     */
    private final LoginStatusManager.OnLoginStatusChangedListener mLoginStatusListener = new LoginStatusManager.OnLoginStatusChangedListener() {
        @Override
        public void onLogined() {
            refreshByAccount();
        }

        @Override
        public void onLoginOut() {
            refreshByAccount();
        }

        @Override
        public void onAccountChange(CustomerInfo info) {
        }
    };

    /**
     * Posts to the main thread and clears the up flag on every loaded comment, since that flag
     * belonged to the previous account, then redraws.
     */
    private void refreshByAccount() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null == mDataList || null == mMyCommentsListAdapter) {
                    return;
                }
                for (MobileCommentAppInfo item : mDataList) {
                    item.getMobileCommentInfo().setUp(false);
                }
                mMyCommentsListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Switches the app bar's first child between collapsing on scroll and staying fixed (flags 0).
     * It only acts in the colour layout, the only one where mAppBarLayout is set.
     */
    private void setTitleCanScroll(boolean canScroll) {
        if(ResourceManager.getInstance().isNotInkScreen()) {
            View mChildView = mAppBarLayout.getChildAt(0);
            AppBarLayout.LayoutParams mParams = (AppBarLayout.LayoutParams) mChildView.getLayoutParams();
            if(canScroll) {
                mParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
            }
            else {
                mParams.setScrollFlags(0);
            }
            mChildView.setLayoutParams(mParams);
        }
    }
}
