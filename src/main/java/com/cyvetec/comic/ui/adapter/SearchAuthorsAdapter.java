/*
 * Shows author search results in a RecyclerView in one of three states: no rows, a single "no
 * result" placeholder row, or one row per User. Callers switch states with showEmpty, showNoResult
 * and showResults, and viewMode then drives getItemCount, getItemViewType and onBindViewHolder so
 * row counts and row types agree. Binding the second-to-last result row asks the DataLoadListener
 * for the next page, which the caller adds with appendResults. Follow-state changes come back in
 * through markFollowing and updateFollowing. Row taps and follow-button taps go out through the
 * item-click and attention listeners.
 */
package com.cyvetec.comic.ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyvetec.comic.R;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.rest.model.User;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.library.tracker.EventType;
import com.cyvetec.library.tracker.entity.ReadAuthorHomePageModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.makeramen.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

public class SearchAuthorsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType and mapped to layouts in onCreateViewHolder.
     */
    private static final int NO_RESULT = 1002;
    private static final int SEARCH_RESULT = 1001;

    public SearchAuthorsAdapter(Context context, AuthorAttentionListener attentionListener, DataLoadListener dataLoadListener, ItemClickListener itemClickListener) {
        this.context = context;
        this.attentionListener = attentionListener;
        this.dataLoadListener = dataLoadListener;
        this.itemClickListener = itemClickListener;
        // Built once and shared by every row: a 1dp border and a corner radius of half the
        // dimens_48dp size, so an avatar drawn at that size renders as a circle.
        avatarTransformation = new RoundedTransformationBuilder()
                .borderWidthDp(1.0F)
                .borderColor(UIUtil.getColor(R.color.color_10000000))
                .cornerRadius((float) (UIUtil.getDimensionPixelSize(R.dimen.dimens_48dp) / 2))
                .oval(false)
                .build();
    }

    public Context context;
    /**
     * Starting in EMPTY_MODE means the list has zero rows until one of the show methods is called.
     */
    private VIEW_MODE viewMode = VIEW_MODE.EMPTY_MODE;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder ret = null;
        switch (viewType) {
            case NO_RESULT:
                ret = new EmptyViewHolder(LayoutInflater.from(context).inflate(R.layout.listitem_search_empty_view, parent, false));
                break;
            case SEARCH_RESULT:
            default:
                // The default branch also catches the base type that getItemViewType returns in
                // EMPTY_MODE, though that mode has zero rows and creates no holders.
                ret = new FavAuthorViewHolder(LayoutInflater.from(context).inflate(R.layout.listitem_fav_author, parent, false));
        }
        return ret;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (viewMode) {
            case EMPTY_MODE:
                break;
            case SEARCH_RESULT_MODE:
                ((FavAuthorViewHolder) holder).bindAuthor(authors.get(position));
                // Load-more fires when the second-to-last row binds. With 20 authors, binding
                // position 18 calls onLoadMore(20), which is the offset of the next page. With a
                // single author the target position is -1, so it never fires.
                if (authors != null && dataLoadListener != null && position == getItemCount() - 2) {
                    dataLoadListener.onLoadMore(authors.size());
                }
                break;
            case NO_RESULT_MODE:
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        switch (viewMode) {
            case EMPTY_MODE:
                break;
            case SEARCH_RESULT_MODE:
                return SEARCH_RESULT;
            case NO_RESULT_MODE:
                return NO_RESULT;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        switch (viewMode) {
            case EMPTY_MODE:
                return 0;
            case SEARCH_RESULT_MODE:
                // A null list yields zero rows rather than failing.
                return (authors == null) ? 0 : authors.size();
            case NO_RESULT_MODE:
                // NO_RESULT_MODE always shows exactly one placeholder row.
                return 1;
        }
        return 0;
    }

    public void showEmpty() {
        viewMode = VIEW_MODE.EMPTY_MODE;
        notifyDataSetChanged();
    }

    public void showNoResult() {
        viewMode = VIEW_MODE.NO_RESULT_MODE;
        notifyDataSetChanged();
    }

    /**
     * The previous list object is emptied before it is replaced, so a list the caller passed in
     * earlier is cleared in the caller's hands too. The new list is kept by reference and later
     * appends mutate it.
     */
    public void showResults(List<User> authors) {
        viewMode = VIEW_MODE.SEARCH_RESULT_MODE;
        if (this.authors != null) {
            this.authors.clear();
        }
        this.authors = authors;
        notifyDataSetChanged();
    }

    /**
     * Inserts at the current row count, which in SEARCH_RESULT_MODE equals authors.size(), and
     * notifies only the new range so existing rows are not rebound. For example, 20 rows plus 10
     * new authors inserts at 20 and notifies rows 20 to 29. This needs a non-null list set by
     * showResults first.
     */
    public void appendResults(List<User> list){
        int pos = getItemCount();
        this.authors.addAll(pos,list);
        notifyItemRangeInserted(pos,list.size());
    }

    private List<User> authors;

    /**
     * Keeps the current viewMode, so in SEARCH_RESULT_MODE the list simply shows zero rows.
     */
    public void clearResults() {
        if (authors != null) {
            authors.clear();
        }
        notifyDataSetChanged();
    }

    private DataLoadListener dataLoadListener;
    private AuthorAttentionListener attentionListener;
    private ItemClickListener itemClickListener;
    private Transformation avatarTransformation;

    /**
     * Marks only the first author with a matching id and redraws the whole list.
     */
    public void markFollowing(long id) {
        if(authors != null) {
            for(User user : authors) {
                if(user.getId() == id) {
                    user.setFollowing(true);
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Unlike markFollowing, this sets the given state on every non-null author with the id,
     * refreshes only those rows, and ignores ids of zero or less.
     */
    public void updateFollowing(long authorId, boolean isFollowing){
        if(authorId <= 0 || authors == null) return;
        for(int i=0; i<authors.size(); i++){
            User user = authors.get(i);
            if(user != null && authorId == user.getId()){
                user.setFollowing(isFollowing);
                notifyItemChanged(i);
            }
        }
    }

    enum VIEW_MODE {
        EMPTY_MODE,
        SEARCH_RESULT_MODE,
        NO_RESULT_MODE
    }

    public interface DataLoadListener {
        /**
         * start is the number of authors already loaded.
         */
        void onLoadMore(int start);
    }

    public interface AuthorAttentionListener {
        void onAttentionClick(User user);
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public class HistoryViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.search_history_item_tv)
        TextView mHistoryItemTv;
        @BindView(R.id.search_history_item_del)
        ImageView mHistoryDelTv;

        protected HistoryViewHolder() {
            super(null);
        }
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public class FavAuthorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.detail_comic_avatar)
        ImageView authorAvatar;
        @BindView(R.id.item_view)
        RelativeLayout favItemView;
        @BindView(R.id.user_v_layout)
        ImageView vLayout;
        @BindView(R.id.btn_fav)
        ImageView favAuthorBtn;
        @BindView(R.id.author_topic_name)
        TextView uInfoView;
        @BindView(R.id.author_name)
        TextView authorName;

        private User author;
        private ColorStateList defaultNameColors;

        /**
         * A null user leaves the holder showing whatever it was last bound to.
         */
        public void bindAuthor(User user) {
            if (user == null) {
                return;
            }
            // Kept so the click handlers report the user this row currently shows.
            author = user;
            Picasso.with(context).load(user.getAvatar_url())
                    .placeholder(R.drawable.ic_personal_headportrait)
                    .transform(avatarTransformation)
                    .priority(Picasso.Priority.HIGH)
                    .fit()
                    .centerInside()
                    .into(authorAvatar);
            // Both branches set the colour and visibility explicitly because holders are recycled.
            // Without the else branch, a row reused from an isV author would keep the tint.
            // defaultNameColors restores the colours captured in the constructor.
            if (user.isV()) {
                authorName.setTextColor(UIUtil.getColor(R.color.color_E77018));
                vLayout.setVisibility(View.VISIBLE);
            } else {
                authorName.setTextColor(defaultNameColors);
                vLayout.setVisibility(View.GONE);
            }

            // Logged-in users do not see the follow button for authors they already follow or for
            // themselves. Logged-out users always see it. The VISIBLE branches undo a hide left
            // over from a recycled row.
            if (KKAccountManager.isLoggedIn(context)) {
                if (user.isFollowing() || KKAccountManager.isCurrentUser(author.getId())) {
                    favAuthorBtn.setVisibility(View.GONE);
                } else {
                    favAuthorBtn.setVisibility(View.VISIBLE);
                    favAuthorBtn.setBackgroundResource(R.drawable.ic_subscribe_button_normal);
                }
            } else {
                favAuthorBtn.setVisibility(View.VISIBLE);
                favAuthorBtn.setBackgroundResource(R.drawable.ic_subscribe_button_normal);
            }

            authorName.setText(user.getNickname());
            uInfoView.setText(user.getUintro());
        }

        public FavAuthorViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Captured before bindAuthor ever tints the name, so bindAuthor has the layout's
            // original colours to restore.
            defaultNameColors = authorName.getTextColors();
            favItemView.setOnClickListener(this);
            favAuthorBtn.setOnClickListener(this);
            favAuthorBtn.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            // One listener serves both views and tells them apart by id. A row tap notifies
            // itemClickListener, fills the ReadAuthorHomePage tracking model with the page label
            // and row position, then opens the profile.
            switch (v.getId()) {
                case R.id.item_view:
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(getLayoutPosition());
                    }
                    ReadAuthorHomePageModel readAuthorHomePageModel = (ReadAuthorHomePageModel) KKTrackAgent.getInstance().getModel(EventType.ReadAuthorHomePage);
                    readAuthorHomePageModel.TriggerPage = "SearchPage";
                    readAuthorHomePageModel.TriggerOrderNumber = getLayoutPosition();
                    if (author != null) {
                        readAuthorHomePageModel.AuthorID = author.getId();
                        readAuthorHomePageModel.NickName = author.getNickname();
                    }
                    CommonUtil.openAuthorProfile(context, author);
                    break;
                case R.id.btn_fav:
                    if (attentionListener != null && author != null) {
                        attentionListener.onAttentionClick(author);
                    }
                    break;
            }
        }
    }
}
