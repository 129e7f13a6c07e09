/*
 * Shows a course outline as one flat list in which each VideoListBean picks its own row kind
 * through getViewType. A value of 0 gives a chapter header with lesson count and total length; any
 * other value gives a video row with learned and total time and a watched label. Only video rows
 * respond to taps, passing the bean and its current adapter position to the optional listener.
 */
package com.zalvatra.safe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvatra.safe.R;
import com.zalvatra.safe.model.VideoListBean;

import java.util.List;

/**
 * 课程列表：0 章节行，1 视频行
 */
public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<VideoListBean> list;
    private OnAdapterItemClickListener listener;

    public interface OnAdapterItemClickListener {
        void onItemClicked(VideoListBean bean, int position);
    }

    public VideoListAdapter(Context context, List<VideoListBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnAdapterItemClickListener(OnAdapterItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position).getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Any view type other than 0 inflates a video row, so an unexpected value is drawn as a
        // video.
        if (viewType == 0) {
            return new ChapterHolder(inflater.inflate(R.layout.item_video_chapter, parent, false));
        }
        return new VideoHolder(inflater.inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final VideoListBean bean = list.get(position);
        // A chapter row gets no click listener, so tapping it does nothing.
        if (holder instanceof ChapterHolder) {
            ChapterHolder h = (ChapterHolder) holder;
            h.title.setText(bean.getTitle());
            h.num.setText("共" + bean.getChapterCourseNum() + "节课");
            h.len.setText("总时长 " + formatTime(bean.getChapterTotalTL()));
            return;
        }
        VideoHolder h = (VideoHolder) holder;
        h.title.setText(bean.getVideoTitle());
        h.progress.setText("已学 " + formatTime(bean.getVideoLearnTL()) + " / 共 " + formatTime(bean.getVideoTotalTL()));
        // Only the string "1" counts as watched; any other value, null included, shows 未观看.
        h.look.setText("1".equals(bean.getVideoIsLook()) ? "已观看" : "未观看");
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read when the row is tapped, not when it is bound, so
                    // inserts above the row do not make it report a stale index.
                    listener.onItemClicked(bean, holder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * Turns a count of seconds into minutes and seconds: "125" gives 2分5秒 and "59" gives 0分59秒.
     * The argument must be a decimal integer string, since Integer.parseInt throws
     * NumberFormatException otherwise, null included.
     */
    private static String formatTime(String seconds) {
        int s = Integer.parseInt(seconds);
        return s / 60 + "分" + s % 60 + "秒";
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ChapterHolder extends RecyclerView.ViewHolder {
        TextView title, num, len;

        ChapterHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.tv_chapter_title);
            num = (TextView) v.findViewById(R.id.tv_chapter_num);
            len = (TextView) v.findViewById(R.id.tv_chapter_len);
        }
    }

    static class VideoHolder extends RecyclerView.ViewHolder {
        TextView title, progress, look;

        VideoHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.tv_video_title);
            progress = (TextView) v.findViewById(R.id.tv_video_progress);
            look = (TextView) v.findViewById(R.id.tv_video_look);
        }
    }
}
