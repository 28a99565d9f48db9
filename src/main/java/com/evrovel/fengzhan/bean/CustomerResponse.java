package com.evrovel.fengzhan.bean;

/**
 * Payload type of GeekRetrofitService.getCustomers; no code reads its fields.
 */
public class CustomerResponse {
}
