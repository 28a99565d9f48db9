// Stand-in for the app's back-end server: the operations of parcel search, parcel detail and the stock reports, one handler per tag.
package com.evrovel.stubserver;

import com.evrovel.stubserver.StubServer.Call;
import com.evrovel.stubserver.StubServer.Refuse;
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

class SearchOps {
    private final StubServer server;
    private final Data data;

    private SearchOps(StubServer server) {
        this.server = server;
        this.data = server.data;
    }

    static void register(StubServer s) {
        SearchOps o = new SearchOps(s);
        s.register("FZ_STOCK_QUERY", false, o::query);
        s.register("FZ_STOCK_QUERY_OLD", false, o::queryOld);
        s.register("FZ_STOCK_LOG", false, o::stockLog);
        s.register("FZ_SCAN_RECORD", false, o::scanRecord);
        s.register("FZ_STOCK_DELETE", false, o::deleteWrong);
        s.register("FZ_STOCK_CHANGE_PHONE", false, o::changePhone);
        s.register("FZ_STOCK_EDIT", false, o::edit);
        s.register("FZ_SCAN_DATA_UPLOAD", false, o::upload);
        s.register("FZ_STOCK_COUNT", false, o::stockCount);
        s.register("FZ_EXPRESS_REPORT_FORM", false, o::report);
        s.register("FZ_EXPRESS_REPORT_FORM_EMAIL", false, o::reportMail);
    }

    // ---- helpers ----

    private static boolean has(Call c, String key) {
        return c.body.has(key) && !c.body.get(key).isJsonNull();
    }



    private static boolean isToday(String time) {
        return time != null && Data.time(time).toLocalDate().equals(LocalDate.now());
    }

    private Data.Parcel parcel(String stockId) {
        for (Data.Parcel p : data.parcels) {
            if (p.stockId.equals(stockId)) return p;
        }
        return null;
    }

    // Newest inbound first.
    private static final Comparator<Data.Parcel> NEWEST = Comparator.comparing((Data.Parcel p) -> p.createTime)
            .thenComparing(p -> Long.valueOf(p.stockId)).reversed();


    // An SMS of the station about a parcel (noticeType 2 inbound, 7 wrong parcel) to the phone; it fails
    // without a full mobile number, for a customer who asked for phone calls only, or without enough
    // SMS credit.
    private Data.Notice sms(Data.Parcel p, String template, int noticeType, String phone) {
        int before = p.messageSendStatus;
        Data.Notice n = data.newNotice(p, template, 0);
        n.noticeType = noticeType;
        n.phoneNumber = phone;
        boolean callOnly = false;
        for (Data.Customer cu : data.customers) {
            callOnly |= phone != null && phone.equals(cu.customerPhone) && cu.customerType == 1;
        }
        if (phone == null || !phone.matches("1[3-9]\\d{9}")) {
            n.noticeStatus = -1;
            n.remarks = "手机号无效";
        } else if (callOnly) {
            n.noticeStatus = -1;
            n.remarks = "客户要求电话通知";
        } else if (data.store.smsBalance < n.messageNum) {
            n.noticeStatus = -1;
            n.remarks = "短信余额不足";
        } else {
            n.noticeStatus = 1;
            data.store.smsBalance -= n.messageNum;
            server.sms(phone, n.noticeMsg);
        }
        p.messageSendStatus = noticeType == 2 ? n.noticeStatus : before;
        return n;
    }

    // ---- operation log ----

    // The operations on one parcel, newest first: inbound, outbound and return come from the parcel
    // (unless an operation of that kind was recorded), the others from the records.
    private List<Data.Record> history(Data.Parcel p) {
        List<Data.Record> list = new ArrayList<>();
        boolean in = false, out = false, back = false;
        for (Data.Record r : data.records) {
            if (!p.stockId.equals(r.stockId)) continue;
            list.add(r);
            in |= r.scanType == 11;
            out |= r.scanType == 21;
            back |= r.scanType == 41;
        }
        if (!in) list.add(derived(p, 11, p.scanTime != null ? p.scanTime : p.createTime, "入库，货架" + p.shelfCode + "，取件码" + p.pickCode));
        if (!out && p.waybillStatus == StockOps.OUT) list.add(derived(p, 21, p.pickTime != null ? p.pickTime : p.updateTime, "签收出库"));
        if (!back && p.waybillStatus == StockOps.RETURNED) list.add(derived(p, 41, p.updateTime, "退回快递公司"));
        list.sort(Comparator.comparing((Data.Record r) -> r.createTime).reversed());
        return list;
    }

