/*
 * Shows favourite channels as image tiles and, on a tap, sends that channel's digits as stored
 * infrared codes over UDP. Each item list holds the channel number, the image file name and the
 * channel id. getView puts the id and number on the tile's image as tags. A click re-reads the
 * home status from DbHelper: "Offline" starts OfflineSendTask, and "Online" only shows a toast.
 * For each digit, OfflineSendTask looks up one stored code row and sends one framed datagram to
 * that row's address on port 5000. The fields statusParts, results and hexCode are shared between
 * the click handler and the task.
 */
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

public class FavChannelAdapter extends ArrayAdapter<List<String>>
{
    Context context;
    ImageView channelImage;
    private List<List<String>> items;
    int sequenceNumber;
    char sequenceChar;
    String channelId;
    String frame, deviceId, ipAddress;

    String sequence;

    String[][] results;
    String homeId, hexCode, channelNumber;
    String[] statusParts;
    String connectionType;

    /**
     * Keeps the context, the items, the home id and an initial status split. The status is read
     * again from the database on every click.
     */
    public FavChannelAdapter(Context context, int resource, List<List<String>> items,final DeviceGridAdapter.Callback callback, String homeId, String[] homeStatus, String emailId)
    {
        super(context, resource, items);

        final Handler toastHandler = new Handler();

        final Timer timer = new Timer();
        this.context = context;
        this.items = items;
        this.homeId = homeId;
        this.statusParts = homeStatus;


    }

