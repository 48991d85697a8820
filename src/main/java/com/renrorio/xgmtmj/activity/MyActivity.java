/*
 * Shows the member's name, a login or logout action and the profile image, all read from stored
 * user info, and sends taps on the favourites, cart, address and three order rows to their
 * screens. setEvent makes this activity the click listener for every row and calls cheakLogin,
 * which sets tag_num to 1 when no name is stored and to -1 otherwise. onResume calls cheakLogin
 * again, so the header follows logins made on other screens. onClick reads the stored user id on
 * each tap and shows loginAlertDialog instead of the target screen when that id is empty or the
 * text "null". The user_state row logs out by clearing stored user info and Baidu Frontia
 * authorizations.
 */
package com.renrorio.xgmtmj.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.renrorio.xgmtmj.R;
import com.renrorio.xgmtmj.beans.LoginInfo;
import com.renrorio.xgmtmj.constant.Constant;
import com.renrorio.xgmtmj.utils.AnimateFirstDisplayListener;
import com.renrorio.xgmtmj.utils.SharePerfenceUtil;
import com.renrorio.xgmtmj.utils.ThreadPoolManager;
import com.renrorio.xgmtmj.view.ProfileImageView;

/**
 * 用户信息显示页面
 */
public class MyActivity extends StsActivity implements View.OnClickListener {

    /**
     * 收藏商品
     */
    RelativeLayout layout_goods_collect;
    /**
     * Hides the inherited field of the same name. It is filled from
     * ThreadPoolManager.getInstance() in onCreate and set to null in onDestroy.
     */
    ThreadPoolManager manager;

    /**
     * 购物车
     */
    RelativeLayout layout_my_shopcar;

    /**
     * 我的收货地址
     */
    RelativeLayout layout_my_address;

    /**
     * 待付款
     */
    RelativeLayout layout_nopay_order;
    /**
     * 未使用
     */
    RelativeLayout layout_nouse_order;
    /**
     * 已使用
     */
    RelativeLayout layout_use_order;

    LoginInfo loginInfo;

    /**
     * 头像
     */
    ProfileImageView userImg;
    /**
     * 用户名
     */
    TextView userName;

