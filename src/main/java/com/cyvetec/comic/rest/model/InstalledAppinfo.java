/*
 * Describes one app installed on the device: package name, label, last update time, version code
 * and version name. It can also dump those values to the debug log.
 */
package com.cyvetec.comic.rest.model;

import com.cyvetec.comic.util.LogUtil;

public class InstalledAppinfo extends BaseModel {

 /**
  * The fields use snake_case while the accessors use camelCase, so getPackageName and the other
  * accessors do not match their fields by name.
  */
 private String package_name;
 private String app_name;
 private long last_update_time;
 private int version_code;
 private String app_version;
 
 public String getPackageName() {
  return package_name;
 }
 public void setPackageName(String packageName) {
  this.package_name = packageName;
 }
 public String getAppName() {
  return app_name;
 }
 public void setAppName(String appName) {
  this.app_name = appName;
 }
 public long getLastUpdateTime() {
  return last_update_time;
 }
 public void setLastUpdateTime(long lastUpdateTime) {
  this.last_update_time = lastUpdateTime;
 }
 public int getVersionCode() {
  return version_code;
 }
 public void setVersionCode(int versionCode) {
  this.version_code = versionCode;
 }
 /**
  * The version name is stored in app_version; there is no field called version_name.
  */
 public String getVersionName() {
  return app_version;
 }
 public void setVersionName(String versionName) {
  this.app_version = versionName;
 }

 /**
  * Writes all five fields through LogUtil.d, one call per line, between marker lines.
  */
 public void log(){
     LogUtil.d(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
     LogUtil.d("packageName :    "+package_name);
     LogUtil.d("appName :        "+app_name);
     LogUtil.d("lastUpdateTime : "+last_update_time);
     LogUtil.d("versionCode :    "+version_code);
     LogUtil.d("versionName :    "+app_version);
     LogUtil.d("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
 }
 
 

}
