package com.renrorio.xgmtmj.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.xgmtmj.R;
import com.renrorio.xgmtmj.adapter.GoodsListAdapter;
import com.renrorio.xgmtmj.adapter.HomeClassAdapter;
import com.renrorio.xgmtmj.adapter.MypageAdapter;
import com.renrorio.xgmtmj.beans.AdvertisementBean;
import com.renrorio.xgmtmj.beans.ClassBeans;
import com.renrorio.xgmtmj.beans.GoodsListBean;
import com.renrorio.xgmtmj.beans.PlatformAdBean;
import com.renrorio.xgmtmj.beans.SearchList;
import com.renrorio.xgmtmj.beans.Version;
import com.renrorio.xgmtmj.constant.Constant;
import com.renrorio.xgmtmj.db.HomeSqliteHelper;
import com.renrorio.xgmtmj.utils.AnimateFirstDisplayListener;
import com.renrorio.xgmtmj.utils.HttpUtil;
import com.renrorio.xgmtmj.utils.SharePerfenceUtil;
import com.renrorio.xgmtmj.utils.ThreadPoolManager;
import com.renrorio.xgmtmj.utils.UpdateUtil;
import com.renrorio.xgmtmj.utils.Utils;
import com.renrorio.xgmtmj.view.CusGroupListView;
import com.renrorio.xgmtmj.view.MyGridView;
import com.renrorio.xgmtmj.view.MyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

/**
 * Implements OnClickListener itself so the person icon, both small ad images, and the pop-up ad's
 * layer and close button share one click switch in onClick.
 */
public class HomeActivity extends StsActivity implements OnClickListener {

    ImageView title_menu_left, img_person, img_ad1, img_ad2;
    CusGroupListView listView;
    LinearLayout show_img;
    ThreadPoolManager manager;
    ArrayAdapter<CharSequence> adpter;
    UpdateUtil updateUtil;
    WindowManager wm;
    Version versionBean;
    private EditText keyword;
    ViewGroup group;
    ViewGroup popupView;
    PopupWindow popupWindow;
    RelativeLayout show_noNetwork, show_noData, home_showad_rlayid;
    MyViewPager goods_viewpager;
    ArrayList<View> viewlist;
    /**
     * Starts empty, so ScrollTask has no dots to mark and keeps currentItem at 0 until setPoint
     * sizes this array to the banner list.
     */
    ImageView[] dotViews = new ImageView[0];
    ImageView dotView, home_showad_ivid, home_closead_ivid;
    TextView update_data;
    GoodsListAdapter adapter;
    HomeSqliteHelper sqliteHelper;
    MyGridView gridview_class;
    HomeClassAdapter homeClassAdapter;
    private String cityName;
    private String userName;

    /**
     * Longitude and latitude joined as "lon,lat", set only in setEvent, which runs from init in
     * onCreate, so getNetData sends the location read at creation time; it is sent only when
     * non-null and non-empty.
     */
    String coordinates;
    private TextView selectCity;
    /**
     * Replaced by each showPictByTurns call; onStop and the refresh button shut down the current
     * one.
     */
    private ScheduledExecutorService scheduledExecutorService;

    // http网络返回数据
    List<SearchList> searchLists;
    /**
     * Written by the goods request thread and by message 1000; the list click listener indexes it
     * by row position, so it has to be the same list bound to adapter.
     */
    List<GoodsListBean> goodsListBeans = new ArrayList<GoodsListBean>();
    // 广告图片数据
    List<AdvertisementBean> advertisementBeans = new ArrayList<AdvertisementBean>();
    // 小广告图片数据
    List<AdvertisementBean> smallAdBeans = new ArrayList<AdvertisementBean>();
    // 大广告图片数据
    List<AdvertisementBean> adBeans = new ArrayList<AdvertisementBean>();
    // 当前项索引
    int currentItem = 0;

    /**
     * Sent as the "type" extra with each search; no shown code changes it from "0".
     */
    String type = "0";
    // 分类数据集合
    List<ClassBeans> classBeans = new ArrayList<ClassBeans>();
    /**
     * Full category list from the server; item 0 is handled apart from the others when message 21
     * builds the grid.
     */
    List<ClassBeans> goodsClass = new ArrayList<ClassBeans>();

    /**
     * Set to true only when message 21 finds more than 9 categories; the grid's last cell then
     * holds item 0, and a click on it selects category index 0.
     */
    boolean needMore = false;

    /**
     * Hands the tapped category to MainActivity through Constant's static fields rather than
     * intent extras, setting fromhome and tableindex 2 for it to read.
     */
    OnItemClickListener gridView_ItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

            // An empty or null id leaves the previous Constant.id in place, while the name is
            // overwritten regardless.
            if (!"".equals(classBeans.get(position).getId()) && classBeans.get(position).getId() != null) {
                Constant.id = classBeans.get(position).getId();
            }
            Constant.name = classBeans.get(position).getName();
            Constant.tableindex = 2;

            // Grid cells hold goodsClass items 1.. in order, so cell position p maps to category
            // index p+1; for example, position 2 gives 3. In needMore mode the last cell holds
            // item 0 and maps to 0.
            if (needMore && position == classBeans.size() - 1) {
                Constant.categoryindex = 0;
            } else {
                Constant.categoryindex = (position + 1);
            }
            // A category named 全部 maps to index 0 wherever it sits in the grid.
            if ("全部".equals(classBeans.get(position).getName())) {
                Constant.categoryindex = 0;
            }

