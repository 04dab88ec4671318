package com.example.xgx.qzparking;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import fragment.AlreadypaidFragment;
import fragment.FullorderFragment;
import fragment.UnpaidFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Three tabs (all, paid, unpaid) switch between fragments that are created lazily and kept alive
 * by hiding them.
 */
public class ParkingRecordActivity extends FragmentActivity {

    /**
     * tv_ground, ldus and lds are parallel lists: index j is one tab with its unselected and
     * selected icons.
     */
    private List<TextView> tv_ground = new ArrayList<>();
    private List<Drawable> ldus = new ArrayList<>();
    private List<Drawable> lds = new ArrayList<>();
    private Context context;
    private Resources resources;
    /**
     * Read at field initialisation; support fragment manager access before onCreate relies on the
     * activity object only.
     */
    private FragmentManager fm = getSupportFragmentManager();
    private AlreadypaidFragment alreadypaidFragment;
    private UnpaidFragment unpaidFragment;
    private FullorderFragment fullorderFragment;
    private List<Fragment> lf = new ArrayList<>();
    private FragmentTransaction transaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_parking_record);
        context = this;
        // A recreated activity gets its tabs' fragments back from the fragment manager; they are
        // tracked again instead of being added a second time.
        if (savedInstanceState != null) {
            fullorderFragment = (FullorderFragment) fm.findFragmentByTag("0");
            alreadypaidFragment = (AlreadypaidFragment) fm.findFragmentByTag("1");
            unpaidFragment = (UnpaidFragment) fm.findFragmentByTag("2");
            for (Fragment f : new Fragment[]{fullorderFragment, alreadypaidFragment, unpaidFragment}) {
                if (f != null) {
                    lf.add(f);
                }
            }
        }
        initList();
        // Tab 0 (all orders) is selected by default.
        change(0);
    }

    /**
     * 初始化数据
     */
    private void initList() {
        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ParkingRecordActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        TextView tv_information = (TextView) findViewById(R.id.tv_information);
        TextView tv_list = (TextView) findViewById(R.id.tv_list);
        TextView tv_maintain = (TextView) findViewById(R.id.tv_maintain);
        tv_ground.add(tv_information);
        tv_ground.add(tv_list);
        tv_ground.add(tv_maintain);

        Drawable do_list = ContextCompat.getDrawable(context, R.mipmap.uall);
        Drawable done_list = ContextCompat.getDrawable(context, R.mipmap.uyes);
        Drawable did_list = ContextCompat.getDrawable(context, R.mipmap.uno);
        ldus.add(do_list);
        ldus.add(done_list);
        ldus.add(did_list);
        Drawable do_list_s = ContextCompat.getDrawable(context, R.mipmap.yall);
        Drawable done_list_s = ContextCompat.getDrawable(context, R.mipmap.yyes);
        Drawable did_list_s = ContextCompat.getDrawable(context, R.mipmap.yno);
        lds.add(do_list_s);
        lds.add(done_list_s);
        lds.add(did_list_s);
    }

    /**
     * Bound from the layout; each tab's tag must be "0", "1" or "2", or parseInt throws or no
     * fragment is shown.
     */
    public void click(View view) {
        int i = Integer.parseInt(view.getTag().toString());
        change(i);
    }

    private void change(int i) {
        changeColor(i);
        changeFragment(i);
    }

    /**
     * 改变选中项颜色
     */
    private void changeColor(int i) {
        for (int j = 0; j < tv_ground.size(); j++) {
            if (i == j) {
                tv_ground.get(j).setCompoundDrawablesWithIntrinsicBounds(lds.get(j), null, null, null);
                tv_ground.get(j).setTextColor(ContextCompat.getColor(context, R.color.my_bule));
            } else {
                tv_ground.get(j).setCompoundDrawablesWithIntrinsicBounds(ldus.get(j), null, null, null);
                tv_ground.get(j).setTextColor(ContextCompat.getColor(context, R.color.black));
            }
        }
    }

    /**
     * 改变Fragment
     */
    private void changeFragment(int i) {
        transaction = fm.beginTransaction();
        // Every fragment created so far is hidden first, so exactly one is visible after the
        // commit.
        for (int j = 0; j < lf.size(); j++) {
            transaction.hide(lf.get(j));
        }
        switch (i) {
            case 0:
                // Each fragment is added once and recorded in lf so later switches only hide and
                // show it.
                if (fullorderFragment == null) {
                    fullorderFragment = new FullorderFragment();
                    lf.add(fullorderFragment);
                    transaction.add(R.id.ll_fragment, fullorderFragment, "0");
                }
                transaction.show(fullorderFragment);
                break;
            case 1:
                if (alreadypaidFragment == null) {
                    alreadypaidFragment = new AlreadypaidFragment();
                    lf.add(alreadypaidFragment);
                    transaction.add(R.id.ll_fragment, alreadypaidFragment, "1");
                }
                transaction.show(alreadypaidFragment);
                break;
            case 2:
                if (unpaidFragment == null) {
                    unpaidFragment = new UnpaidFragment();
                    lf.add(unpaidFragment);
                    transaction.add(R.id.ll_fragment, unpaidFragment, "2");
                }
                transaction.show(unpaidFragment);
                break;
        }
        transaction.commit();
    }

    @Override
    protected void onResume() {
        // Flag 2 opens the unpaid tab; this runs on every resume, so the intent keeps forcing that
        // tab after returning.
        int id = getIntent().getIntExtra("flag", 0);
        if (id == 2) {
            change(2);
        }
        super.onResume();
    }
}
