/*
 * Keeps the app's local SQLite store of homes, rooms, devices, channels, scenes, events, IR
 * remotes, favourites and lookup types, as a SQLiteOpenHelper subclass. onCreate builds every
 * table with no keys or constraints. Insert methods append rows through ContentValues, and update
 * methods rewrite the rows matched by a WHERE string. Getters run raw SELECTs and copy columns
 * into String[][] arrays or colon-joined strings, and delete methods clear one table's rows for a
 * home, room or device, or empty a lookup table. Every data method gets its connection from
 * getWritableDatabase or getReadableDatabase, which hand back the helper's cached connection once
 * it is open, so callers only need to construct the helper with a Context first.
 */
package com.example.ruksarzsmicrotech.foxdomoticshd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * No table declares a primary key or unique column, so inserting the same ids twice stores two
 * rows, and the getters then return both copies.
 */
public class DbHelper extends SQLiteOpenHelper {

    /**
     * Opens the file FOX_DOMOTICS_DB at schema version 1 with the default cursor factory. The file
     * is created on the first getReadableDatabase or getWritableDatabase call, which then runs
     * onCreate. The constructor is package-private, so only classes in this package can build the
     * helper.
     */
    DbHelper(Context context) {
        super(context, "FOX_DOMOTICS_DB", null, 1);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            // Disable foreign key enforcement for this connection
            db.execSQL("PRAGMA foreign_keys=OFF;");
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once, when the database file is first created. Columns use SQLite type affinity, so
        // a value of another type is converted or stored rather than rejected. For example, an int
        // put into a TEXT column such as CHANNELSEQ is stored as its text form "2", and the string
        // "4" put into an INTEGER column is stored as the number 4.
        db.execSQL("CREATE TABLE Room_Master(ROOMID INTEGER ,ROOMNAME TEXT,IMGNAME TEXT,Home_id INTEGER,RoomTypeName TEXT,RoomTypeId TEXT,ActiveRoom TEXT,ActiveScene TEXT)");
                // The getters read this table by column position, so the order here fixes the
                // indices they use: CHANNELID 0, CHANNELSEQ 1, CHANNELTYPE 2, CHANNELSTATUS 3,
                // DEVICEID 4, EQUIPMENTID 5, CROOMID 6, CHANNELNAME 7, DEVICEIP 8, CHomeId 9,
                // ConnectionType 10. Reordering columns would shift every index-based read.
                db.execSQL("CREATE TABLE Channel_Master(CHANNELID INTEGER ,CHANNELSEQ TEXT,CHANNELTYPE TEXT,CHANNELSTATUS TEXT,DEVICEID INTEGER,EQUIPMENTID INTEGER,CROOMID INTEGER,CHANNELNAME TEXT,DEVICEIP TEXT,CHomeId INTEGER,ConnectionType TEXT)");
                // Positional order read by the device getters and getDeviceSummary: DEVICEID 0,
                // DEVICETYPE 1, DROOMID 2, DDEVICEIP 3, DEVICEMAC 4, DEVICENAME 5, DNSIP 6,
                // GATEWAY_IP 7, SUBNETMASK 8, DHomeId 9, DConnectionType 10.
                db.execSQL("CREATE TABLE DEVICE_Master(DEVICEID INTEGER,DEVICETYPE TEXT,DROOMID INTEGER,DDEVICEIP TEXT,DEVICEMAC TEXT,DEVICENAME TEXT,DNSIP TEXT,GATEWAY_IP TEXT,SUBNETMASK TEXT,DHomeId INTEGER,DConnectionType TEXT)");
                // EVENTHOUR comes before EVENTID, so index 0 of an event row is the hour and index
                // 1 the id. getNewEventsByHome and getEventSummary both return columns in this
                // order.
                db.execSQL("CREATE TABLE NewEvent_Master(EVENTHOUR INTEGER,EVENTID INTEGER,EVENTMINUTE INTEGER,ECURRETSTATUS TEXT,EVENTNAME TEXT,EHomeId INTEGER,EImage TEXT)");
                db.execSQL("CREATE TABLE EVENTDETAIL_Master(ECHANNELSEQ TEXT,ECURRENTSTATUS TEXT,EDEVICEID INTEGER,EEQUIPMENTID INTEGER,EEVENTID INTEGER,EROOMID INTEGER,EDHomeId INTEGER)");
                // Day_Status is INTEGER, and getEventDaysOn selects rows where it equals 1. ED_ID
                // is the key that updateEventDayStatus matches on.
                db.execSQL("CREATE TABLE EVENTDay_Master(ED_ID INTEGER,Event_Id INTEGER,Home_Id INTEGER,Day_Id INTEGER,Day_Status INTEGER)");
                db.execSQL("CREATE TABLE IRBLASTER_Master(IRID INTEGER,IRDeviceId INTEGER,IRCHID INTEGER,IRCommand TEXT,IRIMAGE TEXT,IRHomeId INTEGER,IRPosition INTEGER,IRCategory INTEGER,IRBrand INTEGER,IRMODEL INTEGER)");
                db.execSQL("CREATE TABLE LOGINDETAIL_Master(EMAILID TEXT,HOMEID INTEGER,HOMENAME TEXT,USERID INTEGER,ONLINEACCESS TEXT)");
                db.execSQL("CREATE TABLE NOTIFICATION_Master(CID INTEGER,MESSAGE TEXT,NSTATUS TEXT)");
                // RoomId is TEXT although room ids elsewhere are INTEGER. ShowinRoom is compared
                // against the literal 'Y' by getVisibleScenesInRoom.
                db.execSQL("CREATE TABLE SCENE_Master(SCENEID INTEGER,SCENENAME TEXT,SCENEIMAGE TEXT,SCENEHomeId INTEGER,ShowinRoom TEXT,ShowinScene TEXT,RoomId TEXT)");
                db.execSQL("CREATE TABLE SCENEDETAIL_Master(SCHANNELSEQ TEXT,SCHANNELTYPE TYPE,SCURRENTSTATUS TEXT,SDEVICEID INTEGER,SEQUIPMENTID INTEGER,SROOMID INTEGER,SSCENEID INTEGER,SSCENEIDTEXT,SHomeId INTEGER)");
                db.execSQL("CREATE TABLE SCENEDEVICERELATION_Master(SDDEVICEID INTEGER,SDSCENEID INTEGER,SDDEVICEIP TEXT,MSG TEXT,SDHomeId INTEGER,SDConnection TEXT,SDPacketType TEXT)");
                db.execSQL("CREATE TABLE SSID_Master(SSID String,SSIDHomeId INTEGER)");
                db.execSQL("CREATE TABLE STATUS_Master(STATUS TEXT,StatusHomeId INTEGER )");
                // getCurrentHome joins every row of this table with no separator between rows, so
                // its result reads as a single homeId:userId pair only while the table holds one
                // row. deleteAllCurrentHomes empties the table.
                db.execSQL("CREATE TABLE CURRENTHOME_Master(CURRENTHOMEID INTEGER,CUserID INTEGER)");
                db.execSQL("CREATE TABLE EQUIPMENT_Master(Eqpid INTEGER,EName TEXT )");
                db.execSQL("CREATE TABLE IRREMOTE_Master(ImageName TEXT,RoomID INTEGER,DeviceIP TEXT,HEXCode TEXT,CHID TEXT,DEVICEID INTEGER,HOMEID INTEGER,RECONNECTIONTYPE TEXT,RESEQUENCE INTEGER,RENAME TEXT)");
                db.execSQL("CREATE TABLE CATEGORY_Master(Catgoryid INTEGER,CategoryName TEXT,CategoryHomeid INTEGER )");
                db.execSQL("CREATE TABLE SCENECATEGORYRELATION_Master(SCSceneid INTEGER,SCCategoryId INTEGER,SCHomeid INTEGER )");
                db.execSQL("CREATE TABLE FavChannel_Master(FCHNumber TEXT,FCImage TEXT,FCHID INTEGER,FHomeId INTEGER,F_CHICONID INTEGER )");
                // This table and ChannelCategoryRelation carry no home column, so they can only be
                // cleared as a whole, through deleteAllChannelCategory and
                // deleteAllChannelCategoryRelations.
                db.execSQL("CREATE TABLE ChannelCategory_Master(CHCategory_ID INTEGER,CHCategory_Name TEXT )");
                db.execSQL("CREATE TABLE ChannelCategoryRelation(CRCategory_ID INTEGER,CRChannel_ID INTEGER )");
                db.execSQL("CREATE TABLE OnlineCommandHistory(OCOMMANDID INTEGER,OHOMEID INTEGER,OROOMID INTEGER,ODEVICEID INTEGER,OSTATUS TEXT,OCOUNT INTEGER )");
                // RoomType_Master, SceneType_Master, EventType_Master, IRImageType_Master and
                // FavImageType_Master share the shape id, name, image name. Their getters return
                // all three columns, and each table has its own delete-all method.
                db.execSQL("CREATE TABLE RoomType_Master(RoomTypeId INTEGER,RoomTypeName TEXT,RoomTypeImageName TEXT )");
                db.execSQL("CREATE TABLE SceneType_Master(SceneTypeId INTEGER,SceneTypeName TEXT,SceneTypeImageName TEXT )");
                db.execSQL("CREATE TABLE EventType_Master(EventTypeId INTEGER,EventTypeName TEXT,EventTypeImageName TEXT )");
                db.execSQL("CREATE TABLE IRImageType_Master(IRTypeId INTEGER,IRTypeName TEXT,IRTypeImageName TEXT )");
                db.execSQL("CREATE TABLE FavImageType_Master(FAVT_Id INTEGER,FAVTypeName TEXT,FAVTypeImageName TEXT )");
                db.execSQL("CREATE TABLE DEFAULTMODE_Master(MODE TEXT,ModeHomeId INTEGER )");
                // One row per room holds four scene labels, S1Name to S4Name. getRoomSceneNames
                // returns all six columns for a given home and room.
                db.execSQL("CREATE TABLE ROOMSCENENAME_Master(Home_id INTEGER,ROOMID INTEGER,S1Name TEXT,S2Name TEXT,S3Name TEXT,S4Name TEXT )");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /**
     * Only delegates to the base close, which shuts the cached connection. A later
     * getReadableDatabase or getWritableDatabase call opens it again.
     */
    @Override
    public void close() {
        super.close();
    }

    //Insert Value

    public void insertRoom(int ROOMID,String ROOMNAME,String IMGNAME,int HOMEID,String RoomTypeName,String RoomTypeId,String ActiveRoom,String ActiveScene){
        // Appends one Room_Master row. RoomTypeId goes into the TEXT column RoomTypeId. Exceptions are
        // swallowed and the -1 failure result of insert is discarded, so the caller cannot tell
        // whether the row was written. The same holds for every insert method below.
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("ROOMID",ROOMID);
            cv.put("ROOMNAME",ROOMNAME);
            cv.put("IMGNAME",IMGNAME);
            cv.put("Home_id",HOMEID);
            cv.put("RoomTypeName",RoomTypeName);
            cv.put("RoomTypeId",RoomTypeId);
            cv.put("ActiveRoom",ActiveRoom);
            cv.put("ActiveScene",ActiveScene);
            db.insert("Room_Master", null, cv);

        } catch (Exception e) {
        }
    }
    /**
     * Links a channel to its device (DEVICEID), its equipment and its room (CROOMID). The joined
     * channel getters drop any channel whose DEVICEID has no DEVICE_Master row or whose CROOMID
     * has no Room_Master row, so those rows must exist for the channel to appear there.
     */
    public void insertChannel(int CHANNELID,String CHANNELSEQ,String CHANNELTYPE,String CHANNELSTATUS,int DEVICEID,int EQUIPMENTID,int CROOMID,String CHANNELNAME,String DEVICEIP,int CHomeId,String ConnectionType){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("CHANNELID", CHANNELID);
            cv.put("CHANNELSEQ", CHANNELSEQ);
            cv.put("CHANNELTYPE", CHANNELTYPE);
            cv.put("CHANNELSTATUS", CHANNELSTATUS);
            cv.put("DEVICEID", DEVICEID);
            cv.put("EQUIPMENTID", EQUIPMENTID);
            cv.put("CROOMID",CROOMID);
            cv.put("CHANNELNAME",CHANNELNAME);
            cv.put("DEVICEIP",DEVICEIP);
            cv.put("CHomeId",CHomeId);
            cv.put("ConnectionType",ConnectionType);
            db.insert("Channel_Master", null, cv);
        } catch (Exception e){
        }
    }
    /**
     * The parameters list DEVICENAME before DEVICEMAC, but each ContentValues key names its own
     * column, so the stored order follows the table regardless. DConnection is written to the
     * DConnectionType column.
     */
    public void insertDevice(int DEVICEID,String DEVICETYPE,int DROOMID,String DDEVICEIP,String DEVICENAME,String DEVICEMAC,String DNSIP,String GATEWAY_IP,String SUBNETMASK,int DHomeId,String DConnection){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("DEVICEID", DEVICEID);
            cv.put("DEVICETYPE", DEVICETYPE);
            cv.put("DROOMID", DROOMID);
            cv.put("DDEVICEIP", DDEVICEIP);
            cv.put("DEVICEMAC", DEVICEMAC);
            cv.put("DEVICENAME", DEVICENAME);
            cv.put("DNSIP", DNSIP);
            cv.put("GATEWAY_IP", GATEWAY_IP);
            cv.put("SUBNETMASK",SUBNETMASK);
            cv.put("DHomeId",DHomeId);
            cv.put("DConnectionType",DConnection);
            db.insert("DEVICE_Master", null, cv);
        } catch (Exception e) {
        }
    }
    /**
     * The hour and minute are stored as separate integers. updateNewEvent later rewrites both,
     * together with ECURRETSTATUS, for rows matched by EVENTID.
     */
    public void insertNewEvent(int EVENTHOUR,int EVENTID,int EVENTMINUTE,String ECURRETSTATUS,String EVENTNAME,int EHomeId,String EImage){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("EVENTHOUR", EVENTHOUR);
            cv.put("EVENTID", EVENTID);
            cv.put("EVENTMINUTE", EVENTMINUTE);
            cv.put("ECURRETSTATUS", ECURRETSTATUS);
            cv.put("EVENTNAME", EVENTNAME);
            cv.put("EHomeId", EHomeId);
            cv.put("EImage", EImage);
            db.insert("NewEvent_Master", null, cv);

        } catch (Exception e) {
        }
    }
    /**
     * RoomId arrives as a String and is stored in a TEXT column. ShowinRoom and ShowinScene are
     * free text here, but getVisibleScenesInRoom only returns rows whose ShowinRoom is exactly
     * "Y".
     */
    public void insertScene(int SCENEID,String SCENENAME,String SCENEIMAGE,int SCENEHomeId,String ShowinRoom,String ShowinScene,String RoomId){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("SCENEID", SCENEID);
            cv.put("SCENENAME", SCENENAME);
            cv.put("SCENEIMAGE", SCENEIMAGE);
            cv.put("SCENEHomeId", SCENEHomeId);
            cv.put("ShowinRoom",ShowinRoom);
            cv.put("ShowinScene",ShowinScene);
            cv.put("RoomId",RoomId);
            db.insert("SCENE_Master", null, cv);

        } catch (Exception e) {
        }
    }
    /**
     * Each row records a channel's sequence, type and status together with its device, equipment
     * and room ids for a home. deleteSceneDetailsByHome removes the rows through SHomeId.
     */
    public void insertSceneDetail(String SCHANNELSEQ,String SCHANNELTYPE,String SCURRENTSTATUS,int SDEVICEID,int SEQUIPMENTID,int SROOMID,int SSCENEID,String deviceIp,int SHomeId){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("SCHANNELSEQ", SCHANNELSEQ);
            cv.put("SCHANNELTYPE", SCHANNELTYPE);
            cv.put("SCURRENTSTATUS", SCURRENTSTATUS);
            cv.put("SDEVICEID", SDEVICEID);
            cv.put("SEQUIPMENTID", SEQUIPMENTID);
            cv.put("SROOMID", SROOMID);
            cv.put("SSCENEID", SSCENEID);
            cv.put("SSCENEID",deviceIp);
            cv.put("SHomeId",SHomeId);
            db.insert("SCENEDETAIL_Master", null, cv);
        } catch (Exception e) {
        }
    }
    /**
     * One row per device taking part in a scene, holding the device IP, a message string, the
     * connection and the packet type. The relation getters match on SDSCENEID and optionally on
     * SDDEVICEID, and deleteSceneDeviceRelationsByHome clears rows by SDHomeId.
     */
    public void insertSceneDeviceRelation(int SDDEVICEID,int SDSCENEID,String SDDEVICEIP,String MSG,int SDHomeId,String SDConnection,String SDPacketType){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("SDDEVICEID", SDDEVICEID);
            cv.put("SDSCENEID", SDSCENEID);
            cv.put("SDDEVICEIP", SDDEVICEIP);
            cv.put("MSG", MSG);
            cv.put("SDHomeId", SDHomeId);
            cv.put("SDConnection",SDConnection);
            cv.put("SDPacketType",SDPacketType);
            db.insert("SCENEDEVICERELATION_Master", null, cv);
        } catch (Exception e) {
        }
    }
    /**
     * Stores one IR command with its position, category, brand and model ids. Rows are removed per
     * home by deleteIrBlastersByHome through IRHomeId.
     */
    public void insertIrBlaster  (int IRID,int IRDeviceId,int IRCHID,String IRCommand,String IRIMAGE,int IRHomeId,int IRPosition,int IRCategory,int IRBrand,int IRMODEL){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("IRID", IRID);
            cv.put("IRDeviceId", IRDeviceId);
            cv.put("IRCHID", IRCHID);
            cv.put("IRCommand", IRCommand);
            cv.put("IRIMAGE", IRIMAGE);
            cv.put("IRHomeId", IRHomeId);
            cv.put("IRPosition",IRPosition);
            cv.put("IRCategory",IRCategory);
            cv.put("IRBrand",IRBrand);
            cv.put("IRMODEL", IRMODEL);
            db.insert("IRBLASTER_Master", null, cv);
        } catch (Exception e) {
        }
    }
    /**
     * USERID is a boxed Integer, so a null argument is stored as SQL NULL instead of failing at
     * unboxing. The rows are read back by the login getters and summaries, which match on HOMEID
     * or HOMENAME.
     */
    public void insertLoginDetail(String EMAILID,int HOMEID,String HOMENAME,Integer USERID,String ONLINEACCESS) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("EMAILID", EMAILID);
            cv.put("HOMEID", HOMEID);
            cv.put("HOMENAME", HOMENAME);
            cv.put("USERID", USERID);
            cv.put("ONLINEACCESS", ONLINEACCESS);
            db.insert("LOGINDETAIL_Master", null, cv);
        } catch (Exception e) {
        }
    }
    /**
     * Appends an SSID for a home. Several SSIDs per home are allowed, and getSsidsByHome returns
     * all of them.
     */
    public void insertSsid(String SSID,int SSIDHomeId){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("SSID", SSID);
            cv.put("SSIDHomeId", SSIDHomeId);
            db.insert("SSID_Master", null, cv);
        } catch (Exception e) {
        }
    }
    /**
     * Appends rather than replaces. updateStatus only rewrites rows that already exist for the
     * home, so a status row must be inserted once before updates have any effect. getStatus
     * returns the last row it reads.
     */
    public void insertStatus(String STATUS,int SHomeId){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("STATUS", STATUS);
            cv.put("StatusHomeId", SHomeId);
            db.insert("STATUS_Master", null, cv);
        } catch (Exception e) {
        }
    }
    /**
     * Appends a home and user pair. Clearing the table first with deleteAllCurrentHomes keeps
     * getCurrentHome to a single homeId:userId pair.
     */
    public void insertCurrentHome(int homeId,int userId){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("CURRENTHOMEID", homeId);
            cv.put("CUserID", userId);
            db.insert("CURRENTHOME_Master", null, cv);
        } catch (Exception e) {
        }
    }
    /**
     * Eqpid is matched against Channel_Master.EQUIPMENTID by getEquipmentByHome and
     * getEquipmentByHomeAndRoom, so equipment appears there only once a channel refers to it.
     */
    public void insertEquipment(int Eqp_Id,String E_Name){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("Eqpid", Eqp_Id);
            cv.put("EName", E_Name);
            db.insert("EQUIPMENT_Master", null, cv);
        } catch (Exception e) {
        }
    }
    /**
     * CHID is passed as an int but the column is TEXT, so 7 is stored as "7". The unquoted
     * comparison CHID = 7 in getIrRemotesByChannel still matches, because SQLite applies the
     * column's TEXT affinity to the literal.
     */
    public void insertIrRemote(String ImageName,int RoomID,String DeviceIP,String HEXCode,int CHID,int DEVICEID,int HOMEID,String RECONNECTIONTYPE,int RESEQUENCE,String RENAME){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("ImageName", ImageName);
            cv.put("RoomID", RoomID);
            cv.put("DeviceIP", DeviceIP);
            cv.put("HEXCode", HEXCode);
            cv.put("CHID", CHID);
            cv.put("DEVICEID", DEVICEID);
            cv.put("HOMEID", HOMEID);
            cv.put("RECONNECTIONTYPE", RECONNECTIONTYPE);
            cv.put("RESEQUENCE", RESEQUENCE);
            cv.put("RENAME",RENAME);
            db.insert("IRREMOTE_Master", null, cv);
        } catch (Exception e) {
        }
    }
    /**
     * Categories belong to a home through CategoryHomeid. getCategoriesWithScenes lists only the
     * categories that have at least one scene relation.
     */
    public void insertCategory(int Catgoryid, String CategoryName, int CategoryHomeid){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv=new ContentValues();
            cv.put("Catgoryid",Catgoryid);
            cv.put("CategoryName",CategoryName);
            cv.put("CategoryHomeid",CategoryHomeid);
            db.insert("CATEGORY_Master",null,cv);

        }
        catch (Exception e){
        }
    }
    /**
     * The SCCatgoryid parameter is written to the SCCategoryId column. The relation is joined to
     * SCENE_Master by getScenesByCategory and to CATEGORY_Master by getCategoriesWithScenes.
     */
    public void insertSceneCategoryRelation(int SCSceneid,int SCCatgoryid,int SCHomeid){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv=new ContentValues();
            cv.put("SCSceneid",SCSceneid);
            cv.put("SCCategoryId",SCCatgoryid);
            cv.put("SCHomeid",SCHomeid);
            db.insert("SCENECATEGORYRELATION_Master",null,cv);

        }
        catch (Exception e){
        }
    }
    /**
     * F_CHICONID is the value joined to ChannelCategoryRelation.CRChannel_ID in
     * getFavChannelsByCategory, and FCHID selects the favourites of one channel.
     */
    public void insertFavChannel(String FCHNumber,int FCHID,int FHomeId,String FCImage,int FCHICONID){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv=new ContentValues();
            cv.put("FCHNumber",FCHNumber);
            cv.put("FCHID",FCHID);
            cv.put("FHomeId",FHomeId);
            cv.put("FCImage",FCImage);
            cv.put("F_CHICONID",FCHICONID);
            db.insert("FavChannel_Master",null,cv);

        }
        catch (Exception e){
        }
    }
    /**
     * The row carries no home id, so channel categories are shared by all homes.
     * getChannelCategoryByName looks them up by exact name.
     */
    public void insertChannelCategory(int ChCategoryid,String ChCategoryName){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv=new ContentValues();
            cv.put("CHCategory_ID",ChCategoryid);
            cv.put("CHCategory_Name",ChCategoryName);

            db.insert("ChannelCategory_Master",null,cv);

        }
        catch (Exception e){
        }
    }
    /**
     * A plain pair of category id and channel id, with no home column;
     * deleteAllChannelCategoryRelations clears every pair at once.
     */
    public void insertChannelCategoryRelation(int ChCatId,int ChId){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv=new ContentValues();
            cv.put("CRCategory_ID",ChCatId);
            cv.put("CRChannel_ID",ChId);

            db.insert("ChannelCategoryRelation",null,cv);

        }
        catch (Exception e){
        }
    }

    /**
     * Each row ties one channel state to an event through EEVENTID. deleteEventDetailsByHome
     * removes the rows by EDHomeId.
     */
    public void insertEventDetail(String ECHANNELSEQ,String ECURRENTSTATUS,int EDEVICEID,int EEQUIPMENTID,int EEVENTID,int EROOMID,int EDHomeId){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv=new ContentValues();
            cv.put("ECHANNELSEQ",ECHANNELSEQ);
            cv.put("ECURRENTSTATUS",ECURRENTSTATUS);
            cv.put("EDEVICEID",EDEVICEID);
            cv.put("EEQUIPMENTID",EEQUIPMENTID);
            cv.put("EEVENTID",EEVENTID);
            cv.put("EROOMID",EROOMID);
            cv.put("EDHomeId",EDHomeId);

            db.insert("EVENTDETAIL_Master",null,cv);

        }
        catch (Exception e){
        }
    }

    /**
     * One row per event and weekday. ED_ID is the key that updateEventDayStatus matches, and a
     * DayStatus of 1 is what getEventDaysOn selects.
     */
    public void insertEventDay(int EDID,int EVENTID,int HomeId,int DayId,int DayStatus){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv=new ContentValues();
            cv.put("ED_ID",EDID);
            cv.put("Event_Id",EVENTID);
            cv.put("Home_Id",HomeId);
            cv.put("Day_Id",DayId);
            cv.put("Day_Status",DayStatus);

            db.insert("EVENTDay_Master",null,cv);

        }
        catch (Exception e){
        }
    }

    /**
     * TypeId is a String going into an INTEGER column. A numeric text such as "4" is stored as the
     * number 4, while non-numeric text stays text. The next four insert methods follow the same
     * pattern.
     */
    public void insertRoomType(String TypeId,String TypeName,String Image){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv=new ContentValues();
            cv.put("RoomTypeId",TypeId);
            cv.put("RoomTypeName",TypeName);
            cv.put("RoomTypeImageName",Image);

            db.insert("RoomType_Master",null,cv);

        }
        catch (Exception e){
        }
    }

    /**
     * Same three-column shape as insertRoomType, targeting SceneType_Master.
     */
    public void insertSceneType(String TypeId,String TypeName,String Image){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv=new ContentValues();
            cv.put("SceneTypeId",TypeId);
            cv.put("SceneTypeName",TypeName);
            cv.put("SceneTypeImageName",Image);

            db.insert("SceneType_Master",null,cv);

        }
        catch (Exception e){
        }
    }

    /**
     * Same three-column shape as insertRoomType, targeting EventType_Master.
     */
    public void insertEventType(String TypeId,String TypeName,String Image){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv=new ContentValues();
            cv.put("EventTypeId",TypeId);
            cv.put("EventTypeName",TypeName);
            cv.put("EventTypeImageName",Image);

            db.insert("EventType_Master",null,cv);

        }
        catch (Exception e){
        }
    }

    /**
     * Same three-column shape as insertRoomType, targeting IRImageType_Master.
     */
    public void insertIrImageType(String TypeId,String TypeName,String Image){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv=new ContentValues();
            cv.put("IRTypeId",TypeId);
            cv.put("IRTypeName",TypeName);
            cv.put("IRTypeImageName",Image);

            db.insert("IRImageType_Master",null,cv);

        }
        catch (Exception e){
        }
    }
    /**
     * Same three-column shape as insertRoomType, targeting FavImageType_Master, whose id column is
     * FAVT_Id.
     */
    public void insertFavImageType(String TypeId,String TypeName,String Image){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv=new ContentValues();
            cv.put("FAVT_Id",TypeId);
            cv.put("FAVTypeName",TypeName);
            cv.put("FAVTypeImageName",Image);

            db.insert("FavImageType_Master",null,cv);

        }
        catch (Exception e){
        }
    }

    /**
     * Appends rather than replaces; updateDefaultMode only changes existing rows for the home, so
     * this insert must come first.
     */
    public void insertDefaultMode(String Mode,int HomeId){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv=new ContentValues();
            cv.put("MODE",Mode);
            cv.put("ModeHomeId",HomeId);

            db.insert("DEFAULTMODE_Master",null,cv);

        }
        catch (Exception e){
        }
    }

    /**
     * Stores four scene labels for a single room of a home, read back by getRoomSceneNames.
     */
    public void insertRoomSceneName(int HomeId,int RoomId,String S1Name,String S2Name,String S3Name,String S4Name){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv=new ContentValues();
            cv.put("Home_id",HomeId);
            cv.put("ROOMID",RoomId);
            cv.put("S1Name",S1Name);
            cv.put("S2Name",S2Name);
            cv.put("S3Name",S3Name);
            cv.put("S4Name",S4Name);
            db.insert("ROOMSCENENAME_Master",null,cv);
        }
        catch (Exception e){
        }
    }
    //Update Value
    public void updateRoom(int ROOMID,String ROOMNAME,String IMGNAME,int HOMEID,String RoomTypeName,String RoomTypeId) {

        // Rewrites the name, image and type fields of rows that match both ROOMID and Home_id;
        // ActiveRoom and ActiveScene keep their values. The ids are pasted into the WHERE text as
        // numbers, and any duplicate rows are all updated.
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("ROOMNAME", ROOMNAME);
            cv.put("IMGNAME", IMGNAME);
            cv.put("RoomTypeName",RoomTypeName);
            cv.put("RoomTypeId",RoomTypeId);
            db.update("Room_Master", cv,"ROOMID="+ROOMID+" and Home_id="+HOMEID, null);
        } catch (Exception e) {
        }
    }

    /**
     * Changes name, IP, gateway, room and subnet mask for rows matching DEVICEID and DHomeId.
     * DEVICETYPE, DEVICEMAC, DNSIP and DConnectionType keep their stored values.
     */
    public void updateDevice(int DEVICEID,String DEVICENAME,String DDEVICEIP,String GATEWAY_IP,int DHomeId,int DROOMID,String SUBNETMASK) {

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();

            cv.put("DEVICENAME", DEVICENAME);
            cv.put("DDEVICEIP", DDEVICEIP);
            cv.put("GATEWAY_IP", GATEWAY_IP);
            cv.put("DROOMID",DROOMID);
            cv.put("SUBNETMASK",SUBNETMASK);
            db.update("DEVICE_Master", cv,"DEVICEID="+DEVICEID+" and DHomeId="+DHomeId, null);
        } catch (Exception e) {
        }
    }

    /**
     * channelid is pasted unquoted into the WHERE text, and SQLite column names ignore case, so
     * "channelid=12" matches CHANNELID 12. There is no home filter, so the same channel id in
     * every home is updated.
     */
    public void updateChannelStatus(String status,String channelid) {

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();

            cv.put("CHANNELSTATUS", status);
            db.update("Channel_Master", cv,"channelid="+channelid, null);
        } catch (Exception e) {
        }
    }

    /**
     * DEVICEID and CHANNELSEQ are written back with the values the WHERE already requires, so only
     * CHANNELSTATUS changes, stored as text ("1" for 1). The unquoted CHANNELSEQ=2 still matches
     * the stored text "2" through TEXT affinity.
     */
    public void updateChannelStatusBySeq(int DevId,int channelseq,int channelstatus) {

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("DEVICEID", DevId);
            cv.put("CHANNELSEQ", channelseq);
            cv.put("CHANNELSTATUS", channelstatus);
            db.update("Channel_Master", cv,"DEVICEID="+DevId+" and CHANNELSEQ="+channelseq, null);
        } catch (Exception e) {
        }
    }

    /**
     * False is returned on every path, and the row count from update is discarded, so the result
     * tells the caller nothing about success.
     */
    public boolean updateStatus(String status,int HomeId){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("STATUS",status);
            db.update("STATUS_Master", cv,"StatusHomeId="+HomeId, null);
        } catch (Exception e){
        }
        return false;
    }
    /**
     * Same shape as updateStatus: it rewrites MODE for the home's rows and returns false on every
     * path.
     */
    public boolean updateDefaultMode(String mode,int HomeId){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("MODE",mode);
            db.update("DEFAULTMODE_Master", cv,"ModeHomeId="+HomeId, null);
        } catch (Exception e){
        }
        return false;
    }
    /**
     * status is a String, and Day_Status has INTEGER affinity, so "1" is stored as 1, which is the
     * value getEventDaysOn filters on. The quoted '7' in the WHERE is converted to the number 7
     * before it is compared with ED_ID.
     */
    public void updateEventDayStatus(String status,int EventDayId) {

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();

            cv.put("Day_Status", status);
            db.update("EVENTDay_Master", cv,"ED_ID='"+EventDayId+"'", null);
        } catch (Exception e) {
        }
    }

    /**
     * Rewrites status, hour and minute together for every row with this EVENTID. The quoted id is
     * converted to a number against the INTEGER column, as in updateEventDayStatus.
     */
    public void updateNewEvent(String status,int EId,int EHour,int EMin) {

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();

            cv.put("ECURRETSTATUS", status);
            cv.put("EVENTHOUR",EHour);
            cv.put("EVENTMINUTE",EMin);

            db.update("NewEvent_Master", cv,"EVENTID='"+EId+"'", null);
        } catch (Exception e) {
        }
    }

    //Get Value
   public String[][] getRoomByHomeAndId(int HomeId,int RoomId) {
        // Shared shape of the String[][] getters: the array is rows × all result columns, but only
        // the indices copied below are filled and the rest stay null. A query with no rows, or any
        // exception, returns null and never an empty array, so callers must check for null. Here
        // indices 0-5 hold ROOMID, ROOMNAME, IMGNAME, Home_id, RoomTypeName and RoomTypeId; 6-7 stay
        // null.
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // Both ids are ints, so pasting them yields plain numbers: HomeId 2 and RoomId 5 give
            // "WHERE Home_id = 2 and ROOMID=5".
            String sql = "SELECT * FROM Room_Master WHERE Home_id = " + HomeId + " and ROOMID="+RoomId;

            Cursor cursor = db.rawQuery(sql, null);
            String datalist[][] = null;
            if (cursor != null && cursor.moveToFirst()) {

                // The array is sized once from the row count, and i then indexes rows 0 to count-1
                // while moveToNext walks the cursor.
                datalist = new String[cursor.getCount()][cursor.getColumnCount()];
                int i = 0;
                do {
                    datalist[i][0] = cursor.getString(0);
                    datalist[i][1] = cursor.getString(1);
                    datalist[i][2] = cursor.getString(2);
                    datalist[i][3] = cursor.getString(3);
                    datalist[i][4] = cursor.getString(4);
                    datalist[i][5] = cursor.getString(5);
                    i++;
                } while (cursor.moveToNext());


            }
            // The cursor is closed before returning. The copied Strings in datalist stay valid
            // after the close.
            cursor.close();
            return datalist;
        } catch (Exception e) {

            return null;
        }
    }
    /**
     * chid is pasted unquoted. Indices 0 to 8 are filled (ImageName to RESEQUENCE), and RENAME at
     * index 9 stays null.
     */
    public String[][] getIrRemotesByChannel(String chid) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            String sql = "SELECT *  FROM IRREMOTE_Master WHERE CHID = " + chid ;

            Cursor cursor = db.rawQuery(sql, null);
            String datalist[][] = null;
            if (cursor != null && cursor.moveToFirst()) {

                datalist = new String[cursor.getCount()][cursor.getColumnCount()];
                int i = 0;
                do {
                    datalist[i][0] = cursor.getString(0);
                    datalist[i][1] = cursor.getString(1);
                    datalist[i][2] = cursor.getString(2);
                    datalist[i][3] = cursor.getString(3);
                    datalist[i][4] = cursor.getString(4);
                    datalist[i][5] = cursor.getString(5);
                    datalist[i][6] = cursor.getString(6);
                    datalist[i][7] = cursor.getString(7);
                    datalist[i][8] = cursor.getString(8);
                    i++;
                } while (cursor.moveToNext());


            }
            cursor.close();
            return datalist;
        } catch (Exception e) {

            return null;
        }
    }
    public String[][] getIrRemotesByChannelAndName(String chid,String reName) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // CHID is pasted into the text while RENAME is bound as an argument. String.valueOf on
            // a null reName yields the text "null", which matches only rows holding that exact
            // text, not SQL NULL rows.
            String sql = "SELECT *  FROM IRREMOTE_Master WHERE CHID = " + chid +" and RENAME=?";
            String[] args={String.valueOf(reName)};

            Cursor cursor = db.rawQuery(sql, args);
            String datalist[][] = null;
            if (cursor != null && cursor.moveToFirst()) {

                datalist = new String[cursor.getCount()][cursor.getColumnCount()];
                int i = 0;
                do {
                    datalist[i][0] = cursor.getString(0);
                    datalist[i][1] = cursor.getString(1);
                    datalist[i][2] = cursor.getString(2);
                    datalist[i][3] = cursor.getString(3);
                    datalist[i][4] = cursor.getString(4);
                    datalist[i][5] = cursor.getString(5);
                    datalist[i][6] = cursor.getString(6);
                    datalist[i][7] = cursor.getString(7);
                    datalist[i][8] = cursor.getString(8);
                    i++;
                } while (cursor.moveToNext());


            }
            cursor.close();
            return datalist;
        } catch (Exception e) {

            return null;
        }
    }
    public String[][] getChannelByHomeAndId(String HomeId,String CID) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // The correlated subquery appends the room name as column 11 (Rname), null when no
            // Room_Master row has the channel's CROOMID. The loop skips index 9 (CHomeId), so
            // callers get 0 to 8, ConnectionType at 10 and Rname at 11.
            String sql = "SELECT *,(select ROOMNAME from Room_Master where Room_Master.ROOMID=Channel_Master.CROOMID) as Rname FROM Channel_Master WHERE CHomeId = " + HomeId + " and CHANNELID="+CID;

            Cursor cursor = db.rawQuery(sql, null);
            String datalist[][] = null;
            if (cursor != null && cursor.moveToFirst()) {

                datalist = new String[cursor.getCount()][cursor.getColumnCount()];
                int i = 0;
                do {
                    datalist[i][0] = cursor.getString(0);
                    datalist[i][1] = cursor.getString(1);
                    datalist[i][2] = cursor.getString(2);
                    datalist[i][3] = cursor.getString(3);
                    datalist[i][4] = cursor.getString(4);
                    datalist[i][5] = cursor.getString(5);
                    datalist[i][6] = cursor.getString(6);
                    datalist[i][7] = cursor.getString(7);
                    datalist[i][8] = cursor.getString(8);
                    datalist[i][10] = cursor.getString(10);
                    datalist[i][11] = cursor.getString(11);
                    i++;
                } while (cursor.moveToNext());


            }
            cursor.close();
            return datalist;
        } catch (Exception e) {

            return null;
        }
    }
    public String[][] getDevicesByHomeAndId(int HomeId,int DeviceID) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // The RoomName subquery adds a twelfth column at index 11. The loop copies only
            // indices 0 to 10, the stored device columns, so index 11 of the result stays null.
            String sql = "SELECT *,(Select ROOMNAME from Room_Master where Room_Master.ROOMID=DEVICE_Master.DROOMID) as RoomName FROM DEVICE_Master WHERE DHomeId = " + HomeId + " and DEVICEID="+DeviceID;

            Cursor cursor = db.rawQuery(sql, null);
            String datalist[][] = null;
            if (cursor != null && cursor.moveToFirst()) {

                datalist = new String[cursor.getCount()][cursor.getColumnCount()];
                int i = 0;
                do {
                    datalist[i][0] = cursor.getString(0);
                    datalist[i][1] = cursor.getString(1);
                    datalist[i][2] = cursor.getString(2);
                    datalist[i][3] = cursor.getString(3);
                    datalist[i][4] = cursor.getString(4);
                    datalist[i][5] = cursor.getString(5);
                    datalist[i][6] = cursor.getString(6);
                    datalist[i][7] = cursor.getString(7);
                    datalist[i][8] = cursor.getString(8);
                    datalist[i][9] = cursor.getString(9);
                    datalist[i][10] = cursor.getString(10);
                    i++;
                } while (cursor.moveToNext());


            }
            cursor.close();
            return datalist;
        } catch (Exception e) {

            return null;
        }
    }

    /**
     * Unlike getRoomByHomeAndId there is no home filter, so the same ROOMID in two homes returns
     * both rows. All eight columns are copied.
     */
    public String[][] getRoomById(int RoomId) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            String sql = "SELECT * FROM Room_Master WHERE ROOMID = " + RoomId ;

            Cursor cursor = db.rawQuery(sql, null);
            String datalist[][] = null;
            if (cursor != null && cursor.moveToFirst()) {

                datalist = new String[cursor.getCount()][cursor.getColumnCount()];
                int i = 0;
                do {
                    datalist[i][0] = cursor.getString(0);
                    datalist[i][1] = cursor.getString(1);
                    datalist[i][2] = cursor.getString(2);
                    datalist[i][3] = cursor.getString(3);
                    datalist[i][4] = cursor.getString(4);
                    datalist[i][5] = cursor.getString(5);
                    datalist[i][6] = cursor.getString(6);
                    datalist[i][7] = cursor.getString(7);
                    i++;
                } while (cursor.moveToNext());


            }
            cursor.close();
            return datalist;
        } catch (Exception e) {

            return null;
        }
    }

    /**
     * Only ROOMID, ROOMNAME and IMGNAME (0 to 2) are copied; the room type and active fields stay
     * null.
     */
    public String[][] getRoomsByHome(int HomeId){
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            String sql="SELECT * FROM Room_Master WHERE Home_id = "+HomeId;

            Cursor cursor = db.rawQuery(sql,null);
            String datalist[][] = null;
            if (cursor!= null &&  cursor.moveToFirst()) {

                datalist = new String[cursor.getCount()][cursor.getColumnCount()];
                int i=0;
                do{
                    datalist[i][0] = cursor.getString(0) ;
                    datalist[i][1] = cursor.getString(1) ;
                    datalist[i][2] = cursor.getString(2) ;
                    i++;
                } while(cursor.moveToNext());


            }
            cursor.close();
            return datalist;
        }
        catch (Exception e){
            return  null;
        }
    }
    /**
     * Copies indices 0 to 9, through DHomeId. DConnectionType at 10 stays null.
     */
    public String[][] getDevicesByHome(int HomeId){
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            String sql="SELECT * FROM DEVICE_Master WHERE DHomeId = " + HomeId ;

            Cursor cursor = db.rawQuery(sql,null);
            String datalist[][] = null;
            if (cursor!= null &&  cursor.moveToFirst()) {

                datalist = new String[cursor.getCount()][cursor.getColumnCount()];
                int i=0;
                do{
                    datalist[i][0] = cursor.getString(0) ;
                    datalist[i][1] = cursor.getString(1) ;
                    datalist[i][2] = cursor.getString(2) ;
                    datalist[i][3] = cursor.getString(3) ;
                    datalist[i][4] = cursor.getString(4) ;
                    datalist[i][5] = cursor.getString(5) ;
                    datalist[i][6] = cursor.getString(6) ;
                    datalist[i][7] = cursor.getString(7) ;
                    datalist[i][8] = cursor.getString(8) ;
                    datalist[i][9] = cursor.getString(9) ;
                    i++;
                } while(cursor.moveToNext());


            }
            cursor.close();
            return datalist;
        }
        catch (Exception e){
            return  null;
        }

    }
   public String[][] getChannelsWithRoomByEquipment(String HomeId,String EquipmentId){
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // The comma-separated FROM acts as an inner join. A channel appears once for each
            // DEVICE_Master row with its DEVICEID and each Room_Master row with its ROOMID, so
            // duplicate device or room rows repeat it. Rname lands at index 11; index 9 is skipped
            // by the loop.
            String sql="SELECT Channel_Master.*,(select ROOMNAME from Room_Master where Room_Master.ROOMID=Channel_Master.CROOMID) as Rname FROM Channel_Master,DEVICE_Master ,Room_Master where Room_Master.ROOMID=Channel_Master.CROOMID and Channel_Master.DEVICEID=DEVICE_Master.DEVICEID and Channel_Master.CHomeId = "+ HomeId+" and Channel_Master.EQUIPMENTID="+EquipmentId;


            Cursor cursor = db.rawQuery(sql,null);
            String datalist[][] = null;
            if (cursor!= null &&  cursor.moveToFirst()) {

                datalist = new String[cursor.getCount()][cursor.getColumnCount()];
                int i=0;
                do{
                    datalist[i][0] = cursor.getString(0) ;
                    datalist[i][1] = cursor.getString(1) ;
                    datalist[i][2] = cursor.getString(2) ;
                    datalist[i][3] = cursor.getString(3) ;
                    datalist[i][4] = cursor.getString(4) ;
                    datalist[i][5] = cursor.getString(5) ;
                    datalist[i][6] = cursor.getString(6) ;
                    datalist[i][7] = cursor.getString(7) ;
                    datalist[i][8] = cursor.getString(8) ;
                    datalist[i][10] = cursor.getString(10) ;
                    datalist[i][11] = cursor.getString(11) ;
                    i++;
                } while(cursor.moveToNext());


            }
            cursor.close();
            return datalist;
        }
        catch (Exception e){
            return  null;
        }
    }
    public String[][] getChannelsWithRoomByIds(String HomeId,String EquipmentId,String RoomId){
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // Here the room join goes through the device's DROOMID, while the channel's own
            // CROOMID must equal RoomId. A channel is returned only if its device sits in an
            // existing room. Rname is still taken from the channel's CROOMID.
            String sql="SELECT Channel_Master.*,(select ROOMNAME from Room_Master where Room_Master.ROOMID=Channel_Master.CROOMID) as Rname FROM Channel_Master,DEVICE_Master ,Room_Master where Room_Master.ROOMID=DEVICE_Master.DROOMID and Channel_Master.DEVICEID=DEVICE_Master.DEVICEID and Channel_Master.CHomeId = "+ HomeId+" and Channel_Master.EQUIPMENTID="+EquipmentId+" and Channel_Master.CROOMID="+RoomId;


            Cursor cursor = db.rawQuery(sql,null);
            String datalist[][] = null;
            if (cursor!= null &&  cursor.moveToFirst()) {

                datalist = new String[cursor.getCount()][cursor.getColumnCount()];
                int i=0;
                do{
                    datalist[i][0] = cursor.getString(0) ;
                    datalist[i][1] = cursor.getString(1) ;
                    datalist[i][2] = cursor.getString(2) ;
                    datalist[i][3] = cursor.getString(3) ;
                    datalist[i][4] = cursor.getString(4) ;
                    datalist[i][5] = cursor.getString(5) ;
                    datalist[i][6] = cursor.getString(6) ;
                    datalist[i][7] = cursor.getString(7) ;
                    datalist[i][8] = cursor.getString(8) ;
                    datalist[i][10] = cursor.getString(10) ;
                    datalist[i][11] = cursor.getString(11) ;
                    i++;
                } while(cursor.moveToNext());


            }
            cursor.close();
            return datalist;
        }
        catch (Exception e){
            return  null;
        }
    }
    /**
     * Returns "id:mac:mask:gateway:dns" for a match, for example "5:m:s:g:d". Of several matches
     * the last one is kept, and no match gives an empty string. There is no try
     * block here, so database errors reach the caller. DeviceIP is bound as an argument.
     */
    public String getDeviceDetailsByIp(String DeviceIP,int HomeId){
        SQLiteDatabase db = this.getWritableDatabase();

        String query="SELECT distinct DEVICEID,DEVICEMAC,SUBNETMASK,GATEWAY_IP,DNSIP FROM DEVICE_Master where DHomeId="+HomeId+" and DDEVICEIP=?";

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(DeviceIP)});
        String details="";
        if (cursor.moveToFirst()) {
            do {
                details = cursor.getString(0)+":"+cursor.getString(1)+":"+cursor.getString(2)+":"+cursor.getString(3)+":"+cursor.getString(4);
            } while (cursor.moveToNext());
        }
        return details;
    }
    public String[][] getChannelsByHome(String HomeId){

        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // Same join and columns as getChannelsWithRoomByEquipment, without the equipment
            // filter; the trailing empty string adds nothing to the SQL.
            String sql="SELECT Channel_Master.*,(select ROOMNAME from Room_Master where Room_Master.ROOMID=Channel_Master.CROOMID) as Rname FROM Channel_Master,DEVICE_Master ,Room_Master where Room_Master.ROOMID=Channel_Master.CROOMID and Channel_Master.DEVICEID=DEVICE_Master.DEVICEID and Channel_Master.CHomeId = "+ HomeId+"";


            Cursor cursor = db.rawQuery(sql,null);
            String datalist[][] = null;
            if (cursor!= null &&  cursor.moveToFirst()) {

                datalist = new String[cursor.getCount()][cursor.getColumnCount()];
                int i=0;
                do{
                    datalist[i][0] = cursor.getString(0) ;
                    datalist[i][1] = cursor.getString(1) ;
                    datalist[i][2] = cursor.getString(2) ;
                    datalist[i][3] = cursor.getString(3) ;
                    datalist[i][4] = cursor.getString(4) ;
                    datalist[i][5] = cursor.getString(5) ;
                    datalist[i][6] = cursor.getString(6) ;
                    datalist[i][7] = cursor.getString(7) ;
                    datalist[i][8] = cursor.getString(8) ;
                    datalist[i][10] = cursor.getString(10) ;
                    datalist[i][11] = cursor.getString(11) ;
                    i++;
                } while(cursor.moveToNext());


            }
            cursor.close();
            return datalist;
        }
        catch (Exception e){
            return  null;
        }
    }

    public String[][] getChannelsByRoom(String RoomId){

        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // No join and no home filter, so the result has the 11 stored columns only. The loop
            // copies 0 to 8 and 10, leaving CHomeId at 9 null.
            String sql="SELECT *  FROM Channel_Master WHERE CROOMID = " + RoomId ;

            Cursor cursor = db.rawQuery(sql,null);
            String datalist[][] = null;
            if (cursor!= null &&  cursor.moveToFirst()) {

                datalist = new String[cursor.getCount()][cursor.getColumnCount()];
                int i=0;
                do{
                    datalist[i][0] = cursor.getString(0) ;
                    datalist[i][1] = cursor.getString(1) ;
                    datalist[i][2] = cursor.getString(2) ;
                    datalist[i][3] = cursor.getString(3) ;
                    datalist[i][4] = cursor.getString(4) ;
                    datalist[i][5] = cursor.getString(5) ;
                    datalist[i][6] = cursor.getString(6) ;
                    datalist[i][7] = cursor.getString(7) ;
                    datalist[i][8] = cursor.getString(8) ;
                    datalist[i][10] = cursor.getString(10) ;
                    i++;
                } while(cursor.moveToNext());


            }
            cursor.close();
            return datalist;
        }
        catch (Exception e){
            return  null;
        }
    }
    public String[][] getDevicesWithChannelsByRoom(String RoomId){
        try{
            SQLiteDatabase db = this.getReadableDatabase();

            // DISTINCT collapses a device that has several qualifying channels into one row.
            // CHANNELTYPE is TEXT, so the literal 6 gets TEXT affinity and a stored "6" is
            // excluded. Index 9 (DHomeId) is not copied.
            String sql="SELECT distinct d.* FROM DEVICE_Master d,Channel_Master c WHERE d.DEVICEID=c.DEVICEID and c.CHANNELTYPE not in (6) and  d.DROOMID= " + RoomId ;

            Cursor cursor = db.rawQuery(sql,null);
            String datalist[][] = null;
            if (cursor!= null &&  cursor.moveToFirst()) {

                datalist = new String[cursor.getCount()][cursor.getColumnCount()];
                int i=0;
                do{
                    datalist[i][0] = cursor.getString(0) ;
                    datalist[i][1] = cursor.getString(1) ;
                    datalist[i][2] = cursor.getString(2) ;
                    datalist[i][3] = cursor.getString(3) ;
                    datalist[i][4] = cursor.getString(4) ;
                    datalist[i][5] = cursor.getString(5) ;
                    datalist[i][6] = cursor.getString(6) ;
                    datalist[i][7] = cursor.getString(7) ;
                    datalist[i][8] = cursor.getString(8) ;
                    datalist[i][10] = cursor.getString(10) ;
                    i++;
                } while(cursor.moveToNext());


            }
            cursor.close();
            return datalist;
        }
        catch (Exception e){
            return  null;
        }
    }
    public String[][] getDevicesWithChannelsByHome(String HomeId){
        try{
            SQLiteDatabase db = this.getReadableDatabase();

            // Excludes channel types 5 and 6 and filters by the device's DHomeId. A device is
            // listed only if at least one of its channels has another type.
            String sql="SELECT distinct d.* FROM DEVICE_Master d,Channel_Master c WHERE d.DEVICEID=c.DEVICEID and c.CHANNELTYPE not in (5,6) and  d.DHomeId = " + HomeId ;

            Cursor cursor = db.rawQuery(sql,null);
            String datalist[][] = null;
            if (cursor!= null &&  cursor.moveToFirst()) {

                datalist = new String[cursor.getCount()][cursor.getColumnCount()];
                int i=0;
                do{
                    datalist[i][0] = cursor.getString(0) ;
                    datalist[i][1] = cursor.getString(1) ;
                    datalist[i][2] = cursor.getString(2) ;
                    datalist[i][3] = cursor.getString(3) ;
                    datalist[i][4] = cursor.getString(4) ;
                    datalist[i][5] = cursor.getString(5) ;
                    datalist[i][6] = cursor.getString(6) ;
                    datalist[i][7] = cursor.getString(7) ;
                    datalist[i][8] = cursor.getString(8) ;
                    datalist[i][10] = cursor.getString(10) ;
                    i++;
                } while(cursor.moveToNext());


            }
            cursor.close();
            return datalist;
        }
        catch (Exception e){
            return  null;
        }
    }
    public String[][] getDevicesWithChannelsInRoom(String RoomID){
try{
    SQLiteDatabase db = this.getReadableDatabase();

    // Matches getDevicesWithChannelsByRoom except that channel type 5 is excluded as well as 6.
    String sql="SELECT distinct d.* FROM DEVICE_Master d,Channel_Master c WHERE d.DEVICEID=c.DEVICEID and c.CHANNELTYPE not in (5,6) and  d.DROOMID= " + RoomID ;

    Cursor cursor = db.rawQuery(sql,null);
    String datalist[][] = null;
    if (cursor!= null &&  cursor.moveToFirst()) {

        datalist = new String[cursor.getCount()][cursor.getColumnCount()];
        int i=0;
        do{
            datalist[i][0] = cursor.getString(0) ;
            datalist[i][1] = cursor.getString(1) ;
            datalist[i][2] = cursor.getString(2) ;
            datalist[i][3] = cursor.getString(3) ;
            datalist[i][4] = cursor.getString(4) ;
            datalist[i][5] = cursor.getString(5) ;
            datalist[i][6] = cursor.getString(6) ;
            datalist[i][7] = cursor.getString(7) ;
            datalist[i][8] = cursor.getString(8) ;
            datalist[i][10] = cursor.getString(10) ;
            i++;
        } while(cursor.moveToNext());


    }
    cursor.close();
    return datalist;
}
catch (Exception e){
    return  null;
}
    }
    public String[][] getChannelCategories(int HomeId){
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // HomeId does not enter the query, and the table has no home column, so every channel
            // category is returned. Only id and name are copied.
            String sql="SELECT distinct ChannelCategory_Master.* FROM ChannelCategory_Master";


            Cursor cursor = db.rawQuery(sql,null);
            String datalist[][] = null;
            if (cursor!= null &&  cursor.moveToFirst()) {

                datalist = new String[cursor.getCount()][cursor.getColumnCount()];
                int i=0;
                do{
                    datalist[i][0] = cursor.getString(0) ;
                    datalist[i][1] = cursor.getString(1) ;


                    i++;
                } while(cursor.moveToNext());


            }
            cursor.close();
            return datalist;
        }
        catch (Exception e){
            return  null;
        }}
    public String[][] getLoginDetails() {
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // Copies only EMAILID, HOMEID and HOMENAME (0 to 2). getAllLoginDetails runs the same
            // query but also copies USERID and ONLINEACCESS.
            String sql = "SELECT * FROM LOGINDETAIL_Master " ;

            Cursor cursor = db.rawQuery(sql, null);
            String datalist[][] = null;
            if (cursor != null && cursor.moveToFirst()) {

                datalist = new String[cursor.getCount()][cursor.getColumnCount()];
                int i = 0;
                do {
                    datalist[i][0] = cursor.getString(0);
                    datalist[i][1] = cursor.getString(1);
                    datalist[i][2] = cursor.getString(2);
                    i++;
                } while (cursor.moveToNext());


            }
            cursor.close();
            return datalist;
        } catch (Exception e) {
            return null;
        }
    }
    public String[][] getLoginDetailsByHome(int HomeId){
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // All five login columns are copied, restricted to one HOMEID.
            String sql="SELECT * FROM LOGINDETAIL_Master where HOMEID="+HomeId;

            Cursor cursor = db.rawQuery(sql,null);
            String datalist[][] = null;
            if (cursor!= null &&  cursor.moveToFirst()) {

                datalist = new String[cursor.getCount()][cursor.getColumnCount()];
                int i=0;
                do{
                    datalist[i][0] = cursor.getString(0) ;
                    datalist[i][1] = cursor.getString(1) ;
                    datalist[i][2] = cursor.getString(2) ;
                    datalist[i][3] = cursor.getString(3) ;
                    datalist[i][4] = cursor.getString(4) ;
                    i++;
                } while(cursor.moveToNext());


            }
            cursor.close();
            return datalist;
        }
        catch (Exception e){
            return  null;
        }
    }
    public String[][] getAllLoginDetails(){
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // Returns every login row across homes with all five columns. countLoginDetails gives
            // the same row count.
            String sql="SELECT * FROM LOGINDETAIL_Master ";


            Cursor cursor = db.rawQuery(sql,null);
            String datalist[][] = null;
            if (cursor!= null &&  cursor.moveToFirst()) {

                datalist = new String[cursor.getCount()][cursor.getColumnCount()];
                int i=0;
                do{
                    datalist[i][0] = cursor.getString(0) ;
                    datalist[i][1] = cursor.getString(1) ;
                    datalist[i][2] = cursor.getString(2) ;
                    datalist[i][3] = cursor.getString(3) ;
                    datalist[i][4] = cursor.getString(4) ;
                    i++;
                } while(cursor.moveToNext());


            }
            cursor.close();
            return datalist;
        }
        catch (Exception e){
            return  null;
        }
    }
    public String getLoginSummary(int HomeId){
        SQLiteDatabase db = this.getReadableDatabase();
        // There is no try around the query, so database errors reach the caller. Rows are
        // concatenated with no separator: rows a:2:h and b:2:h give "a:2:hb:2:h". An error on one
        // row replaces the text so far with the exception text, and later rows append to it.
        String selectQuery = "SELECT  * FROM " + "LOGINDETAIL_Master"+" WHERE "+ "HOMEID = " +HomeId;
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.getCount();
        String result = "";
        if (cursor.moveToFirst()) {
            do {
                try {
                    result += cursor.getString(0) +":"+cursor.getString(1)+":"+cursor.getString(2);
                } catch (Exception e){
                    result=e.toString();
                }
            } while (cursor.moveToNext());
        }

        return result;
    }

    public String getDeviceSummary(int HomeId){
        SQLiteDatabase db = this.getWritableDatabase();
        // Builds "id:type:room:ip:mac:name:dns:gateway:mask#" per row from columns 0 to 8, so each
        // record ends with '#', and no rows give "". DISTINCT drops rows identical in all eleven
        // columns.
        String selectQuery = "SELECT  distinct * FROM " + "DEVICE_Master"+"  where  DEVICE_Master.DHomeId=" +HomeId;
        Cursor cursor = db.rawQuery(selectQuery, null);
        String result = "";
        if (cursor.moveToFirst()) {
            do {
                result += cursor.getString(0) +":"+cursor.getString(1)+":"+cursor.getString(2)+":"+cursor.getString(3) +":"+cursor.getString(4)+":"+cursor.getString(5)+":"+cursor.getString(6)+":"+cursor.getString(7)+":"+cursor.getString(8) +"#";
            } while (cursor.moveToNext());
        }
        return result;
    }

    public String[][] getEquipmentByHomeAndRoom(int HomeId,int RoomID){
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // Equipment appears only if a channel in this home and room refers to its Eqpid.
            // DISTINCT keeps one row when several channels share the equipment. Both columns are
            // copied.
            String sql="SELECT distinct EQUIPMENT_Master.* FROM EQUIPMENT_Master , Channel_Master where EQUIPMENT_Master.Eqpid=Channel_Master.EQUIPMENTID and Channel_Master.CHomeId="+HomeId+" and Channel_Master.CROOMID="+RoomID;

            Cursor cursor = db.rawQuery(sql,null);
            String datalist[][] = null;
            if (cursor!= null &&  cursor.moveToFirst()) {

                datalist = new String[cursor.getCount()][cursor.getColumnCount()];
                int i=0;
                do{
                    datalist[i][0] = cursor.getString(0) ;
                    datalist[i][1] = cursor.getString(1) ;
                     i++;
                } while(cursor.moveToNext());


            }
            cursor.close();
            return datalist;
        }
        catch (Exception e){
            return  null;
        }
    }
    public String[][] getEquipmentByHome(int HomeId){
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // Same as getEquipmentByHomeAndRoom without the room filter.
            String sql="SELECT distinct EQUIPMENT_Master.* FROM EQUIPMENT_Master , Channel_Master where EQUIPMENT_Master.Eqpid=Channel_Master.EQUIPMENTID and Channel_Master.CHomeId="+HomeId;

            Cursor cursor = db.rawQuery(sql,null);
            String datalist[][] = null;
            if (cursor!= null &&  cursor.moveToFirst()) {

                datalist = new String[cursor.getCount()][cursor.getColumnCount()];
                int i=0;
                do{
                    datalist[i][0] = cursor.getString(0) ;
                    datalist[i][1] = cursor.getString(1) ;
                    i++;
                } while(cursor.moveToNext());


            }
            cursor.close();
            return datalist;
        }
        catch (Exception e){
            return  null;
        }
    }
    public String[][] getCategoriesWithScenes(int HomeId){
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // Only the category's own home is checked; the relation's SCHomeid is not compared.
            // DISTINCT keeps one row per category however many scenes it has.
            String sql="SELECT distinct CATEGORY_Master.* FROM CATEGORY_Master , SCENECATEGORYRELATION_Master where CATEGORY_Master.Catgoryid=SCENECATEGORYRELATION_Master.SCCategoryId and CATEGORY_Master.CategoryHomeid="+HomeId;

            Cursor cursor = db.rawQuery(sql,null);
            String datalist[][] = null;
            if (cursor!= null &&  cursor.moveToFirst()) {

                datalist = new String[cursor.getCount()][cursor.getColumnCount()];
                int i=0;
                do{
                    datalist[i][0] = cursor.getString(0) ;
                    datalist[i][1] = cursor.getString(1) ;
                    datalist[i][2] = cursor.getString(2) ;
                    i++;
                } while(cursor.moveToNext());


            }
            cursor.close();
            return datalist;
        }
        catch (Exception e){
            return  null;
        }
    }
    public String[][] getEventTypes(){
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // Returns all event types with id, name and image name (0 to 2). The other type
            // getters below work the same way for their own tables.
            String sql="SELECT * FROM EventType_Master ";
             Cursor cursor = db.rawQuery(sql,null);
            String datalist[][] = null;
            if (cursor!= null &&  cursor.moveToFirst()) {

                datalist = new String[cursor.getCount()][cursor.getColumnCount()];
                int i=0;
                do{
                    datalist[i][0] = cursor.getString(0) ;
                    datalist[i][1] = cursor.getString(1) ;
                    datalist[i][2] = cursor.getString(2) ;
                    i++;
                } while(cursor.moveToNext());


            }
            cursor.close();
            return datalist;
        }
        catch (Exception e){
            return  null;
        }
    }
    public String[][] getSceneTypes(){
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // Same shape as getEventTypes, reading SceneType_Master.
            String sql="SELECT * FROM SceneType_Master ";


            Cursor cursor = db.rawQuery(sql,null);
            String datalist[][] = null;
            if (cursor!= null &&  cursor.moveToFirst()) {

                datalist = new String[cursor.getCount()][cursor.getColumnCount()];
                int i=0;
                do{
                    datalist[i][0] = cursor.getString(0) ;
                    datalist[i][1] = cursor.getString(1) ;
                    datalist[i][2] = cursor.getString(2) ;
                    i++;
                } while(cursor.moveToNext());


            }
            cursor.close();
            return datalist;
        }
        catch (Exception e){
            return  null;
        }
    }
    public String[][] getRoomTypes(){
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // Same shape as getEventTypes, reading RoomType_Master.
            String sql="SELECT * FROM RoomType_Master ";


            Cursor cursor = db.rawQuery(sql,null);
            String datalist[][] = null;
            if (cursor!= null &&  cursor.moveToFirst()) {

                datalist = new String[cursor.getCount()][cursor.getColumnCount()];
                int i=0;
                do{
                    datalist[i][0] = cursor.getString(0) ;
                    datalist[i][1] = cursor.getString(1) ;
                    datalist[i][2] = cursor.getString(2) ;
                    i++;
                } while(cursor.moveToNext());


            }
            cursor.close();
            return datalist;
        }
        catch (Exception e){
            return  null;
        }
    }
    public String[][] getIrImageTypes(){
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // Same shape as getEventTypes, reading IRImageType_Master.
            String sql="SELECT * FROM IRImageType_Master ";


            Cursor cursor = db.rawQuery(sql,null);
            String datalist[][] = null;
            if (cursor!= null &&  cursor.moveToFirst()) {

                datalist = new String[cursor.getCount()][cursor.getColumnCount()];
                int i=0;
                do{
                    datalist[i][0] = cursor.getString(0) ;
                    datalist[i][1] = cursor.getString(1) ;
                    datalist[i][2] = cursor.getString(2) ;
                    i++;
                } while(cursor.moveToNext());


            }
            cursor.close();
            return datalist;
        }
        catch (Exception e){
            return  null;
        }
    }

    public String[][] getFavImageTypes(){
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // Same shape as getEventTypes, reading FavImageType_Master.
            String sql="SELECT * FROM FavImageType_Master ";


            Cursor cursor = db.rawQuery(sql,null);
            String datalist[][] = null;
            if (cursor!= null &&  cursor.moveToFirst()) {

                datalist = new String[cursor.getCount()][cursor.getColumnCount()];
                int i=0;
                do{
                    datalist[i][0] = cursor.getString(0) ;
                    datalist[i][1] = cursor.getString(1) ;
                    datalist[i][2] = cursor.getString(2) ;
                    i++;
                } while(cursor.moveToNext());


            }
            cursor.close();
            return datalist;
        }
        catch (Exception e){
            return  null;
        }
    }

    public String[][] getRoomSceneNames(int HomeId,int RoomId) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // All six columns are copied: Home_id, ROOMID and the four scene labels S1Name to
            // S4Name.
            String sql = "SELECT * FROM ROOMSCENENAME_Master WHERE Home_id = " + HomeId+" and ROOMID="+RoomId;

            Cursor cursor = db.rawQuery(sql, null);
            String datalist[][] = null;
            if (cursor != null && cursor.moveToFirst()) {

                datalist = new String[cursor.getCount()][cursor.getColumnCount()];
                int i = 0;
                do {
                    datalist[i][0] = cursor.getString(0);
                    datalist[i][1] = cursor.getString(1);
                    datalist[i][2] = cursor.getString(2);
                    datalist[i][3] = cursor.getString(3);
                    datalist[i][4] = cursor.getString(4);
                    datalist[i][5] = cursor.getString(5);


                    i++;
                } while (cursor.moveToNext());


            }
            cursor.close();
            return datalist;
        } catch (Exception e) {
            return null;
        }
    }

    public String[][] getNewEventsByHome(int HomeId) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // All seven event columns are copied in table order, so index 0 is the hour, 1 the
            // event id and 2 the minute.
            String sql = "SELECT * FROM NewEvent_Master WHERE EHomeId = " + HomeId ;

            Cursor cursor = db.rawQuery(sql, null);
            String datalist[][] = null;
            if (cursor != null && cursor.moveToFirst()) {

                datalist = new String[cursor.getCount()][cursor.getColumnCount()];
                int i = 0;
                do {
                    datalist[i][0] = cursor.getString(0);
                    datalist[i][1] = cursor.getString(1);
                    datalist[i][2] = cursor.getString(2);
                    datalist[i][3] = cursor.getString(3);
                    datalist[i][4] = cursor.getString(4);
                    datalist[i][5] = cursor.getString(5);
                    datalist[i][6] = cursor.getString(6);

                    i++;
                } while (cursor.moveToNext());


            }
            cursor.close();
            return datalist;
        } catch (Exception e) {
            return null;
        }
    }
   public String[][] getScenesByHome(int HomeId) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // Only SCENEID, SCENENAME and SCENEIMAGE (0 to 2) are copied; the visibility flags and
            // RoomId stay null.
            String sql = "SELECT * FROM SCENE_Master WHERE SCENEHomeId = " + HomeId ;

            Cursor cursor = db.rawQuery(sql, null);
            String datalist[][] = null;
            if (cursor != null && cursor.moveToFirst()) {

                datalist = new String[cursor.getCount()][cursor.getColumnCount()];
                int i = 0;
                do {
                    datalist[i][0] = cursor.getString(0);
                    datalist[i][1] = cursor.getString(1);
                    datalist[i][2] = cursor.getString(2);


                    i++;
                } while (cursor.moveToNext());


            }
            cursor.close();
            return datalist;
        } catch (Exception e) {
            return null;
        }
    }
    public String[][] getVisibleScenesInRoom(int HomeId,String RoomId) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // RoomId is pasted unquoted, and TEXT affinity is applied to the literal, so a stored
            // "3" matches RoomId=3. ShowinRoom must equal 'Y' exactly; the default comparison is
            // case-sensitive, so 'y' is not selected.
            String sql = "SELECT * FROM SCENE_Master WHERE SCENEHomeId = " + HomeId + " and RoomId="+RoomId+ " and ShowinRoom='Y'" ;

            Cursor cursor = db.rawQuery(sql, null);
            String datalist[][] = null;
            if (cursor != null && cursor.moveToFirst()) {

                datalist = new String[cursor.getCount()][cursor.getColumnCount()];
                int i = 0;
                do {
                    datalist[i][0] = cursor.getString(0);
                    datalist[i][1] = cursor.getString(1);
                    datalist[i][2] = cursor.getString(2);


                    i++;
                } while (cursor.moveToNext());


            }
            cursor.close();
            return datalist;
        } catch (Exception e) {
            return null;
        }
    }
    public String[][] getEventDays(int EVENTID) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // Returns every weekday row of the event, whatever its status, with all five columns.
            String sql = "SELECT  * FROM EVENTDay_Master WHERE Event_Id =" + EVENTID;

            Cursor cursor = db.rawQuery(sql, null);
            String datalist[][] = null;
            if (cursor != null && cursor.moveToFirst()) {

                datalist = new String[cursor.getCount()][cursor.getColumnCount()];
                int i = 0;
                do {
                    datalist[i][0] = cursor.getString(0);
                    datalist[i][1] = cursor.getString(1);
                    datalist[i][2] = cursor.getString(2);
                    datalist[i][3] = cursor.getString(3);
                    datalist[i][4] = cursor.getString(4);


                    i++;
                } while (cursor.moveToNext());


            }
            cursor.close();
            return datalist;
        } catch (Exception e) {
            return null;
        }
    }
    public String[][] getEventDaysOn(int EVENTID) {

        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // Keeps only days whose Day_Status is 1. A status stored as text "1" also matches,
            // because the column's INTEGER affinity turns it into 1 when it is stored.
            String sql = "SELECT  * FROM EVENTDay_Master WHERE Event_Id =" + EVENTID+" and Day_Status=1";

            Cursor cursor = db.rawQuery(sql, null);
            String datalist[][] = null;
            if (cursor != null && cursor.moveToFirst()) {

                datalist = new String[cursor.getCount()][cursor.getColumnCount()];
                int i = 0;
                do {
                    datalist[i][0] = cursor.getString(0);
                    datalist[i][1] = cursor.getString(1);
                    datalist[i][2] = cursor.getString(2);
                    datalist[i][3] = cursor.getString(3);
                    datalist[i][4] = cursor.getString(4);


                    i++;
                } while (cursor.moveToNext());


            }
            cursor.close();
            return datalist;
        } catch (Exception e) {
            return null;
        }
    }
    public String[][] getSsidsByHome(int HomeId) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // Both columns, SSID and SSIDHomeId, are copied for every SSID of the home.
            String sql = "SELECT * FROM SSID_Master WHERE SSIDHomeId = " + HomeId ;

            Cursor cursor = db.rawQuery(sql, null);
            String datalist[][] = null;
            if (cursor != null && cursor.moveToFirst()) {

                datalist = new String[cursor.getCount()][cursor.getColumnCount()];
                int i = 0;
                do {
                    datalist[i][0] = cursor.getString(0);
                    datalist[i][1] = cursor.getString(1);
                    i++;
                } while (cursor.moveToNext());


            }
            cursor.close();
            return datalist;
        } catch (Exception e) {
            return null;
        }
    }
    public String getStatus(int HomeId){
        SQLiteDatabase db = this.getReadableDatabase();
        // There is no try around the query, so database errors reach the caller. Each row
        // overwrites result with STATUS, so the last row read wins, and a home with no row yields
        // "".
        String selectQuery = "SELECT " + " * FROM " + "STATUS_Master"+" where "+ "StatusHomeId=" +HomeId;
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.getCount();
        String result = "";
        if (cursor.moveToFirst()) {
            do {
                try {
                    result = cursor.getString(0);
                } catch (Exception e){
                    result = e.toString();
                }
            } while (cursor.moveToNext());
        }
        return result;
    }

    public String getDefaultMode(int HomeId){
        SQLiteDatabase db = this.getReadableDatabase();
        // Same last-row-wins rule as getStatus, reading MODE from DEFAULTMODE_Master; a home with
        // no row yields "".
        String selectQuery = "SELECT " + " * FROM " + "DEFAULTMODE_Master"+" where "+ "ModeHomeId=" +HomeId;
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.getCount();
        String result = "";
        if (cursor.moveToFirst()) {
            do {
                try {
                    result = cursor.getString(0);
                } catch (Exception e){
                    result = e.toString();
                }
            } while (cursor.moveToNext());
        }
        return result;
    }
    public String getCurrentHome() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Each row appends "homeId:userId" with nothing between rows, so two rows 1:9 and 2:9 give
        // "1:92:9".
        String selectQuery = "SELECT  * FROM " + "CURRENTHOME_Master ";
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.getCount();
        String result = "";
        if (cursor.moveToFirst()) {
            do {
                try {
                    result += cursor.getString(0)+":"+cursor.getString(1);
                } catch (Exception e){
                    result=e.toString();
                }
            } while (cursor.moveToNext());
        }
        return result;
    }
    public String getEquipmentByName(String name) {
        SQLiteDatabase db = this.getReadableDatabase();
        // The name is bound as an argument and must match exactly. Matches are joined as "id:name"
        // with no separator between rows, and no match gives "".
        String selectQuery = "SELECT  * FROM " + "EQUIPMENT_Master"+" WHERE EName = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(name)});
        cursor.getCount();
        String result = "";
        if (cursor.moveToFirst()) {
            do {
                try {
                    result += cursor.getString(0) + ":" + cursor.getString(1);
                }catch (Exception e){
                    result=e.toString();
                }
            } while (cursor.moveToNext());
        }
        return result;
    }
    public String getChannelCategoryByName(String name) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Same lookup as getEquipmentByName, against CHCategory_Name.
        String selectQuery = "SELECT  * FROM " + "ChannelCategory_Master"+" WHERE CHCategory_Name = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(name)});
        cursor.getCount();
        String result = "";
        if (cursor.moveToFirst()) {
            do {
                try {
                    result += cursor.getString(0) + ":" + cursor.getString(1);
                }catch (Exception e){
                    result=e.toString();
                }
            } while (cursor.moveToNext());
        }
        return result;
    }
    public String getCategoryByName(String name) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Same lookup as getEquipmentByName, against CategoryName, across all homes.
        String selectQuery = "SELECT  * FROM " + "CATEGORY_Master"+" WHERE CategoryName = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(name)});
        cursor.getCount();
        String result = "";
        if (cursor.moveToFirst()) {
            do {
              try {
                  result += cursor.getString(0) + ":" + cursor.getString(1);
              }catch (Exception e){
                  result=e.toString();
              }
            } while (cursor.moveToNext());
        }
        return result;
    }
    public String getLoginByHomeName(String HomeName) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Returns "email:homeId:homeName:userId" per match, concatenated without a separator;
        // ONLINEACCESS is not included.
        String selectQuery = "SELECT  * FROM " + "LOGINDETAIL_Master"+" WHERE HOMENAME = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(HomeName)});
        cursor.getCount();
        String result = "";
        if (cursor.moveToFirst()) {
            do {
                try {
                    result += cursor.getString(0) + ":" + cursor.getString(1) + ":" + cursor.getString(2) + ":" + cursor.getString(3);
                }catch (Exception e){
                    result=e.toString();
                }
            } while (cursor.moveToNext());
        }
        return result;
    }
    public int countDevicesInRoom(int RoomId){
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            String sql="SELECT * FROM DEVICE_Master WHERE DROOMID = " + RoomId;

            Cursor cursor = db.rawQuery(sql,null);
            // The row count comes from the cursor, not from SQL COUNT, so every matching row is
            // fetched. On an exception 0 is returned, the same as an empty room.
            int count=cursor.getCount();
            cursor.close();
            return count;
        }
        catch (Exception e){

            return  0;
        }

    }
    public int countFavChannels(int ChId){
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // Counts favourite rows for a channel id; a failure also returns 0.
            String sql="SELECT * FROM FavChannel_Master WHERE FCHID = " + ChId;

            Cursor cursor = db.rawQuery(sql,null);
            int count=cursor.getCount();
            cursor.close();
            return count;
        }
        catch (Exception e){

            return  0;
        }

    }

    public int countLoginDetails(){

        try {
            SQLiteDatabase db = this.getReadableDatabase();

            String sql="SELECT * FROM LOGINDETAIL_Master ";



            // Counts all login rows across homes; a failure also returns 0.
            Cursor cursor = db.rawQuery(sql,null);
            int count=cursor.getCount();
            cursor.close();
            return count;
        }
        catch (Exception e){

            return  0;
        }

    }
    public void deleteDevicesById(int DeviceId){
        // There is no try block, so database errors reach the caller. The id is bound as an
        // argument, and every device with this id is removed, in every home. Its channels stay
        // until deleteChannelsByDevice runs.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("DEVICE_Master", "DEVICEID=?", new String[]{Integer.toString(DeviceId)});
    }
    public void deleteChannelsByDevice(int DeviceId){
        // Removes a device's channels in every home.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("Channel_Master", "DEVICEID=?", new String[]{Integer.toString(DeviceId)});
    }
    public void deleteChannelsByRoom(int RoomId){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("Channel_Master", "CROOMID=?", new String[]{Integer.toString(RoomId)});
    }
    public void deleteRoom(int RoomId){
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes only the Room_Master rows. Channels and devices pointing at this room stay until
        // deleteChannelsByRoom and deleteDevicesByRoom run.
        db.delete("Room_Master", "ROOMID=?", new String[]{Integer.toString(RoomId)});
    }
    public void deleteDevicesByRoom(int RoomId){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("DEVICE_Master", "DROOMID=?", new String[]{Integer.toString(RoomId)});
    }
    public void deleteChannelsByHome(int HomeId){
        SQLiteDatabase db = this.getWritableDatabase();
        // The per-home delete methods each clear one table. Emptying a home across tables means
        // calling them one by one; nothing here wraps them in a transaction.
        db.delete("Channel_Master", "CHomeId=?", new String[]{Integer.toString(HomeId)});
    }
    public void deleteDevicesByHome(int HomeId){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("DEVICE_Master", "DHomeId=?", new String[]{Integer.toString(HomeId)});
    }
    public void deleteEventDetailsByHome(int HomeId){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("EVENTDETAIL_Master", "EDHomeId=?", new String[]{Integer.toString(HomeId)});
    }
    public void deleteNewEventsByHome(int HomeId){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("NewEvent_Master", "EHomeId=?", new String[]{Integer.toString(HomeId)});
    }
    public void deleteCategoriesByHome(int HomeId){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("CATEGORY_Master", "CategoryHomeid=?", new String[]{Integer.toString(HomeId)});
    }
    public void deleteScenesByHome(int HomeId){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("SCENE_Master", "SCENEHomeId=?", new String[]{Integer.toString(HomeId)});
    }
    public void deleteSsidsByHome(int HomeId){
        SQLiteDatabase db = this.getWritableDatabase();
        // The WHERE text says SSIDHomeID, and SQLite column names ignore case, so it matches the
        // SSIDHomeId column.
        db.delete("SSID_Master", "SSIDHomeID=?", new String[]{Integer.toString(HomeId)});
    }
    public void deleteStatusByHome(int HomeId){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("STATUS_Master", "StatusHomeId=?", new String[]{Integer.toString(HomeId)});
    }
    public void deleteDefaultModeByHome(int HomeId){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("DEFAULTMODE_Master", "ModeHomeId=?", new String[]{Integer.toString(HomeId)});
    }
    public void deleteEventDaysByHome(int HomeId){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("EVENTDay_Master", "Home_Id=?", new String[]{Integer.toString(HomeId)});
    }
    public void deleteLoginDetailsByHome(int HomeId){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("LOGINDETAIL_Master", "HOMEID=?", new String[]{Integer.toString(HomeId)});
    }
    public void deleteRoomsByHome(int HomeId){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("Room_Master", "Home_id=?", new String[]{Integer.toString(HomeId)});
    }
    public void deleteRoomSceneNamesByHome(int HomeId){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("ROOMSCENENAME_Master", "Home_id=?", new String[]{Integer.toString(HomeId)});
    }

    //Scene-Device Relation
    public String[][] getSceneDeviceRelations(String SCENEID) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // SCENEID is pasted unquoted. The loop copies indices 0 to 3, 5 and 6, so SDHomeId at
            // 4 stays null.
            String sql = "SELECT * FROM SCENEDEVICERELATION_Master WHERE SDSCENEID = " + SCENEID;

            Cursor cursor = db.rawQuery(sql, null);
            String datalist[][] = null;
            if (cursor != null && cursor.moveToFirst()) {

                datalist = new String[cursor.getCount()][cursor.getColumnCount()];
                int i = 0;
                do {
                    datalist[i][0] = cursor.getString(0);
                    datalist[i][1] = cursor.getString(1);
                    datalist[i][2] = cursor.getString(2);
                    datalist[i][3] = cursor.getString(3);
                    datalist[i][5] = cursor.getString(5);
                    datalist[i][6] = cursor.getString(6);

                    i++;
                } while (cursor.moveToNext());


            }
            cursor.close();
            return datalist;
        } catch (Exception e) {
            return null;
        }
    }

    public String[][] getSceneDeviceRelationsByDevice(String SCENEID,String DeviceId) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // Adds a device filter to getSceneDeviceRelations and copies the same indices.
            String sql = "SELECT * FROM SCENEDEVICERELATION_Master WHERE SDSCENEID = " + SCENEID +" and SDDEVICEID="+DeviceId;

            Cursor cursor = db.rawQuery(sql, null);
            String datalist[][] = null;
            if (cursor != null && cursor.moveToFirst()) {

                datalist = new String[cursor.getCount()][cursor.getColumnCount()];
                int i = 0;
                do {
                    datalist[i][0] = cursor.getString(0);
                    datalist[i][1] = cursor.getString(1);
                    datalist[i][2] = cursor.getString(2);
                    datalist[i][3] = cursor.getString(3);
                    datalist[i][5] = cursor.getString(5);
                    datalist[i][6] = cursor.getString(6);

                    i++;
                } while (cursor.moveToNext());


            }
            cursor.close();
            return datalist;
        } catch (Exception e) {
            return null;
        }
    }
   //Scene Category

    public String[][] getScenesByCategory(int HomeId,int CategoryId) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // A scene appears once per relation row that links it to this category. Only SCENEID,
            // SCENENAME and SCENEIMAGE are copied.
            String sql ="SELECT SCENE_Master.* FROM SCENE_Master,SCENECATEGORYRELATION_Master  WHERE  SCENE_Master.SCENEID=SCENECATEGORYRELATION_Master.SCSceneid and SCENE_Master.SCENEHomeId = "+HomeId+" and SCENECATEGORYRELATION_Master.SCCategoryId="+CategoryId;

            Cursor cursor =db.rawQuery(sql,null);
            String datalist[][] = null;
            if (cursor!= null &&  cursor.moveToFirst()) {

                datalist = new String[cursor.getCount()][cursor.getColumnCount()];
                int i=0;
                do{
                    datalist[i][0] = cursor.getString(0) ;
                    datalist[i][1] = cursor.getString(1) ;
                    datalist[i][2] = cursor.getString(2) ;
                    i++;
                } while(cursor.moveToNext());


            }
            cursor.close();
            return datalist;
        } catch (Exception e) {
            return null;
        }
    }
 //FavChannel
    public String[][] getFavChannelsById(String ChId) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // Copies FCHNumber, FCImage, FCHID and FHomeId (0 to 3); F_CHICONID at 4 stays null.
            String sql ="SELECT *  FROM FavChannel_Master WHERE FCHID = " + ChId ;


            Cursor cursor =db.rawQuery(sql,null);
            String datalist[][] = null;
            if (cursor!= null &&  cursor.moveToFirst()) {

                datalist = new String[cursor.getCount()][cursor.getColumnCount()];
                int i=0;
                do{
                    datalist[i][0] = cursor.getString(0) ;
                    datalist[i][1] = cursor.getString(1) ;
                    datalist[i][2] = cursor.getString(2) ;
                    datalist[i][3] = cursor.getString(3) ;

                    i++;
                } while(cursor.moveToNext());


            }
            cursor.close();
            return datalist;
        } catch (Exception e) {
            return null;
        }
    }
    public String[][] getFavChannelsByHome(int HomeId) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // Same columns as getFavChannelsById, selected by home.
            String sql ="SELECT *  FROM FavChannel_Master WHERE FHomeId = " + HomeId ;

            Cursor cursor =db.rawQuery(sql,null);
            String datalist[][] = null;
            if (cursor!= null &&  cursor.moveToFirst()) {

                datalist = new String[cursor.getCount()][cursor.getColumnCount()];
                int i=0;
                do{
                    datalist[i][0] = cursor.getString(0) ;
                    datalist[i][1] = cursor.getString(1) ;
                    datalist[i][2] = cursor.getString(2) ;
                    datalist[i][3] = cursor.getString(3) ;

                    i++;
                } while(cursor.moveToNext());


            }
            cursor.close();
            return datalist;
        } catch (Exception e) {
            return null;
        }
    }

    public String[][] getFavChannelsByCategory(String ChId,int CategoryId) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // The favourite's F_CHICONID must appear in ChannelCategoryRelation under CategoryId.
            // DISTINCT drops repeats when several relation rows match.
            String sql ="SELECT distinct FavChannel_Master.*  FROM FavChannel_Master,ChannelCategoryRelation WHERE FavChannel_Master.F_CHICONID= ChannelCategoryRelation.CRChannel_ID and   FavChannel_Master.FCHID = " + ChId + " and ChannelCategoryRelation.CRCategory_ID="+CategoryId ;

            Cursor cursor =db.rawQuery(sql,null);
            String datalist[][] = null;
            if (cursor!= null &&  cursor.moveToFirst()) {

                datalist = new String[cursor.getCount()][cursor.getColumnCount()];
                int i=0;
                do{
                    datalist[i][0] = cursor.getString(0) ;
                    datalist[i][1] = cursor.getString(1) ;
                    datalist[i][2] = cursor.getString(2) ;
                    datalist[i][3] = cursor.getString(3) ;

                    i++;
                } while(cursor.moveToNext());


            }
            cursor.close();
            return datalist;
        } catch (Exception e) {
            return null;
        }
    }

    public void deleteSceneDeviceRelationsByHome(int HomeId){
        SQLiteDatabase db = this.getWritableDatabase();
        // These per-home deletes take the id as a bound argument and let database errors reach the
        // caller.
        db.delete("SCENEDEVICERELATION_Master", "SDHomeId=?", new String[]{Integer.toString(HomeId)});
    }
    public void deleteFavChannelsByHome(int HomeId){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("FavChannel_Master", "FHomeId=?", new String[]{Integer.toString(HomeId)});
    }
    public void deleteSceneCategoryRelations(int SCHomeId){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("SCENECATEGORYRELATION_Master", "SCHomeid=?", new String[]{Integer.toString(SCHomeId)});
    }
    public void deleteSceneDetailsByHome(int HomeId){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("SCENEDETAIL_Master", "SHomeId=?", new String[]{Integer.toString(HomeId)});
    }
    public void deleteIrBlastersByHome(int HomeId){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("IRBLASTER_Master", "IRHomeId=?", new String[]{Integer.toString(HomeId)});
    }
    public void deleteIrRemotesByHome(int HomeId){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("IRREMOTE_Master", "HOMEID=?", new String[]{Integer.toString(HomeId)});
    }
    public void deleteAllChannelCategoryRelations(){
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes every row. Each deleteAll method below empties its whole
        // table the same way.
        db.delete("ChannelCategoryRelation", null, null);
    }
    public void deleteAllCurrentHomes(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("CURRENTHOME_Master", null, null);
    }
    public void deleteAllEventTypes(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("EventType_Master", null, null);
    }
    public void deleteAllSceneTypes(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("SceneType_Master", null, null);
    }
    public void deleteAllRoomTypes(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("RoomType_Master", null, null);
    }
    public void deleteAllIrImageTypes(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("IRImageType_Master", null, null);
    }
    public void deleteAllFavImageTypes(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("FavImageType_Master", null, null);
    }
    public void deleteAllEquipment(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("EQUIPMENT_Master", null, null);
    }
    public void deleteAllChannelCategory(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("ChannelCategory_Master", null, null);
    }
    public String getEventSummary(int EventId){
        String records="";
        // There is no try around the query, so database errors reach the caller. All seven columns
        // are joined per row in table order, so hour 8, id 3 and minute 30 begin "8:3:30:".
        // Several rows with this id are concatenated without a separator, and none gives "".
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT "
                + " * FROM " + "NewEvent_Master" +" where EVENTID="+EventId;

        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                records += cursor.getString(0) + ":" + cursor.getString(1) + ":" + cursor.getString(2) + ":" + cursor.getString(3) + ":" + cursor.getString(4) + ":" + cursor.getString(5)+":" + cursor.getString(6);
            } while (cursor.moveToNext());
        }
        return records;
    }
    public String[][] getIrImageNames(String HomeId) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // Only the image-name column is selected, so each row array has length 1. DISTINCT
            // returns each image name once per home.
            String sql = "SELECT distinct ImageName  FROM IRREMOTE_Master WHERE HOMEID = " + HomeId ;

            Cursor cursor = db.rawQuery(sql, null);
            String datalist[][] = null;
            if (cursor != null && cursor.moveToFirst()) {

                datalist = new String[cursor.getCount()][cursor.getColumnCount()];
                int i = 0;
                do {
                    datalist[i][0] = cursor.getString(0);

                    i++;
                } while (cursor.moveToNext());


            }
            cursor.close();
            return datalist;
        } catch (Exception e) {
            return null;
        }
    }
}
