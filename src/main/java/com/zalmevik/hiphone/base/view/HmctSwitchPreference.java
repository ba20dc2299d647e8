/*
 * Hosts a two-state preference row whose switch widget can route a user toggle through the
 * preference's own click handling instead of changing state directly. When enableTouch is true,
 * the widget's change listener looks up the preference screen and invokes performClick by
 * reflection. If enableTouch is false or either reflective call fails, it falls back to the change
 * listener and then sets or reverts the state. onBindView pushes the stored state, texts,
 * clickability and listener into the recycled widget on each bind. The on/off text setters call
 * notifyChanged so that a rebind applies them.
 */
package com.zalmevik.hiphone.base.view;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.preference.TwoStatePreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;

import java.lang.reflect.Method;

/**
 * A {@link Preference} that provides a two-state toggleable option.
 * <p>
 * This preference will store a boolean into the SharedPreferences.
 */
class HmctSwitchPreference extends TwoStatePreference {

	private CharSequence mSwitchOn;
	private CharSequence mSwitchOff;
	/**
	 * Read in two places: the listener reads it live on every change, while onBindView copies it
	 * into the widget's clickable flag only when the row is bound.
	 */
	private boolean enableTouch = true;
	/**
	 * No notifyChanged here, so the widget's clickable flag keeps its old value until the next
	 * bind, although the listener sees the new value at once.
	 */
	public void enableTouchSwitch(boolean enableTouch){
		this.enableTouch = enableTouch;
	}
	/**
	 * One listener instance is detached and reattached on every bind, so recycled widgets never
	 * keep a listener from an earlier binding.
	 */
	private final Listener mListener = new Listener();

	private class Listener implements CompoundButton.OnCheckedChangeListener {
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// ps starts as this preference and is replaced by the screen only if the first
			// reflective lookup succeeds.
			Preference ps=HmctSwitchPreference.this;
			if (enableTouch) {
				try {
					Method method = Preference.class.getDeclaredMethod("getPreferenceScreen");
					method.setAccessible(true);
					ps = (Preference) method.invoke(ps);
				} catch (Exception e) {
					Log.i("hmct", "onCheckedChanged:" + e);
				}
				Log.i("hmct", "ps:" + ps);
				// If this call throws, the exception is logged and control falls through to the
				// direct change-listener path below.
				try {
					Method method1 = Preference.class.getDeclaredMethod("performClick", PreferenceScreen.class);
					method1.setAccessible(true);
					method1.invoke(HmctSwitchPreference.this, ps);
					// Returning here stops the direct path below from applying the same toggle a
					// second time after the click handling has run.
					return;
				} catch (Exception e) {
					Log.i("hmct", "onCheckedChanged1:" + e);
				}
			}
			// The change listener can veto the change: if it returns false, the widget is flipped
			// back, so a rejected switch to on shows off again.
			if(callChangeListener(isChecked)){
				setChecked(isChecked);
			}else{
				buttonView.setChecked(!isChecked);
			}
		}
	}

	private HmctSwitchPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setWidgetLayoutResource(R.layout.preference_widget_switch_vision);
		
		// Marks each instance in its extras under the key hmct_switch with an empty value, for
		// code that inspects the extras bundle.
		getExtras().putString("hmct_switch", "");
	}

	private HmctSwitchPreference(Context context, AttributeSet attrs) {
		// Uses the platform switch preference style attribute as the default style.
		this(context, attrs, android.R.attr.switchPreferenceStyle);
	}

	public HmctSwitchPreference(Context context) {
		this(context, null);
	}

	/**
	 * Zeroes the parent's padding on every row request, so the left inset comes only from the
	 * padding that onBindView sets on the row.
	 */
	@Override
	public View getView(View convertView, ViewGroup parent) {
		//取消父布局默认的padding
        parent.setPadding(0,0,0,0);
        
		return super.getView(convertView, parent);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		//设置列表项的左边距
		int margin = 24;
		int padding = 0;
		// Density is kept fractional before scaling. At density 3.0 the left padding is 3 × 24 = 72
		// px, and at 1.5 it is 1.5 × 24 = 36 px.
		float density = view.getResources().getDisplayMetrics().density;
		view.setPadding((int) (density * margin), padding, padding, padding);
		// The widget is looked up by id, and setup is skipped when it is missing or not Checkable.
		View checkableView = (View) view.findViewById(R.id.switchWidget);
		
		TextView titleTv = (TextView) view.findViewById(android.R.id.title);
		titleTv.setTextSize(HiAppBaseStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_8));
		TextView summaryTv = (TextView) view.findViewById(android.R.id.summary);
		summaryTv.setTextSize(HiAppBaseStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_6));
		if (checkableView != null && checkableView instanceof Checkable) {
			// Detaching the listener before setChecked keeps the state push below from firing
			// mListener and re-entering the click or change path.
			if (checkableView instanceof HmctSwitch) {
				((HmctSwitch) checkableView).setOnCheckedChangeListener(null);
			}
			((Checkable) checkableView).setChecked(isChecked());
			if (checkableView instanceof HmctSwitch) {
				final HmctSwitch switchView = (HmctSwitch) checkableView;
				switchView.setFocusable(false);// HmctSwitchPreference 自己有点击事件

				// When enableTouch is false, the switch is bound non-clickable.
				switchView.setClickable(enableTouch);
				switchView.setTextOn(mSwitchOn);
				Log.d("hxyyzx", "mSwitchOn="+mSwitchOn);
				switchView.setTextOff(mSwitchOff);
				Log.d("hxyyzx", "mSwitchOn="+mSwitchOff);
				// Attached last, so it only sees changes made after this bind has finished.
				switchView.setOnCheckedChangeListener(mListener);
			}
		}
		
		// Failures of this reflective call are printed and binding carries on.
		try {
			Method method = SwitchPreference.class.getDeclaredMethod("syncSummaryView", View.class);
			method.setAccessible(true);
			method.invoke(this, view);
		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	/**
	 * notifyChanged makes the list rebind the row, and onBindView then hands the stored text to
	 * the switch. The public overloads below resolve a string resource id first.
	 */
	private void setSwitchTextOn(CharSequence onText) {
		mSwitchOn = onText;
		notifyChanged();
	}

	private void setSwitchTextOff(CharSequence offText) {
		mSwitchOff = offText;
		notifyChanged();
	}

	public void setSwitchTextOn(int resId) {
		setSwitchTextOn(getContext().getString(resId));
	}

	public void setSwitchTextOff(int resId) {
		setSwitchTextOff(getContext().getString(resId));
	}

	public CharSequence getSwitchTextOn() {
		return mSwitchOn;
	}

	public CharSequence getSwitchTextOff() {
		return mSwitchOff;
	}
}
