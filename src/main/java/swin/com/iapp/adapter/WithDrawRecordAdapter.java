/*
 * Shows one withdrawal record per row, copying the order number, withdrawal time and withdrawal
 * value from each bean as plain text into the item_withdraw layout.
 */
package swin.com.iapp.adapter;

import android.content.Context;
import android.widget.TextView;

import swin.com.iapp.R;
import swin.com.iapp.bean.WithDrawRecordBean;

public class WithDrawRecordAdapter extends BeanListAdapter<WithDrawRecordBean> {

    public WithDrawRecordAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindItem(ItemHolder holder, int position) {
        // Values are shown exactly as the bean holds them; no formatting or null handling is done
        // here.
        WithDrawRecordBean bean = items.get(position);
        String orderNo = bean.getOrderNo();
        String withDraw = bean.getWithDraw();
        String withDrawTime = bean.getWithDrawTime();

        TextView tvOrderNo = holder.findViewCached(R.id.tv_order_no);
        TextView tvWithdrawTime = holder.findViewCached(R.id.tv_withdraw_time);
        TextView tvWithdraw = holder.findViewCached(R.id.tv_withdraw);

        tvOrderNo.setText(orderNo);
        tvWithdrawTime.setText(withDrawTime);
        tvWithdraw.setText(withDraw);

    }

    @Override
    public int getLayoutId() {
        return R.layout.item_withdraw;
    }

}
