/*
 * Lets the user add a room to the current home, or edit one when a RoomID extra other than "0" is
 * passed, and syncs the result with the server and the local DbHelper database. onCreate reads the
 * home and user ids, starts FetchRoomTypesTask to fill the type spinner, and loads the stored room
 * in edit mode. The add button maps the chosen type to its id and runs AddRoomTask. On a good
 * reply the room is written locally, then every room image of the home is downloaded. The tasks
 * share state through the activity's fields, and the downloading counter decides which callback
 * opens HomeActivity.
 */
package com.example.ruksarzsmicrotech.foxdomoticshd;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.amitekhd.R;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddRooms extends AppCompatActivity {
    String roomName;
    String homeId;
    String roomId;
    String roomTypeName;
    String roomTypeId;
    String roomTypeUrl;
    String addRoomUrl;
    String imageName;
    String userId;
    Button addButton;
    /**
     * Server base for the room-type and save requests; the server.url system property overrides
     * the default.
     */
    String baseUrl = System.getProperty("server.url", "https://api.example");
    /**
     * Filled by populateRoomTypes with one row per server type: column 0 is the name and column 1
     * the id. It stays null until that reply arrives, which the click handler checks.
     */
    String[][] roomTypes = null;
    /**
     * Rows from getRoomsByHome; column 2 is the image file name used both for the download URL and
     * for the local file.
     */
    String[][] rooms = null;
    /**
     * Stays null in add mode or when the DB has no room with this id.
     */
    String[][] roomDetails = null;
    TextView roomNameText;
    /**
     * Scratch index shared by the two linear searches over roomTypes.
     */
    int roomTypeIndex = 0;
    // image downloads still running; the last one to finish opens the home screen
    int downloading = 0;
    Spinner roomTypeSpinner;
    /**
     * Fills the spinner from the room-type reply and, in edit mode, selects the stored type. On
     * success the returned list is empty; on a missing or malformed reply it is null.
     * FetchRoomTypesTask ignores it either way.
     */
    private ArrayList<HashMap<String, String>> populateRoomTypes(String response) {
        ArrayList<HashMap<String, String>> roomList;
        String result = response;
        if (result != null && result != "") {
            try {
                new DbHelper(AddRooms.this);
                roomList = new ArrayList<HashMap<String, String>>();
                // Expects an object whose "Table" array holds rows with RoomType_Name and RT_Id. A
                // missing key throws JSONException before setAdapter runs, so the spinner gets no
                // items.
                JSONArray array = new JSONObject(result).getJSONArray("Table");
                ArrayList<String> spinnerArray = new ArrayList<String>();
                // The placeholder takes spinner position 0, so roomTypes[i] shows at position i +
                // 1; the click handler skips this entry by its text.
                spinnerArray.add("Select Room Type");
                roomTypes = new String[array.length()][2];
                for (int i = 0; i < array.length(); i++) {
                    JSONObject row = array.getJSONObject(i);
                    String typeName = row.getString("RoomType_Name");
                    row.getString("RT_Id");
                    roomTypes[i][0] = row.getString("RoomType_Name");
                    roomTypes[i][1] = row.getString("RT_Id");
                    spinnerArray.add(typeName);
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.hotspotspinner, spinnerArray);
                roomTypeSpinner.setAdapter(adapter);
                // Add mode, or a room the DB does not hold, has no stored type to preselect.
                if (roomId.equals("0") || roomTypes == null || roomDetails == null) {
                    return roomList;
                }
                // This runs after onCreate has returned, because onPostExecute is posted to the UI
                // thread. So roomId and roomDetails from the intent are already set, even though
                // the task was started before they were read.
                roomTypeIndex = 0;
                while (roomTypeIndex <= roomTypes.length - 1) {
                    roomTypeName = roomTypes[roomTypeIndex][0];
                    // Matching is by type name against column 4 of the stored room. With no match
                    // the spinner stays on the placeholder, roomTypeIndex ends at
                    // roomTypes.length, and roomTypeName keeps the last name tried.
                    if (roomDetails[0][4].equals(roomTypeName)) {
                        roomTypeSpinner.setSelection(adapter.getPosition(roomTypeName));
                        break;
                    } else {
                        roomTypeIndex++;
                    }
                }
                return roomList;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            Log.e("ServiceHandler", "No data received from HTTP Request");
            return null;
        }
    }

    /**
     * Each reply row carries a status in Column1. "Y" inserts a new room under the server id in
     * Column3, "U" updates the current roomId, and anything else shows a toast and makes the result
     * null. A non-numeric id throws NumberFormatException, which is not caught here.
     */
    private ArrayList<HashMap<String, String>> saveRoomsFromResponse(String response) {
        String result = response;
        if (result == null) {
            Log.e("ServiceHandler", "No data received from HTTP Request");
            return null;
        }
        try {
            DbHelper db = new DbHelper(AddRooms.this);
            ArrayList<HashMap<String, String>> roomList = new ArrayList<HashMap<String, String>>();
            JSONArray array = new JSONObject(result).getJSONArray("Table");
            for (int i = 0; i < array.length(); i++) {
                String status = array.getJSONObject(i).getString("Column1");
                String newRoomId = array.getJSONObject(i).getString("Column3");
                // The file name follows the type id, e.g. type id 3 gives room3.png; this local
                // shadows the imageName field.
                String imageName = "room" + roomTypeId + ".png";

                if (status.equals("Y")) {
                    db.insertRoom(Integer.parseInt(newRoomId), roomName, imageName, Integer.parseInt(homeId), roomTypeName, roomTypeId, "Y", "N");
                } else if (status.equals("U")) {
                    db.updateRoom(Integer.parseInt(roomId), roomName, imageName, Integer.parseInt(homeId), roomTypeName, roomTypeId);
                } else {
                    // Any other status, including a rejected duplicate, makes the result null.
                    // Later rows are still processed, but the null keeps the screen open.
                    Toast.makeText(AddRooms.this, "Duplicate Details", Toast.LENGTH_LONG).show();
                    roomList = null;
                }
            }
            // No entries are ever added, so only null versus non-null tells AddRoomTask whether to
            // continue.
            return roomList;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Writes the bitmap as a PNG into app-private storage under imageName, replacing any file of
     * that name; the quality argument has no effect for PNG. Any exception, such as a null bitmap
     * from a failed download, is logged and swallowed.
     */
    public void saveImage(Context context, Bitmap bitmap, String imageName) {
        try {
            FileOutputStream foStream = context.openFileOutput(imageName, Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, foStream);
            foStream.close();
        } catch (Exception e) {
            Log.d("saveImage", "Exception 2, Something went wrong!");
            e.printStackTrace();
        }
    }
    /**
     * Starts a download of the image of every room in the current home; AsyncTask runs them one at
     * a time. Reading rooms from the DB means a room just saved by saveRoomsFromResponse is included.
     */
    public void downloadRoomImages() {
        DbHelper db = new DbHelper(AddRooms.this);
        // The row count sets how many downloads run. With no rooms the counter stays 0 and
        // AddRoomTask opens the home screen itself.
        rooms = db.getRoomsByHome(Integer.parseInt(homeId));

        if (rooms != null) {
            for (int i = 0; i < rooms.length; i++) {
                // Each DownloadImageTask keeps the name this field has when it is created, so the
                // loop moves on without waiting.
                imageName = rooms[i][2];

                // The image host comes from the same server.url property, but with its own
                // default.
                new DownloadImageTask().execute(System.getProperty("server.url", "http://images.example") + "/Home/RoomImageBig/" + imageName);
                // Incrementing after execute is enough. Every onPostExecute also runs on the UI
                // thread, so none can run until this loop and AddRoomTask.onPostExecute have
                // returned.
                downloading++;
            }
        }
    }

    /**
     * Sends addRoomUrl off the UI thread behind a non-cancelable dialog. Any exception yields
     * null, which saveRoomsFromResponse logs; the screen then stays open.
     */
    private class AddRoomTask extends AsyncTask<Void, Void, String> {
        ProgressDialog progressDialog;
        private AddRoomTask(){}
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(AddRooms.this);
            progressDialog.setMessage("Syncing Data...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        protected String doInBackground(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();
            String jsonStr;
            try {
                jsonStr = sh.makeServiceCall(addRoomUrl, 1);
            } catch (Exception e) {
                return null;
            }
            Log.d("Response: ", "> " + jsonStr);
            return jsonStr;
        }
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null here covers both a failed request and a rejected or malformed reply. Only the
            // failed request gets the connection toast, because a duplicate has already shown its
            // own.
            if (saveRoomsFromResponse(result) == null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (result == null) {
                    Toast.makeText(AddRooms.this, "No Internet Connection Found!!!", Toast.LENGTH_LONG).show();
                }
                return;
            }
            downloadRoomImages();
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // While images are still downloading, the last of them does this.
            if (downloading == 0) {
                Toast.makeText(AddRooms.this, "Room Added Sucessfully", Toast.LENGTH_LONG).show();
                startActivity(new Intent(AddRooms.this, HomeActivity.class));
            }
        }
    }

    /**
     * Fetches one bitmap and saves it under the AddRooms.imageName it was created with. The last
     * task to finish tells the user the room was added and opens the home screen.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ProgressDialog progressDialog;
        private String logTag = "DownloadImage";
        private String imageName = AddRooms.this.imageName;

        private DownloadImageTask() {
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Each download shows its own non-cancelable dialog, created on the UI thread before
            // the request starts.
            progressDialog = new ProgressDialog(AddRooms.this);
            progressDialog.setMessage("Syncing Data...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected Bitmap doInBackground(String... urls) {
            return downloadBitmap(urls[0]);
        }

        protected void onPostExecute(Bitmap result) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The counter is only read and changed on the UI thread, so the decrement needs no
            // locking.
            if (--downloading == 0) {
                Toast.makeText(AddRooms.this, "Room Added Sucessfully", Toast.LENGTH_LONG).show();
                startActivity(new Intent(AddRooms.this, HomeActivity.class));
            }
        }

        /**
         * Even when the download fails and bitmap stays null, the save is attempted and
         * onPostExecute still counts the download as done.
         */
        private Bitmap downloadBitmap(String url) {
            Bitmap bitmap = null;
            try {
                InputStream in = new URL(url).openStream();
                // A body that is not an image makes decodeStream return null rather than throw.
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                Log.d(logTag, "Exception 1, Something went wrong!");
                e.printStackTrace();
            }
            saveImage(getApplicationContext(), bitmap, imageName);
            return bitmap;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Any touch not consumed by a child view hides the soft keyboard of the focused view, if any.
     * The event is always reported as handled.
     */
    public boolean onTouchEvent(MotionEvent event) {
        View focusedView = getCurrentFocus();
        if (focusedView != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
        return true;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addrooms);
        DbHelper db = new DbHelper(AddRooms.this);
        // "0" means add mode; it is replaced below by the RoomID extra when the intent carries
        // extras.
        roomId = "0";
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#242624")));
        TextView textview = new TextView(this);
        textview.setTextSize(20.0f);
        textview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        textview.setText("ADD ROOMS");
        textview.setTextColor(Color.parseColor("#eaeaea"));
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(textview);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        roomNameText = findViewById(R.id.txtroomname);
        roomTypeSpinner = findViewById(R.id.spnroomimage);
        addButton = findViewById(R.id.btnrgbadd);

        // The current-home string is split on ":" into home id, then user id, so "12:7" gives
        // homeId "12" and userId "7". A string with no colon throws ArrayIndexOutOfBoundsException
        // here.
        String[] separated = db.getCurrentHome().split(":");
        homeId = separated[0];
        userId = separated[1];
        NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
        Boolean isInternetPresent;
        try {
            isInternetPresent = networkChecker.isOnline();
        } catch (Exception e) {
            // A failing check counts as offline: the spinner gets no types and only the toast
            // appears.
            isInternetPresent = Boolean.FALSE;
        }
        if (isInternetPresent) {
            roomTypeUrl = baseUrl + "/Home/AndroidHandler2.0/GetRoomTypeList.ashx";
            new FetchRoomTypesTask().execute();
        } else {

            Toast.makeText(AddRooms.this, "No Internet Connection Found!!!", Toast.LENGTH_LONG).show();
        }

        if (getIntent().getExtras() != null) {
            roomId = getIntent().getStringExtra("RoomID");
        }
        if (!roomId.equals("0")) {
            // Row 0 columns used: 1 is the name, 5 is the type id, and 4 is the type name matched
            // in populateRoomTypes.
            roomDetails = db.getRoomByHomeAndId(Integer.parseInt(homeId), Integer.parseInt(roomId));
            if (roomDetails != null) {
                roomNameText.setText(roomDetails[0][1]);
                // Seeds roomTypeId, so an edit keeps the stored type when the click handler finds
                // no type match.
                roomTypeId = roomDetails[0][5];
            }
        }
        View.OnClickListener addClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                roomName = roomNameText.getText().toString();
                try {
                    // roomTypes is null until the type reply arrives. When nothing matches,
                    // roomTypeId keeps its earlier value, which is null in add mode.
                    if (!roomTypeSpinner.getSelectedItem().toString().equals("Select Room Type") && roomTypes != null) {
                        roomTypeIndex = 0;
                        while (true) {
                            if (roomTypeIndex <= roomTypes.length - 1) {
                                roomTypeName = roomTypes[roomTypeIndex][0];
                                if (roomTypeSpinner.getSelectedItem().toString().equals(roomTypeName)) {
                                    roomTypeId = roomTypes[roomTypeIndex][1];
                                    break;
                                }
                                roomTypeIndex++;
                            } else {
                                break;
                            }
                        }
                    }

                } catch (Exception e) {
                }
                // Only emptiness is checked, so a name of only spaces passes.
                if (!roomName.isEmpty()) {
                    // Only the room name is URL-encoded; the other values are ids. For a new room
                    // this builds, e.g., ...roomid=0&roomname=Living%20Room&roomtype=3&homeid=12.
                    addRoomUrl = baseUrl + "/Home/AndroidHandler2.0/AddRGBRooms.ashx?userid=" + userId + "&roomid=" + roomId + "&roomname=" + Uri.encode(roomName) + "&roomtype=" + roomTypeId + "&homeid=" + homeId;
                    new AddRoomTask().execute();


                } else {
                    Toast.makeText(AddRooms.this, "Please enter room name", Toast.LENGTH_LONG).show();
                }
            }
        };
        addButton.setOnClickListener(addClickListener);
    }

    /**
     * Up finishes the activity; every other item is also reported as handled, with no action.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return true;
        }
    }

    /**
     * Fetches the type list without a progress dialog. On failure the null result is logged by
     * populateRoomTypes and the spinner gets no items.
     */
    private class FetchRoomTypesTask extends AsyncTask<Void, Void, String> {
        private FetchRoomTypesTask() {
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();
            String jsonStr;
            try {
                jsonStr = sh.makeServiceCall(roomTypeUrl, 1);
            } catch (Exception e) {
                return null;
            }
            Log.d("Response: ", "> " + jsonStr);
            return jsonStr;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            populateRoomTypes(result);

        }
    }
}
