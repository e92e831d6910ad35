/*
 * Shows a list of folder and file entries, giving each row a name and an icon picked from the
 * entry's type, and passes row taps to a listener. bindItem reads the name, path and folder flag
 * from the bean at that position, sets the icon, and attaches a click handler. The handler calls
 * the listener registered through setListener, and does nothing while none is set.
 */
package swin.com.iapp.formart;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import swin.com.iapp.R;
import swin.com.iapp.adapter.BeanListAdapter;
import swin.com.iapp.adapter.ItemHolder;
import swin.com.iapp.bean.FloderFileBean;
import swin.com.iapp.util.FileUtils;

public class FloderFileAdapter extends BeanListAdapter<FloderFileBean> {

  public FloderFileAdapter(Context context) {
    super(context);
  }

  @Override
  public int getLayoutId() {
    return R.layout.item_floderfile_formart;
  }

  @Override
  public void bindItem(ItemHolder holder, int position) {
    FloderFileBean item = items.get(position);
    final String fileName = item.getFileName();
    final String filePath = item.getFilePath();
    final boolean isFloder = item.isFloder();
    ImageView iconView = holder.findViewCached(R.id.iv_icon);
    ((TextView) holder.findViewCached(R.id.tv_name)).setText(fileName);
    // The folder check comes first, so a folder whose name looks like audio still gets the folder
    // icon. Audio names ending in .silk or one of the soul suffixes are denied the audio icon and
    // fall through to the video check, then to the generic icon.
    if (isFloder) {
      iconView.setImageResource(R.mipmap.ic_folder_icon);
    } else if (FileUtils.isVoiceFile(fileName) && !fileName.endsWith(".silk") && !fileName.endsWith("._soul")
        && !fileName.endsWith(".16k_soul") && !fileName.endsWith(".48k_soul")) {
      iconView.setImageResource(R.mipmap.ic_audio_icon);
    } else if (FileUtils.isMp4File(fileName)) {
      iconView.setImageResource(R.mipmap.ic_shipin);
    } else {
      iconView.setImageResource(R.mipmap.ic_other_icon);
    }
    // Name, path and flag are captured as finals at bind time, but itemClickListener is read when
    // the tap happens, so a listener set after binding still receives clicks.
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (null != itemClickListener) {
          itemClickListener.onFileClick(fileName, filePath, isFloder);
        }
      }
    });
  }

  public OnFileClickListener itemClickListener;

  public void setListener(OnFileClickListener itemClickListener) {
    this.itemClickListener = itemClickListener;
  }

  public interface OnFileClickListener {
    void onFileClick(String fileName, String filePath, boolean isFloder);
  }
}
