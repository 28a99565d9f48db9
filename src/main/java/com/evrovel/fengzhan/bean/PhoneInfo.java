package com.evrovel.fengzhan.bean;

/**
 * Element type of GeekRetrofitService.getPhoneByWeihao; no code reads its fields.
 */
public class PhoneInfo {
}
