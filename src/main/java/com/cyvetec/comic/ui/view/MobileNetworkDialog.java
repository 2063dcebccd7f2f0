/*
 * Dialog offering to continue to a pending comic or decline, with the back key disabled so one of
 * its two buttons must be used. setPendingComic stores the comic id, target and trigger position
 * before the user taps. Continuing turns off auto-loading in three list adapters, records
 * analytics and tracking data, and opens the comic detail screen; declining only records the
 * save-mode choice. Both buttons close the dialog.
 */
package com.cyvetec.comic.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyvetec.comic.R;
import com.cyvetec.comic.manager.DataCategoryManager;
import com.cyvetec.comic.storage.PreferencesStorageUtil;
import com.cyvetec.comic.ui.adapter.ComicAttentionAdapter;
import com.cyvetec.comic.ui.adapter.RecommendComicByDayAdapter;
import com.cyvetec.comic.ui.adapter.TopicDetailListAdapter;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.library.tracker.EventType;
import com.cyvetec.library.tracker.entity.ReadComicModel;
import com.cyvetec.library.tracker.entity.SaveModeModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.umeng.analytics.MobclickAgent;

public class MobileNetworkDialog extends Dialog implements View.OnClickListener {

    @BindView(R.id.btn_enter_comic)
    TextView mEnterComic;
    @BindView(R.id.btn_refuse_comic)
    TextView mRefuseComic;
    /**
     * 0 means no comic was set, in which case continuing only closes the dialog.
     */
    private long comicId = 0;
    private String pendingTarget;
    private int triggerOrderNumber = 0;
    private Context context;

    public MobileNetworkDialog(Context context) {
        super(context, R.style.ADSDialogStyle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_updated_comic);
        ButterKnife.bind(this);
        this.mEnterComic.setOnClickListener(this);
        this.mRefuseComic.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_enter_comic:
                if (comicId != 0) {
                    RecommendComicByDayAdapter.setAutoLoad(false);
                    ComicAttentionAdapter.setAutoLoad(false);
                    TopicDetailListAdapter.setAutoLoad(false);
                    // Null when the dialog has no owning Activity; then nothing is tracked or
                    // opened, though auto-load is already off.
                    Activity activity = getOwnerActivity();
                    if (activity != null) {
                        MobclickAgent.onEvent(getOwnerActivity(), "cartoon_list_comic_detail_entrance");
                        trackSaveMode(true);
                        fillReadComicModel();
                        CommonUtil.openComicDetail(activity, comicId, this.pendingTarget);
                    }
                }
                // Runs whether or not a comic was opened.
                dismiss();
                break;
            case R.id.btn_refuse_comic:
                trackSaveMode(false);
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Empty override, so the back key never closes this dialog.
     */
    @Override
    public void onBackPressed() {
    }

    public void setPendingComic(long comicId, String pendingTarget, int triggerNum) {
        this.comicId = comicId;
        this.pendingTarget = pendingTarget;
        this.triggerOrderNumber = triggerNum;
    }

    private void fillReadComicModel() {
        // Only fills fields of the ReadComic model held by the tracker; no track call is made
        // here.
        ReadComicModel model = (ReadComicModel) KKTrackAgent.getInstance().getModel(EventType.ReadComic);
        model.TriggerPage = "HomePage";
        model.TriggerItem = 0;
        model.TriggerOrderNumber = triggerOrderNumber;
        model.GenderType = DataCategoryManager.getInstance().getCategoryName();
    }

    private void trackSaveMode(boolean isContinue){
        // Records the current save-mode setting and whether the user chose to continue, then sends
        // the SaveMode event.
        boolean saveMode = PreferencesStorageUtil.isSaveModeOpen(context);
        SaveModeModel model = (SaveModeModel) KKTrackAgent.getInstance().getModel(EventType.SaveMode);
        model.TriggerPage = "MoreSettingsPage";
        model.IsOpen = saveMode;
        model.IsContinue = isContinue;
        KKTrackAgent.getInstance().track(context, EventType.SaveMode);
    }
}
