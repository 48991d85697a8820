/*
 * End-to-end order tests that drive the order screens against ShopServer. Data is set up either
 * through the UI or by posting straight to the server URLs, and results are read back with the
 * Utils parsers. The flows cover submitting from the cart to a picked address, listing, deleting,
 * viewing and paying unpaid orders, confirming receipt and commenting, the buy-now checks, stock
 * refusals, paid orders awaiting shipping, behaviour after server.stop(), and refused comments.
 * ShopServer.markPaid and markShipped move orders between states without paying, while the PayTask
 * status set before each test decides what a pay click reports. Order lists show the most recently
 * placed order of their state at row 0.
 */
package com.renrorio.xgmtmj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.renrorio.xgmtmj.activity.GoodsCommentListActivity;
import com.renrorio.xgmtmj.activity.GoodsInfoActivity;
import com.renrorio.xgmtmj.activity.MerchantInfoActivity;
import com.renrorio.xgmtmj.activity.MyActivity;
import com.renrorio.xgmtmj.activity.MyAddressActivity;
import com.renrorio.xgmtmj.activity.MyOrderActivity;
import com.renrorio.xgmtmj.activity.MyShopCarActivity;
import com.renrorio.xgmtmj.activity.OrderInfoActivity;
import com.renrorio.xgmtmj.activity.SendCommentActivity;
import com.renrorio.xgmtmj.activity.SubmitOrderActivity;
import com.renrorio.xgmtmj.beans.Order;
import com.renrorio.xgmtmj.db.ShopcarSqliteHelper;
import com.renrorio.xgmtmj.utils.Utils;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import shopserver.ShopServer;

public class OrderTest extends CartOrderTestBase {

    /**
     * Runs before every test so that PayTask reports the status set here; the pay clicks in these
     * tests then end in the failure toast.
     */
    @Before
    public void unpaidByDefault() {
        PayTask.setResultStatus("6001");
    }

    /**
     * Posts one address for uid 1 straight to the server and expects the raw reply {"code":"1"}.
     * City is left empty, which is why the shown address reads province followed directly by area.
     */
    private void addAddress(String contact, String street) {
        assertEquals("{\"code\":\"1\"}", post(R.string.addAddress_url, "uid", "1", "province", "北京市", "city", "", "area", "朝阳区",
                "contact", contact, "tel", "13911112222", "address", street));
    }

    /**
     * Places an order for uid 1 without the UI, using claim "1", a fixed phone and a one-item
     * orderInfo array. Example: order("11", 5) sends [{"e_uid":"","gid":"11","number":"5"}] and
     * returns the order id parsed from the reply.
     */
    private String order(String gid, int number) throws Exception {
        return Utils.analySubmitOrder(post(R.string.submitOrder_url, "uid", "1", "claim", "1", "tel", "13911112222",
                "orderInfo", "[{\"e_uid\":\"\",\"gid\":\"" + gid + "\",\"number\":\"" + number + "\"}]")).getOrderId();
    }

    /**
     * Fetches uid 1's orders of one state; in these tests "1" lists orders not yet paid and "3"
     * lists orders whose receipt was confirmed.
     */
    private List<Order> orders(String type) throws Exception {
        return Utils.analygetOrderList(post(R.string.getOrderList_url, "uid", "1", "type", type), "getOrderList");
    }

    /**
     * Opens MyActivity, clicks the given entry row, and returns the order list screen that click
     * started.
     */
    private MyOrderActivity myOrders(int entry) {
        MyActivity my = start(MyActivity.class);
        click(my, entry);
        return next(my);
    }

    private View orderRow(MyOrderActivity screen, int i) {
        return row((ListView) screen.findViewById(R.id.myorder_lv_id), i);
    }

    /**
     * Buys one item of gid through the goods screen with a valid phone and asserts the success
     * toast. The submit screen is returned so a caller can press pay on it again later.
     */
    private SubmitOrderActivity buyNow(String gid) {
        GoodsInfoActivity goods = goods(gid);
        click(goods, R.id.goods_info_buy);
        SubmitOrderActivity submit = next(goods);
        type(submit, R.id.tel, "13911112222");
        click(submit, R.id.pay);
        assertEquals("操作成功", toast());
        return submit;
    }

