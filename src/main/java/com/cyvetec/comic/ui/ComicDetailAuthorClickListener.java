/*
 * Handles a tap on one author in the comic detail author row. It logs an analytics event and looks
 * up the tapped author in the activity's adapter. It then fills the ReadAuthorHomePage tracking
 * model with comic, author and topic fields and opens that author's profile.
 */
package com.cyvetec.comic.ui;

import android.view.View;

import com.cyvetec.comic.rest.model.User;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.comic.util.Utility;
import com.cyvetec.library.tracker.EventType;
import com.cyvetec.library.tracker.entity.ReadAuthorHomePageModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.cyvetec.library.ui.view.AdapterLinearLayout;
import com.umeng.analytics.MobclickAgent;

class ComicDetailAuthorClickListener implements AdapterLinearLayout.OnItemClickListener {
    final ComicDetailActivity activity;

    ComicDetailAuthorClickListener(ComicDetailActivity comicDetailActivity) {
        this.activity = comicDetailActivity;
    }

    @Override
    public void onItemClick(AdapterLinearLayout adapterLinearLayout, View view, int i) {
        MobclickAgent.onEvent(this.activity, "Cartoon Detail_author detail entrance");
        User user = Utility.getOrNull(this.activity.adapter.getAuthors(), i);
        // A null author ends the method here, so nothing is tracked and no profile opens. Only the
        // analytics event above has already been sent.
        if (user != null) {
            ReadAuthorHomePageModel readAuthorHomePageModel = (ReadAuthorHomePageModel) KKTrackAgent.getInstance().getModel(EventType.ReadAuthorHomePage);
            // Without a loaded comic detail, none of the comic, author or topic fields are
            // written, not even the author ID and nickname. The trigger fields below are still set
            // and the profile still opens.
            if (this.activity.comicDetail != null) {
                readAuthorHomePageModel.ComicID = this.activity.comicDetail.getId();
                readAuthorHomePageModel.ComicName = this.activity.comicDetail.getTitle();
                readAuthorHomePageModel.ComicOrderNumber = this.activity.comicDetail.getSerial_no();
                readAuthorHomePageModel.AuthorID = user.getId();
                readAuthorHomePageModel.NickName = user.getNickname();
                // Topic ID and name are written only when the comic has a topic. Otherwise they
                // stay as the model holds them.
                if (this.activity.comicDetail.getTopic() != null) {
                    readAuthorHomePageModel.TopicID = this.activity.comicDetail.getTopic().getId();
                    readAuthorHomePageModel.TopicName = this.activity.comicDetail.getTopic().getTitle();
                }
            }
            readAuthorHomePageModel.TriggerPage = "ComicPage";
            readAuthorHomePageModel.TriggerOrderNumber = 0;
            CommonUtil.openAuthorProfile(this.activity, user);
        }
    }
}
