/*
 * Robolectric tests of the merchant screen, each opening a shop by id through shop() and asserting
 * on its views. Shop "1" covers the filled-in screen and the intents its rows launch. Shop "3"
 * covers the picture dots and the hidden empty sections. The unknown id "99" covers the
 * placeholder and the refusal toasts, and shop "2" covers the toasts shown when no activity
 * resolves an intent. The private click helper turns a view click into the Intent the activity
 * then started, and dotOn reads which indicator dot is lit.
 */
package com.renrorio.xgmtmj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.renrorio.xgmtmj.activity.GoodsCommentListActivity;
import com.renrorio.xgmtmj.activity.MerchantInfoActivity;
import com.renrorio.xgmtmj.activity.MerchantNavigaionActivity;

import java.util.Arrays;

import org.junit.Test;

public class MerchantTest extends BrowseTestBase {

    /**
     * Clicks the view, lets queued work run through settle(), then returns what started() reports;
     * the refusal cases below expect null from it, meaning the click launched nothing.
     */
    private Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        settle();
        return started(a);
    }

    /**
     * Returns the index of the only dot whose drawable was created from img_point_yes, -1 when no
     * dot is lit, and -2 once a second lit dot is found, so an assertion on an index also fails
     * when two dots are lit. Example: lit dots at 0 and 2 give on = 0, then -2, and -2 stays
     * because it is not -1.
     */
    private static int dotOn(ViewGroup dots) {
        int on = -1;
        for (int i = 0; i < dots.getChildCount(); i++) {
            if (shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.img_point_yes) {
                on = on == -1 ? i : -2;
            }
        }
        return on;
    }

    @Test
    public void shopScreenShowsTheShopAndLeadsToDialWebAndMap() throws Exception {
        MerchantInfoActivity shop = shop("1");
        assertEquals("城东便利店", text(shop, R.id.merchant_name));
        assertEquals("营业时间 8:00-22:00", text(shop, R.id.merchant_note));
        assertEquals("北京市东城区东直门大街1号", text(shop, R.id.merchant_address));
        assertTrue(shadowOf((WebView) shop.findViewById(R.id.merchant_info_intro)).getLastLoadDataWithBaseURL().data.contains("社区便利店"));
        ViewPager pager = shop.findViewById(R.id.merchant_viewpager);
        // The pager holds one page per picture and the dot row one dot per page, so both counts
        // are 3 for this shop.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((ViewGroup) shop.findViewById(R.id.merchant_viewGroup)).getChildCount());
        assertEquals(120, picture((ImageView) pager.getChildAt(0)));
        ListView goods = shop.findViewById(R.id.goods_listView);
        assertEquals(Arrays.asList("原味薯片", "全麦面包", "矿泉水(箱)", "鲜橙汁", "抽纸(10包)", "保温杯"), texts(goods, R.id.goods_name));
        ListView comments = shop.findViewById(R.id.goods_comment_listView);
        assertEquals(Arrays.asList("东西齐全，送货很快。"), texts(comments, R.id.comment_content));

        assertEquals(GoodsCommentListActivity.class.getName(), click(shop, R.id.layout_allcomment).getComponent().getClassName());
        Intent dial = click(shop, R.id.merchant_tel_icon);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-64000001", dial.getDataString());
        assertEquals("http://www.shop-one.example/", click(shop, R.id.merchant_web1).getDataString());
        assertEquals("http://shop-two.example/", click(shop, R.id.merchant_web2).getDataString());
        // The location click is not routed through click() because the test needs the started
        // MerchantNavigaionActivity itself; its intent carries the point as longitude,latitude.
        shop.findViewById(R.id.merchant_location).performClick();
        MerchantNavigaionActivity nav = next(shop);
        assertEquals("116.43,39.94", nav.getIntent().getStringExtra("long_lat"));
        // On creation the navigation screen starts a geo VIEW intent with the two numbers swapped,
        // so "116.43,39.94" becomes geo:39.94,116.43?q=39.94,116.43, and then finishes itself.
        Intent map = started(nav);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo:39.94,116.43?q=39.94,116.43", map.getDataString());
        assertTrue(nav.isFinishing());
    }

    @Test
    public void dotsFollowThePageAndEmptyPartsHide() throws Exception {
        MerchantInfoActivity shop = shop("3");
        ViewGroup dots = shop.findViewById(R.id.merchant_viewGroup);
        assertEquals(2, dots.getChildCount());
        // Dot 0 is lit first; paging to item 1 must move the single lit dot to index 1.
        assertEquals(0, dotOn(dots));
        ((ViewPager) shop.findViewById(R.id.merchant_viewpager)).setCurrentItem(1);
        assertEquals(1, dotOn(dots));
        assertEquals(View.GONE, shop.findViewById(R.id.merchant_note_layout).getVisibility());
        assertEquals(View.VISIBLE, shop.findViewById(R.id.show_nocomment).getVisibility());
        assertEquals(View.GONE, shop.findViewById(R.id.layout_allcomment).getVisibility());
    }

    @Test
    public void unknownShopShowsAPlaceholderAndRefusesDialMapAndComments() throws Exception {
        MerchantInfoActivity shop = shop("99");
        assertEquals("暂无相关数据", toast());
        // For an unknown shop the pager still holds one placeholder page, but no dots are added.
        assertEquals(1, ((ViewPager) shop.findViewById(R.id.merchant_viewpager)).getAdapter().getCount());
        assertEquals(0, ((ViewGroup) shop.findViewById(R.id.merchant_viewGroup)).getChildCount());
        assertEquals(View.GONE, shop.findViewById(R.id.all_goods_layout).getVisibility());
        // For the unknown shop each of these rows launches nothing and shows its own refusal toast
        // instead.
        assertNull(click(shop, R.id.merchant_tel_icon));
        assertEquals("暂时无法联系该商城", toast());
        assertNull(click(shop, R.id.merchant_location));
        assertEquals("暂时无法定位该商城", toast());
        assertNull(click(shop, R.id.layout_allcomment));
        assertEquals("暂无法查看该商铺相关评论", toast());
        // The goods row is GONE, yet performClick still runs its listener, which passes the id
        // "99" through unchanged as merchant_id.
        assertEquals("99", click(shop, R.id.all_goods_layout).getStringExtra("merchant_id"));
    }

    @Test
    public void noMapAppOrBrowserOrBadPointIsSaid() throws Exception {
        MerchantInfoActivity shop = shop("2");
        // With checkActivities(true), Robolectric's startActivity throws ActivityNotFoundException
        // when nothing resolves the intent, so the web row shows its toast and click() returns
        // null.
        shadowOf(shop.getApplication()).checkActivities(true);
        assertNull(click(shop, R.id.merchant_web1));
        assertEquals("暂不能进入该网站", toast());
        // A well-formed point also fails here, because no map activity resolves the geo intent
        // while checking is on.
        MerchantNavigaionActivity nav = start(MerchantNavigaionActivity.class,
                new Intent(context, MerchantNavigaionActivity.class).putExtra("long_lat", "116.47,39.91"));
        assertEquals("未找到可以导航的地图应用", toast());
        shadowOf(shop.getApplication()).checkActivities(false);
        // Checking is off again, so the only failure left is the point "116.47", which has no
        // second number; the screen toasts, starts nothing and finishes.
        nav = start(MerchantNavigaionActivity.class, new Intent(context, MerchantNavigaionActivity.class).putExtra("long_lat", "116.47"));
        assertEquals("暂时无法定位该商城", toast());
        assertNull(started(nav));
        assertTrue(nav.isFinishing());
    }
}
