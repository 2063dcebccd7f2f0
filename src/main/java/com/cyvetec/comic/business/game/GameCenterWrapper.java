/*
 * Drives the game center entry view. refresh shows the entry only when Game.isGameCenterVisible is
 * true. It shows the notice container, text and image only for UnReadManager's current game when
 * that game has a notice id and is neither handled nor expired. A click opens the hybrid game list
 * page and reports a ReadGameCenter event. It also dismisses a pending notice and hides its views
 * immediately.
 */
package com.cyvetec.comic.business.game;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.business.unread.UnReadManager;
import com.cyvetec.comic.hybrid.CommonHybridActivity;
import com.cyvetec.comic.rest.BaseRestClient;
import com.cyvetec.comic.ui.view.ViewWrapper;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.library.tracker.EventType;
import com.cyvetec.library.tracker.entity.ReadGameCenterModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.squareup.picasso.Picasso;

public class GameCenterWrapper extends ViewWrapper {
    private ImageView gameImage;
    private TextView gameText;
    private View noticeContainer;

    public GameCenterWrapper(View view) {
        super(view);
        initViews();
    }

    private void initViews() {
        gameText = (TextView)findView(R.id.game_text);
        gameImage = (ImageView)findView(R.id.game_image);
        noticeContainer = findView(R.id.game_notice);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current time is appended, so each launch uses a different URL.
                String url = BaseRestClient.server("http://www.comic-app.example/gamecenter/game_list.html?timestamp=" + System.currentTimeMillis());
                CommonHybridActivity.launchHybrid(getContext(), UIUtil.getString(R.string.cyvetec_game), "gamecenter_game_list.html", url);
                Game game = UnReadManager.getInstance().getGame();
                // The event is reported before dismissing, so it records whether a notice was
                // pending at the moment of the click.
                reportReadGameCenter(game);
                // Applies the same unhandled and unexpired test as refresh, but without
                // hasNoticeId.
                if (game != null && !game.isHandled() && !game.isExpired()) {
                    game.dismissNotice();
                    hideNotice();
                    hideImage();
                    hideText();
                }

            }
        });
    }

    /**
     * Returns true exactly when the entry is set VISIBLE.
     */
    public boolean refresh() {
        boolean visible = false;

        if (Game.isGameCenterVisible()) {
            setVisibility(View.VISIBLE);
            Game game = UnReadManager.getInstance().getGame();
            if (game != null && game.hasNoticeId() && !game.isHandled() && !game.isExpired()) {
                showNotice();
                String noticeText = game.getNoticeText();
                if (TextUtils.isEmpty(noticeText)) {
                    hideText();
                } else {
                    showText(noticeText);
                }

                // The left padding of the notice container is 12dp when there is no image and 5dp
                // when an image is shown.
                int padicon;
                String noticeImage = game.getNoticeImage();
                if (TextUtils.isEmpty(noticeImage)) {
                    hideImage();
                    padicon = UIUtil.getDimensionPixelSize(R.dimen.dimens_12dp);
                } else {
                    showImage(noticeImage);
                    padicon = UIUtil.getDimensionPixelSize(R.dimen.dimens_5dp);
                }
                UIUtil.setPaddingLeft(noticeContainer, padicon);

            } else {
                hideNotice();
                hideImage();
                hideText();
            }
            visible = true;
        } else {
            setVisibility(View.GONE);
        }

        return visible;
    }

    private void showText(String noticeText) {
        gameText.setVisibility(View.VISIBLE);
        gameText.setText(noticeText);
    }

    /**
     * The text and the container use INVISIBLE, which keeps their layout space, while the image
     * uses GONE.
     */
    final void hideText() {
        gameText.setVisibility(View.INVISIBLE);
    }

    private void showImage(String noticeImage) {
        gameImage.setVisibility(View.VISIBLE);
        Picasso.with(getContext()).load(noticeImage).into(gameImage);
    }

    final void hideImage() {
        gameImage.setVisibility(View.GONE);
    }

    private void showNotice() {
        noticeContainer.setVisibility(View.VISIBLE);
    }

    final void hideNotice() {
        noticeContainer.setVisibility(View.INVISIBLE);
    }

    private void reportReadGameCenter(Game game) {
        boolean isNotice = false;
        // The shared model is filled in before track sends the ReadGameCenter event.
        ReadGameCenterModel model = (ReadGameCenterModel) KKTrackAgent.getInstance().getModel(EventType.ReadGameCenter);
        if (game == null) {
            model.IsNotice = false;
            model.NoticeText = "";
        } else {
            // isNotice is always false, so IsNotice is true only for an unhandled notice. A null
            // notice text is reported as a fixed placeholder string.
            model.IsNotice = !game.isHandled()? true : isNotice;
            String text = game.getNoticeText();
            if (text == null) {
                model.NoticeText = "无法获取";
            } else {
                model.NoticeText = text;
            }
        }

        KKTrackAgent.getInstance().track(KKMHApp.getInstance(),EventType.ReadGameCenter);
    }
}
