/*
 * Shows voice files with checkboxes for batch selection, keeping the choice as a list of file
 * names that survives row recycling. Each bind sets the checkbox from that list, and each row tap
 * toggles both the checkbox and the list entry.
 */
package swin.com.iapp.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import swin.com.iapp.R;
import swin.com.iapp.bean.FileInfoBean;

/**
 * 批量选择语音的适配器
 */
public class VoiceSelectAdapter extends BeanListAdapter<FileInfoBean> {
    /**
     * Keyed by file name, so items sharing a name are checked and unchecked together; a name is
     * added only when absent, so it never appears twice.
     */
    private List<String> selectedNames = new ArrayList<>();

    public VoiceSelectAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindItem(ItemHolder holder, int position) {
        FileInfoBean info = items.get(position);
        final String fileName = info.getFileName();
        final String filePath = info.getFilePath();
        TextView tv_voice_name = holder.findViewCached(R.id.tv_voice_name);
        final CheckBox checkBox = holder.findViewCached(R.id.cb_checkbox);

        tv_voice_name.setText(fileName);
        if (selectedNames.contains(fileName)) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedNames.contains(fileName)) {
                    checkBox.setChecked(false);
                    selectedNames.remove(fileName);
                } else {
                    checkBox.setChecked(true);
                    selectedNames.add(fileName);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_batchvoice;
    }

    // 获取选中的文件名
    public List<String> getSelectedNames() {
        // Returns the live list, so later taps or clearSelection change what the caller holds.
        return selectedNames;
    }

    public void clearSelection() {
        selectedNames.clear();
        notifyDataSetChanged();
    }
}
