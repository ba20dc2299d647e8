/*
 * Lists recoverable application package files with icon, name and file size, plus a recover button
 * on each row. Pressing the button either confirms in a dialog and then queues a silent install
 * task on a shared pool, or hands the file to the system installer, depending on
 * HiAppBaseStore.PERMISSION. The item's isInstalling flag is the state shared between the click
 * handler and binding: it disables the button and switches its label, so an item already queued is
 * not queued again. The row layout is picked by whether the screen is an ink screen.
 */
package com.zalmevik.hiphone.base.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.util.ScilentFileInstallThread;
import com.zalmevik.hiphone.base.util.ScilentInstallThreadPool;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hiphone.base.view.CommonDialog;
import com.zalmevik.hitv.logging.HiLog;

import java.io.File;
import java.util.List;

public class FragmentManageRecoveryListAdapter extends BaseAdapter {
	private Activity mActivity;
	private List<ManageRecoveryItemData> mDataList;
	private ScilentFileInstallThread.InstallListener mInstallListener;
	private CheckCountListener mCheckCountListener;

	public FragmentManageRecoveryListAdapter(Activity context, List<ManageRecoveryItemData> dataList, ScilentFileInstallThread.InstallListener installListener, CheckCountListener checkedCountListener) {
		mActivity = context;
		mDataList = dataList;
		mInstallListener = installListener;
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
	 * Data for one row; isInstalling starts false and is set true once a silent install is queued,
	 * and nothing here sets it back.
	 */
	public static class ManageRecoveryItemData {
		public PackageInfo packageInfo;
		public String name;
		public String packageName;
		public long fileSize;
		public long lastModified;
		public File file;
		public boolean isInstalling = false;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		// getItemViewType is not overridden, so BaseAdapter's default of 0 is what gets logged.
		HiLog.d("CEXX ---> getView ---> position : " + i + " ---> type : " + getItemViewType(i));
		ViewHolder viewHolder;
		if (view == null) {
			// The layout is chosen only when inflating; a recycled view keeps the layout it was
			// created with.
			if(ResourceManager.getInstance().isNotInkScreen()) {
				view = LayoutInflater.from(mActivity).inflate(R.layout.fragment_recovery_manage_item_color, null);
			} else {
				view = LayoutInflater.from(mActivity).inflate(R.layout.fragment_recovery_manage_item, null);
			}
			viewHolder = new ViewHolder(view);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// The position is stored before the range check so the holder's click handler reads the
		// index of the item this row is showing.
		viewHolder.setPosition(i);
		// For an out-of-range position the adapter asks for a refresh and returns the row without
		// binding it.
		if (i < 0 || i >= mDataList.size()) {
			notifyDataSetChanged();
			return view;
		}
		ManageRecoveryItemData data = mDataList.get(i);
		if (data != null) {
			try {
				// Any exception while loading the icon is printed, and the rest of the row is
				// still bound.
				PackageManager pm = mActivity.getPackageManager();
				// Without package info the icon is cleared, so a recycled row never keeps the
				// previous item's icon.
				ApplicationInfo applicationInfo = data.packageInfo != null ? data.packageInfo.applicationInfo : null;
				if (applicationInfo != null) {
					Drawable drawable = applicationInfo.loadIcon(pm);
					viewHolder.getViewIcon().setBackgroundDrawable(drawable);
				} else {
					viewHolder.getViewIcon().setBackgroundDrawable(null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			viewHolder.getTvName().setText(data.name);
			viewHolder.getTvInstallDate().setText(UtilTools.byte2String(data.fileSize));
			// The button state is rebuilt from isInstalling on every bind, so a recycled row does
			// not keep another item's disabled state.
			if (data.isInstalling) {
				viewHolder.getBtn0().setEnabled(false);
				viewHolder.getBtn0().setText(mActivity.getResources().getString(R.string.fragment_manage_recoverying));
			} else {
				viewHolder.getBtn0().setEnabled(true);
				viewHolder.getBtn0().setText(mActivity.getResources().getString(R.string.fragment_manage_recovery));
			}

			ResourceManager.getInstance().setBtnBottomLineStyle(viewHolder.getBtn0());
			ResourceManager.getInstance().setBtnBgNormalBlue(viewHolder.getBtn0());
		}

		UtilTools.processInkTextColorByView(view);
        // The button's text colour is set only on ink colour screens, after the general ink
        // text-colour pass over the whole row.
        if(ResourceManager.getInstance().isInkColorScreen()) {
			ResourceManager.getInstance().setTextViewColor(viewHolder.getBtn0());
		}
		return view;
	}

	public void release() {
	}

	private class ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
		private View mContentView;

		private View mViewIcon;
		private TextView mTvName;
		private Button mBtn0;
		private TextView mTvInstallDate;
		private int mPosition = -1;

		public ViewHolder(View contentView) {
			mContentView = contentView;

			// Looked up eagerly so the click listener is registered as soon as the holder exists.
			getBtn0();
		}

		public void setPosition(int position) {
			HiLog.d("CEXX ---> position : " + position);
			mPosition = position;
		}

		public View getViewIcon() {
			if (mViewIcon == null) {
				mViewIcon = mContentView.findViewById(R.id.fragment_recovery_manage_item_icon);
			}
			return mViewIcon;
		}

		public TextView getTvName() {
			if (mTvName == null) {
				mTvName = (TextView) mContentView.findViewById(R.id.fragment_recovery_manage_item_name);
			}
			return mTvName;
		}

		public TextView getTvInstallDate() {
			if (mTvInstallDate == null) {
				mTvInstallDate = (TextView) mContentView.findViewById(R.id.fragment_recovery_manage_item_tv_install_date);
			}
			return mTvInstallDate;
		}

		public Button getBtn0() {
			if (mBtn0 == null) {
				mBtn0 = (Button) mContentView.findViewById(R.id.fragment_recovery_manage_item_btn_0);
				// The listener is attached once, on the first lookup.
				mBtn0.setOnClickListener(this);
			}
			return mBtn0;
		}

		@Override
		public void onClick(View view) {
			if (view.equals(mBtn0)) {
				// The item is found by the position stored at the last bind; items with no package
				// name, or already installing, are ignored.
				final ManageRecoveryItemData itemData = mDataList.get(mPosition);
				if (itemData == null || TextUtils.isEmpty(itemData.packageName)) {
					return;
				}
				if (itemData.isInstalling) {
					return;
				}

				// When PERMISSION is 0, the user confirms in a dialog and the install runs
				// silently; any other value sends the file straight to the system installer with
				// no dialog and no isInstalling change.
				if (HiAppBaseStore.PERMISSION == 0) {
					String dialogTitle = mActivity.getResources().getString(R.string.fragment_manage_uninstall_ensure_prompt);
					String dialogMessage = String.format(mActivity.getResources().getString(R.string.fragment_manage_recovery_ensure_single), itemData.name);
					CommonDialog dialog = new CommonDialog(dialogTitle, dialogMessage);
					dialog.setPositiveButton("", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							//add to scilent install list, and deal it.
							ScilentInstallThreadPool.addScilentInstallTask(new ScilentFileInstallThread(itemData.packageName, itemData.file, mInstallListener));
							// The flag is set after queueing, and the button is updated directly
							// instead of through notifyDataSetChanged, so only this row changes.
							itemData.isInstalling = true;
							getBtn0().setEnabled(false);
							getBtn0().setText(mActivity.getResources().getString(R.string.fragment_manage_recoverying));
						}
					});
					// The activity is cast here, so this path needs the adapter to have been built
					// with a FragmentActivity.
					dialog.show((FragmentActivity) mActivity);
				} else {
                    UtilTools.installApkBySysUI(itemData.file, itemData.packageName);
				}
			}
		}

		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
			checkAllCheckedOrNot();
		}

	}

	/**
	 * Passes true to the listener whenever one is set, without looking at the items.
	 */
	private void checkAllCheckedOrNot() {
		if (mCheckCountListener != null) {
			mCheckCountListener.allItemChecked(true);
		}
	}

	/**
	 * Callback through which the host learns whether every item counts as checked.
	 */
	public interface CheckCountListener {
		public void allItemChecked(boolean isAll);
	}
}
