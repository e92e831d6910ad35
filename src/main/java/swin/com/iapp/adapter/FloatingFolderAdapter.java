/*
 * Shows a plain list of folder names and reports the tapped name to one FloatingFolderListener;
 * the click handler captures the name at bind time, so a rebound recycled row reports its current
 * item.
 */
package swin.com.iapp.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import swin.com.iapp.R;
import swin.com.iapp.bean.FloderFileBean;

public class FloatingFolderAdapter extends BeanListAdapter<FloderFileBean> {
    /**
     * Null means taps do nothing; assigned directly or via setListener.
     */
    public FloatingFolderListener listener;

    public FloatingFolderAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindItem(ItemHolder holder, int position) {
        final String fileName = items.get(position).getFileName();
        TextView tv_floder_name = holder.findViewCached(R.id.tv_floder_name);
        tv_floder_name.setText(fileName);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFolderSelected(fileName);
                }
            }
        });
    }

    public void setListener(FloatingFolderListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_floating_floder;
    }

    public interface FloatingFolderListener {
        /**
         * Receives the display name of the tapped row exactly as stored in the bean.
         */
        void onFolderSelected(String folderName);
    }
}
