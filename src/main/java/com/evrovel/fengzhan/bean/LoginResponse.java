package com.evrovel.fengzhan.bean;

/**
 * Login result: the session token, the employee and the store's region.
 */
public class LoginResponse {
    private String empToken;
    private UserInfo empInfo;
    private String province;
    private String city;
    private String county;

    public String getEmpToken() {
        return empToken;
    }

    public UserInfo getEmpInfo() {
        return empInfo;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCounty() {
        return county;
    }
}
