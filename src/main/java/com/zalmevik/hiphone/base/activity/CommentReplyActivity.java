/*
 * Shows the replies to one app comment and lets the signed-in user post a new reply. onCreate
 * picks a layout by screen type, reads the app and the header comment from the intent, and wires
 * the input box and list. It then asks for the first page of 15 replies with request id 0.
 * dataRetrieved fills the shared mDataList that the adapter renders: the header comment first,
 * then replies. onScroll asks for later pages once the last row is visible, with isLoading
 * preventing overlapping requests. The text watcher caps input at 100 characters and calls
 * adjustHeight to resize the bottom bar by whole lines; leaving returns the header comment, with
 * its updated reply count, as the result.
 */
package com.zalmevik.hiphone.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevik.appstore.sdk.bean.mobile.MobileCommentInfoReply;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileCommentInfo;
import com.zalmevik.cde.store.service.AppStoreServiceHandler;
import com.zalmevik.cde.store.service.DataRetrieveListener;
import com.zalmevik.cde.store.util.DeviceUtil;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.adapter.CommentReplyListAdapter;
import com.zalmevik.hiphone.base.common.LoginUtils;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.util.AppExitManager;
import com.zalmevik.hitv.logging.HiLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own click handler, data callback and list scroll listener, so every request and
 * click routes back into the fields below.
 */
