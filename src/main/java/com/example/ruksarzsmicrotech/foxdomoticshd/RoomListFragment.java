/*
 * Shows the rooms of one home in a grid and lets the user switch homes from a spinner placed in
 * the action bar. onCreateView fills the spinner with home labels from the database and preselects
 * the home whose id matches the stored current home. It then wires two listeners. Choosing a home
 * rewrites the current-home record and loads that home's rooms into a RoomDetailAdapter. Tapping a
 * cell opens InnerControlActivity for that room. The rooms field is shared by both listeners, so
 * click positions index the array most recently loaded. The column count is recomputed from the
 * window width on resume and on configuration change.
 */
package com.example.ruksarzsmicrotech.foxdomoticshd;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Spinner;

import com.amitekhd.R;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class RoomListFragment extends Fragment {
    String[][] rooms, homeRecords, loginRecords;
    GridView roomGrid;
    String homeId = null, userId = null,selectedHomeName=null;
    Spinner homeSpinner;

    public static RoomListFragment newInstance() {
        RoomListFragment fragment = new RoomListFragment();
        return fragment;
    }

    /**
     * Fragments must keep a public no-argument constructor so the system can recreate them.
     */
    public RoomListFragment() {
    }

    /**
     * Called on configuration change and from onResume. Both rely on roomGrid, which is only assigned
     * when the view is built in onCreateView.
     */
    private void updateGridColumns() {
        int itemWidth = getResources().getDimensionPixelSize(R.dimen.grip_view_entry_size);
        int itemMargin = getResources().getDimensionPixelSize(R.dimen.grip_view_spacing);
        int windowWidth = ((WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        // Each column takes one item width plus one margin, and one extra margin is kept aside.
        // For a 1080 px window, 300 px items and 20 px margins, (1080 - 20) / 320 = 3 columns
        // after integer division. A window narrower than one item plus two margins gives 0.
        int numberOfColumns = (windowWidth - itemMargin) / (itemWidth + itemMargin);
        roomGrid.setNumColumns(numberOfColumns);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_room, container,
                false);

        final DbHelper dbHelper = new DbHelper(getActivity());

        roomGrid = rootView.findViewById(R.id.gridview);

        AppCompatActivity activity = ((AppCompatActivity)getActivity());
        activity.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#242624")));
        activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // setDisplayOptions with a single flag replaces the whole option set. After this call only
        // the custom view option is on, and the two flags set just above are cleared.
        activity.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        homeSpinner = new Spinner(getActivity());


        //Display the details in the spinner

        ArrayList<String> homeNames = new ArrayList<String>();

        homeRecords = dbHelper.getAllLoginDetails();

        if (homeRecords != null) {
            for (int i = 0; i < homeRecords.length; ++i) {
                // Column 2 of each record is the spinner label, so spinner positions follow the
                // order of homeRecords.
                homeNames.add(homeRecords[i][2]);
            }
        }

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_layout, homeNames);
        homeSpinner.setAdapter(spinnerArrayAdapter);
        activity.getSupportActionBar().setCustomView(homeSpinner);

        String currentHome = dbHelper.getCurrentHome();
        // The current home is stored as colon-separated text. Its first field is compared with
        // column 1 of each login record.
        String[] currentHomeParts = currentHome.split(":");
        loginRecords = dbHelper.getLoginDetails();
        if (loginRecords != null) {
            for (int i = 0; i < loginRecords.length; ++i) {
               String recordHomeId = loginRecords[i][1];
                // Every matching record reruns the search, so the last match decides the
                // preselected home.
                if(currentHomeParts[0].equals(recordHomeId)) {
                    selectedHomeName = loginRecords[i][2];
                    for (int j = 0; j < homeSpinner.getCount(); j++) {
                        // Matching is by label and ignores case, so if two homes share a label,
                        // the first one in the spinner is picked.
                        if (homeSpinner.getItemAtPosition(j).toString().equalsIgnoreCase(selectedHomeName)) {
                            homeSpinner.setSelection(j);
                            break;
                        }
                    }
                }
            }
        }


        // A Spinner reports its initial selection after layout. This handler therefore also runs
        // once for the preselected home and loads the first grid without any user action.
        homeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String result = dbHelper.getLoginByHomeName(homeSpinner.getSelectedItem().toString());
                // The looked-up string needs at least four colon-separated fields, with a numeric
                // home id at index 1 and user id at index 3. Otherwise the indexing or parseInt
                // below throws.
                String[] loginParts = result.split(":");
                homeId = loginParts[1];
                userId = loginParts[3];
                dbHelper.deleteAllCurrentHomes();
                dbHelper.insertCurrentHome(Integer.parseInt(homeId),Integer.parseInt(userId));
                rooms = dbHelper.getRoomsByHome(Integer.parseInt(homeId));


                // When the lookup returns null, the grid keeps whatever adapter it already had.
                if (rooms != null) {
                    roomGrid.setAdapter(new RoomDetailAdapter(getActivity(), rooms));
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        roomGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {

                Intent i = new Intent(getActivity(), InnerControlActivity.class);
                // position indexes rooms, which must be the array the grid's current adapter was
                // built from. Column 0 is sent as the RoomId extra.
                i.putExtra("RoomId", rooms[position][0].toString());
                startActivity(i);


            }
        });

        return rootView;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateGridColumns();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateGridColumns();
    }
}
