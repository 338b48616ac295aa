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
 * Sync screen for the current home. onCreate builds one endpoint URL per table and starts one
 * AsyncTask per table. Each task downloads a JSON body and hands it to a parse method that
 * replaces the matching local rows. The task started last opens HomeActivity when it completes.
 */
public class JSONACTIVITY extends Activity{

	/**
	 * Set in onCreate from the part after the colon in the stored current-home value. Only the
	 * room URL uses it.
	 */
	String userId;
	/**
	 * Every endpoint URL built in onCreate is this prefix followed by a handler path.
	 */
	String baseUrl = System.getProperty("server.url", "https://server.example");
	String roomUrl;
	String channelUrl;
	String deviceUrl;
	String eventUrl;
	String eventDetailUrl;
	String sceneUrl;
	String sceneDetailUrl;
	String irChannelUrl;
	String sceneDeviceRelationUrl;
	String equipmentUrl;
	String eventDayUrl;
	String irRemoteUrl;
	String categoryUrl;
	String sceneCategoryUrl;
	/**
	 * Kept as text for building URLs and passed through Integer.parseInt for every delete, so it
	 * must hold a decimal integer. Each parse loop declares a local homeId from the row, which
	 * hides this field inside the loop. Deletes therefore use the current home, and inserts use
	 * the home id sent in each row.
	 */
	String homeId;
	String ssidUrl;
	String favChannelUrl;
	String channelCategoryUrl;
	String categoryRelationUrl;
	String roomSceneNameUrl;
	
	/**
	 * Replaces this home's rooms with the rows of the "Table" array. Returns null when no body
	 * arrived or the JSON cannot be read; otherwise returns an empty list, because nothing is ever
	 * added to it. Callers ignore the result: the database is the only output. Every parse method
	 * below follows these return rules.
	 */
	private ArrayList<HashMap<String, String>> parseRooms(String jsonStr) {
			
			if (jsonStr == null) {
				
				Log.e("ServiceHandler", "No data received from HTTP Request");
				return null;
			}

			DbHelper db = new DbHelper(this);
			db.getWritableDatabase().beginTransaction();
			try {
				
				// Rows for the current home are removed before the body is parsed, inside one
				// transaction: a body with no readable "Table" array, a missing key or a number
				// that does not parse rolls it back and keeps the stored rooms. Every parser
				// below does the same.
				db.deleteRoomsByHome(Integer.parseInt(homeId));
				
				// creating generic object
				ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();

				JSONObject jsonObj = new JSONObject(jsonStr);
				// getting JSON Array node
				JSONArray detailsJson = jsonObj.getJSONArray("Table");
				
				// looping through all nodes
				for (int i = 0; i < detailsJson.length(); i++) {
					// getString throws JSONException when a key is missing, which ends the loop.
					// Rows already inserted for earlier entries stay in the table.
					JSONObject row = detailsJson.getJSONObject(i);

					String roomId = row.getString("Room_Id");
					String roomName = row.getString("Room_Name");
					String roomImage = row.getString("RImage");
					// From here on, homeId means the row's own home id, not the field.
					String homeId = row.getString("Home_id");
					String roomTypeId = row.getString("RT_Id");
					String roomTypeName = row.getString("RoomTypeName");
					String activeRoom =  row.getString("ActiveRoom");
					String activeScene =  row.getString("ActiveScene");
					// The type name is passed before the type id, the reverse of the order in
					// which they are read above.
					db.insertRoom(Integer.parseInt(roomId), roomName, roomImage, Integer.parseInt(homeId), roomTypeName , roomTypeId, activeRoom, activeScene);
				}

				db.getWritableDatabase().setTransactionSuccessful();
				// finish looping json array
				// report back
				return result;

			} catch (JSONException | NumberFormatException e) {

				// print the error to logcat
				e.printStackTrace();
			} finally {
				db.getWritableDatabase().endTransaction();
			}
			return null;
		}
	
	/**
	 * Replaces this home's channels with the rows of the "Table" array.
	 */
	private ArrayList<HashMap<String, String>> parseChannels(String jsonStr) {
			
			if (jsonStr == null) {
				
				Log.e("ServiceHandler", "No data received from HTTP Request");
				return null;
			}

			DbHelper db = new DbHelper(this);
			db.getWritableDatabase().beginTransaction();
			try {
				
				db.deleteChannelsByHome(Integer.parseInt(homeId));
				
				// creating generic object
				ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();

				JSONObject jsonObj = new JSONObject(jsonStr);
				// getting JSON Array node
				JSONArray detailsJson = jsonObj.getJSONArray("Table");
				
				// looping through all nodes
				for (int i = 0; i < detailsJson.length(); i++) {
					JSONObject row = detailsJson.getJSONObject(i);

					String channelId = row.getString("Ch_Id");
					String deviceId = row.getString("Device_Id");
					String channelName = row.getString("Channel_Name");
					String channelType = row.getString("Channel_Type");
					String equipmentId = row.getString("Equipment_Id");
					String channelStatus = row.getString("CurrentStatus");
					String roomId = row.getString("Roomid");
					String deviceIp = row.getString("Device_Ip");
					String sequence = row.getString("Sequence");
					String homeId = row.getString("Home_Id");
					String connectionType =  row.getString("ConnectionType");
					
					// Only the five id fields are parsed as integers. Sequence, type, status, IP
					// and connection type are stored as the text received.
					db.insertChannel(Integer.parseInt(channelId), sequence, channelType,channelStatus, Integer.parseInt(deviceId),Integer.parseInt(equipmentId) , Integer.parseInt(roomId), channelName, deviceIp, Integer.parseInt(homeId), connectionType);
				}

				db.getWritableDatabase().setTransactionSuccessful();
				// finish looping json array
				// report back
				return result;

			} catch (JSONException | NumberFormatException e) {

				// print the error to logcat
				e.printStackTrace();
			} finally {
				db.getWritableDatabase().endTransaction();
			}
			return null;
		}
	
