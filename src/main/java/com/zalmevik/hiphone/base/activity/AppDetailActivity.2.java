package com.zalmevik.hiphone.base.activity;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.zalmevik.appstore.sdk.bean.mobile.MobileAppListReply;
import com.zalmevik.appstore.sdk.bean.mobile.MobileCommentInfoReply;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileCommentInfo;
import com.zalmevik.cde.store.service.AppStoreServiceHandler;
import com.zalmevik.cde.store.service.DataRetrieveListener;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.adapter.AppCommentListAdapter;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hiphone.base.view.HorizontalAppListView;
import com.zalmevik.hiphone.base.view.MyGallery;
import com.zalmevik.hiphone.base.view.MyRatingBar;
import com.zalmevik.hitv.logging.HiLog;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class AppDetailActivity extends BaseActivity implements View.OnClickListener,ViewPager.OnPageChangeListener,UtilTools.CPDListener {
	
	private class LayoutHandleDetail implements View.OnClickListener,AdapterView.OnItemClickListener  {
		private final String TagLabel = "LayoutHandleDetail";
		
		private ScrollView mContainerDetail;
		
		private MyGallery mGalleryScreenshots;
		
		/**是否精简段落*/
		private boolean isAppIntroduceContentSingleLine = true;
		private boolean isUpdateExplainContentSingleLine = true;
		
		/**段落文字*/
		private TextView mTvAppIntroduceContent;
		private TextView mTvUpdateExplainContent;
		private TextView mTvAppIntroduceAll;
		
		/**精简段落最大行数*/
		private final int LIMIT_LINES = 3;
		/** 给“应用介绍”和“更新说明”阴影文本设置对应的文本 */
		private String mIntroduceStr = "";
		private String mIntroduceSubStr = "";
		private String mUpdateStr = "";
		private String mUpdateSubStr = "";
		private String mHavePrizeStr = "";
		private String mHavePrizeSubStr = "";
		private String mHavePrizeName = "";

		/**中奖活动布局*/
		private RelativeLayout mRelHavePrize;
		/**
		 * Removes itself before switching so the paragraph is measured and switched once, not on
		 * every frame. It returns true so the current draw still goes ahead.
		 */
		private final ViewTreeObserver.OnPreDrawListener mAppIntroduceOPDL = new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				ViewTreeObserver vto = mTvAppIntroduceContent.getViewTreeObserver();
				vto.removeOnPreDrawListener(this);
				switchParagraphState(mTvAppIntroduceAll, isAppIntroduceContentSingleLine, mTvAppIntroduceContent, mIntroduceStr, mIntroduceSubStr);
				return true;
			}
		};
		/**
		 * Runs once, like the introduce listener, but passes null because this paragraph has no
		 * expand view.
		 */
		private final ViewTreeObserver.OnPreDrawListener mUpdateExplainOPDL = new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				ViewTreeObserver vto = mTvUpdateExplainContent.getViewTreeObserver();
				vto.removeOnPreDrawListener(this);
				switchParagraphState(null, isUpdateExplainContentSingleLine, mTvUpdateExplainContent, mUpdateStr, mUpdateSubStr);
				return true;
			}
		};
		
		private LayoutInflater mLayoutInflater;
		private String versionState;
		
		private LayoutHandleDetailGift mLayoutHandleDetailGift;
	}
	
	private int from = -1;



	private MobileAppInfo mMobileAppInfo;


	/**
	 * Sets the framework's private mCalled flag on Activity so its check that a lifecycle override
	 * called super passes. If the field is missing or inaccessible, only the stack trace is
	 * printed.
	 */
	private void callUpActivity() {

		try{
			Field field = Activity.class.getDeclaredField("mCalled");
			field.setAccessible(true);
			field.setBoolean(this, true);
		}catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The body is empty and super is not called, so the back key never finishes this activity
	 * through this path.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}


	/**
	 * 评论列表
	 */
	private class LayoutHandleComment implements AbsListView.OnScrollListener {
		
		private boolean isDisplayed;
		private boolean isLoading;
		private boolean isLoadSuc;
		private boolean isLoadFai;
		
		private LayoutInflater mLayoutInflater;
		
		/**评论布局*/
		private ListView mListView;
		private AppCommentListAdapter mAppCommentListAdapter;
		private int mCommentsTotalNum = 0;
		private final List<MobileCommentInfo> mDataList = new ArrayList<MobileCommentInfo>();
		
		/**评论头部数据*/
		private View mPromptProgressBar;
		private TextView mPromptTextView;
		private RelativeLayout mPromptRl;
		private View mHeaderView;
		private TextView mHeaderLeftRating, mHeaderLeftPeopleCount;
		private MyRatingBar mHeaderLeftMrb;

		/**
		 * 无数据图片
		 */
		private ImageView mNoResultImg;

		public LayoutHandleComment() {
			mLayoutInflater = LayoutInflater.from(AppDetailActivity.this);
			isDisplayed = false;
			isLoading = false;
			isLoadSuc = false;
			isLoadFai = false;
			mHeaderView = mLayoutInflater.inflate(R.layout.app_comment_list_header, null);
			
			mHeaderLeftRating = (TextView) mHeaderView.findViewById(R.id.app_comment_list_header_rating);
			mHeaderLeftPeopleCount = (TextView) mHeaderView.findViewById(R.id.app_comment_list_header_peopel_count);
			mHeaderLeftMrb = (MyRatingBar) mHeaderView.findViewById(R.id.app_comment_list_header_my_ratingbar);
			mListView = (ListView) mLayoutInflater.inflate(R.layout.app_detail_activity_tab_layout_comment, null);
			mPromptProgressBar = findViewById(R.id.app_detail_loading_progressbar_for_comment);
			mPromptTextView = (TextView) findViewById(R.id.app_detail_load_failed_for_comment);
			mPromptRl = (RelativeLayout) findViewById(R.id.rl_app_detail_load_failed_for_comment);
			mNoResultImg = (ImageView) findViewById(R.id.no_result_img);
			ResourceManager.getInstance().setCommonNoDataTextViewColor(mPromptTextView);
			if (mNoResultImg != null) {
				if (ResourceManager.getInstance().isNotInkScreen()) {
					mNoResultImg.setImageResource(R.drawable.svg_search_no_result);
				} else {
					if (ResourceManager.getInstance().isInkA7Style()) {
						mNoResultImg.setImageResource(R.drawable.ic_elink_svg_search_no_result_a7);
					} else if (ResourceManager.getInstance().isInkColorScreen()) {
						mNoResultImg.setImageResource(R.drawable.ic_elink_svg_search_no_result_color);
					} else {
						mNoResultImg.setImageResource(R.drawable.ic_elink_svg_search_no_result);
					}
				}
			}
			
			mAppCommentListAdapter = new AppCommentListAdapter(AppDetailActivity.this, mMobileAppInfo, mDataList);
			mListView.addHeaderView(mHeaderView);
			mListView.setAdapter(mAppCommentListAdapter);
			mListView.setOnScrollListener(this);
			
			UtilTools.processInkTextColorByView(mHeaderView);
		}
		
		public View getView() {
			return mHeaderView;
		}
		
		/**
		 * The flags are cleared so the next displayed(true) fetches the first page again.
		 */
		public void reset() {
			mHeaderLeftRating.setText("0.0");
			mHeaderLeftPeopleCount.setText(R.string.comment_reply_prompt_no_comment);
			mHeaderLeftMrb.setRating(0);
			mCommentsTotalNum = 0;
			mDataList.clear();
			// Called after clearing the shared list so the adapter drops the rows it showed.
			mAppCommentListAdapter.notifyDataSetInvalidated();
			
			isLoading = false;
			isLoadSuc = false;
			isLoadFai = false;
		}
		
		/**
		 * Showing the tab again never refetches once a load has started, succeeded or failed. Only
		 * reset() clears these flags to allow a new fetch.
		 */
		public void displayed(boolean displayed) {
			isDisplayed = displayed;
			if (displayed) {
				if (isLoading) {
					mPromptProgressBar.setVisibility(View.VISIBLE);
					mPromptRl.setVisibility(View.GONE);
				}
				if (isLoadFai) {
					mPromptProgressBar.setVisibility(View.GONE);
					mPromptRl.setVisibility(View.VISIBLE);
				}
				HiLog.d("CEXX => comments => isLoading : " + isLoading);
				HiLog.d("CEXX => comments => isLoadFai : " + isLoadFai);
				HiLog.d("CEXX => comments => isLoadSuc : " + isLoadSuc);
				if (isLoading || isLoadSuc || isLoadFai) {
					return ;
				}
				// The list is cleared before the first page so earlier comments are not mixed in.
				mDataList.clear();
				if (mMobileAppInfo != null) {
					isLoading = true;
					mPromptProgressBar.setVisibility(View.VISIBLE);
					mPromptRl.setVisibility(View.GONE);
					HiLog.d("CEXX => getMobileAppComments => start : " + 0);
					HiLog.d("CEXX => getMobileAppComments => expectedCount : " + 15);
					HiLog.d("CEXX => getMobileAppComments => requestId : " + 0);
					AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).getMobileAppComments(mMobileAppInfo.getId(), 0, 
							15, mMobileAppInfo.getPackageName(), 0, 
							new DRListenerForCommentInfo());
				}
			} else {
				mPromptProgressBar.setVisibility(View.GONE);
				mPromptRl.setVisibility(View.GONE);
			}
		}

		/**
		 * Records the app id when the request is made. A reply that comes back after the screen
		 * has moved to another app is dropped. With no app at creation the record is -1.
		 */
		private class DRListenerForCommentInfo implements DataRetrieveListener {
			
			private long mAppIdRecord;
			
			public DRListenerForCommentInfo() {
				mAppIdRecord = -1;
				if (mMobileAppInfo != null) {
					mAppIdRecord = mMobileAppInfo.getId();
				}
			}

			@Override
			public void dataRetrieved(int requestId, Object data) {
				if (mMobileAppInfo != null && mMobileAppInfo.getId() != mAppIdRecord) {
					HiLog.d("CEXX => DRListenerForCommentInfo => mMobileAppInfo.getId() : " + mMobileAppInfo.getId());
					HiLog.d("CEXX => DRListenerForCommentInfo => mAppIdRecord : " + mAppIdRecord);
					return ;
				}
				HiLog.d("CEXX => DRListenerForCommentInfo => requestId : " + requestId);
				// The request id carries the start offset, so 0 marks the first page and any other
				// value marks a scroll-triggered page.
				if (0 == requestId) {
					
					// The state is set to failure first and switches to success only when the
					// reply holds at least one comment. An error reply or an empty list leaves the
					// failure prompt in place.
					isLoading = false;
					isLoadSuc = false;
					isLoadFai = true;
					
					mPromptProgressBar.setVisibility(View.GONE);
					if (isDisplayed) {
						mPromptRl.setVisibility(View.VISIBLE);
					}
					
					if (mMobileAppInfo != null) {
						MobileCommentInfoReply mobileCommentInfoReply = (MobileCommentInfoReply) data;
						if (mobileCommentInfoReply.getErrorData() == null) {
							mCommentsTotalNum = mobileCommentInfoReply.getTotalNum();
							HiLog.d("CEXX => DRListenerForCommentInfo => mCommentsTotalNum : " + mCommentsTotalNum);
							
							int[] scoreRangeList = new int[5];
							try {
								scoreRangeList[0] = mobileCommentInfoReply.getScoreRange()[0];
								scoreRangeList[1] = mobileCommentInfoReply.getScoreRange()[1];
								scoreRangeList[2] = mobileCommentInfoReply.getScoreRange()[2];
								scoreRangeList[3] = mobileCommentInfoReply.getScoreRange()[3];
								scoreRangeList[4] = mobileCommentInfoReply.getScoreRange()[4];
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							mHeaderLeftMrb.setRating(mMobileAppInfo.getGrade());
							// The header text shows half the raw grade while the bar gets the raw
							// grade. For example, a grade of 9 shows "4.5".
							mHeaderLeftRating.setText(String.valueOf((float) mMobileAppInfo.getGrade() / 2));
							// With zero comments the text set by reset() stays.
							if (mCommentsTotalNum > 0) {
								mHeaderLeftPeopleCount.setText(String.format(getResources().getString(R.string.app_comment_list_header_rating_count), UtilTools.number2String(mCommentsTotalNum)));
							}
							
							List<MobileCommentInfo> mobileCommentInfoList = mobileCommentInfoReply.getMobileCommentInfo();
							HiLog.d("CEXX => DRListenerForCommentInfo => mobileCommentInfoList : " + (mobileCommentInfoList == null ? mobileCommentInfoList : mobileCommentInfoList.size()));
							if (mobileCommentInfoList != null && mobileCommentInfoList.size() > 0) {
								
								isLoadSuc = true;
								isLoadFai = false;
								
								mPromptRl.setVisibility(View.GONE);
								
								mDataList.addAll(mobileCommentInfoList);
								mAppCommentListAdapter.notifyDataSetChanged();
							}
						}
					}
				} else {
					// A later page clears only the loading flag. Its failure shows no prompt and
					// keeps the comments already listed.
					isLoading = false;
					if (mMobileAppInfo != null) {
						MobileCommentInfoReply mobileCommentInfoReply = (MobileCommentInfoReply) data;
						if (mobileCommentInfoReply.getErrorData() == null) {
							List<MobileCommentInfo> mobileCommentInfoList = mobileCommentInfoReply.getMobileCommentInfo();
							HiLog.d("CEXX => DRListenerForCommentInfo => mobileCommentInfoList : " + (mobileCommentInfoList == null ? mobileCommentInfoList : mobileCommentInfoList.size()));
							if (mobileCommentInfoList != null && mobileCommentInfoList.size() > 0) {
								mDataList.addAll(mobileCommentInfoList);
								mAppCommentListAdapter.notifyDataSetChanged();
							}
						}
					}
				}
			}
		};

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Stops once the list holds the server's total. Before the first reply the total is 0,
			// so nothing is requested here.
			if (totalItemCount >= mCommentsTotalNum) {
				return ;
			}
			// Loads only when the last item is visible. For example, with a total of 40 and 15
			// items, scrolling to item 15 requests 15 more starting at offset 15.
			if ((firstVisibleItem + visibleItemCount) < totalItemCount) {
				return ;
			}
			// The flag is cleared by the reply, so at most one page request is in flight at a
			// time.
			if (isLoading) {
				return ;
			}
			isLoading = true;
			HiLog.d("CEXX => getMobileAppComments => start : " + totalItemCount);
			HiLog.d("CEXX => getMobileAppComments => expectedCount : " + 15);
			HiLog.d("CEXX => getMobileAppComments => requestId : " + totalItemCount);
			AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp)
					.getMobileAppComments(mMobileAppInfo.getId(), totalItemCount, 
					15, 
					mMobileAppInfo.getPackageName(),
					totalItemCount, 
					new DRListenerForCommentInfo());
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}
	}
	
	/**推荐应用列表*/
	public class LayoutHandleRecommend implements DataRetrieveListener {

		/**
		 * These values are both the request type sent to the service and the requestType returned
		 * to dataRetrieved, which uses them to tell the three rows apart.
		 */
		public static final int RECOMMEND_TYPE_LIKE = 0;
		public static final int RECOMMEND_TYPE_GUESS = 1;
		public static final int RECOMMEND_TYPE_RELATED = 2;
		
		private boolean isDisplayed;
		private boolean isLoading;
		private boolean isLoadSuc;
		private boolean isLoadFai;

		private long mAppIdRecord;
		private final HashSet<String> mMobileFilterApps;

		public ScrollView mDetailRecommendListView;
		private LayoutInflater mLayoutInflater;

		private HorizontalAppListView mHorizontalRelated;
		private HorizontalAppListView mHorizontalLike;
		private HorizontalAppListView mHorizontalGuess;

		/**进度条布局*/
		private View mPromptProgressBar;
		private TextView mPromptTextView;
		
		public LayoutHandleRecommend() {
			mMobileFilterApps = new HashSet<String>();
			mLayoutInflater = LayoutInflater.from(AppDetailActivity.this);
			isDisplayed = false;
			isLoading = false;
			isLoadSuc = false;
			isLoadFai = false;
			mDetailRecommendListView = (ScrollView) mLayoutInflater.inflate(R.layout.app_detail_activity_tab_layout_recommend_new, null);
			mPromptProgressBar = findViewById(R.id.app_detail_loading_progressbar_for_recommend);
			mPromptTextView = (TextView) findViewById(R.id.app_detail_load_failed_for_recommend);
			ResourceManager.getInstance().setTextViewColor(mPromptTextView);

			mHorizontalRelated = (HorizontalAppListView) mDetailRecommendListView.findViewById(R.id.horizontalRelated);
			mHorizontalLike = (HorizontalAppListView) mDetailRecommendListView.findViewById(R.id.horizontalLike);
			mHorizontalGuess = (HorizontalAppListView) mDetailRecommendListView.findViewById(R.id.horizontalGuess);
			
			UtilTools.processInkTextColorByView(mDetailRecommendListView);
		}
		
		/**
		 * With the record at -1, replies requested before the reset no longer match the current
		 * app id and are ignored.
		 */
		public void reset() {
			mAppIdRecord = -1;
			isLoading = false;
			isLoadSuc = false;
			isLoadFai = false;
		}
		
		public void displayed(boolean displayed) {
			isDisplayed = displayed;
			if (displayed) {
				if (isLoading) {
					mPromptProgressBar.setVisibility(View.VISIBLE);
					mPromptTextView.setVisibility(View.GONE);
				}
				if (isLoadFai) {
					mPromptProgressBar.setVisibility(View.GONE);
					mPromptTextView.setVisibility(View.VISIBLE);
				}
				HiLog.d("CEXX => relative apps => isLoading : " + isLoading);
				HiLog.d("CEXX => relative apps => isLoadFai : " + isLoadFai);
				HiLog.d("CEXX => relative apps => isLoadSuc : " + isLoadSuc);
				if (isLoading || isLoadSuc || isLoadFai) {
					return ;
				}
				if (mMobileAppInfo != null) {
					isLoading = true;
					mPromptProgressBar.setVisibility(View.VISIBLE);
					mPromptTextView.setVisibility(View.GONE);
					
					// One filter set is shared by the three rows. It is seeded with this app's own
					// package so that package is never recommended.
					mAppIdRecord = mMobileAppInfo.getId();
					mMobileFilterApps.clear();
					mMobileFilterApps.add(mMobileAppInfo.getPackageName());

					// Starts the chain: related, then like, then guess. Each reply requests the
					// next list.
					AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).getRecommendApps(RECOMMEND_TYPE_RELATED,
							mMobileAppInfo.getId(), mMobileAppInfo.getPackageName(), 2, this);
				}
			} else {
				mPromptProgressBar.setVisibility(View.GONE);
				mPromptTextView.setVisibility(View.GONE);
			}
		}

		@Override
		public void dataRetrieved(int requestType, Object data) {
			// The failure prompt is shown first and hidden only when a non-empty list arrives.
			isLoading = false;
			mPromptProgressBar.setVisibility(View.GONE);
			if (isDisplayed) {
				mPromptTextView.setVisibility(View.VISIBLE);
			}
			// A reply for an app other than the one recorded is dropped, and the chain stops
			// there.
			if (!(mMobileAppInfo != null && mMobileAppInfo.getId() == mAppIdRecord)) {
				return ;
			}

			// The next request is sent before this reply is checked, so an error in one row does
			// not stop the later rows.
			switch (requestType) {
			case RECOMMEND_TYPE_LIKE:
					AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).getRecommendApps(RECOMMEND_TYPE_GUESS,
							mMobileAppInfo.getId(), mMobileAppInfo.getPackageName(), RECOMMEND_TYPE_GUESS, this);
					break;
				case RECOMMEND_TYPE_GUESS:
					break;
				case RECOMMEND_TYPE_RELATED:
					// 获取猜你喜欢列表
					AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).getRecommendApps(RECOMMEND_TYPE_LIKE,
							mMobileAppInfo.getId(), mMobileAppInfo.getPackageName(), RECOMMEND_TYPE_LIKE, this);
					break;
			}

			MobileAppListReply mobileAppListReply = (MobileAppListReply) data;
			if (mobileAppListReply.getErrorData() != null) {
				return ;
			}

			List<MobileAppInfo> mobileAppInfoList = mobileAppListReply.getMobileAppInfos();
			if (mobileAppInfoList != null && mobileAppInfoList.size() > 0) {

				isLoadSuc = true;
				isLoadFai = false;

				mPromptTextView.setVisibility(View.GONE);

				/** 转换标签 **/
				UtilTools.stringCovertMobileInfoList(mobileAppInfoList);
				
				/**过滤数据 用包名过滤掉重复应用和已安装的应用 避免多个推荐列表有重复应用*/
				MobileAppInfo mobileAppInfo;
				// Walks backwards so remove(i) does not shift entries still to be visited. Because
				// the set is filled as it goes, a package repeated in one list keeps its last
				// occurrence. A package already shown in an earlier row, or one whose
				// checkAppStatus is not 0, is removed.
				for (int i = mobileAppInfoList.size() - 1; i >= 0; --i) {
					mobileAppInfo = mobileAppInfoList.get(i);
					String packageName = mobileAppInfo.getPackageName();
					if (mMobileFilterApps.contains(packageName)
							|| UtilTools.checkAppStatus(packageName, 0, 0, "") != 0) {
						mobileAppInfoList.remove(i);
					}
					mMobileFilterApps.add(packageName);
				}

				// Each title is final so the click listener below can capture it.
				final String relateTitle, likeTitle, guessTitle;

				switch (requestType) {
					case RECOMMEND_TYPE_RELATED:
						relateTitle = getString(R.string.appDetail_relate_title);
						mHorizontalRelated.setHorizontalAppListData(mobileAppInfoList, relateTitle, "21", mMobileAppInfo.getPackageName(),new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								CategoryDetailActivity.newIntent(AppDetailActivity.this,5, relateTitle, mMobileAppInfo);
							}
						});
						// Filtering can empty a non-empty reply, and the row is then hidden.
						if (mobileAppInfoList.size() == 0)
							mHorizontalRelated.setVisibility(View.GONE);
						else{
							mHorizontalRelated.setVisibility(View.VISIBLE);
						}
						break;
					case RECOMMEND_TYPE_LIKE:
						likeTitle = getString(R.string.appDetail_like_title);
						mHorizontalLike.setHorizontalAppListData(mobileAppInfoList, likeTitle, "53", mMobileAppInfo.getPackageName(), new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								CategoryDetailActivity.newIntent(AppDetailActivity.this, 6, likeTitle, mMobileAppInfo);

							}
						});
						if (mobileAppInfoList.size() == 0) {
							mHorizontalLike.setVisibility(View.GONE);
						} else {
							mHorizontalLike.setVisibility(View.VISIBLE);
						}
						break;
					// The row title is set only for this list. A row that stays empty after
					// filtering is hidden.
					case RECOMMEND_TYPE_GUESS:
						guessTitle = getString(R.string.appDetail_relate_guess);
						mHorizontalGuess.setHorizontalAppListData(mobileAppInfoList, guessTitle, "54", mMobileAppInfo.getPackageName(), new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								CategoryDetailActivity.newIntent(AppDetailActivity.this, 7, guessTitle, mMobileAppInfo);
							}
						});
						if (mobileAppInfoList.size() == 0) {
							mHorizontalGuess.setVisibility(View.GONE);
						} else {
							mHorizontalGuess.setVisibility(View.VISIBLE);
						}
						break;
				}
				HiLog.d("CEXX => relative apps => mobileAppInfoList.size : " + mobileAppInfoList.size());
			} else {
				switch (requestType) {
					case RECOMMEND_TYPE_RELATED:
						mHorizontalRelated.setVisibility(View.GONE);
						break;
					case RECOMMEND_TYPE_LIKE:
						mHorizontalLike.setVisibility(View.GONE);
						break;
					// Guess is the last link of the chain. Its empty reply decides the overall
					// outcome: success if either earlier row is visible, otherwise the failure
					// prompt.
					case RECOMMEND_TYPE_GUESS:
						mHorizontalGuess.setVisibility(View.GONE);
						if (mHorizontalRelated.getVisibility() == View.VISIBLE
								|| mHorizontalLike.getVisibility() == View.VISIBLE) {
							isLoadSuc = true;
							isLoadFai = false;

							mPromptTextView.setVisibility(View.GONE);
						} else {
							isLoadSuc = false;
							isLoadFai = true;
							mPromptTextView.setVisibility(View.VISIBLE);

						}
						break;
				}
			}
		}

		public void notifyListViewChange(String viewState) {

		}
	}
}