    /**
     * Reads two hex characters per byte. For example, "0A1F" becomes {10, 31}, and "FF" becomes
     * (byte) 255, which is -1. An odd trailing character is dropped because the length is halved
     * with integer division, and non-hex text throws NumberFormatException.
     */
    public static byte[] hexToBytes(String hexString)
    {
        byte[] bytes = new byte[hexString.length() / 2];

        for (int i = 0; i < bytes.length; i++)
        {
            bytes[i]= (byte)Integer.parseInt(hexString.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * Reads from the app's private files directory. Any failure is logged and returns null, which
     * leaves the tile's image empty.
     */
    public Bitmap loadImage(Context context, String imageName) {
        Bitmap bitmap = null;
        try {
            FileInputStream stream = context.openFileInput(imageName);
            bitmap = BitmapFactory.decodeStream(stream);
            stream.close();

        } catch (Exception e) {

            Log.d("saveImage","Exception 3, Something went wrong!");
            e.printStackTrace();
        }

        return bitmap;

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

        LayoutInflater inflater = (LayoutInflater)this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The holder caches only the image view; the three text views are looked up again on every
        // call.
        ViewHolder viewHolder = null;

        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.favchannel_detail, null);
            viewHolder = new ViewHolder();

            convertView.setTag(viewHolder);
        }
        else
            viewHolder = (ViewHolder)convertView.getTag();

        try
        {
            // Item order: index 0 is the channel number, 1 is the image file name and 2 is the
            // channel id.
            List<String> row = items.get(position);

            viewHolder.image = convertView.findViewById(R.id.image);
            channelImage = convertView.findViewById(R.id.image);

            TextView imageNameView = convertView.findViewById(R.id.txtimagename);
            TextView channelIdView = convertView.findViewById(R.id.txtchid);
            TextView channelNumberView = convertView.findViewById(R.id.txtchnumber);



            channelNumberView.setText(row.get(0));
            imageNameView.setText(row.get(1));
            channelIdView.setText(row.get(2));

            // These text views only carry values. INVISIBLE hides them while keeping their layout
            // space.
            channelNumberView.setVisibility(View.INVISIBLE);
            imageNameView.setVisibility(View.INVISIBLE);
            channelIdView.setVisibility(View.INVISIBLE);

            String imageFileName = imageNameView.getText().toString();
            channelId = channelIdView.getText().toString();
            channelNumber = channelNumberView.getText().toString();

            Bitmap bitmap;


            bitmap = loadImage(context,imageFileName);
            viewHolder.image.setImageBitmap(bitmap);


            // The channelId and channelNumber fields are overwritten by every getView, so each tile's
            // values live in its own tags and are read back on click.
            viewHolder.image.setTag(channelId);
            // A keyed tag needs a resource id as its key, so R.string.chnumber serves as that key
            // here, separate from the untagged channel id.
            viewHolder.image.setTag(R.string.chnumber, channelNumber);
            viewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    channelId = (String)v.getTag();
                    channelNumber = (String)v.getTag(R.string.chnumber);
                    DbHelper db = new DbHelper(getContext());
                    // getStatus returns colon-separated fields whose first field is compared
                    // below. Any value other than "Offline" or "Online" makes a tap do nothing.
                    String status = db.getStatus(Integer.parseInt(homeId));
                    statusParts = status.split(":");

                    if(statusParts[0].equals("Offline")) {
                        // params[0] is the channel id and params[1] is the channel number whose
                        // characters are sent one by one.
                        new OfflineSendTask().execute(channelId, channelNumber);
                    } else if(statusParts[0].equals("Online"))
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
            byte[] trailerBytes;
            byte[] codeBytes;

            final DbHelper db = new DbHelper(getContext());

            // One lookup and one packet per character. For example, channel "105" sends the codes
            // for "1", "0" and "5" in that order.
            for (int c = 0; c <= params[1].length() - 1; c++) {

                // Only the first matching row is used: column 8 holds the sequence number, 2 the
                // IP address, 3 the hex code, 5 the device id and 7 the connection type.
                results = db.getIrRemotesByChannelAndName(params[0], params[1].substring(c, (c + 1)));

                if (results != null) {
                    sequence = results[0][8];
                    sequenceNumber = Integer.parseInt(sequence);
                    ipAddress = results[0][2];
                    hexCode = results[0][3];
                    deviceId = results[0][5];
                    connectionType = results[0][7];
                }
                // A digit with no matching row, or a stored payload of the literal text "null",
                // stops sending the remaining digits.
                if(results == null || hexCode.equals("null"))
                    break;
                else
                    codeBytes = hexToBytes(hexCode);

                // statusParts was set by the click handler that started this task, so a tap that
                // arrives meanwhile can change it during the loop.
                if (statusParts[0].equals("Offline")) {

                    // Packet layout: "#FD;T;" + (char) sequenceNumber + ";" + code bytes + device id +
                    // ";\r\n". getBytes uses the platform charset, UTF-8 on Android, so a code
                    // above 127 becomes two bytes.
                    sequenceChar = (char) sequenceNumber;
                    // For example, a stored sequence of "65" gives the character 'A', and the
                    // header becomes "#FD;T;A;".
                    frame = "#FD;T;" + sequenceChar + ";";

                    byte[] headerBytes = frame.getBytes();
                    frame = deviceId + ";";
                    frame = frame + "\r\n";

                    trailerBytes = frame.getBytes();

                    DatagramPacket sendPacket;
                    // Header, raw code and trailer are joined in that order. For example, an
                    // 8-byte header, a 4-byte code and a device id of "12" (trailer "12;\r\n", 5
                    // bytes) make a 17-byte frame.
                    byte[] frameBytes = new byte[headerBytes.length + codeBytes.length + trailerBytes.length];
                    System.arraycopy(headerBytes, 0, frameBytes, 0, headerBytes.length);
                    System.arraycopy(codeBytes, 0, frameBytes, headerBytes.length, codeBytes.length);
                    System.arraycopy(trailerBytes, 0, frameBytes, headerBytes.length + codeBytes.length, trailerBytes.length);

                    try {
                        // A literal IP string is parsed without a DNS lookup; a host name would be
                        // resolved here.
                        InetAddress address = InetAddress.getByName(new String(ipAddress.getBytes()));

                        // A fresh socket is opened for each digit and closed in the finally block,
                        // even when sending fails.
                        socket = new DatagramSocket();
                        sendPacket = new DatagramPacket(frameBytes, frameBytes.length, address, 5000);

                        // Broadcast must be enabled for the stored address to be a broadcast
                        // address.
                        socket.setBroadcast(true);
                        socket.send(sendPacket);
                        try {
                            // Spaces the digits at least 200 ms apart, so a three-digit channel
                            // takes about 600 ms or more. An interruption just shortens the pause.
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        if (socket != null) {
                            socket.close();
                        }
                    }

                }
            }

            // Nothing is returned, and onPostExecute does no work with the result.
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
