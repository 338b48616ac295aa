/*
 * Lists rooms with edit and delete buttons. Each row is a list whose index 0 is the room id and
 * index 1 is its name. Edit opens AddRooms for the row's room. Delete asks for confirmation, then
 * removes the room's channels, devices and room record from the local database, then calls the
 * server's delete endpoint in a background task. When that task finishes, the rooms still stored
 * for homeId are reloaded and handed to the OnRoomsChangedListener, whose owner decides how to
 * refresh the list.
 */
package com.example.ruksarzsmicrotech.foxdomoticshd;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.amitekhd.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomManageAdapter extends ArrayAdapter<List<String>> {
    Context context;
    private List<List<String>> rows;
    /**
     * Holds the row's buttons. It is attached to each new row view as its tag, and the buttons are
     * looked up again on every bind.
     */
    public static class ViewHolder {
        public Button deleteButton;
        public Button editButton;
    }

    /**
     * Overwritten by every getView call and every button click, so it only holds the id of the row
     * touched last.
     */
    String selectedRoomId;
    /**
     * Read from the server.url system property, with a fixed fallback when the property is unset.
     */
    String baseUrl = System.getProperty("server.url", "https://api.example");
    String deleteUrl;
    private OnRoomsChangedListener listener;
    String homeId;

    public interface OnRoomsChangedListener{
        public void onRoomsChanged(String[][] rooms);
    }

    public RoomManageAdapter(Context context, int textViewResourceId,List<List<String>> items, OnRoomsChangedListener listener, String homeId) {
        super(context, textViewResourceId, items);

        this.context=context;
        this.listener=listener;
        this.rows=items;
        this.homeId = homeId;
    }
    /**
     * Returns null for null or empty input, after logging it, and null when the text is not a JSON
     * object. For a valid object it returns a new list with nothing added to it.
     */
    private ArrayList<HashMap<String, String>> parseRoomsJson(String json){
        if (json != null && !json.isEmpty()) {
            try {
                ArrayList<HashMap<String, String>> roomList = new ArrayList<HashMap<String, String>>();
                JSONObject jsonObj = new JSONObject(json);

                return roomList;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;

        } else {
            Log.e("ServiceHandler", "No data received from HTTP Request");
            return null;
        }
    }
    /**
     * Only swaps the list that getCount and getView read; it does not notify the attached view.
     */
    public void setRows( List<List<String>> rows){
        this.rows = rows;
    }

    @Override
    public int getCount() {
        return rows.size();
    }



    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.roomdetail, null);
            viewHolder = new ViewHolder();
            convertView.setTag (viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        try {
            List<String> row = rows.get(position);
            viewHolder.editButton = convertView.findViewById(R.id.btnedit);
            viewHolder.deleteButton = convertView.findViewById(R.id.btndelete);
            TextView txtRoomName = convertView.findViewById(R.id.txtroomname);
            TextView txtRoomId = convertView.findViewById(R.id.roomid);


            txtRoomName.setText(row.get(1));

            txtRoomId.setText(row.get(0));
            selectedRoomId = txtRoomId.getText().toString();
            // Each button carries its own row's id as a tag. The click handlers therefore read the
            // id of the row they were bound with, not the shared selectedRoomId, which later binds
            // overwrite.
            viewHolder.editButton.setTag(selectedRoomId);
            viewHolder.deleteButton.setTag(selectedRoomId);
            viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    selectedRoomId = (String)v.getTag();

                    Intent intent = new Intent(context, AddRooms.class);
                    intent.putExtra("RoomID", selectedRoomId);
                    context.startActivity(intent);


                }
            });
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    selectedRoomId = (String)v.getTag();
                    final DbHelper dbHelper = new DbHelper(context);
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("Are you sure you want to delete?");
                    // The dialog ignores back presses and outside touches, so it closes only
                    // through Yes or No.
                    builder.setCancelable(false);
                    builder.setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // The room's channels and devices are removed before the room
                                    // record itself. The id must be numeric, or parseInt throws
                                    // here before anything is deleted.
                                    dbHelper.deleteChannelsByRoom(Integer.parseInt(selectedRoomId));
                                    dbHelper.deleteDevicesByRoom(Integer.parseInt(selectedRoomId));
                                    dbHelper.deleteRoom(Integer.parseInt(selectedRoomId));
                                    // The room id is appended to the query string as it is,
                                    // without encoding.
                                    deleteUrl=baseUrl+ "/Home/AndroidHandler2.0/DeleteRooms.ashx?roomid=" + selectedRoomId;
                                    // The task reads deleteUrl, a field, on its background thread,
                                    // so the URL is set before execute.
                                    new DeleteRoomTask().execute();
                                }
                            });
                    builder.setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            });
            return convertView;
        }
        catch(Exception e){
            return null;
        }
    }

    /**
     * Runs the server delete off the main thread, then reloads the local rooms on the main thread.
     */
    private class DeleteRoomTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... arg0) {
            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response
            String jsonStr = null;
            try {
                // Any exception from the call makes the result null instead of failing the task,
                // so onPostExecute still runs.
                jsonStr = sh.makeServiceCall(deleteUrl, 1);
            } catch (Exception e) {
                return null;
            }

            Log.d("Response: ", "> " + jsonStr);

            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The parsed list is discarded. This call only logs or prints errors for an empty or
            // malformed response.
            parseRoomsJson(result);
            // Reload the rooms from the local database
            DbHelper dbHelper = new DbHelper(context);
            // homeId comes from the constructor and must be numeric. The listener
            // receives the rooms left after the local delete.
            listener.onRoomsChanged(dbHelper.getRoomsByHome(Integer.parseInt(homeId)));

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

    }


}
