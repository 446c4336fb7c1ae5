/*
 * Stores splash-screen configuration entities in one SQLite table through greenDAO's AbstractDao,
 * which calls the hooks defined here. createTable and dropTable manage the table itself. The two
 * bindValues overloads copy an entity's 53 fields into a prepared insert or update statement, and
 * readKey and readEntity turn a cursor row back into a key or a whole entity. One number ties each
 * field together: its Property ordinal, its 1-based bind index minus one, and its cursor offset
 * from the row start. Adding, removing or moving a column therefore means changing createTable,
 * both bindValues overloads, readEntity's argument order and Properties together. After an insert,
 * updateKeyAfterInsert writes the generated row id back into the entity.
 */
package com.wellatro.adsdk.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * Typed with SplashScreenConfig as the entity and Long as the key, so every key handed to the
 * inherited load and delete methods is the COL_ID value.
 */
public class SplashScreenConfigDao extends AbstractDao<SplashScreenConfig, Long> {

    /**
     * Holds the same table name that createTable and dropTable write out literally, so renaming
     * the table means changing all three places.
     */
    public static final String TABLENAME = "SPLASH_SCREEN_CONFIG";

    /**
     * Both arguments go straight to the AbstractDao constructor. The first is greenDAO's
     * DaoConfig, which carries this table's property metadata and cached statements.
     */
    public SplashScreenConfigDao(org.greenrobot.greendao.internal.DaoConfig config, DaoConfig daoConfig) {
        super(config, daoConfig);
    }

