// Stand-in for the app's back-end server: the operations of administration and payments, one handler per tag.
package com.evrovel.stubserver;

import com.evrovel.stubserver.StubServer.Call;
import com.evrovel.stubserver.StubServer.Refuse;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

class AdminOps {
    private static final long CODE_MINUTES = 5;
    private static final String MOBILE = "^1[3-9]\\d{9}$";
    private static final String HH_MM = "^([01]\\d|2[0-3]):[0-5]\\d$";
    private static final int REFUSED = StubServer.REFUSED;

    private final StubServer server;
    private final Data data;
    // phone -> {code, expiry millis} of the codes sent for changing the bound phone
    private final Map<String, Object[]> phoneCodes = new ConcurrentHashMap<>();
    private int lastTrade;

    private AdminOps(StubServer server) {
        this.server = server;
        this.data = server.data;
    }

    static void register(StubServer s) {
        AdminOps o = new AdminOps(s);
        s.register("changePass", false, o::changePass);
        s.register("getVerifyCode", true, o::phoneCode);
        s.register("changePhone", false, o::changePhone);
        s.register("FZ_CUSTOMER_LIST", false, o::customerList);
        s.register("FZ_CUSTOMER_ADD", false, o::addCustomer);
        s.register("editCustomerPartener", false, o::editCustomer);
        s.register("FZ_CUSTOMER_DELETE", false, o::deleteCustomer);
        s.register("FZ_EMP_LIST", false, o::employeeList);
        s.register("getUserInfo", false, o::employeeInfo);
        s.register("addNewEmployee", false, o::addEmployee);
        s.register("editEmployee", false, o::editEmployee);
        s.register("deleteEmployee", false, o::deleteEmployee);
        s.register("FZ_EXPRESS_ACCOUNT_LIST", false, o::partnerList);
        s.register("addExpressPartener", false, o::addPartner);
        s.register("editExpressPartener", false, o::editPartner);
        s.register("deleteExpressPartener", false, o::deletePartner);
        s.register("FZ_PRODUCT_LIST", false, c -> Ops.obj("list", o.data.products));
        s.register("FZ_EXPRESS_RECHARGE", false, o::partnerRecharge);
        s.register("FZ_MESSAGE_BUY", false, o::buySms);
        s.register("FZ_PAY_QUERY", false, o::payQuery);
        s.register("FZ_FINANCE_LIST", false, o::financeList);
        s.register("FZ_STORE_EDIT", false, o::editStore);
        s.register("FZ_FIELD_INSERT", false, o::addField);
    }

    // ---- helpers ----

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String orNull(String s) {
        return blank(s) ? null : s.trim();
    }


    // A non-negative money amount with at most 2 decimals.
    private static BigDecimal money(String s, String error) {
        try {
            BigDecimal v = new BigDecimal(s.trim());
            if (v.signum() < 0 || v.scale() > 2) throw new Refuse(REFUSED, error);
            return v.setScale(2, RoundingMode.UNNECESSARY);
        } catch (NumberFormatException | NullPointerException e) {
            throw new Refuse(REFUSED, error);
        }
    }

    private Data.Employee byPhone(String phone) {
        for (Data.Employee e : data.employees) {
            if (e.empPhone.equals(phone)) return e;
        }
        return null;
    }

    // ---- own account ----

    private Object changePass(Call c) {
        String pass = c.str("newPass");
        if (pass == null || pass.length() < 6) {
            throw new Refuse(REFUSED, "密码不能少于6位");
        }
        c.emp.password = pass;
        return null;
    }

    // A code for binding a new phone, sent by SMS to that phone.
    private Object phoneCode(Call c) {
        String phone = c.str("phone");
        if (phone == null || !phone.matches(MOBILE)) {
            throw new Refuse(REFUSED, "手机号格式错误");
        }
        if (byPhone(phone) != null) {
            throw new Refuse(REFUSED, "该手机号已被绑定");
        }
        String code = String.format("%06d", server.random.nextInt(1000000));
        phoneCodes.put(phone, new Object[]{code, System.currentTimeMillis() + CODE_MINUTES * 60000});
        server.sms(phone, "【驿站】您正在更换绑定手机号，验证码为" + code + "，" + CODE_MINUTES + "分钟内有效，请勿泄露。");
        c.msg = "发送成功";
        return null;
    }

