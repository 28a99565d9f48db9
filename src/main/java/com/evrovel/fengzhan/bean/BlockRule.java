package com.evrovel.fengzhan.bean;

import java.util.Objects;

/**
 * Customer rule by phone number. customerType: 0 allowed, 1 phone notice, 2 restricted,
 * 3 forbidden, 4 landline (local only). Equality uses customerPhone only, so a rule built from a
 * phone finds the stored rule for that phone.
 */
public class BlockRule {
    private String customerPhone;
    private int customerType;

    public BlockRule() {
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public void setCustomerPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }

    public int getCustomerType() {
        return customerType;
    }

    public void setCustomerType(int customerType) {
        this.customerType = customerType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BlockRule blockRule = (BlockRule) o;
        return Objects.equals(customerPhone, blockRule.customerPhone);
    }

    @Override
    public int hashCode() {
        return Objects.hash(customerPhone);
    }
}
