/*
 * Maps TorrentDownloadTask objects to rows of the SQLite table `ThunderDownloadTask2` through
 * DBFlow's ModelAdapter contract, converting fields to columns for writes and columns to fields
 * for reads. Writes go either through ContentValues or through prepared statements, and each bind
 * method's placeholder order must match the SQL string returned by its paired query getter. The
 * primary key is the auto-incremented `id` column, held in the model's recordId field; plain
 * inserts leave it out, and updateAutoIncrement stores the generated value back. Some fields go to
 * columns with other names: selectable to `isOfflineTask`, extra to `offlineCookie`, completedTime
 * to `conpletedTime`.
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
 * Declares no instance fields of its own; the static Property constants are shared by every
 * instance and serve both query building, as in id.eq(...), and the name lookup in getProperty.
 */
public final class DownloadTask2Adapter extends ModelAdapter<TorrentDownloadTask> {
    /**
     * Primary-key column; its value lives in the model's recordId field, not in a field named id.
     */
    public static final Property<Long> id = new Property<Long>(TorrentDownloadTask.class, "id");
    public static final Property<Long> taskId = new Property<Long>(TorrentDownloadTask.class, "taskId");
    public static final Property<String> url = new Property<String>(TorrentDownloadTask.class, "url");
    public static final Property<String> torrentPath = new Property<String>(TorrentDownloadTask.class, "torrentPath");
    public static final Property<String> savePath = new Property<String>(TorrentDownloadTask.class, "savePath");
    public static final Property<String> name = new Property<String>(TorrentDownloadTask.class, "name");
    public static final Property<Integer> status = new Property<Integer>(TorrentDownloadTask.class, "status");
    public static final Property<Integer> fileIndex = new Property<Integer>(TorrentDownloadTask.class, "fileIndex");
    public static final Property<Long> fileSize = new Property<Long>(TorrentDownloadTask.class, "fileSize");
    public static final Property<Long> downSize = new Property<Long>(TorrentDownloadTask.class, "downSize");
    public static final Property<Long> progress = new Property<Long>(TorrentDownloadTask.class, "progress");
    public static final Property<Integer> downloadEngine = new Property<Integer>(TorrentDownloadTask.class, "downloadEngine");
    /**
     * Booleans are stored as INTEGER 1 or 0. The model fields behind isCoerceComplete and
     * isOfflineTask are isCoerceComplete and selectable.
     */
    public static final Property<Boolean> isCoerceComplete = new Property<Boolean>(TorrentDownloadTask.class, "isCoerceComplete");
    /**
     * The constant is called completedTime but points at the column spelled `conpletedTime`, the
     * same spelling used by every SQL string, ContentValues key and cursor read here, so all of
     * them must change together.
     */
    public static final Property<String> completedTime = new Property<String>(TorrentDownloadTask.class, "conpletedTime");
    public static final Property<Boolean> isOfflineTask = new Property<Boolean>(TorrentDownloadTask.class, "isOfflineTask");
    /**
     * Filled from the model's extra field, not from a field named offlineCookie.
     */
    public static final Property<String> offlineCookie = new Property<String>(TorrentDownloadTask.class, "offlineCookie");
    /**
     * The order is id followed by the fifteen insert columns, the same order as the column list in
     * getCompiledStatementQuery and getCreationQuery.
     */
    public static final IProperty[] allColumnProperties = new IProperty[]{
            id, taskId, url, torrentPath, savePath, name, status, fileIndex, fileSize, downSize, progress, downloadEngine, isCoerceComplete, completedTime, isOfflineTask, offlineCookie
    };

