package swin.com.iapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import swin.com.iapp.AppConfig;
import swin.com.iapp.bean.FileInfoBean;

/** The rules that the group column, file lists, players, imports and floating-window start rest on. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    private static File write(String path, byte[] content, long modified) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void filesUnderAGroupComeNewestFirstWithoutHiddenOnes() throws Exception {
        String dir = FileUtils.getGroupDir() + "/G";
        write(dir + "/old.mp3", new byte[1], 1000000L);
        write(dir + "/sub/new.slk", new byte[1], 3000000L);
        write(dir + "/.cache.mp3", new byte[1], 4000000L);
        List<String> names = new ArrayList<>();
        for (FileInfoBean f : FileUtils.listFilesRecursive(dir, "语音包")) names.add(f.getFileName() + ":" + f.getFromType());
        assertEquals(java.util.Arrays.asList("new.slk:语音包", "old.mp3:语音包"), names);
    }

    @Test
    public void headersTellSilkAndAmrFromOtherContent() throws Exception {
        String dir = FileUtils.getCacheDir();
        assertTrue(FileUtils.isSilkHeader(write(dir + "/a.slk", "\u0002#!SILK_V3xx".getBytes("ISO-8859-1"), 1).getPath()));
        assertTrue(FileUtils.isAmrOrSilkHeader(write(dir + "/b.amr", "#!AMR\n..".getBytes(), 1).getPath()));
        assertFalse(FileUtils.isAmrOrSilkHeader(write(dir + "/c.slk", "ID3.......".getBytes(), 1).getPath()));
    }

    @Test
    public void prepareAnswersByGrantAndFolder() {
        Robolectric.setupContentProvider(ExternalStorageDocuments.class, "com.android.externalstorage.documents");
        String dir = "/" + FileUtils.SOUL_DATA_DIR + "/files/voice";
        assertEquals(0, FileUtils.prepareSoulDocument(dir));
        Uri tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:" + FileUtils.SOUL_DATA_DIR);
        RuntimeEnvironment.getApplication().getContentResolver().takePersistableUriPermission(tree,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        new File(Environment.getExternalStorageDirectory(), FileUtils.SOUL_DATA_DIR).mkdirs();
        assertEquals(2, FileUtils.prepareSoulDocument(dir));
        new File(Environment.getExternalStorageDirectory(), dir).mkdirs();
        assertEquals(1, FileUtils.prepareSoulDocument(dir));
    }

    /** External storage's documents provider, over the folders of Robolectric's external storage; it notes the documents it creates and deletes those asked. */
    public static class ExternalStorageDocuments extends ContentProvider {
        public static final List<String> created = new ArrayList<>();

        private static File file(String documentId) {
            return new File(Environment.getExternalStorageDirectory(), documentId.substring(documentId.indexOf(':') + 1));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            List<String> path = uri.getPathSegments();
            MatrixCursor cursor = new MatrixCursor(projection);
            String id = path.get(3);
            if (path.size() > 4) {
                File[] children = file(id).listFiles();
                for (File child : children == null ? new File[0] : children) cursor.addRow(new Object[]{id + "/" + child.getName()});
                return cursor;
            }
            File f = file(id);
            if (!f.exists()) return cursor;
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String column = projection[i];
                row[i] = column.equals(Document.COLUMN_DISPLAY_NAME) ? f.getName()
                        : column.equals(Document.COLUMN_MIME_TYPE) ? (f.isDirectory() ? Document.MIME_TYPE_DIR : "audio/*")
                        : column.equals(Document.COLUMN_LAST_MODIFIED) ? f.lastModified() : id;
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            if ("android:deleteDocument".equals(method)) {
                file(DocumentsContract.getDocumentId(extras.getParcelable("uri"))).delete();
                return null;
            }
            if (!"android:createDocument".equals(method)) return null;
            Uri parent = extras.getParcelable("uri");
            String id = DocumentsContract.getDocumentId(parent) + "/" + extras.getString(Document.COLUMN_DISPLAY_NAME);
            created.add(id);
            Bundle out = new Bundle();
            out.putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(parent, id));
            return out;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
