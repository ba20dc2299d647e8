package com.zalmevik.hiphone.base.view.toast;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Toast whose window is added through a WindowManager that swallows BadTokenException, so a toast
 * shown after its window token has gone away is dropped instead of taking the app down. show() only
 * queues the toast; on older Androids (up to 7.1) the toast's handler later adds the window with the
 * WindowManager of its view's application context, so setView puts the view in a frame whose
 * context hands out that WindowManager. Newer Androids catch the exception themselves.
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
    public void setView(View view) {
        if (view != null && view.getParent() == null) {
            Context app = view.getContext().getApplicationContext();
            FrameLayout frame = new FrameLayout(new SafeContext(app != null ? app : view.getContext()));
            frame.addView(view);
            view = frame;
        }
        super.setView(view);
    }

    /** Is its own application context and hands out a WindowManager whose addView drops a BadTokenException. */
    private static final class SafeContext extends ContextWrapper {
        SafeContext(Context base) {
            super(base);
        }

        @Override
        public Context getApplicationContext() {
            return this;
        }

        @Override
        public Object getSystemService(String name) {
            Object service = super.getSystemService(name);
            if (!WINDOW_SERVICE.equals(name) || service == null) {
                return service;
            }
            final WindowManager windowManager = (WindowManager) service;
            return Proxy.newProxyInstance(WindowManager.class.getClassLoader(),
                    new Class<?>[] {WindowManager.class}, new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            try {
                                return method.invoke(windowManager, args);
                            } catch (InvocationTargetException e) {
                                if ("addView".equals(method.getName())
                                        && e.getCause() instanceof WindowManager.BadTokenException) {
                                    Log.w(TAG, "toast not shown", e.getCause());
                                    return null;
                                }
                                throw e.getCause();
                            }
                        }
                    });
        }
    }
}
