/*
 * Drives the cart screen through whole sessions: goods are added from their goods screens, then
 * the cart's two-level list is read and changed with plus, minus, select, settle and delete. The
 * outer list has one row per seller, and each of those rows holds a nested list of that seller's
 * goods. seller and item always look into the screen held in cart, so each test opens the cart
 * before it uses them. Results are checked on screen, in the intent sent to the order screen, in
 * the cached order list and in the cart database.
 */
package com.renrorio.xgmtmj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.renrorio.xgmtmj.activity.GoodsInfoActivity;
import com.renrorio.xgmtmj.activity.MyShopCarActivity;
import com.renrorio.xgmtmj.activity.SubmitOrderActivity;
import com.renrorio.xgmtmj.beans.Order;
import com.renrorio.xgmtmj.constant.Constant;
import com.renrorio.xgmtmj.db.ShopcarSqliteHelper;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class CartTest extends CartOrderTestBase {

    /**
     * Set by each test right after it opens the cart; a later start replaces it, and the row
     * helpers then follow the newer screen.
     */
    private MyShopCarActivity cart;

    private View seller(int i) {
        return row((ListView) cart.findViewById(R.id.shopcar_lv_id), i);
    }

    /**
     * Row i of the nested goods list inside one seller's row, so item(1, 0) is the first goods of
     * the second seller.
     */
    private View item(int seller, int i) {
        return row((ListView) seller(seller).findViewById(R.id.shopcar_listView), i);
    }

    private String total() {
        return text(cart, R.id.shopcar_totalprice);
    }

    @Test
    public void cartShowsSellersCountsTotalsDeletesAndChecksOut() {
        login();
        addToCart("1", "2", "5");
        cart = start(MyShopCarActivity.class);
        assertEquals("城东便利店", text(seller(0), R.id.item_name));
        assertEquals("18.5", text(seller(0), R.id.totalPrice));
        assertEquals("全麦面包", text(item(0, 1), R.id.goods_name));
        assertEquals("鲜果园", text(seller(1), R.id.item_name));
        assertEquals("红富士苹果", text(item(1, 0), R.id.goods_name));
        // The nested list is sized to its content: with a single goods row, its height is that
        // row's height plus 3.
        assertEquals(item(1, 0).getHeight() + 3, seller(1).findViewById(R.id.shopcar_listView).getLayoutParams().height);

        // Goods 1 costs 6.5. Two plus clicks take its count from 1 to 3 and the seller total from
        // 18.5 to 18.5 + 2 × 6.5 = 31.5; one minus gives count 2 and 25.0.
        click(item(0, 0), R.id.goods_plus);
        click(item(0, 0), R.id.goods_plus);
        assertEquals("3", text(item(0, 0), R.id.goods_count));
        assertEquals("31.5", text(seller(0), R.id.totalPrice));
        click(item(0, 0), R.id.goods_minus);
        assertEquals("2", text(item(0, 0), R.id.goods_count));
        assertEquals("25.0", text(seller(0), R.id.totalPrice));

        // Select-all gives ¥44.80, so the second seller's goods add 19.80; unticking that goods
        // clears the all-select box and leaves 25.00.
        click(cart, R.id.shopcar_all_select);
        assertEquals("￥44.80", total());
        click(item(1, 0), R.id.goods_select);
        assertFalse(((CheckBox) cart.findViewById(R.id.shopcar_all_select)).isChecked());
        assertEquals("￥25.00", total());

        // Settling caches the selected goods: the first cached order holds the first seller's two
        // goods, with goods 1 at count 2.
        click(cart, R.id.shopcar_settle);
        Intent submit = started(cart);
        assertEquals(SubmitOrderActivity.class.getName(), submit.getComponent().getClassName());
        assertEquals(40.0, submit.getDoubleExtra("totalPrice", 0), 0.001);
        assertEquals("1", submit.getStringExtra("fromCart"));
        assertEquals("1", submit.getStringExtra("claim"));
        assertEquals(2, Constant.cacheOrderlist.get(0).getOrderList().size());
        assertEquals("2", Constant.cacheOrderlist.get(0).getOrderList().get(0).getCount());

        // After the dialog is confirmed, delete removes the selected goods, here all of the first
        // seller's. The second seller moves up to row 0, and the database keeps one order for user
        // 1 holding only the apples.
        click(cart, R.id.shopcar_delete);
        confirm();
        assertEquals("删除成功", toast());
        assertEquals("鲜果园", text(seller(0), R.id.item_name));
        assertEquals(1, ((ListView) cart.findViewById(R.id.shopcar_lv_id)).getCount());
        List<Order> stored = ShopcarSqliteHelper.getInstance(context).getOrder(1, "1");
        assertEquals(1, stored.size());
        assertEquals("红富士苹果", stored.get(0).getOrderList().get(0).getGoodsName());
    }
    @Test
    public void cartNeedsLoginAndASelection() {
        GoodsInfoActivity goods = goods("1");
        click(goods, R.id.goods_info_add_cart);
        assertEquals("您还未登录，现在去登录吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        login();
        cart = start(MyShopCarActivity.class);
        // Adding while logged out only raised the login prompt, so the cart is empty: the no-data
        // view shows and the bottom bar is hidden.
        assertEquals(View.VISIBLE, cart.findViewById(R.id.show_noData).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.shopcar_bottom).getVisibility());

        addToCart("1");
        cart = start(MyShopCarActivity.class);
        // Nothing is selected yet, so both delete and settle stop at a toast and start no screen.
        click(cart, R.id.shopcar_delete);
        assertEquals("请选择商品", toast());
        click(cart, R.id.shopcar_settle);
        assertEquals("请选择商品", toast());
        assertNull(started(cart));
        // Minus at count 1 leaves the count at 1, so the total stays at the single price of 6.5.
        click(item(0, 0), R.id.goods_minus);
        assertEquals("1", text(item(0, 0), R.id.goods_count));
        assertEquals("6.5", text(seller(0), R.id.totalPrice));
    }

    @Test
    public void cartScreenLeavesNoReceiverBehind() {
        login();
        // The receiver count is taken before the screen exists. After an activity result with
        // request code 100 and teardown, the count must be the same again.
        int before = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
        ActivityController<MyShopCarActivity> screen = Robolectric.buildActivity(MyShopCarActivity.class).setup();
        shadowOf(screen.get()).callOnActivityResult(100, Activity.RESULT_OK, null);
        screen.destroy();
        assertEquals(before, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
    }

    @Test
    public void pickUpOnlyCartIsSettledForPickUp() {
        login();
        // Goods 13 and 14 settle with claim "2" instead of the "1" seen for the mixed cart, and
        // two orders are cached.
        addToCart("13", "14");
        cart = start(MyShopCarActivity.class);
        click(cart, R.id.shopcar_all_select);
        click(cart, R.id.shopcar_settle);
        Intent submit = started(cart);
        assertEquals("2", submit.getStringExtra("claim"));
        assertEquals(40.0, submit.getDoubleExtra("totalPrice", 0), 0.001);
        assertEquals(2, Constant.cacheOrderlist.size());
    }
}
