/*
 * Holds the customer list; each entry is a Parcelable record with id, name, two phone fields,
 * remark, type and tags, so it can be put into an Intent and rebuilt on the receiving screen.
 */
package com.evrovel.fengzhan.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CustomerListBean {
    private List<ListDTO> list;

    public List<ListDTO> getList() {
        return list;
    }

    /**
     * One customer; passed to EditCustomerActivity as the "customer" extra. customerType:
     * 0 allowed, 1 phone notice, 2 restricted, 3 forbidden.
     */
    public static class ListDTO implements Parcelable {
        /**
         * Android uses this to rebuild entries from a Parcel; newArray only sizes an empty array.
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
        private int customerId;
        private String customerName;
        private String customerPhone;
        private String customerTelphone;
        private String customerRemark;
        private int customerType;
        /**
         * Written with writeStringArray and read with createStringArray, which also carries a null
         * array across as null.
         */
        private String[] customerTagList;

        /**
         * Field order must mirror writeToParcel.
         */
        protected ListDTO(Parcel in) {
            this.customerId = in.readInt();
            this.customerName = in.readString();
            this.customerPhone = in.readString();
            this.customerTelphone = in.readString();
            this.customerRemark = in.readString();
            this.customerType = in.readInt();
            this.customerTagList = in.createStringArray();
        }

        /**
         * 0 because no file descriptors are written.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The sequence is id int, four strings, type int, then the tag array; the constructor
            // reads in exactly this order, so a mismatch shifts every later field.
            dest.writeInt(this.customerId);
            dest.writeString(this.customerName);
            dest.writeString(this.customerPhone);
            dest.writeString(this.customerTelphone);
            dest.writeString(this.customerRemark);
            dest.writeInt(this.customerType);
            dest.writeStringArray(this.customerTagList);
        }

        public int getCustomerId() {
            return customerId;
        }

        public String getCustomerName() {
            return customerName;
        }

        public String getCustomerPhone() {
            return customerPhone;
        }

        public String getCustomerTelphone() {
            return customerTelphone;
        }

        public String getCustomerRemark() {
            return customerRemark;
        }

        public int getCustomerType() {
            return customerType;
        }

        /**
         * Returns the array itself, so changes made by the caller show up in this object.
         */
        public String[] getCustomerTagList() {
            return customerTagList;
        }
    }
}
