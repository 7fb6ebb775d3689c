/*
 * Binds a list of product JSONObjects to a RecyclerView, showing pro_name and normal_price on each
 * row. Row taps go by position to an optional listener, and the add button calls back into the
 * owning ProductListFragment with the same position.
 */
package com.cyronor.mtm.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyronor.mtm.R;
import com.cyronor.mtm.view.fragment.ProductListFragment;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * One row a product (name and price). A tap on the row goes to the click listener; the row's add
 * button opens the fragment's add-to-cart dialog.
 */
public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.ViewHolder> {
    private final ProductListFragment fragment;
    private final List<JSONObject> productList;
    private OnItemClickListener clickListener;

    public ProductListAdapter(ProductListFragment fragment, List<JSONObject> productList) {
        this.fragment = fragment;
        // Both are held as given; the list is read on every bind, so it must only change together
        // with a notify call on the adapter.
        this.productList = productList;
    }

    public void SetOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.name.setText(productList.get(position).optString("pro_name"));
        // Missing fields show as empty text, since optString returns "" for them; prices show
        // unformatted, for example "24999.00".
        holder.price.setText(productList.get(position).optString("normal_price"));
    }

    @Override
    public int getItemCount() {
        return productList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name, price;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.item_name);
            price = itemView.findViewById(R.id.item_price);
            // Checked at tap time, so a listener set later still applies.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null)
                        clickListener.onItemClick(v, getAdapterPosition());
                }
            });
            itemView.findViewById(R.id.add_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The position can be -1 while the row is being removed or laid out; a
                        // JSONException thrown by showAddDialog is only printed, never passed on.
                        fragment.showAddDialog(getAdapterPosition());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
