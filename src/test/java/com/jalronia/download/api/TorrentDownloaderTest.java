package com.jalronia.download.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalronia.download.task.TorrentUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;
import java.util.TreeMap;

import bt.Bt;
import bt.bencoding.model.BEObject;
import bt.bencoding.types.BEInteger;
import bt.bencoding.types.BEMap;
import bt.bencoding.types.BEString;
import bt.data.file.FileSystemStorage;
import bt.metainfo.MetadataService;
import bt.metainfo.Torrent;
import bt.runtime.BtRuntime;
import bt.runtime.Config;

@RunWith(RobolectricTestRunner.class)
public class TorrentDownloaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private BtRuntime seed;

    @After
    public void stopSeed() {
        if (seed != null) {
            seed.shutdown();
        }
    }

    @Test
    public void magnetTaskFetchesTheTorrentFromALoopbackSeed() throws Exception {
        File seedDir = folder.newFolder("seed");
        byte[] content = new byte[100_000];
        new Random(7).nextBytes(content);
        Files.write(new File(seedDir, "movie.mp4").toPath(), content);
        ByteArrayOutputStream pieces = new ByteArrayOutputStream();
        for (int off = 0; off < content.length; off += 32768) {
            pieces.write(MessageDigest.getInstance("SHA-1").digest(Arrays.copyOfRange(content, off, Math.min(content.length, off + 32768))));
        }
        TreeMap<String, BEObject<?>> info = new TreeMap<>();
        info.put("length", new BEInteger(content.length));
        info.put("name", new BEString("movie.mp4"));
        info.put("piece length", new BEInteger(32768));
        info.put("pieces", new BEString(pieces.toByteArray()));
        ByteArrayOutputStream metainfo = new ByteArrayOutputStream();
        metainfo.write("d4:info".getBytes());
        new BEMap(info).writeTo(metainfo);
        metainfo.write('e');
        Torrent torrent = new MetadataService().fromByteArray(metainfo.toByteArray());
        StringBuilder hash = new StringBuilder();
        for (byte b : torrent.getTorrentId().getBytes()) {
            hash.append(String.format("%02x", b & 0xff));
        }
        Config config = new Config();
        config.setAcceptorAddress(InetAddress.getLoopbackAddress());
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            config.setAcceptorPort(socket.getLocalPort());
        }
        seed = BtRuntime.builder(config).disablePeerExchange().disableLocalServiceDiscovery().build();
        Bt.client(seed).storage(new FileSystemStorage(seedDir.toPath())).torrent(() -> torrent).build().startAsync();

        String magnet = "magnet:?xt=urn:btih:" + hash + "&dn=movie&x.pe=127.0.0.1:" + config.getAcceptorPort();
        String dir = folder.newFolder("torrents").getPath() + "/";
        String[] result = new String[1];
        TorrentDownloader.createTask(magnet, dir, hash + ".torrent", new TorrentDownloader.TaskCallback() {
            @Override
            public void onTaskSuccess(long taskId, String path) {
                result[0] = path;
            }

            @Override
            public void onTaskFailure(long taskId, int navErrorCode) {
                result[0] = "failed " + navErrorCode;
            }
        });
        // the poller runs on the main looper each second: keep its clock with the real one
        for (int i = 0; i < 60 && result[0] == null; i++) {
            Thread.sleep(250);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }

        assertEquals(dir + hash + ".torrent", result[0]);
        assertEquals(hash.toString(), TorrentUtils.getInfoHash(result[0]));
        assertEquals("movie.mp4", TorrentUtils.getDisplayName(result[0]));
        assertEquals(content.length, TorrentUtils.getTotalSize(result[0]));
    }
}
