/*
 * Loads one parking record, chosen by the id passed in the launching intent, and fills the detail
 * screen with it. onCreate binds the views, prepares a progress dialog and starts the request. The
 * OkHttp callback runs off the main thread, so it only stores the parsed record in a field and
 * posts a code to the handler. The handler runs on the main thread, dismisses the dialog and
 * updates the views. Code 0 means a reply was parsed, and code 1 means the call failed or the body
 * could not be parsed.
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
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.GetParkRecordDetailBean;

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

public class ParkRecordDetailActivity extends Activity {

    private Gson gson = new Gson();
    private Context context;
    private PersistenceUtil pu;
    private GetParkRecordDetailBean getParkRecordDetailBean;

    private SweetAlertDialog pDialog;

    @BindView(R.id.tcsc)
    TextView tcsc;
    @BindView(R.id.cph)
    TextView cph;
    @BindView(R.id.cwh)
    TextView cwh;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.ysje)
    TextView ysje;
    @BindView(R.id.back)
    LinearLayout back;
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

    /**
     * Overwritten in onCreate by the intent's "id" extra, which is the only value sent in the
     * detail request.
     */
    private String id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_park_record_detail);
        ButterKnife.bind(this);
        context = this;
        // The dialog is built here and shown only when the request starts; being cancelable lets
        // the user close it while the call is pending, and the handler dismisses it again either
        // way.
        pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Loading");
        pDialog.setCancelable(true);
        // Must be read before getParkRecordDetail, because the form body is built from this field.
        id = getIntent().getStringExtra("id");
        getParkRecordDetail();
    }

    /**
     * Back opens the notice bulletin screen explicitly and finishes this one, so this detail
     * screen is not left on the back stack.
     */
    @OnClick(R.id.back)
    public void onViewClicked() {
        Intent intent = new Intent(context, NoticebulletinActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 获取停车记录详情
     */
    protected void getParkRecordDetail() {
        // Shown before the call is queued; both handler cases 0 and 1 dismiss it.
        pDialog.show();
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add("id", id)
                .build();
        Request request = new Request.Builder()
                .url(Constants.url + Constants.getParkRecordDetail)
                .post(formBody)
                .build();
        // enqueue returns at once and the callbacks run on an OkHttp worker thread, so neither
        // callback touches views; both report through the handler.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures such as no connection or a timeout become code 1, the same code as an
                // unparsable reply.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status still lands here; a body that is not a record's JSON, or is
                // empty, is told as a network error.
                String htmlStr = response.body().string();
                getParkRecordDetailBean = Convent.conventBean(gson, htmlStr, new TypeToken<GetParkRecordDetailBean>() {
                }.getType());
                // The bean is stored before the message is sent, so the handler reads the record
                // parsed from this response.
                handler.sendEmptyMessage(getParkRecordDetailBean == null ? 1 : 0);
            }
        });
    }

    /**
     * Created at field initialisation on the main thread, so handleMessage runs on the UI thread
     * where the views may be changed.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    pDialog.dismiss();
                    // A server code of 0 fills the views; any other code shows the server's
                    // content text instead.
                    if (getParkRecordDetailBean.getCode() == 0) {
                        GetParkRecordDetailBean.ResultBean pay = getParkRecordDetailBean.getResult();
                        start.setText(pay.getStartTime());
                        cwh.setText(pay.getCarportID());
                        tcsc.setText(pay.getParkTime());
                        cph.setText(pay.getPlateNum());
                        // For example, a cash value of "12.5" shows as "¥12.5"; a null cash value
                        // is passed through as is, with no currency sign.
                        if (pay.getCash() != null) {
                            ysje.setText("¥" + pay.getCash());
                        } else {
                            ysje.setText(pay.getCash());
                        }
                        end.setText(pay.getEndTime());
                        posName.setText(pay.getStreetName());
                        // Type 1 is shown as paid with an orange amount and the paid background;
                        // every other type is shown as unpaid with a green amount.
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
                default:
                    break;
            }
        }
    };
}
