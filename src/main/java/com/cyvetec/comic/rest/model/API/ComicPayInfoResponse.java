/*
 * Holds a comic's payment details as decoded by Gson and hands them to the pay layer through
 * ComicPayLayer.IPayLayerData. The nested ComicPrice, Reminder, Icon and GrabKKCoinInfo classes
 * map nested JSON objects. The interface methods read their fields directly and fall back to a
 * default when the nested object is absent: -1 for numbers, false, "" or null for the rest, and
 * true for showAutoPay. Some values are exposed twice, such as getPayment and getCurrentPayment,
 * or getOriginalPayment and getOriginPayment.
 */
package com.cyvetec.comic.rest.model.API;

import com.google.gson.annotations.SerializedName;
import com.cyvetec.comic.pay.ui.view.ComicPayLayer;
import com.cyvetec.comic.rest.model.BaseModel;
import com.cyvetec.comic.rest.model.SpecialOffer;

public class ComicPayInfoResponse extends BaseModel implements ComicPayLayer.IPayLayerData {


    @SerializedName("comic_id")
    private long comicId;

    @SerializedName("pay_statement")
    private String payStatement;

    /**
     * Stays 0 when "kk_currency_balance" is missing, which looks the same as an empty balance.
     */
    @SerializedName("kk_currency_balance")
    private int balance;

    @SerializedName("comic_price")
    private ComicPrice comicPrice;

    @SerializedName("special_offer")
    private SpecialOffer specialOffer;

    @SerializedName("auto_pay_reminder")
    private Reminder reminder;

    /**
     * Has no SerializedName, so Gson reads it from a JSON key named "icon".
     */
    private Icon icon;

    @SerializedName("default_copywriting")
    private String copyWriting;

    @SerializedName("see_first_alert")
    private String seeFirstAlert;

    /**
     * Kept as a String although it names a count, so the layer gets it exactly as the server sent
     * it.
     */
    @SerializedName("person_count")
    private String payCount;

    /**
     * A missing "is_auto_pay" leaves false.
     */
    @SerializedName("is_auto_pay")
    private boolean isAutoPay;

    @SerializedName("activity")
    private GrabKKCoinInfo grabKKCoinInfo;


    public long getComicId() {
        return comicId;
    }

    public void setComicId(long comicId) {
        this.comicId = comicId;
    }

    public String getCopyWriting() {
        return copyWriting;
    }

    public void setCopyWriting(String copyWriting) {
        this.copyWriting = copyWriting;
    }

    public ComicPrice getComicPrice() {
        return comicPrice;
    }

    /**
     * Returns -1 when the reply has no price object, so callers can tell a missing price from a
     * price of 0.
     */
    public int getOriginPayment() {
        return getComicPrice() != null ? getComicPrice().getOriginPayment() : -1;
    }

    /**
     * Gives the same value as getPayment, read through the ComicPrice getter instead of the field.
     */
    public int getCurrentPayment() {
        return getComicPrice() != null ? getComicPrice().getPayment() : -1;
    }

    public void setComicPrice(ComicPrice comicPrice) {
        this.comicPrice = comicPrice;
    }

    @Override
    public String getPayCount() {
        return payCount;
    }

    public void setPayCount(String payCount) {
        this.payCount = payCount;
    }

    public SpecialOffer getSpecialOffer() {
        return specialOffer;
    }

    public void setSpecialOffer(SpecialOffer specialOffer) {
        this.specialOffer = specialOffer;
    }

    @Override
    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public Reminder getReminder() {
        return reminder;
    }

    public void setReminder(Reminder reminder) {
        this.reminder = reminder;
    }

    public boolean isAutoPay() {
        return isAutoPay;
    }

    public void setAutoPay(boolean autoPay) {
        isAutoPay = autoPay;
    }

    @Override
    public String getTitle() {
        // The layer's title is the default copywriting text, because the reply has no separate
        // title field.
        return copyWriting;
    }

    public GrabKKCoinInfo getGrabKKCoinInfo() {
        return grabKKCoinInfo;
    }

    public void setGrabKKCoinInfo(GrabKKCoinInfo grabKKCoinInfo) {
        this.grabKKCoinInfo = grabKKCoinInfo;
    }

    @Override
    public String getPayStatement() {
        return payStatement;
    }

    public void setPayStatement(String payStatement) {
        this.payStatement = payStatement;
    }

    //////////////////////// ComicPayLayer.IPayLayerData ////////////////////
    @Override
    public int getPayment() {
        // Selling price in the same units as the balance, or -1 when comicPrice is absent.
        return comicPrice != null ? comicPrice.payment : -1;
    }

    @Override
    public float getDiscount() {
        // Converts rmb from hundredths to whole units, so an rmb of 350 gives 3.5f. -1f marks a
        // missing price, while a present price with rmb 0 gives 0f.
        return comicPrice != null ? (comicPrice.rmb / 100f) : -1f;
    }

