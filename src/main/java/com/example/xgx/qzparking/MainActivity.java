/*
 * Shows the home grid of six functions and keeps the parking badge up to date. onCreate reads the
 * saved login flag, fills functionData_use for WorkAdapter, checks the app version and, when
 * logged in, requests park info. Each OkHttp callback stores its parsed bean in a field and posts
 * a message so handler applies it on the main thread: 0 for park info, 5 for version, 1 for any
 * failure. The grid click handler uses loggedIn, isParked and parkRecordId, set from those
 * replies, to choose the next screen, and sends logged-out users to LoginActivity for most items.
 * Two back presses within two seconds end the process.
 */
package com.example.xgx.qzparking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import application.MyApplication;

import bean.GetParkInfoBean;
import bean.Updatevision;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.example.xgx.qzparking.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import util.Constants;
import util.Convent;
import util.PersistenceUtil;
import util.UpdateAppUtils;

public class MainActivity extends Activity {

    @BindView(R.id.lv_function)
    GridView lvFunction;
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.set)
    ImageView set;
    @BindView(R.id.num)
    TextView num;
    @BindView(R.id.rl_num)
    RelativeLayout rlNum;
    @BindView(R.id.r1)
    RelativeLayout r1;

    private Context context;
    private WorkAdapter workAdapter;
    /**
     * Grid model: each entry holds a "name" label and an "image" resource id stored as a string.
     * Its order is the position order the item click switch depends on.
     */
    private List<Map<String, String>> functionData_use = new ArrayList<>();
    private PersistenceUtil pu;

    private int versionCode;
    private Gson gson = new Gson();
    private GetParkInfoBean getParkInfoBean;
    /**
     * Set only from a successful park info reply; until one arrives it stays false, so item 0
     * opens ParkingActivity.
     */
    private Boolean isParked = false;
    /**
     * Read once in onCreate from the flag LoginActivity saves; onResume uses this stored value and
     * does not read it again.
     */
    private Boolean loggedIn;
    /**
     * Updated only when the reply says parked, so it may keep an older id, but it is read only
     * while isParked is true.
     */
    private String parkRecordId;
    private SweetAlertDialog pDialog;
    private Updatevision updatevisionbean;
    /**
     * Time in milliseconds of the last back press that showed the exit prompt; it starts at 0, so
     * the first press always prompts.
     */
    private long mExitTime;
    /**
     * Bound to the main thread's Looper, so replies parsed on OkHttp threads are applied to views
     * here. Case 1 is shared by both requests, so a failure of either shows the same network error
     * toast.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    pDialog.dismiss();
                    if (getParkInfoBean.getCode().equals("0")) {
                        // The QfCount value from the reply is shown as-is in the badge text.
                        num.setText(getParkInfoBean.getResult().getQfCount());
                        // isPark is compared with the string "true"; any other value, including
                        // "TRUE", counts as not parked.
                        if (getParkInfoBean.getResult().getIsPark().equals("true")) {
                            isParked = true;
                            parkRecordId = getParkInfoBean.getResult().getId();
                        } else {
                            isParked = false;
                        }
                    } else {
                        Toast.makeText(context, getParkInfoBean.getContent(), Toast.LENGTH_LONG).show();
                    }

                    break;
                case 1:
                    pDialog.dismiss();
                    Toast.makeText(context, "网络错误", Toast.LENGTH_LONG).show();
                    break;
                case 5:
                    pDialog.dismiss();
                    if (updatevisionbean.getCode().equals("0")) {
                        // Updates only when the server version string is non-empty and differs
                        // from the local versionCode: with local 3, a server "4" calls updateApp,
                        // while "3" or "" does nothing. A non-zero code is ignored without a
                        // message.
                        if (!(updatevisionbean.getResult().getVersion().equals(String.valueOf(versionCode)) ||
                                updatevisionbean.getResult().getVersion().equals(""))) {
                            updateApp(updatevisionbean.getResult());
                        }
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        context = this;

        // Sent to the version endpoint and compared with the server's version in handler case 5.
        versionCode = MyApplication.getVersionCode();

        pu = new PersistenceUtil(context);
        loggedIn = pu.getPersistenceBoolean("userinfo", "username_tactics");

        pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Loading");
        pDialog.setCancelable(true);

        // Runs before the adapter is attached below, so the grid has its six entries when first
        // drawn.
        initFunctionData();
        updateAppVersion();
        // The badge is INVISIBLE rather than GONE, so it keeps its place in the layout when logged
        // out.
        if (loggedIn) {
            rlNum.setVisibility(View.VISIBLE);
            getParkInfo();
        } else {
            rlNum.setVisibility(View.INVISIBLE);
        }
        // The settings icon opens the login screen and finishes this one; a successful login
        // starts a new MainActivity, which reads the login flag again.
        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        workAdapter = new WorkAdapter();
        lvFunction.setAdapter(workAdapter);
        lvFunction.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions follow the order set in initFunctionData. Items 1 and 5 open without
                // login; items 0, 2, 3 and 4 send logged-out users to LoginActivity.
                switch (i) {
                    case 0:
                        if (loggedIn) {

                            // When parked, the record id from the last park info reply goes to
                            // WXPayEntryActivity as extra "id"; otherwise ParkingActivity opens.
                            if (isParked) {
                                Intent intent = new Intent(context, WXPayEntryActivity.class);
                                intent.putExtra("id", parkRecordId);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(context, ParkingActivity.class);
                                startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(context, LoginActivity.class);
                            startActivity(intent);
                        }

                        break;
                    case 1:
                        //车位查询
                        Intent intent1 = new Intent(context, ParkinglocationinquiryActivity.class);
                        startActivity(intent1);
                        break;
                    case 2:
                        //通知公告
                        if (loggedIn) {
                            Intent intent2 = new Intent(context, NoticebulletinActivity.class);
                            startActivity(intent2);
                        } else {
                            Intent intent = new Intent(context, LoginActivity.class);
                            startActivity(intent);
                        }

                        break;
                    case 3:
                        //停车记录
                        if (loggedIn) {
                            Intent intent3 = new Intent(context, ParkingRecordActivity.class);
                            startActivity(intent3);
                        } else {
                            Intent intent = new Intent(context, LoginActivity.class);
                            startActivity(intent);
                        }

                        break;
                    case 4:
                        //个人中心
                        if (loggedIn) {
                            Intent intent04 = new Intent(context, PersonalCenterActivity.class);
                            startActivity(intent04);
                        } else {
                            Intent intent = new Intent(context, LoginActivity.class);
                            startActivity(intent);
                        }

                        break;
                    case 5:
                        //操作指南
                        Intent intent05 = new Intent(context, OperationguideActivity.class);
                        startActivity(intent05);
                        break;
                    default:
                        break;
                }
            }
        });


    }


    /**
     * Six entries in a fixed order; adding, removing or reordering one shifts the positions the
     * item click switch relies on. Resource ids are kept as strings because the map holds only
     * strings.
     */
    public void initFunctionData() {
        Map<String, String> mss_a = new HashMap<String, String>();
        mss_a.put("name", "去停车");
        mss_a.put("image", String.valueOf(R.mipmap.zhu_01));
        Map<String, String> mss_b = new HashMap<String, String>();
        mss_b.put("name", "车位查询");
        mss_b.put("image", String.valueOf(R.mipmap.zhu_02));
        Map<String, String> mss_c = new HashMap<String, String>();
        mss_c.put("name", "通知公告");
        mss_c.put("image", String.valueOf(R.mipmap.zhu_03));
        Map<String, String> mss_d = new HashMap<String, String>();
        mss_d.put("name", "停车记录");
        mss_d.put("image", String.valueOf(R.mipmap.zhu_04));
        Map<String, String> mss_e = new HashMap<String, String>();
        mss_e.put("name", "个人中心");
        mss_e.put("image", String.valueOf(R.mipmap.zhu_05));
        Map<String, String> mss_f = new HashMap<String, String>();
        mss_f.put("name", "操作指南");
        mss_f.put("image", String.valueOf(R.mipmap.zhu_06));

        functionData_use.add(mss_a);
        functionData_use.add(mss_b);
        functionData_use.add(mss_c);
        functionData_use.add(mss_d);
        functionData_use.add(mss_e);
        functionData_use.add(mss_f);
    }


    class WorkAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return functionData_use.size();
        }

        @Override
        public Object getItem(int i) {
            return functionData_use.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses a recycled row when one is passed in, taking its FunctionHolder from the tag
         * instead of calling findViewById again; only a null view inflates a new layout_function
         * row.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            FunctionHolder holder;
            if (view == null) {
                view = View.inflate(context, R.layout.layout_function, null);
                holder = new FunctionHolder();
                holder.tv_func_name = (TextView) view.findViewById(R.id.tv_func_name);
                holder.iv_func_image = (ImageView) view.findViewById(R.id.iv_func_image);
                view.setTag(holder);
            } else {
                holder = (FunctionHolder) view.getTag();
            }

            Map<String, String> mss = functionData_use.get(i);
            // Parses the stored string back into the drawable resource id saved by
            // initFunctionData.
            holder.iv_func_image.setImageResource(Integer.parseInt(mss.get("image")));
            holder.tv_func_name.setText(mss.get("name"));
            return view;
        }

        private class FunctionHolder {
            TextView tv_num;              //数量
            ImageView iv_func_image;      //图片
            TextView tv_func_name;        //文字
        }
    }

    /**
     * Opens the parking record screen with extra "flag" set to 2.
     */
    @OnClick(R.id.rl_num)
    public void onViewClicked() {
        Intent intent = new Intent(context, ParkingRecordActivity.class);
        intent.putExtra("flag", 2);
        context.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isClickBack = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The window is measured from the last prompt: if a prompt was recorded at time T, a
            // press at T+1500 (1500 ≤ 2000) exits, while one at T+2500 (2500 > 2000) prompts again
            // and restarts the window from that press.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                // 处理导致关闭行为的功能或代码
                System.exit(0);
            }
            // The back key is always consumed here, so the default back behaviour never runs;
            // other keys go to the superclass.
            isClickBack = true;
        } else {
            isClickBack = super.onKeyDown(keyCode, event);
        }
        return isClickBack;
    }

    /**
     * Posts the local versionCode; the reply goes to handler case 5, or to case 1 if the call
     * fails or the body does not parse.
     */
    private void updateAppVersion() {
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody formBody = new FormBody
                .Builder()
                .add("version", String.valueOf(versionCode))
                .build();
        Request request = new Request
                .Builder()
                .url(Constants.url + Constants.updateAppVersion)
                .post(formBody)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String htmlStr = response.body().string();
                updatevisionbean = Convent.conventBean(gson, htmlStr, new TypeToken<Updatevision>() {
                }.getType());
                handler.sendEmptyMessage(updatevisionbean == null ? 1 : 5);
            }
        });
    }

    /**
     * Sends the "personid" value LoginActivity saved under "ala"; the reply lands in
     * getParkInfoBean and handler case 0.
     */
    private void getParkInfo() {
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody formBody = new FormBody
                .Builder()
                .add("parkPersonID", pu.getPersistenceString("ala", "personid"))
                .build();
        Request request = new Request
                .Builder()
                .url(Constants.url + Constants.getParkInfo)
                .post(formBody)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String htmlStr = response.body().string();
                getParkInfoBean = Convent.conventBean(gson, htmlStr, new TypeToken<GetParkInfoBean>() {
                }.getType());
                handler.sendEmptyMessage(getParkInfoBean == null ? 1 : 0);
            }
        });
    }

    @Override
    protected void onResume() {
        if (loggedIn) {
            rlNum.setVisibility(View.VISIBLE);
            getParkInfo();
        } else {
            rlNum.setVisibility(View.INVISIBLE);
        }
        super.onResume();
    }

    /**
     * Forced update only when forceupdate is exactly "Y". Integer.valueOf on the version needs a
     * numeric string; handler case 5 already filters out the empty string before calling here.
     */
    private void updateApp(Updatevision.ResultBean bean) {
        boolean forceup;
        if (bean.getForceupdate().equals("Y")) {
            forceup = true;
        } else {
            forceup = false;
        }
        // Passes the server's version number, version name, apk path and notes to UpdateAppUtils,
        // configured to show a notification and download through the app, then starts it with
        // update().
        UpdateAppUtils.from(this)
                .checkBy(1002)
                .serverVersionCode(Integer.valueOf(bean.getVersion()))
                .serverVersionName(bean.getVisionname())
                .apkPath(bean.getPath())
                .showNotification(true)
                .updateInfo(bean.getPatchnote())
                .downloadBy(UpdateAppUtils.DOWNLOAD_BY_APP)
                .isForce(forceup)
                .update();


    }


}
