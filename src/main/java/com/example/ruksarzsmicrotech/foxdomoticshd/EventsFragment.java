package com.example.ruksarzsmicrotech.foxdomoticshd;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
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

/**
 * Shows the current home's events in a grid. The sync menu action re-downloads events, event
 * details and event days into the local database, then rebuilds the grid.
 */
public class EventsFragment extends android.support.v4.app.Fragment {

    GridView gridView;
    String[][] events;
    String detailUrl = null;
    String dayDetailUrl = null;
    String listUrl = null;
    String homeId = null;
    /**
     * All three sync URLs are built from this base plus homeId once the view is created.
     */
    String baseUrl = System.getProperty("server.url", "https://home-control.example");

    /**
     * Called by SyncEventDetailTask with the detailUrl response. Stored rows for homeId are
     * deleted once the "Table" array is read, so malformed JSON keeps that home's rows. Returns
     * an empty list on success, and null on null input or a JSONException. A non-numeric id field
     * throws NumberFormatException, which is not caught here.
     */
    private ArrayList<HashMap<String, String>> storeEvents(String jsonStr) {
        if (jsonStr != null) {
            try {
                DbHelper dbh = new DbHelper(getActivity());
                ArrayList<HashMap<String, String>> contactList = new ArrayList<>();
                JSONObject jsonObj = new JSONObject(jsonStr);
                JSONArray usersWelcome = jsonObj.getJSONArray("Table");
                dbh.deleteEventDetailsByHome(Integer.parseInt(homeId));

                // looping through All userswelcome
                for (int i = 0; i < usersWelcome.length(); i++) {
                    JSONObject c = usersWelcome.getJSONObject(i);

                    String channelSequecne = c.getString("ChannelSequecne");
                    String eventStatus = c.getString("EventStatus");
                    String deviceID = c.getString("DeviceID");
                    String equipmentID = c.getString("EquipmentID");
                    String eventID = c.getString("EventID");
                    String roomId = c.getString("RoomId");
                    String homeID = c.getString("Home_Id");

                    dbh.insertEventDetail(channelSequecne, eventStatus, Integer.parseInt(deviceID), Integer.parseInt(equipmentID),
                            Integer.parseInt(eventID), Integer.parseInt(roomId), Integer.parseInt(homeID));
                }
                return contactList;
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
     * pattern as storeEvents, for the event list that getNewEventsByHome later reads.
     */
    private ArrayList<HashMap<String, String>> storeEventDetails(String jsonStr) {
        if (jsonStr != null) {
            try {
                DbHelper dbh = new DbHelper(getActivity());
                ArrayList<HashMap<String, String>> contactList = new ArrayList<>();
                JSONObject jsonObj = new JSONObject(jsonStr);
                JSONArray usersWelcome = jsonObj.getJSONArray("Table");
                dbh.deleteNewEventsByHome(Integer.parseInt(homeId));

                // looping through All userswelcome
                for (int i = 0; i < usersWelcome.length(); i++) {
                    JSONObject c = usersWelcome.getJSONObject(i);

                    String Event_Hour = c.getString("Event_Hour");
                    String eid = c.getString("E_ID");
                    String Event_Mint = c.getString("Event_Mint");
                    String Status = c.getString("Status");
                    String Event_Name = c.getString("Event_Name");
                    String eHomeID = c.getString("HomeID");
                    String eImageName = c.getString("EImageName");

                    dbh.insertNewEvent(Integer.parseInt(Event_Hour), Integer.parseInt(eid), Integer.parseInt(Event_Mint), Status, Event_Name, Integer.parseInt(eHomeID), eImageName);
                }
                return contactList;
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
     * Called by SyncEventDayTask with the dayDetailUrl response. Each "Table" entry becomes one
     * day row, and all five fields must parse as integers.
     */
    private ArrayList<HashMap<String, String>> storeEventDays(String jsonStr) {
        if (jsonStr != null && jsonStr != "") {
            try {
                DbHelper dbh = new DbHelper(getActivity());
                ArrayList<HashMap<String, String>> contactList = new ArrayList<>();
                JSONObject jsonObj = new JSONObject(jsonStr);
                JSONArray usersWelcome = jsonObj.getJSONArray("Table");
                dbh.deleteEventDaysByHome(Integer.parseInt(homeId));

                // looping through All userswelcome
                for (int i = 0; i < usersWelcome.length(); i++) {
                    JSONObject c = usersWelcome.getJSONObject(i);

                    String eDID = c.getString("ED_ID");
                    String eid = c.getString("E_Id");
                    String EhomeId = c.getString("HomeID");
                    String dayId = c.getString("Day_Id");
                    String dayStatus = c.getString("Day_Status");
                    dbh.insertEventDay(Integer.parseInt(eDID), Integer.parseInt(eid), Integer.parseInt(EhomeId), Integer.parseInt(dayId), Integer.parseInt(dayStatus));
                }
                return contactList;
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

    public EventsFragment() {
    }

    /**
     * Needs gridView to be assigned first. Example: a 1080 px screen, 300 px cells and 20 px
     * spacing give (1080 - 20) / 320 = 3 columns after integer division. A screen narrower than
     * cellWidth + 2 * gridSpacing gives 0.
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
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.eventsyncmenu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item returns true. AsyncTask.execute runs tasks one at a time on the default
        // serial executor, so these three run in the order listed. SyncEventDetailTask runs last,
        // and only it rebuilds the grid, so the grid sees all three syncs.
        if (item.getItemId() == R.id.add_syncbtn) {
            NetworkChecker nc = new NetworkChecker(getContext());
            Boolean isInternetPresent;
            try {
                // An exception from the connectivity check counts as offline.
                isInternetPresent = nc.isOnline();
            } catch (Exception e) {
                isInternetPresent = false;
            }
            if (isInternetPresent) {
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
        View rootView = inflater.inflate(R.layout.fragment_event, container, false);

        ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#242624")));
        ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView textView = new TextView(getActivity());
        textView.setText("EVENTS");
        textView.setTextSize(20);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.parseColor("#eaeaea"));
        // display options flag that shows the custom title view
        ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setDisplayOptions(16);
        ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(textView);

        DbHelper dbh = new DbHelper(getActivity());
        String doorInfo = dbh.getCurrentHome();
        // getCurrentHome returns colon-separated fields with the home id first. homeId must parse as
        // an int for every store method and for getNewEventsByHome.
        String[] infoArr = doorInfo.split(":");
        homeId = infoArr[0];
        listUrl = baseUrl + "/Home/AndroidHandlers/ListEvent.ashx?HomeId=" + homeId;
        detailUrl = baseUrl + "/Home/AndroidHandlers/ListEventDetail.ashx?HomeId=" + homeId;
        dayDetailUrl = baseUrl + "/Home/AndroidHandlers/ListEventDayDetail.ashx?HomeId=" + homeId;
        gridView = (GridView) rootView.findViewById(R.id.gridview);

        // A null result leaves the grid without an adapter, so it shows nothing.
        events = dbh.getNewEventsByHome(Integer.parseInt(homeId));
        if (events != null) {
            EventDetailAdapter eAdapter = new EventDetailAdapter(getActivity(),events);
            gridView.setAdapter(eAdapter);
        }


        // SyncEventDetailTask reassigns events, so a click always reads the latest array. Column 1
        // is the same column the adapter uses to look up event days, and it is passed under the
        // extra "ImageInt".
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent i = new Intent(getActivity(), EventDetailActivity.class);
                String imgname = events[position][1].toString();
                i.putExtra("ImageInt", imgname);
                startActivity(i);
            }
        });


        return rootView;

    }

    /**
     * Fetches listUrl off the UI thread and stores the result through storeEventDetails. Its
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
        protected Void doInBackground(Void... arg0) {
            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(listUrl, 1);
            Log.d("Response: ", "> " + jsonStr);
            storeEventDetails(jsonStr);

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The dialog may already be gone if the host window was torn down.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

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
        protected Void doInBackground(Void... arg0) {
            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(detailUrl, 1);
            Log.d("Response: ", "> " + jsonStr);
            storeEvents(jsonStr);

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Rebuilds the adapter from the database rather than from the response, so the grid
            // shows exactly what was stored.
            DbHelper dbh = new DbHelper(getActivity());
            events = dbh.getNewEventsByHome(Integer.parseInt(homeId));
            if (events != null) {
                EventDetailAdapter eAdapter = new EventDetailAdapter(getActivity(),events);
                gridView.setAdapter(eAdapter);
            }


        }
    }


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
        protected Void doInBackground(Void... arg0) {
            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(dayDetailUrl, 1);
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
