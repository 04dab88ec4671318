/*
 * Popup with a grid of options, each a map whose "value" entry is shown as its label, that reports
 * the tapped option to a listener. The constructor configures the window and inflates its content,
 * and initView then finds the GridView and attaches the adapter, so setData works at any time
 * after construction. The adapter reads the data field directly, so setData only swaps the list
 * and asks for a redraw. A tap records its position in index, hands that row's map to the listener
 * if one is set, and dismisses the popup in either case; touches outside it dismiss it as well.
 */
package util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.xgx.qzparking.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ListViewPopupwindow extends PopupWindow {

    GridView lv_select;
    private Context context;
    private List<Map<String, Object>> data = new ArrayList<>();
    /**
     * Starts at -1 and afterwards only holds the last tapped position.
     */
    private Integer index = -1;
    ListAdapter la;

    public ListViewPopupwindow(Context context) {
        super(context);
        this.context = context;
        initParams();
    }

    private void initParams() {
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setFocusable(true);
        this.setTouchable(true);
        // Together with focusable and the background drawable, this lets a touch outside the
        // window close the popup.
        this.setOutsideTouchable(true);
        //设置动画
        this.setAnimationStyle(R.style.popupwindow_animation);
        this.setWidth(WindowManager.LayoutParams.FILL_PARENT);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        View contentView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.layout_subpos_popupwindow, null);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.setContentView(contentView);
        //触摸到pop外部时,pop消失
        this.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves every touch to the popup's normal handling after this
                // check.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    ListViewPopupwindow.this.dismiss();
                }
                return false;
            }
        });
        initView();
    }

    public void show(View view) {
        View contentView = getContentView();
        contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centres the popup in the window that holds view; view supplies only that window, not a
        // position.
        this.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    // 初始化View
    public void initView() {
        lv_select = (GridView) getContentView().findViewById(R.id.lv_select);
        la = new ListAdapter();
        lv_select.setAdapter(la);
        lv_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                index = position;
                if (listener != null) {
                    if (index >= 0) {
                        // The listener receives the same map object held in data, not a copy of
                        // it.
                        listener.OnSureClick(data.get(index));
                    }
                }
                // Runs whether or not a listener is set, so every tap closes the popup.
                ListViewPopupwindow.this.dismiss();
            }
        });
    }

    public void setData(List<Map<String, Object>> data) {
        // The caller's list is kept by reference, so the caller's later changes to it show up on
        // the next redraw.
        this.data = data;
        la.notifyDataSetChanged();
    }


    /**
     * 选中条目时的回调接口
     */
    public interface OnSureClickListener {
        /**
         * 选中条目时的相应操作
         */
        void OnSureClick(Map<String, Object> map);
    }

    /**
     * Public and also set through setOnSureClickListener; while it is null, a tap only closes the
     * popup.
     */
    public OnSureClickListener listener;

    public void setOnSureClickListener(OnSureClickListener onSureClickListener) {
        this.listener = onSureClickListener;
    }

    private class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.layout_subpos_popupwindow_item, null);
                holder = new MyHolder();
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (MyHolder) convertView.getTag();
            }
            // conventString turns a missing "value" key into "" and any other object into its
            // string form.
            holder.tv_name.setText(Convent.conventString(data.get(position).get("value")));
            return convertView;
        }

        private class MyHolder {
            private TextView tv_name;
        }
    }
}
