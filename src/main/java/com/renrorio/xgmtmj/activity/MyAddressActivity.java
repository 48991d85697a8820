/*
 * Lists the signed-in user's saved addresses, which are fetched from the server on a pool thread,
 * and lets the user pick one. onCreate registers a receiver for "address_del" broadcasts, reads
 * the "type" extra and the last pick kept in Constant, then binds the views and listeners. Each
 * onResume, when online, reloads the list through getAddressList, whose worker posts the parsed
 * list with what 11 to the main-thread handler, which rebuilds the adapter. A pick stores the row
 * index and a joined text in Constant.address_id and Constant.address; unless type is "1", it also
 * returns them with result 600 and finishes.
 */
package com.renrorio.xgmtmj.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.xgmtmj.R;
import com.renrorio.xgmtmj.adapter.MyAddressAdapter1;
import com.renrorio.xgmtmj.beans.Address;
import com.renrorio.xgmtmj.constant.Constant;
import com.renrorio.xgmtmj.utils.HttpUtil;
import com.renrorio.xgmtmj.utils.SharePerfenceUtil;
import com.renrorio.xgmtmj.utils.ThreadPoolManager;
import com.renrorio.xgmtmj.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * 我的地址页
 */
public class MyAddressActivity extends StsActivity implements
        View.OnClickListener {
    ListView myaddress_lv_id;
    ImageView back_img_id;
    TextView page_title;
    ImageView addAddress;
    MyAddressAdapter1 adapter;
    MyAddressAdapter1 adapter1;
    /**
     * Replaced whole by getAddressList and by the handler; the receiver removes rows from it by
     * index, so it must stay in step with the adapter's rows.
     */
    List<Address> addressList = new ArrayList<Address>();
    ThreadPoolManager manager;
    String callback;
    RelativeLayout show_noData;
    RelativeLayout show_noNetwork;
    TextView update_data;
    /**
     * "1" makes a pick only record the choice and keep the screen open, and makes back return no
     * result; any other value returns result 600 on a pick and 601 on back.
     */
    String type = "";
    Boolean isUpdate = true;
    String address = "";
    /**
     * Stays -1 until getIntentData copies the last stored pick from Constant.
     */
    int address_id = -1;
    String total;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before onResume calls getAddressList; onDestroy clears it again.
        manager = ThreadPoolManager.getInstance();
        setContentView(R.layout.activity_myaddress);
        // Registered here and unregistered in onDestroy, so deletions are heard for the activity's
        // whole life.
        registerBoradcastReceiver();
        // Runs before initview, because initview picks the item listener from type.
        getIntentData();
        findViewById();
        initview();
        initlistener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is reloaded on every resume, so an address saved in AddAddressActivity shows up
        // on return.
        if (isNetworkConnected(getApplicationContext())) {
            show_noNetwork.setVisibility(View.GONE);
            addAddress.setEnabled(true);
            startProgressDialog();
            getAddressList();
        } else {
            show_noNetwork.setEnabled(true);
            show_noNetwork.setVisibility(View.VISIBLE);
            addAddress.setEnabled(false);
        }
    }

    private void initlistener() {
        back_img_id.setOnClickListener(this);
        addAddress.setOnClickListener(this);
        update_data.setOnClickListener(this);
    }

    /**
     * Builds a fresh adapter over the current addressList and the user's id on every call, passing
     * str through unchanged. It then re-highlights Constant.address_id, which is a row position
     * and not an address id.
     */
    private void showAdapter(String str) {
        adapter = new MyAddressAdapter1(MyAddressActivity.this,
                addressList, myaddress_lv_id, SharePerfenceUtil
                .getUserInfo(getApplicationContext()).getId(), str);
        myaddress_lv_id.setAdapter(adapter);
        if (adapter != null && Constant.address_id != -1) {
            adapter.setSelected(Constant.address_id);
        }
    }

    private void initview() {
        back_img_id.setVisibility(View.VISIBLE);
        page_title.setVisibility(View.VISIBLE);
        addAddress.setVisibility(View.VISIBLE);
        addAddress.setImageResource(R.drawable.iconfont_tianjia);
        page_title.setText(R.string.address_title);
        // With type "1", taps only record the choice; otherwise a tap returns it to the caller and
        // closes.
        if ("1".equals(type)) {
            myaddress_lv_id.setOnItemClickListener(listViewOnItemClickListener1);
        } else {
            myaddress_lv_id.setOnItemClickListener(listViewOnItemClickListener);
        }
    }


    private void findViewById() {
        myaddress_lv_id = (ListView) findViewById(R.id.myaddress_lv_id);
        back_img_id = (ImageView) findViewById(R.id.back_img_id);
        page_title = (TextView) findViewById(R.id.page_title);
        addAddress = (ImageView) findViewById(R.id.search_img_id);
        show_noData = (RelativeLayout) findViewById(R.id.show_noData);
        show_noNetwork = (RelativeLayout) findViewById(R.id.show_noNetwork);
        update_data = (TextView) findViewById(R.id.update_data);
    }

    /**
     * 获取数据
     */
    private void getIntentData() {
        if (getIntent().hasExtra("type")) {
            type = getIntent().getStringExtra("type");
        }
        // Restores the last pick kept in Constant from an earlier visit to this screen.
        if (!"".equals(Constant.address) && !"".equals(Constant.address_id)) {
            address = Constant.address;
            address_id = Constant.address_id;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img_id:// 返回按钮
                // For type "1" no result is set, so the caller receives the default cancelled
                // result.
                if (!type.equals("1")) {
                    setResult(601);
                }
                finish();
                break;
            case R.id.search_img_id:// 新增收货地址按钮
                Intent intent = new Intent();
                // Passes the caller's type on to the add screen.
                intent.putExtra("type", type);
                intent.setClass(getApplicationContext(), AddAddressActivity.class);
                startActivity(intent);
                break;
            case R.id.update_data:// 无网络刷新数据
                // The dialog opens before the check; on the offline path, message 0 closes it
                // after 500 ms.
                startProgressDialog();
                if (isNetworkConnected(getApplicationContext())) {
                    show_noNetwork.setVisibility(View.GONE);
                    addAddress.setEnabled(true);
                    getAddressList();
                } else {
                    show_noNetwork.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessage(0);
                    addAddress.setEnabled(false);
                }
                break;
            default:
                break;
        }
    }

    // 注册一个广播接收者，当删除地址的时候调用此接口
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("address_del");
        // 注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * For type "1" the "id" extra is read as a list position: with three rows, "2" removes the
     * third row and rebuilds, while "3", "x" or a missing id changes nothing. Type "2" only
     * rebuilds with "1", type "3" rebuilds with "", and other types are ignored.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("address_del")) {
                String type = intent.getStringExtra("type");
                if ("1".equals(type)) {
                    String id = intent.getStringExtra("id");
                    if (addressList != null && addressList.size() > 0) {
                        int index = parseIndex(id);
                        if (index >= 0 && index < addressList.size()) {
                            addressList.remove(index);
                            showAdapter("1");
                        }
                    } else {
                        showToast(getString(R.string.not_address_data));
                    }
                } else if ("2".equals(type)) {
                    showAdapter("1");
                } else if ("3".equals(type)) {
                    showAdapter("");
                }
            }
        }

    };

    /**
     * Integer.parseInt also throws NumberFormatException for null, so a missing id also yields -1,
     * which the range check rejects.
     */
    private static int parseIndex(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * listview 监听器
     */
    private AdapterView.OnItemClickListener listViewOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pontion,
                                long id) {
            if (adapter != null) {
                adapter.setSelected(pontion);
            }
            // The info text joins contact, tel, area and address with three spaces, for example
            // "Li   123   Area   Road 5". The same text is stored in Constant below.
            Intent intent = new Intent();
            intent.putExtra("id", addressList.get(pontion).getId());
            intent.putExtra("info", addressList.get(pontion).getContact()
                    + "   " + addressList.get(pontion).getTel() + "   "
                    + addressList.get(pontion).getArea() + "   "
                    + addressList.get(pontion).getAddress());
            // Stores the row position, not the address id, for showAdapter and later visits to
            // re-highlight.
            Constant.address_id = pontion;
            Constant.address = addressList.get(pontion).getContact() + "   "
                    + addressList.get(pontion).getTel() + "   "
                    + addressList.get(pontion).getArea() + "   "
                    + addressList.get(pontion).getAddress();
            // Result 600 carries the address id and info back to the caller before the screen
            // closes.
            setResult(600, intent);
            finish();
        }
    };

    /**
     * Used for type "1". It records the pick the same way but returns no result and does not
     * finish; the user leaves by back.
     */
    private AdapterView.OnItemClickListener listViewOnItemClickListener1 = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pontion,
                                long id) {
            if (adapter != null) {
                adapter.setSelected(pontion);
            }
            Intent intent = new Intent();
            intent.putExtra("id", addressList.get(pontion).getId());
            intent.putExtra("info", addressList.get(pontion).getContact()
                    + "   " + addressList.get(pontion).getTel() + "   "
                    + addressList.get(pontion).getArea() + "   "
                    + addressList.get(pontion).getAddress());
            Constant.address_id = pontion;
            Constant.address = addressList.get(pontion).getContact() + "   "
                    + addressList.get(pontion).getTel() + "   "
                    + addressList.get(pontion).getArea() + "   "
                    + addressList.get(pontion).getAddress();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        manager = null;
        // Pairs with registerBoradcastReceiver in onCreate.
        unregisterReceiver(mBroadcastReceiver);
    }

    private void getAddressList() {
        // A new empty list replaces the old one before the request, so a failed request or a parse
        // error posts an empty list and the no-data view appears.
        addressList = new ArrayList<>();
        manager.addTask(new Runnable() {
            @Override
            public void run() {
                HttpUtil httpUtil = new HttpUtil();
                Map<String, String> pram = new HashMap<>();
                pram.put("platform_id", getString(R.string.platform_id));
                pram.put("business_id", getString(R.string.business_id));
                pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
                // Posts platform, business and user ids to the base address plus the list path; a
                // null or empty reply leaves the list empty.
                String res = httpUtil.doPost(getString(R.string.ip)
                        .concat(getString(R.string.getAddressList_url)), pram);
                if (res != null && !"".equals(res)) {
                    try {
                        addressList = Utils.analyAddress(res);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Message msg = Message.obtain();
                msg.obj = addressList;
                // 11 is the code the handler below treats as a finished load.
                msg.what = 11;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Created in a field initializer, so it is bound to the main thread's looper, and all view
     * changes for a load happen there.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 11:// 网络数据访问成功
                    // Both branches rebuild the adapter, so rows from an earlier load never stay
                    // on screen over the no-data view.
                    addressList = (ArrayList<Address>) msg.obj;
                    if (addressList != null && addressList.size() > 0) {
                        show_noData.setVisibility(View.GONE);
                        showAdapter("");
                    } else {
                        show_noData.setVisibility(View.VISIBLE);
                        showAdapter("");
                    }
                    stopProgressDialog();
                    break;
                case 0:
                    // Closes the dialog 500 ms later from the Timer's own thread; the timer
                    // cancels itself after that single run.
                    Timer timer = new Timer();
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the back button on key down, then still passes the key to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (!type.equals("1")) {
                    setResult(601);
                }
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
