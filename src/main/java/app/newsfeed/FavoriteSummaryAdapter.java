/*
 * Lists ResourceItem favorites in the same favorite_item layout as FavoriteAdapter. The add button
 * shows a filled, green-tinted heart when the item is selected and an outlined heart otherwise.
 * Each row gets a name, a country and category line, a formatted follower count and a Glide-loaded
 * profile image. Row, add and remove taps go to one FavoriteActionListener with the holder's
 * position at tap time, so setListener must run before the first tap.
 */
package app.newsfeed;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import elrinix.ana.newscenter.R;
import elrinix.ana.newscenter.ResourcesFragment;

import com.bumptech.glide.Glide;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class FavoriteSummaryAdapter extends RecyclerView.Adapter<FavoriteSummaryAdapter.FavoriteSummaryViewHolder> {

    /**
     * A null list makes getItemCount return 0, so onBindViewHolder is never reached with it.
     */
    private ArrayList<ResourceItem> items;
    private FavoriteActionListener listener;
    private Context context;
    private ColorFilter tintFilter;
    private String[] categoryNames;

    /**
     * Formats follower counts with thousands grouping, e.g. 25000 shows as 25,000 in an English
     * locale.
     */
    private DecimalFormat numberFormat = new DecimalFormat("###,###,###");
    private String imageBaseUrl = "https://pbs.twimg.com/profile_images/";

    public FavoriteSummaryAdapter(ArrayList<ResourceItem> items, Context context) {
        this.items = items;
        this.context = context;
        tintFilter = new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.green), PorterDuff.Mode.MULTIPLY);
        // An item's category number indexes this array directly, so it must fall within its
        // bounds.
        categoryNames = context.getResources().getStringArray(R.array.categories_name);
    }

    public void setListener(FavoriteActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(FavoriteSummaryViewHolder holder, int position) {

        ResourceItem currentItem = items.get(position);

        holder.nameView.setText(currentItem.getName());
        // With no country (-1), only the category name is shown; otherwise "country /
        // category", with the same 1-based region and 0-based country lookup as FavoriteAdapter.
        holder.categoryView.setText(((currentItem.getCountry() == -1) ? "" : ResourcesFragment.countries[currentItem.getRegion() - 1][currentItem.getCountry()] + " / ") + categoryNames[currentItem.getCategory()]);
        // Joins the formatted count with the localized followers word, e.g. 1500 gives "1,500 "
        // followed by that word.
        holder.followersView.setText(numberFormat.format(currentItem.getFollowers()) + " " + context.getString(R.string.followers));
        Glide.with(context).load(imageBaseUrl + currentItem.getIcon()).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imageView);

        // Both branches set the icon and the filter because holders are recycled. Skipping
        // clearColorFilter would leave a reused unselected row tinted.
        if (currentItem.isSelected()) {
            holder.addButton.setImageResource(R.drawable.ic_favorite_white);
            holder.addButton.setColorFilter(tintFilter);
        } else {
            holder.addButton.setImageResource(R.drawable.ic_favorite_border);
            holder.addButton.clearColorFilter();
        }
    }

    private void notifyItemClicked(FavoriteSummaryViewHolder viewHolder, View view) {
        // getAdapterPosition is read when the tap happens. It can be NO_POSITION (-1) during
        // pending adapter updates, and the listener receives it as is.
        listener.onItemClick(view, viewHolder.getAdapterPosition());
    }

    @Override
    public FavoriteSummaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.favorite_item, parent, false);

        final FavoriteSummaryViewHolder mViewHolder = new FavoriteSummaryViewHolder(view);
        // The row's own click goes to onItemClick, while the add and remove buttons handle their
        // taps through the holder.
        view.setOnClickListener(v -> notifyItemClicked(mViewHolder, v));
        return mViewHolder;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class FavoriteSummaryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView;
        TextView categoryView;
        TextView followersView;
        ImageView imageView;
        ImageView addButton;
        ImageView removeButton;

        public FavoriteSummaryViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.re_name);
            categoryView = itemView.findViewById(R.id.country_category);
            followersView = itemView.findViewById(R.id.followers);
            imageView = itemView.findViewById(R.id.re_image);
            addButton = itemView.findViewById(R.id.add_main_favorite);
            removeButton = itemView.findViewById(R.id.remove_main_favorite);

            addButton.setOnClickListener(this);
            // Both buttons share the holder as listener, and onClick routes by view id to
            // onAddClick or onRemoveClick.
            removeButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.add_main_favorite) {
                listener.onAddClick(v, getAdapterPosition());
            } else if (v.getId() == R.id.remove_main_favorite) {
                listener.onRemoveClick(v, getAdapterPosition());
            }
        }
    }
}
