/*
 * Builds serialized tracking payloads for the find page and the topic list, and fills the
 * read-topic model, from shared models held by the track agent. The two build methods copy tab and
 * page names from the StableStatus model and choose the signed-in user's id or the client's
 * distinct id. They then hand the model to createServerTrackData, remove the model, and return the
 * string without sending it. markFindPageAutoLoad only flags the find-page model, so it must run
 * before buildFindPageTrackData for the flag to be included; trackReadTopic fills its model
 * without sending or removing it.
 */
package com.cyvetec.comic.business.tracker;

import android.app.Activity;
import android.text.TextUtils;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.manager.DataCategoryManager;
import com.cyvetec.comic.rest.model.Topic;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.library.tracker.EventType;
import com.cyvetec.library.tracker.entity.ReadFindPageModel;
import com.cyvetec.library.tracker.entity.ReadListModel;
import com.cyvetec.library.tracker.entity.ReadTopicModel;
import com.cyvetec.library.tracker.entity.StableStatusModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;

/**
 * ClassName : TopicPageTracker
 */
public final class TopicPageTracker {

    public static void markFindPageAutoLoad(){
        ReadFindPageModel readFindPageModel
                = (ReadFindPageModel) KKTrackAgent.getInstance().getModel(EventType.ReadFindPage);
        // The flag stays on the model until buildFindPageTrackData serializes and removes it.
        readFindPageModel.IsAutoLoad = true;
    }

    public static String buildFindPageTrackData(){
        StableStatusModel stableStatusModel =
                (StableStatusModel) KKTrackAgent.getInstance().getModel(EventType.StableStatus);

        ReadFindPageModel readFindPageModel
                = (ReadFindPageModel) KKTrackAgent.getInstance().getModel(EventType.ReadFindPage);

        readFindPageModel.TriggerPage = stableStatusModel.lastVisiblePage;
        readFindPageModel.FindTabName = "推荐";

        readFindPageModel.FromFindTabName = stableStatusModel.tabFind;
        // FindCategoryTabName and FromFindCategoryTabName both take tabFindCategoryName.
        readFindPageModel.FindCategoryTabName = stableStatusModel.tabFindCategoryName;

        readFindPageModel.HomepageTabName = stableStatusModel.tabFirstPage;
        readFindPageModel.HomepageUpdateDate =  stableStatusModel.dayFirstPage;
        readFindPageModel.FromFindCategoryTabName = stableStatusModel.tabFindCategoryName;

        readFindPageModel.VCommunityTabName = stableStatusModel.tabVCommunity;

        readFindPageModel.GenderType = DataCategoryManager.getInstance().getCategoryName();


        // The signed-in user's id is preferred; when it is empty, Client.distinctId is used for
        // both ids passed below.
        String activeDistinctId = KKAccountManager.getInstance().getSignUserInfo(KKMHApp.getInstance()).getId();
        if(TextUtils.isEmpty(activeDistinctId)){
            activeDistinctId = Client.distinctId;
        }
        String data = KKTrackAgent.getInstance().createServerTrackData(readFindPageModel,
                activeDistinctId, Client.distinctId);

        // The model is removed only after its data has been serialized into the returned string.
        KKTrackAgent.getInstance().removeModel(EventType.ReadFindPage);

        return data;
    }

    public static String buildTopicListTrackData(Activity activity, String triggerItemName, int triggerItem, String visitPageName,
                                            boolean isNewList){
        StableStatusModel stableStatusModel =
                (StableStatusModel) KKTrackAgent.getInstance().getModel(EventType.StableStatus);
        ReadListModel readListModel
                = (ReadListModel) KKTrackAgent.getInstance().getModel(EventType.ReadList);
        // TriggerPage is fixed to FindPage here; empty names leave TriggerItemName and
        // VisitPageName as they are on the model.
        readListModel.FindTabName = stableStatusModel.tabFind;
        readListModel.TriggerItem = triggerItem;
        readListModel.TriggerPage = "FindPage";
        if (!TextUtils.isEmpty(triggerItemName)) {
            readListModel.TriggerItemName = triggerItemName;
        }
        if (!TextUtils.isEmpty(visitPageName)) {
            readListModel.VisitPageName = visitPageName;
        }
        // The list type is a localized string resource, chosen for the new or the old list.
        readListModel.ListType = UIUtil.getString(isNewList ? R.string.topic_list_new : R.string.topic_list_old);


        // Uses the passed activity as the context for the account lookup, unlike the find-page
        // builder, which uses the application.
        String activeDistinctId = KKAccountManager.getInstance().getSignUserInfo(activity).getId();
        if(TextUtils.isEmpty(activeDistinctId)){
            activeDistinctId = Client.distinctId;
        }
        String data = KKTrackAgent.getInstance().createServerTrackData(readListModel,
                activeDistinctId, Client.distinctId);

        KKTrackAgent.getInstance().removeModel(EventType.ReadList);

        return data;
    }

    public static void trackReadTopic(Topic topic, int position, boolean isNewList){
        ReadTopicModel readTopicModel
                = (ReadTopicModel)KKTrackAgent.getInstance().getModel(EventType.ReadTopic);
        // Fills the read-topic model only; nothing here sends, serializes or removes it.
        readTopicModel.TriggerPage = "ListPage";
        readTopicModel.TriggerOrderNumber = position;
        readTopicModel.TopicID = topic.getId();
        readTopicModel.TopicName = topic.getTitle();
        readTopicModel.ListType = UIUtil.getString(isNewList ? R.string.topic_list_new : R.string.topic_list_old);
        readTopicModel.GenderType = DataCategoryManager.getInstance().getCategoryName();
        // Author fields are set only when the topic has a user.
        if (topic.getUser() != null) {
            readTopicModel.AuthorID = topic.getUser().getId();
            readTopicModel.NickName = topic.getUser().getNickname();
        }
        readTopicModel.GenderType = DataCategoryManager.getInstance().getCategoryName();
    }
}
