/*
 * Lists ResourceItem favorites in a RecyclerView; each row has a name, a country and category
 * line, a follower count and a Glide-loaded profile image. The add button shows a filled,
 * green-tinted home icon when the item is selected and an outlined one otherwise. Row, add and
 * remove taps go to one FavoriteActionListener with the holder's current position, so setListener
 * must be called before the first tap.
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

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import elrinix.ana.newscenter.R;
import elrinix.ana.newscenter.ResourcesFragment;

import com.bumptech.glide.Glide;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.FavoriteViewHolder> {

    private ArrayList<ResourceItem> items;
    private Context context;
    private FavoriteActionListener listener;
    private ColorFilter tintFilter;
    private String[] categoryNames;
    /**
     * Groups digits by thousands with the default locale's separator, e.g. 1234567 becomes
     * 1,234,567 in an English locale.
     */
    private DecimalFormat numberFormat = new DecimalFormat("###,###,###");
    /**
     * Each item's icon value is appended to this prefix to form the image address.
     */
    private String imageBaseUrl = "https://pbs.twimg.com/profile_images/";

    public FavoriteAdapter(ArrayList<ResourceItem> items, Context context) {
        this.items = items;
        this.context = context;
        tintFilter = new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.green), PorterDuff.Mode.MULTIPLY);
        // An item's category number indexes this array directly, so it must lie within the array's
        // bounds.
        categoryNames = context.getResources().getStringArray(R.array.categories_name);
    }

    public void setListener(FavoriteActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(FavoriteViewHolder holder, int position) {

        ResourceItem currentItem = items.get(position);
        holder.nameView.setText(currentItem.getName());

        // A country of -1 means the item has none, and only the category is shown.
        if (currentItem.getCountry() == -1)
            holder.categoryView.setText(categoryNames[currentItem.getCategory()]);
        else {
            // The zero-based region row and the country are stored as Crashlytics custom keys
            // before the lookup below. A crash report from an out-of-range index then carries both
            // values.
            FirebaseCrashlytics.getInstance().setCustomKey("reg_key", currentItem.getRegion() - 1);
            FirebaseCrashlytics.getInstance().setCustomKey("cou_key", currentItem.getCountry());

            // The region is 1-based and the country 0-based, e.g. region 2 and country 0 read
            // countries[1][0].
            holder.categoryView.setText(ResourcesFragment.countries[currentItem.getRegion() - 1][currentItem.getCountry()] + " / " + categoryNames[currentItem.getCategory()]);
        }

        holder.followersView.setText(numberFormat.format(currentItem.getFollowers()) + " " + context.getString(R.string.followers));
        // DiskCacheStrategy.ALL keeps both the fetched and the resized image on disk, so rebinding
        // a row after scrolling back need not fetch it again.
        Glide.with(context).load(imageBaseUrl + currentItem.getIcon()).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imageView);

        // Both branches reset the icon and the filter because holders are recycled. Without
        // clearColorFilter, a reused unselected row would stay tinted green.
        if (currentItem.isSelected()) {
            holder.addButton.setImageResource(R.drawable.ic_home_white);
            holder.addButton.setColorFilter(tintFilter);
        } else {
            holder.addButton.setImageResource(R.drawable.ic_home_border);
            holder.addButton.clearColorFilter();
        }
    }

    private void notifyItemClicked(FavoriteViewHolder viewHolder, View view) {
        // The position is read at tap time, not captured at bind time, so it follows later moves.
        // It is NO_POSITION (-1) while the adapter has pending updates.
        listener.onItemClick(view, viewHolder.getAdapterPosition());
    }

    @NonNull
    @Override
    public FavoriteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.favorite_item, parent, false);

        final FavoriteViewHolder myViewHolder = new FavoriteViewHolder(view);
        // The whole row reports item clicks, while the add and remove buttons keep their own
        // listeners set in the holder.
        view.setOnClickListener(v -> notifyItemClicked(myViewHolder, v));
        return myViewHolder;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class FavoriteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView;
        TextView categoryView;
        TextView followersView;
        ImageView imageView;
        ImageView addButton;
        ImageView removeButton;

        public FavoriteViewHolder(@NonNull View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.re_name);
            categoryView = itemView.findViewById(R.id.country_category);
            followersView = itemView.findViewById(R.id.followers);
            imageView = itemView.findViewById(R.id.re_image);
            addButton = itemView.findViewById(R.id.add_main_favorite);
            removeButton = itemView.findViewById(R.id.remove_main_favorite);

            // Both buttons share this holder as listener, and onClick tells them apart by view id.
            addButton.setOnClickListener(this);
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