    private Data.Record derived(Data.Parcel p, int scanType, String time, String memo) {
        Data.Record r = new Data.Record();
        r.stockId = p.stockId;
        r.waybillCode = p.waybillCode;
        r.expressId = p.expressId;
        r.expressType = p.expressType;
        r.scanType = scanType;
        r.waybillStatus = p.waybillStatus;
        r.scanMan = data.store.storeName;
        r.scanMemo = memo;
        r.createTime = time;
        r.scanTime = time;
        return r;
    }

    // A parcel as the app's Stock, with its operation log.
    private JsonObject withHistory(Data.Parcel p) {
        JsonObject o = StubServer.GSON.toJsonTree(p).getAsJsonObject();
        o.add("historyList", StubServer.GSON.toJsonTree(history(p)));
        return o;
    }

    // getNotifyInfo: the log of the parcels with this waybill (and brand, when given); no data if none.
    private Object stockLog(Call c) {
        List<Data.Record> list = new ArrayList<>();
        for (Data.Parcel p : data.parcels) {
            if (p.waybillCode.equals(c.str("waybillCode")) && (c.str("expressId") == null || c.str("expressId").equals(p.expressId))) {
                list.addAll(history(p));
            }
        }
        if (list.isEmpty()) return null;
        list.sort(Comparator.comparing((Data.Record r) -> r.createTime).reversed());
        return list;
    }

    // queryOperateRecord: the same log by waybill, as operation records.
    private Object scanRecord(Call c) {
        String waybill = c.str("waybillCode");
        if (waybill == null || waybill.isEmpty()) throw new Refuse(StubServer.REFUSED, "请输入运单号");
        List<Data.Record> list = new ArrayList<>();
        for (Data.Parcel p : data.parcels) {
            if (p.waybillCode.equals(waybill)) list.addAll(history(p));
        }
        list.sort(Comparator.comparing((Data.Record r) -> r.createTime).reversed());
        return list;
    }

    // ---- search ----

    // The time a parcel is filtered and sorted by for a query type: signed out and returned by the
    // time it left, the others by inbound.
    private static String timeOf(Data.Parcel p, int type) {
        if (type == 2 || type == -1) return p.pickTime != null ? p.pickTime : p.updateTime;
        return p.createTime;
    }

    // The query text against one field: 0 phone and 1 waybill by their end (full or last digits), 2 pick
    // code whole; any other tab tries all three.
    private static boolean matches(Data.Parcel p, String q, int tabPos) {
        String u = q.toUpperCase();
        boolean phone = p.userPhone != null && p.userPhone.endsWith(q);
        boolean waybill = p.waybillCode.toUpperCase().endsWith(u);
        boolean pick = p.pickCode != null && p.pickCode.equalsIgnoreCase(q);
        if (tabPos == 0) return phone;
        if (tabPos == 1) return waybill;
        if (tabPos == 2) return pick;
        return phone || waybill || pick;
    }

