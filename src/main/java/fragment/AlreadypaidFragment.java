/*
 * Shows a list of parking records fetched from the server, each row marked paid or unpaid.
 * onCreateView binds the list view and builds the progress dialog, the stored-settings helper and
 * the adapter. It then calls getParkList, which posts the stored person id with type "1" on an
 * OkHttp background thread. The callback parses the body into getparklistBean and sends message 0
 * or 1 to a main-thread Handler. That Handler closes the dialog and either swaps in the new list
 * and refreshes the adapter or shows a toast.
 */
package fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bean.GetparklistBean;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.example.xgx.qzparking.R;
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
 * 已经缴费列表
 */

public class AlreadypaidFragment  extends Fragment {
    /**
     * Filled by the generated binding class when ButterKnife.bind runs, and set back to null by
     * unbind.
     */
    @BindView(R.id.list_alread)
    ListView listAlread;
    /**
     * Kept from ButterKnife.bind so onDestroyView can clear the view field again.
     */
    Unbinder unbinder;
    private ListAdapter listAdapter;
    private Context context;
    private SweetAlertDialog pDialog;
    private PersistenceUtil pu;
    /**
     * Written on the OkHttp callback thread just before the handler message is sent, and read only
     * by the handler; a later response overwrites it.
     */
    private GetparklistBean getparklistBean;
    private Gson gson = new Gson();
    /**
     * Starts empty so the list draws no rows until the reply arrives; a reply replaces it rather
     * than adding to it.
     */
    private List<GetparklistBean.ResultBean> list = new ArrayList<>();
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The screen was left before the answer came: its dialog and views are gone.
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    pDialog.dismiss();
                    // A code of "0" counts as success; any other code shows the server's content
                    // text as a toast and leaves the current rows as they are.
                    if (getparklistBean.getCode().equals("0")) {
                        // Only the reference is swapped; the adapter reads this field on every
                        // call, so notifying it is enough, and a null result shows as zero rows
                        // through getCount.
                        list = getparklistBean.getResult();
                        listAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(context, getparklistBean.getContent(), Toast.LENGTH_LONG).show();
                    }
                    break;
                // Sent from onFailure, and when the response body is empty or not the list's JSON.
                case 1:
                    pDialog.dismiss();
                    Toast.makeText(context, "网络错误", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alreadypaid, container, false);
        // Must run before listAlread is used below, since the binding is what assigns it.
        unbinder = ButterKnife.bind(this, view);
        context = getActivity();
        context = getActivity();
        pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Loading");
        // Back can close the dialog while the request keeps running; the handler still calls
        // dismiss when the answer comes.
        pDialog.setCancelable(true);
        pu = new PersistenceUtil(context);
        listAdapter = new ListAdapter();
        listAlread.setAdapter(listAdapter);
        // Runs after the dialog, pu and adapter exist, because getParkList shows the dialog and
        // reads pu, and the reply notifies the adapter.
        getParkList();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this listAlread is null again.
        unbinder.unbind();
    }
    /**
     * Shows the progress dialog and starts an asynchronous POST of the stored person id with type
     * "1"; the result reaches the screen only through the handler.
     */
    private void getParkList() {
        pDialog.show();
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("parkPersonID", pu.getPersistenceString("ala", "personid"))
                .add("type","1")
                .build();
        Request request = new Request.Builder()
                .url(Constants.url + Constants.getParkList)
                .post(formBody)
                .build();
        // enqueue runs the callbacks off the main thread, so they touch no views and only post a
        // message.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String htmlStr = response.body().string();
                getparklistBean = Convent.conventBean(gson, htmlStr, new TypeToken<GetparklistBean>() {
                }.getType());
                // A null parse result is reported the same way as a network failure.
                handler.sendEmptyMessage(getparklistBean == null ? 1 : 0);
            }
        });
    }


    private class ListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // A null or empty list both give zero rows, for example when the server's result was
            // null.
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
            // Recycled rows carry their holder in the view tag, so findViewById runs only when a
            // row is first inflated.
            MyViewHolder holder = null;
            if (convertView == null){
                convertView = View.inflate(context, R.layout.list_paid,null);
                holder = new MyViewHolder();
                holder.start = (TextView) convertView.findViewById(R.id.start);
                holder.cwh = (TextView) convertView.findViewById(R.id.cwh);
                holder.tcsc = (TextView) convertView.findViewById(R.id.tcsc);
                holder.cph = (TextView) convertView.findViewById(R.id.cph);
                holder.ysje = (TextView) convertView.findViewById(R.id.ysje);
                holder.end = (TextView) convertView.findViewById(R.id.end);
                holder.pos_name = (TextView) convertView.findViewById(R.id.pos_name);
                holder.liner_back = (LinearLayout) convertView.findViewById(R.id.l1);
                holder.text_pay= (TextView) convertView.findViewById(R.id.text_pay);
                convertView.setTag(holder);
            }else {
                holder = (MyViewHolder) convertView.getTag();
            }
            GetparklistBean.ResultBean pay = list.get(position);
            holder.start.setText(pay.getStartTime());
            holder.cwh.setText(pay.getCarportID());
            holder.tcsc.setText(pay.getParkTime());
            holder.cph.setText(pay.getPlateNum());
            // Concatenating a null cash value would display "¥null", so null is passed to setText
            // as is, which leaves the amount empty.
            if (pay.getCash() != null){
                holder.ysje.setText("¥"+pay.getCash());
            }else {
                holder.ysje.setText(pay.getCash());
            }
            holder.end.setText(pay.getEndTime());
            holder.pos_name.setText(pay.getStreetName());
            // "1".equals also copes with a null type; every other value, such as "0", "2" or null,
            // takes the unpaid branch. Both branches set label, colour and background, because a
            // recycled row would otherwise keep the previous row's styling.
            if ("1".equals(pay.getType())){
                holder.text_pay.setText("已付款");
                holder.ysje.setTextColor(Color.parseColor("#ec7c18"));
                holder.liner_back.setBackgroundResource(R.mipmap.back_jl_y);
            }else {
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
