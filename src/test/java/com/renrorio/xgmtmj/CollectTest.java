/*
 * Covers collecting goods and shops: the collect button on the goods and shop screens, the toasts,
 * the user's collect list and the flag the server reports. icon reads which drawable resource the
 * button's background was created from, so collect1 and collect2 tell the collected look from the
 * uncollected one. shopCollectFlag asks the server directly for a shop's details as user 1 and
 * returns its collect field. Some tests post collect requests straight to the server, which
 * changes state behind an open screen.
 */
package com.renrorio.xgmtmj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.renrorio.xgmtmj.activity.CollectListActivity;
import com.renrorio.xgmtmj.activity.GoodsInfoActivity;
import com.renrorio.xgmtmj.activity.LoginActivity;
import com.renrorio.xgmtmj.activity.MerchantInfoActivity;
import com.renrorio.xgmtmj.activity.MyActivity;
import com.renrorio.xgmtmj.db.ShopcarSqliteHelper;
import com.renrorio.xgmtmj.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class CollectTest extends CartOrderTestBase {

    private int icon(Activity screen) {
        return shadowOf(screen.findViewById(R.id.search_img_id).getBackground()).getCreatedFromResId();
    }

    private String shopCollectFlag(String id) throws Exception {
        // Values seen here: "1" after collecting, "2" after uncollecting.
        return Utils.analyMerchantInfo(post(R.string.subbranch_info_url, "id", id, "uid", "1")).getCollect();
    }

    @Test
    public void collectedGoodsShowsInMyCollectsUntilUncollected() {
        login();
        GoodsInfoActivity goods = goods("5");
        click(goods, R.id.search_img_id);
        assertEquals("收藏成功", toast());
        assertEquals(R.drawable.collect1, icon(goods));

        MyActivity my = start(MyActivity.class);
        // The My screen's collect entry opens the goods collect list; tapping its only row starts
        // a screen for goods 5.
        click(my, R.id.layout_goods_collect);
        CollectListActivity collects = next(my);
        ListView list = (ListView) collects.findViewById(R.id.collect_listView);
        assertEquals("红富士苹果", text(row(list, 0), R.id.goods_name));
        tap(list, 0);
        assertEquals("5", started(collects).getStringExtra("goods_id"));

        // A second click toggles back, and a newly opened type 2 list is empty with its no-data
        // view shown.
        click(goods, R.id.search_img_id);
        assertEquals("已取消收藏", toast());
        assertEquals(R.drawable.collect2, icon(goods));
        collects = start(CollectListActivity.class, new Intent(context, CollectListActivity.class).putExtra("type", "2"));
        assertEquals(0, ((ListView) collects.findViewById(R.id.collect_listView)).getCount());
        assertEquals(View.VISIBLE, collects.findViewById(R.id.show_noData).getVisibility());
    }

    @Test
    public void shopIsCollectedAndUncollected() throws Exception {
        login();
        MerchantInfoActivity shop = shop("2");
        click(shop, R.id.search_img_id);
        assertEquals("收藏成功", toast());
        assertEquals("1", shopCollectFlag("2"));
        click(shop, R.id.search_img_id);
        assertEquals("已取消收藏", toast());
        assertEquals("2", shopCollectFlag("2"));
        assertEquals(R.drawable.collect2, icon(shop));
    }
    @Test
    public void collectAsksToLogInAndThenShowsTheUsersState() {
        // Goods 5 is collected for user 1 on the server before login. The logged-out screen still
        // shows collect2, and clicking asks for login; confirming starts the login screen.
        post(R.string.collect_url, "uid", "1", "type", "2", "type_id", "5");
        ActivityController<GoodsInfoActivity> screen = Robolectric.buildActivity(GoodsInfoActivity.class,
                new Intent(context, GoodsInfoActivity.class).putExtra("goods_id", "5")).setup();
        settle();
        GoodsInfoActivity goods = screen.get();
        assertEquals(R.drawable.collect2, icon(goods));
        click(goods, R.id.search_img_id);
        confirm();
        assertEquals(LoginActivity.class.getName(), started(goods).getComponent().getClassName());
        click(shop("2"), R.id.search_img_id);
        assertEquals("您还未登录，现在去登录吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        login();
        // After login, pausing and resuming the same screen reloads it for user 1, which now shows
        // the earlier collect.
        screen.pause().resume();
        settle();
        assertEquals(R.drawable.collect1, icon(goods));
    }

    @Test
    public void collectingWhatWasCollectedElsewhereUncollectsIt() throws Exception {
        login();
        GoodsInfoActivity goods = goods("5");
        MerchantInfoActivity shop = shop("2");
        // Both screens were opened before these posts, so they still show uncollected. Clicking
        // each one turns the server state off: the goods list (type 2) comes back empty and the
        // shop flag becomes "2".
        post(R.string.collect_url, "uid", "1", "type", "2", "type_id", "5");
        post(R.string.collect_url, "uid", "1", "type", "1", "type_id", "2");
        click(goods, R.id.search_img_id);
        assertEquals("已取消收藏", toast());
        assertEquals("{\"list\":[]}", post(R.string.collect_list_url, "uid", "1", "type", "2"));
        click(shop, R.id.search_img_id);
        assertEquals("已取消收藏", toast());
        assertEquals("2", shopCollectFlag("2"));
    }

    @Test
    public void unknownGoodsCanNeitherBeCollectedNorAddedToTheCart() {
        login();
        // Goods 99 does not exist: the load toasts, collecting fails, adding to the cart is
        // refused, and user 1's cart in the database stays empty.
        GoodsInfoActivity goods = goods("99");
        assertEquals("暂无相关数据", toast());
        click(goods, R.id.search_img_id);
        assertEquals("当前没有商品详情，收藏失败", toast());
        click(goods, R.id.goods_info_add_cart);
        assertEquals("商品信息尚未加载", toast());
        assertTrue(ShopcarSqliteHelper.getInstance(context).getOrder(1, "1").isEmpty());
    }
}