    // getBarcodeDetail2 (type 1 in stock, 2 signed out, -1 returned, 3 all inbound, -2 all; companyId 0 =
    // all; optional query with tabPos) answers KcResponse2 pages of Stock with their log; the older
    // getBarcodeDetail (no type: expressId, days, pick-code range, operationType, noticeStatus) answers
    // BarcodeDetailBean pages. Newest first.
    private Object query(Call c) {
        int pageNum = c.num("pageNum", 1), pageSize = c.num("pageSize", 10);
        if (!has(c, "type")) {
            return queryOlder(c, pageNum, pageSize);
        }
        int type = c.num("type", -2);
        String companyId = c.str("companyId");
        String q = has(c, "query") ? c.str("query").trim() : null;
        int tabPos = c.num("tabPos", -1);
        LocalDateTime from = Ops.bound(c.str("begin"), false), to = Ops.bound(c.str("end"), true);
        List<Data.Parcel> rows = new ArrayList<>();
        for (Data.Parcel p : data.parcels) {
            if (type == 1 || type == 2 || type == -1) {
                if (p.waybillStatus != type) continue;
            } else if (type != 3 && type != -2) {
                throw new Refuse(StubServer.REFUSED, "查询类型错误");
            }
            if (companyId != null && !companyId.equals("0") && !companyId.equals(p.expressId)) continue;
            if (!Ops.within(timeOf(p, type), from, to)) continue;
            if (q != null && !matches(p, q, tabPos)) continue;
            rows.add(p);
        }
        rows.sort(Comparator.comparing((Data.Parcel p) -> timeOf(p, type)).thenComparing(p -> Long.valueOf(p.stockId)).reversed());
        Map<String, Object> page = Ops.page(rows, pageNum, pageSize);
        List<JsonObject> list = new ArrayList<>();
        for (Object p : (List<?>) page.get("list")) {
            list.add(withHistory((Data.Parcel) p));
        }
        page.put("list", list);
        return page;
    }

    // begin/end = the inbound days; pickCodeBegin/pickCodeEnd = the pick-up (outbound) days, when
    // given; operationType 1 in stock, 2 signed out, -1 returned, null all; noticeStatus 1 notified,
    // 0 not notified, -1 failed, null all. The brand is sent as expressType (its id).
    private Object queryOlder(Call c, int pageNum, int pageSize) {
        String expressId = c.str("expressId");
        Integer operation = has(c, "operationType") ? c.num("operationType", 0) : null;
        Integer notice = has(c, "noticeStatus") ? c.num("noticeStatus", 0) : null;
        LocalDateTime from = Ops.bound(c.str("begin"), false), to = Ops.bound(c.str("end"), true);
        LocalDateTime pickFrom = Ops.bound(c.str("pickCodeBegin"), false), pickTo = Ops.bound(c.str("pickCodeEnd"), true);
        boolean byPick = pickFrom != null || pickTo != null;
        List<Data.Parcel> rows = new ArrayList<>();
        for (Data.Parcel p : data.parcels) {
            if (p.waybillStatus == -2) continue;
            if (expressId != null && !expressId.equals("0") && !expressId.equals(p.expressId)) continue;
            if (operation != null && p.waybillStatus != operation) continue;
            if (notice != null && p.messageSendStatus != notice) continue;
            if (!Ops.within(p.createTime, from, to)) continue;
            if (byPick && (p.waybillStatus != StockOps.OUT || !Ops.within(p.pickTime, pickFrom, pickTo))) continue;
            rows.add(p);
        }
        rows.sort(NEWEST);
        List<Object> list = new ArrayList<>();
        for (Data.Parcel p : rows) {
            list.add(Ops.obj("stockId", Integer.valueOf(p.stockId), "waybillCode", p.waybillCode, "pickCode", p.pickCode,
                    "userPhone", p.userPhone, "createTime", p.createTime, "expressType", p.expressId,
                    "messageSendStatus", p.messageSendStatus));
        }
        Map<String, Object> page = Ops.page(list, pageNum, pageSize);
        page.remove("total");
        return page;
    }

    // getBarcodeDetail3: every parcel, of any time, of one full mobile number (the old system's search).
    private Object queryOld(Call c) {
        String phone = c.str("fullPhone") == null ? "" : c.str("fullPhone").trim();
        if (!phone.matches("1[3-9]\\d{9}")) throw new Refuse(StubServer.REFUSED, "请输入完整的手机号");
        List<Data.Parcel> rows = new ArrayList<>();
        for (Data.Parcel p : data.parcels) {
            if (phone.equals(p.userPhone)) rows.add(p);
        }
        rows.sort(NEWEST);
        List<JsonObject> list = new ArrayList<>();
        for (Data.Parcel p : rows) {
            list.add(withHistory(p));
        }
        return list;
    }

