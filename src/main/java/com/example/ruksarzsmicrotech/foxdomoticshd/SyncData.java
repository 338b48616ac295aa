/*
 * Mirrors the server's data for the current home into the local database. onCreate reads the home
 * and user ids, builds one endpoint per table from baseUrl and queues the fetch tasks. Each task
 * downloads its body on a worker thread and passes it to its own save method. That method clears
 * the old rows and inserts the new ones inside one transaction: for this home, or across the whole
 * table for the three lists that take no HomeId. homeId and the URL fields are written in onCreate
 * before any execute call and only read afterwards. Because the last queued task ends the screen,
 * the order of the execute calls matters.
 */
package com.example.ruksarzsmicrotech.foxdomoticshd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.amitekhd.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This screen refreshes the local database for the current home from the server. It stops
 * SignalRService, queues one AsyncTask per table, resets the home's mode and status, and closes itself
 * when the last task finishes.
 */
public class SyncData extends Activity {


    /**
     * Both come from the current-home string in onCreate, as its first and second colon-separated
     * parts. homeId must hold a decimal integer, because every per-home delete, and the mode and
     * status resets, pass it through Integer.parseInt.
     */
    String homeId,userId;
    /**
     * Read once, when the activity object is constructed, and the fixed default is used when the
     * system property is unset. Every endpoint path in onCreate starts with a slash and is
     * appended to this value, so a trailing slash here would double it.
     */
    String baseUrl = System.getProperty("server.url", "https://sync.example");

    /**
     * Each field is assigned in onCreate and read by exactly one task. All but three carry HomeId
     * as a query parameter: the equipment, channel-category and category-channel-relation URLs
     * carry none, and the room list also carries UserId.
     */
    String roomListUrl, channelListUrl, ssidListUrl, deviceListUrl, eventListUrl, eventDetailUrl, sceneListUrl, sceneDetailUrl, irChannelListUrl, sceneDeviceRelationUrl, equipmentListUrl
            ,eventDayDetailUrl, irRemoteUrl, categoryListUrl,sceneCategoryListUrl, favouriteChannelUrl, channelCategoryUrl, categoryChannelRelationUrl, roomSceneNameUrl;

    /**
     * This is one of nineteen tasks with the same shape. Each fetches one URL on the background
     * thread, hands the raw response to its save method, and dismisses its own dialog afterwards.
     * The tasks return nothing, so a null response or a JSON or number error is only logged, the
     * table keeps its rows, and the remaining tasks still run.
     */
    private class RoomListTask extends AsyncTask<Void, Void, Void> {

        /**
         * Each task instance owns its own dialog. It is assigned in onPreExecute and read in
         * onPostExecute, and both run on the main thread, so no locking is needed.
         */
        ProgressDialog progressDialog;
        @Override
        protected Void doInBackground(Void... params) {

            // A new handler is made on every run, on the worker thread.
            ServiceHandler sh = new ServiceHandler();

            // Blocks this worker thread until the call returns, and the body goes straight to
            // saveRooms without further checks. Under the default serial executor, the next queued
            // task cannot start its own request until this method returns.
            String jsonStr = sh.makeServiceCall(roomListUrl, 1);


            // String concatenation turns a null reference into the text "null", so a missing body
            // is logged here as "> null" rather than throwing.
            Log.d("Response: ", "> " + jsonStr);

            // Runs on the worker thread, so the delete and every insert have committed or rolled
            // back before onPostExecute is posted to the main thread.
            saveRooms(jsonStr); //saveData

            // onPostExecute receives null whatever happened, so it can only close the dialog.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The same hook runs on the main thread for every outcome the save method allows,
            // because the save methods catch their own parse errors.
            super.onPostExecute(result);

            // progressDialog cannot be null here, since onPreExecute assigned it before the
            // background work began.
            if (progressDialog.isShowing())
                progressDialog.dismiss();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            progressDialog = new ProgressDialog(SyncData.this);
            // The same message is used by all nineteen tasks, so the user cannot tell from it
            // which table is being written.
            progressDialog.setMessage("Syncing Data...");
            // The back key cannot close the dialog, so it stays until this task's onPostExecute
            // dismisses it.
            progressDialog.setCancelable(false);
            // onPreExecute runs synchronously inside execute(), so this show happens during
            // onCreate. All nineteen dialogs therefore open one after another before any download
            // finishes, and each one closes as its own task completes.
            progressDialog.show();

        }

    }

    /**
     * Second in the queue, so it starts only after the room rows are saved. The response goes to
     * saveChannels, which clears this home's channels.
     */
    private class ChannelListTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;
        @Override
        protected Void doInBackground(Void... params) {

            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(channelListUrl, 1);

            Log.d("Response: ", "> " + jsonStr);

            // The save runs before onPostExecute, so the dialog is still visible while the channel
            // rows are deleted and rewritten.
            saveChannels(jsonStr);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (progressDialog.isShowing())
                progressDialog.dismiss();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            progressDialog = new ProgressDialog(SyncData.this);
            progressDialog.setMessage("Syncing Data...");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

    }

    /**
     * Third in the queue. It fetches the home's SSID names and hands them to saveSsids.
     */
    private class SsidListTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;
        @Override
        protected Void doInBackground(Void... params) {

            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(ssidListUrl, 1);

            Log.d("Response: ", "> " + jsonStr);

            // The table keeps its old SSIDs when this body is null or fails to parse; only a
            // well-formed "Table" array replaces them.
            saveSsids(jsonStr);  //saveData

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (progressDialog.isShowing())
                progressDialog.dismiss();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            progressDialog = new ProgressDialog(SyncData.this);
            progressDialog.setMessage("Syncing Data...");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

    }

    /**
     * Fourth in the queue. It refreshes this home's favourite channels through
     * saveFavouriteChannels, whose channel numbers are kept as text.
     */
    private class FavouriteChannelTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;
        @Override
        protected Void doInBackground(Void... params) {

            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(favouriteChannelUrl, 1);

            Log.d("Response: ", "> " + jsonStr);

            // The channel ids, home ids and icon ids in this body must be decimal integers, or the
            // whole favourites list for the home stays as it was.
            saveFavouriteChannels(jsonStr);  //saveData

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (progressDialog.isShowing())
                progressDialog.dismiss();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            progressDialog = new ProgressDialog(SyncData.this);
            progressDialog.setMessage("Syncing Data...");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

    }

    /**
     * Fifth in the queue. Device rows, including IP, gateway, subnet and MAC text, are replaced
     * through saveDevices.
     */
    private class DeviceListTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;
        @Override
        protected Void doInBackground(Void... params) {

            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(deviceListUrl, 1);


            Log.d("Response: ", "> " + jsonStr);

            // A single entry with a non-numeric Device_Id, Room_Id or Home_Id rolls back every
            // device change for this home.
            saveDevices(jsonStr);  //saveData

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (progressDialog.isShowing())
                progressDialog.dismiss();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            progressDialog = new ProgressDialog(SyncData.this);
            progressDialog.setMessage("Syncing Data...");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

    }

