/*
 * Describes one file by name, path, modification time, a fromType string and an optional document
 * Uri, with compareTo ordering instances newest first by lastModified. The one-argument
 * constructor fills only fileName; everything else stays null or 0 until set.
 */
package swin.com.iapp.bean;

import android.net.Uri;
import android.support.annotation.NonNull;

import java.io.Serializable;

public class FileInfoBean implements Serializable,Comparable<FileInfoBean>{
    public FileInfoBean(){

    }
    public FileInfoBean(String fileName){
        this.fileName = fileName;
    }
    private String fileName;
    private String filePath;
    private long lastModified;
    private String fromType;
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

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public String getFromType() {
        return fromType;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public Uri getDocumentUri() {
        return documentUri;
    }

    public void setDocumentUri(Uri documentUri) {
        this.documentUri = documentUri;
    }

    @Override
    public String toString() {
        // Leaves out fromType and documentUri, so two beans differing only in those fields print
        // the same text.
        return "FileInfoBean{" +
                "fileName='" + fileName + '\'' +
                ", filePath='" + filePath + '\'' +
                ", lastModified=" + lastModified +
                '}';
    }

    // Newest first: sorts by lastModified descending
    @Override
    public int compareTo(@NonNull FileInfoBean fileInfoBean) {
        // Example: this at 500 and the argument at 300 gives -200, so -1 is returned and this
        // sorts first; equal times give 0.
        if((fileInfoBean.getLastModified()-lastModified) > 0){
            return 1;
        }else if((fileInfoBean.getLastModified()-this.lastModified) == 0){
            return 0;
        }else{
            return -1;
        }
    }
}
