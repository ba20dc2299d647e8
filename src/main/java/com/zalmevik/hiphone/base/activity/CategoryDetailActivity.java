/*
 * Shows one app list screen in seven kinds: a category with sub-category tabs, a single category
 * (the game list), a label, a developer, or three app-related recommendation lists. Each static
 * newIntent overload packs the extras for one kind; onCreate reads them, or the saved state
 * written by onSaveInstanceState under the same keys, into fields. It then builds a
 * FragmentChildAppList with the matching arguments, sets the header and title for the kind, and
 * adds the fragment or reuses the one already attached. For the sort kind, CategoryAdapter feeds
 * up to seven tab views, and a tapped tab makes the fragment reload for that category. A
 * connectivity receiver lives from onStart to onStop and tells the fragment to reload or show its
 * no-network state.
 */
package com.zalmevik.hiphone.base.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileCategoryInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.TabInfo;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.activity.fragment.FragmentChildAppList;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.util.AppExitManager;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hiphone.base.view.FrameLayoutBottomLine;
import com.zalmevik.hiphone.base.view.TextViewBottomLine;
import com.zalmevik.hiphone.base.view.TitleView;

public class CategoryDetailActivity extends Base2ndLevelActivity implements View.OnClickListener {

	/**
	 * Bundle keys shared by the newIntent overloads, the read in onCreate and onSaveInstanceState;
	 * a key renamed in one place must be renamed in all three.
	 */
	private static final String TAG_LIST_TYPE = "tag_list_type";
	private static final String TAG_CATEGORYINFO = "tag_categoryInfo";
	private static final String TAG_SELECT_CATEGORYID = "tag_select_categoryid";
	private static final String TAG_LABEL_NAME = "tag_label_name";
	private static final String TAG_APP_INFO = "tag_app_info";

	/**
	 * Key and field for the caller's position; getTagString uses it as the prefix of the tag
	 * passed to the fragment.
	 */
	private static final String CATEGORYPOSITION = "categoryPosition";
	private int categoryPosition;

	/**
	 * Lets onCreate find a fragment already restored by the fragment manager, so a recreated
	 * activity does not add a second list.
	 */
	private static final String FRAGMENT_TAG = "FRAGMENT_CHILD_CATEGORY_TAG";

	/**
	 * Values of mListType; onCreate picks the fragment factory and the header layout by these, and
	 * any other value leaves mFragmentChild null.
	 */
	public static final int CATEGORY_LIST_TYPE_SORT = 1;// 分类列表
	public static final int CATEGORY_LIST_TYPE_LABEL = 2;// 标签列表
	public static final int CATEGORY_LIST_TYPE_DEVELOPER = 3;// 开发者对应的应用列表
	public static final int CATEGORY_LIST_TYPE_GAME = 4;// 游戏列表
	public static final int CATEGORY_LIST_TYPE_RELATE = 5;//相关推荐
	public static final int CATEGORY_LIST_TYPE_LIKE = 6;//猜你喜欢
	public static final int CATEGORY_LIST_TYPE_RGUESS = 7;//你可能还喜欢

	private View listTypeView;
	/**
	 * Index into listTypeTxItems of the selected tab, or -1 while none is selected.
	 */
	private int currentTypeIndex = -1;
	private TextViewBottomLine[] listTypeTxItems;
	private MobileAppInfo mAppInfo;
	TitleView mTitleView;
	ImageView mColorBackIv;
	private CategoryAdapter mCategoryAdapter;

	CollapsingToolbarLayout mCollapsingToolbarLayout;

	// 列表的类型
	private int mListType = CATEGORY_LIST_TYPE_GAME;

	private MobileCategoryInfo mCategoryList;
	/**
	 * Id of the category shown; for the game kind onCreate overwrites it with the passed
	 * category's own id.
	 */
	private long mCateGoryId = -1L;
	private FragmentChildAppList mFragmentChild;
	private TextView noData;
	private String mTitleString;
	private String mLabelName;
	private TextView mDeveloperTitle;
	private TextView mDeveloperTitleMsg;
	private View mDeveloperTitleMsgContainer;
	private View mListSplitView;
	private LayoutInflater mInflater;
	private FrameLayout flTitle;
	private TabInfo mTabInfo;

	// 导航栏右侧图片按钮
	ImageView mActionbarRightImgIV;
	private static final String TAB_INFO = "PARAME_TAB_INFO";

	private TextView mTitle;

