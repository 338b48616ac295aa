/*
 * Downloads the current home's IR images and then its favourite channel icons into app-private
 * files, one image per AsyncTask. onCreate reads the current home from the database, loads both
 * row lists, and starts whichever loop has rows first. The IR loop hands over to the channel loop
 * when it ends, and whichever loop runs last finishes the activity. Index and name fields pass
 * state between tasks, each started from the previous one's onPostExecute.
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

public class SyncAllImages extends Activity {
    ProgressDialog progressDialog;
    /**
     * Created at field initialisation with the activity as context; used only in onCreate to load
     * the home and both row lists.
     */
    DbHelper database = new DbHelper(this);
    /**
     * IR rows for the current home; column 0 is the image file name.
     */
    String[][] irRows;
    /**
     * Favourite channel rows; column 1 is the icon file name.
     */
    String[][] channelRows;
    int downloadStatus;
    /**
     * Writes a PNG private file, replacing any existing one. A null bitmap (a failed download)
     * writes nothing and keeps the file stored before.
     */
    public void saveImage(Context context, Bitmap bitmap, String imagePath) {
        FileOutputStream fos;
        if (bitmap == null)
            return;
        try {
            fos = context.openFileOutput(imagePath, MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        }
        catch (Exception e) {
            Log.d("saveImage", "Exception 2, Something went wrong!");
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homedetail);
        // The current home is a colon-separated string whose first part is the home id; "12:7"
        // gives homeId "12". That id must parse as an int below.
        String currentHome[] = database.getCurrentHome().split(":");
        homeId = currentHome[0];
        String userId = currentHome[1];
        irRows = database.getIrImageNames(homeId);
        if(irRows!=null) {
            irIndex = 0;
            irImageName = irRows[irIndex][0];
            irIndex++;
            new DownloadIrImage().execute(System.getProperty("server.url", "https://homeserver.example") + "/admin/IRImage/" + irImageName);
        }
        // Loaded even when the IR loop has just started, because that loop reads channelRows in
        // its last onPostExecute, which runs only after onCreate returns.
        channelRows = database.getFavChannelsByHome(Integer.parseInt(homeId));
        // The channel icon loop starts here only without IR images; else the IR loop starts it.
        if(irRows==null && channelRows!=null) {
            channelIndex = 0;
            channelIconName = channelRows[channelIndex][1];
            channelIndex++;
            new DownloadChannelIcon().execute(System.getProperty("server.url", "https://homeserver.example") + "/admin/ChannelIcons/" + channelIconName);
        }
        // With neither list there is nothing to download, and the activity closes at once.
        if(irRows==null && channelRows==null) {
            finish();
        }
    }

    private class DownloadIrImage extends AsyncTask<String, Void, Bitmap> {
        /**
         * This field hides the activity's progressDialog, so each IR task shows and dismisses its
         * own dialog, and the activity field is used only by channel tasks.
         */
        ProgressDialog progressDialog;
        private String tag = "DownloadImage";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SyncAllImages.this);
            progressDialog.setMessage("Syncing Images...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @Override
        protected Bitmap doInBackground(String... params) {
            return downloadBitmap(params[0]);
        }
        @Override
        protected void onPostExecute(Bitmap result) {
            if(progressDialog.isShowing())
                progressDialog.dismiss();
            if(irRows!=null) {
                // After the last IR image the channel icon loop starts, which closes the activity;
                // without channel icons the IR loop closes it.
                if(irIndex<=irRows.length-1) {
                    irImageName = irRows[irIndex][0];
                    irIndex++;
                    new DownloadIrImage().execute(System.getProperty("server.url", "https://homeserver.example") + "/admin/IRImage/" + irImageName);
                }
                else if(channelRows!=null) {
                    channelIndex = 0;
                    channelIconName = channelRows[channelIndex][1];
                    channelIndex++;
                    new DownloadChannelIcon().execute(System.getProperty("server.url", "https://homeserver.example") + "/admin/ChannelIcons/" + channelIconName);
                }
                else {
                    finish();
                }
            }
        }
        // Downloads the Bitmap, saves it to internal storage and returns it
        private Bitmap downloadBitmap(String url) {
            Bitmap bitmap = null;
            try {
                URL imageUrl = new URL(url);
                InputStream input = imageUrl.openStream();
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
            } catch (Exception e) {
                Log.d(tag, "Exception 1, Something went wrong!");
                e.printStackTrace();
            }
            // irImageName still names this task's image, since the next name is set only after
            // this task ends; a null bitmap from a failed download saves nothing.
            saveImage(getApplicationContext(), bitmap, irImageName);
            downloadStatus = 0;
            return bitmap;
        }
    }
    private class DownloadChannelIcon extends AsyncTask<String, Void, Bitmap> {
        private String tag = "DownloadImage";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SyncAllImages.this);
            progressDialog.setMessage("Syncing Images...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @Override
        protected Bitmap doInBackground(String... params) {
            return downloadBitmap(params[0]);
        }
        @Override
        protected void onPostExecute(Bitmap result) {
            if(progressDialog.isShowing())
                progressDialog.dismiss();
            if(channelRows!=null) {
                // channelIndex points at the next row. With two rows, row 0 comes from the
                // starter, row 1 from here (index becomes 2), then 2 <= 1 fails and the activity
                // finishes.
                if(channelIndex<=channelRows.length-1) {
                    channelIconName = channelRows[channelIndex][1];
                    channelIndex++;
                    new DownloadChannelIcon().execute(System.getProperty("server.url", "https://homeserver.example") + "/admin/ChannelIcons/" + channelIconName);
                }
                else {
                    finish();
                }
            }
            else {
                finish();
            }
        }
        // Downloads the Bitmap, saves it to internal storage and returns it
        private Bitmap downloadBitmap(String url) {
            Bitmap bitmap = null;
            try {
                URL imageUrl = new URL(url);
                InputStream input = imageUrl.openStream();
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
            } catch (Exception e) {
                Log.d(tag, "Exception 1, Something went wrong!");
                e.printStackTrace();
            }
            saveImage(getApplicationContext(), bitmap, channelIconName);
            downloadStatus = 0;
            return bitmap;
        }
    }

    /**
     * Next row for each loop; each starter reads row 0 and sets its index to 1 before executing.
     */
    int irIndex = 0;
    int channelIndex = 0;
    String irImageName;
    String channelIconName;
    String homeId;
}
