/*
 * Logs a user in by posting the typed name and MD5-hashed password to the login endpoint with
 * OkHttp, then handles the reply on the main thread. onLoginClicked checks the fields, shows the
 * progress dialog and calls RequestAsyncPost. The network callback parses the body into loginBean
 * and posts message 0 (parsed) or 1 (failure or unparseable body) to handler. On a success code
 * the handler saves the login flag and user details that MainActivity later reads, then replaces
 * this screen with MainActivity. The two underlined links open registration and password recovery.
 */
package com.example.xgx.qzparking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import application.MyApplication;

import bean.LoginBean;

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
import util.PersistenceUtil;

public class LoginActivity extends Activity {
    @BindView(R.id.zhuce)
    TextView zhuce;
    @BindView(R.id.wjmm)
    TextView wjmm;
    @BindView(R.id.name)
    EditText name;
    @BindView(R.id.password)
    EditText password;
    @BindView(R.id.login)
    TextView login;
    private Context context;
    private SweetAlertDialog pDialog;
    private PersistenceUtil pu;
    /**
     * Written on the OkHttp callback thread and read in handler case 0; message 0 is sent only
     * after the assignment, so the handler sees the parsed value.
     */
    private LoginBean loginBean;

    private Gson gson = new Gson();

    /**
     * Created on the main thread with no explicit Looper, so handleMessage runs there and may
     * touch views and the dialog. Both cases dismiss the progress dialog shown by onLoginClicked.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    pDialog.dismiss();
                    // Code "0" is the success case; any other code shows the server's content text
                    // and keeps the user on this screen.
                    if (loginBean.getCode().equals("0")) {

                        // MainActivity reads the "userinfo"/"username_tactics" flag as its
                        // logged-in state and sends "ala"/"personid" to fetch park info, so these
                        // keys must stay in step with MainActivity.
                        pu.savePersistence("userinfo", "username_tactics", true);
                        // Hashes the field's text as it is when the reply arrives, not as it was
                        // when the request was sent.
                        pu.savePersistence("ala", "passwd", MD5Encoding.getMD5(password.getText().toString().getBytes()));
                        pu.savePersistence("ala", "usrName", name.getText().toString());
                        pu.savePersistence("ala", "personid", loginBean.getResult().getParkPersonID());
                        pu.savePersistence("ala", "plateNum", loginBean.getResult().getPlateNum());
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        // finish removes the login screen, so back from MainActivity does not
                        // return here.
                        finish();
                    } else {
                        Toast.makeText(context, loginBean.getContent(), Toast.LENGTH_LONG).show();
                    }
                    break;
                case 1:
                    pDialog.dismiss();
                    Toast.makeText(context, "网络错误", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        context = this;
        pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Loading");
        pDialog.setCancelable(true);
        pu = new PersistenceUtil(context);
        //下划线
        zhuce.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        wjmm.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }


    @OnClick(R.id.zhuce)
    public void onZhuceClicked() {
        Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.wjmm)
    public void onWjmmClicked() {
        Intent intentws = new Intent(LoginActivity.this, ForgetthepasswordActivity.class);
        startActivity(intentws);
    }

    @OnClick(R.id.login)
    public void onLoginClicked() {
        // Either empty field shows a prompt and sends nothing; whitespace-only input is not empty
        // and passes.
        if (password.getText().toString().isEmpty() || name.getText().toString().isEmpty()) {
            Toast.makeText(context, "请输入用户名或密码", Toast.LENGTH_LONG).show();
        } else {
            pDialog.show();
            RequestAsyncPost(Constants.login);
        }
    }

    private void RequestAsyncPost(String str_url) {
        OkHttpClient okHttpClient = new OkHttpClient();
        // When MyApplication.deviceT is empty it is replaced by "1", so the deviceToken field is
        // never sent empty.
        String devicet = "";
        if (MyApplication.deviceT.isEmpty()){
            devicet = "1";
        }else {
            devicet = MyApplication.deviceT;
        }
        FormBody formBody = new FormBody
                .Builder()
                .add("passwd", MD5Encoding.getMD5(password.getText().toString().getBytes()))
                .add("usrName", name.getText().toString())
                .add("deviceToken", devicet)
                .build();

        Request request = new Request
                .Builder()
                .url(Constants.url + str_url)
                .post(formBody)
                .build();
        // enqueue runs the call off the main thread; results come back only through handler
        // messages, because views cannot be touched from this callback.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String htmlStr = response.body().string();
                loginBean = Convent.conventBean(gson, htmlStr, new TypeToken<LoginBean>() {
                }.getType());
                // When conventBean returns null (the body did not parse into a LoginBean) the user
                // sees the same toast as for a network failure.
                handler.sendEmptyMessage(loginBean == null ? 1 : 0);
            }
        });
    }
}
