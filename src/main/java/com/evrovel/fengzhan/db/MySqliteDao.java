/*
 * Keeps all local storage behind one lazily created MySqliteOpenHelper. Per-user rows are written
 * and filtered with the user id read through SPUtils on each call, so once the stored user
 * changes, the same methods see only that user's rows without reopening anything. Each list write
 * runs in one transaction, so a failure partway leaves none of the list stored, and the single-row
 * methods it calls run inside that transaction. localEs fills confirmPhone, which callers read
 * with getConfirmPhone and may overwrite with setConfirmPhone.
 */
package com.evrovel.fengzhan.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.BlockRule;
import com.evrovel.fengzhan.bean.Company;
import com.evrovel.fengzhan.bean.Customer;
import com.evrovel.fengzhan.bean.PhoneResponse;
import com.evrovel.fengzhan.bean.Stock;
import com.evrovel.fengzhan.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Local tables of MySqliteOpenHelper. Block rules, customers, staged stocks (stockTable) and
 * waiting stocks (waitTable) belong to the logged-in user (SP "currentUser"); the two company
 * tables are shared.
 */
public class MySqliteDao {
    private static MySqliteDao instance;
    private final MySqliteOpenHelper helper;
    // Phone completed from local customers by the last localEs; the inbound screens ask the user
    // to confirm it.
    private volatile String confirmPhone = "";

    private MySqliteDao() {
        helper = new MySqliteOpenHelper(FzApplication.getInstance());
    }

    /**
     * Synchronized, so two first calls at the same moment cannot create two instances, each with
     * its own helper.
     */
    public static synchronized MySqliteDao getInstance() {
        if (instance == null) {
            instance = new MySqliteDao();
        }
        return instance;
    }

    /**
     * Read on every call rather than cached; if the key is missing, the empty string is used as
     * the user id.
     */
    private String user() {
        return (String) SPUtils.get(FzApplication.getInstance(), "currentUser", "");
    }

    // ---- block rules ----

    public void clearBlockRule() {
        // Removes only the current user's rules; other users' rows stay.
        helper.getWritableDatabase().delete("blockrule", "user_id=?", new String[]{user()});
    }

