/*
 * Hosts one or two category child fragments under a row of two radio tabs and a title bar, and
 * switches between them with show/hide transactions on the child fragment manager. The list type
 * is read from the arguments or from saved state in onCreate. onActivityCreated builds the child
 * array: type 2 gets two children with category types 3 and 4, while type 3 or 4 gets one. Tab
 * clicks and the one-time selection after loading go through setCheck, which keeps currentPosition
 * in step with the shown child. Header show or hide events from the children are passed to the
 * host activity and also slide the title bar.
 */
package com.zalmevik.hiphone.base.activity.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.zalmevik.appstore.sdk.bean.mobile.entity.TabInfo;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.activity.MainPageActivity;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.listener.FragmentScrollInterface;
import com.zalmevik.hiphone.base.view.RadioButtonBottomLine;
import com.zalmevik.hitv.logging.HiLog;

//分类下面 应用、游戏 “顶部的切换app” fragment
public class FragmentCategoryContainer extends FragmentCategoryBase {

	private static final String PARAME_CURRENTPAGE = "parame_currentpage";
	public static final String PARAME_LIST_TYPE = "parame_list_type";
	/**
	 * Tags under which each child is added, so a recreated container can find its restored
	 * children; index 0 is used even when type 3 or 4 has only one child.
	 */
	private static final String FRAGMENT_TAG_1 = "fragment_tag_app";
	private static final String FRAGMENT_TAG_2 = "fragment_tag_game";

	private static final String TAG = FragmentCategoryContainer.class.getSimpleName();

	private RadioButtonBottomLine mRadioButton1;
	private RadioButtonBottomLine mRadioButton2;
	private RadioGroup mRadioGroup;

	/**
	 * Index of the shown child in mFragmentCategoryChilds and mFragmentTagGroup; it is saved and
	 * restored across recreation.
	 */
	private int currentPosition = 0;
	private final Handler handler = new Handler();
	/**
	 * Selects the layout: 2 shows the tab title with two children, 3 and 4 hide it and hold one
	 * child; other values skip the switch branches.
	 */
	private int mCateGorylistType = 2;
	/**
	 * Moves from 0 to 1 at the end of onActivityCreated, then to 2 the first time refreshTopShow
	 * or refreshData forces tab 0.
	 */
	private int isDownload = 0;
	/**
	 * Once refreshData sets this, onActivityCreated selects a tab even if the user-visible hint is
	 * false.
	 */
	private boolean isCategory = false;

	private final String[] mFragmentTagGroup = { FRAGMENT_TAG_1,
			FRAGMENT_TAG_2 };

	private FragmentCategory[] mFragmentCategoryChilds;
	private boolean mIsVisible;

	/**
	 * Orientation recorded in onCreate, so onConfigurationChanged only redoes tab backgrounds when
	 * it really changes.
	 */
	private int mOrientation = 0;
	private TabInfo mTabInfo;
    private LinearLayout mSortLlTitle;

	/**
	 * 标题隐藏时tab需要向上滑动的距离
	 */
	private int mSensityY;

	private FrameLayout mFrameLayoutContainer;

	/**
	 * Arguments are read back in onCreate only when there is no saved state, so both must use the
	 * same keys.
	 */
	public static FragmentCategoryContainer getInstance(int mListType, TabInfo tabInfo) {
		FragmentCategoryContainer fragment = new FragmentCategoryContainer();
		Bundle args = new Bundle();
		args.putInt(PARAME_LIST_TYPE, mListType);
		args.putSerializable("PARAME_TAB_INFO", tabInfo);
		fragment.setArguments(args);
		return fragment;
	}