    @Test
    public void cartOrderIsSubmittedToThePickedAddressAndLeftUnpaid() throws Exception {
        login();
        addAddress("张三", "建国路1号");
        addAddress("李四", "光华路2号");
        // Two cart lines, which is why the placed order holds two items.
        addToCart("1", "5");
        MyShopCarActivity cart = start(MyShopCarActivity.class);
        click(cart, R.id.shopcar_all_select);
        click(cart, R.id.shopcar_settle);
        // The intent is kept so the cart can later be handed a result for it, and the submit
        // screen is built with a controller so it can be paused and resumed.
        Intent submitIntent = started(cart);
        ActivityController<SubmitOrderActivity> page = Robolectric.buildActivity(SubmitOrderActivity.class, submitIntent).setup();
        settle();
        SubmitOrderActivity submit = page.get();
        // Before any pick, the first address added is the one shown.
        assertEquals("张三   13911112222   北京市朝阳区   建国路1号", text(submit, R.id.address_info));

        // The pick round trip is done by hand: MyAddressActivity runs on the intent the submit
        // screen produced, row 1 is tapped, and its result code and intent are fed back to the
        // submit screen.
        click(submit, R.id.show_address);
        Intent pickIntent = started(submit);
        MyAddressActivity pick = start(MyAddressActivity.class, pickIntent);
        tap((ListView) pick.findViewById(R.id.myaddress_lv_id), 1);
        shadowOf(submit).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals("李四   13911112222   北京市朝阳区   光华路2号", text(submit, R.id.address_info));
        // Tapping row 0 in a separate list of type "1" and then resuming the submit screen must
        // leave the explicitly picked address in place.
        MyAddressActivity list = start(MyAddressActivity.class, new Intent(context, MyAddressActivity.class).putExtra("type", "1"));
        tap((ListView) list.findViewById(R.id.myaddress_lv_id), 0);
        page.pause().resume();
        assertEquals("李四   13911112222   北京市朝阳区   光华路2号", text(submit, R.id.address_info));

        // The remark typed into the seller row travels with the order and is read back from the
        // server.
        View seller = row((ListView) submit.findViewById(R.id.submitorder_lv_id), 0);
        ((EditText) seller.findViewById(R.id.submit_remark)).setText("请尽快发货");
        // A seven-digit phone is refused with a toast, then an eleven-digit one submits; the
        // order's address text still carries the address's own phone, not the typed one.
        type(submit, R.id.tel, "1391111");
        click(submit, R.id.pay);
        assertEquals("请输入正确的手机号码", toast());
        type(submit, R.id.tel, "19911112222");
        click(submit, R.id.pay);
        assertEquals("操作成功", toast());
        Order placed = orders("1").get(0);
        assertEquals("李四   13911112222   北京市朝阳区   光华路2号", placed.getAddress());
        assertEquals("请尽快发货", placed.getRemark());
        assertEquals(2, placed.getOrderList().size());
        assertEquals("37.30", placed.getTotalPrice());

        // Confirming the dialog shown after submit starts payment. With the status from
        // unpaidByDefault it fails, and the order's pay field then reads "2".
        confirm();
        assertEquals("支付失败", toast());
        assertEquals("2", orders("1").get(0).getPay());
        // Returning RESULT_CANCELED to the cart and settling shows the empty-cart view, so the
        // submitted lines left the cart even though the order is unpaid.
        shadowOf(cart).receiveResult(submitIntent, Activity.RESULT_CANCELED, null);
        settle();
        assertEquals(View.VISIBLE, cart.findViewById(R.id.show_noData).getVisibility());
    }

