// Stand-in for the app's back-end server: the operations of notifications, one handler per tag.
package com.evrovel.stubserver;

import com.evrovel.stubserver.StubServer.Call;
import com.evrovel.stubserver.StubServer.Refuse;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

class NoticeOps {
    private final StubServer server;
    private final Data data;

    private NoticeOps(StubServer server) {
        this.server = server;
        this.data = server.data;
    }

    static void register(StubServer s) {
        NoticeOps o = new NoticeOps(s);
        s.register("FZ_NOTICE_QUERY", false, o::query);
        s.register("FZ_NOTICE_FAIL_DEAL", false, o::dealFailed);
        s.register("FZ_NOTICE_LOG", false, o::noticeLog);
        s.register("FZ_NOTICE_STAT", false, o::monthStat);
        s.register("FZ_STOCK_DETAIL", false, o::stockDetail);
        s.register("FZ_SYNC_FAIL_LIST", false, o::pushFailList);
        s.register("FZ_SYNC_REPUSH", false, o::repush);
        // One tag for the three sync-log queries: SyncDataActivity, SyncDataActivity2 (paged) and the
        // parcel detail's push log (waybillCode + expressId).
        s.register("FZ_SYNC_LOG", false, o::syncLog);
        s.register("FZ_CONFIG_SAVE", false, o::saveConfig);
        s.register("FZ_SMS_TEMPLATE_LIST", false, c -> Ops.obj("list", o.data.smsTemplates));
        s.register("FZ_STORE_INFO", false, o::storeInfo);
    }

    // ---- helpers ----

    private static boolean has(Call c, String key) {
        return c.body.has(key) && !c.body.get(key).isJsonNull();
    }



    // A row without a time is kept only when there is no limit.
    private static boolean within(String time, LocalDateTime from, LocalDateTime to) {
        return time == null ? from == null && to == null : Ops.within(time, from, to);
    }

    private static boolean contains(String field, String part) {
        return field != null && part != null && field.contains(part);
    }

    private Data.Parcel parcel(String stockId) {
        for (Data.Parcel p : data.parcels) {
            if (p.stockId.equals(stockId)) return p;
        }
        return null;
    }

    private Data.Notice notice(String noticeId) {
        for (Data.Notice n : data.notices) {
            if (n.noticeId.equals(noticeId)) return n;
        }
        return null;
    }

    private Data.Customer customer(String phone) {
        for (Data.Customer cu : data.customers) {
            if (cu.customerPhone != null && cu.customerPhone.equals(phone)) return cu;
        }
        return null;
    }

    // ---- notices ----

    // notifySearch (searchType 1 waybill, 2 phone, 3 pick code + content, start/end times, all rows),
    // notifySearch2 (noticeType = channel: -2 all, 2 SMS, 1 WeChat, 4 offline; days; paged) and
    // notifySearch3 (query in waybill, phone or pick code; days; paged). status -2 = all. Newest first.
    private Object query(Call c) {
        int status = c.num("status", -2);
        LocalDateTime from, to;
        Predicate<Data.Notice> match;
        if (has(c, "searchType")) {
            String content = c.str("content") == null ? "" : c.str("content").trim();
            if (content.isEmpty()) throw new Refuse(StubServer.REFUSED, "请输入搜索内容");
            int type = c.num("searchType", 1);
            match = n -> contains(type == 1 ? n.wayBill : type == 2 ? n.phoneNumber : n.pickCode, content);
            from = Ops.bound(c.str("start"), false);
            to = Ops.bound(c.str("end"), true);
        } else if (has(c, "query")) {
            String q = c.str("query").trim();
            match = n -> contains(n.wayBill, q) || contains(n.phoneNumber, q) || contains(n.pickCode, q);
            from = Ops.bound(c.str("begin"), false);
            to = Ops.bound(c.str("end"), true);
        } else {
            int channel = c.num("noticeType", -2);
            match = n -> channel == -2 || n.noticeChannel == channel;
            from = Ops.bound(c.str("begin"), false);
            to = Ops.bound(c.str("end"), true);
        }
        List<Data.Notice> rows = new ArrayList<>();
        for (Data.Notice n : data.notices) {
            if ((status == -2 || n.noticeStatus == status) && within(n.createTime, from, to) && match.test(n)) {
                rows.add(n);
            }
        }
        rows.sort(Comparator.comparing((Data.Notice n) -> n.createTime).thenComparing(n -> Long.valueOf(n.noticeId)).reversed());
        if (!has(c, "pageNum")) {
            return Ops.page(rows, 1, Math.max(1, rows.size()));
        }
        return Ops.page(rows, c.num("pageNum", 1), c.num("pageSize", 10));
    }

