/*
 * Covers employee management under settings: adding an employee who can then log in, the form's
 * refusals in the order they are checked, and editing and deleting that leave the admin in place.
 * Results are checked on the server's employee list by reflection, in the RecyclerView's adapter
 * count, and by logging in directly through the Retrofit client. firstWheel walks the view tree to
 * read the region picker's first wheel, which shows the provinces loaded from the app's assets.
 */
package com.evrovel.fengzhan.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovel.fengzhan.retrofit.RetrofitClient;
import com.evrovel.fengzhan.ui.AddEmployeeActivity;
import com.evrovel.fengzhan.ui.EditEmployeeActivity;
import com.evrovel.fengzhan.ui.EmployeeManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/** Job 33: employees (Me → settings → 员工管理). */
@RunWith(RobolectricTestRunner.class)
public class EmployeeTest extends AdminBase {

    private Object employee(String phone) {
        // Returns the first employee whose empPhone equals the argument, or null, which
        // addRefusals uses to prove nothing was created.
        for (Object e : this.<List<Object>>serverData("employees")) {
            if (phone.equals(ReflectionHelpers.getField(e, "empPhone"))) return e;
        }
        return null;
    }

    private int loginCode(String account, String password) throws Exception {
        return RetrofitClient.getClient().loginByPass(account, password).execute().body().getCode();
    }

    /** The items of the first picker wheel shown, or null. */
    private List<String> firstWheel(View view) {
        // isShown skips hidden pickers; the search is depth-first in child order, so the first
        // visible NumberPicker found wins.
        if (view instanceof NumberPicker && view.isShown()) {
            return Arrays.asList(((NumberPicker) view).getDisplayedValues());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                List<String> items = firstWheel(((ViewGroup) view).getChildAt(i));
                if (items != null) return items;
            }
        }
        return null;
    }

    /**
     * Counts the adapter's items, not the views laid out, so rows off screen are counted too.
     */
    private int rows() {
        return ((RecyclerView) d.find("emp_recycleview")).getAdapter().getItemCount();
    }

    @Test
    public void addsAnEmployeeWhoCanLogIn() throws Exception {
        loginAdmin();
        openSetting("员工管理");
        assertEquals(EmployeeManagerActivity.class, d.top().getClass());
        String list = d.screen();
        assertTrue(list, list.contains("张伟") && list.contains("管理员") && list.contains("李娜") && list.contains("操作员"));
        d.tap("添加新员工");
        assertEquals(AddEmployeeActivity.class, d.top().getClass());
        d.tap("选择城市");
        // The region picker lists the provinces of assets/province.json.
        assertEquals(Arrays.asList("北京市", "浙江省", "江苏省", "广东省"), firstWheel(d.top().getWindow().getDecorView()));
        d.tap("确定");
        d.type("姓名", "赵六");
        d.type("手机号", "13712345600");
        d.type("密码", "zl123456");
        d.tap("入库员");
        // With both 入库员 and 出库员 ticked, the server stores role 3.
        d.tap("出库员");
        d.tap("添加");
        assertEquals("添加成功", d.toast());
        assertEquals(EmployeeManagerActivity.class, d.top().getClass());
        // Two employees exist before the add, so three rows means exactly one was added.
        assertEquals(3, rows());
        assertEquals(3, (int) ReflectionHelpers.getField(employee("13712345600"), "role"));
        assertEquals(200, loginCode("13712345600", "zl123456"));
    }

    @Test
    public void addRefusals() throws Exception {
        loginAdmin();
        openSetting("员工管理");
        d.tap("添加新员工");
        d.tap("添加");
        assertEquals("请输入员工姓名", d.toast());
        d.type("姓名", "赵六");
        d.type("手机号", "1371234");
        d.tap("添加");
        assertEquals("请输入正确的手机号", d.toast());
        d.type("手机号", "13712345600");
        d.tap("添加");
        assertEquals("请输入密码", d.toast());
        // A five-character password passes the empty check here; its length is only checked after
        // a role is chosen, as the next two toasts show.
        d.type("密码", "12345");
        d.tap("添加");
        assertEquals("请选择员工岗位", d.toast());
        d.tap("出库员");
        d.tap("添加");
        assertEquals("密码不能少于6位", d.toast());
        d.type("密码", "zl123456");
        d.type("手机号", "13900139002");
        d.tap("添加");
        // 13900139002 already belongs to an employee of this store, so the server refuses it.
        assertEquals("该手机号已是本站员工", d.toast());
        assertEquals(AddEmployeeActivity.class, d.top().getClass());
        assertNull(employee("13712345600"));
    }

    @Test
    public void editsAndDeletesAnEmployeeButNotTheAdmin() throws Exception {
        loginAdmin();
        openSetting("员工管理");
        // Tapping the admin's row opens no editor; the manager screen stays on top.
        d.tap("张伟");
        assertEquals(EmployeeManagerActivity.class, d.top().getClass());
        d.tap("李娜");
        assertEquals(EditEmployeeActivity.class, d.top().getClass());
        assertTrue(d.screen().contains("[李娜]") && d.screen().contains("[13900139002]"));
        d.type("姓名", "李娜娜");
        // 13800138001 belongs to the admin, so saving with it is refused as a duplicate.
        d.type("手机号", "13800138001");
        d.tap("保存");
        assertEquals("该手机号已是本站员工", d.toast());
        d.type("手机号", "13900139003");
        d.tap("保存");
        assertEquals("修改成功", d.toast());
        assertEquals(EmployeeManagerActivity.class, d.top().getClass());
        Object lina = employee("13900139003");
        assertEquals("李娜娜", ReflectionHelpers.getField(lina, "empName"));
        // The role is unchanged at 2 because only the name and phone were edited.
        assertEquals(2, (int) ReflectionHelpers.getField(lina, "role"));

        d.tap("李娜娜");
        d.tap("删除员工");
        assertEquals("删除成功", d.toast());
        assertEquals(EmployeeManagerActivity.class, d.top().getClass());
        // After the delete only the admin's row remains.
        assertEquals(1, rows());
        assertNull(employee("13900139003"));
        // The deleted employee's earlier account no longer logs in.
        assertFalse(loginCode("lina", "ln654321") == 200);
    }
}
