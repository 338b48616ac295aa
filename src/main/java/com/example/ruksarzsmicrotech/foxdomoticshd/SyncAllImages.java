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

/**
 * Downloads the IR images and favourite channel icons of the current home into internal storage.
 */
public class SyncAllImages extends Activity {
    ProgressDialog progressDialog;
    DbHelper database = new DbHelper(this);
    String[][] irRows;
    String[][] channelRows;
    int downloadStatus;
    /**
     * Writes a PNG private file, replacing any existing one. A null bitmap (a failed download)
     * writes nothing and keeps the file stored before.
     */
    public void saveImage(Context context, Bitmap b, String imagePath) {
        FileOutputStream fos;
        if (b == null)
            return;
        try {
            fos = context.openFileOutput(imagePath, MODE_PRIVATE);
            b.compress(Bitmap.CompressFormat.PNG, 100, fos);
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
        // The current home is split on ':' and the first part is the id, which must parse as an
        // int below. A value without ':' makes the [1] read throw.
        String currHomeData[] = database.getCurrentHome().split(":");
        channelId = currHomeData[0];
        String channelName = currHomeData[1];
        irRows = database.getIrImageNames(channelId);
        if(irRows!=null) {
            currentIndex = 0;
            // IR rows give the image name in column 0.
            irImageName = irRows[currentIndex][0];
            currentIndex++;
            new DownloadIrImage().execute(System.getProperty("server.url", "https://homeserver.example") + "/admin/IRImage/" + irImageName);
        }
        channelRows = database.getFavChannelsByHome(Integer.parseInt(channelId));
        // The channel icon loop starts here only without IR images; else the IR loop starts it.
        if(irRows==null && channelRows!=null) {
            channelIndex = 0;
            // Channel rows give the icon name in column 1.
            channelIconName = channelRows[channelIndex][1];
            channelIndex++;
            new DownloadChannelIcon().execute(System.getProperty("server.url", "https://homeserver.example") + "/admin/ChannelIcons/" + channelIconName);
        }
        if(irRows==null && channelRows==null) {
            finish();
        }
    }

    private class DownloadIrImage extends AsyncTask<String, Void, Bitmap> {
        /**
         * This field hides the activity's progressDialog, so the IR dialog is tracked apart from
         * the channel icon dialog.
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
                if(currentIndex<=irRows.length-1) {
                    irImageName = irRows[currentIndex][0];
                    currentIndex++;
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
            Bitmap b = null;
            try {
                URL u = new URL(url);
                InputStream iS = u.openStream();
                b = BitmapFactory.decodeStream(iS);
                iS.close();
            } catch (Exception e) {
                Log.d(tag, "Exception 1, Something went wrong!");
                e.printStackTrace();
            }
            // Saved under irImageName, which is reassigned only in onPostExecute after this save.
            saveImage(getApplicationContext(), b, irImageName);
            downloadStatus = 0;
            return b;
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
                // Walks the remaining rows, one download per task, then finishes the activity.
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
            Bitmap b = null;
            try {
                URL u = new URL(url);
                InputStream iS = u.openStream();
                b = BitmapFactory.decodeStream(iS);
                iS.close();
            } catch (Exception e) {
                Log.d(tag, "Exception 1, Something went wrong!");
                e.printStackTrace();
            }
            // Saved under channelIconName, set just before this task was started.
            saveImage(getApplicationContext(), b, channelIconName);
            downloadStatus = 0;
            return b;
        }
    }

    int currentIndex = 0;
    int channelIndex = 0;
    String irImageName;
    String channelIconName;
    String channelId;
}
