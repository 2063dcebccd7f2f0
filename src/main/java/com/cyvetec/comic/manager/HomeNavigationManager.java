/*
 * Keeps the server's bottom-tab titles as JSON in shared preferences and applies them to a home
 * activity. The one-argument attach() reads the kept JSON and writes the titles into the tabs. The
 * two-argument attach() fetches the resource on a pool thread, stores it when it changed, then
 * calls back on the main thread, where the caller can apply it with the first attach().
 */
package com.cyvetec.comic.manager;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.model.API.HomeNavigationResponse;
import com.cyvetec.comic.storage.DefaultSharePrefUtil;
import com.cyvetec.comic.util.GsonUtil;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.comic.util.ThreadPoolUtils;
import com.cyvetec.comic.util.Utility;

import java.util.List;

import retrofit2.Response;

/**
 * The titles of the home screen's bottom tabs that the server hands out (home navigation
 * resource). The last ones fetched are kept, so the tabs show them from the next start on.
 */
public class HomeNavigationManager {
    private static final String TAG = "KKMH" + HomeNavigationManager.class.getSimpleName();
    /**
     * Holds the JSON text of the last fetched navigation resource that had titles.
     */
    private static final String KEY_HOME_NAVIGATION = "key_home_navigation";
    private static final HomeNavigationManager instance = new HomeNavigationManager();

    public static HomeNavigationManager getInstance() {
        return instance;
    }

    /**
     * Puts the kept titles on the activity's bottom tabs (R.id.bottom_tab, one child per tab).
     */
    public void attach(Activity activity) {
        // Before the first successful fetch the kept value is "". When GsonUtil yields null for
        // it, nothing is changed.
        HomeNavigationResponse navigation = GsonUtil.fromJson(
                DefaultSharePrefUtil.getString(KEY_HOME_NAVIGATION, ""), HomeNavigationResponse.class);
        if (Utility.isActivityGone(activity) || navigation == null) {
            return;
        }
        View tabs = activity.findViewById(R.id.bottom_tab);
        List<String> titles = navigation.getTitles();
        if (!(tabs instanceof ViewGroup) || titles == null) {
            return;
        }
        ViewGroup tabGroup = (ViewGroup) tabs;
        // Stops at the shorter of the tab and title lists, so five tabs and four titles set the
        // first four.
        for (int i = 0; i < tabGroup.getChildCount() && i < titles.size(); i++) {
            TextView title = findTextView(tabGroup.getChildAt(i));
            // An empty title leaves the tab's text as the layout has it.
            if (title != null && !TextUtils.isEmpty(titles.get(i))) {
                title.setText(titles.get(i));
            }
        }
    }

    /**
     * Fetches the navigation resource off the main thread; when it differs from the kept one, keeps
     * it and runs onChanged on the main thread while the activity is alive.
     */
    public void attach(final Activity activity, final Runnable onChanged) {
        ThreadPoolUtils.executeSingle(new Runnable() {
            @Override
            public void run() {
                try {
                    // The call blocks until the response arrives, which happens here on the pool
                    // thread.
                    Response<HomeNavigationResponse> response = APIRestClient.getInstance().getHomeNavigationResource();
                    HomeNavigationResponse navigation = response == null ? null : response.body();
                    if (navigation == null || navigation.getTitles() == null) {
                        return;
                    }
                    String json = GsonUtil.toJson(navigation);
                    // When the JSON matches the kept text, nothing has changed: nothing is written
                    // and onChanged is not run.
                    if (json.equals(DefaultSharePrefUtil.getString(KEY_HOME_NAVIGATION, ""))) {
                        return;
                    }
                    // The new JSON is stored before onChanged runs, so a callback that calls
                    // attach(activity) reads the new titles.
                    DefaultSharePrefUtil.putString(KEY_HOME_NAVIGATION, json);
                    if (onChanged != null) {
                        ThreadPoolUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // The activity may have closed during the fetch. In that case the
                                // new titles still stay kept for the next start.
                                if (!Utility.isActivityGone(activity)) {
                                    onChanged.run();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any failure is only logged. The kept titles stay as they were unless the
                    // write above already ran.
                    LogUtil.log(TAG, "fetch home navigation failed: " + e);
                }
            }
        });
    }

    /**
     * Searches depth first in child order, so a tab holding an ImageView and then a TextView
     * yields that TextView. A tab with no TextView gives null and is skipped.
     */
    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
