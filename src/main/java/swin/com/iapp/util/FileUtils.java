package swin.com.iapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import swin.com.iapp.AppConfig;
import swin.com.iapp.base.BaseApplication;
import swin.com.iapp.bean.FileInfoBean;
import swin.com.iapp.bean.FloderFileBean;

/**
 * The app's file and folder work: its own folders under external storage, the other apps' voice
 * folders (as files before Android 11, through a persisted document tree grant on their
 * Android/data folder from Android 11), file operations, type tests and listings.
 * Folder paths that the server sends (AppConfig.qqDir, soulChatDir...) are relative to external
 * storage, e.g. "/Android/data/cn.xiaochuankeji.tieba/cache/sound".
 */
public class FileUtils {

    /** Android/data folders whose document tree the user grants (relative to external storage). */
    public static final String QQ_DATA_DIR = "Android/data/com.tencent.mobileqq";
    public static final String WECHAT_DATA_DIR = "Android/data/com.tencent.mm";
    public static final String SOUL_DATA_DIR = "Android/data/cn.soulapp.android";
    /** The Pipi flow's folder. */
    public static final String ZUIYOU_DATA_DIR = "Android/data/cn.xiaochuankeji.zuiyouLite";
    /** The Zuiyou flow's folder. */
    public static final String ZUIYOU_ZH_DATA_DIR = "Android/data/cn.xiaochuankeji.tieba";
    public static final String DINGTALK_DATA_DIR = "Android/data/com.alibaba.android.rimet";
    public static final String QZONE_DATA_DIR = "Android/data/com.qzone";

    /** WeChat's account folders found by the last prepareWeChatVoiceRoot/collectHashDirNames, joined by ",". */
    public static String hashDirNames;
    /** The WeChat account folders that the server allowed (bind/v1/checkPermission). */
    public static List<String> uinList;

    private static final String EXTERNAL_STORAGE_AUTHORITY = "com.android.externalstorage.documents";