    // ---- corrections ----

    // cjsc: the parcels are deleted as wrong parcels (status -2, off the shelf); with notify the
    // customer gets the error SMS of the ERROR_MSG_TEMPLATE_UPDATE setting.
    private Object deleteWrong(Call c) {
        if (!c.body.has("stockIds") || !c.body.get("stockIds").isJsonArray() || c.body.getAsJsonArray("stockIds").size() == 0) {
            throw new Refuse(StubServer.REFUSED, "无选中运单");
        }
        List<Data.Parcel> list = new ArrayList<>();
        for (JsonElement id : c.body.getAsJsonArray("stockIds")) {
            Data.Parcel p = id.isJsonNull() ? null : parcel(id.getAsString());
            if (p == null) throw new Refuse(StubServer.REFUSED, "包裹不存在");
            if (p.waybillStatus == -2) throw new Refuse(StubServer.REFUSED, "包裹已删除: " + p.waybillCode);
            list.add(p);
        }
        boolean notify = c.body.has("notify") && c.body.get("notify").getAsBoolean();
        String reason = c.str("reason") == null || c.str("reason").isEmpty() ? "错件删除" : c.str("reason");
        Data.Setting template = data.setting("ERROR_MSG_TEMPLATE_UPDATE");
        for (Data.Parcel p : list) {
            if (notify && template != null) sms(p, template.configValue, 7, p.userPhone);
            p.waybillStatus = -2;
            p.updateTime = Data.now();
            data.record(p, 42, c.emp, reason);
        }
        c.msg = "删除成功";
        return null;
    }

    // changePhone: the parcel (stock.stockId) goes to the new phone (stock.userPhone). With notify the
    // old number gets the error SMS and the new one the inbound notice; with callback the courier gets
    // the new number.
    private Object changePhone(Call c) {
        JsonObject stock = c.body.has("stock") && c.body.get("stock").isJsonObject() ? c.body.getAsJsonObject("stock") : null;
        Data.Parcel p = stock == null || !stock.has("stockId") ? null : parcel(stock.get("stockId").getAsString());
        if (p == null) throw new Refuse(StubServer.REFUSED, "包裹不存在");
        if (p.waybillStatus != StockOps.IN) throw new Refuse(StubServer.REFUSED, "包裹不在库，不能修改");
        String phone = stock.has("userPhone") && !stock.get("userPhone").isJsonNull() ? stock.get("userPhone").getAsString().trim() : "";
        if (!phone.matches("1[3-9]\\d{9}") && !phone.matches("0\\d{9,11}")) throw new Refuse(StubServer.REFUSED, "收件人号码格式错误");
        if (phone.equals(p.userPhone)) throw new Refuse(StubServer.REFUSED, "号码未修改");
        String old = p.userPhone;
        boolean notify = c.body.has("notify") && c.body.get("notify").getAsBoolean();
        boolean callback = c.body.has("callback") && c.body.get("callback").getAsBoolean();
        Data.Setting error = data.setting("ERROR_MSG_TEMPLATE_UPDATE");
        if (notify && error != null) sms(p, error.configValue, 7, old);
        p.userPhone = phone;
        p.updateTime = Data.now();
        if (notify) sms(p, data.template("WAREHOUSING"), 2, phone);
        if (callback) pushChange(p);
        data.record(p, 32, c.emp, "收件人号码 " + old + " 改为 " + phone);
        return null;
    }

    // The courier platform is told the parcel's new data.
    private void pushChange(Data.Parcel p) {
        p.inSyncStatus = 1;
        p.inSyncMsg = null;
        server.log("PUSH to " + p.expressName + ": " + p.waybillCode + " phone " + p.userPhone + " pickCode " + p.pickCode);
    }

