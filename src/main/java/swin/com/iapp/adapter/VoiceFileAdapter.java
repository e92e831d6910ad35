/*
 * Lists voice files by name and formatted size, and optionally by source type. Taps on the name
 * and on the icon reach a listener as separate events. The size text is computed from the file
 * path on each bind through FileUtils.formatFileSize.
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

public class VoiceFileAdapter extends BeanListAdapter<FileInfoBean> {

    public VoiceFileClickListener listener;
    /**
     * Set only by the two-argument constructor; when true, each row shows its fromType text.
     */
    private boolean showFromType = false;

    public VoiceFileAdapter(Context context) {
        super(context);
    }

    public VoiceFileAdapter(Context context, boolean show) {
        super(context);
        showFromType = show;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_voice;
    }

    @Override
    public void bindItem(ItemHolder holder, int position) {
        FileInfoBean item = items.get(position);

        final String fileName = item.getFileName();
        final String filePath = item.getFilePath();
        final String fromType = item.getFromType();

        TextView tv_voice_name = holder.findViewCached(R.id.tv_voice_name);
        TextView tv_type = holder.findViewCached(R.id.tv_type);

        ImageView iv_icon = holder.findViewCached(R.id.iv_icon);
        TextView tv_voice_size = holder.findViewCached(R.id.tv_voice_size);


        tv_voice_name.setText(fileName);
        String size = FileUtils.formatFileSize(filePath);
        // A size text of exactly 0kb turns red, and any other text, including null, turns grey.
        // Both branches set the color so a recycled row never keeps the previous item's color.
        if (TextUtils.equals("0kb", size)) {
            tv_voice_size.setTextColor(context.getResources().getColor(R.color.color_f70403));
        } else {
            tv_voice_size.setTextColor(context.getResources().getColor(R.color.color_757575));
        }
        tv_voice_size.setText(size);

        // Visibility is set in both branches, so the flag alone decides it for every row.
        if (showFromType) {
            tv_type.setVisibility(View.VISIBLE);
            tv_type.setText(fromType);
        } else {
            tv_type.setVisibility(View.GONE);
        }


        // Name and icon taps pass the same name and path; only the listener method that is called
        // differs.
        tv_voice_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onFileNameClick(fileName, filePath);
                }
            }
        });
        iv_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onFileIconClick(fileName, filePath);
                }
            }
        });
    }


    public void setListener(VoiceFileClickListener listener) {
        this.listener = listener;
    }


    public interface VoiceFileClickListener {
        void onFileNameClick(String fileName, String filePath);
        void onFileIconClick(String fileName, String filePath);
    }

}