    /**
     * Sixth in the queue. It refreshes the home's event headers through saveEvents; the event days
     * and event details follow later as separate tasks.
     */
    private class EventListTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;
        @Override
        protected Void doInBackground(Void... params) {

            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(eventListUrl, 1);

            Log.d("Response: ", "> " + jsonStr);

            // The hour and minute fields are parsed here but never range-checked, so any integer
            // the server sends is stored.
            saveEvents(jsonStr);  //saveData

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (progressDialog.isShowing())
                progressDialog.dismiss();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            progressDialog = new ProgressDialog(SyncData.this);
            progressDialog.setMessage("Syncing Data...");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

    }

    /**
     * Seventh in the queue. Scene rows are replaced through saveScenes, and the scene details
     * follow as the next task.
     */
    private class SceneListTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;
        @Override
        protected Void doInBackground(Void... params) {

            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(sceneListUrl, 1);

            Log.d("Response: ", "> " + jsonStr);

            // RoomId and the two Showin flags are stored as text, so only SceneID and HomeID need
            // to be numeric in this body.
            saveScenes(jsonStr);  //saveData

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (progressDialog.isShowing())
                progressDialog.dismiss();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            progressDialog = new ProgressDialog(SyncData.this);
            progressDialog.setMessage("Syncing Data...");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

    }

    /**
     * Eighth in the queue. Its save parses the body before deleting anything, unlike most other
     * saves, so a malformed response leaves every scene detail untouched.
     */
    private class SceneDetailTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;
        @Override
        protected Void doInBackground(Void... params) {

            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(sceneDetailUrl, 1);

            Log.d("Response: ", "> " + jsonStr);

            // Runs after saveScenes has committed, because the serial executor starts this task
            // only when the scene task's background work has returned.
            saveSceneDetails(jsonStr);  //saveData

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (progressDialog.isShowing())
                progressDialog.dismiss();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            progressDialog = new ProgressDialog(SyncData.this);
            progressDialog.setMessage("Syncing Data...");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

    }

    /**
     * Ninth in the queue. The IR channel rows are written through saveIrChannels, which uses the
     * helper's IR-blaster delete and insert methods.
     */
    private class IrChannelListTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;
        @Override
        protected Void doInBackground(Void... params) {

            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(irChannelListUrl, 1);

            Log.d("Response: ", "> " + jsonStr);

            // Eight of the ten fields in each entry go through Integer.parseInt; only the command
            // and image name may be arbitrary text.
            saveIrChannels(jsonStr);  //saveData

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (progressDialog.isShowing())
                progressDialog.dismiss();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            progressDialog = new ProgressDialog(SyncData.this);
            progressDialog.setMessage("Syncing Data...");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

    }

    /**
     * Tenth in the queue. The home's IR remotes are replaced through saveIrRemotes.
     */
    private class IrRemoteTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;
        @Override
        protected Void doInBackground(Void... params) {

            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(irRemoteUrl, 1);


            Log.d("Response: ", "> " + jsonStr);

            // The HEXCode field is passed on as a string without any decoding or validation.
            saveIrRemotes(jsonStr);  //saveData

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (progressDialog.isShowing())
                progressDialog.dismiss();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            progressDialog = new ProgressDialog(SyncData.this);
            progressDialog.setMessage("Syncing Data...");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

    }

    /**
     * Eleventh in the queue. Scene-to-device packet rows for this home are replaced through
     * saveSceneDeviceRelation.
     */
    private class SceneDeviceRelationTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;
        @Override
        protected Void doInBackground(Void... params) {

            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(sceneDeviceRelationUrl, 1);


            Log.d("Response: ", "> " + jsonStr);

            // Packet_msg and Packet_Type are stored as received; only the device, scene and home
            // ids are parsed.
            saveSceneDeviceRelation(jsonStr);  //saveData

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (progressDialog.isShowing())
                progressDialog.dismiss();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            progressDialog = new ProgressDialog(SyncData.this);
            progressDialog.setMessage("Syncing Data...");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

    }

    /**
     * Twelfth in the queue. Its URL carries no HomeId, and saveEquipments clears the whole
     * equipment table rather than one home's rows.
     */
    private class EquipmentListTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;
        @Override
        protected Void doInBackground(Void... params) {

            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(equipmentListUrl, 1);


            Log.d("Response: ", "> " + jsonStr);

            // Each equipment entry needs only an integer ID and a Name; any other keys in the
            // entry are ignored.
            saveEquipments(jsonStr);  //saveData

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (progressDialog.isShowing())
                progressDialog.dismiss();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            progressDialog = new ProgressDialog(SyncData.this);
            progressDialog.setMessage("Syncing Data...");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

    }

    /**
     * Queued last in onCreate, so its onPostExecute is the one that ends the screen.
     */
    private class EventDetailTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;
        @Override
        protected Void doInBackground(Void... params) {

            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(eventDetailUrl, 1);


            Log.d("Response: ", "> " + jsonStr);

            // With the default serial executor, every other table has been written, or its failure
            // logged, by the time this save runs.
            saveEventDetails(jsonStr);  //saveData

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (progressDialog.isShowing())
                progressDialog.dismiss();

            // Reached only after every earlier task, because they share the serial executor. The
            // tasks pass no result, so the toast shows even when a save only logged "No data
            // received" or a parse error.
            Toast.makeText(SyncData.this, "Synchronized Sucessfully", Toast.LENGTH_LONG).show();
            // Under the serial executor, each earlier task's onPostExecute was posted to the main
            // thread ahead of this one, so their dialogs are already dismissed when the screen
            // closes.
            finish();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            progressDialog = new ProgressDialog(SyncData.this);
            progressDialog.setMessage("Syncing Data...");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

    }

    /**
     * Eighteenth in the queue, just before the event details. It replaces the home's per-day event
     * rows through saveEventDays.
     */
    private class EventDayDetailTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;
        @Override
        protected Void doInBackground(Void... params) {

            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(eventDayDetailUrl, 1);


            Log.d("Response: ", "> " + jsonStr);

            // This save returns early on an empty body as well as a null one, so an empty response
            // never reaches the delete.
            saveEventDays(jsonStr);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (progressDialog.isShowing())
                progressDialog.dismiss();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            progressDialog = new ProgressDialog(SyncData.this);
            progressDialog.setMessage("Syncing Data...");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

    }

    /**
     * Fourteenth in the queue, right after the channel categories are rewritten. Its URL carries
     * no HomeId, and the relation table is cleared as a whole.
     */
    private class CategoryChannelRelationTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;
        @Override
        protected Void doInBackground(Void... params) {

            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(categoryChannelRelationUrl, 1);


            Log.d("Response: ", "> " + jsonStr);

            // Each relation row pairs a CategoryId with a ChIcon_Id, and both must be decimal
            // integers.
            saveCategoryChannelRelations(jsonStr);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (progressDialog.isShowing())
                progressDialog.dismiss();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            progressDialog = new ProgressDialog(SyncData.this);
            progressDialog.setMessage("Syncing Data...");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

    }

