/*
 * Describes one document by name, content Uri and modification time, with its parent kept both as
 * a DocumentFile and as a Uri. compareTo orders instances by lastModified, so a sorted list puts
 * the most recently modified document first.
 */
package swin.com.iapp.bean;

import android.net.Uri;
import android.support.v4.provider.DocumentFile;

import java.io.Serializable;

public class DocumentFileInfoBean implements Serializable,Comparable<DocumentFileInfoBean>{
    private String fileName;
    private Uri documentUri;
    /**
     * Plain long, 0 until set; equal values compare as 0, so a stable sort such as
     * Collections.sort keeps such entries in their existing order.
     */
    private long lastModified;
    private DocumentFile parentDocumentFile;
    private Uri parentdocumentUri;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Uri getDocumentUri() {
        return documentUri;
    }

    public void setDocumentUri(Uri documentUri) {
        this.documentUri = documentUri;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public DocumentFile getParentDocumentFile() {
        return parentDocumentFile;
    }

    public void setParentDocumentFile(DocumentFile parentDocumentFile) {
        this.parentDocumentFile = parentDocumentFile;
    }

    public Uri getParentdocumentUri() {
        return parentdocumentUri;
    }

    public void setParentdocumentUri(Uri parentdocumentUri) {
        this.parentdocumentUri = parentdocumentUri;
    }

    // Newest first: sorts by lastModified descending
    @Override
    public int compareTo(DocumentFileInfoBean o) {
        // Example: this at 100 and o at 250 gives 150 > 0, so 1 is returned and this sorts after
        // o; swapping the values gives -150 and -1.
        if((o.getLastModified()-lastModified) > 0){
            return 1;
        }else if((o.getLastModified()-this.lastModified) == 0){
            return 0;
        }else{
            return -1;
        }
    }

}
