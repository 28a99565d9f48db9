package com.evrovel.fengzhan.utils;

import android.text.TextUtils;

import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.SysSetting;
import com.google.gson.Gson;

public class PhoneNumberUtil {
    /**
     * Mainland mobile number, used when no phone pattern has been synced.
     */
    private static final String MOBILE_REGEX = "^1\\d{10}$";
    private static final String CODE_REGEX = "^(\\d{4}|\\d{6})$";
    private static final String EMAIL_REGEX = "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$";

    /**
     * Checks a mobile number and toasts when it is not one.
     */
    public static boolean isPhone(String phone) {
        boolean ok = isPhoneWithoutToast(phone);
        if (!ok) {
            ToastUtil.getInstance().showCenter("请输入正确的手机号");
        }
        return ok;
    }

    public static boolean isPhoneWithoutToast(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        return phone.matches(phoneRegex());
    }

    /**
     * An SMS code: 4 or 6 digits.
     */
    public static boolean isCode(String code) {
        if (code != null && code.matches(CODE_REGEX)) {
            return true;
        }
        ToastUtil.getInstance().showCenter("请输入正确的验证码");
        return false;
    }

    public static boolean isEmail(String email) {
        return email != null && email.matches(EMAIL_REGEX);
    }

    /**
     * A phone read by OCR or sent by the server: keeps digits and the '*' mask, drops a leading
     * 86 country code.
     */
    public static String formatNumber(String phone) {
        String s = phone.replaceAll("[^0-9*]", "");
        if (s.length() == 13 && s.startsWith("86")) {
            s = s.substring(2);
        }
        return s;
    }

    /**
     * A mobile number for display, as 3-4-4 groups ("138 1234 5678"); other numbers as they are.
     */
    public static String formatNumber2(String phone) {
        if (phone == null || phone.length() != 11 || !phone.startsWith("1")) {
            return phone;
        }
        return phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7);
    }

    /**
     * A waybill number typed or scanned, in groups of four separated by one space. Spaces in the
     * input are dropped first, so formatting a formatted number changes nothing.
     */
    public static String formatDanhao(String danhao) {
        String s = danhao.replaceAll(" ", "");
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            if (i > 0 && i % 4 == 0) {
                builder.append(' ');
            }
            builder.append(s.charAt(i));
        }
        return builder.toString();
    }

    /**
     * The phone pattern synced with the station settings (SYS_CONF PHONE), else MOBILE_REGEX.
     */
    private static String phoneRegex() {
        FzApplication app = FzApplication.getInstance();
        String currentUser = (String) SPUtils.get(app, "currentUser", "");
        String json = (String) SPUtils.get(app, currentUser + "syssetting", "");
        if (!TextUtils.isEmpty(json)) {
            SysSetting setting = new Gson().fromJson(json, SysSetting.class);
            if (setting != null && !TextUtils.isEmpty(setting.getPHONE())) {
                return setting.getPHONE();
            }
        }
        return MOBILE_REGEX;
    }
}
