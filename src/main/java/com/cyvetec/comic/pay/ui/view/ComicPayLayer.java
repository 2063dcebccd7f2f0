/*
 * Builds and manages a full-screen payment overlay for the reading page. The overlay lives as a
 * tagged child of the activity's content view, so one layer at most exists per activity. The
 * static show/dismiss helpers find it by that tag. show() reuses an existing layer or creates and
 * slides in a new one, then fills it through bindData(). dismiss() removes it, optionally after a
 * slide-out. Both report visibility changes to the creator through onShowingChanged, and button
 * clicks go to the OnPayLayerActionListener set on the most recent show().
 */
package com.cyvetec.comic.pay.ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.listener.ICounter;
import com.cyvetec.comic.listener.OnResultListener;
import com.cyvetec.comic.ui.listener.ILayerCreator;
import com.cyvetec.comic.ui.listener.IProgressShowListener;
import com.cyvetec.comic.ui.listener.OnShowingListener;
import com.cyvetec.comic.util.UIUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.squareup.picasso.Picasso;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 阅读页付费弹层
 */
public class ComicPayLayer extends FrameLayout {
    /**
     * Tag set on the layer when it is added to the content view; every static helper finds the
     * current layer by looking it up with findViewWithTag.
     */
    private static final String TAG = ComicPayLayer.class.getSimpleName();

    private View grabLayout;
    private TextView grabTitle;
    private TextView grabButton;
    private ImageView grabIcon;

    private TextView caption;

    private TextView title;
    private TextView payCount;
    private TextView payment;
    private TextView discount;
    private TextView payButton;
    TextView autoPay;
    private TextView balance;
    private TextView originalPayment;

    /**
     * Replaced on every show() call, so clicks reach only the most recently passed listener; if it
     * is null, grab and pay clicks do nothing.
     */
    OnPayLayerActionListener actionListener;

    /**
     * Only the grab and pay buttons call the listener. The auto-pay toggle only flips the local
     * selected state, which callers read back through isAutoPaySelected().
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.grab_button:
                    if (actionListener != null) {
                        actionListener.onGrabButtonClick();
                    }
                    break;
                case R.id.pay_button:
                    if (actionListener != null) {
                        actionListener.onPayButtonClick(ComicPayLayer.this);
                    }
                    break;
                case R.id.auto_pay_wrapper:
                    autoPay.setSelected(!autoPay.isSelected());
                    break;
                default:
                    break;
            }
        }
    };

    public ComicPayLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public ComicPayLayer(Context context) {
        this(context, null);
    }

    public ComicPayLayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        // Inflates the layout into this view itself, so every findViewById below searches only the
        // overlay's own children.
        inflate(getContext(), R.layout.comic_pay_layer, this);
        setBackgroundColor(UIUtil.getColor(R.color.mask));

        grabLayout = findViewById(R.id.grab_layout);
        grabIcon = (ImageView) findViewById(R.id.grab_icon);
        grabTitle = (TextView) findViewById(R.id.grab_title);
        grabButton = (TextView) findViewById(R.id.grab_button);

        caption = (TextView) findViewById(R.id.caption);

        title = (TextView) findViewById(R.id.title);
        payCount = (TextView) findViewById(R.id.pay_count);
        payment = (TextView) findViewById(R.id.payment);
        payButton = (TextView) findViewById(R.id.pay_button);
        autoPay = (TextView) findViewById(R.id.auto_pay);
        balance = (TextView) findViewById(R.id.balance);
        discount = (TextView) findViewById(R.id.discount);
        originalPayment = (TextView) findViewById(R.id.original_payment);

        // Consuming every touch keeps taps and scrolls on the overlay, including on the mask
        // around the panel, from reaching the reading page underneath.
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The click is attached to the wrapper, not to the autoPay text, so the whole row toggles
        // the checkbox-like selected state.
        findViewById(R.id.auto_pay_wrapper).setOnClickListener(clickListener);
        payButton.setOnClickListener(clickListener);
        grabButton.setOnClickListener(clickListener);
    }

    public void setOnPayLayerListener(OnPayLayerActionListener listener) {
        this.actionListener = listener;
    }

    public void setGrabKKCoinTitle(CharSequence title) {
        grabTitle.setText(title);
    }

    public void setGrabKKCoinButtonText(CharSequence text) {
        grabButton.setText(text);
    }

    public void setCaptionIcon(int resId) {
        caption.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    public void setCaptionText(CharSequence text) {
        caption.setText(text);
    }

    public void setTitle(CharSequence title) {
        // A null title is shown as empty text.
        this.title.setText(title == null ? "" : title);
    }

    public void setPayCount(String count) {
        payCount.setText(count);
    }

    public void setPayment(int payment) {
        this.payment.setText(String.valueOf(payment));
    }

    public void setOriginalPayment(int originalPayment) {
        // Shown only when a time discount applies; bindData hides it again when the original price
        // is not above the current payment.
        this.originalPayment.setText(UIUtil.getString(R.string.pay_kk_icon, originalPayment));
    }

    public void setDiscount(float discount) {
        this.discount.setText(UIUtil.getString(R.string.comic_pay_discount, discount));
    }

    public void setBalance(int balance) {
        this.balance.setText(UIUtil.getString(R.string.wallet_balance, balance));
    }

    public void setBalanceText(int textResId) {
        this.balance.setText(textResId);
    }

    public void setAutoPaySelected(boolean selected) {
        autoPay.setSelected(selected);
    }

    /**
     * Reads the view's selected state directly, so it reflects both bindData's initial value and
     * any taps on the auto-pay row since then.
     */
    public boolean isAutoPaySelected() {
        return autoPay.isSelected();
    }

