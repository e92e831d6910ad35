/*
 * Binds each VoiceFloderBean to a folder tile that shows its image, its name, an origin badge and
 * a review-state label, and forwards taps on the whole row to an OnFolderClickListener. bindItem
 * chooses both badges from string codes on the bean. The listener is checked when the tap happens,
 * so taps made while it is null are dropped.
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

public class VoiceFolderAdapter2 extends BeanListAdapter<VoiceFloderBean> {

    public VoiceFolderAdapter2(Context context) {
        super(context);
    }

    @Override
    public void bindItem(ItemHolder holder, int position) {

        final VoiceFloderBean folder = items.get(position);
        String name = folder.getName();
        String imageUrl = folder.getImageUrl();
        String floderSys = folder.getFloderSys();
        String originFlag = folder.getOriginFlag();
        String verifyFlag = folder.getVerifyFlag();
        int voiceCount = folder.getVoiceCount();


        ImageView ivIamge = holder.findViewCached(R.id.iv_iamge);
        TextView tvTitle = holder.findViewCached(R.id.tv_title);
        TextView tvOrigin = holder.findViewCached(R.id.tv_origin);
        TextView tvState = holder.findViewCached(R.id.tv_state);

        RequestOptions defaultOptions = new RequestOptions().placeholder(R.mipmap.ic_launcher);
        // The launcher icon is shown as a placeholder until Glide has the image.
        Glide.with(context).load(imageUrl).apply(defaultOptions).into(ivIamge);
        tvTitle.setText(name);

        // The origin badge is shown only when floderSys is not "0" and originFlag is set.
        if (!TextUtils.equals(floderSys, "0") && originFlag != null) {
            // Codes "2" and "3" share one badge; any other code, "1" included, hides it.
            switch (originFlag) {
                case "0":
                    tvOrigin.setVisibility(View.VISIBLE);
                    tvOrigin.setText("原");
                    break;
                case "2":
                case "3":
                    tvOrigin.setVisibility(View.VISIBLE);
                    tvOrigin.setText("精");
                    break;
                default:
                    tvOrigin.setVisibility(View.GONE);
                    break;
            }
        } else {
            tvOrigin.setVisibility(View.GONE);
        }

        // TextUtils.equals treats null as unequal to each code, so a null verifyFlag falls through
        // to the last branch and hides the label.
        if (TextUtils.equals(verifyFlag, "1")) {
            tvState.setVisibility(View.VISIBLE);
            tvState.setBackgroundColor(context.getResources().getColor(R.color.half_trans));
            tvState.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            tvState.setText("审核中");
        } else if (TextUtils.equals(verifyFlag, "2")) {
            tvState.setVisibility(View.VISIBLE);
            tvState.setBackgroundColor(context.getResources().getColor(R.color.half_red));
            tvState.setTextColor(context.getResources().getColor(R.color.color_f70403));
            tvState.setText("审核失败");
        } else if (TextUtils.equals(verifyFlag, "0") || TextUtils.equals(verifyFlag, "9")) {
            tvState.setVisibility(View.VISIBLE);
            tvState.setBackgroundColor(context.getResources().getColor(R.color.half_trans));
            tvState.setTextColor(context.getResources().getColor(R.color.white));
            if (voiceCount == 0) {
                tvState.setText("暂无内容");
            } else {
                tvState.setText(voiceCount + "条内容");
            }
        } else {
            tvState.setVisibility(View.GONE);
        }

        // The click is bound to the whole row view, and the final folder captured here is the one
        // passed to the listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFolderClick(folder);
                }
            }
        });
    }

    public OnFolderClickListener listener;

    public void setListener(OnFolderClickListener listener) {
        this.listener = listener;
    }

    public interface OnFolderClickListener {
        void onFolderClick(VoiceFloderBean folder);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_voice_floder;
    }


}
