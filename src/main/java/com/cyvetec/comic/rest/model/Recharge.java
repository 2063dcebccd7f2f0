/*
 * Groups what is offered for one recharge type: a type code, its name and description, a list of
 * RechargeGood and a list of PayType. Gson fills it from JSON through @SerializedName keys. It
 * travels between Android components as a Parcelable that carries both lists.
 */
package com.cyvetec.comic.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 充值
 */
public class Recharge extends BaseModel implements Parcelable {

    /**
     * 阿里，qq，微信充值
     */
    public static final int RECHARGE_TYPE_ALI_QQ_WX = 1;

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
     * 充值项
     */
    @SerializedName("recharge_goods")
    private List<RechargeGood> mRechargeGoods;

    /**
     * 充值方式
     */
    @SerializedName("pay_types")
    private List<PayType> mPayTypes;

    /**
     * 充值类型描述
     */
    @SerializedName("recharge_type_desc")
    private String mRechargeTypeDesc;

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

    /**
     * Returns the stored list itself, so changes callers make to it show up in this object.
     */
    public List<RechargeGood> getRechargeGoods() {
        return mRechargeGoods;
    }

    public void setRechargeGoods(List<RechargeGood> mRechargeGoods) {
        this.mRechargeGoods = mRechargeGoods;
    }

    public List<PayType> getPayTypes() {
        return mPayTypes;
    }

    public void setPayTypes(List<PayType> mPayTypes) {
        this.mPayTypes = mPayTypes;
    }

    public String getRechargeTypeDesc() {
        return mRechargeTypeDesc;
    }

    public void setRechargeTypeDesc(String mRechargeTypeDesc) {
        this.mRechargeTypeDesc = mRechargeTypeDesc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeTypedList writes a count and then each element through its own writeToParcel. A null
     * list is written as a count of -1.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mRechargeType);
        dest.writeString(this.mRechargeTypeName);
        dest.writeTypedList(this.mRechargeGoods);
        dest.writeTypedList(this.mPayTypes);
        dest.writeString(this.mRechargeTypeDesc);
    }

    /**
     * Reads in write order. createTypedArrayList rebuilds each element with its type's CREATOR and
     * turns a -1 count back into null, so a null list stays null instead of becoming empty.
     */
    protected Recharge(Parcel in) {
        this.mRechargeType = in.readInt();
        this.mRechargeTypeName = in.readString();
        this.mRechargeGoods = in.createTypedArrayList(RechargeGood.CREATOR);
        this.mPayTypes = in.createTypedArrayList(PayType.CREATOR);
        this.mRechargeTypeDesc = in.readString();
    }

    public static final Creator<Recharge> CREATOR = new Creator<Recharge>() {
        public Recharge createFromParcel(Parcel source) {
            return new Recharge(source);
        }

        public Recharge[] newArray(int size) {
            return new Recharge[size];
        }
    };
}
