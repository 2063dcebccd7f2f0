/*
 * Holds one purchasable recharge item: Gson fills the fields from the JSON keys named in
 * @SerializedName, and Parcelable lets the object pass between Android components. writeToParcel
 * and the Parcel constructor must write and read the same fields with the same types and in the
 * same order. If only one of them is reordered, every later value lands in the wrong field.
 * getRealPrice turns the stored integer price into a display string, while getRealPriceForTrack
 * returns the raw number.
 */
package com.cyvetec.comic.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 充值物品
 */
public class RechargeGood extends BaseModel implements Parcelable {
  
  @SerializedName("id") private long mId;
  @SerializedName("iap_good_id") private String mIapGoodId;
  @SerializedName("platform") private int mPlatform;
  @SerializedName("title") private String mTitle;
  @SerializedName("discount") private long mDiscount;
  @SerializedName("mark_price") private long mMarkPrice;
  @SerializedName("real_price") private long mRealPrice;
  @SerializedName("recharge_value") private long mRechargeValue;
  @SerializedName("recharge_type_name") private String mRechargeTypeName;
  @SerializedName("sequence") private long mSequence;
  @SerializedName("description") private String mDesc;
  @SerializedName("kb_image_url") private String mKBImageUrl;

  public long getId() {
    return mId;
  }

  public void setId(long id) {
    mId = id;
  }

  public String getIapGoodId() {
    return mIapGoodId;
  }

  public void setIapGoodId(String iapGoodId) {
    mIapGoodId = iapGoodId;
  }

  public int getPlatform() {
    return mPlatform;
  }

  public void setPlatform(int platform) {
    mPlatform = platform;
  }

  public String getTitle() {
    return mTitle;
  }

  public void setTitle(String title) {
    mTitle = title;
  }

  public long getDiscount() {
    return mDiscount;
  }

  public void setDiscount(long discount) {
    mDiscount = discount;
  }

  public long getMarkPrice() {
    return mMarkPrice;
  }

  public void setMarkPrice(long markPrice) {
    mMarkPrice = markPrice;
  }

  /**
   * Treats mRealPrice as hundredths. An exact multiple of 100 prints with no decimals, so 1200
   * gives "12". Anything else prints two decimals, so 1250 gives "12.50" and 5 gives "0.05".
   * String.format without a locale uses the device default, so the decimal separator can vary.
   */
  public String getRealPrice() {
    return mRealPrice % 100 == 0 ? mRealPrice / 100 + "" : String.format("%.2f", mRealPrice / 100.0);
  }

  /**
   * Returns the unscaled stored value, unlike getRealPrice: 1250 stays 1250.
   */
  public long getRealPriceForTrack() {
    return mRealPrice;
  }

  public void setRealPrice(long realPrice) {
    mRealPrice = realPrice;
  }

  public long getRechargeValue() {
    return mRechargeValue;
  }

  public void setRechargeValue(long rechargeValue) {
    mRechargeValue = rechargeValue;
  }

  public long getSequence() {
    return mSequence;
  }

  public void setSequence(long sequence) {
    mSequence = sequence;
  }

  public String getDesc() {
    return mDesc;
  }

  public void setDesc(String desc) {
    mDesc = desc;
  }

  public String getKBImageUrl() {
    return mKBImageUrl;
  }

  public void setKBImageUrl(String KBImageUrl) {
    mKBImageUrl = KBImageUrl;
  }

  public String getRechargeTypeName() {
    return mRechargeTypeName;
  }

  public void setRechargeTypeName(String rechargeTypeName) {
    mRechargeTypeName = rechargeTypeName;
  }


  @Override
  public int describeContents() {
    // Returns 0 because no field holds a file descriptor.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Each write here pairs with a read in the Parcel constructor in the same position. Adding a
    // field means adding it to both places at the same index.
    dest.writeLong(this.mId);
    dest.writeString(this.mIapGoodId);
    dest.writeInt(this.mPlatform);
    dest.writeString(this.mTitle);
    dest.writeLong(this.mDiscount);
    dest.writeLong(this.mMarkPrice);
    dest.writeLong(this.mRealPrice);
    dest.writeLong(this.mRechargeValue);
    dest.writeString(this.mRechargeTypeName);
    dest.writeLong(this.mSequence);
    dest.writeString(this.mDesc);
    dest.writeString(this.mKBImageUrl);
  }

  /**
   * Leaves every field at its Java default (0 or null) until setters or deserialization fill it.
   */
  public RechargeGood() {
  }

  protected RechargeGood(Parcel in) {
    // Reads in exactly the order writeToParcel wrote: long, String, int, String, then four longs,
    // String, long, String, String.
    this.mId = in.readLong();
    this.mIapGoodId = in.readString();
    this.mPlatform = in.readInt();
    this.mTitle = in.readString();
    this.mDiscount = in.readLong();
    this.mMarkPrice = in.readLong();
    this.mRealPrice = in.readLong();
    this.mRechargeValue = in.readLong();
    this.mRechargeTypeName = in.readString();
    this.mSequence = in.readLong();
    this.mDesc = in.readString();
    this.mKBImageUrl = in.readString();
  }

  /**
   * Parcelable requires this CREATOR to rebuild objects. createFromParcel delegates to the
   * protected constructor, and newArray returns an array whose slots are all null.
   */
  public static final Parcelable.Creator<RechargeGood> CREATOR = new Parcelable.Creator<RechargeGood>() {
    @Override
    public RechargeGood createFromParcel(Parcel source) {
      return new RechargeGood(source);
    }

    @Override
    public RechargeGood[] newArray(int size) {
      return new RechargeGood[size];
    }
  };
}
