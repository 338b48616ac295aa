package com.example.ruksarzsmicrotech.foxdomoticshd;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
public class RoomListFragment extends android.support.v4.app.Fragment {
    String[][] rooms, floorRecords, selectionRecords;
    GridView roomGrid;
    String houseId = null, floorId = null,selectedFloorName=null;
    Spinner floorSpinner;

    public static RoomListFragment newInstance() {
        RoomListFragment fragment = new RoomListFragment();
        return fragment;
    }

    public RoomListFragment() {
    }

    /**
     * Called on configuration change and from p0. Both rely on roomGrid, which is only assigned
     * when the view is built in Z.
     */
    private void updateGridColumns() {
        int itemWidth = getResources().getDimensionPixelSize(R.dimen.grip_view_entry_size);
        int itemMargin = getResources().getDimensionPixelSize(R.dimen.grip_view_spacing);
        int windowWidth = ((WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        // Counts the entry-plus-gap widths that fit after one leading gap, truncated. For example,
        // width 1080, entry 200 and spacing 16 give (1080 - 16) / 216 = 4 columns.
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

        roomGrid = (GridView) rootView.findViewById(R.id.gridview);

        android.support.v7.app.AppCompatActivity actionBarActivity = ((android.support.v7.app.AppCompatActivity)getActivity());
        actionBarActivity.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#242624")));
        actionBarActivity.getSupportActionBar().setDisplayShowHomeEnabled(true);
        actionBarActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // 16: show the custom view in the action bar
        actionBarActivity.getSupportActionBar().setDisplayOptions(16);
        floorSpinner = new Spinner(getActivity());


        //Display the details in the spinner

        ArrayList<String> floorNames = new ArrayList<String>();

        floorRecords = dbHelper.getAllLoginDetails();

        if (floorRecords != null) {
            for (int i = 0; i < floorRecords.length; ++i) {
                // Column 2 of each record is the spinner label, so spinner positions follow the
                // order of floorRecords.
                floorNames.add(floorRecords[i][2]);
            }
        }

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_layout, floorNames);
        floorSpinner.setAdapter(spinnerArrayAdapter);
        actionBarActivity.getSupportActionBar().setCustomView(floorSpinner);

        String currentHome = dbHelper.getCurrentHome();
        // The stored current home is colon-separated. Its first field is matched against column 1
        // of each login record.
        String[] splitHomeName = currentHome.split(":");
        selectionRecords = dbHelper.getLoginDetails();
        if (selectionRecords != null) {
            for (int i = 0; i < selectionRecords.length; ++i) {
               String channelName = selectionRecords[i][1];
                // Every matching record reruns the search, so the last match decides the
                // preselected floor.
                if(splitHomeName[0].equals(channelName)) {
                    selectedFloorName = selectionRecords[i][2];
                    for (int j = 0; j < floorSpinner.getCount(); j++) {
                        if (floorSpinner.getItemAtPosition(j).toString().equalsIgnoreCase(selectedFloorName)) {
                            floorSpinner.setSelection(j);
                            break;
                        }
                    }
                }
            }
        }


        floorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String result = dbHelper.getLoginByHomeName(floorSpinner.getSelectedItem().toString());
                // The looked-up string needs at least four colon-separated fields, with a numeric
                // house id at index 1 and floor id at index 3. Otherwise the indexing or parseInt
                // below throws.
                String[] array = result.split(":");
                houseId = array[1];
                floorId = array[3];
                // Clears the stored home before saving this pair. getCurrentHome above reads it
                // back to preselect the spinner the next time the view is built.
                dbHelper.deleteAllCurrentHomes();
                dbHelper.insertCurrentHome(Integer.parseInt(houseId),Integer.parseInt(floorId));
                rooms = dbHelper.getRoomsByHome(Integer.parseInt(houseId));


                // When rooms is null, the grid keeps whatever adapter it already had.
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
                // position must index the same rooms array the grid adapter was built from. Column
                // 0 is the room id.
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
