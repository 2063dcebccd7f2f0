package com.cyvetec.comic.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.cyvetec.comic.R;
import com.cyvetec.comic.business.shortcut.ShortCutManager;
import com.cyvetec.comic.rest.model.API.ComicDetailResponse;
import com.cyvetec.comic.rest.model.Topic;
import com.cyvetec.comic.rest.model.User;

/**
 * Shares a chapter: to another app through the system share sheet, or as a shortcut to its topic
 * on the home screen.
 */
public class ShareManager {

    private static final ShareManager instance = new ShareManager();

    public static ShareManager getInstance() {
        return instance;
    }

    public void share(final Activity activity, final ShareInfo info) {
        if (activity == null || activity.isFinishing() || info == null) {
            return;
        }
        CharSequence[] items = new CharSequence[]{activity.getString(R.string.share_to_app),
                activity.getString(R.string.share_to_home_screen)};
        new AlertDialog.Builder(activity)
                .setTitle(R.string.share_title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            shareToApp(activity, info);
                        } else {
                            ShortCutManager.getInstance().createShortcut(info);
                        }
                    }
                })
                .show();
    }

    private void shareToApp(Activity activity, ShareInfo info) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, info.title);
        send.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(info.topicName) ? info.title : info.topicName + " " + info.title);
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share_title)));
    }

    /**
     * What is shared: the chapter's title, and its topic with the topic's cover and author.
     */
    public static class ShareInfo {
        public long topicId;
        public String title;
        public String imageUrl;
        public String topicName;
        public long authorId;
        public String nickname;

        public ShareInfo(ComicDetailResponse response) {
            if (response == null) {
                return;
            }
            title = response.getTitle();
            topicId = response.getTopicId();
            Topic topic = response.getTopic();
            if (topic != null) {
                topicName = topic.getTitle();
                imageUrl = topic.getCover_image_url();
                User user = topic.getUser();
                if (user != null) {
                    authorId = user.getId();
                    nickname = user.getNickname();
                }
            }
        }
    }
}
