/*
 * Parcelable holder for a store's details: business hours, location strings, a customer phone, a
 * name and two nullable integer ids. Strings pass through the Parcel directly, while each Integer
 * is sent as a presence byte followed by its int value only when present. Reading and writing must
 * therefore follow the same field order and the same flag rule.
 */
package com.evrovel.fengzhan.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 保存站点的数据
 */
public class SotreInfoDetailBean implements Parcelable {

    private String businessBegin;

    private String businessEnd;

    /**
     * Integer rather than int so a missing id stays null; writeToParcel and the Parcel constructor
     * carry that null through a flag byte.
     */
    private Integer fatherId;

    private String storeAddress;

    private String storeCity;

    private String storeCounty;

    private String storeCustomerPhone;

    /**
     * Nullable like fatherId and encoded the same way in the Parcel.
     */
    private Integer storeId;

    private String storeName;

    private String storePickAddress;

    private String storeProvince;

    private String storeStreet;

    /**
     * Reads fields in the order writeToParcel writes them; skipping or reordering one read
     * misaligns all that follow.
     */
    protected SotreInfoDetailBean(Parcel in) {
        businessBegin = in.readString();
        businessEnd = in.readString();
        // Flag byte 0 means fatherId was null and no int follows; any other value means the next
        // int is the id, so the int must be read only in this branch.
        if (in.readByte() == 0) {
            fatherId = null;
        } else {
            fatherId = in.readInt();
        }
        storeAddress = in.readString();
        storeCity = in.readString();
        storeCounty = in.readString();
        storeCustomerPhone = in.readString();
        // Same flag rule for storeId; it is read after the location and phone strings, matching
        // its place in writeToParcel.
        if (in.readByte() == 0) {
            storeId = null;
        } else {
            storeId = in.readInt();
        }
        storeName = in.readString();
        storePickAddress = in.readString();
        storeProvince = in.readString();
        storeStreet = in.readString();
    }

    public static final Creator<SotreInfoDetailBean> CREATOR = new Creator<SotreInfoDetailBean>() {
        @Override
        public SotreInfoDetailBean createFromParcel(Parcel in) {
            return new SotreInfoDetailBean(in);
        }

        @Override
        public SotreInfoDetailBean[] newArray(int size) {
            return new SotreInfoDetailBean[size];
        }
    };

    public String getBusinessBegin() {
        return businessBegin;
    }

    public void setBusinessBegin(String businessBegin) {
        this.businessBegin = businessBegin;
    }

    public String getBusinessEnd() {
        return businessEnd;
    }

    public void setBusinessEnd(String businessEnd) {
        this.businessEnd = businessEnd;
    }

    public Integer getFatherId() {
        return fatherId;
    }

    public void setFatherId(Integer fatherId) {
        this.fatherId = fatherId;
    }

    public String getStoreAddress() {
        return storeAddress;
    }

    public void setStoreAddress(String storeAddress) {
        this.storeAddress = storeAddress;
    }

    public String getStoreCity() {
        return storeCity;
    }

    public void setStoreCity(String storeCity) {
        this.storeCity = storeCity;
    }

    public String getStoreCounty() {
        return storeCounty;
    }

    public void setStoreCounty(String storeCounty) {
        this.storeCounty = storeCounty;
    }

    public String getStoreCustomerPhone() {
        return storeCustomerPhone;
    }

    public void setStoreCustomerPhone(String storeCustomerPhone) {
        this.storeCustomerPhone = storeCustomerPhone;
    }

    public Integer getStoreId() {
        return storeId;
    }

    public void setStoreId(Integer storeId) {
        this.storeId = storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getStorePickAddress() {
        return storePickAddress;
    }

    public void setStorePickAddress(String storePickAddress) {
        this.storePickAddress = storePickAddress;
    }

    public String getStoreProvince() {
        return storeProvince;
    }

    public void setStoreProvince(String storeProvince) {
        this.storeProvince = storeProvince;
    }

    public String getStoreStreet() {
        return storeStreet;
    }

    public void setStoreStreet(String storeStreet) {
        this.storeStreet = storeStreet;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(businessBegin);
        dest.writeString(businessEnd);
        // fatherId 7 writes byte 1 and then int 7, while null writes byte 0 and nothing else; that
        // difference is what lets the reader tell the two cases apart.
        if (fatherId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(fatherId);
        }
        dest.writeString(storeAddress);
        dest.writeString(storeCity);
        dest.writeString(storeCounty);
        dest.writeString(storeCustomerPhone);
        // storeId uses the same encoding, written after storeCustomerPhone and before storeName.
        if (storeId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(storeId);
        }
        dest.writeString(storeName);
        dest.writeString(storePickAddress);
        dest.writeString(storeProvince);
        dest.writeString(storeStreet);
    }
}
