/*
 * Lists love box records and hands a row's content, wechatno and gender to a listener when its
 * source view is tapped.
 */
package swin.com.iapp.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import swin.com.iapp.R;
import swin.com.iapp.bean.LoveBoxResultBean;

public class LoveBoxAdapter extends BeanListAdapter<LoveBoxResultBean> {

    /**
     * May be null; taps are ignored until setListener supplies one.
     */
    public LoveBoxClickListener listener;

    public LoveBoxAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_lovebox_record;
    }

    @Override
    public void bindItem(ItemHolder holder, int position) {
        LoveBoxResultBean item = items.get(position);
        String content = item.getContent();
        String createTime = item.getCreateTime();

        String wechatno = item.getWechatno();
        String gender = item.getGender();

        TextView tv_lovebox_content = holder.findViewCached(R.id.tv_lovebox_content);
        TextView tv_create_time = holder.findViewCached(R.id.tv_create_time);
        TextView tv_screat_source = holder.findViewCached(R.id.tv_screat_source);

        tv_lovebox_content.setText(content);
        tv_create_time.setText(createTime);
        // A new click handler is set on each bind and replaces the one from the row's previous
        // item, so a recycled row reports its current bean's values.
        tv_screat_source.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onContentClick(content, wechatno, gender);
                }
            }
        });
    }


    public void setListener(LoveBoxClickListener listener) {
        this.listener = listener;
    }

    public interface LoveBoxClickListener {
        void onContentClick(String content, String wechatno, String gender);
    }


}
