/*
 * Screen for viewing and replacing the Wi-Fi SSID stored for the current home. onCreate takes the
 * home id from DbHelper.getCurrentHome and shows the first stored SSID in an editable field. The
 * button deletes that home's SSID rows and inserts the entered text. Touches that no view consumes
 * hide the soft keyboard.
 */
package com.example.ruksarzsmicrotech.foxdomoticshd;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amitekhd.R;

public class UpdateSSID extends AppCompatActivity {
    Button addSsidButton;
    String ssid, homeId, newSsid;
    TextView ssidText;
    /**
     * Rows returned by getSsidsByHome; only column 0 of the first row is shown.
     */
    String[][] ssidRows = null;

    @Override
    public void onBackPressed() {


        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addssid);
        // Final so that the button listener can use the same helper.
        final DbHelper dbHelper = new DbHelper(this);

        // setDisplayOptions leaves only DISPLAY_SHOW_CUSTOM set, so the text view becomes the
        // title. The two later calls turn home and up navigation back on.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#242624")));

        TextView textView = new TextView(this);
        textView.setTextSize(20);
        textView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setText("MANAGE SSID");
        textView.setTextColor(Color.parseColor("#eaeaea"));

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        getSupportActionBar().setCustomView(textView);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ssidText = findViewById(R.id.txtssid);
        addSsidButton = findViewById(R.id.btnaddssid);
        String homeData = dbHelper.getCurrentHome();
        // The current home is stored as "homeId:…". A non-numeric first token makes parseInt
        // throw NumberFormatException.
        String[] tokens = homeData.split(":");
        homeId = tokens[0];
        ssidRows = dbHelper.getSsidsByHome(Integer.parseInt(homeId));
        // With no rows, ssid stays null and the field keeps the text from the layout.
        if (ssidRows != null) {
            ssid = ssidRows[0][0];
            }
                if(ssid!=null){
                    ssidText.setText(ssid);
                }
        addSsidButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The field's text is taken as is, so an empty field is stored as an empty
                        // SSID.
                        newSsid = ssidText.getText().toString();
                    if(newSsid!=null)
                    {
                        // replace the stored SSID of this home
                        dbHelper.deleteSsidsByHome((Integer.parseInt(homeId)));

                        // The delete and the insert are separate calls with no transaction. homeId
                        // is parsed again on every click.
                        dbHelper.insertSsid(newSsid, Integer.parseInt(homeId));
                        Toast.makeText(UpdateSSID.this, "SSID Updated Sucessfully", Toast.LENGTH_LONG)
                                .show();
                    }
                    }
                }
        );
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        View focusedView = getCurrentFocus();
        if (focusedView != null) {
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
        return true;

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return true;
    }
}
