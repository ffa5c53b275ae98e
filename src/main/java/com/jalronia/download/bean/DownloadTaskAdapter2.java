/*
 * Persists DownloadTask2 objects in the SQLite table `ThunderDownloadTask` for DBFlow. Its
 * columns, SQL and binding order are the same as DownloadTask2Adapter's; only the table and model
 * class differ. Reads fill a model from a cursor. Writes bind fields either into ContentValues or
 * into prepared statements whose placeholder order must match the SQL returned by the query
 * getters. The auto-incremented `id` key lives in recordId, and the model fields selectable and
 * extra are stored in the `isOfflineTask` and `offlineCookie` columns.
 */
package com.jalronia.download.bean;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/**
 * The class holds no per-instance data beyond its superclass; the static Property constants are
 * shared and are what getProperty hands back for a column name.
 */
public final class DownloadTaskAdapter2 extends ModelAdapter<DownloadTask2> {
    /**
     * Key column; the model keeps its value in recordId.
     */
    public static final Property<Long> id = new Property<>(DownloadTask2.class, "id");
    public static final Property<Long> taskId = new Property<>(DownloadTask2.class, "taskId");
    public static final Property<String> url = new Property<>(DownloadTask2.class, "url");
    public static final Property<String> torrentPath = new Property<>(DownloadTask2.class, "torrentPath");
    public static final Property<String> savePath = new Property<>(DownloadTask2.class, "savePath");
    public static final Property<String> name = new Property<>(DownloadTask2.class, "name");
    public static final Property<Integer> status = new Property<>(DownloadTask2.class, "status");
    public static final Property<Integer> fileIndex = new Property<>(DownloadTask2.class, "fileIndex");
    public static final Property<Long> fileSize = new Property<>(DownloadTask2.class, "fileSize");
    public static final Property<Long> downSize = new Property<>(DownloadTask2.class, "downSize");
    public static final Property<Long> progress = new Property<>(DownloadTask2.class, "progress");
    public static final Property<Integer> downloadEngine = new Property<>(DownloadTask2.class, "downloadEngine");
    /**
     * Property names keep the column names isCoerceComplete and isOfflineTask, even though the
     * fields are isCoerceComplete and selectable.
     */
    public static final Property<Boolean> isCoerceComplete = new Property<>(DownloadTask2.class, "isCoerceComplete");
    /**
     * The constant named completedTime refers to the column string `conpletedTime`, the spelling
     * the SQL, the ContentValues keys and loadFromCursor all use; the names must stay in step.
     */
    public static final Property<String> completedTime = new Property<>(DownloadTask2.class, "conpletedTime");
    public static final Property<Boolean> isOfflineTask = new Property<>(DownloadTask2.class, "isOfflineTask");
    /**
     * The value of this column comes from and goes to the model's extra field.
     */
    public static final Property<String> offlineCookie = new Property<>(DownloadTask2.class, "offlineCookie");
    /**
     * Column order here is id followed by the insert columns, in the order of the compiled
     * statement and the table definition.
     */
    public static final IProperty[] allColumnProperties = new IProperty[]{
            id, taskId, url, torrentPath, savePath, name, status, fileIndex, fileSize, downSize, progress, downloadEngine, isCoerceComplete, completedTime, isOfflineTask, offlineCookie
    };

