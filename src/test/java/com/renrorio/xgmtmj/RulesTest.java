/*
 * Checks the JSON parsers in Utils against replies from the seeded shop server, the
 * replace-on-write behaviour of the merchant and home SQLite caches, the ad window kept in shared
 * preferences, the category grid HomeActivity lays out, and the private version comparison in
 * MoreActivity. Each test runs after ShopTestBase has started a fresh server and reset the app's
 * statics. Server replies are fetched with post(), and activities are driven through Robolectric
 * until settled.
 */
package com.renrorio.xgmtmj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.widget.GridView;

import com.renrorio.xgmtmj.activity.HomeActivity;
import com.renrorio.xgmtmj.activity.MoreActivity;
import com.renrorio.xgmtmj.beans.AdvertisementBean;
import com.renrorio.xgmtmj.beans.ClassBeans;
import com.renrorio.xgmtmj.beans.GoodsListBean;
import com.renrorio.xgmtmj.beans.MerchantListBean;
import com.renrorio.xgmtmj.db.HomeSqliteHelper;
import com.renrorio.xgmtmj.db.MerchantSqliteHelper;
import com.renrorio.xgmtmj.utils.SharePerfenceUtil;
import com.renrorio.xgmtmj.utils.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;

public class RulesTest extends ShopTestBase {

    @Test
    public void parsersReadTheServerRepliesAndRejectBrokenOnes() throws Exception {
        // Restricting the list to seller e_uid 2 is expected to give four goods, with the apple
        // first and every parsed field carried over.
        List<GoodsListBean> goods = Utils.analyGoodsList(post(R.string.goods_list_url, "e_uid", "2"));
        assertEquals(4, goods.size());
        GoodsListBean apple = goods.get(0);
        assertEquals(Arrays.asList("5", "红富士苹果", "19.80", "2", "鲜果园", "1", "6.00"), Arrays.asList(apple.getId(),
                apple.getName(), apple.getPrice(), apple.getE_uid(), apple.getCompany(), apple.getNature(), apple.getFreight()));
        List<AdvertisementBean> banners = Utils.analyAdvertisement1(post(R.string.advertisement1_url));
        assertEquals(Arrays.asList(3, "1", "5"), Arrays.asList(banners.size(), banners.get(0).getType(), banners.get(0).getId()));
        assertEquals("24", Utils.analyPlatformAdBeanList(post(R.string.getPlatformAd_url)).get(1).getHour());
        List<ClassBeans> classes = Utils.analygetInforClassList(post(R.string.getGoodsMultilevelClassification_url),
                "getGoodsMultilevelClassification");
        // The parsed classification list is expected to hold ten entries, the first with an empty
        // id and a count of "14".
        assertEquals(Arrays.asList(10, "", "全部", "14"),
                Arrays.asList(classes.size(), classes.get(0).getId(), classes.get(0).getName(), classes.get(0).getCount()));
        assertEquals("深圳", Utils.analygetCityList(post(R.string.getCityList_url)).get(3).getName());
        assertEquals("1.0", Utils.analyversion(post(R.string.get_version_url), context).getVersion());

        // On null input analyversion gives null while analygetCode gives an empty string, so
        // callers must handle both shapes.
        assertNull(Utils.analyversion(null, context));
        assertEquals("", Utils.analygetCode(null));
        // For a seller with no goods the server answers the bare text "0" rather than a JSON list.
        String empty = post(R.string.goods_list_url, "e_uid", "9");
        assertEquals("0", empty);
        // The "0" reply, a truncated object and an object whose list is a number must each throw
        // JSONException from both parsers, not come back as an empty list.
        for (final String broken : new String[] {empty, "{", "{\"list\":1}"}) {
            assertThrows(JSONException.class, () -> Utils.analyGoodsList(broken));
            assertThrows(JSONException.class, () -> Utils.analygetCityList(broken));
        }
    }

    @Test
    public void merchantCacheReplacesItsWholeTable() {
        MerchantSqliteHelper db = new MerchantSqliteHelper(context);
        List<MerchantListBean> shops = new ArrayList<MerchantListBean>();
        for (String id : new String[] {"1", "2", "3"}) {
            MerchantListBean m = new MerchantListBean();
            m.setId(id);
            m.setCompany("店" + id);
            m.setIcon("http://127.0.0.1/shop" + id + ".png");
            shops.add(m);
        }
        // The returned number grows across calls (2, then 3) even though the table ends up holding
        // only the last batch, so it is not the row count.
        assertEquals(2, db.addMerchantList(shops.subList(0, 2)));
        assertEquals(3, db.addMerchantList(shops.subList(2, 3)));
        List<MerchantListBean> stored = db.getMerchantList();
        assertEquals(1, stored.size());
        assertEquals(Arrays.asList("3", "店3", "http://127.0.0.1/shop3.png"),
                Arrays.asList(stored.get(0).getId(), stored.get(0).getCompany(), stored.get(0).getIcon()));
        // An empty list returns -1 and still clears the table, so an empty reply wipes the cache.
        assertEquals(-1, db.addMerchantList(Collections.<MerchantListBean>emptyList()));
        assertTrue(db.getMerchantList().isEmpty());
    }