    /**
     * Thirteenth in the queue. It rewrites the channel category list, which is not tied to a home;
     * the URL sends no HomeId.
     */
    private class ChannelCategoryTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;
        @Override
        protected Void doInBackground(Void... params) {

            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(channelCategoryUrl, 1);


            Log.d("Response: ", "> " + jsonStr);

            // saveChannelCategories uses the helper's delete-all method, so categories disappear
            // for every home whenever any home syncs a valid body.
            saveChannelCategories(jsonStr);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (progressDialog.isShowing())
                progressDialog.dismiss();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            progressDialog = new ProgressDialog(SyncData.this);
            progressDialog.setMessage("Syncing Data...");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

    }

    /**
     * Fifteenth in the queue. It refreshes this home's scene categories (SCID and name) through
     * saveCategories.
     */
    private class CategoryListTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;
        @Override
        protected Void doInBackground(Void... params) {

            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(categoryListUrl, 1);


            Log.d("Response: ", "> " + jsonStr);

            // The delete is keyed by the field homeId, while each inserted row takes the HomeId
            // value from its own entry.
            saveCategories(jsonStr);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (progressDialog.isShowing())
                progressDialog.dismiss();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            progressDialog = new ProgressDialog(SyncData.this);
            progressDialog.setMessage("Syncing Data...");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

    }

    /**
     * Sixteenth in the queue. Its save writes scene-to-category relation rows for this home, not
     * category names.
     */
    private class SceneCategoryTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;
        @Override
        protected Void doInBackground(Void... params) {

            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(sceneCategoryListUrl, 1);


            Log.d("Response: ", "> " + jsonStr);

            // Runs after the category list task, so both category tables have been refreshed by
            // the time these relations are written.
            saveSceneCategories(jsonStr);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (progressDialog.isShowing())
                progressDialog.dismiss();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            progressDialog = new ProgressDialog(SyncData.this);
            progressDialog.setMessage("Syncing Data...");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

    }

    /**
     * Seventeenth in the queue. It stores up to four scene names per room through saveRoomScenes.
     */
    private class RoomSceneTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;
        @Override
        protected Void doInBackground(Void... params) {

            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(roomSceneNameUrl, 1);


            Log.d("Response: ", "> " + jsonStr);

            // Each entry must hold all four S-name keys; a missing one throws JSONException and
            // rolls back every room's names for this home.
            saveRoomScenes(jsonStr);  //saveData

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (progressDialog.isShowing())
                progressDialog.dismiss();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            progressDialog = new ProgressDialog(SyncData.this);
            progressDialog.setMessage("Syncing Data...");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

    }


    // save data

    private ArrayList<HashMap<String, String>> saveRooms(String jsonStr) {

        // This replaces this home's rooms with the rows of the response's "Table" array. A null
        // response, or one that fails to parse, leaves the existing rows untouched.
        if (jsonStr != null) {
            // Opens a fresh helper for each call. The transaction, the delete and the inserts all
            // go through this one object, so the three transaction calls must keep reaching the
            // same writable database.
            DbHelper db = new DbHelper(this);
            // Begun before the delete, so the delete and every insert commit together or not at
            // all.
            db.getWritableDatabase().beginTransaction();
            try {


                //delete previous saved data
                db.deleteRoomsByHome(Integer.parseInt(homeId));

                // The method's return value is not read by RoomListTask.
                ArrayList<HashMap<String, String>> rooms = new ArrayList<>();

                // Parsing starts only after the delete above, but inside a transaction. A
                // JSONException from here on, including one from a missing key in getString, is
                // caught below and the transaction rolls back, so the old rows stay.
                JSONObject jsonObj = new JSONObject(jsonStr);

                // A body without a "Table" key throws here and rolls back. A "Table" that is an
                // empty array passes, commits the delete, and leaves this home with no rooms.
                JSONArray list = jsonObj.getJSONArray("Table");

                // Entries are inserted in response order; an exception at entry i also discards
                // the entries before it, because all of them share the uncommitted transaction.
                for(int i=0;i<list.length();i++)
                {
                    JSONObject row = list.getJSONObject(i);
                    // Every field passed to Integer.parseInt must hold a decimal integer. A
                    // NumberFormatException is caught below like a JSONException. The same rule
                    // holds in every save method.
                    String roomId = row.getString("Room_Id");
                    String roomName = row.getString("Room_Name");
                    String roomImage = row.getString("RImage");
                    String roomHomeId = row.getString("Home_id");
                    String roomTypeId = row.getString("RT_Id");
                    String roomTypeName = row.getString("RoomTypeName");
                    String activeRoom = row.getString("ActiveRoom");
                    String activeScene = row.getString("ActiveScene");

                    //insert row

                    db.insertRoom(Integer.parseInt(roomId),roomName,roomImage, Integer.parseInt(roomHomeId),roomTypeName,roomTypeId, activeRoom, activeScene);
                }



                // Marks the work for commit, which endTransaction in the finally then performs;
                // any caught exception skips this line, so the finally rolls back instead.
                db.getWritableDatabase().setTransactionSuccessful();
                return rooms;

            } catch (JSONException | NumberFormatException e) {
                // Only the stack trace is recorded, and the method then falls through to return
                // null.
                e.printStackTrace();

            } finally {
                // Runs on every path out of the try. An unchecked exception from the helper is not
                // caught here, so the transaction still ends without success before that exception
                // leaves doInBackground.
                db.getWritableDatabase().endTransaction();
            }
        } else {
            // Every save method uses the same tag and message, so this log line alone does not
            // show which table got no body.
            Log.e("ServiceHandler", "No data received from HTTP Request");

        }
        return null;
    }

    /**
     * Reads eleven fields per entry. Ch_Id, Device_Id, Equipment_Id, Roomid and Home_Id must be
     * decimal integers, and the other six are stored as text.
     */
    private ArrayList<HashMap<String, String>> saveChannels(String jsonStr) {

        if (jsonStr != null) {
            DbHelper db = new DbHelper(this);
            db.getWritableDatabase().beginTransaction();
            try {


                //delete previous saved data
                db.deleteChannelsByHome(Integer.parseInt(homeId));

                ArrayList<HashMap<String, String>> channels = new ArrayList<>();

                JSONObject jsonObj = new JSONObject(jsonStr);

                JSONArray list = jsonObj.getJSONArray("Table");

                // Example: a "Table" with three entries yields three insertChannel calls; if the
                // third has Roomid "A1", parseInt throws and none of the three, nor the delete, is
                // kept.
                for(int i=0;i<list.length();i++)
                {
                    JSONObject row = list.getJSONObject(i);
                    String chId = row.getString("Ch_Id");
                    String deviceId = row.getString("Device_Id");
                    String chName = row.getString("Channel_Name");
                    String chType = row.getString("Channel_Type");
                    String equipmentId = row.getString("Equipment_Id");
                    String currentStatus = row.getString("CurrentStatus");
                    String roomId = row.getString("Roomid");
                    String deviceIp = row.getString("Device_Ip");
                    String chSequence = row.getString("Sequence");
                    // This local variable hides the homeId field for the rest of the loop body, so
                    // the insert uses the entry's own Home_Id. The delete ran earlier with the
                    // field, so with homeId "5" and an entry saying "7", home 5 is cleared and the
                    // row is inserted under 7.
                    String homeId = row.getString("Home_Id");
                    String connectionType = row.getString("ConnectionType");

                    //insert row

                    db.insertChannel(Integer.parseInt(chId),chSequence,chType,currentStatus,Integer.parseInt(deviceId),Integer.parseInt(equipmentId),Integer.parseInt(roomId),chName,deviceIp,Integer.parseInt(homeId),connectionType);
                }



                db.getWritableDatabase().setTransactionSuccessful();
                return channels;

            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();

            } finally {
                db.getWritableDatabase().endTransaction();
            }
        } else {
            Log.e("ServiceHandler", "No data received from HTTP Request");

        }
        return null;
    }

