/*
 * Parcelable price option for the pay screen, holding the current price, type, selected flag and
 * original price. Instances are built only from a Parcel, through the public constructor or
 * CREATOR, and then adjusted with setters.
 */
package com.quanevik.hidemaster.ui.pay.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PayTypeBean implements Parcelable {

    public float price;

    public int type;

    public boolean selected;

    public float originalPrice;


    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side
     * scrambles the values. The boolean travels as a byte, and any non-zero byte means selected.
     */
    public PayTypeBean(Parcel in) {
        price = in.readFloat();
        type = in.readInt();
        selected = in.readByte() != 0;
        originalPrice = in.readFloat();
    }

    public static final Creator<PayTypeBean> CREATOR = new Creator<PayTypeBean>() {
        @Override
        public PayTypeBean createFromParcel(Parcel in) {
            return new PayTypeBean(in);
        }

        @Override
        public PayTypeBean[] newArray(int size) {
            return new PayTypeBean[size];
        }
    };

    public int getType() {
        return type;
    }

    public float getOriginalPrice() {
        return originalPrice;
    }

    public void setType(int type) {
        this.type = type;
    }

    public float getPrice() {
        return price;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setOriginalPrice(float originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setPrice(float oPrice) {
        this.price = oPrice;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(price);
        dest.writeInt(type);
        // Written as 1 or 0 to match the byte the constructor reads back.
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeFloat(originalPrice);
    }


}
