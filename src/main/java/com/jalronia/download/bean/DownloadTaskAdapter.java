/*
 * Maps DownloadTask objects to and from the SQLite table DownloadTask through DBFlow's
 * ModelAdapter contract. Static Property objects name each column for query building, and
 * allProperties lists them in table order. Writes use SQL strings with ? placeholders, and the
 * bind methods fill those positions in the same column order. A column added or moved therefore
 * has to change the creation query, every query string, every binder and loadFromCursor together.
 * Reads come back through loadFromCursor, which fills a model made by newInstance, while id is an
 * autoincrement key that SQLite assigns and updateAutoIncrement writes back.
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

public final class DownloadTaskAdapter extends ModelAdapter<DownloadTask> {

    public final static Property<Long> id = new Property<>(DownloadTask.class, "id");

    public final static Property<Long> taskId = new Property<>(DownloadTask.class, "taskId");

    public final static Property<String> url = new Property<>(DownloadTask.class, "url");

    public final static Property<String> torrentPath = new Property<>(DownloadTask.class, "torrentPath");

    public final static Property<String> savePath = new Property<>(DownloadTask.class, "savePath");

    public final static Property<String> name = new Property<>(DownloadTask.class, "name");

    public final static Property<Integer> status = new Property<>(DownloadTask.class, "status");

    public final static Property<Integer> fileIndex = new Property<>(DownloadTask.class, "fileIndex");

    public final static Property<Long> fileSize = new Property<>(DownloadTask.class, "fileSize");

    public final static Property<Long> downSize = new Property<>(DownloadTask.class, "downSize");

    public final static Property<Long> progress = new Property<>(DownloadTask.class, "progress");

    public final static Property<Integer> downloadEngine = new Property<>(DownloadTask.class, "downloadEngine");

    /**
     * The field is called coerceComplete but the column it names is isCoerceComplete; queries use
     * the column name carried by the Property.
     */
    public final static Property<Boolean> coerceComplete = new Property<>(DownloadTask.class, "isCoerceComplete");

    /**
     * The column is spelled conpletedTime here, in the CREATE statement, in every query string, in
     * getProperty and in loadFromCursor; changing the spelling in only one of these would break
     * reads or writes against existing tables.
     */
    public final static Property<String> completedTime = new Property<>(DownloadTask.class, "conpletedTime");

    public final static Property<String> folderName = new Property<>(DownloadTask.class, "folderName");

    public final static Property<Boolean> folderComplete = new Property<>(DownloadTask.class, "isFolderComplete");

    public final static Property<Long> torrentFileCount = new Property<>(DownloadTask.class, "torrentFileCount");

    public final static Property<Long> addTaskTime = new Property<>(DownloadTask.class, "addTaskTime");

    public final static Property<String> header = new Property<>(DownloadTask.class, "header");

    /**
     * Order matches the CREATE TABLE column order and the compiled insert; getAllColumnProperties
     * hands out this same array, not a copy.
     */
    public final static IProperty[] allProperties = new IProperty[] {id, taskId, url, torrentPath, savePath, name, status, fileIndex, fileSize, downSize, progress, downloadEngine, coerceComplete, completedTime, folderName, folderComplete, torrentFileCount, addTaskTime, header};

    public DownloadTaskAdapter(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<DownloadTask> getModelClass() {
        return DownloadTask.class;
    }

    @Override
    public final String getTableName() {
        return "`DownloadTask`";
    }

    /**
     * Quoting first lets both a bare and a backtick-quoted name match, e.g. status becomes
     * `status` and returns the status Property. Any name outside the 19 columns throws
     * IllegalArgumentException instead of returning null.
     */
    @Override
    public final Property getProperty(String columnName) {
        columnName = QueryBuilder.quoteIfNeeded(columnName);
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
                return coerceComplete;
            case "`conpletedTime`":
                return completedTime;
            case "`folderName`":
                return folderName;
            case "`isFolderComplete`":
                return folderComplete;
            case "`torrentFileCount`":
                return torrentFileCount;
            case "`addTaskTime`":
                return addTaskTime;
            case "`header`":
                return header;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    @Override
    public final String getAutoIncrementingColumnName() {
        // Returned unquoted; it names the column declared INTEGER PRIMARY KEY AUTOINCREMENT in the
        // creation query.
        return "id";
    }

    @Override
    public final String getCreationQuery() {
        // IF NOT EXISTS makes this a no-op when the table is already there, so it never alters the
        // columns of an existing table. Booleans are stored as INTEGER 1 or 0.
        return "CREATE TABLE IF NOT EXISTS `DownloadTask`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `taskId` INTEGER, `url` TEXT, `torrentPath` TEXT, `savePath` TEXT, `name` TEXT, `status` INTEGER, `fileIndex` INTEGER, `fileSize` INTEGER, `downSize` INTEGER, `progress` INTEGER, `downloadEngine` INTEGER, `isCoerceComplete` INTEGER, `conpletedTime` TEXT, `folderName` TEXT, `isFolderComplete` INTEGER, `torrentFileCount` INTEGER, `addTaskTime` INTEGER, `header` TEXT)";
    }

    /**
     * Fills the 18 non-id columns at positions start+1 to start+18. With start 0 this matches the
     * 18 placeholders of getInsertStatementQuery. bindToStatement binds id at 1 and passes start
     * 1, so taskId lands at 2 and header at 19, matching getCompiledStatementQuery.
     */
    @Override
    public final void bindToInsertStatement(DatabaseStatement sqLiteStatement, DownloadTask model, int start) {
        sqLiteStatement.bindLong(start + 1, model.getTaskId());
        sqLiteStatement.bindStringOrNull(start + 2, model.getUrl());
        sqLiteStatement.bindStringOrNull(start + 3, model.getTorrentPath());
        sqLiteStatement.bindStringOrNull(start + 4, model.getSavePath());
        sqLiteStatement.bindStringOrNull(start + 5, model.getName());
        // int columns are widened to long because the statement only binds longs for integers.
        sqLiteStatement.bindLong(start + 6, (long) model.getStatus());
        sqLiteStatement.bindLong(start + 7, (long) model.getFileIndex());
        sqLiteStatement.bindLong(start + 8, model.getFileSize());
        sqLiteStatement.bindLong(start + 9, model.getDownSize());
        sqLiteStatement.bindLong(start + 10, model.getProgress());
        sqLiteStatement.bindLong(start + 11, (long) model.getDownloadEngine());
        // Booleans become 1 or 0; loadFromCursor turns them back with getBoolean.
        sqLiteStatement.bindLong(start + 12, model.isCoerceComplete() ? 1L : 0L);
        sqLiteStatement.bindStringOrNull(start + 13, model.getCompletedTime());
        sqLiteStatement.bindStringOrNull(start + 14, model.getFolderName());
        sqLiteStatement.bindLong(start + 15, model.isFolderComplete() ? 1L : 0L);
        sqLiteStatement.bindLong(start + 16, model.getTorrentFileCount());
        sqLiteStatement.bindLong(start + 17, model.getAddTaskTime());
        sqLiteStatement.bindStringOrNull(start + 18, model.getHeader());
    }

    /**
     * Keys are backtick-quoted column names. id is left out so SQLite assigns it on insert;
     * bindToContentValues puts id first and then reuses this method for the other columns.
     */
    @Override
    public final void bindToInsertValues(ContentValues contentValues, DownloadTask model) {
        contentValues.put("`taskId`", model.getTaskId());
        contentValues.put("`url`", model.getUrl());
        contentValues.put("`torrentPath`", model.getTorrentPath());
        contentValues.put("`savePath`", model.getSavePath());
        contentValues.put("`name`", model.getName());
        contentValues.put("`status`", model.getStatus());
        contentValues.put("`fileIndex`", model.getFileIndex());
        contentValues.put("`fileSize`", model.getFileSize());
        contentValues.put("`downSize`", model.getDownSize());
        contentValues.put("`progress`", model.getProgress());
        contentValues.put("`downloadEngine`", model.getDownloadEngine());
        contentValues.put("`isCoerceComplete`", model.isCoerceComplete() ? 1 : 0);
        contentValues.put("`conpletedTime`", model.getCompletedTime());
        contentValues.put("`folderName`", model.getFolderName());
        contentValues.put("`isFolderComplete`", model.isFolderComplete() ? 1 : 0);
        contentValues.put("`torrentFileCount`", model.getTorrentFileCount());
        contentValues.put("`addTaskTime`", model.getAddTaskTime());
        contentValues.put("`header`", model.getHeader());
    }

    @Override
    public final void bindToContentValues(ContentValues contentValues, DownloadTask model) {
        contentValues.put("`id`", model.getId());
        bindToInsertValues(contentValues, model);
    }

    @Override
    public final void bindToStatement(DatabaseStatement sqLiteStatement, DownloadTask model) {
        sqLiteStatement.bindLong(1, model.getId());
        bindToInsertStatement(sqLiteStatement, model, 1);
    }

    /**
     * Positions are fixed here, not offset: 1 to 19 are the SET list in column order, including id
     * itself, and 20 is the WHERE id. Binding the same id in both places keeps the row's key
     * unchanged, and these positions must track getUpdateStatementQuery directly.
     */
    @Override
    public final void bindToUpdateStatement(DatabaseStatement sqLiteStatement, DownloadTask model) {
        sqLiteStatement.bindLong(1, model.getId());
        sqLiteStatement.bindLong(2, model.getTaskId());
        sqLiteStatement.bindStringOrNull(3, model.getUrl());
        sqLiteStatement.bindStringOrNull(4, model.getTorrentPath());
        sqLiteStatement.bindStringOrNull(5, model.getSavePath());
        sqLiteStatement.bindStringOrNull(6, model.getName());
        sqLiteStatement.bindLong(7, (long) model.getStatus());
        sqLiteStatement.bindLong(8, (long) model.getFileIndex());
        sqLiteStatement.bindLong(9, model.getFileSize());
        sqLiteStatement.bindLong(10, model.getDownSize());
        sqLiteStatement.bindLong(11, model.getProgress());
        sqLiteStatement.bindLong(12, (long) model.getDownloadEngine());
        sqLiteStatement.bindLong(13, model.isCoerceComplete() ? 1L : 0L);
        sqLiteStatement.bindStringOrNull(14, model.getCompletedTime());
        sqLiteStatement.bindStringOrNull(15, model.getFolderName());
        sqLiteStatement.bindLong(16, model.isFolderComplete() ? 1L : 0L);
        sqLiteStatement.bindLong(17, model.getTorrentFileCount());
        sqLiteStatement.bindLong(18, model.getAddTaskTime());
        sqLiteStatement.bindStringOrNull(19, model.getHeader());
        sqLiteStatement.bindLong(20, model.getId());
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement sqLiteStatement, DownloadTask model) {
        // The only placeholder is the WHERE id of getDeleteStatementQuery.
        sqLiteStatement.bindLong(1, model.getId());
    }

    @Override
    public final String getCompiledStatementQuery() {
        // Unlike getInsertStatementQuery this lists id explicitly, giving 19 placeholders that
        // bindToStatement fills.
        return "INSERT INTO `DownloadTask`(`id`,`taskId`,`url`,`torrentPath`,`savePath`,`name`,`status`,`fileIndex`,`fileSize`,`downSize`,`progress`,`downloadEngine`,`isCoerceComplete`,`conpletedTime`,`folderName`,`isFolderComplete`,`torrentFileCount`,`addTaskTime`,`header`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `DownloadTask` SET `id`=?,`taskId`=?,`url`=?,`torrentPath`=?,`savePath`=?,`name`=?,`status`=?,`fileIndex`=?,`fileSize`=?,`downSize`=?,`progress`=?,`downloadEngine`=?,`isCoerceComplete`=?,`conpletedTime`=?,`folderName`=?,`isFolderComplete`=?,`torrentFileCount`=?,`addTaskTime`=?,`header`=? WHERE `id`=?";
    }

    @Override
    public final String getInsertStatementQuery() {
        return "INSERT INTO `DownloadTask`(`taskId`,`url`,`torrentPath`,`savePath`,`name`,`status`,`fileIndex`,`fileSize`,`downSize`,`progress`,`downloadEngine`,`isCoerceComplete`,`conpletedTime`,`folderName`,`isFolderComplete`,`torrentFileCount`,`addTaskTime`,`header`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `DownloadTask` WHERE `id`=?";
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, DownloadTask model) {
        // Columns are read by name, so their order in the cursor does not matter. The OrDefault
        // getters fall back to the cursor's default when a column is missing or null.
        model.setId(cursor.getLongOrDefault("id"));
        model.setTaskId(cursor.getLongOrDefault("taskId"));
        model.setUrl(cursor.getStringOrDefault("url"));
        model.setTorrentPath(cursor.getStringOrDefault("torrentPath"));
        model.setSavePath(cursor.getStringOrDefault("savePath"));
        model.setName(cursor.getStringOrDefault("name"));
        model.setStatus(cursor.getIntOrDefault("status"));
        model.setFileIndex(cursor.getIntOrDefault("fileIndex"));
        model.setFileSize(cursor.getLongOrDefault("fileSize"));
        model.setDownSize(cursor.getLongOrDefault("downSize"));
        model.setProgress(cursor.getLongOrDefault("progress"));
        model.setDownloadEngine(cursor.getIntOrDefault("downloadEngine"));
        // Booleans are handled explicitly: a column that is absent (index -1) or NULL sets the
        // flag to false instead of calling getBoolean.
        int index_coerceComplete = cursor.getColumnIndex("isCoerceComplete");
        if (index_coerceComplete != -1 && !cursor.isNull(index_coerceComplete)) {
            model.setCoerceComplete(cursor.getBoolean(index_coerceComplete));
        } else {
            model.setCoerceComplete(false);
        }
        model.setCompletedTime(cursor.getStringOrDefault("conpletedTime"));
        model.setFolderName(cursor.getStringOrDefault("folderName"));
        int index_folderComplete = cursor.getColumnIndex("isFolderComplete");
        if (index_folderComplete != -1 && !cursor.isNull(index_folderComplete)) {
            model.setFolderComplete(cursor.getBoolean(index_folderComplete));
        } else {
            model.setFolderComplete(false);
        }
        model.setTorrentFileCount(cursor.getLongOrDefault("torrentFileCount"));
        model.setAddTaskTime(cursor.getLongOrDefault("addTaskTime"));
        model.setHeader(cursor.getStringOrDefault("header"));
    }

    @Override
    public final boolean exists(DownloadTask model, DatabaseWrapper wrapper) {
        // An id of 0 or below is treated as never inserted, so the count query is skipped and
        // false is returned. Otherwise it counts rows matching the primary clause and reports
        // whether any exist.
        return model.getId() > 0 && SQLite.selectCountOf()
                .from(DownloadTask.class).where(getPrimaryConditionClause(model))
                .hasData(wrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(DownloadTask model) {
        // The key is id alone, so exists matches on exactly one row or none.
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(id.eq(model.getId()));
        return clause;
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return allProperties;
    }

    @Override
    public final void updateAutoIncrement(DownloadTask model, Number id) {
        // Receives the row id SQLite assigned on insert; longValue converts whatever Number type
        // arrives into the long id field.
        model.setId(id.longValue());
    }

    @Override
    public final Number getAutoIncrementingId(DownloadTask model) {
        return model.getId();
    }

    @Override
    public final ModelSaver<DownloadTask> createSingleModelSaver() {
        // The autoincrement saver works with getAutoIncrementingColumnName and updateAutoIncrement
        // so that the key SQLite generates ends up in the model.
        return new AutoIncrementModelSaver<>();
    }

    @Override
    public final DownloadTask newInstance() {
        // Creates an empty model for loadFromCursor to fill.
        return new DownloadTask();
    }

}
