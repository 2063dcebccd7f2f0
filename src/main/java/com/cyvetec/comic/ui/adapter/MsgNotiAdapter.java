/*
 * Shows notification messages in a RecyclerView, with a login prompt row at position 0 when the
 * user is logged out and every other row bound to a message. In the logged-out case each message
 * row sits one place below its list index. Callers load pages through setMessages, then
 * appendMessages, and binding a row five from the end asks the load-more listener for the next
 * page. Each bound row can report a read event through the track listener while reportRead is set.
 * Tapping a row records a click event and hands the message to a BannerImageView, which runs its
 * action. setLoggedIn changes the layout and empties the list.
 */
package com.cyvetec.comic.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.cyvetec.comic.business.tracker.MessagePageTracker;
import com.cyvetec.comic.business.tracker.listener.OnTrackListener;
import com.cyvetec.comic.manager.DataCategoryManager;
import com.cyvetec.comic.manager.ImageQualityManager;
import com.cyvetec.comic.rest.model.MessageNoti;
import com.cyvetec.comic.ui.view.BannerImageView;
import com.cyvetec.comic.ui.view.FixedAspectRatioFrameLayout;
import com.cyvetec.comic.util.DateUtil;
import com.cyvetec.library.tracker.EventType;
import com.cyvetec.library.tracker.entity.ClickNoticeModel;
import com.cyvetec.library.tracker.entity.ReadComicModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Function: Message Noti Adapter
 */