	/**
	 * Replaces this home's scene-to-device relations. Keys here differ in case and form from the
	 * channel and device feeds ("DeviceId", "HomeID", "connection_type"), so they cannot be copied
	 * between parsers.
	 */
	private ArrayList<HashMap<String, String>> parseSceneDeviceRelations(String jsonStr) {
			
			if (jsonStr == null) {
				
				Log.e("ServiceHandler", "No data received from HTTP Request");
				return null;
			}

			DbHelper db = new DbHelper(this);
			db.getWritableDatabase().beginTransaction();
			try {
				
				db.deleteSceneDeviceRelationsByHome(Integer.parseInt(homeId));
				// creating generic object
				ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();

				JSONObject jsonObj = new JSONObject(jsonStr);
				// getting JSON Array node
				JSONArray detailsJson = jsonObj.getJSONArray("Table");
				
				// looping through all nodes
				for (int i = 0; i < detailsJson.length(); i++) {
					JSONObject row = detailsJson.getJSONObject(i);

					String deviceId = row.getString("DeviceId");
					String sceneId = row.getString("SceneID");
					String deviceIp = row.getString("DeviceIp");
					String packetMsg = row.getString("Packet_msg");
					String homeId = row.getString("HomeID");
					String connectionType =  row.getString("connection_type");
					String packetType =  row.getString("Packet_Type");
					
					db.insertSceneDeviceRelation(Integer.parseInt(deviceId), Integer.parseInt(sceneId), deviceIp, packetMsg, Integer.parseInt(homeId), connectionType, packetType);
				}

				db.getWritableDatabase().setTransactionSuccessful();
				// finish looping json array
				// report back
				return result;

			} catch (JSONException | NumberFormatException e) {

				// print the error to logcat
				e.printStackTrace();
			} finally {
				db.getWritableDatabase().endTransaction();
			}
			return null;
		}
	
	/**
	 * Replaces this home's event details. "ChannelSequecne" is read exactly as spelled. getString
	 * matches keys exactly, so any other spelling would throw on every row.
	 */
	private ArrayList<HashMap<String, String>> parseEventDetails(String jsonStr) {
			
			if (jsonStr == null) {
				
				Log.e("ServiceHandler", "No data received from HTTP Request");
				return null;
			}

			DbHelper db = new DbHelper(this);
			db.getWritableDatabase().beginTransaction();
			try {
				
				
				db.deleteEventDetailsByHome(Integer.parseInt(homeId));
				// creating generic object
				ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();

				JSONObject jsonObj = new JSONObject(jsonStr);
				// getting JSON Array node
				JSONArray detailsJson = jsonObj.getJSONArray("Table");
				
				// looping through all nodes
				for (int i = 0; i < detailsJson.length(); i++) {
					JSONObject row = detailsJson.getJSONObject(i);

					String sequence = row.getString("ChannelSequecne");
					String eventStatus = row.getString("EventStatus");
					String deviceId = row.getString("DeviceID");
					String equipmentId = row.getString("EquipmentID");	
					String eventId = row.getString("EventID");	
					String roomId = row.getString("RoomId");	
					String homeId = row.getString("Home_Id");
					
					db.insertEventDetail(sequence, eventStatus, Integer.parseInt(deviceId), Integer.parseInt(equipmentId),Integer.parseInt( eventId),Integer.parseInt( roomId),Integer.parseInt( homeId));
				}
				db.getWritableDatabase().setTransactionSuccessful();
				// finish looping json array
				// report back
				return result;

			} catch (JSONException | NumberFormatException e) {

				// print the error to logcat
				e.printStackTrace();
			} finally {
				db.getWritableDatabase().endTransaction();
			}
			return null;
		}
	
	/**
	 * Equipment belongs to no home: its URL has no HomeId, and every equipment row is deleted
	 * before the new list is inserted.
	 */
	private ArrayList<HashMap<String, String>> parseEquipment(String jsonStr) {
			
			if (jsonStr == null) {
				
				Log.e("ServiceHandler", "No data received from HTTP Request");
				return null;
			}

			DbHelper db = new DbHelper(this);
			db.getWritableDatabase().beginTransaction();
			try {
				
				db.deleteAllEquipment();
				// creating generic object
				ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();

				JSONObject jsonObj = new JSONObject(jsonStr);
				// getting JSON Array node
				JSONArray detailsJson = jsonObj.getJSONArray("Table");
				
				// looping through all nodes
				for (int i = 0; i < detailsJson.length(); i++) {
					JSONObject row = detailsJson.getJSONObject(i);

					String equipmentId = row.getString("ID");
					String equipmentName = row.getString("Name");
					db.insertEquipment(Integer.parseInt(equipmentId), equipmentName);
				}
				db.getWritableDatabase().setTransactionSuccessful();
				// finish looping json array
				// report back
				return result;

			} catch (JSONException | NumberFormatException e) {

				// print the error to logcat
				e.printStackTrace();
			} finally {
				db.getWritableDatabase().endTransaction();
			}
			return null;
		}
	
	/**
	 * Replaces this home's scene categories, read from the "SCID" and "SceneCategory" keys.
	 */
	private ArrayList<HashMap<String, String>> parseCategories(String jsonStr) {
			
			if (jsonStr == null) {
				
				Log.e("ServiceHandler", "No data received from HTTP Request");
				return null;
			}

			DbHelper db = new DbHelper(this);
			db.getWritableDatabase().beginTransaction();
			try {
				
				db.deleteCategoriesByHome(Integer.parseInt(homeId));
				// creating generic object
				ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();

				JSONObject jsonObj = new JSONObject(jsonStr);
				// getting JSON Array node
				JSONArray detailsJson = jsonObj.getJSONArray("Table");
				
				// looping through all nodes
				for (int i = 0; i < detailsJson.length(); i++) {
					JSONObject row = detailsJson.getJSONObject(i);

					String categoryId = row.getString("SCID");
					String categoryName = row.getString("SceneCategory");
					String homeId = row.getString("HomeId");
					
					db.insertCategory(Integer.parseInt(categoryId), categoryName, Integer.parseInt(homeId));
				}
				db.getWritableDatabase().setTransactionSuccessful();
				// finish looping json array
				// report back
				return result;

			} catch (JSONException | NumberFormatException e) {

				// print the error to logcat
				e.printStackTrace();
			} finally {
				db.getWritableDatabase().endTransaction();
			}
			return null;
		}
	
