// Stand-in for the app's back-end server: the operations of inbound (issue: inbound screens), one handler per tag.
package com.evrovel.stubserver;

import com.evrovel.stubserver.StubServer.Call;
import com.evrovel.stubserver.StubServer.Refuse;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class InboundOps {
    // waybillStatus of a parcel in stock.
    private static final int IN = 1;
    // The numbers an SMS can go to.
    private static final String MOBILE = "^1[3-9]\\d{9}$";

    private final StubServer server;
    private final Data data;

    private InboundOps(StubServer server) {
        this.server = server;
        this.data = server.data;
    }

    static void register(StubServer s) {
        InboundOps o = new InboundOps(s);
        s.register("FZ_WAYBILL_BRAND", false, o::brand);
        s.register("FZ_WAYBILL_PHONE", false, o::phone);
        s.register("FZ_STOCK_IN", false, o::in);
        s.register("FZ_STOCK_IN_BATCH", false, o::inBatch);
    }

    // ---- look-ups while scanning ----

    // The brand whose waybill rule the number fits. A number that starts like a brand's waybills
    // but does not fit its rule is answered 404 ("may be wrong"); one that starts like no brand's
    // is "OTHER" (unknown brand).
    private Object brand(Call c) {
        String code = c.str("waybillCode");
        if (code == null || code.isEmpty()) throw new Refuse(404, "单号可能有误");
        for (Data.Company co : data.companies) {
            if (co.billRule != null && code.matches(co.billRule)) {
                return Ops.obj("wayBillCode", code, "expressType", co.expressCode);
            }
        }
        String head = code.substring(0, Math.min(2, code.length()));
        for (Data.Company co : data.companies) {
            if (co.billRule == null) continue;
            Matcher m = Pattern.compile(co.billRule).matcher(head);
            if (m.matches() || m.hitEnd()) throw new Refuse(404, "单号可能有误");
        }
        return Ops.obj("wayBillCode", code, "expressType", "OTHER");
    }

    // The recipient of a waybill from the couriers' manifest, else from the station's earlier
    // parcel of that waybill; empty when unknown. A masked number comes with the station's
    // customers whose number fits it.
    private Object phone(Call c) {
        String code = c.str("waybillCode");
        String expressId = c.str("expressId");
        String phone = null;
        boolean secret = false;
        String virtual = null;
        for (Data.Waybill w : data.waybills) {
            if (w.waybillCode.equals(code) && w.expressId.equals(expressId)) {
                phone = w.phone;
                secret = w.secret;
                virtual = w.virtualNumber;
            }
        }
        if (phone == null && !secret) {
            for (Data.Parcel p : data.parcels) {
                if (p.waybillCode.equals(code) && p.expressId != null && p.expressId.equals(expressId)) phone = p.userPhone;
            }
        }
        List<String> candidates = new ArrayList<>();
        if (phone != null && phone.contains("*")) {
            String begin = phone.substring(0, phone.indexOf('*'));
            String end = phone.substring(phone.lastIndexOf('*') + 1);
            for (Data.Customer cu : data.customers) {
                String p = cu.customerPhone;
                if (p != null && p.length() == phone.length() && p.startsWith(begin) && p.endsWith(end)) candidates.add(p);
            }
        }
        return Ops.obj("expressPhone", phone, "isSecretWayBill", secret, "virtualNumber", virtual,
                "userPhone", candidates, "orderSource", 0);
    }

    // ---- inbound ----

    // One parcel in; status 1 (from the pending list) = the customer was already told by phone, so
    // no SMS goes out.
    private Object in(Call c) {
        JsonObject b = c.body;
        Data.Parcel p = store(c, str(b, "waybillCode"), str(b, "expressId"), str(b, "userPhone"), str(b, "shelfCode"),
                str(b, "pickCode"), c.num("status", 0) != 1);
        c.msg = "入库成功";
        List<Data.Parcel> left = new ArrayList<>();
        for (Data.Parcel o : data.parcels) {
            if (o != p && o.waybillStatus == IN && o.userPhone != null && o.userPhone.equals(p.userPhone)) left.add(o);
        }
        return Ops.obj("leftStock", left);
    }

    // Parcels in; each refused one is answered in errorList with its waybill, brand and reason.
    private Object inBatch(Call c) {
        JsonElement stocks = c.body.get("stocks");
        int total = 0, ok = 0;
        List<Object> errors = new ArrayList<>();
        if (stocks != null && stocks.isJsonArray()) {
            for (JsonElement e : stocks.getAsJsonArray()) {
                JsonObject s = e.getAsJsonObject();
                total++;
                try {
                    store(c, str(s, "waybillCode"), str(s, "expressId"), str(s, "userPhone"), str(s, "shelfCode"),
                            str(s, "pickCode"), true);
                    ok++;
                } catch (Refuse r) {
                    errors.add(Ops.obj("waybillCode", str(s, "waybillCode"), "expressId", str(s, "expressId"),
                            "errorMsg", r.getMessage()));
                }
            }
        }
        return Ops.obj("totalNum", total, "successNum", ok, "failNum", total - ok, "errorList", errors);
    }

    // Checks and stores one parcel: the brand must be a partner whose prepaid account is not
    // overdrawn (each parcel costs its unit price), the waybill must not be in stock already and
    // the pick code must be free. A new number becomes a customer; the inbound notice goes out.
    private Data.Parcel store(Call c, String waybill, String expressId, String phone, String shelf, String pickCode,
                              boolean notify) {
        if (waybill == null || waybill.isEmpty()) throw new Refuse(StubServer.REFUSED, "请输入运单号");
        if (shelf == null || shelf.isEmpty()) throw new Refuse(StubServer.REFUSED, "请输入货架号");
        if (phone == null || phone.isEmpty()) throw new Refuse(StubServer.REFUSED, "请输入手机号");
        Data.Partner partner = expressId == null ? null : data.partner(expressId);
        Data.Company company = expressId == null ? null : data.company(expressId);
        if (partner == null || company == null) throw new Refuse(StubServer.REFUSED, "未合作的快递公司");
        BigDecimal balance = Data.dec(partner.accountBalance);
        if (partner.payType == 2 && balance.compareTo(Data.dec(partner.closeBalance)) <= 0) {
            throw new Refuse(StubServer.REFUSED, company.expressName + "已透支请充值！");
        }
        for (Data.Parcel o : data.parcels) {
            if (o.waybillStatus != IN) continue;
            if (o.waybillCode.equals(waybill) && expressId.equals(o.expressId)) throw new Refuse(StubServer.REFUSED, "运单已入库");
            if (pickCode != null && pickCode.equals(o.pickCode)) throw new Refuse(StubServer.REFUSED, "取件码重复");
        }
        Data.Parcel p = data.newParcel(waybill, expressId, phone, shelf, LocalDateTime.now());
        if (pickCode != null && !pickCode.isEmpty()) p.pickCode = pickCode;
        if (partner.payType == 2) {
            partner.accountBalance = balance.subtract(Data.dec(partner.unitPrice)).setScale(2, RoundingMode.HALF_UP).toPlainString();
        }
        data.record(p, 11, c.emp, null);
        addCustomer(phone);
        if (notify) notice(p);
        return p;
    }

    // A number the station has not seen becomes a customer (type 0), so the app's customer sync
    // knows it from then on.
    private void addCustomer(String phone) {
        boolean mobile = phone.matches(MOBILE);
        int lastId = 0;
        for (Data.Customer cu : data.customers) {
            if (phone.equals(cu.customerPhone) || phone.equals(cu.customerTelphone)) return;
            lastId = Math.max(lastId, cu.customerId);
        }
        Data.Customer cu = new Data.Customer();
        cu.customerId = lastId + 1;
        cu.customerPhone = mobile ? phone : null;
        cu.customerTelphone = mobile ? null : phone;
        cu.customerName = "";
        cu.customerRemark = "";
        cu.customerTagList = new String[0];
        cu.updateTime = Data.now();
        data.customers.add(cu);
    }

    // The inbound notice by SMS, paid from the station's SMS balance; a landline gets none (the
    // notice stays unsent), an empty balance makes it fail.
    private void notice(Data.Parcel p) {
        if (!p.userPhone.matches(MOBILE)) {
            data.newNotice(p, data.template("WAREHOUSING"), 0);
            return;
        }
        Data.Notice n = data.newNotice(p, data.template("WAREHOUSING"), 1);
        if (data.store.smsBalance < n.messageNum) {
            n.noticeStatus = -1;
            p.messageSendStatus = -1;
            n.remarks = "短信余额不足";
            return;
        }
        data.store.smsBalance -= n.messageNum;
        server.sms(p.userPhone, n.noticeMsg);
    }

    private static String str(JsonObject o, String key) {
        JsonElement v = o.get(key);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }
}
