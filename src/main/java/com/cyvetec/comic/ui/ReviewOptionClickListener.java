/*
 * Handles taps in the review options menu. Update, delete and report each require a signed-in user
 * and open login otherwise. Update and delete open confirmation dialogs whose actions receive this
 * listener, so they can reach the activity and its review. Report goes straight to the report
 * page.
 */
package com.cyvetec.comic.ui;

import android.view.View;

import com.cyvetec.comic.R;
import com.cyvetec.comic.account.LoginActivity;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.ui.view.CustomAlertDialog;
import com.cyvetec.comic.ui.view.CustomDialog;
import com.cyvetec.comic.util.CommonUtil;

class ReviewOptionClickListener
  implements View.OnClickListener
{
  final ReviewDetailActivity activity;
  final CustomDialog.Builder builder;

  ReviewOptionClickListener(ReviewDetailActivity activity, CustomDialog.Builder builder)
  {
    this.activity = activity;
    this.builder = builder;
  }

  @Override
  public void onClick(View view)
  {
    switch (view.getId())
    {
    case R.id.item_first:
      if (!KKAccountManager.isLoggedIn(activity))
      {
        LoginActivity.start(activity);
        // break only leaves the switch, so the menu is still dismissed after the login screen
        // opens.
        break;
      }
      CustomAlertDialog.builder(activity).setTitle(R.string.review_detail_update_warn_title)
          .setDesc(R.string.review_detail_update_warn_desc).setOkText(R.string.review_detail_update_warn_confirm)
          .setCancelText(R.string.review_detail_update_warn_cancel).setWidth(CustomAlertDialog.DIALOG_WIDTH.WIDEN)
          .setAction(new ReviewUpdateAlertAction(this)).show();
      break;
    case R.id.item_second:
      {
        if (!KKAccountManager.isLoggedIn(activity))
        {
          LoginActivity.start(activity);
          break;
        }
        // The delete action holds this listener so it can read activity.review when OK is pressed.
        ReviewDeleteAlertAction action = new ReviewDeleteAlertAction(this);
        CustomAlertDialog.builder(activity).setTitle(R.string.review_detail_delete_warn_text)
            .setOkText(R.string.review_detail_delete_warn_confirm).setCancelText(R.string.review_detail_delete_warn_cancel)
            .setWidth(CustomAlertDialog.DIALOG_WIDTH.NARROW).setAction(action).show();
        break;
      }
    case R.id.top_item:
      if (!KKAccountManager.isLoggedIn(activity))
      {
        LoginActivity.start(activity);
        break;
      }
      CommonUtil.openReviewReport(activity, activity.review);
      break;
    // Cancel and any other id land here and only dismiss the menu.
    default:
      break;
    }
    // Runs for every tap, so the menu closes whichever item was chosen.
    builder.dismiss();
  }
}
