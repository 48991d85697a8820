/*
 * Checks the home screen against the test server's data. This covers the goods list, the city
 * button, the auto-turning banner pager with its dots, the category grid, and an ad that stays
 * closed once closed. Other cases shrink the server's category table, stop the server, or switch
 * the emulated network off, then check the screen's fallback to cached goods and banners. marked
 * tells the selected dot from the others by comparing drawable constant states. Private fields
 * such as the banner views, the timer and the progress dialog are read with getField.
 */
package com.renrorio.xgmtmj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.renrorio.xgmtmj.activity.HomeActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;

public class HomeTest extends ShopTestBase {

    /**
     * Drawables loaded from the same resource share a constant state, so equal states mean the dot
     * shows res.
     */
    private boolean marked(ViewGroup dots, int i, int res) {
        return ((ImageView) dots.getChildAt(i)).getDrawable().getConstantState()
                .equals(context.getDrawable(res).getConstantState());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void homeShowsGoodsTurningBannersGridCityAndClosableAd() throws Exception {
        HomeActivity home = start(HomeActivity.class);
        ListView goods = home.findViewById(R.id.search_goods_listView);
        assertEquals(Arrays.asList("原味薯片", "矿泉水(箱)", "红富士苹果", "抽纸(10包)", "手机数据线", "手机贴膜服务"),
                texts(goods, R.id.goods_name));
        assertEquals("北京", text(home, R.id.selectCity));

        ViewPager pager = home.findViewById(R.id.home_goods_viewpager);
        ViewGroup dots = home.findViewById(R.id.home_goods_viewGroup);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        int shown = pager.getCurrentItem();
        assertTrue(marked(dots, shown, R.drawable.home_img_point_yes));
        // Waits up to 60 × 100 ms, idling the main looper each time, for the pager to turn on its
        // own. The next page wraps, so page 2 goes to 0, and the selected dot moves with it.
        for (int i = 0; i < 60 && pager.getCurrentItem() == shown; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals((shown + 1) % 3, pager.getCurrentItem());
        assertTrue(marked(dots, (shown + 1) % 3, R.drawable.home_img_point_yes));
        assertTrue(marked(dots, shown, R.drawable.home_img_point_no));
        ((List<View>) getField(home, "viewlist")).get(2).performClick();
        Intent banner = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, banner.getAction());
        assertEquals("https://shop.example/goods/3", banner.getDataString());

        GridView grid = home.findViewById(R.id.gridview_class);
        // Eight categories in four columns, with 全部 last.
        assertEquals(4, grid.getNumColumns());
        assertEquals(Arrays.asList("食品", "饮料", "水果", "蔬菜", "日用品", "服装", "数码", "全部"), texts(grid, R.id.class_name));

        View ad = home.findViewById(R.id.home_showad_rlayid);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_showad_ivid).getVisibility());
        // Clicking the ad opens an ad link. Closing it hides it, and a new home screen opens with
        // the ad already hidden.
        ad.performClick();
        assertTrue(shadowOf(home).getNextStartedActivity().getDataString().startsWith("https://shop.example/ad/"));
        home.findViewById(R.id.home_closead_ivid).performClick();
        assertEquals(View.GONE, ad.getVisibility());
        assertEquals(View.GONE, start(HomeActivity.class).findViewById(R.id.home_showad_rlayid).getVisibility());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void fewCategoriesAndARefreshWithTheServerDown() {
        ((Map<String, List<?>>) getField(server, "db")).get("category").subList(3, 10).clear();
        HomeActivity home = start(HomeActivity.class);
        assertEquals(Arrays.asList("食品", "饮料", "全部"), texts((GridView) home.findViewById(R.id.gridview_class), R.id.class_name));
        // Captured before the refresh: refreshing with the server down shuts this timer, while the
        // three banners and dots stay.
        ScheduledExecutorService timer = (ScheduledExecutorService) getField(home, "scheduledExecutorService");
        server.stop();
        home.findViewById(R.id.update_data).performClick();
        settle();
        assertTrue(timer.isShutdown());
        assertEquals(3, ((ViewPager) home.findViewById(R.id.home_goods_viewpager)).getAdapter().getCount());
        assertEquals(3, ((ViewGroup) home.findViewById(R.id.home_goods_viewGroup)).getChildCount());
    }

    @Test
    public void offlineHomeShowsCachedGoodsAndBannersAndRefreshReloads() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager net = shadowOf(cm);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network puts the screen in its no-network state. Restoring the network and
        // refreshing hides that view and loads six goods.
        net.setActiveNetworkInfo(null);
        HomeActivity home = start(HomeActivity.class);
        assertEquals(View.VISIBLE, home.findViewById(R.id.show_noNetwork).getVisibility());

        net.setActiveNetworkInfo(online);
        home.findViewById(R.id.update_data).performClick();
        settle();
        assertEquals(View.GONE, home.findViewById(R.id.show_noNetwork).getVisibility());
        ListView fresh = home.findViewById(R.id.search_goods_listView);
        assertEquals(6, fresh.getAdapter().getCount());

        net.setActiveNetworkInfo(null);
        // A home screen opened offline after that load shows no no-network view. It lists the same
        // names, prices and three banners as the online load, so these come from a cache.
        HomeActivity cached = start(HomeActivity.class);
        assertEquals(View.GONE, cached.findViewById(R.id.show_noNetwork).getVisibility());
        ListView kept = cached.findViewById(R.id.search_goods_listView);
        assertEquals(texts(fresh, R.id.goods_name), texts(kept, R.id.goods_name));
        assertEquals(texts(fresh, R.id.goods_price), texts(kept, R.id.goods_price));
        assertEquals(3, ((ViewPager) cached.findViewById(R.id.home_goods_viewpager)).getAdapter().getCount());
        assertEquals(3, ((ViewGroup) cached.findViewById(R.id.home_goods_viewGroup)).getChildCount());
        // Refresh while offline; after a 700 ms wait and another settle, the progress dialog must
        // be closed.
        cached.findViewById(R.id.update_data).performClick();
        settle();
        Thread.sleep(700);
        settle();
        assertFalse(((Dialog) getField(cached, "progressDialog")).isShowing());
    }
}
