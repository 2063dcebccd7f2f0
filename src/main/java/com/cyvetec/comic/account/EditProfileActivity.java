/*
 * Shows the signed-in account's profile, takes the user's edits and sends them all in one update.
 * onCreate sends a signed-out user to LoginActivity and finishes before any view is bound.
 * Otherwise it reads SignUserInfo from KKAccountManager and fills the views from it. Gender edits
 * are written straight into userInfo, the picked date goes into birthday, and a picked image
 * becomes a cached JPEG held in avatarFile. save() reads these together with the nickname field.
 * On success it gives the server's reply to KKAccountManager.onProfileUpdated and closes with
 * RESULT_OK.
 */
package com.cyvetec.comic.account;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.account.util.AccountUtil;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.model.API.EditProfileResponse;
import com.cyvetec.comic.rest.model.SignUserInfo;
import com.cyvetec.comic.ui.base.GestureBaseActivity;
import com.cyvetec.comic.ui.view.ActionBar;
import com.cyvetec.comic.ui.view.GenderPickerDialog;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.Utility;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Edits the signed-in account's avatar, nickname (only while the account may still change it, and
 * only to one that AccountUtil accepts), gender and birthday, and saves them to the server.
 */
public class EditProfileActivity extends GestureBaseActivity implements View.OnClickListener {

    /**
     * The request code for the image picker; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int REQUEST_AVATAR = 1;

    ActionBar mActionBar;
    ImageView mAvatarView;
    EditText mNicknameEdit;
    TextView mNicknameHint;
    TextView mGenderView;
    TextView mBirthdayView;

    /**
     * The profile as loaded in onCreate. The gender dialog writes into it directly, so it is where
     * save() gets the gender it sends.
     */
    private SignUserInfo userInfo;
    /**
     * Birthday text in DEFAULT_BIRTHDAY_FORMAT. It starts as the stored value, the date picker
     * replaces it, and save() sends it unchanged.
     */
    private String birthday;
    /**
     * Stays null until an image has been picked, so save() sends a null file when no new avatar
     * was chosen.
     */
    private File avatarFile;
    /**
     * Locale.US keeps the text that is parsed and formatted the same whatever the device locale
     * is.
     */
    private final SimpleDateFormat birthdayFormat = new SimpleDateFormat(SignUserInfo.DEFAULT_BIRTHDAY_FORMAT, Locale.US);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything below reads the signed-in profile. The return keeps onCreate from going on
        // with a content view that was never set.
        if (!KKAccountManager.isLoggedIn(this)) {
            LoginActivity.start(this);
            finish();
            return;
        }
        setContentView(R.layout.activity_edit_profile);
        mActionBar = (ActionBar) findViewById(R.id.toolbar_actionbar);
        mAvatarView = (ImageView) findViewById(R.id.profile_avatar);
        mNicknameEdit = (EditText) findViewById(R.id.profile_nickname);
        mNicknameHint = (TextView) findViewById(R.id.profile_nickname_hint);
        mGenderView = (TextView) findViewById(R.id.profile_gender);
        mBirthdayView = (TextView) findViewById(R.id.profile_birthday);

        mActionBar.setTitle(R.string.account_edit_profile);
        mActionBar.setRightText(R.string.account_save);
        mActionBar.setOnStubViewClickListener(new ActionBar.OnStubClickListener() {
            @Override
            public void onStubClick(int stubIndex) {
                if (stubIndex == ActionBar.STUB_RIGHT) {
                    save();
                }
            }
        });
        mAvatarView.setOnClickListener(this);
        mGenderView.setOnClickListener(this);
        mBirthdayView.setOnClickListener(this);

