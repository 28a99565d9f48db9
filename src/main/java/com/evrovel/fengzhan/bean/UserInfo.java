package com.evrovel.fengzhan.bean;

/**
 * The logged-in employee; kept as JSON in SP "userinfo", and empId in SP "currentUser".
 */
public class UserInfo {
    private String empId;
    private String empPhone;
    private String storeId;
    private String province;
    private String city;
    private String county;

    public String getEmpId() {
        return empId;
    }

    public String getEmpPhone() {
        return empPhone;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCounty(String county) {
        this.county = county;
    }
}