    /**
     * Builds the whole CREATE TABLE statement in one execSQL call. The columns declared NOT NULL
     * are exactly the ones backed by primitive Java fields, which bindValues always binds. The
     * TEXT columns and IS_CACHE stay nullable because their fields are objects that may be null.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the text reads CREATE TABLE IF NOT EXISTS "SPLASH_SCREEN_CONFIG"
        // (...), so running it against a database that already has the table does nothing. With
        // false, the same call makes SQLite report an error.
        String ifNotExistsStr = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT makes SQLite pick a row id above any ever used in this table whenever
        // COL_ID is bound as NULL. That is how an entity with a null colId gets its key.
        db.execSQL("CREATE TABLE " + ifNotExistsStr + "\"SPLASH_SCREEN_CONFIG\" (" +
                "\"COL_ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"AID\" INTEGER NOT NULL ," +
                "\"EID\" TEXT," +
                "\"TID\" TEXT," +
                "\"ADS_FROM\" TEXT," +
                "\"EX\" TEXT," +
                "\"CLICK_MONITOR_URLS_STR\" TEXT," +
                "\"VIEW_MONITOR_URLS_STR\" TEXT," +
                "\"DSP_NAME\" TEXT," +
                "\"AD_MESSAGE\" TEXT," +
                "\"TEMPLATE\" INTEGER NOT NULL ," +
                "\"EXTERNAL_APP\" INTEGER NOT NULL ," +
                "\"SHOW_SHARE\" INTEGER NOT NULL ," +
                "\"PLAY_SOUND\" INTEGER NOT NULL ," +
                "\"REPORT_EVENT\" INTEGER NOT NULL ," +
                "\"AD_DURATION\" INTEGER NOT NULL ," +
                "\"IMAGE_URL\" TEXT," +
                "\"LOCAL_IMAGE_FILE_PATH\" TEXT," +
                "\"TYPE\" INTEGER NOT NULL ," +
                "\"CLICK_URL\" TEXT," +
                "\"AD_CHANNEL_ID\" TEXT," +
                "\"AD_CHANNEL_NAME\" TEXT," +
                "\"AD_CHANNEL_TYPE\" TEXT," +
                "\"AD_CHANNEL_IMAGE\" TEXT," +
                "\"DOC_ID\" TEXT," +
                "\"DEEPLINK_URL\" TEXT," +
                "\"HYBRID_CONTENT_STRING\" TEXT," +
                "\"START_TIME\" INTEGER NOT NULL ," +
                "\"END_TIME\" INTEGER NOT NULL ," +
                "\"MAX\" INTEGER NOT NULL ," +
                "\"DISPLAY_COUNT\" INTEGER NOT NULL ," +
                "\"IS_VALID\" INTEGER NOT NULL ," +
                "\"FULL_SCREEN\" INTEGER NOT NULL ," +
                "\"SPLASH_DURATION\" INTEGER NOT NULL ," +
                "\"DISPLAY_TYPE\" INTEGER NOT NULL ," +
                "\"DISPLAY_PROBABILITY\" REAL NOT NULL ," +
                "\"VIDEO_URL\" TEXT," +
                "\"VIDEO_LOCAL_PATH\" TEXT," +
                "\"NO_FLAG\" INTEGER NOT NULL ," +
                "\"SCREEN_TYPE\" INTEGER NOT NULL ," +
                "\"PANORAMA_URL\" TEXT," +
                "\"IS_CACHE\" INTEGER," +
                "\"IMAGE_DURATION\" INTEGER NOT NULL ," +
                "\"PLAY_MONITOR_URL_STR\" TEXT," +
                "\"FIRST_MONITOR_URL_STR\" TEXT," +
                "\"MID_MONITOR_URL_STR\" TEXT," +
                "\"THIRD_MONITOR_URL_STR\" TEXT," +
                "\"FINISH_MONITOR_URL_STR\" TEXT," +
                "\"S5_MONITOR_URL_STR\" TEXT," +
                "\"S15_MONITOR_URL_STR\" TEXT," +
                "\"S30_MONITOR_URL_STR\" TEXT," +
                "\"PROGRESS_BAR\" INTEGER NOT NULL ," +
                "\"BG_COLOR\" TEXT);");
    }

    /**
     * Uses the same quoted table name as createTable. With ifExists true, dropping a missing table
     * is a no-op; with false, the statement fails in that case.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SPLASH_SCREEN_CONFIG\"";
        db.execSQL(sql);
    }

    /**
     * Fills a prepared insert or update statement of the Android SQLiteStatement type. Parameter n
     * receives the field whose Property ordinal is n-1; for example, parameter 36 gets
     * displayProbability, ordinal 35.
     */
    protected final void bindValues(SQLiteStatement stmt, SplashScreenConfig entity) {
        // Prepared statements are reused from one entity to the next. Clearing first is what lets
        // a skipped null field below end up as NULL rather than keeping the previous entity's
        // value in that slot.
        stmt.clearBindings();

        // A null colId leaves parameter 1 NULL, so an insert lets SQLite generate the key. A
        // non-null value targets that exact row id.
        Long colId = entity.getColId();
        if (colId != null) {
            stmt.bindLong(1, colId);
        }
        // aid is a primitive long, so it is bound unconditionally and can never leave its NOT NULL
        // column empty.
        stmt.bindLong(2, entity.getAid());

        String eid = entity.getEid();
        // Every String field follows this pattern: it is bound only when non-null, and otherwise
        // its slot keeps the NULL left by clearBindings, which readEntity turns back into null.
        if (eid != null) {
            stmt.bindString(3, eid);
        }

        String tid = entity.getTid();
        if (tid != null) {
            stmt.bindString(4, tid);
        }

        String adsFrom = entity.getAdsFrom();
        if (adsFrom != null) {
            stmt.bindString(5, adsFrom);
        }

        String ex = entity.getEx();
        if (ex != null) {
            stmt.bindString(6, ex);
        }

        String clickMonitorUrlsStr = entity.getClickMonitorUrlsStr();
        if (clickMonitorUrlsStr != null) {
            stmt.bindString(7, clickMonitorUrlsStr);
        }

        String viewMonitorUrlsStr = entity.getViewMonitorUrlsStr();
        if (viewMonitorUrlsStr != null) {
            stmt.bindString(8, viewMonitorUrlsStr);
        }

        String dspName = entity.getDspName();
        if (dspName != null) {
            stmt.bindString(9, dspName);
        }

        String adMessage = entity.getAdMessage();
        if (adMessage != null) {
            stmt.bindString(10, adMessage);
        }
        // These int fields are widened to long for bindLong and read back with getInt, so any int
        // value makes the round trip unchanged.
        stmt.bindLong(11, entity.getTemplate());
        stmt.bindLong(12, entity.getExternalApp());
        stmt.bindLong(13, entity.getShowShare());
        stmt.bindLong(14, entity.getPlaySound());
        stmt.bindLong(15, entity.getReportEvent());
        stmt.bindLong(16, entity.getAdDuration());

        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(17, imageUrl);
        }

