/*
 * Shows DiscountModel items in a list, one row per item with name, bonus, type and thumbnail, and
 * lets a search text narrow the list. getView fills recycled rows through a ViewHolder. The Filter
 * from getFilter matches the text against name and type on a worker thread, then on the UI thread
 * replaces the adapter's contents with the matches. The first filtering snapshots the full list
 * into orig, and each later filtering searches that snapshot, so clearing the text brings back all
 * items.
 */
package com.alveno.discountsunlocked.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.alveno.discountsunlocked.Models.DiscountModel;
import com.alveno.discountsunlocked.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CustomListDiscountViewAdapter extends ArrayAdapter<DiscountModel> implements Filterable  {

    /**
     * Starts as the same list handed to the ArrayAdapter super constructor; after a filter it
     * points at the latest result list instead.
     */
    public ArrayList<DiscountModel> discounts;
    private Activity activity;
    /**
     * Snapshot of the full list, null until the first filtering; items added to the adapter after
     * that are not searched.
     */
    public ArrayList<DiscountModel> orig;

    public CustomListDiscountViewAdapter(Activity activity, int resource, ArrayList<DiscountModel> discounts) {
        super(activity, resource,discounts);
        this.activity  = activity;
        this.discounts = discounts;
    }

    /**
     * Keeps the row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    private static class ViewHolder {
            private TextView name;
            private ImageView image;
            private TextView bonus;
            private TextView type;

        public ViewHolder(View v) {
            name  = (TextView) v.findViewById(R.id.title);
            image = (ImageView) v.findViewById(R.id.thumbnail);
            bonus = (TextView) v.findViewById(R.id.bonus);
            type  = (TextView) v.findViewById(R.id.type);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;

        // A null convertView means there is no row to recycle, so a new one is inflated and tagged
        // with its holder; otherwise the holder tagged here earlier is read back.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_discount, parent, false);

            holder = new ViewHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final DiscountModel discount = getItem(position);

        holder.name.setText(discount.getName());
        holder.bonus.setText(discount.getBonus());
        holder.type.setText(discount.getType());

        // The default image is loaded for a null URL as well, so a recycled row never keeps the
        // previous item's thumbnail.
        if(discount.getImageUrl() != null) {
            Picasso.with(activity).load(discount.getImageUrl()).into(holder.image);
        }else{
            // display image default
            Picasso.with(activity).load(R.drawable.thumb).into(holder.image);
        }

        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // The filtered list replaces the field, then its items are copied one by one into
                // the adapter's own store. Without a search text every unfiltered item comes back.
                discounts = results.values != null ? (ArrayList<DiscountModel>) results.values : orig;
                notifyDataSetChanged();

                clear();
                int l = discounts.size();
                for(int i = 0; i < l; i++){
                    add(discounts.get(i));
                }
                notifyDataSetInvalidated();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                String _search = constraint != null ? constraint.toString() : null;
                FilterResults oReturn = new FilterResults();
                ArrayList<DiscountModel> results = new ArrayList<DiscountModel>();

                if (orig == null){
                    // a copy, since clear() in publishResults empties the list backing the adapter
                    orig = discounts != null ? new ArrayList<DiscountModel>(discounts) : null;
                }
                // A null text leaves values null, which publishResults treats as show all. An
                // empty text matches every item, since any string contains "". Matching ignores
                // case: "piz" keeps a name "Pizza Roma" or a type "Pizza".
                if (constraint != null) {
                    if (orig != null && orig.size() > 0) {
                        for (final DiscountModel g : orig) {
                            // Each item needs a non-null name and type, or this line throws.
                            if (g.getName().toLowerCase().contains(_search.toLowerCase()) || g.getType().toLowerCase().contains(_search.toLowerCase())) {
                                results.add(g);
                            }
                        }
                    }
                    oReturn.values = results;
                }
                return oReturn;
            }
        };
    }

}