	/**
	 * Replaces this home's IR remotes.
	 */
	private ArrayList<HashMap<String, String>> parseIrRemotes(String jsonStr) {
			
			if (jsonStr == null) {
				
				Log.e("ServiceHandler", "No data received from HTTP Request");
				return null;
			}

			DbHelper db = new DbHelper(this);
			db.getWritableDatabase().beginTransaction();
			try {
				
				db.deleteIrRemotesByHome(Integer.parseInt(homeId));
				
				// creating generic object
				ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();

				JSONObject jsonObj = new JSONObject(jsonStr);
				// getting JSON Array node
				JSONArray detailsJson = jsonObj.getJSONArray("Table");
				
				// looping through all nodes
				for (int i = 0; i < detailsJson.length(); i++) {
					JSONObject row = detailsJson.getJSONObject(i);

					String imageName = row.getString("ImageName");
					// a remote without a room is stored with room id 0
					String roomId = "0";
					if(row.getString("RoomID") != "null")
						roomId = row.getString("RoomID");
					String deviceIp = row.getString("DeviceIP");
					String hexCode = row.getString("HEXCode");
					String channelId = row.getString("CHID");
					String deviceId = row.getString("DEVICEID");
					String homeId = row.getString("HOMEID");
					String connectionType =  row.getString("ConnectionType");
					String sequence =  row.getString("CSequence");
					String irName = row.getString("IRName");
					
					// "CSequence" is parsed to an int here. The channel sequences in other parsers
					// stay text.
					db.insertIrRemote(imageName, Integer.parseInt(roomId) , deviceIp, hexCode, Integer.parseInt(channelId),Integer.parseInt( deviceId), Integer.parseInt(homeId), connectionType, Integer.parseInt(sequence),irName);
				}

				db.getWritableDatabase().setTransactionSuccessful();
				// finish looping json array
				// report back
				return result;

			} catch (JSONException | NumberFormatException e) {

				// print the error to logcat
				e.printStackTrace();
			} finally {
				db.getWritableDatabase().endTransaction();
			}
			return null;
		}
	
	/**
	 * Replaces this home's scene-to-category links. The delete call takes the home id even though
	 * its name has no "ByHome".
	 */
	private ArrayList<HashMap<String, String>> parseSceneCategoryRelations(String jsonStr) {
			
			if (jsonStr == null) {
				
				Log.e("ServiceHandler", "No data received from HTTP Request");
				return null;
			}

			DbHelper db = new DbHelper(this);
			db.getWritableDatabase().beginTransaction();
			try {
				
				db.deleteSceneCategoryRelations(Integer.parseInt(homeId));
				
				// creating generic object
				ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();

				JSONObject jsonObj = new JSONObject(jsonStr);
				// getting JSON Array node
				JSONArray detailsJson = jsonObj.getJSONArray("Table");
				
				// looping through all nodes
				for (int i = 0; i < detailsJson.length(); i++) {
					JSONObject row = detailsJson.getJSONObject(i);

					String sceneId = row.getString("Scene_Id");
					String categoryId =  row.getString("SceneCategoryId");
					String homeId = row.getString("HomeId");
					
					db.insertSceneCategoryRelation(Integer.parseInt(sceneId), Integer.parseInt(categoryId), Integer.parseInt(homeId));
				}

				db.getWritableDatabase().setTransactionSuccessful();
				// finish looping json array
				// report back
				return result;

			} catch (JSONException | NumberFormatException e) {

				// print the error to logcat
				e.printStackTrace();
			} finally {
				db.getWritableDatabase().endTransaction();
			}
			return null;
		}
	
	/**
	 * Replaces this home's Wi-Fi SSID list. Each row carries only "SSID" and "HomeId".
	 */
	private ArrayList<HashMap<String, String>> parseSsids(String jsonStr) {
			
		if (jsonStr == null) {
				
			Log.e("ServiceHandler", "No data received from HTTP Request");
			return null;
		}

		DbHelper db = new DbHelper(this);
		db.getWritableDatabase().beginTransaction();
		try {
			
			db.deleteSsidsByHome(Integer.parseInt(homeId));
			
			// creating generic object
			ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();

			JSONObject jsonObj = new JSONObject(jsonStr);
			// getting JSON Array node
			JSONArray detailsJson = jsonObj.getJSONArray("Table");
			
			// looping through all nodes
			for (int i = 0; i < detailsJson.length(); i++) {						
				JSONObject row = detailsJson.getJSONObject(i);
				String ssid = row.getString("SSID");
				String homeId =  row.getString("HomeId");
				
				db.insertSsid(ssid, Integer.parseInt(homeId));
			}

			db.getWritableDatabase().setTransactionSuccessful();
			// finish looping json array
			// report back
			return result;

		} catch (JSONException | NumberFormatException e) {

			// print the error to logcat
			e.printStackTrace();
		} finally {
			db.getWritableDatabase().endTransaction();
		}
		
		return null;
	}
	
	/**
	 * Replaces this home's devices. MAC, IP, DNS, gateway and subnet mask are stored as text with
	 * no format check.
	 */
	private ArrayList<HashMap<String, String>> parseDevices(String jsonStr) {
				
		if (jsonStr == null) {
					
			Log.e("ServiceHandler", "No data received from HTTP Request");
			return null;
		}

		DbHelper db = new DbHelper(this);
		db.getWritableDatabase().beginTransaction();
		try {
			db.deleteDevicesByHome(Integer.parseInt(homeId));
			
			// creating generic object
			ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();

			JSONObject jsonObj = new JSONObject(jsonStr);
			// getting JSON Array node
			JSONArray detailsJson = jsonObj.getJSONArray("Table");
			
			// looping through all nodes
			for (int i = 0; i < detailsJson.length(); i++) {
				JSONObject row = detailsJson.getJSONObject(i);

				String deviceId = row.getString("Device_Id");
				String deviceType = row.getString("Device_Type");
				String deviceMac = row.getString("Device_Mac");
				String roomId = row.getString("Room_Id");
				String deviceIp = row.getString("Device_Ip");
				String deviceName = row.getString("DeviceName");
				String dnsIp = row.getString("Dns_ip");
				String gatewayIp = row.getString("Gateway_Ip");
				String subnetMask = row.getString("Subnet_Mask");
				String homeId = row.getString("Home_Id");
				String connectionType=  row.getString("Connection_Type");
				
				
				// The MAC is passed after the device name, not in the order the fields are read.
				db.insertDevice(Integer.parseInt(deviceId), deviceType, Integer.parseInt(roomId), deviceIp, deviceName, deviceMac, dnsIp, gatewayIp, subnetMask, Integer.parseInt(homeId), connectionType);
			}

			db.getWritableDatabase().setTransactionSuccessful();
			// finish looping json array
			// report back
			return result;

		} catch (JSONException | NumberFormatException e) {

			// print the error to logcat
			e.printStackTrace();
		} finally {
			db.getWritableDatabase().endTransaction();
		}
			
		return null;
	}
	
