/*
 * Lists users with a follow button whose text and selected state come from each bean's
 * followState. A tap on the row opens the user detail screen. A tap on the button hands the
 * mobile, id and position to the listener. updateFollowState(position) then flips that bean's
 * state and redraws the row. With no listener, or with an empty mobile, the button opens the
 * detail screen instead.
 */
package swin.com.iapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import swin.com.iapp.R;
import swin.com.iapp.UserDetailActivity;
import swin.com.iapp.bean.UserInfoBean;

public class UserFollowAdapter extends BeanListAdapter<UserInfoBean> {

    public FollowClickListener listener;
    /**
     * False unless the two-argument constructor sets it; when true, the follow button is hidden on
     * every row.
     */
    private boolean hideFollow;

    public UserFollowAdapter(Context context, boolean hideFollow) {
        super(context);
        this.hideFollow = hideFollow;
    }

    public UserFollowAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_user;
    }

    @Override
    public void bindItem(final ItemHolder holder, final int position) {
        UserInfoBean item = items.get(position);

        String userId = item.getUserId();
        String userMobile = item.getUserMobile();
        String userAvatar = item.getUserAvatar();
        String userName = item.getUserName();
        String introduce = item.getIntroduce();
        String followState = item.getFollowState();

        ImageView riv_user_avatar = holder.findViewCached(R.id.riv_user_avatar);
        Button btn_guanzhu = holder.findViewCached(R.id.btn_guanzhu);
        TextView tv_user_name = holder.findViewCached(R.id.tv_user_name);
        TextView tv_user_introduce = holder.findViewCached(R.id.tv_user_introduce);

        tv_user_name.setText(userName);
        tv_user_introduce.setText(introduce);
        if (hideFollow) {
            btn_guanzhu.setVisibility(View.GONE);
        } else {
            btn_guanzhu.setVisibility(View.VISIBLE);
        }

        //1是单向关注
        if (TextUtils.equals(followState, "1")) {
            // Across these branches the selected state drives the button's look. Only "0" gives
            // the unselected 去关注 state. "1", "2" and any other value, including null, give the
            // selected state, and only "2" shows 互相关注.
            btn_guanzhu.setSelected(true);
            btn_guanzhu.setText("取消关注");
            //2是互相关注
        } else if (TextUtils.equals(followState, "2")) {
            btn_guanzhu.setSelected(true);
            btn_guanzhu.setText("互相关注");
        } else if (TextUtils.equals(followState, "0")) {//0是未关注
            btn_guanzhu.setSelected(false);
            btn_guanzhu.setText("去关注");
        } else {
            btn_guanzhu.setSelected(true);
            btn_guanzhu.setText("取消关注");
        }

        RequestOptions options = new RequestOptions().placeholder(R.mipmap.ic_launcher);
        Glide.with(context).load(userAvatar).apply(options).into(riv_user_avatar);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserDetailActivity.start(context, userMobile, userId, userName, userAvatar);
            }
        });

        //关注按钮
        btn_guanzhu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty or null mobile skips the listener even when one is set, and the tap
                // falls back to the detail screen.
                if (listener != null && !TextUtils.isEmpty(userMobile)) {
                    // position is the one captured at bind time; BeanListAdapter.removeItem
                    // rebinds the rows that shift, so it stays current after removals.
                    listener.onFollowClick(userMobile, userId, position);
                } else {
                    UserDetailActivity.start(context, userMobile, userId, userName, userAvatar);
                }
            }
        });
    }


    public void setListener(FollowClickListener listener) {
        this.listener = listener;
    }

    /**
     * After a follow or unfollow: a followed row ("1", "2" or unset) becomes "0", an unfollowed
     * one "1", and the row is redrawn.
     */
    public void updateFollowState(int position) {
        // Example: a row with followState "2" becomes "0" and redraws as 去关注, and a row with "0"
        // becomes "1" and redraws as 取消关注.
        UserInfoBean item = items.get(position);
        item.setFollowState(TextUtils.equals(item.getFollowState(), "0") ? "1" : "0");
        notifyItemChanged(position);
    }


    public interface FollowClickListener {
        void onFollowClick(String userMobile, String userId, int position);
    }

}
