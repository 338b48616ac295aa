/*
 * Screen that syncs IR images as soon as it opens, then closes itself. IrTypeListTask fetches the
 * IR image types, and parseIrTypeList replaces the stored rows. A chain of IrImageDownloadTask
 * runs then fetches each stored image in turn and saves it to a private file named after the
 * image. The tasks share the irRows, rowIndex, imageName and progressDialog fields, set on the UI
 * thread between tasks.
 */
package com.example.ruksarzsmicrotech.foxdomoticshd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.amitekhd.R;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncIRImage extends Activity {
    String irTypeUrl, baseUrl,imageName;
    DbHelper dbHelper;
    ProgressDialog progressDialog;
    /**
     * rowIndex is the irRows index of the next image to fetch.
     */
    int rowIndex = 0, downloadIndex;
    /**
     * Runs on the background thread. Stored rows are deleted before parsing, with no transaction
     * around the deletes and inserts. A null response keeps the old rows. Invalid JSON, or an item
     * missing "IrImage_Id", "IRName" or "Image_Name", leaves only the rows inserted before the
     * error.
     */
    private ArrayList<HashMap<String, String>> parseIrTypeList(String response) {
        if (response != null) {
            try {
                DbHelper dbHelper = new DbHelper(this);
                dbHelper.deleteAllIrImageTypes();
                ArrayList<HashMap<String, String>> itemDetails = new ArrayList<HashMap<String, String>>();
                JSONObject jsonObj = new JSONObject(response);
                JSONArray items = jsonObj.getJSONArray("Table");
                String id,irName,image;
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                     id = item.getString("IrImage_Id");
                     irName = item.getString("IRName");
                     image = item.getString("Image_Name");
                    dbHelper.insertIrImageType( id,irName, image);
                }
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
     * Shows a non-cancelable dialog during the fetch. Exceptions from makeServiceCall are not
     * caught here.
     */
    private class IrTypeListTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SyncIRImage.this);
            progressDialog.setMessage("Syncing Data...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @Override
        protected Void doInBackground(Void... params) {
            ServiceHandler sh = new ServiceHandler();
            String jsonStr = sh.makeServiceCall(irTypeUrl, 1);
            Log.d("Response: ", "> " + jsonStr);
            parseIrTypeList(jsonStr);
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing())
                progressDialog.dismiss();
           // When getIrImageTypes returns null, no download starts and the activity stays open,
           // because only IrImageDownloadTask calls finish.
           rowIndex = 0;
            irRows = dbHelper.getIrImageTypes();
            if (irRows != null) {
                // start downloading the stored images one after another
                imageName = irRows[rowIndex][2];
                rowIndex += 1;
                new IrImageDownloadTask().execute(baseUrl + "/admin/IRImage/" + imageName);

            }
        }
    }
    private class IrImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
        private String LOG_TAG = "DownloadImage";
        @Override
        protected Bitmap doInBackground(String... params) {
            return downloadBitmap(params[0]);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SyncIRImage.this);
            progressDialog.setMessage("Syncing Images...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @Override
        protected void onPostExecute(Bitmap result) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (irRows != null) {
                // Example with 2 rows: row 0 is fetched with rowIndex 1, then row 1 with rowIndex
                // 2. Since 2 > length - 1 = 1, the next onPostExecute reaches finish.
                if (rowIndex <= (irRows.length - 1)) {
                    imageName = irRows[rowIndex][2];
                    rowIndex += 1;
                    new IrImageDownloadTask().execute(baseUrl +"/admin/IRImage/" + imageName);
                    return;
                }
            }
            // all images are synced
            finish();
        }
        private Bitmap downloadBitmap(String url) {
            //the downloading should be off the ui thread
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
            // Reads imageName, which the UI thread does not change until this task's
            // onPostExecute, so the file gets the name of the image that was fetched.
            saveBitmap(getApplicationContext(), bmp, imageName);
            downloadIndex = 0;
            return bmp;
        }
    }
    String[][] irRows;
    /**
     * Overwrites any app-private file with the same name. A null bitmap from a failed download
     * throws inside the try and is only logged.
     */
    public void saveBitmap(Context context, Bitmap bitmap, String name) {
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(name, Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (Exception e) {
            Log.d("saveImage", "Exception 2, Something went wrong!");
            e.printStackTrace();
        }
    }
    public SyncIRImage() {
        dbHelper=new DbHelper(this);
    // Every IR request and image URL starts from the "server.url" property or its default.
    baseUrl = System.getProperty("server.url", "https://portal.example");
}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homedetail);
        irTypeUrl = baseUrl + "/Home/AndroidHandler2.0/GetIRImageType.ashx";
        new IrTypeListTask().execute();
    }
}
