// Stand-in for the Xunlei download library (com.xunlei.downloadlib, not served): a magnet task
// (fetches the torrent's metadata and writes the .torrent file) or a torrent task (downloads the
// selected files), both handed on to Bt (com.github.atomashpolskiy:bt-core). Peers are local only:
// Bt accepts on 127.0.0.1, with peer exchange and local discovery off, no DHT module and no
// trackers (tr= of a magnet and the announce keys of a .torrent are dropped). In their place every
// torrent asks the backend's seed, whose host:port the JVM setting backend.seed gives; the peers a
// magnet names (x.pe=host:port) are kept for the torrent tasks of the same info hash. A torrent
// task is complete once the pieces of its selected files are all in.
package com.xunlei.downloadlib;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import bt.Bt;
import bt.data.Storage;
import bt.data.StorageUnit;
import bt.data.file.FileSystemStorage;
import bt.magnet.MagnetUri;
import bt.magnet.MagnetUriParser;
import bt.metainfo.MetadataService;
import bt.metainfo.Torrent;
import bt.metainfo.TorrentFile;
import bt.metainfo.TorrentId;
import bt.module.ServiceModule;
import bt.net.InetPeer;
import bt.net.InetPeerAddress;
import bt.net.Peer;
import bt.peer.PeerSource;
import bt.runtime.BtClient;
import bt.runtime.BtRuntime;
import bt.runtime.Config;
import bt.torrent.fileselector.FilePriority;

final class BtTask extends EngineTask {
    private static final Map<TorrentId, Set<Peer>> KNOWN_PEERS = new ConcurrentHashMap<>();
    /** The backend's seed, whose host:port the JVM setting backend.seed gives; null without it. */
    private static final Peer SEED = seed(System.getProperty("backend.seed", ""));

    private final String magnet;
    private final File torrentFile;
    private final File saveDir;
    private final Set<Integer> indexes = new HashSet<>();
    private volatile BtRuntime runtime;
    private volatile BtClient client;
    private volatile boolean complete;

    /** A magnet task: fetches the metadata into torrentFile. */
    BtTask(String magnet, File torrentFile) {
        this.magnet = magnet;
        this.torrentFile = torrentFile;
        this.saveDir = null;
    }

    /** A torrent task: downloads the files of the given indexes into saveDir, each under its own name. */
    BtTask(File torrentFile, File saveDir, int[] indexes) {
        this.magnet = null;
        this.torrentFile = torrentFile;
        this.saveDir = saveDir;
        for (int index : indexes) {
            this.indexes.add(index);
        }
    }