        userInfo = KKAccountManager.getInstance().getSignUserInfo(this);
        birthday = userInfo.getBirthday();
        mNicknameEdit.setText(userInfo.getNickname());
        // Once the account may no longer change its nickname, the field is read-only; save()
        // checks isEnabled() to decide whether a nickname is sent at all.
        mNicknameEdit.setEnabled(KKAccountManager.getInstance().canAlterNickname(this));
        mGenderView.setText(userInfo.getGenderStr());
        mBirthdayView.setText(birthday);
        // With no avatar URL, the view keeps whatever image the layout gave it.
        if (!TextUtils.isEmpty(userInfo.getAvatar_url())) {
            Picasso.with(this).load(userInfo.getAvatar_url()).transform(UIUtil.roundedTransformation).into(mAvatarView);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profile_avatar:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_AVATAR);
                break;
            case R.id.profile_gender:
                // The dialog opens on the current gender. A choice changes userInfo and the label
                // at once, and reaches the server only through save().
                new GenderPickerDialog(this, userInfo.getGender(), new GenderPickerDialog.GenderPickerListener() {
                    @Override
                    public void onGenderSelected(int gender) {
                        userInfo.setGender(gender);
                        mGenderView.setText(userInfo.getGenderStr());
                    }
                }).show();
                break;
            case R.id.profile_birthday:
                pickBirthday();
                break;
        }
    }

    /**
     * Birthdays run from DEFAULT_BIRTHDAY_MIN_DATE to DEFAULT_BIRTHDAY_MAX_DATE_OFFSET years before
     * today.
     */
    private void pickBirthday() {
        Calendar current = Calendar.getInstance();
        Calendar max = Calendar.getInstance();
        // max is today shifted by DEFAULT_BIRTHDAY_MAX_DATE_OFFSET years. It is the latest date
        // the picker allows and where the picker opens when there is no usable birthday.
        max.add(Calendar.YEAR, SignUserInfo.DEFAULT_BIRTHDAY_MAX_DATE_OFFSET);
        // Boxed so that it can stay null when DEFAULT_BIRTHDAY_MIN_DATE fails to parse; that null
        // is then what showDatePicker gets as the lower bound.
        Long min = null;
        try {
            min = birthdayFormat.parse(SignUserInfo.DEFAULT_BIRTHDAY_MIN_DATE).getTime();
            // An empty birthday opens the picker on max; a stored birthday that cannot be parsed
            // falls into the catch and opens on max as well.
            current.setTime(TextUtils.isEmpty(birthday) ? max.getTime() : birthdayFormat.parse(birthday));
        } catch (ParseException e) {
            // Reached when either the minimum date or the stored birthday fails to parse, and in
            // both cases the picker opens on max.
            current.setTime(max.getTime());
        }
        UIUtil.showDatePicker(this, current, min, max.getTimeInMillis(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                // The picker's month is zero-based, as Calendar.set expects, so it is passed on
                // unchanged.
                picked.set(year, month, dayOfMonth);
                // Saved in the same format that pickBirthday parses, so reopening the picker
                // starts on this date.
                birthday = birthdayFormat.format(picked.getTime());
                mBirthdayView.setText(birthday);
            }
        });
    }

    /**
     * The picked image is kept as a JPEG file, which is what the profile upload sends.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one with no Uri, returns here and leaves any earlier avatarFile as
        // it was.
        if (requestCode != REQUEST_AVATAR || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try {
            InputStream in = getContentResolver().openInputStream(data.getData());
            // decodeStream returns null for data it cannot decode as an image; that case gets the
            // same toast as an exception.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap == null) {
                UIUtil.showToast(this, R.string.account_avatar_unreadable);
                return;
            }
            // Each pick overwrites the same cache file, so only the latest image is ever sent.
            File file = new File(getCacheDir(), "avatar.jpg");
            FileOutputStream out = new FileOutputStream(file);
            // The whole decoded bitmap is re-encoded as JPEG at quality 90 of 100, whatever format
            // the source was in.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            avatarFile = file;
            // The file's Uri is the same on every pick, and ImageView skips setImageURI for the
            // Uri it already shows, so it is cleared first to force a reload.
            mAvatarView.setImageURI(null);
            mAvatarView.setImageURI(Uri.fromFile(file));
        } catch (Exception e) {
            UIUtil.showToast(this, R.string.account_avatar_unreadable);
        }
    }

    final void save() {
        String nickname = mNicknameEdit.getText().toString().trim();
        // A nickname counts as changed only when the field is editable and the trimmed text
        // differs. For example, stored "Mio" and typed " Mio " is unchanged, so validation is
        // skipped and null is sent.
        boolean nicknameChanged = mNicknameEdit.isEnabled() && !TextUtils.equals(nickname, userInfo.getNickname());
        // validateNickname gets the hint view, and a false result stops the save with no request;
        // the hint is cleared only after validation has passed.
        if (nicknameChanged && !AccountUtil.validateNickname(nickname, mNicknameHint)) {
            return;
        }
        mNicknameHint.setText("");
        // The save button stays disabled until a response or a failure comes back, so only one
        // save is pending at a time.
        mActionBar.setRightEnable(false);
        // A null nickname means it was not changed, and gender goes as its int in decimal; this
        // screen sends null for the four parameters after avatarFile.
        APIRestClient.getInstance().updateAccount(nicknameChanged ? nickname : null, String.valueOf(userInfo.getGender()), birthday,
                avatarFile, null, null, null, null, new Callback<EditProfileResponse>() {
                    @Override
                    public void onResponse(Call<EditProfileResponse> call, Response<EditProfileResponse> response) {
                        if (Utility.isActivityGone(EditProfileActivity.this)) {
                            return;
                        }
                        mActionBar.setRightEnable(true);
                        EditProfileResponse profile = response.body();
                        // An error response, or a success with no body, keeps the screen open with
                        // the save button enabled again.
                        if (RetrofitErrorUtil.handleError(EditProfileActivity.this, response, false) || profile == null) {
                            return;
                        }
                        // KKAccountManager is given the server's reply, not the local fields.
                        KKAccountManager.getInstance().onProfileUpdated(EditProfileActivity.this, profile);
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailure(Call<EditProfileResponse> call, Throwable t) {
                        mActionBar.setRightEnable(true);
                        RetrofitErrorUtil.handleFailure(EditProfileActivity.this);
                    }
                });
    }
}