public class MsgNotiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    /**
     * Called from onBindViewHolder when the row five from the end is bound.
     */
    private MsgOnLoadMoreListener loadMoreListener;

    /**
     * Null until setMessages runs. The caller's list is stored as given, so appendMessages and
     * setLoggedIn change that same list object.
     */
    private List<MessageNoti> messages;

    /**
     * Replaced by every setMessages and appendMessages call. It gates trackRead for all rows bound
     * afterwards, including rows loaded earlier.
     */
    private boolean reportRead = false;

    /**
     * Optional; while it is null, trackRead sends nothing.
     */
    private OnTrackListener trackListener;

    /**
     * Read once in the constructor, then changed only through setLoggedIn. It decides whether the
     * header row exists and whether message indexes are shifted by one.
     */
    private boolean loggedIn; //用户是否登录

    public MsgNotiAdapter(Context context, MsgOnLoadMoreListener loadMoreListener){
        this.context = context;
        this.loadMoreListener = loadMoreListener;
        loggedIn = KKAccountManager.isLoggedIn(this.context);
    }

    /**
     * View type 0 comes only from the logged-out header row and gets the login prompt layout.
     * Every other type gets the notification layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder result;
        switch (viewType) {
            case 0:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_noti_not_login, parent, false);
                result = new NotLoginHolder(view);
                break;
            case 1:
                View notiView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_message_noti, parent, false);
                result = new NotiViewHolder(notiView);
                break;
            default:
                View defaultView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_message_noti, parent, false);
                result = new NotiViewHolder(defaultView);
        }
        return result;
    }

    /**
     * Type 0 rows bind nothing, because the login prompt is static.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        switch (type) {
            case 1:
                // Adapter position equals the message index here. The previous message drives the
                // day header, and row 0 has none.
                if(loggedIn) {//已登录
                    NotiViewHolder notiHolder = (NotiViewHolder) holder;
                    MessageNoti message = messages.get(position);
                    MessageNoti lastMessage = position>0 ? messages.get(position-1) : null;
                    notiHolder.bindData(message,lastMessage, position);
                    notiHolder.trackRead(message, position);
                } else { //未登录
                    NotiViewHolder notiHolder = (NotiViewHolder) holder;
                    MessageNoti message = messages.get(position-1);
                    MessageNoti lastMessage = (position-1)>0 ? messages.get(position-2) : null;
                    notiHolder.bindData(message,lastMessage, (position-1));
                    notiHolder.trackRead(message, position-1);
                }
                break;
        }
        // The count includes the header row. With 30 rows, binding row 25 triggers the call. With
        // fewer than five rows the target is negative, so no call is made. Exactly five rows
        // triggers on row 0. Every rebind of that row calls again.
        if(position == getItemCount() - 5){
            loadMoreListener.onLoadMore();
        }
    }

    /**
     * Logged out with 20 messages gives 21 rows. Logged in with no list gives 0 rows.
     */
    @Override
    public int getItemCount() {
        int count = 0;
        if(!loggedIn){ //用户未登录
            //第一个列表项是未登录 +1
            count = count+1;
        }
        if(messages != null){
            count += messages.size();
        }
        return count;
    }

    /**
     * Only 0 (the logged-out header) and 1 are ever returned, and onBindViewHolder handles only 1
     * as a message row.
     */
    @Override
    public int getItemViewType(int position) {
        if(loggedIn) {//登录用户
            return 1;
        } else { //未登录用户
            if(position == 0){ //第一条
                return 0;
            }
            return 1;
        }
    }

    public void appendMessages(List<MessageNoti> messages, boolean reportRead) {
        // The current row count, which is the row of the first appended item; the new items go at
        // the end. Requires setMessages to have run first, because messages is used without a null
        // check.
        int position = getItemCount();
        // This flag applies to the whole adapter, not only to the appended page.
        this.reportRead = reportRead;
        this.messages.addAll(messages);
        notifyItemRangeInserted(position, messages.size());
    }

    /**
     * A full refresh, with the caller's list stored by reference.
     */
    public void setMessages(List<MessageNoti> messages, boolean reportRead){
        this.reportRead = reportRead;
        this.messages = messages;
        notifyDataSetChanged();
    }

    /**
     * Counts only messages, so a logged-out adapter showing just its header still reports false.
     */
    public boolean hasMessages(){
        if (messages != null && messages.size() > 0){
            return true;
        }
        return false;
    }

    public void setTrackListener(OnTrackListener trackListener){
        this.trackListener = trackListener;
    }

    /**
     * The list is cleared in place before the flag flips, so the notified layout has at most the
     * header row. The rows stay empty until setMessages supplies a new list.
     */
    public void setLoggedIn(boolean isLoggedIn){
        if(messages != null){
            messages.clear();
        }
        this.loggedIn = isLoggedIn;
        notifyDataSetChanged();
    }

    /**
     * Binds one message row. It keeps the message and its list index so that a later tap can track
     * and act on the same item.
     */
    class NotiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.day_view)
        TextView dayView;

        @BindView(R.id.noti_layout)
        RelativeLayout notiLayout;

        @BindView(R.id.noti_image)
        ImageView notiImage;

        @BindView(R.id.cover_image_border)
        FixedAspectRatioFrameLayout notiImageLayout;

        @BindView(R.id.noti_title)
        TextView notiTitle;

        @BindView(R.id.noti_desc)
        TextView notiDesc;

        @BindView(R.id.user_avatar)
        ImageView userAvatar;

        @BindView(R.id.user_nick_name)
        TextView userNickName;

        @BindView(R.id.click_op_layout)
        RelativeLayout clickOpLayout;

        @BindView(R.id.click_op_view)
        TextView clickOpView;

        private MessageNoti message;

        /**
         * Built once per holder and never added to the layout. It only carries the tapped
         * message's action through setAction and handleClick.
         */
        private BannerImageView bannerView;

        /**
         * An index into messages, not the adapter position. When logged out it is one less than
         * the row.
         */
        private int position;

        NotiViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            bannerView = new BannerImageView(context);
            notiLayout.setOnClickListener(this);
        }

        /**
         * A null message returns before any field or view changes.
         */
        void bindData(MessageNoti message, MessageNoti lastMessage, int position){
            if(message == null){
                return;
            }
            this.position = position;
            this.message = message;
            boolean isSameDay = false;

            // The day label is hidden only when DateUtil reports that this message and the
            // previous one fall on the same day. The first message always shows its date.
            if(lastMessage != null){
                isSameDay = DateUtil.isSameDay(message.getNotify_at(), lastMessage.getNotify_at());
            }
            if(isSameDay){
                dayView.setVisibility(View.GONE);
            } else {
                dayView.setVisibility(View.VISIBLE);
                dayView.setText(DateUtil.formatDate(message.getNotify_at()));
            }

            // A recycled holder may still have a pending load or old text from an earlier sender.
            // Cancelling the request and clearing both views first stops a late image or stale
            // name from showing on this row.
            Picasso.with(context).cancelRequest(userAvatar);
            userAvatar.setImageDrawable(null);
            userNickName.setText("");
            if(message.getSend_user() != null){
                if(!TextUtils.isEmpty(message.getSend_user().getAvatar_url())){
                    final String avatarUrl = message.getSend_user().getAvatar_url();
                    Picasso.with(context).load(avatarUrl).priority(Picasso.Priority.HIGH).fit().centerCrop().into(userAvatar);
                }
                if(!TextUtils.isEmpty(message.getSend_user().getNickname())){
                    userNickName.setText(message.getSend_user().getNickname());
                }
            }

            if(!TextUtils.isEmpty(message.getMessage_image())){
                notiImageLayout.setVisibility(View.VISIBLE);
                // The raw image path goes through ImageQualityManager with the COMIC_ITEM source
                // before loading.
                final String imageUrl = ImageQualityManager.getInstance().getImageUrl(ImageQualityManager.FROM.COMIC_ITEM, message.getMessage_image());
                Picasso.with(context).load(imageUrl).priority(Picasso.Priority.HIGH).fit().centerCrop().into(notiImage);
            } else {
                notiImageLayout.setVisibility(View.GONE);
            }

            if(!TextUtils.isEmpty(message.getTitle())){
                notiTitle.setVisibility(View.VISIBLE);
                notiTitle.setText(message.getTitle());
            } else {
                notiTitle.setVisibility(View.GONE);
            }

            // Type 0 messages allow up to 50 lines. Any other type is cut to 2 lines with a
            // trailing ellipsis.
            if(!TextUtils.isEmpty(message.getDescription())){
                //消息类型不为0时限制2行
                if(message.getMessage_type() != 0){
                    notiDesc.setMaxLines(2);
                    notiDesc.setEllipsize(TextUtils.TruncateAt.END);
                }else{
                    notiDesc.setMaxLines(50);
                }
                notiDesc.setText(message.getDescription());
            } else {
                notiDesc.setText("");
            }

            // Action types 0 and 13 hide the action row. Other types show it, labelled with the
            // guide name when there is one.
            if(message.getAction_type() != 0 && message.getAction_type() != 13){
                clickOpLayout.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(message.getTarget_guide_name())){
                    clickOpView.setText(message.getTarget_guide_name());
                }
            } else {
                clickOpLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Sends only when reportRead is true, a listener is set and the message is non-null. The
         * order sent is the list index. Because it runs on every bind, scrolling back to a row
         * reports it again.
         */
        public void trackRead(MessageNoti message, int position){
            if(reportRead && trackListener != null && message != null){
                MessagePageTracker.MessagePageTrack readTrack = new MessagePageTracker.MessagePageTrack();
                readTrack.noticeName = message.getTitle();
                readTrack.messageId = message.getId();
                readTrack.messageOrder = position;
                readTrack.messageTime = DateUtil.formatDateTime(message.getNotify_at());
                if(message.getSend_user() != null){
                    readTrack.noticeSource = message.getSend_user().getNickname();
                }
                trackListener.onTrack(EventType.ReadNotice, readTrack);
            }
        }

        /**
         * Fills the shared ClickNoticeModel held by KKTrackAgent, then sends it with track. The
         * fields must be set before track is called.
         */
        public void trackClick(MessageNoti message, int _position){
            if(message != null){
                ClickNoticeModel clickTrack = (ClickNoticeModel) KKTrackAgent.getInstance().getModel(EventType.ClickNotice);
                clickTrack.NoticeName = message.getTitle();
                clickTrack.MessageID = message.getId();
                clickTrack.MessageOrder = _position;
                clickTrack.MessageTime = DateUtil.formatDateTime(message.getNotify_at());
                if(message.getSend_user() != null){
                    clickTrack.NoticeSource = message.getSend_user().getNickname();
                }
                KKTrackAgent.getInstance().track(context, EventType.ClickNotice);
            }
        }

        /**
         * The click is tracked before the banner acts, so the event goes out even if handleClick
         * leaves the screen. The source name and, for action type 3, the ReadComic model fields
         * are set before handleClick runs.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.noti_layout:
                    if (bannerView != null && message != null) {
                        trackClick(message, position);
                        bannerView.setAction(message);
                        bannerView.setFrom("MyMessagePage");
                        if(message.getAction_type() == 3) { //直接添加 GenderType 字段
                            ReadComicModel readTrack = (ReadComicModel) KKTrackAgent.getInstance().getModel(EventType.ReadComic);
                            readTrack.MyMessagePageTabName = "通知";
                            readTrack.GenderType = DataCategoryManager.getInstance().getCategoryName();
                        }
                        bannerView.handleClick(null);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A static login prompt, where only the button reacts and sends the user to login through
     * KKAccountManager.
     */
    public class NotLoginHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {

        @BindView(R.id.account_login_btn)
        TextView mLoginBtn;

        @BindView(R.id.login_layout)
        RelativeLayout mLoginLayout;

        public NotLoginHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            mLoginBtn.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.account_login_btn:
                    KKAccountManager.redirectToLogin(context);
                    break;
            }
        }
    }

    /**
     * Fired from binding, so the same threshold row can fire it more than once.
     */
    public interface MsgOnLoadMoreListener{
        /**
         * 加载更多
         */
        void onLoadMore();
    }
}
