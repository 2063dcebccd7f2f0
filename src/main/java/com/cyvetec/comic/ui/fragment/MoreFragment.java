/*
 * Builds the settings page. Each switch starts from its stored preference and applies a change as
 * soon as it is toggled, the link rows share one click handler, and the sign-out row is shown only
 * while signed in.
 */
package com.cyvetec.comic.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.cyvetec.comic.R;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.manager.ImageQualityManager;
import com.cyvetec.comic.push.KKPushUtil;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.KKAPIError;
import com.cyvetec.comic.rest.KKCallback;
import com.cyvetec.comic.rest.model.API.EmptyDataResponse;
import com.cyvetec.comic.storage.PreferencesStorageUtil;
import com.cyvetec.comic.ui.AboutActivity;
import com.cyvetec.comic.util.CommonUtil;

/**
 * Settings: the push and data-saver switches, the help and agreement pages, about, and signing out.
 */
public class MoreFragment extends Fragment implements View.OnClickListener {

    private View logoutView;

    public static MoreFragment newInstance() {
        return new MoreFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        CheckBox pushSwitch = (CheckBox) view.findViewById(R.id.more_push_switch);
        // The stored value is set before the listener is attached, so the starting state does not
        // fire a push update.
        pushSwitch.setChecked(PreferencesStorageUtil.isPushEnabled(getActivity()));
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The choice is stored first and the push settings are updated afterwards, in that
                // order.
                KKPushUtil.setPushSwitch(getActivity(), isChecked);
                KKPushUtil.updatePushSettings(getActivity());
            }
        });
        CheckBox saveModeSwitch = (CheckBox) view.findViewById(R.id.more_save_mode_switch);
        // As with the push switch, checked before the listener is attached so the starting state
        // does not write back.
        saveModeSwitch.setChecked(PreferencesStorageUtil.isSaveModeOpen(getActivity()));
        saveModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferencesStorageUtil.setSaveModeOpen(getActivity(), isChecked);
                // init runs after the preference is written, so image quality is set up again
                // under the new data-saver value.
                ImageQualityManager.getInstance().init(getActivity());
            }
        });
        view.findViewById(R.id.more_faq).setOnClickListener(this);
        view.findViewById(R.id.more_agreement).setOnClickListener(this);
        view.findViewById(R.id.more_about).setOnClickListener(this);
        logoutView = view.findViewById(R.id.more_logout);
        logoutView.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so coming back after signing in or out elsewhere shows or hides
        // the row to match.
        logoutView.setVisibility(KKAccountManager.isLoggedIn(getActivity()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_faq:
                CommonUtil.openFaq(getActivity());
                break;
            case R.id.more_agreement:
                CommonUtil.openUserAgreement(getActivity());
                break;
            case R.id.more_about:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            case R.id.more_logout:
                // The server ends the session while the call still carries its cookie; the account
                // here is cleared on the answer, or on a failed call all the same.
                final Activity activity = getActivity();
                // getActivity() can return null once the fragment is detached, so the activity
                // held in the final local is the one used when the answer arrives.
                APIRestClient.getInstance().signout(new KKCallback<EmptyDataResponse>() {
                    @Override
                    public void onComplete(EmptyDataResponse result, KKAPIError error) {
                        // Both the result and the error are ignored; the local account is cleared
                        // in every case.
                        KKAccountManager.logout(activity);
                        // Closes the screen that hosts this settings page after signing out.
                        activity.finish();
                    }
                });
                break;
            default:
                break;
        }
    }
}