    // editBarcode (UpdateBarcodeActivity): a new brand and/or phone for an in-stock parcel; notify sends
    // the inbound notice again.
    private Object edit(Call c) {
        Data.Parcel p = has(c, "stockId") ? parcel(c.str("stockId")) : null;
        if (p == null) throw new Refuse(StubServer.REFUSED, "包裹不存在");
        if (p.waybillStatus != StockOps.IN) throw new Refuse(StubServer.REFUSED, "包裹不在库，不能修改");
        Data.Company co = data.company(c.str("expressId"));
        if (co == null) throw new Refuse(StubServer.REFUSED, "快递公司不存在");
        String phone = c.str("phone") == null ? "" : c.str("phone").trim();
        if (!phone.matches("1[3-9]\\d{9}") && !phone.matches("0\\d{9,11}")) throw new Refuse(StubServer.REFUSED, "收件人号码格式错误");
        List<String> changes = new ArrayList<>();
        if (!co.expressId.equals(p.expressId)) {
            for (Data.Parcel o : data.parcels) {
                if (o != p && o.waybillStatus == StockOps.IN && o.waybillCode.equals(p.waybillCode) && o.expressId.equals(co.expressId)) {
                    throw new Refuse(StubServer.REFUSED, "该快递公司下已有此运单");
                }
            }
            changes.add("快递公司 " + p.expressName + " 改为 " + co.expressName);
            p.expressId = co.expressId;
            p.expressName = co.expressName;
            p.expressType = co.expressCode;
            p.expressIcon = co.expressIcon;
        }
        if (!phone.equals(p.userPhone)) {
            changes.add("收件人号码 " + p.userPhone + " 改为 " + phone);
            p.userPhone = phone;
        }
        boolean notify = c.body.has("notify") && c.body.get("notify").getAsBoolean();
        if (changes.isEmpty() && !notify) throw new Refuse(StubServer.REFUSED, "运单信息未修改");
        p.updateTime = Data.now();
        if (!changes.isEmpty()) data.record(p, 32, c.emp, String.join("，", changes));
        if (notify) sms(p, data.template("WAREHOUSING"), 2, p.userPhone);
        return null;
    }

    // uploadData1 (QueryDetailActivity's batch outbound): the scanned waybill (sbarcodeRules) goes out
    // (inOrOut "2"); leftStock = the customer's other parcels still in stock.
    private Object upload(Call c) {
        String waybill = c.str("sbarcodeRules");
        if (waybill == null || waybill.isEmpty()) throw new Refuse(StubServer.REFUSED, "请扫描运单号");
        if (!"2".equals(c.str("inOrOut"))) throw new Refuse(StubServer.REFUSED, "不支持的操作类型");
        Data.Parcel p = null;
        for (Data.Parcel o : data.parcels) {
            if (o.waybillCode.equals(waybill) && (p == null || o.waybillStatus == StockOps.IN)) p = o;
        }
        if (p == null) throw new Refuse(StubServer.REFUSED, "包裹未入库");
        if (p.waybillStatus == StockOps.OUT) throw new Refuse(StubServer.REFUSED, "包裹已出库", "S18");
        if (p.waybillStatus != StockOps.IN) throw new Refuse(StubServer.REFUSED, "此包裹状态异常");
        p.waybillStatus = StockOps.OUT;
        p.pickTime = Data.now();
        p.updateTime = p.pickTime;
        data.record(p, 21, c.emp, "签收出库");
        List<Data.Parcel> left = new ArrayList<>();
        for (Data.Parcel o : data.parcels) {
            if (o.waybillStatus == StockOps.IN && o.userPhone != null && o.userPhone.equals(p.userPhone)) left.add(o);
        }
        c.msg = "出库成功";
        return Ops.obj("leftStock", left);
    }

    // ---- reports ----

