/*
 * Binds a list of TypeList entries to rows that show each entry's value and report taps to a
 * single optional listener. The constructor keeps the caller's list reference rather than a copy,
 * so changes to it show after a notify call.
 */
package com.zalvatra.safe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvatra.safe.R;
import com.zalvatra.safe.model.TypeList;

import java.util.List;

/**
 * 从业资格类别列表
 */
public class ChooseTypeAdapter extends RecyclerView.Adapter<ChooseTypeAdapter.Holder> {
    private Context context;
    private List<TypeList> list;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public ChooseTypeAdapter(Context context, List<TypeList> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_choose_type, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        // The click handler is set at bind time but reads getAdapterPosition at click time. A row
        // that has moved since binding therefore reports its current index.
        holder.name.setText(list.get(position).getValue());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before setOnItemClickListener is called are ignored.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView name;

        Holder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_type);
        }
    }
}
