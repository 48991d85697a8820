package com.renrorio.xgmtmj;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import org.robolectric.shadows.ShadowAlertDialog;

/** Screen steps shared by the cart, order and collect tests. */
public abstract class CartOrderTestBase extends ShopTestBase {

    /** Adds goods to the cart on its goods screen. */
    protected void addToCart(String... ids) {
        for (String id : ids) {
            click(goods(id), R.id.goods_info_add_cart);
            // Each add has to show its toast before the next goods screen opens.
            assertEquals("已加入购物车", toast());
        }
    }

    /**
     * Settles after every click so the caller asserts on what the click led to.
     */
    protected void click(View parent, int id) {
        parent.findViewById(id).performClick();
        settle();
    }

    protected void click(Activity screen, int id) {
        click(screen.getWindow().getDecorView(), id);
    }

    /** Answers the latest dialog with its positive button. */
    protected void confirm() {
        // Takes the most recent dialog, so the click that opens it must come first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }
}
