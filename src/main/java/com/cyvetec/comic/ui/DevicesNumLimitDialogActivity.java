/*
 * Shows an activity whose only content is a centered custom dialog with two buttons. One button
 * closes the dialog and the activity. The other does the same and then opens LoginActivity. The
 * dialog cannot be dismissed any other way. However the activity ends, onDestroy resets the
 * ReLoginCompat re-login flag.
 */
package com.cyvetec.comic.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.cyvetec.comic.R;
import com.cyvetec.comic.account.LoginActivity;
import com.cyvetec.comic.compat.ReLoginCompat;
import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.ui.base.StatBaseActivtiy;
import com.cyvetec.comic.ui.view.CustomDialog;

public class DevicesNumLimitDialogActivity extends StatBaseActivtiy {

    public static void start(Context context) {
        Intent intent = new Intent(context, DevicesNumLimitDialogActivity.class);
        // Android requires NEW_TASK when startActivity is called from a non-Activity context such
        // as the application context, so any caller's context works.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showDialog(this);
    }

    private void showDialog(final Context context) {
        final CustomDialog.Builder builder = CustomDialog.Builder.create(context, R.layout.dialog_re_login_beyond_devices);
        // The width is 72% of the screen, truncated to an int: a 1080 px screen gives 777.6, which
        // becomes 777. The height wraps the content.
        builder.setSize((int) (0.72 * Client.screenWidth), RelativeLayout.LayoutParams.WRAP_CONTENT);//width,height
        builder.setGravity(Gravity.CENTER);
        builder.setViewClickListener(R.id.re_login_exit, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != context) {
                    builder.dismiss();
                    finish();
                }
            }
        });

        builder.setViewClickListener(R.id.re_login, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != context) {
                    // finish only schedules destruction, so starting LoginActivity afterwards with
                    // this same context still works.
                    builder.dismiss();
                    finish();
                    LoginActivity.start(context);
                }
            }
        });

        // Turns off cancelling by the back key and by touches outside, leaving the two buttons as
        // the only way out.
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);
        builder.build();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Done in onDestroy rather than in the click handlers, so the flag is reset on every path
        // that ends the activity.
        ReLoginCompat.resetReLoginFlag();
    }
}
