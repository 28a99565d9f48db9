/*
 * Lists the SMS packages for sale, each with an id, message count, unit price and package price.
 */
package com.evrovel.fengzhan.bean;

import java.util.List;

/**
 * SMS packages on sale.
 */
public class MessageCaseBean {
    private List<ListDTO> list;

    public List<ListDTO> getList() {
        return list;
    }

    /**
     * productNumber messages at unitPrice each, sold for productPrice.
     */
    public static class ListDTO {
        /**
         * Boxed types, so any field the server leaves out stays null, and unboxing it, for example
         * in arithmetic, throws NullPointerException.
         */
        private Integer productId;
        private Integer productNumber;
        private Double unitPrice;
        private Double productPrice;

        public Integer getProductId() {
            return productId;
        }

        public Integer getProductNumber() {
            return productNumber;
        }

        public Double getUnitPrice() {
            return unitPrice;
        }

        public Double getProductPrice() {
            return productPrice;
        }
    }
}
