/*
 * Lists training log entries, followed by one extra footer row whose text reflects the paging
 * state held in status. The caller's list reference is kept and grown by addMoreItem.
 * changeMoreStatus redraws only the footer, and the footer text is picked from STATUS_TEXT by
 * status.
 */
package com.zalvatra.safe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvatra.safe.R;
import com.zalvatra.safe.model.HistoryList;

import java.util.List;

/**
 * 培训明细列表，末行为加载更多状态
 */
public class VideoLogListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    /**
     * status indexes these three strings, so callers must pass 0, 1 or 2; any other value throws
     * when the footer is bound.
     */
    private static final String[] STATUS_TEXT = {"上拉加载更多", "正在加载...", "没有更多了"};
    private Context context;
    private List<HistoryList> list;
    private int status = 0;

    public VideoLogListAdapter(Context context, List<HistoryList> list, String type) {
        this.context = context;
        this.list = list;
    }

    public void changeMoreStatus(int status) {
        this.status = status;
        // The footer sits at index list.size(), so only that row is rebound.
        notifyItemChanged(list.size());
    }

    public void addMoreItem(List<HistoryList> more, int status) {
        // Passing the adapter's own list skips addAll, which would otherwise append every entry to
        // itself and double the list. In that case only the new status and a full refresh apply.
        if (more != list) {
            list.addAll(more);
        }
        this.status = status;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 10 entries, positions 0 to 9 are entries and position 10 is the footer. An
        // empty list shows just the footer.
        return position == list.size() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_FOOTER) {
            return new FooterHolder(inflater.inflate(R.layout.item_video_log_footer, parent, false));
        }
        return new ItemHolder(inflater.inflate(R.layout.item_video_log, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterHolder) {
            ((FooterHolder) holder).text.setText(STATUS_TEXT[status]);
            return;
        }
        ItemHolder h = (ItemHolder) holder;
        HistoryList item = list.get(position);
        h.start.setText("开始时间：" + item.getStart_time());
        h.end.setText("结束时间：" + item.getEnd_time());
        h.len.setText("学习时长：" + item.getTime_len() + "秒");
        h.ip.setText("IP地址：" + item.getIp());
        h.model.setText("终端型号：" + item.getModel());
        h.type.setText("培训类型：" + item.getType());
    }

    @Override
    public int getItemCount() {
        return list.size() + 1;
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        TextView start, end, len, ip, model, type;

        ItemHolder(View v) {
            super(v);
            start = (TextView) v.findViewById(R.id.tv_start);
            end = (TextView) v.findViewById(R.id.tv_end);
            len = (TextView) v.findViewById(R.id.tv_len);
            ip = (TextView) v.findViewById(R.id.tv_ip);
            model = (TextView) v.findViewById(R.id.tv_model);
            type = (TextView) v.findViewById(R.id.tv_type);
        }
    }

    static class FooterHolder extends RecyclerView.ViewHolder {
        TextView text;

        FooterHolder(View v) {
            super(v);
            text = (TextView) v.findViewById(R.id.tv_footer);
        }
    }
}
