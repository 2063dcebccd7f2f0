package com.cyvetec.comic.ui;

import com.google.gson.JsonElement;
import com.cyvetec.comic.R;
import com.cyvetec.comic.manager.NotifyManager;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.KKResponse;
import com.cyvetec.comic.rest.KKResponseError;
import com.cyvetec.comic.rest.RCallback;
import com.cyvetec.comic.ui.view.CustomAlertDialog;
import com.cyvetec.comic.util.UIUtil;

class ReviewDeleteAlertAction
  implements CustomAlertDialog.CustomAlertDialogAction
{
  final ReviewOptionClickListener listener;

  ReviewDeleteAlertAction(ReviewOptionClickListener listener)
  {
    this.listener = listener;
  }

  @Override
  public void onCancel()
  {
  }

  @Override
  public void onOk()
  {
    // Deletes the review currently shown, by its id.
    APIRestClient.getInstance().deleteReview(listener.activity.review.getReview_id(), new RCallback<JsonElement>()
    {
      @Override
      public void failure(KKResponseError error)
      {
        super.failure(error);
        UIUtil.showToast(listener.activity, R.string.review_delete_fail);
      }

      @Override
      public void success(JsonElement jsonElement, KKResponse response)
      {
        UIUtil.showToast(listener.activity, R.string.review_delete_success);
        // The detail screen is among the listeners and closes when the ids match and the topic is
        // not closed.
        NotifyManager.getInstance().notifyListeners(NotifyManager.TYPE_REVIEW_DELETED, listener.activity.review);
      }
    });
  }
}
