/*
 * Assigns the four picker views to the dialog's fields by id and clears them again on unbind.
 */
package com.cyvetec.comic.ui.view;

import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvetec.comic.R;

public class GenderPickerDialog_ViewBinding<T extends GenderPickerDialog> implements Unbinder {
  protected T target;

  public GenderPickerDialog_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the required view is missing or of the wrong type, naming the field in
    // the message.
    target.mCheckBoxGenderMale = Utils.findRequiredViewAsType(source, R.id.cb_gender_male, "field 'mCheckBoxGenderMale'", CheckBox.class);
    target.mCheckBoxGenderFeMale = Utils.findRequiredViewAsType(source, R.id.cb_gender_female, "field 'mCheckBoxGenderFeMale'", CheckBox.class);
    target.mLayoutSelectorMale = Utils.findRequiredView(source, R.id.layout_selector_male, "field 'mLayoutSelectorMale'");
    target.mLayoutSelectorFemale = Utils.findRequiredView(source, R.id.layout_selector_female, "field 'mLayoutSelectorFemale'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind fails because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mCheckBoxGenderMale = null;
    target.mCheckBoxGenderFeMale = null;
    target.mLayoutSelectorMale = null;
    target.mLayoutSelectorFemale = null;

    this.target = null;
  }
}
