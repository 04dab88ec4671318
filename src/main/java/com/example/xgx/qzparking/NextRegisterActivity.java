/*
 * Completes registration: reads the phone number, plate number and registration code passed in the
 * starting Intent, collects a user name and the password twice, and posts them to the register
 * endpoint. The OkHttp callback parses the reply into basicBean and posts message 2, or 1 on
 * failure or an unparseable body, to handler, which runs on the main thread. On code 0 the screen
 * moves to MainActivity and closes. The server's content text is shown in every parsed case.
 */
package com.example.xgx.qzparking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.view.View;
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
import okhttp3.Response;

import util.Constants;
import util.Convent;
import util.MD5Encoding;

public class NextRegisterActivity extends Activity {
    @BindView(R.id.back)
    LinearLayout back;
    @BindView(R.id.username)
    EditText username;
    @BindView(R.id.password)
    EditText password;
    @BindView(R.id.password_agin)
    EditText passwordAgin;
    @BindView(R.id.tv_zc)
    TextView tvZc;
    private Gson gson = new Gson();
    private BasicBean basicBean;
    private Context context;
    private SweetAlertDialog pDialog;
    /**
     * These three are copied from Intent extras in onCreate and sent unchanged with the form; a
     * missing extra leaves its field null.
     */
    private String phoneNum;
    private String plateNum;
    private String registerCode;
    /**
     * Uses the main thread's Looper, so the dialog and toasts are handled there; both cases
     * dismiss the dialog opened in onViewClicked.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    pDialog.dismiss();
                    Toast.makeText(context, "网络错误", Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    pDialog.dismiss();
                    // Unlike LoginActivity, where the code is the string "0", BasicBean's code is
                    // compared with the number 0.
                    if (basicBean.getCode() == 0) {
                        Intent intent = new Intent(context, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    // Runs for both success and failure, so the user sees the server's message
                    // either way.
                    Toast.makeText(context, basicBean.getContent(), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_next_register2);
        ButterKnife.bind(this);
        pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Loading");
        pDialog.setCancelable(true);
        Intent intent = getIntent();
        phoneNum = intent.getStringExtra("phoneNum");
        plateNum = intent.getStringExtra("plateNum");
        registerCode = intent.getStringExtra("registerCode");
    }


    @OnClick({R.id.back, R.id.tv_zc})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_zc:
                // Only checks that the two entries match; when they do, the request is sent.
                if (!password.getText().toString().equals(passwordAgin.getText().toString())) {
                    Toast.makeText(context, "两次密码输入不一致，请重新输入！", Toast.LENGTH_LONG).show();
                } else {
                    pDialog.show();
                    RequestAsyncPost();
                }
                break;
        }
    }

    private void RequestAsyncPost() {
        OkHttpClient okHttpClient = new OkHttpClient();
        // The password is sent as its MD5 hash, the same way LoginActivity sends it, so the same
        // password gives the same value at login.
        FormBody formBody = new FormBody
                .Builder()
                .add("phoneNum", phoneNum)
                .add("plateNum", plateNum)
                .add("usrName", username.getText().toString())
                .add("passwd", MD5Encoding.getMD5(password.getText().toString().getBytes()))
                .add("registerCode", registerCode)
                .build();
        Request request = new Request
                .Builder()
                .url(Constants.url + Constants.register)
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
                basicBean = Convent.conventBean(gson, htmlStr, new TypeToken<BasicBean>() {
                }.getType());
                // A null parse result is reported as a network error rather than shown as a server
                // message.
                handler.sendEmptyMessage(basicBean == null ? 1 : 2);
            }
        });
    }
}
