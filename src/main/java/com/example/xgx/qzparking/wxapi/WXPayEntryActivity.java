package com.example.xgx.qzparking.wxapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.GetParkRecordDetailBean;
import bean.WechatPayBean;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.example.xgx.qzparking.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import util.Constants;

/**
 * Shows one parking record and pays it through WeChat; WeChat's answer comes back here.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @BindView(R.id.tcsc)
    TextView tcsc;
    @BindView(R.id.cph)
    TextView cph;
    @BindView(R.id.cwh)
    TextView cwh;
    @BindView(R.id.ysje)
    TextView ysje;
    @BindView(R.id.text_pay)
    TextView textPay;
    @BindView(R.id.liner_back)
    LinearLayout linerBack;
    @BindView(R.id.start)
    TextView start;
    @BindView(R.id.end)
    TextView end;
    @BindView(R.id.pos_name)
    TextView posName;

    private static Context context;
    private Gson gson = new Gson();
    private SweetAlertDialog pDialog;
    private GetParkRecordDetailBean getParkRecordDetailBean;
    private WechatPayBean wechatPayBean;
    private IWXAPI api;
    private String id = "";

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    pDialog.dismiss();
                    if (getParkRecordDetailBean.getCode() == 0) {
                        GetParkRecordDetailBean.ResultBean pay = getParkRecordDetailBean.getResult();
                        start.setText(pay.getStartTime());
                        cwh.setText(pay.getCarportID());
                        tcsc.setText(pay.getParkTime());
                        cph.setText(pay.getPlateNum());
                        if (pay.getCash() != null) {
                            ysje.setText("¥" + pay.getCash());
                        } else {
                            ysje.setText(pay.getCash());
                        }
                        end.setText(pay.getEndTime());
                        posName.setText(pay.getStreetName());
                        if (pay.getType() == 1) {
                            textPay.setText("已付款");
                            ysje.setTextColor(Color.parseColor("#ec7c18"));
                            linerBack.setBackgroundResource(R.mipmap.back_jl_y);
                        } else {
                            textPay.setText("未付款");
                            ysje.setTextColor(Color.parseColor("#20c811"));
                            linerBack.setBackgroundResource(R.mipmap.back_jl_u);
                        }
                    } else {
                        Toast.makeText(context, getParkRecordDetailBean.getContent(), Toast.LENGTH_LONG).show();
                    }
                    break;
                case 1:
                    pDialog.dismiss();
                    Toast.makeText(context, "网络错误", Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    pDialog.dismiss();
                    if (wechatPayBean.getCode() == 0) {
                        WechatPayBean.ResultBean result = wechatPayBean.getResult();
                        PayReq req = new PayReq();
                        req.appId = result.getAppid();
                        req.partnerId = result.getPartnerid();
                        req.prepayId = result.getPrepayid();
                        req.packageValue = result.getPackageValue();
                        req.nonceStr = result.getNoncestr();
                        req.timeStamp = result.getTimestamp();
                        req.sign = result.getSign();
                        if (!api.sendReq(req)) {
                            Toast.makeText(context, "未安装微信或微信版本过低", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(context, wechatPayBean.getContent(), Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpay);
        ButterKnife.bind(this);
        context = this;
        pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Loading");
        pDialog.setCancelable(true);
        id = getIntent().getStringExtra("id");
        api = WXAPIFactory.createWXAPI(this, Constants.wx_appid);
        api.registerApp(Constants.wx_appid);
        api.handleIntent(getIntent(), this);
        getParkRecordDetail();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == 0) {
                Toast.makeText(context, "支付成功", Toast.LENGTH_LONG).show();
                getParkRecordDetail();
            } else if (resp.errCode == -2) {
                Toast.makeText(context, "取消支付", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, "支付失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    @OnClick({R.id.back, R.id.pay})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.pay:
                wechatPay();
                break;
        }
    }

    private void getParkRecordDetail() {
        pDialog.show();
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("id", id)
                .build();
        Request request = new Request.Builder()
                .url(Constants.url + Constants.getParkRecordDetail)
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
                getParkRecordDetailBean = gson.fromJson(htmlStr, new TypeToken<GetParkRecordDetailBean>() {
                }.getType());
                handler.sendEmptyMessage(0);
            }
        });
    }

    private void wechatPay() {
        pDialog.show();
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("id", id)
                .build();
        Request request = new Request.Builder()
                .url(Constants.url + Constants.wechatPay)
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
                wechatPayBean = gson.fromJson(htmlStr, new TypeToken<WechatPayBean>() {
                }.getType());
                handler.sendEmptyMessage(2);
            }
        });
    }
}
