package com.renrorio.xgmtmj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.renrorio.xgmtmj.activity.AdActivity;
import com.renrorio.xgmtmj.activity.GoodsClassActivity;
import com.renrorio.xgmtmj.activity.GoodsInfoActivity;
import com.renrorio.xgmtmj.activity.HomeActivity;
import com.renrorio.xgmtmj.activity.MainActivity;
import com.renrorio.xgmtmj.activity.MoreActivity;
import com.renrorio.xgmtmj.activity.MyActivity;
import com.renrorio.xgmtmj.constant.Constant;

import java.util.Arrays;

import org.junit.Test;

public class StartAndCategoryTest extends BrowseTestBase {

    private static void swipe(View view, int fromX, int toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 400, 0));
    }

    private int starts(Activity from) {
        int n = 0;
        for (Intent in; (in = started(from)) != null; n++) {
            assertEquals(MainActivity.class.getName(), in.getComponent().getClassName());
        }
        return n;
    }

    private <T extends Activity> T tab(Activity from, int id) throws Exception {
        from.findViewById(id).performClick();
        assertTrue(from.isFinishing());
        MainActivity main = next(from);
        assertTrue(main.isFinishing());
        return next(main);
    }

    @Test
    public void touchOpensHomeAndTabBarSwitchesScreens() throws Exception {
        AdActivity ad = start(AdActivity.class);
        long t = SystemClock.uptimeMillis();
        ad.findViewById(R.id.ad_viewpager_id).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 400, 0));
        HomeActivity home = next(next(ad));
        GoodsClassActivity cls = tab(home, R.id.tab_class);
        MoreActivity more = tab(cls, R.id.tab_more);
        HomeActivity home2 = tab(more, R.id.tab_home);
        MyActivity my = tab(home2, R.id.tab_my);
        assertEquals(1, Constant.tableindex);
        HomeActivity home3 = tab(my, R.id.tab_home);
    }

    @Test
    public void eachSwipeStartsHomeOnce() throws Exception {
        AdActivity ad = start(AdActivity.class);
        View pager = ad.findViewById(R.id.ad_viewpager_id);
        swipe(pager, 400, 100);
        assertEquals(1, starts(ad));
        swipe(pager, 100, 400);
        assertEquals(1, starts(ad));
        swipe(pager, 200, 180);
        assertEquals(1, starts(ad));
    }

    private static int selected(ListView classes) {
        for (int i = 0; i < classes.getAdapter().getCount(); i++) {
            if (classes.getAdapter().getView(i, null, classes).findViewById(R.id.colorlayout).getBackground() != null) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void homeCategoryCellOpensItsGoodsAndARowOpensTheGoods() throws Exception {
        HomeActivity home = start(HomeActivity.class);
        GridView grid = home.findViewById(R.id.gridview_class);
        tap(grid, 2);
        GoodsClassActivity cls = next(next(home));
        ListView classes = cls.findViewById(R.id.class_listView);
        ListView goods = cls.findViewById(R.id.class_goods_listView);
        assertEquals("水果", texts(classes, R.id.name_id).get(selected(classes)));
        assertEquals(Arrays.asList("红富士苹果", "海南香蕉"), texts(goods, R.id.goods_name));
        tap(classes, 7);
        assertEquals(7, selected(classes));
        assertEquals(Arrays.asList("手机数据线", "蓝牙耳机"), texts(goods, R.id.goods_name));
        tap(goods, 1);
        Intent in = started(cls);
        assertEquals(GoodsInfoActivity.class.getName(), in.getComponent().getClassName());
        assertEquals("11", in.getStringExtra("goods_id"));
        assertFalse(Constant.fromhome);
        GoodsClassActivity again = tab(cls, R.id.tab_class);
        assertEquals(0, selected((ListView) again.findViewById(R.id.class_listView)));
    }

    @Test
    public void moreCellKeepsThePickedIdAndSelectsAllGoods() throws Exception {
        HomeActivity home = start(HomeActivity.class);
        GridView grid = home.findViewById(R.id.gridview_class);
        tap(grid, 0);
        tap(grid, 7);
        assertEquals("1", Constant.id);
        assertEquals("全部", Constant.name);
        GoodsClassActivity cls = next(next(home));
        assertEquals(0, selected((ListView) cls.findViewById(R.id.class_listView)));
        assertEquals(14, ((ListView) cls.findViewById(R.id.class_goods_listView)).getAdapter().getCount());
    }

    @Test
    public void categoryScreenNeedsTheNetwork() {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        GoodsClassActivity offline = start(GoodsClassActivity.class);
        assertEquals("网络不可用，请检查网络", toast());
        assertNull(((ListView) offline.findViewById(R.id.class_listView)).getAdapter());
    }
}
