package com.cyvetec.comic.business.comic;

import android.app.Activity;
import android.view.View;

import com.cyvetec.comic.R;
import com.cyvetec.comic.ui.AutoPayManagerActivity;
import com.cyvetec.library.ui.view.toast.SmartToast;

final class ComicPayManager$7
    implements View.OnClickListener
{

    final Activity activity;
    final SmartToast toast;
    ComicPayManager$7(Activity activity, SmartToast toast)
    {
        this.activity = activity;
        this.toast = toast;
    }

    @Override
    public void onClick(View view)
    {
        // The right button only hides the toast. reset_manual_pay opens the auto-pay manager and
        // leaves the toast up.
        switch (view.getId())
        {
        case R.id.right_button:
            toast.hide();
            break;

        case R.id.reset_manual_pay:
            AutoPayManagerActivity.start(activity);
            break;

        default:
            break;
        }
    }
}
