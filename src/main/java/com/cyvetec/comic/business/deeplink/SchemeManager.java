/*
 * Copies a "cyvetec"-scheme URI from an incoming intent onto a target intent. For the "topic" and
 * "comic" hosts it also puts the positive numeric "id" query value on the target as a long extra.
 * The singleton holds no state of its own.
 */
package com.cyvetec.comic.business.deeplink;

import android.content.Intent;
import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 处理所有shcheme
 */

public class SchemeManager {

    private static SchemeManager instance = null;

    /**
     * The method is synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized SchemeManager getInstance() {
        if (instance == null) {
            synchronized (SchemeManager.class) {
                instance = new SchemeManager();
            }
        }
        return instance;
    }

    /**
     * 从schemeIntent中获取uri，并赋值给目标intent
     * @param targetIntent 目标intent
     * @param schemeIntent schemeIntent
     */
    public void applySchemeData(Intent targetIntent,Intent schemeIntent){
        // A null intent, a missing URI or any other scheme leaves targetIntent untouched.
        if(schemeIntent==null){
            return;
        }

        Uri uri = schemeIntent.getData();
        if(uri==null){
            return;
        }
        if(!"cyvetec".equals(uri.getScheme())){
            return;
        }
        // The URI is set before the host checks. Any cyvetec URI therefore reaches the target even
        // when its host or id is unusable.
        targetIntent.setData(uri);

        //检查若为专题的scheme
        if("topic".equals(uri.getHost())){
            String topicIdText = uri.getQueryParameter("id");
            // The null check is required because isNumeric hands the string straight to the
            // matcher.
            if(topicIdText==null || !isNumeric(topicIdText)){
                return;
            }
            long topicId;
            // isNumeric accepts "" and digit strings too long for a long, such as twenty nines.
            // Long.valueOf throws for both, so the method returns without an extra.
            try {
                topicId = Long.valueOf(topicIdText);
            } catch (NumberFormatException e) {
                return;
            }
            // An id of zero, as in "id=0", sets the data but adds no extra.
            if (topicId > 0) {
                targetIntent.putExtra("intent_scheme_key_topic_id", topicId);
            }
            return;
        }

        //检查若为漫画的scheme
        if("comic".equals(uri.getHost())){
            String comicIdText = uri.getQueryParameter("id");
            if(comicIdText==null || !isNumeric(comicIdText)){
                return;
            }
            long comicId;
            try {
                comicId = Long.valueOf(comicIdText);
            } catch (NumberFormatException e) {
                return;
            }
            if(comicId>0){
                targetIntent.putExtra("intent_scheme_key_comic_id", comicId);
            }
            return;
        }
    }

    /**
     * Also matches the empty string, so the callers depend on Long.valueOf's exception to reject
     * that case.
     */
    private static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }


}
