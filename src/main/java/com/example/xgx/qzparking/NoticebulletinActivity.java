/*
 * Shows the logged-in person's parking records in a list. onCreate builds the dialog and adapter,
 * then posts the saved person id to getParkListSimple. The OkHttp callback runs off the main
 * thread: it decodes the answer into getparklistBean and sends message 0 (decoded) or 1 (failed)
 * to the handler. On the main thread the handler dismisses the dialog, then either swaps in the
 * new list and refreshes the adapter, or shows a toast. Both the adapter and the item click read
 * the same list field, so a row position always maps to the record shown.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bean.GetparklistBean;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import util.Constants;
import util.Convent;
import util.PersistenceUtil;

/**
 * Lists the person's parking records; a tap opens the record's detail.
 */
public class NoticebulletinActivity extends Activity {
    /**
     * This view is filled only by ButterKnife.bind, which must run after setContentView.
     */
    @BindView(R.id.list_notice)
    ListView listNotice;

    private Context context;
    private SweetAlertDialog pDialog;
    private PersistenceUtil pu;
    private GetparklistBean getparklistBean;
    private Gson gson = new Gson();
    /**
     * The list starts empty rather than null, so the adapter shows zero rows until an answer
     * arrives.
     */
    private List<GetparklistBean.ResultBean> list = new ArrayList<>();
    private NoticeAdapter listAdapter;

    /**
     * The handler is created during construction on the main thread, so handleMessage runs on the
     * thread that owns the views and the dialog.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    pDialog.dismiss();
                    // A success code is the string "0". Any other code shows the server's content
                    // text instead.
                    if (getparklistBean.getCode().equals("0")) {
                        // The field is replaced, not copied. Because the adapter reads this field
                        // on each call, notifyDataSetChanged makes it use the new list, and a null
                        // result shows no rows.
                        list = getparklistBean.getResult();
                        listAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(context, getparklistBean.getContent(), Toast.LENGTH_LONG).show();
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
        setContentView(R.layout.activity_noticebulletin);
        ButterKnife.bind(this);
        context = this;
        pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Loading");
        // The dialog can be dismissed with back while the request keeps running; the handler still
        // calls dismiss when the answer comes.
        pDialog.setCancelable(true);
        // pu must exist before getParkListSimple runs, because that method reads the person id
        // through it.
        pu = new PersistenceUtil(context);
        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back opens a fresh MainActivity and then finishes this screen, rather than only
                // returning.
                Intent intent = new Intent(context, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // The adapter is attached before the request starts, so the handler's notifyDataSetChanged
        // always has a list to refresh.
        listAdapter = new NoticeAdapter();
        listNotice.setAdapter(listAdapter);
        listNotice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(context, ParkRecordDetailActivity.class);
                // Position i indexes the same list the adapter draws, so the detail screen gets
                // the id of the tapped row.
                intent.putExtra("id", list.get(i).getId());
                startActivity(intent);
            }
        });
        getParkListSimple();
    }

    private void getParkListSimple() {
        pDialog.show();
        OkHttpClient okHttpClient = new OkHttpClient();
        // If no person id was ever saved, getPersistenceString returns "" and that empty id is
        // posted.
        FormBody formBody = new FormBody.Builder()
                .add("parkPersonID", pu.getPersistenceString("ala", "personid"))
                .build();
        Request request = new Request.Builder()
                .url(Constants.url + Constants.getParkListSimple)
                .post(formBody)
                .build();
        // enqueue runs the call on OkHttp's own thread, so neither callback may touch views; both
        // hand off to the handler instead.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is held in htmlStr before decoding.
                String htmlStr = response.body().string();
                getparklistBean = Convent.conventBean(gson, htmlStr, new TypeToken<GetparklistBean>() {
                }.getType());
                // A null decode result sends message 1, the same network-error toast as a failed
                // call.
                handler.sendEmptyMessage(getparklistBean == null ? 1 : 0);
            }
        });
    }

    private class NoticeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null or empty list yields 0. Otherwise the count is the list size.
            return list != null && list.size() != 0 ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The view holder pattern is used here. A row is inflated and its views looked up
            // once, then kept in the tag and reused when the row is recycled.
            MyViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.list_paid, null);
                holder = new MyViewHolder();
                holder.start = (TextView) convertView.findViewById(R.id.start);
                holder.cwh = (TextView) convertView.findViewById(R.id.cwh);
                holder.tcsc = (TextView) convertView.findViewById(R.id.tcsc);
                holder.cph = (TextView) convertView.findViewById(R.id.cph);
                holder.ysje = (TextView) convertView.findViewById(R.id.ysje);
                holder.end = (TextView) convertView.findViewById(R.id.end);
                holder.pos_name = (TextView) convertView.findViewById(R.id.pos_name);
                holder.liner_back = (LinearLayout) convertView.findViewById(R.id.l1);
                holder.text_pay = (TextView) convertView.findViewById(R.id.text_pay);
                convertView.setTag(holder);
            } else {
                holder = (MyViewHolder) convertView.getTag();
            }
            GetparklistBean.ResultBean pay = list.get(position);
            holder.start.setText(pay.getStartTime());
            holder.cwh.setText(pay.getCarportID());
            holder.tcsc.setText(pay.getParkTime());
            holder.cph.setText(pay.getPlateNum());
            // A null cash value is passed to setText as null, which leaves the text empty instead
            // of showing "¥null".
            if (pay.getCash() != null) {
                holder.ysje.setText("¥" + pay.getCash());
            } else {
                holder.ysje.setText(pay.getCash());
            }
            holder.end.setText(pay.getEndTime());
            holder.pos_name.setText(pay.getStreetName());
            // "1".equals(...) also copes with a null type. Both branches set the label, colour and
            // background, because a recycled row would otherwise keep the previous row's paid or
            // unpaid styling.
            if ("1".equals(pay.getType())) {
                holder.text_pay.setText("已付款");
                holder.ysje.setTextColor(Color.parseColor("#ec7c18"));
                holder.liner_back.setBackgroundResource(R.mipmap.back_jl_y);
            } else {
                holder.text_pay.setText("未付款");
                holder.ysje.setTextColor(Color.parseColor("#20c811"));
                holder.liner_back.setBackgroundResource(R.mipmap.back_jl_u);
            }
            return convertView;
        }

        public class MyViewHolder {
            private TextView start;
            private TextView text_pay;
            private TextView cwh;
            private TextView tcsc;
            private TextView cph;
            private TextView ysje;
            private TextView end;
            LinearLayout liner_back;
            private TextView pos_name;
        }
    }
}
