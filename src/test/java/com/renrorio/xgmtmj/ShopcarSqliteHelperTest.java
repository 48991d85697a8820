/*
 * Checks the ShopcarSqliteHelper singleton's cart, where each seller row holds its items and
 * running totals. The rows are kept apart by the int passed with each call and by the user id
 * string. The seller() and item() builders make the orders that addOrderList merges in and
 * deleteOrderItem subtracts. The sums in the assertions are traced from the prices and freights
 * passed in.
 */
package com.renrorio.xgmtmj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renrorio.xgmtmj.beans.Order;
import com.renrorio.xgmtmj.db.ShopcarSqliteHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ShopcarSqliteHelperTest extends ShopTestBase {

    /**
     * The items are copied into an ArrayList because Arrays.asList gives a fixed-size list that
     * cannot grow.
     */
    private static Order seller(String total, String freight, Order... items) {
        Order seller = new Order();
        seller.setE_uid("1");
        seller.setName("城东便利店");
        seller.setTotalPrice(total);
        seller.setFreight(freight);
        seller.setOrderList(new ArrayList<Order>(Arrays.asList(items)));
        return seller;
    }

    /**
     * The id and gid are given the same value, so lookups by either key hit the same item.
     */
    private static Order item(String gid, String price, String count, String freight) {
        Order item = new Order();
        item.setId(gid);
        item.setGid(gid);
        item.setE_uid("1");
        item.setPrice(price);
        item.setCount(count);
        item.setFreight(freight);
        return item;
    }

    private ShopcarSqliteHelper cart() {
        return ShopcarSqliteHelper.getInstance(context);
    }

    @Test
    public void repeatedSellerAndItemAreMerged() {
        // Adding item 1 twice merges it into count 2 with freight 5.00 + 5.00 = 10.0. Item 2 joins
        // the same seller, so the total is 6.5 + 6.5 + 12.0 = 25.0.
        cart().addOrderList(seller("6.5", "5.00", item("1", "6.50", "1", "5.00")), 1, "1");
        cart().addOrderList(seller("6.5", "5.00", item("1", "6.50", "1", "5.00")), 1, "1");
        cart().addOrderList(seller("12.0", "5.00", item("2", "12.00", "1", "5.00")), 1, "1");
        // The same add under user "2" goes to a separate seller row with its own total of 12.0.
        cart().addOrderList(seller("12.0", "5.00", item("2", "12.00", "1", "5.00")), 1, "2");

        List<Order> sellers = cart().getOrder(1, "1");
        assertEquals(1, sellers.size());
        assertEquals("25.0", sellers.get(0).getTotalPrice());
        List<Order> items = sellers.get(0).getOrderList();
        assertEquals(2, items.size());
        assertEquals("2", items.get(0).getCount());
        assertEquals("10.0", items.get(0).getFreight());
        assertEquals("12.0", cart().getOrder(1, "2").get(0).getTotalPrice());
    }

    @Test
    public void deleteSubtractsItemsAndDropsAnEmptySeller() {
        cart().addOrderList(seller("13.0", "10.00", item("1", "6.50", "2", "10.00")), 1, "1");
        cart().addOrderList(seller("12.0", "5.00", item("2", "12.00", "1", "5.00")), 1, "1");

        // Removing the two units of item 1 leaves total 25.0 − 13.0 = 12.0 and freight 5.0, which
        // is item 2's own freight even though the passed item claims 5.00.
        assertTrue(cart().deleteOrderItem(Arrays.asList(seller("25.0", "15.0", item("1", "6.50", "2", "5.00"))), "1"));
        Order left = cart().getOrder(1, "1").get(0);
        assertEquals("12.0", left.getTotalPrice());
        assertEquals("5.0", left.getFreight());
        assertEquals(1, left.getOrderList().size());

        // Deleting item 1 again returns false because it is already gone. Deleting the last item
        // then removes the seller as well.
        assertFalse(cart().deleteOrderItem(Arrays.asList(seller("12.0", "5.0", item("1", "6.50", "1", "5.00"))), "1"));
        assertTrue(cart().deleteOrderItem(Arrays.asList(seller("12.0", "5.0", item("2", "12.00", "1", "5.00"))), "1"));
        assertTrue(cart().getOrder(1, "1").isEmpty());
    }

    @Test
    public void otherUsersAndModesKeepTheirRows() {
        Order one = seller("6.5", "5.00", item("1", "6.50", "1", "5.00"));
        // The same order is added under mode 2 for user 1, mode 1 for user 2, and mode 1 for user
        // 1, plus a second mode 1 add for user 1, which merges rather than adding a row.
        cart().addOrderList(one, 2, "1");
        cart().addOrderList(one, 1, "2");
        cart().addOrderList(one, 1, "1");
        cart().addOrderList(seller("6.5", "5.00", item("1", "6.50", "1", "5.00")), 1, "1");
        assertEquals(1, cart().getOrder(1, "1").get(0).getOrderList().size());
        assertTrue(cart().checkOrderbyId("1"));
        // Only user 1's row is changed; the deletion below must then leave the other user's row
        // and the other mode's row with one item each.
        one.getOrderList().get(0).setCount("3");
        cart().changeOrderItem(one.getOrderList().get(0), "1");

        assertTrue(cart().deleteOrderItem(Arrays.asList(seller("13.0", "10.0", item("1", "6.50", "2", "5.00"))), "1"));
        assertEquals(1, cart().getOrder(1, "2").get(0).getOrderList().size());
        assertEquals(1, cart().getOrder(2, "1").get(0).getOrderList().size());
    }
}
