package com.zalmevik.hiphone.base.ui.base;

/**
 * Holds the attached view; mView is null before attachView and after detachView.
 */
public class BasePresenter<V extends BaseContract.IBaseView> implements BaseContract.IBasePresenter<V> {

    protected V mView;

    @Override
    public void attachView(V view) {
        this.mView = view;
    }

    @Override
    public void detachView() {
        this.mView = null;
    }
}
