/*
 * Acts as the OK action of the update-warning dialog and opens ReviewEditActivity for the review
 * currently shown; cancel does nothing.
 */
package com.cyvetec.comic.ui;

import com.cyvetec.comic.ui.view.CustomAlertDialog;

class ReviewUpdateAlertAction
  implements CustomAlertDialog.CustomAlertDialogAction
{
  final ReviewOptionClickListener listener;

  ReviewUpdateAlertAction(ReviewOptionClickListener listener)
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
    ReviewEditActivity.start(listener.activity, listener.activity.review);
  }
}
