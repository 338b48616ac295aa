/*
 * Syncs room, scene and event types from the server into the local database and downloads each
 * type's image into app-private files, as one chain of AsyncTasks run one after another. Each
 * Fetch task calls a handler URL in the background and replaces the matching table through its
 * parse method. On the UI thread it then reads the rows back and starts the first Download task
 * for that kind. Each Download task saves one image under the name in column 2 of its row, then
 * starts either the next row's download or the next Fetch task; the event loop ends by finishing
 * the activity. The shared currentIndex, image-name fields and progressDialog pass state between
 * tasks, which works because each task is started from the previous one's onPostExecute.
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

public class SynRoomImage extends Activity {

    /**
     * Holds the dialog of the task now running; each task's onPreExecute replaces it and its
     * onPostExecute dismisses it, which relies on tasks never overlapping.
     */
    ProgressDialog progressDialog;
    /**
     * Created at field initialisation with the activity as context; the onPostExecute methods read
     * the tables back through it after the parse methods have written them through their own
     * helper.
     */
    DbHelper database = new DbHelper(this);
    /**
     * Room type rows read back after the fetch; column 2 of each row is the image file name, used
     * both at the end of the download URL and as the saved file name.
     */
    String[][] roomRows;
    /**
     * Name of the room image being downloaded; set on the UI thread just before each
     * DownloadRoomImage is executed, and read by its background downloadBitmap to name the saved
     * file.
     */
    String roomImageName;
    int downloadStatus;
    /**
     * Server root from the server.url system property, falling back to the given default; every
     * handler and image URL below is built on it.
     */
    String baseUrl = System.getProperty("server.url", "https://homeserver.example");
    String roomImageUrl;


    /**
     * Replaces the stored room types with the rows of the response's "Table" array. Existing rows
     * are deleted before the JSON is parsed, in a transaction that a malformed response rolls
     * back, so the table then keeps its rows. Returns null on a JSON error and only logs on null
     * input.
     */
    private ArrayList<HashMap<String, String>> parseRoomTypes(String jsonStr) {
        String roomTypeId, roomTypeName, roomTypeImage;
        ArrayList<HashMap<String, String>> typeList = null;
        if (jsonStr != null) {
            DbHelper db = new DbHelper(this);
            db.getWritableDatabase().beginTransaction();
            try {
                db.deleteAllRoomTypes();
                typeList = new ArrayList<HashMap<String, String>>();
                JSONObject jsonObj = new JSONObject(jsonStr);
                JSONArray table = jsonObj.getJSONArray("Table");
                for (int i = 0; i < table.length(); i++) {
                    JSONObject row = table.getJSONObject(i);
                    roomTypeId = row.getString("RT_Id");
                    roomTypeName = row.getString("RoomType_Name");
                    roomTypeImage = row.getString("RoomTypeImage");
                    db.insertRoomType(roomTypeId, roomTypeName, roomTypeImage);
                }
                db.getWritableDatabase().setTransactionSuccessful();
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            } finally {
                db.getWritableDatabase().endTransaction();
            }
        } else {
            Log.e("ServiceHandler", "No data received from HTTP Request");
        }
        return typeList;
    }


    /**
     * Same flow as parseRoomTypes, for event types: deletes the stored rows, inserts one per Table
     * entry from ET_Id, EventType_Name and EventTypeImage, and commits only if every entry parses.
     */
    private ArrayList<HashMap<String, String>> parseEventTypes(String jsonStr) {
        String eventTypeId, eventTypeName, eventTypeImage;
        ArrayList<HashMap<String, String>> typeList = null;
        if (jsonStr != null) {
            DbHelper db = new DbHelper(this);
            // The delete and all inserts share this transaction; endTransaction in finally rolls
            // them back unless setTransactionSuccessful was reached, so a JSONException on any
            // entry leaves the old event types in place.
            db.getWritableDatabase().beginTransaction();
            try {
                db.deleteAllEventTypes();
                typeList = new ArrayList<HashMap<String, String>>();
                JSONObject jsonObj = new JSONObject(jsonStr);
                JSONArray table = jsonObj.getJSONArray("Table");
                for (int i = 0; i < table.length(); i++) {
                    JSONObject row = table.getJSONObject(i);
                    eventTypeId = row.getString("ET_Id");
                    eventTypeName = row.getString("EventType_Name");
                    eventTypeImage = row.getString("EventTypeImage");
                    db.insertEventType(eventTypeId, eventTypeName, eventTypeImage);
                }
                db.getWritableDatabase().setTransactionSuccessful();
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            } finally {
                db.getWritableDatabase().endTransaction();
            }
        } else {
            Log.e("ServiceHandler", "No data received from HTTP Request");
        }
        return typeList;
    }

    /**
     * Scene-type counterpart of parseRoomTypes, reading ST_Id, SceneType_Name and SceneTypeImage
     * from each Table entry; a malformed response returns null and the rollback keeps the old
     * scene types.
     */
    private ArrayList<HashMap<String, String>> parseSceneTypes(String jsonStr) {
        String sceneTypeId, sceneTypeName, sceneTypeImage;
        ArrayList<HashMap<String, String>> typeList = null;
        if (jsonStr != null) {
            DbHelper db = new DbHelper(this);
            db.getWritableDatabase().beginTransaction();
            try {
                db.deleteAllSceneTypes();
                typeList = new ArrayList<HashMap<String, String>>();
                JSONObject jsonObj = new JSONObject(jsonStr);
                JSONArray table = jsonObj.getJSONArray("Table");
                for (int i = 0; i < table.length(); i++) {
                    JSONObject row = table.getJSONObject(i);
                    sceneTypeId = row.getString("ST_Id");
                    sceneTypeName = row.getString("SceneType_Name");
                    sceneTypeImage = row.getString("SceneTypeImage");
                    db.insertSceneType(sceneTypeId, sceneTypeName, sceneTypeImage);
                }
                db.getWritableDatabase().setTransactionSuccessful();
            } catch (JSONException e) {
                e.printStackTrace();
                // The finally block still runs after this return and ends the transaction without
                // success, so the earlier delete is undone.
                return null;
            } finally {
                db.getWritableDatabase().endTransaction();
            }
        } else {
            Log.e("ServiceHandler", "No data received from HTTP Request");
        }
        return typeList;
    }


    /**
     * Writes the bitmap as PNG to a private file named imagePath, replacing any file of that name.
     * The quality value has no effect because PNG is lossless. A null bitmap (a failed download)
     * writes nothing and keeps the file stored before.
     */
    public void saveImage(Context context, Bitmap bitmap, String imagePath) {
        FileOutputStream fos;
        if (bitmap == null)
            return;
        try {
            fos = context.openFileOutput(imagePath, Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (Exception e) {
            Log.d("saveImage", "Exception 2, Something went wrong!");
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homedetail);
        // All three handler URLs are built here from baseUrl; only the room one is used at once,
        // the other two when the chain reaches the scene and event fetches.
        roomImageUrl = baseUrl + "/Home/AndroidHandler2.0/GetRoomImage.ashx";
        sceneTypeUrl = baseUrl + "/Home/AndroidHandler2.0/GetSceneType.ashx";
        eventTypeUrl = baseUrl + "/Home/AndroidHandler2.0/GetEventType.ashx";
        // Sync chain: room types -> room images -> scene types -> scene images -> event types -> event images
        new FetchRoomTypes().execute();
    }

    /**
     * First link of the chain: shows a non-cancelable dialog, fetches and stores room types off
     * the UI thread, then starts the room image loop from the stored rows.
     */
    private class FetchRoomTypes extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SynRoomImage.this);
            progressDialog.setMessage("Syncing Data...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            ServiceHandler sh = new ServiceHandler();
            String jsonStr = sh.makeServiceCall(roomImageUrl, 1);
            Log.d("Response: ", "> " + jsonStr);
            // The parsed list is discarded; onPostExecute reads the rows back from the database,
            // so after a null or malformed response it downloads images for the rows kept from the
            // previous sync.
            parseRoomTypes(jsonStr);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            // currentIndex is shared by all three download loops, so each fetch resets it; it
            // always points at the next row to download. With three room rows, row 0 starts here
            // (index becomes 1), rows 1 and 2 follow from DownloadRoomImage (index 2, then 3), and
            // 3 <= 2 fails, so scene types are fetched.
            currentIndex = 0;
            // A null result skips the room images and goes straight to the scene fetch.
            roomRows = database.getRoomTypes();
            if (roomRows != null) {
                roomImageName = roomRows[currentIndex][2];
                currentIndex++;
                new DownloadRoomImage().execute(baseUrl + "/Home/RoomImageBig/" + roomImageName);
            } else {
                new FetchSceneTypes().execute();
            }

        }
    }

    /**
     * Second link: same steps as FetchRoomTypes for scene types, started after the last room image
     * or when there are no room rows; its loop downloads from /Home/SceneNewImage/.
     */
    private class FetchSceneTypes extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SynRoomImage.this);
            progressDialog.setMessage("Syncing Data...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            ServiceHandler sh = new ServiceHandler();
            String jsonStr = sh.makeServiceCall(sceneTypeUrl, 1);
            Log.d("Response: ", "> " + jsonStr);
            parseSceneTypes(jsonStr);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            currentIndex = 0;
            sceneRows = database.getSceneTypes();
            if (sceneRows != null) {
                sceneImageName = sceneRows[currentIndex][2];
                currentIndex++;
                new DownloadSceneImage().execute(baseUrl + "/Home/SceneNewImage/" + sceneImageName);
            } else {
                new FetchEventTypes().execute();
            }
        }
    }

    /**
     * Last fetch: stores event types, then runs the event image loop, or finishes the activity
     * directly when getEventTypes returns null.
     */
    private class FetchEventTypes extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SynRoomImage.this);
            progressDialog.setMessage("Syncing Data...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            ServiceHandler sh = new ServiceHandler();
            String jsonStr = sh.makeServiceCall(eventTypeUrl, 1);
            Log.d("Response: ", "> " + jsonStr);
            parseEventTypes(jsonStr);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            currentIndex = 0;
            eventRows = database.getEventTypes();
            if (eventRows != null) {
                eventImageName = eventRows[currentIndex][2];
                currentIndex++;
                new DownloadEventImage().execute(baseUrl + "/Home/EventImage/" + eventImageName);
            } else {
                finish();
            }
        }
    }

    /**
     * Downloads one scene image per task and chains the next; the Bitmap result is not checked, so
     * a failed download still moves on to the next row.
     */
    private class DownloadSceneImage extends AsyncTask<String, Void, Bitmap> {

        private String tag = "DownloadImage";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SynRoomImage.this);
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
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            // Both else branches hand over to the event fetch, whether the rows ran out or
            // sceneRows is null, so the chain always continues past the scene loop.
            if (sceneRows != null) {
                if (currentIndex <= sceneRows.length - 1) {
                    sceneImageName = sceneRows[currentIndex][2];
                    currentIndex++;
                    new DownloadSceneImage().execute(baseUrl + "/Home/SceneNewImage/" + sceneImageName);
                } else {
                    new FetchEventTypes().execute();
                }
            } else {
                new FetchEventTypes().execute();
            }
        }

        // Downloads the Bitmap, saves it to internal storage and returns it
        private Bitmap downloadBitmap(String url) {
            Bitmap bitmap = null;
            try {
                URL imageUrl = new URL(url);
                InputStream input = imageUrl.openStream();
                // decodeStream returns null for data it cannot decode, and any exception also
                // leaves bitmap null; saveImage then writes nothing, keeping any older file under
                // that name.
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
            } catch (Exception e) {
                Log.d(tag, "Exception 1, Something went wrong!");
                e.printStackTrace();
            }
            // sceneImageName still holds this task's name, because the next task's name is set
            // only in this task's onPostExecute, after this background work has ended.
            saveImage(getApplicationContext(), bitmap, sceneImageName);
            downloadStatus = 0;
            return bitmap;
        }
    }

    /**
     * Event image loop; after the last row, or with no rows, it finishes the activity, which ends
     * the whole sync.
     */
    private class DownloadEventImage extends AsyncTask<String, Void, Bitmap> {

        private String tag = "DownloadImage";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SynRoomImage.this);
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
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            if (eventRows != null) {
                // currentIndex <= length - 1 is the same test as currentIndex < length: true while
                // rows remain.
                if (currentIndex <= eventRows.length - 1) {
                    eventImageName = eventRows[currentIndex][2];
                    currentIndex++;
                    new DownloadEventImage().execute(baseUrl + "/Home/EventImage/" + eventImageName);
                } else {
                    finish();
                }
            } else {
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
            saveImage(getApplicationContext(), bitmap, eventImageName);
            downloadStatus = 0;
            return bitmap;
        }
    }

    /**
     * Room image loop started by FetchRoomTypes; after the last room row it starts
     * FetchSceneTypes.
     */
    private class DownloadRoomImage extends AsyncTask<String, Void, Bitmap> {

        private String tag = "DownloadImage";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SynRoomImage.this);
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
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            if (roomRows != null) {
                if (currentIndex <= roomRows.length - 1) {
                    roomImageName = roomRows[currentIndex][2];
                    currentIndex++;
                    new DownloadRoomImage().execute(baseUrl + "/Home/RoomImageBig/" + roomImageName);
                } else {
                    new FetchSceneTypes().execute();
                }
            } else {
                new FetchSceneTypes().execute();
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
            // Saves under roomImageName, the same name appended to /Home/RoomImageBig/ in the URL
            // this task was given.
            saveImage(getApplicationContext(), bitmap, roomImageName);
            downloadStatus = 0;
            return bitmap;
        }
    }

    /**
     * Next row to download in whichever image loop is running; reset to 0 by each fetch task
     * before its loop starts.
     */
    int currentIndex = 0;
    String sceneTypeUrl;
    String eventTypeUrl;
    /**
     * Scene and event rows read back after their fetches; column 2 holds the image name, as in
     * roomRows.
     */
    String[][] sceneRows;
    String[][] eventRows;
    String sceneImageName;
    String eventImageName;
}
