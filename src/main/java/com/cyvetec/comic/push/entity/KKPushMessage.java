/*
 * Holds one push message as Gson builds it from the banner_info payload and exposes it through the
 * IActionType getters. Public fields bind to JSON keys of the same name, while hybridUrl binds to
 * hybrid_url through its annotation. The int id and target_id are widened to long by their
 * getters, and sharing, title display and request id return fixed values.
 */
package com.cyvetec.comic.push.entity;

import com.google.gson.annotations.SerializedName;
import com.cyvetec.comic.listener.IActionType;
import com.cyvetec.comic.util.LogUtil;

public class KKPushMessage implements IActionType {
	/**
	 * Key in the outer push JSON whose value holds this message in serialized form; MessageHandler
	 * reads it before deserializing.
	 */
	public static final String KEY_JSON = "banner_info";
	public static final String TAG = "KKPUSH";

	public int type;
	public int target_id;
	public String pic;
	public String target_title;
	public String target_app_url;
	public String target_web_url;
	public String target_package_name;
	public int id;
	@SerializedName("hybrid_url")
	private String hybridUrl;

	/**
	 * Writes each field to the debug log on its own line; null strings print as null.
	 */
	public void log() {
		LogUtil.log("KKPUSH type : " + type);
		LogUtil.log("KKPUSH target_id : " + target_id);
		LogUtil.log("KKPUSH pic : " + pic);
		LogUtil.log("KKPUSH target_title : " + target_title);
		LogUtil.log("KKPUSH target_app_url : " + target_app_url);
		LogUtil.log("KKPUSH target_web_url : " + target_web_url);
		LogUtil.log("KKPUSH target_package_name : " + target_package_name);
		LogUtil.log("KKPUSH id : " + id);
		LogUtil.log("KKPUSH hybrid_url : " + hybridUrl);
	}

	@Override
	public long getId() {
		return id;
	}

	@Override
	public String getPic() {
		return pic;
	}

	@Override
	public String getTargetTitle() {
		return target_title;
	}

	@Override
	public long getTargetId() {
		return target_id;
	}

	@Override
	public String getTargetWebUrl() {
		return target_web_url;
	}

	@Override
	public String getTargetPackageName() {
		return target_package_name;
	}

	@Override
	public String getTargetAppUrl() {
		return target_app_url;
	}

	@Override
	public int getActionType() {
		return type;
	}

	@Override
	public boolean isNeedShare() {
		return false;
	}

	@Override
	public boolean isShowTitle() {
		return false;
	}

	/**
	 * Push messages carry no request id, so callers of this getter must accept null.
	 */
	@Override
	public String getRequestId() {
		return null;
	}

	public void setHybridUrl(String hybridUrl) {
		this.hybridUrl = hybridUrl;
	}

	@Override
	public String getHybridUrl() {
		return hybridUrl;
	}
}
