/*
 * Renders folder groups and tracks one highlighted group by name in selectedGroup, which starts as
 * the default group name. Rows are read by position: the first row reports an empty string, the
 * last row reports "newcreate" without moving the highlight, and any other row reports its own
 * name. After a tap, notifyDataSetChanged rebinds all rows so the gray highlight follows the newly
 * selected name.
 */
package swin.com.iapp.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import swin.com.iapp.R;
import swin.com.iapp.bean.FloderFileBean;

/**
 * 文件夹的适配器
 */
public class FolderAdapter extends BeanListAdapter<FloderFileBean> {
    public FolderListener listener;
    private Resources resources;
    private String selectedGroup = "默认分组";

    public FolderAdapter(Context context) {
        super(context);
        resources = context.getResources();
    }

    @Override
    public void bindItem(ItemHolder holder, final int position) {
        final String fileName = items.get(position).getFileName();
        LinearLayout ll_floder = holder.findViewCached(R.id.ll_floder);
        TextView tv_floder_name = holder.findViewCached(R.id.tv_floder_name);
        tv_floder_name.setText(fileName);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // With a single item, position 0 is also the last position; this branch is
                    // checked first, so that row selects rather than reports "newcreate".
                    if (position == 0) {
                        selectedGroup = fileName;
                        listener.onFolderSelected("");
                    } else if (position == items.size() - 1) {
                        listener.onFolderSelected("newcreate");
                    } else {
                        selectedGroup = fileName;
                        listener.onFolderSelected(fileName);
                    }
                    notifyDataSetChanged();
                }
            }
        });
        // Matching is by name, so two rows with the same name would both be highlighted.
        if (TextUtils.equals(selectedGroup, fileName)) {
            ll_floder.setBackgroundColor(resources.getColor(R.color.gray_tint));
        } else {
            ll_floder.setBackgroundColor(resources.getColor(R.color.white));
        }
    }

    /**
     * Neither this nor setSelection refreshes rows; the highlight changes on the next bind.
     */
    public void resetSelection() {
        selectedGroup = "默认分组";
    }

    public void setSelection(String fileName) {
        selectedGroup = fileName;
    }

    public void setListener(FolderListener listener) {
        this.listener = listener;
    }

    public interface FolderListener {
        void onFolderSelected(String folderName);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_floder;
    }
}