	/**
	 * Replaces this home's events. Hour and minute are parsed as ints with no range check here.
	 */
	private ArrayList<HashMap<String, String>> parseNewEvents(String jsonStr) {
			
		if (jsonStr == null) {
					
			Log.e("ServiceHandler", "No data received from HTTP Request");
			return null;
		}

		DbHelper db = new DbHelper(this);
		db.getWritableDatabase().beginTransaction();
		try {
			
			
			db.deleteNewEventsByHome(Integer.parseInt(homeId));
			
			// creating generic object
			ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();

			JSONObject jsonObj = new JSONObject(jsonStr);
			// getting JSON Array node
			JSONArray detailsJson = jsonObj.getJSONArray("Table");
			
			// looping through all nodes
			for (int i = 0; i < detailsJson.length(); i++) {
				JSONObject row = detailsJson.getJSONObject(i);

				String eventHour = row.getString("Event_Hour");
				String eventId = row.getString("E_ID");
				String eventMinute = row.getString("Event_Mint");
				String status = row.getString("Status");
				String eventName = row.getString("Event_Name");
				String homeId = row.getString("HomeID");
				String imageName =  row.getString("EImageName");
				
				db.insertNewEvent(Integer.parseInt(eventHour), Integer.parseInt(eventId), Integer.parseInt(eventMinute), status, eventName, Integer.parseInt(homeId), imageName);
			}

			db.getWritableDatabase().setTransactionSuccessful();
			// finish looping json array
			// report back
			return result;

		} catch (JSONException | NumberFormatException e) {

			// print the error to logcat
			e.printStackTrace();
		} finally {
			db.getWritableDatabase().endTransaction();
		}
			
		return null;
	}
	/**
	 * Replaces this home's scenes. roomId is passed as text rather than parsed, so a non-numeric
	 * value in this field does not stop the loop.
	 */
	private ArrayList<HashMap<String, String>> parseScenes(String jsonStr) {
		if (jsonStr == null) {
					
			Log.e("ServiceHandler", "No data received from HTTP Request");
			return null;
		}

		DbHelper db = new DbHelper(this);
		db.getWritableDatabase().beginTransaction();
		try {
			db.deleteScenesByHome(Integer.parseInt(homeId));
			
			// creating generic object
			ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();

			JSONObject jsonObj = new JSONObject(jsonStr);
			// getting JSON Array node
			JSONArray detailsJson = jsonObj.getJSONArray("Table");
			
			// looping through all nodes
			for (int i = 0; i < detailsJson.length(); i++) {
				JSONObject row = detailsJson.getJSONObject(i);

				String sceneId = row.getString("SceneID");
				String sceneName = row.getString("SceneName");
				String sceneIcon = row.getString("Image_Name");
				String homeId = row.getString("HomeID");
				String showInRoom = row.getString("ShowinRoom");
				String showInScene = row.getString("ShowinScene");
				String roomId = row.getString("RoomId");
						
				db.insertScene(Integer.parseInt(sceneId), sceneName, sceneIcon,Integer.parseInt( homeId), showInRoom, showInScene, roomId);
			}

			db.getWritableDatabase().setTransactionSuccessful();
			// finish looping json array
			// report back
			return result;

		} catch (JSONException | NumberFormatException e) {

			// print the error to logcat
			e.printStackTrace();
		} finally {
			db.getWritableDatabase().endTransaction();
		}
			
		return null;
		}
	/**
	 * Replaces this home's scene details from the "Table" array. Unlike the other parsers, it
	 * parses the body and fetches "Table" before deleting. Like them, it keeps the stored scene
	 * details when any part of the body fails to parse.
	 */
	private ArrayList<HashMap<String, String>> parseSceneDetails(String jsonStr) {
				
		if (jsonStr == null) {
					
			Log.e("ServiceHandler", "No data received from HTTP Request");
			return null;
		}
			DbHelper db = new DbHelper(this);
			db.getWritableDatabase().beginTransaction();
			try {
				// creating generic object
				ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();

				JSONObject jsonObj = new JSONObject(jsonStr);
				// getting JSON Array node
				JSONArray detailsJson = jsonObj.getJSONArray("Table");
				
				db.deleteSceneDetailsByHome(Integer.parseInt(homeId));
				// looping through all nodes
				for (int i = 0; i < detailsJson.length(); i++) {
					JSONObject row = detailsJson.getJSONObject(i);

					// Same key spelling as in parseEventDetails.
					String channelSequence = row.getString("ChannelSequecne");
					String channelType = row.getString("ChannelType");
					String sceneStatus = row.getString("SceneStatus");
					String deviceId = row.getString("DeviceID");
					String equipmentId = row.getString("EquipmentID");
					String roomId = row.getString("RoomId");
					String sceneId = row.getString("SceneID");
					String deviceIp = row.getString("DeviceIP");
					String homeId = row.getString("Home_Id");
							
					db.insertSceneDetail(channelSequence, channelType, sceneStatus, Integer.parseInt(deviceId),  Integer.parseInt(equipmentId), Integer.parseInt(roomId), Integer.parseInt(sceneId), deviceIp, Integer.parseInt(homeId));
				}

				db.getWritableDatabase().setTransactionSuccessful();
				// finish looping json array
				// report back
				return result;

			} catch (JSONException | NumberFormatException e) {

				// print the error to logcat
				e.printStackTrace();
			} finally {
				db.getWritableDatabase().endTransaction();
			}
				
			return null;
		}
	/**
	 * Replaces this home's IR blaster commands, fetched from irChannelUrl. "ChId" and "Order_Id"
	 * are stored as integers, in the third and seventh arguments.
	 */
	private ArrayList<HashMap<String, String>> parseIrBlasters(String jsonStr) {
		if (jsonStr == null) {
					
			Log.e("ServiceHandler", "No data received from HTTP Request");
			return null;
		}

		DbHelper db = new DbHelper(this);
		db.getWritableDatabase().beginTransaction();
		try {
						
			db.deleteIrBlastersByHome(Integer.parseInt(homeId));
			// creating generic object
			ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();

			JSONObject jsonObj = new JSONObject(jsonStr);
			// getting JSON Array node
			JSONArray detailsJson = jsonObj.getJSONArray("Table");
			
			// looping through all nodes
			for (int i = 0; i < detailsJson.length(); i++) {
				JSONObject row = detailsJson.getJSONObject(i);

				String irId = row.getString("IR_Id");
				String deviceId = row.getString("DeviceId");
				String channelId = row.getString("ChId");
				String command = row.getString("IRCommand");
				String imageName = row.getString("IRImage");
				String homeId = row.getString("HomeId");
				String position = row.getString("Order_Id");
				String categoryId = row.getString("CategoryId");
				String brandId = row.getString("BrandId");
				String modelId = row.getString("ModelId");
										
				db.insertIrBlaster(Integer.parseInt(irId), Integer.parseInt(deviceId),  Integer.parseInt(channelId), command, imageName, Integer.parseInt(homeId), Integer.parseInt(position), Integer.parseInt(categoryId), Integer.parseInt(brandId), Integer.parseInt(modelId));
			}

			db.getWritableDatabase().setTransactionSuccessful();
			// finish looping json array
			// report back
			return result;

		} catch (JSONException | NumberFormatException e) {

			// print the error to logcat
			e.printStackTrace();
		} finally {
			db.getWritableDatabase().endTransaction();
		}
			
		return null;
		}
	
