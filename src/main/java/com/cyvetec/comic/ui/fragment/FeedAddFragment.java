/*
 * Builds a feed draft from typed text, picked images and an optional related topic or game, then
 * hands it to the feed task manager. Images come from the system content picker; the activity
 * forwards its result to onActivityResult, which copies each pick into the cache so the draft
 * holds file paths. The topic and game are chosen on other pages of EditFeedActivity and come back
 * through setTopic and setGame. Every change redraws the summary labels through showDraft.
 */
package com.cyvetec.comic.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.db.model.FeedModel;
import com.cyvetec.comic.manager.FeedTaskManager;
import com.cyvetec.comic.ui.EditFeedActivity;
import com.cyvetec.comic.util.FileUtil;
import com.cyvetec.comic.util.UIUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The feed draft: its text, up to nine images, and a related topic or game picked on the other
 * pages of the activity. Posting hands the draft to the feed task manager, which uploads the
 * images and sends the feed.
 */
public class FeedAddFragment extends Fragment implements View.OnClickListener {

    /**
     * The request code the activity uses to recognise and forward the picker result.
     */
    static final int REQUEST_PICK_IMAGE = 101;
    /**
     * Both the picker button and the result handler stop at this many images.
     */
    static final int MAX_IMAGES = 9;

    private EditText contentEdit;
    private TextView imagesView;
    private TextView topicView;
    private TextView gameView;
    private final List<String> imagePaths = new ArrayList<>();
    private RelatedTopicFragment.RelatedTopic topic;
    private RelatedGameFragment.RelatedGame game;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feed_add, container, false);
        contentEdit = (EditText) view.findViewById(R.id.feed_edit);
        imagesView = (TextView) view.findViewById(R.id.feed_add_image);
        topicView = (TextView) view.findViewById(R.id.feed_topic);
        gameView = (TextView) view.findViewById(R.id.feed_game);
        imagesView.setOnClickListener(this);
        topicView.setOnClickListener(this);
        gameView.setOnClickListener(this);
        view.findViewById(R.id.feed_post).setOnClickListener(this);
        showDraft();
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feed_add_image:
                // At the limit the tap does nothing.
                if (imagePaths.size() < MAX_IMAGES) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    // The activity receives the result and hands it back here.
                    getActivity().startActivityForResult(intent, REQUEST_PICK_IMAGE);
                }
                break;
            case R.id.feed_topic:
                ((EditFeedActivity) getActivity()).showTopicFragment(topic);
                break;
            case R.id.feed_game:
                ((EditFeedActivity) getActivity()).showGameFragment(game);
                break;
            case R.id.feed_post:
                post();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The limit is checked here too, so a returned pick cannot push the count past it.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null
                && imagePaths.size() < MAX_IMAGES) {
            // The uploader reads a file path, so the picked content is copied into the cache.
            File file = new File(getActivity().getCacheDir(), "feed-" + UUID.randomUUID());
            try {
                // Only a successful copy adds the path; a failed copy leaves the draft as it was.
                if (FileUtil.copyToFile(getActivity().getContentResolver().openInputStream(data.getData()), file)) {
                    imagePaths.add(file.getPath());
                    showDraft();
                }
            } catch (Exception e) {
                // an unreadable pick adds no image
            }
        }
    }

    public void setTopic(RelatedTopicFragment.RelatedTopic topic) {
        this.topic = topic;
        showDraft();
    }

    public void setGame(RelatedGameFragment.RelatedGame game) {
        this.game = game;
        showDraft();
    }

    /**
     * Leaving the draft closes the editor.
     */
    public void onBackPressed() {
        getActivity().finish();
    }

    private void showDraft() {
        // setTopic or setGame may run before the view exists. The labels are then filled in when
        // onCreateView calls this.
        if (imagesView == null) {
            return;
        }
        // For example, with 3 images picked the label is formatted from 3 and 9.
        imagesView.setText(getString(R.string.feed_add_images, imagePaths.size(), MAX_IMAGES));
        topicView.setText(topic == null ? getString(R.string.feed_add_topic) : topic.title);
        gameView.setText(game == null ? getString(R.string.feed_add_game) : game.name);
    }

    private void post() {
        String content = contentEdit.getText().toString().trim();
        // A draft needs text or at least one image. Text made only of spaces counts as empty after
        // trimming.
        if (TextUtils.isEmpty(content) && imagePaths.isEmpty()) {
            UIUtil.showToast(getActivity(), R.string.feed_add_empty);
            return;
        }
        FeedModel feed = new FeedModel();
        feed.userId = KKAccountManager.getInstance().getSignUserInfo(getActivity()).getId();
        // The type is 1 for a text-only feed and 2 when it has any image.
        feed.feedType = imagePaths.isEmpty() ? 1 : 2;
        feed.createAt = System.currentTimeMillis();
        feed.identity = UUID.randomUUID().toString();
        feed.content = content;
        if (topic != null) {
            feed.relatedTopicId = topic.id;
            feed.relatedTopicName = topic.title;
        }
        if (game != null) {
            feed.linkName = game.name;
            feed.relatedLink = game.link;
            feed.linkPlatform = game.platform;
        }
        // The manager receives the cached file paths, not the picked content URIs.
        feed.setImagePaths(imagePaths.toArray(new String[imagePaths.size()]));
        FeedTaskManager.getInstance().addFeed(feed);
        // The editor closes as soon as the manager has the feed and does not wait for it.
        getActivity().finish();
    }
}
