package com.renrorio.xgmtmj;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renrorio.xgmtmj.activity.GoodsInfoActivity;
import com.renrorio.xgmtmj.activity.MyShopCarActivity;
import com.renrorio.xgmtmj.utils.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;

/** Screen steps shared by the cart, order and collect tests. */
public abstract class CartOrderTestBase extends ShopTestBase {

    @Before
    public void resetCartScreen() {
        MyShopCarActivity.flag = false;
        MyShopCarActivity.isSelect = false;
        MyShopCarActivity.isAllSelect = false;
        MyShopCarActivity.selectList.clear();
    }

    protected GoodsInfoActivity goods(String id) {
        return start(GoodsInfoActivity.class, new Intent(context, GoodsInfoActivity.class).putExtra("goods_id", id).putExtra("type", "1"));
    }

    /** Adds goods to the cart on its goods screen. */
    protected void addToCart(String... ids) {
        for (String id : ids) {
            click(goods(id), R.id.goods_info_add_cart);
            assertEquals("已加入购物车", toast());
        }
    }

    /** Row i of a list, after laying the list out tall enough to hold every row. */
    protected static View row(ListView list, int i) {
        int w = View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY);
        list.measure(w, View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        return list.getChildAt(i);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected void click(View parent, int id) {
        parent.findViewById(id).performClick();
        settle();
    }

    protected void click(Activity screen, int id) {
        click(screen.getWindow().getDecorView(), id);
    }

    /** Taps row i of a list as a user would. */
    protected void tapRow(ListView list, int i) {
        list.performItemClick(row(list, i), i, i);
        settle();
    }

    /** Answers the latest dialog with its positive button. */
    protected void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Opens the screen that the given one started last, checking its class. */
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = started(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Posts to the shop server as the app does (url key of config.xml, then name/value pairs). */
    protected String post(int url, String... kv) {
        Map<String, String> params = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) {
            params.put(kv[i], kv[i + 1]);
        }
        return new HttpUtil().doPost(context.getString(R.string.ip) + context.getString(url), params);
    }
}
