/*
 * Turns a LinkedME deep link into an in-app page. It reads the LinkProperties parcelable from the
 * starting intent and takes the numeric "action_type" and "id" values from the map that
 * linkProperties.a() returns. It opens a topic detail or a comic detail page. The activity always
 * finishes at the end of onCreate, so it is only a pass-through screen.
 */
package com.cyvetec.comic.business.deeplink;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.cyvetec.comic.ui.base.StatBaseActivtiy;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.comic.util.LogUtil;
import com.microquation.linkedme.android.util.LinkProperties;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 中间转换activity
 */

public class LinkedMeMiddleActivity extends StatBaseActivtiy {
    /**
     * Keys looked up in the map returned by linkProperties.a().
     */
    final String actionTypeKey = "action_type";
    final String idKey = "id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            LinkProperties linkProperties = intent.getParcelableExtra
                    ("lmLinkProperties");
            // Logs the four getter results, in debug builds only.
            if (LogUtil.DEBUG) {
                Log.i("LinkedME", "Channel " + linkProperties.b());
                Log.i("LinkedME", "control params " + linkProperties.a());
                Log.i("LinkedME", "link(深度链接) " + linkProperties.c());
                Log.i("LinkedME", "是否为新安装 " + linkProperties.d
                        ());
            }

            HashMap<String, String> controlParams = linkProperties
                    .a();
            String actionTypeValue = controlParams.get(actionTypeKey);
            // isNumeric rejects null, empty and any non-digit text, so Integer.valueOf only sees
            // digit strings. For example, "3" opens a comic, while "-3" or "3a" opens nothing.
            if (isNumeric(actionTypeValue)) {
                switch (Integer.valueOf(actionTypeValue)) {
                    // Type 2 opens a topic and type 3 a comic. Any other numeric type leaves the
                    // switch without opening anything.
                    case 2:
                        String actionTopicId = controlParams.get(idKey);
                        if(isNumeric(actionTopicId)){
                            long topicId = Long.valueOf(actionTopicId);
                            // An id of zero, such as "0" or "000", passes isNumeric but opens no
                            // page.
                            if(topicId>0){
                                CommonUtil.openTopicDetail(this,topicId);
                            }
                        }
                        break;
                    case 3:
                        String actionComicId = controlParams.get(idKey);
                        if(isNumeric(actionComicId)){
                            long comicId = Long.valueOf(actionComicId);
                            if(comicId>0){
                                CommonUtil.openComicDetail(this,comicId,"");
                            }
                        }
                        break;
                }
            }
        }

        // Runs whether or not a page was opened, so this activity never remains on the back stack.
        finish();
    }

    /**
     * Returns true only for non-empty strings made entirely of ASCII digits. The pattern by itself
     * also matches "", so the emptiness check is what rejects that case.
     */
    private static boolean isNumeric(String str) {
        if(TextUtils.isEmpty(str)){
            return false;
        }
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }
}
