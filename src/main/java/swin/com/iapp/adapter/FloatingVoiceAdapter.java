/*
 * Lists voice files with their name, formatted size and, optionally, a source-type label, and
 * routes two separate taps to a FloatingVoiceListener: the icon passes only the file path, while
 * the name passes name, path and row position. The size text turns red when the formatted size
 * reads exactly "0kb" and white otherwise.
 */
package swin.com.iapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import swin.com.iapp.R;
import swin.com.iapp.bean.FileInfoBean;
import swin.com.iapp.util.FileUtils;

public class FloatingVoiceAdapter extends BeanListAdapter<FileInfoBean> {
    public FloatingVoiceListener listener;
    /**
     * Fixed at construction; decides for every row whether tv_type shows the bean's source type or
     * is removed from layout with GONE.
     */
    private boolean showFromType = false;

    public FloatingVoiceAdapter(Context context, boolean showfromType) {
        super(context);
        this.showFromType = showfromType;
    }

    @Override
    public void bindItem(ItemHolder holder, final int position) {
        FileInfoBean fileInfoBean = items.get(position);
        // A null entry returns early and leaves the row's views as they were from any earlier
        // bind, including old click listeners.
        if (fileInfoBean==null){
            return;
        }
        final String fileName = fileInfoBean.getFileName();
        final String path = fileInfoBean.getFilePath();
        final String fromType = fileInfoBean.getFromType();
        ImageView iv_icon = holder.findViewCached(R.id.iv_icon);
        TextView tv_voice_name = holder.findViewCached(R.id.tv_voice_name);
        TextView tv_type = holder.findViewCached(R.id.tv_type);
        TextView tv_voice_size = holder.findViewCached(R.id.tv_voice_size);

        tv_voice_name.setText(fileName);
        String size = FileUtils.formatFileSize(path);
        // The comparison is exact and case-sensitive, so only a size formatted as "0kb" triggers
        // the red color.
        if (TextUtils.equals("0kb", size)) {
            tv_voice_size.setTextColor(context.getResources().getColor(R.color.color_f70403));
        } else {
            tv_voice_size.setTextColor(context.getResources().getColor(R.color.white));
        }
        tv_voice_size.setText(size);
        if (showFromType) {
            tv_type.setVisibility(View.VISIBLE);
            tv_type.setText(fromType);
        } else {
            tv_type.setVisibility(View.GONE);
        }

        iv_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onIconClick(path);
            }
        });

        tv_voice_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the one captured at bind time, so it reflects the item order as of
                // the last bind of this row.
                if (listener != null) listener.onNameClick(fileName, path, position);
            }
        });
    }

    public void setListener(FloatingVoiceListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_floating_voice;
    }

    public interface FloatingVoiceListener {
        void onIconClick(String filePath);

        void onNameClick(String name, String filePath, int position);
    }

}