    /**
     * 为了兼容服务器不下发该字段的情况
     */
    @Override
    public boolean showAutoPay() {
        // A missing reminder counts as shown, so the auto-pay option stays visible unless the
        // server sends a reminder with show false.
        return reminder != null ? reminder.show : true;
    }

    @Override
    public boolean isAutoPaySelected() {
        // A missing reminder leaves auto-pay unselected, unlike showAutoPay, which defaults to
        // true.
        return reminder != null ? reminder.selected : false;
    }

    @Override
    public boolean isTimeDiscount() {
        // Needs a special offer with a positive id; an offer with id 0 or a negative id counts as
        // no time discount.
        return specialOffer != null && specialOffer.id > 0;
    }

    @Override
    public String getDiscountText() {
        return specialOffer != null ? specialOffer.text : null;
    }

    @Override
    public int getOriginalPayment() {
        return comicPrice != null ? comicPrice.originPayment : -1;
    }

    /**
     * Returns status as sent, normally one of Icon's STATUS constants, or -1 without an icon. It
     * is not part of the layer interface.
     */
    public int getStatus() {
        return icon != null ? icon.status : -1;
    }

    @Override
    public String getActionText() {
        // Gives "" rather than null when there is no icon; an icon whose copywriting is missing
        // still yields null.
        return icon != null ? icon.copyWriting : "";
    }

    @Override
    public boolean showGrabKKCoinLayout() {
        // The layout needs all three conditions: the info is present, isShow is true and the id is
        // positive. showGrabKKCoinButton checks only isShow, so with an id of 0 the button test
        // passes while this one fails.
        return grabKKCoinInfo != null && grabKKCoinInfo.isShow && grabKKCoinInfo.id > 0;
    }

    @Override
    public String getGrabKKCoinIcon() {
        // Returns null without activity info, whereas the title and button text fall back to "".
        return grabKKCoinInfo != null ? grabKKCoinInfo.getImage() : null;
    }

    @Override
    public String getGrabKKCoinTitle() {
        return grabKKCoinInfo != null ? grabKKCoinInfo.getTitle() : "";
    }

    @Override
    public boolean showGrabKKCoinButton() {
        return grabKKCoinInfo != null ? grabKKCoinInfo.isShow : false;
    }

    @Override
    public String getGrabKKCoinButtonText() {
        return grabKKCoinInfo != null ? grabKKCoinInfo.btnText : "";
    }

    public long getGrabKKCoinInfoId() {
        // Returns -1 when the "activity" object is absent.
        return grabKKCoinInfo != null ? grabKKCoinInfo.id : -1;
    }

    @Override
    public String getSeeFirstAlert() {
        return seeFirstAlert;
    }

    public void setSeeFirstAlert(String seeFirstAlert) {
        this.seeFirstAlert = seeFirstAlert;
    }

    /**
     * Maps the "activity" object; "copywriting" feeds the title and "icon_copywriting" feeds the
     * button text.
     */
    public static class GrabKKCoinInfo{
        private long id;
        @SerializedName("copywriting")
        private String title;
        private String image;
        @SerializedName("is_show")
        private boolean isShow;
        @SerializedName("icon_copywriting")
        private String btnText;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public boolean isShow() {
            return isShow;
        }

        public void setShow(boolean show) {
            isShow = show;
        }

        public String getBtnText() {
            return btnText;
        }

        public void setBtnText(String btnText) {
            this.btnText = btnText;
        }
    }

    /**
     * Maps "auto_pay_reminder", with the JSON keys "show" and "selected" taken from the field
     * names.
     */
    static class Reminder {
        private boolean show;
        private boolean selected;

        public boolean isShow() {
            return show;
        }

        public void setShow(boolean show) {
            this.show = show;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    /**
     * The STATUS constants are the known values of status, which getStatus passes through
     * unchanged.
     */
    public static class Icon {
        public static final int STATUS_NOT_LOGIN = 1;
        public static final int STATUS_NOT_CHARGED = 2;
        public static final int STATUS_NOT_ENOUGH = 3;
        public static final int STATUS_ENOUGH = 4;

        private int status;

        @SerializedName("copywriting")
        private String copyWriting;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getCopyWriting() {
            return copyWriting;
        }

        public void setCopyWriting(String copyWriting) {
            this.copyWriting = copyWriting;
        }
    }

    /**
     * Maps "comic_price". The original and selling prices come from the keys named in the
     * annotations, and rmb is read from a key of the same name.
     */
    static class ComicPrice {
        @SerializedName("origin_kk_currency")
        private int originPayment;

        @SerializedName("selling_kk_currency")
        private int payment;

        private int rmb;

        public int getOriginPayment() {
            return originPayment;
        }

        public void setOriginPayment(int originPayment) {
            this.originPayment = originPayment;
        }

        public int getPayment() {
            return payment;
        }

        public void setPayment(int payment) {
            this.payment = payment;
        }

        public int getRmb() {
            return rmb;
        }

        public void setRmb(int rmb) {
            this.rmb = rmb;
        }
    }
}
