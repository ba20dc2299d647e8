/*
 * Defines one recommendation page's view and presenter: the presenter fetches by page number, and
 * the view receives either recommended items or a full app list reply.
 */
package com.zalmevik.hiphone.base.ui.recommand;

import com.zalmevik.appstore.sdk.bean.mobile.MobileAppListReply;
import com.zalmevik.hiphone.base.bean.RecommandAppInfo;
import com.zalmevik.hiphone.base.ui.base.BaseContract;

import java.util.List;

interface RecommandContract {

  /** Recommand View Contract */
  interface View extends BaseContract.IBaseView {
    void setAppInfoList(List<RecommandAppInfo> list);

    void setAppInfos(MobileAppListReply mobileAppListReply);
  }

  /** Presenter Contract */
  interface Presenter extends BaseContract.IBasePresenter<View> {
    void getData(int page);
  }
}