    /** Each task has its own runtime (Bt keeps a torrent registered for the life of a runtime). */
    private BtRuntime runtime() throws IOException {
        Config config = new Config();
        config.setAcceptorAddress(InetAddress.getLoopbackAddress());
        // the peers are local: ask the peer sources each second (not each five), with no stream encryption
        config.setPeerDiscoveryInterval(Duration.ofSeconds(1));
        config.setMseDisabled(true);
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            config.setAcceptorPort(socket.getLocalPort());
        }
        runtime = BtRuntime.builder(config)
                .disablePeerExchange()
                .disableLocalServiceDiscovery()
                .module(binder -> ServiceModule.extend(binder).addPeerSourceFactory(BtTask::peerSource))
                .disableAutomaticShutdown()
                .build();
        return runtime;
    }

    private static Peer seed(String address) {
        int colon = address.lastIndexOf(':');
        return colon < 0 ? null : InetPeer.build(new InetPeerAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))));
    }

    private static PeerSource peerSource(TorrentId id) {
        return new PeerSource() {
            @Override
            public boolean update() {
                return KNOWN_PEERS.containsKey(id) || SEED != null;
            }

            @Override
            public Collection<Peer> getPeers() {
                // Bt drains what it is given
                List<Peer> peers = new ArrayList<>(KNOWN_PEERS.getOrDefault(id, Collections.emptySet()));
                if (SEED != null) {
                    peers.add(SEED);
                }
                return peers;
            }
        };
    }

    @Override
    public void run() {
        try {
            client = magnet != null ? magnetClient() : torrentClient();
            if (stopped) {
                return;
            }
            CompletableFuture<?> done = client.startAsync(state -> {
                if (!state.getConnectedPeers().isEmpty() && status == 0) {
                    status = 1;
                }
                if (magnet == null) {
                    progress(Math.min(fileSize, state.getDownloaded()));
                    // complete once the chosen files' pieces are in (skipped pieces never arrive)
                    if (state.getPiecesRemaining() == 0) {
                        complete = true;
                        client.stop();
                    }
                }
            }, 500);
            if (magnet != null) {
                // the .torrent is written as soon as the metadata arrives: no content is fetched
                while (status < 2 && !stopped) {
                    Thread.sleep(100);
                }
            } else {
                done.join();
                if (complete) {
                    progress(fileSize);
                    status = 2;
                } else if (!stopped) {
                    fail(ERROR_IO);
                }
            }
        } catch (Exception e) {
            if (!stopped) {
                fail(ERROR_IO);
            }
        } finally {
            close();
        }
    }

    private void close() {
        BtClient c = client;
        if (c != null && c.isStarted()) {
            c.stop();
        }
        if (runtime != null) {
            runtime.shutdown();
        }
    }

    @Override
    void stop() {
        super.stop();
        close();
    }

    private BtClient magnetClient() throws IOException {
        MagnetUri uri = MagnetUriParser.lenientParser().parse(magnet.replaceAll("(?<=[?&])tr=[^&]*&?", ""));
        Set<Peer> peers = KNOWN_PEERS.computeIfAbsent(uri.getTorrentId(), id -> new CopyOnWriteArraySet<>());
        for (InetPeerAddress address : uri.getPeerAddresses()) {
            peers.add(InetPeer.build(address));
        }
        File scratch = new File(torrentFile.getParentFile(), torrentFile.getName() + ".parts");
        return Bt.client(runtime())
                .storage(new FileSystemStorage(scratch))
                .magnet(uri)
                .afterTorrentFetched(this::writeTorrent)
                .fileSelector(file -> FilePriority.SKIP)
                .build();
    }

    private void writeTorrent(Torrent torrent) {
        byte[] info = torrent.getSource().getExchangedMetadata();
        File dir = torrentFile.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(torrentFile)) {
            out.write("d4:info".getBytes(StandardCharsets.US_ASCII));
            out.write(info);
            out.write('e');
            fileSize = torrentFile.length();
            progress(fileSize);
            status = 2;
        } catch (IOException e) {
            fail(ERROR_IO);
        }
    }

    private BtClient torrentClient() throws IOException {
        // only the info dictionary goes to Bt: no announce key, so no tracker is asked
        ByteArrayOutputStream metainfo = new ByteArrayOutputStream();
        metainfo.write("d4:info".getBytes(StandardCharsets.US_ASCII));
        metainfo.write(XLTaskHelper.readInfo(torrentFile).getContent());
        metainfo.write('e');
        Torrent torrent = new MetadataService().fromByteArray(metainfo.toByteArray());
        List<TorrentFile> files = torrent.getFiles();
        List<TorrentFile> selected = new ArrayList<>();
        long size = 0;
        for (int i = 0; i < files.size(); i++) {
            if (indexes.contains(i)) {
                selected.add(files.get(i));
                size += files.get(i).getSize();
            }
        }
        fileSize = size;
        return Bt.client(runtime())
                .storage(flatStorage(new FileSystemStorage(saveDir)))
                .torrent(() -> torrent)
                .fileSelector(file -> selected.contains(file) ? FilePriority.NORMAL_PRIORITY : FilePriority.SKIP)
                .build();
    }

    /** Puts each file straight into the save folder under its own name, as the callers expect it. */
    private static Storage flatStorage(FileSystemStorage storage) {
        return new Storage() {
            @Override
            public StorageUnit getUnit(Torrent torrent, TorrentFile file) {
                List<String> path = file.getPathElements();
                TorrentFile flat = new TorrentFile() {
                    @Override
                    public long getSize() {
                        return file.getSize();
                    }

                    @Override
                    public List<String> getPathElements() {
                        return Collections.singletonList(path.get(path.size() - 1));
                    }
                };
                Torrent single = (Torrent) Proxy.newProxyInstance(Torrent.class.getClassLoader(), new Class<?>[]{Torrent.class},
                        (proxy, method, args) -> method.getName().equals("getFiles")
                                ? Collections.singletonList(flat) : method.invoke(torrent, args));
                return storage.getUnit(single, flat);
            }

            @Override
            public void flush() {
                storage.flush();
            }
        };
    }
}
