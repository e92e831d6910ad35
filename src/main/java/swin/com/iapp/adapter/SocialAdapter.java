/*
 * Shows function entries with an icon and a name; a tap on the entry layout passes its tag and
 * path to a listener.
 */
package swin.com.iapp.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import swin.com.iapp.R;
import swin.com.iapp.bean.SocialBean;

public class SocialAdapter extends BeanListAdapter<SocialBean> {


    /**
     * Null until setListener is called, and taps are dropped while it is null.
     */
    public SocialClickListener listener;

    public SocialAdapter(Context context) {
        super(context);
    }


    @Override
    public int getLayoutId() {
        return R.layout.item_social;
    }

    @Override
    public void bindItem(ItemHolder holder, int position) {
        SocialBean item = items.get(position);

        final String functionName = item.getFunctionName();
        final String functionTag = item.getFunctionTag();
        final String functionPath = item.getFunctionPath();
        final String functionRes = item.getFunctionRes();

        LinearLayout ll_item_function = holder.findViewCached(R.id.ll_item_function);
        ImageView iv_function_icon = holder.findViewCached(R.id.iv_function_icon);
        TextView tv_function_name = holder.findViewCached(R.id.tv_function_name);

        tv_function_name.setText(functionName);
        // functionRes is a String handed to Glide, so it is loaded as a Glide model such as a URL
        // or path, not as a resource id.
        Glide.with(context).load(functionRes).into(iv_function_icon);


        // Only the ll_item_function layout gets this handler, not the whole row view, and it is
        // replaced on each bind so recycled rows report their current tag and path.
        ll_item_function.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onFunctionClick(functionTag, functionPath);
                }
            }
        });

    }


    public void setListener(SocialClickListener listener) {
        this.listener = listener;
    }


    public interface SocialClickListener {
        void onFunctionClick(String functionTag, String functionPath);
    }

}
