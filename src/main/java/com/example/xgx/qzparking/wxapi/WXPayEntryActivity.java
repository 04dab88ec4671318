/*
 * Reuses the parking record detail screen, replacing its layout with one that has a pay button.
 * Tapping pay posts the record id to wechatPay. The OkHttp callback decodes the answer into
 * wechatPayBean and messages the handler on the main thread, which sends a PayReq through api.
 * WeChat delivers the pay result back through handleIntent, in onCreate or onNewIntent, to onResp.
 * On success, onResp reloads the detail with the inherited getParkRecordDetail so the paid state
 * shows.
 */
package com.example.xgx.qzparking.wxapi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import bean.WechatPayBean;

import butterknife.OnClick;

import com.example.xgx.qzparking.ParkRecordDetailActivity;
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
import util.Convent;

/**
 * The record detail (extra "id") with a WeChat pay button; WeChat's answer comes back here.
 */
public class WXPayEntryActivity extends ParkRecordDetailActivity implements IWXAPIEventHandler {

    private Gson gson = new Gson();
    /**
     * This field is written on OkHttp's thread before the message is sent, and read in
     * handleMessage on the main thread.
     */
    private WechatPayBean wechatPayBean;
    /**
     * Set in onCreate; used by the handler to send the pay request and by onNewIntent to route
     * WeChat's result.
     */
    private IWXAPI api;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // A code of 0 means the server returned a signed order. Otherwise its content
                    // text is shown.
                    if (wechatPayBean.getCode() == 0) {
                        WechatPayBean.ResultBean result = wechatPayBean.getResult();
                        // Each signed field is copied unchanged. WeChat checks the sign over these
                        // exact values, so none may be altered.
                        PayReq req = new PayReq();
                        req.appId = result.getAppid();
                        req.partnerId = result.getPartnerid();
                        req.prepayId = result.getPrepayid();
                        req.packageValue = result.getPackageValue();
                        req.nonceStr = result.getNoncestr();
                        req.timeStamp = result.getTimestamp();
                        req.sign = result.getSign();
                        // sendReq returns false when the request cannot be handed to WeChat. In
                        // that case the not-installed or too-old toast is shown.
                        if (!api.sendReq(req)) {
                            Toast.makeText(WXPayEntryActivity.this, "未安装微信或微信版本过低", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(WXPayEntryActivity.this, wechatPayBean.getContent(), Toast.LENGTH_LONG).show();
                    }
                    break;
                case 1:
                    Toast.makeText(WXPayEntryActivity.this, "网络错误", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first, so the inherited detail screen is built before the WeChat API
        // is set up.
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Constants.wx_appid);
        // The app is registered before handleIntent, so a result in the launching intent can be
        // dispatched to onResp.
        api.registerApp(Constants.wx_appid);
        api.handleIntent(getIntent(), this);
    }

    /**
     * The detail layout, with the pay button under it.
     */
    @Override
    public void setContentView(int layoutResID) {
        // The passed layout id is ignored; whatever the parent requests, activity_wxpay is
        // inflated.
        super.setContentView(R.layout.activity_wxpay);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, including the one in onPayClicked, return this
        // newest intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay responses are handled; other response types are ignored.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                Toast.makeText(this, "支付成功", Toast.LENGTH_LONG).show();
                // After a successful payment the record is fetched again, so the screen reflects
                // the new paid state.
                getParkRecordDetail();
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                Toast.makeText(this, "取消支付", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "支付失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Back returns to the screen that opened the payment.
     */
    @Override
    public void onViewClicked() {
        // Overrides the parent's back handling so that it only closes this screen.
        finish();
    }

    @OnClick(R.id.pay)
    public void onPayClicked() {
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("id", getIntent().getStringExtra("id"))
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
                wechatPayBean = Convent.conventBean(gson, htmlStr, new TypeToken<WechatPayBean>() {
                }.getType());
                // A null decode result is reported like a failed call, with the network-error
                // toast.
                handler.sendEmptyMessage(wechatPayBean == null ? 1 : 0);
            }
        });
    }
}
