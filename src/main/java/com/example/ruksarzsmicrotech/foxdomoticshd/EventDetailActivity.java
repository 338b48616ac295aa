/*
 * Lets the user edit one scheduled event: its hour and minute, an active or inactive status, and
 * seven weekday flags. onCreate reads the event id from the intent extra "ImageInt" and the home
 * id, then loadEvent fills the views from DbHelper. The save button builds an update URL from the
 * views and runs UpdateEventTask. That task makes the server call off the UI thread. Back on the
 * UI thread, it writes the same values to the local database with saveEvent and reloads them with
 * loadEvent. The local write happens only when the network check passes.
 */
package com.example.ruksarzsmicrotech.foxdomoticshd;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.amitekhd.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventDetailActivity extends AppCompatActivity {

    /**
     * Start time offered by the time picker; it is reset to the current time on each header tap,
     * just before the dialog opens.
     */
    private int pickedHour, pickedMinute;
    /**
     * Hour and minute are held as plain digits; saveEvent parses both with Integer.parseInt, so
     * they must stay numeric.
     */
    TextView hourText;
    TextView minuteText;
    TextView titleView;
    /**
     * Hidden day views: each holds column 0 of that weekday's row from getEventDays. That value is
     * passed to updateEventDayStatus in saveEvent and sent as ED1..ED7 in the URL.
     */
    TextView sundayText;
    TextView mondayText;
    TextView tuesdayText;
    TextView wednesdayText;
    TextView thursdayText;
    TextView fridayText;
    TextView saturdayText;
    RadioButton activeRadio;
    RadioButton deactiveRadio;
    /**
     * One box per weekday; the checked state is the source for both the URL flags and the database
     * flags.
     */
    CheckBox sundayBox;
    CheckBox mondayBox;
    CheckBox tuesdayBox;
    CheckBox wednesdayBox;
    CheckBox thursdayBox;
    CheckBox fridayBox;
    CheckBox saturdayBox;
    ImageView headerImage;
    Button saveButton;
    /**
     * First ':'-separated field of getCurrentHome, sent as Homeid.
     */
    String homeId;
    /**
     * Kept as a string from the intent and parsed as an int for every DbHelper call, so a missing
     * or non-numeric extra makes loadEvent throw.
     */
    String eventId;
    String eventSummary;
    /**
     * "1" or "0" for the URL's EStatus; set from the stored Y/N in loadEvent and from the radios
     * on save.
     */
    String eventStatus;
    /**
     * Values of the row being read in loadEvent: column 3 picks the weekday ("1" Sunday to "7"
     * Saturday), and column 4 is "1" when that day is on.
     */
    String dayCode;
    String dayFlag;
    /**
     * Built by the save button and read by UpdateEventTask.doInBackground, so it must be set
     * before execute is called.
     */
    String updateUrl;
    /**
     * Field 3 of the event summary, expected to be Y or N.
     */
    String activeStatus;
    /**
     * Y or N written to the database by saveEvent.
     */
    String statusValue;
    /**
     * Server root comes from the server.url system property, with a built-in default when the
     * property is unset.
     */
    String baseUrl = System.getProperty("server.url", "https://api.vendor.example");
    String[][] eventRows;
    /**
     * Per-day flags sent as DS1..DS7. onCreate sets all to "0", loadEvent raises flagged days to
     * "1", and the save button rewrites all seven from the boxes.
     */
    String sundayState, mondayState, tuesdayState, wednesdayState, thursdayState, fridayState, saturdayState;
    /**
     * Per-day flags written to the local database by saveEvent. They start as "0" in onCreate, and
     * saveEvent sets each to "1" or "0" from its box.
     */
    String sundayValue, mondayValue, tuesdayValue, wednesdayValue, thursdayValue, fridayValue, saturdayValue;

    /**
     * Runs the update request off the UI thread. onPreExecute and onPostExecute run on the UI
     * thread, so the dialog, database and view updates happen there; doInBackground only makes the
     * network call.
     */
    private class UpdateEventTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog = new ProgressDialog(EventDetailActivity.this);
            } catch (Exception e) {
                Toast.makeText(EventDetailActivity.this, e.toString(), Toast.LENGTH_LONG).show();
            }
            progressDialog.setMessage("Please wait..");
            progressDialog.setIndeterminate(true);
            // The dialog can't be cancelled, so the user stays on it while the request runs; only
            // onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected Void doInBackground(Void... params) {
            // creating new instance to make an http call
            ServiceHandler serviceHandler = new ServiceHandler();
            // Blocking call, which is why it sits in doInBackground; the result may be null when
            // nothing came back.
            String result = serviceHandler.makeServiceCall(updateUrl, 1);

            Log.d("Response: ", "> " + result);
            // the parsed response is not used
            parseTable(result);
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // saveEvent writes to the database first, so loadEvent then reads back what was just
            // saved; this runs whatever the server returned.
            saveEvent();
            loadEvent();
            // Guarded so dismiss is called only while the dialog is still showing.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Expects a JSON object whose "Table" key holds an array of row objects. A null response is
     * logged and gives null; a JSONException is printed and also gives null.
     */
    private ArrayList<HashMap<String, String>> parseTable(String response) {

        if (response != null) {
            try {
                ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
                JSONObject jsonObj = new JSONObject(response);
                JSONArray table = jsonObj.getJSONArray("Table");

                for (int i = 0; i < table.length(); i++) {
                    JSONObject row = table.getJSONObject(i);
                    // result is discarded; fails on rows without Column1
                    row.getString("Column1").equals("Y");
                }
                return data;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("ServiceHandler", "No data received from HTTP Request");
        }
        return null;

    }

    /**
     * Reads this event's day rows and summary from DbHelper into the views. For each row, column 3
     * picks the weekday and column 0 goes into that day's hidden text view. When column 4 is "1",
     * the day's box is checked and its state set to "1". Boxes are only ever checked here, never
     * cleared.
     */
    public void loadEvent() {
        DbHelper db = new DbHelper(this);
        eventRows = db.getEventDays(Integer.parseInt(eventId));
        // With no day rows, the day views keep their current text and boxes, but the summary is
        // still read below.
        if (eventRows != null) {
            for (int i = 0; i < eventRows.length; i++) {
                dayCode = eventRows[i][3];
                dayFlag = eventRows[i][4];
                if (dayCode.equals("1")) {
                    sundayText.setText(eventRows[i][0]);
                    if (dayFlag.equals("1")) {
                        sundayBox.setChecked(true);
                        sundayState = "1";
                    }
                }

                if (dayCode.equals("2")) {
                    mondayText.setText(eventRows[i][0]);
                    if (dayFlag.equals("1")) {
                        mondayBox.setChecked(true);
                        mondayState = "1";
                    }
                }

                if (dayCode.equals("3")) {
                    tuesdayText.setText(eventRows[i][0]);
                    if (dayFlag.equals("1")) {
                        tuesdayBox.setChecked(true);
                        tuesdayState = "1";
                    }
                }

                if (dayCode.equals("4")) {
                    wednesdayText.setText(eventRows[i][0]);
                    if (dayFlag.equals("1")) {
                        wednesdayBox.setChecked(true);
                        wednesdayState = "1";
                    }
                }

                if (dayCode.equals("5")) {
                    thursdayText.setText(eventRows[i][0]);
                    if (dayFlag.equals("1")) {
                        thursdayBox.setChecked(true);
                        thursdayState = "1";
                    }
                } else if (dayCode.equals("6")) {
                    fridayText.setText(eventRows[i][0]);
                    if (dayFlag.equals("1")) {
                        fridayBox.setChecked(true);
                        fridayState = "1";
                    }
                }

                if (dayCode.equals("7")) {
                    saturdayText.setText(eventRows[i][0]);
                    if (dayFlag.equals("1")) {
                        saturdayBox.setChecked(true);
                        saturdayState = "1";
                    }
                }
            }
        }
        // The summary is split on ':' and read by position, so it needs at least five fields.
        // Example: fields "8", x, "30", "Y", "Lights" give hour 8, minute 30, the active radio
        // checked, eventStatus "1" and the title Lights. Field 1 is not read.
        eventSummary = db.getEventSummary(Integer.parseInt(eventId));
        String[] eventInfo = eventSummary.split(":");
        activeStatus = eventInfo[3];
        titleView.setText(eventInfo[4]);
        // Any value other than Y or N leaves both radios and eventStatus unchanged.
        if (activeStatus.equals("Y")) {
            activeRadio.setChecked(true);
            eventStatus = "1";
        } else if (activeStatus.equals("N")) {
            deactiveRadio.setChecked(true);
            eventStatus = "0";
        }
        hourText.setText(eventInfo[0]);
        minuteText.setText(eventInfo[2]);
    }

    /**
     * Writes the screen's state to the local database. First it writes the Y/N status with the
     * event id, hour and minute. Then it makes one updateEventDayStatus call per weekday, with "1"
     * or "0" from the box and the number in that day's hidden text view. Hour, minute and all
     * seven day texts must parse as ints, so loadEvent must have filled every day view first; an
     * empty one throws NumberFormatException.
     */
    public void saveEvent() {
        DbHelper db = new DbHelper(this);
        // If neither radio is checked, statusValue keeps its previous value, which is null before
        // the first save.
        if (activeRadio.isChecked()) {
            statusValue = "Y";
        } else if (deactiveRadio.isChecked()) {
            statusValue = "N";
        }
        db.updateNewEvent(statusValue, Integer.parseInt(eventId), Integer.parseInt(hourText.getText().toString()),
                Integer.parseInt(minuteText.getText().toString()));
        if (sundayBox.isChecked()) {
            sundayValue = "1";
        } else {
            sundayValue = "0";
        }
        db.updateEventDayStatus(sundayValue, Integer.parseInt(sundayText.getText().toString()));
        if (mondayBox.isChecked()) {
            mondayValue = "1";
        } else {
            mondayValue = "0";
        }
        db.updateEventDayStatus(mondayValue, Integer.parseInt(mondayText.getText().toString()));
        if (tuesdayBox.isChecked()) {
            tuesdayValue = "1";
        } else {
            tuesdayValue = "0";
        }
        db.updateEventDayStatus(tuesdayValue, Integer.parseInt(tuesdayText.getText().toString()));
        if (wednesdayBox.isChecked()) {
            wednesdayValue = "1";
        } else {
            wednesdayValue = "0";
        }
        db.updateEventDayStatus(wednesdayValue, Integer.parseInt(wednesdayText.getText().toString()));
        if (thursdayBox.isChecked()) {
            thursdayValue = "1";
        } else {
            thursdayValue = "0";
        }
        db.updateEventDayStatus(thursdayValue, Integer.parseInt(thursdayText.getText().toString()));
        if (fridayBox.isChecked()) {
            fridayValue = "1";
        } else {
            fridayValue = "0";
        }
        db.updateEventDayStatus(fridayValue, Integer.parseInt(fridayText.getText().toString()));
        if (saturdayBox.isChecked()) {
            saturdayValue = "1";
        } else {
            saturdayValue = "0";
        }
        db.updateEventDayStatus(saturdayValue, Integer.parseInt(saturdayText.getText().toString()));

    }

    /**
     * Order matters here. The flag fields are reset before loadEvent, and the title view and all
     * other views are set up before loadEvent writes to them. homeId is read before any save can
     * build the URL.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifyevent);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(
                Color.parseColor("#242624")));
        sundayState = "0";
        mondayState = "0";
        tuesdayState = "0";
        wednesdayState = "0";
        thursdayState = "0";
        fridayState = "0";
        saturdayState = "0";
        sundayValue = "0";
        mondayValue = "0";
        tuesdayValue = "0";
        wednesdayValue = "0";
        thursdayValue = "0";
        fridayValue = "0";
        saturdayValue = "0";

        // Custom action bar title; loadEvent sets its text from the event summary.
        titleView = new TextView(this);
        titleView.setTextSize(20);
        titleView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        titleView.setTextColor(Color.parseColor("#eaeaea"));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(titleView);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        eventId = getIntent().getStringExtra("ImageInt");
        sundayBox = findViewById(R.id.chksunday);
        mondayBox = findViewById(R.id.chkmonday);
        tuesdayBox = findViewById(R.id.chktuesday);
        wednesdayBox = findViewById(R.id.chkwednesday);
        thursdayBox = findViewById(R.id.chkthursday);
        fridayBox = findViewById(R.id.chkfriday);
        saturdayBox = findViewById(R.id.chksatrdy);
        activeRadio = findViewById(R.id.rdbactive);
        deactiveRadio = findViewById(R.id.rdbdeactive);
        saveButton = findViewById(R.id.btnsave);
        headerImage = findViewById(R.id.imageView1);
        sundayText = findViewById(R.id.txted1);
        mondayText = findViewById(R.id.txted2);
        tuesdayText = findViewById(R.id.txted3);
        wednesdayText = findViewById(R.id.txted4);
        thursdayText = findViewById(R.id.txted5);
        fridayText = findViewById(R.id.txted6);
        saturdayText = findViewById(R.id.txted7);
        // The day views stay hidden because they carry values for saving and for the URL, not text
        // for the user.
        sundayText.setVisibility(View.INVISIBLE);
        mondayText.setVisibility(View.INVISIBLE);
        tuesdayText.setVisibility(View.INVISIBLE);
        wednesdayText.setVisibility(View.INVISIBLE);
        thursdayText.setVisibility(View.INVISIBLE);
        fridayText.setVisibility(View.INVISIBLE);
        saturdayText.setVisibility(View.INVISIBLE);
        hourText = findViewById(R.id.txttime);
        minuteText = findViewById(R.id.txtmins);
        String currentHome;
        DbHelper db = new DbHelper(this);
        currentHome = db.getCurrentHome();
        homeId = currentHome.split(":")[0];
        loadEvent();

        // Tapping the header image opens a time picker preset to the current time.
        headerImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Calendar currentTime = Calendar.getInstance();
                pickedHour = currentTime.get(Calendar.HOUR_OF_DAY);
                pickedMinute = currentTime.get(Calendar.MINUTE);
                TimePickerDialog timePickerDialog;
                timePickerDialog = new TimePickerDialog(EventDetailActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // The values are joined and then split again, so 9 and 5 give "9" and "5"
                        // with no zero padding. The hour arrives as 0 to 23 even though the dialog
                        // shows a 12-hour clock.
                        String timeText = selectedHour + ":" + selectedMinute;
                        String[] timeParts = timeText.split(":");
                        hourText.setText(timeParts[0]);
                        minuteText.setText(timeParts[1]);
                    }
                }, pickedHour, pickedMinute, false);
                timePickerDialog.show();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // An exception from the check counts as offline, so the save is skipped and a
                // toast is shown.
                NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
                Boolean isInternetPresent;

                // check Internet connection
                try {
                    isInternetPresent = networkChecker.isOnline();
                } catch (Exception e) {
                    isInternetPresent = false;
                }

                // States are rebuilt from the boxes here because loadEvent only ever sets them to
                // "1", and the user may have cleared a box.
                if (isInternetPresent) {
                    if (sundayBox.isChecked()) {
                        sundayState = "1";
                    } else {
                        sundayState = "0";
                    }

                    if (mondayBox.isChecked()) {
                        mondayState = "1";
                    } else {
                        mondayState = "0";
                    }
                    if (tuesdayBox.isChecked()) {
                        tuesdayState = "1";
                    } else {
                        tuesdayState = "0";
                    }
                    if (wednesdayBox.isChecked()) {
                        wednesdayState = "1";
                    } else {
                        wednesdayState = "0";
                    }
                    if (thursdayBox.isChecked()) {
                        thursdayState = "1";
                    } else {
                        thursdayState = "0";
                    }
                    if (fridayBox.isChecked()) {
                        fridayState = "1";
                    } else {
                        fridayState = "0";
                    }
                    if (saturdayBox.isChecked()) {
                        saturdayState = "1";
                    } else {
                        saturdayState = "0";
                    }
                    // EStatus follows the chosen radio, as saveEvent does for the database.
                    if (activeRadio.isChecked()) {
                        eventStatus = "1";
                    } else if (deactiveRadio.isChecked()) {
                        eventStatus = "0";
                    }
                    // Example: event 12, active, home 3, 7:45, with only Sunday checked, gives
                    // EventId=12&EStatus=1&Homeid=3&EHour=7&EMins=45&D1=1&DS1=1&D2=2&DS2=0, and so
                    // on through D7. ED1..ED7 are then taken from the hidden day views.
                    updateUrl = baseUrl + "/Home/AndroidHandlers/UpdateEventDetail.ashx?EventId=" + eventId + "&EStatus=" + eventStatus +
                            "&Homeid=" + homeId + "&EHour=" + hourText.getText().toString() + "&EMins=" + minuteText.getText().toString() +
                            "&D1=1&DS1=" + sundayState + "&D2=2&DS2=" + mondayState + "&D3=3&DS3=" + tuesdayState + "&D4=4&DS4=" +
                            wednesdayState + "&D5=5&DS5=" + thursdayState + "&D6=6&DS6=" + fridayState + "&D7=7&DS7=" + saturdayState +
                            "&ED1=" + sundayText.getText().toString() + "&ED2=" + mondayText.getText().toString() + "&ED3=" +
                            tuesdayText.getText().toString() + "&ED4=" + wednesdayText.getText().toString() + "&ED5=" +
                            thursdayText.getText().toString() + "&ED6=" + fridayText.getText().toString() + "&ED7=" + saturdayText.getText().toString();
                    // The local database is written only after this task finishes, in
                    // onPostExecute.
                    new UpdateEventTask().execute();
                } else {
                    Toast.makeText(EventDetailActivity.this, "No Internet Connection Found!!! Sync Failed", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * The up arrow closes the screen; every item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return true;
    }
}
