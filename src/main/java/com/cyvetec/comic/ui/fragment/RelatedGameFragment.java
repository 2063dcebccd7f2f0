/*
 * Edits a game reference for a feed through two text fields. Confirm trims both, refuses an empty
 * value with a toast, then wraps them with a fixed platform and hands the result to the host
 * EditFeedActivity before switching back to the feed. setSelectedGame may be called before the
 * view exists: the game is stored and copied into the fields once onCreateView runs.
 */
package com.cyvetec.comic.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cyvetec.comic.R;
import com.cyvetec.comic.ui.EditFeedActivity;
import com.cyvetec.comic.util.UIUtil;

/**
 * Links a game to a feed: its name and the address of its page. Confirming sends the game back
 * to the draft.
 */
public class RelatedGameFragment extends Fragment {

    /**
     * Every game built by this fragment carries this platform value.
     */
    static final String PLATFORM_ANDROID = "android";

    private EditText nameEdit;
    private EditText linkEdit;
    private RelatedGame selectedGame;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_related_game, container, false);
        nameEdit = (EditText) view.findViewById(R.id.game_name_edit);
        linkEdit = (EditText) view.findViewById(R.id.game_link_edit);
        view.findViewById(R.id.game_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEdit.getText().toString().trim();
                String link = linkEdit.getText().toString().trim();
                // Because of the trim, a field holding only spaces counts as empty.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(link)) {
                    UIUtil.showToast(getActivity(), R.string.feed_add_game_empty);
                    return;
                }
                // The host must be an EditFeedActivity, or this cast throws ClassCastException.
                EditFeedActivity activity = (EditFeedActivity) getActivity();
                // The game is handed over before the screen switches, so the draft already holds
                // it when the feed fragment shows.
                activity.onGameSelected(new RelatedGame(name, link, PLATFORM_ANDROID));
                activity.showFeedFragment();
            }
        });
        // Applies a game that was set before the view existed.
        showSelected();
        return view;
    }

    public void setSelectedGame(RelatedGame game) {
        this.selectedGame = game;
        showSelected();
    }

    private void showSelected() {
        // Checks one field only, since both are assigned together in onCreateView; before that
        // call it does nothing.
        if (nameEdit != null) {
            // A null game clears both fields.
            nameEdit.setText(selectedGame == null ? "" : selectedGame.name);
            linkEdit.setText(selectedGame == null ? "" : selectedGame.link);
        }
    }

    public static class RelatedGame {
        public final String name;
        public final String link;
        public final String platform;

        public RelatedGame(String name, String link, String platform) {
            this.name = name;
            this.link = link;
            this.platform = platform;
        }
    }
}
