/*
 * Acts as the OK action of the delete-confirmation dialog. It deletes the detail screen's current
 * review through the API and shows a toast on either outcome. On success it broadcasts
 * TYPE_REVIEW_DELETED carrying the review, and ReviewDetailActivity's listener matches that review
 * by id and closes. Cancel does nothing.
 */
package com.cyvetec.comic.ui;

import com.cyvetec.comic.R;
import com.cyvetec.comic.manager.NotifyManager;
import com.cyvetec.comic.manager.NotifyObject;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.KKResponse;
import com.cyvetec.comic.rest.KKResponseError;
import com.cyvetec.comic.rest.RCallback;
import com.cyvetec.comic.rest.model.API.EmptyDataResponse;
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
    // The review is reached through the option listener's activity, so it is the review shown when
    // OK was pressed.
    APIRestClient.getInstance().deleteReview(listener.activity.review.getReview_id(), new RCallback<EmptyDataResponse>()
    {
      @Override
      public void failure(KKResponseError error)
      {
        // The default failure handling runs first, then the failure toast.
        super.failure(error);
        UIUtil.showToast(listener.activity, R.string.review_delete_fail);
      }

      @Override
      public void success(EmptyDataResponse emptyDataResponse, KKResponse response)
      {
        UIUtil.showToast(listener.activity, R.string.review_delete_success);
        // The "obj1" key must match the key ReviewDetailActivity's listener reads the deleted
        // review from.
        NotifyManager.getInstance().sendNotify(NotifyManager.TYPE_REVIEW_DELETED, new NotifyObject().putArg("obj1", listener.activity.review));
      }
    });
  }
}