    private Object changePhone(Call c) {
        String phone = c.str("phone");
        Object[] sent = phone == null ? null : phoneCodes.get(phone);
        if (sent == null || !sent[0].equals(c.str("code"))) {
            throw new Refuse(REFUSED, "验证码错误");
        }
        phoneCodes.remove(phone);
        if (System.currentTimeMillis() > (Long) sent[1]) {
            throw new Refuse(REFUSED, "验证码已过期");
        }
        if (byPhone(phone) != null) {
            throw new Refuse(REFUSED, "该手机号已被绑定");
        }
        c.emp.empPhone = phone;
        return null;
    }

    // ---- customers and their block rules (type 0 allow, 1 phone notice, 2 restricted, 3 forbidden) ----

    private static boolean has(String field, String keyword) {
        return field != null && field.contains(keyword);
    }

    private Data.Customer customer(int id) {
        for (Data.Customer cu : data.customers) {
            if (cu.customerId == id) return cu;
        }
        throw new Refuse(REFUSED, "客户不存在");
    }

    private Data.Customer customerByPhone(String phone) {
        for (Data.Customer cu : data.customers) {
            if (phone.equals(cu.customerPhone)) return cu;
        }
        return null;
    }

    // Customers whose phone, landline or name holds the keyword (all without one), newest first.
    private Object customerList(Call c) {
        String keyword = orNull(c.str("keyword"));
        List<Data.Customer> rows = new ArrayList<>();
        for (Data.Customer cu : data.customers) {
            if (keyword == null || has(cu.customerPhone, keyword) || has(cu.customerTelphone, keyword)
                    || has(cu.customerName, keyword)) {
                rows.add(0, cu);
            }
        }
        return Ops.page(rows, c.num("pageNum", 1), c.num("pageSize", 10));
    }

    private static int customerType(Call c, String key) {
        int type = c.num(key, -1);
        if (type < 0 || type > 3) {
            throw new Refuse(REFUSED, "请选择客户类型");
        }
        return type;
    }

    private String landline(Call c) {
        String landline = orNull(c.str("landline"));
        String rule = data.sysConf("GU_HUA");
        if (landline != null && rule != null && !landline.matches(rule)) {
            throw new Refuse(REFUSED, "座机号格式错误");
        }
        return landline;
    }

    private static String[] tags(String tags) {
        List<String> list = new ArrayList<>();
        for (String t : Data.nz(tags).split("\\|")) {
            if (!t.trim().isEmpty()) list.add(t.trim());
        }
        return list.toArray(new String[0]);
    }

    private Data.Customer newCustomer(String phone) {
        Data.Customer cu = new Data.Customer();
        for (Data.Customer other : data.customers) {
            cu.customerId = Math.max(cu.customerId, other.customerId);
        }
        cu.customerId++;
        cu.customerPhone = phone;
        cu.customerTagList = new String[0];
        data.customers.add(cu);
        return cu;
    }

