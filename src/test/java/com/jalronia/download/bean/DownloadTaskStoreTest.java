/*
 * Stores download task rows in the database the way the app does: two rows for the files of one
 * magnet, then grouped by url, read back, updated, and deleted. DBFlow is opened on the same
 * directory the app uses before any query runs. The test ends with an empty table, and its final
 * check assumes nothing else wrote to the table.
 */
package com.jalronia.download.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalronia.download.util.DatabaseContext;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.NameAlias;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskStoreTest {
    /**
     * Both rows share this url, so grouping by url folds them into one entry.
     */
    private static final String URL = "magnet:?xt=urn:btih:c12fe1c06bba254a9dc9f519b335aa7c1367a88a";

    @Test
    public void taskRowIsInsertedReadUpdatedAndDeleted() {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getFilesDir(), "database");
        // as api.DownloadDatabase.initDatabase opens it
        FlowManager.init(new DatabaseContext(context, dir, false));

        // as api.TaskCreator adds the files of a torrent
        for (int index = 0; index < 2; index++) {
            // Two rows with file indexes 0 and 1 and a torrentFileCount of 2; status 666 just
            // needs to differ from 2 so the rows count as unfinished below.
            SQLite.insert(DownloadTask.class)
                    .columns(DownloadTaskAdapter.url, DownloadTaskAdapter.name, DownloadTaskAdapter.status,
                            DownloadTaskAdapter.fileIndex, DownloadTaskAdapter.torrentFileCount)
                    .values(URL, "file" + index + ".mp4", 666, index, 2)
                    .executeInsert();
        }
        assertTrue(new File(dir, "DownloadDatabase.db").exists());

        // Grouping the two unfinished rows by url yields a single row, which reports itself as a
        // folder.
        List<DownloadTask> folders = SQLite.select().from(DownloadTask.class)
                .where(DownloadTaskAdapter.status.isNot(2)).groupBy(NameAlias.of("url")).queryList();
        assertEquals(1, folders.size());
        assertTrue(folders.get(0).isFolder());

        DownloadTask task = SQLite.select().from(DownloadTask.class)
                .where(DownloadTaskAdapter.url.is(URL), DownloadTaskAdapter.fileIndex.is(1)).queryList().get(0);
        assertEquals("file1.mp4", task.getName());
        // After status 2 and save, exactly this row matches a status of 2, and the flag set here
        // reads back true.
        task.setStatus(2);
        task.setCoerceComplete(true);
        assertTrue(task.save());

        List<DownloadTask> complete = SQLite.select().from(DownloadTask.class)
                .where(DownloadTaskAdapter.status.is(2)).queryList();
        assertEquals(1, complete.size());
        assertEquals(task.getId(), complete.get(0).getId());
        assertTrue(complete.get(0).isCoerceComplete());

        assertTrue(task.delete());
        // task.delete removed row 1; this also removes row 0, leaving the table empty.
        SQLite.delete().from(DownloadTask.class).where(DownloadTaskAdapter.url.is(URL)).execute();
        assertTrue(SQLite.select().from(DownloadTask.class).queryList().isEmpty());
    }
}