    public DownloadTaskAdapter2(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<DownloadTask2> getModelClass() {
        return DownloadTask2.class;
    }

    @Override
    public final String getTableName() {
        // Returned with backticks; the same name is repeated literally in the creation, insert,
        // update and delete SQL below.
        return "`ThunderDownloadTask`";
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return allColumnProperties;
    }

    @Override
    public final void bindToInsertValues(ContentValues contentValues, DownloadTask2 model) {
        contentValues.put("`taskId`", model.taskId);
        contentValues.put("`url`", model.url);

        contentValues.put("`torrentPath`", model.torrentPath);

        contentValues.put("`savePath`", model.savePath);

        contentValues.put("`name`", model.name);

        contentValues.put("`status`", model.status);

        contentValues.put("`fileIndex`", model.fileIndex);

        contentValues.put("`fileSize`", model.fileSize);

        contentValues.put("`downSize`", model.downSize);

        contentValues.put("`progress`", model.progress);

        contentValues.put("`downloadEngine`", model.downloadEngine);

        contentValues.put("`isCoerceComplete`", model.isCoerceComplete ? 1 : 0);

        contentValues.put("`conpletedTime`", model.completedTime);

        // The `isOfflineTask` column is taken from selectable.
        contentValues.put("`isOfflineTask`", model.selectable ? 1 : 0);

        contentValues.put("`offlineCookie`", model.extra);

    }

    @Override
    public final void bindToStatement(DatabaseStatement databaseStatement, DownloadTask2 model) {
        // Index 1 carries the key, and the shift of 1 passed to bindToInsertStatement places
        // taskId at 2 through extra at 16, the sixteen placeholders of the compiled insert.
        databaseStatement.bindLong(1, model.recordId);
        this.bindToInsertStatement(databaseStatement, model, 1);
    }

    @Override
    public final void bindToContentValues(ContentValues contentValues, DownloadTask2 model) {
        // `id` comes before the shared column values, giving a full-row ContentValues.
        contentValues.put("`id`", model.recordId);
        this.bindToInsertValues(contentValues, model);
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement databaseStatement, DownloadTask2 model, int start) {
        databaseStatement.bindLong(1 + start, model.taskId);

        databaseStatement.bindStringOrNull(2 + start, model.url);

        databaseStatement.bindStringOrNull(3 + start, model.torrentPath);

        databaseStatement.bindStringOrNull(4 + start, model.savePath);

        databaseStatement.bindStringOrNull(5 + start, model.name);

        databaseStatement.bindLong(6 + start, model.status);

        databaseStatement.bindLong(7 + start, model.fileIndex);

        databaseStatement.bindLong(8 + start, model.fileSize);

        databaseStatement.bindLong(9 + start, model.downSize);

        databaseStatement.bindLong(10 + start, model.progress);

        databaseStatement.bindLong(11 + start, model.downloadEngine);

        databaseStatement.bindLong(12 + start, model.isCoerceComplete ? 1L : 0L);

        databaseStatement.bindStringOrNull(13 + start, model.completedTime);

        databaseStatement.bindLong(14 + start, model.selectable ? 1 : 0);

        databaseStatement.bindStringOrNull(15 + start, model.extra);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement databaseStatement, DownloadTask2 model) {
        // Placeholders 1 to 16 are the SET list in column order, and 17 is the WHERE key; recordId
        // fills both 1 and 17, so the key is rewritten with its own value.
        databaseStatement.bindLong(1, model.recordId);

        databaseStatement.bindLong(2, model.taskId);

        databaseStatement.bindStringOrNull(3, model.url);

        databaseStatement.bindStringOrNull(4, model.torrentPath);

        databaseStatement.bindStringOrNull(5, model.savePath);

        databaseStatement.bindStringOrNull(6, model.name);

        databaseStatement.bindLong(7, model.status);

        databaseStatement.bindLong(8, model.fileIndex);

        databaseStatement.bindLong(9, model.fileSize);

        databaseStatement.bindLong(10, model.downSize);

        databaseStatement.bindLong(11, model.progress);

        databaseStatement.bindLong(12, model.downloadEngine);

        databaseStatement.bindLong(13, model.isCoerceComplete ? 1L : 0L);

        databaseStatement.bindStringOrNull(14, model.completedTime);

        databaseStatement.bindLong(15, model.selectable ? 1 : 0);

        databaseStatement.bindStringOrNull(16, model.extra);

        databaseStatement.bindLong(17, model.recordId);
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement databaseStatement, DownloadTask2 model) {
        // The delete SQL has a single `id` placeholder, filled from recordId.
        databaseStatement.bindLong(1, model.recordId);
    }

    @Override
    public final void updateAutoIncrement(DownloadTask2 model, Number id) {
        // Any Number type is narrowed to long before it is stored as the model's key.
        model.recordId = id.longValue();
    }

    @Override
    public final Number getAutoIncrementingId(DownloadTask2 model) {
        // Exposes the same recordId field that updateAutoIncrement sets.
        return model.recordId;
    }

    @Override
    public final String getAutoIncrementingColumnName() {
        return "id";
    }

    @Override
    public final String getCompiledStatementQuery() {
        // Lists `id` among the columns, so this insert carries an explicit key and pairs with
        // bindToStatement.
        return "INSERT INTO `ThunderDownloadTask`(`id`,`taskId`,`url`,`torrentPath`,`savePath`,`name`,`status`,`fileIndex`,`fileSize`,`downSize`,`progress`,`downloadEngine`,`isCoerceComplete`,`conpletedTime`,`isOfflineTask`,`offlineCookie`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, DownloadTask2 model) {
        // A column that is missing from the cursor or NULL yields 0 for numbers and null for
        // strings, since these getters fall back to defaults.
        model.recordId = cursor.getLongOrDefault("id");
        model.taskId = cursor.getLongOrDefault("taskId");
        model.url = cursor.getStringOrDefault("url");
        model.torrentPath = cursor.getStringOrDefault("torrentPath");
        model.savePath = cursor.getStringOrDefault("savePath");
        model.name = cursor.getStringOrDefault("name");
        model.status = cursor.getIntOrDefault("status");
        model.fileIndex = cursor.getIntOrDefault("fileIndex");
        model.fileSize = cursor.getLongOrDefault("fileSize");
        model.downSize = cursor.getLongOrDefault("downSize");
        model.progress = cursor.getLongOrDefault("progress");
        model.downloadEngine = cursor.getIntOrDefault("downloadEngine");
        // Boolean columns are checked explicitly: an index of -1 or a NULL value leaves the field
        // false.
        int index_isCoerceComplete = cursor.getColumnIndex("isCoerceComplete");
        if (index_isCoerceComplete != -1 && !cursor.isNull(index_isCoerceComplete)) {
            model.isCoerceComplete = cursor.getBoolean(index_isCoerceComplete);
        } else {
            model.isCoerceComplete = false;
        }
        // Taken from the `conpletedTime` column.
        model.completedTime = cursor.getStringOrDefault("conpletedTime");
        int index_isOfflineTask = cursor.getColumnIndex("isOfflineTask");
        if (index_isOfflineTask != -1 && !cursor.isNull(index_isOfflineTask)) {
            model.selectable = cursor.getBoolean(index_isOfflineTask);
        } else {
            model.selectable = false;
        }
        // The model's extra field receives the `offlineCookie` column.
        model.extra = cursor.getStringOrDefault("offlineCookie");
    }

    @Override
    public final boolean exists(DownloadTask2 model, DatabaseWrapper wrapper) {
        // A recordId of 0 or less returns false without any query; only a positive key triggers a
        // count of matching rows.
        return model.recordId > 0L && SQLite.selectCountOf().from(DownloadTask2.class).where(this.getPrimaryConditionClause(model)).hasData(wrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(DownloadTask2 model) {
        // The key condition is id equals recordId, the same condition used by exists.
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(id.eq(model.recordId));
        return clause;
    }

    @Override
    public final String getCreationQuery() {
        // AUTOINCREMENT on `id` lets inserts without a key receive one, and IF NOT EXISTS keeps a
        // second run from failing.
        return "CREATE TABLE IF NOT EXISTS `ThunderDownloadTask`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `taskId` INTEGER, `url` TEXT, `torrentPath` TEXT, `savePath` TEXT, `name` TEXT, `status` INTEGER, `fileIndex` INTEGER, `fileSize` INTEGER, `downSize` INTEGER, `progress` INTEGER, `downloadEngine` INTEGER, `isCoerceComplete` INTEGER, `conpletedTime` TEXT, `isOfflineTask` INTEGER, `offlineCookie` TEXT)";
    }

    @Override
    public final DownloadTask2 newInstance() {
        return new DownloadTask2();
    }

    @Override
    public final Property getProperty(String s) {
        // Quoting first lets callers pass names with or without backticks. The completedTime
        // constant is reached only through "conpletedTime", and any name not listed throws
        // IllegalArgumentException.
        String columnName = QueryBuilder.quoteIfNeeded(s);
        switch (columnName) {
            case "`id`":
                return id;
            case "`taskId`":
                return taskId;
            case "`url`":
                return url;
            case "`torrentPath`":
                return torrentPath;
            case "`savePath`":
                return savePath;
            case "`name`":
                return name;
            case "`status`":
                return status;
            case "`fileIndex`":
                return fileIndex;
            case "`fileSize`":
                return fileSize;
            case "`downSize`":
                return downSize;
            case "`progress`":
                return progress;
            case "`downloadEngine`":
                return downloadEngine;
            case "`isCoerceComplete`":
                return isCoerceComplete;
            case "`conpletedTime`":
                return completedTime;
            case "`isOfflineTask`":
                return isOfflineTask;
            case "`offlineCookie`":
                return offlineCookie;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `ThunderDownloadTask` WHERE `id`=?";
    }

    @Override
    public final String getInsertStatementQuery() {
        // Fifteen columns without `id`, bound by bindToInsertStatement with start 0.
        return "INSERT INTO `ThunderDownloadTask`(`taskId`,`url`,`torrentPath`,`savePath`,`name`,`status`,`fileIndex`,`fileSize`,`downSize`,`progress`,`downloadEngine`,`isCoerceComplete`,`conpletedTime`,`isOfflineTask`,`offlineCookie`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `ThunderDownloadTask` SET `id`=?,`taskId`=?,`url`=?,`torrentPath`=?,`savePath`=?,`name`=?,`status`=?,`fileIndex`=?,`fileSize`=?,`downSize`=?,`progress`=?,`downloadEngine`=?,`isCoerceComplete`=?,`conpletedTime`=?,`isOfflineTask`=?,`offlineCookie`=? WHERE `id`=?";
    }

    @Override
    public final ModelSaver<DownloadTask2> createSingleModelSaver() {
        // Saves use the auto-increment saver, which relies on the recordId accessors above.
        return new AutoIncrementModelSaver<>();
    }
}
