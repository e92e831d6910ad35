package swin.com.iapp.bean;

import android.net.Uri;
import android.support.annotation.NonNull;

/**
 * A folder or file row of the group column and the import browsers. A row read through the
 * document tree has a documentUri and no filePath.
 */
public class FloderFileBean implements Comparable<FloderFileBean> {
    public FloderFileBean() {

    }

    public FloderFileBean(String fileName) {
        this.fileName = fileName;
    }

    private String fileName;
    private String filePath;
    private boolean floder;
    private long lastModified;
    private Uri documentUri;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isFloder() {
        return floder;
    }

    public void setFloder(boolean floder) {
        this.floder = floder;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public Uri getDocumentUri() {
        return documentUri;
    }

    public void setDocumentUri(Uri documentUri) {
        this.documentUri = documentUri;
    }

    // Newest first: sorts by lastModified descending, as FileInfoBean does
    @Override
    public int compareTo(@NonNull FloderFileBean o) {
        return Long.compare(o.getLastModified(), lastModified);
    }
}
