package com.telbeza.lonestar.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.activities.ProductDetailActivity;
import com.telbeza.lonestar.repository.models.Product;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The catalog carousel of the purchase screen. The filter keeps the products whose name contains
 * the query (any case); a tap opens the product's detail screen.
 */
public class ProductCarouselAdapter extends RecyclerView.Adapter<ProductCarouselAdapter.ViewHolder>
        implements Filterable {
    private final Context context;
    private Product[] products;
    private Product[] shownProducts;

    public ProductCarouselAdapter(Context context, Product[] products) {
        this.context = context;
        setProducts(products);
    }

    /**
     * Replaces the full list and shows all of it; a null list shows nothing.
     */
    public void setProducts(Product[] products) {
        this.products = products != null ? products : new Product[0];
        this.shownProducts = this.products;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_product_carousel, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Product product = shownProducts[position];
        holder.productName.setText(product.getProductName());
        holder.productPrice.setText(product.getPrice());
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, ProductDetailActivity.class);
            intent.putExtra("catalog_sorted_product", product);
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return shownProducts.length;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence query) {
                String keyword = query.toString().trim().toLowerCase(Locale.ROOT);
                List<Product> matches = new ArrayList<>();
                for (Product product : products) {
                    String name = product.getProductName();
                    if (name != null && name.toLowerCase(Locale.ROOT).contains(keyword)) {
                        matches.add(product);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches.toArray(new Product[0]);
                results.count = matches.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence query, FilterResults results) {
                shownProducts = (Product[]) results.values;
                notifyDataSetChanged();
            }
        };
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView productName;
        final TextView productPrice;

        ViewHolder(View itemView) {
            super(itemView);
            productName = itemView.findViewById(R.id.product_name);
            productPrice = itemView.findViewById(R.id.product_price);
        }
    }
}
