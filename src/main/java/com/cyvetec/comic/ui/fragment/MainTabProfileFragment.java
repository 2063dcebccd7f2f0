/*
 * Builds the "Me" tab and refreshes the account row, the mall entry and the unread badge each time
 * the tab resumes or is shown again, because sign-in state and counts can change while other
 * screens are in front. All entry rows share one click handler that dispatches by view id. Most
 * entries open their screen only when KKAccountManager.requireLogin returns true; history, the
 * mall and the settings open without that check.
 */
package com.cyvetec.comic.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.account.EditProfileActivity;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.business.game.GameCenterWrapper;
import com.cyvetec.comic.business.mall.MallManager;
import com.cyvetec.comic.business.unread.UnReadManager;
import com.cyvetec.comic.rest.model.SignUserInfo;
import com.cyvetec.comic.ui.FavActivity;
import com.cyvetec.comic.ui.MoreActivity;
import com.cyvetec.comic.ui.MyMsgActivity;
import com.cyvetec.comic.ui.TopicHistoryActivity;
import com.cyvetec.comic.ui.WalletActivity;

/**
 * "Me" tab: the signed-in account (or a sign-in row), the unread message count, and the entries
 * to messages, favourite comics, subscriptions, reading history, the wallet, the mall, the game
 * centre and the settings.
 */
public class MainTabProfileFragment extends Fragment implements View.OnClickListener {

    /**
     * Filled in onCreateView and null before it, which onHiddenChanged and updateNewsCount check
     * before touching the views.
     */
    private TextView userName;
    private TextView newsCount;
    private TextView mallEntry;
    private GameCenterWrapper gameCenterWrapper;

    public static Fragment newInstance() {
        return new MainTabProfileFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_tab_profile, container, false);
        userName = (TextView) view.findViewById(R.id.profile_user_name);
        newsCount = (TextView) view.findViewById(R.id.profile_news_count);
        // Every id here must exist in the inflated layout, since the loop sets a listener on each
        // view it finds; each id also has its own case in onClick.
        int[] entries = {R.id.profile_user_layout, R.id.profile_messages, R.id.profile_fav_comics, R.id.profile_subscribe,
                R.id.profile_history, R.id.profile_wallet, R.id.profile_mall, R.id.profile_settings};
        for (int id : entries) {
            view.findViewById(id).setOnClickListener(this);
        }
        mallEntry = (TextView) view.findViewById(R.id.profile_mall);
        // The game centre row is driven by its wrapper, which is refreshed together with the news
        // count.
        gameCenterWrapper = new GameCenterWrapper(view.findViewById(R.id.profile_game_center));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from sign-in or from editing the profile shows the
        // current name and count.
        updateUser();
        updateNewsCount();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // onHiddenChanged can come before any view exists; a null userName means there is nothing
        // to update yet.
        if (!hidden && userName != null) {
            updateUser();
            updateNewsCount();
        }
    }

    private void updateUser() {
        // the mall's name and visibility come with the server's config
        mallEntry.setText(MallManager.getMallName());
        mallEntry.setVisibility(MallManager.isMallHidden() ? View.GONE : View.VISIBLE);
        SignUserInfo info = KKAccountManager.getInstance().getSignUserInfo(getActivity());
        // The nickname shows only when signed in and non-empty; for example, a signed-in account
        // with an empty nickname still shows the sign-in text.
        if (KKAccountManager.isLoggedIn(getActivity()) && info != null && !TextUtils.isEmpty(info.getNickname())) {
            userName.setText(info.getNickname());
        } else {
            userName.setText(R.string.profile_login);
        }
    }

    /**
     * Shows the number of unread notifications and comment replies, and refreshes the game
     * centre's notice.
     */
    public void updateNewsCount() {
        if (newsCount == null) {
            return;
        }
        // Example: 3 notifications and 2 comment replies show "5"; a total of 0 hides the badge
        // instead of showing "0".
        int count = UnReadManager.getInstance().getNotiCount() + UnReadManager.getInstance().getCommentReplyCount();
        newsCount.setText(String.valueOf(count));
        newsCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        // Runs on every call, including when the count is 0.
        gameCenterWrapper.refresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profile_user_layout:
                // The profile editor opens only when requireLogin returns true.
                if (KKAccountManager.requireLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), EditProfileActivity.class));
                }
                break;
            case R.id.profile_messages:
                if (KKAccountManager.requireLogin(getActivity())) {
                    MyMsgActivity.start(getActivity(), 0, false);
                }
                break;
            case R.id.profile_fav_comics:
            case R.id.profile_subscribe:
                if (KKAccountManager.requireLogin(getActivity())) {
                    Intent intent = new Intent(getActivity(), FavActivity.class);
                    // One activity serves both rows; the "fav_tab" extra tells them apart, with
                    // 1001 for favourite comics and 1002 for subscriptions.
                    intent.putExtra("fav_tab", v.getId() == R.id.profile_fav_comics ? 1001 : 1002);
                    startActivity(intent);
                }
                break;
            case R.id.profile_history:
                // History opens without a sign-in check.
                TopicHistoryActivity.start(getActivity());
                break;
            case R.id.profile_wallet:
                if (KKAccountManager.requireLogin(getActivity())) {
                    WalletActivity.start(getActivity(), "MyPage");
                }
                break;
            case R.id.profile_mall:
                MallManager.openMallHome(getActivity());
                break;
            case R.id.profile_settings:
                startActivity(new Intent(getActivity(), MoreActivity.class));
                break;
            default:
                break;
        }
    }
}
