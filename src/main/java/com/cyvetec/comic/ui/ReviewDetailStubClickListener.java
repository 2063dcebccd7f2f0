/*
 * Passes action-bar stub clicks to the activity: only stub index 2 opens the review options menu,
 * and any other index is ignored.
 */
package com.cyvetec.comic.ui;

import com.cyvetec.comic.ui.view.ActionBar;

class ReviewDetailStubClickListener
  implements ActionBar.OnStubClickListener
{
  final ReviewDetailActivity activity;

  ReviewDetailStubClickListener(ReviewDetailActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onStubClick(int stubIndex)
  {
    if (stubIndex == 2)
      activity.showOptionsDialog();
  }
}
