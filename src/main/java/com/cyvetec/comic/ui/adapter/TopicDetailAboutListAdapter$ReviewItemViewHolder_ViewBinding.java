/*
 * Fills the ten view fields of a review row holder from its layout when built, and clears them in
 * unbind, which also drops the target. After that, a further unbind throws IllegalStateException.
 * Construction must come first, since unbind reads the target the constructor stored.
 */
package com.cyvetec.comic.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import io.github.rockerhieu.emojicon.EmojiconTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvetec.comic.R;

/**
 * Binds the ReviewItemViewHolder views by id. Each lookup is required, so a layout lacking one of these ids
 * fails when the binding is built.
 */
public class TopicDetailAboutListAdapter$ReviewItemViewHolder_ViewBinding<T extends TopicDetailAboutListAdapter.ReviewItemViewHolder> implements Unbinder {
    protected T target;

    /**
     * Each lookup casts to the given class, so a layout view of another type fails at
     * construction; mEtvReviewContent needs an EmojiconTextView from the emojicon library, not a
     * plain TextView.
     */
    public TopicDetailAboutListAdapter$ReviewItemViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.mImgUserAvatar = Utils.findRequiredViewAsType(source, R.id.img_user_avatar, "field 'mImgUserAvatar'", ImageView.class);
        target.mImgVLayout = Utils.findRequiredViewAsType(source, R.id.user_v_layout, "field 'mImgVLayout'", ImageView.class);
        target.mTvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'mTvUserName'", TextView.class);
        target.mTvCreateAt = Utils.findRequiredViewAsType(source, R.id.tv_create_at, "field 'mTvCreateAt'", TextView.class);
        target.mEtvReviewContent = Utils.findRequiredViewAsType(source, R.id.etv_topic_review_content, "field 'mEtvReviewContent'", EmojiconTextView.class);
        target.mImgLikeStatus = Utils.findRequiredViewAsType(source, R.id.img_like_status, "field 'mImgLikeStatus'", ImageView.class);
        target.mTvLikeCount = Utils.findRequiredViewAsType(source, R.id.tv_like_count, "field 'mTvLikeCount'", TextView.class);
        target.mTvNoMoreReviews = Utils.findRequiredViewAsType(source, R.id.tv_no_more_reviews, "field 'mTvNoMoreReviews'", TextView.class);
        // These two are bound as plain View, so any widget type under those ids is accepted.
        target.mLayoutLike = Utils.findRequiredViewAsType(source, R.id.layout_like, "field 'mLayoutLike'", View.class);
        target.mLayout = Utils.findRequiredViewAsType(source, R.id.layout_item_topic_review, "field 'mLayout'", View.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Clears the same ten fields the constructor set; a field added above also has to be
        // nulled here, or the holder keeps that view after unbinding.
        target.mImgUserAvatar = null;
        target.mImgVLayout = null;
        target.mTvUserName = null;
        target.mTvCreateAt = null;
        target.mEtvReviewContent = null;
        target.mImgLikeStatus = null;
        target.mTvLikeCount = null;
        target.mTvNoMoreReviews = null;
        target.mLayoutLike = null;
        target.mLayout = null;

        this.target = null;
    }
}
