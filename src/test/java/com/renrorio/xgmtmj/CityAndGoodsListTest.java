/*
 * Exercises two screens that load their lists from the test server. One is a merchant's goods list
 * with paging and pull-to-refresh. The other is the city picker, with its letter index, its search
 * and the result it sends back to the home screen. touch sends one MotionEvent at x = 10 to stand
 * in for a gesture, and firstRowShown lays a list out so it can report which row a jump brought to
 * the top. Private screen state is reached through reflection and getField, to set the page size
 * and to check the dialog and the overlay.
 */
package com.renrorio.xgmtmj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.renrorio.xgmtmj.activity.AllGoodsListActivity;
import com.renrorio.xgmtmj.activity.CityActivity;
import com.renrorio.xgmtmj.activity.HomeActivity;
import com.renrorio.xgmtmj.utils.SharePerfenceUtil;
import com.renrorio.xgmtmj.view.RightCharacterListView;
import com.renrorio.xgmtmj.xlistview.XListView;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class CityAndGoodsListTest extends ShopTestBase {

    /**
     * Goods names of merchant 1 in the order the list shows them; the paging checks compare
     * against prefixes of this array.
     */
    private static final String[] SHOP1 = {"原味薯片", "全麦面包", "矿泉水(箱)", "鲜橙汁", "抽纸(10包)", "保温杯"};

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
    }

    /**
     * Measures and lays the list out in a 300 by 30 box before reading the first visible position,
     * so the value follows the last jump.
     */
    private static int firstRowShown(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 30);
        return list.getFirstVisiblePosition();
    }

    @Test
    public void shopGoodsLoadMoreAppendsAndRefreshStartsAgain() throws Exception {
        ActivityController<AllGoodsListActivity> c = Robolectric.buildActivity(AllGoodsListActivity.class,
                new Intent(context, AllGoodsListActivity.class).putExtra("merchant_id", "1"));
        // pageNum is set through reflection before setup, so the first load already uses 4. The
        // first page shows four of the six goods, one more-click appends the last two, and a
        // second more-click finds nothing, toasts 暂无数据 and keeps the six rows.
        Field pageNum = AllGoodsListActivity.class.getDeclaredField("pageNum");
        pageNum.setAccessible(true);
        pageNum.setInt(c.get(), 4);
        XListView list = c.setup().get().findViewById(R.id.all_goods_listView);
        settle();
        assertEquals(Arrays.asList(SHOP1).subList(0, 4), texts(list, R.id.goods_name));
        View more = list.findViewById(R.id.xlistview_footer_hint_textview);
        more.performClick();
        settle();
        assertEquals(Arrays.asList(SHOP1), texts(list, R.id.goods_name));
        more.performClick();
        settle();
        assertEquals("暂无数据", toast());
        assertEquals(6, texts(list, R.id.goods_name).size());
        // Dragging down from y 10 to 400 pulls the list to refresh, which reloads page one and
        // drops back to four rows.
        touch(list, MotionEvent.ACTION_DOWN, 10);
        touch(list, MotionEvent.ACTION_MOVE, 400);
        touch(list, MotionEvent.ACTION_UP, 400);
        settle();
        assertEquals(Arrays.asList(SHOP1).subList(0, 4), texts(list, R.id.goods_name));
        // With the server stopped, a fresh screen's failed load must still leave its progress
        // dialog closed.
        server.stop();
        assertFalse(((Dialog) getField(start(AllGoodsListActivity.class), "progressDialog")).isShowing());
    }

    @Test
    public void leavingThePickerBeforeTheCitiesArriveAddsNoOverlay() {
        ActivityController<CityActivity> c;
        // Creation, finish and teardown all run inside a block synchronized on server, and settle
        // runs only after it, so queued work is processed only once the screen is destroyed; no
        // letter overlay may be created then.
        synchronized (server) {
            c = Robolectric.buildActivity(CityActivity.class, new Intent(context, CityActivity.class).putExtra("city_name", "北京")).setup();
            c.get().finish();
            c.pause().stop().destroy();
        }
        settle();
        assertNull(getField(c.get(), "txtOverlay"));
    }

    @Test
    public void cityPickerSortsJumpsSearchesAndSetsTheHomeCity() {
        HomeActivity home = start(HomeActivity.class);
        home.findViewById(R.id.selectCity).performClick();
        Intent pick = started(home);
        CityActivity city = start(CityActivity.class, pick);
        assertEquals("当前城市-北京", text(city, R.id.page_title));
        ListView list = city.findViewById(R.id.listView_city);
        assertEquals(Arrays.asList("北京", "成都", "广州", "杭州", "南京", "上海", "深圳", "天津", "武汉", "重庆"),
                texts(list, R.id.city_name));
        // A header letter appears only where the initial changes: 深圳 follows 上海 under S, so its
        // header is empty.
        assertEquals(Arrays.asList("B", "C", "G", "H", "N", "S", "", "T", "W", "Z"), texts(list, R.id.city_alpha));

        RightCharacterListView letters = city.findViewById(R.id.rightCharacterListView);
        // The nine distinct initials are B C G H N S T W Z. A touch at 5.5/9 of the bar's height
        // lands in the middle of the sixth slot, S, and the list jumps to row 5, 上海, the first S
        // city.
        touch(letters, MotionEvent.ACTION_DOWN, letters.getHeight() * 5.5f / 9);
        touch(letters, MotionEvent.ACTION_UP, letters.getHeight() * 5.5f / 9);
        assertEquals(5, firstRowShown(list));

        EditText search = city.findViewById(R.id.edittext_main_search_id);
        // A name that is not in the list only toasts; a match hides the full list and shows the
        // search list instead.
        search.setText("西安");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("您搜索的城市不在", toast());
        search.setText("深圳");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ListView found = city.findViewById(R.id.listView_search);
        assertEquals(View.GONE, city.findViewById(R.id.showCityList).getVisibility());
        assertEquals(Arrays.asList("深圳"), texts(found, 0));
        // Picking the result finishes the picker with result code 1, the name and cityId 4.
        // Handing that result back to home updates its button and saves the choice, so a later
        // home screen shows it too.
        found.performItemClick(null, 0, 0);

        assertTrue(city.isFinishing());
        Intent result = shadowOf(city).getResultIntent();
        assertEquals(1, shadowOf(city).getResultCode());
        assertEquals("深圳", result.getStringExtra("city_name"));
        assertEquals("4", result.getStringExtra("cityId"));
        shadowOf(home).receiveResult(pick, 1, result);
        assertEquals("深圳", text(home, R.id.selectCity));
        assertEquals("4", SharePerfenceUtil.getChooseTargetCity(context).getId());
        start(HomeActivity.class);
        assertEquals("深圳", text(start(HomeActivity.class), R.id.selectCity));
        assertEquals("深圳", SharePerfenceUtil.getChooseTargetCity(context).getName());
    }
}
