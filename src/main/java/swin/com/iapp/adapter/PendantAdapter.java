/*
 * Shows pendant items and, on tap, stores the chosen pendant in preferences after a confirm
 * dialog. Row 0 is the off choice: confirming writes 0 and an empty string to the pendant_icon and
 * pendant keys. Other rows are offered only when FileUtils.isVip is true, and then store the row's
 * resource id and animation value under the same keys; otherwise the dialog leads to
 * OpenVipActivity. The toasts say the change takes effect after the floating window restarts, and
 * nothing here touches that window itself.
 */
package swin.com.iapp.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import swin.com.iapp.OpenVipActivity;
import swin.com.iapp.R;
import swin.com.iapp.bean.PendantBean;
import swin.com.iapp.commonui.CommonDialog;
import swin.com.iapp.util.FileUtils;
import swin.com.iapp.util.PrefsUtil;
import swin.com.iapp.util.ToastUtil;

public class PendantAdapter extends BeanListAdapter<PendantBean> {

    /**
     * The same context that is passed to the base constructor, used for the dialog, Glide and
     * preference calls.
     */
    private Context context5;

    public PendantAdapter(Context context) {
        super(context);
        context5 = context;
    }


    @Override
    public int getLayoutId() {
        return R.layout.item_pendant;
    }

    @Override
    public void bindItem(ItemHolder holder, final int position) {
        PendantBean item = items.get(position);
        final int pendantRes = item.getPendantRes();
        final String pendantAnimationRes = item.getPendantAnimationRes();
        final String pendantName = item.getPendantName();

        ImageView iv_pendant = holder.findViewCached(R.id.iv_pendant);
        TextView tv_pendant = holder.findViewCached(R.id.tv_pendant);

        tv_pendant.setText(pendantName);

        // Values starting with "http" load through Glide. Anything else shows the local resource
        // pendantRes, after clearing a load that a recycled row may still have running.
        if (pendantAnimationRes.startsWith("http")) {
            Glide.with(context5).load(pendantAnimationRes).into(iv_pendant);
        } else {
            Glide.with(context5).clear(iv_pendant);
            iv_pendant.setImageResource(pendantRes);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The off choice depends on position 0, not on a field of the bean, so the list
                // has to keep that entry first.
                if (position == 0) {
                    //关闭悬浮窗使用
                    CommonDialog.getInstance().showConfirmDialog(context5, pendantName, "取消使用的悬浮窗挂件？", "取消", "确定", new CommonDialog.DialogClickListener() {
                        @Override
                        public void onPositive(DialogInterface dialog) {
                            PrefsUtil.putInt(context5, "pendant_icon", 0);
                            PrefsUtil.putString(context5, "pendant", "");
                            ToastUtil.showBottomToast("已取消，重启悬浮窗生效！");
                        }

                        @Override
                        public void onNegative(DialogInterface dialog) {

                        }
                    });

                } else {
                    // VIP status is checked when the row is tapped, not when it is bound, so a
                    // status change applies without a rebind.
                    if (FileUtils.isVip(context5)) {
                        CommonDialog.getInstance().showConfirmDialog(context5, pendantName, "立即使用该挂件？", "取消", "确定", new CommonDialog.DialogClickListener() {
                            @Override
                            public void onPositive(DialogInterface dialog) {
                                // Both keys are written together so the stored icon and animation
                                // value describe the same pendant.
                                PrefsUtil.putInt(context5, "pendant_icon", pendantRes);
                                PrefsUtil.putString(context5, "pendant", pendantAnimationRes);
                                ToastUtil.showBottomToast("使用成功，重启悬浮窗生效！");
                            }

                            @Override
                            public void onNegative(DialogInterface dialog) {

                            }
                        });
                    } else {
                        // This dialog call passes an extra false argument that the other two calls
                        // do not, and its positive button opens the VIP screen.
                        CommonDialog.getInstance().showConfirmDialog(context5, "提示","该功能为会员特权，开通vip可以使用！",false, "取消", "开通会员", new CommonDialog.DialogClickListener() {
                            @Override
                            public void onPositive(DialogInterface dialog) {
                                OpenVipActivity.start(context5);
                            }

                            @Override
                            public void onNegative(DialogInterface dialog) {

                            }
                        });
                    }
                }
            }
        });

    }


}
