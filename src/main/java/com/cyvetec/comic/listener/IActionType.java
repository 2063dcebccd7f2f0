package com.cyvetec.comic.listener;

/**
 * What a banner, an opening ad or a push message leads to when it is tapped.
 */
public interface IActionType {
    long getId();

    int getActionType();

    String getPic();

    String getTargetTitle();

    long getTargetId();

    String getTargetWebUrl();

    String getTargetPackageName();

    String getTargetAppUrl();

    String getHybridUrl();

    boolean isNeedShare();

    boolean isShowTitle();

    String getRequestId();
}
