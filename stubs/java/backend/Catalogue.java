/*
 * Part of the backend stand-in (see BackendServer): offline parsing and cloud search. It knows the
 * folders of files it serves itself (a sample, plus what publish adds), lists them by hash for
 * magnet.api.DownloadApi (parse.example) and for the three search back-ends of api.CloudApi
 * (bt.<domain>), hands out links to its own /files/ path so that a parsed link downloads from this
 * machine, and counts each user's offline links per day against the limits of the served config.
 * Each folder is a torrent (a multi-file info dictionary, bencoded with Bt's bencoding): its hash is
 * the info hash, and seed() serves it over BitTorrent with Bt on 127.0.0.1:SEED_PORT (no DHT,
 * trackers, peer exchange, local discovery or stream encryption), metadata and pieces read from memory.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import backend.BackendServer.Reply;
import backend.BackendServer.Request;
import bt.Bt;
import bt.bencoding.model.BEObject;
import bt.bencoding.types.BEInteger;
import bt.bencoding.types.BEList;
import bt.bencoding.types.BEMap;
import bt.bencoding.types.BEString;
import bt.data.Storage;
import bt.data.StorageUnit;
import bt.metainfo.MetadataService;
import bt.metainfo.Torrent;
import bt.metainfo.TorrentFile;
import bt.net.buffer.ByteBufferView;
import bt.runtime.BtRuntime;
import bt.runtime.Config;

class Catalogue {

    /** The host the file links name. */
    static final String FILE_HOST = "parse.example";
    /** The loopback port the folders are seeded on (surefire's -Dbackend.seed names it to the Xunlei stand-in). */
    static final int SEED_PORT = 6881;
    private static final int PIECE_LENGTH = 16 * 1024;

    static class Entry {
        String name;
        byte[] data;
        String sha;
    }

    static class Folder {
        String name;
        String hash;
        /** The bencoded info dictionary; the hash is its SHA-1. */
        byte[] info;
        List<Entry> files = new ArrayList<>();

        long size() {
            return files.stream().mapToLong(f -> f.data.length).sum();
        }
    }

    private final BackendServer server;
    private final Map<String, Folder> folders = new LinkedHashMap<>();
    private final Map<String, Integer> counts = new HashMap<>();
    private BtRuntime seeder;
    /** The hash of the sample folder (the config's test magnet). */
    final String sample;

    Catalogue(BackendServer server) {
        this.server = server;
        Map<String, byte[]> sample = new LinkedHashMap<>();
        sample.put("readme.txt", "Sample files served by the backend stand-in.\n".getBytes(StandardCharsets.UTF_8));
        byte[] data = new byte[256 * 1024];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 31 + (i >> 8));
        }
        sample.put("sample.bin", data);
        this.sample = publish("sample", sample);
    }

    synchronized String publish(String name, Map<String, byte[]> files) {
        Folder folder = new Folder();
        folder.name = name;
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        List<BEMap> list = new ArrayList<>();
        files.forEach((fileName, data) -> {
            Entry entry = new Entry();
            entry.name = fileName;
            entry.data = data;
            entry.sha = sha1(data);
            folder.files.add(entry);
            content.writeBytes(data);
            list.add(new BEMap(new TreeMap<>(Map.of("length", new BEInteger(data.length),
                    "path", new BEList(List.of(new BEString(fileName)))))));
        });
        byte[] all = content.toByteArray();
        ByteArrayOutputStream pieces = new ByteArrayOutputStream();
        for (int off = 0; off < all.length; off += PIECE_LENGTH) {
            pieces.writeBytes(digest("SHA-1", Arrays.copyOfRange(all, off, Math.min(all.length, off + PIECE_LENGTH))));
        }
        Map<String, BEObject<?>> info = new TreeMap<>(Map.of("files", new BEList(list), "name", new BEString(name),
                "piece length", new BEInteger(PIECE_LENGTH), "pieces", new BEString(pieces.toByteArray())));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            new BEMap(info).writeTo(bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        folder.info = bytes.toByteArray();
        folder.hash = sha1(folder.info);
        if (folders.put(folder.hash, folder) == null && seeder != null) {
            seedFolder(folder);
        }
        return folder.hash;
    }

    /** Starts seeding every folder, and those published later, on 127.0.0.1:SEED_PORT. */
    synchronized void seed() throws IOException {
        Config config = new Config();
        config.setAcceptorAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}));
        config.setAcceptorPort(SEED_PORT);
        config.setMseDisabled(true);
        seeder = BtRuntime.builder(config).disablePeerExchange().disableLocalServiceDiscovery()
                .disableAutomaticShutdown().build();
        folders.values().forEach(this::seedFolder);
    }

    synchronized void stopSeeding() {
        if (seeder != null) {
            seeder.shutdown();
            seeder = null;
        }
    }

    private void seedFolder(Folder folder) {
        ByteArrayOutputStream metainfo = new ByteArrayOutputStream();
        metainfo.writeBytes("d4:info".getBytes(StandardCharsets.US_ASCII));
        metainfo.writeBytes(folder.info);
        metainfo.write('e');
        Torrent torrent = new MetadataService().fromByteArray(metainfo.toByteArray());
        Storage storage = new Storage() {
            @Override
            public StorageUnit getUnit(Torrent t, TorrentFile file) {
                String name = file.getPathElements().get(file.getPathElements().size() - 1);
                return unit(folder.files.stream().filter(e -> e.name.equals(name)).findFirst().get().data);
            }

            @Override
            public void flush() {
            }
        };
        Bt.client(seeder).storage(storage).torrent(() -> torrent).build().startAsync();
    }

    /** A file's bytes as Bt's storage unit. */
    private static StorageUnit unit(byte[] data) {
        return new StorageUnit() {
            @Override
            public int readBlock(ByteBuffer buffer, long offset) {
                int n = (int) Math.min(buffer.remaining(), data.length - offset);
                buffer.put(data, (int) offset, n);
                return n;
            }

            @Override
            public int writeBlock(ByteBuffer buffer, long offset) {
                int n = buffer.remaining();
                buffer.get(data, (int) offset, n);
                return n;
            }

            @Override
            public int writeBlock(ByteBufferView buffer, long offset) {
                byte[] block = new byte[buffer.remaining()];
                buffer.get(block);
                return writeBlock(ByteBuffer.wrap(block), offset);
            }

            @Override
            public long capacity() {
                return data.length;
            }

            @Override
            public long size() {
                return data.length;
            }

            @Override
            public void close() {
            }
        };
    }

    synchronized List<String> names() {
        List<String> names = new ArrayList<>();
        folders.values().forEach(f -> names.add(0, f.name));
        return names;
    }

    /** The folder whose hash the text holds (a bare hash or a magnet link), any case. */
    private Folder find(String text) {
        if (text == null) {
            return null;
        }
        String lower = text.toLowerCase();
        for (Folder folder : folders.values()) {
            if (lower.contains(folder.hash)) {
                return folder;
            }
        }
        return null;
    }

    private static Entry entry(Folder folder, String index) {
        try {
            return folder.files.get(Integer.parseInt(index));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The link of the sample folder's sample.bin (the config's share address and update file). */
    synchronized String sampleLink() {
        return link(folders.get(sample), 1);
    }

    private static String link(Folder folder, int index) {
        return "http://" + FILE_HOST + "/files/" + folder.hash + "/" + index + "/"
                + URLEncoder.encode(folder.files.get(index).name, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** parse.example/index.php?r=magnet/magnet2List | magnet/file2Url | xl/file2Url (signed headers). */
    synchronized Reply handleParse(Request q) {
        if (!signed(q)) {
            return Reply.code(403, "签名错误");
        }
        Folder folder = find(q.param("hash"));
        if ("magnet/magnet2List".equals(q.param("r"))) {
            JSONArray files = new JSONArray();
            if (folder != null) {
                for (int i = 0; i < folder.files.size(); i++) {
                    files.add(new JSONObject().fluentPut("file_name", folder.files.get(i).name)
                            .fluentPut("file_size", String.valueOf(folder.files.get(i).data.length))
                            .fluentPut("file_index", String.valueOf(i)));
                }
            }
            return Reply.json(new JSONObject().fluentPut("code", folder == null ? 404 : 200)
                    .fluentPut("msg", folder == null ? "资源不存在" : "")
                    .fluentPut("data", new JSONObject().fluentPut("folder", folder == null ? "null" : folder.name)
                            .fluentPut("size", String.valueOf(folder == null ? 0 : folder.size()))
                            .fluentPut("count", String.valueOf(files.size())).fluentPut("hash", q.param("hash"))
                            .fluentPut("files", files)));
        }
        Entry entry = folder == null ? null : entry(folder, q.param("index"));
        if (entry == null) {
            return Reply.code(404, "资源不存在");
        }
        // A file link counts against the user's daily limit, by the VIP type the account holds.
        String uid = decoded(q, "uid");
        Accounts.User user = server.accounts.find(uid);
        String countKey = uid + "/" + LocalDate.now();
        if (counts.getOrDefault(countKey, 0) >= server.content.offlineLimit(user == null ? 0 : user.currentVipType())) {
            return Reply.code(888, "今日离线下载次数已用完");
        }
        counts.merge(countKey, 1, Integer::sum);
        String url = link(folder, folder.files.indexOf(entry));
        return Reply.json(new JSONObject().fluentPut("code", 200).fluentPut("data", new JSONObject().fluentPut("url", url)));
    }

    /** hosts.example/xlhost.php: the hosts that serve files. */
    Reply fileHosts() {
        return Reply.json(new JSONObject().fluentPut("code", 200).fluentPut("data", new JSONArray().fluentAdd(FILE_HOST)));
    }

    /**
     * bt.<domain>: YouYou (api/youyou_v2/api_hulk.php), QianPeng (api/qianpeng_ProxyIp/) and
     * ShuangXi (?_pach=shuangxi_V2). The fields check/checkSign and baseSign are sealed JSON.
     */
    synchronized Reply handleCloud(Request q, Accounts accounts) {
        String action = String.valueOf(q.param("_ajax"));
        boolean qianPeng = q.path.startsWith("/api/qianpeng");
        boolean youYou = q.path.startsWith("/api/youyou");
        JSONObject check = q.sealed(qianPeng ? "checkSign" : "check");
        JSONObject base = q.sealed("baseSign");
        if (check == null || base == null) {
            return qianPeng ? Reply.json(new JSONObject().fluentPut("statu", 0).fluentPut("msg", "签名错误"))
                    : Reply.code(403, "签名错误");
        }
        String uid = base.getString("u_id");
        String countKey = uid + "/" + LocalDate.now();
        if (action.equals("getDownCount")) {
            return Reply.json(new JSONObject().fluentPut("code", 200).fluentPut("count", counts.getOrDefault(countKey, 0)));
        }
        Folder folder = find(qianPeng ? check.getString("magnet") : check.getString("hash"));
        if (action.equals("getHash") || action.equals("get_magnetList")) {
            return list(folder, qianPeng, youYou);
        }
        // A download link: find the file, then count it against the user's daily limit.
        Entry entry = null;
        if ((qianPeng || youYou) && folder != null) {
            entry = entry(folder, check.getString("index"));
        } else if (!qianPeng && !youYou) {
            for (Folder each : folders.values()) {
                for (Entry file : each.files) {
                    if (file.sha.equals(check.getString("sha"))) {
                        folder = each;
                        entry = file;
                    }
                }
            }
        }
        JSONObject answer;
        int vipType = base.getIntValue("u_vipType");
        int limit = server.content.offlineLimit(vipType);
        if (entry == null) {
            answer = new JSONObject().fluentPut("code", 404).fluentPut("msg", "资源不存在");
        } else if (accounts.find(uid) == null) {
            answer = new JSONObject().fluentPut("code", 401).fluentPut("msg", "用户不存在，请重新登录");
        } else if (counts.getOrDefault(countKey, 0) >= limit) {
            answer = new JSONObject().fluentPut("code", vipType == 0 ? 888 : vipType == 1 ? 889 : 890)
                    .fluentPut("msg", "今日离线下载次数已用完");
        } else {
            counts.merge(countKey, 1, Integer::sum);
            String url = link(folder, folder.files.indexOf(entry));
            String cookie = "uid=" + uid;
            if (qianPeng) {
                return Reply.json(new JSONObject().fluentPut("statu", 1).fluentPut("data", new JSONObject()
                        .fluentPut("url", url).fluentPut("field", FILE_HOST).fluentPut("code", entry.sha)
                        .fluentPut("com_cookie", cookie)));
            }
            answer = youYou
                    ? new JSONObject().fluentPut("code", 200).fluentPut("data", new JSONObject().fluentPut("url", url)
                            .fluentPut("host", FILE_HOST).fluentPut("code", entry.sha).fluentPut("cookie", cookie))
                    : new JSONObject().fluentPut("code", 0).fluentPut("download_url", url).fluentPut("cookie", cookie);
        }
        // QianPeng answers errors in plain JSON; YouYou and ShuangXi seal their link answers.
        return qianPeng ? Reply.json(answer) : Reply.text(String.valueOf(BackendServer.aes("encrypt", answer.toJSONString())));
    }

    private Reply list(Folder folder, boolean qianPeng, boolean youYou) {
        if (folder == null) {
            return Reply.json(new JSONObject().fluentPut(qianPeng ? "statu" : "code", qianPeng ? 0 : 404)
                    .fluentPut("msg", "资源不存在"));
        }
        JSONArray files = new JSONArray();
        for (int i = 0; i < folder.files.size(); i++) {
            Entry entry = folder.files.get(i);
            String size = String.valueOf(entry.data.length);
            if (qianPeng) {
                files.add(new JSONObject().fluentPut("name", entry.name).fluentPut("file_size", size).fluentPut("index", String.valueOf(i)));
            } else if (youYou) {
                files.add(new JSONObject().fluentPut("title", entry.name).fluentPut("sha", entry.sha).fluentPut("index", String.valueOf(i)));
            } else {
                files.add(new JSONObject().fluentPut("title", entry.name).fluentPut("size", size).fluentPut("sha", entry.sha));
            }
        }
        if (qianPeng) {
            return Reply.json(new JSONObject().fluentPut("statu", 1).fluentPut("datas", files));
        }
        return Reply.json(new JSONObject().fluentPut("code", youYou ? 200 : 0)
                .fluentPut("data", youYou ? new JSONObject().fluentPut("file_list", files) : files));
    }

    /** /files/<hash>/<index>/<name>: the file's bytes, with single byte ranges for resuming. */
    synchronized Reply serveFile(Request q) {
        String[] parts = q.path.split("/");
        Folder folder = parts.length > 3 ? folders.get(parts[2]) : null;
        Entry entry = folder == null ? null : entry(folder, parts[3]);
        if (entry == null) {
            return Reply.notFound();
        }
        byte[] data = entry.data;
        String range = q.header("Range");
        Reply reply;
        // Only one range written bytes=first- or bytes=first-last gets a 206 answer here; a suffix
        // range such as bytes=-500, which HTTP defines as the last 500 bytes, or a list of several
        // ranges, fails the pattern and gets the whole file with 200, as if no Range header had
        // been sent.
        if (range != null && range.matches("bytes=\\d+-\\d*")) {
            String[] bounds = range.substring(6).split("-", -1);
            int from = Integer.parseInt(bounds[0]);
            int to = bounds[1].isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(bounds[1]), data.length - 1);
            // A range whose last byte is below its first, such as bytes=500-100, gets 416 in this
            // stub, whereas HTTP has a server ignore such an invalid range and send the whole file
            // with 200. A start past the end, such as bytes=300000- on the 262144-byte sample.bin,
            // also ends here because to is clamped to 262143, and that 416 matches HTTP.
            if (from > to) {
                reply = Reply.of("application/octet-stream", new byte[0]);
                reply.status = 416;
                reply.headers.put("Content-Range", "bytes */" + data.length);
                return reply;
            }
            reply = Reply.of("application/octet-stream", java.util.Arrays.copyOfRange(data, from, to + 1));
            reply.status = 206;
            reply.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        } else {
            reply = Reply.of("application/octet-stream", data);
        }
        reply.headers.put("Accept-Ranges", "bytes");
        reply.headers.put("Content-Disposition", "attachment; filename=\"" + parts[parts.length - 1] + "\"");
        return reply;
    }

    /**
     * The headers of DownloadApi.buildHeaders: each value but time Base64 of its text (the header
     * encoder's encoding, stand-in e.g.a.a), sign the MD5 of uid, time, app, appCode, appVersion,
     * guid, vt, then hash and the index where the request names one.
     */
    private static boolean signed(Request q) {
        try {
            String text = decoded(q, "uid") + q.header("time") + decoded(q, "app") + decoded(q, "appCode")
                    + decoded(q, "appVersion") + decoded(q, "guid") + decoded(q, "vt") + q.param("hash")
                    + (q.param("index") == null ? "" : q.param("index"));
            return q.header("time") != null && hex("MD5", text.getBytes(StandardCharsets.UTF_8)).equals(decoded(q, "sign"));
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static String decoded(Request q, String header) {
        return new String(java.util.Base64.getDecoder().decode(q.header(header)), StandardCharsets.UTF_8);
    }

    static String sha1(byte[] data) {
        return hex("SHA-1", data);
    }

    private static String hex(String algorithm, byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : digest(algorithm, data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