        String localImageFilePath = entity.getLocalImageFilePath();
        if (localImageFilePath != null) {
            stmt.bindString(18, localImageFilePath);
        }
        stmt.bindLong(19, entity.getType());

        String clickUrl = entity.getClickUrl();
        if (clickUrl != null) {
            stmt.bindString(20, clickUrl);
        }

        String adChannelId = entity.getAdChannelId();
        if (adChannelId != null) {
            stmt.bindString(21, adChannelId);
        }

        String adChannelName = entity.getAdChannelName();
        if (adChannelName != null) {
            stmt.bindString(22, adChannelName);
        }

        String adChannelType = entity.getAdChannelType();
        if (adChannelType != null) {
            stmt.bindString(23, adChannelType);
        }

        String adChannelImage = entity.getAdChannelImage();
        if (adChannelImage != null) {
            stmt.bindString(24, adChannelImage);
        }

        String docId = entity.getDocId();
        if (docId != null) {
            stmt.bindString(25, docId);
        }

        String deeplinkUrl = entity.getDeeplinkUrl();
        if (deeplinkUrl != null) {
            stmt.bindString(26, deeplinkUrl);
        }

        String hybridContentString = entity.getHybridContentString();
        if (hybridContentString != null) {
            stmt.bindString(27, hybridContentString);
        }
        // startTime and endTime are long fields bound as they are, so their full 64-bit range
        // survives storage in the INTEGER columns and getLong in readEntity.
        stmt.bindLong(28, entity.getStartTime());
        stmt.bindLong(29, entity.getEndTime());
        stmt.bindLong(30, entity.getMax());
        stmt.bindLong(31, entity.getDisplayCount());
        stmt.bindLong(32, entity.getIsValid());
        stmt.bindLong(33, entity.getFullScreen());
        stmt.bindLong(34, entity.getSplashDuration());
        stmt.bindLong(35, entity.getDisplayType());
        // displayProbability is the only double field. It goes into the REAL column with
        // bindDouble and comes back with getDouble.
        stmt.bindDouble(36, entity.getDisplayProbability());

        String videoUrl = entity.getVideoUrl();
        if (videoUrl != null) {
            stmt.bindString(37, videoUrl);
        }

        String videoLocalPath = entity.getVideoLocalPath();
        if (videoLocalPath != null) {
            stmt.bindString(38, videoLocalPath);
        }
        stmt.bindLong(39, entity.getNoFlag());
        stmt.bindLong(40, entity.getScreenType());

        String panoramaUrl = entity.getPanoramaUrl();
        if (panoramaUrl != null) {
            stmt.bindString(41, panoramaUrl);
        }

        // isCache is the only Boolean object field. True is stored as 1, false as 0, and null
        // leaves the slot NULL, giving three distinct stored states that readEntity maps back.
        Boolean isCache = entity.getIsCache();
        if (isCache != null) {
            stmt.bindLong(42, isCache ? 1L : 0L);
        }
        stmt.bindLong(43, entity.getImageDuration());