    /**
     * Applies the same title and container margins as onStart, so they are set again whenever the
     * fragment resumes. For type 2 the container top margin is demen_64 or demen_40, depending on
     * isNotInkScreen; the title margin is changed only when the host is MainPageActivity.
     */
    @Override
	public void onResume() {
		super.onResume();
		switch (mCateGorylistType){
			case 2:
                ResourceManager.getInstance().setRadioButtonColor(mRadioButton1);
                ResourceManager.getInstance().setRadioButtonColor(mRadioButton2);
				mSortLlTitle.setVisibility(View.VISIBLE);
				if (getActivity() != null && getActivity() instanceof MainPageActivity) {
					if (ResourceManager.getInstance().isNotInkScreen()) {
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSortLlTitle.getLayoutParams();
						params.topMargin = getResources().getDimensionPixelOffset(R.dimen.demen_64);
						mSortLlTitle.setLayoutParams(params);
					} else {
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSortLlTitle.getLayoutParams();
						params.topMargin = getResources().getDimensionPixelOffset(R.dimen.demen_40);
						mSortLlTitle.setLayoutParams(params);
					}
				}
				if (ResourceManager.getInstance().isNotInkScreen()) {
					ResourceManager.getInstance().setTopMagin(mFrameLayoutContainer,R.dimen.demen_64);
				}else {
					ResourceManager.getInstance().setTopMagin(mFrameLayoutContainer,R.dimen.demen_40);
				}
				break;
			case 3:
			case 4:
				mSortLlTitle.setVisibility(View.GONE);
				ResourceManager.getInstance().setTopMagin(mFrameLayoutContainer,R.dimen.demen_10);
				break;
		}
    }

	/**
	 * Type 3 or 4 hides the title bar and uses the small demen_10 margin, because those types have
	 * no tabs to show.
	 */
	@Override
	public void onStart() {
        super.onStart();
		switch (mCateGorylistType){
			case 2:
                ResourceManager.getInstance().setRadioButtonColor(mRadioButton1);
                ResourceManager.getInstance().setRadioButtonColor(mRadioButton2);
				mSortLlTitle.setVisibility(View.VISIBLE);
				if (getActivity() != null && getActivity() instanceof MainPageActivity) {
					if (ResourceManager.getInstance().isNotInkScreen()) {
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSortLlTitle.getLayoutParams();
						params.topMargin = getResources().getDimensionPixelOffset(R.dimen.demen_64);
						mSortLlTitle.setLayoutParams(params);
					} else {
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSortLlTitle.getLayoutParams();
						params.topMargin = getResources().getDimensionPixelOffset(R.dimen.demen_40);
						mSortLlTitle.setLayoutParams(params);
					}
				}
				if (ResourceManager.getInstance().isNotInkScreen()) {
					ResourceManager.getInstance().setTopMagin(mFrameLayoutContainer,R.dimen.demen_64);
				}else {
					ResourceManager.getInstance().setTopMagin(mFrameLayoutContainer,R.dimen.demen_40);
				}
				break;
			case 3:
			case 4:
				mSortLlTitle.setVisibility(View.GONE);
				ResourceManager.getInstance().setTopMagin(mFrameLayoutContainer,R.dimen.demen_10);
				break;
		}
	}

	/**
	 * Saved state wins over arguments, so a recreated container keeps its last tab and type.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		if (bundle != null) {
			currentPosition = bundle.getInt(PARAME_CURRENTPAGE);
			mCateGorylistType = bundle.getInt(PARAME_LIST_TYPE);
			mTabInfo = (TabInfo) bundle
					.getSerializable("PARAME_TAB_INFO");
		} else {
			mCateGorylistType = getArguments().getInt(PARAME_LIST_TYPE);
			mTabInfo = (TabInfo) getArguments().getSerializable(
					"PARAME_TAB_INFO");
		}
		mOrientation = getActivity().getResources().getConfiguration().orientation;
	}

	/**
	 * Looks up the tag first so that children restored by the child fragment manager are reused; a
	 * new instance is made only when none is found, which avoids adding a second copy.
	 */
	private FragmentCategory getFragmentOrSaved(Bundle savedInstanceState,
										int position, int categoryType) {
		FragmentCategory fragment = null;
		String fragmentTag = mFragmentTagGroup[position];
		Fragment f = getChildFragmentManager().findFragmentByTag(fragmentTag);

		if (null == f) {
			fragment = FragmentCategory.newInstance(categoryType, mTabInfo);
		} else {
			fragment = (FragmentCategory) f;
			HiLog.d(TAG, "get fragment from saved tag >> " + fragmentTag);
		}

		return fragment;
	}

	/**
	 * Network events go only to the shown child; both this and notHaveNet do nothing before
	 * onActivityCreated has built the array.
	 */
	@Override
	public void reloadNet() {
		if (mFragmentCategoryChilds != null && currentPosition != -1) {
			mFragmentCategoryChilds[currentPosition].reloadNet();
		}
	}