	/**
	 * 展示一级分类检索详情列表
	 *
	 * @param context
	 * @param categoryInfo
	 *            一级分类（包括子分类）
	 * @param categoryId
	 *            选中分类项id
	 * @param position
	 *            分类位置
	 */
	public static void newIntent(Context context, MobileCategoryInfo categoryInfo, long categoryId, int position, TabInfo tabInfo) {
		// Sort kind: the parent category, its children as tabs, and the id of the tab to open on.
		Intent intent = new Intent(context, CategoryDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt(TAG_LIST_TYPE, CATEGORY_LIST_TYPE_SORT);
		bundle.putSerializable(TAG_CATEGORYINFO, categoryInfo);
		bundle.putLong(TAG_SELECT_CATEGORYID, categoryId);
		bundle.putInt(CATEGORYPOSITION, position);
		bundle.putSerializable(TAB_INFO, tabInfo);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}


	/**
	 * 展示分类检索游戏详情列表
	 *
	 * @param context
	 * @param categoryInfo
	 *            分类实体类
	 * @param position
	 *            分类位置
	 */
	public static void newIntent(Context context, MobileCategoryInfo categoryInfo, int position,  TabInfo tabInfo) {
		// Game kind: no category id is put here, because onCreate takes it from categoryInfo.
		Intent intent = new Intent(context, CategoryDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt(TAG_LIST_TYPE, CATEGORY_LIST_TYPE_GAME);
		bundle.putSerializable(TAG_CATEGORYINFO, categoryInfo);
		bundle.putInt(CATEGORYPOSITION, position);
		bundle.putSerializable(TAB_INFO, tabInfo);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * 展示标签列表
	 *
	 * @param context
	 * @param type
	 *            列表类型
	 * @param labelName
	 *            关键字
	 */
	public static void newIntent(Context context, int type, String labelName) {
		// No category info is passed, so the type must be the label or developer kind to get a
		// fragment in onCreate.
		Intent intent = new Intent(context, CategoryDetailActivity.class);

		Bundle bundle = new Bundle();
		bundle.putInt(TAG_LIST_TYPE, type);
		bundle.putString(TAG_LABEL_NAME, labelName);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * 展示应用列表（猜你喜欢、相关推荐）
	 *
	 * @param context
	 * @param type
	 *            列表类型
	 * @param labelName
	 *            标题
	 * @param appInfo
	 *            应用信息
	 */
	public static void newIntent(Context context, int type, String labelName,  MobileAppInfo appInfo) {
		// Used for the relate, like and rguess kinds, whose fragment also receives the app.
		Intent intent = new Intent(context, CategoryDetailActivity.class);

		Bundle bundle = new Bundle();
		bundle.putInt(TAG_LIST_TYPE, type);
		bundle.putString(TAG_LABEL_NAME, labelName);
		bundle.putSerializable(TAG_APP_INFO, appInfo);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(this);
		// The color layout uses a collapsing toolbar, its own back icon and a search icon, and
		// hides the plain title bar; the other layout has only a plain title. The same test is
		// repeated below when the title is set.
		if(ResourceManager.getInstance().isNotInkScreen()){
			setContentView(R.layout.activity_category_detail_color);
			mTitleView = findViewById(R.id.top_bar_layout);
			mTitleView.setVisibility(View.GONE);
			mColorBackIv = findViewById(R.id.iv_color_back);
			mColorBackIv.setOnClickListener(this);
			mCollapsingToolbarLayout = findViewById(R.id.coll_toolbar_layout);
			mActionbarRightImgIV = (AppCompatImageView) findViewById(R.id.actionbar_right_img);
			mActionbarRightImgIV.setVisibility(View.VISIBLE);
			mActionbarRightImgIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CategoryDetailActivity.this, AppSearchActivity.class);
					startActivity(intent);
				}
			});
		}else{
			setContentView(R.layout.activity_category_detail);
			mTitle = (TextView) findViewById(R.id.tv_title);
		}

		Bundle bundle = getIntent().getExtras();

		// Saved state takes precedence. Intent extras are read only when there is no saved state.
		if (savedInstanceState == null && bundle != null) {
			// getInt returns 0 when the key is absent, and 0 matches no list kind.
			mListType = bundle.getInt(TAG_LIST_TYPE);
			mCategoryList = (MobileCategoryInfo) bundle.getSerializable(TAG_CATEGORYINFO);
			mCateGoryId = bundle.getLong(TAG_SELECT_CATEGORYID);
			mLabelName = bundle.getString(TAG_LABEL_NAME);
			categoryPosition = bundle.getInt(CATEGORYPOSITION);
			mAppInfo = (MobileAppInfo) bundle.getSerializable(TAG_APP_INFO);

			// The game kind gets no id extra, so the selected id is the category's own id;
			// getIndexById then yields 0 and the tag is the bare position.
			if (mListType == CATEGORY_LIST_TYPE_GAME) {
				mCateGoryId = mCategoryList.getCategoryId();
			}
			mTabInfo = ((TabInfo) bundle.getSerializable(TAB_INFO));
		} else if(savedInstanceState != null){
			mListType = savedInstanceState.getInt(TAG_LIST_TYPE);
			mCategoryList = (MobileCategoryInfo) savedInstanceState.getSerializable(TAG_CATEGORYINFO);
			mCateGoryId = savedInstanceState.getLong(TAG_SELECT_CATEGORYID);
			mLabelName = savedInstanceState.getString(TAG_LABEL_NAME);
			categoryPosition = savedInstanceState.getInt(CATEGORYPOSITION);
			mAppInfo = (MobileAppInfo) savedInstanceState.getSerializable(TAG_APP_INFO);
			mTabInfo = (TabInfo) savedInstanceState.getSerializable(TAB_INFO);
		}

		if (mListType == CATEGORY_LIST_TYPE_SORT || mListType == CATEGORY_LIST_TYPE_GAME) {
			// Tag example: position 3 with the second child selected gives index 2 and tag "3-1";
			// the parent itself gives index 0 and tag "3".
			mFragmentChild = FragmentChildAppList.newInstance(mListType, mCateGoryId, getTagString(categoryPosition, getIndexById(mCateGoryId)), mTabInfo);
		} else if (mListType == CATEGORY_LIST_TYPE_LABEL || mListType == CATEGORY_LIST_TYPE_DEVELOPER) {
			mFragmentChild = FragmentChildAppList.newInstance(mListType, mLabelName);
		} else if ( mListType == CATEGORY_LIST_TYPE_RELATE || mListType == CATEGORY_LIST_TYPE_LIKE || mListType == CATEGORY_LIST_TYPE_RGUESS) {
			mFragmentChild = FragmentChildAppList.newInstance(mListType, mLabelName, mAppInfo);
		}


		mListSplitView = (View)findViewById(R.id.list_split_view);
		mDeveloperTitle = findViewById(R.id.developer_title);
		mDeveloperTitleMsg = findViewById(R.id.developer_title_msg);
		mDeveloperTitleMsgContainer = findViewById(R.id.developer_title_msg_container);

		noData = findViewById(R.id.tv_no_data);
		ResourceManager.getInstance().setCommonNoDataTextViewColor(noData);
		findViewById(R.id.actionbar_left).setOnClickListener(this);

		flTitle = (FrameLayoutBottomLine) findViewById(R.id.app_detail_top_bar_btn_search);
		flTitle.setVisibility(View.VISIBLE);
		flTitle.setOnClickListener(this);

		listTypeView = findViewById(R.id.category_list_type_view);
		// Seven slots, matching the cap of seven in CategoryAdapter.getCount.
		listTypeTxItems = new TextViewBottomLine[7];
		listTypeTxItems[0] = findViewById(R.id.item_category_tx_all);
		listTypeTxItems[1] = findViewById(R.id.item_category_tx_1);
		listTypeTxItems[2] = findViewById(R.id.item_category_tx_2);
		listTypeTxItems[3] = findViewById(R.id.item_category_tx_3);
		listTypeTxItems[4] = findViewById(R.id.item_category_tx_4);
		listTypeTxItems[5] = findViewById(R.id.item_category_tx_5);
		listTypeTxItems[6] = findViewById(R.id.item_category_tx_6);

		if (mListType == CATEGORY_LIST_TYPE_SORT) {
			// The title is the parent category's own name. Tab 0 shows the "all" label instead.
			mTitleString = mCategoryList.getCategoryName();
			listTypeView.setVisibility(View.VISIBLE);
			mCategoryAdapter = new CategoryAdapter();
			// Only the first getCount tabs get text, a tag and a listener. A parent with three
			// children gives a count of 4, so tabs 4 to 6 stay untagged, and onClick ignores
			// untagged views.
			int size = mCategoryAdapter.getCount();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					MobileCategoryInfo info = (MobileCategoryInfo) mCategoryAdapter.getItem(i);
					if (info == null) {
						return;
					}
					// Tab 0 stands for the parent category and is labelled with the "all" string;
					// the other tabs use the child names.
					listTypeTxItems[i].setText(i == 0 ? getResources().getString(R.string.sort_total) : info.getCategoryName());
					// The tag is the tab index that onClick reads back to pick the category.
					listTypeTxItems[i].setTag(i);
					listTypeTxItems[i].setOnClickListener(this);
				}
			}

		} else if (mListType == CATEGORY_LIST_TYPE_LABEL || mListType == CATEGORY_LIST_TYPE_RELATE || mListType == CATEGORY_LIST_TYPE_LIKE || mListType == CATEGORY_LIST_TYPE_RGUESS) {
			mTitleString = mLabelName;
			listTypeView.setVisibility(View.GONE);
			mListSplitView.setVisibility(View.GONE);
		} else if (mListType == CATEGORY_LIST_TYPE_DEVELOPER) {
			mTitleString = getString(R.string.list_title_developer);
			listTypeView.setVisibility(View.GONE);
			mListSplitView.setVisibility(View.GONE);
			mDeveloperTitle.setText(mLabelName);
			mDeveloperTitle.setVisibility(View.VISIBLE);

			mDeveloperTitleMsg.setVisibility(View.VISIBLE);
			mDeveloperTitleMsgContainer.setVisibility(View.VISIBLE);

		} else if (mListType == CATEGORY_LIST_TYPE_GAME) {
			mTitleString = mCategoryList.getCategoryName();
			listTypeView.setVisibility(View.GONE);
			mListSplitView.setVisibility(View.GONE);
		}

		if(ResourceManager.getInstance().isNotInkScreen()){
			mCollapsingToolbarLayout.setTitle(mTitleString);
		}else{
			mTitle.setText(mTitleString);
		}

		// On recreation the restored fragment is reused and replaces the one just built, so
		// reloads and tab clicks reach the fragment on screen. State loss is allowed in both
		// commits.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
		if(fragment == null){
			getSupportFragmentManager().beginTransaction()
					.add(R.id.category_detail_contain, mFragmentChild, FRAGMENT_TAG).commitAllowingStateLoss();
		}else{
			mFragmentChild = (FragmentChildAppList) fragment;
			getSupportFragmentManager().beginTransaction()
					.show(fragment).commitAllowingStateLoss();
		}

		// Marks the initial tab 200 ms later; only the sort kind has tabs, and an id not found
		// among them leaves every tab unselected.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mListType == CATEGORY_LIST_TYPE_SORT) {
					int index = getIndexById(mCateGoryId);
					if (index != -1) {
						listTypeTxItems[index].setSelected(true);
						currentTypeIndex = index;
					}
				}
			}
		}, 200);
	}

	@Override
	public void reloadData(View view) {
		if (mFragmentChild != null) {
			mFragmentChild.reloadNet();
		}
	}

	/**
	 * 获取位置标识
	 *
	 * @param position
	 *            之前layout位置
	 * @param index
	 *            子位置
	 * @return 位置标识字符串
	 */
	private String getTagString(int position, int index) {
		// Index 0 is the parent category, so only the position is used; a child index i is written
		// zero-based as i - 1, for example position 2 and index 1 give "2-0".
		if (index == 0) {
			return position + "";
		} else {
			return position + "-" + (index - 1);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The receiver is registered here and removed in onStop, so network changes reach the list
		// only between these two calls.
		registerNetReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		unRegisterNetReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Writes every field that onCreate reads from the intent, under the same keys.
		outState.putSerializable(TAB_INFO, mTabInfo);
		outState.putInt(TAG_LIST_TYPE, mListType);
		outState.putSerializable(TAG_CATEGORYINFO, mCategoryList);
		outState.putLong(TAG_SELECT_CATEGORYID, mCateGoryId);
		outState.putString(TAG_LABEL_NAME, mLabelName);
		outState.putInt(CATEGORYPOSITION, categoryPosition);
		outState.putSerializable(TAG_APP_INFO, mAppInfo);
	}

	private NetStatusReveiver netStatusReveiver;

	private void registerNetReceiver() {
		// 网络连接，监听获取
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Each onStart creates and registers a new receiver object.
		netStatusReveiver = new NetStatusReveiver();
		registerReceiver(netStatusReveiver, intentFilter);
	}

	private void unRegisterNetReceiver() {
		// The null check covers an onStop with no earlier registration.
		if (netStatusReveiver != null) {
			unregisterReceiver(netStatusReveiver);
		}
	}

	// 判断是否有网络连接并通知列表
	private class NetStatusReveiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 网络状态改变触发的广播 获取当前网络状态
			boolean isConnected = UtilTools.isNetWorkAvailable(getApplicationContext());
			if (isConnected) {
				if (mFragmentChild != null) {
					mFragmentChild.reloadNet();
				}
			} else {
				if (mFragmentChild != null) {
					mFragmentChild.notHaveNet();
				}
			}

		}
	}

	/**
	 * Maps an id to a tab index: 0 for the parent, i + 1 for the child at i, and -1 when there is
	 * no category list or no match. Example: children with ids 10, 11, 12 and id 11 give 2.
	 */
	private int getIndexById(long categoryId) {
		if (mCategoryList == null) {
			return -1;
		}
		if (categoryId == mCategoryList.getCategoryId()) {
			return 0;
		}

		if (mCategoryList.isHasChild()) {
			int count = mCategoryList.getChildCategoryInfo().size();
			for (int i = 0; i < count; i++) {
				MobileCategoryInfo child = (MobileCategoryInfo) mCategoryList.getChildCategoryInfo().get(i);
				if (categoryId == child.getCategoryId()) {
					return i + 1;
				}
			}
		}
		return -1;
	}

	@Override
	public void onClick(View v) {
		// Both back controls, from either layout, close the screen through AppExitManager.
		if (v.getId() == R.id.actionbar_left || v.getId() == R.id.iv_color_back) {
			AppExitManager.getInstance().finishActivity(this);
		}else if(v.getId()==R.id.app_detail_top_bar_btn_search){
			Intent i = new Intent(CategoryDetailActivity.this, AppSearchActivity.class);
			startActivity(i);
		}else {
			// Views without a tag are tabs that were never filled in onCreate.
			if(v.getTag()==null){
				return;
			}
			int index = (Integer)v.getTag();
			// The old tab is cleared only when another one is tapped; tapping the selected tab
			// again still refreshes the list.
			if(currentTypeIndex != -1 && currentTypeIndex !=index){
				listTypeTxItems[currentTypeIndex].setSelected(false);
			}
			// The tag index selects the same category that labelled this tab in onCreate.
			MobileCategoryInfo info = (MobileCategoryInfo) mCategoryAdapter.getItem(index);
			if (info == null) {
				return;
			}
			mCateGoryId = info.getCategoryId();
			// The fragment reloads in place with the new id and a tag built as in onCreate, so the
			// fragment is not replaced.
			mFragmentChild.refreshCategory(mCateGoryId, getTagString(categoryPosition, index));
			listTypeTxItems[index].setSelected(true);
			currentTypeIndex = index;
		}
	}


	/**
	 * Exposes the parent category and its children as one indexed list: slot 0 is the parent and
	 * slot i is child i - 1.
	 */
	private class CategoryAdapter extends BaseAdapter {// 分类标签适配器

		public CategoryAdapter() {

		}

		@Override
		public int getCount() {
			if (mCategoryList == null) {
				return 0;
			}
			if (mCategoryList.isHasChild()) {

				int size = mCategoryList.getChildCategoryInfo().size();
				if (size > 6) {
					return 7;
				}else{
					return size + 1;
				}

			}else {
				return 1;
			}
		}


		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public Object getItem(int index) {
			// An index with no matching child is caught and gives null, which callers treat as an
			// empty slot.
			MobileCategoryInfo child = null;
			if (index == 0) {
				// Slot 0 is the parent category itself. The "all" label is applied where the tab
				// text is set, so the category's own name is kept.
				child = mCategoryList;
			} else {
				try {
					child = (MobileCategoryInfo) mCategoryList.getChildCategoryInfo().get(index - 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return child;
		}



		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MobileCategoryInfo child = (MobileCategoryInfo) getItem(position);
			convertView = mInflater.inflate(R.layout.item_category_title, parent, false);
			TextView textView = convertView.findViewById(R.id.item_category_tx);
			if (child != null) {
				textView.setText(position == 0 ? getResources().getString(R.string.sort_total) : child.getCategoryName());
			} else {
				// A null item gives an empty label rather than an error.
				textView.setText("");
			}

			return convertView;
		}

	}
}
