/*
 * Holds the home activity weakly and asks the server for a pop-up banner when the activity is
 * created. It shows the banner in a dialog when the banner's id differs from the one kept as last
 * shown. The banner's image view carries the banner as its action and handles the tap.
 * onActivityDestroyed() closes the dialog and drops the activity, so a late answer finds nothing
 * to show on.
 */
package com.cyvetec.comic.manager;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.model.API.PopWindownResponse;
import com.cyvetec.comic.rest.model.Banner;
import com.cyvetec.comic.storage.DefaultSharePrefUtil;
import com.cyvetec.comic.ui.view.BannerImageView;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.Utility;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The pop-up ad of the home screen: asked for when the home screen opens, shown once per ad as a
 * dialog with its picture, and tapping the picture performs the ad's action.
 */
public class PopADSManager {
    /**
     * Only the id of the last banner shown is kept, so a banner shown earlier can show again once
     * another one has been shown.
     */
    private static final String KEY_SHOWN_POP_ADS_ID = "key_shown_pop_ads_id";
    private static final PopADSManager instance = new PopADSManager();

    /**
     * A weak reference, so the singleton does not keep a destroyed activity alive.
     */
    private WeakReference<Activity> activityRef;
    private Dialog dialog;

    public static PopADSManager getInstance() {
        return instance;
    }

    public void onActivityCreated(Activity activity) {
        if (activity == null) {
            return;
        }
        activityRef = new WeakReference<Activity>(activity);
        APIRestClient.getInstance().getPopWindow(new Callback<PopWindownResponse>() {
            @Override
            public void onResponse(Call<PopWindownResponse> call, Response<PopWindownResponse> response) {
                PopWindownResponse body = response == null ? null : response.body();
                Banner banner = body == null ? null : body.getBanner();
                // An answer without a banner, or with the banner already shown, shows nothing.
                if (banner != null && banner.getId() != DefaultSharePrefUtil.getLongOrZero(KEY_SHOWN_POP_ADS_ID)) {
                    show(banner);
                }
            }

            // A failed request shows nothing.
            @Override
            public void onFailure(Call<PopWindownResponse> call, Throwable t) {
            }
        });
    }

    public void onActivityDestroyed() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Clearing both fields lets the next created activity show a dialog, and makes a late
        // response's show() return early.
        dialog = null;
        activityRef = null;
    }

    private void show(Banner banner) {
        Activity activity = activityRef == null ? null : activityRef.get();
        // Checking dialog != null keeps a second dialog from opening over one that is already up.
        if (Utility.isActivityGone(activity) || dialog != null) {
            return;
        }
        final BannerImageView image = new BannerImageView(activity);
        image.setAction(banner);
        image.setFrom("HomePage");
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Picasso loads the picture in the background, so the dialog may open before the image
        // appears.
        Picasso.with(activity).load(banner.getPic()).into(image);
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog is 300 dp wide, and its height follows the picture through adjustViewBounds.
        dialog.setContentView(image, new ViewGroup.LayoutParams(UIUtil.dpToPx(300), ViewGroup.LayoutParams.WRAP_CONTENT));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                image.handleClick("home_pop_ads");
                dialog.dismiss();
                // Cleared so that a later banner can open a new dialog.
                dialog = null;
            }
        });
        dialog.show();
        // The banner is kept as shown as soon as the dialog opens, whether or not it is tapped.
        DefaultSharePrefUtil.putLong(KEY_SHOWN_POP_ADS_ID, banner.getId());
    }
}
