/*
 * Validates nicknames against a minimum of 3 characters, a configurable weighted maximum and an
 * allowed-character pattern, writing the first failing rule's message into the given view when it
 * is a TextView.
 */
package com.cyvetec.comic.account.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.manager.KKConfigManager;
import com.cyvetec.comic.util.UIUtil;

import java.util.regex.Pattern;

public final class AccountUtil
{
  public static boolean validateNickname(String nickname, View view)
  {
    boolean valid = false;
    // The minimum check uses the raw length(), not the weighted length used for the maximum.
    if (nickname != null && nickname.length() >= 3)
    {
      int maxLength = getNicknameMaxLength();
      if (getNicknameLength(nickname) > maxLength)
      {
        if (view instanceof TextView)
          ((TextView) view).setText(String.format(UIUtil.getString(R.string.nickname_max_length_error), new Object[] { Integer.valueOf(maxLength) }));
      }
      else if (!Pattern.compile("[a-zA-Z0-9\u4e00-\u9fd5\u3400-\u4db5\\x{20000}-\\x{2a6d6}\\x{2a700}-\\x{2b734}\\x{2b740}-\\x{2b81D}\\x{2b820}-\\x{2cea1}_-]*").matcher(nickname).matches())
      {
        if (view instanceof TextView)
          ((TextView) view).setText(R.string.nickname_format_error);
      }
      else
      {
        valid = true;
      }
    }
    else if (view instanceof TextView)
    {
      ((TextView) view).setText(String.format(UIUtil.getString(R.string.nickname_min_length_error), new Object[] { Integer.valueOf(3) }));
    }
    return valid;
  }

  // Chinese characters count twice toward the nickname length
  private static int getNicknameLength(String nickname)
  {
    // Example: "ab" followed by two characters in the listed ranges gives charCount 4 plus 2
    // extra, so 6.
    int length = 0;
    if (!TextUtils.isEmpty(nickname))
    {
      int charCount = nickname.length();
      for (int k = 0; k < charCount; k++)
        if (Pattern.matches("[\u4e00-\u9fd5\u3400-\u4db5\\x{20000}-\\x{2a6d6}\\x{2a700}-\\x{2b734}\\x{2b740}-\\x{2b81D}\\x{2b820}-\\x{2cea1}]", nickname.substring(k, k + 1)))
          length++;
      length += charCount;
    }
    return length;
  }

  private static int getNicknameMaxLength()
  {
    String configValue = KKConfigManager.getInstance().getConfig(KKConfigManager.ConfigType.NICK_NAME_MAX_LENGTH);
    int maxLength = 0;
    try
    {
      if (!TextUtils.isEmpty(configValue) && TextUtils.isDigitsOnly(configValue))
        maxLength = Integer.valueOf(configValue).intValue();
      // A value of "0", a non-digit value or a missing value falls back to the config type's
      // default.
      if (maxLength <= 0)
        maxLength = Integer.valueOf(KKConfigManager.ConfigType.NICK_NAME_MAX_LENGTH.getDefaultValue()).intValue();
    }
    catch (NumberFormatException e)
    {
      // Reached when the default is not a number, or when an all-digit value is too large for an
      // int.
      maxLength = 16;
    }
    return maxLength;
  }
}