	@Override
	public void notHaveNet() {
		if (mFragmentCategoryChilds != null && currentPosition != -1) {
			mFragmentCategoryChilds[currentPosition].notHaveNet();
		}
	}

	@Override
	public void reloadData(View noNetWorkView) {
		// not used
	}

	/**
	 * Runs refreshThread after a 500 ms delay on the main-thread Handler.
	 */
	public void refresh() {
		handler.postDelayed(refreshThread, 500);
	}

	 /**
	  * Calls onResume on the shown child directly, but only while this container is visible, so a
	  * hidden container is not refreshed.
	  */
	 private final Runnable refreshThread = new Runnable() {
	 @Override
	 public void run() {
		 if (isVisible()) {
			 if (mFragmentCategoryChilds != null && currentPosition != -1) {
				 mFragmentCategoryChilds[currentPosition].onResume();
			 }
		 }
	 }
	 };

	/**
	 * Saves the three values that onCreate restores.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt(PARAME_CURRENTPAGE, currentPosition);
		outState.putInt(PARAME_LIST_TYPE, mCateGorylistType);// 推荐全部还是全部应用或者全部游戏
		outState.putSerializable("PARAME_TAB_INFO", mTabInfo);
	}

	/**
	 * Inflates the layout and styles the tabs; the child fragments are added later in
	 * onActivityCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mSensityY =getResources().getDimensionPixelSize(R.dimen.demen_40);
		View view = inflater.inflate(R.layout.fragment_category, container,
				false);
        mSortLlTitle = (LinearLayout) view.findViewById(R.id.sort_ll_title);
		mFrameLayoutContainer = (FrameLayout)view.findViewById(R.id.fragment_contioner);
		if (view != null) {
			mRadioGroup = (RadioGroup) view.findViewById(R.id.sort_radiogroup);
			mRadioButton1 = (RadioButtonBottomLine) view
					.findViewById(R.id.sort_radiobutton1);
			mRadioButton2 = (RadioButtonBottomLine) view
					.findViewById(R.id.sort_radiobutton2);
			if(HiAppBaseStore.isInk202N){
				// setStateListAnimator exists from API 21, hence the version check before clearing
				// it.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					mRadioButton1.setStateListAnimator(null);
                    mRadioButton2.setStateListAnimator(null);
				}
				// In the A7 style the title sits at the top with no margin.
				if(ResourceManager.getInstance().isInkA7Style()){
					if(mSortLlTitle != null){
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSortLlTitle.getLayoutParams ();
						params.topMargin=0;
						mSortLlTitle.setLayoutParams(params);
					}

				}
			}
			ResourceManager.getInstance().setBtnTabBgLeft(mRadioButton1);
			ResourceManager.getInstance().setRadioButtonContainerHeight(mRadioGroup);
			// Only type 2 shows both tabs, so only it gets colors and the right-hand tab
			// background.
			if(mCateGorylistType == 2){
                ResourceManager.getInstance().setRadioButtonColor(mRadioButton1);
                ResourceManager.getInstance().setRadioButtonColor(mRadioButton2);
				ResourceManager.getInstance().setBtnTabBgRight(mRadioButton2);
			}
		}
		return view;
	}

	/**
	 * The view exists by now, so children can be placed into fragment_contioner.
	 */
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mSensityY =getResources().getDimensionPixelSize(R.dimen.demen_40);
		switch (mCateGorylistType) {
		case 3:
			mFragmentCategoryChilds = new FragmentCategory[1];
			mFragmentCategoryChilds[0] = getFragmentOrSaved(savedInstanceState, 0,
					3);
			break;
		case 4:
			mFragmentCategoryChilds = new FragmentCategory[1];
			mFragmentCategoryChilds[0] = getFragmentOrSaved(savedInstanceState, 0,
					4);
			break;
		case 2:
			mFragmentCategoryChilds = new FragmentCategory[2];
			mFragmentCategoryChilds[0] = getFragmentOrSaved(savedInstanceState, 0,
					3);
			mFragmentCategoryChilds[1] = getFragmentOrSaved(savedInstanceState, 1,
					4);
			break;
		}

