/*
 * Hosts a room's controls and scenes as two fragments swapped into the same container by a bottom
 * navigation bar. On creation it picks the first tab from the room record: field 6 "Y" selects
 * controls, otherwise field 7 "Y" selects scenes, otherwise nothing is shown. A room id of "0"
 * shows nothing, and a room missing from the database falls back to controls.
 */
package com.example.ruksarzsmicrotech.foxdomoticshd;

import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.amitekhd.R;

public class InnerControlActivity extends AppCompatActivity {

    String roomId;
    String[][] roomData;

    /**
     * Each tap replaces whatever fragment occupies R.id.content with a new instance for the chosen
     * tab.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            Fragment selectedFragment = null;

            switch (item.getItemId()) {

                case R.id.btncontrols :
                    selectedFragment = ChannelFragment.newInstance();
                    break;
                case R.id.btnscene :
                    selectedFragment = SceneFragment.newInstance();
                    break;

            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content, selectedFragment);
            transaction.commit();

            return true;
        }
    };




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roominnercontrol);

        FragmentTransaction transaction;
        Fragment selectedFragment = null;
        // Set default selection

        BottomNavigationView innerNavigation = findViewById(R.id.innernavigation);
        innerNavigation.setOnNavigationItemSelectedListener(navListener);
        // The room id comes from the "RoomId" extra; "0" skips all setup and leaves the container
        // empty.
        roomId = getIntent().getStringExtra("RoomId");
        if(!roomId.equals("0")) {

            DbHelper db = new DbHelper(this);

            roomData = db.getRoomById(Integer.parseInt(roomId));

            if (roomData != null) {
                // Field 6 is checked first, so a room with both flags set opens on controls.
                if (roomData[0][6].equals("Y")) {
                    // When state is being restored, the fragment manager brings back the previous
                    // fragment, so adding a new one is skipped.
                    if (savedInstanceState != null) {
                        return;
                    }
                    innerNavigation.setSelectedItemId(R.id.btncontrols);
                    transaction = getSupportFragmentManager().beginTransaction();
                    selectedFragment = ChannelFragment.newInstance();
                } else if (roomData[0][7].equals("Y")) {
                    if (savedInstanceState != null) {
                        return;
                    }
                    innerNavigation.setSelectedItemId(R.id.btnscene);
                    transaction = getSupportFragmentManager().beginTransaction();
                    selectedFragment = SceneFragment.newInstance();
                }else {
                    return;
                }
            } else {
                // Unknown room: controls are shown, while the navigation selection is left
                // unchanged.
                if (savedInstanceState != null) {
                    return;
                }
                transaction = getSupportFragmentManager().beginTransaction();
                selectedFragment = ChannelFragment.newInstance();

            }
            // Reached only from the branches that set both the transaction and the fragment.
            transaction.replace(R.id.content, selectedFragment);
            transaction.commit();
        }
        else{
            return;
        }



    }
}
