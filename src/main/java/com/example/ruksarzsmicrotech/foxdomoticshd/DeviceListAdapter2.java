/*
 * Lists device rows and lets the user edit or delete devices of type "16". Each row is a list of
 * strings, where index 0 is the id, 1 the type and 5 the name. Edit opens AddDevice with the id.
 * Delete asks for confirmation, removes the device's channels and the device from DbHelper, then
 * runs DeleteDeviceTask, which hands the reloaded rows to the DeviceListCallback. The fields
 * selectedDeviceId, selectedDeviceType and deleteUrl are shared between getView, the click
 * handlers and the task.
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
import android.widget.Toast;

import com.amitekhd.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows are read from the deviceItems field, not from the list ArrayAdapter keeps. After
 * setDeviceItems, getCount and getView follow the new list, while inherited methods such as
 * getItem still see the list passed to the constructor.
 */
public class DeviceListAdapter2 extends ArrayAdapter<List<String>> {
    Context context;
    private DeviceListCallback listener;
    private List<List<String>> deviceItems;
    /**
     * Every bind and every click overwrites selectedDeviceId and selectedDeviceType. deleteUrl is
     * written in the Yes handler just before DeleteDeviceTask starts, and the task reads it on its
     * background thread.
     */
    String selectedDeviceId, selectedDeviceType,deleteUrl;
    /**
     * Taken from the "server.url" system property, with a fixed default. Every request URL in this
     * adapter starts with it.
     */
    String baseUrl = System.getProperty("server.url", "https://portal.example");
    /**
     * Kept as text and parsed with Integer.parseInt only when the device list is reloaded.
     */
    String homeId;

    /**
     * Receives the device rows of one home as a String[][], as returned by
     * DbHelper.getDevicesByHome.
     */
    public interface DeviceListCallback {
        void onDevicesLoaded(String[][] items);
    }

