/*
 * Builds and shows AlertDialogs through one shared instance: two-button confirm dialogs that pass
 * button presses to a DialogClickListener, and a permission dialog with one row each for QQ and
 * WeChat data access. Both confirm variants wire the same null-checked callbacks. The permission
 * dialog keeps the shown dialog in a field so that row clicks, which fire later, can close it.
 */
package swin.com.iapp.commonui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import swin.com.iapp.AppConfig;
import swin.com.iapp.R;
import swin.com.iapp.util.FileUtils;

public class CommonDialog {

    private static final CommonDialog instance = new CommonDialog();
    /**
     * Every caller shares this one object, and with it the dialog field used by
     * showPermissionDialog.
     */
    public static CommonDialog getInstance(){ return instance;}

    public void showConfirmDialog(@NonNull Context context,String title, String msg,
                                  String negativeString, String positiveString, final DialogClickListener listener){
        // Defaults cancelable to true, so back and outside taps close the dialog without calling
        // either listener method.
        showConfirmDialog(context,title,msg,true,negativeString,positiveString,listener);
    }

    /**
     * When cancelable is false, back and outside taps don't close the
     * dialog, so only the two buttons do. A null listener is allowed; the buttons then just close
     * the dialog.
     */
    public void showConfirmDialog(@NonNull Context context,String title, String msg, boolean cancelable,
                                  String negativeString, String positiveString, final DialogClickListener listener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        AlertDialog dialog = builder.setTitle(title)
                .setMessage(msg)
                .setCancelable(cancelable)
                .setNegativeButton(negativeString, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // AlertDialog closes itself after a button click, so the listener does not
                        // have to dismiss it.
                        if(listener != null){
                            listener.onNegative(dialog);
                        }
                    }
                })
                .setPositiveButton(positiveString, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(listener != null){
                            listener.onPositive(dialog);
                        }
                    }
                }).create();
        dialog.show();
    }


    /**
     * Same wiring as showConfirmDialog, plus a layout resource that AlertDialog inflates itself
     * from layoutId. The caller gets no reference to the inflated views through this method.
     */
    public void showConfirmDialogWithView(@NonNull Context context,String title, String msg,
                                  int layoutId, boolean cancelable,
                                  String negativeString, String positiveString, final DialogClickListener listener){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        AlertDialog dialog = builder.setTitle(title).setView(layoutId)
                .setMessage(msg)
                .setCancelable(cancelable)
                .setNegativeButton(negativeString, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(listener != null){
                            listener.onNegative(dialog);
                        }
                    }
                })
                .setPositiveButton(positiveString, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(listener != null){
                            listener.onPositive(dialog);
                        }
                    }
                }).create();
        dialog.show();
    }

    /**
     * Assigned from builder.show() at the end of showPermissionDialog. The row click handlers read
     * it only when tapped, which can only happen after the dialog is shown and this field is set.
     * A later call replaces it.
     */
    private AlertDialog dialog;
    /**
     * A row that is already authorized only shows its status and has no click handler. An
     * unauthorized row requests tree access for that app's data dir with AppConfig.REQUEST_TREE_ACCESS,
     * then closes the dialog.
     */
    public void showPermissionDialog(final FragmentActivity activity,boolean isQQAuthorized, boolean isWeChatAuthorized) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Android data授权提醒");
        builder.setMessage(activity.getString(R.string.allow_permission_dialog_two));
        // The view is inflated here rather than passed as a layout id, so its rows can be looked
        // up and wired before the dialog exists.
        View view = View.inflate(activity, R.layout.dialog_allow_permission_two, null);
        builder.setView(view);

        LinearLayout qq_layout = view.findViewById(R.id.ll_qq);
        TextView tv_qq = view.findViewById(R.id.tv_qq);
        TextView tv_qq_status = view.findViewById(R.id.tv_qq_status);

        LinearLayout wechat_layout = view.findViewById(R.id.ll_wechat);
        TextView tv_wechat = view.findViewById(R.id.tv_wechat);
        TextView tv_wechat_status = view.findViewById(R.id.tv_wechat_status);

        /**
         * QQ授权信息
         */
        if(isQQAuthorized){
            tv_qq_status.setText("已授权");
            tv_qq_status.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
        }else{
            qq_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FileUtils.requestTreeAccess(activity,FileUtils.QQ_DATA_DIR, AppConfig.REQUEST_TREE_ACCESS);
                    dialog.dismiss();
                }
            });
        }

        /**
         * 微信授权信息
         */
        if(isWeChatAuthorized){
            tv_wechat_status.setText("已授权");
            tv_wechat_status.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
        }else{
            wechat_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FileUtils.requestTreeAccess(activity,FileUtils.WECHAT_DATA_DIR, AppConfig.REQUEST_TREE_ACCESS);
                    dialog.dismiss();
                }
            });
        }

        // The handler does nothing, but passing one still adds the button; pressing it just closes
        // the dialog.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // show() creates and displays the dialog in one step and returns it, so the row handlers
        // have a dialog to dismiss.
        dialog = builder.show();
    }

    /**
     * Callbacks for the two confirm buttons; each receives the dialog whose button was pressed.
     */
    public interface DialogClickListener{
        public void onPositive(DialogInterface dialog);
        public void onNegative(DialogInterface dialog);
    }
}
