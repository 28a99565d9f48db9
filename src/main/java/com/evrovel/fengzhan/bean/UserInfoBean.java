package com.evrovel.fengzhan.bean;

/**
 * One employee as shown on the edit screen.
 */
public class UserInfoBean {
    private String empName;
    private String empPhone;
    private boolean isAdmin;

    public String getEmpName() {
        return empName;
    }

    public String getEmpPhone() {
        return empPhone;
    }

    public boolean isAdmin() {
        return isAdmin;
    }
}
