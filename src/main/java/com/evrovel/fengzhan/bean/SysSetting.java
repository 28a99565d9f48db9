/*
 * Holds seven string settings, each with a getter and setter named after its upper-case field.
 * Nothing converts or validates the values, so every setting stays null until it is set. The
 * fields are package-private, so other classes in this package can also reach them directly.
 */
package com.evrovel.fengzhan.bean;

public class SysSetting {
    String DK_BAR_CODE;
    String BAR_CODE;
    String DATA_CHU;
    String CH_FZ;
    String CH_FZ_H;
    String GU_HUA;
    String PHONE;

    public String getPHONE() {
        return PHONE;
    }

    public void setPHONE(String PHONE) {
        this.PHONE = PHONE;
    }

    public String getDK_BAR_CODE() {
        return DK_BAR_CODE;
    }

    public void setDK_BAR_CODE(String DK_BAR_CODE) {
        this.DK_BAR_CODE = DK_BAR_CODE;
    }

    public String getBAR_CODE() {
        return BAR_CODE;
    }

    public void setBAR_CODE(String BAR_CODE) {
        this.BAR_CODE = BAR_CODE;
    }

    public String getDATA_CHU() {
        return DATA_CHU;
    }

    public void setDATA_CHU(String DATA_CHU) {
        this.DATA_CHU = DATA_CHU;
    }

    public String getGU_HUA() {
        return GU_HUA;
    }

    public void setGU_HUA(String GU_HUA) {
        this.GU_HUA = GU_HUA;
    }

    public String getCH_FZ() {
        return CH_FZ;
    }

    public void setCH_FZ(String CH_FZ) {
        this.CH_FZ = CH_FZ;
    }

    public String getCH_FZ_H() {
        return CH_FZ_H;
    }

    public void setCH_FZ_H(String CH_FZ_H) {
        this.CH_FZ_H = CH_FZ_H;
    }
}