    public void setAutoPayVisible(boolean visible) {
        autoPay.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * For a time discount, the discount text is replaced and the original price is shown struck
     * through. Otherwise only the colour changes, and the text already set by setDiscount stays.
     */
    public void setDiscountInfo(boolean isTimeDiscount, String discount) {
        if (isTimeDiscount) {
            this.discount.setTextColor(UIUtil.getColor(R.color.color_333333));
            this.discount.setText(discount);
            originalPayment.setVisibility(VISIBLE);
            // setFlags replaces the paint's flags instead of adding to them, so only
            // strike-through and anti-aliasing are set afterwards.
            originalPayment.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        } else {
            this.discount.setTextColor(UIUtil.getColor(R.color.color_B2B4C4));
            // INVISIBLE rather than GONE keeps the original price's space in the layout, so the
            // views around it do not shift when it is hidden.
            originalPayment.setVisibility(INVISIBLE);
        }
    }

    public void setPayButtonText(CharSequence text) {
        payButton.setText(text);
    }

    public void setPayButtonEnabled(boolean enabled) {
        payButton.setEnabled(enabled);
    }

    public void setGrabButtonEnabled(boolean enabled) {
        grabButton.setEnabled(enabled);
    }

    /**
     * Fills every part of the layer from one data object, and the order matters. setDiscount
     * writes the plain discount first, then setDiscountInfo may overwrite it. originalPayment is
     * made visible by setDiscountInfo and then possibly hidden again below.
     */
    public void bindData(IPayLayerData data) {
        setGrabLayerData(data.showGrabKKCoinLayout(), data.showGrabKKCoinButton(), data.getGrabKKCoinIcon(), data.getGrabKKCoinTitle(), data.getGrabKKCoinButtonText());

        String seeFirstAlert = data.getSeeFirstAlert();
        // The see-first alert takes priority over the pay statement. The caption shows at most one
        // of them and is hidden when both are empty.
        if (!TextUtils.isEmpty(seeFirstAlert)) {
            caption.setVisibility(VISIBLE);
            caption.setBackgroundResource(R.drawable.comic_pay_caption_bg);
            setCaptionIcon(R.drawable.ic_buy_clock);
            caption.setTextColor(UIUtil.getColor(R.color.color_432504));
            String match = UIUtil.getString(R.string.this_chapter);
            // Everything after the first occurrence of the this_chapter string is coloured. For
            // example, a match at index 2 with length 3 colours from index 5 to the end; with no
            // match the plain text is used.
            int start = seeFirstAlert.indexOf(match);
            if (start >= 0) {
                int end = start + match.length();
                SpannableString spannable = new SpannableString(seeFirstAlert);
                spannable.setSpan(new ForegroundColorSpan(UIUtil.getColor(R.color.color_FF7107)), end, seeFirstAlert.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                caption.setText(spannable);
            } else {
                setCaptionText(seeFirstAlert);
            }
        } else if (!TextUtils.isEmpty(data.getPayStatement())) {
            caption.setVisibility(VISIBLE);
            caption.setBackgroundColor(0);
            setCaptionIcon(R.drawable.ic_buy_copyright);
            caption.setTextColor(UIUtil.getColor(R.color.color_B2B4C4));
            setCaptionText(data.getPayStatement());
        } else {
            caption.setVisibility(GONE);
        }

        setTitle(data.getTitle());
        setPayment(data.getPayment());
        setDiscount(data.getDiscount());
        setAutoPaySelected(data.isAutoPaySelected());

        // An empty count hides the view with INVISIBLE, so its space is still kept in the layout.
        String pay_count = data.getPayCount();
        if (TextUtils.isEmpty(pay_count)) {
            payCount.setVisibility(INVISIBLE);
        } else {
            payCount.setVisibility(VISIBLE);
            // Only the first run of digits is highlighted. For "buy 12 chapters", the run "12" is
            // found and characters 4 to 6 are coloured.
            Matcher matcher = Pattern.compile("\\d+").matcher(pay_count);
            if (matcher.find()) {
                String count_str = matcher.group();
                // indexOf gives the same position as the match itself. Any earlier copy of the
                // same digits would have been an earlier run of digits and matched first.
                int start = pay_count.indexOf(count_str);
                int end = start + count_str.length();
                SpannableString spannable = new SpannableString(pay_count);
                spannable.setSpan(new ForegroundColorSpan(UIUtil.getColor(R.color.color_FF7107)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                payCount.setText(spannable);
            } else {
                payCount.setText(pay_count);
            }
        }

        // A negative balance means it is unknown, so generic text is shown instead of a number;
        // zero is still shown as a number.
        if (data.getBalance() > -1) {
            setBalance(data.getBalance());
        } else {
            setBalanceText(R.string.wallet_balance_text);
        }
        setPayButtonText(data.getActionText());

        // discount config
        setDiscountInfo(data.isTimeDiscount(), data.getDiscountText());

        // original payment
        if (data.isTimeDiscount()) {
            // The struck-through original price appears only when it is strictly greater than the
            // amount to pay; an equal or lower value would not show a real discount.
            if (data.getOriginalPayment() > data.getPayment()) {
                setOriginalPayment(data.getOriginalPayment());
            } else {
                originalPayment.setVisibility(INVISIBLE);
            }
        } else {
            originalPayment.setVisibility(INVISIBLE);
        }

        // Only the autoPay text is shown or hidden; the clickable wrapper row keeps its own
        // visibility.
        setAutoPayVisible(data.showAutoPay());
    }

    /**
     * Configures the top grab banner. An empty icon URI uses the bundled drawable. A remote icon
     * that fails to load falls back to the same drawable through Picasso's error().
     */
    public void setGrabLayerData(boolean showGrabLayout, boolean showGrabButton, String iconURI, CharSequence title, CharSequence buttonText) {
        if (showGrabLayout) {
            grabLayout.setVisibility(VISIBLE);

            if (TextUtils.isEmpty(iconURI)) {
                grabIcon.setImageResource(R.drawable.ic_comic_pay_sales);
            } else {
                Picasso.with(getContext()).load(iconURI).error(R.drawable.ic_comic_pay_sales).into(grabIcon);
            }

            setGrabKKCoinTitle(title);
            // The title's right margin reserves room for the button: 150dp when the button is
            // shown, 0 when it is gone, so the title can use the full width.
            int buttonWidth = 0;
            if (showGrabButton) {
                grabButton.setVisibility(VISIBLE);
                setGrabKKCoinButtonText(buttonText);

                buttonWidth = getResources().getDimensionPixelSize(R.dimen.dimens_150dp);
            } else {
                grabButton.setVisibility(GONE);
            }
            // LayoutParams here is FrameLayout's nested class; if the title sits in another kind
            // of parent, its margin is left unchanged.
            ViewGroup.LayoutParams params = grabTitle.getLayoutParams();
            if (params instanceof LayoutParams) {
                ((LayoutParams) params).rightMargin = buttonWidth;
                grabTitle.requestLayout();
            }
        } else {
            grabLayout.setVisibility(GONE);
        }
    }

    /**
     * Returns whatever view in the activity's content view carries the tag, or null when none
     * does.
     */
    private static View findLayer(IPayLayerCreator creator) {
        ViewGroup decor = (ViewGroup) creator.getActivity().findViewById(android.R.id.content);
        return decor.findViewWithTag(TAG);
    }

    /**
     * Shows or refreshes the single pay layer. topMargin is applied only when a new layer is
     * created, so an existing layer keeps its original offset.
     */
    public static ComicPayLayer show(final IPayLayerCreator creator, IPayLayerData data, OnPayLayerActionListener listener, int topMargin) {
        ViewGroup decor = (ViewGroup) creator.getActivity().findViewById(android.R.id.content);
        View layer = decor.findViewWithTag(TAG);

        // When an existing layer is found, it is reused: it is refreshed in place and is not added
        // or animated again.
        boolean exist = true;
        if (!(layer instanceof ComicPayLayer)) {
            exist = false;
            layer = new ComicPayLayer(creator.getActivity());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (topMargin != 0) {
                params.topMargin = topMargin;
            }
            decor.addView(layer, params);
            layer.setTag(TAG);
        }
        final ComicPayLayer payLayer = (ComicPayLayer) layer;
        // Set before bindData, so the new listener is in place when the refreshed content appears.
        payLayer.setOnPayLayerListener(listener);
        // Passing null data leaves whatever content the layer already shows, or the bare layout
        // for a new layer.
        if (null != data) {
            payLayer.bindData(data);
        }
        // A reused layer is already on screen, so showing is reported at once. A new layer reports
        // only after its slide-in ends.
        if (exist) {
            creator.onShowingChanged(true);
        } else {
            // slide the layer up from the bottom of the screen
            ValueAnimator animator = ValueAnimator.ofFloat((float) creator.getActivity().getResources().getDisplayMetrics().heightPixels, 0).setDuration(UIUtil.getInteger(R.integer.content_slide_anim_duration));
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The animated value runs from the screen height in pixels down to 0. Used as
                    // translationY, it moves the layer from just below the screen to its resting
                    // place.
                    Float value = (Float) animation.getAnimatedValue();
                    if (null != value) {
                        ViewHelper.setTranslationY(payLayer, value);
                    }
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Sets the final position explicitly, so the layer rests exactly at 0.
                    ViewHelper.setTranslationY(payLayer, 0);
                    creator.onShowingChanged(true);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        }
        return payLayer;
    }

    /**
     * Removes the layer, either at once or after it slides down by the screen height.
     * onShowingChanged(false) is reported even when no layer exists, so callers always get the
     * hidden callback.
     */
    public static void dismiss(final IPayLayerCreator creator, boolean animation) {
        final ViewGroup decor = (ViewGroup) creator.getActivity().findViewById(android.R.id.content);
        final View layer = decor.findViewWithTag(TAG);
        if (layer instanceof ComicPayLayer) {
            // Without animation, the view is removed and hidden is reported right away.
            if (!animation) {
                decor.removeView(layer);
                creator.onShowingChanged(false);
            } else {
                // slide the layer down out of the screen, then remove it
                ValueAnimator animator = ValueAnimator.ofFloat(0, (float) creator.getActivity().getResources().getDisplayMetrics().heightPixels).setDuration(UIUtil.getInteger(R.integer.content_slide_anim_duration));
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float value = (Float) animation.getAnimatedValue();
                        if (null != value) {
                            ViewHelper.setTranslationY(layer, value);
                        }
                    }
                });
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Removal waits for the slide-out to finish. Until then the tagged layer
                        // is still found, so isShowing keeps returning true.
                        decor.removeView(layer);
                        creator.onShowingChanged(false);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.start();
            }
        } else {
            // No layer is present, but the creator is still told that nothing is showing.
            creator.onShowingChanged(false);
        }
    }

    /**
     * Same as dismiss without animation: the layer is removed at once and hidden is reported.
     */
    public static void hide(IPayLayerCreator creator) {
        dismiss(creator, false);
    }

    /**
     * True from the moment show() adds the layer until dismiss() removes it, including during both
     * slide animations.
     */
    public static boolean isShowing(IPayLayerCreator creator) {
        return findLayer(creator) instanceof ComicPayLayer;
    }

    public static void enablePayButton(IPayLayerCreator creator, boolean enabled) {
        View layer = findLayer(creator);
        if (layer instanceof ComicPayLayer) {
            ((ComicPayLayer) layer).setPayButtonEnabled(enabled);
        }
    }

    public static void enableGrabButton(IPayLayerCreator creator, boolean enabled) {
        View layer = findLayer(creator);
        if (layer instanceof ComicPayLayer) {
            ((ComicPayLayer) layer).setGrabButtonEnabled(enabled);
        }
    }

    /**
     * Returns null when no pay layer is in the content view; callers must check before using the
     * result.
     */
    public static ComicPayLayer getLayer(IPayLayerCreator creator) {
        ViewGroup decorView = (ViewGroup) creator.getActivity().findViewById(android.R.id.content);
        View layer = decorView.findViewWithTag(TAG);
        if (layer instanceof ComicPayLayer) {
            return (ComicPayLayer) layer;
        }
        return null;
    }

    /**
     * Both callbacks run on the click that triggers them; the pay callback receives the layer so
     * callers can read isAutoPaySelected().
     */
    public interface OnPayLayerActionListener {
        void onGrabButtonClick();

        void onPayButtonClick(ComicPayLayer comicPayLayer);
    }

    /**
     * Supplies everything bindData shows. getBalance may be negative to mean unknown, and
     * isTimeDiscount decides whether getDiscountText and getOriginalPayment are used.
     */
    public interface IPayLayerData {
        boolean showGrabKKCoinLayout();

        boolean showGrabKKCoinButton();

        String getGrabKKCoinIcon();

        String getGrabKKCoinTitle();

        String getGrabKKCoinButtonText();

        String getSeeFirstAlert();

        String getPayStatement();

        String getTitle();

        int getPayment();

        float getDiscount();

        boolean isAutoPaySelected();

        String getPayCount();

        int getBalance();

        String getActionText();

        boolean isTimeDiscount();

        String getDiscountText();

        int getOriginalPayment();

        boolean showAutoPay();
    }

    /**
     * Gathers the listener roles that the activity owner of the layer must fill; the code shown
     * here uses only getActivity and onShowingChanged.
     */
    public interface IPayLayerCreator extends ICounter, OnResultListener, ILayerCreator, IProgressShowListener, OnShowingListener {

    }
}
