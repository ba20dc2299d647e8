/*
 * Feedback chat screen: the user types up to 100 characters in a bottom input box, and on commit
 * the text is added to mDataList as a TypeLeft entry, shown through FeedbackListAdapter, and sent
 * to AppStoreServiceHandler. The service callback then adds one TypeRight reply whose text depends
 * on the result code and the network state. A TextWatcher enforces the length limit, updates the
 * counter and calls adjustHeight, which grows or shrinks the bottom bar in whole-line steps.
 * onCreate picks the color or ink-screen layout, so only one of mTopBackView and mColorBackIv is
 * ever set.
 */
package com.zalmevik.hiphone.base.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevik.appstore.sdk.bean.mobile.MobileCommonResultReply;
import com.zalmevik.cde.store.service.AppStoreServiceHandler;
import com.zalmevik.cde.store.service.DataRetrieveListener;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.adapter.FeedbackListAdapter;
import com.zalmevik.hiphone.base.common.LoginUtils;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.util.AppExitManager;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hitv.logging.HiLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 意见反馈界面
 */
@SuppressWarnings("deprecation")
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private View mTopBackView;
    private View mBottomLayout;
    private TextView mTvCountPrompt;

    /**
     * Bottom bar height captured on the first adjustHeight call. -1 means it has not been captured
     * yet; after that it is the floor below which the bar never shrinks.
     */
    private int mBottomLayoutHeightRecord = -1;

    AppBarLayout mAppBarLayout;
    CollapsingToolbarLayout mCollapsingToolbarLayout;
    ImageView mColorBackIv;

    /**
     * Line spacing multiplier for the input box; getLineHeight, which adjustHeight uses, includes
     * this spacing.
     */
    private final float LineSpacingMult = 1.1f;

    private EditText mBottomInputEt;
    private Button mBottomCommitView;
    private TextView tvTitle;

    /**
     * Backing list shared with the adapter; each add is followed by notifyDataSetChanged so the
     * ListView shows it.
     */
    private final List<FeedbackBean> mDataList = new ArrayList<>();
    private ListView mListView;
    private FeedbackListAdapter mFeedbackListAdapter;
    private View mPromptPb;
    private TextView mPromptTv;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @SuppressWarnings("AlibabaUndefineMagicConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Non-ink screens use the collapsing-toolbar layout with mColorBackIv as the back button.
        // Ink screens use the plain title bar with actionbar_left, so the other group of fields
        // stays null.
        if (ResourceManager.getInstance().isNotInkScreen()) {
            setContentView(R.layout.activity_feedback_color);
            mColorBackIv = findViewById(R.id.iv_color_back);
            mColorBackIv.setOnClickListener(this);
            mCollapsingToolbarLayout = findViewById(R.id.coll_toolbar_layout);
            mCollapsingToolbarLayout.setTitle(getResources().getString(R.string.feedback_top_title));
            mAppBarLayout = findViewById(R.id.app_bar);
        } else {
            setContentView(R.layout.activity_feedback);
            mTopBackView = findViewById(R.id.actionbar_left);
            tvTitle = findViewById(R.id.tv_title);
            tvTitle.setText(getResources().getString(R.string.feedback_top_title));
            mTopBackView.setOnClickListener(this);
        }

        mBottomLayout = findViewById(R.id.feedback_bottom_rl);
        mBottomCommitView = findViewById(R.id.feedback_bottom_commit_btn);

        mBottomInputEt = findViewById(R.id.feedback_bottom_comment_et);
        mTvCountPrompt = findViewById(R.id.feedback_comment_count_prompt);
        mPromptPb = findViewById(R.id.feedback_loading_progressbar);
        mPromptTv = findViewById(R.id.feedback_load_failed);
        mListView = findViewById(R.id.feedback_comment_list);
        // 为输入框设置监听
        mBottomInputEt.addTextChangedListener(mTextWatcher);
        mBottomInputEt.setLineSpacing(0, LineSpacingMult);

        mBottomCommitView.setOnClickListener(this);
        // 适配器
        mFeedbackListAdapter = new FeedbackListAdapter(this, mDataList);
        mListView.setAdapter(mFeedbackListAdapter);
        ResourceManager.getInstance().setBtnBgNormalBlue(mBottomCommitView);
        ResourceManager.getInstance().setEditTextBg(mBottomInputEt);
        ResourceManager.getInstance().setTextViewColor(mBottomCommitView);
	    // Passes true to the shared focus helper for the input box; onClick passes false for the
	    // same box before the screen closes.
	    ResourceManager.getInstance().setFocusInEditText(this, mBottomInputEt, true);
    }

    @Override
    public void reloadData(View reloadButton) {
    }

    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            HiLog.d("CEXX => afterTextChanged");
            if (null != s) {
                // The counter turns red from 100 characters on (length above 99), which is one
                // character before the text starts being cut.
                if (s.length() > 99) {
                    mTvCountPrompt.setTextColor(getResources().getColor(R.color.color_ff0000));
                } else {
                    mTvCountPrompt.setTextColor(getResources().getColor(R.color.color_a9a9a9));
                }

                // 如果字数大于100字，则截掉最后一个字符
                if (s.length() > 100) {
                    // Over 100 characters, the last character of the whole text is dropped, not
                    // the one at the cursor. setText fires this watcher again, so a paste that
                    // reaches 103 characters is cut to 102, then 101, then 100 by nested calls.
                    // Only the innermost call, at 100, updates the counter and calls adjustHeight.
                    int selection = mBottomInputEt.getSelectionStart();
                    mBottomInputEt.setText(s.subSequence(0, s.length() - 1));
                    // The saved cursor is clamped to 0..100 so setSelection stays within the final
                    // 100-character text.
                    if (selection < 0) {
                        selection = 0;
                    }
                    if (selection > 100) {
                        selection = 100;
                    }
                    // 截断后恢复光标位置
                    mBottomInputEt.setSelection(selection);
                    // Returning skips adjustHeight for this outer call, because the nested call
                    // has already run it on the trimmed text.
                    return;
                } else {
                    mTvCountPrompt.setText(s.length() + "/100");
                }
            }
            adjustHeight();
        }
    };

    /**
     * 处理文字显示在编辑框
     */
    private void adjustHeight() {
        // The first call records the bar's original height, which later serves as its minimum.
        if (mBottomLayoutHeightRecord == -1) {
            mBottomLayoutHeightRecord = mBottomLayout.getHeight();
        }

        int line = mBottomInputEt.getLineCount();
        int lineHeight = mBottomInputEt.getLineHeight();
        int height = mBottomInputEt.getHeight();
        int paddingTop = mBottomInputEt.getPaddingTop();
        int paddingBottom = mBottomInputEt.getPaddingBottom();

        // Compares the height the text needs (lines × line height) with the box's content height
        // (its height minus top and bottom padding).
        float lineHeighPx = line * lineHeight;
        float heightPx = height - paddingTop - paddingBottom;

        if (lineHeighPx > heightPx) {
            int tmpHeight = lineHeight;
            // Grows by the smallest whole number of lines that covers the overflow. With a 40 px
            // line, 3 lines (120) in an 80 px content area overflow by 40, so tmpHeight stays 40
            // and both the bar and the box grow by 40.
            while (tmpHeight < (lineHeighPx - heightPx)) {
                tmpHeight = tmpHeight + lineHeight;
            }

            ViewGroup.LayoutParams layoutParams = mBottomLayout.getLayoutParams();
            layoutParams.height = layoutParams.height + tmpHeight;
            mBottomLayout.setLayoutParams(layoutParams);
            mBottomInputEt.setHeight(height + tmpHeight);
        } else if (lineHeighPx < (heightPx - lineHeight)) {
            int tmpHeight = -lineHeight;
            while (tmpHeight > (lineHeighPx - (heightPx - lineHeight))) {
                tmpHeight = tmpHeight - lineHeight;
            }

            ViewGroup.LayoutParams layoutParams = mBottomLayout.getLayoutParams();
            // The shrink is reduced so the bar never goes below the height recorded on the first
            // call, and the box shrinks by the same reduced amount.
            if (layoutParams.height + tmpHeight < mBottomLayoutHeightRecord) {
                tmpHeight = mBottomLayoutHeightRecord - layoutParams.height;
            }
            layoutParams.height = layoutParams.height + tmpHeight;
            mBottomLayout.setLayoutParams(layoutParams);
            mBottomInputEt.setHeight(height + tmpHeight);
        }
    }

    @Override
    public void onClick(View view) {
        // Either back control hides the keyboard, releases the input focus setting and then closes
        // the screen.
        if (view.equals(mTopBackView) || view.getId() == R.id.iv_color_back) {
            hidenSoftWindow();
            ResourceManager.getInstance().setFocusInEditText(this, mBottomInputEt, false);
            AppExitManager.getInstance().finishActivity(this);
        } else if (view.equals(mBottomCommitView)) {
            // Any login status other than 0 starts the login flow and leaves the typed text in
            // place.
            if (HiAppBaseStore.mApp.getLoginStatus() != 0) {
                LoginUtils.getInstance().startLogin();
                return;
            }
            if (TextUtils.isEmpty(mBottomInputEt.getText())) {
                return;
            }
            String feedback = mBottomInputEt.getText().toString();
            // Clearing the box runs the TextWatcher, which resets the counter to 0/100 and shrinks
            // the bar back.
            mBottomInputEt.setText("");

            // 增加一条反馈数据
            FeedbackBean bean = new FeedbackBean();
            bean.date = new Date();
            bean.content = feedback;
            bean.type = FeedbackBean.Type.TypeLeft;
            // The user's message appears at once, before the service answers.
            mDataList.add(bean);
            mFeedbackListAdapter.notifyDataSetChanged();
            // 调用反馈接口，在接口返回结果之后，自动添加一条reply反馈
            AppStoreServiceHandler.getInstance(getApplication()).feedBackMobileInfo(feedback, new DataRetrieveListener() {
                @Override
                public void dataRetrieved(int taskId, Object reply) {
                    // The reply is expected to be a MobileCommonResultReply. Success means result
                    // code 0 with null error data; otherwise the current connectivity chooses
                    // between a generic error reply and a no-network reply.
                    MobileCommonResultReply replyBody = (MobileCommonResultReply) reply;
                    HiLog.d("CEXX => feedBackMobileInfo => reply.getErrorData : " + replyBody.getErrorData());
                    HiLog.d("CEXX => feedBackMobileInfo => reply.getResultcode : " + replyBody.getResultcode());
                    if (0 == replyBody.getResultcode() && replyBody.getErrorData() == null) {
                        replyString(R.string.feedback_auto_reply);
                    } else {
                        if (UtilTools.isNetWorkAvailable(FeedbackActivity.this)) {
                            replyString(R.string.feedback_reply_error);
                        } else {
                            replyString(R.string.feedback_reply_nonet);
                        }
                    }
                }
            });
        }
    }

    /**
     * Adds a TypeRight entry carrying the string resource text and the current time, then
     * refreshes the list.
     */
    private void replyString(int resId) {
        // 增加一条回复
        FeedbackBean reply = new FeedbackBean();
        reply.date = new Date();
        reply.content = getResources().getString(resId);
        reply.type = FeedbackBean.Type.TypeRight;
        mDataList.add(reply);
        mFeedbackListAdapter.notifyDataSetChanged();
    }

    private void hidenSoftWindow() {
        InputMethodManager inputMethodManager = (InputMethodManager) mBottomInputEt.getContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding the keyboard needs a focused view's window token; with nothing focused the call
        // is skipped.
        if (getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        hidenSoftWindow();
    }

    /**
     * One row of the conversation. In this screen, user messages are TypeLeft and generated
     * replies are TypeRight.
     */
    public static class FeedbackBean {
        public enum Type {
            TypeLeft, TypeRight
        }

        public Date date;
        public Type type;
        public String content;
    }

    /**
     * 作用：用于解决点击软键盘且全屏时，输入框会被高度遮盖掉一截。处理后：点击软键盘且全屏时，不会遮盖输入框。
     * 原理：改变状态栏和评论输入框的状态重新定位输入框，使输入框显示位置始终在屏幕内。
     */
    private class EtAndStatusHandler implements ViewTreeObserver.OnGlobalLayoutListener {

        /**
         * Tracks whether FLAG_FULLSCREEN is set, so the window attributes change only when the
         * state flips.
         */
        private boolean isFullScreenFlag = false;

        private EditText editText;
        /**
         * The input box's on-screen y position recorded at start; it is -1 until the delayed
         * runnable sets it.
         */
        private int etInitPosY = -1;

        private final Handler handler = new Handler(Looper.getMainLooper());

        public EtAndStatusHandler(EditText editText) {
            this.editText = editText;
            // Reading the position and registering the layout listener are both delayed 100 ms, so
            // no layout check runs before etInitPosY holds a measured value.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    etInitPosY = getEtPosY();
                    Log.d("CEXX", "CEXX-etInitPosY:" + etInitPosY);
                    EtAndStatusHandler.this.editText.getViewTreeObserver().addOnGlobalLayoutListener(EtAndStatusHandler.this);
                }
            }, 100);
        }

        /**
         * Sets or clears only the FLAG_FULLSCREEN bit, keeps the other window flags, and reapplies
         * the attributes.
         */
        private void changeFullScreen(boolean isFullScreen) {
            Log.d("CEXX", "CEXX-changeFullScreen-fullScreen:" + isFullScreen);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            if (isFullScreen) {
                // 普通屏变成全屏
                lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(lp);
            } else {
                // 全屏变成普通屏
                lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().setAttributes(lp);
            }
        }

        private int getEtPosY() {
            int posY;
            int[] args = new int[2];
            editText.getLocationOnScreen(args);
            // Index 1 of the getLocationOnScreen result is the y coordinate in screen pixels.
            posY = args[1];
            Log.d("CEXX", "CEXX-getEtPosY-posY:" + posY);
            return posY;
        }

        @Override
        public void onGlobalLayout() {
            // Each layout pass schedules its own check 100 ms later, so several passes in a row
            // queue several checks, each reading the position as it stands at that moment.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    int tmpY = getEtPosY();
                    // A box more than 100 px above its first position counts as pushed up. For
                    // example, if it started at y 1800, y 1500 switches to full screen, while y
                    // 1750 or 1800 restores the normal window.
                    if (tmpY < etInitPosY - 100) {
                        // 输入框被顶上去，切换为全屏
                        Log.d("CEXX", "CEXX-isFullScreenFlag-0:" + isFullScreenFlag);
                        if (!isFullScreenFlag) {
                            isFullScreenFlag = true;
                            changeFullScreen(true);
                        }
                    } else {
                        // 输入框回到原位，退出全屏
                        Log.d("CEXX", "CEXX-isFullScreenFlag-1:" + isFullScreenFlag);
                        if (isFullScreenFlag) {
                            isFullScreenFlag = false;
                            changeFullScreen(false);
                        }
                    }
                }
            }, 100);
        }

    }

}
