/*
 * Lists saved home logins and lets the user pick the current home, or act on one home from a popup
 * menu. Each row is read by index: 0 is the check box text, 1 is the home id and 3 is the user id,
 * with both ids kept in invisible text views. The adapter is the click listener for every row's
 * check box and menu icon, and it finds the row's ids through the clicked view's RelativeLayout
 * parent. Every click ends by reloading rows from the database.
 */
package com.example.ruksarzsmicrotech.foxdomoticshd;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amitekhd.R;

public class HomeListAdapter extends BaseAdapter implements View.OnClickListener {
    private String[][] rows;
    /**
     * Assigned at the end of every click to a new adapter over the reloaded rows; the remove
     * handler notifies it.
     */
    private HomeListAdapter adapter;
    Activity activity;
    String selectedHomeId;
    String selectedUserId;
    String currentHomeId;

    public HomeListAdapter(Activity activity, String[][] rows) {
        this.activity = activity;
        this.rows = rows;
    }

    public void openSyncData() {
        Intent syncIntent = new Intent(activity, SyncData.class);
        activity.startActivity(syncIntent);
    }

    @Override
    public int getCount() {
        return rows.length;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the row.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        CheckBox cb;
        TextView homeId, userId;
        ImageView imageView;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled row is rebound fully below, including its text and check state, so values
        // from an earlier row are replaced.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.home_listdetail, null);
        }
        homeId = convertView.findViewById(R.id.txthomeid);
        userId = convertView.findViewById(R.id.txtuserid);
        homeId.setText(this.rows[i][1]);
        userId.setText(this.rows[i][3]);
        cb = convertView.findViewById(R.id.chkemail);
        imageView = convertView.findViewById(R.id.imgmenu);

        cb.setText(this.rows[i][0]);
        homeId.setVisibility(View.INVISIBLE);
        userId.setVisibility(View.INVISIBLE);
        cb.setOnClickListener(this);
        imageView.setOnClickListener(this);
        // The current home is stored as text split on ':' with the home id first. Only the row
        // whose hidden home id matches it is checked.
        DbHelper db = new DbHelper(activity);
        currentHomeId = db.getCurrentHome();
        String[] ids = currentHomeId.split(":");
        currentHomeId = ids[0];
        if(currentHomeId.equals(homeId.getText())) {
            cb.setChecked(true);

        } else {
            cb.setChecked(false);
        }
        return convertView;
    }

    @Override
    public void onClick(View view) {
        DbHelper db = new DbHelper(activity);
        // Both clickable views must sit directly in the row's RelativeLayout, so that their
        // siblings give the row's hidden ids.
        RelativeLayout parent= (RelativeLayout) view.getParent();
        TextView homeId = parent.findViewById(R.id.txthomeid);
        TextView userId = parent.findViewById(R.id.txtuserid);
        CheckBox cb = parent.findViewById(R.id.chkemail);

        selectedHomeId = homeId.getText().toString();
        selectedUserId = userId.getText().toString();
        switch (view.getId()) {
            case R.id.chkemail:
                // Clearing before inserting leaves a single current home record.
                // notifyDataSetChanged then redraws the other rows so they uncheck.
                db.deleteAllCurrentHomes();
                db.insertCurrentHome(Integer.parseInt(selectedHomeId),Integer.parseInt(selectedUserId));
                cb.setChecked(true);
                notifyDataSetChanged();
                break;

            case R.id.imgmenu:
                // The menu acts on selectedHomeId, which is set by this click and read again when
                // a menu item or dialog button fires later.
                PopupMenu popup = new PopupMenu(view.getContext(),view);
                MenuInflater inflater= popup.getMenuInflater();
                inflater.inflate(R.menu.syncmenu,popup.getMenu());
                popup.show();

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch(item.getItemId()) {
                            case R.id.remove:
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setMessage("Are you sure you want to exit?");
                                builder.setCancelable(false);
                                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    // Removes the stored entries tied to this home from each
                                    // table, then clears the current home record.
                                    public void onClick(DialogInterface dialog, int id) {
                                        DbHelper db = new DbHelper(activity);

                                        // Delete existing Rooms, Channels & SSIDs by home id
                                        db.deleteRoomsByHome(Integer.parseInt(selectedHomeId));
                                        db.deleteChannelsByHome(Integer.parseInt(selectedHomeId));
                                        db.deleteSsidsByHome(Integer.parseInt(selectedHomeId));
                                        db.deleteDevicesByHome(Integer.parseInt(selectedHomeId));
                                        db.deleteNewEventsByHome(Integer.parseInt(selectedHomeId));
                                        db.deleteScenesByHome(Integer.parseInt(selectedHomeId));
                                        db.deleteSceneDetailsByHome(Integer.parseInt(selectedHomeId));
                                        db.deleteIrBlastersByHome(Integer.parseInt(selectedHomeId));
                                        db.deleteSceneDeviceRelationsByHome(Integer.parseInt(selectedHomeId));
                                        db.deleteEventDetailsByHome(Integer.parseInt(selectedHomeId));
                                        db.deleteLoginDetailsByHome(Integer.parseInt(selectedHomeId));
                                        db.deleteStatusByHome(Integer.parseInt(selectedHomeId));

                                        db.deleteAllCurrentHomes();
                                        // With no logins left, the login screen opens. Otherwise
                                        // the first remaining login (home id at index 1, user id
                                        // at index 3) becomes current, and the list is reloaded.
                                        int count = db.countLoginDetails();
                                        if(count == 0) {
                                            Intent loginIntent=new Intent(activity,LoginActivity.class);
                                            activity.startActivity(loginIntent);
                                        } else {
                                            String[][] loginRows = db.getAllLoginDetails();
                                            if(loginRows != null) {
                                                db.insertCurrentHome(Integer.parseInt(loginRows[0][1]),Integer.parseInt(loginRows[0][3]));
                                            }
                                            rows = db.getAllLoginDetails();
                                            // adapter was assigned at the end of the click that
                                            // opened this menu, so it is set by the time Yes is
                                            // pressed.
                                            adapter.notifyDataSetChanged();
                                            notifyDataSetChanged();
                                        }
                                    }
                                });
                                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                                break;

                            case R.id.sync:
                                openSyncData();
                                break;

                            case R.id.updatessid:
                                activity.startActivity(new Intent(activity,UpdateSSID.class));
                                break;
                        }
                        return true;
                    }
                });
                break;
        }
        // Runs after every click, including a menu tap that only opened the popup, so rows match
        // the database before the next draw.
        DbHelper dbHelper = new DbHelper(activity);
        rows=dbHelper.getAllLoginDetails();
        adapter = new HomeListAdapter(activity,rows);
        adapter.notifyDataSetChanged();
    }

}
