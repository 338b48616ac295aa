package com.example.ruksarzsmicrotech.foxdomoticshd;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

/**
 * Settings screen for the current home. It holds the Online/Offline status switch, the automatic
 * network selection mode switch, and links to the account, configuration, rooms, devices, about
 * and help screens.
 */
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
        AppCompatActivity myAct = ((AppCompatActivity) getActivity());
        myAct.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#242624")));
        myAct.getSupportActionBar().setDisplayShowHomeEnabled(true);
        myAct.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView tv = new TextView(getActivity());
        tv.setText("PROFILE");
        tv.setTextSize(20);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(lp);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.parseColor("#eaeaea"));
        myAct.getSupportActionBar().setDisplayOptions(16);
        myAct.getSupportActionBar().setCustomView(tv);
        onlineSwitch = (Switch) rootView.findViewById(R.id.switchonline);
        DbHelper db = new DbHelper(getActivity());
        modeSwitch = (Switch) rootView.findViewById(R.id.switchmodeonoff);
        String homeIdStatus = db.getCurrentHome();
        // The first colon-separated field of getCurrentHome is the home id. It must parse as an
        // integer for the lookups below.
        String[] homeIdArray = homeIdStatus.split(":");
        homeId = homeIdArray[0];
        String status = db.getStatus(Integer.parseInt(homeId));
        // When no status is stored, or its first field is neither value, the switch keeps its
        // layout default.
        if(status!=null) {
            String[] arrays = status.split(":");
            if (arrays[0].toString().equals("Offline")) {
                onlineSwitch.setChecked(false);
            } else if (arrays[0].toString().equals("Online")) {
                onlineSwitch.setChecked(true);
            }
        }
        // Mode follows the same rule: first field "On" or "Off", and anything else leaves the
        // switch unchanged.
        String modeStatus = db.getDefaultMode(Integer.parseInt(homeId));
        if(modeStatus != null) {
            String[] array = modeStatus.split(":");
            if (array[0].toString().equals("Off")) {
                modeSwitch.setChecked(false);
            } else if (array[0].toString().equals("On")) {
                modeSwitch.setChecked(true);
            }
        }
         accountText = (TextView) rootView.findViewById(R.id.txtaccount);
         configureText = (TextView) rootView.findViewById(R.id.txtconfigure);
         configureGatewayText = (TextView) rootView.findViewById(R.id.txtconfiguregateway);
        TextView onlineText = (TextView) rootView.findViewById(R.id.txtonline);
         aboutText = (TextView) rootView.findViewById(R.id.txtabout);
         helpText = (TextView) rootView.findViewById(R.id.txthelp);
         addRoomsText = (TextView) rootView.findViewById(R.id.txtaddRooms);
         deviceText = (TextView) rootView.findViewById(R.id.txtdevice);
        TextView modeText = (TextView) rootView.findViewById(R.id.txtoperationmode);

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
               Intent intent1 = new Intent(getActivity( ), HotSpot.class);
                startActivity(intent1);
            }
        });
        configureGatewayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Intent intent2 = new Intent(getActivity(), SetGateway.class);
                startActivity(intent2);
            }
        });
        // Listeners are attached only after the initial setChecked calls. Loading the stored state
        // therefore does not write it back or show a toast.
        onlineSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                   // Each toggle stores the new status for the current home immediately.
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
                    // The mode is stored per home id at each toggle, in the same way as the
                    // status.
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
                Intent intent5 = new Intent(getActivity(),RoomList.class);
                startActivity(intent5);

            }
        });
        deviceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent5 = new Intent(getActivity(),DeviceList.class);
                startActivity(intent5);

            }
        });
        aboutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent3= new Intent(getActivity(),AboutUs.class);
                startActivity(intent3);
            }
        });
        helpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent4= new Intent(getActivity(),HelpCenter.class);
                startActivity(intent4);
            }
        });
        return rootView;
    }
}
