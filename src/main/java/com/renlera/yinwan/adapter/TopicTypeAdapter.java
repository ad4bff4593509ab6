/*
 * Shows each TopicTypeBean as a row with its name and an icon. A row whose name is exactly "全部"
 * gets a bundled drawable as its background. Every other row passes its icon URL to
 * ImageDownLoadUtil with a new BgImageHandler wrapping that row's ImageView. The shared
 * topicTypeBean field holds only the bean currently being bound.
 */
package com.renlera.yinwan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.TopicTypeBean;
import com.renlera.yinwan.util.BgImageHandler;
import com.renlera.yinwan.util.ImageDownLoadUtil;
import com.renlera.yinwan.util.StringUtil;

import java.util.List;

public class TopicTypeAdapter extends BaseAdapter {

    /**
     * Overwritten at the start of each bind, so it is only meaningful within a single getView
     * call.
     */
    private TopicTypeBean topicTypeBean;
    private Context context;
    private List<TopicTypeBean> topicTypeList;

    public TopicTypeAdapter(Context context,
                            List<TopicTypeBean> topicTypeList) {
        super();
        this.context = context;
        this.topicTypeList = topicTypeList;
    }

    @Override
    public int getCount() {
        return topicTypeList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index, not the bean; callers must read topicTypeList themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.neighbour_top_item_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.tvTopicName = (TextView) convertView
                    .findViewById(R.id.tvTopicName);
            viewHolder.ivTopicIcon = (ImageView) convertView
                    .findViewById(R.id.ivTopicIcon);

            // llTopic is looked up and cached but not used in this method.
            viewHolder.llTopic = (LinearLayout) convertView
                    .findViewById(R.id.llTopic);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        topicTypeBean = topicTypeList.get(position);
        viewHolder.tvTopicName.setText(topicTypeBean.getName());
        // The check reads the text just set on tvTopicName, so it depends only on the bean's name;
        // that row skips the download entirely.
        if (viewHolder.tvTopicName.getText().toString().equals("全部")) {
            viewHolder.ivTopicIcon.setBackgroundResource(R.drawable.neighbour_type_all_bg);
        } else {
            String tempImg;
            // When StringUtil.isBlank reports the icon as blank, an empty string is passed to the
            // downloader in its place.
            if (StringUtil.isBlank(topicTypeBean.getIcon())) {
                tempImg = "";
            } else {
                tempImg = topicTypeBean.getIcon();
            }
            // A new handler is created per bind and is tied to the ImageView the row holds at that
            // moment.
            BgImageHandler bghandler = new BgImageHandler(viewHolder.ivTopicIcon);
            ImageDownLoadUtil.getInstance().getIconBitmap(context, tempImg, bghandler);
        }
        return convertView;
    }

    final static class ViewHolder {

        TextView tvTopicName;
        ImageView ivTopicIcon;
        LinearLayout llTopic;
    }

}