        String playMonitorUrlStr = entity.getPlayMonitorUrlStr();
        if (playMonitorUrlStr != null) {
            stmt.bindString(44, playMonitorUrlStr);
        }

        String firstMonitorUrlStr = entity.getFirstMonitorUrlStr();
        if (firstMonitorUrlStr != null) {
            stmt.bindString(45, firstMonitorUrlStr);
        }

        String midMonitorUrlStr = entity.getMidMonitorUrlStr();
        if (midMonitorUrlStr != null) {
            stmt.bindString(46, midMonitorUrlStr);
        }

        String thirdMonitorUrlStr = entity.getThirdMonitorUrlStr();
        if (thirdMonitorUrlStr != null) {
            stmt.bindString(47, thirdMonitorUrlStr);
        }

        String finishMonitorUrlStr = entity.getFinishMonitorUrlStr();
        if (finishMonitorUrlStr != null) {
            stmt.bindString(48, finishMonitorUrlStr);
        }

        String s5MonitorUrlStr = entity.getS5MonitorUrlStr();
        if (s5MonitorUrlStr != null) {
            stmt.bindString(49, s5MonitorUrlStr);
        }

        String s15MonitorUrlStr = entity.getS15MonitorUrlStr();
        if (s15MonitorUrlStr != null) {
            stmt.bindString(50, s15MonitorUrlStr);
        }

        String s30MonitorUrlStr = entity.getS30MonitorUrlStr();
        if (s30MonitorUrlStr != null) {
            stmt.bindString(51, s30MonitorUrlStr);
        }
        stmt.bindLong(52, entity.getProgressBar());

