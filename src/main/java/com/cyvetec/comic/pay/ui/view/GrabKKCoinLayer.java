/*
 * Shows a full-screen grab overlay with a title, content, subtitle and an optional summary line
 * that highlights two numbers. It is kept as a tagged child of the activity's content view, so the
 * static show, hide and isShowing helpers work on a single instance. show() adds and animates the
 * layer once and rebinds data on each call. Its close button removes it through hide().
 */
package com.cyvetec.comic.pay.ui.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.ui.listener.ILayerCreator;
import com.cyvetec.comic.util.UIUtil;

public class GrabKKCoinLayer extends RelativeLayout {
    /**
     * Tag used by show, hide and isShowing to find the layer in the content view.
     */
    private static final String TAG = GrabKKCoinLayer.class.getSimpleName();

    private TextView title;
    private TextView content;
    private TextView subtitle;
    private TextView summary;

    /**
     * Set by show() to a listener that calls hide(), so the close button removes the layer.
     */
    OnLayerActionListener actionListener;

    public GrabKKCoinLayer(Context context) {
        this(context, null);
    }

    public GrabKKCoinLayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GrabKKCoinLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.grab_kkcoin_layer, this);
        setBackgroundColor(UIUtil.getColor(R.color.mask));

        title = (TextView) findViewById(R.id.title);
        content = (TextView) findViewById(R.id.content);
        subtitle = (TextView) findViewById(R.id.subtitle);
        summary = (TextView) findViewById(R.id.summary);

        // The close button is the only control that leaves the layer; it does nothing when no
        // listener is set.
        findViewById(R.id.close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onAction();
                }
            }
        });

        // Every touch is consumed, so the reading page underneath gets no input while the layer is
        // up.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    public void setOnLayerActionListener(OnLayerActionListener listener) {
        this.actionListener = listener;
    }

    public void setTitle(CharSequence title) {
        this.title.setText(title);
    }

    public void setContent(CharSequence content) {
        this.content.setText(content);
    }

    public void setSubtitle(CharSequence subtitle) {
        this.subtitle.setText(subtitle);
    }

    public void setSummary(CharSequence summary) {
        this.summary.setText(summary);
    }

    /**
     * Rebinds every text field on each call. The summary is shown only when isShowSummary is true,
     * and otherwise is hidden while keeping its space.
     */
    public void bindData(IGrabLayerData data) {
        setTitle(data.getTitle());
        setContent(data.getContent());
        setSubtitle(data.getSubtitle());

        // summary
        if (data.isShowSummary()) {
            summary.setVisibility(VISIBLE);

            String firstNum = String.valueOf(data.getFirstNum());
            String secondNum = String.valueOf(data.getSecondNum());
            // The two numbers are inserted as strings, so their lengths in characters set the span
            // widths below.
            String summaryStr = UIUtil.getString(R.string.grab_summary, firstNum, secondNum);

            SpannableString spannableString =  new SpannableString(summaryStr);

            // first number
            spannableString.setSpan(new ForegroundColorSpan(UIUtil.getColor(R.color.color_FF9D00)), 4, firstNum.length() + 4, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The spans assume the grab_summary text has exactly four characters before the first
            // number. For example, firstNum "30" covers indices 4 to 6.
            spannableString.setSpan(new AbsoluteSizeSpan(UIUtil.getDimensionPixelSize(R.dimen.dimens_16dp)), 4, firstNum.length() + 4, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

            // second number
            spannableString.setSpan(new ForegroundColorSpan(UIUtil.getColor(R.color.color_FF9D00)), summaryStr.length() - secondNum.length() - 4, summaryStr.length() - 4, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The spans assume exactly four characters follow the second number. For a
            // 20-character summary and secondNum "5", the span covers indices 15 to 16.
            spannableString.setSpan(new AbsoluteSizeSpan(UIUtil.getDimensionPixelSize(R.dimen.dimens_16dp)), summaryStr.length() - secondNum.length() - 4, summaryStr.length() - 4, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

            summary.setText(spannableString);
        } else {
            summary.setVisibility(INVISIBLE);
        }
    }

    /**
     * Creates the layer only when none is tagged, adding it to fill the content view and playing
     * the entry animation once. Later calls only rebind data.
     */
    public static void show(final ILayerCreator creator, IGrabLayerData data) {
        ViewGroup decor = (ViewGroup) creator.getActivity().findViewById(android.R.id.content);

        View layer = decor.findViewWithTag(TAG);
        if (!(layer instanceof GrabKKCoinLayer)) {
            GrabKKCoinLayer grabLayer = new GrabKKCoinLayer(creator.getActivity());
            // The close action is wired to hide() with the same creator, so closing removes this
            // tagged layer.
            grabLayer.setOnLayerActionListener(new OnLayerActionListener() {
                @Override
                public void onAction() {
                    hide(creator);
                }
            });
            grabLayer.setTag(TAG);

            // The new layer is added to fill the content view.
            decor.addView(grabLayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            grabLayer.startAnimation(AnimationUtils.loadAnimation(creator.getActivity(), R.anim.grab_kkcion_anim));

            layer = grabLayer;
        }
        GrabKKCoinLayer grabLayer = (GrabKKCoinLayer) layer;
        // Null data skips binding, which leaves the current texts or the bare layout.
        if (null != data) {
            grabLayer.bindData(data);
        }
    }

    /**
     * Removes the layer at once, with no exit animation and no visibility callback; it does
     * nothing when no layer is present.
     */
    public static void hide(ILayerCreator creator) {
        ViewGroup decor = (ViewGroup) creator.getActivity().findViewById(android.R.id.content);

        View layer = decor.findViewWithTag(TAG);
        if (layer instanceof GrabKKCoinLayer) {
            decor.removeView(layer);
        }
    }

    /**
     * True only while a tagged GrabKKCoinLayer sits in the content view.
     */
    public static boolean isShowing(ILayerCreator creator) {
        ViewGroup decor = (ViewGroup) creator.getActivity().findViewById(android.R.id.content);

        View layer = decor.findViewWithTag(TAG);
        return layer instanceof GrabKKCoinLayer;
    }

    public interface OnLayerActionListener {
        void onAction();
    }

    public interface IGrabLayerData {
        String getTitle();

        String getContent();

        String getSubtitle();

        boolean isShowSummary();

        int getFirstNum();

        int getSecondNum();
    }
}
