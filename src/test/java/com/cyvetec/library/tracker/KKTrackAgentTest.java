package com.cyvetec.library.tracker;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;

import com.cyvetec.library.tracker.entity.FavTopicModel;
import com.cyvetec.library.tracker.entity.StableStatusModel;
import com.cyvetec.library.tracker.entity.StartAppModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class KKTrackAgentTest {

    /**
     * J19: a page fills the shared model, the agent wraps it in the event for the server, merges
     * the stable device properties into it and encodes it for a REST parameter.
     */
    @Test
    public void serverTrackDataCarriesTheEventAndTheStableProperties() throws Exception {
        KKTrackAgent agent = KKTrackAgent.getInstance();
        StableStatusModel stable = (StableStatusModel) agent.getModel(EventType.StableStatus);
        stable.$app_version = "2.1.0";
        stable.$screen_width = 1080;
        // values that no page has learnt yet (screens opened by earlier tests fill them on the shared model)
        stable.$city = null;
        stable.$screen_height = 0;
        agent.notifyNetworkChange("WIFI");

        FavTopicModel model = (FavTopicModel) agent.getModel(EventType.FavTopic);
        model.TriggerPage = "ComicPage";
        model.TopicID = 42;
        model.TopicName = "Topic";
        String data = agent.createServerTrackData(model, "1001", "A:device");
        agent.removeModel(EventType.FavTopic);

        JSONObject event = new JSONObject(new String(Base64.decode(data, Base64.URL_SAFE | Base64.NO_WRAP), "UTF-8"));
        assertEquals("FavTopic", event.getString("event"));
        assertEquals("track", event.getString("type"));
        assertEquals("1001", event.getString("distinct_id"));
        assertEquals("A:device", event.getString("original_id"));
        assertEquals(agent.getProjectName(), event.getString("project"));
        JSONObject properties = event.getJSONObject("properties");
        assertEquals("ComicPage", properties.getString("TriggerPage"));
        assertEquals(42, properties.getLong("TopicID"));
        assertEquals("Topic", properties.getString("TopicName"));
        assertEquals("2.1.0", properties.getString("$app_version"));
        assertEquals(1080, properties.getInt("$screen_width"));
        assertTrue(properties.getBoolean("$wifi"));
        assertEquals("WIFI", properties.getString("$network_type"));
        // unknown stable values are left out rather than sent empty
        assertFalse(properties.has("$city"));
        assertFalse(properties.has("$screen_height"));
        // the next event of the type starts from a fresh model
        assertEquals("无法获取", ((FavTopicModel) agent.getModel(EventType.FavTopic)).TopicName);
    }

    /**
     * J18: after init, a filled model goes to the analytics SDK as its event and is dropped.
     */
    @Test
    public void trackHandsTheModelToTheAnalyticsSdk() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        KKTrackAgent agent = KKTrackAgent.getInstance();
        agent.init(context, false, true, "device-1", "");

        StartAppModel model = (StartAppModel) agent.getModel(EventType.StartApp);
        model.Startup = true;
        model.Channel = "test-channel";
        agent.track(context, EventType.StartApp);

        JSONObject stored = waitForStoredEvent(context, "StartApp");
        JSONObject properties = stored.getJSONObject("properties");
        assertEquals("track", stored.getString("type"));
        // the device id identifies the reader (a sign-in of an earlier test may still be the SDK's login id)
        assertEquals("device-1", SensorsDataAPI.sharedInstance(context).getAnonymousId());
        assertTrue(properties.getBoolean("Startup"));
        assertEquals("test-channel", properties.getString("Channel"));
        assertEquals("无法获取", ((StartAppModel) agent.getModel(EventType.StartApp)).Channel);
    }

    private static JSONObject waitForStoredEvent(Context context, String eventName) throws Exception {
        Uri events = Uri.parse("content://" + context.getPackageName() + ".SensorsDataContentProvider/events");
        for (int i = 0; i < 100; i++) {
            for (String data : readColumn(context, events)) {
                JSONObject event = new JSONObject(data);
                if (eventName.equals(event.optString("event"))) {
                    return event;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError(eventName + " was not stored by the analytics SDK");
    }

    private static List<String> readColumn(Context context, Uri uri) {
        List<String> values = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"data"}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
            cursor.close();
        }
        return values;
    }
}
