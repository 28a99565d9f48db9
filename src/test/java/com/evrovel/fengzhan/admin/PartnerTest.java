/*
 * Covers partner couriers under the Me tab: adding one, the add form's refusals, and editing and
 * deleting one. Results are checked in two places. The first is the server's partner list, read by
 * reflection and keyed by expressId. The second is FzApplication's company list, which
 * GetCompanyService refreshes and which the inbound screens offer. The values asserted show that
 * payType is 2 for 预充值 and 1 for 月结.
 */
package com.evrovel.fengzhan.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.Company;
import com.evrovel.fengzhan.ui.AddPartnerActivity;
import com.evrovel.fengzhan.ui.EditPartnerActivity;
import com.evrovel.fengzhan.ui.ExpressCompanyManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Job 31: partner couriers (Me → 合作快递公司); the top-up is in PaymentTest. */
@RunWith(RobolectricTestRunner.class)
public class PartnerTest extends AdminBase {

    private Object partner(String expressId) {
        // Returns the first server partner with this expressId, or null.
        for (Object p : this.<List<Object>>serverData("partners")) {
            if (expressId.equals(ReflectionHelpers.getField(p, "expressId"))) return p;
        }
        return null;
    }

    private boolean localPartner(String expressId) {
        // A true result means the local company list was refreshed after the server change, not
        // only the server's own list.
        for (Company c : FzApplication.getInstance().getMyCompanies()) {
            if (expressId.equals(c.getExpressId())) return true;
        }
        return false;
    }

    @Test
    public void addsAPartnerWhichInboundThenOffers() throws Exception {
        loginAdmin();
        openMe("合作快递公司");
        d.tap("新增");
        assertEquals(AddPartnerActivity.class, d.top().getClass());
        // The first brand that is not yet a partner is preselected.
        assertTrue(d.screen().contains("#tv_select_company 申通快递"));
        d.tap("选择快递公司");
        d.tap("顺丰速运");
        d.tap("选择结算方式");
        d.tap("预充值");
        d.type("联系人", "钱多多");
        d.type("手机号", "13700137016");
        d.tap("保存");
        assertEquals("添加完成", d.toast());
        assertEquals(ExpressCompanyManagerActivity.class, d.top().getClass());
        Object p = partner("6");
        assertEquals(2, (int) ReflectionHelpers.getField(p, "payType"));
        // Neither the fee nor the alert balance was typed, so these values come from the form's
        // prefilled fields.
        assertEquals("0.50", ReflectionHelpers.getField(p, "unitPrice"));
        assertEquals("10.00", ReflectionHelpers.getField(p, "alertBalance"));
        assertEquals("钱多多", ReflectionHelpers.getField(p, "contactName"));
        // Only the chosen brand is added; no partner with expressId 3 is created.
        assertNull(partner("3"));
        // GetCompanyService refreshed the partners the inbound screens offer.
        assertTrue(localPartner("6"));
    }

    @Test
    public void addRefusals() throws Exception {
        loginAdmin();
        openMe("合作快递公司");
        d.tap("新增");
        d.tap("保存");
        // The checks run in this order: payment method, fee present, fee format, phone, then
        // company, as the following toasts show.
        assertEquals("请选择付款方式", d.toast());
        d.tap("选择结算方式");
        d.tap("月结");
        d.type("派费", "");
        d.tap("保存");
        assertEquals("派费不能为空", d.toast());
        // A unit suffix makes the fee unparseable, so it is refused.
        d.type("派费", "0.5元");
        d.tap("保存");
        assertEquals("派费格式错误", d.toast());
        d.type("派费", "0.5");
        d.type("手机号", "137001");
        d.tap("保存");
        assertEquals("请输入正确的手机号", d.toast());
        // 清空 clears the selected company, which lets the last check be reached.
        d.tap("清空");
        d.tap("保存");
        assertEquals("请选择快递公司", d.toast());
        assertEquals(AddPartnerActivity.class, d.top().getClass());
        assertNull(partner("3"));
    }

    @Test
    public void editsAndDeletesAPartner() throws Exception {
        loginAdmin();
        openMe("合作快递公司");
        // The first row's 修改 opens the partner with expressId 1, whose details the form shows.
        d.tap("修改");
        assertEquals(EditPartnerActivity.class, d.top().getClass());
        String form = d.screen();
        assertTrue(form, form.contains("中通快递") && form.contains("[王强]") && form.contains("预充值") && form.contains("[0.1]"));
        d.type("派费", "0.12");
        d.tap("选择结算方式");
        d.tap("月结");
        d.tap("保存");
        assertEquals("修改成功", d.toast());
        assertEquals(ExpressCompanyManagerActivity.class, d.top().getClass());
        Object p = partner("1");
        assertEquals("0.12", ReflectionHelpers.getField(p, "unitPrice"));
        assertEquals(1, (int) ReflectionHelpers.getField(p, "payType"));
        // The list shows 后付款 for payType 1.
        assertTrue(d.screen().contains("后付款"));

        d.tap("修改");
        d.tap("删除");
        assertEquals("删除成功", d.toast());
        assertEquals(ExpressCompanyManagerActivity.class, d.top().getClass());
        assertNull(partner("1"));
        assertFalse(d.screen().contains("中通快递"));
        // After the delete, the partner is gone both from the server and from the local list.
        assertFalse(localPartner("1"));
    }
}
