/*
 * Base fragment that logs each lifecycle callback, together with the instance's own string form,
 * under one shared tag. It also gives empty default implementations of the view-contract methods.
 */
package com.zalmevik.hiphone.base.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zalmevik.hiphone.base.activity.fragment.BaseFragment;
import com.zalmevik.hiphone.base.util.AppLog;

/**
 * Subclasses keep the lifecycle logging only if their overrides call super.
 */
public class BaseUiFragment<T extends BaseContract.IBasePresenter> extends BaseFragment implements BaseContract.IBaseView {
    @SuppressWarnings("WeakerAccess")
    public static final String TAG = "BaseUiFragment";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Including this in each message tells apart several live instances that share the same
        // tag.
        AppLog.d(TAG, "onAttach " + this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AppLog.d(TAG, "onDetach " + this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.d(TAG, "onCreate " + this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Unlike the other callbacks, this one only delegates and writes no log.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppLog.d(TAG, "onViewCreated " + this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppLog.d(TAG, "onActivityCreated " + this);
    }

    @Override
    public void onStart() {
        super.onStart();
        AppLog.d(TAG, "onStart " + this);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.d(TAG, "onResume " + this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLog.d(TAG, "onPause " + this);
    }

    @Override
    public void onStop() {
        super.onStop();
        AppLog.d(TAG, "onStop " + this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppLog.d(TAG, "onDestroyView " + this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.d(TAG, "onDestroy " + this);
    }

    @Override
    public void notHaveNet() {

    }

    @Override
    public boolean onTouch(MotionEvent event) {
        // Returns false for every event unless a subclass overrides it.
        return false;
    }

    @Override
    public void reloadNet() {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void setVisiable(boolean isVisiable) {

    }
}
