/*
 * Builds a configurable alert dialog with an optional icon, title, description and one or two
 * buttons. Builder collects the values and, in show, constructs the dialog and applies width and
 * cancelability before showing it. On first show, onCreate lays out whatever content is non-null.
 * It adjusts top padding so the topmost visible element keeps a consistent gap. A button whose
 * text is null is hidden, and the remaining button is restyled as a single button. Either click
 * runs the optional callback and then dismisses.
 */
package com.cyvetec.comic.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyvetec.comic.R;
import com.cyvetec.comic.util.UIUtil;

/**
 * 自定义弹窗
 */
public class CustomAlertDialog extends Dialog implements View.OnClickListener{

    @BindView(R.id.layout_dialog)
    RelativeLayout mLayoutDialog;
    @BindView(R.id.image_view)
    ImageView mImageView;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_desc)
    TextView mTvDesc;
    @BindView(R.id.btn_ok)
    TextView mBtnOk;
    @BindView(R.id.btn_cancel)
    TextView mBtnCancel;

    public interface CustomAlertDialogAction{
        void onCancel();
        void onOk();
    }
    public enum DIALOG_WIDTH {
        NARROW,
        MIDDLE,
        WIDEN;
    }
    private String title;
    private String desc;
    private Drawable icon;
    private String okText;
    private String cancelText;
    private CustomAlertDialogAction action;
    /**
     * Width in pixels chosen by setDialogWidth. At its default of 0, onCreate keeps the layout's
     * own width.
     */
    private int dialogWidth;
    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public static class Builder{
        private String title;
        private String desc;
        private Drawable icon;
        private String okText;
        private String cancelText;
        private CustomAlertDialogAction action;
        private Context context;
        private DIALOG_WIDTH width;
        private boolean cancelable;

        /**
         * Holds the dialog created by the most recent show. Each call to show builds a new dialog.
         */
        private CustomAlertDialog dialog;
        private Builder(Context context){
            this.context = context;
            // Defaults: widest width and not cancelable, so back and outside touches don't close
            // the dialog unless setCancelable(true) is used.
            width = DIALOG_WIDTH.WIDEN;
            cancelable = false;
        }
        public void show(){
            dialog = new CustomAlertDialog(context,
                    icon, title, desc, okText, cancelText, action);
            // setDialogWidth must run before dialog.show(), because onCreate reads dialogWidth
            // only once, during the first show.
            dialog.setDialogWidth(width);
            dialog.setCancelable(cancelable);
            dialog.show();
        }
        public Builder setAction(CustomAlertDialogAction action){
            if(action != null) {
                this.action = action;
            }
            return this;
        }
        public Builder setTitle(String title){
            // Empty or null input is ignored, so the earlier value stays. The other text setters
            // follow the same rule.
            if(!TextUtils.isEmpty(title)) {
                this.title = title;
            }
            return this;
        }
        public Builder setTitle(int strId){
            return setTitle(resolveString(strId));
        }
        public Builder setDesc(String desc){
            if(!TextUtils.isEmpty(desc)) {
                this.desc = desc;
            }
            return this;
        }
        public Builder setDesc(int strId){
            return setDesc(resolveString(strId));
        }
        public Builder setOkText(String okText) {
            if(!TextUtils.isEmpty(okText)) {
                this.okText = okText;
            }
            return this;
        }
        public Builder setOkText(int strId){
            return setOkText(resolveString(strId));
        }
        public Builder setCancelText(String cancelText) {
            if(!TextUtils.isEmpty(cancelText)) {
                this.cancelText = cancelText;
            }
            return this;
        }
        public Builder setCancelText(int strId){
            return setCancelText(resolveString(strId));
        }
        /**
         * Returns null when there is no context. The calling setter then ignores it and leaves the
         * field unchanged.
         */
        private String resolveString(int strId){
            if(context == null){
                return null;
            }
            return context.getResources().getString(strId);
        }
        public Builder setWidth(DIALOG_WIDTH width){
            this.width = width;
            return this;
        }
        public Builder setCancelable(boolean cancelable){
            this.cancelable = cancelable;
            return this;
        }
    }

    /**
     *
     * @param icon 图片,可有可无，没有图片则不占位置
     * @param title 标题,可有可无，没有则不显示
     * @param desc 文字描述,可有可无，没有则不显示
     * @param okText 确定按钮
     * @param cancelText 取消按钮
     */
    public CustomAlertDialog(Context context, Drawable icon, String title, String desc, String okText, String cancelText,
                             CustomAlertDialogAction action) {
        super(context, R.style.ADSDialogStyle);

        this.icon = icon;
        this.title = title;
        this.desc = desc;
        this.okText = okText;
        this.cancelText = cancelText;
        this.action = action;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.custom_alert_dialog);

        ButterKnife.bind(this);

        // The explicit width only applies when positive. The switch in setDialogWidth assigns a
        // dimension for each enum value, with -1 as the fallback.
        if(dialogWidth > 0){
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    dialogWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
            mLayoutDialog.setLayoutParams(lp);
        }

        if(icon != null) {
            mImageView.setImageDrawable(icon);
            mImageView.setVisibility(View.VISIBLE);
        }else{
            mImageView.setVisibility(View.GONE);
        }

        // The title gets a 30dp top gap only when it is the topmost visible element. Under an icon
        // it has no extra padding.
        if(title != null){
            if(mImageView.getVisibility() == View.GONE) {
                mTvTitle.setPadding(0, UIUtil.dpToPx(30.0F), 0, 0);
            }else{
                mTvTitle.setPadding(0, 0, 0, 0);
            }
            mTvTitle.setText(title);
            mTvTitle.setVisibility(View.VISIBLE);
        }else{
            mTvTitle.setVisibility(View.GONE);
        }

        // The description gets 30dp when nothing is above it, or 4dp below an icon or title. For
        // example, with desc set but icon and title null, both are GONE, so 30dp applies.
        if(desc != null){
            if(mImageView.getVisibility() == View.GONE &&
                    mTvTitle.getVisibility() == View.GONE) {
                mTvDesc.setPadding(0, UIUtil.dpToPx(30.0F), 0, 0);
            } else {
                mTvDesc.setPadding(0, UIUtil.dpToPx(4.0F), 0, 0);
            }

            mTvDesc.setText(desc);
            mTvDesc.setVisibility(View.VISIBLE);
        }else{
            mTvDesc.setVisibility(View.GONE);
        }

        // With null okText the OK button is hidden and Cancel gets the single-button background.
        // If both texts are null, both buttons are hidden and nothing remains to click.
        if(okText != null) {
            mBtnOk.setText(okText);
        } else{
            updateOkButton(false);
        }

        if(cancelText != null){
            mBtnCancel.setText(cancelText);
        }else{
            updateCancelButton(false);
        }

        mBtnOk.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The callback is optional. The dialog dismisses after every click, whether or not an
        // action is set.
        if (action != null) {
            switch (view.getId()) {
                case R.id.btn_ok:
                    action.onOk();
                    break;
                case R.id.btn_cancel:
                    action.onCancel();
                    break;
            }
        }
        dismiss();
    }

    /**
     * Only the false path is used in this class. It hides the button and gives the other one the
     * single-button background.
     */
    private void updateOkButton(boolean visible){
        if(visible) {
            mBtnOk.setVisibility(View.VISIBLE);
        }else{
            mBtnOk.setVisibility(View.GONE);
            mBtnCancel.setBackgroundResource(R.drawable.bg_rounded_corner_common_dialog_bt_single_checked);
        }
    }

    private void updateCancelButton(boolean visible){
        if(visible) {
            mBtnCancel.setVisibility(View.VISIBLE);
        }else{
            mBtnCancel.setVisibility(View.GONE);
            mBtnOk.setBackgroundResource(R.drawable.bg_rounded_corner_common_dialog_bt_single_checked);
        }
    }

    /**
     * Converts the enum into a pixel size from a dimension resource. It is applied in onCreate.
     */
    public void setDialogWidth(DIALOG_WIDTH width){
        switch (width){
            case WIDEN:
                dialogWidth = UIUtil.getDimensionPixelSize(R.dimen.custom_alert_dialog_width_widen);
                break;
            case MIDDLE:
                dialogWidth = UIUtil.getDimensionPixelSize(R.dimen.custom_alert_dialog_width_middle);
                break;
            case NARROW:
                dialogWidth = UIUtil.getDimensionPixelSize(R.dimen.custom_alert_dialog_width_narrow);
                break;
            default:
                dialogWidth = -1;
                break;
        }
    }
}
