/*
 * Second step of password recovery: it takes the phone number, verification code and user name
 * passed by ForgetthepasswordActivity and submits a new password, MD5-hashed and entered twice.
 * The request runs on an OkHttp thread and posts 2 for a parsed reply or 1 for a failure to a
 * main-thread handler. On a reply with code 0 the handler opens MainActivity and closes this
 * screen; in every parsed case it shows the server's message.
 */
package com.example.xgx.qzparking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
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

public class ForgetthepasswordnextActivity extends AppCompatActivity {
    @BindView(R.id.back)
    LinearLayout back;
    @BindView(R.id.username)
    TextView Username;
    @BindView(R.id.password)
    EditText password;
    @BindView(R.id.password_agin)
    EditText passwordAgin;
    @BindView(R.id.tv_zc)
    TextView tvZc;
    private SweetAlertDialog pDialog;
    /**
     * Set once in onCreate from the intent extras and sent unchanged with the reset request.
     */
    private String phoneNum;
    private String registerCode;
    private String username;
    private Gson gson = new Gson();
    private BasicBean basicBean;
    private Context context;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 2 is posted only when conversion returned a bean. Code 0 counts as
                // success. The toast is shown whether or not the reset succeeded.
                case 2:
                    pDialog.dismiss();
                    if (basicBean.getCode()==0){
                        Intent intent = new Intent(context, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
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
        setContentView(R.layout.activity_forgetthepasswordnext);
        ButterKnife.bind(this);
        pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Loading");
        pDialog.setCancelable(true);
        //获取上一页传来的数据
        Intent intent = getIntent();
        // Keys must match those put by ForgetthepasswordActivity; a missing extra gives null.
        phoneNum = intent.getStringExtra("phoneNum");
        registerCode = intent.getStringExtra("registerCode");
        username = intent.getStringExtra("username");
    }

    @OnClick({R.id.back, R.id.tv_zc})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_zc:
                // The dialog is shown before validation and dismissed if validation fails; on
                // valid input it stays up until the handler dismisses it.
                pDialog.show();
                // Both fields must be non-empty and equal, e.g. "abc" and "abd" are rejected
                // without any request being sent.
                if (password.getText().toString().isEmpty() || passwordAgin.getText().toString().isEmpty() ||
                        !password.getText().toString().equals(passwordAgin.getText().toString())) {
                    pDialog.dismiss();
                    Toast.makeText(context, "密码为空或两次密码输入不一致，请重新输入！", Toast.LENGTH_LONG).show();
                } else {
                    RequestAsyncPost();
                }
                break;
        }
    }

    private void RequestAsyncPost() {
        OkHttpClient okHttpClient = new OkHttpClient();
        // The form field is named usrName. The password is hashed from its bytes in the platform
        // default charset.
        FormBody formBody = new FormBody.Builder()
                .add("phoneNum", phoneNum)
                .add("usrName", username)
                .add("passwd", MD5Encoding.getMD5(password.getText().toString().getBytes()))
                .add("registerCode", registerCode)
                .build();
        Request request = new Request.Builder()
                .url(Constants.url + Constants.resetParkPerson)
                .post(formBody)
                .build();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read as a string. A null conversion result is reported like a
                // network failure, with message 1.
                String htmlStr = response.body().string();
                basicBean = Convent.conventBean(gson, htmlStr, new TypeToken<BasicBean>() {
                }.getType());
                handler.sendEmptyMessage(basicBean == null ? 1 : 2);
            }
        });
    }

}
