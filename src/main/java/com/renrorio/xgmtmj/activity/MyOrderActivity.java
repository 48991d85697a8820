/*
 * Lists the signed-in user's orders of the kind given by the "type" extra, under the title given
 * by the "name" extra. getOrderList fetches the list on a pool thread on each resume, on the
 * refresh button, and on each "gain_success" broadcast. The worker posts the parsed list with what
 * 1000 to the main-thread handler, which replaces allOrderList and sets a new OrderAdapter.
 * Tapping a row opens OrderInfoActivity with that order's id, but only while the network is up.
 */
package com.renrorio.xgmtmj.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.xgmtmj.R;
import com.renrorio.xgmtmj.adapter.OrderAdapter;
import com.renrorio.xgmtmj.beans.Order;
import com.renrorio.xgmtmj.utils.HttpUtil;
import com.renrorio.xgmtmj.utils.SharePerfenceUtil;
import com.renrorio.xgmtmj.utils.ThreadPoolManager;
import com.renrorio.xgmtmj.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * 我的订单页面
 */
public class MyOrderActivity extends StsActivity implements View.OnClickListener {
    ImageView back_img_id;
    TextView page_title;
    ListView myorder_lv_id;
    OrderAdapter adapter;
    RelativeLayout show_noData;
    RelativeLayout show_noNetwork;
    TextView update_data;
    /**
     * Each stays null when its extra is absent; getOrderList then sends type "3".
     */
    String type, name;
    ThreadPoolManager manager;
    /**
     * Replaced only by the handler on the main thread, together with the adapter, so a row
     * position in the click listener indexes the same order.
     */
    ArrayList<Order> allOrderList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = ThreadPoolManager.getInstance();
        setContentView(R.layout.activity_myorder);
        getIntentData();
        findViewById();
        // The dialog opens here; onResume either fetches, and the handler closes it, or closes it
        // at once when offline.
        startProgressDialog();
        initview();
        initlistener();
        // Registered after the views are found, because the receiver touches show_noNetwork;
        // onDestroy unregisters it.
        initBroadcastReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isNetworkConnected(getApplicationContext())) {
            show_noNetwork.setVisibility(View.GONE);
            getOrderList();
        } else {
            show_noNetwork.setVisibility(View.VISIBLE);
            stopProgressDialog();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    // 注册一个接收者，实现广播的效果。
    private void initBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("gain_success");
        registerReceiver(mReceiver, filter);
    }

    /**
     * Every "gain_success" broadcast reloads the list, with the same network check as onResume.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isNetworkConnected(getApplicationContext())) {
                show_noNetwork.setVisibility(View.GONE);
                getOrderList();
            } else {
                show_noNetwork.setVisibility(View.VISIBLE);
                stopProgressDialog();
            }
        }
    };

    /**
     * 获取传递过来的类型和标题
     */
    private void getIntentData() {
        Intent in = getIntent();
        if (in.hasExtra("type")) {
            type = in.getStringExtra("type");
        }
        if (in.hasExtra("name")) {
            name = in.getStringExtra("name");
        }
    }

    /**
     * 获得订单信息
     */
    public void getOrderList() {
        manager.addTask(new Runnable() {
            @Override
            public void run() {
                // The list is built here and handed over by the handler, so a failed or empty
                // response is posted as an empty list and the no-data view is shown, while the rows
                // on screen keep matching allOrderList until then.
                ArrayList<Order> orders = new ArrayList<>();
                HttpUtil httpUtil = new HttpUtil();
                Map<String, String> pram = new HashMap<>();
                pram.put("platform_id", getString(R.string.platform_id));
                pram.put("business_id", getString(R.string.business_id));
                pram.put("uid", SharePerfenceUtil
                        .getUserInfo(getApplicationContext()).getId());
                // Both a null and an empty type fall through to the default "3".
                if (!"".equals(type) && null != type) {
                    pram.put("type", type);
                } else {
                    pram.put("type", "3");
                }
                String res = httpUtil.doPost(
                        getString(R.string.ip).concat(
                                getString(R.string.getOrderList_url)), pram);
                // Writes the whole server reply to the debug log.
                Log.d("msg", "orderList:" + res);
                if (res != null && !"".equals(res)) {
                    try {
                        orders = Utils.analygetOrderList(res,
                                "getOrderList");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Message msg = Message.obtain();
                msg.obj = orders;
                msg.what = 1000;
                handler.sendMessage(msg);
            }
        });
    }

    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    // The list posted by the worker becomes the one the item clicks read.
                    allOrderList = (ArrayList<Order>) msg.obj;
                    if (allOrderList != null && allOrderList.size() > 0) {
                        show_noData.setVisibility(View.GONE);
                        adapter = new OrderAdapter(MyOrderActivity.this,
                                allOrderList, imageloader,
                                listItemOptions);
                        myorder_lv_id.setAdapter(adapter);
                    } else {
                        show_noData.setVisibility(View.VISIBLE);
                        // An empty adapter is set so that rows from an earlier load are cleared
                        // under the no-data view.
                        myorder_lv_id.setAdapter(new OrderAdapter(MyOrderActivity.this,
                                new ArrayList<Order>(), imageloader, listItemOptions));
                    }
                    stopProgressDialog();
                    break;
                case 0:
                    // Closes the dialog 500 ms after an offline refresh; the timer cancels itself
                    // after this single run.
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
        }
    };

    private void initlistener() {
        back_img_id.setOnClickListener(this);
        update_data.setOnClickListener(this);
        myorder_lv_id.setOnItemClickListener(listViewOnItemClickListener);
    }

    private void initview() {
        back_img_id.setVisibility(View.VISIBLE);
        page_title.setVisibility(View.VISIBLE);
        page_title.setText(name);
    }

    private void findViewById() {
        myorder_lv_id = (ListView) findViewById(R.id.myorder_lv_id);
        back_img_id = (ImageView) findViewById(R.id.back_img_id);
        page_title = (TextView) findViewById(R.id.page_title);
        show_noData = (RelativeLayout) findViewById(R.id.show_noData);
        show_noNetwork = (RelativeLayout) findViewById(R.id.show_noNetwork);
        update_data = (TextView) findViewById(R.id.update_data);
    }

    /**
     * listview 监听器
     */
    private AdapterView.OnItemClickListener listViewOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pontion,
                                long id) {
            Intent intent = new Intent(MyOrderActivity.this,
                    OrderInfoActivity.class);
            if (isNetworkConnected(getApplicationContext())) {
                // Only the order id is passed; OrderInfoActivity gets the details from it.
                intent.putExtra("orderId", allOrderList.get(pontion).getOrderId());
                startActivity(intent);
            } else {
                showToast(getString(R.string.net_work_not_use));
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        manager = null;
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onClick(View v) {
        // Clicks act only when the view is not in the selected state.
        if (!v.isSelected()) {
            switch (v.getId()) {
                case R.id.back_img_id:
                    finish();
                    break;
                case R.id.update_data:
                    // The dialog is opened before the network check; the offline branch closes it
                    // through message 0.
                    startProgressDialog();
                    if (isNetworkConnected(getApplicationContext())) {
                        show_noNetwork.setVisibility(View.GONE);
                        getOrderList();
                    } else {
                        show_noNetwork.setVisibility(View.VISIBLE);
                        handler.sendEmptyMessage(0);
                    }
                    break;
            }
        }
    }
}
