package com.cyvetec.comic.business.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.TestServer;
import com.cyvetec.comic.db.model.ComicModel;
import com.cyvetec.comic.storage.PreferencesStorageUtil;
import com.cyvetec.comic.ui.ComicDetailActivity;
import com.cyvetec.comic.ui.GuideActivity;
import com.cyvetec.comic.ui.LaunchActivity;
import com.cyvetec.comic.ui.MainActivity;
import com.cyvetec.comic.ui.TopicDetailActivity;
import com.microquation.linkedme.android.util.LinkProperties;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import static com.cyvetec.comic.ui.ShellJobsTest.follow;
import static com.cyvetec.comic.ui.ShellJobsTest.tapLastGuidePage;
import static com.cyvetec.comic.ui.ShellJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opening a topic or a chapter from outside the app (job 4): a cyvetec:// link and a home-screen shortcut, both
 * through the splash and the home screen, and a LinkedME link through its middle screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkJobTest {

    /** Before the application is made, whose REST clients keep the address they are made with. */
    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    /** Opens the topic page that the intent starts, and answers the title it shows once the server has answered. */
    private static String topicTitle(Intent topic) throws Exception {
        final TopicDetailActivity page = Robolectric.buildActivity(TopicDetailActivity.class, topic).setup().get();
        final TextView title = (TextView) page.findViewById(R.id.topic_title);
        waitFor("topic detail", () -> title.getText().length() > 0);
        return title.getText().toString();
    }

    @Test
    public void topicLinkOpensTheTopicThroughTheHomeScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PreferencesStorageUtil.markFirstLaunchDone(app);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("cyvetec://topic?id=2")).setClass(app, LaunchActivity.class);

        Intent topic = follow(Robolectric.buildActivity(LaunchActivity.class, link).setup().get(), TopicDetailActivity.class);
        assertEquals(2L, topic.getLongExtra("topic_id", 0));
        assertEquals("Iron Road", topicTitle(topic));
    }

    /** A link whose id is left empty opens the home screen alone, as a link without an id does. */
    @Test
    public void linkWithAnEmptyIdOpensTheHomeScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PreferencesStorageUtil.markFirstLaunchDone(app);
        for (String uri : new String[]{"cyvetec://topic?id=", "cyvetec://comic?id="}) {
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClass(app, LaunchActivity.class);
            Intent main = follow(Robolectric.buildActivity(LaunchActivity.class, link).setup().get(), MainActivity.class);
            assertFalse(uri, main.hasExtra("intent_scheme_key_topic_id") || main.hasExtra("intent_scheme_key_comic_id"));
        }
    }

    /** On the first launch the link waits for the guide pages, then opens its topic from the home screen. */
    @Test
    public void topicLinkOnTheFirstLaunchOpensAfterTheGuide() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("cyvetec://topic?id=4")).setClass(app, LaunchActivity.class);

        Intent guide = follow(Robolectric.buildActivity(LaunchActivity.class, link).setup().get(), GuideActivity.class);
        GuideActivity guidePages = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        tapLastGuidePage(guidePages);
        assertEquals("Star Well", topicTitle(follow(guidePages, TopicDetailActivity.class)));
    }

    @Test
    public void homeScreenShortcutOpensItsTopic() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PreferencesStorageUtil.markFirstLaunchDone(app);
        // The launch intent that ShortCutManager.createShortcut hands the launcher.
        Intent shortcut = new Intent(Intent.ACTION_MAIN).setClass(app, LaunchActivity.class).putExtra("intent_key_topic_id", 3L)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent topic = follow(Robolectric.buildActivity(LaunchActivity.class, shortcut).setup().get(), TopicDetailActivity.class);
        assertTrue(topic.getBooleanExtra("is_from_short_shortcut", false));
        assertEquals("Office Cats", topicTitle(topic));
    }

    @Test
    public void linkedMeLinkOpensTheChapter() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        HashMap<String, String> params = new HashMap<>();
        params.put("action_type", "3");
        params.put("id", "201");
        Intent link = new Intent(app, LinkedMeMiddleActivity.class)
                .putExtra("lmLinkProperties", new LinkProperties("share", params, "https://lkme.cc/abc", false));

        LinkedMeMiddleActivity middle = Robolectric.buildActivity(LinkedMeMiddleActivity.class, link).setup().get();
        assertTrue(middle.isFinishing());
        Intent chapter = shadowOf(middle).getNextStartedActivity();
        assertEquals(ComicDetailActivity.class.getName(), chapter.getComponent().getClassName());
        assertEquals(201L, chapter.getLongExtra("comic_id", 0));

        Robolectric.buildActivity(ComicDetailActivity.class, chapter).setup();
        // The reader keeps the chapter it loaded from the server.
        waitFor("chapter", () -> ComicModel.findById(201L) != null);
    }
}
