/*
 * Shows the current home's rooms in a list. onCreate finds the home id in the stored current home,
 * loads that home's rooms from DbHelper, and turns them into mutable rows for RoomManageAdapter.
 * The activity passes itself to the adapter as the listener. The adapter's later changes come back
 * through onRoomsChanged, which replaces the rows and redraws the list. The options menu finishes
 * on Up and opens AddRooms on the add item.
 */
package com.example.ruksarzsmicrotech.foxdomoticshd;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amitekhd.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the current home's rooms and shows them again when the adapter reports a change through
 * OnRoomsChangedListener.
 */
public class RoomList extends AppCompatActivity implements RoomManageAdapter.OnRoomsChangedListener {
    /**
     * Kept as the string from the stored current home and passed to the adapter as is.
     */
    String homeId;
    ListView roomListView;
    private RoomManageAdapter adapter;

    /** One list per room row; a null array gives an empty list. */
    public List<List<String>> toRoomRows(String[][] rooms) {
        List<List<String>> roomRows = new ArrayList<List<String>>();
        if (rooms != null) {
            for (String[] room : rooms) {
                // Arrays.asList gives a fixed-size list backed by the array, so each row is copied
                // into an ArrayList to make it resizable and independent of the database result.
                roomRows.add(new ArrayList<String>(Arrays.asList(room)));
            }
        }
        return roomRows;
    }

    @Override
    public void onRoomsChanged(String[][] rooms) {
        // setRows alone does not redraw, so notifyDataSetChanged must follow it.
        adapter.setRows(toRoomRows(rooms));
        adapter.notifyDataSetChanged();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devicelist);
        DbHelper db = new DbHelper(RoomList.this);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#242624")));
        TextView textview = new TextView(this);
        textview.setTextSize(20.0f);
        textview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        textview.setText("ROOM LIST");
        textview.setTextColor(Color.parseColor("#eaeaea"));
        // setDisplayOptions replaces every display option with the custom view alone, so the home
        // and Up options are switched back on after it.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(textview);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Stored as "homeId:userId"; only the home id is needed here.
        homeId = db.getCurrentHome().split(":")[0];
        roomListView = findViewById(R.id.list_item);
        // The same homeId string goes to the adapter, and passing this makes the activity the
        // adapter's change listener.
        adapter = new RoomManageAdapter(this, R.layout.roomdetail, toRoomRows(db.getRoomsByHome(Integer.parseInt(homeId))), this, homeId);
        roomListView.setAdapter(adapter);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.addroommenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow enabled in onCreate arrives as android.R.id.home and closes the list.
            case android.R.id.home:
                finish();
                return true;
            case R.id.add_accountbtn:
                startActivity(new Intent(RoomList.this, AddRooms.class));
                return true;
            default:
                // Every item is reported as handled, including ones this switch does not name.
                return true;
        }
    }
}
