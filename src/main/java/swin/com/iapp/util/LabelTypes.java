/*
 * Holds the fixed catalogue of content labels as pairs of display name and id, and turns an
 * ampersand-joined string of ids into the matching names. convertLabelIdsToNames rebuilds the
 * catalogue and an id-to-name map on every call, so getLabelTypes is the only place the pairs are
 * defined.
 */
package swin.com.iapp.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import swin.com.iapp.bean.LabelTypeBean;

/**
 * 描述：标签
 */
public class LabelTypes {
    /**
     * 获取标签列表
     */
    public static List<LabelTypeBean> getLabelTypes() {
        // A new list is built on each call, so callers may change it without affecting later
        // calls.
        List<LabelTypeBean> list = new ArrayList<>();
        list.add(new LabelTypeBean("推荐", "tui_jian"));
        list.add(new LabelTypeBean("原创", "yuanchuang"));
        list.add(new LabelTypeBean("广西靓仔", "guangxi_liangzai"));
        list.add(new LabelTypeBean("网抑云", "ease_net"));
        list.add(new LabelTypeBean("微信专区", "we_chat"));
        list.add(new LabelTypeBean("DJ热歌", "dj_rege"));
        list.add(new LabelTypeBean("抖音", "dou_yin"));
        list.add(new LabelTypeBean("妹子", "qb_meizi"));
        list.add(new LabelTypeBean("小哥哥", "qb_xiaogeg"));
        list.add(new LabelTypeBean("男声", "nan_sheng"));
        list.add(new LabelTypeBean("女声", "nv_sheng"));
        list.add(new LabelTypeBean("游戏", "you_xi"));
        list.add(new LabelTypeBean("吃鸡", "qb_chiji"));
        list.add(new LabelTypeBean("王者荣耀", "qb_wzry"));
        list.add(new LabelTypeBean("英雄联盟", "qb_yxlm"));
        list.add(new LabelTypeBean("影视", "ying_shi"));
        list.add(new LabelTypeBean("明星", "ming_xing"));
        list.add(new LabelTypeBean("萝莉", "qb_luoli"));
        list.add(new LabelTypeBean("大叔", "qb_dashu"));
        list.add(new LabelTypeBean("御姐", "qb_yujie"));
        list.add(new LabelTypeBean("唱歌", "qb_changge"));
        list.add(new LabelTypeBean("聊天", "qb_liaotian"));
        list.add(new LabelTypeBean("Soul", "qb_soul"));
        list.add(new LabelTypeBean("暖男", "qb_nuannan"));
        list.add(new LabelTypeBean("软妹子", "qb_ruanmeizi"));
        list.add(new LabelTypeBean("正太", "qb_zhengtai"));
        list.add(new LabelTypeBean("二次元", "er_ciyuan"));
        list.add(new LabelTypeBean("土味", "qb_tuwei"));
        list.add(new LabelTypeBean("古风", "qb_gufeng"));
        list.add(new LabelTypeBean("撩人", "qb_liaoren"));
        list.add(new LabelTypeBean("怼人", "qb_duiren"));
        list.add(new LabelTypeBean("抒情", "qb_shuqing"));
        list.add(new LabelTypeBean("古动漫风", "qb_dmgf"));
        list.add(new LabelTypeBean("恶搞", "e_gao"));
        list.add(new LabelTypeBean("沙雕", "qb_shadiao"));
        return list;
    }

    public static String convertLabelIdsToNames(String labelIds) {
        // TextUtils.isEmpty covers both null and empty input.
        if (TextUtils.isEmpty(labelIds)) {
            return "";
        }

        List<LabelTypeBean> labels = new ArrayList<>();
        labels.addAll(getLabelTypes());
        // The ids in the catalogue are unique, so each put adds one entry and no name is
        // overwritten.
        Map<String, String> labelMap = new HashMap<>();

        for (LabelTypeBean label : labels) {
            labelMap.put(label.getLabelId(), label.getLabelName());
        }

        String[] labelIdArray = labelIds.split("&");
        StringBuffer stringBuffer = new StringBuffer();
        // Input order is kept, and unknown or empty ids are skipped; a repeated id yields its name
        // twice. For example, "dou_yin&abc&e_gao" collects "抖音&恶搞&".
        for (int i = 0; i < labelIdArray.length; i++) {
            String labelName = labelMap.get(labelIdArray[i]);
            if (!TextUtils.isEmpty(labelName)) {
                stringBuffer.append(labelName);
                stringBuffer.append("&");
            }
        }
        // Removes the trailing separator. If no id matched, the buffer is empty and the method
        // returns an empty string, just as it does for empty input.
        if (stringBuffer.length() > 0) {
            return stringBuffer.substring(0, stringBuffer.length() - 1);
        }
        return "";
    }


}
