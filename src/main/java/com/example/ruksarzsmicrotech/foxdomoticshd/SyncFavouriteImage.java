/*
 * Screen that syncs favourite channel icons for a chosen country. When online, onCreate fetches
 * the country list and parseCountryList fills the spinner. The sync button runs
 * FavChannelListTask, which replaces the stored favourite image types in the database. It then
 * starts a chain of ImageDownloadTask runs, one icon at a time: each saves its bitmap to a private
 * file named after the icon and starts the next. The chain shares the channelRows, rowIndex,
 * imageName and progressDialog fields, all written on the UI thread between tasks.
 */
package com.example.ruksarzsmicrotech.foxdomoticshd;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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

public class SyncFavouriteImage extends AppCompatActivity {
    DbHelper dbHelper;
    /**
     * countryRows holds one [name, id] pair per country. channelRows is reloaded from DbHelper
     * after each sync, and its column 2 holds the icon file name.
     */
    String[][] countryRows, channelRows;
    Button syncButton;
    /**
     * imageName names the icon currently downloading. The UI thread sets it before each execute,
     * and downloadBitmap reads it on the background thread as the name of the saved file.
     */
    String imageName, countryName;
    String countryUrl, favChannelUrl, baseUrl;
    Spinner countrySpinner;
    ProgressDialog progressDialog;
    /**
     * rowIndex is the channelRows index of the next icon to fetch. It is reset to 0 when a sync's
     * data arrives.
     */
    int rowIndex = 0, downloadCount;
    public SyncFavouriteImage() {
        // Set here, before onCreate, so every URL built later in the activity starts from the
        // "server.url" property or its default.
        baseUrl = System.getProperty("server.url", "https://portal.example");
        dbHelper = new DbHelper(SyncFavouriteImage.this);
    }
    /**
     * Called from onPostExecute, so it runs on the UI thread and may set the spinner adapter. On a
     * null or empty response, or invalid JSON, it returns null and no adapter is set. In that case
     * the spinner has no selected item, which the sync button checks for.
     */
    private ArrayList<HashMap<String, String>> parseCountryList(String response) {
        if (response != null && response != "") {
            try {
                ArrayList<HashMap<String, String>> itemDetails = new ArrayList<HashMap<String, String>>();
                JSONObject jsonObj = new JSONObject(response);
                JSONArray items = jsonObj.getJSONArray("Table");
                String countryId;
                final ArrayList<String> spinnerArray = new ArrayList<String>();
                spinnerArray.add("Select Country");

                // Example: a "Table" of 2 countries gives a 2x2 countryRows and a 3-entry spinner.
                // Country i appears at spinner position i+1, behind the "Select Country" entry.
                countryRows = new String[items.length()][2];
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    String name = item.getString("Country_Name");
                    countryId = item.getString("Co_Id");
                    countryRows[i][0] = item.getString("Country_Name");
                    countryRows[i][1] = item.getString("Co_Id");
                    spinnerArray.add(name);
                }
                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                        this, R.layout.hotspotspinner, spinnerArray);
                countrySpinner.setAdapter(spinnerArrayAdapter);
                // The list stays empty; the caller ignores the return value.
                return itemDetails;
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
     * Runs on the background thread, called from doInBackground. All stored favourite image types
     * are deleted before parsing, in a transaction that a JSON error rolls back, so the table then
     * keeps its rows.
     */
    private ArrayList<HashMap<String, String>> parseChannelList(String response) {
        // A null response returns before the transaction begins, so the stored rows stay
        // untouched.
        if (response != null) {
            DbHelper dbHelper = new DbHelper(this);
            dbHelper.getWritableDatabase().beginTransaction();
            try {
                dbHelper.deleteAllFavImageTypes();
                ArrayList<HashMap<String, String>> itemDetails = new ArrayList<HashMap<String, String>>();
                JSONObject jsonObj = new JSONObject(response);
                JSONArray items = jsonObj.getJSONArray("Table");
                String id, iconName, iconImage;
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    // Each item must have "ChIcon_Id", "Ch_Name" and "Ch_Icon". A missing key
                    // throws JSONException, which ends the loop with rows inserted so far.
                    id = item.getString("ChIcon_Id");
                    iconName = item.getString("Ch_Name");
                    iconImage = item.getString("Ch_Icon");
                    dbHelper.insertFavImageType(id, iconName, iconImage);
                }
                // Marked successful only after every item is inserted. The endTransaction in
                // finally then commits; on any exception it rolls back.
                dbHelper.getWritableDatabase().setTransactionSuccessful();
                return itemDetails;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            } finally {
                dbHelper.getWritableDatabase().endTransaction();
            }
        } else {
            Log.e("ServiceHandler", "No data received from HTTP Request");
            return null;
        }
    }
    /**
     * Any exception from the request becomes a null result, which parseCountryList logs and turns
     * into no spinner entries.
     */
    private class CountryListTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(Void... params) {
            ServiceHandler sh = new ServiceHandler();
            String jsonStr = null;
            try {
                jsonStr = sh.makeServiceCall(countryUrl, 1);
            } catch (Exception e) {
                return null;
            }
            Log.d("Response: ", "> " + jsonStr);
            return jsonStr;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            parseCountryList(result);
        }
    }
    /**
     * Shows a non-cancelable progress dialog while the favourite list is fetched and stored.
     * Unlike CountryListTask, this task does not catch exceptions from makeServiceCall.
     */
    private class FavChannelListTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SyncFavouriteImage.this);
            progressDialog.setMessage("Syncing Data...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @Override
        protected Void doInBackground(Void... params) {
            ServiceHandler sh = new ServiceHandler();
            String jsonStr = sh.makeServiceCall(favChannelUrl, 1);
            Log.d("Response: ", "> " + jsonStr);
            parseChannelList(jsonStr);
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            // Reset so that each sync starts from the first stored row, even after an earlier
            // sync.
            rowIndex = 0;
            channelRows = dbHelper.getFavImageTypes();
            if (channelRows != null) {
                // start downloading the stored icons one after another
                imageName = channelRows[rowIndex][2];
                // rowIndex now points at the row the next ImageDownloadTask will fetch.
                rowIndex += 1;
                new ImageDownloadTask().execute(baseUrl + "/admin/ChannelIcons/" + imageName);
            }
        }
    }
    /**
     * Writes the bitmap as a PNG into an app-private file, replacing any file with the same name.
     * PNG is lossless, so the quality value 100 has no effect. A null bitmap from a failed
     * download writes nothing and keeps the file stored before.
     */
    public void saveBitmap(Context context, Bitmap bitmap, String name){
        FileOutputStream fos = null;
        if (bitmap == null)
            return;
        try {
            fos = context.openFileOutput(name, Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (Exception e) {
            Log.d("saveImage", "Exception 2, Something went wrong!");
            e.printStackTrace();
        }
    }
    /**
     * One instance is created per icon, and each instance starts the next one from onPostExecute.
     * Downloads therefore never overlap, and each one shows and dismisses its own progress dialog.
     */
    private class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
        private String LOG_TAG = "DownloadImage";
        @Override
        protected Bitmap doInBackground(String... params) {
            // params[0] is the full icon URL built by the code that started this task.
            return downloadBitmap(params[0]);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SyncFavouriteImage.this);
            progressDialog.setMessage("Syncing Images...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @Override
        protected void onPostExecute(Bitmap result) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (channelRows != null) {
                // continue with the next icon, if any
                if (rowIndex <= (channelRows.length - 1)) {
                    imageName = channelRows[rowIndex][2];
                    rowIndex += 1;
                    new ImageDownloadTask().execute(baseUrl +"/admin/ChannelIcons/" + imageName);
                }
            }
        }
        /**
         * Runs on the background thread. The bitmap is saved here, before onPostExecute changes
         * imageName for the next icon. A failed open or decode leaves bmp null, which saveBitmap
         * ignores.
         */
        private Bitmap downloadBitmap(String url) {
            Bitmap bmp = null;
            try {
                URL imageUrl = new URL(url);
                InputStream is = imageUrl.openStream();
                bmp = BitmapFactory.decodeStream(is);
                is.close();
            } catch (Exception e) {
                Log.d(LOG_TAG, "Exception 1, Something went wrong!");
                e.printStackTrace();
            }
            saveBitmap(getApplicationContext(), bmp, imageName);
            downloadCount = 0;
            return bmp;
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up/Home closes this screen. Every other item also reports that it was handled, without
        // any action.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return true;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.syncfavchannel);
        String homeData = dbHelper.getCurrentHome();
        // The current home is stored as "homeId:userId". A value with no ':' throws here when
        // tokens[1] is read.
        String[] tokens = homeData.split(":");
        String homeId = tokens[0];
        String userId=tokens[1];

        // setDisplayOptions replaces all display flags with DISPLAY_SHOW_CUSTOM, which shows the
        // text view as the title. The two calls after it turn home and up navigation back on.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#242624")));
        TextView textView = new TextView(this);
        textView.setTextSize(20);
        textView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setText("Sync Fav Images");
        textView.setTextColor(Color.parseColor("#eaeaea"));
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(textView);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        countrySpinner = findViewById(R.id.spncountry);
        syncButton = findViewById(R.id.btnrgbadd);
        NetworkChecker networkChecker = new NetworkChecker(this.getApplicationContext());
        Boolean isOnline = false;
        // Any exception while checking connectivity is treated as offline.
        try {
            isOnline = networkChecker.isOnline();
        } catch (Exception e) {
            isOnline = false;
        }
        // Offline, no country list is requested, so the spinner stays empty and the sync button
        // returns at once.
        if (isOnline) {
            countryUrl = baseUrl + "/Home/AndroidHandler2.0/GetCountryList.ashx";
            new CountryListTask().execute();
        } else {
            Toast.makeText(this, "No Internet Connection Found!!!", Toast.LENGTH_LONG)
                    .show();
        }
        syncButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // no country list was loaded (offline or a failed fetch): nothing to sync
                        if (countrySpinner.getSelectedItem() == null)
                            return;
                        countryName = countrySpinner.getSelectedItem().toString();
                        // Only spaces are encoded. Example: "United States" gives
                        // "...GetFavChannelListt.ashx?CountryName=United%20States". The "Select
                        // Country" entry is sent the same way if it is selected.
                        favChannelUrl = baseUrl + "/Home/AndroidHandler2.0/GetFavChannelListt.ashx?CountryName=" + countryName.replace(" ", "%20");
                        new FavChannelListTask().execute();
                    }
                }
        );
    }
}
