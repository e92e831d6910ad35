/*
 * Lets the user pick one or more label types from a tag view and returns the picked beans to the
 * activity that started it. start launches it for a result; onCreate inflates the layout, wires
 * the title bar's right text to onClick, then fills the LabelsView. Tapping that text returns the
 * selected LabelTypeBean list under the extra "labelList" with RESULT_OK. If nothing is selected
 * it shows a toast and stays open.
 */
package swin.com.iapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.donkingliang.labels.LabelsView;

import java.io.Serializable;
import java.util.List;

import swin.com.iapp.base.BaseActivity;
import swin.com.iapp.bean.LabelTypeBean;
import swin.com.iapp.commonui.TitleBar;
import swin.com.iapp.util.LabelTypes;
import swin.com.iapp.util.ToastUtil;

public class LabelAvtivity extends BaseActivity implements View.OnClickListener {

    private LabelsView labelsView;

    public static void start(Activity context) {
        // The caller must handle request code 99 in onActivityResult to read the "labelList"
        // extra.
        context.startActivityForResult(new Intent(context, LabelAvtivity.class), 99);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label);

        initViews();

        loadLabels();
    }

    private void initViews() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setRightTxtListener(this);

        labelsView = findViewById(R.id.label_type);
    }

    private void loadLabels() {
        // The first two label types are not offered for selection
        List<LabelTypeBean> labelTypes = LabelTypes.getLabelTypes();
        // Removing index 0 twice drops the first two entries, so the list must hold at least two
        // items or remove throws IndexOutOfBoundsException.
        labelTypes.remove(0);
        labelTypes.remove(0);

        labelsView.setLabels(labelTypes, new LabelsView.LabelTextProvider<LabelTypeBean>() {
            @Override
            public CharSequence getLabelText(TextView label, int position, LabelTypeBean data) {
                return data.getLabelName();
            }
        });
        // Starts with no label selected, so the right text reports an empty selection until the
        // user taps a label.
        labelsView.clearAllSelect();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_bar_right_txt:
                List<LabelTypeBean> labels = labelsView.getSelectLabelDatas();
                // An empty or null selection returns here without setting a result, so the
                // activity stays open.
                if (labels == null || labels.isEmpty()) {
                    ToastUtil.showSystemToast("请选择标签");
                    return;
                }

                Bundle bundle = new Bundle();
                // The list is cast to Serializable to fit in the bundle, and the receiver reads it
                // back under the same key.
                bundle.putSerializable("labelList", (Serializable) labels);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

}
