/*
 * Shows a bottom-anchored dialog where the user picks a star rating and types a comment of at most
 * 100 characters, then sends both to the store service. onCreateView inflates one of two layouts
 * by screen type and wires the text watcher, the rating listener and both buttons. Each text
 * change updates the counter, truncates overlong input and calls adjustHeight, which grows or
 * shrinks the input and its container by whole line heights. A rating change swaps the input's
 * hint, and onClick submits that hint as the comment when the input is empty. On success the
 * callback receives a locally built MobileCommentInfo carrying the server's comment id.
 */
package com.zalmevik.hiphone.base.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.appstore.sdk.bean.mobile.MobileCommonResultReply;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileCommentInfo;
import com.zalmevik.cde.store.HiAppStore;
import com.zalmevik.cde.store.service.AppStoreServiceHandler;
import com.zalmevik.cde.store.service.DataRetrieveListener;
import com.zalmevik.cde.store.util.DeviceUtil;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.common.LoginUtils;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hitv.logging.HiLog;

import java.util.Date;

/**
 * the comment dialog in the appDetailActivity
 */
@SuppressLint("ValidFragment")
public class AppDetailCommentDialog extends DialogFragment implements View.OnClickListener, MyRatingBar.RatingChangeListener {

    /**
     * Used both as the fragment tag in show() and as the log prefix.
     */
    private static final String TAG = "AppDetailCommentDialog";
    // to calculate the size of mEtCommentInput
    private final float LineSpacingMult = 1.1f;
    /**
     * Set by the constructor, then replaced by the hosting activity in onCreateView; show() casts
     * it to FragmentActivity, so it must be one.
     */
    private Context mContext;
    /**
     * Only the constructor sets it, so it is null on a recreated instance; the reply handler
     * checks it before use.
     */
    private CommentDialogCallBackListener mCommentDialogCallBackListener;
    /**
     * Null on an instance built by the no-argument constructor, which onCreate dismisses at once.
     */
    private MobileAppInfo mMobileAppInfo;
    /**
     * Its layout height changes by exactly the same amount as mEtContainer's, so the rest of the
     * dialog keeps its size while the input grows or shrinks.
     */
    private View mContentContainer;
    private View mEtContainer;
    private MyRatingBar mMyRatingBar;
    private TextView mTvCountPrompt;
    private EditText mEtCommentInput;
    private ButtonBottomLineColor mBtnCancel;
    private ButtonBottomLineColor mBtnComment;
    // record the height of mEtContainer for first time
    private int mEtContainerHeightRecord = -1;
    /**
     * Only afterTextChanged does any work; the other two callbacks are empty.
     */
    private final TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        // Example: typing a 101st character turns the counter red, drops the last character so 100
        // remain, and returns. The setText call fires this watcher again with 100 characters, and
        // that nested call updates the counter and runs adjustHeight.
        @Override
        public void afterTextChanged(Editable s) {
            //current EditText length is over 99 count then the text color is red
            // otherwise it is grey
            if (s != null) {
                // Red starts at exactly 100 characters, the maximum, not only when the limit is
                // passed.
                if (s.length() > 99) {
                    mTvCountPrompt.setTextColor(mContext.getResources().getColor(R.color.color_ff0000));
                } else {
                    mTvCountPrompt.setTextColor(mContext.getResources().getColor(R.color.color_a9a9a9));
                }
                // make sure the edittext's length is not more than 100
                // by truncate the edittext
                if (s.length() > 100) {
                    // The cursor is read before setText, because setText resets the selection.
                    int position = mEtCommentInput.getSelectionStart();
                    // The character removed is always the last one in the text, wherever the
                    // cursor was when the extra one was typed.
                    mEtCommentInput.setText(s.subSequence(0, s.length() - 1));
                    // after setText, the setSelection parameter may not be negative and may not oversize the length of text
                    int selection = position < 0 ? 0 : (position > 100 ? 100 : position);
                    mEtCommentInput.setSelection(selection);
                    return;
                } else {
                    // Produces text such as "37/100".
                    mTvCountPrompt.setText(s.length() + "/" + 100);
                }
            }
            // invoke to adjust the size of EditText with the edittext's length and line count
            adjustHeight();
        }
    };

    /**
     * Used by the framework when it recreates the dialog after a rotation or a process restore.
     * Such a copy has no app info and no callback, so onCreate closes it at once.
     */
    public AppDetailCommentDialog() {
    }

    /**
     * The arguments are kept only in fields, not in a Bundle, so they exist only on the instance
     * built here, not on a copy the framework recreates.
     */
    public AppDetailCommentDialog(Context context, MobileAppInfo mobileAppInfo,
                                  CommentDialogCallBackListener commentDialogCallBackListener) {
        this.mContext = context;
        this.mMobileAppInfo = mobileAppInfo;
        this.mCommentDialogCallBackListener = commentDialogCallBackListener;
    }


    /**
     * adjust the size of EditText with the edittext's length and line count
     */
    private void adjustHeight() {
        // record the height of mEtContainer for first time
        if (mEtContainerHeightRecord == -1) {
            // Recorded lazily on the first text change, after layout has given the container a
            // real height; -1 means not yet recorded. This is the floor for shrinking.
            mEtContainerHeightRecord = mEtContainer.getHeight();
        }

        int lineCount = mEtCommentInput.getLineCount();
        //Returns the line height as specified by the text's style, ignoring the specified line spacing,
        int lineHeight = mEtCommentInput.getLineHeight();
        int height = mEtCommentInput.getHeight();
        int mEtCommentInputPaddingTop = mEtCommentInput.getPaddingTop();
        int mEtCommentInputPaddingBottom = mEtCommentInput.getPaddingBottom();
        // Grows when the text needs more room than the space inside the padding. Example:
        // lineHeight 40, inner space 80, 4 lines need 160, so 80 more is needed; addHeightPx goes
        // 40, then 80, and stops.
        if (lineCount * lineHeight > height - mEtCommentInputPaddingTop - mEtCommentInputPaddingBottom) {
            int addHeightPx = lineHeight;
            // Rounds the shortfall up to a whole number of lines, and always adds at least one
            // line.
            while (addHeightPx < lineCount * lineHeight - (height - mEtCommentInputPaddingTop - mEtCommentInputPaddingBottom)) {
                addHeightPx += lineHeight;
            }
            ViewGroup.LayoutParams dialogLayoutParams = mContentContainer.getLayoutParams();
            dialogLayoutParams.height += addHeightPx;
            mContentContainer.setLayoutParams(dialogLayoutParams);
            ViewGroup.LayoutParams etLayoutParams = mEtContainer.getLayoutParams();
            etLayoutParams.height += addHeightPx;
            mEtContainer.setLayoutParams(etLayoutParams);
            // Sets the EditText itself to the container's new height so the visible text area
            // follows the container.
            mEtCommentInput.setHeight(etLayoutParams.height);
        } else if (lineCount * lineHeight < (height - mEtCommentInputPaddingTop - mEtCommentInputPaddingBottom - lineHeight)) {
            int addHeightPx = -lineHeight;
            while (addHeightPx > lineCount * lineHeight - (height - mEtCommentInputPaddingTop - mEtCommentInputPaddingBottom - lineHeight)) {
                addHeightPx -= lineHeight;
            }
            ViewGroup.LayoutParams etLayoutParams = mEtContainer.getLayoutParams();
            // never shrink below the first recorded height
            while ((etLayoutParams.height + addHeightPx) < mEtContainerHeightRecord) {
                // Assigning the gap makes the sum equal the record, so the loop ends after one
                // pass. Example: height 150, record 120, addHeightPx -80 becomes -30.
                addHeightPx = mEtContainerHeightRecord - etLayoutParams.height;
            }
            ViewGroup.LayoutParams dialogLayoutParams = mContentContainer.getLayoutParams();
            dialogLayoutParams.height += addHeightPx;
            mContentContainer.setLayoutParams(dialogLayoutParams);
            etLayoutParams.height += addHeightPx;
            mEtContainer.setLayoutParams(etLayoutParams);
            mEtCommentInput.setHeight(etLayoutParams.height);
        }
    }

    @Override
    public void onClick(View v) {

        // Comment button: checks login, builds the comment, sends it and dismisses.
        if (v.equals(mBtnComment)) {
            // if the login status is not 0 then start the login
            if (HiAppBaseStore.mApp.getLoginStatus() != 0) {
                LoginUtils.getInstance().startLogin();
                return;
            }
            // A score of 0 means no star has been chosen; the else branch below prompts for a
            // rating in that case.
            final int score = mMyRatingBar.getCurrentRating();
            String comment = "";
            if (mEtCommentInput.getText() != null) {
                comment = mEtCommentInput.getText().toString();
            }
            // If comment is empty, we will take the hint as comment
            if (TextUtils.isEmpty(comment)) {
                // ratingChanged replaces the default hint with a star-specific prompt, so after a
                // rating an empty input submits that prompt. If the hint is still the default, the
                // comment stays empty and nothing is sent.
                comment = mEtCommentInput.getHint().toString();
                if (mContext.getResources().getString(R.string.app_detail_comment_dialog_et_hint).equals(comment)) {
                    comment = "";
                }
            }
            // Both a rating and a non-empty comment are required. If a rating is set but the
            // comment is empty, nothing is sent and the dialog stays open with no message.
            if (score > 0 && !TextUtils.isEmpty(comment)) {
                final MobileCommentInfo commentInfo = new MobileCommentInfo();
                commentInfo.setUserPictureUrl(LoginUtils.getInstance().getCustomerPicUrl());
                commentInfo.setUserName(HiAppBaseStore.mApp.getNickName());
                commentInfo.setDevice(DeviceUtil.getPhoneModel());
                commentInfo.setComment(comment);
                commentInfo.setUserScore(score);
                commentInfo.setVersionName(mMobileAppInfo.getVersionName());
                commentInfo.setVersionCode(mMobileAppInfo.getVersionCode());
                commentInfo.setUp(false);
                commentInfo.setUpNum(0);
                commentInfo.setReplyNum(0);
                // Local clock time in milliseconds, used for the locally built entry; the server's
                // own time is not read back.
                commentInfo.setCommentTime(new Date().getTime());

                final String comment_f = comment;
                // The grade is sent as its own request with no listener, so its result is never
                // checked.
                AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).gradeMobileApp(score,
                        mMobileAppInfo.getPackageName(), null);
                // The listener can run after the dismiss() below, which is why it takes resources
                // and toasts from the application object rather than the dialog's context.
                AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).commentMobileApp(score,
                        comment_f, mMobileAppInfo.getId(), mMobileAppInfo.getPackageName(), mMobileAppInfo.getVersionName(),
                        mMobileAppInfo.getVersionCode(), mMobileAppInfo.getName(),
                        new DataRetrieveListener() {
                            @Override
                            public void dataRetrieved(int key, Object data) {
                                //if resultCode is 1 ,which mean the comment content is illegal
                                MobileCommonResultReply commonResultReply = (MobileCommonResultReply) data;
                                // A null error object counts as success. Only then does the
                                // callback get the comment, now with the id the server returned.
                                if (commonResultReply.getErrorData() == null) {
                                    if (mCommentDialogCallBackListener != null) {
                                        commentInfo.setCommentId(commonResultReply.getCommentid());
                                        mCommentDialogCallBackListener.commentDialogCallBack(commentInfo);
                                    }
                                    UtilTools.showMyToast(HiAppBaseStore.mApp, HiAppBaseStore.mApp.getResources().getString(R.string.app_detail_comment_dialog_comment_suc), false, Toast.LENGTH_SHORT);
                                } else {
                                    if (commonResultReply.getResultcode() == 1) {
                                        UtilTools.showMyToast(HiAppBaseStore.mApp, HiAppBaseStore.mApp.getResources().getString(R.string.comment_prompt_illegal_content), false, Toast.LENGTH_SHORT);
                                    } else {
                                        UtilTools.showMyToast(HiAppBaseStore.mApp, HiAppBaseStore.mApp.getResources().getString(R.string.app_detail_comment_dialog_comment_fai), false, Toast.LENGTH_SHORT);
                                    }
                                }
                            }

                        });
                // Dismisses right after sending, without waiting for either reply.
                dismiss();
            } else {
                if (score == 0) {
                    UtilTools.showMyToast(mContext, mContext.getResources().getString(R.string.app_detail_comment_dialog_prompt_no_rating), false, -1);
                }
            }
        } else if (v.equals(mBtnCancel)) {
            // Cancel only closes the dialog; the typed text and rating are discarded with it.
            dismiss();
        }
    }

    /**
     * The rating is halved with integer division to choose a hint. Example: 7 / 2 = 3 selects the
     * star-3 prompt; 10 and 11 select star 5. A result of 0, from 0 or 1, matches no case, so the
     * hint is left unchanged.
     */
    @Override
    public void ratingChanged(int rating) {
        // when user click the ratingBar, the hint text of EditText will be changed
        try {
            switch (rating / 2) {
                case 1:
                    //Sets the hint that will be displayed in an empty text field
                    mEtCommentInput.setHint(R.string.comment_prompt_star_1);
                    break;
                case 2:
                    mEtCommentInput.setHint(R.string.comment_prompt_star_2);
                    break;
                case 3:
                    mEtCommentInput.setHint(R.string.comment_prompt_star_3);
                    break;
                case 4:
                    mEtCommentInput.setHint(R.string.comment_prompt_star_4);
                    break;
                case 5:
                    mEtCommentInput.setHint(R.string.comment_prompt_star_5);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs after the fragment has been dismissed, on every path that closes it.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        HiLog.d(TAG + " dialog dismiss");
    }


    /**
     * setStyle must run here, before the dialog is created, for the no-title style and theme to
     * apply.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //  set the dialog as a dialog without title
        setStyle(STYLE_NO_TITLE, R.style.app_detail_comment_dialog);
        // A recreated copy has nothing to comment on; the user taps comment again for a new one.
        if (mMobileAppInfo == null) {
            dismiss();
        }
    }

    /**
     * Display the dialog, adding the fragment
     */
    public void show() {
        // Skips showing, and only logs, when no context was supplied.
        if (mContext != null) {
            //remove the same dialog first
            FragmentManager fm = ((FragmentActivity) mContext).getSupportFragmentManager();
            Fragment detailCommentDialog = fm.findFragmentByTag(TAG);
            if (detailCommentDialog != null) {
                // Removes any earlier instance with the same tag first, so repeated taps do not
                // stack dialogs. commitAllowingStateLoss lets the removal go through even after
                // the activity state has been saved.
                fm.beginTransaction().remove(detailCommentDialog).commitAllowingStateLoss();
            }
            super.show(fm, TAG);
        } else {
            HiLog.d(" " + TAG + " fragmentActivity null");
        }
    }

    /**
     * The window exists by onStart, so it is sized here: full width, content height, pinned to the
     * bottom.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            Window window = dialog.getWindow();
            //the dialog will be displayed at the bottom of the screen
            window.setGravity(Gravity.BOTTOM);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            //update new layoutParams
            dialog.getWindow().setAttributes(layoutParams);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        // Non-ink screens get the colour layout; ink screens get the plain one.
        if (ResourceManager.getInstance().isNotInkScreen()) {
            view = inflater.inflate(R.layout.dialog_app_detail_comment_color, container, false);
        } else {
            view = inflater.inflate(R.layout.dialog_app_detail_comment, container, false);
        }
        // Replaces the constructor's context with the hosting activity; the watcher and onClick
        // read resources through it.
        mContext = getActivity();
        mContentContainer = view.findViewById(R.id.app_comment_dialog_content_container);
        mEtContainer = view.findViewById(R.id.app_comment_dialog_comment_et_rl);
        mBtnCancel = (ButtonBottomLineColor) view.findViewById(R.id.app_comment_dialog_comment_btn_cancel);
        mBtnComment = (ButtonBottomLineColor) view.findViewById(R.id.app_comment_dialog_comment_btn_comment);
        UtilTools.processInkTextColorByView(view);
        mMyRatingBar = (MyRatingBar) view.findViewById(R.id.app_comment_dialog_mrb);
        mTvCountPrompt = (TextView) view.findViewById(R.id.app_comment_dialog_comment_count_prompt);
        mEtCommentInput = (EditText) view.findViewById(R.id.app_comment_dialog_comment_et);
        ResourceManager.getInstance().setEditTextBg(mEtCommentInput);
        mEtCommentInput.addTextChangedListener(mTextWatcher);
        // Line spacing multiplier of 1.1 applied to the input, used by adjustHeight's line-height
        // measurements.
        mEtCommentInput.setLineSpacing(0, LineSpacingMult);
        mMyRatingBar.setRatingChangeListener(this);
        mBtnCancel.setOnClickListener(this);
        mBtnComment.setOnClickListener(this);
        ResourceManager.getInstance().setBtnBgNormalBlue(mBtnCancel);
        ResourceManager.getInstance().setBtnBgNormalBlue(mBtnComment);
        // On ink colour screens both buttons get blue text on top of the normal blue background
        // set above.
        if (ResourceManager.getInstance().isInkColorScreen()) {
            int color = HiAppStore.mApp.getResources().getColor(R.color.elink_color_0000ff);
            mBtnCancel.setTextColor(color);
            mBtnComment.setTextColor(color);
        }
        return view;
    }


    /**
     * Implemented by the caller to receive the submitted comment after the server accepts it.
     */
    public interface CommentDialogCallBackListener {

        void commentDialogCallBack(MobileCommentInfo mobileCommentInfo);

    }
}
