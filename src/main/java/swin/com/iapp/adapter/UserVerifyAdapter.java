/*
 * Lists users waiting for verification with avatar, name and introduce text. Each row offers pass
 * and deny actions that report the user to a listener.
 */
package swin.com.iapp.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import swin.com.iapp.R;
import swin.com.iapp.bean.UserInfoBean;

public class UserVerifyAdapter extends BeanListAdapter<UserInfoBean> {

    /**
     * Null until setListener is called; taps on either action are ignored while it is null.
     */
    public VerifyClickListener listener;

    public UserVerifyAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_user_verify;
    }

    /**
     * The four values are made final for the click handlers, which read them later when a tap
     * happens.
     */
    @Override
    public void bindItem(ItemHolder holder, int position) {
        UserInfoBean item = items.get(position);

        final String userName = item.getUserName();
        final String userAvatar = item.getUserAvatar();

        final String introduce = item.getIntroduce();
        final String userId = item.getUserId();

        // The layout ids are used as they stand: the name goes into tv_title and the introduce
        // text into tv_type.
        ImageView iv_iamge = holder.findViewCached(R.id.iv_iamge);
        TextView tv_title = holder.findViewCached(R.id.tv_title);
        TextView tv_type = holder.findViewCached(R.id.tv_type);

        TextView tv_pass = holder.findViewCached(R.id.tv_pass);
        TextView tv_deny = holder.findViewCached(R.id.tv_deny);


        // The launcher icon is the placeholder while the avatar loads.
        RequestOptions options = new RequestOptions().placeholder(R.mipmap.ic_launcher);
        Glide.with(context).load(userAvatar).apply(options).into(iv_iamge);

        tv_title.setText(userName);
        tv_type.setText(introduce);

        // Pass and deny send the same four values, so the listener tells them apart only by which
        // method is called.
        tv_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onVerifyClick(userId, userName, userAvatar, introduce);
                }
            }
        });
        tv_deny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDenyClick(userId, userName, userAvatar, introduce);
                }
            }
        });

    }


    public void setListener(VerifyClickListener listener) {
        this.listener = listener;
    }


    public interface VerifyClickListener {
        void onVerifyClick(String userId, String userName, String userAvatar, String introduce);

        void onDenyClick(String userId, String userName, String userAvatar, String introduce);
    }

}
