/*
 * Binds each folder-or-file entry into a list row, showing its name, last-modified time and an
 * icon chosen by kind, and forwards row clicks to one registered FileListener. The folder flag is
 * tested first, so a folder never gets an audio or archive icon even if its name would match; for
 * files, the audio test is checked before the archive test, so a name matching both shows the
 * audio icon.
 */
package swin.com.iapp.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import swin.com.iapp.R;
import swin.com.iapp.bean.FloderFileBean;
import swin.com.iapp.util.FileUtils;

/**
 * 列出文件的适配器
 */
public class FileAdapter extends BeanListAdapter<FloderFileBean> {
    /**
     * Public and also settable through setListener; when null, row clicks are silently ignored.
     */
    public FileListener listener;

    public FileAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindItem(ItemHolder holder, final int position) {
        FloderFileBean bean = items.get(position);
        final String fileName = bean.getFileName();
        final Uri documentUri = bean.getDocumentUri();
        final String path = bean.getFilePath();
        final boolean floder = bean.isFloder();
        long time = bean.getLastModified();
        ImageView iv_icon = holder.findViewCached(R.id.iv_icon);
        TextView tv_floder_name = holder.findViewCached(R.id.tv_name);
        TextView tv_floder_time = holder.findViewCached(R.id.tv_time);

        tv_floder_name.setText(fileName);
        // A new formatter is built on every bind; the timestamp is read as epoch milliseconds and
        // shown in the device's default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        tv_floder_time.setText(dateFormat.format(time));
        if (floder) {
            iv_icon.setImageResource(R.mipmap.ic_folder_icon);
        } else {
            if (FileUtils.isVoiceFile(fileName)) {
                iv_icon.setImageResource(R.mipmap.ic_audio_icon);
            } else if (FileUtils.isArchiveFile(fileName)) {
                iv_icon.setImageResource(R.mipmap.ic_zip);
            } else {
                iv_icon.setImageResource(R.mipmap.ic_other_icon);
            }
        }
        // Name, uri, path and folder flag are captured per bind, so a recycled row that is rebound
        // reports its new item's data on click.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFileClick(fileName, documentUri, path, floder);
                }
            }
        });
    }

    public void setListener(FileListener listener) {
        this.listener = listener;
    }

    public interface FileListener {
        void onFileClick(String name, Uri uri, String path, boolean floder);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_floderfile;
    }
}
