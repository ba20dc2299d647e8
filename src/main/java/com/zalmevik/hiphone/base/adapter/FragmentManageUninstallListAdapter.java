/*
 * Lists installed apps for removal, each row showing icon, name, install date and size, and either
 * an uninstall button or a selection checkbox depending on the item's isCheckBoxVisible flag. The
 * icon is read from the package manager by package name, falling back to a default drawable.
 * Clicking uninstall either confirms in a dialog and queues a silent uninstall task, or opens the
 * system uninstall screen, depending on HiAppBaseStore.UNINSTALLPERMISSION. A silent uninstall
 * marks the item as uninstalling and refreshes the list. Toggling a checkbox writes into the
 * item's isChecked and then tells the host whether all items are now checked.
 */
package com.zalmevik.hiphone.base.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.cde.store.HiAppStore;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.bean.MobileAppInfoUpgrade;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.util.ScilentInstallThreadPool;
import com.zalmevik.hiphone.base.util.ScilentUninstallThread;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hiphone.base.view.ButtonBottomLineColor;
import com.zalmevik.hiphone.base.view.CommonDialog;
import com.zalmevik.hitv.logging.HiLog;

import java.util.Iterator;
import java.util.List;

public class FragmentManageUninstallListAdapter extends BaseAdapter {
	private Activity mActivity;
	private List<ManageUninstallItemData> mDataList;
	private ScilentUninstallThread.UnInstallListener mUnInstallListener;
	private CheckCountListener mCheckCountListener;

	public FragmentManageUninstallListAdapter(Activity context, List<ManageUninstallItemData> dataList, ScilentUninstallThread.UnInstallListener unInstallListener, CheckCountListener checkedCountListener) {
		mActivity = context;
		mDataList = dataList;
		mUnInstallListener = unInstallListener;
		this.mCheckCountListener = checkedCountListener;
	}

	@Override
	public int getCount() {
		return mDataList != null ? mDataList.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		return (i < 0 || i >= mDataList.size()) ? null : mDataList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	/**
	 * isUninstalling drives the button's disabled state and label, isChecked mirrors the checkbox,
	 * and isCheckBoxVisible switches the row between selection mode and button mode.
	 */
	public static class ManageUninstallItemData {
		public MobileAppInfoUpgrade mMobileAppInfoUpgrade;
		public boolean isUninstalling;
		public boolean isChecked;
		public boolean isCheckBoxVisible = false;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		HiLog.d("CEXX ---> getView ---> position : " + i + " ---> type : " + getItemViewType(i));
		ViewHolder viewHolder;
		if (view == null) {
			view = LayoutInflater.from(mActivity).inflate(R.layout.fragment_uninstall_manage_item, null);
			viewHolder = new ViewHolder(view);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		viewHolder.setPosition(i);
		// An out-of-range position returns the row unbound, without asking for a refresh.
		if (i < 0 || i >= mDataList.size()) {
			return view;
		}
		ManageUninstallItemData data = mDataList.get(i);
		if (data != null) {
			// If the value changes, setChecked fires the holder's onCheckedChanged; because the
			// position was set just above, the listener writes the same value back into this item
			// and recomputes the all-checked state.
			viewHolder.getCheckBox().setChecked(data.isChecked);
			try {
				PackageManager pm = mActivity.getPackageManager();
				// Flag 0 asks for no extra data; a package that is not installed throws, and the
				// catch below shows the default icon.
				ApplicationInfo applicationInfo = pm.getApplicationInfo(data.mMobileAppInfoUpgrade.getMobileAppInfo().getPackageName(), 0);
				if (applicationInfo != null) {
					Drawable drawable = applicationInfo.loadIcon(pm);
					if(drawable != null) {
						viewHolder.getViewIcon().setBackgroundDrawable(drawable);
					} else {
						// A null drawable and a null ApplicationInfo both fall back to the same
						// default icon.
						viewHolder.getViewIcon().setBackgroundResource(R.drawable.icon_app_default);
					}
				} else {
					viewHolder.getViewIcon().setBackgroundResource(R.drawable.icon_app_default);
				}
			} catch (Exception e) {
				viewHolder.getViewIcon().setBackgroundResource(R.drawable.icon_app_default);
				e.printStackTrace();
			}
			viewHolder.getTvName().setText(data.mMobileAppInfoUpgrade.getName());
			// Only year, month and day of the last install time are shown.
			viewHolder.getTvInstallDate().setText(DateFormat.format("yyyy-MM-dd", data.mMobileAppInfoUpgrade.getLastInstallTime()).toString());
			viewHolder.getTvSize().setText(UtilTools.byte2String(data.mMobileAppInfoUpgrade.getLocalPackageSize()));
			if (data.isUninstalling) {
				viewHolder.getBtn0().setEnabled(false);
				viewHolder.getBtn0().setText(mActivity.getResources().getString(R.string.fragment_manage_uninstall_uninstalling));
			} else {
				viewHolder.getBtn0().setEnabled(true);
				viewHolder.getBtn0().setText(mActivity.getResources().getString(R.string.uninstall));
			}

			ResourceManager.getInstance().setBtnBgCheckStatus(viewHolder.getCheckBox());

			ResourceManager.getInstance().setBtnBgNormalBlue(viewHolder.getBtn0());

			// The checkbox and the button are never visible together; the flag picks one of them
			// on every bind.
			if (data.isCheckBoxVisible) {
				viewHolder.getCheckBox().setVisibility(View.VISIBLE);
				viewHolder.getBtn0().setVisibility(View.GONE);
			} else {
				viewHolder.getCheckBox().setVisibility(View.GONE);
				viewHolder.getBtn0().setVisibility(View.VISIBLE);
			}
		}

		UtilTools.processInkTextColorByView(view);
		// Unlike the checkbox, the button's text colour is set on every screen type.
		ResourceManager.getInstance().setTextViewColor(viewHolder.getBtn0());
        if(ResourceManager.getInstance().isNotInkScreen()){
            // On non-ink screens the button is resized from dimension resources on each bind; the
            // existing params object is changed in place and set again so the new size takes
            // effect.
            ViewGroup.LayoutParams params = viewHolder.getBtn0().getLayoutParams();
            params.width = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_48);
            params.height = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_24);
            viewHolder.getBtn0().setLayoutParams(params);
        }

		return view;
	}

