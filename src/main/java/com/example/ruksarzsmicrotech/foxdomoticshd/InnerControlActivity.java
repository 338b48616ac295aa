package com.example.ruksarzsmicrotech.foxdomoticshd;

import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.view.MenuItem;

import com.amitekhd.R;

public class InnerControlActivity extends android.support.v7.app.AppCompatActivity {

    String roomId;
    String[][] roomData;

    private BottomNavigationView.OnNavigationItemSelectedListener navListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            android.support.v4.app.Fragment selectedFragment = null;

            switch (item.getItemId()) {

                case R.id.btncontrols :
                    selectedFragment = ChannelFragment.newInstance();
                    break;
                case R.id.btnscene :
                    selectedFragment = SceneFragment.newInstance();
                    break;

            }
            android.support.v4.app.FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
            beginTransaction.replace(R.id.content, selectedFragment);
            beginTransaction.commit();

            return true;
        }
    };




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roominnercontrol);

        android.support.v4.app.FragmentTransaction beginTransaction;
        android.support.v4.app.Fragment selectedFragment = null;
        // Set default selection

        BottomNavigationView innernavigation = (BottomNavigationView) findViewById(R.id.innernavigation);
        innernavigation.setOnNavigationItemSelectedListener(navListener);
        roomId = getIntent().getStringExtra("RoomId");
        if(!roomId.equals("0")) {

            DbHelper db = new DbHelper(this);

            roomData = db.getRoomById(Integer.parseInt(roomId));

            if (roomData != null) {
                if (roomData[0][6].toString().equals("Y")) {
                    if (savedInstanceState != null) {
                        return;
                    }
                    innernavigation.setSelectedItemId(R.id.btncontrols);
                    beginTransaction = getSupportFragmentManager().beginTransaction();
                    selectedFragment = ChannelFragment.newInstance();
                } else if (roomData[0][7].toString().equals("Y")) {
                    if (savedInstanceState != null) {
                        return;
                    }
                    innernavigation.setSelectedItemId(R.id.btnscene);
                    beginTransaction = getSupportFragmentManager().beginTransaction();
                    selectedFragment = SceneFragment.newInstance();
                }else {
                    return;
                }
            } else {
                if (savedInstanceState != null) {
                    return;
                }
                beginTransaction = getSupportFragmentManager().beginTransaction();
                selectedFragment = ChannelFragment.newInstance();

            }
            beginTransaction.replace(R.id.content, selectedFragment);
            beginTransaction.commit();
        }
        else{
            return;
        }



    }
}