    /**
     * Stores SSID names per home. The current home's rows are cleared, but each new row takes its
     * home from the entry's HomeId field.
     */
    private ArrayList<HashMap<String, String>> saveSsids(String jsonStr) {

        if (jsonStr != null) {
            DbHelper db = new DbHelper(this);
            db.getWritableDatabase().beginTransaction();
            try {


                //delete previous saved data
                db.deleteSsidsByHome(Integer.parseInt(homeId));

                ArrayList<HashMap<String, String>> ssids = new ArrayList<>();

                JSONObject jsonObj = new JSONObject(jsonStr);

                JSONArray list = jsonObj.getJSONArray("Table");

                for(int i=0;i<list.length();i++)
                {
                    JSONObject row = list.getJSONObject(i);
                    String ssidName = row.getString("SSID");
                    // HomeId must be a decimal integer; SSID is stored as text exactly as
                    // received.
                    String ssidHomeId = row.getString("HomeId");

                    //insert row

                    db.insertSsid(ssidName,Integer.parseInt(ssidHomeId));
                }



                db.getWritableDatabase().setTransactionSuccessful();
                return ssids;

            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();

            } finally {
                db.getWritableDatabase().endTransaction();
            }
        } else {
            Log.e("ServiceHandler", "No data received from HTTP Request");

        }
        return null;
    }

    /**
     * Replaces the home's devices. Device_Id, Room_Id and Home_Id are parsed, and the addresses,
     * name, type and connection type stay as text.
     */
    private ArrayList<HashMap<String, String>> saveDevices(String jsonStr) {

        if (jsonStr != null) {
            DbHelper db = new DbHelper(this);
            db.getWritableDatabase().beginTransaction();
            try {


                //delete previous saved data
                db.deleteDevicesByHome(Integer.parseInt(homeId));

                ArrayList<HashMap<String, String>> devices = new ArrayList<>();

                JSONObject jsonObj = new JSONObject(jsonStr);

                JSONArray list = jsonObj.getJSONArray("Table");

                for(int i=0;i<list.length();i++)
                {
                    JSONObject row = list.getJSONObject(i);
                    String deviceId = row.getString("Device_Id");
                    String deviceType = row.getString("Device_Type");
                    String deviceMac = row.getString("Device_Mac");
                    String deviceRoomId = row.getString("Room_Id");
                    String deviceIp = row.getString("Device_Ip");
                    String deviceName = row.getString("DeviceName");
                    String dns = row.getString("Dns_ip");
                    String gateway = row.getString("Gateway_Ip");
                    String subnet = row.getString("Subnet_Mask");
                    String deviceHomeId = row.getString("Home_Id");
                    // The insert takes its arguments in its own order, with the device name before
                    // the MAC, not in the order the keys are read here.
                    String connectionType = row.getString("Connection_Type");

                    //insert row

                    db.insertDevice(Integer.parseInt(deviceId),deviceType,Integer.parseInt(deviceRoomId),deviceIp,deviceName,deviceMac,dns,gateway,subnet,Integer.parseInt(deviceHomeId),connectionType);
                }



                db.getWritableDatabase().setTransactionSuccessful();
                return devices;

            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();

            } finally {
                db.getWritableDatabase().endTransaction();
            }
        } else {
            Log.e("ServiceHandler", "No data received from HTTP Request");

        }
        return null;
    }

    /**
     * Event headers are keyed by E_ID. Event_Hour, E_ID, Event_Mint and HomeID are parsed, and
     * Status, name and image name are stored as text.
     */
    private ArrayList<HashMap<String, String>> saveEvents(String jsonStr) {

        if (jsonStr != null) {
            DbHelper db = new DbHelper(this);
            db.getWritableDatabase().beginTransaction();
            try {


                //delete previous saved data
                db.deleteNewEventsByHome(Integer.parseInt(homeId));

                ArrayList<HashMap<String, String>> events = new ArrayList<>();

                JSONObject jsonObj = new JSONObject(jsonStr);

                JSONArray list = jsonObj.getJSONArray("Table");

                for(int i=0;i<list.length();i++)
                {
                    JSONObject row = list.getJSONObject(i);
                    // parseInt accepts leading zeros, so "07" becomes 7; "7.5" or "" throws
                    // NumberFormatException and rolls back every event for the home.
                    String eventHour = row.getString("Event_Hour");
                    String eventId = row.getString("E_ID");
                    String eventMinute = row.getString("Event_Mint");
                    String eventStatus = row.getString("Status");
                    String eventName = row.getString("Event_Name");
                    String eventHomeId = row.getString("HomeID");
                    String eventImageName = row.getString("EImageName");

                    //insert row

                    db.insertNewEvent(Integer.parseInt(eventHour),Integer.parseInt(eventId),Integer.parseInt(eventMinute),eventStatus,eventName,Integer.parseInt(eventHomeId),eventImageName);
                }



                db.getWritableDatabase().setTransactionSuccessful();
                return events;

            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();

            } finally {
                db.getWritableDatabase().endTransaction();
            }
        } else {
            Log.e("ServiceHandler", "No data received from HTTP Request");

        }
        return null;
    }

    /**
     * Scenes are replaced for the current home. Only SceneID and HomeID are parsed; the room id
     * and both show flags go into the insert as strings.
     */
    private ArrayList<HashMap<String, String>> saveScenes(String jsonStr) {

        if (jsonStr != null) {
            DbHelper db = new DbHelper(this);
            db.getWritableDatabase().beginTransaction();
            try {


                //delete previous saved data
                db.deleteScenesByHome(Integer.parseInt(homeId));

                ArrayList<HashMap<String, String>> scenes = new ArrayList<>();

                JSONObject jsonObj = new JSONObject(jsonStr);

                JSONArray list = jsonObj.getJSONArray("Table");

                for(int i=0;i<list.length();i++)
                {
                    JSONObject row = list.getJSONObject(i);
                    String sceneId = row.getString("SceneID");
                    String sceneName = row.getString("SceneName");
                    String sceneImageName = row.getString("Image_Name");
                    String sceneHomeId = row.getString("HomeID");
                    String showinRoom = row.getString("ShowinRoom");
                    String showinScene = row.getString("ShowinScene");
                    // RoomId is not parsed, so a non-numeric or empty value is stored rather than
                    // rejected.
                    String sceneRoomId = row.getString("RoomId");

                    //insert row

                    db.insertScene(Integer.parseInt(sceneId),sceneName,sceneImageName,Integer.parseInt(sceneHomeId),showinRoom,showinScene,sceneRoomId);
                }



                db.getWritableDatabase().setTransactionSuccessful();
                return scenes;

            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();

            } finally {
                db.getWritableDatabase().endTransaction();
            }
        } else {
            Log.e("ServiceHandler", "No data received from HTTP Request");

        }
        return null;
    }

