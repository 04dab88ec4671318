/*
 * Shows a three-tab parking record screen, where each tab has its own fragment (FullorderFragment,
 * AlreadypaidFragment, UnpaidFragment) in the ll_fragment container. initList collects the tab
 * views and their two icon sets. click reads the tapped view's tag as a tab index, and change
 * restyles the tabs and swaps the fragments. Each fragment is created the first time its tab
 * opens, is tagged "0", "1" or "2", and is kept in the fragments list, so later switches only hide
 * and show it. An intent extra flag of 2 makes onResume switch to tab 2.
 */
package com.example.xgx.qzparking;

import android.content.Context;
import android.content.Intent;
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

public class ParkingRecordActivity extends FragmentActivity {

    /**
     * tabs, unselectedIcons and selectedIcons are parallel lists: index j is one tab with its
     * unselected and selected icons.
     */
    private List<TextView> tabs = new ArrayList<>();
    private List<Drawable> unselectedIcons = new ArrayList<>();
    private List<Drawable> selectedIcons = new ArrayList<>();
    private Context context;
    private FragmentManager fm = getSupportFragmentManager();
    private AlreadypaidFragment alreadypaidFragment;
    private UnpaidFragment unpaidFragment;
    private FullorderFragment fullorderFragment;
    /**
     * Holds only the fragments already added to the container, in the order they were added, so
     * changeFragment can hide them all.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * A new transaction is started on each switch and committed at its end; a committed
     * transaction cannot be reused.
     */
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
                    fragments.add(f);
                }
            }
        }
        // Must run before change(0), because changeColor indexes the tabs and both icon lists by
        // position.
        initList();
        // Opens on tab 0, which creates FullorderFragment on a first launch.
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
        tabs.add(tv_information);
        tabs.add(tv_list);
        tabs.add(tv_maintain);

        unselectedIcons.add(ContextCompat.getDrawable(context, R.mipmap.uall));
        unselectedIcons.add(ContextCompat.getDrawable(context, R.mipmap.uyes));
        unselectedIcons.add(ContextCompat.getDrawable(context, R.mipmap.uno));
        selectedIcons.add(ContextCompat.getDrawable(context, R.mipmap.yall));
        selectedIcons.add(ContextCompat.getDrawable(context, R.mipmap.yyes));
        selectedIcons.add(ContextCompat.getDrawable(context, R.mipmap.yno));
    }

    public void click(View view) {
        // The tag must be a whole number. "1" opens tab 1; a number outside 0 to 2 highlights no
        // tab and hides every fragment; a non-numeric tag throws NumberFormatException.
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
        // For example, i = 1 gives tab 1 the yyes icon and my_bule text, while tabs 0 and 2 get
        // uall and uno with black text.
        for (int j = 0; j < tabs.size(); j++) {
            if (i == j) {
                tabs.get(j).setCompoundDrawablesWithIntrinsicBounds(selectedIcons.get(j), null, null, null);
                tabs.get(j).setTextColor(ContextCompat.getColor(context, R.color.my_bule));
            } else {
                tabs.get(j).setCompoundDrawablesWithIntrinsicBounds(unselectedIcons.get(j), null, null, null);
                tabs.get(j).setTextColor(ContextCompat.getColor(context, R.color.black));
            }
        }
    }

    /**
     * 改变Fragment
     */
    private void changeFragment(int i) {
        transaction = fm.beginTransaction();
        // Hiding every tracked fragment first leaves only the chosen one visible once the
        // transaction commits.
        for (int j = 0; j < fragments.size(); j++) {
            transaction.hide(fragments.get(j));
        }
        switch (i) {
            case 0:
                // Each fragment is added once and recorded in fragments so later switches only hide
                // and show it.
                if (fullorderFragment == null) {
                    fullorderFragment = new FullorderFragment();
                    fragments.add(fullorderFragment);
                    transaction.add(R.id.ll_fragment, fullorderFragment, "0");
                }
                transaction.show(fullorderFragment);
                break;
            case 1:
                if (alreadypaidFragment == null) {
                    alreadypaidFragment = new AlreadypaidFragment();
                    fragments.add(alreadypaidFragment);
                    transaction.add(R.id.ll_fragment, alreadypaidFragment, "1");
                }
                transaction.show(alreadypaidFragment);
                break;
            case 2:
                if (unpaidFragment == null) {
                    unpaidFragment = new UnpaidFragment();
                    fragments.add(unpaidFragment);
                    transaction.add(R.id.ll_fragment, unpaidFragment, "2");
                }
                transaction.show(unpaidFragment);
                break;
        }
        transaction.commit();
    }

    @Override
    protected void onResume() {
        // The flag comes from the starting intent and defaults to 0. Because onResume runs after
        // onCreate, flag 2 replaces the tab 0 chosen there with tab 2, and it does so again on
        // every resume while that intent stays set.
        int flag = getIntent().getIntExtra("flag", 0);
        if (flag == 2) {
            change(2);
        }
        super.onResume();
    }
}
