// Stand-in for the app's back-end server: the operations of outbound, returns and stock upkeep, one handler per tag.
package com.evrovel.stubserver;

import com.evrovel.stubserver.StubServer.Call;
import com.evrovel.stubserver.StubServer.Refuse;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class StockOps {
    // waybillStatus of a parcel: in stock, signed out, returned to the courier (-2: abnormal).
    static final int IN = 1, OUT = 2, RETURNED = -1;
    // noticeType of a notice: pickup reminder, shelf move.
    static final int REMIND = 4, MOVE = 6;

    private final StubServer server;
    private final Data data;

    private StockOps(StubServer server) {
        this.server = server;
        this.data = server.data;
    }

    // The stock lists (FZ_STOCK_QUERY) and the deletion of wrong parcels (FZ_STOCK_DELETE) are served
    // by SearchOps, which the parcel search shares.
    static void register(StubServer s) {
        StockOps o = new StockOps(s);
        s.register("FZ_WAYBILL_STOCK", false, o::waybillStock);
        s.register("FZ_SHELF_STOCK", false, o::shelfStock);
        s.register("FZ_STOCK_OUT", false, o::out);
        s.register("FZ_STOCK_OUT_BATCH", false, o::outBatch);
        s.register("FZ_STOCK_RETURN", false, o::giveBack);
        s.register("FZ_STOCK_MOVE", false, o::move);
        s.register("FZ_NOTICE_REMIND", false, o::remind);
        s.register("FZ_STOCK_OVERDUE", false, o::overdue);
    }

    // ---- lookups ----

    private Data.Parcel byId(String stockId) {
        for (Data.Parcel p : data.parcels) {
            if (p.stockId.equals(stockId)) return p;
        }
        return null;
    }

    // The records of a waybill (of one brand, when expressId is given), newest first.
    private List<Data.Parcel> byWaybill(String waybillCode, String expressId) {
        List<Data.Parcel> list = new ArrayList<>();
        for (Data.Parcel p : data.parcels) {
            if (p.waybillCode.equals(waybillCode) && (expressId == null || expressId.equals(p.expressId))) list.add(p);
        }
        list.sort(Comparator.comparing((Data.Parcel p) -> p.createTime).reversed());
        return list;
    }

    // The in-stock record of a waybill and brand; otherwise refused with what became of it.
    private Data.Parcel inStock(String waybillCode, String expressId) {
        List<Data.Parcel> list = byWaybill(waybillCode == null ? "" : waybillCode, expressId);
        for (Data.Parcel p : list) {
            if (p.waybillStatus == IN) return p;
        }
        throw refusal(list.isEmpty() ? null : list.get(0));
    }

    // What became of a parcel that is not in stock (null: none was taken in).
    private static String state(Data.Parcel p) {
        if (p == null) return "未入库";
        if (p.waybillStatus == OUT) return "已出库";
        if (p.waybillStatus == RETURNED) return "已退回";
        return "状态异常";
    }

    // Why a parcel (null: none) cannot be handled as an in-stock parcel; msgCode S18 = already out.
    private static Refuse refusal(Data.Parcel p) {
        return new Refuse(StubServer.REFUSED, (p == null || p.waybillStatus == OUT || p.waybillStatus == RETURNED ? "包裹" : "此包裹") + state(p),
                p != null && p.waybillStatus == OUT ? "S18" : null);
    }

    // The parcels a list of Stock objects (key "stocks") names, by stockId, else by waybill and brand.
    private List<Object[]> named(Call c) {
        if (!c.body.has("stocks") || !c.body.get("stocks").isJsonArray() || c.body.getAsJsonArray("stocks").size() == 0) {
            throw new Refuse(StubServer.REFUSED, "无选中运单");
        }
        List<Object[]> list = new ArrayList<>();
        for (JsonElement e : c.body.getAsJsonArray("stocks")) {
            JsonObject s = e.getAsJsonObject();
            String stockId = str(s, "stockId"), waybill = str(s, "waybillCode"), expressId = str(s, "expressId");
            Data.Parcel p = stockId != null ? byId(stockId) : null;
            if (p == null && waybill != null) {
                List<Data.Parcel> found = byWaybill(waybill, expressId);
                p = found.isEmpty() ? null : found.get(0);
            }
            list.add(new Object[]{s, p});
        }
        return list;
    }

    private static String str(JsonObject o, String key) {
        JsonElement v = o.get(key);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    // ---- scanning screens ----

    // All records of a waybill, whatever their state; the app picks one and checks its state.
    private Object waybillStock(Call c) {
        String waybill = c.str("waybillCode");
        if (waybill == null || waybill.isEmpty()) throw new Refuse(StubServer.REFUSED, "请输入运单号");
        return Ops.obj("urgeList", byWaybill(waybill, null));
    }

    // The in-stock parcels of a shelf, as not yet counted (status 0) for a stocktaking.
    private Object shelfStock(Call c) {
        String shelf = c.str("shelfCode");
        if (shelf == null || shelf.isEmpty()) throw new Refuse(StubServer.REFUSED, "请输入货架号");
        List<JsonObject> list = new ArrayList<>();
        for (Data.Parcel p : data.parcels) {
            if (p.waybillStatus == IN && shelf.equals(p.shelfCode)) {
                JsonObject o = StubServer.GSON.toJsonTree(p).getAsJsonObject();
                o.addProperty("status", 0);
                list.add(o);
            }
        }
        list.sort(Comparator.comparing(o -> o.get("pickCode").getAsString()));
        return Ops.obj("inStockList", list);
    }

    private void signOut(Data.Parcel p) {
        p.waybillStatus = OUT;
        p.pickTime = Data.now();
        p.updateTime = p.pickTime;
        p.outSyncStatus = 1;
    }

    // Signs one parcel out; answers the same customer's parcels still in stock.
    private Object out(Call c) {
        Data.Parcel p = inStock(c.str("waybillCode"), c.str("expressId"));
        signOut(p);
        server.log("signed out " + p.waybillCode + " by " + c.emp.empName);
        List<Data.Parcel> left = new ArrayList<>();
        for (Data.Parcel q : data.parcels) {
            if (q.waybillStatus == IN && p.userPhone != null && p.userPhone.equals(q.userPhone)) left.add(q);
        }
        c.msg = "出库成功";
        return Ops.obj("leftStock", left);
    }

    // Signs out each parcel of the list that is in stock; the others come back in errorList with the reason.
    private Object outBatch(Call c) {
        List<Object> errors = new ArrayList<>();
        int success = 0;
        List<Object[]> list = named(c);
        for (Object[] item : list) {
            JsonObject s = (JsonObject) item[0];
            Data.Parcel p = (Data.Parcel) item[1];
            if (p == null || p.waybillStatus != IN) {
                errors.add(Ops.obj("waybillCode", str(s, "waybillCode"), "expressId", str(s, "expressId"),
                        "stockId", str(s, "stockId"), "errorMsg", refusal(p).getMessage()));
                continue;
            }
            signOut(p);
            success++;
        }
        server.log("batch sign-out by " + c.emp.empName + ": " + success + " of " + list.size());
        return Ops.obj("totalNum", list.size(), "successNum", success, "failNum", errors.size(), "errorList", errors);
    }

    // Returns an in-stock parcel to its courier, with the reason chosen.
    private Object giveBack(Call c) {
        List<Data.Parcel> all = byWaybill(c.str("waybillCode") == null ? "" : c.str("waybillCode"), c.str("expressId"));
        Data.Parcel p = null;
        for (Data.Parcel q : all) {
            if (p == null && q.waybillStatus == IN) p = q;
        }
        if (p == null) {
            throw new Refuse(StubServer.REFUSED, all.isEmpty() ? "运单信息不存在" : "此运单" + state(all.get(0)));
        }
        p.waybillStatus = RETURNED;
        p.pickTime = Data.now();
        p.updateTime = p.pickTime;
        p.outSyncStatus = 1;
        server.log("returned " + p.waybillCode + " to " + p.expressName + ", reason: " + c.str("reason"));
        c.msg = "操作成功";
        return Ops.obj("leftStock", new ArrayList<>());
    }

    // Moves an in-stock parcel to another shelf with a new pick code, which no other parcel in stock
    // may hold; the customer gets the new pick code.
    private Object move(Call c) {
        String shelf = c.str("shelfCode"), pickCode = c.str("pickCode");
        String rule = data.sysConf("BAR_CODE");
        if (shelf == null || rule != null && !shelf.matches(rule)) throw new Refuse(StubServer.REFUSED, "货架号不正确");
        if (pickCode == null || pickCode.isEmpty()) throw new Refuse(StubServer.REFUSED, "取件码不能为空");
        Data.Parcel p = inStock(c.str("waybillCode"), c.str("expressId"));
        for (Data.Parcel q : data.parcels) {
            if (q != p && q.waybillStatus == IN && pickCode.equals(q.pickCode)) {
                throw new Refuse(StubServer.REFUSED, "取件码" + pickCode + "已被运单" + q.waybillCode + "占用");
            }
        }
        String from = p.shelfCode;
        p.shelfCode = shelf;
        p.pickCode = pickCode;
        p.updateTime = Data.now();
        server.log("moved " + p.waybillCode + " from shelf " + from + " to " + shelf);
        if (!shelf.equals(from)) notice(p, MOVE, data.template("WAREHOUSING"));
        c.msg = "移库成功";
        return Ops.obj("leftStock", new ArrayList<>());
    }

    // A notice of this type to the parcel's customer, sent by SMS when the station can send it.
    private Data.Notice notice(Data.Parcel p, int type, String template) {
        Data.Notice n = data.newNotice(p, template, 0);
        n.noticeType = type;
        String refusal = smsRefusal(n.phoneNumber, n.messageNum);
        if (refusal != null || n.noticeMsg == null) {
            n.noticeStatus = -1;
            n.remarks = refusal != null ? refusal : "没有通知模板";
        } else {
            n.noticeStatus = 1;
            data.store.smsBalance -= n.messageNum;
            server.sms(n.phoneNumber, n.noticeMsg);
        }
        p.messageSendStatus = n.noticeStatus;
        return n;
    }

    private String smsRefusal(String phone, int messages) {
        if (phone == null || !phone.matches("1[3-9]\\d{9}")) return "手机号无效";
        for (Data.Customer cu : data.customers) {
            if (phone.equals(cu.customerPhone) && cu.customerType == 1) return "客户要求电话通知";
        }
        if (data.store.smsBalance < messages) return "短信余额不足";
        return null;
    }

    // Reminds the customers of in-stock parcels to pick them up (AGAIN_PICK_UP template); refused
    // as a whole when one of them is no longer in stock.
    private Object remind(Call c) {
        List<Data.Parcel> parcels = new ArrayList<>();
        for (Object[] item : named(c)) {
            Data.Parcel p = (Data.Parcel) item[1];
            if (p == null || p.waybillStatus != IN) {
                String waybill = str((JsonObject) item[0], "waybillCode");
                throw new Refuse(StubServer.REFUSED, "运单" + waybill + state(p) + "，无法催取");
            }
            parcels.add(p);
        }
        int sent = 0;
        for (Data.Parcel p : parcels) {
            if (notice(p, REMIND, data.template("AGAIN_PICK_UP")).noticeStatus == 1) sent++;
        }
        c.msg = sent == parcels.size() ? "催取成功" : "已催取" + sent + "件，" + (parcels.size() - sent) + "件通知失败";
        return null;
    }

    // ---- lists ----




    // Parcels still in stock that came in within the range (expressId "0" or none = all brands),
    // oldest first, in pages.
    private Object overdue(Call c) {
        String brand = c.str("expressId");
        if ("0".equals(brand)) brand = null;
        LocalDateTime from = Ops.bound(c.str("begin"), false), to = Ops.bound(c.str("end"), true);
        List<Data.Parcel> rows = new ArrayList<>();
        for (Data.Parcel p : data.parcels) {
            if (p.waybillStatus == IN && (brand == null || brand.equals(p.expressId)) && Ops.within(p.createTime, from, to)) {
                rows.add(p);
            }
        }
        rows.sort(Comparator.comparing((Data.Parcel p) -> p.createTime).thenComparing(p -> Long.valueOf(p.stockId)));
        return Ops.page(rows, c.num("pageNum", 1), c.num("pageSize", 10));
    }
}
