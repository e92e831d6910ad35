/*
 * Shows invite records, one row per bean, with device info, creation time and source text.
 */
package swin.com.iapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import swin.com.iapp.R;
import swin.com.iapp.bean.InviteRecordBean;

public class InviteRecordAdapter extends BeanListAdapter<InviteRecordBean> {

    public InviteRecordAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_invite;
    }

    @Override
    public void bindItem(ItemHolder holder, int position) {
        InviteRecordBean item = items.get(position);
        String deviceInfo = item.getDeviceInfo();
        String screatSource = item.getScreatSource();
        String createTime = item.getCreateTime();

        // Lookups go through the holder cache, so a recycled row skips findViewById after its
        // first bind.
        TextView tv_device_info = holder.findViewCached(R.id.tv_device_info);
        TextView tv_create_time = holder.findViewCached(R.id.tv_create_time);
        TextView tv_screat_source = holder.findViewCached(R.id.tv_screat_source);

        tv_device_info.setText(deviceInfo);
        tv_create_time.setText(createTime);
        tv_screat_source.setText(screatSource);

        // Only the exact source text 普通用户 gets the dark color; every other source, including null,
        // is shown in the red color, and both branches set it so a recycled row never keeps the
        // old color.
        if (TextUtils.equals(screatSource, "普通用户")) {
            int color = context.getColor(R.color.color_212121);
            tv_screat_source.setTextColor(color);
        } else {
            int color = context.getColor(R.color.color_f70403);
            tv_screat_source.setTextColor(color);
        }

    }


}
