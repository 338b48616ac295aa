/*
 * Shows the current home's events as a grid read from the local database and refreshes them from
 * the server through the sync menu item. onCreateView takes the home id from DbHelper, builds
 * three request URLs from it and fills the grid with EventDetailAdapter. Tapping a tile opens
 * EventDetailActivity for that event. Sync starts three AsyncTasks; each fetches one URL and,
 * through its store method, replaces that home's rows in one table (event list, event days or
 * event details). Only the detail task rebuilds the grid when it finishes. The fields homeId, the
 * URLs and events are shared between the UI callbacks and these tasks.
 */
package com.example.ruksarzsmicrotech.foxdomoticshd;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amitekhd.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsFragment extends Fragment {

    GridView gridView;
    /**
     * Rows currently shown in the grid. The click listener indexes this same array, and it is
     * replaced together with the adapter, so tile positions and rows stay in step.
     */
    String[][] events;
    String detailUrl = null;
    String dayDetailUrl = null;
    String listUrl = null;
    String homeId = null;
    /**
     * Server root for all three request URLs. It is read from the server.url system property and
     * falls back to the built-in default when that property is unset.
     */
    String baseUrl = System.getProperty("server.url", "https://home-control.example");

    /**
     * Called by SyncEventDetailTask with the detailUrl response. Stored rows for homeId are
     * deleted once the "Table" array is read, so malformed JSON keeps that home's rows. Returns
     * an empty list on success, and null on null input or a JSONException. A non-numeric id field
     * throws NumberFormatException, which is not caught here.
     */
    private ArrayList<HashMap<String, String>> storeEventDetails(String jsonStr) {
        if (jsonStr != null) {
            try {
                DbHelper dbHelper = new DbHelper(getActivity());
                ArrayList<HashMap<String, String>> resultList = new ArrayList<>();
                JSONObject jsonObj = new JSONObject(jsonStr);
                JSONArray table = jsonObj.getJSONArray("Table");
                dbHelper.deleteEventDetailsByHome(Integer.parseInt(homeId));

                // looping through all rows of the table
                for (int i = 0; i < table.length(); i++) {
                    JSONObject row = table.getJSONObject(i);

                    // Keys must match the server's JSON exactly as spelled here. getString throws
                    // JSONException for a missing key, and that ends the whole parse through the
                    // catch.
                    String channelSequence = row.getString("ChannelSequecne");
                    String eventStatus = row.getString("EventStatus");
                    String deviceID = row.getString("DeviceID");
                    String equipmentID = row.getString("EquipmentID");
                    String eventID = row.getString("EventID");
                    String roomId = row.getString("RoomId");
                    String eventHomeId = row.getString("Home_Id");

                    dbHelper.insertEventDetail(channelSequence, eventStatus, Integer.parseInt(deviceID), Integer.parseInt(equipmentID),
                            Integer.parseInt(eventID), Integer.parseInt(roomId), Integer.parseInt(eventHomeId));
                }
                // resultList is never filled. Both callers discard the return value, so only an
                // empty list versus null tells success from failure.
                return resultList;
            } catch (final JSONException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            Log.e("ServiceHandler", "No data received from HTTP Request");
            return null;
        }

    }

    /**
     * Called by SyncEventTask with the listUrl response. It follows the same delete-then-insert
     * pattern as storeEventDetails, for the event list that getNewEventsByHome later reads.
     */
    private ArrayList<HashMap<String, String>> storeEvents(String jsonStr) {
        if (jsonStr != null) {
            try {
                DbHelper dbHelper = new DbHelper(getActivity());
                ArrayList<HashMap<String, String>> resultList = new ArrayList<>();
                JSONObject jsonObj = new JSONObject(jsonStr);
                JSONArray table = jsonObj.getJSONArray("Table");
                dbHelper.deleteNewEventsByHome(Integer.parseInt(homeId));

                // looping through all rows of the table
                for (int i = 0; i < table.length(); i++) {
                    JSONObject row = table.getJSONObject(i);

                    // Hour, id, minute and home id are parsed as ints before insertion, while
                    // status, name and image name are stored as the strings received.
                    String eventHour = row.getString("Event_Hour");
                    String eventId = row.getString("E_ID");
                    String eventMinute = row.getString("Event_Mint");
                    String status = row.getString("Status");
                    String eventName = row.getString("Event_Name");
                    String eventHomeId = row.getString("HomeID");
                    String imageName = row.getString("EImageName");

                    dbHelper.insertNewEvent(Integer.parseInt(eventHour), Integer.parseInt(eventId), Integer.parseInt(eventMinute), status, eventName, Integer.parseInt(eventHomeId), imageName);
                }
                return resultList;
            } catch (final JSONException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            Log.e("ServiceHandler", "No data received from HTTP Request");
            return null;
        }

    }

    /**
     * Called by SyncEventDayTask with the dayDetailUrl response. It applies the same read-array,
     * delete-by-home, insert-each-row order as the other two store methods. Every field of each
     * ED_ID entry is parsed as an int, so a non-numeric value throws NumberFormatException, which
     * is not caught here. Null input is logged and returns null.
     */
    private ArrayList<HashMap<String, String>> storeEventDays(String jsonStr) {
        if (jsonStr != null && jsonStr != "") {
            try {
                DbHelper dbHelper = new DbHelper(getActivity());
                ArrayList<HashMap<String, String>> resultList = new ArrayList<>();
                JSONObject jsonObj = new JSONObject(jsonStr);
                JSONArray table = jsonObj.getJSONArray("Table");
                dbHelper.deleteEventDaysByHome(Integer.parseInt(homeId));

                // looping through all rows of the table
                for (int i = 0; i < table.length(); i++) {
                    JSONObject row = table.getJSONObject(i);

                    String eventDayId = row.getString("ED_ID");
                    String eventId = row.getString("E_Id");
                    String eventHomeId = row.getString("HomeID");
                    String dayId = row.getString("Day_Id");
                    String dayStatus = row.getString("Day_Status");
                    dbHelper.insertEventDay(Integer.parseInt(eventDayId), Integer.parseInt(eventId), Integer.parseInt(eventHomeId), Integer.parseInt(dayId), Integer.parseInt(dayStatus));
                }
                return resultList;
            } catch (final JSONException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            Log.e("ServiceHandler", "No data received from HTTP Request");
            return null;
        }

    }

    public static EventsFragment newInstance() {
        return new EventsFragment();
    }

    /**
     * The framework needs a public no-argument constructor to recreate the fragment; newInstance
     * simply wraps it.
     */
    public EventsFragment() {
    }

    /**
     * Fits as many fixed-size cells as the display width allows. For example, a width of 1080 px,
     * spacing of 16 px and a cell size of 200 px give 1080 - 16 = 1064, and 1064 / 216 = 4
     * columns, because integer division drops the remainder. gridView must already be assigned,
     * which onCreateView does before onResume runs.
     */
    private void updateColumnCount() {
        int cellWidth = getResources().getDimensionPixelSize(R.dimen.grip_view_entry_size);
        int gridSpacing = getResources().getDimensionPixelSize(R.dimen.grip_view_spacing);

        WindowManager windowManager = (WindowManager) getActivity()
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int screenWidthPx = display.getWidth();

        // Also subtract `gridSpacing` to provide enough room for padding to the right.
        screenWidthPx -= gridSpacing;
        int columns = screenWidthPx / (cellWidth + gridSpacing);
        gridView.setNumColumns(columns);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.eventsyncmenu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the sync item starts work, but the method returns true for every item it receives.
        if (item.getItemId() == R.id.add_syncbtn) {
            NetworkChecker networkChecker = new NetworkChecker(getContext());
            Boolean isInternetPresent;
            try {
                // An exception from the connectivity check is treated the same as being offline.
                isInternetPresent = networkChecker.isOnline();
            } catch (Exception e) {
                isInternetPresent = false;
            }
            if (isInternetPresent) {
                // execute() uses AsyncTask's default serial executor on current Android, so the
                // tasks run in the order started. The detail task, started last, therefore
                // refreshes the grid after the event list and the event days have both been
                // stored.
                new SyncEventTask().execute();
                new SyncEventDayTask().execute();
                new SyncEventDetailTask().execute();
            } else {
                Toast.makeText(getActivity(), "No Internet Connection Found!!! Sync Failed", Toast.LENGTH_LONG).show();
            }
        }
        return true;
    }

    // this is to called when the parent activity
    // orientation might be changed
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateColumnCount();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateColumnCount();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Besides inflating the grid, this styles the host activity's action bar and replaces its
        // title with a centred "EVENTS" text view. That cast requires the host to be an
        // AppCompatActivity.
        View rootView = inflater.inflate(R.layout.fragment_event, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#242624")));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView textView = new TextView(getActivity());
        textView.setText("EVENTS");
        textView.setTextSize(20);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.parseColor("#eaeaea"));
        // display options flag that shows the custom title view
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(textView);

        DbHelper dbHelper = new DbHelper(getActivity());
        String currentHome = dbHelper.getCurrentHome();
        // getCurrentHome returns colon-separated fields with the home id first. homeId must parse as
        // an int for every store method and for getNewEventsByHome.
        homeId = currentHome.split(":")[0];
        // All three endpoints take the same HomeId query value. The store methods later delete
        // rows for this same homeId, so a request and the local deletion always refer to one home.
        listUrl = baseUrl + "/Home/AndroidHandlers/ListEvent.ashx?HomeId=" + homeId;
        detailUrl = baseUrl + "/Home/AndroidHandlers/ListEventDetail.ashx?HomeId=" + homeId;
        dayDetailUrl = baseUrl + "/Home/AndroidHandlers/ListEventDayDetail.ashx?HomeId=" + homeId;
        gridView = rootView.findViewById(R.id.gridview);

        // A null result leaves the grid without an adapter, so it shows nothing until a sync
        // refresh finds rows.
        events = dbHelper.getNewEventsByHome(Integer.parseInt(homeId));
        if (events != null) {
            gridView.setAdapter(new EventDetailAdapter(getActivity(),events));
        }


        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(getActivity(), EventDetailActivity.class);
                // Column 1 of the tapped row, the event id passed to getEventDaysOn, is sent as
                // the string extra "ImageInt".
                intent.putExtra("ImageInt", events[position][1]);
                startActivity(intent);
            }
        });


        return rootView;

    }

    /**
     * Fetches listUrl off the UI thread and stores the result through storeEvents. Its
     * non-cancelable dialog blocks input until onPostExecute.
     */
    private class SyncEventTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Syncing Data...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Creating service handler class instance
            ServiceHandler serviceHandler = new ServiceHandler();

            // Making a request to url and getting response
            String jsonStr = serviceHandler.makeServiceCall(listUrl, 1);
            Log.d("Response: ", "> " + jsonStr);
            storeEvents(jsonStr);

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The dialog is dismissed only if it is still showing when the task ends.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Fetches detailUrl through storeEventDetails behind its own non-cancelable dialog. It is the
     * only sync task that reloads the grid afterwards.
     */
    private class SyncEventDetailTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Syncing Data...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Creating service handler class instance
            ServiceHandler serviceHandler = new ServiceHandler();

            // Making a request to url and getting response
            String jsonStr = serviceHandler.makeServiceCall(detailUrl, 1);
            Log.d("Response: ", "> " + jsonStr);
            storeEventDetails(jsonStr);

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Re-reads the event list and sets a fresh adapter. It also reassigns events, so later
            // clicks index the new rows rather than the old ones.
            DbHelper dbHelper = new DbHelper(getActivity());
            events = dbHelper.getNewEventsByHome(Integer.parseInt(homeId));
            if (events != null) {
                gridView.setAdapter(new EventDetailAdapter(getActivity(),events));
            }


        }
    }


    /**
     * Fetches dayDetailUrl through storeEventDays. It does not rebuild the grid, so new day
     * highlights appear only when the detail task's refresh or a later onCreateView builds a new
     * adapter.
     */
    private class SyncEventDayTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Syncing Data...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Creating service handler class instance
            ServiceHandler serviceHandler = new ServiceHandler();

            // Making a request to url and getting response
            String jsonStr = serviceHandler.makeServiceCall(dayDetailUrl, 1);
            Log.d("Response: ", "> " + jsonStr);
            storeEventDays(jsonStr);

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

        }
    }
}
