/*
 * Wraps a Dialog around a layout inflated from a resource id, using the app's custom dialog style.
 * By default it is sized full-width and content-height and centred. Helper methods find views in
 * that layout by id to attach click listeners, set string resources or return them, and pass
 * gravity, animation and size changes to the dialog's Window. The nested Builder is the usual
 * entry point: a static factory creates the dialog, chained setters configure it, and build()
 * shows it and returns it. An optional back-press listener decides whether the back key cancels
 * the dialog.
 */
package com.cyvetec.comic.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyvetec.comic.R;

public class CustomDialog extends Dialog {

    private View contentView;
    /**
     * Field initializers run after the Dialog constructor returns, so the Window already exists
     * here and is cached for every window call below.
     */
    private Window window = getWindow();

    public CustomDialog(Context context, int contentViewId) {
        super(context, R.style.AppTheme_CustomDialog);
        // Inflating with a null parent drops layout params declared on the layout's root; the
        // window sizing below sets width and height instead.
        contentView = getLayoutInflater().inflate(contentViewId, null);
        setContentView(contentView);

        setGravity(Gravity.CENTER);
        // Window attributes are read, edited and written back with setAttributes so the change
        // reaches the window.
        WindowManager.LayoutParams params = getWindowParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        setWindowParams(params);
    }

    protected WindowManager.LayoutParams getWindowParams() {
        return window.getAttributes();
    }

    protected void setWindowParams(WindowManager.LayoutParams params) {
        window.setAttributes(params);
    }

    public void setGravity(int gravity) {
        window.setGravity(gravity);
    }

    public void setWindowAnimations(int windowAnimations) {
        window.setWindowAnimations(windowAnimations);
    }

    public void setViewClickListener(int viewId, View.OnClickListener clickListener) {
        if (contentView == null) {
            return;
        }

        View view = contentView.findViewById(viewId);
        if (view != null) {
            view.setOnClickListener(clickListener);
        }
    }

    /**
     * strId is a string resource id; a view that is not a TextView (or a subclass such as Button)
     * is left untouched, as is an id not found.
     */
    public void setViewText(int viewId, int strId) {
        if (contentView == null) {
            return;
        }
        View view = contentView.findViewById(viewId);
        if(view instanceof TextView){
            ((TextView) view).setText(strId);
        }
    }

    public View getView(int viewId) {
        if (contentView == null) {
            return null;
        }
        return contentView.findViewById(viewId);
    }

    public static class Builder {

        private CustomDialog dialog;

        /**
         * Private, so a Builder only comes from the static factories, which always set dialog.
         */
        private Builder() {

        }

        public static Builder create(Context context, int contentViewID) {
            return createWithBackPressedListener(context, contentViewID, null);
        }

        public static Builder createWithBackPressedListener(Context context, int contentViewID, final BackPressedListener listener){
            Builder builder = new Builder();
            // Anonymous subclass for back handling: with a listener, the key cancels the dialog
            // only when handleBackPressed() returns true and does nothing otherwise; without one,
            // the platform default applies.
            builder.dialog = new CustomDialog(context, contentViewID){
                @Override
                public void onBackPressed() {
                    if (listener != null) {
                        if (listener.handleBackPressed()) {
                            cancel();
                        }
                    } else {
                        super.onBackPressed();
                    }
                }
            };

            return builder;
        }

        public Builder setViewClickListener(int viewId, View.OnClickListener clickListener) {
            if (dialog != null) {
                dialog.setViewClickListener(viewId, clickListener);
            }
            return this;
        }
        public Builder setViewText(int viewId, int strId) {
            if (dialog != null) {
                dialog.setViewText(viewId, strId);
            }
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean val) {
            if (this.dialog != null) {
                this.dialog.setCanceledOnTouchOutside(val);
            }
            return this;
        }

        public Builder setCancelable(boolean val) {
            if (this.dialog != null) {
                this.dialog.setCancelable(val);
            }
            return this;
        }

        /**
         * Values are pixels or the LayoutParams constants MATCH_PARENT and WRAP_CONTENT, replacing
         * the full-width, wrap-height size set in the constructor.
         */
        public Builder setSize(int width, int height) {
            if (this.dialog != null) {
                WindowManager.LayoutParams params = dialog.getWindowParams();
                params.width = width;
                params.height = height;
                dialog.setWindowParams(params);
            }
            return this;
        }

        public Builder setGravity(int gravity) {
            if (this.dialog != null) {
                this.dialog.setGravity(gravity);
            }
            return this;
        }

        public Builder setWindowAnimations(int windowAnimations) {
            if (this.dialog != null) {
                this.dialog.setWindowAnimations(windowAnimations);
            }
            return this;
        }

        public View getView(int viewId) {
            if (this.dialog == null) {
                return null;
            } else {
                return this.dialog.getView(viewId);
            }
        }

        /**
         * Shows the dialog as well as returning it, so configuration belongs before this call;
         * setters used afterwards still act on the visible dialog.
         */
        public CustomDialog build() {
            if (this.dialog != null) {
                this.dialog.show();
            }
            return this.dialog;
        }

        public void dismiss() {
            if (this.dialog != null) {
                this.dialog.dismiss();
            }
        }

    }

    /**
     * Return true to let the back key cancel the dialog, false to keep it open.
     */
    public interface BackPressedListener{
        boolean handleBackPressed();
    }
}