    /**
     * All five fields of each day entry must be decimal integers, so an entry with Day_Status "1"
     * is stored while "true" rolls back every day row for the home.
     */
    private ArrayList<HashMap<String, String>> saveEventDays(String jsonStr) {

        // This is the only save method that also rejects an empty string. In the others, an empty
        // response reaches new JSONObject after the delete, fails there, and the transaction
        // keeps the table as it was.
        if (jsonStr != null && !jsonStr.isEmpty()) {
            DbHelper db = new DbHelper(this);
            db.getWritableDatabase().beginTransaction();
            try {


                //delete previous saved data
                db.deleteEventDaysByHome(Integer.parseInt(homeId));

                ArrayList<HashMap<String, String>> eventDays = new ArrayList<>();

                JSONObject jsonObj = new JSONObject(jsonStr);

                JSONArray list = jsonObj.getJSONArray("Table");

                for(int i=0;i<list.length();i++)
                {
                    JSONObject row = list.getJSONObject(i);
                    String eventDayId = row.getString("ED_ID");
                    String eventDayEventId = row.getString("E_Id");
                    String eventDayHomeId = row.getString("HomeID");
                    String eventDayDayId = row.getString("Day_Id");
                    String eventDayDayStatus = row.getString("Day_Status");

                    //insert row

                    db.insertEventDay(Integer.parseInt(eventDayId),Integer.parseInt(eventDayEventId),Integer.parseInt(eventDayHomeId),Integer.parseInt(eventDayDayId),Integer.parseInt(eventDayDayStatus));
                }



                db.getWritableDatabase().setTransactionSuccessful();
                return eventDays;

            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();

            } finally {
                db.getWritableDatabase().endTransaction();
            }
        } else {
            Log.e("ServiceHandler", "No data received from HTTP Request");

        }
        return null;
    }

    /**
     * The delete takes no home id and clears the relation table completely, which matches the
     * endpoint sending no HomeId.
     */
    private ArrayList<HashMap<String, String>> saveCategoryChannelRelations(String jsonStr) {

        if (jsonStr != null) {
            DbHelper db = new DbHelper(this);
            db.getWritableDatabase().beginTransaction();
            try {


                //delete previous saved data
                db.deleteAllChannelCategoryRelations();

                ArrayList<HashMap<String, String>> relations = new ArrayList<>();

                JSONObject jsonObj = new JSONObject(jsonStr);

                JSONArray list = jsonObj.getJSONArray("Table");

                for(int i=0;i<list.length();i++)
                {
                    JSONObject row = list.getJSONObject(i);
                    String categoryId = row.getString("CategoryId");
                    // Both ids are parsed, so each entry needs numeric CategoryId and ChIcon_Id
                    // values.
                    String chIconId = row.getString("ChIcon_Id");

                    //insert row

                    db.insertChannelCategoryRelation(Integer.parseInt(categoryId),Integer.parseInt(chIconId));
                }



                db.getWritableDatabase().setTransactionSuccessful();
                return relations;

            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();

            } finally {
                db.getWritableDatabase().endTransaction();
            }
        } else {
            Log.e("ServiceHandler", "No data received from HTTP Request");

        }
        return null;
    }

    /**
     * Like the relation save, this clears the channel category table without regard to home before
     * inserting the server's list.
     */
    private ArrayList<HashMap<String, String>> saveChannelCategories(String jsonStr) {

        if (jsonStr != null) {
            DbHelper db = new DbHelper(this);
            db.getWritableDatabase().beginTransaction();
            try {


                //delete previous saved data
                db.deleteAllChannelCategory();

                ArrayList<HashMap<String, String>> categories = new ArrayList<>();

                JSONObject jsonObj = new JSONObject(jsonStr);

                JSONArray list = jsonObj.getJSONArray("Table");

                for(int i=0;i<list.length();i++)
                {
                    JSONObject row = list.getJSONObject(i);
                    // ChCategory_Id must be a decimal integer; Category_Name is stored as
                    // received.
                    String categoryId = row.getString("ChCategory_Id");
                    String categoryName = row.getString("Category_Name");

                    //insert row

                    db.insertChannelCategory(Integer.parseInt(categoryId),categoryName);
                }



                db.getWritableDatabase().setTransactionSuccessful();
                return categories;

            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();

            } finally {
                db.getWritableDatabase().endTransaction();
            }
        } else {
            Log.e("ServiceHandler", "No data received from HTTP Request");

        }
        return null;
    }

    /**
     * Writes scene-to-category pairs for the current home. Scene_Id, SceneCategoryId and HomeId
     * must all be decimal integers.
     */
    private ArrayList<HashMap<String, String>> saveSceneCategories(String jsonStr) {

        if (jsonStr != null) {
            DbHelper db = new DbHelper(this);
            db.getWritableDatabase().beginTransaction();
            try {


                //delete previous saved data
                db.deleteSceneCategoryRelations(Integer.parseInt(homeId));

                ArrayList<HashMap<String, String>> relations = new ArrayList<>();

                JSONObject jsonObj = new JSONObject(jsonStr);

                JSONArray list = jsonObj.getJSONArray("Table");

                for(int i=0;i<list.length();i++)
                {
                    JSONObject row = list.getJSONObject(i);
                    String sceneId = row.getString("Scene_Id");
                    String categoryId = row.getString("SceneCategoryId");
                    String relationHomeId = row.getString("HomeId");

                    //insert row

                    db.insertSceneCategoryRelation(Integer.parseInt(sceneId),Integer.parseInt(categoryId), Integer.parseInt(relationHomeId));
                }



                db.getWritableDatabase().setTransactionSuccessful();
                return relations;

            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();

            } finally {
                db.getWritableDatabase().endTransaction();
            }
        } else {
            Log.e("ServiceHandler", "No data received from HTTP Request");

        }
        return null;
    }

    /**
     * Replaces the home's scene category names. SCID and HomeId are parsed, while SceneCategory is
     * kept as text.
     */
    private ArrayList<HashMap<String, String>> saveCategories(String jsonStr) {

        if (jsonStr != null) {
            DbHelper db = new DbHelper(this);
            db.getWritableDatabase().beginTransaction();
            try {


                //delete previous saved data
                db.deleteCategoriesByHome(Integer.parseInt(homeId));

                ArrayList<HashMap<String, String>> categories = new ArrayList<>();

                JSONObject jsonObj = new JSONObject(jsonStr);

                JSONArray list = jsonObj.getJSONArray("Table");

                for(int i=0;i<list.length();i++)
                {
                    JSONObject row = list.getJSONObject(i);
                    String categoryId = row.getString("SCID");
                    String categoryName = row.getString("SceneCategory");
                    String categoryHomeId = row.getString("HomeId");

                    //insert row

                    db.insertCategory(Integer.parseInt(categoryId),categoryName, Integer.parseInt(categoryHomeId));
                }



                db.getWritableDatabase().setTransactionSuccessful();
                return categories;

            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();

            } finally {
                db.getWritableDatabase().endTransaction();
            }
        } else {
            Log.e("ServiceHandler", "No data received from HTTP Request");

        }
        return null;
    }