    // One customer with its details, or ("phones") several numbers separated by commas, which all
    // get the type; numbers already known keep their details and take the new type.
    private Object addCustomer(Call c) {
        int type = customerType(c, "type");
        if (c.body.has("phones")) {
            List<String> phones = new ArrayList<>();
            for (String p : Data.nz(c.str("phones")).split(",")) {
                p = p.trim();
                if (p.isEmpty() || phones.contains(p)) continue;
                if (!p.matches(MOBILE)) {
                    throw new Refuse(REFUSED, "号码格式错误：" + p);
                }
                phones.add(p);
            }
            if (phones.isEmpty()) {
                throw new Refuse(REFUSED, "请输入号码");
            }
            int added = 0;
            for (String p : phones) {
                Data.Customer cu = customerByPhone(p);
                if (cu == null) {
                    cu = newCustomer(p);
                    added++;
                }
                cu.customerType = type;
                cu.updateTime = Data.now();
            }
            c.msg = "新增" + added + "个，更新" + (phones.size() - added) + "个";
            return null;
        }
        String phone = c.str("phone");
        if (phone == null || !phone.matches(MOBILE)) {
            throw new Refuse(REFUSED, "手机号格式错误");
        }
        if (customerByPhone(phone) != null) {
            throw new Refuse(REFUSED, "该客户已存在");
        }
        String landline = landline(c);
        Data.Customer cu = newCustomer(phone);
        cu.customerName = orNull(c.str("name"));
        cu.customerTelphone = landline;
        cu.customerRemark = orNull(c.str("remark"));
        cu.customerType = type;
        cu.customerTagList = tags(c.str("tags"));
        cu.updateTime = Data.now();
        return null;
    }

    private Object editCustomer(Call c) {
        Data.Customer cu = customer(c.num("customerId", -1));
        int type = customerType(c, "customerType");
        String landline = landline(c);
        cu.customerName = orNull(c.str("name"));
        cu.customerRemark = orNull(c.str("remark"));
        cu.customerTelphone = landline;
        cu.customerType = type;
        cu.customerTagList = tags(c.str("tags"));
        cu.updateTime = Data.now();
        return null;
    }

    private Object deleteCustomer(Call c) {
        data.customers.remove(customer(c.num("customerId", -1)));
        return null;
    }

    // ---- employees (role 1 and 2 the two posts, 3 both) ----

    private Data.Employee employee(Call c) {
        Data.Employee e = data.employee(c.num("empId", -1));
        if (e == null) {
            throw new Refuse(REFUSED, "员工不存在");
        }
        return e;
    }

    private Object employeeList(Call c) {
        List<Object> rows = new ArrayList<>();
        for (Data.Employee e : data.employees) {
            rows.add(Ops.obj("empId", e.empId, "empName", e.empName, "empPhone", e.empPhone, "isAdmin", e.isAdmin));
        }
        return Ops.page(rows, c.num("pageNum", 1), c.num("pageSize", 10));
    }

    private Object employeeInfo(Call c) {
        Data.Employee e = employee(c);
        return Ops.obj("empName", e.empName, "empPhone", e.empPhone, "isAdmin", e.isAdmin);
    }

    // Name, a phone no other employee has, and the post; self is the employee being edited.
    private void checkEmployee(Call c, Data.Employee self) {
        if (blank(c.str("name"))) {
            throw new Refuse(REFUSED, "请输入员工姓名");
        }
        String phone = c.str("phone");
        if (phone == null || !phone.matches(MOBILE)) {
            throw new Refuse(REFUSED, "手机号格式错误");
        }
        Data.Employee other = byPhone(phone);
        if (other != null && other != self) {
            throw new Refuse(REFUSED, "该手机号已是本站员工");
        }
        int role = c.num("role", 0);
        if (role < 1 || role > 3) {
            throw new Refuse(REFUSED, "请选择员工岗位");
        }
    }

    // A new employee logs in with the phone as account and the password given here.
    private Object addEmployee(Call c) {
        checkEmployee(c, null);
        String password = c.str("password");
        if (password == null || password.length() < 6) {
            throw new Refuse(REFUSED, "密码不能少于6位");
        }
        Data.Employee e = new Data.Employee();
        for (Data.Employee other : data.employees) {
            e.empId = Math.max(e.empId, other.empId);
        }
        e.empId++;
        e.empName = c.str("name").trim();
        e.empPhone = c.str("phone");
        e.account = e.empPhone;
        e.password = password;
        e.role = c.num("role", 0);
        data.employees.add(e);
        return null;
    }

