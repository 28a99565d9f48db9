/*
 * Plain holder for three account figures, each kept as a string with a getter and setter and no
 * checks, so any value, including null, is stored and returned exactly as given.
 */
package com.evrovel.fengzhan.bean;

public class AccountInfoBean {
    private String expressBalance;
    private String shortMsgResidue;
    private String yunResidue;

    public String getExpressBalance() {
        return expressBalance;
    }

    public void setExpressBalance(String expressBalance) {
        this.expressBalance = expressBalance;
    }

    public String getShortMsgResidue() {
        return shortMsgResidue;
    }

    public void setShortMsgResidue(String shortMsgResidue) {
        this.shortMsgResidue = shortMsgResidue;
    }

    public String getYunResidue() {
        return yunResidue;
    }

    public void setYunResidue(String yunResidue) {
        this.yunResidue = yunResidue;
    }
}