    public DownloadTask2Adapter(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<TorrentDownloadTask> getModelClass() {
        return TorrentDownloadTask.class;
    }

    @Override
    public final String getTableName() {
        // The name is returned already backtick-quoted, and every SQL string below hard-codes the
        // same name, so a rename has to touch all of them.
        return "`ThunderDownloadTask2`";
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return allColumnProperties;
    }

    @Override
    public final void bindToInsertValues(ContentValues contentValues, TorrentDownloadTask model) {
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

        // The selectable field is stored under the `isOfflineTask` column.
        contentValues.put("`isOfflineTask`", model.selectable ? 1 : 0);

        contentValues.put("`offlineCookie`", model.extra);

    }

    @Override
    public final void bindToStatement(DatabaseStatement databaseStatement, TorrentDownloadTask model) {
        // Binds recordId at index 1 and then calls bindToInsertStatement with start 1, which moves
        // the other fifteen values to indexes 2 through 16, filling all sixteen placeholders of
        // getCompiledStatementQuery.
        databaseStatement.bindLong(1, model.recordId);
        this.bindToInsertStatement(databaseStatement, model, 1);
    }

    @Override
    public final void bindToContentValues(ContentValues contentValues, TorrentDownloadTask model) {
        // Writes the key first, then the fifteen other columns, for callers that need the whole
        // row including `id`.
        contentValues.put("`id`", model.recordId);
        this.bindToInsertValues(contentValues, model);
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement databaseStatement, TorrentDownloadTask model, int start) {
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
    public final void bindToUpdateStatement(DatabaseStatement databaseStatement, TorrentDownloadTask model) {
        // The update statement has seventeen placeholders: the sixteen SET values in column order,
        // then the WHERE key. recordId is bound at 1 and again at 17, so the row is matched by its
        // current key and keeps it.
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
    public final void bindToDeleteStatement(DatabaseStatement databaseStatement, TorrentDownloadTask model) {
        // Fills the single placeholder of getDeleteStatementQuery, so exactly the row whose id
        // equals recordId is deleted.
        databaseStatement.bindLong(1, model.recordId);
    }

    @Override
    public final void updateAutoIncrement(TorrentDownloadTask model, Number id) {
        // The generated key arrives as a Number; longValue() turns whatever boxed type the caller
        // passes into the long stored in recordId.
        model.recordId = id.longValue();
    }

    @Override
    public final Number getAutoIncrementingId(TorrentDownloadTask model) {
        // Reads the same field that updateAutoIncrement writes.
        return model.recordId;
    }

    @Override
    public final String getAutoIncrementingColumnName() {
        return "id";
    }

    @Override
    public final String getCompiledStatementQuery() {
        // Unlike getInsertStatementQuery, this lists `id` explicitly, and is filled by
        // bindToStatement.
        return "INSERT INTO `ThunderDownloadTask2`(`id`,`taskId`,`url`,`torrentPath`,`savePath`,`name`,`status`,`fileIndex`,`fileSize`,`downSize`,`progress`,`downloadEngine`,`isCoerceComplete`,`conpletedTime`,`isOfflineTask`,`offlineCookie`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, TorrentDownloadTask model) {
        // FlowCursor's getXOrDefault methods return 0 or null when the column is absent from the
        // cursor or holds NULL, so a partial projection still loads without throwing.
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
        // The two booleans are read by hand under the same rule: a missing column (index -1) or a
        // NULL value gives false.
        int index_isCoerceComplete = cursor.getColumnIndex("isCoerceComplete");
        if (index_isCoerceComplete != -1 && !cursor.isNull(index_isCoerceComplete)) {
            model.isCoerceComplete = cursor.getBoolean(index_isCoerceComplete);
        } else {
            model.isCoerceComplete = false;
        }
        // Read from the `conpletedTime` column, matching how it is written.
        model.completedTime = cursor.getStringOrDefault("conpletedTime");
        int index_isOfflineTask = cursor.getColumnIndex("isOfflineTask");
        if (index_isOfflineTask != -1 && !cursor.isNull(index_isOfflineTask)) {
            model.selectable = cursor.getBoolean(index_isOfflineTask);
        } else {
            model.selectable = false;
        }
        // The `offlineCookie` column fills the model's extra field.
        model.extra = cursor.getStringOrDefault("offlineCookie");
    }

    @Override
    public final boolean exists(TorrentDownloadTask model, DatabaseWrapper wrapper) {
        // When recordId is 0 or negative this returns false without touching the database, so an
        // unsaved model counts as new; otherwise it runs a count of rows whose id equals recordId.
        return model.recordId > 0L && SQLite.selectCountOf().from(TorrentDownloadTask.class).where(this.getPrimaryConditionClause(model)).hasData(wrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(TorrentDownloadTask model) {
        // Matches on the key alone; exists uses this clause to find the row.
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(id.eq(model.recordId));
        return clause;
    }

    @Override
    public final String getCreationQuery() {
        // IF NOT EXISTS makes repeated calls harmless. `id` is the AUTOINCREMENT primary key, both
        // booleans are INTEGER columns and the time is TEXT.
        return "CREATE TABLE IF NOT EXISTS `ThunderDownloadTask2`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `taskId` INTEGER, `url` TEXT, `torrentPath` TEXT, `savePath` TEXT, `name` TEXT, `status` INTEGER, `fileIndex` INTEGER, `fileSize` INTEGER, `downSize` INTEGER, `progress` INTEGER, `downloadEngine` INTEGER, `isCoerceComplete` INTEGER, `conpletedTime` TEXT, `isOfflineTask` INTEGER, `offlineCookie` TEXT)";
    }

    @Override
    public final TorrentDownloadTask newInstance() {
        return new TorrentDownloadTask();
    }

    @Override
    public final Property getProperty(String s) {
        // quoteIfNeeded adds backticks to a bare name, so "status" and "`status`" both resolve.
        // Matching is by column name, so the completedTime constant is found only under
        // "conpletedTime", and any other unknown string throws IllegalArgumentException.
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
        return "DELETE FROM `ThunderDownloadTask2` WHERE `id`=?";
    }

    @Override
    public final String getInsertStatementQuery() {
        // Leaves out `id`; its fifteen placeholders are filled by bindToInsertStatement with start
        // 0.
        return "INSERT INTO `ThunderDownloadTask2`(`taskId`,`url`,`torrentPath`,`savePath`,`name`,`status`,`fileIndex`,`fileSize`,`downSize`,`progress`,`downloadEngine`,`isCoerceComplete`,`conpletedTime`,`isOfflineTask`,`offlineCookie`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `ThunderDownloadTask2` SET `id`=?,`taskId`=?,`url`=?,`torrentPath`=?,`savePath`=?,`name`=?,`status`=?,`fileIndex`=?,`fileSize`=?,`downSize`=?,`progress`=?,`downloadEngine`=?,`isCoerceComplete`=?,`conpletedTime`=?,`isOfflineTask`=?,`offlineCookie`=? WHERE `id`=?";
    }

    @Override
    public final ModelSaver<TorrentDownloadTask> createSingleModelSaver() {
        // Each save goes through an AutoIncrementModelSaver, which works with
        // getAutoIncrementingId and updateAutoIncrement above.
        return new AutoIncrementModelSaver<>();
    }
}
