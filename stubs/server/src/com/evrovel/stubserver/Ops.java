// Stand-in for the app's back-end server: the operations, one handler per tag.
package com.evrovel.stubserver;

import com.evrovel.stubserver.StubServer.Call;
import com.evrovel.stubserver.StubServer.Refuse;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class Ops {
    private static final long CODE_MINUTES = 5;

    private final StubServer server;
    private final Data data;
    // phone -> {code, expiry millis}
    private final Map<String, Object[]> smsCodes = new ConcurrentHashMap<>();

    private Ops(StubServer server) {
        this.server = server;
        this.data = server.data;
    }

    static void register(StubServer s) {
        Ops o = new Ops(s);
        s.register("FZ_LOGIN_SMS_CODE", true, o::loginCode);
        s.register("FZ_LOGIN", true, o::login);
        s.register("FZ_APP_VERSION", true, o::version);
        s.register("FZ_HOME_DATA", false, o::homeData);
        s.register("FZ_NOTICE_SUMMARY", false, o::noticeSummary);
        s.register("FZ_USER_INFO", false, o::userInfo);
        s.register("FZ_USER_ACCOUNT_INFO", false, o::accountInfo);
        s.register("FZ_CONFIG_LIST", false, c -> o.data.settings);
        s.register("FZ_CUSTOMER_RULE", false, o::blockRules);
        s.register("FZ_EXPRESS_LIST", false, c -> o.companies(false));
        s.register("FZ_MY_EXPRESS_LIST", false, c -> o.companies(true));
        s.register("FZ_CUSTOMER_SYNC", false, o::customerSync);
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    // One page (pageNum from 1) of the rows as {pageNum, total, hasNextPage, list}.
    static Map<String, Object> page(List<?> rows, int pageNum, int pageSize) {
        int from = Math.min(rows.size(), Math.max(0, (pageNum - 1) * pageSize));
        int to = Math.min(rows.size(), from + Math.max(1, pageSize));
        return obj("pageNum", pageNum, "total", rows.size(), "hasNextPage", to < rows.size(),
                "list", new ArrayList<>(rows.subList(from, to)));
    }

    // A day "yyyy-MM-dd" (its start, or its end) or a time "yyyy-MM-dd HH:mm:ss"; null or empty = no limit.
    static LocalDateTime bound(String s, boolean end) {
        if (s == null || s.isEmpty()) return null;
        try {
            if (s.length() == 10) {
                LocalDate d = LocalDate.parse(s);
                return end ? d.plusDays(1).atStartOfDay().minusNanos(1) : d.atStartOfDay();
            }
            return Data.time(s);
        } catch (java.time.format.DateTimeParseException e) {
            throw new Refuse(StubServer.REFUSED, "时间格式错误: " + s);
        }
    }

    static boolean within(String time, LocalDateTime from, LocalDateTime to) {
        if (time == null) return false;
        LocalDateTime t = Data.time(time);
        return (from == null || !t.isBefore(from)) && (to == null || !t.isAfter(to));
    }

    // ---- login ----

    private Data.Employee byPhone(String phone) {
        for (Data.Employee e : data.employees) {
            if (e.empPhone.equals(phone)) return e;
        }
        return null;
    }

    private Object loginCode(Call c) {
        String phone = c.str("phone");
        if (phone == null || byPhone(phone) == null) {
            throw new Refuse(StubServer.REFUSED, "该手机号未注册");
        }
        String code = String.format("%06d", server.random.nextInt(1000000));
        smsCodes.put(phone, new Object[]{code, System.currentTimeMillis() + CODE_MINUTES * 60000});
        server.sms(phone, "【驿站】您的登录验证码为" + code + "，" + CODE_MINUTES + "分钟内有效，请勿泄露。");
        c.msg = "发送成功";
        return null;
    }

    private Object login(Call c) {
        Data.Employee emp;
        if (c.num("mode", -1) == 0) {
            String phone = c.str("phone");
            emp = phone == null ? null : byPhone(phone);
            Object[] sent = phone == null ? null : smsCodes.get(phone);
            if (emp == null || sent == null || !sent[0].equals(c.str("code"))) {
                throw new Refuse(StubServer.REFUSED, "验证码错误");
            }
            if (System.currentTimeMillis() > (Long) sent[1]) {
                smsCodes.remove(phone);
                throw new Refuse(StubServer.REFUSED, "验证码已过期");
            }
            smsCodes.remove(phone);
        } else if (c.num("mode", -1) == 1) {
            String account = c.str("account");
            emp = null;
            for (Data.Employee e : data.employees) {
                if (e.account.equals(account) || e.empPhone.equals(account)) emp = e;
            }
            if (emp == null || !emp.password.equals(c.str("pass"))) {
                throw new Refuse(StubServer.REFUSED, "账号或密码错误");
            }
        } else {
            throw new Refuse(StubServer.REFUSED, "登录方式错误");
        }
        String token = server.newToken();
        server.sessions.put(token, emp.empId);
        Data.Store s = data.store;
        Map<String, Object> info = obj("empId", String.valueOf(emp.empId), "empPhone", emp.empPhone,
                "storeId", String.valueOf(s.storeId), "province", s.storeProvince, "city", s.storeCity, "county", s.storeCounty);
        c.msg = "登录成功";
        return obj("empToken", token, "empInfo", info, "province", s.storeProvince, "city", s.storeCity, "county", s.storeCounty);
    }

    // ---- version ----

    // Dotted versions compared part by part as numbers.
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private Object version(Call c) {
        Data.Version v = data.version;
        String name = c.str("versionName");
        boolean newer;
        boolean force = false;
        if (name != null) {
            newer = compareVersions(v.versionName, name) > 0;
            force = newer && v.forceBelow != null && compareVersions(name, v.forceBelow) < 0;
        } else {
            newer = v.versionCode > c.num("versionCode", Integer.MAX_VALUE);
        }
        return obj("update", newer, "force", force, "versionName", v.versionName, "versionContent", v.versionContent,
                "filePath", newer ? c.baseUrl + "download/" + server.apkName() : null);
    }

    // ---- home tab ----

    private static boolean isToday(String time) {
        return time != null && Data.time(time).toLocalDate().equals(LocalDate.now());
    }

    private int overdueHours() {
        String h = data.sysConf("CH_FZ");
        return h != null && h.matches("\\d+") ? Integer.parseInt(h) : 72;
    }

    // Today's inbound and outbound scans, parcels in stock, and in-stock parcels older than the overdue time (SYS_CONF CH_FZ hours).
    private Object homeData(Call c) {
        int in = 0, out = 0, stock = 0, stay = 0;
        LocalDateTime overdue = LocalDateTime.now().minusHours(overdueHours());
        for (Data.Parcel p : data.parcels) {
            if (isToday(p.createTime)) in++;
            if (p.waybillStatus == StockOps.OUT && isToday(p.pickTime)) out++;
            if (p.waybillStatus == StockOps.IN) {
                stock++;
                if (Data.time(p.createTime).isBefore(overdue)) stay++;
            }
        }
        return obj("inStockScan", in, "outStockScan", out, "inStockCount", stock, "stayStockCount", stay);
    }

    // Today's notices by status, the parcels whose push to the courier failed, and the SMS balance
    // (messageNum: the home tab shows it as the SMS left).
    private Object noticeSummary(Call c) {
        int all = 0, failed = 0, none = 0, pushFail = 0;
        for (Data.Notice n : data.notices) {
            if (!isToday(n.createTime)) continue;
            all++;
            if (n.noticeStatus == -1) failed++;
            else if (n.noticeStatus != 1) none++;
        }
        for (Data.Parcel p : data.parcels) {
            if ((p.inSyncStatus == -1 || p.outSyncStatus == -1) && p.waybillStatus != -2) pushFail++;
        }
        return obj("pushFailNum", pushFail, "noticeFailNum", failed, "noticeNoNum", none, "messageNum", data.store.smsBalance,
                "allNoticeNum", all);
    }

    private Object userInfo(Call c) {
        return obj("empName", c.emp.empName, "storeName", data.store.storeName, "storeAddress", data.store.storeAddress);
    }

    // SMS balance; the partner accounts' balance; cloud waybills left (prepaid balance / unit price).
    private Object accountInfo(Call c) {
        BigDecimal balance = BigDecimal.ZERO;
        long yun = 0;
        for (Data.Partner p : data.partners) {
            balance = balance.add(Data.dec(p.expressBalance));
            BigDecimal price = Data.dec(p.unitPrice);
            if (price.signum() > 0 && Data.dec(p.accountBalance).signum() > 0) {
                yun += Data.dec(p.accountBalance).divide(price, 0, RoundingMode.FLOOR).longValue();
            }
        }
        return obj("expressBalance", balance.setScale(2, RoundingMode.HALF_UP).toPlainString(),
                "shortMsgResidue", String.valueOf(data.store.smsBalance), "yunResidue", String.valueOf(yun));
    }

    // ---- configuration sync ----

    // The customers' phone rules (type 0 allow, 1 phone notice, 2 restricted, 3 forbidden).
    private Object blockRules(Call c) {
        List<Object> list = new ArrayList<>();
        for (Data.Customer cu : data.customers) {
            if (cu.customerPhone != null && !cu.customerPhone.isEmpty()) {
                list.add(obj("customerPhone", cu.customerPhone, "customerType", cu.customerType));
            }
        }
        return obj("list", list);
    }

    // All brands, or only the station's partners; a partner carries its account values.
    private List<Object> companies(boolean mine) {
        List<Object> list = new ArrayList<>();
        for (Data.Company co : data.companies) {
            Data.Partner p = data.partner(co.expressId);
            if (mine && p == null) continue;
            if (p == null) p = new Data.Partner();
            list.add(obj("expressId", co.expressId, "expressName", co.expressName, "expressCode", co.expressCode,
                    "expressShortName", co.expressShortName, "expressIcon", co.expressIcon, "billRule", co.billRule,
                    "payType", p.payType, "expressBalance", p.expressBalance, "accountBalance", p.accountBalance,
                    "closeBalance", p.closeBalance, "alertBalance", p.alertBalance, "unitPrice", p.unitPrice));
        }
        return list;
    }

    // Customers changed after the cursor, oldest first, one page at a time; rows sharing the last
    // row's time stay on the same page, since the app's next cursor is that time. Empty = done.
    private Object customerSync(Call c) {
        String since = c.str("since") == null ? "" : c.str("since");
        List<Data.Customer> rows = new ArrayList<>();
        for (Data.Customer cu : data.customers) {
            if (cu.updateTime.compareTo(since) > 0) rows.add(cu);
        }
        rows.sort(Comparator.comparing((Data.Customer cu) -> cu.updateTime).thenComparingInt(cu -> cu.customerId));
        List<Object> page = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            Data.Customer cu = rows.get(i);
            if (i >= data.customerPageSize && !cu.updateTime.equals(rows.get(i - 1).updateTime)) break;
            page.add(obj("customerId", String.valueOf(cu.customerId), "updateTime", cu.updateTime,
                    "customerPhone", cu.customerPhone, "customerTelphone", cu.customerTelphone));
        }
        return page;
    }
}