public class CommentReplyActivity extends BaseActivity implements View.OnClickListener,
    DataRetrieveListener, AbsListView.OnScrollListener {

  private View mTopBackView;
  private TextView tvTitle;
  private TextView mTvCountPrompt;
  private View mBottomLayout;
  private Button mBottomCommitView;
  private EditText mBottomInputEt;
  private View mPromptPb;
  private TextView mPromptTv;
  private ListView mListView;

  private CommentReplyListAdapter mCommentReplyListAdapter;

  public static final String KeyMobileAppInfo = "key_mobile_app_info";
  /**
   * Also used as the result extra when the screen is left, carrying the header comment back to the
   * caller.
   */
  public static final String KeyHeaderCommentInfo = "key_header_comment_info";

  /**
   * Applied in onCreate through setLineSpacing, so the line height read by adjustHeight includes
   * this 1.1 multiplier.
   */
  private final float LineSpacingMult = 1.1f;
  /**
   * Stays -1 until the first adjustHeight call records the bar's starting height; shrinking never
   * goes below that recorded height.
   */
  private int mBottomLayoutHeightRecord = -1;
  private MobileAppInfo mMobileAppInfo;
  private MobileCommentInfo mHeaderMobileCommentInfo;

  /**
   * Set before each reply request and cleared in dataRetrieved; onScroll checks it so a page is
   * never requested twice while one is pending.
   */
  private boolean isLoading = false;
  /**
   * Server total from the first page plus locally posted replies; onScroll compares it with the
   * row count, where the header adds one row.
   */
  private int mTotalNum = 0;
  /**
   * After the first page, index 0 holds the header comment and later indexes hold replies; locally
   * posted replies go in at index 1.
   */
  private final List<MobileCommentInfo> mDataList = new ArrayList<MobileCommentInfo>();

  private final TextWatcher mTextWatcher = new TextWatcher() {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
      // At exactly 100 characters the counter turns red but the text is kept; only the 101st
      // character is cut.
      if (editable != null) {
        if (editable.length() > 99) {
          // 输入评论字数超过99时，字数标识变为红色
          mTvCountPrompt.setTextColor(getResources().getColor(R.color.color_ff0000));
        }
        else {
          mTvCountPrompt.setTextColor(getResources().getColor(R.color.color_a9a9a9));
        }

        // Cutting the last character calls setText, which runs this watcher again, so a
        // 105-character paste is trimmed one character per pass until it reaches 100. The return
        // skips the counter and height update, which the final pass does.
        if (editable.length() > 100) {
          // 超过字数限制时，去掉最后一个字符并恢复光标位置
          int selectionStart = mBottomInputEt.getSelectionStart();
          mBottomInputEt.setText(editable.subSequence(0, editable.length() - 1));

          if (selectionStart < 0) {
            selectionStart = 0;
          }
          else if (selectionStart > 100) {
            // After trimming the text is at most 100 long, so the saved cursor is clamped into
            // that range before it is restored.
            selectionStart = 100;
          }
          mBottomInputEt.setSelection(selectionStart);
          return;
        }
        else {
          mTvCountPrompt.setText(editable.length() + "/100");
        }
      }

      adjustHeight();
    }
  };

  /**
   * Compares the text height (lines times line height) with the space inside the field's padding,
   * then grows or shrinks both the bottom bar and the field by whole multiples of the line height.
   */
  private void adjustHeight() {

    if (mBottomLayoutHeightRecord == -1) {
      mBottomLayoutHeightRecord = mBottomLayout.getHeight();
    }

    int lineCount = mBottomInputEt.getLineCount();
    int lineHeight = mBottomInputEt.getLineHeight();

    int inputEditTextHeight = mBottomInputEt.getHeight();
    int paddingTop = mBottomInputEt.getPaddingTop();
    int paddingBottom = mBottomInputEt.getPaddingBottom();

    float maxInputEditTextHeight = (inputEditTextHeight - (paddingTop + paddingBottom));
    float textHeight = lineCount * lineHeight;

    if (textHeight > maxInputEditTextHeight) {
      // 文字高度大于已设置的高度，需要增长
      int lineHeightForGrow = lineHeight;
      // Example: line height 40, inner space 80, three lines of text (120). The overflow is 40, so
      // the loop stops at 40 and both views grow by one line; four lines (160) overflow by 80 and
      // grow by 80.
      while (lineHeightForGrow < (textHeight - maxInputEditTextHeight)) {
        lineHeightForGrow += lineHeight;
      }

      ViewGroup.LayoutParams bottomLayoutItemParams = mBottomLayout.getLayoutParams();
      bottomLayoutItemParams.height += lineHeightForGrow;
      mBottomLayout.setLayoutParams(bottomLayoutItemParams);

      mBottomInputEt.setHeight(inputEditTextHeight + lineHeightForGrow);
    }
    else if (textHeight < maxInputEditTextHeight - lineHeight) {
      // 文字高度小于已设置的高度，需要缩短
      int lineHeightForShrinkage = -lineHeight;
      // Shrinking starts only when more than one empty line is left. Example: inner space 160,
      // line height 40, one line of text: the step goes -40, then -80 and stops, leaving one spare
      // line.
      while (lineHeightForShrinkage > (textHeight - (maxInputEditTextHeight - lineHeight))) {
        lineHeightForShrinkage -= lineHeight;
      }

      ViewGroup.LayoutParams bottomLayoutItemParams = mBottomLayout.getLayoutParams();

      int newBottomLayoutHeight = bottomLayoutItemParams.height + lineHeightForShrinkage;
      // Clamps the shrink so the bar ends exactly at its recorded starting height instead of going
      // below it.
      if (newBottomLayoutHeight < mBottomLayoutHeightRecord) {
        lineHeightForShrinkage = mBottomLayoutHeightRecord - bottomLayoutItemParams.height;
      }

      bottomLayoutItemParams.height += lineHeightForShrinkage;
      mBottomLayout.setLayoutParams(bottomLayoutItemParams);

      mBottomInputEt.setHeight(inputEditTextHeight + lineHeightForShrinkage);
    }
  }

  CollapsingToolbarLayout mCollapsingToolbarLayout;
  AppBarLayout mAppBarLayout;
  ImageView mColorBackIv;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Only one back control is set up for each layout; the other view field stays null, so the
    // equals checks in onClick never match it.
    if (ResourceManager.getInstance().isNotInkScreen()) {
      setContentView(R.layout.activity_comment_reply_color);
      mColorBackIv = (ImageView) findViewById(R.id.iv_color_back);
      mColorBackIv.setOnClickListener(this);
      mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.coll_toolbar_layout);
      mCollapsingToolbarLayout
          .setTitle(getResources().getString(R.string.comment_reply_top_title));
      mAppBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
    }
    else {
      setContentView(R.layout.activity_comment_reply);

      mTopBackView = findViewById(R.id.actionbar_left);
      mTopBackView.setOnClickListener(this);

      tvTitle = (TextView) findViewById(R.id.tv_title);

      tvTitle.setText(getResources().getString(R.string.comment_reply_top_title));
    }

    // init data
    Serializable mobileAppInfoSerializable = getIntent().getSerializableExtra(KeyMobileAppInfo);
    // With no extra, mMobileAppInfo stays null and is handed to the adapter as it is.
    if (mobileAppInfoSerializable != null) {
      mMobileAppInfo = (MobileAppInfo) mobileAppInfoSerializable;
    }

    // init ui
    mBottomLayout = findViewById(R.id.comment_reply_bottom_rl);

    mBottomCommitView = (Button) findViewById(R.id.comment_reply_bottom_commit_btn);
    ResourceManager.getInstance().setBtnBgNormalBlue(mBottomCommitView);

    mBottomInputEt = (EditText) findViewById(R.id.comment_reply_bottom_comment_et);
    ResourceManager.getInstance().setEditTextBg(mBottomInputEt);

    mTvCountPrompt = (TextView) findViewById(R.id.comment_reply_comment_count_prompt);

    mPromptPb = findViewById(R.id.comment_reply_loading_progressbar);
    mPromptTv = (TextView) findViewById(R.id.comment_reply_load_failed);
    ResourceManager.getInstance().setCommonNoDataTextViewColor(mPromptTv);

    mListView = (ListView) findViewById(R.id.comment_reply_comment_list);

    // set listener
    mBottomInputEt.addTextChangedListener(mTextWatcher);
    mBottomInputEt.setLineSpacing(0, LineSpacingMult);
    mBottomCommitView.setOnClickListener(this);

    // init page
    mCommentReplyListAdapter = new CommentReplyListAdapter(this, mMobileAppInfo, mDataList);
    mListView.setAdapter(mCommentReplyListAdapter);

    Serializable mobileCommentInfoSerializable = getIntent().getSerializableExtra(KeyHeaderCommentInfo);
    // The list loads only when a header comment was passed. Without one, the failed prompt is
    // shown and the bottom bar is hidden but keeps its space.
    if (mobileCommentInfoSerializable != null) {
      mHeaderMobileCommentInfo = (MobileCommentInfo) mobileCommentInfoSerializable;

      mBottomInputEt.setHint(String.format(getResources().getString(R.string.comment_reply_hint), mHeaderMobileCommentInfo.getUserName()));

      isLoading = true;
      // The scroll listener is attached only here, so paging never runs without a header comment.
      mListView.setOnScrollListener(this);
      mPromptPb.setVisibility(View.VISIBLE);
      mPromptTv.setVisibility(View.GONE);

      HiLog.d("CEXX => getMobileAppCommentsReply => start : " + 0);
      HiLog.d("CEXX => getMobileAppCommentsReply => expectedCount : " + 15);
      HiLog.d("CEXX => getMobileAppCommentsReply => requestId : " + 0);
      AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).getMobileAppCommentsReply(mHeaderMobileCommentInfo.getCommentId(), 0, 15, 0, this);
    }
    else {

      mPromptPb.setVisibility(View.GONE);
      mPromptTv.setVisibility(View.VISIBLE);
      mBottomLayout.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Stores the header comment as the result before super handles the key, so the caller sees any
    // reply count change.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      Intent data = new Intent();
      data.putExtra(KeyHeaderCommentInfo, mHeaderMobileCommentInfo);
      setResult(Activity.RESULT_OK, data);
    }

    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onClick(View v) {

    if (v.equals(mTopBackView) || v.equals(mColorBackIv)) {

      Intent data = new Intent();
      data.putExtra(KeyHeaderCommentInfo, mHeaderMobileCommentInfo);
      setResult(Activity.RESULT_OK, data);

      AppExitManager.getInstance().finishActivity(CommentReplyActivity.this);
    }
    else if (v.equals(mBottomCommitView)) {
      int loginStatus = HiAppBaseStore.mApp.getLoginStatus();
      // Any non-zero status starts the login flow and keeps the typed text unsent.
      if (loginStatus != 0) {
        LoginUtils.getInstance().startLogin();
        return;
      }

      Editable inputEditable = mBottomInputEt.getText();
      if (inputEditable != null) {

        String inputStr = inputEditable.toString();
        if (!TextUtils.isEmpty(inputStr)) {

          // Sent with a null listener, so the outcome is not reported here; the reply is shown
          // locally right away.
          AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).handleMobileComment(
              2, inputStr, mHeaderMobileCommentInfo.getCommentId(),
              null);

          MobileCommentInfo newComment = new MobileCommentInfo();
          newComment.setUserPictureUrl(LoginUtils.getInstance().getCustomerPicUrl());
          newComment.setUserName(HiAppBaseStore.mApp.getNickName());
          newComment.setDevice(DeviceUtil.getPhoneModel());
          newComment.setComment(inputStr);
          newComment.setCommentTime((new Date()).getTime());

          // Index 1 puts the new reply directly under the header row at index 0. Raising mTotalNum
          // keeps onScroll's end check in step with the extra row.
          mDataList.add(1, newComment);
          mTotalNum++;
          // The header's reply count is bumped so the comment returned as the result reflects the
          // new reply.
          mHeaderMobileCommentInfo.setReplyNum(mHeaderMobileCommentInfo.getReplyNum() + 1);

          mCommentReplyListAdapter.notifyDataSetChanged();

          // Clearing the text runs the watcher again, which resets the counter to 0/100 and lets
          // adjustHeight shrink the bar.
          mBottomInputEt.setText(""); // after insert one, all input need to clear
        }
      }
    }
  }

  // Implementation of Data Listener interface
  @Override
  public void dataRetrieved(int requestId, Object response) {

    // Every response, successful or not, ends the loading state and hides the spinner.
    isLoading = false;

    mPromptPb.setVisibility(View.GONE);
    mPromptTv.setVisibility(View.VISIBLE);

    MobileCommentInfoReply commentInfoReply = (MobileCommentInfoReply) response;

    if (null == commentInfoReply.getErrorData()) {
      // Only the first page uses request id 0, so the header is added once, before its replies,
      // and becomes row 0.
      if (requestId == 0) {
        mTotalNum = commentInfoReply.getTotalNum();

        HiLog.d("CEXX => dataRetrieved => mTotalNum : " + mTotalNum);

        mDataList.add(mHeaderMobileCommentInfo);
        mCommentReplyListAdapter.notifyDataSetChanged();
      }

      List<MobileCommentInfo> list = commentInfoReply.getMobileCommentInfo();
      if (list != null && list.size() > 0) {
        mDataList.addAll(list);

        mCommentReplyListAdapter.notifyDataSetChanged();
      }
    }
    // The bottom bar is shown once anything has loaded. Until then the failed prompt stays
    // visible.
    if (mDataList.size() > 0) {
      mPromptPb.setVisibility(View.GONE);
      mPromptTv.setVisibility(View.GONE);
      mBottomLayout.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {

  }

  @Override
  public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
      int totalItemCount) {
    // Example: with mTotalNum 20, the header plus one page is 16 rows, below 21, so paging
    // continues. After the second page there are 21 rows and it stops.
    if (totalItemCount >= mTotalNum + 1) {
      return;
    }

    // Requests more only when the last row is on screen.
    if (firstVisibleItem + visibleItemCount < totalItemCount) {
      return;
    }
    if (isLoading == true) {
      return;
    }

    isLoading = true;

    // Example: 16 rows gives start 15 and request id 16.
    int start = Math.max(0, totalItemCount - 1);
    HiLog.d("CEXX => getMobileAppCommentsReply => start : " + start);
    HiLog.d("CEXX => getMobileAppCommentsReply => expectedCount : " + 15);
    HiLog.d("CEXX => getMobileAppCommentsReply => requestId : " + totalItemCount);
    // The start leaves out the header row, and the current item count is used as the request id.
    // Once the header is in the list it is non-zero, so it never triggers the first-page handling.
    AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).getMobileAppCommentsReply(mHeaderMobileCommentInfo.getCommentId(), start, 15, totalItemCount, this);
  }

  @Override
  public void reloadData(View buttonView) {

  }

  /**
   * Tracks the input field's on-screen Y position and toggles the window's fullscreen flag when
   * the field moves well above where it started.
   */
  private class EtAndStatusHandler implements ViewTreeObserver.OnGlobalLayoutListener {

    private EditText editText;
    /**
     * Mirrors the current fullscreen state so window attributes change only on a transition.
     */
    private boolean isFullScreenFlag = false;
    private int etInitPosY = -1;
    /**
     * Bound to the main looper so the delayed runnables read views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public EtAndStatusHandler(EditText editText) {
      this.editText = editText;
      // The 100 ms delay lets layout settle before the start position is read. The layout listener
      // is added only after that, so onGlobalLayout never compares against -1.
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {

          etInitPosY = getEtPosY();
          Log.d("CEXX", "CEXX-etInitPosY:" + etInitPosY);

          EtAndStatusHandler.this.editText.getViewTreeObserver()
              .addOnGlobalLayoutListener(EtAndStatusHandler.this);
        }
      }, 100);
    }

    private void changeFullScreen(boolean fullScreen) {
      Log.d("CEXX", "CEXX-changeFullScreen-fullScreen:" + fullScreen);

      // Sets or clears only the fullscreen bit and leaves the other window flags as they are.
      final WindowManager.LayoutParams attributes = getWindow().getAttributes();

      if (fullScreen) {
        attributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attributes);
      }
      else {
        attributes.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attributes);
      }
    }

    private int getEtPosY() {
      int[] location = new int[2];
      editText.getLocationOnScreen(location);
      int posY = location[1];

      Log.d("CEXX", "CEXX-getEtPosY-posY:" + posY);

      return posY;
    }

    @Override
    public void onGlobalLayout() {
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          // Example: a start Y of 1800 and a current Y of 1000 is below 1700, so fullscreen is
          // turned on; moving back above 1700 turns it off.
          if (getEtPosY() < etInitPosY - 100) {
            Log.d("CEXX", "CEXX-isFullScreenFlag-0:" + isFullScreenFlag);
            if (!isFullScreenFlag) {
              isFullScreenFlag = true;
              changeFullScreen(isFullScreenFlag);
            }
          }
          else {
            Log.d("CEXX", "CEXX-isFullScreenFlag-1:" + isFullScreenFlag);
            if (isFullScreenFlag) {
              isFullScreenFlag = false;
              changeFullScreen(isFullScreenFlag);
            }
          }
        }
      }, 100);
    }
  }
}
