/*
 * Static UI helpers used across the app: count formatting that divides by 10,000 or 100,000,000
 * and appends unit strings, dp-to-pixel conversion, soft keyboard control, a single reused Toast,
 * market links, resource lookups, RecyclerView scrolling, layout size and margin changes, and
 * builders for alert, date, confirm, rating and progress dialogs. Resource access goes through
 * KKMHApp.getInstance(), so the application object must exist before these helpers run. It must
 * also exist before the class loads, because the two static transformations read a color during
 * initialisation. The cached Toast is the only mutable shared state.
 */
package com.cyvetec.comic.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.manager.PriorityDialogManager;
import com.cyvetec.comic.ui.listener.AlertDialogClickListener;
import com.cyvetec.comic.ui.listener.OnConfirmListener;
import com.cyvetec.comic.ui.view.CustomDialog;
import com.makeramen.RoundedTransformationBuilder;
import com.squareup.picasso.Transformation;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * UI工具类
 */
public final class UIUtil {

    /**
     * Shared Picasso transformation with 2dp corners, no border and no oval clipping, built once
     * when the class loads.
     */
    public static Transformation roundedTransformation = new RoundedTransformationBuilder()
            .borderWidthDp(0f).cornerRadiusDp(2f).oval(false).build();

    /**
     * Adds a 1dp border whose color comes from resources. Building it at class load needs
     * KKMHApp.getInstance() to be ready. Unlike the field above, the radius is set with
     * cornerRadius rather than cornerRadiusDp, so it is not given in dp.
     */
    public static Transformation roundedBorderTransformation = new RoundedTransformationBuilder()
            .borderWidthDp(1f)
            .borderColor(getColor(R.color.color_10000000))
            .cornerRadius(72f)
            .oval(false)
            .build();


    /**
     * The single Toast that every showToast call reuses, so a new message takes over the existing
     * toast instead of queuing another.
     */
    private static Toast toast;

    private UIUtil() {
    }

    /**
     * 格式化计数
     */
    public static String formatCount(long count, boolean supportTenThousand) {
        // The threshold is 100,000, so 99,999 prints as is. 123,456 uses integer division by
        // 10,000 and becomes "12" plus the ten_thousand string, dropping the remainder. The flag
        // only adds a leading space.
        if (count < 10 * 10 * 1000) {
            return supportTenThousand ? (" " + count) : ("" + count);
        } else {
            return supportTenThousand ? (" " + count / 10000 + getString(R.string.ten_thousand)) : count / 10000 + getString(R.string.ten_thousand);
        }
    }

    /**
     * 格式化计数, 按数量级附加单位
     */
    public static String formatCountWithUnit(long count) {
        // Three ranges: 0 to 99,999 as is; 100,000 to 99,999,999 in units of 10,000 with the
        // remainder dropped; 100,000,000 and up in units of 100,000,000 with at most two decimals.
        // Negative counts fall to the empty string.
        if (count >= 0 && count < 10 * 10 * 1000) {
            return " " + count;
        } else if (count >= 10 * 10 * 1000 && count <= 99999999L) {
            return " " + count / 10000 + getString(R.string.ten_thousand);
        } else if (count >= 1000 * 100 * 1000) {
            DecimalFormat fnum = new DecimalFormat("#.##");
            // "#.##" keeps up to two decimals and drops trailing zeros. 123,456,789 divided by
            // 100,000,000 gives 1.23456789, formatted as "1.23"; exactly 200,000,000 gives "2".
            return " " + fnum.format(count / (100 * 1000 * 1000.0)) + getString(R.string.billion);
        } else {
            return "";
        }
    }

    /**
     * 将dp转换为px
     */
    public static int dpToPx(float value) {
        // Uses the application instance's display metrics, so callers without a Context get the
        // same density.
        return dpToPx(KKMHApp.getInstance(), value);
    }

