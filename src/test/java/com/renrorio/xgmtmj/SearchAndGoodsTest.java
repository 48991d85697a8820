/*
 * Drives the home search box into SearchActivity and follows the results to the goods, shop,
 * information and comment screens, all backed by the seeded server. Each test starts a screen,
 * acts on its views, then either reads the intent it started with started() or opens that screen
 * with next(). Toasts are read to check the messages for empty input and missing data.
 */
package com.renrorio.xgmtmj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.renrorio.xgmtmj.activity.GoodsCommentListActivity;
import com.renrorio.xgmtmj.activity.GoodsInfoActivity;
import com.renrorio.xgmtmj.activity.HomeActivity;
import com.renrorio.xgmtmj.activity.InformationInfoActivity;
import com.renrorio.xgmtmj.activity.MerchantInfoActivity;
import com.renrorio.xgmtmj.activity.SearchActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class SearchAndGoodsTest extends BrowseTestBase {

    /**
     * Enter is sent as a down event followed by an up event, as a hardware key would be. The box
     * is expected to be cleared in every case. For empty text no screen is opened, so null is
     * returned instead of calling next().
     */
    private SearchActivity search(HomeActivity home, String text) throws Exception {
        EditText box = home.findViewById(R.id.merchant_search_id2);
        box.setText(text);
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("", box.getText().toString());
        return text.isEmpty() ? null : (SearchActivity) next(home);
    }

    /**
     * Gives the class name of the screen an intent targets, so that assertions can compare it with
     * Activity class names.
     */
    private static String screen(Intent in) {
        return in.getComponent().getClassName();
    }

    @Test
    public void enterInTheHomeBoxSearchesGoodsShopsAndInformation() throws Exception {
        // The search term is handed on in the "name" extra.
        SearchActivity result = search(start(HomeActivity.class), "果");
        assertEquals("果", result.getIntent().getStringExtra("name"));
        // Results for one term mix kinds in one list: two goods, then a shop, then an information
        // item.
        assertEquals(Arrays.asList("红富士苹果", "果切套餐券", "鲜果园", "鲜果园春季水果节"),
                texts((ListView) result.findViewById(R.id.search_listView), R.id.search_goods_name));
    }

    @Test
    public void emptyBoxIsRefusedAndNoMatchIsSaid() throws Exception {
        HomeActivity home = start(HomeActivity.class);
        // Consumes whatever HomeActivity started while loading, so the later null check sees only
        // what the empty search started.
        started(home);
        assertNull(search(home, ""));
        assertEquals("搜索内容不能为空", toast());
        assertNull(started(home));
        // A term with no match still opens SearchActivity, which shows a toast and an empty
        // adapter.
        SearchActivity result = search(home, "冰箱");
        assertEquals("没有找到相关内容", toast());
        assertEquals(0, ((ListView) result.findViewById(R.id.search_listView)).getAdapter().getCount());
    }

    @Test
    public void aResultOpensTheScreenOfItsKind() throws Exception {
        SearchActivity result = search(start(HomeActivity.class), "果");
        ListView list = result.findViewById(R.id.search_listView);
        // Row positions follow the order asserted above: 0 is a goods, 2 the shop, 3 the
        // information item. Each row routes to its own screen with its own extra key.
        tap(list, 0);
        Intent goods = started(result);
        assertEquals(GoodsInfoActivity.class.getName(), screen(goods));
        assertEquals("5", goods.getStringExtra("goods_id"));
        tap(list, 2);
        Intent shop = started(result);
        assertEquals(MerchantInfoActivity.class.getName(), screen(shop));
        assertEquals("2", shop.getStringExtra("merchant_id"));
        tap(list, 3);
        assertEquals("1", started(result).getStringExtra("information_id"));
    }

    @Test
    public void informationScreenShowsTheItemTapped() throws Exception {
        SearchActivity result = search(start(HomeActivity.class), "贴膜");
        // For this term, row 1 is the information item.
        tap((ListView) result.findViewById(R.id.search_listView), 1);
        InformationInfoActivity info = next(result);
        assertEquals("数码小铺贴膜优惠", text(info, R.id.information_title));
        assertEquals("凭本商城订单到店贴膜立减5元。", text(info, R.id.information_content));
        assertEquals(120, picture((ImageView) info.findViewById(R.id.information_img)));
    }

    @Test
    public void goodsScreenShowsTheGoodsTappedItsCommentsAndItsShop() throws Exception {
        HomeActivity home = start(HomeActivity.class);
        // On the home goods list, row 2 is the apple (id 5, seller 2).
        tap((ListView) home.findViewById(R.id.search_goods_listView), 2);
        GoodsInfoActivity goods = next(home);
        assertEquals("红富士苹果", text(goods, R.id.goods_info_name));
        assertEquals("￥19.80", text(goods, R.id.goods_info_price));
        assertEquals("山东烟台红富士，2.5千克装。", text(goods, R.id.goods_info_content));
        assertEquals("鲜果园", text(goods, R.id.goods_info_shop_name));
        assertEquals(120, picture((ImageView) goods.findViewById(R.id.goods_info_img)));
        ArrayList<View> collect = new ArrayList<View>();
        // findViewsWithText collects every view whose text contains "收藏", so expecting exactly one
        // checks that the label is not shown twice.
        goods.getWindow().getDecorView().findViewsWithText(collect, "收藏", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, collect.size());

        goods.findViewById(R.id.goods_info_comment_layout).performClick();
        GoodsCommentListActivity comments = next(goods);
        ListView list = comments.findViewById(R.id.goods_comment_listView);
        assertEquals(Arrays.asList("苹果又脆又甜。"), texts(list, R.id.comment_content));
        assertEquals(Arrays.asList("阿明"), texts(list, R.id.comment_name));

        // The shop row opens MerchantInfoActivity with the seller of the loaded goods, id 2.
        goods.findViewById(R.id.goods_info_shop_layout).performClick();
        Intent shop = started(goods);
        assertEquals(MerchantInfoActivity.class.getName(), screen(shop));
        assertEquals("2", shop.getStringExtra("merchant_id"));
    }

    @Test
    public void unknownGoodsOrInformationShowsNoDataAndTheShopWaitsForTheGoods() throws Exception {
        // Goods id 99 is unknown to the server, so the screen gets no data.
        GoodsInfoActivity goods = goods("99");
        assertEquals("暂无相关数据", toast());
        // Without loaded goods the shop row only shows a toast and starts nothing.
        goods.findViewById(R.id.goods_info_shop_layout).performClick();
        assertEquals("商品信息尚未加载", toast());
        assertNull(started(goods));
        // The comment list still opens for the unknown goods, but it never gets an adapter.
        goods.findViewById(R.id.goods_info_comment_layout).performClick();
        GoodsCommentListActivity comments = next(goods);
        assertEquals("暂无相关数据", toast());
        assertNull(((ListView) comments.findViewById(R.id.goods_comment_listView)).getAdapter());
        InformationInfoActivity info = start(InformationInfoActivity.class,
                new Intent(context, InformationInfoActivity.class).putExtra("information_id", "99"));
        assertEquals("", text(info, R.id.information_title));
        assertEquals("暂无相关数据", toast());
    }

    @Test
    public void commentListOfAShopWinsOverTheGoods() throws Exception {
        // When both ids are given, the list shows the shop's comment rather than the apple's.
        GoodsCommentListActivity comments = start(GoodsCommentListActivity.class, new Intent(context, GoodsCommentListActivity.class)
                .putExtra("goods_id", "5").putExtra("merchant_id", "2"));
        assertEquals(Arrays.asList("水果很新鲜。"), texts((ListView) comments.findViewById(R.id.goods_comment_listView), R.id.comment_content));
    }
}