		// Passes the visibility that setUserVisibleHint may have stored before the children
		// existed.
		setFragmentVisible(mIsVisible);

		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group,
							int buttonResID) {
						// setCheck runs only when the tab actually changes, so a second click on
						// the current tab does nothing.
						if (buttonResID == R.id.sort_radiobutton1) {
							if (currentPosition != 0) {
								setCheck(0);
							}
						} else if (buttonResID == R.id.sort_radiobutton2) {
							if (currentPosition != 1) {
								setCheck(1);
							}
						}
							if(mRadioButton1 != null){
								ResourceManager.getInstance().setBtnTabBgLeft(mRadioButton1);
								if(mCateGorylistType == 2){
                                    ResourceManager.getInstance().setRadioButtonColor(mRadioButton1);
                                    ResourceManager.getInstance().setRadioButtonColor(mRadioButton2);
								}
							}

					}
				});

		// Hides every child that is already added, for example ones restored after recreation, so
		// only the one chosen by setCheck ends up visible.
		FragmentTransaction fragmentTransaction = getChildFragmentManager()
				.beginTransaction();
		for (Fragment fragment : mFragmentCategoryChilds) {
			if(fragment.isAdded()) {
				fragmentTransaction.hide(fragment);
			}
		}
		fragmentTransaction.commitAllowingStateLoss();
		// performClick sets the radio state, and setCheck is also called explicitly because the
		// listener skips the current position. Example: at position 0, clicking tab 0 does not
		// call setCheck, so the explicit setCheck(0) adds or shows child 0.
		if (mIsVisible || isCategory) {
			if (currentPosition == -1) {
				mRadioGroup.getChildAt(0).performClick();
				setCheck(0);
			} else {
				mRadioGroup.getChildAt(currentPosition).performClick();
				setCheck(currentPosition);
			}
		}

		isDownload = 1;
	}

	/**
	 * Runs before and after the view exists; setFragmentVisible ignores the call until the
	 * children are built.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		mIsVisible = getUserVisibleHint();
		Log.i(TAG, "setUserVisibleHint " + mIsVisible);
		setFragmentVisible(mIsVisible);
	}

	/**
	 * Gives each child the parent's visibility and the local scroll interface, so header events
	 * from children reach mFragmentScrollInterface.
	 */
	private void setFragmentVisible(boolean isVisible) {
		if (null == mFragmentCategoryChilds) {
			return;
		}
		for (FragmentCategory fragment : mFragmentCategoryChilds) {
			fragment.setParentFragmentVisible(isVisible);
			fragment.setFragmentSortListInterface(mFragmentScrollInterface);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void setVisiable(boolean visiable) {
		// not used
	}

	@Override
	public void scrollShowWifi(boolean isShow) {
		// not used
	}

	@Override
	public boolean onTouch(MotionEvent event) {
		// not used
		return false;
	}

	// 点击回调处理
	private void setCheck(int position) {
		// Changes which child is shown for the given index. It adds the child under its tag if it
		// is not added yet, or shows an existing tagged fragment instead; only the previous child
		// is hidden.
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		FragmentCategory fragmentCategory = mFragmentCategoryChilds[position];
		
		String fragmentTag = mFragmentTagGroup[position];
		HiLog.d(TAG, "fragmentTag "+fragmentTag+fragmentCategory.isAdded());
		// Resets the header state of the child being switched to, but not when the same tab is
		// selected again.
		if (currentPosition != position) {
			fragmentCategory.showTitleHeaderCategoryInterface(true);
		}
		Fragment f = fm.findFragmentByTag(fragmentTag);
		if (currentPosition == -1) {
			if(f != null) {
				fragmentTransaction.show(f).commitAllowingStateLoss();
			}else{
				fragmentTransaction.add(R.id.fragment_contioner, fragmentCategory,
								fragmentTag).commitAllowingStateLoss();
			}
		} else {
			// Example: switching from 0 to 1 when child 1 is not added yet hides child 0, then
			// adds child 1 with FRAGMENT_TAG_2, or shows an existing fragment that has that tag.
			FragmentCategory lastFragment = mFragmentCategoryChilds[currentPosition];
			if (fragmentCategory.isAdded() && lastFragment.isAdded()) {
				fragmentTransaction.hide(lastFragment).show(fragmentCategory)
						.commitAllowingStateLoss();
			} else if (!fragmentCategory.isAdded() && lastFragment.isAdded()) {
				if(f != null) {
					fragmentTransaction.hide(lastFragment).show(f).commitAllowingStateLoss();
				}else{
					fragmentTransaction.hide(lastFragment)
							.add(R.id.fragment_contioner, fragmentCategory, fragmentTag)
							.commitAllowingStateLoss();
				}
			} else if (fragmentCategory.isAdded() && !lastFragment.isAdded()) {
				// The previous child is not added, so there is nothing to hide.
				fragmentTransaction.show(fragmentCategory).commitAllowingStateLoss();
			} else {
				if(f != null) {
					fragmentTransaction.show(f).commitAllowingStateLoss();
				}else{
					fragmentTransaction
							.add(R.id.fragment_contioner, fragmentCategory,
									fragmentTag).commitAllowingStateLoss();
				}
			}
		}
		// Updated after the transaction is built, because the branches above need the old index.
		currentPosition = position;
	}

	/**
	 * 标题隐藏时tab需要向上滑动的距离
	 */
	public void refreshTopHide(int bodyScrollY) {

		if(mSortLlTitle == null){
			if(getView() != null) {
				mSortLlTitle = (LinearLayout) getView().findViewById(R.id.sort_ll_title);
			}
		}
		// Slides the title up by bodyScrollY pixels in 100 ms; refreshTopShow moves it back to 0.
		ViewCompat.animate(mSortLlTitle).translationY(-bodyScrollY)
				.setDuration(100).setInterpolator(new DecelerateInterpolator())
				.withLayer().start();
	}

	public void refreshTopShow() {
		// The first show after loading also selects tab 0, once, by moving isDownload from 1 to 2.
		if(isDownload == 1) {
			setCheck(0);
			isDownload = 2;
		}
		ViewCompat.animate(mSortLlTitle).translationY(0).setDuration(100)
				.setInterpolator(new DecelerateInterpolator()).withLayer().start();
	}

	/**
	 * 首次加载后选中第一个标签，并标记为分类页
	 */
	public void refreshData() {
		// Same one-time selection of tab 0 as refreshTopShow, but without animation; it also sets
		// isCategory for later onActivityCreated calls.
		if(isDownload == 1) {
			setCheck(0);
			isDownload = 2;
		}
		isCategory = true;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host context must implement FragmentScrollInterface; otherwise the cast throws
		// ClassCastException.
		mMainScrollInterface = (FragmentScrollInterface) context;
	}

	private FragmentScrollInterface mMainScrollInterface;
	/**
	 * Always forwards to the activity first, then slides the title only when the header state
	 * really changes, by mSensityY pixels when hiding.
	 */
	FragmentScrollInterface mFragmentScrollInterface = new FragmentScrollInterface() {

		@Override
		public void autoShowOrHideHeader(boolean isShowHeader) {
			if (mMainScrollInterface != null) {
				mMainScrollInterface.autoShowOrHideHeader(isShowHeader);
				// Skips repeated calls with the same state, so the animation and the one-time tab
				// selection are not triggered again.
				if(isShowHeader == mIsHeaderShow){
					return;
				}
				mIsHeaderShow = isShowHeader;
				Log.d(TAG, "autoShowOrHideHeader: 111");
				if(isShowHeader) {
					refreshTopShow();
				}else{
					refreshTopHide(mSensityY);
				}
			}
		}

	};
	/**
	 * Starts true, so the first show event with the header already visible is ignored.
	 */
	private boolean mIsHeaderShow = true;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
			// The view may not exist yet; the null check on mRadioButton1 skips styling until
			// onCreateView has run.
			if(mRadioButton1 != null && mOrientation != newConfig.orientation) {
				ResourceManager.getInstance().setBtnTabBgLeft(mRadioButton1);
				ResourceManager.getInstance().setRadioButtonContainerHeight(mRadioGroup);
				ResourceManager.getInstance().setBtnTabBgRight(mRadioButton2);
				mOrientation = newConfig.orientation;
			}
	}
}
