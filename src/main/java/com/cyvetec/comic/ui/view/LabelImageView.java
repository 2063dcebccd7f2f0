/*
 * Composite view built from an inflated layout: a main image, a small label image and a floating
 * text overlay. The constructor reads optional XML attributes for the label size and the main
 * image's scale type. Images load through Picasso: the main one fit and center-cropped into its
 * view, the label scaled to a fixed height and shown only when a label URL is given. hideFloat and
 * showFloat toggle the text overlay.
 */
package com.cyvetec.comic.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.util.UIUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

public class LabelImageView extends RelativeLayout {
    /**
     * The scaleType attribute's integer selects an entry by position, so reordering changes what
     * each XML value means.
     */
    private static final ImageView.ScaleType[] SCALE_TYPES = {ImageView.ScaleType.MATRIX, ImageView.ScaleType.FIT_XY,
            ImageView.ScaleType.FIT_START, ImageView.ScaleType.FIT_CENTER, ImageView.ScaleType.FIT_END,
            ImageView.ScaleType.CENTER, ImageView.ScaleType.CENTER_CROP, ImageView.ScaleType.CENTER_INSIDE};

    private ImageView contentImg;

    private ImageView labelImage;
    private final View floatContainer;
    private final TextView floatText;
    /**
     * Target height in pixels for loading the label image; taken from a dimension resource unless
     * the XML height attribute is positive.
     */
    private int labelHeight;

    public LabelImageView(Context context) {
        this(context, null);
    }

    public LabelImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LabelImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates into this view itself, so the children below are found with findViewById on
        // this view.
        inflate(context, R.layout.view_label_img, this);
        contentImg = (ImageView) findViewById(R.id.img);
        labelImage = (ImageView) findViewById(R.id.label);
        floatContainer = findViewById(R.id.float_container);
        floatText = (TextView) findViewById(R.id.float_tv);
        labelHeight = UIUtil.getDimensionPixelSize(R.dimen.label_category_item_height);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.LabelImageView);

            // Index 1 is read as the label width, 0 as its height and 2 as the scale type; -1
            // marks an absent scale type and keeps the layout's own.
            int labelWidth = a.getDimensionPixelSize(1, 0);
            int labelHeigh = a.getDimensionPixelSize(0, 0);
            int scaleType = a.getInt(2, -1);

            a.recycle();
            
            if (scaleType >= 0) {
                contentImg.setScaleType(SCALE_TYPES[scaleType]);
            }

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) labelImage
                    .getLayoutParams();
            // Zero or missing sizes keep the label size from the layout.
            if(labelWidth > 0) {
                params.width = labelWidth;
            }
            if(labelHeigh > 0) {
                params.height = labelHeigh;
                labelHeight = labelHeigh;
            }
            labelImage.setLayoutParams(params);
        }
    }

    public ImageView getContentImgView() {
        return contentImg;
    }

    public ImageView getLabelImage() {
        return labelImage;
    }

    public void loadLabeledImage(String imageUrl, int errorId, String labelImageUrl) {
        loadImageAndLabel(imageUrl, null, errorId, labelImageUrl);
    }

    public void loadImage(String url, Transformation transformation, int errorId) {
        loadImageAndLabel(url, transformation, errorId, null);
    }

    public void loadImageAndLabel(String url, Transformation transformation, int errorId, String labelImageUrl) {
        // fit() defers loading until contentImg is measured and loads at its size; centerCrop
        // fills the view and crops the overflow.
        RequestCreator creator = Picasso.with(getContext()).load(url).fit().centerCrop();
        if (transformation != null) {
            creator.transform(transformation);
        }
        // errorId is used as the placeholder shown while loading; 0 or below means none.
        if(errorId > 0) {
            creator.placeholder(errorId);
        }
        creator.into(contentImg);

        if (!TextUtils.isEmpty(labelImageUrl)) {
            labelImage.setVisibility(VISIBLE);
            // A width of 0 lets Picasso derive the width from the image's aspect ratio at
            // labelHeight.
            Picasso.with(getContext()).load(labelImageUrl).resize(0, labelHeight).into(labelImage);
        } else {
            labelImage.setVisibility(GONE);
        }
    }

    public void hideFloat() {
        floatContainer.setVisibility(GONE);
        floatText.setText("");
    }

    /**
     * Null or empty text leaves the overlay as it was rather than hiding it.
     */
    public void showFloat(String lastUpdate) {
        if (!TextUtils.isEmpty(lastUpdate)) {
            floatContainer.setVisibility(VISIBLE);
            floatText.setText(lastUpdate);
        }
    }
}