	/**
	 * Channel categories are shared across homes: the URL has no HomeId, and the whole table is
	 * cleared.
	 */
	private ArrayList<HashMap<String, String>> parseChannelCategories(String jsonStr) {
			
			if (jsonStr == null) {
				
				Log.e("ServiceHandler", "No data received from HTTP Request");
				return null;
			}

			DbHelper db = new DbHelper(this);
			db.getWritableDatabase().beginTransaction();
			try {
				
				
				db.deleteAllChannelCategory();
				// creating generic object
				ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();

				JSONObject jsonObj = new JSONObject(jsonStr);
				// getting JSON Array node
				JSONArray detailsJson = jsonObj.getJSONArray("Table");
				
				// looping through all nodes
				for (int i = 0; i < detailsJson.length(); i++) {
					JSONObject row = detailsJson.getJSONObject(i);

					String chCategoryId = row.getString("ChCategory_Id");
					String categoryName = row.getString("Category_Name");
					db.insertChannelCategory(Integer.parseInt(chCategoryId), categoryName);
				}
				db.getWritableDatabase().setTransactionSuccessful();
				// finish looping json array
				// report back
				return result;

			} catch (JSONException | NumberFormatException e) {

				// print the error to logcat
				e.printStackTrace();
			} finally {
				db.getWritableDatabase().endTransaction();
			}
			return null;
		}
		/**
		 * Category-to-icon links are shared across homes as well: the whole table is cleared, with
		 * no home filter.
		 */
		private ArrayList<HashMap<String, String>> parseChannelCategoryRelations(String jsonStr) {
			
			if (jsonStr == null) {
				
				Log.e("ServiceHandler", "No data received from HTTP Request");
				return null;
			}

			DbHelper db = new DbHelper(this);
			db.getWritableDatabase().beginTransaction();
			try {
				
				db.deleteAllChannelCategoryRelations();
				// creating generic object
				ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();

				JSONObject jsonObj = new JSONObject(jsonStr);
				// getting JSON Array node
				JSONArray detailsJson = jsonObj.getJSONArray("Table");
				
				// looping through all nodes
				for (int i = 0; i < detailsJson.length(); i++) {
					JSONObject row = detailsJson.getJSONObject(i);

					String categoryId = row.getString("CategoryId");
					String iconId = row.getString("ChIcon_Id");
					
					db.insertChannelCategoryRelation(Integer.parseInt(categoryId), Integer.parseInt(iconId));
				}
				db.getWritableDatabase().setTransactionSuccessful();
				// finish looping json array
				// report back
				return result;

			} catch (JSONException | NumberFormatException e) {

				// print the error to logcat
				e.printStackTrace();
			} finally {
				db.getWritableDatabase().endTransaction();
			}
			return null;
		}
	
	/**
	 * This is the only parser that also returns early on an empty body. The stored event days for
	 * this home are kept then, as they are when the body fails to parse.
	 */
	private ArrayList<HashMap<String, String>> parseEventDays(String jsonStr) {
			
		if (jsonStr == null || jsonStr.isEmpty()) {
					
			Log.e("ServiceHandler", "No data received from HTTP Request");
			return null;
		}

		DbHelper db = new DbHelper(this);
		db.getWritableDatabase().beginTransaction();
		try {
			
			db.deleteEventDaysByHome(Integer.parseInt(homeId));
			
			// creating generic object
			ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();

			JSONObject jsonObj = new JSONObject(jsonStr);
			// getting JSON Array node
			JSONArray detailsJson = jsonObj.getJSONArray("Table");
			
			// looping through all nodes
			for (int i = 0; i < detailsJson.length(); i++) {
				JSONObject row = detailsJson.getJSONObject(i);

				// Day_Status is parsed as an int, like the ids.
				String eventDayId = row.getString("ED_ID");
				String eventId = row.getString("E_Id");
				String homeId = row.getString("HomeID");
				String dayId = row.getString("Day_Id");
				String dayStatus = row.getString("Day_Status");
								
				db.insertEventDay(Integer.parseInt(eventDayId), Integer.parseInt(eventId), Integer.parseInt(homeId), Integer.parseInt(dayId), Integer.parseInt(dayStatus));
			}
			db.getWritableDatabase().setTransactionSuccessful();
			// finish looping json array
			// report back
			return result;

		} catch (JSONException | NumberFormatException e) {

			// print the error to logcat
			e.printStackTrace();
		} finally {
			db.getWritableDatabase().endTransaction();
		}
			
		return null;
	}
	
	/**
	 * Replaces this home's favourite channels. "Ch_Number" is kept as text; the ids are parsed.
	 */
	private ArrayList<HashMap<String, String>> parseFavChannels(String jsonStr) {
		
		if (jsonStr == null) {
					
			Log.e("ServiceHandler", "No data received from HTTP Request");
			return null;
		}
		
		DbHelper db = new DbHelper(this);
		db.getWritableDatabase().beginTransaction();
		try {
				db.deleteFavChannelsByHome(Integer.parseInt(homeId));
				
				// creating generic object
				ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();

				JSONObject jsonObj = new JSONObject(jsonStr);
				// getting JSON Array node
				JSONArray detailsJson = jsonObj.getJSONArray("Table");
				
				// looping through all nodes
				for (int i = 0; i < detailsJson.length(); i++) {
					JSONObject row = detailsJson.getJSONObject(i);

					String channelNumber = row.getString("Ch_Number");
					String channelId= row.getString("Ch_Id");
					String iconName = row.getString("IconName");
					String homeId = row.getString("HomeId");
					String iconId = row.getString("ChIcon_Id");
					
					db.insertFavChannel(channelNumber, Integer.parseInt(channelId), Integer.parseInt(homeId), iconName, Integer.parseInt(iconId));
				}
				db.getWritableDatabase().setTransactionSuccessful();
				return result;
			} catch (JSONException | NumberFormatException e) {
				// print the error to logcat
				e.printStackTrace();
			} finally {
				db.getWritableDatabase().endTransaction();
			}
		return null;
	}
	
