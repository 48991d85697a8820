/*
 * Shows a settings screen where the user can check for a newer app version, turn push delivery on
 * or off, clear cached data, and open the message, QR-code, profile and about screens. onCreate
 * wires the rows through init and setEvent. When the device is online, it then hands
 * versionUpdate's request to manager.addTask. That task stores the server data in the shared field
 * versionBean and posts a code to handler, which closes the progress dialog on the main thread. A
 * later tap on the version row reads versionBean and compares it with the installed versionName
 * through canUpdate. The cache label is rebuilt from ClearData.showLength in setEvent, after
 * clearing, and on every onResume.
 */
package com.renrorio.xgmtmj.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.renrorio.xgmtmj.R;
import com.renrorio.xgmtmj.beans.Version;
import com.renrorio.xgmtmj.switchbutton.SwitchButton;
import com.renrorio.xgmtmj.utils.ClearData;
import com.renrorio.xgmtmj.utils.HttpUtil;
import com.renrorio.xgmtmj.utils.SharePerfenceUtil;
import com.renrorio.xgmtmj.utils.UpdateUtil;
import com.renrorio.xgmtmj.utils.Utils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class MoreActivity extends StsActivity {

    /**
     * 页面标题
     */
    private TextView title;
    /**
     * 设置推送状态
     */
    private SwitchButton setPush;
    /**
     * 版本检查
     */
    private RelativeLayout version;
    /**
     * 关于我们
     */
    private RelativeLayout aboat;

    /**
     * 服务器版本信息
     */
    Version versionBean;
    /**
     * 留言设置
     */
    private RelativeLayout layout_more_leave_message;
    /**
     * 缓存设置
     */
    private RelativeLayout layout_more_showdata;
    /**
     * 二维码
     */
    private RelativeLayout layout_more_erweima;
    /**
     * 标题
     */
    RelativeLayout title_btn;
    /**
     * 缓存
     */
    TextView showdata;
    /**
     * 是否继续检查更新
     */
    boolean islistening = true;
    /**
     * 检查次数，达到上限后跳出检查线程
     */
    int count = 1;

    /**
     * 查询会员信息
     */
    private RelativeLayout layout_more_set_user;
    /**
     * 返回键
     */
    ImageView back_img_id;

    /**
     * 版本更新
     */
    UpdateUtil updateUtil;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more);
        // init runs after setContentView because its findViewById lookups need the inflated more
        // layout.
        init();
        // The version check only starts when the network is up, so versionBean stays null offline
        // and a tap on the version row, once the network is back, shows the no-update toast.
        if (isNetworkConnected(getApplicationContext())) {
            versionUpdate();
        } else {
            showToast(getString(R.string.net_work_not_use));
        }
    }

    private void init() {
        back_img_id = (ImageView) findViewById(R.id.back_img_id);
        title = (TextView) findViewById(R.id.page_title);
        setPush = (SwitchButton) findViewById(R.id.set_push);
        version = (RelativeLayout) findViewById(R.id.layout_more_banben);
        aboat = (RelativeLayout) findViewById(R.id.layout_more_aboat);
        layout_more_leave_message = (RelativeLayout) findViewById(R.id.layout_more_leave_message);
        layout_more_showdata = (RelativeLayout) findViewById(R.id.layout_more_showdata);
        layout_more_erweima = (RelativeLayout) findViewById(R.id.layout_more_erweima);
        showdata = (TextView) findViewById(R.id.showdata);
        title_btn = (RelativeLayout) findViewById(R.id.title_btn);
        // 查询会员信息
        layout_more_set_user = (RelativeLayout) findViewById(R.id.layout_more_set_user);
        // setEvent comes last so that every view it touches has already been looked up.
        setEvent();
    }

    private void setEvent() {
        title_btn.setVisibility(View.GONE);
        title.setText(getResources().getString(R.string.more_title));
        version.setOnClickListener(versionClick);
        aboat.setOnClickListener(aboatClick);
        layout_more_leave_message.setOnClickListener(leaveClick);
        layout_more_showdata.setOnClickListener(showdataClick);
        layout_more_erweima.setOnClickListener(erweimaSetClick);
        layout_more_set_user.setOnClickListener(userSetClick);
        // showLength is divided by 1024 and shown as MB, rounded half-up to 2 places. For example,
        // 2560 gives 2.5 and the text "2.5MB".
        showdata.setText(new BigDecimal("" + (ClearData.showLength(getApplicationContext()) / 1024)).setScale(2,
                BigDecimal.ROUND_HALF_UP).doubleValue()
                + "MB");
        // 读取推送状态
        setPush.setChecked(SharePerfenceUtil.getPushState(getApplicationContext()));
        // The listener is attached only after setChecked restores the saved state, so restoring
        // does not save again or call JPush. Each later toggle saves the new state first, then
        // resumes or stops push.
        setPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 保存推送状态
                SharePerfenceUtil.savePushState(getApplicationContext(), isChecked);
                // 设置推送功能的开启和关闭
                if (isChecked) {
                    JPushInterface.resumePush(getApplicationContext());
                } else {
                    JPushInterface.stopPush(getApplicationContext());
                }
            }
        });
    }

    /**
     * 循环检查更新，最多再检查3次，已是最新版本时停止
     */
    private void logicProgress() {
        // Runs one long task instead of one task per check. When manager is null nothing is queued
        // and no repeat checks happen.
        if (manager != null) {
            manager.addTask(new Runnable() {
                @Override
                public void run() {
                    // count starts at 1 and is raised before each sleep, so at most 2 more checks
                    // run (count 2 and 3; at 4 the inner test fails). The loop also ends once a
                    // 201 result clears islistening.
                    while (islistening && count < 4) {
                        count++;
                        try {
                            // The wait is 1000 * 150000 = 150,000,000 ms per pass, computed as an
                            // int product.
                            Thread.sleep(1000 * 150000);
                            if (islistening && count < 4) {
                                // 检查版本更新
                                versionUpdate();
                            }
                        } catch (InterruptedException e) {
                            // An interrupt skips that pass's check, because sleep throws before
                            // the test, but count has already been raised, so the attempt is still
                            // used up.
                            e.printStackTrace();
                        }
                    }

                }
            });
        }

    }

    /**
     * 向服务器请求最新版本信息
     */
    private void versionUpdate() {
        // With a null manager no request is made, no message reaches handler, and versionBean
        // keeps its previous value.
        if (manager != null) {
            manager.addTask(new Runnable() {
                @Override
                public void run() {
                    HttpUtil req = new HttpUtil();
                    Map<String, String> pram = new HashMap<String, String>();
                    pram.put("business_id", getString(R.string.business_id));
                    pram.put("name", getString(R.string.app_name));
                    pram.put("apk_type", "1");
                    // POSTs business_id, the app name and apk_type "1" to the URL formed by
                    // joining the ip and get_version_url strings, then logs the raw reply.
                    String result = req.doPost(getString(R.string.ip).concat(getString(R.string.get_version_url)),
                            pram);
                    Log.d("msg", "version====>>" + result);
                    try {
                        // If analyversion throws JSONException, the assignment is skipped and
                        // versionBean keeps what an earlier check stored, or null on the first
                        // check.
                        versionBean = Utils.analyversion(result, MoreActivity.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // 检查提示
                    if (versionBean != null && !"".equals(versionBean)) {
                        // Any string difference, higher or lower, sends 202; an exact match sends
                        // 201; a null bean sends 200. Deciding whether the server version is newer
                        // is left to canUpdate in versionClick.
                        if (!getClientVersion().equals(versionBean.getVersion())) {
                            handler.sendEmptyMessage(202);
                        } else {
                            handler.sendEmptyMessage(201);
                        }
                    } else {
                        handler.sendEmptyMessage(200);
                    }

                }
            });
        }
    }

    /**
     * 处理版本检查结果
     */
    Handler handler = new Handler() {
        // The no-argument Handler is built in a field initializer on the main thread, so it binds
        // to that thread's Looper and runs the worker's messages there.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Codes 200 and 202 only close the progress dialog; no update prompt starts here,
                // and that waits for a tap on the version row.
                case 200:
                    stopProgressDialog();
                    break;
                case 201:
                    // Clearing islistening ends logicProgress's loop before its next check, and
                    // the saved flag records that the installed version matched.
                    islistening = false;
                    // 存储当前版本已是最新版本的记录
                    SharePerfenceUtil.saveState(MoreActivity.this.getApplicationContext(), true);
                    stopProgressDialog();
                    break;
                case 202:
                    stopProgressDialog();
                    break;
            }
        }
    };

    /**
     * 获取版本号
     */
    public String getClientVersion() {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = null;
        // getPackageName()是你当前类的包名
        try {
            // Flags 0 request basic package info; versionName is then compared with the server
            // version as a plain string.
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packInfo.versionName;
    }

    /**
     * Compares the dot-separated parts as integers from the left, over the shorter length only;
     * the first larger new part gives true and the first smaller gives false. For "2.0.1" against
     * "3.2.2", 3 > 2 returns true at once. For "1.2.1" against "1.2", both shared parts match, so
     * the result is false. An empty or null argument gives false, and a non-numeric part makes
     * parseInt throw NumberFormatException.
     */
    private boolean canUpdate(String old, String neww) {
        if (!TextUtils.isEmpty(old) && !TextUtils.isEmpty(neww)) {
            // 2.0.1 3.2.2
            String[] oldStr = old.split("\\.");
            String[] newStr = neww.split("\\.");
            int len = Math.min(oldStr.length, newStr.length);
            for (int i = 0; i < len; i++) {
                int oldInt = Integer.parseInt(oldStr[i]);
                int newInt = Integer.parseInt(newStr[i]);
                if (newInt > oldInt) {
                    return true;
                }
                if (newInt < oldInt) {
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * 版本更新点击事件
     */
    private View.OnClickListener versionClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 检测网络
            if (isNetworkConnected(getApplicationContext())) {
                // Only a server version that is different from and higher than the installed one
                // creates an UpdateUtil. A version that is equal or lower shows the no-update
                // toast.
                if (!"".equals(versionBean) && versionBean != null) {
                    // 对比自己的版本和服务器版本
                    if (!getClientVersion().equals(versionBean.getVersion())
                            && canUpdate(getClientVersion(), versionBean.getVersion())) {
                        // Reached only when the strings differ and canUpdate finds the server
                        // version higher. Each such tap replaces any earlier UpdateUtil.
                        updateUtil = new UpdateUtil(MoreActivity.this, versionBean);
                    } else if (getClientVersion().equals(versionBean.getVersion())) {
                        // 已是最新版本
                        showToast(getString(R.string.version_noupdate));
                        if (updateUtil != null) {
                            // UserCancleDownload is a static call made only when an earlier tap
                            // created updateUtil.
                            UpdateUtil.UserCancleDownload();// 用户取消下载
                        }
                    } else {
                        // The strings differ but the server version is not higher, for example
                        // server 1.0 against installed 1.1, or server 1.2 against installed 1.2.1.
                        showToast(getString(R.string.version_noupdate));
                        stopProgressDialog();
                    }
                } else {
                    // When the device is offline the outer test fails and the tap shows nothing at
                    // all.
                    showToast(getString(R.string.version_noupdate));
                }
            }
        }
    };

    /**
     * 跳转到留言页面
     */
    private View.OnClickListener leaveClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(MoreActivity.this, LeaveMessageActivity.class);
            MoreActivity.this.startActivity(intent);
        }
    };
    /**
     * 跳转到个人中心页面
     */
    private View.OnClickListener userSetClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SharePerfenceUtil.getUserInfo(getApplicationContext()).getName();
            // Opens MyActivity whether or not a user is logged in; that screen handles the login
            // check itself.
            startActivity(new Intent(getApplicationContext(), MyActivity.class));
        }
    };
    /**
     * 跳转到二维码页面
     */
    private View.OnClickListener erweimaSetClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(getApplicationContext(), ErweimaActivity.class));
        }
    };

    /**
     * 清除缓存
     */
    private View.OnClickListener showdataClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // "0.0MB" is the exact text a zero size produces, because a doubleValue of 0.0
            // concatenates as "0.0". The toast reports the size measured before clearing.
            if ("0 MB".equals(showdata.getText().toString()) || "0.0MB".equals(showdata.getText().toString())) {
                showToast("暂无需要清除的缓存");
            } else {
                showToast("已为您清除缓存" + new BigDecimal("" + (ClearData.showLength(getApplicationContext()) / 1024)).setScale(2,
                        BigDecimal.ROUND_HALF_UP).doubleValue() + "MB");
            }
            // Clearing runs whichever toast was shown, with null as the second argument.
            ClearData.cleanApplicationData(getApplicationContext(), null);
            showdata.setText(new BigDecimal("" + (ClearData.showLength(getApplicationContext()) / 1024)).setScale(2,
                    BigDecimal.ROUND_HALF_UP).doubleValue() + "MB");
            // This overwrites the previous line, so the label always ends as "0.0MB" whatever
            // showLength reports after clearing.
            showdata.setText("0.0" + "MB");
        }
    };

    /**
     * 跳转到关于我们页面
     */
    private View.OnClickListener aboatClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(MoreActivity.this, AboatWeActivity.class);
            MoreActivity.this.startActivity(intent);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on ACTION_DOWN calls exitSystem and is consumed; other keys, such as volume keys,
        // keep their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            exitSystem();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate and on each return from the screens opened here, so the
        // label tracks the current cache size. The else branch turns 0.0 + "MB" into "0.0MB", the
        // same text showdataClick tests for.
        if (ClearData.showLength(getApplicationContext()) > 0
                && !"0.0".equals(new BigDecimal("" + (ClearData.showLength(getApplicationContext()) / 1024)).setScale(2,
                BigDecimal.ROUND_HALF_UP).doubleValue())) {
            showdata.setText(new BigDecimal("" + (ClearData.showLength(getApplicationContext()) / 1024)).setScale(2,
                    BigDecimal.ROUND_HALF_UP).doubleValue()
                    + "MB");
            Log.d("wowo", "shuzi===>>>" + new BigDecimal("" + (ClearData.showLength(getApplicationContext()) / 1024)).setScale(2,
                    BigDecimal.ROUND_HALF_UP).doubleValue());
        } else {
            showdata.setText(0.0 + "MB");
        }
    }
}