    /**
     * 登录状态
     */
    TextView userState;
    /**
     * Refreshed by each cheakLogin call, and decides which header state and tag_num value are
     * shown.
     */
    String memberName;
    /**
     * Obtained from Frontia after Frontia.init in init; both logout paths use it to clear stored
     * authorizations.
     */
    FrontiaAuthorization authorization;
    /**
     * 退出判断标识符
     */
    int tag_num = -1;
    /**
     * 返回键
     */
    private ImageView backs_img_id;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);

        manager = ThreadPoolManager.getInstance();
        init();

        // Offline, the screen is still built from stored data; only a toast is added.
        if (!isNetworkConnected(getApplicationContext())) {
            showToast(getString(R.string.net_work_not_use));
        }
    }

    /**
     * 初始化
     */
    private void init() {
        userImg = (ProfileImageView) findViewById(R.id.user_img);
        userName = (TextView) findViewById(R.id.user_name);
        userState = (TextView) findViewById(R.id.user_state);
        layout_goods_collect = (RelativeLayout) findViewById(R.id.layout_goods_collect);
        layout_my_shopcar = (RelativeLayout) findViewById(R.id.layout_my_shopcar);
        layout_nopay_order = (RelativeLayout) findViewById(R.id.layout_nopay_order);
        layout_nouse_order = (RelativeLayout) findViewById(R.id.layout_nouse_order);
        layout_use_order = (RelativeLayout) findViewById(R.id.layout_use_order);
        layout_my_address = (RelativeLayout) findViewById(R.id.layout_my_address);
        backs_img_id = (ImageView) findViewById(R.id.backs_img_id);
        // 建立基础连接//百度账号
        Frontia.init(this.getApplicationContext(), Constant.BAIDU);
        // getAuthorization is called after Frontia.init so that the authorization comes from the
        // initialised Frontia.
        authorization = Frontia.getAuthorization();
        setEvent();
    }

    /**
     * 设置监听事件
     */
    private void setEvent() {
        loginInfo = SharePerfenceUtil.getUserInfo(getApplicationContext());
        userState.setOnClickListener(this);
        layout_goods_collect.setOnClickListener(this);
        layout_my_shopcar.setOnClickListener(this);
        layout_nopay_order.setOnClickListener(this);
        layout_nouse_order.setOnClickListener(this);
        layout_use_order.setOnClickListener(this);
        layout_my_address.setOnClickListener(this);
        backs_img_id.setOnClickListener(this);
        // Runs last so that every view it fills has been found.
        cheakLogin();
    }

    /**
     * 检查是否登录
     */
    private void cheakLogin() {
        memberName = SharePerfenceUtil.getUserInfo(getApplicationContext()).getName();
        Log.i("wowo", "memberName" + memberName);
        // 若没登陆，显示未登录状态
        if (!"".equals(memberName) && memberName != null) {
            tag_num = -1;
            userName.setText(memberName);
            userState.setText(getString(R.string.cancel_login));
        } else {
            tag_num = 1;
            userName.setText(getString(R.string.member_isnot_login));
            userState.setText(getString(R.string.my_order_login));
        }
        String pics = SharePerfenceUtil.getUserInfo(getApplicationContext()).getImg();
        // imageloader and headOptions are inherited; the stored image address is loaded into
        // userImg with a first-display animation listener.
        imageloader.displayImage(pics, userImg, headOptions, new AnimateFirstDisplayListener());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        manager = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first open this runs right after the call made through onCreate, so the header is
        // filled twice.
        cheakLogin();
    }


    @Override
    public void onClick(View v) {
        Intent it = new Intent();
        // 检查是否登录
        String id = SharePerfenceUtil.getUserInfo(getApplicationContext()).getId();
        switch (v.getId()) {
            case R.id.backs_img_id:
                finish();
                break;
            case R.id.layout_goods_collect:
                // 收藏商品
                if (TextUtils.isEmpty(id) || "null".equals(id)) {
                    loginAlertDialog();
                    return;
                }
                it.setClass(getApplicationContext(), CollectListActivity.class);
                // type "2" selects goods favourites in CollectListActivity, and the title extra
                // becomes its heading.
                it.putExtra("type", "2");// 商品收藏
                it.putExtra("title", getString(R.string.my_collect_goods));
                startActivity(it);
                break;
            case R.id.layout_my_shopcar:
                // 购物车
                if (TextUtils.isEmpty(id) || "null".equals(id)) {
                    loginAlertDialog();
                    return;
                }
                it.setClass(getApplicationContext(), MyShopCarActivity.class);
                startActivity(it);
                break;
            case R.id.layout_my_address:
                // 收货地址
                if (TextUtils.isEmpty(id) || "null".equals(id)) {
                    loginAlertDialog();
                    return;
                }
                it.setClass(getApplicationContext(), MyAddressActivity.class);
                it.putExtra("type", "1");
                startActivity(it);
                break;
            case R.id.layout_nopay_order:
                // 待付款
                if (TextUtils.isEmpty(id) || "null".equals(id)) {
                    loginAlertDialog();
                    return;
                }
                it.setClass(getApplicationContext(), MyOrderActivity.class);//待付款
                // The three order rows share MyOrderActivity, with type "1", "2" or "3" and a
                // matching name string for the list shown.
                it.putExtra("type", "1");
                it.putExtra("name", getString(R.string.nopay_order));
                startActivity(it);
                break;
            case R.id.layout_nouse_order:
                // 未使用
                if (TextUtils.isEmpty(id) || "null".equals(id)) {
                    loginAlertDialog();
                    return;
                }
                it.setClass(getApplicationContext(), MyOrderActivity.class);//未使用
                it.putExtra("type", "2");
                it.putExtra("name", getString(R.string.nouse_order));
                startActivity(it);
                break;
            case R.id.layout_use_order:
                // 已使用
                if (TextUtils.isEmpty(id) || "null".equals(id)) {
                    loginAlertDialog();
                    return;
                }
                it.setClass(getApplicationContext(), MyOrderActivity.class);//已使用
                it.putExtra("type", "3");
                it.putExtra("name", getString(R.string.use_order));
                startActivity(it);
                break;
            case R.id.user_state:
                // tag_num is 1 only after a logged-out cheakLogin or a logout, so any other value
                // means logged in and a confirmation is asked first.
                if (tag_num != 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("确认要退出登录？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming clears stored user info, marks the list as needing an
                            // update, and signs out of Baidu. It then resets the labels and
                            // tag_num directly rather than through cheakLogin.
                            SharePerfenceUtil.setUserInfo(getApplicationContext(), null);// 清除登录信息
                            SharePerfenceUtil.setListUpdate(true, MyActivity.this);
                            authorization.clearAllAuthorizationInfos();// 百度退出
                            userName.setText(getString(R.string.member_isnot_login));
                            userState.setText(getString(R.string.my_order_login));
                            tag_num = 1;
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    // When logged out, the tap opens LoginActivity with no type extra, unlike
                    // loginAlertDialog, and clears the stored info and authorizations again.
                    it.setClass(getApplicationContext(), LoginActivity.class);// 跳转到登录页
                    startActivity(it);
                    SharePerfenceUtil.setUserInfo(getApplicationContext(), null);// 清除登录信息
                    SharePerfenceUtil.setListUpdate(true, MyActivity.this);
                    authorization.clearAllAuthorizationInfos();// 百度退出
                }
                break;
        }
    }

    /**
     * 提示用户去登录
     */
    public void loginAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您还未登录，现在去登录吗？");
        builder.setPositiveButton("现在就去", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent it = new Intent(
                        getApplicationContext(), LoginActivity.class);
                // Passes type "1" to LoginActivity; the logout path in onClick passes no type.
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
        builder.create().show();
    }

}
