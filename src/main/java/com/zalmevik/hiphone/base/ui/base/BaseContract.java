package com.zalmevik.hiphone.base.ui.base;

/**
 * MVP base contract: the view side and the presenter side that attaches to it.
 */
public interface BaseContract {

    interface IBaseView {
        void showLoading();
    }

    interface IBasePresenter<V extends IBaseView> {
        void attachView(V view);

        void detachView();
    }
}
