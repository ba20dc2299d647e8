package com.zalmevik.hiphone.base.view.toast;

import android.content.Context;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toast whose show survives the window token having gone away (BadTokenException) instead of
 * taking the app down.
 */
public class ToastCompat extends Toast {
    private static final String TAG = "ToastCompat";

    public ToastCompat(Context context) {
        super(context);
    }

    public static ToastCompat makeText(Context context, CharSequence text, int duration) {
        ToastCompat toast = new ToastCompat(context);
        TextView textView = new TextView(context);
        textView.setText(text);
        toast.setView(textView);
        toast.setDuration(duration);
        return toast;
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (WindowManager.BadTokenException e) {
            Log.w(TAG, "toast not shown", e);
        }
    }
}
