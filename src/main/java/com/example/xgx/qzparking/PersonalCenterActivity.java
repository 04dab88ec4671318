/*
 * Personal center: shows the plate number stored in the "ala" group, opens the password screen,
 * and logs out. Logging out overwrites the stored password, user name, person id and plate number
 * with empty strings and sets username_tactics in "userinfo" to false. It then starts MainActivity
 * and finishes. Back returns to MainActivity the same way.
 */
package com.example.xgx.qzparking;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import util.PersistenceUtil;

public class PersonalCenterActivity extends AppCompatActivity {
    private Context context;
    @BindView(R.id.set)
    ImageView               set;
    @BindView(R.id.back)
    LinearLayout            back;
    @BindView(R.id.change_password)
    RelativeLayout          changePassword;
    private PersistenceUtil pu;
    @BindView(R.id.car_num)
    TextView   carNum;
    @BindView(R.id.exit)
    RelativeLayout          exit;
    @BindView(R.id.car_person)
    RelativeLayout           carPerson;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);
        context = this;
        ButterKnife.bind(this);
        pu = new PersistenceUtil(context);
        carNum.setText(pu.getPersistenceString("ala","plateNum"));
    }

    @OnClick({R.id.car_person, R.id.change_password, R.id.exit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.change_password:
                Intent intent2 = new Intent(context, ChangepasswordActivity.class);
                startActivity(intent2);
                break;
            case R.id.exit:
                pu.savePersistence("ala", "passwd", "");
                pu.savePersistence("ala", "usrName", "");
                pu.savePersistence("ala", "personid", "");
                pu.savePersistence("ala", "plateNum", "");
                pu.savePersistence("userinfo", "username_tactics", false);
                Intent intent3 = new Intent(context, MainActivity.class);
                startActivity(intent3);
                // Finishing removes this screen from the stack, so going back cannot reach the
                // center after logout.
                finish();
                break;
        }
    }

    /**
     * Back has its own no-argument handler because the list above leaves it out.
     */
    @OnClick(R.id.back)
    public void onViewClicked() {
        Intent intent = new Intent(context, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
