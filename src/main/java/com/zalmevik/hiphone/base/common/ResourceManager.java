/*
 * Picks drawables, text colors, text sizes and layout sizes for views based on the kind of screen
 * the device reports: a normal display, a black ink screen or a color ink screen, optionally in
 * the A7 style. Callers get the single instance from getInstance. Its constructor runs once, asks
 * UtilTools about the device and fills the static screen flags. Every other method only reads
 * those flags, then either applies a resource to the view it is given or returns a resource id for
 * the caller to use. Where a method has an A7 branch it is tested first, then color ink, then
 * black ink, then the normal display. Colors and dimensions are resolved through the application
 * objects held in HiAppStore.mApp and HiAppBaseStore.mApp, so those must be set before any styling
 * call.
 */
package com.zalmevik.hiphone.base.common;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevik.cde.store.HiAppStore;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hitv.logging.HiLog;

public class ResourceManager {
    /**
     * True for a black ink screen. It is set when the device type is "2", or when the type is
     * neither "2" nor "3" and UtilTools.isInk202N reports true. The constructor never sets it
     * together with INK_COLOR.
     */
    private static boolean INK_BLACK;
    /**
     * True only when the device type is exactly "3"; no other path in the constructor sets it.
     */
    private static boolean INK_COLOR;
    /**
     * Set only when one of the ink flags is already on and the reported UI style equals "V1.0".
     * Because it always comes with an ink flag, methods test it before INK_COLOR and INK_BLACK so
     * that it overrides them. Methods without an A7 branch fall through to the device's ink
     * branch.
     */
    private static boolean INK_A7_STYLE;
    /**
     * Starts true, so a normal display is the default. The constructor clears it once either ink
     * flag is set, which makes it false exactly when INK_BLACK or INK_COLOR is true.
     */
    private static boolean TRUE_COLOR = true;

    /**
     * Lazily created single instance. The flags above are static but only the private constructor
     * writes them. They keep their defaults until the first getInstance call, and no instance
     * method can run before that call.
     */
    private static ResourceManager sResourceManager;
    /**
     * Reflects INK_BLACK only, so a color ink device answers false here. isNotInkScreen returning
     * false is what covers both kinds of ink screen.
     */
    public boolean isInkScreen(){
        return INK_BLACK;
    }

    public boolean isInkColorScreen(){
        return INK_COLOR;
    }

    /**
     * Returns TRUE_COLOR, which is false on every ink screen, black or color, with or without A7
     * style.
     */
    public boolean isNotInkScreen(){
        return TRUE_COLOR;
    }

    /**
     * Can only be true on an ink screen, because the constructor reads the style only inside the
     * ink check.
     */
    public boolean isInkA7Style(){
        return INK_A7_STYLE;
    }

    /**
     * Derives all four flags from two UtilTools queries. The UI style is only fetched and logged
     * on ink devices, so a normal display never reads it and keeps INK_A7_STYLE false.
     */
    private ResourceManager() {
        String devType = UtilTools.getInkDeviceType();
        // The literal is the receiver of equals, so a null device type matches neither "2" nor
        // "3". Such a type reaches the isInk202N fallback instead of throwing.
        if ("2".equals(devType)) {
            INK_BLACK = true;
        } else if ("3".equals(devType)) {
            INK_COLOR = true;
        } else {
            // Fallback for any other device type: INK_BLACK takes whatever isInk202N returns, and
            // INK_COLOR stays false.
            INK_BLACK = UtilTools.isInk202N();
        }
        // Worked example: type "3" with style "V1.0" ends with INK_COLOR and INK_A7_STYLE true and
        // TRUE_COLOR false. The same type with any other style leaves INK_A7_STYLE false. Type "5"
        // with isInk202N false leaves all ink flags false and TRUE_COLOR true.
        if(INK_COLOR || INK_BLACK){
            TRUE_COLOR = false;
            String style = UtilTools.getInkUIStyle();
            HiLog.d("InkUIStyle style:"+style);
            // Compared against the literal, so a null style simply leaves INK_A7_STYLE false.
            if("V1.0".equals(style)){
                INK_A7_STYLE = true;
            }
        }
    }

    /**
     * Creates the instance on first use, which is also the moment the static flags get their
     * device values. Later calls return the same object, and the flags are not recomputed.
     */
    public static ResourceManager getInstance() {
        if (sResourceManager == null) {
            sResourceManager = new ResourceManager();
        }
        return sResourceManager;
    }

    /**
     * Chooses the button background id. It applies the id when a view is given and returns it
     * either way, so passing null only looks the id up. Example: on a black ink device without A7
     * style the result is the black selector; on a normal display it stays the blue selector
     * assigned first.
     */
    public int setBtnBgNormalBlue(View styles) {
        int backgroundResource = R.drawable.btn_vision7_normal_blue_selector;
        // A7 comes first because A7 devices also carry INK_COLOR or INK_BLACK. Testing those first
        // would give A7 devices the plain ink selector instead.
        if(INK_A7_STYLE){
            backgroundResource = R.drawable.elink_btn_vision7_normal_black_selector_a7;
        }else if(INK_COLOR){
            backgroundResource = R.drawable.elink_btn_vision7_normal_color_selector;
        }else if(INK_BLACK){
            backgroundResource = R.drawable.elink_btn_vision7_normal_black_selector;
        }
        if (styles != null) {
            styles.setBackgroundResource(backgroundResource);
        }
        return backgroundResource;
    }

    /**
     * Same ink choices as setBtnBgNormalBlue, including null tolerance and the returned id; only
     * the normal display keeps the red selector instead of the blue one.
     */
    public int setBtnBgNormalRed(View styles) {
        int backgroundResource = R.drawable.btn_vision7_normal_red_selector;
        if(INK_A7_STYLE){
            backgroundResource = R.drawable.elink_btn_vision7_normal_black_selector_a7;
        }else if(INK_COLOR){
            backgroundResource = R.drawable.elink_btn_vision7_normal_color_selector;
        }else if(INK_BLACK){
            backgroundResource = R.drawable.elink_btn_vision7_normal_black_selector;
        }
        if (styles != null) {
            styles.setBackgroundResource(backgroundResource);
        }
        return backgroundResource;
    }

    /**
     * Unlike the int-returning variants, this calls the view in every branch, so the view must be
     * non-null. The ink branches match setBtnBgNormalBlue; the normal display gets
     * shape_button_vision7 instead of a selector.
     */
    public void setBtnBgFillBlue(View styles) {
        if(INK_A7_STYLE){
            styles.setBackgroundResource(R.drawable.elink_btn_vision7_normal_black_selector_a7);
        }else if(INK_COLOR){
            styles.setBackgroundResource(R.drawable.elink_btn_vision7_normal_color_selector);
        }else if(INK_BLACK){
            styles.setBackgroundResource(R.drawable.elink_btn_vision7_normal_black_selector);
        }else{
            styles.setBackgroundResource(R.drawable.shape_button_vision7);
        }
    }

    /**
     * On ink screens this sets both the background and the text color: black for A7 and black ink,
     * elink_color_0000ff for color ink. The normal display branch changes only the background and
     * keeps whatever text color the layout gave the button.
     */
    public void setBtnBgNormalFillBlue(Button btn) {
        if(INK_A7_STYLE){
            btn.setBackgroundResource(R.drawable.elink_btn_vision7_normal_black_selector_a7);
            btn.setTextColor(HiAppStore.mApp.getResources().getColor(R.color.black));
        }else if(INK_COLOR){
            btn.setBackgroundResource(R.drawable.elink_btn_vision7_normal_color_selector);
            btn.setTextColor(HiAppStore.mApp.getResources().getColor(R.color.elink_color_0000ff));
        }else if(INK_BLACK){
            btn.setBackgroundResource(R.drawable.elink_btn_vision7_normal_black_selector);
            btn.setTextColor(HiAppStore.mApp.getResources().getColor(R.color.black));
        }else{
            btn.setBackgroundResource(R.drawable.btn_normal_blue_selector);
        }
    }