    // Why an SMS to this phone cannot go out now, or null: the number must be a full mobile number,
    // the customer must not have asked for phone calls only, and the SMS credit must cover the message.
    private String smsRefusal(String phone, int messages) {
        if (phone == null || !phone.matches("1[3-9]\\d{9}")) return "手机号无效";
        Data.Customer cu = customer(phone);
        if (cu != null && cu.customerType == 1) return "客户要求电话通知";
        if (data.store.smsBalance < messages) return "短信余额不足";
        return null;
    }

    // Failed notices: isDeal true sends each again by SMS (to the parcel's current phone, with the text
    // made again from the current template), isDeal false marks them handled offline (free). A resend
    // the server cannot make keeps the notice failed, with the reason in remarks; a pick-up notice of a
    // parcel no longer in stock is set aside (-2); if none went out the operation is refused with the reason.
    private Object dealFailed(Call c) {
        if (!c.body.has("noticeIds") || !c.body.get("noticeIds").isJsonArray() || c.body.getAsJsonArray("noticeIds").size() == 0) {
            throw new Refuse(StubServer.REFUSED, "无选中数据");
        }
        List<Data.Notice> notices = new ArrayList<>();
        for (JsonElement id : c.body.getAsJsonArray("noticeIds")) {
            Data.Notice n = notice(id.getAsString());
            if (n == null) throw new Refuse(StubServer.REFUSED, "通知不存在: " + id.getAsString());
            if (n.noticeStatus != -1) throw new Refuse(StubServer.REFUSED, "通知" + n.noticeId + "不是发送失败的通知，请刷新");
            notices.add(n);
        }
        boolean resend = c.body.has("isDeal") && c.body.get("isDeal").getAsBoolean();
        int sent = 0;
        String reason = null;
        for (Data.Notice n : notices) {
            Data.Parcel p = n.stockId == null ? null : parcel(n.stockId);
            n.updateTime = Data.now();
            if (!resend) {
                n.noticeStatus = 1;
                n.noticeChannel = 4;
                n.messageNum = 0;
                n.remarks = c.str("remark");
            } else if (p != null && p.waybillStatus != StockOps.IN && (n.noticeType == 2 || n.noticeType == StockOps.REMIND)) {
                // A pick-up notice of a parcel that has left the station: nothing to tell any more.
                n.noticeStatus = -2;
                n.remarks = "包裹已不在库";
                reason = n.remarks;
            } else {
                if (p != null) {
                    n.phoneNumber = p.userPhone;
                    n.pickCode = p.pickCode;
                    String template = n.noticeType == 2 ? data.template("WAREHOUSING") : n.noticeType == StockOps.REMIND ? data.template("AGAIN_PICK_UP") : null;
                    if (template != null) {
                        n.noticeMsg = data.render(template, p);
                        int len = n.noticeMsg.length();
                        n.messageNum = len <= 70 ? 1 : (len + 66) / 67;
                    }
                }
                String refusal = smsRefusal(n.phoneNumber, n.messageNum);
                if (refusal != null) {
                    n.remarks = refusal;
                    reason = refusal;
                    continue;
                }
                n.noticeStatus = 1;
                n.noticeChannel = 2;
                n.remarks = null;
                data.store.smsBalance -= n.messageNum;
                server.sms(n.phoneNumber, n.noticeMsg);
                sent++;
            }
            if (p != null) {
                p.messageSendStatus = n.noticeStatus;
                p.noticeTime = n.updateTime;
            }
        }
        if (resend && sent == 0) {
            throw new Refuse(StubServer.REFUSED, "发送失败：" + reason);
        }
        c.msg = resend && sent < notices.size() ? "已发送" + sent + "条，" + (notices.size() - sent) + "条失败：" + reason : "处理成功";
        return null;
    }

