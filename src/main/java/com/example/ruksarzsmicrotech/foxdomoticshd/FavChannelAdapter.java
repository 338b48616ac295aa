package com.example.ruksarzsmicrotech.foxdomoticshd;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amitekhd.R;

import java.io.FileInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import java.util.Timer;

/**
 * Favourite channel tiles. Tapping a tile sends that channel's number, digit by digit, as UDP
 * commands when the home's status is "Offline".
 */
public class FavChannelAdapter extends ArrayAdapter<List<String>>
{
    Context context;
    ImageView channelImage;
    private List<List<String>> items;
    int codeValue;
    char code;
    String channelId;
    String cmd, commandSuffix, ipAddress;

    String channelNumberText;

    String[][] results;
    String homeIdText, hexPayload, chNumber;
    String[] statusParts;
    String extraValue;

    public FavChannelAdapter(Context context, int textViewResourceId, List<List<String>> items,final DeviceGridAdapter.Callback callback, String homeProfileId, String[] status, String WifiId)
    {
        super(context, textViewResourceId, items);

        final Handler toastHandler = new Handler();

        final Timer timer = new Timer();
        this.context = context;
        this.items = items;
        this.homeIdText = homeProfileId;
        this.statusParts = status;


    }

    /**
     * Two hex characters make one byte. Example: "0AFF" gives {10, -1}. An odd trailing character
     * is ignored, and a non-hex pair throws NumberFormatException.
     */
    public static byte[] hexToBytes(String str)
    {
        byte[] bytes = new byte[str.length() / 2];

        for (int i = 0; i < bytes.length; i++)
        {
            bytes[i]= (byte)Integer.parseInt(str.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public Bitmap loadImage(Context context, String imgname) {
        Bitmap b = null;
        try {
            FileInputStream fis = context.openFileInput(imgname);
            b = BitmapFactory.decodeStream(fis);
            fis.close();

        } catch (Exception e) {

            Log.d("saveImage","Exception 3, Something went wrong!");
            e.printStackTrace();
        }

        return b;

    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        LayoutInflater li = (LayoutInflater)this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // One ViewHolder is made per inflated view and kept in its tag, so reused views get their
        // holder back.
        ViewHolder viewHolder = null;

        if (convertView == null)
        {
            convertView = li.inflate(R.layout.favchannel_detail, null);
            viewHolder = new ViewHolder();

            convertView.setTag(viewHolder);
        }
        else
            viewHolder = (ViewHolder)convertView.getTag();

        try
        {
            // Row layout: 0 channel number, 1 image file name, 2 channel id. The text views are
            // hidden and only carry these values.
            List<String> row = items.get(position);

            viewHolder.image = (ImageView)convertView.findViewById(R.id.image);
            channelImage = (ImageView)convertView.findViewById(R.id.image);

            TextView imageName = (TextView)convertView.findViewById(R.id.txtimagename);
            TextView chId = (TextView)convertView.findViewById(R.id.txtchid);
            TextView chnumber = (TextView)convertView.findViewById(R.id.txtchnumber);



            chnumber.setText(row.get(0));
            imageName.setText(row.get(1));
            chId.setText(row.get(2));

            chnumber.setVisibility(View.INVISIBLE);
            imageName.setVisibility(View.INVISIBLE);
            chId.setVisibility(View.INVISIBLE);

            String imageplay = imageName.getText().toString();
            channelId = chId.getText().toString();
            chNumber = chnumber.getText().toString();

            Bitmap bmp;


            bmp = loadImage(context,imageplay);
            viewHolder.image.setImageBitmap(bmp);


            // The channelId and chNumber fields are overwritten by every getView, so each tile's
            // values live in its own tags and are read back on click.
            viewHolder.image.setTag(channelId);
            viewHolder.image.setTag(R.string.chnumber, chNumber);
            viewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    channelId = (String)v.getTag();
                    chNumber = (String)v.getTag(R.string.chnumber);
                    DbHelper dbh = new DbHelper(getContext());
                    // Status is read at click time. The first colon-separated part decides:
                    // "Offline" sends over the LAN, "Online" only shows a toast, and anything else
                    // does nothing.
                    String connmode = dbh.getStatus(Integer.parseInt(homeIdText));
                    statusParts = connmode.split(":");

                    if(statusParts[0].toString().equals("Offline")) {
                        new OfflineSendTask().execute(channelId, chNumber);
                    } else if(statusParts[0].toString().equals("Online"))
                    {
                        Toast.makeText(getContext(), "You are not in home." , Toast.LENGTH_LONG).show();
                    }
                }
            });

            return convertView;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public class OfflineSendTask extends AsyncTask<String, Void, String>
    {
        ProgressDialog progressDialog = null;

        @Override
        protected void onPreExecute()
        {
            try
            {
                progressDialog = new ProgressDialog(context);
            }
            catch (final Exception e)
            {
                Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
            }

            progressDialog.setMessage("Please wait..");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(final String... params)
        {
            DatagramSocket socket = null;
            byte[] m;
            byte[] hex;

            final DbHelper dbh = new DbHelper(getContext());

            // One lookup and one packet per digit. Example: "105" sends three packets, for "1",
            // "0" and "5".
            for (int c = 0; c <= params[1].length() - 1; c++) {

                // Matching row columns: 2 target IP, 3 hex payload, 5 suffix, 8 numeric code.
                results = dbh.getIrRemotesByChannelAndName(params[0], params[1].substring(c, (c + 1)));

                if (results != null) {
                    channelNumberText = results[0][8];
                    codeValue = Integer.parseInt(channelNumberText);
                    ipAddress = results[0][2];
                    hexPayload = results[0][3];
                    commandSuffix = results[0][5];
                    extraValue = results[0][7];
                }
                // A digit with no matching row, or a stored payload of the literal text "null",
                // stops sending the remaining digits.
                if(results == null || hexPayload.equals("null"))
                    break;
                else
                    hex = hexToBytes(hexPayload);

                if (statusParts[0].toString().equals("Offline")) {

                    // Packet layout: "#FD;T;" + (char) code + ";" + payload bytes + suffix +
                    // ";\r\n". getBytes uses the platform charset, UTF-8 on Android, so a code
                    // above 127 becomes two bytes.
                    code = (char) codeValue;
                    cmd = "#FD;T;" + code + ";";

                    byte[] command = cmd.getBytes();
                    cmd = commandSuffix + ";";
                    cmd = cmd + "\r\n";

                    m = cmd.getBytes();

                    DatagramPacket sendPacket;
                    byte[] message = new byte[command.length + hex.length + m.length];
                    System.arraycopy(command, 0, message, 0, command.length);
                    System.arraycopy(hex, 0, message, command.length, hex.length);
                    System.arraycopy(m, 0, message, command.length + hex.length, m.length);

                    try {
                        InetAddress address = InetAddress.getByName(new String(ipAddress.getBytes()));

                        socket = new DatagramSocket();
                        // The packet goes to UDP port 5000. Broadcast is enabled so a broadcast
                        // address also works as the target.
                        sendPacket = new DatagramPacket(message, message.length, address, 5000);

                        socket.setBroadcast(true);
                        socket.send(sendPacket);
                        try {
                            // Leaves at least 200 ms between the packets of consecutive digits.
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        // Each digit gets a fresh socket, closed here even when sending fails.
                        if (socket != null) {
                            socket.close();
                        }
                    }

                }
            }

            return null;
            }
        @Override
        protected void onPostExecute(String result) {
        }
    }

    public static class ViewHolder
    {
        public ImageView image;
    }
}
