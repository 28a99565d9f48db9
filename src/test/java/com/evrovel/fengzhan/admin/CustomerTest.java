/*
 * Exercises customer management under the Me tab: single and batch adds, search, edit and delete.
 * Each result is checked in three places. The first is the server's customer list, read by
 * reflection. The second is the local block rules in MySqliteDao, which BlockService refreshes.
 * The third is the text on screen. customer and localRule return null for a phone they cannot
 * find, which the refusal tests use to prove nothing was stored. The type values asserted show the
 * mapping the form uses: 允许代收 → 0, 电话通知 → 1, 禁止代收 → 3.
 */
package com.evrovel.fengzhan.admin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evrovel.fengzhan.bean.BlockRule;
import com.evrovel.fengzhan.db.MySqliteDao;
import com.evrovel.fengzhan.ui.AddCustomerActivity;
import com.evrovel.fengzhan.ui.CustomerManagerActivity;
import com.evrovel.fengzhan.ui.EditCustomerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Job 32: customers and their block rules (Me → 客户管理), with BlockService. */
@RunWith(RobolectricTestRunner.class)
public class CustomerTest extends AdminBase {

    /** The server's customer with this phone, or null. */
    private Object customer(String phone) {
        // serverData reads the server's data.customers by reflection; the explicit type argument
        // lets each entry be handled as a plain Object and read by field name.
        for (Object c : this.<List<Object>>serverData("customers")) {
            // Calling equals on the argument means a customer with no phone is skipped instead of
            // throwing; the first match is returned.
            if (phone.equals(ReflectionHelpers.getField(c, "customerPhone"))) return c;
        }
        return null;
    }

    private <T> T field(Object o, String name) {
        return ReflectionHelpers.getField(o, name);
    }

    /** The type of the phone in the local block rules, or null. */
    private Integer localRule(String phone) {
        // Reads the rules the inbound screens consult and returns the type of the first rule for
        // this phone, so null means BlockService has not stored a rule for it.
        for (BlockRule rule : MySqliteDao.getInstance().getBloackRules()) {
            if (phone.equals(rule.getCustomerPhone())) return rule.getCustomerType();
        }
        return null;
    }

    private void search(String phone) {
        // The query only runs when enter is pressed on query_text; typing alone does not search.
        d.type("query_text", phone);
        d.enter("query_text");
    }

    @Test
    public void addsACustomerWithTypeAndTagsAndRefreshesTheBlockRules() throws Exception {
        loginAdmin();
        openMe("客户管理");
        d.tap("更多操作");
        d.tap("添加客户");
        assertEquals(EditCustomerActivity.class, d.top().getClass());
        d.type("cus_phone2", "13612345678");
        d.type("姓名", "王芳");
        d.type("座机号", "057186001234");
        d.type("备注", "晚上取件");
        d.tap("选择客户类型");
        d.tap("禁止代收");
        d.tap("夜间取件");
        d.tap("添加");

        assertEquals("添加成功", d.toast());
        assertEquals(CustomerManagerActivity.class, d.top().getClass());
        Object c = customer("13612345678");
        assertEquals("王芳", field(c, "customerName"));
        assertEquals("057186001234", field(c, "customerTelphone"));
        // 禁止代收 is stored as type 3, and the tag picked after it is stored as the single-entry tag
        // list.
        assertEquals(3, (int) field(c, "customerType"));
        assertArrayEquals(new String[]{"夜间取件"}, field(c, "customerTagList"));
        // BlockService brought the local rules up to date: inbound now refuses this phone.
        assertEquals(Integer.valueOf(3), localRule("13612345678"));
        search("13612345678");
        assertTrue(d.screen().contains("王芳"));
        assertTrue(d.screen().contains("禁止代收"));
    }

