/*
 * Builds the profile settings screen: a custom centered action bar title, two switches backed by
 * the database, and text rows that open other screens. The current home id comes from the stored
 * current-home text, split on ':' with the id first. The online switch mirrors the home's status
 * ("Online"/"Offline") and the mode switch mirrors its default mode ("On"/"Off"). Each toggle
 * writes the new value back for that home and shows a toast.
 */
package com.example.ruksarzsmicrotech.foxdomoticshd;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.amitekhd.R;

public class ProfileFragment extends Fragment {
    Switch onlineSwitch;
    Switch modeSwitch;
    TextView accountText;
    TextView configureText;
    TextView helpText;
    TextView aboutText;
    TextView addRoomsText;
    TextView deviceText;
    TextView configureGatewayText;
    String homeId=null;
    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        // Assumes the host is an AppCompatActivity that has a support action bar.
        AppCompatActivity activity = ((AppCompatActivity) getActivity());
        // The action bar is recolored to a fixed dark color each time the view is created.
        activity.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#242624")));
        activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title is a plain TextView that fills the bar width and is centered, then set as the
        // action bar's custom view below.
        TextView tv = new TextView(getActivity());
        tv.setText("PROFILE");
        tv.setTextSize(20);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(lp);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.parseColor("#eaeaea"));
        // Shows the custom view as the bar's title content.
        activity.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        activity.getSupportActionBar().setCustomView(tv);
        onlineSwitch = rootView.findViewById(R.id.switchonline);
        DbHelper db = new DbHelper(getActivity());
        modeSwitch = rootView.findViewById(R.id.switchmodeonoff);
        // Requires a current home record with a numeric id. The id is read once here and used by
        // both switch listeners.
        String currentHome = db.getCurrentHome();
        String[] currentHomeFields = currentHome.split(":");
        homeId = currentHomeFields[0];
        String status = db.getStatus(Integer.parseInt(homeId));
        // A missing status, or a first field other than Online/Offline, leaves the switch at its
        // layout default.
        if(status!=null) {
            String[] statusFields = status.split(":");
            if (statusFields[0].equals("Offline")) {
                onlineSwitch.setChecked(false);
            } else if (statusFields[0].equals("Online")) {
                onlineSwitch.setChecked(true);
            }
        }
        // The mode is handled the same way: it is split on ':', only "On" or "Off" in the first
        // field changes the switch, and null leaves the default.
        String modeStatus = db.getDefaultMode(Integer.parseInt(homeId));
        if(modeStatus != null) {
            String[] modeFields = modeStatus.split(":");
            if (modeFields[0].equals("Off")) {
                modeSwitch.setChecked(false);
            } else if (modeFields[0].equals("On")) {
                modeSwitch.setChecked(true);
            }
        }
         accountText = rootView.findViewById(R.id.txtaccount);
         configureText = rootView.findViewById(R.id.txtconfigure);
         configureGatewayText = rootView.findViewById(R.id.txtconfiguregateway);
        TextView onlineText = rootView.findViewById(R.id.txtonline);
         aboutText = rootView.findViewById(R.id.txtabout);
         helpText = rootView.findViewById(R.id.txthelp);
         addRoomsText = rootView.findViewById(R.id.txtaddRooms);
         deviceText = rootView.findViewById(R.id.txtdevice);
        TextView modeText = rootView.findViewById(R.id.txtoperationmode);

        // Each text row below only starts another activity, without passing any extras.
        accountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(),HomeListActivity.class);
                startActivity(intent);
            }
        });
        configureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Intent intent = new Intent(getActivity( ), HotSpot.class);
                startActivity(intent);
            }
        });
        configureGatewayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Intent intent = new Intent(getActivity(), SetGateway.class);
                startActivity(intent);
            }
        });
        // Listeners are attached after the initial setChecked calls, so loading the stored state
        // neither writes to the database nor shows a toast.
        onlineSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                   // The db helper created above is captured here and reused for every toggle, and
                   // homeId is parsed again each time.
                   db.updateStatus("Online",Integer.parseInt(homeId));
                    Toast.makeText(getActivity(),"You are Online",Toast.LENGTH_LONG).show();
                } else {
                   db.updateStatus("Offline",Integer.parseInt(homeId));
                    Toast.makeText(getActivity(),"You are Offline",Toast.LENGTH_LONG).show();
                }
            }
        });
        modeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    // Stores "On"/"Off", the same strings the load code above compares against.
                    db.updateDefaultMode("On",Integer.parseInt(homeId));
                    Toast.makeText(getActivity(),"Your automatic network selection mode is on",Toast.LENGTH_LONG).show();
                } else {
                    db.updateDefaultMode("Off",Integer.parseInt(homeId));
                    Toast.makeText(getActivity(),"Your automatic network selection mode is off",Toast.LENGTH_LONG).show();
                }
            }
        });
        addRoomsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),RoomList.class);
                startActivity(intent);

            }
        });
        deviceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),DeviceList.class);
                startActivity(intent);

            }
        });
        aboutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(getActivity(),AboutUs.class);
                startActivity(intent);
            }
        });
        helpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(getActivity(),HelpCenter.class);
                startActivity(intent);
            }
        });
        return rootView;
    }
}