    @Test
    public void unpaidOrdersAreListedDeletedShownAndPaid() throws Exception {
        login();
        // Two unpaid orders are placed: five of gid 11, then one of gid 5, which is listed first.
        String headset = order("11", 5);
        order("5", 1);
        MyOrderActivity list = myOrders(R.id.layout_nopay_order);
        assertEquals("鲜果园", text(orderRow(list, 0), R.id.item_name1));
        // Deleting through the row and confirming removes the order on the server too, leaving one
        // unpaid order, which moves to row 0.
        click(orderRow(list, 0), R.id.order_deleted);
        confirm();
        assertEquals("删除成功", toast());
        assertEquals(1, orders("1").size());
        assertEquals("数码小铺", text(orderRow(list, 0), R.id.item_name1));

        click(orderRow(list, 0), R.id.pay);
        assertEquals("支付失败", toast());

        tap((ListView) list.findViewById(R.id.myorder_lv_id), 0);
        OrderInfoActivity info = next(list);
        // The details screen shows a line's quantity as "x" plus the count, here x5.
        View item = row((ListView) info.findViewById(R.id.order_listView), 0);
        assertEquals("蓝牙耳机", text(item, R.id.goods_name));
        assertEquals("x5", text(item, R.id.goods_count));
        assertEquals("645.00", text(info, R.id.totalPrice));
        click(info, R.id.pay);
        assertEquals("支付失败", toast());
        click(info, R.id.order_tel);
        Intent dial = started(info);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-62000003", dial.getDataString());
        // The merchant row opens MerchantInfoActivity with the order's merchant id, here "3".
        click(info, R.id.order_merchant);
        Intent shop = started(info);
        assertEquals(MerchantInfoActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("3", shop.getStringExtra("merchant_id"));
        assertEquals(headset, orders("1").get(0).getOrderId());
    }

    @Test
    public void shippedOrderIsReceivedThenItsGoodsCommented() throws Exception {
        login();
        String id = order("5", 1);
        // Both calls return true, moving the order straight to shipped so it appears in the
        // not-yet-used list.
        assertTrue(ShopServer.markPaid(id));
        assertTrue(ShopServer.markShipped(id));
        MyOrderActivity unused = myOrders(R.id.layout_nouse_order);
        assertEquals("确认收货", text(orderRow(unused, 0), R.id.text_pay));
        // Confirming receipt through this row's button and the dialog removes the order from this
        // list.
        click(orderRow(unused, 0), R.id.pay);
        confirm();
        assertEquals("确认成功", toast());
        assertEquals(0, ((ListView) unused.findViewById(R.id.myorder_lv_id)).getCount());

        MyOrderActivity used = myOrders(R.id.layout_use_order);
        // In the used list each goods line offers a comment button; the comment screen finishes
        // after a successful post.
        View item = row((ListView) orderRow(used, 0).findViewById(R.id.order_listView), 0);
        assertEquals("去评论", text(item, R.id.go_comment));
        click(item, R.id.go_comment);
        SendCommentActivity comment = next(used);
        type(comment, R.id.comment_content, "很甜，下次还买");
        click(comment, R.id.comment_commit);
        assertEquals("评论成功", toast());
        assertTrue(comment.isFinishing());

        // The new comment is row 0 of the goods' comment list, carrying the logged-in user's name.
        GoodsCommentListActivity comments = start(GoodsCommentListActivity.class,
                new Intent(context, GoodsCommentListActivity.class).putExtra("goods_id", "5"));
        View newest = row((ListView) comments.findViewById(R.id.goods_comment_listView), 0);
        assertEquals("很甜，下次还买", text(newest, R.id.comment_content));
        assertEquals("test", text(newest, R.id.comment_name));
    }
    @Test
    public void buyNowDeliveryNeedsPhoneAndAddress() throws Exception {
        login();
        GoodsInfoActivity goods = goods("5");
        click(goods, R.id.goods_info_buy);
        // Buy now passes claim "1" and a precomputed total of 25.8 in the intent; with no address
        // added, the delivery form shows the add-address entry.
        Intent intent = started(goods);
        assertEquals("1", intent.getStringExtra("claim"));
        assertEquals(25.8, intent.getDoubleExtra("totalPrice", 0), 0.001);
        SubmitOrderActivity submit = start(SubmitOrderActivity.class, intent);
        assertEquals(View.VISIBLE, submit.findViewById(R.id.add_address).getVisibility());
        // Phone is checked before address, and neither refusal reaches the server: no order exists
        // afterwards.
        click(submit, R.id.pay);
        assertEquals("请填写手机号码", toast());
        type(submit, R.id.tel, "13911112222");
        click(submit, R.id.pay);
        assertEquals("请填写收货地址", toast());
        assertTrue(orders("1").isEmpty());
    }

    @Test
    public void buyNowPickUpNeedsNoAddressAndLeavesTheCart() throws Exception {
        login();
        // The cart line added first must survive a buy-now of a different item.
        addToCart("1");
        buyNow("13");
        Order placed = orders("1").get(0);
        // An order made through buyNow ends as claim "2" with an empty address, the pick-up case.
        assertEquals("2", placed.getClaim());
        assertEquals("", placed.getAddress());
        assertEquals("15.00", placed.getTotalPrice());
        assertEquals("原味薯片", ShopcarSqliteHelper.getInstance(context).getOrder(1, "1").get(0).getOrderList().get(0).getGoodsName());
    }

    @Test
    public void ordersBeyondStockAreRefused() throws Exception {
        login();
        // A paid order of 999 units takes gid 13's stock, so a cart order for one more unit is
        // refused and the cart keeps its single line.
        ShopServer.markPaid(order("13", 999));
        addToCart("13");
        MyShopCarActivity cart = start(MyShopCarActivity.class);
        click(cart, R.id.shopcar_all_select);
        click(cart, R.id.shopcar_settle);
        SubmitOrderActivity submit = next(cart);
        type(submit, R.id.tel, "13911112222");
        click(submit, R.id.pay);
        assertEquals("商品库存不足，提交失败", toast());
        assertEquals(1, ShopcarSqliteHelper.getInstance(context).getOrder(1, "1").size());

        // Eight units of gid 11 wait unpaid. Once ten more are ordered and marked paid, paying for
        // the eight is refused for stock, so stock is checked again at pay time.
        order("11", 8);
        MyOrderActivity list = myOrders(R.id.layout_nopay_order);
        click(orderRow(list, 0), R.id.pay);
        assertEquals("支付失败", toast());
        ShopServer.markPaid(order("11", 10));
        // Row 0 here is the eight-unit order, since the paid ten-unit order is not in the unpaid
        // list.
        click(orderRow(myOrders(R.id.layout_nopay_order), 0), R.id.pay);
        assertEquals("库存不足，暂无法支付", toast());
    }

    @Test
    public void paidOrderWaitsForShipping() throws Exception {
        login();
        // One order is paid and shipped, and a newer one is only paid; the newer one is row 0 of
        // the not-yet-used list.
        String shipped = order("1", 1);
        ShopServer.markPaid(shipped);
        ShopServer.markShipped(shipped);
        String id = order("5", 1);
        ShopServer.markPaid(id);
        MyOrderActivity unused = myOrders(R.id.layout_nouse_order);
        // A paid but unshipped order has no pay or receipt button, and clicking its goods label
        // opens no dialog.
        assertEquals(View.GONE, orderRow(unused, 0).findViewById(R.id.pay).getVisibility());
        View item = row((ListView) orderRow(unused, 0).findViewById(R.id.order_listView), 0);
        assertEquals("未发货", text(item, R.id.go_comment));
        click(item, R.id.go_comment);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        OrderInfoActivity info = start(OrderInfoActivity.class, new Intent(context, OrderInfoActivity.class).putExtra("orderId", id));
        assertEquals(View.GONE, info.findViewById(R.id.pay).getVisibility());

        // After row 0 is deleted, the shipped order moves up and shows its receipt button. Its
        // details screen offers the goods button, which confirms receipt through the dialog.
        click(orderRow(unused, 0), R.id.order_deleted);
        confirm();
        assertEquals(View.VISIBLE, orderRow(unused, 0).findViewById(R.id.pay).getVisibility());
        info = start(OrderInfoActivity.class, new Intent(context, OrderInfoActivity.class).putExtra("orderId", shipped));
        item = row((ListView) info.findViewById(R.id.order_listView), 0);
        assertEquals(View.VISIBLE, item.findViewById(R.id.go_comment).getVisibility());
        click(item, R.id.go_comment);
        confirm();
        assertEquals("确认成功", toast());
    }

    @Test
    public void failedRequestsReportNoSuccess() throws Exception {
        login();
        // The second posted order has two lines, making it row 0. Each row's inner goods list is
        // given a larger height with two lines than with one.
        order("5", 1);
        post(R.string.submitOrder_url, "uid", "1", "claim", "1", "tel", "13911112222",
                "orderInfo", "[{\"gid\":\"1\",\"number\":\"1\"},{\"gid\":\"5\",\"number\":\"1\"}]");
        MyActivity my = start(MyActivity.class);
        click(my, R.id.layout_nopay_order);
        // Two list screens show the same data: one is built through a controller so it can be
        // paused and resumed later, and one is opened normally.
        ActivityController<MyOrderActivity> page = Robolectric.buildActivity(MyOrderActivity.class, started(my)).setup();
        settle();
        MyOrderActivity list = page.get();
        MyOrderActivity other = myOrders(R.id.layout_nopay_order);
        ListView rows = (ListView) list.findViewById(R.id.myorder_lv_id);
        assertTrue(orderRow(list, 1).findViewById(R.id.order_listView).getLayoutParams().height
                < orderRow(list, 0).findViewById(R.id.order_listView).getLayoutParams().height);
        // These pay clicks and the buy-now run while the server is still up; the returned submit
        // screen is kept for a second pay after the stop.
        click(orderRow(list, 0), R.id.pay);
        click(orderRow(other, 0), R.id.pay);
        SubmitOrderActivity submit = buyNow("13");

        // Once the server stops, each remaining action is checked for not reporting success. The
        // delete leaves both rows, and the kept submit screen gives no success toast. The details
        // screen's merchant and phone rows start nothing.
        server.stop();
        click(orderRow(list, 0), R.id.order_deleted);
        confirm();
        assertEquals(2, rows.getCount());
        click(orderRow(other, 0), R.id.pay);
        assertEquals("库存不足，暂无法支付", toast());
        click(submit, R.id.pay);
        assertNotEquals("操作成功", toast());
        page.pause().resume();
        tap(rows, 0);
        OrderInfoActivity info = next(list);
        click(info, R.id.pay);
        assertEquals("订单信息有误", toast());
        click(info, R.id.order_merchant);
        click(info, R.id.order_tel);
        assertNull(started(info));
    }

    @Test
    public void commentIsRefusedWhenEmptyOrRepeated() throws Exception {
        login();
        // The order's receipt is confirmed through a direct post, so orders("3") returns it with
        // the gid and infoId the comment screen needs.
        String id = order("5", 1);
        ShopServer.markPaid(id);
        ShopServer.markShipped(id);
        post(R.string.Confirmreceipt_url, "uid", "1", "orderId", id);
        Order item = orders("3").get(0).getOrderList().get(0);
        SendCommentActivity comment = start(SendCommentActivity.class, new Intent(context, SendCommentActivity.class)
                .putExtra("gid", item.getGid()).putExtra("infoId", item.getInfoId()));
        // An empty comment is refused before anything is posted.
        click(comment, R.id.comment_commit);
        assertEquals("评论内容不能为空", toast());
        // A comment posted directly first makes the screen's own second comment fail, and its
        // commit button must stay enabled for another try.
        post(R.string.send_comment_url, "uid", "1", "gid", item.getGid(), "infoId", item.getInfoId(), "content", "好");
        type(comment, R.id.comment_content, "再评一次");
        click(comment, R.id.comment_commit);
        assertEquals("评论失败", toast());
        assertTrue(comment.findViewById(R.id.comment_commit).isEnabled());

        MyOrderActivity used = myOrders(R.id.layout_use_order);
        View row = row((ListView) orderRow(used, 0).findViewById(R.id.order_listView), 0);
        // A line that already has a comment gets a different label, and its button starts nothing.
        assertEquals("已评论", text(row, R.id.go_comment));
        click(row, R.id.go_comment);
        assertNull(started(used));
    }
    @Test
    public void newOrderIsSentToTheAddressItShows() throws Exception {
        login();
        addAddress("张三", "建国路1号");
        addAddress("李四", "光华路2号");
        // Tapping row 1 in the type "1" list picks the second address before buying.
        MyAddressActivity mine = start(MyAddressActivity.class, new Intent(context, MyAddressActivity.class).putExtra("type", "1"));
        tap((ListView) mine.findViewById(R.id.myaddress_lv_id), 1);
        GoodsInfoActivity goods = goods("5");
        click(goods, R.id.goods_info_buy);
        SubmitOrderActivity submit = next(goods);
        View seller = row((ListView) submit.findViewById(R.id.submitorder_lv_id), 0);
        // Plus, plus, minus leaves the quantity one above where it started.
        click(seller, R.id.goods_plus);
        click(seller, R.id.goods_plus);
        click(seller, R.id.goods_minus);
        type(submit, R.id.tel, "13911112222");
        click(submit, R.id.pay);
        Order placed = orders("1").get(0);
        // The address and total the submit screen shows must match the placed order. The total
        // text is built from Double.parseDouble of each server string, so "37.30" would read as
        // 37.3.
        assertEquals(text(submit, R.id.address_info), placed.getAddress());
        assertEquals(Double.parseDouble(placed.getTotalPrice()) + "(含邮费：" + Double.parseDouble(placed.getFreight()) + ")",
                text(submit, R.id.totalPrice));
    }
}