	/**
	 * Replaces the per-room scene names: one row per room, with four name slots read from "S1Name"
	 * to "S4Name".
	 */
	private ArrayList<HashMap<String, String>> parseRoomSceneNames(String jsonStr) {
		
		if (jsonStr == null) {
					
			Log.e("ServiceHandler", "No data received from HTTP Request");
			return null;
		}
		
		DbHelper db = new DbHelper(this);
		db.getWritableDatabase().beginTransaction();
		try {
				db.deleteRoomSceneNamesByHome(Integer.parseInt(homeId));
				
				// creating generic object
				ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();

				JSONObject jsonObj = new JSONObject(jsonStr);
				// getting JSON Array node
				JSONArray detailsJson = jsonObj.getJSONArray("Table");
				
				// looping through all nodes
				for (int i = 0; i < detailsJson.length(); i++) {
					JSONObject row = detailsJson.getJSONObject(i);

					String roomId = row.getString("RoomId");
					String homeId= row.getString("HomeID");
					String scene1 = row.getString("S1Name");
					String scene2 = row.getString("S2Name");
					String scene3 = row.getString("S3Name");
					String scene4 = row.getString("S4Name");
					
					// Home id is passed before room id, the reverse of the order they are read
					// above.
					db.insertRoomSceneName(Integer.parseInt(homeId), Integer.parseInt(roomId), scene1, scene2, scene3, scene4);
				}
				db.getWritableDatabase().setTransactionSuccessful();
				return result;
			} catch (JSONException | NumberFormatException e) {
				// print the error to logcat
				e.printStackTrace();
			} finally {
				db.getWritableDatabase().endTransaction();
			}
		return null;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		DbHelper db = new DbHelper(this);
		// stored as "homeId:userId"
		String ids = db.getCurrentHome();
		// If the stored value has no colon, split returns one element and parts[1] throws
		// ArrayIndexOutOfBoundsException.
		String[] parts = ids.split(":"); 
		homeId = parts[0];
		userId = parts[1];
		// Ids are appended as they are, with no URL encoding. This is the only request that sends
		// userId. Example: homeId "12" and userId "7" give
		// ".../GetRoomList.ashx?HomeId=12&UserId=7".
		roomUrl =  baseUrl + "/Home/AndroidHandlers/GetRoomList.ashx?HomeId=" + homeId + "&UserId=" + userId;
	
		channelUrl = baseUrl +  "/Home/AndroidHandlers/ListChannel.ashx?HomeId=" + homeId;
		ssidUrl = baseUrl +  "/Home/AndroidHandlers/ListSSID.ashx?HomeId=" + homeId;
		deviceUrl = baseUrl +  "/Home/AndroidHandlers/ListDevice.ashx?HomeId=" + homeId;
		eventUrl = baseUrl +  "/Home/AndroidHandlers/ListEvent.ashx?HomeId=" + homeId;
		sceneUrl = baseUrl +  "/Home/AndroidHandlers/ListScene.ashx?HomeId=" + homeId;
		eventDetailUrl = baseUrl +  "/Home/AndroidHandlers/ListEventDetail.ashx?HomeId=" + homeId;
		sceneDetailUrl = baseUrl +  "/Home/AndroidHandlers/ListSceneDetail.ashx?HomeId=" + homeId;
		irChannelUrl = baseUrl +  "/Home/AndroidHandlers/ListIRChannel.ashx?HomeId=" + homeId;
		sceneDeviceRelationUrl = baseUrl + "/Home/AndroidHandlers/SceneDeviceRelation.ashx?HomeId=" + homeId;
		// Equipment, channel categories and category relations carry no HomeId. Their parsers
		// clear the whole table instead of one home's rows.
		equipmentUrl =  baseUrl + "/Home/AndroidHandlers/ListEquipment.ashx";
		eventDayUrl =  baseUrl + "/Home/AndroidHandlers/ListEventDayDetail.ashx?HomeId=" + homeId;
		irRemoteUrl =  baseUrl + "/Home/AndroidHandlers/GetIRREmote.ashx?HomeId=" + homeId;
		categoryUrl =  baseUrl + "/Home/AndroidHandlers/ListCategory.ashx?HomeId=" + homeId;
		sceneCategoryUrl =  baseUrl + "/Home/AndroidHandlers/ListSceneCategory.ashx?HomeId=" + homeId;
		// These later endpoints live under "AndroidHandler2.0" rather than "AndroidHandlers".
		favChannelUrl = baseUrl + "/Home/AndroidHandler2.0/ListFavouriteChannel.ashx?HomeId=" + homeId;
		channelCategoryUrl = baseUrl + "/Home/AndroidHandler2.0/GetChannelCategory.ashx";
		categoryRelationUrl = baseUrl + "/Home/AndroidHandler2.0/GetCategoryChannelRelation.ashx";
		roomSceneNameUrl = baseUrl + "/Home/AndroidHandler2.0/GetRoomSceneName.ashx?HomeId=" + homeId;
		
		// execute() here uses AsyncTask's default serial executor (API 11 and later), so these
		// tasks run one at a time in this order and their onPostExecute calls come back in the
		// same order. onPreExecute runs inside each execute() call, so all nineteen "Syncing
		// Data..." dialogs are stacked on screen before any download starts. EventDetailTask is
		// started last, and its onPostExecute opens HomeActivity; under serial execution that
		// happens only after every other table has been written.
		new RoomTask().execute();	
	 	new ChannelTask().execute();
		new SsidTask().execute();
		new FavChannelTask().execute();
	 	new DeviceTask().execute();
		new NewEventTask().execute();
		new SceneTask().execute();
		new SceneDetailTask().execute();
	 	new IrBlasterTask().execute();
	 	new IrRemoteTask().execute();
		new SceneDeviceRelationTask().execute();
		new EquipmentTask().execute();
		new ChannelCategoryTask().execute();
		new ChannelCategoryRelationTask().execute();
		new CategoryTask().execute();
		new SceneCategoryRelationTask().execute();
		new RoomSceneNameTask().execute();
		new EventDayTask().execute();
		new EventDetailTask().execute();
		
		// Runs on the UI thread right after the tasks are queued, not after they finish. None of
		// the parsers write the default mode or status rows, so this order does not affect them.
		// Every sync resets the home to mode "Off" and status "Offline".
		db.deleteDefaultModeByHome(Integer.parseInt(homeId));
		db.insertDefaultMode("Off", Integer.parseInt(homeId));
		
		db.deleteStatusByHome(Integer.parseInt(homeId));
		db.insertStatus("Offline", Integer.parseInt(homeId));
	}
	/**
	 * Fetches favChannelUrl and passes the body to parseFavChannels on the background thread. The
	 * dialog is created in onPreExecute and closed in onPostExecute, both on the UI thread.
	 */
	private class FavChannelTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog;
		
