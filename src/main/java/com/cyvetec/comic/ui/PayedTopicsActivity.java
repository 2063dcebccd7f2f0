/*
 * Shows the topics with purchased chapters in one list, and swaps to a single warning image when
 * there is nothing to show. onCreate wires the adapter's load request to loadTopics and asks for
 * cursor 0. Each response either replaces or appends rows, passing along the server's since, which
 * the adapter later hands back as the next cursor. A failed load or an empty result brings up an
 * image, but only while no topics are listed.
 */
package com.cyvetec.comic.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyvetec.comic.R;
import com.cyvetec.comic.rest.PayRestClient;
import com.cyvetec.comic.rest.model.API.PayedTopicsResponse;
import com.cyvetec.comic.ui.adapter.PayedTopicsAdapter;
import com.cyvetec.comic.ui.base.GestureBaseActivity;
import com.cyvetec.comic.ui.view.ActionBar;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.Utility;
import com.cyvetec.library.tracker.EventType;
import com.cyvetec.library.tracker.entity.ReadPayedTopicModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Topics with purchased chapters, paged by the server's cursor (20 a page). Cursor 0 loads the
 * first page and replaces the list; the adapter asks for the next cursor when its end is shown.
 */
public class PayedTopicsActivity extends GestureBaseActivity {

    @BindView(R.id.toolbar_actionbar)
    ActionBar mActionBar;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.warn_view)
    ImageView mWarnView;

    /**
     * Holds the rows and passes the next cursor back through onNeedLoad.
     */
    PayedTopicsAdapter topicsAdapter;

    /**
     * The trigger page is stored on the shared tracking model, which this page sends when it opens.
     */
    public static void start(Context context, String triggerPage) {
        if (context == null) {
            return;
        }
        // The cast relies on getModel returning a ReadPayedTopicModel for this event type.
        ReadPayedTopicModel model = (ReadPayedTopicModel) KKTrackAgent.getInstance().getModel(EventType.ReadPayedTopic);
        model.TriggerPage = triggerPage;
        Intent intent = new Intent(context, PayedTopicsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payed_topics);
        ButterKnife.bind(this);
        mActionBar.setTitle(R.string.payed_topics_title);
        topicsAdapter = new PayedTopicsAdapter(this, new PayedTopicsAdapter.DataLoadListener() {
            @Override
            public void onNeedLoad(long cursor) {
                // A cursor of 0 or less means the server has no further page.
                if (cursor > 0) {
                    loadTopics(cursor);
                }
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(topicsAdapter);
        // Hidden until a response decides between showing rows and showing a warning image.
        mWarnView.setVisibility(View.GONE);
        KKTrackAgent.getInstance().track(this, EventType.ReadPayedTopic);
        loadTopics(0L);
    }

    private void loadTopics(final long cursor) {
        // The page size is fixed at 20 here; the cursor from the adapter, not a page number,
        // chooses the page.
        PayRestClient.getInstance().getPayedTopics(cursor, 20, new Callback<PayedTopicsResponse>() {
            @Override
            public void onResponse(Call<PayedTopicsResponse> call, Response<PayedTopicsResponse> response) {
                if (Utility.isActivityGone(PayedTopicsActivity.this) || response == null) {
                    return;
                }
                PayedTopicsResponse body = response.body();
                // An error response or an empty body asks for the failure image, which showWarning
                // ignores once topics are listed.
                if (RetrofitErrorUtil.handleResponseError(PayedTopicsActivity.this, response) || body == null) {
                    showWarning(R.drawable.bg_load_failure);
                    return;
                }
                // Cursor 0 replaces the rows and any other cursor appends them; both pass the
                // server's since along with the topics.
                if (cursor == 0) {
                    topicsAdapter.setTopics(body.getTopics(), body.getSince());
                } else {
                    topicsAdapter.appendTopics(body.getTopics(), body.getSince());
                }
                // Checked after the rows change, so a first page of zero topics shows the
                // no-topics image. Any rows bring the list back and hide the image.
                if (topicsAdapter.isEmpty()) {
                    showWarning(R.drawable.bg_auto_pay_topic_none);
                } else {
                    mWarnView.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<PayedTopicsResponse> call, Throwable t) {
                if (Utility.isActivityGone(PayedTopicsActivity.this)) {
                    return;
                }
                RetrofitErrorUtil.handleFailure(PayedTopicsActivity.this);
                if (topicsAdapter.isEmpty()) {
                    showWarning(R.drawable.bg_load_failure);
                }
            }
        });
    }

    private void showWarning(int imageRes) {
        // A failed later page keeps the topics already shown.
        if (!topicsAdapter.isEmpty()) {
            return;
        }
        // The list and the image swap visibility, so only one of them is seen at a time.
        mRecyclerView.setVisibility(View.GONE);
        mWarnView.setImageResource(imageRes);
        mWarnView.setVisibility(View.VISIBLE);
    }
}