    /**
     * Ink branches are identical to setBtnBgNormalFillBlue, background and text color alike. Only
     * the normal display background differs, using fragment_uninstall_bottom_btn_selector.
     */
    public void setBtnBgNormalStrokeBlue(Button btn) {
        if(INK_A7_STYLE){
            btn.setBackgroundResource(R.drawable.elink_btn_vision7_normal_black_selector_a7);
            btn.setTextColor(HiAppStore.mApp.getResources().getColor(R.color.black));
        }else if(INK_COLOR){
            btn.setBackgroundResource(R.drawable.elink_btn_vision7_normal_color_selector);
            btn.setTextColor(HiAppStore.mApp.getResources().getColor(R.color.elink_color_0000ff));
        }else if(INK_BLACK){
            btn.setBackgroundResource(R.drawable.elink_btn_vision7_normal_black_selector);
            btn.setTextColor(HiAppStore.mApp.getResources().getColor(R.color.black));
        }else{
            btn.setBackgroundResource(R.drawable.fragment_uninstall_bottom_btn_selector);
        }
    }

    /**
     * A7 and black ink use white jump selectors with black text, while color ink shares the
     * general color selector with elink_color_0000ff text. The normal display gets jump_strat and
     * no text color change.
     */
    public void setBtnStartPageJump(Button btn){
        if(INK_A7_STYLE){
            btn.setBackgroundResource(R.drawable.elink_btn_vision7_normal_white_jump_selector_a7);
            btn.setTextColor(HiAppStore.mApp.getResources().getColor(R.color.black));
        }else if(INK_COLOR){
            btn.setBackgroundResource(R.drawable.elink_btn_vision7_normal_color_selector);
            btn.setTextColor(HiAppStore.mApp.getResources().getColor(R.color.elink_color_0000ff));
        }else if(INK_BLACK){
            btn.setBackgroundResource(R.drawable.elink_btn_vision7_normal_white_selector);
            btn.setTextColor(HiAppStore.mApp.getResources().getColor(R.color.black));
        }else{
            btn.setBackgroundResource(R.drawable.jump_strat);
        }
    }

    /**
     * Uses the same three ink selectors as the button methods above. On a normal display the view
     * gets the layout_search_hot_word_shape background.
     */
    public void setTextBgFill(View styles) {
        if(INK_A7_STYLE){
            styles.setBackgroundResource(R.drawable.elink_btn_vision7_normal_black_selector_a7);
        }else if(INK_COLOR){
            styles.setBackgroundResource(R.drawable.elink_btn_vision7_normal_color_selector);
        }else if(INK_BLACK){
            styles.setBackgroundResource(R.drawable.elink_btn_vision7_normal_black_selector);
        }else{
            styles.setBackgroundResource(R.drawable.layout_search_hot_word_shape);
        }
    }

    /**
     * Has no A7 branch, and the color and black branches apply the same drawable, so every ink
     * screen ends up with elink_ll_prize_shape.
     */
    public void setGiftShapeBg(View view){
        if(INK_COLOR){
            view.setBackgroundResource(R.drawable.elink_ll_prize_shape);
        }else if(INK_BLACK){
            view.setBackgroundResource(R.drawable.elink_ll_prize_shape);
        }else{
            view.setBackgroundResource(R.drawable.ll_prize_shape);
        }
    }