    /**
     * Clears and refills the equipment table as a whole, since neither the delete nor the endpoint
     * uses homeId.
     */
    private ArrayList<HashMap<String, String>> saveEquipments(String jsonStr) {

        if (jsonStr != null) {
            DbHelper db = new DbHelper(this);
            db.getWritableDatabase().beginTransaction();
            try {


                //delete previous saved data
                db.deleteAllEquipment();

                ArrayList<HashMap<String, String>> equipments = new ArrayList<>();

                JSONObject jsonObj = new JSONObject(jsonStr);

                JSONArray list = jsonObj.getJSONArray("Table");

                for(int i=0;i<list.length();i++)
                {
                    JSONObject row = list.getJSONObject(i);
                    // The id key here is plain "ID", which differs from the Equipment_Id key the
                    // channel and detail saves read.
                    String equipmentId = row.getString("ID");
                    String equipmentName = row.getString("Name");

                    //insert row

                    db.insertEquipment(Integer.parseInt(equipmentId),equipmentName);
                }



                db.getWritableDatabase().setTransactionSuccessful();
                return equipments;

            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();

            } finally {
                db.getWritableDatabase().endTransaction();
            }
        } else {
            Log.e("ServiceHandler", "No data received from HTTP Request");

        }
        return null;
    }

    /**
     * Replaces scene-to-device rows for the current home. The device, scene and home ids are
     * parsed, and the IP, packet text, connection type and packet type stay as strings.
     */
    private ArrayList<HashMap<String, String>> saveSceneDeviceRelation(String jsonStr) {

        if (jsonStr != null) {
            DbHelper db = new DbHelper(this);
            db.getWritableDatabase().beginTransaction();
            try {


                //delete previous saved data
                db.deleteSceneDeviceRelationsByHome(Integer.parseInt(homeId));

                ArrayList<HashMap<String, String>> relations = new ArrayList<>();

                JSONObject jsonObj = new JSONObject(jsonStr);

                JSONArray list = jsonObj.getJSONArray("Table");

                for(int i=0;i<list.length();i++)
                {
                    JSONObject row = list.getJSONObject(i);
                    String deviceId = row.getString("DeviceId");
                    String sceneId = row.getString("SceneID");
                    String deviceIp = row.getString("DeviceIp");
                    String packetMsg = row.getString("Packet_msg");
                    // Hides the homeId field inside the loop, so each row is inserted under the
                    // entry's own HomeID while the earlier delete used the field.
                    String homeId = row.getString("HomeID");
                    String connectionType = row.getString("connection_type");
                    String packetType = row.getString("Packet_Type");
                    //insert row

                    db.insertSceneDeviceRelation(Integer.parseInt(deviceId), Integer.parseInt(sceneId), deviceIp, packetMsg, Integer.parseInt(homeId), connectionType, packetType);
                }



                db.getWritableDatabase().setTransactionSuccessful();
                return relations;

            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();

            } finally {
                db.getWritableDatabase().endTransaction();
            }
        } else {
            Log.e("ServiceHandler", "No data received from HTTP Request");

        }
        return null;
    }

    /**
     * Replaces the home's IR remote rows. RoomID, CHID, DEVICEID, HOMEID and CSequence are parsed;
     * the image name, IP, hex code, connection type and IR name are stored as text.
     */
    private ArrayList<HashMap<String, String>> saveIrRemotes(String jsonStr) {

        if (jsonStr != null) {
            DbHelper db = new DbHelper(this);
            db.getWritableDatabase().beginTransaction();
            try {


                //delete previous saved data
                db.deleteIrRemotesByHome(Integer.parseInt(homeId));

                ArrayList<HashMap<String, String>> remotes = new ArrayList<>();

                JSONObject jsonObj = new JSONObject(jsonStr);

                JSONArray list = jsonObj.getJSONArray("Table");

                for(int i=0;i<list.length();i++)
                {
                    JSONObject row = list.getJSONObject(i);
                    String imageName = row.getString("ImageName");
                    String roomId = row.getString("RoomID");
                    String deviceIp = row.getString("DeviceIP");
                    String hexCode = row.getString("HEXCode");
                    String channelId = row.getString("CHID");
                    String deviceId = row.getString("DEVICEID");
                    // Hides the homeId field for the rest of the loop body, so the insert uses the
                    // entry's HOMEID rather than the current home.
                    String homeId = row.getString("HOMEID");
                    String connectionType = row.getString("ConnectionType");
                    String cSequence = row.getString("CSequence");
                    String irName = row.getString("IRName");
                    //insert row

                    db.insertIrRemote(imageName, Integer.parseInt(roomId), deviceIp, hexCode, Integer.parseInt(channelId), Integer.parseInt(deviceId), Integer.parseInt(homeId), connectionType, Integer.parseInt(cSequence), irName);
                }



                db.getWritableDatabase().setTransactionSuccessful();
                return remotes;

            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();

            } finally {
                db.getWritableDatabase().endTransaction();
            }
        } else {
            Log.e("ServiceHandler", "No data received from HTTP Request");

        }
        return null;
    }

    /**
     * Each entry is written with the helper's IR-blaster insert after this home's IR-blaster rows
     * are cleared.
     */
    private ArrayList<HashMap<String, String>> saveIrChannels(String jsonStr) {

        if (jsonStr != null) {
            DbHelper db = new DbHelper(this);
            db.getWritableDatabase().beginTransaction();
            try {


                //delete previous saved data
                db.deleteIrBlastersByHome(Integer.parseInt(homeId));

                ArrayList<HashMap<String, String>> irChannels = new ArrayList<>();

                JSONObject jsonObj = new JSONObject(jsonStr);

                JSONArray list = jsonObj.getJSONArray("Table");

                for(int i=0;i<list.length();i++)
                {
                    JSONObject row = list.getJSONObject(i);
                    String irChannelId = row.getString("IR_Id");
                    String irChannelDeviceId = row.getString("DeviceId");
                    String irChannelChannelId = row.getString("ChId");
                    String irChannelCommand = row.getString("IRCommand");
                    String irChannelImageName = row.getString("IRImage");
                    String irChannelHomeId = row.getString("HomeId");
                    String irChannelOrderId = row.getString("Order_Id");
                    String irChannelCategoryId = row.getString("CategoryId");
                    String irChannelBrandId = row.getString("BrandId");
                    // All eight id fields in this entry, from IR_Id to ModelId, are parsed, so any
                    // one non-numeric value rolls back the whole list.
                    String irChannelModelId = row.getString("ModelId");


                    //insert row

                    db.insertIrBlaster(Integer.parseInt(irChannelId),Integer.parseInt(irChannelDeviceId),Integer.parseInt(irChannelChannelId),irChannelCommand,irChannelImageName,Integer.parseInt(irChannelHomeId),Integer.parseInt(irChannelOrderId),Integer.parseInt(irChannelCategoryId),Integer.parseInt(irChannelBrandId),Integer.parseInt(irChannelModelId));
                }



                db.getWritableDatabase().setTransactionSuccessful();
                return irChannels;

            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();

            } finally {
                db.getWritableDatabase().endTransaction();
            }
        } else {
            Log.e("ServiceHandler", "No data received from HTTP Request");

        }
        return null;
    }