    public void addBlockRules(List<BlockRule> rules) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String user = user();
        // One transaction around the inserts: endTransaction commits only after
        // setTransactionSuccessful, so an exception rolls back the whole list.
        db.beginTransaction();
        try {
            for (BlockRule rule : rules) {
                ContentValues values = new ContentValues();
                values.put("type", rule.getCustomerType());
                values.put("phone", rule.getCustomerPhone());
                values.put("user_id", user);
                db.insert("blockrule", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<BlockRule> getBloackRules() {
        List<BlockRule> rules = new ArrayList<>();
        // Columns are read by position, so the select list must keep type first and phone second;
        // try-with-resources closes the cursor.
        try (Cursor c = helper.getReadableDatabase().rawQuery("select type, phone from blockrule where user_id=?",
                new String[]{user()})) {
            while (c.moveToNext()) {
                BlockRule rule = new BlockRule();
                rule.setCustomerType(c.getInt(0));
                rule.setCustomerPhone(c.getString(1));
                rules.add(rule);
            }
        }
        return rules;
    }

    // ---- companies: "company" holds every express brand, "mycompany" the store's partners ----

    public void clearCompany() {
        // Unlike the per-user tables, these clears empty the table for every user.
        helper.getWritableDatabase().delete("company", null, null);
    }

    public void clearMyCompany() {
        helper.getWritableDatabase().delete("mycompany", null, null);
    }

    public void addCompanys(List<Company> companies) {
        addCompanies("company", companies);
    }

    public void addMyCompanys(List<Company> companies) {
        addCompanies("mycompany", companies);
    }

    /**
     * Both tables take the base brand columns; mycompany alone also takes the payment and balance
     * columns, chosen by comparing the table name.
     */
    private void addCompanies(String table, List<Company> companies) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Company company : companies) {
                ContentValues values = new ContentValues();
                values.put("server_id", company.getExpressId());
                values.put("name", company.getExpressName());
                values.put("icon", company.getExpressIcon());
                values.put("shortName", company.getExpressShortName());
                values.put("billRule", company.getBillRule());
                if (table.equals("mycompany")) {
                    values.put("payType", company.getPayType());
                    values.put("unitPrice", company.getUnitPrice());
                    values.put("accountBalance", company.getAccountBalance());
                    values.put("expressAlertBalance", company.getAlertBalance());
                    values.put("closeBalance", company.getCloseBalance());
                    values.put("code", company.getExpressCode());
                }
                db.insert(table, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<Company> getCompanys() {
        return queryCompanies("company", null, null);
    }

    public Company getCompany(String expressId) {
        List<Company> companies = queryCompanies("company", "server_id=?", new String[]{expressId});
        // First match in id order, or null when the id is not stored.
        return companies.isEmpty() ? null : companies.get(0);
    }

    public List<Company> getMyCompanys() {
        return queryCompanies("mycompany", null, null);
    }

    private List<Company> queryCompanies(String table, String selection, String[] args) {
        boolean mine = table.equals("mycompany");
        // The column list follows the table, so the values at indexes 5 to 10 are read only for
        // mycompany. The table name and the selection are joined into the SQL text, while values
        // go in args; rows come back in local id order.
        String columns = "server_id, name, icon, shortName, billRule"
                + (mine ? ", payType, unitPrice, accountBalance, expressAlertBalance, closeBalance, code" : "");
        List<Company> companies = new ArrayList<>();
        try (Cursor c = helper.getReadableDatabase().rawQuery("select " + columns + " from " + table
                + (selection == null ? "" : " where " + selection) + " order by id", args)) {
            while (c.moveToNext()) {
                Company company = new Company();
                company.setExpressId(c.getString(0));
                company.setExpressName(c.getString(1));
                company.setExpressIcon(c.getString(2));
                company.setExpressShortName(c.getString(3));
                company.setBillRule(c.getString(4));
                if (mine) {
                    company.setPayType(c.getInt(5));
                    company.setUnitPrice(c.getString(6));
                    company.setAccountBalance(c.getString(7));
                    company.setAlertBalance(c.getString(8));
                    company.setCloseBalance(c.getString(9));
                    company.setExpressCode(c.getString(10));
                }
                companies.add(company);
            }
        }
        return companies;
    }

    // ---- customers ----

    // Rows arrive in update order; a customer seen again replaces its old row.
    public void addCustomers(List<Customer> customers) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String user = user();
        db.beginTransaction();
        try {
            for (Customer customer : customers) {
                String phone = customer.getCustomerPhone();
                // Deleting the current user's row with the same server id first makes a customer
                // that is sent again replace its old row rather than add a second one.
                db.delete("customers", "server_id=? and user_id=?", new String[]{customer.getCustomerId(), user});
                ContentValues values = new ContentValues();
                values.put("phone", phone);
                values.put("guhua", customer.getCustomerTelphone());
                // Keeps the last four characters, or the whole number when it is shorter:
                // 13812345678 gives 5678 and 123 gives 123; a null phone stores null.
                values.put("endPhone", phone == null ? null : phone.substring(Math.max(0, phone.length() - 4)));
                values.put("server_id", customer.getCustomerId());
                values.put("user_id", user);
                db.insert("customers", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // Phones of the known customers whose number ends with the given last digits.
    public List<String> getCustomers(String tail) {
        // Compares with the stored endPhone exactly, so the tail must be in the form addCustomers
        // stored; distinct drops repeats and the newest rows come first.
        return queryStrings("select distinct phone from customers where endPhone=? and user_id=? order by id desc",
                tail, user());
    }

    // A phone (or landline) not among the known customers.
    public boolean isNewUser(String phone) {
        try (Cursor c = helper.getReadableDatabase().rawQuery(
                "select count(*) from customers where (phone=? or guhua=?) and user_id=?", new String[]{phone, phone, user()})) {
            // A number counts as known when either the mobile or the landline column matches; a
            // count query always returns one row, so the result is true only for a count of zero.
            return c.moveToFirst() && c.getInt(0) == 0;
        }
    }

    /**
     * For a masked phone such as "138****5678", adds the known customers that fit the visible
     * beginning and end to the response's candidate list, and keeps the first such customer as the
     * phone to confirm.
     */
    public void localEs(PhoneResponse response) {
        String masked = response.getExpressPhone();
        if (masked == null || !masked.contains("*")) {
            return;
        }
        // Keeps only digits and asterisks, so '138 **** 5678' becomes '138****5678'.
        masked = masked.replaceAll("[^0-9*]", "");
        // The visible beginning ends at the first asterisk and the end starts after the last one:
        // '138****5678' gives '138' and '5678'.
        String begin = masked.substring(0, masked.indexOf('*'));
        String end = masked.substring(masked.lastIndexOf('*') + 1);
        // A phone made only of asterisks leaves nothing to match on.
        if (begin.isEmpty() && end.isEmpty()) {
            return;
        }
        // The patterns are 'begin%' and '%end'; an empty part becomes '%' and matches any phone,
        // so one visible side alone still narrows the search.
        List<String> found = queryStrings("select distinct phone from customers where phone like ? and phone like ? "
                + "and user_id=? order by id desc", begin + "%", "%" + end, user());
        // Starts from a copy of the server's candidates, or an empty list, and appends local finds
        // not already in it, so the server entries stay at the front.
        List<String> candidates = response.getUserPhone() == null ? new ArrayList<>() : new ArrayList<>(response.getUserPhone());
        for (String phone : found) {
            if (!candidates.contains(phone)) {
                candidates.add(phone);
            }
        }
        response.setUserPhone(candidates);
        // Reset to empty when nothing matched, so a phone found for an earlier waybill is not
        // offered again.
        confirmPhone = found.isEmpty() ? "" : found.get(0);
    }

    public String getConfirmPhone() {
        return confirmPhone;
    }

    public void setConfirmPhone(String phone) {
        confirmPhone = phone;
    }

    // ---- staged stocks of batch inbound (stockTable), keyed by waybill + express id ----

    public void addStock(Stock stock) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String user = user();
        // Deleting the earlier row with the same waybill and express id first keeps one row per
        // parcel when it is scanned again.
        db.delete("stockTable", "danhao=? and company_id=? and user_id=?", new String[]{stock.getWaybillCode(), stock.getExpressId(), user});
        // Waybill, user and scan time are added only here; because stockValues leaves them out,
        // updateStock keeps them unchanged.
        ContentValues values = stockValues(stock);
        values.put("danhao", stock.getWaybillCode());
        values.put("user_id", user);
        values.put("time", stock.getScanTime());
        db.insert("stockTable", null, values);
    }

    // The list is newest first (as shown); it is stored from its end so getStocks gives the same order.
    public void addStocks(List<Stock> stocks) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Example: a shown list [C, B, A] is inserted as A, B, C, so the id-descending query
            // returns C, B, A again.
            for (int i = stocks.size() - 1; i >= 0; i--) {
                addStock(stocks.get(i));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // Found by waybill only, since the edit may have changed the express company.
    public void updateStock(Stock stock) {
        // Every staged row of this user with that waybill is updated, whatever express id it was
        // stored with.
        helper.getWritableDatabase().update("stockTable", stockValues(stock), "danhao=? and user_id=?",
                new String[]{stock.getWaybillCode(), user()});
    }

    private ContentValues stockValues(Stock stock) {
        ContentValues values = new ContentValues();
        values.put("phone", stock.getUserPhone());
        values.put("huojiahao", stock.getShelfCode());
        values.put("qujianma", stock.getPickCode());
        values.put("company_id", stock.getExpressId());
        values.put("company_name", stock.getExpressName());
        values.put("company_icon", stock.getExpressIcon());
        values.put("errorMsg", stock.getErrorMsg());
        return values;
    }

    /**
     * Matches on the stored waybill and express id, so the Stock must carry the express id its row
     * was saved with.
     */
    public void deleteStock(Stock stock) {
        helper.getWritableDatabase().delete("stockTable", "danhao=? and company_id=? and user_id=?",
                new String[]{stock.getWaybillCode(), stock.getExpressId(), user()});
    }

    public void deleteStocks(List<Stock> stocks) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // One transaction for the whole list; a failure leaves every row in place.
        db.beginTransaction();
        try {
            for (Stock stock : stocks) {
                deleteStock(stock);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<Stock> getStocks() {
        List<Stock> stocks = new ArrayList<>();
        try (Cursor c = helper.getReadableDatabase().rawQuery("select phone, danhao, huojiahao, qujianma, company_id, "
                + "company_name, company_icon, errorMsg, time from stockTable where user_id=? order by id desc", new String[]{user()})) {
            while (c.moveToNext()) {
                Stock stock = new Stock();
                stock.setUserPhone(c.getString(0));
                stock.setWaybillCode(c.getString(1));
                stock.setShelfCode(c.getString(2));
                stock.setPickCode(c.getString(3));
                stock.setExpressId(c.getString(4));
                stock.setExpressName(c.getString(5));
                stock.setExpressIcon(c.getString(6));
                stock.setErrorMsg(c.getString(7));
                stock.setScanTime(c.getString(8));
                stocks.add(stock);
            }
        }
        return stocks;
    }

    // ---- waiting stocks (待入库, waitTable): type = customer type (1/2 rule, 4 landline, 5 privacy
    // waybill), status 0 = not yet notified, 1 = marked notified ----

    public void addWaitStock(Stock stock, int customerType) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String user = user();
        // Replaces any earlier row for the same waybill and express id, so a stock that is added
        // again always restarts at status 0.
        db.delete("waitTable", "danhao=? and company_id=? and user_id=?", new String[]{stock.getWaybillCode(), stock.getExpressId(), user});
        ContentValues values = new ContentValues();
        values.put("phone", stock.getUserPhone());
        values.put("danhao", stock.getWaybillCode());
        values.put("qujianma", stock.getPickCode());
        values.put("time", stock.getScanTime());
        values.put("company_id", stock.getExpressId());
        values.put("user_id", user);
        values.put("status", 0);
        values.put("type", customerType);
        values.put("huojia", stock.getShelfCode());
        db.insert("waitTable", null, values);
    }

    public List<Stock> getWaitStocks() {
        List<Stock> stocks = new ArrayList<>();
        // The left join keeps a waiting stock whose express id is missing from the company table;
        // its name and icon then come back null.
        try (Cursor c = helper.getReadableDatabase().rawQuery("select w.phone, w.danhao, w.qujianma, w.time, w.company_id, "
                + "w.status, w.type, w.huojia, c.name, c.icon from waitTable w left join company c on c.server_id=w.company_id "
                + "where w.user_id=? order by w.id desc", new String[]{user()})) {
            while (c.moveToNext()) {
                Stock stock = new Stock();
                stock.setUserPhone(c.getString(0));
                stock.setWaybillCode(c.getString(1));
                stock.setPickCode(c.getString(2));
                stock.setScanTime(c.getString(3));
                stock.setExpressId(c.getString(4));
                stock.setStatus(c.getInt(5));
                stock.setBlockType(c.getInt(6));
                stock.setShelfCode(c.getString(7));
                // The name is set only when the join found one, so otherwise the Stock keeps its
                // own value; the icon is copied even when it is null.
                if (!TextUtils.isEmpty(c.getString(8))) {
                    stock.setExpressName(c.getString(8));
                }
                stock.setExpressIcon(c.getString(9));
                stocks.add(stock);
            }
        }
        return stocks;
    }

    public void updateWaitStockStaus(Stock stock) {
        ContentValues values = new ContentValues();
        values.put("status", stock.getStatus());
        // Only the status column changes; the row is found by waybill, express id and user.
        helper.getWritableDatabase().update("waitTable", values, "danhao=? and company_id=? and user_id=?",
                new String[]{stock.getWaybillCode(), stock.getExpressId(), user()});
    }

    public void deleteWaitStock(Stock stock) {
        helper.getWritableDatabase().delete("waitTable", "danhao=? and company_id=? and user_id=?",
                new String[]{stock.getWaybillCode(), stock.getExpressId(), user()});
    }

    // Waybill codes in the waiting list (its size is the home page's 待入库 count).
    public List<String> getDrkData() {
        return queryStrings("select danhao from waitTable where user_id=?", user());
    }

    private List<String> queryStrings(String sql, String... args) {
        List<String> list = new ArrayList<>();
        // Collects column 0 of every row as a string; try-with-resources closes the cursor even
        // when reading throws.
        try (Cursor c = helper.getReadableDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                list.add(c.getString(0));
            }
        }
        return list;
    }
}
