/*
 * Shows a list of parking records, the same way as the paid list but requested with type "0", and
 * opens WXPayEntryActivity when a row of type "2" is tapped. onCreateView binds the list view,
 * builds the dialog, the settings helper and the adapter, calls getParkList, then attaches the
 * click listener. The OkHttp callback parses the reply into getparklistBean on a background thread
 * and posts message 0 or 1. The Handler then closes the dialog and either replaces list and
 * refreshes the adapter or shows a toast. The adapter and the click listener both read the current
 * list field, so taps always index the rows being shown.
 */
package fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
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
import butterknife.Unbinder;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.example.xgx.qzparking.R;
import com.example.xgx.qzparking.wxapi.WXPayEntryActivity;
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

public class FullorderFragment extends Fragment {
    /**
     * Set by FullorderFragment_ViewBinding during ButterKnife.bind, and set to null by unbind.
     */
    @BindView(R.id.list_full)
    ListView listFull;
    Unbinder unbinder;
    private FulllistAdapter listAdapter;
    private Context context;
    private SweetAlertDialog pDialog;
    private PersistenceUtil pu;
    /**
     * Shared between the OkHttp thread, which assigns it, and the handler, which reads it once the
     * message arrives.
     */
    private GetparklistBean getparklistBean;
    private Gson gson = new Gson();
    /**
     * Starts empty, so the list shows no rows and receives no taps until a successful reply
     * replaces it.
     */
    private List<GetparklistBean.ResultBean> list = new ArrayList<>();
    /**
     * Runs on the main thread. Message 0 means a response was parsed into getparklistBean on the
     * OkHttp thread just before sending; 1 means the request failed or its answer was unreadable.
     */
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
                    // Only code "0" replaces the rows; other codes keep the old rows and toast the
                    // server's content text.
                    if (getparklistBean.getCode().equals("0")) {
                        // Replacing the reference is enough, because both the adapter and the
                        // click listener read this field each time.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fullorder, container, false);
        unbinder = ButterKnife.bind(this, view);
        context = getActivity();
        pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Loading");
        // The user can close the dialog with back; the request is not cancelled and the handler
        // dismisses it again later.
        pDialog.setCancelable(true);
        pu = new PersistenceUtil(context);
        listAdapter = new FulllistAdapter();
        listFull.setAdapter(listAdapter);
        // Called only once the dialog, pu and adapter are ready, since it shows the dialog, reads
        // pu, and its reply notifies the adapter.
        getParkList();
        listFull.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, View view, int position, long id) {
                // Only rows whose type is "2" react to a tap; getView labels them 未付款, since only
                // "1" is shown as paid. The row's id is passed under the key "id".
                if ("2".equals(list.get(position).getType())){
                    Intent intent = new Intent(context, WXPayEntryActivity.class);
                    intent.putExtra("id",list.get(position).getId());
                    startActivity(intent);
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears listFull through the generated binding.
        unbinder.unbind();
    }

    /**
     * Posts the stored person id with type "0" asynchronously; the dialog stays up until the
     * handler receives message 0 or 1.
     */
    private void getParkList() {
        pDialog.show();
        // A new client is built for each call.
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("parkPersonID", pu.getPersistenceString("ala", "personid"))
                .add("type","0")
                .build();
        Request request = new Request.Builder()
                .url(Constants.url + Constants.getParkList)
                .post(formBody)
                .build();
        // Callbacks run on an OkHttp thread, so they only hand off to the main-thread handler.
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
                // A reply that could not be parsed is shown as the same network error as a failed
                // request.
                handler.sendEmptyMessage(getparklistBean == null ? 1 : 0);
            }
        });
    }

    private class FulllistAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Returns zero both for a null result from the server and for an empty one.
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
            // The holder stored in the tag lets recycled rows skip the findViewById lookups.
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
            // Guards against showing "¥null"; a null amount is passed to setText directly, which
            // leaves the field empty.
            if (pay.getCash() != null){
                holder.ysje.setText("¥"+pay.getCash());
            }else {
                holder.ysje.setText(pay.getCash());
            }
            holder.end.setText(pay.getEndTime());
            holder.pos_name.setText(pay.getStreetName());
            // Rows recycle, so both branches set the label, amount colour and background; any type
            // but "1", including null, is shown as unpaid.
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
