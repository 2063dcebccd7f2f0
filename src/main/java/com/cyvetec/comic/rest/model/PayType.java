/*
 * Describes one way to pay for a top-up. It ties a payment channel to a recharge type and a goods
 * type, and adds display names, an icon url, a sequence number and a description. Gson fills the
 * m-prefixed fields from snake_case JSON keys through @SerializedName. The class moves between
 * Android components as a Parcelable, and Recharge rebuilds lists of it through CREATOR.
 */
package com.cyvetec.comic.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 充值方式
 */
public class PayType extends BaseModel implements Parcelable {

    /**
     * ID
     */
    @SerializedName("id")
    private long mId;

    /**
     * 名称
     */
    @SerializedName("title")
    private String mTitle;

    /**
     * 平台
     */
    @SerializedName("platform")
    private int mPlatForm;

    /**
     * 折扣
     */
    @SerializedName("discount")
    private long mDiscount;

    /**
     * 充值类型
     */
    @SerializedName("recharge_type")
    private int mRechargeType;

    /**
     * 充值类型名称
     */
    @SerializedName("recharge_type_name")
    private String mRechargeTypeName;

    /**
     * 支付类型
     */
    @SerializedName("pay_type")
    private int mPayType;

    /**
     * 支付类型名称
     */
    @SerializedName("pay_type_name")
    private String mPayTypeName;


    /**
     * 图标URl
     */
    @SerializedName("icon_url")
    private String mIconUrl;

    /**
     * 排序
     */
    @SerializedName("sequence")
    private int mSequence;

    /**
     * 描述
     */
    @SerializedName("description")
    private String mDesc;

    /**
     * 商品类型
     */
    @SerializedName("good_type")
    private int mGoodType;

    /**
     * 类型名称
     */
    @SerializedName("good_type_name")
    private String mGoodTypeName;

    public long getId() {
        return mId;
    }

    public void setId(long mId) {
        this.mId = mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public int getPlatForm() {
        return mPlatForm;
    }

    public void setPlatForm(int mPlatForm) {
        this.mPlatForm = mPlatForm;
    }

    /**
     * The discount is a long stored as given; this class does not fix its unit.
     */
    public long getDiscount() {
        return mDiscount;
    }

    public void setDiscount(long mDiscount) {
        this.mDiscount = mDiscount;
    }

    public int getRechargeType() {
        return mRechargeType;
    }

    public void setRechargeType(int mRechargeType) {
        this.mRechargeType = mRechargeType;
    }

    public String getRechargeTypeName() {
        return mRechargeTypeName;
    }

    public void setRechargeTypeName(String mRechargeTypeName) {
        this.mRechargeTypeName = mRechargeTypeName;
    }

    public int getPayType() {
        return mPayType;
    }

    public void setPayType(int mPayType) {
        this.mPayType = mPayType;
    }

    public String getPayTypeName() {
        return mPayTypeName;
    }

    public void setPayTypeName(String mPayTypeName) {
        this.mPayTypeName = mPayTypeName;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String mIconUrl) {
        this.mIconUrl = mIconUrl;
    }

    /**
     * The sequence value is only stored here; this class does not sort by it.
     */
    public int getSequence() {
        return mSequence;
    }

    public void setSequence(int mSequence) {
        this.mSequence = mSequence;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String mDesc) {
        this.mDesc = mDesc;
    }

    public int getGoodType() {
        return mGoodType;
    }

    public void setGoodType(int mGoodType) {
        this.mGoodType = mGoodType;
    }

    public String getGoodTypeName() {
        return mGoodTypeName;
    }

    public void setGoodTypeName(String mGoodTypeName) {
        this.mGoodTypeName = mGoodTypeName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the thirteen fields in declaration order, and the Parcel constructor reads them back
     * in that same order. A field added to one method must be added at the same place in the
     * other.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mId);
        dest.writeString(this.mTitle);
        dest.writeInt(this.mPlatForm);
        dest.writeLong(this.mDiscount);
        dest.writeInt(this.mRechargeType);
        dest.writeString(this.mRechargeTypeName);
        dest.writeInt(this.mPayType);
        dest.writeString(this.mPayTypeName);
        dest.writeString(this.mIconUrl);
        dest.writeInt(this.mSequence);
        dest.writeString(this.mDesc);
        dest.writeInt(this.mGoodType);
        dest.writeString(this.mGoodTypeName);
    }

    /**
     * Protected, so outside code gets instances from a Parcel only through CREATOR. With no no-arg
     * constructor declared, Gson allocates instances without calling any constructor.
     */
    protected PayType(Parcel in) {
        this.mId = in.readLong();
        this.mTitle = in.readString();
        this.mPlatForm = in.readInt();
        this.mDiscount = in.readLong();
        this.mRechargeType = in.readInt();
        this.mRechargeTypeName = in.readString();
        this.mPayType = in.readInt();
        this.mPayTypeName = in.readString();
        this.mIconUrl = in.readString();
        this.mSequence = in.readInt();
        this.mDesc = in.readString();
        this.mGoodType = in.readInt();
        this.mGoodTypeName = in.readString();
    }

    /**
     * Recharge's Parcel constructor passes this creator to createTypedArrayList to rebuild its pay
     * type list, so what this creator reads must match what writeToParcel emits.
     */
    public static final Creator<PayType> CREATOR = new Creator<PayType>() {
        public PayType createFromParcel(Parcel source) {
            return new PayType(source);
        }

        public PayType[] newArray(int size) {
            return new PayType[size];
        }
    };
}
