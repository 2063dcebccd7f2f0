/*
 * Shows or hides a list item's paid/unpaid stamp and its cover label from a few boolean flags.
 * Each stamp drawable comes from the KCoinRes enum, and the label is driven through
 * LabelImageView's showFloat and hideFloat.
 */
package com.cyvetec.comic.ui.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.cyvetec.comic.R;

public class BussinessViewHelper {

    /**
     * Pairs each stamp state with its drawable resource id, so updateLabel picks an icon by naming
     * the state rather than the drawable.
     */
    public enum KCoinRes {
        ABLUM_COMIC_LIST_NO_PAID(R.drawable.ic_ablum_comic_list_no_pay),
        ABLUM_COMIC_LIST_PAID(R.drawable.ic_ablum_comic_list_paid);
        int resId = 0;

        KCoinRes(int resid) {
            this.resId = resid;
        }
    }

    /***
     * 设置付费图标和封面角标
     *
     * @param view        图片view，即ImageView
     * @param labelView   标签
     * @param isHideStamp 是否隐藏图标,true隐藏，false显示
     * @param isLoveTopic true显示已付费图标，false显示未付费图标
     * @param isShowAllUp true时不显示封面角标
     * @param coverLabel  封面角标
     */
    public static void updateLabel(ImageView view, LabelImageView labelView, boolean isHideStamp,
                                   boolean isLoveTopic, boolean isShowAllUp, String coverLabel) {
        // The stamp is decided first, and isHideStamp is reused below. Hiding the stamp also hides
        // the cover label.
        if (isHideStamp) {
            view.setVisibility(View.GONE);
        } else {
            if (isLoveTopic) {
                view.setVisibility(View.VISIBLE);
                view.setImageResource(KCoinRes.ABLUM_COMIC_LIST_PAID.resId);
            } else {
                view.setVisibility(View.VISIBLE);
                view.setImageResource(KCoinRes.ABLUM_COMIC_LIST_NO_PAID.resId);
            }
        }
        // For example, isHideStamp false, isLoveTopic true, isShowAllUp false and coverLabel ""
        // show the paid stamp but hide the label, because an empty label is never shown.
        if (isShowAllUp || isHideStamp) {
            labelView.hideFloat();
        } else {
            if (!TextUtils.isEmpty(coverLabel)) {
                labelView.showFloat(coverLabel);
            } else {
                labelView.hideFloat();
            }
        }
    }
}
