/*
 * Lists voice folders with a cover image, the name, label names derived from the folder type and
 * an origin badge. A tap passes the folder's bean to a listener.
 */
package swin.com.iapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import swin.com.iapp.R;
import swin.com.iapp.bean.VoiceFloderBean;
import swin.com.iapp.util.LabelTypes;

public class VoiceFolderAdapter extends BeanListAdapter<VoiceFloderBean> {

    public VoiceFolderClickListener listener;

    public VoiceFolderAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_search_voicefloder;
    }

    @Override
    public void bindItem(ItemHolder holder, int position) {
        // final so the click handler can hand this exact bean to the listener.
        final VoiceFloderBean item = items.get(position);

        String name = item.getName();
        String imageUrl = item.getImageUrl();
        String floderType = item.getFloderType();
        String originFlag = item.getOriginFlag();

        ImageView iv_iamge = holder.findViewCached(R.id.iv_iamge);
        TextView tv_title = holder.findViewCached(R.id.tv_title);
        final TextView tv_origin = holder.findViewCached(R.id.tv_origin);
        TextView tv_type = holder.findViewCached(R.id.tv_type);

        RequestOptions options = new RequestOptions().placeholder(R.mipmap.ic_launcher);
        Glide.with(context).load(imageUrl).apply(options).into(iv_iamge);

        tv_title.setText(name);
        // floderType is passed to LabelTypes.convertLabelIdsToNames, and the text it returns is
        // shown as the type.
        tv_type.setText(LabelTypes.convertLabelIdsToNames(floderType));

        // Badge rule: originFlag "0" shows 原, "2" or "3" show 精, and anything else, including
        // null, hides the badge. Each branch sets visibility so a recycled row cannot keep the
        // previous folder's badge.
        if (TextUtils.equals("0", originFlag)) {
            tv_origin.setVisibility(View.VISIBLE);
            tv_origin.setText("原");
        } else if (TextUtils.equals("2", originFlag) || TextUtils.equals("3", originFlag)) {
            tv_origin.setVisibility(View.VISIBLE);
            tv_origin.setText("精");
        } else {
            tv_origin.setVisibility(View.GONE);

        }

        // The whole bean is passed, not chosen fields, so the listener gets every value the folder
        // carries.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onVoiceFolderClick(item);
                }
            }
        });

    }


    public void setListener(VoiceFolderClickListener listener) {
        this.listener = listener;
    }

    public interface VoiceFolderClickListener {
        void onVoiceFolderClick(VoiceFloderBean bean);
    }

}
