/*
 * Shows parking spaces on an AMap map and sends the user to an external map app to navigate to
 * one. Once permission is granted, showLocal starts continuous positioning. The first successful
 * fix centers the camera and requests carports with an empty name, and the search box requests
 * them by keyword. Each reply arrives on an OkHttp thread, is parsed into the getStreetInfoBean
 * field and is posted to handler, which redraws the markers on the UI thread. A marker click posts
 * a bundle to handler2, which opens the bottom popup; the popup's button opens a chooser that
 * builds an AMap or Baidu intent.
 */
package com.example.xgx.qzparking;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import bean.GetStreetInfoBean;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.wyt.searchbox.SearchFragment;
import com.wyt.searchbox.custom.IOnSearchClickListener;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import util.Constants;
import util.Convent;
import util.ListViewPopupwindow;
import util.TakePhotoPopWin;

/**
 * Map screen that loads parking spaces from the server, shows them as markers colored by status,
 * and hands navigation off to an external map app. Location is shown only once every requested
 * permission is granted; the map itself is taken either way.
 */
public class ParkinglocationinquiryActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate and used for the dialog, toasts, coordinate conversion and intents.
     */
    private Context           context;
    @BindView(R.id.map)
    MapView                   map;
    /**
     * Null until the Acp callback runs, on grant or denial; showLocal, addOverlay and the location
     * listener all dereference it.
     */
    private AMap              aMap;
    /**
     * Inflated layout kept so that the navigation chooser can be shown against it.
     */
    private View              rootView;
    private Gson              gson                      = new Gson();
    /**
     * Shared between showPopFromBottom, which dims the window to 0.7, and the popup's dismiss
     * listener, which restores 1.
     */
    private WindowManager.LayoutParams params;
    private SweetAlertDialog  pDialog;
    private SearchFragment    searchFragment;
    private GetStreetInfoBean getStreetInfoBean;
    /**
     * Replaced, not copied, by the server's carport list each time handler sees a success code.
     */
    private List<GetStreetInfoBean.CarportBean> list = new ArrayList<>();
    private ListViewPopupwindow listViewPopupwindow;
    /**
     * Static and starting at 0.0, so distances use the origin (0,0) until the first successful fix
     * arrives. Navigation by AMap waits for this screen's first fix (isFirstLoc).
     */
    private static Double location_latitude          = 0.0;
    private static Double location_longitude          = 0.0;
    /**
     * Written by the marker click listener and read again by handler2 for the coordinates it
     * passes to the popup, so it must be set before that message is handled.
     */
    private GetStreetInfoBean.CarportBean carportBean;
    private TakePhotoPopWin      takePhotoPopWin;
    private MyLocationStyle myLocationStyle;//初始化定位蓝点样式类
    @BindView(R.id.set)
    ImageView               set;
    @BindView(R.id.back)
    LinearLayout            back;
    private AMapLocationClient       locationClient            = null;
    private AMapLocationClientOption locationOption = null;
    /**
     * Per instance, unlike the static coordinates, so a new screen waits for its own first fix
     * before AMap navigation is allowed.
     */
    boolean isFirstLoc         = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        rootView=View.inflate(context, R.layout.activity_parkinglocationinquiry, null);
        setContentView(rootView);
        ButterKnife.bind(this);
        // MapView has to receive onCreate before its map is used; the lifecycle overrides below
        // forward the other calls.
        map.onCreate(savedInstanceState);
        // One progress dialog, shown before each request or marker click and dismissed by
        // whichever handler case answers.
        pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Loading");
        pDialog.setCancelable(true);
        //searchbox
        searchFragment = SearchFragment.newInstance();

        // Without the permissions the map is still taken, so a search can show its carports.
        Acp.getInstance(this).request(
                new AcpOptions.Builder()
                        .setPermissions(Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.READ_EXTERNAL_STORAGE).build(),
                new AcpListener() {
                    @Override
                    public void onGranted() {
                        // The location client is created and started only on this path.
                        aMap = map.getMap();
                        showLocal();
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        aMap = map.getMap();
                    }
                });
        // A search shows the dialog and posts the keyword as the name field; handler case 6 then
        // replaces the markers.
        searchFragment.setOnSearchClickListener(new IOnSearchClickListener() {
            @Override
            public void OnSearchClick(String keyword) {
                pDialog.show();
                getCarPortInfo(keyword);
            }
        });

    }

    @SuppressLint("Range")
    private void showLocal(){
        //验证百度地图转高德地图
        DPoint point1 = new DPoint(21.981418, 108.641374);
        // Fixed starting point given in Baidu coordinates and converted; the camera sits here at
        // zoom 15 until the first fix moves it.
        LatLng latLng = baiduToAmap(point1);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,15));
        //显示自身位置
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(5);
        myLocationStyle.interval(2000); //设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
        myLocationStyle.strokeColor(Color.argb(120, 208, 233, 240));
        myLocationStyle.radiusFillColor(Color.argb(125, 200, 255, 255));
        // The style is applied before location is enabled so the location dot uses it from the
        // start.
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
        //定位
        locationClient = new AMapLocationClient(context.getApplicationContext());
        locationOption = new AMapLocationClientOption();
        // 使用Hight_Accuracy高精度模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否优先返回GPS定位结果，如果30秒内GPS没有返回定位结果则进行网络定位
        locationOption.setGpsFirst(false);
        //设置网络请求超时时间
        locationOption.setHttpTimeOut(30000);
        //设置定位间隔,单位毫秒,默认为2000ms
        locationOption.setInterval(2000);
        locationOption.setNeedAddress(true);
        // With setOnceLocation(false) the client keeps reporting about every 2000 ms until
        // onDestroy stops it.
        locationOption.setOnceLocation(false);
        //设置是否等待wifi刷新,默认为false.如果设置为true,会自动变为单次定位,持续定位时不要使用
        locationOption.setOnceLocationLatest(false);
        locationOption.setSensorEnable(false);
        locationOption.setWifiScan(true);
        locationClient.setLocationOption(locationOption);
        // The listener is attached before startLocation so that the first fix already reaches
        // locationListener.
        locationClient.setLocationListener(locationListener);
        locationClient.startLocation();

    }

    /**
     * Redraws every carport as a marker titled with its index in the given list, so that a click
     * can look the bean up again. It runs on the UI thread and needs aMap set; handler is its
     * caller.
     */
    private void addOverlay(final List<GetStreetInfoBean.CarportBean> list){
        // Clearing first removes the old markers, so no earlier title refers past the end of a
        // shorter new list.
        aMap.clear();
        for (int i=0;i<list.size();i++){
            // DPoint takes latitude first, so the bean's coordinates go in that order. Server
            // coordinates are Baidu-typed and go through baiduToAmap. A non-numeric value throws
            // NumberFormatException.
            DPoint point = new DPoint(Double.valueOf(list.get(i).getLatitude()), Double.valueOf(list.get(i).getLongitude()));
            LatLng latLng = baiduToAmap(point);
            BitmapDescriptor bitmapDescriptor;
            // Status "无车" gets the nocar icon; any other non-null status gets yecar.
            if (list.get(i).getStatus().equals("无车")) {
                bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.nocar);
            } else {
                bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.yecar);
            }
            MarkerOptions option = new MarkerOptions().position(latLng).icon(bitmapDescriptor);
            // Example: the third carport gets the title "2", and a click on it reads list.get(2).
            option.title(String.valueOf(i));
            aMap.addMarker(option);
        }
        // Set again on each redraw. It captures this call's list parameter, not the field, so it
        // indexes the same list that made the markers.
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
        @Override
            public boolean onMarkerClick(Marker marker) {
                String id = marker.getTitle();
                carportBean = list.get(Integer.valueOf(id));
                String ids = carportBean.getId();
                String status = carportBean.getStatus();
                // These are raw Baidu values; getDistance_km converts them, and they are passed on
                // unconverted to the popup.
                Double la = Double.valueOf(carportBean.getLatitude());
                Double lo = Double.valueOf(carportBean.getLongitude());
                pDialog.show();
                Bundle bundle = new Bundle();
                bundle.putString("name",ids);
                bundle.putString("status",status);
                bundle.putString("dis",getDistance_km(la,lo));
                // The distance is computed here on the UI thread; handler2 then dismisses the
                // dialog shown just above and opens the popup.
                Message msg = handler2.obtainMessage();
                msg.setData(bundle);
                handler2.sendMessage(msg);
                // Returning true tells AMap that this listener has handled the click.
                return true;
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
                    // The bean is the field written by the OkHttp callback just before it sent
                    // this message.
                    if (getStreetInfoBean.getCode().equals("0")){
                        list = getStreetInfoBean.getCarport();
                        addOverlay(list);
                    }else {
                        Toast.makeText(context, getStreetInfoBean.getContent(), Toast.LENGTH_LONG).show();
                    }
                    break;
                case 1:
                    pDialog.dismiss();
                    Toast.makeText(context, "网络错误1", Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    pDialog.dismiss();
                    list.clear();
                    if (getStreetInfoBean.getCode().equals("0")){
                        list = getStreetInfoBean.getCarport();
                        addOverlay(list);
                    }else {
                        Toast.makeText(context, getStreetInfoBean.getContent(), Toast.LENGTH_LONG).show();
                    }
                    break;
                case 4:
                    pDialog.dismiss();
                    Toast.makeText(context, "网络错误4", Toast.LENGTH_LONG).show();
                    break;
                case 5:
                    pDialog.dismiss();
                    Toast.makeText(context, "网络错误5", Toast.LENGTH_LONG).show();
                    break;
                case 6:
                    pDialog.dismiss();
                    if (getStreetInfoBean.getCode().equals("0")){
                        list = getStreetInfoBean.getCarport();
                        addOverlay(list);
                    }else {
                        Toast.makeText(context, getStreetInfoBean.getContent(), Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };
    @SuppressLint("HandlerLeak")
    private Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            pDialog.dismiss();
                Bundle bundle = msg.getData();
            if (takePhotoPopWin == null || !takePhotoPopWin.isShowing()) {
                showPopFromBottom(String.valueOf(bundle.get("name")), String.valueOf(bundle.get("status")), String.valueOf(bundle.get("dis")), Double.valueOf(carportBean.getLatitude()), Double.valueOf(carportBean.getLongitude()));
            }
        }
    };

    @OnClick({R.id.set, R.id.back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                Intent intent = new Intent(context, MainActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.set:
                searchFragment.show(getSupportFragmentManager(), "SearchFragment");
                break;
        }
    }
    /**
     * Error code 0 is a successful fix; other codes are ignored. Each success updates the static
     * coordinates used for distances and Baidu routing, but only the first moves the camera and
     * loads carports. These coordinates are already AMap's, so they are not converted.
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                if (aMapLocation.getErrorCode() == 0) {
                    location_longitude = aMapLocation.getLongitude();
                    location_latitude = aMapLocation.getLatitude();
                    if (isFirstLoc){
                        isFirstLoc = false;
                        LatLng latLng = new LatLng(location_latitude,location_longitude);
                        //移动镜头到某处
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                        getCarPortInfo("");
                    }
                }
            }
        }
    };
    /**
     * Runs on an OkHttp worker thread. The parsed bean is stored in a field and the UI thread is
     * reached only through handler. An empty body or malformed JSON is told as a failure (4).
     */
    private void getCarPortInfo(String value) {
        // A new client is built per request; the name field carries the keyword, or an empty
        // string after the first fix.
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("name", value)
                .build();
        Request request = new Request.Builder()
                .url(Constants.url + Constants.getCarPortInfo)
                .post(formBody)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(4);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it; this runs off the UI thread, so the
                // result reaches the views only through handler.
                String htmlStr = response.body().string();
                getStreetInfoBean = Convent.conventBean(gson, htmlStr, new TypeToken<GetStreetInfoBean>() {
                }.getType());
                handler.sendEmptyMessage(getStreetInfoBean == null ? 4 : 6);
            }
        });
    }
    /**
     * Builds a new popup on every call. It shows the name with the 车位 suffix, freeCount (the
     * status string from handler2) and the distance text. la and lo are still Baidu coordinates,
     * and the chooser receives them that way.
     */
    public void showPopFromBottom(final String name,String freeCount,String dis,final Double la,final Double lo) {
            takePhotoPopWin = new TakePhotoPopWin(this);
        View conview = takePhotoPopWin.getContentView();
        TextView pop_name = (TextView) conview.findViewById(R.id.name);
        TextView kyce = (TextView) conview.findViewById(R.id.kyce);
        TextView jl = (TextView) conview.findViewById(R.id.jl);
        LinearLayout cometo = (LinearLayout) conview.findViewById(R.id.cometo);
        pop_name.setText(name+"车位");
        kyce.setText(freeCount);
        jl.setText(dis);
        cometo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first runs the dismiss listener, which restores full window alpha
                // before the chooser opens.
                takePhotoPopWin.dismiss();
                setListViewPopupwindow(la, lo, name);
            }
        });

        // The popup is anchored to the map at bottom center, and the window is dimmed only after
        // it shows.
        takePhotoPopWin.showAtLocation(map, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        params = this.getWindow().getAttributes();
        params.alpha = 0.7f;
        this.getWindow().setAttributes(params);
        takePhotoPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params.alpha = 1f;
                ParkinglocationinquiryActivity.this.getWindow().setAttributes(params);
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //销毁定位客户端，同时销毁本地定位服务。
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
        map.onDestroy();
    }

    @Override
    protected void onResume() {
       super.onResume();
        map.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        map.onPause();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        map.onSaveInstanceState(outState);
    }
    /**
     * Converts a Baidu-typed point to an AMap LatLng. If coord or convert throws, the trace is
     * printed and null is returned instead of an exception.
     */
    private LatLng baiduToAmap(DPoint point) {
        LatLng finlatlng = null;
        // 百度经纬度转高德经纬度
        CoordinateConverter converter = new CoordinateConverter(context);
        // 待转换坐标类型为百度坐标
        converter.from(CoordinateConverter.CoordType.BAIDU);
// 执行转换操作
        try {
            converter.coord(point);
            DPoint desLatLng = converter.convert();
            finlatlng = new LatLng(desLatLng.getLatitude(), desLatLng.getLongitude());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return finlatlng;
    }
    /**
     * Straight-line distance in metres from the latest fix, or from 0,0 before any fix, to the
     * converted carport point. Below 1000 the float's digits are kept, so 532.71 becomes
     * "532.71米"; otherwise it shows km with two decimals, so 1534.2 becomes "1.53km".
     * String.format uses the default locale, so the decimal separator can differ.
     */
    private String getDistance_km(Double la, Double lo) {
        String temp;
        LatLng start = new LatLng(location_latitude, location_longitude);
        DPoint point = new DPoint(la, lo);
        LatLng end = baiduToAmap(point);
        //调用高德方法
        float distance = AMapUtils.calculateLineDistance(start, end);
        // Going through String keeps the float's short decimal form, e.g. 532.71, rather than the
        // longer digits a direct float-to-double cast produces.
        double distane = Double.parseDouble(String.valueOf(distance));
        if (distane < 1000) {
            temp = distane + "米";
        } else {
            temp = String.format("%.2f", distane / 1000) + "km";
        }
        return temp;
    }
    /**
     * Offers two choices, each a map whose "value" is the label the click handler compares. lat
     * and lon are the carport's Baidu coordinates.
     */
    private void setListViewPopupwindow(double lat,double lon,final String id) {
        Map<String, Object> map = new HashMap<>();
        map.put("value", "高德地图");
        Map<String, Object> map_1 = new HashMap<>();
        map_1.put("value", "百度地图");
        final List<Map<String, Object>> mapList = new ArrayList<>();
        mapList.add(map);
        mapList.add(map_1);
        listViewPopupwindow = new ListViewPopupwindow(context);
        listViewPopupwindow.setData(mapList);
        final String la = String.valueOf(lat);
        final String lo = String.valueOf(lon);
        listViewPopupwindow.setOnSureClickListener(new ListViewPopupwindow.OnSureClickListener(){
            @Override
            public void OnSureClick(Map<String, Object> map) {
                if (map.get("value").equals("高德地图")) {
                    try {
                        if (!TextUtils.isEmpty(la) && !TextUtils.isEmpty(lo) && !isFirstLoc) {
                            // Passes the carport's Baidu coordinates converted to AMap's (dev=0: no
                            // further shift), while the Baidu branch sends the raw values.
                            LatLng dest = baiduToAmap(new DPoint(lat, lon));
                            Intent intent_map = Intent.getIntent("androidamap://viewMap?sourceApplication=钦州停车&poiname= " + id + "&lat=" + dest.latitude + "&lon=" + dest.longitude + "&dev=0&style=2");
                            // Checks that the app is installed.
                            if (isInstalled("com.autonavi.minimap")) {
                                startActivity(intent_map);
                                Toast.makeText(context, "高德地图客户端已经安装", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(context, "未安装高德地图客户端", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(context, "未获取到定位信息", Toast.LENGTH_LONG).show();
                        }
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // Origin is the latest fix and destination the carport's unconverted
                        // coordinates, in driving mode; the URI names the Baidu map package as its
                        // target.
                        Intent intent_map = Intent.getIntent("intent://map/direction?origin=latlng:" + location_latitude + "," + location_longitude + "|name:当前位置&destination=latlng:" + lat + "," + lon + "|name:" + id + "&mode=driving&region=广西&src=thirdapp.navi.yourCompanyName.yourAppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                        if (isInstalled("com.baidu.BaiduMap")) {
                            startActivity(intent_map);
                            Toast.makeText(context, "百度地图客户端已经安装", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(context, "未安装百度地图客户端", Toast.LENGTH_LONG).show();
                        }
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
                // Reached after either branch, and after a caught URISyntaxException as well, so
                // the chooser closes in those cases.
                listViewPopupwindow.dismiss();
            }
        });
        listViewPopupwindow.show(rootView);
    }



    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
     * reported here as false.
     */
    private boolean isInstalled(String packageName) {
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


}
