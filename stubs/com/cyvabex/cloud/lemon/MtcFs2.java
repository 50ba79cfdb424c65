package com.cyvabex.cloud.lemon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the file storage requests of the native SDK: the cloud of MtcCloud keeps each
 * uploaded file's bytes under a link of its own (https://files.im.example/ID/NAME); a download of a
 * link writes those bytes to the asked path. Answers go to the request's cookie:
 * MtcFs2UploadProgressNotification {MtcFsProgressKey} and MtcFs2UploadOkNotification {MtcFsLinkUriKey},
 * MtcFs2DownloadOkNotification, MtcFs2RemoveOkNotification, or the DidFail ones
 * {MtcFsStatusCodeKey: 404} for a link the cloud does not hold. A request while logged out, or of a
 * file that cannot be read or written here, is refused (ZFAILED, with a last error that says so).
 */
public class MtcFs2 {

    public static final String FILE_HOST = "https://files.im.example/";

    /** Uploaded files by their link. */
    static final Map<String, byte[]> files = new HashMap<>();

    public static int Mtc_Fs2Download(long cookie, String uri, String path, int flags) {
        synchronized (MtcCloud.class) {
            if (MtcCloud.cliState != 2) {
                return MtcCloud.refuse("Mtc_Fs2Download while logged out");
            }
            byte[] bytes = uri == null ? null : files.get(uri);
            if (bytes == null) {
                MtcCloud.post("MtcFs2DownloadDidFailNotification", cookie, MtcCloud.json("MtcFsStatusCodeKey", 404));
                return Mtc.ZOK;
            }
            try {
                File file = new File(path);
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                Files.write(file.toPath(), bytes);
            } catch (IOException | RuntimeException e) {
                return MtcCloud.refuse("Mtc_Fs2Download to " + path);
            }
            MtcCloud.post("MtcFs2DownloadProgressNotification", cookie, MtcCloud.json("MtcFsProgressKey", 100));
            MtcCloud.post("MtcFs2DownloadOkNotification", cookie, MtcCloud.json("MtcFsLinkUriKey", uri));
            return Mtc.ZOK;
        }
    }

    public static int Mtc_Fs2Remove(long cookie, String uri) {
        synchronized (MtcCloud.class) {
            if (MtcCloud.cliState != 2) {
                return MtcCloud.refuse("Mtc_Fs2Remove while logged out");
            }
            boolean held = uri != null && files.remove(uri) != null;
            MtcCloud.post(held ? "MtcFs2RemoveOkNotification" : "MtcFs2RemoveDidFailNotification", cookie,
                    held ? MtcCloud.json("MtcFsLinkUriKey", uri) : MtcCloud.json("MtcFsStatusCodeKey", 404));
            return Mtc.ZOK;
        }
    }

    public static int Mtc_Fs2Upload(long cookie, String name, String path, int expire) {
        synchronized (MtcCloud.class) {
            if (MtcCloud.cliState != 2) {
                return MtcCloud.refuse("Mtc_Fs2Upload while logged out");
            }
            String link = store(path);
            if (link == null) {
                return MtcCloud.refuse("Mtc_Fs2Upload of unreadable " + path);
            }
            MtcCloud.post("MtcFs2UploadProgressNotification", cookie, MtcCloud.json("MtcFsProgressKey", 100));
            MtcCloud.post("MtcFs2UploadOkNotification", cookie, MtcCloud.json("MtcFsLinkUriKey", link));
            return Mtc.ZOK;
        }
    }

    /** Keeps the bytes of the file at path (or file: uri) and returns their link, or null when unreadable. */
    static String store(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        File file = new File(path.startsWith("file://") ? path.substring(7) : path);
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            String link = FILE_HOST + MtcCloud.newId() + "/" + file.getName();
            files.put(link, bytes);
            return link;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** A file the cloud holds, as a test puts one there (a peer's upload); returns its link. */
    public static String putFile(String name, byte[] bytes) {
        synchronized (MtcCloud.class) {
            String link = FILE_HOST + MtcCloud.newId() + "/" + name;
            files.put(link, bytes);
            return link;
        }
    }

    /** The bytes the cloud holds under link, or null. */
    public static byte[] getFile(String link) {
        synchronized (MtcCloud.class) {
            return files.get(link);
        }
    }

    /**
     * The attachments (MtcImAttachmentKey in the sender's info JSON) reach the recipient's device:
     * each file goes through the cloud and is written to a file of the recipient, whose path the
     * message carries under the same key.
     */
    static void attach(JSONObject message, String senderInfo) {
        JSONArray sent;
        try {
            sent = new JSONObject(senderInfo == null || senderInfo.isEmpty() ? "{}" : senderInfo)
                    .optJSONArray("MtcImAttachmentKey");
        } catch (JSONException e) {
            return;
        }
        if (sent == null) {
            return;
        }
        JSONArray received = new JSONArray();
        for (int i = 0; i < sent.length(); i++) {
            JSONObject a = sent.optJSONObject(i);
            String link = a == null ? null : store(a.optString("MtcImAttachmentFileKey"));
            if (link == null) {
                continue;
            }
            try {
                String name = link.substring(link.lastIndexOf('/') + 1);
                File copy = File.createTempFile("im_att_", "_" + name);
                Files.write(copy.toPath(), files.get(link));
                received.put(new JSONObject().put("MtcImAttachmentFileKey", copy.getAbsolutePath())
                        .put("MtcImAttachmentTagKey", a.optString("MtcImAttachmentTagKey")));
                message.put("MtcImAttachmentKey", received);
            } catch (IOException | JSONException e) {
                // an attachment that cannot be written reaches the recipient without it
            }
        }
    }
}