    /**
     * A null body is logged; an empty body fails in the JSONObject constructor before the delete,
     * so in both cases the scene details stay as they were.
     */
    private ArrayList<HashMap<String, String>> saveSceneDetails(String jsonStr) {

        if (jsonStr != null) {
            DbHelper db = new DbHelper(this);
            db.getWritableDatabase().beginTransaction();
            try {

                ArrayList<HashMap<String, String>> sceneDetails = new ArrayList<>();

                JSONObject jsonObj = new JSONObject(jsonStr);

                JSONArray list = jsonObj.getJSONArray("Table");

                // Unlike the other save methods, this one parses the response and reads "Table"
                // before deleting. Invalid JSON or a missing "Table" therefore keeps the old scene
                // details; an error inside the loop rolls the delete back.

                //delete previous saved data

                db.deleteSceneDetailsByHome(Integer.parseInt(homeId));

                for(int i=0;i<list.length();i++)
                {
                    JSONObject row = list.getJSONObject(i);
                    // Keys are matched exactly as written, including "ChannelSequecne"; a key
                    // spelled differently by the server throws JSONException and rolls back.
                    String sequence = row.getString("ChannelSequecne");
                    String chType = row.getString("ChannelType");
                    String sceneDetailStatus = row.getString("SceneStatus");
                    String sceneDetailDeviceId = row.getString("DeviceID");
                    String equipmentId = row.getString("EquipmentID");
                    String sceneDetailRoomId = row.getString("RoomId");
                    String sceneDetailSceneId = row.getString("SceneID");
                    String deviceIp = row.getString("DeviceIP");
                    // This local variable hides the homeId field from here on, so the insert uses
                    // the entry's Home_Id; the delete above ran with the field's value.
                    String homeId = row.getString("Home_Id");

                    //insert row

                    db.insertSceneDetail(sequence,chType,sceneDetailStatus,Integer.parseInt(sceneDetailDeviceId),Integer.parseInt(equipmentId),Integer.parseInt(sceneDetailRoomId),Integer.parseInt(sceneDetailSceneId),deviceIp,Integer.parseInt(homeId));
                }



                db.getWritableDatabase().setTransactionSuccessful();
                return sceneDetails;

            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();

            } finally {
                db.getWritableDatabase().endTransaction();
            }
        } else {
            Log.e("ServiceHandler", "No data received from HTTP Request");

        }
        return null;
    }

    /**
     * Deletes this home's event details first, then parses, like most saves; a parse failure after
     * the delete rolls it back through the transaction.
     */
    private ArrayList<HashMap<String, String>> saveEventDetails(String jsonStr) {

        if (jsonStr != null) {
            DbHelper db = new DbHelper(this);
            db.getWritableDatabase().beginTransaction();
            try {


                //delete previous saved data
                db.deleteEventDetailsByHome(Integer.parseInt(homeId));

                ArrayList<HashMap<String, String>> eventDetails = new ArrayList<>();

                JSONObject jsonObj = new JSONObject(jsonStr);

                JSONArray list = jsonObj.getJSONArray("Table");


                for(int i=0;i<list.length();i++)
                {
                    JSONObject row = list.getJSONObject(i);
                    // The sequence is passed as text, while the device, equipment, event, room and
                    // home ids are parsed.
                    String sequence = row.getString("ChannelSequecne");
                    String eventDetailStatus = row.getString("EventStatus");
                    String eventDetailDeviceId = row.getString("DeviceID");
                    String equipmentId = row.getString("EquipmentID");
                    String eventDetailEventId = row.getString("EventID");
                    String eventDetailRoomId = row.getString("RoomId");
                    // Hides the homeId field for the rest of the loop body, so each detail row
                    // carries the entry's Home_Id.
                    String homeId = row.getString("Home_Id");

                    //insert row

                    db.insertEventDetail(sequence,eventDetailStatus,Integer.parseInt(eventDetailDeviceId),Integer.parseInt(equipmentId),Integer.parseInt(eventDetailEventId),Integer.parseInt(eventDetailRoomId), Integer.parseInt(homeId));
                }



                db.getWritableDatabase().setTransactionSuccessful();
                return eventDetails;

            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();

            } finally {
                db.getWritableDatabase().endTransaction();
            }
        } else {
            Log.e("ServiceHandler", "No data received from HTTP Request");

        }
        return null;
    }

    /**
     * Replaces the home's favourite channels. Ch_Number is passed on as text, so a value such as
     * "007" keeps its leading zeros, while Ch_Id, HomeId and ChIcon_Id are parsed.
     */
    private ArrayList<HashMap<String, String>> saveFavouriteChannels(String jsonStr) {

        if (jsonStr != null) {
            DbHelper db = new DbHelper(this);
            db.getWritableDatabase().beginTransaction();
            try {


                //delete previous saved data
                db.deleteFavChannelsByHome(Integer.parseInt(homeId));

                ArrayList<HashMap<String, String>> favChannels = new ArrayList<>();

                JSONObject jsonObj = new JSONObject(jsonStr);

                JSONArray list = jsonObj.getJSONArray("Table");

                for(int i=0;i<list.length();i++)
                {
                    JSONObject row = list.getJSONObject(i);
                    String favChannelNo = row.getString("Ch_Number");
                    String favChannelChannelId = row.getString("Ch_Id");
                    String favChannelIconName = row.getString("IconName");
                    String favChannelHomeId = row.getString("HomeId");
                    String favChannelIconId = row.getString("ChIcon_Id");


                    //insert row

                    db.insertFavChannel(favChannelNo,Integer.parseInt(favChannelChannelId),Integer.parseInt(favChannelHomeId),favChannelIconName,Integer.parseInt(favChannelIconId));
                }



                db.getWritableDatabase().setTransactionSuccessful();
                return favChannels;

            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();

            } finally {
                db.getWritableDatabase().endTransaction();
            }
        } else {
            Log.e("ServiceHandler", "No data received from HTTP Request");

        }
        return null;
    }

