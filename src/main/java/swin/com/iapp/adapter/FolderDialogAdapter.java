/*
 * Lists folder names as plain strings for a picker dialog and hands the tapped name to one
 * FolderSelectListener; each row's click handler captures the name bound at that moment.
 */
package swin.com.iapp.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import swin.com.iapp.R;

/**
 * 选择文件夹的适配器
 */
public class FolderDialogAdapter extends BeanListAdapter<String> {
    /**
     * Left null, taps are ignored; set it directly or through setListener before showing the list.
     */
    public FolderSelectListener listener;

    public FolderDialogAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindItem(ItemHolder holder, final int position) {
        final String folderName = items.get(position);
        TextView tv_floder_name = holder.findViewCached(R.id.tv_floder_name);

        tv_floder_name.setText(folderName);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFolderSelected(folderName);
                }
            }
        });
    }

    public void setListener(FolderSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_dialoglist;
    }

    public interface FolderSelectListener {
        void onFolderSelected(String folderName);
    }
}
