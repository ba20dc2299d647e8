package com.zalmevik.hiphone.base.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hiphone.base.view.PictureSwitcherDialog;
import com.zalmevik.hitv.logging.HiLog;

public class AppDetailActivity extends BaseActivity
		implements View.OnClickListener, ViewPager.OnPageChangeListener, UtilTools.CPDListener {
	private AppStatusManager mAppStatusManager;
	private MobileAppInfo mMobileAppInfo;
	private long mAppId;
	private String mPackagename;
	private String mPermission;
	private String mPrivacyProtocolLink;

	/**
	 * Handles taps in the detail section: screenshot items, label tags, developer links,
	 * permissions, the privacy link, and the expand and collapse toggles for the introduction and
	 * prize texts.
	 */
	private class LayoutHandleDetail implements  View.OnClickListener,  AdapterView.OnItemClickListener {
		/**
		 * True while the introduction block is collapsed. Tapping the toggle flips it.
		 */
		private  boolean isAppIntroduceContentSingleLine = true;
		/**
		 * Despite the name, this tracks the prize text, which is toggled at the end of onClick.
		 */
		private  boolean isUpdateExplainContentSingleLine = true;
		
		private  String mIntroduceStr = "";
		/**
		 * The Sub strings hold truncated text ending in "...". They stay "" until a collapse
		 * computes them.
		 */
		private  String mIntroduceSubStr = "";
		private  String mUpdateStr = "";
		private  String mUpdateSubStr = "";
		private  String mHavePrizeStr = "";
		private  String mHavePrizeSubStr = "";
		
		private TextView mTvAppIntroduceContent;
		private TextView mTvUpdateExplainContent;
		private TextView mTvAppIntroduceAll;
		private TextView mTvHavePrizeExplainContent;
		private AppCompatImageView mTvHavePrizeExplainAll;
		private View mViewAppLableLineSpecial;
		private TextView mTvDeveloper;
		private TextView jurisdictionTv;
		private TextView mTvAllProduct;
		private TextView mPrivacyProtocolLinkTv;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			HiLog.d("CEXX ---> position : " + position);
			try {
				// the video cover occupies the first slot of the screenshot list
				if (!TextUtils.isEmpty(mMobileAppInfo.getIntroductvideocoverurl()) &&
						!TextUtils.isEmpty(mMobileAppInfo.getIntroductvideourl())) {
					// Position shifts down by one to match the list after the removal, so tapping
					// item 2 opens picture 1.
					mMobileAppInfo.getScreenShots().remove(0);
					position = position - 1;
				}
				mMobileAppInfo.getScreenShots();
				PictureSwitcherDialog.getInstance(AppDetailActivity.this,mMobileAppInfo,position,view.getWidth(),view.getHeight()).show();
			} catch (Exception e) {
				// Any failure here, such as a null info or an empty list, is printed and the tap
				// does nothing.
				e.printStackTrace();
			}

		}

		@Override
		public void onClick(View view) {
			// label views carry this tag and open the category named by their text
			if ("tag_label".equals(view.getTag())) {
				CharSequence text = ((TextView) view).getText();
				if (text != null) {
					String labelStr = text.toString();
					HiLog.d("CEXX ---> labelStr : " + labelStr);
					// Labels open the category screen with type 2 and the label text. The
					// developer views use type 3 with the developer name.
					CategoryDetailActivity.newIntent(AppDetailActivity.this, 2, labelStr);
				}
			} else if (view.equals(mTvDeveloper) || view.equals(mTvAllProduct)) {
				HiLog.d("CEXX ---> mTvDeveloper");
				CategoryDetailActivity.newIntent(AppDetailActivity.this, 3, mMobileAppInfo.getDeveloperName());
			} else if (view.equals(jurisdictionTv)) {
				Intent props = new Intent(AppDetailActivity.this, JurisdictionActivity.class);
				props.putExtra("appId", mAppId);
				props.putExtra("packageName", mPackagename);
				props.putExtra("jurisdiction", mPermission);
				startActivity(props);
			} else if (view.equals(mPrivacyProtocolLinkTv)) {
				Intent intent = new Intent(AppDetailActivity.this, AppNoticeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("KEY_START",false);
				// mPrivacyProtocolLink must be non-null by the time this view can be tapped, since
				// trim() is called on it.
				intent.putExtra("appurl", mPrivacyProtocolLink.trim());
				intent.putExtra("app_url_name", getResources().getString(R.string.safe_dis));
				startActivity(intent);
			} else if (view.equals(mTvAppIntroduceAll)) {
				Log.e("AppDetailActivity","mAppStatusManager.mAppStatusDis == >>> "+mAppStatusManager.mAppStatusDis);
				if(isAppIntroduceContentSingleLine){
					isAppIntroduceContentSingleLine = false;
					mTvAppIntroduceAll.setText(getResources().getString(R.string.app_detail_close));
					// In status 2 or 3 the roles swap: the intro view shows the update text and
					// the update view shows the introduction. Every branch below follows this
					// swap.
					if(mAppStatusManager.mAppStatusManager == 2 || mAppStatusManager.mAppStatusManager == 3){
						mTvAppIntroduceContent.setText(mUpdateStr);
						mTvUpdateExplainContent.setText(mIntroduceStr);
						
						mTvUpdateExplainContent.setVisibility(View.VISIBLE);
						mTvAppIntroduceContent.setVisibility(View.VISIBLE);
						
						if(!TextUtils.isEmpty(mIntroduceStr)){
							 mTvUpdateExplainContent.setVisibility(View.VISIBLE);
							 mViewAppLableLineSpecial.setVisibility(View.VISIBLE);
						}else{
							 mTvUpdateExplainContent.setVisibility(View.GONE);
							 mViewAppLableLineSpecial.setVisibility(View.GONE);
						}
						
						if(!TextUtils.isEmpty(mIntroduceStr)){
							mViewAppLableLineSpecial.setVisibility(View.VISIBLE);
						}else{
							 mViewAppLableLineSpecial.setVisibility(View.GONE);
							 mTvUpdateExplainContent.setVisibility(View.GONE);
						}
						
					}else{
						mTvAppIntroduceContent.setText(mIntroduceStr);				
						mTvUpdateExplainContent.setText(mUpdateStr);
						if(!TextUtils.isEmpty(mUpdateStr)){
							 mTvUpdateExplainContent.setVisibility(View.VISIBLE);
							 mViewAppLableLineSpecial.setVisibility(View.VISIBLE);
						}else{
							 mTvUpdateExplainContent.setVisibility(View.GONE);
							 mViewAppLableLineSpecial.setVisibility(View.GONE);
						}
					}
				}else{
					mTvAppIntroduceAll.setText(getResources().getString(R.string.app_detail_all));
					
					// These are defaults. The line-count branches below override them.
					mTvUpdateExplainContent.setVisibility(View.VISIBLE);
					mViewAppLableLineSpecial.setVisibility(View.GONE);
					
					
					isAppIntroduceContentSingleLine = true;
					// The counts are read while the expanded full text is still displayed, so they
					// measure the whole strings.
					int lineIntroCount = mTvAppIntroduceContent.getLineCount();
					// The collapsed budget is three lines. getLineEnd(2) is the offset where the
					// third line ends. The text is cut at one less and "..." is appended, e.g.
					// lineEnd 90 cuts at 89.
					if(lineIntroCount > 3){
						mTvAppIntroduceAll.setVisibility(View.VISIBLE);
						mTvUpdateExplainContent.setVisibility(View.GONE);
						if(mAppStatusManager.mAppStatusManager == 2 || mAppStatusManager.mAppStatusManager == 3){
							if(!TextUtils.isEmpty(mUpdateStr)){
								// The intro view holds mUpdateStr in this mode, so its layout
								// matches the text being cut.
								int lineEnd = mTvAppIntroduceContent.getLayout().getLineEnd(2);
								mUpdateSubStr = UtilTools.subTextString(mUpdateStr, 0, lineEnd - 1) + "...";
							}
							mTvAppIntroduceContent.setText(mUpdateSubStr + "");
							mTvUpdateExplainContent.setText(mIntroduceSubStr + "");
						}else{			
							if(!TextUtils.isEmpty(mIntroduceStr)){
								int lineEnd = mTvAppIntroduceContent.getLayout().getLineEnd(2);
								mIntroduceSubStr = UtilTools.subTextString(mIntroduceStr, 0, lineEnd - 1) + "...";
							}
							mTvAppIntroduceContent.setText(mIntroduceSubStr);
							mTvUpdateExplainContent.setText(mUpdateSubStr + "");
						}
					}else{
						int lineUpdateCount = mTvUpdateExplainContent.getLineCount();
						int sum = lineIntroCount + lineUpdateCount;

						// The introduction takes 1 or 2 lines, and the update view fills the rest.
						// getLineEnd(2 - lineIntroCount) ends the update text at its last allowed
						// line. For example, a 1-line intro keeps two update lines, three in
						// total.
						if(sum > 3 && lineIntroCount < 3 && lineIntroCount > 0){
							mViewAppLableLineSpecial.setVisibility(View.VISIBLE);
							mTvAppIntroduceContent.setVisibility(View.VISIBLE);							
							mTvUpdateExplainContent.setVisibility(View.VISIBLE);
							mTvAppIntroduceAll.setVisibility(View.VISIBLE);
							
							if(mAppStatusManager.mAppStatusManager != 2 && mAppStatusManager.mAppStatusManager != 3){
								if(!TextUtils.isEmpty(mUpdateStr)){
									int lineEnd = mTvUpdateExplainContent.getLayout().getLineEnd(2 -lineIntroCount);
									mUpdateSubStr = UtilTools.subTextString(mUpdateStr, 0, lineEnd - 1) + "...";
								
								}
								mTvAppIntroduceContent.setText(mIntroduceSubStr);
								mTvUpdateExplainContent.setText(mUpdateSubStr + "");
							}else{
								if(!TextUtils.isEmpty(mIntroduceStr)){
									// Here the update view holds the introduction, so its layout
									// is the one used to cut mIntroduceStr.
									int lineEnd = mTvUpdateExplainContent.getLayout().getLineEnd(2 -lineIntroCount);
									mIntroduceSubStr = UtilTools.subTextString(mIntroduceStr, 0, lineEnd - 1) + "...";
								
								}
								mTvAppIntroduceContent.setText(mUpdateSubStr + "");
								mTvUpdateExplainContent.setText(mIntroduceSubStr + "");
							}
							
						}else if(sum > 3 && lineIntroCount == 3){
							mTvAppIntroduceContent.setVisibility(View.VISIBLE);
							mTvUpdateExplainContent.setVisibility(View.GONE);
							mTvAppIntroduceAll.setVisibility(View.VISIBLE);
							if(mAppStatusManager.mAppStatusManager == 2 || mAppStatusManager.mAppStatusManager == 3){
								if(!TextUtils.isEmpty(mUpdateStr)){
									int lineEnd = mTvAppIntroduceContent.getLayout().getLineEnd(2);
									mUpdateSubStr = UtilTools.subTextString(mUpdateStr, 0, lineEnd - 1) + "...";
								}
								mTvAppIntroduceContent.setText(mUpdateSubStr + "");
								mTvUpdateExplainContent.setText(mIntroduceSubStr + "");
							}else{
								if(!TextUtils.isEmpty(mIntroduceStr)){
									int lineEnd = mTvAppIntroduceContent.getLayout().getLineEnd(2);
									mIntroduceSubStr = UtilTools.subTextString(mIntroduceStr, 0, lineEnd - 1) + "...";
								}
								mTvAppIntroduceContent.setText(mIntroduceSubStr);
								mTvUpdateExplainContent.setText(mUpdateSubStr + "");
							}
						}else if(sum < 3  || sum == 3){
							mTvAppIntroduceAll.setVisibility(View.GONE);
							if(mAppStatusManager.mAppStatusManager == 2 || mAppStatusManager.mAppStatusManager == 3){
								if(!TextUtils.isEmpty(mUpdateStr) && !TextUtils.isEmpty(mIntroduceStr)){
									mTvAppIntroduceContent.setVisibility(View.VISIBLE);
									mTvUpdateExplainContent.setVisibility(View.VISIBLE);
									mViewAppLableLineSpecial.setVisibility(View.VISIBLE);
								}else if(!TextUtils.isEmpty(mUpdateStr) && TextUtils.isEmpty(mIntroduceStr)){
									mTvAppIntroduceContent.setVisibility(View.VISIBLE);
									mTvUpdateExplainContent.setVisibility(View.GONE);
									mViewAppLableLineSpecial.setVisibility(View.GONE);
								}else if(TextUtils.isEmpty(mUpdateStr) && !TextUtils.isEmpty(mIntroduceStr)){
									mTvAppIntroduceContent.setVisibility(View.VISIBLE);
									mTvUpdateExplainContent.setVisibility(View.GONE);
									mViewAppLableLineSpecial.setVisibility(View.GONE);
								}else if(TextUtils.isEmpty(mUpdateStr) && TextUtils.isEmpty(mIntroduceStr)){
									mTvAppIntroduceContent.setVisibility(View.GONE);
									mTvUpdateExplainContent.setVisibility(View.GONE);
									mViewAppLableLineSpecial.setVisibility(View.GONE);
								}
								mTvAppIntroduceContent.setText(mUpdateSubStr + "");
								mTvUpdateExplainContent.setText(mIntroduceSubStr + "");
							}else{
								if(!TextUtils.isEmpty(mIntroduceStr) && !TextUtils.isEmpty(mUpdateStr)){
									mTvAppIntroduceContent.setVisibility(View.VISIBLE);
									mTvUpdateExplainContent.setVisibility(View.VISIBLE);
									mViewAppLableLineSpecial.setVisibility(View.VISIBLE);
								}else if(!TextUtils.isEmpty(mIntroduceStr) && TextUtils.isEmpty(mUpdateStr)){
									mTvAppIntroduceContent.setVisibility(View.VISIBLE);
									mTvUpdateExplainContent.setVisibility(View.GONE);
									mViewAppLableLineSpecial.setVisibility(View.GONE);
								}else if(TextUtils.isEmpty(mIntroduceStr)&& !TextUtils.isEmpty(mUpdateStr)){
									mTvAppIntroduceContent.setVisibility(View.GONE);
									mTvUpdateExplainContent.setVisibility(View.VISIBLE);
									mViewAppLableLineSpecial.setVisibility(View.GONE);
								}else if(TextUtils.isEmpty(mIntroduceStr) && TextUtils.isEmpty(mUpdateStr)){
									mTvAppIntroduceContent.setVisibility(View.GONE);
									mTvUpdateExplainContent.setVisibility(View.GONE);
									mViewAppLableLineSpecial.setVisibility(View.GONE);
								}
								mTvAppIntroduceContent.setText(mIntroduceSubStr);
								mTvUpdateExplainContent.setText(mUpdateSubStr + "");
							}
						}
					}
				}
			} else if (view.equals(mTvHavePrizeExplainAll)) {
				// This toggles between the full and truncated prize text and swaps the arrow icon
				// to match.
				if(isUpdateExplainContentSingleLine){
					isUpdateExplainContentSingleLine = false;
					mTvHavePrizeExplainContent.setText(mHavePrizeStr);
					ResourceManager.getInstance().setArrowCloseIcon(mTvHavePrizeExplainAll);
				}else{
					isUpdateExplainContentSingleLine = true;
					mTvHavePrizeExplainContent.setText(mHavePrizeSubStr);
					ResourceManager.getInstance().setArrowOpenIcon(mTvHavePrizeExplainAll);
				}
			}
		}
		
	}

}
