/*
 * Shows the people credited on a topic as a strip of rows, each with an avatar and a name. The
 * list is fixed at construction: the topic's related authors if there are any, otherwise a
 * one-element list with the topic's user, and it stays null when no detail is given. A tap on a
 * row travels from the static holder through the listener made in onCreateViewHolder to
 * openAuthorHome, which fills a tracking model and opens that author's profile.
 */
package com.cyvetec.comic.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyvetec.comic.R;
import com.cyvetec.comic.rest.model.TopicDetail;
import com.cyvetec.comic.rest.model.User;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.Utility;
import com.cyvetec.library.tracker.EventType;
import com.cyvetec.library.tracker.entity.ReadAuthorHomePageModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.makeramen.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TopicDetailAuthorsAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<User> authors;
    private TopicDetail topicDetail;
    /**
     * Same rounding as the review avatars: the radius is half the author-avatar dimension (integer
     * division), with a 1 dp border and oval(false).
     */
    private Transformation avatarTransformation;

    public TopicDetailAuthorsAdapter(Context context, TopicDetail detail) {
        this.context = context;
        this.topicDetail = detail;

        if (topicDetail != null) {
            // A non-empty related-author list is used as is. Otherwise the topic's user alone is
            // shown, even when getUser() returns null, and in that case the row binds nothing.
            if (!(Utility.isEmpty((Collection) topicDetail.getRelated_authors()))) {
                authors = topicDetail.getRelated_authors();
            } else {
                authors = new ArrayList<>();
                authors.add(topicDetail.getUser());
            }
        }

        avatarTransformation = new RoundedTransformationBuilder().borderWidthDp(1f)
                .borderColor(UIUtil.getColor(R.color.color_10000000))
                .cornerRadius((float) (context.getResources().getDimensionPixelSize(R.dimen.topic_detail_author_avatar) / 2))
                .oval(false)
                .build();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder is static, so this listener is its only path back into the adapter, and it
        // forwards the holder's adapter position.
        return new AuthorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_topic_detail_author, parent, false), new AuthorViewHolder.AuthorViewHolderClickListener() {
            @Override
            public void onItemClick(int position) {
                openAuthorHome(position);
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AuthorViewHolder) {
            AuthorViewHolder authorViewHolder = (AuthorViewHolder) holder;
            User author = getAuthor(position);
            // A row whose author or nickname is null is left untouched and keeps any recycled
            // content.
            if (author != null && author.getNickname() != null) {
                authorViewHolder.mDetailAuthorNameText.setText(author.getNickname());
                int padding = UIUtil.dpToPx(12f);

                // fewer authors leave more room for each name
                if(getItemCount() == 1){
                    // With padding = UIUtil.dpToPx(12f), one author allows 17 × padding, two allow
                    // 9 × and three or more allow 6 ×, which for 12 dp gives 204, 108 and 72 dp of
                    // name width.
                    authorViewHolder.mDetailAuthorNameText.setMaxWidth(17 * padding);
                } else if (getItemCount() == 2) {
                    authorViewHolder.mDetailAuthorNameText.setMaxWidth(9 * padding);
                } else if (getItemCount() >= 3){
                    authorViewHolder.mDetailAuthorNameText.setMaxWidth(6 * padding);
                }
                // An empty URL cancels any pending Picasso load and clears the image, so a
                // recycled row does not show another author's avatar.
                if (!TextUtils.isEmpty(author.getAvatar_url())) {
                    Picasso.with(context)
                            .load(author.getAvatar_url())
                            .resizeDimen(R.dimen.topic_detail_author_avatar, R.dimen.topic_detail_author_avatar)
                            .transform(avatarTransformation)
                            .into(authorViewHolder.mDetailAuthorAvatarImg);
                } else {
                    Picasso.with(context).cancelRequest(authorViewHolder.mDetailAuthorAvatarImg);
                    authorViewHolder.mDetailAuthorAvatarImg.setImageDrawable(null);
                }
                authorViewHolder.mVLayout.setVisibility(author.isV() ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return Utility.sizeOf(authors);
    }

    private User getAuthor(int position) {
        return Utility.getOrNull(authors, position);
    }

    static class AuthorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.fragment_detail_author_avatar)
        ImageView mDetailAuthorAvatarImg;
        @BindView(R.id.user_v_layout)
        ImageView mVLayout;
        @BindView(R.id.fragment_detail_author_name)
        TextView mDetailAuthorNameText;
        AuthorViewHolderClickListener clickListener;

        interface AuthorViewHolderClickListener {
            void onItemClick(int position);
        }

        public AuthorViewHolder(View itemView, AuthorViewHolderClickListener clickListener) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View v) {
            // The adapter position is read at click time and passed on as is, even when it is
            // NO_POSITION.
            clickListener.onItemClick(getAdapterPosition());
        }
    }

    /**
     * Does nothing if there is no author at the position or no context. The tracking fields come
     * from the topic and the tapped author, TriggerPage and TriggerOrderNumber are fixed, and
     * CommonUtil then opens the profile.
     */
    final void openAuthorHome(int position) {
        User author = getAuthor(position);
        if (author != null && context != null) {
            ReadAuthorHomePageModel model = ((ReadAuthorHomePageModel) KKTrackAgent.getInstance().getModel(EventType.ReadAuthorHomePage));
            if (topicDetail != null) {
                model.TopicID = topicDetail.getId();
                model.TopicName = topicDetail.getTitle();
                model.AuthorID = author.getId();
                model.NickName = author.getNickname();
            }
            model.TriggerPage = "TopicPage";
            model.TriggerOrderNumber = 0;
            CommonUtil.openAuthorProfile(context, author);
        }
    }

}
