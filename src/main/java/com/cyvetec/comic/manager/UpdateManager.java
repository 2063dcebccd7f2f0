/*
 * Checks the server for a newer app version and, when one is offered, queues a dialog that lets
 * the user start a download. checkUpdate guards against overlapping checks with the shared static
 * updating flag, decrypts the server reply into an AppOTA and reports each outcome through the
 * single static listener. Each path that ends a check clears updating before returning, so a later
 * call can run again. showUpdateDialog hands the fragment to PriorityDialogManager, which calls
 * back when the dialog may appear. The fragment reads the AppOTA from its arguments, decides
 * whether the user may skip, and either starts the download or dismisses.
 */
package com.cyvetec.comic.manager;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.distribution.DownloaderService;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.model.API.RSAResponse;
import com.cyvetec.comic.rest.model.AppOTA;
import com.cyvetec.comic.ui.MainActivity;
import com.cyvetec.comic.util.Coder;
import com.cyvetec.comic.util.FileUtil;
import com.cyvetec.comic.util.GsonUtil;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.Utility;
import com.cyvetec.library.tracker.EventType;
import com.cyvetec.library.tracker.entity.AndroidUpgradeModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateManager {
    private static final String TAG = UpdateManager.class.getSimpleName();
    /**
     * True from the moment a check starts until its callback finishes; volatile so reads on other
     * threads see the latest value.
     */
    static volatile boolean updating = false;
    /**
     * Only one listener is held at a time; setProgressListener replaces it, and null disables all
     * notifications.
     */
    static UpdateProgressListener listener;

    public static void checkUpdate(final Activity activity) {
        // A second call while a check is running only reports DIALOG_IS_SHOWING and sends no
        // request.
        if (updating){
            if (listener != null){
                listener.onProgress(DIALOG_IS_SHOWING);
            }
            return;
        }
        updating = true;
        if (listener != null){
            listener.onProgress(NET_NOT_FINISHED);
        }
        final int versionCode = Client.versionCode;
        String channel = Client.getChannel(activity);
        // Without a positive version code and a non-empty channel no request is sent, and the
        // check ends at once as a failure.
        if (versionCode <= 0 || TextUtils.isEmpty(channel)) {
            updating = false;
            if (listener != null){
                listener.onProgress(NET_FINISHED_BUT_FAILED);
            }
            return;
        }
        APIRestClient.getInstance().checkUpdate(versionCode, channel, new Callback<RSAResponse>() {
            @Override
            public void onResponse(Call<RSAResponse> call, Response<RSAResponse> response) {
                if (Utility.isActivityGone(activity)) {
                    // the check ends here too, so a later screen can check again
                    updating = false;
                    return;
                }
                if (response == null) {
                    updating = false;
                    if (listener != null){
                        listener.onProgress(NET_FINISHED_BUT_FAILED);
                    }
                    return;
                }
                RSAResponse appUpdate = response.body();
                if (appUpdate != null) {
                    try {
                        // The AES key comes from the RSA-wrapped secret_key, turned into a String
                        // and passed to getAesKey with length 16; an empty result is treated as a
                        // failed check.
                        String key = Coder.getAesKey(new String(RSAResponse.parseRSAValue(appUpdate.getSecret_key())), 16);
                        if (!TextUtils.isEmpty(key)) {
                            // The update details travel as AES-encrypted JSON in secret_value,
                            // decrypted with the key derived above.
                            String jsonDate = Coder.decryptAes(appUpdate.getSecret_value(), key);
                            AppOTA ota = GsonUtil.fromJson(jsonDate, AppOTA.class);
                            if (ota == null) {
                                updating = false;
                                if (listener != null){
                                    listener.onProgress(UPDATE_CLOSED);
                                }
                                return;
                            }
                            // Only an upgradeno of 1 counts as an enabled upgrade; any other value
                            // reports UPDATE_CLOSED.
                            if (ota.getUpgradeno() == 1) {
                                // Example: installed versionCode 120 and ota version 125 queues
                                // the dialog; ota version 120 or lower reports
                                // THIS_LATEST_VERSION.
                                if (ota.getVersion() > Client.versionCode) {
                                    updating = false;
                                    // NET_FINISHED_BUT_FAILED doubles as the signal that the
                                    // dialog is about to be shown, as the listener docs describe.
                                    if (listener != null){
                                        listener.onProgress(NET_FINISHED_BUT_FAILED);
                                    }
                                    showUpdateDialog(activity, ota);
                                } else {
                                    updating = false;
                                    if (listener != null){
                                        listener.onProgress(THIS_LATEST_VERSION);
                                    }
                                }
                            } else {
                                updating = false;
                                if (listener != null){
                                    listener.onProgress(UPDATE_CLOSED);
                                }
                            }

                        } else {
                            updating = false;
                            if (listener != null){
                                listener.onProgress(NET_FINISHED_BUT_FAILED);
                            }
                        }
                    } catch (Exception e) {
                        // Any exception during key derivation, decryption or JSON parsing lands
                        // here and ends the check as a failure.
                        updating = false;
                        if (listener != null){
                            listener.onProgress(NET_FINISHED_BUT_FAILED);
                        }
                        e.printStackTrace();
                    }
                }else {
                    updating = false;
                    if (listener != null){
                        listener.onProgress(UPDATE_CLOSED);
                    }
                    return;
                }
            }

            @Override
            public void onFailure(Call<RSAResponse> call, Throwable t) {
                // As in onResponse, a vanished activity ends the check silently, without the error
                // handler or listener.
                if (Utility.isActivityGone(activity)) {
                    updating = false;
                    return;
                }
                RetrofitErrorUtil.handleError(activity);
                updating = false;
                if (listener != null){
                    listener.onProgress(NET_FINISHED_BUT_FAILED);
                }
            }
        });

    }
    static void showUpdateDialog(final Activity activity, AppOTA ota) {

        final UpdateDialogFragment dialogFragment = new UpdateDialogFragment();
        Bundle bundle = new Bundle();
        // The AppOTA travels to the fragment through its arguments under "updateResponse", which
        // onActivityCreated reads back.
        bundle.putSerializable("updateResponse", ota);
        dialogFragment.setArguments(bundle);

        PriorityDialogManager.getInstance().addDialog(PriorityDialogManager.TYPE.APP_UPDATE, new PriorityDialogManager.OnDialogChangeListener() {
            @Override
            public void onDialogShow() {
                // When PriorityDialogManager gets to this dialog, it is shown only if the activity
                // is still usable and, on MainActivity, only while tab switching is enabled;
                // otherwise this call returns without showing it.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                if (activity instanceof MainActivity && !((MainActivity) activity).isTabSwitchEnabled()) {
                    return;
                }
                dialogFragment.show(activity.getFragmentManager(), "update_dialog");
            }
        });
    }

    public static final int NET_NOT_FINISHED = 1;
    public static final int NET_FINISHED_BUT_FAILED = 2;
    public static final int DIALOG_IS_SHOWING = 3;
    public static final int THIS_LATEST_VERSION = 5;
    public static final int UPDATE_CLOSED = 6;

    /**
     * {@link #NET_NOT_FINISHED}:开始检测更新，网络请求还没有结束<br>
     * {@link #NET_FINISHED_BUT_FAILED}:检测更新已经结束（失败，或即将展示升级对话框）<br>
     * {@link #DIALOG_IS_SHOWING}:上一次检测更新还没有结束<br>
     * {@link #THIS_LATEST_VERSION}:本版本已经是最新版本<br>
     * {@link #UPDATE_CLOSED}：服务端没有开启升级或没有返回升级信息<br>
     */
    public interface UpdateProgressListener {
        /**
         * @param progress NET_NOT_FINISHED， NET_FINISHED_BUT_FAILED，DIALOG_IS_SHOWING，
         * THIS_LATEST_VERSION，UPDATE_CLOSED
         */
        void onProgress(int progress);
    }

    /**
     * @param listener 需要设置进来的监听器
     */
    public static void setProgressListener(UpdateProgressListener listener){
        // Replaces any earlier listener; when no check is running, the new listener hears
        // NET_FINISHED_BUT_FAILED right away.
        UpdateManager.listener = listener;
        if (listener!=null && !updating){
            //当本次更新任务已经结束的时候，同时listener又是set进来的
            //立即通知
            listener.onProgress(NET_FINISHED_BUT_FAILED);
        }
    }

    /**
     * Non-cancelable dialog that shows the update size and description and either starts the
     * download or closes itself.
     */
    public static class UpdateDialogFragment extends DialogFragment implements View.OnClickListener {

        private TextView contentView;
        private View cancelButton;
        private AppOTA updateInfo;
        private TextView versionSizeView;
        int width;
        int height;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Sizes are read here and applied in onResume, once the dialog window exists and has
            // been shown.
            width = getResources().getDimensionPixelSize(R.dimen.update_dialog_width);
            height = getResources().getDimensionPixelSize(R.dimen.update_dialog_height);
            // The no-title feature is requested before the layout is inflated, because a window
            // feature can only be requested before its content is set.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            View view = inflater.inflate(R.layout.update_dialog, container, false);
            ((ImageView) view.findViewById(R.id.btn_cancel)).setOnClickListener(this);
            ((TextView) view.findViewById(R.id.btn_update)).setOnClickListener(this);
            versionSizeView = (TextView) view.findViewById(R.id.text_version_size);
            contentView = (TextView) view.findViewById(R.id.text_update_content);
            cancelButton = view.findViewById(R.id.btn_cancel);
            // Back press and outside taps do not close the dialog; only the two buttons do.
            setCancelable(false);
            return view;
        }

        @Override
        public void onResume() {
            super.onResume();
            getDialog().getWindow().setLayout(width, height);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            updateInfo = (AppOTA) getArguments().getSerializable("updateResponse");
            if (updateInfo != null) {
                // A size of zero or less hides the size line instead of showing a meaningless
                // value.
                if (updateInfo.getSize() > 0) {
                    try {
                        long size = updateInfo.getSize();
                        versionSizeView.setText(KKMHApp.getInstance().getString(R.string.update_size_string,
                                FileUtil.formatSize(size)));
                    } catch (NumberFormatException e) {
                        versionSizeView.setVisibility(View.GONE);
                    }
                } else {
                    versionSizeView.setVisibility(View.GONE);
                }
                // Update is forced when is_force is 1 and cover_version reaches the installed
                // version; e.g. cover_version 120 forces versions up to 120, while installed 121
                // still sees the cancel button.
                if (updateInfo.getIs_force() == 1
                        && updateInfo.getCover_version() >= Client.versionCode){
                    cancelButton.setVisibility(View.GONE);
                }
                else
                    cancelButton.setVisibility(View.VISIBLE);
                contentView.setText(updateInfo.getDescribe());
            }
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.btn_cancel:
                    trackUpgrade(false);
                    dismissDialog();
                    break;
                case R.id.btn_update:
                    final Activity activity = getActivity();
                    // Without a live activity, update info or a download URL there is nothing to
                    // download, so the dialog just closes.
                    if (activity == null || activity.isFinishing() || updateInfo == null
                            || TextUtils.isEmpty(updateInfo.getUlr())) {
                        dismissDialog();
                    } else {
                        // The download is passed the server's MD5 and version so the service can
                        // check the file against them.
                        DownloaderService.startDownloadWithDetails(activity,
                                updateInfo.getUlr(), UIUtil.getString(R.string.app_name), "com.cyvetec.comic",
                                updateInfo.getMd5_code(), updateInfo.getVersion(), 1);
                        trackUpgrade(true);
                        dismissDialog();
                    }
                    break;
            }
        }

        /**
         * Both closes the dialog and releases the APP_UPDATE entry in PriorityDialogManager that
         * showUpdateDialog added.
         */
        private void dismissDialog() {
            getDialog().dismiss();
            PriorityDialogManager.getInstance().removeDialog(PriorityDialogManager.TYPE.APP_UPDATE);
        }

        private void trackUpgrade(boolean updateable) {
            // Records whether the user chose to upgrade (true) or cancelled (false) on the shared
            // AndroidUpgrade model before sending the event.
            AndroidUpgradeModel model = (AndroidUpgradeModel) KKTrackAgent.getInstance().getModel(EventType.AndroidUpgrade);
            model.BeginUpgrade = updateable;
            KKTrackAgent.getInstance().track(KKMHApp.getInstance(), EventType.AndroidUpgrade);
        }

    }
}
