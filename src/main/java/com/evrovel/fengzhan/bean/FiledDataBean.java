/*
 * Holds the store's pickup-site list. Each site is a Parcelable record with id, detail text,
 * opening times and phone; it can be sent in an Intent, and its fields other than the id can be
 * edited through setters.
 */
package com.evrovel.fengzhan.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The store's pickup sites.
 */
public class FiledDataBean {
    private List<ListDTO> list;

    public List<ListDTO> getList() {
        return list;
    }

    /**
     * One pickup site; passed to EditStoreActivity as the "editfileddata" extra. fieldStart and
     * fieldEnd are opening times ("HH:mm").
     */
    public static class ListDTO implements Parcelable {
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
         * Has no setter, so it stays as received or as parceled; a site made with the empty
         * constructor keeps 0.
         */
        private int fieldId;
        private String fieldDetail;
        /**
         * Stored as text; nothing here checks the format or that the start comes before the end.
         */
        private String fieldStart;
        private String fieldEnd;
        private String fieldPhone;

        /**
         * Leaves fieldId at 0 and every string null until the setters run.
         */
        public ListDTO() {
        }

        /**
         * Field order must mirror writeToParcel.
         */
        protected ListDTO(Parcel in) {
            this.fieldId = in.readInt();
            this.fieldDetail = in.readString();
            this.fieldStart = in.readString();
            this.fieldEnd = in.readString();
            this.fieldPhone = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The sequence is id int followed by four strings, which the constructor reads in the
            // same order.
            dest.writeInt(this.fieldId);
            dest.writeString(this.fieldDetail);
            dest.writeString(this.fieldStart);
            dest.writeString(this.fieldEnd);
            dest.writeString(this.fieldPhone);
        }

        public int getFieldId() {
            return fieldId;
        }

        public String getFieldDetail() {
            return fieldDetail;
        }

        public void setFieldDetail(String fieldDetail) {
            this.fieldDetail = fieldDetail;
        }

        public String getFieldStart() {
            return fieldStart;
        }

        public void setFieldStart(String fieldStart) {
            this.fieldStart = fieldStart;
        }

        public String getFieldEnd() {
            return fieldEnd;
        }

        public void setFieldEnd(String fieldEnd) {
            this.fieldEnd = fieldEnd;
        }

        public String getFieldPhone() {
            return fieldPhone;
        }

        public void setFieldPhone(String fieldPhone) {
            this.fieldPhone = fieldPhone;
        }
    }
}
