/*
 * Lists reward records with the giver's avatar, name, time and amount, and opens the user detail
 * screen when a row is tapped.
 */
package swin.com.iapp.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import swin.com.iapp.R;
import swin.com.iapp.UserDetailActivity;
import swin.com.iapp.bean.FloderRewardBean;

public class RewardAdapter extends BeanListAdapter<FloderRewardBean> {

    public RewardAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_reward;
    }

    @Override
    public void bindItem(ItemHolder holder, int position) {
        FloderRewardBean item = items.get(position);
        final String userId = item.getUserId();
        final String userMobile = item.getUserMobile();
        final String userAvatar = item.getUserAvatar();
        final String userName = item.getUserName();
        String createTime = item.getCreateTime();
        String rewardAmount = item.getRewardAmount();

        ImageView riv_user_avatar = holder.findViewCached(R.id.riv_user_avatar);
        TextView tv_user_name = holder.findViewCached(R.id.tv_user_name);
        TextView tv_user_introduce = holder.findViewCached(R.id.tv_user_introduce);
        TextView tv_reward = holder.findViewCached(R.id.tv_reward);

        tv_user_name.setText(userName);
        // The introduce view is reused here to show the reward's creation time.
        tv_user_introduce.setText(createTime);
        tv_reward.setText(rewardAmount);

        // The launcher icon shows while the avatar loads; Glide's into also replaces any load
        // still pending for this recycled image view.
        RequestOptions options = new RequestOptions().placeholder(R.mipmap.ic_launcher);
        Glide.with(context).load(userAvatar).apply(options).into(riv_user_avatar);

        //跳转到用户详情
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The values were captured at bind time, so a recycled row opens the detail screen
                // for its current item with that item's mobile, id, name and avatar.
                UserDetailActivity.start(context, userMobile, userId, userName, userAvatar);
            }
        });

    }


}