    private Object editEmployee(Call c) {
        Data.Employee e = employee(c);
        checkEmployee(c, e);
        e.empName = c.str("name").trim();
        e.empPhone = c.str("phone");
        e.role = c.num("role", 0);
        return null;
    }

    // Removes the employee and ends its sessions; the station's admin stays.
    private Object deleteEmployee(Call c) {
        Data.Employee e = employee(c);
        if (e.isAdmin) {
            throw new Refuse(REFUSED, "不能删除管理员");
        }
        data.employees.remove(e);
        server.sessions.values().removeIf(id -> id == e.empId);
        return null;
    }

    // ---- partner couriers (payType 1 monthly, 2 prepaid, 3 cash) ----

    private Data.Partner partner(String accountId) {
        for (Data.Partner p : data.partners) {
            if (String.valueOf(p.accountId).equals(accountId)) return p;
        }
        throw new Refuse(REFUSED, "合作快递不存在");
    }

    private static long millis(String time) {
        return time == null ? 0 : Data.time(time).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private Object partnerList(Call c) {
        List<Object> list = new ArrayList<>();
        for (Data.Partner p : data.partners) {
            Data.Company co = data.company(p.expressId);
            list.add(Ops.obj("accountId", p.accountId, "storeId", data.store.storeId, "expressId", Integer.valueOf(p.expressId),
                    "expressName", co == null ? null : co.expressName, "expressIcon", co == null ? null : co.expressIcon,
                    "expressStatus", p.expressStatus, "expressContactName", p.contactName, "expressContactPhone", p.contactPhone,
                    "payType", p.payType, "accountBalance", p.accountBalance, "closeBalance", p.closeBalance,
                    "alertBalance", Data.dec(p.alertBalance), "unitPrice", Data.dec(p.unitPrice), "createTime", millis(p.createTime)));
        }
        return list;
    }

    // Contact, pay type, fee and alert balance of the form, checked and put on the account.
    private static void fillPartner(Call c, Data.Partner p) {
        int payType = c.num("payType", -1);
        if (payType < 1 || payType > 3) {
            throw new Refuse(REFUSED, "请选择付款方式");
        }
        String unitPrice = c.str("unitPrice");
        if (blank(unitPrice)) {
            throw new Refuse(REFUSED, "派费不能为空");
        }
        BigDecimal fee = money(unitPrice, "派费格式错误");
        BigDecimal alert = blank(c.str("alertBalance")) ? money("0", "") : money(c.str("alertBalance"), "预警余额格式错误");
        String phone = orNull(c.str("contactPhone"));
        if (phone != null && !phone.matches(MOBILE)) {
            throw new Refuse(REFUSED, "联系电话格式错误");
        }
        p.payType = payType;
        p.unitPrice = fee.toPlainString();
        p.alertBalance = alert.toPlainString();
        p.contactName = orNull(c.str("contactName"));
        p.contactPhone = phone;
    }

    private Object addPartner(Call c) {
        String expressId = String.valueOf(c.num("expressId", -1));
        if (data.company(expressId) == null) {
            throw new Refuse(REFUSED, "请选择快递公司");
        }
        if (data.partner(expressId) != null) {
            throw new Refuse(REFUSED, "该快递公司已是合作快递");
        }
        Data.Partner p = new Data.Partner();
        fillPartner(c, p);
        for (Data.Partner other : data.partners) {
            p.accountId = Math.max(p.accountId, other.accountId);
        }
        p.accountId++;
        p.expressId = expressId;
        p.createTime = Data.now();
        data.partners.add(p);
        return null;
    }

    private Object editPartner(Call c) {
        fillPartner(c, partner(c.str("accountId")));
        return null;
    }

    private Object deletePartner(Call c) {
        data.partners.remove(partner(c.str("accountId")));
        return null;
    }

    // ---- payments: orders are paid outside (Alipay, WeChat), then confirmed by the pay query ----

    private static final DateTimeFormatter TRADE_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    // A new unpaid order: payType 1 (Alipay in the app) answers the order string for the SDK,
    // 2 (WeChat QR) and 3 (Alipay QR) the trade number and the QR image to scan.
    private Object newOrder(Call c, String kind, String accountId, BigDecimal amount, int productNumber, String subject) {
        int payType = c.num("payType", 3);
        if (payType < 1 || payType > 3) {
            throw new Refuse(REFUSED, "请选择支付方式");
        }
        Data.Order o = new Data.Order();
        o.tradeNo = "FZ" + LocalDateTime.now().format(TRADE_TIME) + String.format("%04d", ++lastTrade);
        o.kind = kind;
        o.accountId = accountId;
        o.amount = amount;
        o.productNumber = productNumber;
        o.payType = payType;
        o.createTime = Data.now();
        data.orders.add(o);
        c.msg = "下单成功";
        if (payType == 1) {
            // The order string carries no sign or sign_type, and its trade fields stand as
            // top-level parameters rather than inside biz_content. Alipay's app SDK expects a
            // signed string with those fields in biz_content, so this string imitates only the
            // shape of a real order.
            return "app_id=fengzhan-station&method=alipay.trade.app.pay&charset=utf-8&out_trade_no=" + o.tradeNo
                    + "&total_amount=" + amount.toPlainString() + "&subject=" + enc(subject);
        }
        String payUrl = c.baseUrl + "pay?tradeNo=" + o.tradeNo;
        return Ops.obj("tradeNo", o.tradeNo, "qrCode", c.baseUrl + "createQRCode?width=300&height=300&data=" + enc(payUrl));
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object partnerRecharge(Call c) {
        Data.Partner p = partner(c.str("accountId"));
        String amount = c.str("amount");
        BigDecimal value = blank(amount) ? BigDecimal.ZERO : money(amount, "请输入正确的充值金额");
        if (value.signum() <= 0) {
            throw new Refuse(REFUSED, "请输入正确的充值金额");
        }
        Data.Company co = data.company(p.expressId);
        return newOrder(c, "express", String.valueOf(p.accountId), value, 0,
                (co == null ? "" : co.expressName) + "账户充值");
    }

    private Object buySms(Call c) {
        Data.Product product = null;
        for (Data.Product p : data.products) {
            if (p.productId == c.num("productId", -1)) product = p;
        }
        int count = c.num("count", 1);
        if (product == null || count < 1) {
            throw new Refuse(REFUSED, "请选择套餐");
        }
        BigDecimal amount = BigDecimal.valueOf(product.productPrice).multiply(BigDecimal.valueOf(count)).setScale(2, RoundingMode.HALF_UP);
        return newOrder(c, "sms", null, amount, product.productNumber * count, "短信套餐" + product.productNumber * count + "条");
    }

    // "未支付" until the order is paid; the first query after payment credits the order.
    private Object payQuery(Call c) {
        Data.Order order = null;
        for (Data.Order o : data.orders) {
            if (o.tradeNo.equals(c.str("tradeNo"))) order = o;
        }
        if (order == null) {
            throw new Refuse(REFUSED, "订单不存在");
        }
        if (!order.paid) {
            throw new Refuse(REFUSED, "未支付");
        }
        if (!order.credited) {
            credit(order);
        }
        c.msg = "支付成功";
        return null;
    }

    // SMS credit for a purchase, the balance for a top-up, and the finance record of either.
    private void credit(Data.Order o) {
        o.credited = true;
        Data.Finance f = new Data.Finance();
        f.createTime = Data.now();
        f.financeAmount = o.amount.toPlainString();
        String channel = o.payType == 2 ? "微信" : "支付宝";
        if ("sms".equals(o.kind)) {
            data.store.smsBalance += o.productNumber;
            f.type = 4;
            f.financeRemark = "购买短信套餐" + o.productNumber + "条";
        } else {
            for (Data.Partner p : data.partners) {
                if (String.valueOf(p.accountId).equals(o.accountId)) {
                    p.accountBalance = Data.dec(p.accountBalance).add(o.amount).toPlainString();
                }
            }
            f.type = 2;
            f.accountId = o.accountId;
            f.financeRemark = channel + "扫码充值";
        }
        data.finance.add(f);
    }

    // Records of one type (2 top-ups of accountId, 4 SMS purchases) between the dates (yyyy-MM-dd), newest first.
    private Object financeList(Call c) {
        int type = c.num("type", 2);
        String begin = Data.nz(c.str("begin")), end = Data.nz(c.str("end"));
        List<Data.Finance> rows = new ArrayList<>();
        for (Data.Finance f : data.finance) {
            String day = f.createTime.substring(0, 10);
            if (f.type == type && (type != 2 || Objects.equals(f.accountId, c.str("accountId")))
                    && day.compareTo(begin) >= 0 && (end.isEmpty() || day.compareTo(end) <= 0)) {
                rows.add(f);
            }
        }
        rows.sort(Comparator.comparing((Data.Finance f) -> f.createTime).reversed());
        List<Object> list = new ArrayList<>();
        for (Data.Finance f : rows) {
            list.add(Ops.obj("createTime", f.createTime, "financeAmount", f.financeAmount, "financeRemark", f.financeRemark));
        }
        return Ops.page(list, c.num("pageNum", 1), c.num("pageSize", 10));
    }

    // ---- the store's pickup details and sites ----

    private static void checkSite(Call c) {
        if (blank(c.str("pickAddress"))) {
            throw new Refuse(REFUSED, "请输入取件地址");
        }
        String phone = c.str("phone");
        if (phone == null || !phone.matches(MOBILE)) {
            throw new Refuse(REFUSED, "电话格式错误");
        }
        String start = Data.nz(c.str("start")), end = Data.nz(c.str("end"));
        if (!start.matches(HH_MM) || !end.matches(HH_MM) || start.compareTo(end) >= 0) {
            throw new Refuse(REFUSED, "营业时间有误");
        }
    }

    private Object editStore(Call c) {
        checkSite(c);
        Data.Store s = data.store;
        s.storePickAddress = c.str("pickAddress").trim();
        s.storeCustomerPhone = c.str("phone");
        s.businessBegin = c.str("start");
        s.businessEnd = c.str("end");
        return null;
    }

    private Object addField(Call c) {
        checkSite(c);
        Data.Field f = new Data.Field();
        for (Data.Field other : data.fields) {
            f.fieldId = Math.max(f.fieldId, other.fieldId);
        }
        f.fieldId++;
        f.fieldDetail = c.str("pickAddress").trim();
        f.fieldPhone = c.str("phone");
        f.fieldStart = c.str("start");
        f.fieldEnd = c.str("end");
        data.fields.add(f);
        return null;
    }

    // ---- /createQRCode: a PNG of the QR code of "data" (query or form), "width" x "height" pixels ----

    static void serveQRCode(StubServer server, HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), params);
        if ("POST".equals(ex.getRequestMethod())) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) {
                    body.write(buf, 0, n);
                }
            }
            form(new String(body.toByteArray(), StandardCharsets.UTF_8), params);
        }
        String text = params.get("data");
        server.log(ex.getRequestMethod() + " /createQRCode data=" + text);
        byte[] png = null;
        try {
            int width = Math.max(50, Math.min(1000, Integer.parseInt(params.getOrDefault("width", "300"))));
            int height = Math.max(50, Math.min(1000, Integer.parseInt(params.getOrDefault("height", "300"))));
            if (text != null && !text.isEmpty()) {
                png = qrPng(text, width, height);
            }
        } catch (NumberFormatException | WriterException e) {
            png = null;
        }
        if (png == null) {
            ex.sendResponseHeaders(400, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(png);
        }
    }

    private static void form(String s, Map<String, String> into) throws IOException {
        if (s == null) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            into.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                    URLDecoder.decode(i < 0 ? "" : pair.substring(i + 1), "UTF-8"));
        }
    }

    static byte[] qrPng(String text, int width, int height) throws WriterException, IOException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