    /**
     * Stores four scene names per room for the current home. RoomId and HomeID are parsed, and the
     * four names are kept as text.
     */
    private ArrayList<HashMap<String, String>> saveRoomScenes(String jsonStr) {

        if (jsonStr != null) {
            DbHelper db = new DbHelper(this);
            db.getWritableDatabase().beginTransaction();
            try {


                //delete previous saved data
                db.deleteRoomSceneNamesByHome(Integer.parseInt(homeId));

                ArrayList<HashMap<String, String>> roomScenes = new ArrayList<>();

                JSONObject jsonObj = new JSONObject(jsonStr);

                JSONArray list = jsonObj.getJSONArray("Table");

                for(int i=0;i<list.length();i++)
                {
                    JSONObject row = list.getJSONObject(i);
                    String rsRoomId = row.getString("RoomId");
                    String rsHomeId = row.getString("HomeID");
                    String rsSceneName1 = row.getString("S1Name");
                    String rsSceneName2 = row.getString("S2Name");
                    String rsSceneName3 = row.getString("S3Name");
                    String rsSceneName4 = row.getString("S4Name");


                    //insert row

                    db.insertRoomSceneName(Integer.parseInt(rsHomeId),Integer.parseInt(rsRoomId),rsSceneName1,rsSceneName2,rsSceneName3,rsSceneName4);
                }



                db.getWritableDatabase().setTransactionSuccessful();
                return roomScenes;

            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();

            } finally {
                db.getWritableDatabase().endTransaction();
            }
        } else {
            Log.e("ServiceHandler", "No data received from HTTP Request");

        }
        return null;
    }




    /**
     * Drives the whole sync. homeId and every URL field must be set before the first execute call,
     * because doInBackground reads them on the worker thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a layout is set here; the sync itself shows its progress through the dialogs the
        // tasks open.
        setContentView(R.layout.activity_homedetail);


        // stop the background service
        stopService(new Intent(SyncData.this,SignalRService.class));

        // Used on the main thread for reading the current home and for the mode and status resets
        // below; each save method opens its own helper.
        DbHelper db = new DbHelper(this);

        // The value must contain at least one colon. Without one, ids[1] throws
        // ArrayIndexOutOfBoundsException and the activity fails to start; a null value fails on
        // split.
        String currentHome = db.getCurrentHome();

        // Example: "12:3" splits into {"12", "3"}, giving homeId "12" and userId "3"; "12:3:x"
        // gives the same two ids and ignores the rest.
        String[] ids = currentHome.split(":");

        // Kept as a String and parsed at each use. A non-numeric value is caught inside the save
        // methods, but it throws uncaught in the mode reset below.
        homeId = ids[0];
        // Used only in the room list URL.
        userId = ids[1];


        //urls
        roomListUrl = baseUrl+"/Home/AndroidHandlers/GetRoomList.ashx?HomeId="+homeId+"&UserId="+userId;
        // Each endpoint below takes the current home as a query parameter except the three noted.
        // The values are concatenated without URL encoding, so the ids go into the query as they
        // are.
        channelListUrl = baseUrl+"/Home/AndroidHandlers/ListChannel.ashx?HomeId="+homeId;
        ssidListUrl = baseUrl+"/Home/AndroidHandlers/ListSSID.ashx?HomeId="+homeId;
        deviceListUrl = baseUrl+"/Home/AndroidHandlers/ListDevice.ashx?HomeId="+homeId;
        eventListUrl = baseUrl+"/Home/AndroidHandlers/ListEvent.ashx?HomeId="+homeId;
        sceneListUrl = baseUrl+"/Home/AndroidHandlers/ListScene.ashx?HomeId="+homeId;
        eventDetailUrl = baseUrl+"/Home/AndroidHandlers/ListEventDetail.ashx?HomeId="+homeId;
        sceneDetailUrl = baseUrl+"/Home/AndroidHandlers/ListSceneDetail.ashx?HomeId="+homeId;
        irChannelListUrl = baseUrl+"/Home/AndroidHandlers/ListIRChannel.ashx?HomeId="+homeId;
        sceneDeviceRelationUrl = baseUrl+"/Home/AndroidHandlers/SceneDeviceRelation.ashx?HomeId="+homeId;
        // No HomeId, to match the whole-table delete in saveEquipments.
        equipmentListUrl = baseUrl + "/Home/AndroidHandlers/ListEquipment.ashx";
        eventDayDetailUrl = baseUrl+"/Home/AndroidHandlers/ListEventDayDetail.ashx?HomeId="+homeId;
        irRemoteUrl = baseUrl+"/Home/AndroidHandlers/GetIRREmote.ashx?HomeId="+homeId;
        categoryListUrl = baseUrl+"/Home/AndroidHandlers/ListCategory.ashx?HomeId="+homeId;
        sceneCategoryListUrl = baseUrl + "/Home/AndroidHandlers/ListSceneCategory.ashx?HomeId="+homeId;
        // This and the three URLs after it use a different handler path segment from the ones
        // above.
        favouriteChannelUrl = baseUrl + "/Home/AndroidHandler2.0/ListFavouriteChannel.ashx?HomeId="+homeId;
        // No HomeId, to match the whole-table delete in saveChannelCategories.
        channelCategoryUrl = baseUrl + "/Home/AndroidHandler2.0/GetChannelCategory.ashx";
        // No HomeId, to match the whole-table delete in saveCategoryChannelRelations.
        categoryChannelRelationUrl = baseUrl + "/Home/AndroidHandler2.0/GetCategoryChannelRelation.ashx";
        roomSceneNameUrl = baseUrl + "/Home/AndroidHandler2.0/GetRoomSceneName.ashx?HomeId="+homeId;



        //calling
        new RoomListTask().execute();
        // execute() only queues the task and runs its onPreExecute. With the default serial
        // executor, the downloads then run one at a time in exactly the order of these calls.
        new ChannelListTask().execute();
        new SsidListTask().execute();
        new FavouriteChannelTask().execute();
        new DeviceListTask().execute();
        new EventListTask().execute();
        new SceneListTask().execute();
        new SceneDetailTask().execute();
        new IrChannelListTask().execute();
        new IrRemoteTask().execute();
        new SceneDeviceRelationTask().execute();
        new EquipmentListTask().execute();
        // Queued before the relation task, so the channel categories are rewritten before the
        // category-channel relations that follow.
        new ChannelCategoryTask().execute();
        new CategoryChannelRelationTask().execute();
        new CategoryListTask().execute();
        new SceneCategoryTask().execute();
        new RoomSceneTask().execute();
        // Queued second to last so the day rows are written before the final task closes the
        // screen.
        new EventDayDetailTask().execute();
        // Must stay the last execute call, since only this task's onPostExecute shows the toast
        // and finishes the activity.
        new EventDetailTask().execute();

        // Runs on the main thread right after the tasks are queued, not after they finish, so the
        // reset can overlap the first download. It uses this helper outside any task's
        // transaction.
        db.deleteDefaultModeByHome(Integer.parseInt(homeId));
        // Stored as a fixed text value for the current home after its previous mode rows are
        // deleted.
        db.insertDefaultMode("Off", Integer.parseInt(homeId));

        db.deleteStatusByHome(Integer.parseInt(homeId));
        // Like the mode reset, the delete and insert here are separate calls without a surrounding
        // transaction.
        db.insertStatus("Offline", Integer.parseInt(homeId));
    }

}