        // bgColor takes the last parameter, 53, which matches the 53 columns declared in
        // createTable and the highest Property ordinal, 52.
        String bgColor = entity.getBgColor();
        if (bgColor != null) {
            stmt.bindString(53, bgColor);
        }
    }

    /**
     * Mirrors the SQLiteStatement overload parameter for parameter, for callers that hold
     * greenDAO's DatabaseStatement wrapper. Any change to one overload must be repeated in the
     * other, or the two paths will store different rows for the same entity.
     */
    protected final void bindValues(DatabaseStatement stmt, SplashScreenConfig entity) {
        // Cleared for the same reason as the other overload, so that null fields do not inherit a
        // previous entity's values.
        stmt.clearBindings();

        Long colId = entity.getColId();
        if (colId != null) {
            stmt.bindLong(1, colId);
        }
        stmt.bindLong(2, entity.getAid());

        String eid = entity.getEid();
        if (eid != null) {
            stmt.bindString(3, eid);
        }

        String tid = entity.getTid();
        if (tid != null) {
            stmt.bindString(4, tid);
        }

        String adsFrom = entity.getAdsFrom();
        if (adsFrom != null) {
            stmt.bindString(5, adsFrom);
        }

        String ex = entity.getEx();
        if (ex != null) {
            stmt.bindString(6, ex);
        }

        String clickMonitorUrlsStr = entity.getClickMonitorUrlsStr();
        if (clickMonitorUrlsStr != null) {
            stmt.bindString(7, clickMonitorUrlsStr);
        }

        String viewMonitorUrlsStr = entity.getViewMonitorUrlsStr();
        if (viewMonitorUrlsStr != null) {
            stmt.bindString(8, viewMonitorUrlsStr);
        }

        String dspName = entity.getDspName();
        if (dspName != null) {
            stmt.bindString(9, dspName);
        }

        String adMessage = entity.getAdMessage();
        if (adMessage != null) {
            stmt.bindString(10, adMessage);
        }
        stmt.bindLong(11, entity.getTemplate());
        stmt.bindLong(12, entity.getExternalApp());
        stmt.bindLong(13, entity.getShowShare());
        stmt.bindLong(14, entity.getPlaySound());
        stmt.bindLong(15, entity.getReportEvent());
        stmt.bindLong(16, entity.getAdDuration());

        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(17, imageUrl);
        }

        String localImageFilePath = entity.getLocalImageFilePath();
        if (localImageFilePath != null) {
            stmt.bindString(18, localImageFilePath);
        }
        stmt.bindLong(19, entity.getType());

        String clickUrl = entity.getClickUrl();
        if (clickUrl != null) {
            stmt.bindString(20, clickUrl);
        }

        String adChannelId = entity.getAdChannelId();
        if (adChannelId != null) {
            stmt.bindString(21, adChannelId);
        }

        String adChannelName = entity.getAdChannelName();
        if (adChannelName != null) {
            stmt.bindString(22, adChannelName);
        }

        String adChannelType = entity.getAdChannelType();
        if (adChannelType != null) {
            stmt.bindString(23, adChannelType);
        }

        String adChannelImage = entity.getAdChannelImage();
        if (adChannelImage != null) {
            stmt.bindString(24, adChannelImage);
        }

        String docId = entity.getDocId();
        if (docId != null) {
            stmt.bindString(25, docId);
        }

        String deeplinkUrl = entity.getDeeplinkUrl();
        if (deeplinkUrl != null) {
            stmt.bindString(26, deeplinkUrl);
        }

        String hybridContentString = entity.getHybridContentString();
        if (hybridContentString != null) {
            stmt.bindString(27, hybridContentString);
        }
        stmt.bindLong(28, entity.getStartTime());
        stmt.bindLong(29, entity.getEndTime());
        stmt.bindLong(30, entity.getMax());
        stmt.bindLong(31, entity.getDisplayCount());
        stmt.bindLong(32, entity.getIsValid());
        stmt.bindLong(33, entity.getFullScreen());
        stmt.bindLong(34, entity.getSplashDuration());
        stmt.bindLong(35, entity.getDisplayType());
        stmt.bindDouble(36, entity.getDisplayProbability());

        String videoUrl = entity.getVideoUrl();
        if (videoUrl != null) {
            stmt.bindString(37, videoUrl);
        }

        String videoLocalPath = entity.getVideoLocalPath();
        if (videoLocalPath != null) {
            stmt.bindString(38, videoLocalPath);
        }
        stmt.bindLong(39, entity.getNoFlag());
        stmt.bindLong(40, entity.getScreenType());

        String panoramaUrl = entity.getPanoramaUrl();
        if (panoramaUrl != null) {
            stmt.bindString(41, panoramaUrl);
        }

        Boolean isCache = entity.getIsCache();
        if (isCache != null) {
            stmt.bindLong(42, isCache ? 1L : 0L);
        }
        stmt.bindLong(43, entity.getImageDuration());

        String playMonitorUrlStr = entity.getPlayMonitorUrlStr();
        if (playMonitorUrlStr != null) {
            stmt.bindString(44, playMonitorUrlStr);
        }

        String firstMonitorUrlStr = entity.getFirstMonitorUrlStr();
        if (firstMonitorUrlStr != null) {
            stmt.bindString(45, firstMonitorUrlStr);
        }

        String midMonitorUrlStr = entity.getMidMonitorUrlStr();
        if (midMonitorUrlStr != null) {
            stmt.bindString(46, midMonitorUrlStr);
        }

        String thirdMonitorUrlStr = entity.getThirdMonitorUrlStr();
        if (thirdMonitorUrlStr != null) {
            stmt.bindString(47, thirdMonitorUrlStr);
        }

        String finishMonitorUrlStr = entity.getFinishMonitorUrlStr();
        if (finishMonitorUrlStr != null) {
            stmt.bindString(48, finishMonitorUrlStr);
        }

        String s5MonitorUrlStr = entity.getS5MonitorUrlStr();
        if (s5MonitorUrlStr != null) {
            stmt.bindString(49, s5MonitorUrlStr);
        }

        String s15MonitorUrlStr = entity.getS15MonitorUrlStr();
        if (s15MonitorUrlStr != null) {
            stmt.bindString(50, s15MonitorUrlStr);
        }

        String s30MonitorUrlStr = entity.getS30MonitorUrlStr();
        if (s30MonitorUrlStr != null) {
            stmt.bindString(51, s30MonitorUrlStr);
        }
        stmt.bindLong(52, entity.getProgressBar());

        String bgColor = entity.getBgColor();
        if (bgColor != null) {
            stmt.bindString(53, bgColor);
        }
    }

    /**
     * Reads only the key column at offset. It returns null when COL_ID is NULL, so callers can
     * tell a missing key apart from row id 0.
     */
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * offset is the cursor index of COL_ID. At offset 0, bgColor is read from column 52; when
     * three other columns come first (offset 3), COL_ID is column 3 and bgColor is column 55.
     * Arguments are passed by position, so their order must match the SplashScreenConfig
     * constructor and the Property ordinals.
     */
    public SplashScreenConfig readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull first, so a stored NULL becomes a Java null.
        // Primitive fields are read directly because their columns are NOT NULL. For isCache, any
        // nonzero short maps to true: stored 1 gives true, 0 gives false and NULL gives null.
        SplashScreenConfig entity = new SplashScreenConfig(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // colId
                cursor.getLong(offset + 1), // aid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // eid
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // tid
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // adsFrom
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // ex
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // clickMonitorUrlsStr
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // viewMonitorUrlsStr
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // dspName
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // adMessage
                cursor.getInt(offset + 10), // template
                cursor.getInt(offset + 11), // externalApp
                cursor.getInt(offset + 12), // showShare
                cursor.getInt(offset + 13), // playSound
                cursor.getInt(offset + 14), // reportEvent
                cursor.getInt(offset + 15), // adDuration
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // imageUrl
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // localImageFilePath
                cursor.getInt(offset + 18), // type
                cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // clickUrl
                cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // adChannelId
                cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // adChannelName
                cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // adChannelType
                cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // adChannelImage
                cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // docId
                cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // deeplinkUrl
                cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // hybridContentString
                cursor.getLong(offset + 27), // startTime
                cursor.getLong(offset + 28), // endTime
                cursor.getInt(offset + 29), // max
                cursor.getInt(offset + 30), // displayCount
                cursor.getInt(offset + 31), // isValid
                cursor.getInt(offset + 32), // fullScreen
                cursor.getInt(offset + 33), // splashDuration
                cursor.getInt(offset + 34), // displayType
                cursor.getDouble(offset + 35), // displayProbability
                cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36), // videoUrl
                cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37), // videoLocalPath
                cursor.getInt(offset + 38), // noFlag
                cursor.getInt(offset + 39), // screenType
                cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40), // panoramaUrl
                cursor.isNull(offset + 41) ? null : cursor.getShort(offset + 41) != 0, // isCache
                cursor.getInt(offset + 42), // imageDuration
                cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43), // playMonitorUrlStr
                cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44), // firstMonitorUrlStr
                cursor.isNull(offset + 45) ? null : cursor.getString(offset + 45), // midMonitorUrlStr
                cursor.isNull(offset + 46) ? null : cursor.getString(offset + 46), // thirdMonitorUrlStr
                cursor.isNull(offset + 47) ? null : cursor.getString(offset + 47), // finishMonitorUrlStr
                cursor.isNull(offset + 48) ? null : cursor.getString(offset + 48), // s5MonitorUrlStr
                cursor.isNull(offset + 49) ? null : cursor.getString(offset + 49), // s15MonitorUrlStr
                cursor.isNull(offset + 50) ? null : cursor.getString(offset + 50), // s30MonitorUrlStr
                cursor.getInt(offset + 51), // progressBar
                cursor.isNull(offset + 52) ? null : cursor.getString(offset + 52) // bgColor
        );
        return entity;
    }

    /**
     * Supplies the key that the inherited update and delete by entity rely on. A null entity and
     * an entity whose colId is still null both give null.
     */
    public Long getKey(SplashScreenConfig entity) {
        if (entity != null) {
            return entity.getColId();
        } else {
            return null;
        }
    }

    /**
     * Runs after an insert with the row id SQLite returned. Copying it into colId lets a later
     * update or delete of the same object find its row. For example, inserting an entity with a
     * null colId into a table whose largest id so far is 6 yields rowId 7, which is both stored
     * and returned.
     */
    protected final Long updateKeyAfterInsert(SplashScreenConfig entity, long rowId) {
        entity.setColId(rowId);
        return rowId;
    }

    /**
     * Returning true tells the base class that entities of this type can be changed after insert,
     * which is what allows updateKeyAfterInsert to set the generated colId.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Properties of entity SplashScreenConfig.<br/>
     * Can be used for referencing column names. */
    public static class Properties {

        /**
         * ColId is the only property flagged as the primary key (fourth argument true). Its
         * ordinal 0 matches bind index 1 and cursor offset 0, and its Long type lets an unsaved
         * entity carry a null key.
         */
        public final static Property ColId = new Property(0, Long.class, "colId", true, "COL_ID");
        /**
         * The class argument follows the Java field type: long.class or int.class for fields with
         * NOT NULL columns, and String.class for nullable text, so queries built from these
         * properties compare values of the matching kind.
         */
        public final static Property Aid = new Property(1, long.class, "aid", false, "AID");
        public final static Property Eid = new Property(2, String.class, "eid", false, "EID");
        public final static Property Tid = new Property(3, String.class, "tid", false, "TID");
        public final static Property AdsFrom = new Property(4, String.class, "adsFrom", false, "ADS_FROM");
        public final static Property Ex = new Property(5, String.class, "ex", false, "EX");
        public final static Property ClickMonitorUrlsStr = new Property(6, String.class, "clickMonitorUrlsStr", false, "CLICK_MONITOR_URLS_STR");
        public final static Property ViewMonitorUrlsStr = new Property(7, String.class, "viewMonitorUrlsStr", false, "VIEW_MONITOR_URLS_STR");
        public final static Property DspName = new Property(8, String.class, "dspName", false, "DSP_NAME");
        public final static Property AdMessage = new Property(9, String.class, "adMessage", false, "AD_MESSAGE");
        public final static Property Template = new Property(10, int.class, "template", false, "TEMPLATE");
        public final static Property ExternalApp = new Property(11, int.class, "externalApp", false, "EXTERNAL_APP");
        public final static Property ShowShare = new Property(12, int.class, "showShare", false, "SHOW_SHARE");
        public final static Property PlaySound = new Property(13, int.class, "playSound", false, "PLAY_SOUND");
        public final static Property ReportEvent = new Property(14, int.class, "reportEvent", false, "REPORT_EVENT");
        public final static Property AdDuration = new Property(15, int.class, "adDuration", false, "AD_DURATION");
        public final static Property ImageUrl = new Property(16, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property LocalImageFilePath = new Property(17, String.class, "localImageFilePath", false, "LOCAL_IMAGE_FILE_PATH");
        public final static Property Type = new Property(18, int.class, "type", false, "TYPE");
        public final static Property ClickUrl = new Property(19, String.class, "clickUrl", false, "CLICK_URL");
        public final static Property AdChannelId = new Property(20, String.class, "adChannelId", false, "AD_CHANNEL_ID");
        public final static Property AdChannelName = new Property(21, String.class, "adChannelName", false, "AD_CHANNEL_NAME");
        public final static Property AdChannelType = new Property(22, String.class, "adChannelType", false, "AD_CHANNEL_TYPE");
        public final static Property AdChannelImage = new Property(23, String.class, "adChannelImage", false, "AD_CHANNEL_IMAGE");
        public final static Property DocId = new Property(24, String.class, "docId", false, "DOC_ID");
        public final static Property DeeplinkUrl = new Property(25, String.class, "deeplinkUrl", false, "DEEPLINK_URL");
        public final static Property HybridContentString = new Property(26, String.class, "hybridContentString", false, "HYBRID_CONTENT_STRING");
        public final static Property StartTime = new Property(27, long.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(28, long.class, "endTime", false, "END_TIME");
        public final static Property Max = new Property(29, int.class, "max", false, "MAX");
        public final static Property DisplayCount = new Property(30, int.class, "displayCount", false, "DISPLAY_COUNT");
        public final static Property IsValid = new Property(31, int.class, "isValid", false, "IS_VALID");
        public final static Property FullScreen = new Property(32, int.class, "fullScreen", false, "FULL_SCREEN");
        public final static Property SplashDuration = new Property(33, int.class, "splashDuration", false, "SPLASH_DURATION");
        public final static Property DisplayType = new Property(34, int.class, "displayType", false, "DISPLAY_TYPE");
        /**
         * DisplayProbability is the single double.class property, matching the REAL column in
         * createTable and the bindDouble and getDouble calls.
         */
        public final static Property DisplayProbability = new Property(35, double.class, "displayProbability", false, "DISPLAY_PROBABILITY");
        public final static Property VideoUrl = new Property(36, String.class, "videoUrl", false, "VIDEO_URL");
        public final static Property VideoLocalPath = new Property(37, String.class, "videoLocalPath", false, "VIDEO_LOCAL_PATH");
        public final static Property NoFlag = new Property(38, int.class, "noFlag", false, "NO_FLAG");
        public final static Property ScreenType = new Property(39, int.class, "screenType", false, "SCREEN_TYPE");
        public final static Property PanoramaUrl = new Property(40, String.class, "panoramaUrl", false, "PANORAMA_URL");
        /**
         * IsCache uses Boolean.class and, apart from ColId, is the only nullable column that is
         * not TEXT, matching IS_CACHE's lack of NOT NULL.
         */
        public final static Property IsCache = new Property(41, Boolean.class, "isCache", false, "IS_CACHE");
        public final static Property ImageDuration = new Property(42, int.class, "imageDuration", false, "IMAGE_DURATION");
        public final static Property PlayMonitorUrlStr = new Property(43, String.class, "playMonitorUrlStr", false, "PLAY_MONITOR_URL_STR");
        public final static Property FirstMonitorUrlStr = new Property(44, String.class, "firstMonitorUrlStr", false, "FIRST_MONITOR_URL_STR");
        public final static Property MidMonitorUrlStr = new Property(45, String.class, "midMonitorUrlStr", false, "MID_MONITOR_URL_STR");
        public final static Property ThirdMonitorUrlStr = new Property(46, String.class, "thirdMonitorUrlStr", false, "THIRD_MONITOR_URL_STR");
        public final static Property FinishMonitorUrlStr = new Property(47, String.class, "finishMonitorUrlStr", false, "FINISH_MONITOR_URL_STR");
        public final static Property S5MonitorUrlStr = new Property(48, String.class, "s5MonitorUrlStr", false, "S5_MONITOR_URL_STR");
        public final static Property S15MonitorUrlStr = new Property(49, String.class, "s15MonitorUrlStr", false, "S15_MONITOR_URL_STR");
        public final static Property S30MonitorUrlStr = new Property(50, String.class, "s30MonitorUrlStr", false, "S30_MONITOR_URL_STR");
        public final static Property ProgressBar = new Property(51, int.class, "progressBar", false, "PROGRESS_BAR");
        /**
         * BgColor closes the list at ordinal 52. A new field would need ordinal 53, a new column
         * in createTable, parameter 54 in both bindValues overloads and offset + 53 in readEntity.
         */
        public final static Property BgColor = new Property(52, String.class, "bgColor", false, "BG_COLOR");
    }

}