    // The notices of one parcel, oldest first; no data for an unknown parcel.
    private Object noticeLog(Call c) {
        String stockId = c.str("stockId");
        if (stockId == null || parcel(stockId) == null) return null;
        List<Data.Notice> list = new ArrayList<>();
        for (Data.Notice n : data.notices) {
            if (stockId.equals(n.stockId)) list.add(n);
        }
        list.sort(Comparator.comparing((Data.Notice n) -> n.createTime).thenComparing(n -> Long.valueOf(n.noticeId)));
        return Ops.obj("noticeList", list);
    }

    // One month ("yyyy-MM"): per day with notices the count, sent and failed, and the month's totals.
    private Object monthStat(Call c) {
        YearMonth month;
        try {
            month = YearMonth.parse(c.str("month") == null ? "" : c.str("month"));
        } catch (DateTimeParseException e) {
            throw new Refuse(StubServer.REFUSED, "月份格式错误");
        }
        Map<String, int[]> days = new TreeMap<>();
        int num = 0, success = 0, fail = 0;
        for (Data.Notice n : data.notices) {
            LocalDate d = Data.time(n.createTime).toLocalDate();
            if (!YearMonth.from(d).equals(month)) continue;
            int[] day = days.computeIfAbsent(d.toString(), k -> new int[3]);
            day[0]++;
            num++;
            if (n.noticeStatus == 1) {
                day[1]++;
                success++;
            } else if (n.noticeStatus == -1) {
                day[2]++;
                fail++;
            }
        }
        if (num == 0) throw new Refuse(StubServer.REFUSED, "未获取到相关数据");
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, int[]> e : days.entrySet()) {
            list.add(Ops.obj("date", e.getKey(), "num", e.getValue()[0], "success", e.getValue()[1], "fail", e.getValue()[2]));
        }
        return Ops.obj("numAll", num, "successAll", success, "failAll", fail, "data", list);
    }

    private Object stockDetail(Call c) {
        Data.Parcel p = c.str("stockId") == null ? null : parcel(c.str("stockId"));
        if (p == null) throw new Refuse(StubServer.REFUSED, "包裹不存在");
        return p;
    }

    // ---- pushes to the courier ----

    // Parcels (by inbound time, not deleted as wrong parcels) whose inbound or outbound push failed,
    // newest first, paged.
    private Object pushFailList(Call c) {
        LocalDateTime from = Ops.bound(c.str("begin"), false), to = Ops.bound(c.str("end"), true);
        List<Data.Parcel> rows = new ArrayList<>();
        for (Data.Parcel p : data.parcels) {
            if ((p.inSyncStatus == -1 || p.outSyncStatus == -1) && p.waybillStatus != -2 && within(p.createTime, from, to)) rows.add(p);
        }
        rows.sort(Comparator.comparing((Data.Parcel p) -> p.createTime).thenComparing(p -> Long.valueOf(p.stockId)).reversed());
        return Ops.page(rows, c.num("pageNum", 1), c.num("pageSize", 10));
    }

    // Why the courier platform does not take a push of this brand now, or null: the station needs an
    // active partner account, and a prepaid account must not be overdrawn.
    private String pushRefusal(String expressId) {
        Data.Partner a = data.partner(expressId);
        if (a == null || a.expressStatus != 1) return "未开通该快递品牌合作";
        if (a.payType == 2 && Data.dec(a.accountBalance).compareTo(Data.dec(a.closeBalance)) <= 0) return "快递账户已透支，请充值";
        return null;
    }

    // Pushes the failed side (scene 11 inbound, 21 outbound) of each parcel again.
    private Object repush(Call c) {
        int scene = c.num("scene", 0);
        if (scene != 11 && scene != 21) throw new Refuse(StubServer.REFUSED, "推送场景错误");
        if (!c.body.has("stockIds") || !c.body.get("stockIds").isJsonArray() || c.body.getAsJsonArray("stockIds").size() == 0) {
            throw new Refuse(StubServer.REFUSED, "无选中数据");
        }
        int pushed = 0, failed = 0;
        String reason = null;
        for (JsonElement id : c.body.getAsJsonArray("stockIds")) {
            Data.Parcel p = parcel(id.getAsString());
            if (p == null) throw new Refuse(StubServer.REFUSED, "包裹不存在: " + id.getAsString());
            if ((scene == 11 ? p.inSyncStatus : p.outSyncStatus) != -1) continue;
            String refusal = pushRefusal(p.expressId);
            if (scene == 11) {
                p.inSyncStatus = refusal == null ? 1 : -1;
                p.inSyncMsg = refusal;
            } else {
                p.outSyncStatus = refusal == null ? 1 : -1;
                p.outSyncMsg = refusal;
            }
            if (refusal == null) {
                pushed++;
            } else {
                failed++;
                reason = refusal;
            }
        }
        if (pushed == 0 && failed > 0) throw new Refuse(StubServer.REFUSED, "重推失败：" + reason);
        c.msg = failed > 0 ? "重推" + pushed + "件，" + failed + "件失败：" + reason : "重推成功";
        return null;
    }

    // The station's pushes to the courier platforms, one per parcel and scene, made from the parcels:
    // scene 11 inbound (at inbound time), 21 outbound (signed out or returned), 41 problem parcel
    // (deleted as a wrong parcel).
    private List<Map<String, Object>> pushes() {
        List<Map<String, Object>> list = new ArrayList<>();
        Gson gson = new Gson();
        for (Data.Parcel p : data.parcels) {
            if (p.inSyncStatus != 0) list.add(push(gson, p, 11, p.scanTime != null ? p.scanTime : p.createTime, p.inSyncStatus, p.inSyncMsg));
            if (p.waybillStatus == StockOps.OUT || p.waybillStatus == StockOps.RETURNED || p.waybillStatus == -2 || p.outSyncStatus != 0) {
                int status = p.outSyncStatus == -1 ? -1 : 1;
                String time = p.pickTime != null ? p.pickTime : p.updateTime;
                list.add(push(gson, p, p.waybillStatus == -2 ? 41 : 21, time, status, p.outSyncMsg));
            }
        }
        list.sort(Comparator.comparing((Map<String, Object> m) -> (String) m.get("createTime")).thenComparing(m -> (String) m.get("logId")).reversed());
        return list;
    }

    private Map<String, Object> push(Gson gson, Data.Parcel p, int scene, String time, int status, String msg) {
        JsonObject sent = new JsonObject();
        sent.addProperty("waybillCode", p.waybillCode);
        sent.addProperty("expressCode", p.expressType);
        sent.addProperty("scene", scene);
        sent.addProperty("pickCode", p.pickCode);
        sent.addProperty("time", time);
        return Ops.obj("logId", p.stockId + "-" + scene, "storeId", p.storeId, "waybillCode", p.waybillCode, "expressId", p.expressId,
                "createTime", time, "pushSource", "快递公司", "pushType", String.valueOf(scene), "waybillStatus", scene,
                "pushStatus", String.valueOf(status), "pushData", gson.toJson(sent), "returnData", status == 1 ? "成功" : msg);
    }

    // syncData: type (1 courier platform, 2 e-commerce), scene, expressId, pushStatus "1"/"-1", start/end days;
    // syncData2: scene -1 all, expressId null all, pushStatus 0 all, begin/end days, paged;
    // syncData3: one parcel's pushes by waybillCode (+ expressId).
    private Object syncLog(Call c) {
        List<Map<String, Object>> rows = new ArrayList<>();
        String expressId = c.str("expressId");
        if (has(c, "waybillCode")) {
            for (Map<String, Object> m : pushes()) {
                if (m.get("waybillCode").equals(c.str("waybillCode")) && (expressId == null || expressId.equals(m.get("expressId")))) rows.add(m);
            }
            return Ops.page(rows, 1, Math.max(1, rows.size()));
        }
        boolean paged = has(c, "pageNum");
        int scene = c.num("scene", -1);
        String status = paged ? (c.num("pushStatus", 0) == 0 ? null : String.valueOf(c.num("pushStatus", 0))) : c.str("pushStatus");
        LocalDateTime from = Ops.bound(paged ? c.str("begin") : c.str("start"), false), to = Ops.bound(c.str("end"), true);
        if (paged || c.num("type", 1) == 1) {
            for (Map<String, Object> m : pushes()) {
                if ((scene == -1 || scene == (int) m.get("waybillStatus")) && (expressId == null || expressId.equals(m.get("expressId")))
                        && (status == null || status.equals(m.get("pushStatus"))) && within((String) m.get("createTime"), from, to)) {
                    rows.add(m);
                }
            }
        }
        return paged ? Ops.page(rows, c.num("pageNum", 1), c.num("pageSize", 10)) : Ops.page(rows, 1, Math.max(1, rows.size()));
    }

    // ---- settings ----

    // Saves one station setting the app was given (configId + configType): "notify" takes
    // {delay_time minutes >= 0, push_type 0|1}, "NOTICE_TEMPLATE_<store>" takes {WAREHOUSING, AGAIN_PICK_UP};
    // new notices then follow them.
    private Object saveConfig(Call c) {
        Data.Setting s = null;
        for (Data.Setting x : data.settings) {
            if (x.configId.equals(c.str("configId")) && x.configType.equals(c.str("configType"))) s = x;
        }
        if (s == null) throw new Refuse(StubServer.REFUSED, "配置不存在");
        JsonObject v;
        try {
            v = new Gson().fromJson(c.str("configValue"), JsonObject.class);
        } catch (RuntimeException e) {
            v = null;
        }
        if (v == null) throw new Refuse(StubServer.REFUSED, "配置内容错误");
        JsonObject stored = new JsonObject();
        if (s.configType.equals("notify")) {
            int delay = v.has("delay_time") ? v.get("delay_time").getAsInt() : 0;
            int pushType = v.has("push_type") ? v.get("push_type").getAsInt() : 0;
            if (delay < 0 || pushType != 0 && pushType != 1) throw new Refuse(StubServer.REFUSED, "配置内容错误");
            stored.addProperty("delay_time", delay);
            stored.addProperty("push_type", pushType);
        } else if (s.configType.equals("NOTICE_TEMPLATE_" + data.store.storeId)) {
            for (String key : new String[]{"WAREHOUSING", "AGAIN_PICK_UP"}) {
                String t = v.has(key) && !v.get(key).isJsonNull() ? v.get(key).getAsString().trim() : "";
                if (t.isEmpty()) throw new Refuse(StubServer.REFUSED, "短信模板不能为空");
                stored.addProperty(key, t);
            }
        } else {
            throw new Refuse(StubServer.REFUSED, "该配置不能修改");
        }
        s.configValue = stored.toString();
        return null;
    }

    private Object storeInfo(Call c) {
        Data.Store s = data.store;
        return Ops.obj("storeId", s.storeId, "fatherId", s.fatherId, "storeName", s.storeName, "storeProvince", s.storeProvince,
                "storeCity", s.storeCity, "storeCounty", s.storeCounty, "storeStreet", s.storeStreet, "storeAddress", s.storeAddress,
                "storePickAddress", s.storePickAddress, "storeCustomerPhone", s.storeCustomerPhone,
                "businessBegin", s.businessBegin, "businessEnd", s.businessEnd);
    }
}