    /**
     * 将dp转换为px
     */
    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel. At density
        // 2.0, 1.3dp gives 2.6 + 0.5 = 3.1, which becomes 3.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 显示软键盘
     */
    public static void showSoftInput(Context context, View editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context
                .INPUT_METHOD_SERVICE);
        // Flag 0 asks for the keyboard without forcing it; the view passed in is the one the
        // keyboard will serve.
        imm.showSoftInput(editText, 0);
    }

    /**
     * 关闭软键盘
     */
    public static void hideSoftInput(Context context, View editText) {
        InputMethodManager inputMethodManage = (InputMethodManager) context.getSystemService
                (Context.INPUT_METHOD_SERVICE);
        if (inputMethodManage != null) {
            // Only the window token of the view is used, so any view attached to the window can
            // close the keyboard.
            inputMethodManage.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }


    /**
     * 显示通知  Shortcut
     *
     * @param context 上下文
     * @param text    文字
     */
    public synchronized static void showToast(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public synchronized static void showToast(Context context, String text, int duration) {
        // A null context or empty text shows nothing and leaves the cached toast untouched.
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }

        // Created once, with the context and duration of the first call. Later calls only replace
        // the text and show it again, so a duration passed after the first call has no effect.
        if (toast == null) {
            synchronized (UIUtil.class) {
                if (toast == null) {
                    toast = Toast.makeText(context, text, duration);
                }
            }
        }
        toast.setText(text);
        toast.show();
    }

    /**
     * 显示通知  Shortcut
     */
    public synchronized static void showToast(Context context, int resId) {
        showToast(context, getString(resId), Toast.LENGTH_SHORT);
    }

    /**
     * 打开应用市场
     */
    public static void openAppMarket(Context context) {
        // Opens the market page of this app's own package.
        openMarketDetail(context, context.getPackageName());
    }

    /**
     * 打开 市场 的详情
     */
    public static void openMarketDetail(Context context, String packageName) {
        if (context == null)
            return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + packageName));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
        }
    }


    /*******************************************资源****************************************/

    public static int getColor(int colorId) {
        // Each resource getter below resolves through the application instance, so the result
        // follows the application's configuration rather than any activity theme.
        return KKMHApp.getInstance().getResources().getColor(colorId);
    }

    public static String getString(int resid) {
        return KKMHApp.getInstance().getString(resid);
    }

    public static String getString(int resid, Object... args) {
        // The args are applied as format arguments to the string resource.
        return KKMHApp.getInstance().getString(resid, args);
    }

    public static String[] getStringArray(int resId) {
        return KKMHApp.getInstance().getResources().getStringArray(resId);
    }

    public static int getDimensionPixelSize(int resId) {
        return KKMHApp.getInstance().getResources().getDimensionPixelSize(resId);
    }

    public static int getInteger(int resId) {
        return KKMHApp.getInstance().getResources().getInteger(resId);
    }

    public static Drawable getDrawable(int resId) {
        return KKMHApp.getInstance().getResources().getDrawable(resId);
    }

    /**************************************View****************************************************/

    /**
     * 获取指定View的中心点坐标
     *
     * @param v 传入希望获取坐标的View
     */
    public static int[] getCenterLocation(View v) {
        // A null view yields {0, 0}.
        int[] location = new int[2];
        if (v != null) {
            // Gives screen coordinates of the top-left corner. Half the measured size is then
            // added, so the view must already have been measured or the result is just the corner.
            v.getLocationOnScreen(location);
            location[0] += v.getMeasuredWidth() / 2;
            location[1] += v.getMeasuredHeight() / 2;
        }
        return location;
    }

    /**
     * 调整RecyclerView的滚动位置
     *
     * @param mComicContentRecycler 待移动的RecyclerView
     * @param manager               LayoutManager
     */
    public static void scrollRecyclerToPosition(final RecyclerView mComicContentRecycler, LinearLayoutManager manager, final int duration) {
        if (mComicContentRecycler == null || manager == null) return;
        // findFirstVisibleItemPosition returns 0 at the top and -1 when nothing is laid out; both
        // cases return without scrolling.
        int visibleCount = manager.findFirstVisibleItemPosition();
        if (visibleCount <= 0) {
            return;
        }
        if (visibleCount > 6) {
            // With no adapter the count is taken as 6, which fails the next check and goes
            // straight to the smooth scroll.
            final int count = mComicContentRecycler.getAdapter() == null ? 6 : mComicContentRecycler.getAdapter().getItemCount();
            if (count > 6) {
                // For a far position, for example first visible item 30 in a 50-item list, the
                // list first jumps to index 6 so the animated part covers only a few items.
                mComicContentRecycler.scrollToPosition(6);
                // scrollToPosition takes effect on the next layout pass, so the smooth scroll is
                // posted to start after the jump has been applied.
                mComicContentRecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        mComicContentRecycler.smoothScrollToPosition(duration);
                    }
                });
            } else {
                mComicContentRecycler.smoothScrollToPosition(duration);
            }
        } else {
            mComicContentRecycler.smoothScrollToPosition(duration);
        }
    }

    /**
     * 从列表末尾一侧调整RecyclerView的滚动位置
     *
     * @param mComicContentRecycler 待移动的RecyclerView
     * @param manager               LayoutManager
     */
    public static void scrollRecyclerFromEnd(final RecyclerView mComicContentRecycler, LinearLayoutManager manager, final int duration) {
        if (null == mComicContentRecycler || null == manager)
            return;
        final RecyclerView.Adapter adapter = mComicContentRecycler.getAdapter();
        if (null == adapter)
            return;
        // The last visible position decides whether the list is far from the end.
        int visibleCount = manager.findLastVisibleItemPosition();
        final int count = adapter.getItemCount();
        if (count > 6) {
            // Example: 50 items with last visible item 10. Since 10 < 44, the list jumps to index
            // 44 before the posted smooth scroll, mirroring scrollRecyclerToPosition from the
            // other end.
            if (visibleCount < count - 6) {
                mComicContentRecycler.scrollToPosition(count - 6);
                mComicContentRecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        mComicContentRecycler.smoothScrollToPosition(duration);
                    }
                });
            } else {
                mComicContentRecycler.smoothScrollToPosition(duration);
            }
        } else {
            mComicContentRecycler.smoothScrollToPosition(duration);
        }
    }

    public static void setPaddingLeft(View view, int paddingLeft) {
        // Keeps the current top, right and bottom padding and replaces only the left.
        view.setPadding(paddingLeft, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
    }

    /**
     * 设置View的宽度
     */
    public static void setViewWidth(View view, int width, View parent) {
        applyLayoutSize(view, true, width, parent);
    }

    /**
     * 设置View的高度
     */
    public static void setViewHeight(View view, int height, View parent) {
        applyLayoutSize(view, false, height, parent);
    }

    /**
     * 设置View的LayoutParam
     */
    private static void applyLayoutSize(View view, boolean hor, int value, View parent) {
        // The parent is needed only to choose which LayoutParams class to create or cast to. A
        // parent other than LinearLayout, RelativeLayout, FrameLayout or TableLayout changes
        // nothing.
        if (view == null || parent == null)
            return;

        ViewGroup.LayoutParams lp = view.getLayoutParams();
        boolean isNull = lp == null;
        // Existing params are cast to the parent's params class, so they must already be of that
        // type. New params take the given value on one axis and WRAP_CONTENT on the other.
        if (parent instanceof LinearLayout) {
            if (hor) {
                if (isNull)
                    lp = new LinearLayout.LayoutParams(value, ViewGroup.LayoutParams.WRAP_CONTENT);
                else
                    ((LinearLayout.LayoutParams) lp).width = value;
            } else {
                if (isNull)
                    lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, value);
                else
                    ((LinearLayout.LayoutParams) lp).height = value;
            }
        } else if (parent instanceof RelativeLayout) {
            if (hor) {
                if (isNull)
                    lp = new RelativeLayout.LayoutParams(value, ViewGroup.LayoutParams.WRAP_CONTENT);
                else
                    ((RelativeLayout.LayoutParams) lp).width = value;
            } else {
                if (isNull)
                    lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, value);
                else
                    ((RelativeLayout.LayoutParams) lp).height = value;
            }
        } else if (parent instanceof FrameLayout) {
            if (hor) {
                if (isNull)
                    lp = new FrameLayout.LayoutParams(value, ViewGroup.LayoutParams.WRAP_CONTENT);
                else
                    ((FrameLayout.LayoutParams) lp).width = value;
            } else {
                if (isNull)
                    lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, value);
                else
                    ((FrameLayout.LayoutParams) lp).height = value;
            }
        } else if (parent instanceof TableLayout) {
            if (hor) {
                if (isNull) {
                    lp = new TableLayout.LayoutParams(value, ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    ((TableLayout.LayoutParams) lp).width = value;
                }
            } else {
                if (isNull) {
                    lp = new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, value);
                } else {
                    ((TableLayout.LayoutParams) lp).height = value;
                }
            }
        }
        if (isNull) {
            // 使用之前没有LayoutParams, 需要调用setLayoutParams接口
            // 注意: 如果调用重载接口setLayoutParams, 无论使用之前是否存在LayoutParams, View都会重走Measure->Layout->Draw流程, 因此判空设值
            if (lp != null) {
                view.setLayoutParams(lp);
            }
        } else {
            view.requestLayout();
        }
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        try {
            // Reads the status_bar_height dimension id from the internal platform R$dimen class by
            // reflection, then resolves it through this context's resources.
            Class c = Class.forName("com.android.internal.R$dimen");
            if (c != null) {
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                if (obj != null && field != null) {
                    Object temp = field.get(obj);
                    if (temp != null) {
                        int x = Integer.parseInt(temp.toString());
                        statusBarHeight = context.getResources().getDimensionPixelSize(x);
                    }
                }
            }
        } catch (Exception e) {
            // Any reflection or lookup failure is only logged, and the method returns 0.
            e.printStackTrace();
        }
        return statusBarHeight;
    }


    /**
     * 获取ActionBar高度
     */
    public static int getActionBarHeight(Context context) {
        // Returns -1 when the context is not an Activity, since only an Activity theme is queried.
        int actionbarSizeTypedArray = -1;
        if (context instanceof Activity) {
            Activity act = (Activity) context;
            TypedArray actionbarSizeTypedArrayObj = act.getTheme().obtainStyledAttributes(new int[]{
                    android.R.attr.actionBarSize
            });
            if (actionbarSizeTypedArrayObj != null) {
                // The theme's actionBarSize is truncated to an int pixel value, or 0 when the
                // theme does not define it. The TypedArray is recycled right after the read.
                actionbarSizeTypedArray = (int) actionbarSizeTypedArrayObj.getDimension(0, 0);
                actionbarSizeTypedArrayObj.recycle();
            }
        }
        return actionbarSizeTypedArray;
    }

    /**
     * get屏幕像素密度
     */
    public static int getScreenDensityDpi() {
        // Uses the application resources, not a specific activity.
        return KKMHApp.getInstance().getResources().getDisplayMetrics().densityDpi;
    }


    /**
     * 测量宽度
     *
     * @param textView 文本视图
     * @return 宽度
     */
    public static float measureTextWidth(TextView textView) {
        // Returns -1 for a null view. Otherwise it measures the whole text as one line with the
        // view's own paint, ignoring padding, wrapping and compound drawables.
        return textView == null ? -1 : textView.getPaint().measureText(textView.getText().toString());
    }


    /**
     * 左边距
     *
     * @param view      支持 LinearLayout.LayoutParams, RelativeLayout.LayoutParams
     */
    public static void setLeftMargin(View view, int leftMagin) {
        if (view == null)
            return;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Only MarginLayoutParams carry margins. Views without them, or not yet attached to
        // params, are left unchanged.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            (((ViewGroup.MarginLayoutParams) lp)).leftMargin = leftMagin;
            view.requestLayout();
        }
    }

    /**
     * 顶边距
     *
     * @param view       支持 LinearLayout.LayoutParams, RelativeLayout.LayoutParams
     */
    public static void setTopMargin(View view, int topMargin) {
        if (view == null)
            return;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Same rule as setLeftMargin: nothing changes unless the params support margins.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            (((ViewGroup.MarginLayoutParams) lp)).topMargin = topMargin;
            view.requestLayout();
        }
    }


    /**
     * 创建AlertDialog
     */
    public static AlertDialog createAlertDialog(Context context, String message, final
    AlertDialogClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Button labels come from the fav_delete strings. A null listener makes both buttons just
        // close the dialog.
        builder.setMessage(message).setPositiveButton(UIUtil.getString(R
                .string.fav_delete_submit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (null != listener) {
                    listener.onPositiveClick();
                }
            }
        }).setNegativeButton(UIUtil.getString(R.string.fav_delete_cancel), new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (null != listener) {
                            listener.onNegativeClick();
                        }
                    }
                }).create();
        return builder.create();
    }

    public static void showDatePicker(Context context, Calendar calendar, Long minDate, Long maxDate, DatePickerDialog.OnDateSetListener listener) {
        if (null == calendar)
            calendar = Calendar.getInstance();
        // From API 21 the custom spinner theme is used; older versions use the holo light dialog
        // theme.
        int dialogTheme = (Build.VERSION.SDK_INT >= 21) ? R.style.MyDatePickerDialogTheme_Spinner : AlertDialog.THEME_HOLO_LIGHT;
        // Calendar.MONTH is zero-based, as DatePickerDialog expects, and Calendar.DATE is the day
        // of the month. A null calendar starts at the current date.
        DatePickerDialog dialog = new DatePickerDialog(context, dialogTheme, listener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        // Null bounds leave the picker's default range on that side.
        if (null != minDate)
            dialog.getDatePicker().setMinDate(minDate);
        if (null != maxDate)
            dialog.getDatePicker().setMaxDate(maxDate);
        // Forces spinner mode and hides the calendar view, so the picker looks the same across
        // themes.
        dialog.getDatePicker().setSpinnersShown(true);
        dialog.getDatePicker().setCalendarViewShown(false);
        dialog.show();
    }

    /**
     * 显示单按钮确认框
     */
    public static void showConfirmDialog(Context context, int messageId, final OnConfirmListener listener) {
        final CustomDialog.Builder builder = CustomDialog.Builder.createWithBackPressedListener(context, R.layout.single_confirm_dialog_layout, new CustomDialog.BackPressedListener() {

            @Override
            public boolean handleBackPressed() {
                return false;
            }
        });
        builder.setWindowAnimations(R.style.ADSDialogStyle);
        // 270dp wide from the dimension resource, with height following the content.
        builder.setSize(UIUtil.getDimensionPixelSize(R.dimen.dimens_270dp), ViewGroup.LayoutParams.WRAP_CONTENT);
        builder.setViewText(R.id.confirm_content, messageId);
        // Both cancel paths are turned off, so the confirm button is the intended way to close the
        // dialog.
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);
        builder.setViewClickListener(R.id.confirm_btn, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the listener runs, so the listener may open
                // another dialog without stacking on this one.
                builder.dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        builder.build();
    }

    /**
     * Asks the user to rate the app in the market. Shown through PriorityDialogManager under
     * TYPE.COMMENT, which it leaves when it closes.
     */
    public static void showAppraiseDialog(final Activity activity) {
        // When there is no usable activity, the COMMENT entry is still removed, just as dismissing
        // the dialog would remove it.
        if (activity == null || activity.isFinishing()) {
            PriorityDialogManager.getInstance().removeDialog(PriorityDialogManager.TYPE.COMMENT);
            return;
        }
        // The negative button has no listener and only closes the dialog. The dismiss listener
        // runs on every close path, so the COMMENT entry is removed however the dialog ends.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.appraise_message)
                .setPositiveButton(R.string.appraise_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppMarket(activity);
                    }
                })
                .setNegativeButton(R.string.appraise_cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        PriorityDialogManager.getInstance().removeDialog(PriorityDialogManager.TYPE.COMMENT);
                    }
                })
                .show();
    }

    /**
     * 矫正编辑框的空行
     */
    public static void collapseBlankLines(EditText editText) {
        // The tag under set_edit_text_tag marks that the last setText came from this method.
        Object tag = editText.getTag(R.id.set_edit_text_tag);
        int modifiedFlag = 0;
        if (tag instanceof Integer) {
            modifiedFlag = (Integer) tag;
        }
        // A flag of 1 means this call follows the method's own setText. The flag is cleared and
        // the text is left alone, so the rewrite is not processed twice.
        if (modifiedFlag == 1) {
            editText.setTag(R.id.set_edit_text_tag, 0);
            return;
        }
        String content = editText.getText().toString();
        if (TextUtils.isEmpty(content)) return;
        // "[\n]+" matches any single line break, so any text containing a newline takes the
        // rewrite path and the cursor moves to the end.
        boolean blankLinesFind = Utility.containsPattern(content, "[\n]+");
        boolean incorrectBlankLines = Utility.containsPattern(content, "\n[\\s]+\n");
        boolean needChange = blankLinesFind || incorrectBlankLines;
        // Both flags are taken from the original text, so the second replacement runs only when
        // the original already matched its pattern. Example: "a\n\n\nb" becomes "a\nb", and "a\n
        // \nb" also becomes "a\nb" through the second pattern.
        if (needChange) {
            editText.setTag(R.id.set_edit_text_tag, 1);
            if (blankLinesFind) {
                content = content.replaceAll("[\n]+", "\n");
            }
            if (incorrectBlankLines) {
                content = content.replaceAll("\n[\\s]+\n", "\n");
            }
            editText.setText(content);
            // setText resets the cursor, so it is placed back at the end of the rewritten text.
            editText.setSelection(content.length());
        }
    }

    public static ProgressDialog createProgressDialog(Context context, CharSequence message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        // The indeterminate drawable is loaded from an anim resource through getDrawable.
        dialog.setIndeterminateDrawable(getDrawable(R.anim.progress_bar_loading));
        // Back cannot close it, so the caller must dismiss it.
        dialog.setCancelable(false);
        return dialog;
    }

}