		@Override
		protected Void doInBackground(Void... params) {
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();
	
			// Making a request to url and getting response
			String jsonStr = sh.makeServiceCall(favChannelUrl, 1);
	 
			// Logs the whole response body at debug level. Every task below does the same.
			Log.d("Response: ", "> " + jsonStr);
			 
			parseFavChannels(jsonStr);
									
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismiss the progress dialog
			if (progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			progressDialog = new ProgressDialog(JSONACTIVITY.this);
			progressDialog.setMessage("Syncing Data...");
			// Not cancelable, so Back cannot close it while the task is running.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
	
	
	/**
	 * Fetches sceneCategoryUrl for parseSceneCategoryRelations.
	 */
	private class SceneCategoryRelationTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog;
		
		@Override
		protected Void doInBackground(Void... params) {
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();
	
			// Making a request to url and getting response
			String jsonStr = sh.makeServiceCall(sceneCategoryUrl, 1);
	 
			Log.d("Response: ", "> " + jsonStr);
			 
			parseSceneCategoryRelations(jsonStr);
									
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismiss the progress dialog
			if (progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			progressDialog = new ProgressDialog(JSONACTIVITY.this);
			progressDialog.setMessage("Syncing Data...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
	
	/**
	 * Fetches categoryUrl for parseCategories.
	 */
	private class CategoryTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog;
		
		@Override
		protected Void doInBackground(Void... params) {
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();
	
			// Making a request to url and getting response
			String jsonStr = sh.makeServiceCall(categoryUrl, 1);
	 
			Log.d("Response: ", "> " + jsonStr);
			 
			parseCategories(jsonStr);
									
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismiss the progress dialog
			if (progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			progressDialog = new ProgressDialog(JSONACTIVITY.this);
			progressDialog.setMessage("Syncing Data...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
	
	/**
	 * Fetches categoryRelationUrl for parseChannelCategoryRelations.
	 */
	private class ChannelCategoryRelationTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog;
		
		@Override
		protected Void doInBackground(Void... params) {
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();
	
			// Making a request to url and getting response
			String jsonStr = sh.makeServiceCall(categoryRelationUrl, 1);
	 
			Log.d("Response: ", "> " + jsonStr);
			 
			parseChannelCategoryRelations(jsonStr);
			
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismiss the progress dialog
			if (progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			progressDialog = new ProgressDialog(JSONACTIVITY.this);
			progressDialog.setMessage("Syncing Data...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
	
	/**
	 * Fetches channelCategoryUrl for parseChannelCategories.
	 */
	private class ChannelCategoryTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog;
		
		@Override
		protected Void doInBackground(Void... params) {
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();
	
			// Making a request to url and getting response
			String jsonStr = sh.makeServiceCall(channelCategoryUrl, 1);
	 
			Log.d("Response: ", "> " + jsonStr);
			 
			parseChannelCategories(jsonStr);
			
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismiss the progress dialog
			if (progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			progressDialog = new ProgressDialog(JSONACTIVITY.this);
			progressDialog.setMessage("Syncing Data...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
	
	/**
	 * Fetches equipmentUrl for parseEquipment.
	 */
	private class EquipmentTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog;
		
		@Override
		protected Void doInBackground(Void... params) {
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();
	
			// Making a request to url and getting response
			String jsonStr = sh.makeServiceCall(equipmentUrl, 1);
	 
			Log.d("Response: ", "> " + jsonStr);
			 
			parseEquipment(jsonStr);
									
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismiss the progress dialog
			if (progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			progressDialog = new ProgressDialog(JSONACTIVITY.this);
			progressDialog.setMessage("Syncing Data...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
	
	/**
	 * Fetches eventDetailUrl for parseEventDetails. It is the last task started in onCreate, and
	 * the only one that navigates onward.
	 */
	private class EventDetailTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog;
		
		@Override
		protected Void doInBackground(Void... params) {
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();
	
			// Making a request to url and getting response
			String jsonStr = sh.makeServiceCall(eventDetailUrl, 1);
	 
			Log.d("Response: ", "> " + jsonStr);
			 
			parseEventDetails(jsonStr);
									
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismiss the progress dialog
			if (progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			// Reached when this last task finishes, whatever happened in the parsers, since they
			// only log failures. SignalRService is started before HomeActivity. This activity is not
			// finished, so Back from HomeActivity returns here. SyncAllImages opens over HomeActivity
			// and fetches the home's IR images and channel icons.
			Toast.makeText(JSONACTIVITY.this, "Synchronized Sucessfully", Toast.LENGTH_LONG).show();
			startService(new Intent(JSONACTIVITY.this, SignalRService.class)); 
			startActivity(new Intent(JSONACTIVITY.this, HomeActivity.class));
			startActivity(new Intent(JSONACTIVITY.this, SyncAllImages.class));
		}		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			progressDialog = new ProgressDialog(JSONACTIVITY.this);
			progressDialog.setMessage("Syncing Data...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
	
	/**
	 * Fetches eventDayUrl for parseEventDays.
	 */
	private class EventDayTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog;
		
		@Override
		protected Void doInBackground(Void... params) {
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();
	
			// Making a request to url and getting response
			String jsonStr = sh.makeServiceCall(eventDayUrl, 1);
	 
			Log.d("Response: ", "> " + jsonStr);
			 
			parseEventDays(jsonStr);
									
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismiss the progress dialog
			if (progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			progressDialog = new ProgressDialog(JSONACTIVITY.this);
			progressDialog.setMessage("Syncing Data...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
	
	/**
	 * Fetches sceneDeviceRelationUrl for parseSceneDeviceRelations.
	 */
	private class SceneDeviceRelationTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog;
		
		@Override
		protected Void doInBackground(Void... params) {
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();
	
			// Making a request to url and getting response
			String jsonStr = sh.makeServiceCall(sceneDeviceRelationUrl, 1);
	 
			Log.d("Response: ", "> " + jsonStr);
			 
			parseSceneDeviceRelations(jsonStr);
									
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismiss the progress dialog
			if (progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			progressDialog = new ProgressDialog(JSONACTIVITY.this);
			progressDialog.setMessage("Syncing Data...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
	/**
	 * Fetches irRemoteUrl for parseIrRemotes.
	 */
	private class IrRemoteTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog;
		
		@Override
		protected Void doInBackground(Void... params) {
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();
	
			// Making a request to url and getting response
			String jsonStr = sh.makeServiceCall(irRemoteUrl, 1);
	 
			Log.d("Response: ", "> " + jsonStr);
			 
			parseIrRemotes(jsonStr);
									
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismiss the progress dialog
			if (progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			progressDialog = new ProgressDialog(JSONACTIVITY.this);
			progressDialog.setMessage("Syncing Data...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
	/**
	 * Fetches irChannelUrl for parseIrBlasters.
	 */
	private class IrBlasterTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog;
		
		@Override
		protected Void doInBackground(Void... params) {
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();
	
			// Making a request to url and getting response
			String jsonStr = sh.makeServiceCall(irChannelUrl, 1);
	 
			Log.d("Response: ", "> " + jsonStr);
			 
			parseIrBlasters(jsonStr);
									
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismiss the progress dialog
			if (progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			progressDialog = new ProgressDialog(JSONACTIVITY.this);
			progressDialog.setMessage("Syncing Data...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
	/**
	 * Fetches sceneDetailUrl for parseSceneDetails.
	 */
	private class SceneDetailTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog;
		
		@Override
		protected Void doInBackground(Void... params) {
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();
	
			// Making a request to url and getting response
			String jsonStr = sh.makeServiceCall(sceneDetailUrl, 1);
	 
			Log.d("Response: ", "> " + jsonStr);
			 
			parseSceneDetails(jsonStr);
									
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismiss the progress dialog
			if (progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			progressDialog = new ProgressDialog(JSONACTIVITY.this);
			progressDialog.setMessage("Syncing Data...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
	
	/**
	 * Fetches roomSceneNameUrl for parseRoomSceneNames.
	 */
	private class RoomSceneNameTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog;
		
		@Override
		protected Void doInBackground(Void... params) {
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();
	
			// Making a request to url and getting response
			String jsonStr = sh.makeServiceCall(roomSceneNameUrl, 1);
	 
			Log.d("Response: ", "> " + jsonStr);
			 
			parseRoomSceneNames(jsonStr);
									
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismiss the progress dialog
			if (progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			progressDialog = new ProgressDialog(JSONACTIVITY.this);
			progressDialog.setMessage("Syncing Data...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
	
	/**
	 * Fetches sceneUrl for parseScenes.
	 */
	private class SceneTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog;
		
		@Override
		protected Void doInBackground(Void... params) {
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();
	
			// Making a request to url and getting response
			String jsonStr = sh.makeServiceCall(sceneUrl, 1);
	 
			Log.d("Response: ", "> " + jsonStr);
			 
			parseScenes(jsonStr);
									
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismiss the progress dialog
			if (progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}		
		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			progressDialog = new ProgressDialog(JSONACTIVITY.this);
			progressDialog.setMessage("Syncing Data...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
	
	/**
	 * Fetches eventUrl for parseNewEvents.
	 */
	private class NewEventTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog;
		
		@Override
		protected Void doInBackground(Void... params) {
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();
	
			// Making a request to url and getting response
			String jsonStr = sh.makeServiceCall(eventUrl, 1);
	 
			Log.d("Response: ", "> " + jsonStr);
			 
			parseNewEvents(jsonStr);
									
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismiss the progress dialog
			if (progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}		
		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			progressDialog = new ProgressDialog(JSONACTIVITY.this);
			progressDialog.setMessage("Syncing Data...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
	
	/**
	 * Fetches deviceUrl for parseDevices.
	 */
	private class DeviceTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog;
		
		@Override
		protected Void doInBackground(Void... params) {
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();
	
			// Making a request to url and getting response
			String jsonStr = sh.makeServiceCall(deviceUrl, 1);
	 
			Log.d("Response: ", "> " + jsonStr);
			 
			parseDevices(jsonStr);
									
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismiss the progress dialog
			if (progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}		
		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			progressDialog = new ProgressDialog(JSONACTIVITY.this);
			progressDialog.setMessage("Syncing Data...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
	
	/**
	 * Fetches ssidUrl for parseSsids.
	 */
	private class SsidTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog;
		
		@Override
		protected Void doInBackground(Void... params) {
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();
	
			// Making a request to url and getting response
			String jsonStr = sh.makeServiceCall(ssidUrl, 1);
	 
			Log.d("Response: ", "> " + jsonStr);
			 
			parseSsids(jsonStr);
									
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismiss the progress dialog
			if (progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}		
		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			progressDialog = new ProgressDialog(JSONACTIVITY.this);
			progressDialog.setMessage("Syncing Data...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
	
	/**
	 * Fetches channelUrl for parseChannels.
	 */
	private class ChannelTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog;
		
		@Override
		protected Void doInBackground(Void... params) {
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();
	
			// Making a request to url and getting response
			String jsonStr = sh.makeServiceCall(channelUrl, 1);
	 
			Log.d("Response: ", "> " + jsonStr);
			 
			parseChannels(jsonStr);
									
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismiss the progress dialog
			if (progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			progressDialog = new ProgressDialog(JSONACTIVITY.this);
			progressDialog.setMessage("Syncing Data...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
	
	/**
	 * Fetches roomUrl for parseRooms. It is started first in onCreate.
	 */
	private class RoomTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog;
		
		@Override
		protected Void doInBackground(Void... params) {
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();
	
			// Making a request to url and getting response
			String jsonStr = sh.makeServiceCall(roomUrl, 1);
	 
			Log.d("Response: ", "> " + jsonStr);
			 
			parseRooms(jsonStr);
									
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismiss the progress dialog
			if (progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			progressDialog = new ProgressDialog(JSONACTIVITY.this);
			progressDialog.setMessage("Syncing Data...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

	}

}
