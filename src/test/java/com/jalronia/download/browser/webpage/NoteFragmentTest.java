/*
 * Drives the notes tab of the launched app against BackendServer and checks the results both on
 * screen and on the server through OfflineFileApi. Each test grants storage, builds a unique id
 * from System.nanoTime in base 36 so that names left on the server by earlier runs cannot match,
 * logs a user in and launches the app through RunApp. Some tests seed folders or files through
 * OfflineFileApi before launch and wait on a one-slot array that the callback helper fills.
 * serverFiles lists the root folder "0" through the same API, so assertions read what the server
 * holds rather than what the view shows.
 */
package com.jalronia.download.browser.webpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import com.jalronia.download.R;
import com.jalronia.download.RunApp;
import com.jalronia.download.Screen;
import com.jalronia.download.api.OfflineFileApi;
import com.jalronia.download.api.UserSession;
import com.jalronia.download.bean.CloudFileItem;
import com.jalronia.download.bean.DownloadTask2Adapter;
import com.jalronia.download.bean.TorrentDownloadTask;
import com.jalronia.download.config.AppConfig;
import com.jalronia.download.event.EntityHolder;
import com.jalronia.download.ui.v1.activity.AddFolderActivity;
import com.jalronia.download.ui.v1.activity.AddNoteActivity;
import com.jalronia.download.ui.v1.activity.ShowNoteActivity;
import com.jalronia.download.ui.v1.activity.TorrentInfoActivity;
import com.one.zxinglibrary.android.CaptureActivity;
import com.one.zxinglibrary.encode.QrCodeEncoder;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cloud notes of tab 0 against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NoteFragmentTest {

    @Test
    public void createdFolderAndNoteAreListedFromTheServer() throws Exception {
        // The agreement flags and storage permissions are set before RunApp.launch, so they are
        // already in place when the app starts.
        grantStorage();
        // Base 36 keeps the id short. For example, 1234567890 becomes "kf12oi", which gives names
        // such as "folder-kf12oi".
        String id = Long.toString(System.nanoTime(), 36);
        // Folders are for members: the test's own call makes this user VIP on the server.
        BackendServer.start().setVip(Screen.login("notes-" + id, "").getUid(), 1, 30);
        // A second login, made after setVip, so the session the app starts with is taken once the
        // server has the VIP flag; the first login was only needed for the uid.
        Screen.login("notes-" + id, "");
        Activity main = RunApp.launch("");
        Screen.click(main, "笔记");

        // The add button offers a folder entry and a note entry, and each one starts its own
        // activity from main.
        main.findViewById(R.id.btn_note_add).performClick();
        main.findViewById(R.id.llayout_folder).performClick();
        AddFolderActivity addFolder = Screen.next(main, AddFolderActivity.class);
        ((EditText) addFolder.findViewById(R.id.et_name)).setText("folder-" + id);
        addFolder.findViewById(R.id.save).performClick();
        // Waiting for AddFolderActivity to finish ensures the folder save is done before the note
        // flow starts on main.
        Screen.waitFor(addFolder::isFinishing);

        main.findViewById(R.id.btn_note_add).performClick();
        main.findViewById(R.id.llayout_note).performClick();
        AddNoteActivity addNote = Screen.next(main, AddNoteActivity.class);
        ((EditText) addNote.findViewById(R.id.link)).setText("http://127.0.0.1/files/note-" + id + ".txt");
        addNote.findViewById(R.id.save).performClick();
        Screen.waitFor(addNote::isFinishing);

        // The tab is clicked again before looking, so the list shown is the one reached after both
        // additions.
        Screen.click(main, "笔记");
        // One wait on the note covers the reload, and the folder is then asserted at once.
        Screen.waitFor(() -> Screen.find(main.getWindow().getDecorView(), "note-" + id + ".txt") != null);
        assertNotNull(Screen.find(main.getWindow().getDecorView(), "folder-" + id));
    }

    @Test
    public void backFromASubfolderTitlesTheParentFolder() throws Exception {
        grantStorage();
        String id = Long.toString(System.nanoTime(), 36);
        BackendServer.start().setVip(Screen.login("notes-" + id, "").getUid(), 1, 30);
        Screen.login("notes-" + id, "");
        // This one-slot holder is filled by the callback on success. It is reset to null before
        // the second call, or the second wait would pass on the first result.
        Object[] created = new Object[1];
        OfflineFileApi.createFolder("0", "outer-" + id, callback(created));
        Screen.waitFor(() -> created[0] != null);
        // The user is new to this run, so the outer folder is the only item in the root and index
        // 0 gives its id for nesting.
        String outer = serverFiles().get(0).getId();
        created[0] = null;
        OfflineFileApi.createFolder(outer, "inner-" + id, callback(created));
        Screen.waitFor(() -> created[0] != null);
        // Any sticky EntityHolder left from earlier is dropped, so the wait below only passes on
        // one that is posted after this launch.
        EventBus.getDefault().removeStickyEvent(EntityHolder.class);
        Activity main = RunApp.launch("");
        // The app signs the user in again after its start, which lists the root folder anew.
        Screen.waitFor(() -> EventBus.getDefault().getStickyEvent(EntityHolder.class) != null);
        Screen.click(main, "笔记");
        Screen.waitFor(() -> Screen.find(main.getWindow().getDecorView(), "outer-" + id) != null);
        Screen.click(main, "outer-" + id);
        Screen.waitFor(() -> Screen.find(main.getWindow().getDecorView(), "inner-" + id) != null);
        Screen.click(main, "inner-" + id);
        // The title TextView inside container_title shows the name of the folder being viewed.
        TextView title = main.findViewById(R.id.container_title).findViewById(R.id.title);
        Screen.waitFor(() -> title.getText().toString().equals("inner-" + id));

        // Back returns to outer. Seeing inner listed in recycler_note again shows that the
        // parent's listing is on screen before the title is checked.
        main.findViewById(R.id.iv_back).performClick();
        Screen.waitFor(() -> Screen.find(main.findViewById(R.id.recycler_note), "inner-" + id) != null);
        assertEquals("outer-" + id, title.getText().toString());
    }

    @Test
    public void editingAndDeletingANoteChangeTheServer() throws Exception {
        grantStorage();
        String id = Long.toString(System.nanoTime(), 36);
        // There is no setVip call here, because this test only creates a file and no folder.
        Screen.login("notes-" + id, "");
        String[] created = new String[1];
        // This seeds one file in the root with a magnet link as its content. callback(created)
        // fills created[0] once the server answers.
        OfflineFileApi.createFile("0", "edit-" + id, "magnet:?xt=urn:btih:" + id, 1, callback(created));
        Screen.waitFor(() -> created[0] != null);
        Activity main = RunApp.launch("");
        Screen.click(main, "笔记");
        Screen.waitFor(() -> Screen.find(main.getWindow().getDecorView(), "edit-" + id) != null);

        Screen.click(main, "edit-" + id);
        // The menu entry for viewing and changing the file opens ShowNoteActivity.
        Screen.click(main, "查看文件（修改文件）");
        ShowNoteActivity show = Screen.next(main, ShowNoteActivity.class);
        ((EditText) show.findViewById(R.id.content_edit)).setText("a note of " + id);
        show.findViewById(R.id.save_note).performClick();
        // Polls the server until the only root file carries the saved text, for example "a note of
        // kf12oi".
        Screen.waitFor(() -> "a note of ".concat(id).equals(serverFiles().get(0).getContent()));

        // After saving, the item must be listed again before its menu can be opened for deleting.
        Screen.waitFor(() -> Screen.find(main.getWindow().getDecorView(), "edit-" + id) != null);
        Screen.click(main, "edit-" + id);
        // The delete entry of the item's menu is followed by the confirming button of the dialog.
        Screen.click(main, "删除文件");
        Screen.click(main, "删除");
        // The server is checked first and the view second, so the final size check runs after the
        // delete has reached both.
        Screen.waitFor(() -> serverFiles().isEmpty());
        Screen.waitFor(() -> Screen.find(main.getWindow().getDecorView(), "edit-" + id) == null);
        assertEquals(0, serverFiles().size());
    }

    @Test
    public void aLocalTorrentPickedInTheFileBrowserListsBothFiles() throws Exception {
        grantStorage();
        Activity main = RunApp.launch("");
        String name = "pair-" + Long.toString(System.nanoTime(), 36) + ".torrent";
        // Writes a bencoded torrent named pair, with two 3-byte files one.txt and two.txt, into
        // the download folder that the file browser lists. Its pieces field holds exactly 20
        // bytes, the length of one piece hash.
        Files.write(new File(AppConfig.downloadDir, name).toPath(), ("d4:infod5:filesld6:lengthi3e4:pathl7:one.txteed6:lengthi3e"
                + "4:pathl7:two.txteee4:name4:pair12:piece lengthi16384e6:pieces20:01234567890123456789ee").getBytes(StandardCharsets.US_ASCII));
        main.findViewById(R.id.iv_task_add).performClick();
        // The local file entry of the add menu opens the file browser, where the torrent is
        // clicked by its file name.
        Screen.click(main, "本地文件");
        Screen.click(main, name);
        TorrentInfoActivity info = Screen.next(main, TorrentInfoActivity.class);
        // The wait is on the second file, then the first is asserted, so both entries of the files
        // list must be shown.
        Screen.waitFor(() -> Screen.find(info.getWindow().getDecorView(), "two.txt") != null);
        assertNotNull(Screen.find(info.getWindow().getDecorView(), "one.txt"));
    }

    @Test
    public void aScannedQrCodeOfALinkAddsTheTask() throws Exception {
        grantStorage();
        // The camera permission is granted on top of storage for the scan entry.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        String name = "scan-" + System.nanoTime() + ".bin";
        // Publishes a one-file torrent on the server. The returned hash goes into the file URL
        // that the QR code will carry.
        String hash = BackendServer.start().publish(name, Collections.singletonMap(name, new byte[]{1, 2, 3}));
        String url = "http://parse.example/files/" + hash + "/0/" + name;
        Activity main = RunApp.launch("");
        main.findViewById(R.id.iv_task_add).performClick();
        Screen.click(main, "扫码");
        // The scan entry starts its activity asynchronously, so the test waits for the intent
        // before Screen.next takes it as CaptureActivity.
        Screen.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        CaptureActivity capture = Screen.next(main, CaptureActivity.class);
        // The user picks a picture of the code in the system's chooser.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Encodes the URL as a 400 by 400 QR bitmap and writes it to the cache file as a PNG
            // at quality 100.
            QrCodeEncoder.createQrCode(url, 400, 400, null).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the chooser intent that CaptureActivity started with RESULT_OK and the picture's
        // file URI, the way a pick in the system chooser would.
        shadowOf(capture).receiveResult(shadowOf(capture).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Polls the DBFlow table until a TorrentDownloadTask row with this URL exists, then checks
        // that the URL also landed in main's urlInput.
        Screen.waitFor(() -> !SQLite.select().from(TorrentDownloadTask.class).where(DownloadTask2Adapter.url.is(url)).queryList().isEmpty());
        assertEquals(url, ((EditText) main.findViewById(R.id.urlInput)).getText().toString());
    }

    /**
     * Accepts both agreements in AppConfig and grants read and write external storage on the
     * application shadow. Every test calls this before launching.
     */
    private static void grantStorage() {
        AppConfig.setLawAccepted(true);
        AppConfig.setPrivacyAccepted(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The root folder as the server holds it for the logged-in user. */
    private static List<CloudFileItem> serverFiles() {
        // Blocks the caller until the listing callback fills the slot. An InterruptedException
        // from waitFor is rethrown as AssertionError, so callers need not declare it.
        Object[] files = new Object[1];
        OfflineFileApi.getFileList("0", callback(files));
        try {
            Screen.waitFor(() -> files[0] != null);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // The cast is unchecked, because the slot holds whatever getFileList delivered to
        // onSuccess.
        return (List<CloudFileItem>) files[0];
    }

    /**
     * Returns a FileCallback that writes the success data into result[0] for the test to poll, and
     * throws AssertionError with the error text on failure. A success that delivers null leaves
     * the slot null, so the waiting side keeps polling until waitFor gives up.
     */
    private static <T> OfflineFileApi.FileCallback<T> callback(Object[] result) {
        return new OfflineFileApi.FileCallback<T>() {
            @Override
            public void onSuccess(T data) {
                result[0] = data;
            }

            @Override
            public void onFailure(String error) {
                throw new AssertionError(error);
            }
        };
    }
}