    @Test
    public void refusedAddsKeepTheFormOpen() throws Exception {
        loginAdmin();
        openMe("客户管理");
        d.tap("更多操作");
        d.tap("添加客户");
        // The log size is taken before the first add, so an unchanged size afterwards proves the
        // invalid phone was refused locally, with no request.
        int requests = d.server.log().size();
        d.type("cus_phone2", "1361234");
        d.tap("添加");
        assertEquals("请输入正确的手机号", d.toast());
        assertEquals(requests, d.server.log().size());

        d.type("cus_phone2", "13512340002");
        d.tap("添加");
        // 13512340002 already exists on the server, so this refusal comes from the server.
        assertEquals("该客户已存在", d.toast());

        d.type("cus_phone2", "13612345678");
        d.type("座机号", "12345");
        d.tap("添加");
        // A seven-character landline is refused even though the mobile number is now valid.
        assertEquals("座机号格式错误", d.toast());
        assertEquals(EditCustomerActivity.class, d.top().getClass());
        // After three refusals the valid mobile number has still not been stored.
        assertNull(customer("13612345678"));
    }

    @Test
    public void batchAddGivesNewAndKnownNumbersTheType() throws Exception {
        loginAdmin();
        openMe("客户管理");
        d.tap("更多操作");
        d.tap("批量添加客户");
        assertEquals(AddCustomerActivity.class, d.top().getClass());
        d.tap("确定");
        assertEquals("请输入号码", d.toast());
        // A single bad entry rejects the whole batch: the toast names "123", and the valid
        // 13600000001 is not stored either.
        d.type("edit", "13600000001,123");
        d.tap("确定");
        assertEquals("号码格式错误：123", d.toast());
        assertNull(customer("13600000001"));

        // Two new numbers and one existing customer in the same batch all receive type 1.
        d.type("edit", "13600000001,13600000002,13512340001");
        d.tap("选择客户类型");
        d.tap("电话通知");
        d.tap("确定");
        assertEquals("添加成功", d.toast());
        assertEquals(CustomerManagerActivity.class, d.top().getClass());
        assertEquals(1, (int) field(customer("13600000001"), "customerType"));
        assertEquals(1, (int) field(customer("13600000002"), "customerType"));
        // A known number keeps its details and takes the new type.
        assertEquals("陈静", field(customer("13512340001"), "customerName"));
        assertEquals(1, (int) field(customer("13512340001"), "customerType"));
        // BlockService's refresh also covers existing customers whose type changed in the batch.
        assertEquals(Integer.valueOf(1), localRule("13600000002"));
        assertEquals(Integer.valueOf(1), localRule("13512340001"));
    }

    @Test
    public void searchesEditsAndDeletesACustomer() throws Exception {
        loginAdmin();
        openMe("客户管理");
        // Pressing enter on an empty query gives a toast instead of a search.
        d.enter("query_text");
        assertEquals("请输入手机号", d.toast());
        // A partial number matches: "0003" finds the customer whose phone ends in it and hides the
        // others.
        search("0003");
        assertTrue(d.screen().contains("黄磊"));
        assertFalse(d.screen().contains("郑浩"));

        d.tap("caozuo");
        assertEquals(EditCustomerActivity.class, d.top().getClass());
        String form = d.screen();
        assertTrue(form, form.contains("13512340003") && form.contains("[黄磊]") && form.contains("[057188123456]")
                && form.contains("限制代收"));
        d.tap("选择客户类型");
        d.tap("允许代收");
        d.type("备注", "白天在家");
        d.tap("保存修改");
        assertEquals("修改成功", d.toast());
        assertEquals(CustomerManagerActivity.class, d.top().getClass());
        Object c = customer("13512340003");
        assertEquals(0, (int) field(c, "customerType"));
        assertEquals("白天在家", field(c, "customerRemark"));
        // Only the type and remark were changed, so the existing tag list must survive the save.
        assertArrayEquals(new String[]{"夜间取件"}, field(c, "customerTagList"));
        assertEquals(Integer.valueOf(0), localRule("13512340003"));

        search("13512340003");
        d.tap("del");
        // Deleting asks for confirmation; nothing is removed until 删除 is tapped.
        d.tap("删除");
        assertNull(customer("13512340003"));
        assertFalse(d.screen().contains("黄磊"));
        // Clearing the search lists everyone again.
        d.type("query_text", "");
        assertTrue(d.screen().contains("冯丽"));
    }
}
