/*
 * Binds a JSONArray of categories to a RecyclerView, one text row each, and reports taps on a row
 * by position to an optional listener.
 */
package com.cyronor.mtm.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyronor.mtm.R;

import org.json.JSONArray;

/**
 * One row a category of the array, showing its cat_name.
 */
public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.ViewHolder> {
    private final Context context;
    private final JSONArray categories;
    private OnItemClickListener clickListener;

    public CategoryListAdapter(Context context, JSONArray categories, boolean isHomeList) {
        this.context = context;
        // The array is held as given, not copied, so later changes to it show once the adapter is
        // notified.
        this.categories = categories;
    }

    public void SetOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // optString gives "" when a category lacks cat_name, so that row shows blank.
        holder.name.setText(categories.optJSONObject(position).optString("cat_name"));
    }

    @Override
    public int getItemCount() {
        return categories.length();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.category_name);
            // The listener is read at tap time, so it can be set after rows exist; with none set,
            // taps are ignored.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can be -1 (NO_POSITION) while the row's position is not
                    // yet known, for example during a layout update.
                    if (clickListener != null)
                        clickListener.onItemClick(v, getAdapterPosition());
                }
            });
        }
    }
}
