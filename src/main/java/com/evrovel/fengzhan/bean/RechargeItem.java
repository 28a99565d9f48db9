/*
 * Holds one record of three strings; the amount is kept as text and is neither parsed nor checked
 * here, so callers doing arithmetic must convert it themselves.
 */
package com.evrovel.fengzhan.bean;

public class RechargeItem {

    String createTime;
    String financeAmount;
    String financeRemark;

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getFinanceAmount() {
        return financeAmount;
    }

    public void setFinanceAmount(String financeAmount) {
        this.financeAmount = financeAmount;
    }

    public String getFinanceRemark() {
        return financeRemark;
    }

    public void setFinanceRemark(String financeRemark) {
        this.financeRemark = financeRemark;
    }
}