	private class ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
		private View mContentView;

		private View mViewIcon;
		private TextView mTvName;
		private Button mBtn0;
		private TextView mTvInstallDate;
		private CheckBox mCheckBox;
		private TextView mTvSize;
		private int mPosition = -1;

		public ViewHolder(View contentView) {
			mContentView = contentView;

			// Both are looked up eagerly so their click and check listeners are registered when
			// the holder is created.
			getBtn0();
			getCheckBox();
		}

		public void setPosition(int position) {
			HiLog.d("CEXX ---> position : " + position);
			mPosition = position;
		}

		public CheckBox getCheckBox() {
			if (mCheckBox == null) {
				mCheckBox = (CheckBox) mContentView.findViewById(R.id.fragment_uninstall_manage_item_check);
				mCheckBox.setOnCheckedChangeListener(this);
			}
			return mCheckBox;
		}

		public View getViewIcon() {
			if (mViewIcon == null) {
				mViewIcon = mContentView.findViewById(R.id.fragment_uninstall_manage_item_icon);
			}
			return mViewIcon;
		}

		public TextView getTvName() {
			if (mTvName == null) {
				mTvName = (TextView) mContentView.findViewById(R.id.fragment_uninstall_manage_item_name);
			}
			return mTvName;
		}

		public TextView getTvSize() {
			if (mTvSize == null) {
				mTvSize = (TextView) mContentView.findViewById(R.id.fragment_uninstall_manage_item_tv_install_size);
			}
			return mTvSize;
		}

		public TextView getTvInstallDate() {
			if (mTvInstallDate == null) {
				mTvInstallDate = (TextView) mContentView.findViewById(R.id.fragment_uninstall_manage_item_tv_install_date);
			}
			return mTvInstallDate;
		}

		public Button getBtn0() {
			if (mBtn0 == null) {
				// The view is cast to ButtonBottomLineColor, so the layout must declare that type
				// for this id.
				mBtn0 = (ButtonBottomLineColor) mContentView.findViewById(R.id.fragment_uninstall_manage_item_btn_0);
				mBtn0.setOnClickListener(this);
			}
			return mBtn0;
		}

		@Override
		public void onClick(View view) {
			if (view.equals(mBtn0)) {
				// Guards against a list that has shrunk since this row was last bound.
				if (mPosition >= mDataList.size()) {
					return;
				}
				final ManageUninstallItemData itemData = mDataList.get(mPosition);
				final MobileAppInfoUpgrade mAppInfoUpgrade = itemData.mMobileAppInfoUpgrade;
				final MobileAppInfo mobileAppInfo = mAppInfoUpgrade.getMobileAppInfo();
				// An item without a package name ends the click with no feedback.
				if(mobileAppInfo == null || TextUtils.isEmpty(mobileAppInfo.getPackageName())) {
					return;
				}
				// When UNINSTALLPERMISSION is 0, the user confirms in a dialog and removal runs
				// silently; any other value opens the system delete screen for the package.
				if(HiAppBaseStore.UNINSTALLPERMISSION == 0) {
					String dialogTitle = mActivity.getResources().getString(R.string.fragment_manage_uninstall_ensure_prompt);
					String dialogMessage = String.format(mActivity.getResources().getString(R.string.fragment_manage_uninstall_ensure_single), mAppInfoUpgrade.getName());
					CommonDialog dialog = new CommonDialog(dialogTitle, dialogMessage);
					dialog.setPositiveButton("", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							//add to scilent install list, and deal it.
							ScilentInstallThreadPool.addScilentInstallTask(new ScilentUninstallThread(mobileAppInfo.getPackageName(), mUnInstallListener));
							// Marking the item and then refreshing rebinds every visible row, so
							// this one shows the disabled uninstalling button.
							itemData.isUninstalling = true;
							notifyDataSetChanged();
						}
					});
					dialog.show((FragmentActivity) mActivity);
				} else {
					//uninstall by system ui.
					Uri packageURI = Uri.parse("package:" + mobileAppInfo.getPackageName());
					HiLog.d("uninstall:"+mobileAppInfo.getPackageName());
					Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
					uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mActivity.startActivity(uninstallIntent);
				}

			}
		}

		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
			// The item is written only when the stored position is still inside the list, but the
			// all-checked check runs either way.
			if (mDataList.size() > mPosition) {
				final ManageUninstallItemData itemData = mDataList.get(mPosition);
				itemData.isChecked = b;
			}
			checkAllCheckedOrNot();
		}

	}

	private void checkAllCheckedOrNot() {
		// Stops at the first unchecked item, and an empty list counts as all checked; for example,
		// items checked as true, false, true stop at the second and report false.
		boolean isCheckedAll = true;
		Iterator<ManageUninstallItemData> iterator = mDataList.iterator();
		while (iterator.hasNext()) {
			if (!iterator.next().isChecked) {
				isCheckedAll = false;
				break;
			}
		}
		if (mCheckCountListener != null) {
			mCheckCountListener.allItemChecked(isCheckedAll);
		}
	}

	/**
	 * Callback through which the host learns whether every item is checked, for example to update
	 * a select-all control.
	 */
	public interface CheckCountListener {
		public void allItemChecked(boolean isAll);
	}
}