            Constant.fromhome = true;
            Intent in = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(in);

        }

    };

    /**
     * Refreshes the city label each time the screen returns. It prefers the chosen city, then the
     * located city, then the uses_city resource.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 选择城市
        if (SharePerfenceUtil.getChooseTargetCity(getApplicationContext()) != null
                && !TextUtils.isEmpty(SharePerfenceUtil.getChooseTargetCity(getApplicationContext()).getName())) {

            selectCity.setText(SharePerfenceUtil.getChooseTargetCity(getApplicationContext()).getName());
        } else if (SharePerfenceUtil.getLocationInfo(getApplicationContext()) != null
                && !TextUtils.isEmpty(SharePerfenceUtil.getLocationInfo(getApplicationContext()).getName())) {

            selectCity.setText(SharePerfenceUtil.getLocationInfo(getApplicationContext()).getName());
            // The located city becomes the chosen city, paired with the uses_city_id resource, so
            // the next onResume takes the first branch.
            ClassBeans cityBean = new ClassBeans();
            cityBean.setName(SharePerfenceUtil.getLocationInfo(getApplicationContext()).getName());
            cityBean.setId(getString(R.string.uses_city_id));
            SharePerfenceUtil.setChooseTargetCity(getApplicationContext(), cityBean);
        } else {
            selectCity.setText(getString(R.string.uses_city));
            // The default city bean is stored with a name and no id.
            ClassBeans cityBean = new ClassBeans();
            cityBean.setName(getString(R.string.uses_city));
            SharePerfenceUtil.setChooseTargetCity(getApplicationContext(), cityBean);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * init must run first, because the requests and the offline path use the views and the
     * sqliteHelper it creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        manager = ThreadPoolManager.getInstance();
        init();
        boolean isUpDate = false;
        // The four requests run as separate pool tasks, so their messages can reach the handler in
        // any order.
        if (isNetworkConnected(getApplicationContext())) {
            show_noNetwork.setVisibility(View.GONE);
            getNetData();
            getImgData();
            getGoodsClassList();
            getPlatformAdNetData();// 广告数据

            // Checks for an app update when the last up-to-date answer is older than 3 days:
            // 259200000 ms = 3 × 24 × 3600 × 1000.
            isUpDate = System.currentTimeMillis()
                    - SharePerfenceUtil.getVersionTime(getApplicationContext()) > 259200000L;
            if (isUpDate) {
                versionUpdate();
            }
        } else {
            // Offline, both lists come from the SQLite cache written by the tasks that messages
            // 1000 and 11 queue.
            goodsListBeans = sqliteHelper.getGoods();
            advertisementBeans = sqliteHelper.getAd();
            // Cached goods are shown only when cached banners exist too; otherwise the no-network
            // panel stays visible.
            if (goodsListBeans.size() > 0 && advertisementBeans.size() > 0) {
                show_noNetwork.setVisibility(View.GONE);
                adapter = new GoodsListAdapter(getApplicationContext(), goodsListBeans, imageloader,
                        listItemOptions, true);
                listView.setAdapter(adapter);
                if (advertisementBeans != null && advertisementBeans.size() != 0) {
                    // A single banner needs no position dots, so the dot group is hidden.
                    if (advertisementBeans.size() == 1) {
                        group.setVisibility(View.GONE);
                    } else {
                        group.setVisibility(View.VISIBLE);
                    }

                    // initviewpage builds one page per banner, then setPoint builds the matching
                    // dots and resets currentItem to 0 for the auto-scroll.
                    initviewpage();
                    setPoint();

                }
            } else {
                show_noNetwork.setVisibility(View.VISIBLE);
            }

            // classBeans starts over as an empty list on the offline path.
            classBeans = new ArrayList<ClassBeans>();
            if (goodsListBeans.size() > 0 && advertisementBeans.size() > 0) {
                show_noNetwork.setVisibility(View.GONE);
                adapter = new GoodsListAdapter(getApplicationContext(), goodsListBeans, imageloader,
                        listItemOptions, true);
                listView.setAdapter(adapter);
                if (advertisementBeans != null && advertisementBeans.size() != 0) {
                    if (advertisementBeans.size() == 1) {
                        group.setVisibility(View.GONE);
                    } else {
                        group.setVisibility(View.VISIBLE);
                    }

                    initviewpage();
                    setPoint();

                }
            } else {
                show_noNetwork.setVisibility(View.VISIBLE);
            }

            classBeans = new ArrayList<ClassBeans>();
            // goodsClass is still the field's initial empty list at this point, so this grid
            // layout does not run here; message 21 builds the grid.
            if (goodsClass.size() > 0) {

                if (goodsClass.size() - 1 < 8 && goodsClass.size() > 5) {
                    for (int i = 0; i < 4; i++) {
                        classBeans.add(i, goodsClass.get(i + 1));
                        needMore = false;
                    }
                    if (goodsClass.size() > 5) {
                        classBeans.set(3, goodsClass.get(0));
                    }

                } else if (goodsClass.size() - 1 == 8) {
                    for (int i = 0; i < 8; i++) {
                        classBeans.add(i, goodsClass.get(i + 1));
                    }

                } else {
                    needMore = true;
                    for (int i = 0; i < 8; i++) {
                        classBeans.add(i, goodsClass.get(i + 1));
                    }
                    classBeans.set(7, goodsClass.get(0));
                }
                homeClassAdapter = new HomeClassAdapter(getApplicationContext(), classBeans, wm, imageloader,
                        classOptions);

                gridview_class.setAdapter(homeClassAdapter);
                gridview_class.setNumColumns(4);
            }

        }

    }

    /**
     * 初始化资源
     */
    private void init() {
        // Binds every view used later; setEvent at the end attaches listeners and needs these
        // references already set.
        listView = (CusGroupListView) findViewById(R.id.search_goods_listView);
        keyword = (EditText) findViewById(R.id.merchant_search_id2);

        group = (ViewGroup) findViewById(R.id.home_goods_viewGroup);
        goods_viewpager = (MyViewPager) findViewById(R.id.home_goods_viewpager);
        selectCity = (TextView) findViewById(R.id.selectCity);
        // Created here so the offline path and the caching tasks queued by messages 1000 and 11
        // can use it.
        sqliteHelper = new HomeSqliteHelper(this);
        gridview_class = (MyGridView) findViewById(R.id.gridview_class);
        show_noData = (RelativeLayout) findViewById(R.id.show_noData);
        show_noNetwork = (RelativeLayout) findViewById(R.id.show_noNetwork);
        img_ad1 = (ImageView) findViewById(R.id.img_ad1);
        img_ad2 = (ImageView) findViewById(R.id.img_ad2);
        img_person = (ImageView) findViewById(R.id.shopcar_ivid);
        update_data = (TextView) findViewById(R.id.update_data);
        show_img = (LinearLayout) findViewById(R.id.show_img);
        // The update_data text acts as a manual refresh; see updateOnClickListener.
        update_data.setOnClickListener(updateOnClickListener);

        // Passed to HomeClassAdapter whenever the category grid is built.
        wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

        home_showad_rlayid = (RelativeLayout) findViewById(R.id.home_showad_rlayid);
        home_showad_ivid = (ImageView) findViewById(R.id.home_showad_ivid);
        home_closead_ivid = (ImageView) findViewById(R.id.home_closead_ivid);

        setEvent();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each time the screen becomes visible it gets a fresh scheduler, because onStop shut the
        // previous one down and showPictByTurns overwrites the field.
        showPictByTurns();// 显示图片
    }

    @Override
    public void onStop() {
        // 当Activity不可见的时候停止切换
        scheduledExecutorService.shutdown();
        super.onStop();
    }

    /**
     * 设置各控件Click事件
     */
    private void setEvent() {

        listView.setOnItemClickListener(listOnItemClickListener);

        gridview_class.setOnItemClickListener(gridView_ItemClickListener);

        img_ad1.setOnClickListener(this);
        img_ad2.setOnClickListener(this);
        img_person.setOnClickListener(this);

        // The pop-up ad image stays hidden until showAdImgView picks an ad to show.
        home_showad_ivid.setVisibility(View.GONE);
        home_closead_ivid.setOnClickListener(this);
        home_showad_rlayid.setOnClickListener(this);

        selectCity.setVisibility(View.VISIBLE);

        // When the uses_permission resource is "3", the city label is shown but cannot be tapped.
        if ("3".equals(getString(R.string.uses_permission))) { // 定位控制器
            selectCity.setEnabled(false);
        } else {
            selectCity.setEnabled(true);
            selectCity.setOnClickListener(selectCityOnClick); // 选择城市

        }

        // cityName starts as the located city and is then replaced by the chosen city's name. An
        // exception while reading the chosen city is caught and printed, leaving the located name,
        // and a null chosen name leaves the label unchanged.
        cityName = SharePerfenceUtil.getLocationInfo(getApplicationContext()).getName();
        try {
            cityName = SharePerfenceUtil.getChooseTargetCity(getApplicationContext()).getName();
            if (cityName != null) {
                selectCity.setText(cityName);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ClassBeans cityBean = new ClassBeans();
        // A chosen city is written only when none is stored: the located city by name alone, or
        // the default name with its id when there is no location.
        if (SharePerfenceUtil.getChooseTargetCity(this) == null) {
            if (SharePerfenceUtil.getLocationInfo(this) != null) {
                cityBean.setName(SharePerfenceUtil.getLocationInfo(this).getName());
            } else {
                cityBean.setName(getString(R.string.uses_city));// 默认城市
                cityBean.setId(getString(R.string.uses_city_id));
            }
            SharePerfenceUtil.setChooseTargetCity(this, cityBean);
        }

        // 获取经纬度
        coordinates = SharePerfenceUtil.getLocationInfo(getApplicationContext()).getLon() + ","
                + SharePerfenceUtil.getLocationInfo(getApplicationContext()).getLat();
        revampSoftKeyboardButton();
    }

    /**
     * Opens CityActivity with the current label text under the city_name key, using request code
     * 1, which onActivityResult checks. Offline it only shows a toast.
     */
    View.OnClickListener selectCityOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (isNetworkConnected(getApplicationContext())) {
                Intent intent = new Intent();
                intent.putExtra(HomeActivity.this.getString(R.string.city_name), selectCity.getText().toString());
                intent.setClass(HomeActivity.this, CityActivity.class);
                startActivityForResult(intent, 1);
            } else {
                showToast(HomeActivity.this.getString(R.string.net_work_not_use));
            }
        }

    };

    /**
     * Posts business, platform and city to the category endpoint on a pool thread; each run then
     * sends message 21 carrying goodsClass, whether or not the request succeeded.
     */
    private void getGoodsClassList() {
        if (this.manager != null) {
            this.manager.addTask(new Runnable() {

                @Override
                public void run() {

                    HttpUtil httpUtil = new HttpUtil();
                    Map<String, String> pram = new HashMap<String, String>();
                    pram.put("business_id", HomeActivity.this.getString(R.string.business_id));
                    pram.put("platform_id", HomeActivity.this.getString(R.string.platform_id));
                    // The city comes from the chosen city, else the located city, else the
                    // uses_city resource, in the same order onResume uses.
                    if (SharePerfenceUtil.getChooseTargetCity(HomeActivity.this.getApplicationContext()) != null
                            && !TextUtils.isEmpty(SharePerfenceUtil.getChooseTargetCity(HomeActivity.this.getApplicationContext())
                                    .getName())) {

                        pram.put("city", SharePerfenceUtil.getChooseTargetCity(HomeActivity.this.getApplicationContext()).getName());
                    } else if (!TextUtils.isEmpty(SharePerfenceUtil.getLocationInfo(HomeActivity.this.getBaseContext())
                            .getName())) {

                        pram.put("city", SharePerfenceUtil.getLocationInfo(HomeActivity.this.getBaseContext()).getName());
                    } else {
                        pram.put("city", HomeActivity.this.getString(R.string.uses_city));
                    }

                    // The URL is the ip resource followed by the endpoint resource; every request
                    // in this class builds its URL this way.
                    String res = httpUtil.doPost(HomeActivity.this.getString(R.string.ip).concat(HomeActivity.this.getString(R.string.getGoodsMultilevelClassification_url)),
                            pram);
                    // A null or empty response, or a JSONException, leaves goodsClass as it was,
                    // so message 21 then rebuilds the grid from the earlier list.
                    if (res != null)
                        try {
                            if (!"".equals(res)) {
                                goodsClass = Utils.analygetInforClassList(res, "getGoodsMultilevelClassification");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    // Message.obtain takes a message from the shared pool instead of allocating a
                    // new one.
                    Message msg = Message.obtain();
                    msg.obj = goodsClass;
                    msg.what = 21;
                    handler.sendMessage(msg);
                }

            });
        }
    }

    private OnClickListener informationOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            startActivity(new Intent(getApplicationContext(), MyActivity.class));
        }
    };

    /**
     * Manual refresh: when online it re-runs every request, and when offline it reloads the
     * caches; either way it restarts the banner auto-scroll.
     */
    private OnClickListener updateOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // Closed by message 1000 when online, or by message 0 after 500 ms when offline.
            startProgressDialog();
            if (isNetworkConnected(getApplicationContext())) {
                show_noNetwork.setVisibility(View.GONE);
                getNetData();
                getImgData();
                getPlatformAdNetData();// 广告数据
                getGoodsClassList();

                // The refresh checks for updates when the stored version time is over a week old
                // (DateUtils.WEEK_IN_MILLIS, 604800000 ms), a longer gap than the 3 days onCreate
                // uses.
                if ((System.currentTimeMillis() - SharePerfenceUtil.getVersionTime(getApplicationContext())) > DateUtils.WEEK_IN_MILLIS) {
                    versionUpdate();
                }

                // Rebinds the grid from the current classBeans at once; message 21 replaces it
                // when the new categories arrive.
                if (classBeans != null) {
                    homeClassAdapter = new HomeClassAdapter(getApplicationContext(), classBeans, wm, imageloader, classOptions);
                    gridview_class.setAdapter(homeClassAdapter);
                    gridview_class.setNumColumns(4);

                }

            } else {

                goodsListBeans = sqliteHelper.getGoods();
                advertisementBeans = sqliteHelper.getAd();
                if (goodsListBeans.size() > 0 && advertisementBeans.size() > 0) {
                    show_noNetwork.setVisibility(View.GONE);
                    adapter = new GoodsListAdapter(getApplicationContext(), goodsListBeans, imageloader,
                            listItemOptions, true);
                    listView.setAdapter(adapter);
                    if (advertisementBeans != null && advertisementBeans.size() != 0) {
                        if (advertisementBeans.size() == 1) {
                            group.setVisibility(View.GONE);
                        } else {
                            group.setVisibility(View.VISIBLE);
                        }

                        initviewpage();
                        setPoint();
                    }
                } else {
                    show_noNetwork.setVisibility(View.VISIBLE);
                }
                // Message 0 closes the progress dialog after a delay on the offline path.
                handler.sendEmptyMessage(0);
            }

            // Replaces the scroll scheduler started in onStart.
            scheduledExecutorService.shutdown();
            showPictByTurns();

        }
    };

    /**
     * Row position indexes goodsListBeans directly, and the goods id and type go to
     * GoodsInfoActivity as extras.
     */
    private OnItemClickListener listOnItemClickListener = new OnItemClickListener() {

        // 根据商品类型跳到相应页面
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            if (goodsListBeans.get(arg2) != null) {
                Intent in = new Intent(getApplicationContext(), GoodsInfoActivity.class);
                in.putExtra("goods_id", goodsListBeans.get(arg2).getId());
                Log.v("print", "goods_id:" + goodsListBeans.get(arg2).getId());
                in.putExtra("type", goodsListBeans.get(arg2).getType());
                startActivity(in);
            }
        }
    };

    /**
     * While the pop-up window shows, a touch plays the select_up animation and sends message 211
     * after a 400 ms sleep on a pool thread. popupWindow is cleared at once, so further touches
     * skip this block.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (popupWindow != null && popupWindow.isShowing()) {
            final Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.select_up);
            popupView.startAnimation(animation);
            manager.addTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(400L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.sendEmptyMessage(211);
                }
            });
            popupWindow = null;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Runs on the main thread. Each message code matches the task that sends it: 1000 goods,
     * 11 banners, 21 categories, 900 platform ad, 201/202 version check, 100 banner scroll, 0
     * close the progress dialog.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

            // ScrollTask has already advanced currentItem; setCurrentItem then fires
            // onPageSelected, which marks the dots and stores the page back in currentItem.
            case 100:// 轮播
                goods_viewpager.setCurrentItem(currentItem);
                break;

            // Sent by versionUpdate when the server version equals getClientVersion.
            case 201:
                SharePerfenceUtil.saveState(getApplicationContext(), true);
                break;

            // versionUpdate sends 202 when versionBean is non-null and its version differs from
            // getClientVersion, so the first branch builds UpdateUtil with the server's version
            // data.
            case 202:
                if ((!"".equals(versionBean)) && versionBean != null) {
                    if (!getClientVersion().equals(versionBean.getVersion())) {
                        updateUtil = new UpdateUtil(HomeActivity.this, versionBean);
                    } else if (getClientVersion().equals(versionBean.getVersion())) {
                        showToast(getString(R.string.version_noupdate));
                        if (updateUtil != null) {
                            UpdateUtil.UserCancleDownload();
                        }
                    } else {
                        showToast(getString(R.string.net_work_not_use));
                        stopProgressDialog();
                    }
                } else {
                    showToast(getString(R.string.version_noupdate));
                }
                break;

            case 900:
                showAdImgView();
                break;

            // A null list shows the no-data panel. Otherwise the panel shows only for an empty
            // list, the list is bound, and a pool task caches it unless Constant.dbgoodslocked is
            // set.
            case 1000:
                goodsListBeans = (List<GoodsListBean>) msg.obj;
                if ((goodsListBeans == null) || ("".equals(goodsListBeans))) {
                    show_noData.setVisibility(View.VISIBLE);
                } else {
                    show_noData.setVisibility(goodsListBeans.isEmpty() ? View.VISIBLE : View.GONE);
                    adapter = new GoodsListAdapter(getApplicationContext(), goodsListBeans, imageloader,
                            listItemOptions, true);
                    listView.setAdapter(adapter);
                    if (!Constant.dbgoodslocked && manager != null) {
                        manager.addTask(new Runnable() {

                            @Override
                            public void run() {
                                sqliteHelper.addGoods(goodsListBeans);
                            }
                        });
                    }
                }
                // Runs on both branches, so a failed goods request still ends the spinner started
                // by getNetData.
                stopProgressDialog();
                break;

            // Shows a hint toast when the search result list is null.
            case 300:
                searchLists = (List<SearchList>) msg.obj;
                if ((searchLists == null) || ("".equals(searchLists))) {
                    showToast(getString(R.string.not_aboat_hint_data));
                }
                stopProgressDialog();
                break;
            // Banner result from getImgData. New banners are cached by a pool task, and
            // advertisementBeans is pointed at the new list before the pages and dots are rebuilt.
            case 11:
                adBeans = (List<AdvertisementBean>) msg.obj;
                Log.v("print", "ad-size:" + adBeans.size());

                show_img.setVisibility(View.GONE);
                if (adBeans != null && !adBeans.isEmpty()) {
                    for (int i = 0; advertisementBeans != adBeans && i < adBeans.size(); i++) {
                        advertisementBeans.add(i, adBeans.get(i));

                    }
                    // The anonymous task needs a final local, and the local keeps that task on
                    // this list even if adBeans is reassigned later.
                    final List<AdvertisementBean> newAds = adBeans;
                    if (manager != null) {
                        manager.addTask(new Runnable() {

                            @Override
                            public void run() {
                                sqliteHelper.addAd(newAds);
                            }
                        });
                    }
                }
                advertisementBeans = adBeans;

                show_img.setVisibility(View.GONE);
                advertisementBeans = adBeans;
                if (advertisementBeans != null && advertisementBeans.size() != 0) {
                    if (advertisementBeans.size() == 1) {
                        group.setVisibility(View.GONE);
                    } else {
                        group.setVisibility(View.VISIBLE);
                    }

                    Constant.dbadlocked = true;

                    // The first two entries of smallAdBeans load into img_ad1 and img_ad2; with
                    // one entry, img_ad2 keeps whatever it showed before.
                    if (smallAdBeans.size() > 0) {
                        String imageUrl = smallAdBeans.get(0).getPath();
                        imageloader.displayImage(imageUrl, img_ad1, adSmallOptions);

                        if (smallAdBeans.size() > 1) {
                            String image = smallAdBeans.get(1).getPath();
                            imageloader.displayImage(image, img_ad2, adSmallOptions);

                        }
                    } else {
                        show_img.setVisibility(View.GONE);
                    }

                    // Pages are built before dots, and setPoint restarts the auto-scroll at banner
                    // 0.
                    initviewpage();
                    setPoint();

                }
                break;

            // Builds the 4-column category grid. Items 1.. fill the cells, and server item 0 takes
            // the last visible cell, except with exactly 9 items, where it is not shown.
            case 21:
                // classBeans gets a fresh list before each build, so cells from an earlier message
                // do not carry over.
                classBeans = new ArrayList<ClassBeans>();
                goodsClass = (List<ClassBeans>) msg.obj;
                classBeans = new ArrayList<ClassBeans>();
                if (goodsClass.size() > 0) {
                    Log.v("print", "goodclass:" + goodsClass.size());
                    // Fewer than 9 items gives one row of up to 4. For 1 to 4 items the row is
                    // items 1.., then item 0, e.g. 1,2,3,0 for 4 items. For 5 to 8 items it is
                    // items 1..4, then cell 3 is replaced by item 0, giving 1,2,3,0.
                    if (goodsClass.size() - 1 < 8) {

                        if (goodsClass.size() <= 4) {
                            for (int i = 0; i < goodsClass.size(); i++) {
                                if (i == goodsClass.size() - 1) {
                                    classBeans.add(i, goodsClass.get(0));
                                } else {
                                    classBeans.add(i, goodsClass.get(i + 1));
                                }

                                needMore = false;

                            }

                        } else {

                            for (int i = 0; i < 4; i++) {
                                classBeans.add(i, goodsClass.get(i + 1));
                                needMore = false;
                            }
                            if (goodsClass.size() > 4) {
                                classBeans.set(3, goodsClass.get(0));
                            }
                        }

                    } else if (goodsClass.size() - 1 == 8) {

                        // Exactly 9 items: the cells are items 1..8 in two rows, item 0 is left
                        // out, and needMore keeps its previous value.
                        for (int i = 0; i < 8; i++) {
                            classBeans.add(i, goodsClass.get(i + 1));
                        }
                    } else {
                        // More than 9 items: items 1..7 fill cells 0..6 and item 0 takes cell 7.
                        // For example, 12 items give 1..7 then 0, and items 8..11 are not shown;
                        // needMore makes cell 7 select category index 0.
                        needMore = true;
                        for (int i = 0; i < 8; i++) {
                            classBeans.add(i, goodsClass.get(i + 1));
                        }
                        classBeans.set(7, goodsClass.get(0));
                    }

                    // A new adapter over the rebuilt classBeans replaces the old one.
                    homeClassAdapter = new HomeClassAdapter(getApplicationContext(), classBeans, wm, imageloader,
                            classOptions);

                    for (ClassBeans cl : classBeans) {
                        Log.v("Message", "" + cl.getName() + "----" + cl.getId() + "----" + cl.getIcon());
                    }
                    gridview_class.setAdapter(homeClassAdapter);
                    gridview_class.setNumColumns(4);

                } else {
                    Log.v("print", "goodclass is null");

                }
                break;

            case 0:

                // The progress dialog closes 500 ms later, from a Timer thread that then ends.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        stopProgressDialog();
                        timer.cancel();
                    }
                }, 500);

                break;
            }
        };

        // Shows the platform pop-up ad when SharePerfenceUtil allows it. One ad is picked at
        // random (for example, index 0..2 for 3 ads), and it is shown only if its showonce is "2"
        // and it has an image path.
        private void showAdImgView() {
            // 广告显示
            if (PlatformAdBeans != null && PlatformAdBeans.size() > 0) {
                if (PlatformAdBeans != null && PlatformAdBeans.size() > 0) {
                    if (SharePerfenceUtil.getShouldAdShow(HomeActivity.this)) {
                        Random random = new Random();
                        int index = random.nextInt(PlatformAdBeans.size());
                        if (PlatformAdBeans.get(index).getShowonce() != null && PlatformAdBeans.get(index).getShowonce().equals("2")) {
                            if (PlatformAdBeans.get(index).getPath() != null) {
                                Log.i("wowo", "a" + PlatformAdBeans.get(index).getPath());
                                home_showad_rlayid.setVisibility(View.VISIBLE);
                                home_showad_ivid.setVisibility(View.VISIBLE);
                                imageloader.displayImage(PlatformAdBeans.get(index).getPath(), home_showad_ivid, adSmallOptions);
                            }
                            // adindex is recorded for a showonce "2" ad even when it has no path;
                            // the pop-up's click and close handlers read it.
                            adindex = index;
                        }
                    }
                }
            }
        }
    };

    /**
     * 滚动任务
     * 
     */
    private class ScrollTask implements Runnable {

        /**
         * Runs every 4 s on the main thread, posted there by the scheduler thread. It marks the dot
         * for currentItem, then advances currentItem and wraps it. For example, with 3 banners the
         * order is 0→1→2→0. The page change itself is posted as message 100.
         */
        @SuppressWarnings("static-access")
        @Override
        public void run() {
            synchronized (goods_viewpager) {
                for (int i = 0; i < dotViews.length; i++) {
                    dotViews[currentItem].setImageResource(R.drawable.home_img_point_yes);
                    if (currentItem != i) {
                        dotViews[i].setImageResource(R.drawable.home_img_point_no);

                    }
                }
                // With no dots, length - 1 is -1, so each tick sets currentItem to 0.
                if ((dotViews.length - 1) > currentItem) {
                    currentItem++;
                } else {
                    currentItem = 0;
                }

                // Message 100 moves the pager to the new currentItem on the main thread.
                handler.sendEmptyMessage(100);
            }
        }
    }

    /** 开始滚动图片 */
    public void showPictByTurns() {
        // 创建一个线程池，其中只有一条线程
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // 当Activity显示出来后，每4秒切换一次图片显示
        scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // The scheduler thread touches no views; it only queues ScrollTask on the handler,
                // first after 1 s and then every 4 s at a fixed rate.
                handler.post(new ScrollTask());
            }
        }, 1, 4, TimeUnit.SECONDS);
    }

    /**
     * 获取城市地点返回的信息
     */
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {// 当选择结束后由我们的按钮操作回来的
        super.onActivityResult(arg0, arg1, arg2);
        // The returned intent holds the city name under the city_name key and the city id under
        // cityId.
        if (arg0 == 1) {// 选择城市
            if (arg2 != null && !"".equals(arg2)) {
                // A different city name, or no previous name, flags both the goods and the
                // merchant data for update.
                if (cityName == null || !cityName.equals(arg2.getStringExtra(getString(R.string.city_name)))) {
                    SharePerfenceUtil.setUpdateGoodsData(getApplicationContext());
                    SharePerfenceUtil.setUpdateMerchantData(getApplicationContext());
                }

                cityName = arg2.getStringExtra(getString(R.string.city_name));
                Log.v("print", "cityname:" + cityName);
                ClassBeans cb = new ClassBeans();
                cb.setName(cityName);
                // The chosen city is stored even when the name is null; the label changes only for
                // a non-empty name.
                cb.setId(arg2.getStringExtra("cityId"));
                SharePerfenceUtil.setChooseTargetCity(getApplicationContext(), cb);
                Log.i("msg", "c" + cityName);
                Log.v("print", (cityName == null) + "?" + ("".equals(cityName)) + SharePerfenceUtil.getChooseTargetCity(this).getName());
                if (cityName != null && !"".equals(cityName)) {
                    selectCity.setText(cityName);
                }
            } else {
                // With no returned intent, the label goes back to the last cityName.
                selectCity.setText(cityName);
            }
        }
    }

    // 广告数据
    ArrayList<PlatformAdBean> PlatformAdBeans = new ArrayList<PlatformAdBean>();

    /**
     * Starts the progress dialog, then fetches the platform ad list into PlatformAdBeans on a pool
     * thread and sends message 900 whatever the response. Offline it only shows a toast.
     */
    private void getPlatformAdNetData() {
        startProgressDialog();
        if (isNetworkConnected(getApplicationContext())) {
            if (manager != null) {
                manager.addTask(new Runnable() {
                    @Override
                    public void run() {
                        HttpUtil httpUtil = new HttpUtil();

                        Map<String, String> pram = new HashMap<String, String>();
                        pram.put("platform_id", HomeActivity.this.getString(R.string.platform_id));
                        pram.put("business_id", HomeActivity.this.getString(R.string.business_id));

                        String res = httpUtil.doPost(HomeActivity.this.getString(R.string.ip).concat(HomeActivity.this.getString(R.string.getPlatformAd_url)), pram);
                        Log.i("wowo", "x" + res);
                        // On a null, empty or unparsable response, PlatformAdBeans keeps its
                        // earlier content.
                        if (res != null) {
                            try {
                                if (!"".equals(res)) {
                                    PlatformAdBeans = Utils.analyPlatformAdBeanList(res);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        handler.sendEmptyMessage(900);
                    }
                });
            }
        } else {
            showToast(getString(R.string.net_work_not_use));
        }
    }

    /**
     * 获取网络数据
     */
    private void getNetData() {
        // Requests the home goods list (home = 1) with the location. Message 1000 carries
        // goodsListBeans, which keeps its earlier content when the response is null, empty or
        // unparsable.
        startProgressDialog();
        if (isNetworkConnected(getApplicationContext())) {
            if (manager != null) {
                manager.addTask(new Runnable() {
                    public void run() {
                        HttpUtil httpUtil = new HttpUtil();

                        Map<String, String> pram = new HashMap<String, String>();
                        pram.put("platform_id", HomeActivity.this.getString(R.string.platform_id));
                        pram.put("business_id", HomeActivity.this.getString(R.string.business_id));
                        pram.put("home", "1");
                        // The coordinates parameter is left out when coordinates is null or empty.
                        if (!"".equals(coordinates) && coordinates != null) {
                            pram.put("coordinates", coordinates);
                        } else {
                            showToast("定位当前位置失败");
                        }
                        String res = httpUtil.doPost(HomeActivity.this.getString(R.string.ip).concat(HomeActivity.this.getString(R.string.goods_list_url)), pram);
                        if (res != null) {
                            try {
                                if (!"".equals(res)) {
                                    goodsListBeans = Utils.analyGoodsList(res);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        Message msg = Message.obtain();
                        msg.obj = goodsListBeans;
                        msg.what = 1000;
                        handler.sendMessage(msg);
                    }
                });
            }
        } else {
            // Offline, the spinner started above is closed right away.
            showToast(getString(R.string.net_work_not_use));
            stopProgressDialog();
        }
    }

    /**
     * Enter on key-up closes the keyboard and runs search; returning false leaves the key for the
     * EditText's own handling.
     */
    private void revampSoftKeyboardButton() {
        /** 对键盘事件监听 */
        keyword.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    colseKey();
                    search();
                }
                return false;
            }
        });
    }

    private String searchName;

    /**
     * 搜索动作
     */
    private void search() {
        // Empty input shows a toast instead of opening SearchActivity; the field is cleared in
        // both cases.
        searchName = keyword.getText().toString();
        if (searchName != null && !"".equals(searchName)) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), SearchActivity.class);
            intent.putExtra("name", searchName);
            intent.putExtra("type", type);
            startActivity(intent);
        } else {
            showToast("搜索内容不能为空");
        }
        keyword.setText("");
    }

    /**
     * 设置下方标记
     */
    final void setPoint() {
        // Rebuilds one dot per entry of advertisementBeans, with the first dot selected, and
        // resets currentItem to 0 so ScrollTask's index stays within the new dotViews.
        group.removeAllViews();
        currentItem = 0;
        dotViews = new ImageView[advertisementBeans.size()];
        for (int i = 0; i < advertisementBeans.size(); i++) {

            // 动态生成圆点
            dotView = new ImageView(this);

            dotView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            // A right padding of 8 px spaces the dots apart.
            dotView.setPadding(0, 0, 8, 0);

            dotViews[i] = dotView;
            // 默认第一个圆点为选中状态
            if (i == 0) {
                dotViews[i].setImageResource(R.drawable.home_img_point_yes);

            } else {

                dotViews[i].setImageResource(R.drawable.home_img_point_no);
            }
            // 将圆点加入组
            group.addView(dotViews[i]);
        }

    }

    /**
     * 初始化ViewPage 动态初始化ViewPager中包含的view
     */
    final void initviewpage() {
        // Builds one page per non-null banner, each opening its own address through pagerOnClick,
        // and installs a new pager adapter.
        viewlist = new ArrayList<View>();
        for (int i = 0; i < advertisementBeans.size(); i++) {
            if (advertisementBeans.get(i) != null) {
                ImageView view = new ImageView(getApplicationContext());
                LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                view.setScaleType(ScaleType.CENTER);

                view.setLayoutParams(layout);
                // The address is captured per page, so each click opens its own banner's link.
                final String adress = advertisementBeans.get(i).getAdress();

                view.setOnClickListener(new pagerOnClick(adress));
                imageloader.displayImage(advertisementBeans.get(i).getPath(), view, adBigOptions,
                        new AnimateFirstDisplayListener());
                viewlist.add(view);
            }
        }
        MypageAdapter adapter = new MypageAdapter(viewlist);
        goods_viewpager.setAdapter(adapter);
        // 页面改变的时候触发这个事件来实现效果

        goods_viewpager.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                for (int i = 0; i < dotViews.length; i++) {

                    // Sets the selected dot, then clears every other one; for example, page 1 of 3
                    // gives no, yes, no.
                    dotViews[arg0].setImageResource(R.drawable.home_img_point_yes);
                    if (arg0 != i) {
                        dotViews[i].setImageResource(R.drawable.home_img_point_no);
                    }

                }
                // A manual swipe also lands here, so currentItem follows the user and the next
                // auto-scroll tick continues from the page shown.
                currentItem = arg0;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

    }

    /**
     * @Description:下载大广告图片
     */
    private void getImgData() {
        // Fetches the banner list into adBeans on a pool thread and sends message 11 with it; a
        // failed or empty response resends the earlier adBeans.
        if (this.manager != null) {
            this.manager.addTask(new Runnable() {

                @Override
                public void run() {
                    HttpUtil httpUtil = new HttpUtil();

                    Map<String, String> pram = new HashMap<String, String>();
                    pram.put("business_id", HomeActivity.this.getString(R.string.business_id));
                    pram.put("platform_id", HomeActivity.this.getString(R.string.platform_id));
                    String res = httpUtil.doPost(HomeActivity.this.getString(R.string.ip).concat(HomeActivity.this.getString(R.string.advertisement1_url)), pram);
                    Log.d("msg", "advertisement===>>" + res);
                    if (res != null) {
                        try {
                            if (!"".equals(res)) {
                                adBeans = Utils.analyAdvertisement1(res);
                                Log.d("msg", "size====>" + adBeans.size());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Message msg = Message.obtain();
                    msg.obj = adBeans;
                    msg.what = 11;
                    handler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * 强制关闭键盘
     */
    private void colseKey() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(keyword.getWindowToken(), 0);
    }

    /**
     * 升级
     */
    private void versionUpdate() {
        // Asks the server for the version of this app name with apk_type 1. It sends 201 when the
        // version matches getClientVersion, 202 when it differs, and 200 when no version was
        // parsed.
        if (this.manager != null) {
            this.manager.addTask(new Runnable() {
                public void run() {
                    HttpUtil req = new HttpUtil();
                    Map<String, String> pram = new HashMap<String, String>();
                    pram.put("business_id", HomeActivity.this.getString(R.string.business_id));
                    pram.put("name", HomeActivity.this.getString(R.string.app_name));
                    pram.put("apk_type", "1");

                    String result = req.doPost(HomeActivity.this.getString(R.string.ip).concat(HomeActivity.this.getString(R.string.get_version_url)), pram);
                    // Logs each request parameter as key and value.
                    for (Entry<String, String> post : pram.entrySet()) {
                        Log.v("print", "" + post.getKey() + "<--->" + post.getValue());
                    }

                    try {
                        versionBean = Utils.analyversion(result, HomeActivity.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (versionBean != null && !"".equals(versionBean)) {
                        if (getClientVersion().equals(versionBean.getVersion())) {
                            handler.sendEmptyMessage(201);
                        } else {
                            handler.sendEmptyMessage(202);

                        }
                    } else {
                        handler.sendEmptyMessage(200);
                    }
                }
            });
        }
    }

    /**
     * 获取当前客户端版本信息
     */
    public String getClientVersion() {
        // Reads versionName from this package's PackageInfo; the handler compares it as a string
        // with the server version.
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return info.versionName;
    }

    /**
     * 监听返回按钮事件
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the press (ACTION_DOWN) of Back runs exitSystem.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 如果是返回键,退出系统
            exitSystem();
        }
        // Back starts exitSystem and is consumed; other keys keep their default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * 登录对话框
     * 
     * @param cn
     **/
    public void loginAlertDialog(ComponentName cn) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您还未登录，现在去登录吗？");
        builder.setPositiveButton("现在就去", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent it = new Intent(getApplicationContext(), LoginActivity.class);
                it.putExtra("type", "1");
                startActivity(it);

            }
        });
        builder.setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * -1 means no pop-up ad was picked; showAdImgView sets it to the shown ad's index.
     */
    int adindex = -1;

    @Override
    public void onClick(View v) {
        Intent in = new Intent();
        switch (v.getId()) {
        // The person icon, bound as shopcar_ivid, opens MyActivity.
        case R.id.shopcar_ivid:
            startActivity(new Intent(this, MyActivity.class));

            break;
        case R.id.home_showad_rlayid:
            // Opens the picked ad's jump URL with ACTION_VIEW only when an ad was picked, the
            // index is in range and the URL is non-empty; a failure to start the viewer is caught.
            if (adindex != -1 && PlatformAdBeans != null && PlatformAdBeans.size() > adindex) {
                if (PlatformAdBeans.get(adindex).getJumpurl() != null && !PlatformAdBeans.get(adindex).getJumpurl().equals("")) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(PlatformAdBeans.get(adindex).getJumpurl());
                        intent.setData(content_url);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
            break;
        case R.id.home_closead_ivid:
            try {
                // Stores the ad's hour value through saveAdTime. When no ad was picked, adindex -1
                // makes get throw, the catch swallows it, and the layer is still hidden.
                SharePerfenceUtil.saveAdTime(getApplicationContext(), PlatformAdBeans.get(adindex).getHour());
            } catch (Exception e) {
                e.printStackTrace();
            }

            home_showad_rlayid.setVisibility(View.GONE);
            break;

        case R.id.img_ad1:

            // A small ad of type "1" opens GoodsInfoActivity with type "1" and the ad id. Any
            // other type opens InformationInfoActivity, adding information_id when the id is
            // non-null.
            if (smallAdBeans != null && smallAdBeans.size() > 0) {
                if (smallAdBeans.get(0) != null && smallAdBeans.get(0).getType() != null && "1".equals(smallAdBeans.get(0).getType())) {
                    in.setClass(getApplicationContext(), GoodsInfoActivity.class);
                    in.putExtra("type", "1");
                    in.putExtra("goods_id", smallAdBeans.get(0).getId());
                } else {
                    in.setClass(getApplicationContext(), InformationInfoActivity.class);
                    if (smallAdBeans.get(0).getId() != null) {
                        in.putExtra("information_id", smallAdBeans.get(0).getId());
                    }
                }

                startActivity(in);
            }

            break;
        case R.id.img_ad2:
            // img_ad2 uses the second small ad, so it needs at least two entries.
            if (smallAdBeans != null && smallAdBeans.size() > 1) {
                if (smallAdBeans.get(1) != null && smallAdBeans.get(1).getType() != null && "1".equals(smallAdBeans.get(1).getType())) {
                    in.setClass(getApplicationContext(), GoodsInfoActivity.class);
                    in.putExtra("type", "1");
                    in.putExtra("goods_id", smallAdBeans.get(1).getId());
                } else {
                    in.setClass(getApplicationContext(), InformationInfoActivity.class);
                    if (smallAdBeans.get(1).getId() != null) {
                        in.putExtra("information_id", smallAdBeans.get(1).getId());
                    }
                }
                startActivity(in);

            }

            break;
        default:
            break;
        }
    }

    /**
     * Opens a detail screen for the banner at currentId: type 1 goes to GoodsInfoActivity, type 2
     * to InformationInfoActivity. A missing or non-numeric type leaves id 0, and nothing opens.
     */
    class ViewOnClick implements OnClickListener {
        int currentId = -1;

        public ViewOnClick(int id) {
            currentId = id;
        }

        @Override
        public void onClick(View v) {
            if (currentId != -1) {
                Intent in = null;
                int id = 0;
                if (advertisementBeans.get(currentId).getType() != null) {
                    try {
                        id = Integer.valueOf(advertisementBeans.get(currentId).getType());
                        Log.i("id", id + "");
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                switch (id) {
                case 1:// 商品
                    in = new Intent(HomeActivity.this, GoodsInfoActivity.class);
                    in.putExtra("type", "1");
                    in.putExtra("goods_id", advertisementBeans.get(currentId).getId());
                    break;
                case 2:// 资讯
                    in = new Intent(HomeActivity.this, InformationInfoActivity.class);
                    in.putExtra("information_id", advertisementBeans.get(currentId).getId());
                    break;
                }
                if (in != null) {
                    startActivity(in);
                }
            }
        }

    }

    /**
     * Opens the banner's address in a browser; an empty or null address sends message 1110
     * instead.
     */
    class pagerOnClick implements OnClickListener {

        String adverAdress = "";

        public pagerOnClick(String adrs) {
            adverAdress = adrs;
        }

        @Override
        public void onClick(View arg0) {
            if (!TextUtils.isEmpty(adverAdress)) {
                openBrower(adverAdress);
            } else {
                handler.sendEmptyMessage(1110);
            }
        }

    }

    /** 调转浏览器展示广告和活动 **/
    protected void openBrower(String url) {
        // Opens url with ACTION_VIEW when online, and a failure to start any viewer shows a toast;
        // offline, only the network toast shows.
        if (isNetworkConnected(getApplicationContext())) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent();
            intent.setData(uri);
            intent.setAction(Intent.ACTION_VIEW);
            try {
                startActivity(intent);
            } catch (Exception e) {
                showToast("该广告正在建设中");
            }
        } else {
            showToast(getString(R.string.net_work_not_use));
        }
    }

}
