/*
 * Sets up process-wide state when the app starts: it installs MultiDex, configures and registers
 * the push agent, reads the package version code and asks for two runtime permissions. The push
 * device token and the version code are kept in static fields so any code can read them through
 * the static getters without holding the Application. The token stays null until push registration
 * reports success.
 */
package application;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;

import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.util.List;

public class MyApplication extends Application {
    private Context context;
    /**
     * Stays 0 if the package lookup in onCreate throws.
     */
    private static int versionCode;

    public static String getDeviceT() {
        return deviceT;
    }

    public static void setDeviceT(String deviceT) {
        MyApplication.deviceT = deviceT;
    }

    /**
     * Written from the push registration callback, so readers that run before registration
     * succeeds get null.
     */
    public static String deviceT;

    public static int getVersionCode() {
        return versionCode;
    }

    public static void setVersionCode(int versionCode) {
        MyApplication.versionCode = versionCode;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //获取context
        context = getApplicationContext();
        MultiDex.install(context);
        PushAgent mPushAgent = PushAgent.getInstance(this);
        //设置通知数量
        mPushAgent.setDisplayNotificationNumber(0);
        int startHour = 0;
        int startMinute = 0;
        int endHour = 0;
        int endMinute = 0;
        // Start and end are both 00:00.
        mPushAgent.setNoDisturbMode(startHour, startMinute, endHour, endMinute);
        //一秒之后才能接收下一条通知
        mPushAgent.setMuteDurationSeconds(1);

//应用程序启动时（如application的onCreate中）调用：
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                // Only success updates the token; onFailure ignores its arguments, so a failed
                // registration leaves deviceT as it was.
                deviceT = deviceToken;
            }

            @Override
            public void onFailure(String s, String s1) {

            }
        });
        //版本号，不需要权限
        try {
            // Flags 0 request no extra package details. The app looks up its own package, so if
            // the exception is thrown anyway, versionCode keeps its previous value.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        /*********************Acp*********************/
        //申请权限
        Acp.getInstance(this).request(new AcpOptions.Builder()
                .setPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .build(), new AcpListener() {
            // Both callbacks are empty, so the result of the request is ignored here; code that
            // needs either permission must check it again.
            @Override
            public void onGranted() {
            }

            @Override
            public void onDenied(List<String> permissions) {
            }
        });
    }
}
