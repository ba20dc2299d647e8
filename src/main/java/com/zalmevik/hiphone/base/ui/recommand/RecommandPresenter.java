/*
 * Loads data for one recommendation page and pushes it to the attached view, dropping results once
 * mView is null. getData asks AppStoreServiceHandler for a page of necessary apps and hands any
 * non-null MobileAppListReply to setAppInfos. A second path builds an RxJava Observable that
 * fetches and parses a RecommandAppReply on an io thread. It then delivers that reply's object
 * list to setAppInfoList on the main thread.
 */
package com.zalmevik.hiphone.base.ui.recommand;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.zalmevik.appstore.sdk.bean.mobile.MobileAppListReply;
import com.zalmevik.appstore.sdk.http.HttpHandler;
import com.zalmevik.cde.store.service.AppStoreServiceHandler;
import com.zalmevik.cde.store.service.DataRetrieveListener;
import com.zalmevik.hiphone.base.bean.RecommandAppInfo;
import com.zalmevik.hiphone.base.bean.RecommandAppReply;
import com.zalmevik.hiphone.base.ui.base.BasePresenter;
import com.zalmevik.hiphone.base.ui.react.AndroidScheduler;
import com.zalmevik.hiphone.base.util.AppLog;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class RecommandPresenter extends BasePresenter<RecommandContract.View>
    implements RecommandContract.Presenter {

  private static final String TAG = RecommandPresenter.class.getSimpleName();

  @Override
  public void getData(int num) {
    // Group numbers start at 0 and request numbers at 1, so page 0 requests 1 and page 2 requests
    // 3.
    getAppListData(num + 1);
  }

  private void getAppListData(int pos) {
    if (mView == null) {
      return;
    }

    // The view must be a Fragment attached to an Activity, because the service handler is obtained
    // with that Activity's Application.
    Activity activity = ((Activity)((Fragment)mView).getContext());
    AppStoreServiceHandler.getInstance(activity.getApplication())
            .getMobileNecessaryApps(pos, new DataRetrieveListener() {
                @Override
                public void dataRetrieved(int i, Object obj) {
                    MobileAppListReply appListReply = (MobileAppListReply)obj;
                    AppLog.d(TAG, "origin list: " + appListReply);
                    if (appListReply != null) {
                      // mView is checked again inside the callback, not only before the request,
                      // since the result may arrive after the view was detached.
                      if (mView != null) {
                        ((RecommandContract.View)mView).setAppInfos(appListReply);
                      }
                    }
                }
            });
  }

  /**
   * Subscribes on Schedulers.io and observes on the main thread, so setAppInfoList runs on the UI
   * thread; failures are only logged.
   */
  private void getNetData(int num) {
    Observable<RecommandAppReply> observable = getObservable(num);
    observable
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidScheduler.mainThread())
        .subscribe(
            new Subscriber<RecommandAppReply>() {
              @Override
              public void onCompleted() {
                AppLog.d(TAG, "onCompleted");
              }

              @Override
              public void onError(Throwable e) {
                AppLog.e(TAG, "onError", e);
              }

              @Override
              public void onNext(RecommandAppReply data) {
                if (data != null) {
                  List<RecommandAppInfo> objectlists = data.getObjectlists();
                  if (mView != null) {
                    ((RecommandContract.View) mView).setAppInfoList(objectlists);
                  }
                }
              }
            });
  }

  /** 获取被观察者 */
  private Observable<RecommandAppReply> getObservable(final int num) {
    // Each subscription performs its own blocking GET and fastjson parse. An empty body or a parse
    // exception leaves reply null and ends in onError; otherwise exactly one reply is emitted,
    // followed by onCompleted.
    return Observable.create(
        new Observable.OnSubscribe<RecommandAppReply>() {
          @Override
          public void call(Subscriber<? super RecommandAppReply> subscriber) {
            String url = "http://www.wanandroid.com/tools/mockapi/2687/store-try";
            String result = HttpHandler.httpGetString(url, "UTF-8", false);
            AppLog.d(TAG, "result = " + result);
            RecommandAppReply reply = null;
            if (!TextUtils.isEmpty(result)) {
              try {
                reply = JSON.parseObject(result, RecommandAppReply.class);
              } catch (Exception e) {
                AppLog.e(TAG, "json error", e);
              }
            }
            if (reply != null) {
              subscriber.onNext(reply);
              subscriber.onCompleted();
            } else {
              subscriber.onError(new Exception("get recommand apps fail"));
            }
          }
        });
  }
}
