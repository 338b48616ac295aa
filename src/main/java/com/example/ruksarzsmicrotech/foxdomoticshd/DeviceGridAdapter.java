/*
 * Shows IR device tiles in a grid and sends a tile's IR code when its image is tapped. Each item
 * is a list of strings read by index: 0 image file, 1 room id, 2 device IP, 3 hex code, 4 channel
 * id, 5 device id, 7 connection type, 8 sequence. getView passes these through hidden text views
 * and stores them as tags on the image, and the click listener reads the tags back. On each tap
 * the home's stored status picks the path: Offline sends a binary UDP frame through SendUdpTask,
 * and Online sends a text message through the service bound in the constructor.
 */
package com.example.ruksarzsmicrotech.foxdomoticshd;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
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

public class DeviceGridAdapter extends ArrayAdapter<List<String>> {
    /**
     * Row data; getCount and getView index into it directly.
     */
    private List<List<String>> items;
    int sequenceNumber;
    String sequence;
    String connectionType;
    Context context;
    ImageView imageView;
    String hexCode;
    String deviceIp,message,homeId,channelId,deviceId,emailId,signalMessage;
    String[] statusParts = null;
    char sequenceChar;
    private SignalRService signalService;
    private boolean serviceBound = false;
    public DeviceGridAdapter(Context context, int resource, List<List<String>> objects,Callback callback, String homeId, String[] statusValues,String emailId) {
        super(context,resource,objects);
        new Handler();
        new Timer();
        this.context = context;
        this.items = objects;
        this.homeId = homeId;
        this.emailId = emailId;
        DbHelper db = new DbHelper(getContext());
        // The status is text split on ':' whose first field is read as "Online" or "Offline".
        // homeId must be decimal text, and a status must exist for it.
        String status = db.getStatus(Integer.parseInt(homeId));
        statusParts = status.split(":");
        // The service is bound only if the home is Online when the adapter is built. If it goes
        // Online later, serviceBound stays false and taps on the Online path send nothing.
        if(statusParts[0].equals("Online")) {
            Intent serviceIntent = new Intent();
            serviceIntent.setClass(this.context,SignalRService.class);
            this.context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }
    /**
     * Keeps the service once binding completes. Until then, and after a disconnect, serviceBound
     * is false and Online taps are skipped.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            SignalRService.LocalBinder binder = (SignalRService.LocalBinder) service;
            signalService = binder.getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };
    public interface Callback {
    }

    public static class ViewHolder {
        public ImageView image;
    }
    /**
     * Decodes a bitmap from a file in the app's private storage. Any failure, such as a missing
     * file, is logged and yields null, which leaves the tile image empty.
     */
    public Bitmap loadImage(Context context, String imageName) {
        Bitmap bitmap = null;
        FileInputStream stream;
        try {
            stream = context.openFileInput(imageName);
            bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
        }
        catch (Exception e) {
            Log.d("saveImage", "Exception 3, Something went wrong!");
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Sends one UDP datagram off the main thread. execute takes two arrays: params[0] is the
     * target address as text bytes, and params[1] is the payload.
     */
    public class SendUdpTask extends AsyncTask<byte[], Void, String> {
        ProgressDialog progressDialog = null;
        @Override
        protected String doInBackground(byte[]... params) {
            DatagramSocket udpSocket = null;
            try {

                byte payload[] = params[1];
                InetAddress internetAddress = InetAddress.getByName(new String(params[0]));
                udpSocket = new DatagramSocket();
                // Port 5000 is fixed. Broadcast is enabled so that a broadcast address is accepted
                // as well as a single device address.
                DatagramPacket packet = new DatagramPacket(payload, payload.length, internetAddress, 5000);
                udpSocket.setBroadcast(true);
                udpSocket.send(packet);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (udpSocket != null) {
                    udpSocket.close();
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute()
        {
            try {
                progressDialog = new ProgressDialog(context);
            }catch(Exception e) {
                Toast.makeText(context,e.toString(),Toast.LENGTH_LONG).show();
            }
            progressDialog.setMessage("Please wait..");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        }
        @Override
        protected void onPostExecute(String result)
        {
        }
    }
    /**
     * Reads two hex digits per byte. For example, "0AFF" gives {0x0A, (byte)0xFF = -1}. An odd
     * trailing digit is ignored, and a non-hex pair throws NumberFormatException.
     */
    public static byte[] hexToBytes(String hexString) {
        int len = hexString.length()/2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2*i, 2*i+2), 16).byteValue();
        return result;
    }
    @Override
    public int getCount() {
        return items.size();
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView imageNameView, deviceIpView, hexCodeView, roomIdView, channelIdView,deviceIdView,sequenceView;
        String imageName;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder vh;
        // Reuses the recycled view and its holder when one is given; the holder's image is looked
        // up again below in either case.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ir_detailgrid, null);
            vh = new ViewHolder();
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Any exception while binding, such as an item with fewer than nine entries, makes this
        // row return null.
        try {
            List<String> item = items.get(position);
            vh.image = convertView.findViewById(R.id.image);
            imageView = convertView.findViewById(R.id.image);

            imageNameView = convertView.findViewById(R.id.txtimagename);
            channelIdView = convertView.findViewById(R.id.txtchid);
            deviceIpView = convertView.findViewById(R.id.txtdeviceip);
            hexCodeView = convertView.findViewById(R.id.txthexcode);
            roomIdView = convertView.findViewById(R.id.txtroomid);
            deviceIdView = convertView.findViewById(R.id.txtdeviceid);
            sequenceView = convertView.findViewById(R.id.txtsequence);

            // Values go into invisible text views and are read back from them, so only the image
            // shows on the tile.
            imageNameView.setText(item.get(0));
            channelIdView.setText(item.get(4));
            deviceIpView.setText(item.get(2));
            hexCodeView.setText(item.get(3));
            roomIdView.setText(item.get(1));
            deviceIdView.setText(item.get(5));
            sequenceView.setText(item.get(8));
            connectionType=item.get(7);
            imageNameView.setVisibility(View.INVISIBLE);
            channelIdView.setVisibility(View.INVISIBLE);
            deviceIpView.setVisibility(View.INVISIBLE);
            hexCodeView.setVisibility(View.INVISIBLE);
            roomIdView.setVisibility(View.INVISIBLE);
            deviceIdView.setVisibility(View.INVISIBLE);
            sequenceView.setVisibility(View.INVISIBLE);
            imageName = imageNameView.getText().toString();
            deviceIp = deviceIpView.getText().toString();
            channelId = channelIdView.getText().toString();
            sequence = sequenceView.getText().toString();
            hexCode = hexCodeView.getText().toString();
            roomIdView.getText().toString();
            deviceId = deviceIdView.getText().toString();
            // Each tile's data is stored as tags on its own image, because the shared fields are
            // overwritten by later rows; the click reads them back from the tapped view.
            vh.image.setImageBitmap(loadImage(context, imageName));
            vh.image.setTag(channelId);
            vh.image.setTag(R.string.irdeviceid,deviceId);
            vh.image.setTag(R.string.iripad,deviceIp);
            vh.image.setTag(R.string.irhex,hexCode);
            vh.image.setTag(R.string.irseq,sequence);
            vh.image.setTag(R.id.txtconnectiontype,connectionType);
            vh.image.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    channelId = (String) view.getTag();
                    sequence = (String) view.getTag(R.string.irseq);
                    // The sequence must be decimal text, or parseInt throws inside the click.
                    sequenceNumber = Integer.parseInt(sequence);
                    deviceIp = (String) view.getTag(R.string.iripad);
                    deviceId = (String) view.getTag(R.string.irdeviceid);
                    hexCode = (String) view.getTag(R.string.irhex);
                    connectionType = (String) view.getTag(R.id.txtconnectiontype);
                    // A hex code stored as the text "null" means there is no code, so the tap does
                    // nothing.
                    if(hexCode.equals("null")) {
                        return;
                    } else {
                        byte[] bytesHexCode = hexToBytes(hexCode);

                        DbHelper db = new DbHelper(getContext());
                        // The status is re-read on each tap, so a change made on the profile
                        // screen takes effect without rebuilding the adapter.
                        String status = db.getStatus(Integer.parseInt(homeId));
                        statusParts = status.split(":");
                        if(statusParts[0].equals("Offline")) {
                            // Packet: command header, raw IR code bytes, then device id trailer
                            sequenceChar=(char) sequenceNumber;
                            // Example: sequence 65 becomes the single char 'A', giving the header
                            // "#FD;T;A;". With hex "0AFF" and device id 7, the frame is 8 + 2 + 4
                            // = 14 bytes. getBytes uses the default charset, so a sequence above
                            // 127 may not encode as one byte.
                            message = "#FD;T;" + sequenceChar + ";";
                            byte[] headerBytes = message.getBytes();
                            message = deviceId + ";" + "\r\n";
                            byte[] trailerBytes = message.getBytes();

                            byte[] frameBytes = new byte[headerBytes.length + bytesHexCode.length + trailerBytes.length];

                            System.arraycopy(headerBytes, 0, frameBytes, 0, headerBytes.length);

                            System.arraycopy(bytesHexCode, 0, frameBytes, headerBytes.length, bytesHexCode.length);

                            System.arraycopy(trailerBytes, 0, frameBytes, headerBytes.length + bytesHexCode.length, trailerBytes.length);

                            try {
                                // Offline, only connection type "2" is sent; for any other type
                                // the frame is built and then dropped.
                                if (connectionType.equals("2")) {
                                    new SendUdpTask().execute(deviceIp.getBytes(), frameBytes);
                                }
                            } catch (Exception ex) {
                            }

                        } else if(statusParts[0].equals("Online")) {
                            if(hexCode.equals("null")) {
                                return;
                            } else {
                                // Online, the sequence goes as decimal text and the hex code as
                                // text, e.g. "#FD;T;65;0AFF;", wrapped in comma-separated
                                // key:value fields.
                                message = "#FD;T;" + sequenceNumber + ";" + hexCode + ";";
                                signalMessage = "IpAddress:"+deviceIp+","+"Msg:"+message+","+"Home_Id:"+homeId+","+"Status:U"+","+"PType:I"+","+"ConnectionType:"+connectionType+","+"Ch_Id:"+channelId+","+"Channel_Status:0"+","+"Device_Id:"+deviceId+","+"EmailId:"+emailId+","+"CID:0";
                                // Without a bound service the message is dropped silently.
                                if (serviceBound) {
                                    signalService.sendMessageFromMember(homeId, signalMessage);
                                }
                            }
                        }
                    }
                }
            });

        } catch (Exception e) {
            return null;
        }
        return convertView;

    }
}
