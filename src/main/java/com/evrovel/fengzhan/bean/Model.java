/*
 * Carries one SMS template across Android components as a Parcelable: writeToParcel flattens the
 * type and the content, and CREATOR rebuilds a copy through the protected parcel constructor. The
 * getters are read-only, so nothing here changes a template once it is built.
 */
package com.evrovel.fengzhan.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * SMS template: templateType 1 stock-in notice, 2 pickup reminder; templateContent holds {…}
 * placeholders.
 */
public class Model implements Parcelable {
    public static final Creator<Model> CREATOR = new Creator<Model>() {
        @Override
        public Model createFromParcel(Parcel source) {
            return new Model(source);
        }

        @Override
        public Model[] newArray(int size) {
            return new Model[size];
        }
    };
    private int templateType;
    private String templateContent;

    /**
     * Reads the int and then the string, in the same order writeToParcel writes them; if the two
     * orders differ, the fields come back wrong.
     */
    protected Model(Parcel in) {
        this.templateType = in.readInt();
        this.templateContent = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.templateType);
        dest.writeString(this.templateContent);
    }

    public int getTemplateType() {
        return templateType;
    }

    public String getTemplateContent() {
        return templateContent;
    }
}