    // Stock counts now and of today, parcels staying over 1, 3 and 7 days, and the last 7 days' in and out.
    private Object stockCount(Call c) {
        int totalIn = 0, todayIn = 0, historyIn = 0, todayOut = 0, todayInOut = 0, historyInTodayOut = 0;
        int one = 0, three = 0, week = 0;
        LocalDateTime now = LocalDateTime.now();
        for (Data.Parcel p : data.parcels) {
            if (p.waybillStatus == -2) continue;
            boolean inToday = isToday(p.createTime);
            if (p.waybillStatus == StockOps.IN) {
                totalIn++;
                if (inToday) todayIn++;
                else historyIn++;
                LocalDateTime in = Data.time(p.createTime);
                if (in.isBefore(now.minusDays(1))) one++;
                if (in.isBefore(now.minusDays(3))) three++;
                if (in.isBefore(now.minusDays(7))) week++;
            }
            if (p.waybillStatus == StockOps.OUT && isToday(p.pickTime)) {
                todayOut++;
                if (inToday) todayInOut++;
                else historyInTodayOut++;
            }
        }
        List<Object> weekList = new ArrayList<>();
        for (int i = 6; i >= 0; i--) {
            LocalDate day = LocalDate.now().minusDays(i);
            int in = 0, out = 0;
            for (Data.Parcel p : data.parcels) {
                if (p.waybillStatus == -2) continue;
                if (Data.time(p.createTime).toLocalDate().equals(day)) in++;
                if (p.waybillStatus == StockOps.OUT && p.pickTime != null && Data.time(p.pickTime).toLocalDate().equals(day)) out++;
            }
            weekList.add(Ops.obj("countDay", day.toString(), "inStock", in, "outStock", out));
        }
        return Ops.obj("totalIn", totalIn, "todayIn", todayIn, "historyIn", historyIn, "todayOut", todayOut,
                "todayInOut", todayInOut, "historyInTodayOut", historyInTodayOut, "stayOneDay", one,
                "stayThreeDay", three, "stayWeekDay", week, "weekList", weekList);
    }

    // Per brand (one, or all with null) the parcels taken in, signed out and returned in the month
    // ("yyyy-MM", "" = all time).
    private List<Map<String, Object>> reportRows(Call c) {
        String month = c.str("month") == null ? "" : c.str("month");
        YearMonth ym;
        try {
            ym = month.isEmpty() ? null : YearMonth.parse(month);
        } catch (DateTimeParseException e) {
            throw new Refuse(StubServer.REFUSED, "月份格式错误");
        }
        String expressId = c.str("expressId");
        if (expressId != null && data.company(expressId) == null) throw new Refuse(StubServer.REFUSED, "快递公司不存在");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Data.Company co : data.companies) {
            if (expressId != null && !expressId.equals(co.expressId)) continue;
            int in = 0, out = 0, back = 0;
            for (Data.Parcel p : data.parcels) {
                if (!co.expressId.equals(p.expressId) || p.waybillStatus == -2) continue;
                if (inMonth(p.createTime, ym)) in++;
                if (p.waybillStatus == StockOps.OUT && inMonth(p.pickTime, ym)) out++;
                if (p.waybillStatus == StockOps.RETURNED && inMonth(p.updateTime, ym)) back++;
            }
            if (expressId == null && in + out + back == 0 && data.partner(co.expressId) == null) continue;
            rows.add(Ops.obj("expressName", co.expressName, "in", in, "out", out, "back", back));
        }
        return rows;
    }

    private static boolean inMonth(String time, YearMonth ym) {
        return time != null && (ym == null || YearMonth.from(Data.time(time)).equals(ym));
    }

    private Object report(Call c) {
        return reportRows(c);
    }

    // The same report sent as a table to the e-mail address (the mail goes to the log).
    private Object reportMail(Call c) {
        String email = c.str("email") == null ? "" : c.str("email").trim();
        if (!email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) throw new Refuse(StubServer.REFUSED, "邮箱格式错误");
        List<Map<String, Object>> rows = reportRows(c);
        String month = c.str("month") == null || c.str("month").isEmpty() ? "全部时间" : c.str("month");
        StringBuilder table = new StringBuilder("快递公司,入库,出库,退回");
        for (Map<String, Object> r : rows) {
            table.append("; ").append(r.get("expressName")).append(',').append(r.get("in")).append(',')
                    .append(r.get("out")).append(',').append(r.get("back"));
        }
        server.log("MAIL to " + email + ": " + data.store.storeName + " 快递公司报表(" + month + ") " + table);
        c.msg = "邮件发送成功";
        return null;
    }
}
