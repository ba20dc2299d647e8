/*
 * Shows benefit groups, restricted to gift (type 8) and activity (type 10) groups and capped at
 * four, as swipeable fragment pages under a tab strip of radio buttons. onCreate picks a colour or
 * ink layout, reads launch extras for logging, then reloadData asks the store service for the
 * groups, filters them, rebuilds the fragment list that the pager adapter shares, and styles and
 * shows as many tabs as there are groups. The radio group and the pager drive each other, and
 * mCurrentIndex remembers the selected page for back handling and title restoring. A connectivity
 * receiver registered in onCreate and released in onDestroy shows or hides the Wi-Fi settings
 * panel, and every back path goes through checkIfGameCenterBack.
 */
package com.zalmevik.hiphone.base.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevik.appstore.sdk.bean.mobile.BenifitsGroupReply;
import com.zalmevik.appstore.sdk.bean.mobile.entity.BenifitsGroup;
import com.zalmevik.appstore.sdk.bean.mobile.entity.TabInfo;
import com.zalmevik.cde.store.HiAppStore;
import com.zalmevik.cde.store.service.AppStoreServiceHandler;
import com.zalmevik.cde.store.service.DataRetrieveListener;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.activity.fragment.FragmentActivityTopic;
import com.zalmevik.hiphone.base.activity.fragment.FragmentGiftTopic;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.logreport.BusinessLogReport;
import com.zalmevik.hiphone.base.util.AppExitManager;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hiphone.base.view.RadioButtonBottomLine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BenifitsActivity extends Base2ndLevelActivity {

	private static final String TAG = "BenifitsActivity";

	private TextView mTextTitle;
	private RadioGroup mRadioGroup;
	private ViewPager mViewPager;
	private FragmentManageAdapter mAdapter;
	/**
	 * Shared by reference with the pager adapter, so clearing or adding here changes what the
	 * adapter reports once notifyDataSetChanged is called.
	 */
	private final List<Fragment> mFragmentChilds = new ArrayList<Fragment>();
	private NetStatusReveiver mNetStatusReveiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The colour layout hides the plain title bar and uses a collapsing app bar instead; only
		// this branch assigns the app bar and content views that changeAppBarState uses.
		if(ResourceManager.getInstance().isNotInkScreen()){
			setContentView(R.layout.activity_benifits_color);
			mTitleLayout = (RelativeLayout) findViewById(R.id.top_bar_layout);
			mTitleLayout.setVisibility(View.GONE);
			mColorBackIv = (ImageView) findViewById(R.id.iv_color_back);

			mColorBackIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkIfGameCenterBack();
				}
			});
			mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.coll_toolbar_layout);
			mCollapsingToolbarLayout.setTitle(getResources().getString(R.string.benifits_title));
			mAppBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
			mContentFl = (FrameLayout) findViewById(R.id.fl_content);


		}else{
			setContentView(R.layout.activity_benifits);
			mTextTitle = (TextView) findViewById(R.id.tv_title);
			mTextTitle.setText(getResources().getString(R.string.benifits_title));
			mTitleLayout = (RelativeLayout) findViewById(R.id.top_bar_layout);
		}
		//added for benifits text
		mText = (TextView) findViewById(R.id.about_text);

		if(HiAppBaseStore.isInk202N){
			mTextTitle.setTextColor(getResources().getColor(R.color.black));
		}

		mRadioGroup = (RadioGroup) findViewById(R.id.benifits_radiogroup);
		mWifiSet = findViewById(R.id.wifi_set_view);
		mProgressbar = findViewById(R.id.layout_progressbar);
		mDataFailed = (TextView) findViewById(R.id.layout_reload);
		
		ResourceManager.getInstance().setCommonNoDataTextViewColor(mDataFailed);
		
		mViewPager = (ViewPager) findViewById(R.id.fragment_contioner);
		// Must run after all the views above are looked up, because it wires listeners on them and
		// starts the first data request.
		initDataView(savedInstanceState);
		
		registerNetReceiver();
	}
	
	
	
	private void initDataView(Bundle savedInstanceState) {
		Intent bintent = getIntent();
		Bundle extras = null;
		TabInfo tabInfo = null;
		if (bintent != null) {
			extras = bintent.getExtras();
			if (extras != null) {
				// A missing parent_type counts as "12", which the branch below treats as a
				// third-party launch.
				mParentType = extras.getString("parent_type", "12");
				mParentMsg = extras.getString("parent_msg","");
				
				Serializable tabInfoObj = extras.getSerializable("PARAME_TAB_INFO");
				if (tabInfoObj != null) {
					tabInfo = (TabInfo) tabInfoObj;
				}
				// For third-party launches the reported message is the partner package name,
				// replacing any parent_msg value.
				if("12".equals(mParentType)){//Third partner
					mParentMsg = extras.getString("THIRDPARTNER_PACKAGENAME");
					
				}
			}
		}
		BusinessLogReport.reportAppListView(tabInfo,mParentType, mParentMsg,"45","");
		// Maps each of the four tab ids to page index 0–3 and, if that many groups are loaded,
		// logs the group shown; a group list shorter than the index logs nothing.
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				BenifitsGroup bg = null;
				if (checkedId == R.id.benifits_radiobutton1) {
					mViewPager.setCurrentItem(0,true);
					if(mBenifitsGroup != null && mBenifitsGroup.size()>0){
						bg = mBenifitsGroup.get(0);
					}
					
				} else if (checkedId == R.id.benifits_radiobutton2) {
					mViewPager.setCurrentItem(1,true);
					if(mBenifitsGroup != null && mBenifitsGroup.size()>1){
						bg = mBenifitsGroup.get(1);
					}
					
				} else if (checkedId == R.id.benifits_radiobutton3) {
					mViewPager.setCurrentItem(2,true);
					if(mBenifitsGroup != null && mBenifitsGroup.size()>2){
						bg = mBenifitsGroup.get(2);
					}
					
				} else if (checkedId == R.id.benifits_radiobutton4) {
					mViewPager.setCurrentItem(3,true);
					if(mBenifitsGroup != null && mBenifitsGroup.size()>3){
						bg = mBenifitsGroup.get(3);
					}
					
				}
				if(bg != null){
					BusinessLogReport.reportAppListView(null,"45", "","48",bg.getGrouptype()+","+bg.getGroupid()+","+bg.getGroupname());
				}
				
				for(int i = 0; i < mRadioButtons.length; i++){
					ResourceManager.getInstance().setRadioButtonColor(mRadioButtons[i]);
				}
			}
		});
		
		mAdapter = new FragmentManageAdapter(getSupportFragmentManager(), mFragmentChilds);
		mViewPager.setAdapter(mAdapter);
		// A limit of 4 keeps every page of the at most four tabs alive once created.
		mViewPager.setOffscreenPageLimit(4);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Remembered so back handling and showTabAndTitle act on the fragment now on
				// screen.
				mCurrentIndex = position;
				switch (position) {
				case 0:
				case 1:
				case 2:
				case 3:
					// Clicking the matching tab keeps the tab strip in step with a swipe;
					// positions past 3 have no tab.
					mRadioGroup.getChildAt(position).performClick();
					break;
				default:
					break;
				}
				showTabAndTitle();
				for(int i = 0; i < mRadioButtons.length; i++){
					ResourceManager.getInstance().setRadioButtonColor(mRadioButtons[i]);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		// The button array must be filled before reloadData, whose reply callback sets text,
		// visibility and backgrounds on these entries by index.
		for (int j = 0; j < mRadioButtons.length; j++) {
			mRadioButtons[j] = (RadioButtonBottomLine)findViewById(mRadioButtonIds[j]);
			// On this ink device and API 21 or later, the state animator is removed from each tab
			// button.
			if(HiAppBaseStore.isInk202N && Build.VERSION.SDK_INT >= 21){
				mRadioButtons[j].setStateListAnimator(null);
			}
		}
		ResourceManager.getInstance().setRadioButtonContainerHeight(mRadioGroup);
  		reloadData(null);
		
		mWifiSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UtilTools.gotoWifiSettings(BenifitsActivity.this);
			}
		});
	}
	/**
	 * Listens for connectivity changes so the Wi-Fi panel follows network availability while the
	 * activity lives.
	 */
	private void registerNetReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mNetStatusReveiver = new NetStatusReveiver();
		registerReceiver(mNetStatusReveiver, filter);
	}
	private void unRegisterNetReceiver(){
		// Unregisters only when a receiver was created, which happens in onCreate.
		if (mNetStatusReveiver != null) {
			unregisterReceiver(mNetStatusReveiver);			
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterNetReceiver();
	}
	
	private class NetStatusReveiver extends BroadcastReceiver{	
		@Override
		public void onReceive(Context context, Intent intent) {
			// Hides the Wi-Fi settings panel when a network is available and shows it otherwise;
			// the null checks cover broadcasts before the panel is found.
			if (UtilTools.isNetWorkAvailable(getApplicationContext())) {
				if(mWifiSet!=null){
					mWifiSet.setVisibility(View.GONE);
				}
			} else {
				if(mWifiSet!=null){
					mWifiSet.setVisibility(View.VISIBLE);
				}
			}
		}		
	}

	/**
	 * Pages come straight from the given list, so page count and order match mFragmentChilds at
	 * each notifyDataSetChanged.
	 */
	public class FragmentManageAdapter extends FragmentStatePagerAdapter {
		
		private final List<Fragment> fragments;

		public FragmentManageAdapter(FragmentManager fm,
				List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

	}
	
	/**
	 * Progress bar
	 */
	private View mProgressbar;

	/**
	 * reload page notify
	 */
	private TextView mDataFailed;

	/**
	 * wifi setting panel
	 */
	private View mWifiSet;
	
	/**
	 * Index j here matches page j and group j in mBenifitsGroup.
	 */
	private final int[] mRadioButtonIds = new int[] { R.id.benifits_radiobutton1, 
		R.id.benifits_radiobutton2,	R.id.benifits_radiobutton3, R.id.benifits_radiobutton4};
	
	/**
	 * Filled from mRadioButtonIds in initDataView; four slots, one per possible group.
	 */
	private final RadioButtonBottomLine[] mRadioButtons = new RadioButtonBottomLine[4];
	
	private String mParentType = "";
	
	private String mParentMsg;
	
	/**
	 * At most four groups, each of type 8 or 10, in the order the service returned them.
	 */
	private List<BenifitsGroup> mBenifitsGroup;

	@Override
	public void reloadData(View Clickview) {

		// Shows only the progress view while the request is in flight; the callback decides what
		// replaces it.
		mProgressbar.setVisibility(View.VISIBLE);
		mDataFailed.setVisibility(View.GONE);
		mViewPager.setVisibility(View.GONE);
		mRadioGroup.setVisibility(View.GONE);

		AppStoreServiceHandler.getInstance(HiAppStore.mApp).getBenifitsGroup(
				new DataRetrieveListener() {
					@Override
					public void dataRetrieved(int reqID, Object data) {
						if (data != null) {
							mProgressbar.setVisibility(View.GONE);
							mDataFailed.setVisibility(View.GONE);
							mViewPager.setVisibility(View.VISIBLE);
							BenifitsGroupReply mReply = (BenifitsGroupReply) data;
							
							filterBenifitsData(mReply);
							
							// Keeps the first four groups, since there are only four tabs; subList
							// is a view backed by the reply's list.
							if(mReply.getData().size() >= 4){
								mBenifitsGroup = mReply.getData().subList(0,4);
							}else{
								mBenifitsGroup = mReply.getData();
							}
							mFragmentChilds.clear();
							// Because filterBenifitsData left only types 8 and 10, each group adds
							// exactly one fragment, so fragment index equals tab index.
							for (int index = 0; index < mBenifitsGroup.size(); index++) { 
								//add fragment
								BenifitsGroup mBg = mBenifitsGroup.get(index);
								
								if(mBg.getGrouptype() == 8){
									FragmentGiftTopic mFragmentGiftTopic = FragmentGiftTopic.newInstance(mBg.getGrouptype(),mBg.getGroupid());
									mFragmentChilds.add(mFragmentGiftTopic);
								}else if(mBg.getGrouptype() == 10){
									FragmentActivityTopic mmFragmentActivityTopic = FragmentActivityTopic.newInstance(mBg.getGrouptype(),mBg.getGroupid());
									mFragmentChilds.add(mmFragmentActivityTopic);
								}
								//add radio button
								mRadioButtons[index].setVisibility(View.VISIBLE);
								mRadioButtons[index].setText(mBg.getGroupname());
								ResourceManager.getInstance().setRadioButtonColor(mRadioButtons[index]);
								// First tab gets the left background, last the right, the rest the
								// centre; with four groups that is left, centre, centre, right.
								if(index == 0){
									ResourceManager.getInstance().setBtnTabBgLeft(mRadioButtons[index]);
								}else if(index == mBenifitsGroup.size()-1){
									ResourceManager.getInstance().setBtnTabBgRight(mRadioButtons[index]);
								}else{
									ResourceManager.getInstance().setBtnTabBgCenter(mRadioButtons[index]);
								}
							}
							mAdapter.notifyDataSetChanged();
							
							// Assumes tabs are shown; the size checks below turn this off for zero
							// or one group.
							mIsShowTab = true;
							
							// An empty result after filtering is shown like a failed load, with
							// the reload notice.
							if (mBenifitsGroup.size()  == 0) {
								mProgressbar.setVisibility(View.GONE);
								mDataFailed.setVisibility(View.VISIBLE);
								mViewPager.setVisibility(View.GONE);
								mRadioGroup.setVisibility(View.GONE);
								mIsShowTab = false;
							} else if(mBenifitsGroup.size() == 1){
								//only one group, hide the RadioGroup
								mRadioGroup.setVisibility(View.GONE);
								mIsShowTab = false;
							} else if(mBenifitsGroup.size() == 2){
								// Tabs beyond the loaded count stay hidden so only real groups are
								// offered; with two groups buttons 2 and 3 are hidden.
								ResourceManager.getInstance().setBtnTabBgRight(mRadioButtons[1]);
								mRadioButtons[2].setVisibility(View.GONE);
								mRadioButtons[3].setVisibility(View.GONE);
								mRadioGroup.setVisibility(View.VISIBLE);
							} else if(mBenifitsGroup.size() == 3){
								ResourceManager.getInstance().setBtnTabBgRight(mRadioButtons[2]);
								mRadioButtons[3].setVisibility(View.GONE);
								mRadioGroup.setVisibility(View.VISIBLE);
							}else{
								//else visible RadioGroup
								mRadioGroup.setVisibility(View.VISIBLE);
							}
							
							if (mBenifitsGroup.size() >0 ) {
								// Selects the first tab and logs its group, as the tab listener
								// would for a user click.
								mRadioButtons[0].performClick();
								
								BenifitsGroup mBg = mBenifitsGroup.get(0);
								BusinessLogReport.reportAppListView(null,"45", "","48",mBg.getGrouptype()+","+mBg.getGroupid()+","+mBg.getGroupname());
							}
							
							
							
						} else {
							// A null reply shows the reload notice and hides the pager and tabs.
							mProgressbar.setVisibility(View.GONE);
							mDataFailed.setVisibility(View.VISIBLE);
							mViewPager.setVisibility(View.GONE);
							mRadioGroup.setVisibility(View.GONE);
						}
					}

				});
	}
	
	/**
	 * only keep gift and activity groups
	 * @param mReply
	 */
	private void filterBenifitsData(BenifitsGroupReply mReply) {
		// Removes entries from the reply's own list in place; after a removal i is stepped back so
		// the element shifted into slot i is checked, e.g. types [8, 3, 10] become [8, 10].
		List<BenifitsGroup> mData = mReply.getData();
		for(int i=0;i<mData.size();i++){
			int type = mData.get(i).getGrouptype();
			//8:gift 10:activity
			if(type !=8 && type!= 10){
				mData.remove(i);
				i--;
			}
		}
	}

	/**
	 * Click handler that routes to the same back logic as the system back key.
	 */
	public void goBack(View v) {
		checkIfGameCenterBack();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reapplies tab colours on each resume.
		for(int i = 0; i < mRadioButtons.length; i++){
			ResourceManager.getInstance().setRadioButtonColor(mRadioButtons[i]);
		}
	}
	
	@Override
	public void onBackPressed() {
		checkIfGameCenterBack();
	}
	
	/**
	 * Gives a gift fragment on the current page the first chance to consume back, via its
	 * onBackPressed(false) returning true.
	 */
	private void checkIfGameCenterBack(){
		// Guards against an index past the fragment list, such as before any data has loaded.
		if(mCurrentIndex < mFragmentChilds.size()){
			Fragment fragment = mFragmentChilds.get(mCurrentIndex);
			if(fragment != null && fragment instanceof  FragmentGiftTopic){
				if(((FragmentGiftTopic)fragment).onBackPressed(false)){//could back fragment,return
					return;
				}
			}
		}
		// Outside the store app, leaving this screen opens MainPageActivity on its first page
		// before finishing.
		if(!HiAppBaseStore.getApplication().isStore()){
			Intent intent = new Intent();
			intent.setClass(this, MainPageActivity.class);
			intent.putExtra(MainPageActivity.KEY_ACTION, MainPageActivity.FIRST_PAGE_ACTION);
			startActivity(intent);
		}
		AppExitManager.getInstance().finishActivity(this);
		super.onBackPressed();
	}
	
	/**
	 * Page index last reported by onPageSelected; starts at 0.
	 */
	private int mCurrentIndex = 0;
	
	public void hidenSoftWindow(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard only when some view holds focus, since the window token comes
		// from that view.
		if (getCurrentFocus() != null){
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void showTabAndTitle(){
		// The tab strip comes back only when more than one group is loaded; otherwise it stays
		// hidden.
		if(mIsShowTab){
			if(mRadioGroup != null){
				mRadioGroup.setVisibility(View.VISIBLE);
			}
		}
		// Colour screens expand the app bar; ink screens show the plain title bar.
		if(ResourceManager.getInstance().isNotInkScreen()){
				changeAppBarState(true);
		}else{
			mTitleLayout.setVisibility(View.VISIBLE);
		}

		if(mCurrentIndex < mFragmentChilds.size()){
			Fragment fragment = mFragmentChilds.get(mCurrentIndex);
			if(fragment != null && fragment instanceof  FragmentGiftTopic){
				((FragmentGiftTopic)fragment).hideCancelButton();
			}
		}
	}
	
	/**
	 * Reverse of showTabAndTitle, leaving mIsShowTab untouched so the tabs can be restored later.
	 */
	public void hideTabAndTitle(){
		if(mIsShowTab){
			if(mRadioGroup != null){
				mRadioGroup.setVisibility(View.GONE);
			}
		}
		if(ResourceManager.getInstance().isNotInkScreen()){
			changeAppBarState(false);
		}else{
			mTitleLayout.setVisibility(View.GONE);
		}
	}

	//隐藏、展示appbar
	private void changeAppBarState(Boolean visible) {
		// Only reached on colour screens, where mAppBarLayout and mContentFl are assigned in
		// onCreate.
		ViewGroup.LayoutParams layoutParams = mAppBarLayout.getLayoutParams();
		if(visible){
			// Visible: the app bar takes the demen_108 height and the content gets a scrolling
			// behaviour so it sits under the bar.
			layoutParams.height = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_108);
			CoordinatorLayout.LayoutParams contentParams = (CoordinatorLayout.LayoutParams) mContentFl.getLayoutParams();
			contentParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());
			mContentFl.setLayoutParams(contentParams);
		}else {
			// Hidden: zero height and no behaviour, so the content fills the space the bar used.
			layoutParams.height = 0;
			CoordinatorLayout.LayoutParams contentParams = (CoordinatorLayout.LayoutParams) mContentFl.getLayoutParams();
			contentParams.setBehavior(null);
			mContentFl.setLayoutParams(contentParams);
		}
		mAppBarLayout.setLayoutParams(layoutParams);
		mAppBarLayout.setVisibility(visible?View.VISIBLE:View.GONE);
	}
	private TextView mText;
	/**
	 * Plain title bar; on colour screens it is hidden in onCreate and shown or hidden only on ink
	 * screens.
	 */
	private RelativeLayout mTitleLayout;
	/**
	 * True when the reply held two or more groups, so the tab strip may be shown again.
	 */
	private boolean mIsShowTab = false;
	/**
	 * Back arrow of the colour layout; assigned only on colour screens.
	 */
	ImageView mColorBackIv;
	CollapsingToolbarLayout mCollapsingToolbarLayout;
	AppBarLayout mAppBarLayout;
	/**
	 * Content container whose coordinator behaviour changeAppBarState swaps.
	 */
	FrameLayout mContentFl;
}
