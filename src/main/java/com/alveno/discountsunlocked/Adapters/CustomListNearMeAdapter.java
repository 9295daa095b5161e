/*
 * Lists NearMeModel places, one row each with name, type, bonus, distance text and thumbnail, and
 * narrows them by a search text. Rows are recycled through a ViewHolder stored in the row's tag.
 * The Filter searches name and type, not distance, on a worker thread and publishes the matches on
 * the UI thread by emptying the adapter and adding them back one by one. The first filtering
 * copies the full list into orig, and every later search runs over that copy, so a null text
 * restores all places.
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

import com.alveno.discountsunlocked.Models.NearMeModel;
import com.alveno.discountsunlocked.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CustomListNearMeAdapter extends ArrayAdapter<NearMeModel> implements Filterable  {

    /**
     * The list given to the super constructor at first, then each newly published result list.
     */
    public ArrayList<NearMeModel> near_me;
    private Activity activity;
    /**
     * Full-list copy made on the first filtering and never refreshed, so places added later are
     * not searched.
     */
    public ArrayList<NearMeModel> orig;

    public CustomListNearMeAdapter(Activity activity, int resource, ArrayList<NearMeModel> near_me) {
        super(activity, resource, near_me);
        this.activity = activity;
        this.near_me  = near_me;
    }

    /**
     * Holds the five child views of one row, found once when the row is inflated.
     */
    private static class ViewHolder {

            private TextView name;
            private ImageView image;
            private TextView bonus;
            private TextView type;
            private TextView distance;

        public ViewHolder(View v) {
            name = (TextView) v.findViewById(R.id.title);
            image = (ImageView) v.findViewById(R.id.thumbnail);
            bonus = (TextView) v.findViewById(R.id.bonus);
            type = (TextView) v.findViewById(R.id.type);
            distance = (TextView) v.findViewById(R.id.distance);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;

        // Only a fresh row is inflated and given a holder; a reused row brings its holder in its
        // tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_near_me, parent, false);

            holder = new ViewHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final NearMeModel nm = getItem(position);

        holder.name.setText(nm.getName());
        holder.type.setText(nm.getType());
        holder.bonus.setText(nm.getBonus());
        // Distance is shown exactly as the model stores it.
        holder.distance.setText(nm.getDistanceBetween());

        // Loading the default drawable when there is no URL makes sure a reused row shows no stale
        // picture.
        if(nm.getImageUrl() != null) {
            Picasso.with(activity).load(nm.getImageUrl()).into(holder.image);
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

                // The filter result becomes the field's list and is then copied item by item into
                // the adapter's store. Without a search text every unfiltered item comes back.
                near_me = results.values != null ? (ArrayList<NearMeModel>) results.values : orig;
                notifyDataSetChanged();

                clear();
                int l = near_me.size();
                for(int i = 0; i < l; i++){
                    add(near_me.get(i));
                }
                notifyDataSetInvalidated();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                String _search = constraint != null ? constraint.toString() : null;
                FilterResults oReturn = new FilterResults();
                ArrayList<NearMeModel> results = new ArrayList<NearMeModel>();

                if (orig == null){
                    // a copy, since clear() in publishResults empties the list backing the adapter
                    orig = near_me != null ? new ArrayList<NearMeModel>(near_me) : null;
                }

                // A null text skips the search and leaves values null, so publishResults falls
                // back to orig. Otherwise a case-insensitive substring test keeps a place whose
                // name or type holds the text; "" keeps every place.
                if (_search != null) {
                    if (orig != null && orig.size() > 0) {
                        for (final NearMeModel g : orig) {
                            // Name and type must both be non-null on every place, or the search
                            // throws.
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
