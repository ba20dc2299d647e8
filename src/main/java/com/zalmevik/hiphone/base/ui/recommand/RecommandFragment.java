/*
 * Shows one recommendation page: a title and a three-column grid of apps under a cover tinted by
 * the page's group number. The page data either arrives in the arguments as a MobileAppListReply
 * and is shown directly, or is fetched by a RecommandPresenter that onCreate attaches and
 * onDestroy detaches, which calls setAppInfos back. The hosting activity calls setCoverColor(true)
 * on page selection so the status bar follows the page colour.
 */
package com.zalmevik.hiphone.base.ui.recommand;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevik.appstore.sdk.bean.mobile.MobileAppListReply;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.adapter.RecommandAppItemAdapter;
import com.zalmevik.hiphone.base.bean.RecommandAppInfo;
import com.zalmevik.hiphone.base.ui.base.BaseUiFragment;
import com.zalmevik.hiphone.base.util.AppFilterUtil;
import com.zalmevik.hiphone.base.util.AppLog;
import com.zalmevik.hiphone.base.util.UtilTools;

import java.util.List;

public class RecommandFragment extends BaseUiFragment<RecommandPresenter>
    implements RecommandContract.View {

  private static final String KEY_NUM = "key_num";
  private static final String KEY_APP_REPLY = "key_reply";

  private RecommandPresenter mPresenter;
  /**
   * Set in onAttach and cleared in onDetach; used for the grid layout manager and the item
   * adapter.
   */
  private Context mContext;
  /**
   * Page index from the arguments; it picks the cover colour and is the number passed to the
   * presenter.
   */
  private int mGroupNum;
  private TextView mDescTv;
  private RecyclerView mAppRecyclerview;
  private RecommandAppItemAdapter mAppItemAdapter;
  private ImageView mCoverView;
  private View mSplitLineView;

  private View mRootView;
  private MobileAppListReply mMobileAppListReply;

  /**
   * Creates a page without data, so onViewCreated asks the presenter to load it.
   */
  public static RecommandFragment newInstance(int pos) {
    AppLog.d(TAG, "newInstance " + pos);
    RecommandFragment fragment = new RecommandFragment();
    Bundle args = new Bundle();
    args.putInt(KEY_NUM, pos);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Creates a page that displays the given reply without any request.
   */
  public static RecommandFragment newInstance(int pos, MobileAppListReply appListReply) {
    RecommandFragment fragment = new RecommandFragment();
    Bundle args = new Bundle();
    args.putInt(KEY_NUM, pos);
    args.putSerializable(KEY_APP_REPLY, appListReply);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle arguments = getArguments();
    if (arguments != null) {
      mGroupNum = arguments.getInt(KEY_NUM);
      mMobileAppListReply =
          (MobileAppListReply) arguments.getSerializable(KEY_APP_REPLY);
    }
    mPresenter = new RecommandPresenter();
    mPresenter.attachView(this);
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    AppLog.d(TAG, "onCreateView " + this);
    return inflater.inflate(R.layout.fragment_recommand, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    mRootView = view;
    mDescTv = (TextView) view.findViewById(R.id.tx_page_desc);
    mCoverView = (ImageView) view.findViewById(R.id.view_cover);
    mSplitLineView = view.findViewById(R.id.split_line_view);
    // Paints the cover before the data loads, without touching the status bar.
    setCoverColor(false);

    mAppRecyclerview = (RecyclerView) mRootView.findViewById(R.id.list_app);

    GridLayoutManager linearLayoutManager = new GridLayoutManager(mContext, 3);
    mAppRecyclerview.setLayoutManager(linearLayoutManager);

    // A supplied reply takes priority: the presenter only fetches when the arguments held none.
    if (mMobileAppListReply != null) {
        setAppInfos(mMobileAppListReply);
    } else {
        mPresenter.getData(mGroupNum);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Only the visible, non-hidden page recolours the status bar on resume, so pages resumed
    // offscreen do not overwrite the current page's colour.
    if (getUserVisibleHint() && !isHidden()) {
      setCoverColor(true);
    }
  }

  /**
   * The colour cycles every four pages: group 5 gives 5 % 4 = 1 and color_F1BF23. A negative group
   * matches no branch and keeps color_29ACCB. When isInk202N is set every page uses white;
   * otherwise the split line is hidden. The cover always gets the colour, but the status bar only
   * does when needSetStatus is true.
   */
  public void setCoverColor(boolean needSetStatus) {
    int color = R.color.color_29ACCB;
    int mod = mGroupNum % 4;
    if (mod == 0) {
      color = R.color.color_29ACCB;
    } else if (mod == 1) {
      color = R.color.color_F1BF23;
    } else if (mod == 2) {
      color = R.color.color_FB5757;
    } else if (mod == 3) {
      color = R.color.color_19B860;
    }

    if (HiAppBaseStore.isInk202N) {
        color = R.color.white;

    } else {
        mSplitLineView.setVisibility(View.INVISIBLE);
    }

    if (needSetStatus) {
      UtilTools.setStatusBarColor(getActivity(), color);
    }
    mCoverView.setImageResource(color);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    mContext = context;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mContext = null;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (mPresenter != null) {
      mPresenter.detachView();
    }
  }

  /**
   * Only logs the list; items arriving this way are not put on screen.
   */
  @Override
  public void setAppInfoList(List<RecommandAppInfo> list) {
    AppLog.d(TAG, "setAppInfoList " + this + "," + list);
  }

  @Override
  public void setAppInfos(MobileAppListReply reply) {
      // A null reply leaves the grid and title as they were. Otherwise the app list goes through
      // AppFilterUtil.getInvalidApps before it reaches the adapter.
      if (reply != null) {
        List<MobileAppInfo> mobileAppInfos = AppFilterUtil.getInvalidApps(reply.getMobileAppInfos());
        mAppItemAdapter = new RecommandAppItemAdapter(mobileAppInfos, mContext);
        mAppRecyclerview.setAdapter(mAppItemAdapter);
        mDescTv.setText(reply.getTitle());
      }
  }

  @Override
  public String toString() {
    // Identifies the page by group number in log output such as onCreateView's.
    return "fragment num:" + mGroupNum;
  }
}