    public DeviceListAdapter2(Context context, int resource, List<List<String>> deviceItems, DeviceListCallback listener, String homeId) {
        super(context, resource, deviceItems);
        this.context = context;
        this.listener = listener;
        this.deviceItems = deviceItems;
        this.homeId = homeId;
    }
    /**
     * Returns null after logging when the response is null or empty, and null when the text is not
     * a JSON object. For any other response it returns an empty list, once the JSONObject
     * constructor has accepted the text.
     */
    private ArrayList<HashMap<String, String>> parseDevices(String response) {
        if (response != null && response != "") {
            try {
                ArrayList<HashMap<String, String>> itemDetails = new ArrayList<HashMap<String, String>>();
                JSONObject jsonObj = new JSONObject(response);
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
     * Sends the delete request after the local rows are already gone. Whatever the server answers,
     * it reloads the devices of homeId on the UI thread, so homeId must be numeric.
     */
    private class DeleteDeviceTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(Void... arg0) {
            // The second argument 1 is passed through to ServiceHandler unchanged. Any exception
            // makes the task's result null, and onPostExecute still runs.
            ServiceHandler sh = new ServiceHandler();
            String jsonStr = null;
            try {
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
            // The return value is ignored, so a null or malformed reply only leads to a log entry.
            parseDevices(result);
            // The reloaded rows come from the local database, where the Yes handler already
            // removed the device, so the callback's list no longer shows it.
            DbHelper dbHelper=new DbHelper(context);
                listener.onDevicesLoaded(dbHelper.getDevicesByHome(Integer.parseInt(homeId)));
        }
    }
    /**
     * Only the field changes. Nothing here tells the list view to redraw, so the view keeps
     * showing old rows until the adapter is notified or rebound.
     */
    public void setDeviceItems(List<List<String>> deviceItems) {
        this.deviceItems = deviceItems;
    }
    @Override
    public int getCount() {
        // Uses the same list as getView, so the count always matches the positions getView can
        // bind.
        return deviceItems.size();
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable when rows are removed.
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // On first inflation the holder is stored as the view's tag, so a recycled row gets the
        // same holder back through getTag.
        final DeviceViewHolder viewHolder;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.devicedetail, null);
            viewHolder = new DeviceViewHolder();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DeviceViewHolder) convertView.getTag();
        }
        try {
            // The row must have at least six entries, because index 5 is read. A shorter row
            // throws, and the catch below returns null.
            final List<String> deviceItem = deviceItems.get(position);
            viewHolder.editButton = convertView.findViewById(R.id.btnedit);
            viewHolder.deleteButton = convertView.findViewById(R.id.btndelete);
            TextView nameTextView = convertView.findViewById(R.id.txtdevicename);
            TextView idTextView = convertView.findViewById(R.id.deviceid);
            TextView typeTextView = convertView.findViewById(R.id.devicetype);
            nameTextView.setText(deviceItem.get(5));
            idTextView.setText(deviceItem.get(0));
            typeTextView.setText(deviceItem.get(1));
            // These read back the same values as deviceItem.get(0) and get(1). They are only
            // needed here to set the button tags.
            selectedDeviceId = idTextView.getText().toString();
            selectedDeviceType = typeTextView.getText().toString();

            // Each button carries its own row's id and type as tags. A click therefore acts on
            // that row, even though the shared fields hold whatever row was bound last. The type
            // uses resource-id keys: edit uses R.string.devicetype and delete uses
            // R.string.ddevicetype. The handlers must read the key that matches their button.
            viewHolder.editButton.setTag(selectedDeviceId);
            viewHolder.deleteButton.setTag(selectedDeviceId);
            viewHolder.editButton.setTag(R.string.devicetype, selectedDeviceType);
            viewHolder.deleteButton.setTag(R.string.ddevicetype, selectedDeviceType);
            viewHolder.editButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            selectedDeviceId = (String) view.getTag();
                            selectedDeviceType = (String) view.getTag(R.string.devicetype);
                            // Only type "16" may be edited. Any other type, such as "3", only
                            // shows the toast.
                            if (selectedDeviceType.equals("16")) {
                                Intent intent = new Intent(context, AddDevice.class);
                                // AddDevice receives the id as a string under the "DeviceID"
                                // extra.
                                intent.putExtra("DeviceID", selectedDeviceId);
                                context.startActivity(intent);
                            } else {
                                Toast.makeText(context, "You are not allowed to edit other devices.", Toast.LENGTH_LONG)
                                        .show();
                            }

                        }
                    }
            );
            viewHolder.deleteButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            selectedDeviceId = (String) view.getTag();
                            selectedDeviceType = (String) view.getTag(R.string.ddevicetype);
                            if (selectedDeviceType.equals("16")) {
                                // Created before the dialog opens and captured by the Yes handler.
                                final DbHelper dbHelper=new DbHelper(context);
                                // Kept for the dialog, since a rebind of any row overwrites
                                // selectedDeviceId while it is open.
                                final String deviceId = selectedDeviceId;
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setMessage("Are you sure you want to delete this?")
                                        .setCancelable(false)
                                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // Channels are removed before the device row. A
                                                // non-numeric id makes parseInt throw
                                                // NumberFormatException here, before either delete
                                                // runs.
                                                dbHelper.deleteChannelsByDevice(Integer.parseInt(deviceId));
                                                dbHelper.deleteDevicesById((Integer.parseInt(deviceId)));
                                                // Example: id "42" gives baseUrl +
                                                // "/Home/AndroidHandler2.0/DeleteDevice.ashx?deviceid=42".
                                                // This must be set before execute, because
                                                // doInBackground reads the field.
                                                deleteUrl = baseUrl + "/Home/AndroidHandler2.0/DeleteDevice.ashx?deviceid=" + deviceId;
                                                new DeleteDeviceTask().execute();

                                            }
                                        })
                                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                //  Action for 'NO' Button
                                                dialog.cancel();


                                            }
                                        });

                                AlertDialog alert = builder.create();
                                alert.show();

                            } else {
                                Toast.makeText(context, "You are not allowed to delete other devices.", Toast.LENGTH_LONG)
                                        .show();
                            }

                        }
                    }
            );

        } catch (Exception e) {
            // Any failure while binding, for example a short row or a missing view id in the
            // layout, makes getView return null instead of the row view.
            return null;
        }
        return convertView;
    }


    /**
     * Caches only the two buttons. The three text views are looked up again on every bind.
     */
    public static class DeviceViewHolder {
        public Button editButton;
        public Button deleteButton;
    }

}
