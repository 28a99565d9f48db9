/*
 * Holds one page of stock-query results, with the items and a flag for whether another page
 * exists. Each item is a Parcelable parcel record that can be put into an Intent and rebuilt field
 * by field on the other side.
 */
package com.evrovel.fengzhan.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One page of the stock query.
 */
public class BarcodeDetailBean {
    /**
     * Tells the caller whether to ask for another page; false marks the last one.
     */
    private boolean hasNextPage;
    private List<ListDTO> list;

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public List<ListDTO> getList() {
        return list;
    }

    /**
     * One parcel; passed between screens as the "barcodeinfo", "update_barcode" and "data"
     * extras. expressType holds the courier's express id. messageSendStatus 0 means notified, null
     * means unknown. isSelected is local list state.
     */
    public static class ListDTO implements Parcelable {
        /**
         * Android uses this to rebuild items from a Parcel; newArray only sizes an empty array.
         */
        public static final Creator<ListDTO> CREATOR = new Creator<ListDTO>() {
            @Override
            public ListDTO createFromParcel(Parcel source) {
                return new ListDTO(source);
            }

            @Override
            public ListDTO[] newArray(int size) {
                return new ListDTO[size];
            }
        };
        /**
         * Integer rather than int, so a stockId missing from the response stays null instead of
         * becoming 0.
         */
        private Integer stockId;
        private String waybillCode;
        private String pickCode;
        private String userPhone;
        private String createTime;
        private String expressType;
        private Integer messageSendStatus;
        /**
         * Written to the Parcel too, so a tick travels with the item to the next screen.
         */
        private boolean isSelected;

        /**
         * Field order must mirror writeToParcel; the two Integers go through writeValue so null
         * survives.
         */
        protected ListDTO(Parcel in) {
            this.stockId = (Integer) in.readValue(Integer.class.getClassLoader());
            this.waybillCode = in.readString();
            this.pickCode = in.readString();
            this.userPhone = in.readString();
            this.createTime = in.readString();
            this.expressType = in.readString();
            this.messageSendStatus = (Integer) in.readValue(Integer.class.getClassLoader());
            // Any nonzero byte reads back as true; writeToParcel writes 1 or 0.
            this.isSelected = in.readByte() != 0;
        }

        @Override
        public int describeContents() {
            // 0 because no file descriptors are written.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The sequence is stockId, waybillCode, pickCode, userPhone, createTime, expressType,
            // messageSendStatus, flag byte; a field added in one place but not the other shifts
            // every later read.
            dest.writeValue(this.stockId);
            dest.writeString(this.waybillCode);
            dest.writeString(this.pickCode);
            dest.writeString(this.userPhone);
            dest.writeString(this.createTime);
            dest.writeString(this.expressType);
            dest.writeValue(this.messageSendStatus);
            dest.writeByte((byte) (this.isSelected ? 1 : 0));
        }

        public Integer getStockId() {
            return stockId;
        }

        public String getWaybillCode() {
            return waybillCode;
        }

        public String getPickCode() {
            return pickCode;
        }

        public String getUserPhone() {
            return userPhone;
        }

        public void setUserPhone(String userPhone) {
            this.userPhone = userPhone;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getExpressType() {
            return expressType;
        }

        public void setExpressType(String expressType) {
            this.expressType = expressType;
        }

        /**
         * May be null, so check it before unboxing or comparing with ==.
         */
        public Integer getMessageSendStatus() {
            return messageSendStatus;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }
    }
}
