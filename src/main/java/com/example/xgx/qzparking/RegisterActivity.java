/*
 * Drives the first registration step: the user enters a phone number and plate number, taps the
 * code button to request a verification code, then enters the code and moves on to the next
 * screen. Tapping the code button posts both fields as a form to the server through OkHttp and
 * starts a 60-second countdown that keeps the button disabled. The response is parsed on OkHttp's
 * background thread into the shared basicBean field. A message to the handler then carries the
 * result to the main thread, where a toast shows the server's content or a network error.
 */
package com.example.xgx.qzparking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.BasicBean;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import util.Constants;
import util.Convent;

public class RegisterActivity extends Activity {

    private Gson gson = new Gson();
    private Context context;
    private BasicBean basicBean;
    private SweetAlertDialog pDialog;
    private TimeCount time;
    @BindView(R.id.tv_zc)
    TextView tvZc;
    @BindView(R.id.phone)
    EditText phone;
    @BindView(R.id.cph)
    EditText cph;
    @BindView(R.id.yzm)
    Button yzm;
    @BindView(R.id.registerCode)
    EditText registerCode;


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Both cases assume onCreate has already built pDialog and set the
                    // context. The dialog is dismissed here but never shown in this class.
                    pDialog.dismiss();
                    Toast.makeText(context, basicBean.getContent(), Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    pDialog.dismiss();
                    Toast.makeText(context, "网络错误", Toast.LENGTH_LONG).show();
                    break;

                default:
                    break;
            }
        }
    };


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);    //取消标题栏
        context = this;
        setContentView(R.layout.activity_register);
        // Binding follows setContentView so the annotated views already exist; it also wires
        // onViewClicked to the yzm button.
        ButterKnife.bind(this);
        pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Loading");
        pDialog.setCancelable(true);
        // 60,000 ms in total, with one tick every 1,000 ms.
        time = new TimeCount(60 * 1000, 1000);

        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                RegisterActivity.this.startActivity(intent);
                // Finishing removes this screen, so going back from MainActivity does not return
                // here.
                finish();
            }
        });
        tvZc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // isEmpty does not trim, so a field holding only spaces passes this check; the
                // three values go to the next screen as extras under the keys below.
                if (!phone.getText().toString().isEmpty() && !cph.getText().toString().isEmpty() && !registerCode.getText().toString().isEmpty()) {
                    Intent intent = new Intent(context, NextRegisterActivity.class);
                    intent.putExtra("phoneNum", phone.getText().toString());
                    intent.putExtra("plateNum", cph.getText().toString());
                    intent.putExtra("registerCode", registerCode.getText().toString());
                    startActivity(intent);
                } else {
                    Toast.makeText(context, "请输入车牌号、手机号和验证码！", Toast.LENGTH_LONG).show();
                }

            }
        });


    }


    @OnClick(R.id.yzm)
    public void onViewClicked() {
        // No code is needed to request one, so only the phone and plate fields are checked.
        if (!phone.getText().toString().isEmpty() && !cph.getText().toString().isEmpty()) {
            sendMessage();
            // The countdown starts as soon as the request is queued, not when a reply arrives, so
            // even a failed request leaves the button locked for the full minute.
            time.start();
        } else {
            Toast.makeText(context, "请输入车牌号和手机号！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 向后台发送信息
     */
    private void sendMessage() {

        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add("phoneNum", phone.getText().toString())
                .add("plateNum", cph.getText().toString())
                .build();
        Request request = new Request.Builder().url(Constants.url + Constants.sendMessage).post(formBody).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(1); //失败
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // string() consumes the body, so it can be read only once.
                String htmlStr = response.body().string();
                //将json数据解析成bean
                basicBean = Convent.conventBean(gson, htmlStr, new TypeToken<BasicBean>() {
                }.getType());
                // A null bean from the converter is reported with the same network-error toast as
                // a failed call.
                handler.sendEmptyMessage(basicBean == null ? 1 : 0); //成功，无法解析时失败

            }
        });
    }


    /**
     * 验证码定时器
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔；单位:毫秒
        }
        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            yzm.setBackgroundColor(Color.parseColor("#4EB84A"));
            yzm.setClickable(false);
            // Integer division truncates, so with 42,700 ms left the button reads 42; clearing
            // clickable on each tick keeps the button disabled throughout the count.
            yzm.setText("(" + millisUntilFinished / 1000 + ") 秒后可重新发送");
        }

        @Override
        public void onFinish() {//计时完毕时触发
            yzm.setText("重新获取");
            yzm.setClickable(true);
            // Restores the text, clickability and color together so a new code can be requested.
            yzm.setBackgroundColor(Color.parseColor("#ff9934"));
        }
    }
}
