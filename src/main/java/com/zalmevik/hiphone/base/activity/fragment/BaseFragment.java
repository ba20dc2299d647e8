/*
 * Abstract base for the app's fragments. Subclasses must implement visibility, reload, touch and
 * no-network hooks. Once a subclass's view exists, onViewCreated adjusts the shared no-result
 * artwork and the text colors. When HiAppBaseStore.isInk202N is set, it looks up two optional
 * image views by id, picks the A7, color-screen or default drawable according to ResourceManager,
 * and runs the ink text-color processing over the whole view tree.
 */
package com.zalmevik.hiphone.base.activity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.view.MotionEvent;
import android.view.View;

import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.util.UtilTools;

public abstract class BaseFragment extends Fragment {
    /**
     * 设置是否显示
     * */
    public abstract void setVisiable(boolean isShow);

    /**
     * 重新加载页面数据
     * */
    public abstract void reloadNet();

    /**
     * 处理触摸事件
     */
    public abstract boolean onTouch(MotionEvent event);

    /*
    * 没有网络的时候的处理
    * */
    public abstract void notHaveNet();
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // This runs only when the ink flag is set. If a layout lacks one of the image ids, that
        // image is skipped, so subclasses do not need to include both.
        if (view != null && HiAppBaseStore.isInk202N) {
            AppCompatImageView noResultImg = (AppCompatImageView) view.findViewById(R.id.no_result_img);
            if (noResultImg != null) {
                // A7 style is checked before color screen, so if both were true the A7 drawable
                // would be used.
                if (ResourceManager.getInstance().isInkA7Style()) {
                    noResultImg.setImageResource(R.drawable.ic_elink_svg_search_no_result_a7);
                } else if (ResourceManager.getInstance().isInkColorScreen()) {
                    noResultImg.setImageResource(R.drawable.ic_elink_svg_search_no_result_color);
                } else {
                    noResultImg.setImageResource(R.drawable.ic_elink_svg_search_no_result);
                }
            }
            AppCompatImageView noResultImgBottom = (AppCompatImageView) view.findViewById(R.id.no_result_img_bottom);
            if (noResultImgBottom != null) {
                if (ResourceManager.getInstance().isInkA7Style()) {
                    noResultImgBottom.setImageResource(R.drawable.ic_elink_svg_search_no_result_a7);
                } else if (ResourceManager.getInstance().isInkColorScreen()) {
                    noResultImgBottom.setImageResource(R.drawable.ic_elink_svg_search_no_result_color);
                } else {
                    noResultImgBottom.setImageResource(R.drawable.ic_elink_svg_search_no_result);
                }
            }
            // It is applied to the root view so the processing covers the subclass's whole layout.
            UtilTools.processInkTextColorByView(view);
        }
        // The default Fragment behavior runs only after the artwork and colors are set.
        super.onViewCreated(view, savedInstanceState);
    }
}
