/*
 * Shows a two-option picker dialog with male and female checkbox rows, preselected from the gender
 * passed in (1 for male, any other value female). The first tap on a row checks that box, reports
 * 1 or 2 to the listener, and closes the dialog half a second later; later taps are ignored.
 */
package com.cyvetec.comic.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyvetec.comic.R;

public class GenderPickerDialog extends Dialog implements View.OnClickListener {

    @BindView(R.id.cb_gender_male)
    CheckBox mCheckBoxGenderMale;
    @BindView(R.id.cb_gender_female)
    CheckBox mCheckBoxGenderFeMale;
    @BindView(R.id.layout_selector_male)
    View mLayoutSelectorMale;
    @BindView(R.id.layout_selector_female)
    View mLayoutSelectorFemale;

    /**
     * monitor gender update
     */
    public interface GenderPickerListener {
        /**
         * called when gender is selected
         *
         * @param gender selected gender, 1 for male, 2 for female
         */
        void onGenderSelected(int gender);
    }

    /**
     * Initial value only; it is not updated when the user picks.
     */
    private int gender;
    private boolean clicked = false;
    private GenderPickerListener listener;

    public GenderPickerDialog(Context context, int gender, GenderPickerListener listener) {
        super(context);
        this.gender = gender;
        this.listener = listener;
        this.clicked = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since a window feature cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gender_picker_dialog);
        // Fills the @BindView fields from the dialog's content, so it must follow setContentView.
        ButterKnife.bind(this);
        if (gender == 1) {
            selectMale();
        } else {
            selectFemale();
        }
        mLayoutSelectorMale.setOnClickListener(this);
        mLayoutSelectorFemale.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Blocks a second choice and repeated listener calls during the 500 ms before the dialog
        // closes.
        if (clicked) {
            return;
        }
        clicked = true;
        switch (v.getId()) {
            case R.id.layout_selector_female:
                selectFemale();
                listener.onGenderSelected(2);
                break;
            case R.id.layout_selector_male:
                selectMale();
                listener.onGenderSelected(1);
                break;
        }
        // Dismissal is posted 500 ms later, so the new checked state stays on screen until then.
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 500);
    }

    /**
     * Unchecks the other box first so at most one is checked; the isChecked tests skip redundant
     * setChecked calls.
     */
    private void selectMale() {
        if (mCheckBoxGenderFeMale.isChecked()) {
            mCheckBoxGenderFeMale.setChecked(false);
        }
        if (!mCheckBoxGenderMale.isChecked()) {
            mCheckBoxGenderMale.setChecked(true);
        }
    }

    private void selectFemale() {
        if (mCheckBoxGenderMale.isChecked()) {
            mCheckBoxGenderMale.setChecked(false);
        }
        if (!mCheckBoxGenderFeMale.isChecked()) {
            mCheckBoxGenderFeMale.setChecked(true);
        }
    }
}
