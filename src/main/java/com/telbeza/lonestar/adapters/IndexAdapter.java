package com.telbeza.lonestar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.activities.SelectIndexActivity;
import com.telbeza.lonestar.repository.models.HierarchicalList;

import java.util.ArrayList;

/**
 * One row (R.layout.list_item) per index, showing its display name. A tap goes to the listener
 * when one is given (HomeFragment), otherwise to SelectIndexActivity.returnSelectedIndex.
 */
public class IndexAdapter extends RecyclerView.Adapter<IndexAdapter.ViewHolder> {

    public interface OnIndexClickListener {
        void onIndexClick(HierarchicalList index);
    }

    private final ArrayList<HierarchicalList> indices;
    private SelectIndexActivity selectIndexActivity;
    private OnIndexClickListener listener;

    public IndexAdapter(Context context, SelectIndexActivity selectIndexActivity,
                        ArrayList<HierarchicalList> indices) {
        this.selectIndexActivity = selectIndexActivity;
        this.indices = indices;
    }

    public IndexAdapter(Context context, ArrayList<HierarchicalList> indices,
                        OnIndexClickListener listener) {
        this.indices = indices;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final HierarchicalList index = indices.get(position);
        holder.name.setText(index.getDisplayName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onIndexClick(index);
                } else {
                    selectIndexActivity.returnSelectedIndex(index.getDisplayName());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return indices == null ? 0 : indices.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.txt_item);
        }
    }
}
