/*
 * Read-only holder of an employee name with a store's name and address; nothing here sets the
 * fields.
 */
package com.evrovel.fengzhan.bean;

public class StoreInfoBean {
    private String empName;
    private String storeName;
    private String storeAddress;

    public String getEmpName() {
        return empName;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getStoreAddress() {
        return storeAddress;
    }
}
