// Stand-in for the app's back-end server: the station's in-memory data, loaded from seed.json.
package com.evrovel.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public class Data {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static class Store {
        int storeId;
        Integer fatherId;
        String storeName, storeProvince, storeCity, storeCounty, storeStreet, storeAddress, storePickAddress;
        String storeCustomerPhone, businessBegin, businessEnd;
        int smsBalance;
    }

    public static class Employee {
        int empId;
        String empName, empPhone, account, password;
        boolean isAdmin;
        int role;
    }

    // An express brand; billRule is the waybill pattern of the brand.
    public static class Company {
        String expressId, expressName, expressCode, expressShortName, expressIcon, billRule;
    }

    // The station's account with a partner brand.
    public static class Partner {
        int accountId;
        String expressId, contactName, contactPhone, createTime;
        int payType, expressStatus = 1;
        String accountBalance = "0.00", closeBalance = "0.00", alertBalance = "0.00", unitPrice = "0.00", expressBalance = "0.00";
    }

    public static class Customer {
        int customerId;
        String customerName, customerPhone, customerTelphone, customerRemark, updateTime;
        int customerType;
        String[] customerTagList;
    }

    public static class Setting {
        String configId, configType, configValue;
    }

    public static class Version {
        String versionName, versionContent, forceBelow, apkFile;
        int versionCode;
    }

    // Field names are those of the app's Stock bean, so a Parcel serializes as a Stock.
    public static class Parcel {
        String stockId, storeId, waybillCode, expressType, userPhone, shelfCode, pickCode, pickTime, expressId, expressName,
                expressIcon, updateTime, noticeTime, createTime, errorMsg, scanTime, inSyncMsg, outSyncMsg;
        int waybillStatus, status, blockType, messageSendStatus, inSyncStatus, outSyncStatus, printStatus;
    }

    // Field names are those of the app's Notify bean.
    public static class Notice {
        String noticeId, storeId, phoneNumber, noticeMsg, wayBill, scanTime, createTime, updateTime, pickCode, remarks,
                expressId, stockId;
        int noticeStatus, noticeType, noticeChannel, messageNum;
    }

    // An operation on a parcel for its operation log (field names of the app's NotifyInfo and
    // OperateRecordBean): scanType 11 in, 21 out, 31 moved, 32 edited, 41 returned, 42 wrong parcel.
    public static class Record {
        String stockId, waybillCode, expressId, expressType, scanMan, scanMemo, createTime, scanTime;
        int scanType, waybillStatus;
    }

    // A template the station can pick for its SMS notices: type 1 inbound, 2 pickup reminder.
    public static class SmsTemplate {
        int templateType;
        String templateContent;
    }

    // An SMS package on sale.
    public static class Product {
        int productId, productNumber;
        double unitPrice, productPrice;
    }

    // A payment order (kind "express" top-up or "sms" purchase). paid would be set by the payment provider, which the
    // stand-in has not: only a test sets it. credited once the pay query has seen it paid.
    public static class Order {
        String tradeNo, kind, accountId, createTime;
        BigDecimal amount;
        int payType, productNumber;
        boolean paid, credited;
    }

    // A finance record: type 2 a partner account top-up, 4 an SMS purchase; daysAgo only in the seed.
    public static class Finance {
        int type, daysAgo;
        String accountId, createTime, financeAmount, financeRemark;
    }

    // A pickup site of the store.
    public static class Field {
        int fieldId;
        String fieldDetail, fieldStart, fieldEnd, fieldPhone;
    }

    // A waybill of the couriers' manifest: the recipient's phone as the courier gives it (may be
    // masked with *), or a virtual number for a privacy waybill.
    static class Waybill {
        String waybillCode, expressId, phone, virtualNumber;
        boolean secret;
    }

    // A parcel of the seed; times are hours before the server start.
    static class SeedParcel {
        String waybillCode, expressId, userPhone, shelfCode;
        int waybillStatus = StockOps.IN, inSyncStatus = 1, outSyncStatus;
        int hoursAgo, outHoursAgo;
        Integer notice;
    }

    static class Seed {
        Store store;
        List<Employee> employees;
        List<Company> companies;
        List<Partner> partners;
        List<Customer> customers;
        List<JsonObject> settings;
        Version version;
        List<SeedParcel> parcels;
        List<Waybill> waybills;
        List<Product> products;
        List<Finance> finance;
        List<SmsTemplate> smsTemplates;
        int customerPageSize = 100;
    }

    Store store;
    List<Employee> employees;
    List<Company> companies;
    List<Partner> partners;
    List<Customer> customers;
    List<Setting> settings = new ArrayList<>();
    Version version;
    List<SmsTemplate> smsTemplates;
    int customerPageSize;
    final List<Parcel> parcels = new ArrayList<>();
    final List<Notice> notices = new ArrayList<>();
    List<Waybill> waybills;
    final List<Record> records = new ArrayList<>();
    List<Product> products;
    List<Finance> finance;
    final List<Order> orders = new ArrayList<>();
    final List<Field> fields = new ArrayList<>();
    private int lastStockId = 10000, lastNoticeId = 50000;

    static Data load(String json) {
        Seed seed = new Gson().fromJson(json, Seed.class);
        Data d = new Data();
        d.store = seed.store;
        d.employees = seed.employees;
        d.companies = seed.companies;
        d.partners = seed.partners;
        d.customers = seed.customers;
        d.version = seed.version;
        d.customerPageSize = seed.customerPageSize;
        d.waybills = seed.waybills != null ? seed.waybills : new ArrayList<>();
        d.smsTemplates = seed.smsTemplates != null ? seed.smsTemplates : new ArrayList<>();
        // A setting value given as a JSON object in the seed is sent as its JSON text.
        for (JsonObject o : seed.settings) {
            Setting s = new Setting();
            s.configId = o.get("configId").getAsString();
            s.configType = o.get("configType").getAsString();
            JsonElement v = o.get("configValue");
            s.configValue = v.isJsonPrimitive() ? v.getAsString() : v.toString();
            d.settings.add(s);
        }
        LocalDateTime now = LocalDateTime.now();
        d.products = seed.products != null ? seed.products : new ArrayList<>();
        d.finance = seed.finance != null ? seed.finance : new ArrayList<>();
        for (Finance f : d.finance) {
            f.createTime = TIME.format(now.minusDays(f.daysAgo));
        }
        if (seed.parcels != null) {
            for (SeedParcel sp : seed.parcels) {
                Parcel p = d.newParcel(sp.waybillCode, sp.expressId, sp.userPhone, sp.shelfCode, now.minusHours(sp.hoursAgo));
                p.waybillStatus = sp.waybillStatus;
                p.inSyncStatus = sp.inSyncStatus;
                p.outSyncStatus = sp.outSyncStatus;
                if (sp.waybillStatus == StockOps.OUT) {
                    p.pickTime = TIME.format(now.minusHours(sp.outHoursAgo));
                    p.updateTime = p.pickTime;
                }
                if (sp.notice != null) {
                    Notice n = d.newNotice(p, d.template("WAREHOUSING"), sp.notice);
                    n.createTime = p.createTime;
                    n.updateTime = p.createTime;
                }
            }
        }
        return d;
    }

    static String now() {
        return TIME.format(LocalDateTime.now());
    }

    static LocalDateTime time(String s) {
        return s == null ? null : LocalDateTime.parse(s, TIME);
    }

    Employee employee(int empId) {
        for (Employee e : employees) {
            if (e.empId == empId) return e;
        }
        return null;
    }

    Company company(String expressId) {
        for (Company c : companies) {
            if (c.expressId.equals(expressId)) return c;
        }
        return null;
    }

    Partner partner(String expressId) {
        for (Partner p : partners) {
            if (p.expressId.equals(expressId)) return p;
        }
        return null;
    }

    Setting setting(String configType) {
        for (Setting s : settings) {
            if (s.configType.equals(configType)) return s;
        }
        return null;
    }

    // One key of the SYS_CONF setting, or null.
    String sysConf(String key) {
        Setting s = setting("SYS_CONF");
        if (s == null) return null;
        JsonElement v = new Gson().fromJson(s.configValue, JsonObject.class).get(key);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    // One template (WAREHOUSING or AGAIN_PICK_UP) of the station's NOTICE_TEMPLATE_<storeId> setting, or null.
    String template(String key) {
        Setting s = setting("NOTICE_TEMPLATE_" + store.storeId);
        if (s == null) return null;
        JsonElement v = new Gson().fromJson(s.configValue, JsonObject.class).get(key);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    // A template with the placeholders of the notify settings screen filled from the parcel and the store.
    String render(String template, Parcel p) {
        if (template == null) return null;
        long hours = java.time.Duration.between(time(p.createTime), LocalDateTime.now()).toHours();
        String waybill = p.waybillCode;
        return template.replace("{客服电话}", nz(store.storeCustomerPhone))
                .replace("{营业时间}", nz(store.businessBegin) + "-" + nz(store.businessEnd))
                .replace("{取件码}", nz(p.pickCode))
                .replace("{取件地址}", nz(store.storePickAddress))
                .replace("{门店名称}", nz(store.storeName))
                .replace("{快递品牌}", nz(p.expressName))
                .replace("{快递公司}", nz(p.expressName))
                .replace("{运单尾号}", waybill.substring(Math.max(0, waybill.length() - 4)))
                .replace("{超时时长}", hours >= 24 ? (hours / 24) + "天" : hours + "小时");
    }

    // A new in-stock parcel; the pick code is the shelf plus the last 4 characters of the waybill.
    Parcel newParcel(String waybillCode, String expressId, String userPhone, String shelfCode, LocalDateTime in) {
        Company c = company(expressId);
        Parcel p = new Parcel();
        p.stockId = String.valueOf(++lastStockId);
        p.storeId = String.valueOf(store.storeId);
        p.waybillCode = waybillCode;
        p.expressId = expressId;
        p.expressName = c == null ? null : c.expressName;
        p.expressType = c == null ? null : c.expressCode;
        p.expressIcon = c == null ? null : c.expressIcon;
        p.userPhone = userPhone;
        p.shelfCode = shelfCode;
        p.pickCode = shelfCode + "-" + waybillCode.substring(Math.max(0, waybillCode.length() - 4));
        p.createTime = TIME.format(in);
        p.scanTime = p.createTime;
        p.updateTime = p.createTime;
        p.waybillStatus = StockOps.IN;
        p.inSyncStatus = 1;
        parcels.add(p);
        return p;
    }

    // A notice of a parcel by SMS; status 1 sent, 0 not sent, -1 failed.
    Notice newNotice(Parcel p, String template, int status) {
        Notice n = new Notice();
        n.noticeId = String.valueOf(++lastNoticeId);
        n.storeId = p.storeId;
        n.stockId = p.stockId;
        n.phoneNumber = p.userPhone;
        n.wayBill = p.waybillCode;
        n.pickCode = p.pickCode;
        n.expressId = p.expressId;
        n.noticeMsg = render(template, p);
        n.noticeType = 2;
        n.noticeChannel = 2;
        n.noticeStatus = status;
        // SMS segments: 70 characters in one message, 67 per part beyond that.
        int len = n.noticeMsg == null ? 0 : n.noticeMsg.length();
        n.messageNum = len <= 70 ? 1 : (len + 66) / 67;
        n.createTime = now();
        n.updateTime = n.createTime;
        n.scanTime = p.scanTime;
        p.messageSendStatus = status;
        p.noticeTime = n.createTime;
        notices.add(n);
        return n;
    }

    // Adds an operation of the employee (null = the station) to the parcel's log; a null memo is the
    // kind's usual text.
    Record record(Parcel p, int scanType, Employee emp, String memo) {
        if (memo == null) {
            memo = scanType == 11 ? "入库，货架" + p.shelfCode + "，取件码" + p.pickCode
                    : scanType == 21 ? "签收出库" : scanType == 31 ? "移至货架" + p.shelfCode + "，取件码" + p.pickCode
                    : scanType == 41 ? "退回快递公司" : scanType == 42 ? "错件删除" : "运单修改";
        }
        Record r = new Record();
        r.stockId = p.stockId;
        r.waybillCode = p.waybillCode;
        r.expressId = p.expressId;
        r.expressType = p.expressType;
        r.scanType = scanType;
        r.waybillStatus = p.waybillStatus;
        r.scanMan = emp == null ? store.storeName : emp.empName;
        r.scanMemo = memo;
        r.createTime = now();
        r.scanTime = r.createTime;
        records.add(r);
        return r;
    }

    static BigDecimal dec(String s) {
        return s == null || s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }
}