    /**
     * The A7 and normal display branches both clear the background and set a text size, demen_14
     * for A7 and demen_16 otherwise. The plain ink branches set a radio-button background and
     * leave the text size from the layout.
     */
    public void setBtnTabBgLeft(Button mBtnTabLeft) {
        if(INK_A7_STYLE){
            // A resource id of 0 removes the background entirely rather than selecting a drawable.
            mBtnTabLeft.setBackgroundResource(0);
            // getDimensionPixelSize already converts the dimension to whole pixels. The size is
            // therefore passed in COMPLEX_UNIT_PX so it is not scaled a second time, as the
            // default sp unit of setTextSize would do.
            mBtnTabLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX,HiAppBaseStore.mApp.getResources().getDimensionPixelSize(R.dimen.demen_14));
        }else if(INK_COLOR){
            mBtnTabLeft.setBackgroundResource(R.drawable.elink_radiobutton_background_left_color);
        }else if(INK_BLACK){
            mBtnTabLeft.setBackgroundResource(R.drawable.elink_radiobutton_background_left);
        } else {
            mBtnTabLeft.setBackgroundResource(0);
            mBtnTabLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX,HiAppBaseStore.mApp.getResources().getDimensionPixelSize(R.dimen.demen_16));
        }
    }

    /**
     * Acts only in A7 style; on every other screen the button keeps its background and animator
     * untouched.
     */
    public void setBtnBottomLineStyle(Button mBtnTabLeft) {
        if(INK_A7_STYLE){
            mBtnTabLeft.setBackgroundResource(0);
            // setStateListAnimator exists only from API 21, so the guard keeps older devices from
            // calling it. Passing null drops the state-driven animation of the button, such as the
            // raised press effect of material buttons.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                mBtnTabLeft.setStateListAnimator(null);
            }
        }
    }

    /**
     * Mirrors setBtnTabBgLeft with the center drawables: A7 and the normal display clear the
     * background and set demen_14 or demen_16 as the pixel text size.
     */
    public void setBtnTabBgCenter(Button mBtnTabCenter) {
        if(INK_A7_STYLE){
            mBtnTabCenter.setBackgroundResource(0);
            mBtnTabCenter.setTextSize(TypedValue.COMPLEX_UNIT_PX,HiAppBaseStore.mApp.getResources().getDimensionPixelSize(R.dimen.demen_14));
        }else if(INK_COLOR){
            mBtnTabCenter.setBackgroundResource(R.drawable.elink_radiobutton_background_center_1_color);
        }else if(INK_BLACK){
            mBtnTabCenter.setBackgroundResource(R.drawable.elink_radiobutton_background_center_1);
        } else {
            mBtnTabCenter.setBackgroundResource(0);
            mBtnTabCenter.setTextSize(TypedValue.COMPLEX_UNIT_PX,HiAppBaseStore.mApp.getResources().getDimensionPixelSize(R.dimen.demen_16));
        }
    }

    /**
     * Mirrors setBtnTabBgLeft with the right-hand drawables, so the three tab methods together
     * style a left, center and right segment.
     */
    public void setBtnTabBgRight(Button mBtnTabRight) {
        if(INK_A7_STYLE){
            mBtnTabRight.setBackgroundResource(0);
            mBtnTabRight.setTextSize(TypedValue.COMPLEX_UNIT_PX,HiAppBaseStore.mApp.getResources().getDimensionPixelSize(R.dimen.demen_14));
        }else if(INK_COLOR){
            mBtnTabRight.setBackgroundResource(R.drawable.elink_radiobutton_background_right_color);
        }else if(INK_BLACK){
            mBtnTabRight.setBackgroundResource(R.drawable.elink_radiobutton_background_right);
        } else {
            mBtnTabRight.setBackgroundResource(0);
            mBtnTabRight.setTextSize(TypedValue.COMPLEX_UNIT_PX,HiAppBaseStore.mApp.getResources().getDimensionPixelSize(R.dimen.demen_16));
        }
    }

    /**
     * Color and black ink share one comment icon; only A7 and the normal display get their own
     * drawables.
     */
    public void setBottomCommentIcon(ImageView imageView){
        if(INK_A7_STYLE){
            imageView.setImageResource(R.drawable.ic_elink_svg_comment_icon_a7);
        }else if(INK_COLOR){
            imageView.setImageResource(R.drawable.ic_elink_svg_comment_icon);
        }else if(INK_BLACK){
            imageView.setImageResource(R.drawable.ic_elink_svg_comment_icon);
        }else{
            imageView.setImageResource(R.drawable.ic_svg_comment_icon_color);
        }
    }

    /**
     * Same shape as setBottomCommentIcon, but the A7 branch uses ic_elink_svg_comment_a7_1 instead
     * of the A7 comment icon.
     */
    public void setCommentListIcon(ImageView imageView){
        if(INK_A7_STYLE) {
            imageView.setImageResource(R.drawable.ic_elink_svg_comment_a7_1);
        } else if(INK_COLOR){
            imageView.setImageResource(R.drawable.ic_elink_svg_comment_icon);
        }else if(INK_BLACK){
            imageView.setImageResource(R.drawable.ic_elink_svg_comment_icon);
        }else {
            imageView.setImageResource(R.drawable.ic_svg_comment_icon_color);
        }
    }

    /**
     * Black ink reuses the A7 coupon icon, while color ink gets the plain one and the normal
     * display the color one. The shop, gift and task icons below follow the same pattern.
     */
    public void setMineCouponIcon(ImageView imageView){
        if(INK_A7_STYLE){
            imageView.setImageResource(R.drawable.ic_svg_mine_coupon_a7);
        }else if(INK_COLOR){
            imageView.setImageResource(R.drawable.ic_svg_mine_coupon);
        }else if(INK_BLACK){
            imageView.setImageResource(R.drawable.ic_svg_mine_coupon_a7);
        }else{
            imageView.setImageResource(R.drawable.ic_svg_mine_coupon_color);
        }
    }

    /**
     * Same mapping as setMineCouponIcon: black ink shares the A7 shop icon.
     */
    public void setMineShopIcon(ImageView imageView){
        if(INK_A7_STYLE){
            imageView.setImageResource(R.drawable.ic_svg_mine_shop_a7);
        }else if(INK_COLOR){
            imageView.setImageResource(R.drawable.ic_svg_mine_shop);
        }else if(INK_BLACK){
            imageView.setImageResource(R.drawable.ic_svg_mine_shop_a7);
        }else{
            imageView.setImageResource(R.drawable.ic_svg_mine_shop_color);
        }
    }

    /**
     * Same mapping as setMineCouponIcon: black ink shares the A7 gift icon.
     */
    public void setMineGiftIcon(ImageView imageView){
        if(INK_A7_STYLE){
            imageView.setImageResource(R.drawable.ic_svg_mine_gift_a7);
        }else if(INK_COLOR){
            imageView.setImageResource(R.drawable.ic_svg_mine_gift);
        }else if(INK_BLACK){
            imageView.setImageResource(R.drawable.ic_svg_mine_gift_a7);
        }else{
            imageView.setImageResource(R.drawable.ic_svg_mine_gift_color);
        }
    }

    /**
     * Same mapping as setMineCouponIcon: black ink shares the A7 task icon.
     */
    public void setMineTaskIcon(ImageView imageView){
        if(INK_A7_STYLE){
            imageView.setImageResource(R.drawable.ic_svg_mine_task_a7);
        }else if(INK_COLOR){
            imageView.setImageResource(R.drawable.ic_svg_mine_task);
        }else if(INK_BLACK){
            imageView.setImageResource(R.drawable.ic_svg_mine_task_a7);
        }else{
            imageView.setImageResource(R.drawable.ic_svg_mine_task_color);
        }
    }

    /**
     * Color and black ink share one unfavorite icon; the normal display gets
     * ic_svg_collction_color.
     */
    public void setBottomCollectionUnfavorite(ImageView imageView) {
        if(INK_A7_STYLE){
            imageView.setImageResource(R.drawable.ic_elink_svg_comment_unfavorite_a7);
        }else if(INK_COLOR){
            imageView.setImageResource(R.drawable.ic_elink_svg_comment_unfavorite);
        }else if(INK_BLACK){
            imageView.setImageResource(R.drawable.ic_elink_svg_comment_unfavorite);
        }else {
            imageView.setImageResource(R.drawable.ic_svg_collction_color);
        }
    }

    /**
     * The A7 and black ink branches apply unfavorite-named drawables, while color ink and the
     * normal display apply favorite-named ones.
     */
    public void setBottomCollectionFavorite(ImageView imageView) {
        if(INK_A7_STYLE){
            imageView.setImageResource(R.drawable.elink_comment_unfavorite_a7);
        }else if(INK_COLOR){
            imageView.setImageResource(R.drawable.ic_elink_comment_favorite_color);
        }else if(INK_BLACK){
            imageView.setImageResource(R.drawable.elink_comment_unfavorite);
        }else{
            imageView.setImageResource(R.drawable.ic_svg_comment_favorite_color);
        }
    }

    /**
     * Black ink shares the A7 gift icon; color ink uses the _color variant, and the normal display
     * uses the unsuffixed icon.
     */
    public void setGiftIcon(ImageView gift_icon) {
        if(INK_A7_STYLE) {
            gift_icon.setImageResource(R.drawable.ic_svg_gift_icon_a7);
        } else if(INK_COLOR){
            gift_icon.setImageResource(R.drawable.ic_svg_gift_icon_color);
        }else if(INK_BLACK){
            gift_icon.setImageResource(R.drawable.ic_svg_gift_icon_a7);
        }else{
            gift_icon.setImageResource(R.drawable.ic_svg_gift_icon);
        }
    }

    /**
     * Each of the four screen cases gets its own open-arrow icon.
     */
    public void setArrowOpenIcon(ImageView view) {
        if(INK_A7_STYLE){
            view.setImageResource(R.drawable.ic_elink_svg_arrow_open_a7);
        }else if(INK_COLOR){
            view.setImageResource(R.drawable.ic_elink_svg_arrow_open_color);
        }else if(INK_BLACK){
            view.setImageResource(R.drawable.ic_elink_svg_arrow_open);
        }else{
            view.setImageResource(R.drawable.ic_svg_arrow_open);
        }
    }

    /**
     * No A7 branch, so an A7 device gets the close arrow of its ink flag, even though
     * setArrowOpenIcon gives it an A7 open arrow.
     */
    public void setArrowCloseIcon(ImageView view) {
        if(INK_COLOR){
            view.setImageResource(R.drawable.ic_elink_svg_arrow_close_color);
        }else if(INK_BLACK){
            view.setImageResource(R.drawable.ic_elink_svg_arrow_close);
        }else{
            view.setImageResource(R.drawable.ic_svg_arrow_close);
        }
    }

    /**
     * No A7 branch, and both ink flags map to the same icon, so every ink screen shows
     * ic_elink_svg_right_flag.
     */
    public void setRightFlagIcon(ImageView mIvRightFlag) {
        if(INK_COLOR){
            mIvRightFlag.setImageResource(R.drawable.ic_elink_svg_right_flag);
        }else if(INK_BLACK){
            mIvRightFlag.setImageResource(R.drawable.ic_elink_svg_right_flag);
        }else{
            mIvRightFlag.setImageResource(R.drawable.ic_svg_right_flag);
        }
    }

    /**
     * The normal display gets an elink-prefixed _color sort icon; color and black ink share the
     * plain elink sort icon.
     */
    public void setRightSortIcon(ImageView mIvSort) {
        if(INK_A7_STYLE){
            mIvSort.setImageResource(R.drawable.ic_elink_svg_uninstall_sort_a7);
        }else if(INK_COLOR){
            mIvSort.setImageResource(R.drawable.ic_elink_svg_uninstall_sort);
        }else if(INK_BLACK){
            mIvSort.setImageResource(R.drawable.ic_elink_svg_uninstall_sort);
        }else{
            mIvSort.setImageResource(R.drawable.ic_elink_svg_uninstall_sort_color);
        }
    }

    /**
     * Color and black ink share one batch icon, and A7 and the normal display each have their own.
     */
    public void setBatchIcon(ImageView mIvBatch) {
        if(INK_A7_STYLE){
            mIvBatch.setImageResource(R.drawable.ic_elink_svg_uninstall_batch_a7);
        }else if(INK_COLOR){
            mIvBatch.setImageResource(R.drawable.ic_elink_svg_uninstall_batch);
        }else if(INK_BLACK){
            mIvBatch.setImageResource(R.drawable.ic_elink_svg_uninstall_batch);
        }else{
            mIvBatch.setImageResource(R.drawable.ic_svg_uninstall_batch);
        }
    }

    /**
     * No else branch: on a normal display the view keeps the background from its layout.
     */
    public void setSearchBoxBg(View view) {
        if(INK_A7_STYLE){
            view.setBackgroundResource(R.drawable.elink_shape_search_a7);
        }else if(INK_COLOR){
            view.setBackgroundResource(R.drawable.elink_shape_search_color);
        }else if(INK_BLACK){
            view.setBackgroundResource(R.drawable.elink_search_box);
        }
    }

    /**
     * Returns an id without touching any view. With no A7 branch and one icon for both ink flags,
     * every ink screen gets the same unchecked star.
     */
    public int getRatingBarUncheck(){
        if(INK_COLOR){
            return R.drawable.ic_elink_svg_ratingbar_unchecked;
        }else if(INK_BLACK){
            return R.drawable.ic_elink_svg_ratingbar_unchecked;
        }
        return R.drawable.ic_svg_ratingbar_unchecked_color;
    }

    /**
     * Unlike the unchecked star, color and black ink get different checked icons; A7 devices
     * follow their ink flag.
     */
    public int getRatingBarChecked(){
        if(INK_COLOR){
            return R.drawable.ic_elink_svg_ratingbar_checked_color;
        }else if(INK_BLACK){
            return R.drawable.ic_elink_svg_ratingbar_checked;
        }
        return R.drawable.ic_svg_ratingbar_checked_color;
    }

    /**
     * Same three-way choice as getRatingBarChecked, for the half-filled star.
     */
    public int getRatingBarHalfChecked(){
        if(INK_COLOR){
            return R.drawable.ic_elink_svg_ratingbar_half_color;
        }else if(INK_BLACK){
            return R.drawable.ic_elink_svg_ratingbar_half;
        }
        return R.drawable.ic_svg_ratingbar_half;
    }

    /**
     * Loads the drawable through ContextCompat with the caller's context rather than the
     * application object. On API 21 and later, theme attributes in the drawable therefore resolve
     * against that context's theme.
     */
    public void setProgressbarDrawable(Context mContext, ProgressBar pb_progress) {
        if(INK_A7_STYLE){
            pb_progress.setProgressDrawable(ContextCompat.getDrawable(mContext,R.drawable.elink_progressbar_drawable_list_btn_a7));
        }else if(INK_COLOR){
            pb_progress.setProgressDrawable(ContextCompat.getDrawable(mContext,R.drawable.elink_progressbar_drawable_list_btn_color));
        }else if(INK_BLACK) {
            pb_progress.setProgressDrawable(ContextCompat.getDrawable(mContext,R.drawable.elink_progressbar_drawable_list_btn));
        }else{
            pb_progress.setProgressDrawable(ContextCompat.getDrawable(mContext,R.drawable.progressbar_drawable_list_btn));
        }
    }

    /**
     * The eight main tab getters form normal/press pairs for topic, category, sort and my. Each
     * normal id uses one icon for both color and black ink, while each pressed id differs between
     * them.
     */
    public int getMainTabTopicNormal() {
        if(INK_A7_STYLE){
            return R.drawable.ic_elink_main_tab_topic_unchecked_a7;
        }else if(INK_COLOR){
            return R.drawable.ic_elink_main_tab_topic_unchecked;
        }else if(INK_BLACK) {
            return R.drawable.ic_elink_main_tab_topic_unchecked;
        }else {
            return R.drawable.ic_main_tab_topic_unchecked_color;
        }
    }

    /**
     * Pressed counterpart of getMainTabTopicNormal: color ink gets its own _color checked icon
     * here.
     */
    public int getMainTabTopicPress() {
        if(INK_A7_STYLE){
            return R.drawable.ic_elink_main_tab_topic_checked_a7;
        }else if(INK_COLOR){
            return R.drawable.ic_elink_main_tab_topic_checked_color;
        }else if(INK_BLACK){
            return R.drawable.ic_elink_main_tab_topic_checked;
        }else {
            return R.drawable.ic_main_tab_topic_checked_color;
        }
    }

    /**
     * Same pattern as the topic pair: the unchecked category icon is shared by both ink flags.
     */
    public int getMainTabCategoryNormal() {
        if(INK_A7_STYLE){
            return R.drawable.ic_elink_main_tab_category_unchecked_a7;
        }else if(INK_COLOR){
            return R.drawable.ic_elink_main_tab_category_unchecked;
        }else if(INK_BLACK){
            return R.drawable.ic_elink_main_tab_category_unchecked;
        }else{
            return R.drawable.ic_main_tab_category_unchecked_color;
        }
    }

    /**
     * Pressed counterpart of getMainTabCategoryNormal, with separate color and black ink icons.
     */
    public int getMainTabCategoryPress() {
        if(INK_A7_STYLE){
            return R.drawable.ic_elink_main_tab_category_checked_a7;
        }else if(INK_COLOR){
            return R.drawable.ic_elink_main_tab_category_checked_color;
        }else if(INK_BLACK){
            return R.drawable.ic_elink_main_tab_category_checked;
        }else {
            return R.drawable.ic_main_tab_category_checked_color;
        }
    }

    /**
     * Unchecked sort tab icon: one drawable for both ink flags, a separate one for A7 and one for
     * the normal display.
     */
    public int getMainTabSortNormal() {
        if(INK_A7_STYLE){
            return R.drawable.ic_elink_main_tab_sort_unchecked_a7;
        }else if(INK_COLOR){
            return R.drawable.ic_elink_main_tab_sort_unchecked;
        }else if(INK_BLACK) {
            return R.drawable.ic_elink_main_tab_sort_unchecked;
        }else {
            return R.drawable.ic_main_tab_sort_unchecked_color;
        }
    }

    /**
     * Pressed sort tab icon, with four distinct drawables for the four screen cases.
     */
    public int getMainTabSortPress() {
        if(INK_A7_STYLE){
            return R.drawable.ic_elink_main_tab_sort_checked_a7;
        }else if(INK_COLOR){
            return R.drawable.ic_elink_main_tab_sort_checked_color;
        }else if(INK_BLACK){
            return R.drawable.ic_elink_main_tab_sort_checked;
        }else {
            return R.drawable.ic_main_tab_sort_checked_color;
        }
    }

    /**
     * Unchecked my tab icon, following the same sharing as the other normal getters.
     */
    public int getMainTabMyNormal() {
        if(INK_A7_STYLE){
            return R.drawable.ic_elink_main_tab_my_unchecked_a7;
        }else if(INK_COLOR){
            return R.drawable.ic_elink_main_tab_my_unchecked;
        }else if(INK_BLACK) {
            return R.drawable.ic_elink_main_tab_my_unchecked;
        }else {
            return R.drawable.ic_main_tab_my_unchecked_color;
        }
    }

    /**
     * Pressed my tab icon, with four distinct drawables for the four screen cases.
     */
    public int getMainTabMyPress() {
        if(INK_A7_STYLE){
            return R.drawable.ic_elink_main_tab_my_checked_a7;
        }else if(INK_COLOR){
            return R.drawable.ic_elink_main_tab_my_checked_color;
        }else if(INK_BLACK){
            return R.drawable.ic_elink_main_tab_my_checked;
        }else {
            return R.drawable.ic_main_tab_my_checked_color;
        }
    }

    /**
     * Like setBtnBgNormalBlue, it tolerates a null view and returns the chosen check selector id,
     * with btn_check_selector as the normal display default.
     */
    public int setBtnBgCheckStatus(View styles) {
        int background = R.drawable.btn_check_selector;
        if(INK_A7_STYLE){
            background = R.drawable.elink_btn_check_selector_a7;
        }else if(INK_COLOR){
            background = R.drawable.elink_btn_check_selector_color;
        }else if(INK_BLACK){
            background = R.drawable.elink_btn_check_selector;
        }
        if (styles != null) {
            styles.setBackgroundResource(background);
        }
        return background;
    }

    /**
     * The A7 branch uses the _on_touch drawable, and color ink uses a differently named
     * button_check icon.
     */
    public void setBtnCheckOnIcon(ImageView imageView) {
        if(INK_A7_STYLE){
            imageView.setImageResource(R.drawable.ic_elink_btn_check_buttonless_on_touch);
        }else if(INK_COLOR){
            imageView.setImageResource(R.drawable.ic_elink_button_check_buttonless_on_color);
        }else if(INK_BLACK){
            imageView.setImageResource(R.drawable.ic_elink_btn_check_buttonless_on);
        }else{
            imageView.setImageResource(R.drawable.ic_svg_check_on_color);
        }
    }

    /**
     * Color ink and the normal display both get ic_svg_forum, while black ink reuses the A7 forum
     * icon.
     */
    public void setForumImageView(ImageView view){
        if(INK_A7_STYLE){
            view.setImageResource(R.drawable.ic_svg_forum_a7);
        }else if(INK_COLOR) {
            view.setImageResource(R.drawable.ic_svg_forum);
        }else if(INK_BLACK){
            view.setImageResource(R.drawable.ic_svg_forum_a7);
        }else {
            view.setImageResource(R.drawable.ic_svg_forum);
        }
    }

    /**
     * Picks the no-result illustration; each of the four screen cases has its own drawable.
     */
    public void setNoDateImageView(ImageView view){
        if(INK_A7_STYLE){
            view.setImageResource(R.drawable.ic_elink_svg_search_no_result_a7);
        }else if(INK_COLOR) {
            view.setImageResource(R.drawable.ic_elink_svg_search_no_result_color);
        }else if(INK_BLACK){
            view.setImageResource(R.drawable.ic_elink_svg_search_no_result);
        }else {
            view.setImageResource(R.drawable.svg_search_no_result);
        }
    }

    /**
     * Off-state counterpart of setBtnCheckOnIcon; the normal display default is
     * ic_check_off_color, without the svg prefix.
     */
    public void setBtnCheckOffIcon(ImageView imageView) {
        if(INK_A7_STYLE){
            imageView.setImageResource(R.drawable.ic_elink_btn_check_buttonless_off_a7);
        }else if(INK_COLOR){
            imageView.setImageResource(R.drawable.ic_elink_button_check_buttonless_off_color);
        }else if(INK_BLACK){
            imageView.setImageResource(R.drawable.ic_elink_btn_check_buttonless_off);
        }else{
            imageView.setImageResource(R.drawable.ic_check_off_color);
        }
    }

    /**
     * No A7 branch, and both ink flags share one right arrow, so any ink screen shows
     * ic_elink_svg_arrow_right_normal.
     */
    public void setArrowRightNormal(ImageView view) {
        if(INK_COLOR){
            view.setImageResource(R.drawable.ic_elink_svg_arrow_right_normal);
        }else if(INK_BLACK){
            view.setImageResource(R.drawable.ic_elink_svg_arrow_right_normal);
        }else{
            view.setImageResource(R.drawable.ic_svg_arrow_right_normal);
        }
    }

    /**
     * Text color is changed only on ink screens: white on the color circle, black on the black
     * one. The normal display branch changes just the background to ic_update_count.
     */
    public void setRankSortCircleShapeBg(TextView view){
        if(INK_COLOR){
            view.setTextColor(HiAppBaseStore.mApp.getResources().getColor(R.color.white));
            view.setBackgroundResource(R.drawable.ll_sort_circle_shape_color);
        }else if(INK_BLACK){
            view.setTextColor(HiAppBaseStore.mApp.getResources().getColor(R.color.black));
            view.setBackgroundResource(R.drawable.ll_sort_circle_shape);
        }else{
            view.setBackgroundResource(R.drawable.ic_update_count);
        }
    }

    /**
     * No else branch, so on a normal display the dialog keeps the background from its layout.
     */
    public void setCommonDialogShapeBg(View view) {
        if(INK_A7_STYLE) {
            view.setBackgroundResource(R.drawable.elink_dialog_shape_a7);
        }else if(INK_COLOR){
            view.setBackgroundResource(R.drawable.elink_dialog_shape_color);
        }else if(INK_BLACK){
            view.setBackgroundResource(R.drawable.elink_dialog_shape);
        }
    }

    /**
     * No A7 branch; A7 devices get the right-sort icon of their ink flag.
     */
    public void setUninstallSortRightIcon(ImageView imageView) {
        if(INK_COLOR){
            imageView.setImageResource(R.drawable.ic_elink_svg_uninstall_sort_right_color);
        }else if(INK_BLACK){
            imageView.setImageResource(R.drawable.ic_elink_svg_uninstall_sort_right);
        }else{
            imageView.setImageResource(R.drawable.ic_svg_uninstall_sort_right);
        }
    }

    /**
     * No A7 branch, so A7 devices take the color or black ink icon. The normal display default
     * uses an elink-prefixed drawable named praise rather than praise_ed.
     */
    public void setListPraiseEdIcon(ImageView imageView) {
        if(INK_COLOR){
            imageView.setImageResource(R.drawable.ic_elink_svg_icon_list_praise_ed_color);
        }else if(INK_BLACK){
            imageView.setImageResource(R.drawable.ic_elink_svg_icon_list_praise_ed);
        }else{
            imageView.setImageResource(R.drawable.ic_elink_svg_icon_list_praise_color);
        }
    }

    /**
     * Unpressed praise icon: color and black ink share one drawable, and A7 has its own.
     */
    public void setListPraiseNoIcon(ImageView imageView) {
        if(INK_A7_STYLE){
            imageView.setImageResource(R.drawable.ic_elink_svg_icon_list_praise_no_a7);
        }else if(INK_COLOR){
            imageView.setImageResource(R.drawable.ic_elink_svg_icon_list_praise_no);
        }else if(INK_BLACK) {
            imageView.setImageResource(R.drawable.ic_elink_svg_icon_list_praise_no);
        }else{
            imageView.setImageResource(R.drawable.ic_svg_icon_list_praise_no_color);
        }
    }

    /**
     * Ink screens get the same icons as setListPraiseNoIcon, while the normal display gets the
     * praise_ed color icon. The result therefore depends on the screen type as well as the method.
     */
    public void setListPraiseEdOrNoIcon(ImageView imageView) {
        if(INK_A7_STYLE){
            imageView.setImageResource(R.drawable.ic_elink_svg_icon_list_praise_no_a7);
        }else if(INK_COLOR){
            imageView.setImageResource(R.drawable.ic_elink_svg_icon_list_praise_no);
        }else if(INK_BLACK) {
            imageView.setImageResource(R.drawable.ic_elink_svg_icon_list_praise_no);
        }else{
            imageView.setImageResource(R.drawable.ic_elink_svg_icon_list_praise_ed_color);
        }
    }

    /**
     * Color and black ink share one delete icon; the normal display uses ic_svg_delete.
     */
    public void setListDelIcon(ImageView imageView) {
        if(INK_A7_STYLE){
            imageView.setImageResource(R.drawable.ic_elink_list_del_a7);
        }else if(INK_COLOR){
            imageView.setImageResource(R.drawable.ic_elink_list_del);
        }else if(INK_BLACK){
            imageView.setImageResource(R.drawable.ic_elink_list_del);
        }else{
            imageView.setImageResource(R.drawable.ic_svg_delete);
        }
    }

    /**
     * Ink branches set black text, or white text on the color ink background. The normal display
     * keeps its text color and only gets svg_banner_new as background.
     */
    public void setTvCornerFlagBlue(TextView view){
        if(INK_A7_STYLE){
            view.setBackgroundResource(R.drawable.ic_elink_svg_corner_flag_a7);
            view.setTextColor(HiAppStore.mApp.getResources().getColor(R.color.black));
        }else if(INK_COLOR){
            view.setBackgroundResource(R.drawable.ic_elink_svg_banner_new_color);
            view.setTextColor(HiAppBaseStore.mApp.getResources().getColor(R.color.white));
        }else if(INK_BLACK){
            view.setBackgroundResource(R.drawable.ic_elink_svg_corner_flag);
            view.setTextColor(HiAppStore.mApp.getResources().getColor(R.color.black));
        }else{
            view.setBackgroundResource(R.drawable.svg_banner_new);
        }

    }

    /**
     * No A7 branch. Black ink uses the generic corner flag with black text, so the red, green and
     * yellow flags look alike on black ink screens.
     */
    public void setTvCornerFlagRed(TextView view){
        if(INK_COLOR){
            view.setBackgroundResource(R.drawable.ic_elink_svg_banner_hot_color);
            view.setTextColor(HiAppBaseStore.mApp.getResources().getColor(R.color.white));
        }else if(INK_BLACK){
            view.setBackgroundResource(R.drawable.ic_elink_svg_corner_flag);
            view.setTextColor(HiAppStore.mApp.getResources().getColor(R.color.black));
        }else{
            view.setBackgroundResource(R.drawable.svg_banner_hot);
        }
    }

    /**
     * Color ink gets the _first_color banner with white text; black ink gets the shared corner
     * flag with black text.
     */
    public void setTvCornerFlagGreen(TextView view){
        if(INK_COLOR){
            view.setBackgroundResource(R.drawable.ic_elink_svg_banner_first_color);
            view.setTextColor(HiAppBaseStore.mApp.getResources().getColor(R.color.white));
        }else if(INK_BLACK){
            view.setBackgroundResource(R.drawable.ic_elink_svg_corner_flag);
            view.setTextColor(HiAppStore.mApp.getResources().getColor(R.color.black));
        }else{
            view.setBackgroundResource(R.drawable.svg_banner_first);
        }
    }

    /**
     * Both ink branches give identical results: the plain corner flag with black text. Only the
     * normal display gets svg_banner_gift.
     */
    public void setTvCornerFlagYellow(TextView view){
        if(INK_COLOR){
            view.setBackgroundResource(R.drawable.ic_elink_svg_corner_flag);
            view.setTextColor(HiAppBaseStore.mApp.getResources().getColor(R.color.black));
        }else if(INK_BLACK){
            view.setBackgroundResource(R.drawable.ic_elink_svg_corner_flag);
            view.setTextColor(HiAppStore.mApp.getResources().getColor(R.color.black));
        }else{
            view.setBackgroundResource(R.drawable.svg_banner_gift);
        }
    }

    /**
     * Black ink falls back to the shared elink_vision7_normal_shape with black text, as do the
     * red, blue and yellow shape methods.
     */
    public void setTvNormalShapeGreen(TextView view){
        if(INK_COLOR){
            view.setBackgroundResource(R.drawable.ic_elink_svg_list_first_color);
            view.setTextColor(HiAppBaseStore.mApp.getResources().getColor(R.color.white));
        }else if(INK_BLACK){
            view.setBackgroundResource(R.drawable.elink_vision7_normal_shape);
            view.setTextColor(HiAppStore.mApp.getResources().getColor(R.color.black));
        }else{
            view.setBackgroundResource(R.drawable.svg_list_first);
        }
    }

    /**
     * Color ink gets the _hot_color list shape with white text; the normal display uses
     * svg_list_hot.
     */
    public void setTvNormalShapeRed(TextView view){
        if(INK_COLOR){
            view.setBackgroundResource(R.drawable.ic_elink_svg_list_hot_color);
            view.setTextColor(HiAppBaseStore.mApp.getResources().getColor(R.color.white));
        }else if(INK_BLACK){
            view.setBackgroundResource(R.drawable.elink_vision7_normal_shape);
            view.setTextColor(HiAppStore.mApp.getResources().getColor(R.color.black));
        }else{
            view.setBackgroundResource(R.drawable.svg_list_hot);
        }
    }

    /**
     * Color ink gets the _new_color list shape with white text; the normal display uses
     * svg_list_new.
     */
    public void setTvNormalShapeBlue(TextView view){
        if(INK_COLOR){
            view.setBackgroundResource(R.drawable.ic_elink_svg_list_new_color);
            view.setTextColor(HiAppBaseStore.mApp.getResources().getColor(R.color.white));
        }else if(INK_BLACK){
            view.setBackgroundResource(R.drawable.elink_vision7_normal_shape);
            view.setTextColor(HiAppStore.mApp.getResources().getColor(R.color.black));
        }else{
            view.setBackgroundResource(R.drawable.svg_list_new);
        }
    }

    /**
     * Both ink branches apply the same shape and black text; only the normal display gets
     * svg_list_gift.
     */
    public void setTvNormalShapeYellow(TextView view){
        if(INK_COLOR){
            view.setBackgroundResource(R.drawable.elink_vision7_normal_shape);
            view.setTextColor(HiAppBaseStore.mApp.getResources().getColor(R.color.black));
        }else if(INK_BLACK){
            view.setBackgroundResource(R.drawable.elink_vision7_normal_shape);
            view.setTextColor(HiAppStore.mApp.getResources().getColor(R.color.black));
        }else{
            view.setBackgroundResource(R.drawable.svg_list_gift);
        }
    }

    /**
     * Ink screens of either kind share elink_h_out_select. The padding is reapplied on every
     * screen type.
     */
    public void setTvLeftSelectBg(TextView view) {
        if(INK_COLOR){
            view.setBackgroundResource(R.drawable.elink_h_out_select);
        }else if(INK_BLACK){
            view.setBackgroundResource(R.drawable.elink_h_out_select);
        }else{
            view.setBackgroundResource(R.drawable.h_out_select);
        }
        // Set after the background because setBackgroundResource can replace the view's padding
        // with the drawable's own padding; reversing the order could lose the demen_10 padding.
        // getDimensionPixelOffset truncates the dimension to whole pixels.
        int pading = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_10);
        view.setPadding(pading,pading,pading,pading);
    }

    /**
     * Right-hand twin of setTvLeftSelectBg: the same order and padding, with the _1 drawables.
     */
    public void setTvRightSelectBg(TextView view){
        if(INK_COLOR){
            view.setBackgroundResource(R.drawable.elink_h_out_select_1);
        }else if(INK_BLACK){
            view.setBackgroundResource(R.drawable.elink_h_out_select_1);
        }else{
            view.setBackgroundResource(R.drawable.h_out_select_1);
        }
        int pading = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_10);
        view.setPadding(pading,pading,pading,pading);
    }

    /**
     * No A7 branch, and both ink flags use elink_point_background_new, so any ink screen gets that
     * dot.
     */
    public void setPointRecoBgFill(View view) {
        if(INK_COLOR){
            view.setBackgroundResource(R.drawable.elink_point_background_new);
        }else if(INK_BLACK){
            view.setBackgroundResource(R.drawable.elink_point_background_new);
        }else{
            view.setBackgroundResource(R.drawable.point_background_reco);
        }
    }

    /**
     * Same as setPointRecoBgFill for the ink flags, but A7 gets its own dot and the normal display
     * uses point_background_new.
     */
    public void setPointNewBgFill(View view) {
        if(INK_A7_STYLE) {
            view.setBackgroundResource(R.drawable.elink_point_background_new_a7);
        }else if(INK_COLOR){
            view.setBackgroundResource(R.drawable.elink_point_background_new);
        }else if(INK_BLACK){
            view.setBackgroundResource(R.drawable.elink_point_background_new);
        }else{
            view.setBackgroundResource(R.drawable.point_background_new);
        }
    }

    /**
     * The A7 branch uses a drawable without the ic_elink prefix; the normal display reuses the
     * right arrow icon from setArrowRightNormal.
     */
    public void setNextPageImageView(ImageView view) {
        if(INK_A7_STYLE){
            view.setImageResource(R.drawable.svg_right_next_page_a7);
        }else if(INK_COLOR){
            view.setImageResource(R.drawable.ic_elink_svg_right_next_page);
        }else if(INK_BLACK){
            view.setImageResource(R.drawable.ic_elink_svg_right_next_page);
        }else{
            view.setImageResource(R.drawable.ic_svg_arrow_right_normal);
        }

    }

    /**
     * Black ink reuses the A7 selector, and color ink shares the normal display's selector. The
     * play button below follows the same pairing.
     */
    public void setFullScreenButton(ImageView view){
        if(INK_A7_STYLE) {
            view.setImageResource(R.drawable.dkplayer_selector_full_screen_button_a7);
        }else if(INK_COLOR){
            view.setImageResource(R.drawable.dkplayer_selector_full_screen_button);
        }else if(INK_BLACK){
            view.setImageResource(R.drawable.dkplayer_selector_full_screen_button_a7);
        }else{
            view.setImageResource(R.drawable.dkplayer_selector_full_screen_button);
        }
    }

    /**
     * Same pairing as setFullScreenButton: black ink with A7, color ink with the normal display.
     */
    public void setPalyButton(ImageView view){
        if(INK_A7_STYLE){
            view.setImageResource(R.drawable.dkplayer_selector_play_button_a7);
        }else if(INK_COLOR){
            view.setImageResource(R.drawable.dkplayer_selector_play_button);
        }else if(INK_BLACK){
            view.setImageResource(R.drawable.dkplayer_selector_play_button_a7);
        }else{
            view.setImageResource(R.drawable.dkplayer_selector_play_button);
        }
    }
    /**
     * Applies the sound selector as the background rather than the image source, unlike the play
     * and full screen buttons. Callers changing the image of this view will not replace it.
     */
    public void setMuteButton(ImageView view){
        if(INK_A7_STYLE){
            view.setBackgroundResource(R.drawable.dkplayer_selector_sound_button_a7);
        }else if(INK_COLOR){
            view.setBackgroundResource(R.drawable.dkplayer_selector_sound_button);
        }else if(INK_BLACK){
            view.setBackgroundResource(R.drawable.dkplayer_selector_sound_button_a7);
        }else{
            view.setBackgroundResource(R.drawable.dkplayer_selector_sound_button);
        }
    }

    /**
     * Each of the four screen cases gets its own contact-us icon.
     */
    public void setContactUsIcon(ImageView view) {
        if(INK_A7_STYLE){
            view.setImageResource(R.drawable.ic_elink_svg_icon_contact_us_a7);
        }else if(INK_COLOR){
            view.setImageResource(R.drawable.ic_elink_svg_icon_contact_us_color);
        }else if(INK_BLACK) {
            view.setImageResource(R.drawable.ic_elink_svg_icon_contact_us);
        }else{
            view.setImageResource(R.drawable.ic_svg_icon_contact_us);
        }
    }

    /**
     * Accepts any View but sets a text color only on TextView instances, Button included since it
     * extends TextView. Other views get just the background. With no else branch, a normal display
     * leaves the view unchanged.
     */
    public void setBtnNormalBgFill(View btn) {
        if(INK_A7_STYLE) {
            btn.setBackgroundResource(R.drawable.elink_btn_normal_selector_a7);
            int color = HiAppStore.mApp.getResources().getColor(R.color.black);
            // Black text for A7; the color ink branch below uses elink_color_0000ff, and the black
            // ink branch uses black again.
            if(btn instanceof Button){
                ((Button)btn).setTextColor(color);
            }else if(btn instanceof TextView) {
                ((TextView) btn).setTextColor(color);
            }
        }else if(INK_COLOR){
            btn.setBackgroundResource(R.drawable.elink_btn_normal_selector_color);
            int color = HiAppStore.mApp.getResources().getColor(R.color.elink_color_0000ff);
            if(btn instanceof Button){
                ((Button)btn).setTextColor(color);
            }else if(btn instanceof TextView){
                ((TextView)btn).setTextColor(color);
            }
        }else if(INK_BLACK){
            btn.setBackgroundResource(R.drawable.elink_btn_normal_selector);
            int color = HiAppStore.mApp.getResources().getColor(R.color.black);
            if(btn instanceof Button){
                ((Button)btn).setTextColor(color);
            }else if(btn instanceof TextView) {
                ((TextView) btn).setTextColor(color);
            }
        }
    }

    /**
     * Returns an id and touches no view. Example: isChecked false gives switch_bg_off_color on a
     * normal display, ic_elink_switch_bg_on on color ink, and also ic_elink_switch_bg_on on black
     * ink, where isChecked is not consulted.
     */
    public int setSwitchStatusBgFill(boolean isChecked) {
        // The normal display choice is assigned first; the ink branches only overwrite it, and A7
        // has no branch of its own.
        int drawId = isChecked ? R.drawable.switch_bg_on_color : R.drawable.switch_bg_off_color;
        if(INK_COLOR) {
            drawId = isChecked ? R.drawable.ic_elink_switch_bg_on_color : R.drawable.ic_elink_switch_bg_on;
        }else if(INK_BLACK){
            drawId = R.drawable.ic_elink_switch_bg_on;
        }
        return drawId;
    }

    /**
     * Example: isChecked true gives switch_thumb_on_color on a normal display,
     * ic_elink_switch_thumb_on_color on color ink and ic_elink_switch_thumb_on on black ink. When
     * false, both ink flags give ic_elink_switch_thumb_off.
     */
    public int setSwitchThumbOnBg(boolean isChecked) {
        int drawId = isChecked ? R.drawable.switch_thumb_on_color : R.drawable.switch_thumb_off_color;
        if(INK_COLOR){
            drawId = isChecked ? R.drawable.ic_elink_switch_thumb_on_color : R.drawable.ic_elink_switch_thumb_off;
        }else if(INK_BLACK){
            drawId = isChecked ? R.drawable.ic_elink_switch_thumb_on : R.drawable.ic_elink_switch_thumb_off;
        }
        return drawId;
    }

    /**
     * Returns the same id for either value of isChecked. Both ink flags map to
     * ic_elink_switch_thumb_on_disable, and the normal display maps to switch_thumb_on_disable.
     */
    public int setSwitchThumbOnDisableBg(boolean isChecked) {
        int drawId = R.drawable.switch_thumb_on_disable;
        if(INK_COLOR){
            drawId = R.drawable.ic_elink_switch_thumb_on_disable;
        }else if(INK_BLACK){
            drawId = R.drawable.ic_elink_switch_thumb_on_disable;
        }
        return drawId;
    }

    /**
     * All three ink branches apply the same drawable, so only the normal display, with
     * point_selected, differs.
     */
    public void setPointSelectedEnableBg(View view) {
        if(INK_A7_STYLE) {
            view.setBackgroundResource(R.drawable.elink_point_bg_enable_new);
        }else if(INK_COLOR){
            view.setBackgroundResource(R.drawable.elink_point_bg_enable_new);
        }else if(INK_BLACK){
            view.setBackgroundResource(R.drawable.elink_point_bg_enable_new);
        }else{
            view.setBackgroundResource(R.drawable.point_selected);
        }
    }

    /**
     * A7 gets its own normal dot; color and black ink share elink_point_bg_normal_new.
     */
    public void setPointNormalStatusBg(View view) {
        if(INK_A7_STYLE) {
            view.setBackgroundResource(R.drawable.elink_point_bg_normal_new_a7);
        }else if(INK_COLOR){
            view.setBackgroundResource(R.drawable.elink_point_bg_normal_new);
        }else if(INK_BLACK) {
            view.setBackgroundResource(R.drawable.elink_point_bg_normal_new);
        }else{
            view.setBackgroundResource(R.drawable.point_normal);
        }
    }

    /**
     * No A7 branch, so A7 devices get the checkbox drawable of their ink flag.
     */
    public void setAppFavoriteCheckboxIcon(ImageView viewById) {
        if(INK_COLOR){
            viewById.setImageResource(R.drawable.elink_app_favorite_checkbox_color);
        }else if(INK_BLACK){
            viewById.setImageResource(R.drawable.elink_app_favorite_checkbox);
        }else{
            viewById.setImageResource(R.drawable.app_favorite_checkbox);
        }
    }

    /**
     * Color and black ink get a color state list, so the text color changes with the button's
     * state. A7 and the normal display get plain black.
     */
    public void setRadioButtonColor(Button btn){
        if(INK_A7_STYLE){
            btn.setTextColor(HiAppStore.mApp.getResources().getColor(R.color.black));
        }else if(INK_COLOR) {
            btn.setTextColor(HiAppStore.mApp.getResources().getColorStateList(R.drawable.elink_radiobtn_tv_selector_colo));
        }else if(INK_BLACK) {
            btn.setTextColor(HiAppStore.mApp.getResources().getColorStateList(R.drawable.elink_radiobtn_tv_selector));
        }else{
            btn.setTextColor(HiAppStore.mApp.getResources().getColor(R.color.black));
        }
    }

    /**
     * Height is demen_54 on a normal display or in A7 style and demen_28 on other ink screens.
     * getLayoutParams is used directly, so the view needs layout params already, for example from
     * inflation.
     */
    public void setRadioButtonContainerHeight(View view){
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if(TRUE_COLOR || INK_A7_STYLE) {
            layoutParams.height = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_54);
        }else{
            layoutParams.height = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_28);
        }
        // Reassigning the params makes the view request a new layout, so the changed height takes
        // effect.
        view.setLayoutParams(layoutParams);
    }

    public void setTextViewColor(TextView tv){
        if(INK_A7_STYLE){
            tv.setTextColor(HiAppStore.mApp.getResources().getColor(R.color.black));
        }else if(INK_COLOR){
            tv.setTextColor(HiAppStore.mApp.getResources().getColor(R.color.elink_color_0000ff));
        }else if(INK_BLACK) {
            tv.setTextColor(HiAppStore.mApp.getResources().getColor(R.color.black));
        }
    }

    /**
     * Only a normal display gets the demen_72 by demen_24 size. On ink screens the params are read
     * but not changed.
     */
    public void setNetSettingViewWH(View view){
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if(TRUE_COLOR) {
            layoutParams.width = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_72);
            layoutParams.height = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_24);
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Only a normal display gets the demen_54 height; ink screens keep the height from the layout.
     */
    public void setHeadViewHeight(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if(TRUE_COLOR){
            layoutParams.height = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_54);
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Three heights: demen_40 on a normal display, demen_30 in A7 style, demen_32 on other ink
     * screens. The A7 test can follow TRUE_COLOR because A7 only occurs on ink screens.
     */
    public void setViewCategoryHeight(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if(TRUE_COLOR){
            layoutParams.height = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_40);
            view.setLayoutParams(layoutParams);
        }else if(INK_A7_STYLE) {
            layoutParams.height = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_30);
            view.setLayoutParams(layoutParams);
        }else{
            layoutParams.height = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_32);
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Same rule as setHeadViewHeight: only the normal display gets demen_54.
     */
    public void setTopicViewHeight(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if(TRUE_COLOR){
            layoutParams.height = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_54);
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Only a normal display gets demen_312 by demen_44; ink screens keep their layout size.
     */
    public void setViewStyleWidthAndHeight(View view){
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if(TRUE_COLOR){
            layoutParams.width = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_312);
            layoutParams.height = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_44);
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Gives the same three heights as setViewCategoryHeight: demen_40, demen_30 in A7 style,
     * demen_32 otherwise.
     */
    public void setViewStyleHeight(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if(TRUE_COLOR){
            layoutParams.height = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_40);
            view.setLayoutParams(layoutParams);
        }else if(INK_A7_STYLE) {
            layoutParams.height = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_30);
            view.setLayoutParams(layoutParams);
        }else{
            layoutParams.height = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_32);
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Like setViewStyleHeight, except the normal display gets demen_36 instead of demen_40.
     */
    public void setSearchViewStyleHeight(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if(TRUE_COLOR){
            layoutParams.height = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_36);
            view.setLayoutParams(layoutParams);
        }else if(INK_A7_STYLE) {
            layoutParams.height = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_30);
            view.setLayoutParams(layoutParams);
        }else{
            layoutParams.height = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_32);
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * The cast happens before the A7 test, so on every screen type the view must sit in a
     * RelativeLayout or a ClassCastException is thrown. Only A7 style changes the margins, to
     * demen_24 on both sides.
     */
    public void setSplitSpaceView(View view) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        if(INK_A7_STYLE){
            layoutParams.leftMargin = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_24);
            layoutParams.rightMargin = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_24);
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Both branches use elink tip shapes, so a normal display also gets elink_dialog_shape_tips.
     */
    public void setPopWindowViewBg(View view) {
        if(INK_A7_STYLE){
            view.setBackgroundResource(R.drawable.elink_dialog_shape_tips_a7);
        }else{
            view.setBackgroundResource(R.drawable.elink_dialog_shape_tips);
        }

    }

    /**
     * A normal display and A7 style both align the text to the bottom with a demen_6 bottom
     * margin; only the normal display also sets color_8d93ad text. Other ink screens only center
     * it vertically and do not reapply the params. The cast requires a RelativeLayout parent on
     * every screen type.
     */
    public void setTextViewGravity(TextView littleView) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) littleView.getLayoutParams();
        if(TRUE_COLOR) {
            littleView.setGravity(Gravity.BOTTOM);
            layoutParams.bottomMargin = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_6);
            littleView.setLayoutParams(layoutParams);
            littleView.setTextColor(HiAppStore.mApp.getResources().getColor(R.color.color_8d93ad));
        }else if(INK_A7_STYLE){
            littleView.setGravity(Gravity.BOTTOM);
            layoutParams.bottomMargin = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_6);
            littleView.setLayoutParams(layoutParams);
        }else{
            littleView.setGravity(Gravity.CENTER_VERTICAL);
        }
    }

    /**
     * Adds a parent-bottom rule with a demen_6 margin on a normal display or in A7 style, and a
     * vertical centering rule on other ink screens. Unlike setTextViewGravity, the params are
     * reapplied in every case.
     */
    public void setTextViewParentAlign(TextView littleView) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) littleView.getLayoutParams();
        if(TRUE_COLOR) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.bottomMargin = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_6);
        }else if(INK_A7_STYLE){
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.bottomMargin = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_6);
        }else{
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        littleView.setLayoutParams(layoutParams);
    }

    /**
     * Only A7 style changes the edit text: a dedicated background and black hint text. Other
     * screens keep their layout styling.
     */
    public void setEditTextBg(EditText rate_product_comment_et){
        if(INK_A7_STYLE){
            rate_product_comment_et.setBackgroundResource(R.drawable.shape_app_detail_comment_et_bg_a7);
            rate_product_comment_et.setHintTextColor(HiAppStore.mApp.getResources().getColor(R.color.black));
        }
    }

    /**
     * Only A7 style turns the placeholder text black; other screens keep the layout color.
     */
    public void setCommonNoDataTextViewColor(TextView tvPlaceholder) {
        if(INK_A7_STYLE){
            tvPlaceholder.setTextColor(HiAppStore.mApp.getResources().getColor(R.color.black));
        }
    }

    /**
     * Acts only in A7 style. The edit text is made focusable and asked for focus before the input
     * method is called, so the keyboard targets this field. When focusIn is false, the keyboard is
     * hidden through the field's window token. Any exception, such as a failed cast of the system
     * service, is printed and swallowed, so the caller gets no signal that nothing changed.
     */
    public void setFocusInEditText(Context activity, EditText editText, boolean focusIn) {
        if(INK_A7_STYLE){
            try {
                editText.setFocusable(true);
                editText.requestFocus();
                InputMethodManager inputManager =
                        (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if(focusIn) {
                    inputManager.showSoftInput(editText, 1);
                }else{
                    inputManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies on every screen type. resId must be a dimension resource, read with
     * getDimensionPixelOffset, which truncates to whole pixels. Although the parameter is a
     * FrameLayout, its layout params are cast to RelativeLayout ones, so the layout must sit in a
     * RelativeLayout or the cast fails.
     */
    public void setTopMagin(FrameLayout layout,int resId){
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        layoutParams.topMargin=HiAppStore.mApp.getResources().getDimensionPixelOffset(resId);
        layout.setLayoutParams(layoutParams);
    }
}
