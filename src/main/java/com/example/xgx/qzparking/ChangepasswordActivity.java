/*
 * Lets a user change their password: they ask for an SMS verification code for a phone number,
 * then submit the old password, the new password twice and the code. Each request runs on an
 * OkHttp background thread. The response is parsed into the shared basicBean field, and the
 * handler is sent message 0 for a parsed bean or 1 for a failure or a null parse result. The
 * handler runs on the main thread and shows a toast. While the countdown timer runs, the code
 * button cannot be clicked.
 */
package com.example.xgx.qzparking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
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
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import util.Constants;
import util.Convent;
import util.MD5Encoding;
import util.PersistenceUtil;

public class ChangepasswordActivity extends AppCompatActivity {

    @BindView(R.id.back)
    LinearLayout back;
    @BindView(R.id.username)
    EditText oldPassword;
    @BindView(R.id.password)
    EditText password;
    @BindView(R.id.password_agin)
    EditText passwordAgin;
    @BindView(R.id.phone)
    EditText phone;
    @BindView(R.id.yzm)
    Button yzm;
    @BindView(R.id.registerCode)
    EditText registerCode;
    @BindView(R.id.tv_zc)
    TextView tvZc;

    private SweetAlertDialog pDialog;
    private Gson gson = new Gson();
    /**
     * Both requests write this field on a background thread before they post to the handler, which
     * reads it, so the toast shows the response parsed most recently.
     */
    private BasicBean basicBean;
    private Context context;
    private MYTimeCount time;
    /**
     * Supplies the stored person id that resetPassword sends.
     */
    private PersistenceUtil pu;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Message 0 is posted only when conversion returned a non-null bean, and the
                    // server's content text is shown as the toast.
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
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        setContentView(R.layout.activity_changepassword);
        ButterKnife.bind(this);
        pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Loading");
        pDialog.setCancelable(true);
        pu = new PersistenceUtil(context);
        // 6000 ms in total with 1000 ms ticks, so the button is locked for about six seconds; 4000
        // ms remaining shows as (4).
        time = new MYTimeCount(6000, 1000);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @OnClick({R.id.yzm, R.id.tv_zc})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.yzm:
                // Only the phone field is checked here. The timer starts as soon as the request is
                // queued, without waiting for the response.
                if (!phone.getText().toString().isEmpty()) {
                    sendMessage();
                    //防止2次点击
                    time.start();
                } else {
                    Toast.makeText(context, "请输入车牌号和手机号！", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.tv_zc:
                // All five fields must be filled. After that, the new password must equal its
                // repeat before the reset request is sent.
                if (phone.getText().toString().isEmpty() || registerCode.getText().toString().isEmpty() ||
                        oldPassword.getText().toString().isEmpty() || password.getText().toString().isEmpty() || passwordAgin.getText().toString().isEmpty()) {
                    Toast.makeText(context, "请将所有字段填入！", Toast.LENGTH_LONG).show();
                } else if (!password.getText().toString().equals(passwordAgin.getText().toString())) {
                    Toast.makeText(context, "请新密码两次输入不一致！", Toast.LENGTH_LONG).show();
                } else {
                    resetPassword();
                }
                break;
        }
    }

    private void sendMessage() {
        // Each call builds its own client, and the request is queued asynchronously, so this
        // method returns at once.
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("phoneNum", phone.getText().toString())
                .build();
        Request request = new Request.Builder()
                .url(Constants.url + Constants.forgetPasswordSendMessage)
                .post(formBody)
                .build();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read as one string. A null result from the conversion is
                // reported the same way as a network failure, with message 1.
                String htmlStr = response.body().string();
                basicBean = Convent.conventBean(gson, htmlStr, new TypeToken<BasicBean>() {
                }.getType());
                handler.sendEmptyMessage(basicBean == null ? 1 : 0);
            }
        });
    }

    private void resetPassword() {
        OkHttpClient okHttpClient = new OkHttpClient();
        // The phone number is not sent. The person id comes from the "ala" store under key
        // "personid", and both passwords are MD5-hashed from their bytes in the platform default
        // charset.
        FormBody formBody = new FormBody.Builder()
                .add("parkPersonID", pu.getPersistenceString("ala", "personid"))
                .add("passwd_old", MD5Encoding.getMD5(oldPassword.getText().toString().getBytes()))
                .add("passwd_new", MD5Encoding.getMD5(password.getText().toString().getBytes()))
                .add("registerCode", registerCode.getText().toString())
                .build();
        Request request = new Request.Builder()
                .url(Constants.url + Constants.resetPassword)
                .post(formBody)
                .build();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String htmlStr = response.body().string();
                // Same parse-and-report path as sendMessage, so success and failure both end in
                // the shared handler.
                basicBean = Convent.conventBean(gson, htmlStr, new TypeToken<BasicBean>() {
                }.getType());
                handler.sendEmptyMessage(basicBean == null ? 1 : 0);
            }
        });
    }

    // 计数器(可重复使用)
    class MYTimeCount extends CountDownTimer {
        @Override
        public void onTick(long millisUntilFinished) {
            // Runs on each tick: the button stays unclickable and shows whole seconds left,
            // truncated, e.g. 3400 ms shows (3).
            yzm.setBackgroundColor(Color.parseColor("#4EB84A"));
            yzm.setClickable(false);
            yzm.setText("(" + millisUntilFinished / 1000 + ") 秒后可重新发送");
        }

        @Override
        public void onFinish() {
            // Restores the clickable button and its label. Because CountDownTimer can be started
            // again, the same instance is reused on every send.
            yzm.setText("重新获取");
            yzm.setClickable(true);
            yzm.setBackgroundColor(Color.parseColor("#ff9934"));
        }

        /**
         * @param millisInFuture 倒计时总时间（如60S，120s等） 固定了的
         * @param countDownInterval 　渐变时间（每次减1S，则value为1S左右） 周期性的时间
         */
        public MYTimeCount(long millisInFuture, long countDownInterval) {//固定参数
            super(millisInFuture, countDownInterval);
        }
    }
}