    @Test
    public void homeCacheReplacesGoodsAndBanners() throws Exception {
        HomeSqliteHelper db = new HomeSqliteHelper(context);
        assertTrue(db.getGoods().isEmpty());
        List<GoodsListBean> goods = Utils.analyGoodsList(post(R.string.goods_list_url));
        // The full list from the server (no e_uid) holds at least six goods, and entries 4 and 5
        // are the apple and the banana.
        db.addGoods(goods);
        // The second addGoods replaces the first batch, leaving just those two rows in list order.
        db.addGoods(goods.subList(4, 6));
        List<GoodsListBean> stored = db.getGoods();
        assertEquals(Arrays.asList("红富士苹果", "海南香蕉"), Arrays.asList(stored.get(0).getName(), stored.get(1).getName()));
        assertEquals(Arrays.asList("19.80", "2", "鲜果园", "6.00", goods.get(4).getIcon()), Arrays.asList(stored.get(0).getPrice(),
                stored.get(0).getE_uid(), stored.get(0).getCompany(), stored.get(0).getFreight(), stored.get(0).getIcon()));
        List<AdvertisementBean> banners = Utils.analyAdvertisement1(post(R.string.advertisement1_url));
        db.addAd(banners);
        assertEquals(Arrays.asList("2", "1", banners.get(1).getPath()),
                Arrays.asList(db.getAd().get(1).getType(), db.getAd().get(1).getId(), db.getAd().get(1).getPath()));
        // Clearing the banners with an empty list must leave the goods rows (2) untouched, so the
        // two tables are replaced independently.
        db.addAd(new ArrayList<AdvertisementBean>());
        assertTrue(db.getAd().isEmpty());
        assertEquals(2, db.getGoods().size());
    }

    @Test
    public void adWindowIsKept() throws Exception {
        // With no time saved yet, the ad is expected to show.
        assertTrue(SharePerfenceUtil.getShouldAdShow(context));
        SharePerfenceUtil.saveAdTime(context, "0.0001");
        assertFalse(SharePerfenceUtil.getShouldAdShow(context));
        // The sleep has to outlast the very short window "0.0001" opens, whereas "24" must not run
        // out while the test runs.
        Thread.sleep(500);
        assertTrue(SharePerfenceUtil.getShouldAdShow(context));
        SharePerfenceUtil.saveAdTime(context, "24");
        assertFalse(SharePerfenceUtil.getShouldAdShow(context));
    }

    @Test
    public void homeGridLayoutDependsOnTheCategoryCount() {
        HomeActivity home = start(HomeActivity.class);
        // The private handler is fetched by reflection so that the test can deliver what 21 with a
        // class list, as the app's loader would.
        Handler handler = (Handler) getField(home, "handler");
        GridView grid = home.findViewById(R.id.gridview_class);
        // Pairs of category count and expected grid labels, where names are the indices. With 4 to
        // 8 entries the grid shows 1, 2, 3 and then 0. With 9 it shows 1 to 8. With 10 it shows 1
        // to 7 and then 0.
        String[][] cases = {{"4", "1 2 3 0"}, {"5", "1 2 3 0"}, {"8", "1 2 3 0"}, {"9", "1 2 3 4 5 6 7 8"},
            {"10", "1 2 3 4 5 6 7 0"}};
        for (String[] c : cases) {
            List<ClassBeans> classes = new ArrayList<ClassBeans>();
            for (int i = 0; i < Integer.parseInt(c[0]); i++) {
                ClassBeans b = new ClassBeans();
                b.setName(String.valueOf(i));
                classes.add(b);
            }
            handler.sendMessage(handler.obtainMessage(21, classes));
            // The message is only handled when the main looper runs, so it is idled before the
            // grid is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[0], Arrays.asList(c[1].split(" ")), texts(grid, R.id.class_name));
            // needMore is expected to turn true only in the 10-category case; the count is also
            // used as the assertion message to name the failing case.
            assertEquals(c[0], "10".equals(c[0]), getField(home, "needMore"));
        }
        // The column count stays at 4 whatever number of categories was shown.
        assertEquals(4, grid.getNumColumns());
    }

    @Test
    public void versionComparisonGoesPartByPartAsNumbers() throws Exception {
        // canUpdate is private, so it is looked up and opened by reflection.
        Method canUpdate = MoreActivity.class.getDeclaredMethod("canUpdate", String.class, String.class);
        canUpdate.setAccessible(true);
        // The activity is only built, not set up, because all the test needs is an instance to
        // invoke canUpdate on.
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).get();
        // The first argument is the current version and the second the candidate. The case "1.9"
        // to "1.10" being higher proves that parts are compared as numbers, not as text.
        String[][] higher = {{"1.0", "1.1"}, {"2.0.1", "3.2.2"}, {"1.9", "1.10"}};
        // An extra trailing part ("2.0" to "2.0.1"), equal versions and an empty current version
        // all yield false.
        String[][] notHigher = {{"1.1", "1.0"}, {"2.0", "2.0.1"}, {"1.0", "1.0"}, {"", "1.0"}, {"1.10", "1.9"}};
        for (String[] v : higher) {
            assertEquals(v[1], true, canUpdate.invoke(more, v[0], v[1]));
        }
        for (String[] v : notHigher) {
            assertEquals(v[1], false, canUpdate.invoke(more, v[0], v[1]));
        }
    }
}
