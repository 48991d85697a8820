/*
 * Robolectric tests of adding, editing, deleting and picking delivery addresses. held and seed
 * talk to the test server directly, through post and Utils.analyAddress, to check or prepare
 * stored data without using the screens. fill drives the add or edit form and returns the
 * resulting toast. The list screen runs in manage mode when given a "type" extra and in pick mode
 * without one.
 */
package com.renrorio.xgmtmj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.renrorio.xgmtmj.activity.AddAddressActivity;
import com.renrorio.xgmtmj.activity.MyAddressActivity;
import com.renrorio.xgmtmj.activity.UpdateAddressActivity;
import com.renrorio.xgmtmj.beans.Address;
import com.renrorio.xgmtmj.constant.Constant;
import com.renrorio.xgmtmj.utils.Utils;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class AddressTest extends ShopTestBase {

    /**
     * Reads user "1"'s stored addresses straight from the server, bypassing the list screen.
     */
    private List<Address> held() throws Exception {
        return Utils.analyAddress(post(R.string.getAddressList_url, "uid", "1"));
    }

    /**
     * Stores an address for user "1" directly on the server, so a test starts with known data.
     */
    private void seed(String contact, String street) {
        post(R.string.addAddress_url, "uid", "1", "province", "广东省", "city", "广州市", "area", "天河区",
                "contact", contact, "tel", "13900000001", "address", street);
    }

    /**
     * Types all four fields, submits, waits for the reply, and returns the last toast shown.
     */
    private String fill(Activity a, String name, String tel, String area, String info) {
        type(a, R.id.add_address_name, name);
        type(a, R.id.add_address_tel, tel);
        type(a, R.id.add_address_area, area);
        type(a, R.id.add_address_info, info);
        a.findViewById(R.id.add_commit).performClick();
        settle();
        return toast();
    }

    private MyAddressActivity list(String type) {
        Intent it = new Intent(context, MyAddressActivity.class);
        if (type != null) {
            it.putExtra("type", type);
        }
        return start(MyAddressActivity.class, it);
    }

    private View row(MyAddressActivity a, int pos) {
        return row((ListView) a.findViewById(R.id.myaddress_lv_id), pos);
    }

    @Test
    public void addShowsInTheList() throws Exception {
        login();
        // Built through a controller so the test can pause and resume the same screen later to
        // make it reload.
        ActivityController<MyAddressActivity> c = Robolectric.buildActivity(MyAddressActivity.class,
                new Intent(context, MyAddressActivity.class).putExtra("type", "1")).setup();
        settle();
        MyAddressActivity a = c.get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.show_noData).getVisibility());
        a.findViewById(R.id.search_img_id).performClick();
        Intent it = started(a);
        assertEquals(AddAddressActivity.class.getName(), it.getComponent().getClassName());
        AddAddressActivity add = start(AddAddressActivity.class, it);
        assertEquals("操作成功", fill(add, "张三", "13900000001", "广东省广州市天河区", "体育西路1号"));
        assertTrue(add.isFinishing());
        Address held = held().get(0);
        assertEquals("张三", held.getContact());
        assertEquals("广东省广州市天河区", held.getArea());
        // Pausing and resuming reloads the list: the empty-data view disappears and the new row
        // shows.
        c.pause().resume();
        settle();
        assertEquals(View.GONE, a.findViewById(R.id.show_noData).getVisibility());
        // Rows join contact, phone, area and street with two spaces.
        assertEquals("张三  13900000001  广东省广州市天河区  体育西路1号",
                text(row(a, 0), R.id.address_info));
    }

    @Test
    public void editSavesTheChangedAddress() throws Exception {
        login();
        seed("张三", "体育西路1号");
        MyAddressActivity a = list("1");
        row(a, 0).findViewById(R.id.revise).performClick();
        // In manage mode, tapping revise finishes the list and starts the edit screen with the
        // address id. A successful save starts the list screen again.
        assertTrue(a.isFinishing());
        Intent it = started(a);
        assertEquals(UpdateAddressActivity.class.getName(), it.getComponent().getClassName());
        UpdateAddressActivity u = start(UpdateAddressActivity.class, it);
        assertEquals("广东省广州市天河区", text(u, R.id.add_address_area));
        assertEquals("操作成功", fill(u, "李四", "13900000002", "北京市朝阳区", "建国路2号"));
        assertEquals(MyAddressActivity.class.getName(), started(u).getComponent().getClassName());
        List<Address> held = held();
        assertEquals(1, held.size());
        // Same id and still one entry, so the existing record was changed rather than a new one
        // added.
        assertEquals(it.getStringExtra("id"), held.get(0).getId());
        assertEquals("李四", held.get(0).getContact());
        assertEquals("北京市朝阳区", held.get(0).getArea());
        assertEquals("建国路2号", held.get(0).getAddress());
    }

    @Test
    public void deleteAfterConfirming() throws Exception {
        login();
        seed("张三", "体育西路1号");
        seed("王五", "天河路3号");
        MyAddressActivity a = list("1");
        // Runs main-looper tasks posted up to 600 ms ahead before a row is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        row(a, 0).findViewById(R.id.address_del).performClick();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要删除该收货地址吗？", shadowOf(d).getMessage());
        // Cancelling the confirmation deletes nothing; both addresses stay on the server.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(2, held().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        row(a, 0).findViewById(R.id.address_del).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("删除成功", toast());
        ListView lv = a.findViewById(R.id.myaddress_lv_id);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("王五", held().get(0).getContact());
        // With the server stopped the delete fails and the adapter keeps its one row. The
        // following reload also gets no reply, and the list ends up with zero rows.
        server.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        row(a, 0).findViewById(R.id.address_del).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(1, lv.getAdapter().getCount());
        a.findViewById(R.id.update_data).performClick();
        settle();
        assertEquals(0, lv.getAdapter().getCount());
    }

    @Test
    public void addChecks() throws Exception {
        login();
        AddAddressActivity add = start(AddAddressActivity.class);
        // Checks are tested one at a time in this order: empty name, any empty field, a 10-digit
        // phone, an area without province, city and district, and a province written after the
        // city.
        assertEquals("用户名不能为空！", fill(add, "", "13900000001", "广东省广州市天河区", "体育西路1号"));
        assertEquals("请把收货人、手机号码、所在地区和详细地址填写完整", fill(add, "张三", "13900000001", "广东省广州市天河区", ""));
        assertEquals("请输入正确的手机号码", fill(add, "张三", "1390000000", "广东省广州市天河区", "体育西路1号"));
        assertEquals("必须填写完整的省市区县", fill(add, "张三", "13900000001", "广州市天河区", "体育西路1号"));
        assertEquals("请检查省市县输入的正确性！", fill(add, "张三", "13900000001", "广州市广东省天河区", "体育西路1号"));
        // After every refusal the submit button is usable again and nothing has been stored.
        assertTrue(add.findViewById(R.id.add_commit).isEnabled());
        assertTrue(held().isEmpty());
    }

    @Test
    public void addInShanghaiThenWithoutAnswer() throws Exception {
        login();
        // A municipality plus district with no separate province is accepted, and so is a number
        // starting with 199.
        assertEquals("操作成功", fill(start(AddAddressActivity.class), "张三", "19900000001", "上海市浦东新区", "世纪大道1号"));
        assertEquals("上海市浦东新区", held().get(0).getArea());
        AddAddressActivity add = start(AddAddressActivity.class);
        server.stop();
        // A failed request shows the failure toast and leaves the submit button enabled.
        assertEquals("操作失败，请稍后再试", fill(add, "李四", "13900000002", "广东省广州市天河区", "体育西路1号"));
        assertTrue(add.findViewById(R.id.add_commit).isEnabled());
    }

    @Test
    public void duplicateAddressIsRefused() throws Exception {
        login();
        seed("张三", "体育西路1号");
        AddAddressActivity add = start(AddAddressActivity.class);
        // An address matching an existing one field for field is refused. The screen stays open
        // and the stored count stays at 1.
        assertEquals("该地址已存在", fill(add, "张三", "13900000001", "广东省广州市天河区", "体育西路1号"));
        assertFalse(add.isFinishing());
        assertTrue(add.findViewById(R.id.add_commit).isEnabled());
        assertEquals(1, held().size());
    }

    @Test
    public void pickModeReturnsTheTappedAddress() {
        login();
        seed("张三", "体育西路1号");
        // Without the "type" extra the list is a picker. Tapping a row finishes with result code
        // 600, the row text joined by three spaces, and the same text in Constant.address.
        MyAddressActivity a = list(null);
        tap((ListView) a.findViewById(R.id.myaddress_lv_id), 0);
        assertTrue(a.isFinishing());
        assertEquals(600, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("张三   13900000001   广东省广州市天河区   体育西路1号", result.getStringExtra("info"));
        assertEquals(result.getStringExtra("info"), Constant.address);
        assertEquals(0, Constant.address_id);
    }
}
