/*
 * Sends a parking request for a carport number and a plate number and reports the server's answer.
 * onCreate prefills the plate field with the value PersistenceUtil stores under "ala"/"plateNum".
 * Tapping the parking button checks that a plate was entered, shows a progress dialog and posts
 * the stored person id with both fields. The OkHttp callback parses the reply into basicBean and
 * posts code 0 or 1 to a main-thread handler. On success the handler closes the screen; otherwise
 * it shows the server's message or a network error.
 */
package com.example.xgx.qzparking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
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
import okhttp3.RequestBody;
import okhttp3.Response;

import util.Constants;
import util.Convent;
import util.PersistenceUtil;

public class ParkingActivity extends AppCompatActivity {

    private Gson gson = new Gson();

    private PersistenceUtil pu;
    private Context context;
    private SweetAlertDialog pDialog;
    private BasicBean basicBean;

    @BindView(R.id.edit_carportID)
    EditText editCarportID;
    @BindView(R.id.edit_plateNum)
    EditText editPlateNum;
    @BindView(R.id.parking)
    TextView parking;
    @BindView(R.id.back)
    LinearLayout back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_parking);
        ButterKnife.bind(this);
        pu = new PersistenceUtil(context);
        pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Loading");
        pDialog.setCancelable(true);
        // Back starts MainActivity explicitly and then finishes this screen.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ParkingActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // Prefills the last stored plate so the user only has to enter the carport number.
        editPlateNum.setText(pu.getPersistenceString("ala", "plateNum"));
    }

    @OnClick(R.id.parking)
    public void onViewClicked() {
        // Only the plate is checked; an empty carport field is still sent as an empty string.
        if (editPlateNum.getText().toString().isEmpty()) {
            Toast.makeText(context, "请输入车牌号", Toast.LENGTH_LONG).show();
        } else {
            pDialog.show();
            RequestAsyncPost();
        }

    }

    /**
     * 停车
     */
    private void RequestAsyncPost() {
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add("parkPersonID", pu.getPersistenceString("ala", "personid"))
                .add("carportID", editCarportID.getText().toString())
                .add("plateNum", editPlateNum.getText().toString())
                .build();
        Request request = new Request.Builder()
                .url(Constants.url + Constants.park)
                .post(formBody)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the OkHttp worker thread; the result reaches the UI only
                // through the handler.
                String htmlStr = response.body().string();
                basicBean = Convent.conventBean(gson, htmlStr, new TypeToken<BasicBean>() {
                }.getType());
                // A body that could not be parsed is reported as code 1, the same code as a failed
                // call.
                handler.sendEmptyMessage(basicBean == null ? 1 : 0);
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    pDialog.dismiss();
                    // Code 0 means the parking request was accepted: a toast is shown and finish
                    // returns to the previous screen.
                    if (basicBean.getCode() == 0) {
                        Toast.makeText(context, "停车成功！", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        // Any other code shows the server's content text and leaves the form open
                        // for another try.
                        Toast.makeText(context, basicBean.getContent(), Toast.LENGTH_LONG).show();
                    }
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
}
