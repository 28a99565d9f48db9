/*
 * Carries a customer's id, update time and two separate phone fields, all as strings with no
 * validation. The fields are package-private, so code in the same package can bypass the
 * accessors, and neither phone field is derived from the other.
 */
package com.evrovel.fengzhan.bean;

public class Customer {
    String customerId;
    String updateTime;
    String customerPhone;
    String customerTelphone;

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getCustomerTelphone() {
        return customerTelphone;
    }

    public void setCustomerTelphone(String customerTelphone) {
        this.customerTelphone = customerTelphone;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public void setCustomerPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