    private static String ext(String relative) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String rel = trim(relative);
        return rel.isEmpty() ? root : root + File.separator + rel;
    }

    private static String trim(String dir) {
        String rel = dir == null ? "" : dir.trim();
        while (rel.startsWith("/")) rel = rel.substring(1);
        while (rel.endsWith("/")) rel = rel.substring(0, rel.length() - 1);
        return rel;
    }

    private static String orDefault(String dir, String def) {
        return TextUtils.isEmpty(dir) ? def : dir;
    }

    // ---- the app's folders

    public static String getStoragePath() {
        return ext("");
    }

    public static String getAssetsRoot() {
        return ext("iapp");
    }

    public static String getAppAssetsDir() {
        return getAssetsRoot() + "/voice";
    }

    /** Each folder in it is a group. */
    public static String getGroupDir() {
        return getAppAssetsDir() + "/group";
    }

    /** "默认分组": kept outside getGroupDir, so the group list does not show it twice. */
    public static String getDefaultGroupDir() {
        return getAppAssetsDir() + "/default";
    }

    public static String getCollectionDir() {
        return getAppAssetsDir() + "/collection";
    }

    public static String getCacheDir() {
        return getAssetsRoot() + "/cache";
    }

    public static String getRecordGroupDir() {
        return getGroupDir() + "/我的录音";
    }

    public static String getConvertGroupDir() {
        return getGroupDir() + "/格式转换";
    }

    public static String getExtractGroupDir() {
        return getGroupDir() + "/提取音频";
    }

    public static String getCutGroupDir() {
        return getGroupDir() + "/剪切音频";
    }

    /** The former layout, moved into the present one once (MainActivity.moveCacheFiles). */
    public static String getSoulAssetsDir() {
        return ext("SoulVoice");
    }

    public static String getYuyinDir() {
        return getSoulAssetsDir() + "/yuyin";
    }

    public static String getStorageGroupDir() {
        return getSoulAssetsDir() + "/group";
    }

    /**
     * Creates the app's folders, all but the default group, whose absence makes MainActivity fetch
     * the default voice pack.
     */
    public static void createAssetDirs(Context context) {
        String[] dirs = {getAppAssetsDir(), getGroupDir(), getCollectionDir(), getCacheDir(), getRecordGroupDir(),
                getConvertGroupDir(), getExtractGroupDir(), getCutGroupDir()};
        for (String dir : dirs) {
            new File(dir).mkdirs();
        }
    }

    // ---- other apps' folders (as files)

    /** QQ's received files: in its Android/data folder (true) or the older shared one (false). */
    public static String getQqRecvDir(boolean inDataDir) {
        return inDataDir ? ext(QQ_DATA_DIR + "/Tencent/QQfile_recv") : ext("tencent/QQfile_recv");
    }

    public static String getQqRecvDirTemp() {
        return getQqRecvDir(false) + "/.tmp";
    }

    /** WeChat's account folders (32 hex digits, each with voice2): in its Android/data folder (true) or the shared one. */
    public static String getWeChatMsgDir(boolean inDataDir) {
        return inDataDir ? ext(WECHAT_DATA_DIR + "/MicroMsg") : ext("tencent/MicroMsg");
    }

    /** The Duoduo import root (type "4"): the server's collect path, else WeChat's downloads. */
    public static String getDuoduoRootDir() {
        return ext(orDefault(AppConfig.duoduoCollectPath, WECHAT_DATA_DIR + "/MicroMsg/Download"));
    }

    /** The Zuiyou import root (type "5"): the server's collect path, else Zuiyou's sound cache. */
    public static String getZuiyouRootDir() {
        return ext(orDefault(AppConfig.zuiyouCollectPath, ZUIYOU_ZH_DATA_DIR + "/cache/sound"));
    }

    /** The Netease import root (type "6", and "5" of the format tools): the server's collect path, else storage. */
    public static String getNeteaseRootDir() {
        return ext(AppConfig.neteaseCollectPath);
    }

    /** The Huohua import root (type "11"): the server's collect path, else storage. */
    public static String getHuohuaRootDir() {
        return ext(AppConfig.huohuaCollectPath);
    }

    /** The Yiguan import root (type "12"): the server's collect path, else storage. */
    public static String getYiguanRootDir() {
        return ext(AppConfig.yiguanCollectPath);
    }

    public static String getCameraDir() {
        return ext("DCIM/Camera");
    }

    /** A QQ account's voice folder: in QQ's (or QQ Lite's) Android/data folder (primary) or the shared one. */
    public static String getQqPttDirFor(String qq, boolean lite, boolean primary) {
        String tail = "/" + (lite ? "QQLite" : "MobileQQ") + "/" + qq + "/ptt";
        return primary ? ext("Android/data/com.tencent." + (lite ? "qqlite" : "mobileqq") + "/Tencent" + tail)
                : ext("tencent" + tail);
    }

    /** QQ account numbers: the numeric folders of QQ's (or QQ Lite's) account folders. */
    public static List<String> listQqUinDirs(boolean lite) {
        List<String> uins = new ArrayList<>();
        for (boolean primary : new boolean[]{true, false}) {
            File[] files = new File(new File(getQqPttDirFor("0", lite, primary)).getParentFile().getParent()).listFiles();
            for (File f : files == null ? new File[0] : files) {
                if (f.isDirectory() && f.getName().matches("\\d{5,12}") && !uins.contains(f.getName())) {
                    uins.add(f.getName());
                }
            }
        }
        return uins;
    }

    private static List<String> hashDirsIn(String dir) {
        List<String> names = new ArrayList<>();
        File[] files = new File(dir).listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (f.isDirectory() && f.getName().matches("[0-9a-f]{32}")) {
                names.add(f.getName());
            }
        }
        return names;
    }

    /** WeChat's account folders in both of its message folders. */
    public static List<String> listMessageHashDirs() {
        List<String> names = hashDirsIn(getWeChatMsgDir(false));
        for (String name : hashDirsIn(getWeChatMsgDir(true))) {
            if (!names.contains(name)) names.add(name);
        }
        return names;
    }

    /** WeChat's account folders in the folder the server names (AppConfig.wechatDir). */
    public static List<String> listHashDirs() {
        return hashDirsIn(ext(AppConfig.wechatDir));
    }

    /** Empties the voice2 folder of each WeChat account named, wherever it is. */
    public static void cleanupOldVoiceFiles(List<String> hashDirs) {
        List<String> roots = new ArrayList<>(Arrays.asList(getWeChatMsgDir(false), getWeChatMsgDir(true)));
        if (!TextUtils.isEmpty(AppConfig.wechatDir)) roots.add(ext(AppConfig.wechatDir));
        for (String root : roots) {
            for (String hash : hashDirs) {
                File[] files = new File(root + "/" + hash + "/voice2").listFiles();
                for (File f : files == null ? new File[0] : files) {
                    deleteRecursive(f.getAbsolutePath());
                }
            }
        }
    }

    /** Before Android 11: WeChat's account folders into hashDirNames; 3 when there are some, else 2. */
    public static int collectHashDirNames() {
        List<String> names = TextUtils.isEmpty(AppConfig.wxOldDir) ? listMessageHashDirs() : hashDirsIn(ext(AppConfig.wxOldDir));
        if (names.isEmpty()) {
            return 2;
        }
        hashDirNames = TextUtils.join(",", names);
        return 3;
    }

    // ---- other apps' folders through the document tree (Android 11)

    /** The document Uri of a folder under external storage, where the tree picker opens. */
    public static String toDataTreeUri(String dir) {
        return DocumentsContract.buildDocumentUri(EXTERNAL_STORAGE_AUTHORITY, "primary:" + trim(dir)).toString();
    }

    /** Asks the user for the document tree of a folder; the activity persists the grant in onActivityResult. */
    public static void requestTreeAccess(Activity activity, String dir, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse(toDataTreeUri(dir)));
        activity.startActivityForResult(intent, requestCode);
    }

    /** The folder (relative to external storage) of a granted tree, or null. */
    private static String treePath(Uri uri) {
        try {
            String id = DocumentsContract.getTreeDocumentId(uri);
            return EXTERNAL_STORAGE_AUTHORITY.equals(uri.getAuthority()) ? trim(id.substring(id.indexOf(':') + 1)) : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean covers(String tree, String dir) {
        return tree.isEmpty() || dir.equals(tree) || dir.startsWith(tree + "/");
    }

    private static List<UriPermission> grants() {
        return BaseApplication.getAppContext().getContentResolver().getPersistedUriPermissions();
    }

    /** Whether a read and write tree grant covers the folder. */
    public static boolean hasPersistedPermission(String dir) {
        for (UriPermission p : grants()) {
            String tree = treePath(p.getUri());
            if (tree != null && p.isReadPermission() && p.isWritePermission() && covers(tree, trim(dir))) {
                return true;
            }
        }
        return false;
    }

    /** The folder or file at a path under external storage, through a tree grant that covers it, or null. */
    private static DocumentFile findDocument(String dir) {
        String rel = trim(dir);
        for (UriPermission p : grants()) {
            String tree = treePath(p.getUri());
            if (tree == null || !covers(tree, rel)) continue;
            DocumentFile doc = DocumentFile.fromTreeUri(BaseApplication.getAppContext(), p.getUri());
            for (String name : rel.substring(tree.length()).split("/")) {
                if (doc != null && !name.isEmpty()) doc = doc.findFile(name);
            }
            if (doc != null) return doc;
        }
        return null;
    }

    /** 1: the target app's voice folder is there; 2: it is not (that app makes it once a voice is sent in it); 0: no grant. */
    private static int prepareDocument(String dir) {
        try {
            if (TextUtils.isEmpty(dir) || !hasPersistedPermission(dir)) {
                return 0;
            }
            DocumentFile doc = findDocument(dir);
            return doc != null && doc.isDirectory() ? 1 : 2;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static int prepareSoulDocument(String dir) {
        return prepareDocument(dir);
    }

    public static int preparePipiDocument(String dir) {
        return prepareDocument(dir);
    }

    public static int prepareZhDynamicDoc(String dir) {
        return prepareDocument(dir);
    }

    /** QQ flash photos: the folder the server names. */
    public static int prepareShanzhaoDocument() {
        return prepareDocument(AppConfig.shanzhaoDir);
    }

    /** DingTalk's voice folder (the server's, else DingTalk's data folder). */
    public static int prepareDingTalkDocument() {
        return prepareDocument(orDefault(AppConfig.ddDir, DINGTALK_DATA_DIR));
    }

    public static int prepareQzoneDocument() {
        return prepareDocument(orDefault(AppConfig.qqZoneDir, QZONE_DATA_DIR));
    }

    /** The QQ flow: the account's voice folder in the QQ folder that the server names. */
    public static int prepareQqPttDocument(String qq) {
        return TextUtils.isEmpty(AppConfig.qqDir) ? 0 : prepareDocument(AppConfig.qqDir + "/" + qq + "/ptt");
    }

    /** The QQ "kuolie" flow, which has no server folder: the account's voice folder in QQ's data folder. */
    public static int prepareQqPttSecondDoc(String qq) {
        return prepareDocument(QQ_DATA_DIR + "/Tencent/MobileQQ/" + qq + "/ptt");
    }

    private static String weChatTreeRoot() {
        return orDefault(AppConfig.wxNewDir, WECHAT_DATA_DIR + "/MicroMsg");
    }

    private static List<DocumentFile> hashDocs(DocumentFile root) {
        List<DocumentFile> docs = new ArrayList<>();
        for (DocumentFile f : root == null ? new DocumentFile[0] : root.listFiles()) {
            if (f.isDirectory() && f.getName() != null && f.getName().matches("[0-9a-f]{32}")) docs.add(f);
        }
        return docs;
    }

    /** WeChat's account folders into hashDirNames: 3 when there are some, 2 when none (a newer WeChat), 0 without a grant. */
    public static int prepareWeChatVoiceRoot() {
        if (prepareDocument(weChatTreeRoot()) == 0) {
            return 0;
        }
        List<String> names = new ArrayList<>();
        for (DocumentFile f : hashDocs(findDocument(weChatTreeRoot()))) {
            names.add(f.getName());
        }
        if (names.isEmpty()) {
            return 2;
        }
        hashDirNames = TextUtils.join(",", names);
        return 3;
    }

    /** 1 when one of the accounts has its voice2 folder, 2 when none has, 0 without a grant. */
    public static int prepareVoice2Documents(List<String> uins) {
        int result = 0;
        for (String uin : uins) {
            int r = prepareDocument(weChatTreeRoot() + "/" + uin + "/voice2");
            if (r == 1) return 1;
            result = Math.max(result, r);
        }
        return result;
    }

    /** Empties the voice2 folder of every WeChat account through the tree; false without the WeChat folder. */
    public static boolean deleteWeChatVoiceDocs() {
        if (prepareDocument(weChatTreeRoot()) != 1) {
            return false;
        }
        for (DocumentFile hash : hashDocs(findDocument(weChatTreeRoot()))) {
            DocumentFile voice2 = hash.findFile("voice2");
            for (DocumentFile f : voice2 == null ? new DocumentFile[0] : voice2.listFiles()) {
                f.delete();
            }
        }
        return true;
    }

    /** QQ account numbers: the numeric folders of QQ's account folder, through the tree. */
    public static ArrayList<String> listQqUinsFromTree() {
        ArrayList<String> uins = new ArrayList<>();
        DocumentFile root = findDocument(orDefault(AppConfig.qqDir, QQ_DATA_DIR + "/Tencent/MobileQQ"));
        for (DocumentFile f : root == null ? new DocumentFile[0] : root.listFiles()) {
            if (f.isDirectory() && f.getName() != null && f.getName().matches("\\d{5,12}")) uins.add(f.getName());
        }
        return uins;
    }

    public static boolean copyDocumentUriToFile(Uri uri, String destPath) {
        try (InputStream in = BaseApplication.getAppContext().getContentResolver().openInputStream(uri)) {
            copy(in, destPath);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void copy(InputStream in, String destPath) throws IOException {
        File dest = new File(destPath);
        dest.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(dest)) {
            pipe(in, out);
        }
    }

    private static void pipe(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
    }

    /** Puts a copy of a file (replacing one of its name) into a folder under external storage through a tree grant that covers it. */
    public static boolean copyFileToDocument(Context context, File src, String dir) {
        DocumentFile folder = findDocument(dir);
        if (folder == null || !folder.isDirectory()) return false;
        DocumentFile old = folder.findFile(src.getName());
        if (old != null) old.delete();
        DocumentFile doc = folder.createFile("application/octet-stream", src.getName());
        if (doc == null) return false;
        try (InputStream in = new FileInputStream(src);
             OutputStream out = context.getContentResolver().openOutputStream(doc.getUri())) {
            pipe(in, out);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void collectDocs(DocumentFile dir, List<DocumentFile> files) {
        for (DocumentFile f : dir.listFiles()) {
            if (f.isDirectory()) collectDocs(f, files);
            else files.add(f);
        }
    }

    /** A folder whose name is the first part of the path (any case, up to three levels down a granted tree), then the rest. */
    private static DocumentFile findNamedDocument(String path) {
        String[] names = trim(path).split("/");
        for (UriPermission p : grants()) {
            if (treePath(p.getUri()) == null) continue;
            List<DocumentFile> level = Collections.singletonList(DocumentFile.fromTreeUri(BaseApplication.getAppContext(), p.getUri()));
            for (int depth = 0; depth < 4 && !level.isEmpty(); depth++) {
                List<DocumentFile> next = new ArrayList<>();
                for (DocumentFile d : level) {
                    if (names[0].equalsIgnoreCase(d.getName())) {
                        for (int i = 1; i < names.length && d != null; i++) d = d.findFile(names[i]);
                        if (d != null && d.isDirectory()) return d;
                    } else if (d.isDirectory()) {
                        next.addAll(Arrays.asList(d.listFiles()));
                    }
                }
                level = next;
            }
        }
        return null;
    }

    /** Every file under a granted folder (see findNamedDocument), newest first, each tagged with fromType. */
    public static List<FileInfoBean> listFilesFromDocuments(String folderName, String fromType) {
        List<FileInfoBean> list = new ArrayList<>();
        List<DocumentFile> docs = new ArrayList<>();
        DocumentFile dir = findNamedDocument(folderName);
        if (dir != null) collectDocs(dir, docs);
        for (DocumentFile f : docs) {
            FileInfoBean bean = new FileInfoBean(f.getName());
            bean.setDocumentUri(f.getUri());
            bean.setLastModified(f.lastModified());
            bean.setFromType(fromType);
            list.add(bean);
        }
        Collections.sort(list);
        return list;
    }

    /**
     * Copies QQ's collected voices into getCollectionDir(), those not there yet: from the tree
     * docUri when set, else from srcPath (through a tree grant, or as files).
     */
    public static void syncCollectionFromDocs(String docUri, String srcPath) {
        DocumentFile src = !TextUtils.isEmpty(docUri)
                ? DocumentFile.fromTreeUri(BaseApplication.getAppContext(), Uri.parse(docUri)) : findDocument(srcPath);
        if (src != null && src.isDirectory()) {
            List<DocumentFile> docs = new ArrayList<>();
            collectDocs(src, docs);
            for (DocumentFile f : docs) {
                if (!new File(getCollectionDir(), f.getName()).exists()) {
                    copyDocumentUriToFile(f.getUri(), getCollectionDir() + "/" + f.getName());
                }
            }
        } else if (!TextUtils.isEmpty(srcPath)) {
            for (FileInfoBean f : listFilesRecursive(ext(srcPath), "")) {
                if (!new File(getCollectionDir(), f.getFileName()).exists()) {
                    copyFileChannel(f.getFilePath(), getCollectionDir() + "/" + f.getFileName());
                }
            }
        }
    }

    // ---- file operations

    public static boolean isExistingFile(File file) {
        return file != null && file.exists();
    }

    /** A file with content (an empty one counts as damaged). */
    public static boolean fileExists(String path) {
        File file = new File(path == null ? "" : path);
        return file.isFile() && file.length() > 0;
    }

    public static boolean copyFileChannel(String src, String dst) {
        File dest = new File(dst);
        dest.getParentFile().mkdirs();
        try (FileChannel in = new FileInputStream(src).getChannel();
             FileChannel out = new FileOutputStream(dest).getChannel()) {
            long size = in.size(), done = 0;
            while (done < size) done += in.transferTo(done, size - done, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void deleteRecursive(String path) {
        File file = new File(path);
        File[] children = file.listFiles();
        for (File child : children == null ? new File[0] : children) {
            deleteRecursive(child.getAbsolutePath());
        }
        file.delete();
    }

    /** Renames or moves a file or folder (copying when a rename cannot cross file systems). */
    public static boolean renameFile(String from, String to) {
        File src = new File(from);
        File dest = new File(to);
        if (!src.exists()) {
            return false;
        }
        dest.getParentFile().mkdirs();
        if (src.renameTo(dest)) {
            return true;
        }
        return src.isFile() && copyFileChannel(from, to) && src.delete();
    }

    /** Unpacks a zip into a folder. */
    public static boolean unzipTo(String zip, String dir) {
        File root = new File(dir);
        root.mkdirs();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(root, entry.getName());
                if (entry.isDirectory()) out.mkdirs();
                else copy(in, out.getAbsolutePath());
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Over 1 MB. */
    public static boolean isOverMbLimit(String path) {
        return new File(path).length() > 1024 * 1024;
    }

    public static int getFileSizeKb(String path) {
        return (int) (new File(path).length() / 1024);
    }

    /** "0kb" for a missing or empty file, else the size in kb (rounded up) or mb. */
    public static String formatFileSize(String path) {
        long length = new File(path == null ? "" : path).length();
        if (length < 1024 * 1024) {
            return (length + 1023) / 1024 + "kb";
        }
        return String.format(Locale.US, "%.2fmb", length / 1024f / 1024f);
    }

    public static String computeMd5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) md5.update(buffer, 0, n);
            return String.format("%032x", new BigInteger(1, md5.digest()));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // ---- type tests, by name

    private static boolean endsWith(String name, String... suffixes) {
        String lower = name == null ? "" : name.toLowerCase(Locale.US);
        for (String suffix : suffixes) {
            if (lower.endsWith(suffix)) return true;
        }
        return false;
    }

    public static boolean isSilkFile(String name) {
        return endsWith(name, ".silk");
    }

    public static boolean isSlkFile(String name) {
        return endsWith(name, ".slk");
    }

    public static boolean isAmrFile(String name) {
        return endsWith(name, ".amr");
    }

    public static boolean isMp4File(String name) {
        return endsWith(name, ".mp4");
    }

    public static boolean isArchiveFile(String name) {
        return endsWith(name, ".zip", ".rar");
    }

    /** Soul's raw PCM voices: "._soul", ".16k_soul", ".48k_soul". */
    public static boolean isSoulFile(String name) {
        return endsWith(name, "_soul");
    }

    public static boolean isSoul16kFile(String name) {
        return endsWith(name, ".16k_soul");
    }

    public static boolean isSoul48kFile(String name) {
        return endsWith(name, ".48k_soul");
    }

    /** What MediaPlayer plays (a .slk or .amr with a silk header goes to AudioTrack instead). */
    public static boolean isPlainVoiceFile(String name) {
        return endsWith(name, ".mp3", ".aac", ".m4a", ".wav", ".amr", ".slk", ".ogg", ".flac");
    }

    public static boolean isVoiceFile(String name) {
        return isPlainVoiceFile(name) || isSilkFile(name) || isSoulFile(name);
    }

    public static boolean isVoiceFileNoSilk(String name) {
        return isVoiceFile(name) && !isSilkFile(name) && !isSoulFile(name);
    }

    /** The upload formats: mp3, aac, m4a, wav, amr, soul, silk, slk. */
    public static boolean isUploadVoiceFile(String name) {
        return endsWith(name, ".mp3", ".aac", ".m4a", ".wav", ".amr", ".silk", ".slk") || isSoulFile(name);
    }

    /** What the cutter cuts: compressed audio. */
    public static boolean isCompressedVoiceFile(String name) {
        return endsWith(name, ".mp3", ".aac", ".m4a", ".amr", ".ogg", ".flac");
    }

    // ---- type tests, by header

    private static byte[] head(String path, int length) {
        byte[] head = new byte[length];
        try (InputStream in = new FileInputStream(path)) {
            int n = in.read(head);
            return n == length ? head : Arrays.copyOf(head, Math.max(n, 0));
        } catch (IOException e) {
            return new byte[0];
        }
    }

    private static boolean startsWith(byte[] head, int offset, String magic) {
        byte[] m = magic.getBytes();
        if (head.length < offset + m.length) return false;
        for (int i = 0; i < m.length; i++) {
            if (head[offset + i] != m[i]) return false;
        }
        return true;
    }

    /** "#!SILK_V3", also after the one byte that QQ and WeChat put first. */
    public static boolean isSilkHeader(String path) {
        byte[] head = head(path, 10);
        return startsWith(head, 0, "#!SILK_V3") || startsWith(head, 1, "#!SILK_V3");
    }

    public static boolean isAmrOrSilkHeader(String path) {
        return startsWith(head(path, 5), 0, "#!AMR") || isSilkHeader(path);
    }

    // ---- listings

    private static File[] children(String dir) {
        File[] files = new File(dir == null ? "" : dir).listFiles();
        return files == null ? new File[0] : files;
    }

    private static FloderFileBean entry(File f) {
        FloderFileBean bean = new FloderFileBean(f.getName());
        bean.setFilePath(f.getAbsolutePath());
        bean.setFloder(f.isDirectory());
        bean.setLastModified(f.lastModified());
        return bean;
    }

    /** The folders in a folder, by name; a list the caller may change. */
    public static List<FloderFileBean> listFolders(String dir) {
        List<FloderFileBean> list = new ArrayList<>();
        File[] files = children(dir);
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory() && !f.isHidden()) list.add(entry(f));
        }
        return list;
    }

    /** A folder's folders (by name), then its files (newest first), hidden ones left out. */
    public static List<FloderFileBean> listFolderEntries(String dir) {
        List<FloderFileBean> list = listFolders(dir);
        List<FloderFileBean> files = new ArrayList<>();
        for (File f : children(dir)) {
            if (f.isFile() && !f.isHidden()) files.add(entry(f));
        }
        Collections.sort(files);
        list.addAll(files);
        return list;
    }

    /** Every file under a folder, newest first, hidden ones left out, each tagged with fromType. */
    public static List<FileInfoBean> listFilesRecursive(String dir, String fromType) {
        List<FileInfoBean> list = new ArrayList<>();
        addFiles(new File(dir == null ? "" : dir), fromType, list);
        Collections.sort(list);
        return list;
    }

    private static void addFiles(File dir, String fromType, List<FileInfoBean> list) {
        for (File f : children(dir.getPath())) {
            if (f.isHidden()) continue;
            if (f.isDirectory()) {
                addFiles(f, fromType, list);
            } else {
                FileInfoBean bean = new FileInfoBean(f.getName());
                bean.setFilePath(f.getAbsolutePath());
                bean.setLastModified(f.lastModified());
                bean.setFromType(fromType);
                list.add(bean);
            }
        }
    }

    /** The .jpg files in a folder, newest first. */
    public static List<FileInfoBean> listJpgFiles(String dir) {
        List<FileInfoBean> list = new ArrayList<>();
        for (File f : children(dir)) {
            if (f.isFile() && endsWith(f.getName(), ".jpg")) {
                FileInfoBean bean = new FileInfoBean(f.getName());
                bean.setFilePath(f.getAbsolutePath());
                bean.setLastModified(f.lastModified());
                list.add(bean);
            }
        }
        Collections.sort(list);
        return list;
    }

    // ---- VIP

    /** The VIP flag that the app stores from the server in the "user_isvip" preference. */
    public static boolean isVip(Context context) {
        return PrefsUtil.getBoolean(context, "user_isvip", false);
    }
}
