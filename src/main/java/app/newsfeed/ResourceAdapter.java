/*
 * Shows section headers and resource rows from one ResourceItem list. An item with a null user id
 * becomes a header showing only its name. Any other item becomes a row with a name, a formatted
 * follower count, a Glide-loaded profile image and two toggle buttons. The main button reflects
 * isSelected with a home icon and the favorite button reflects isEnabled with a heart icon, each
 * filled and green-tinted when on. Row, main and favorite taps go to one ResourceActionListener
 * with the holder's position at tap time.
 */
package app.newsfeed;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import elrinix.ana.newscenter.R;

import com.bumptech.glide.Glide;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ResourceAdapter extends RecyclerView.Adapter<ResourceAdapter.ResourceViewHolder> {

    private ArrayList<ResourceItem> items;
    private Context context;
    private ResourceActionListener listener;
    private ColorFilter tintFilter;
    /**
     * Thousands grouping for follower counts, e.g. 987654 shows as 987,654 in an English locale.
     */
    private DecimalFormat numberFormat = new DecimalFormat("###,###,###");
    private String imageBaseUrl = "https://pbs.twimg.com/profile_images/";

    public ResourceAdapter(ArrayList<ResourceItem> items, Context context) {
        this.items = items;
        this.context = context;
        tintFilter = new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.green), PorterDuff.Mode.MULTIPLY);
    }

    public void setListener(ResourceActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ResourceViewHolder holder, int position) {

        // The type is recomputed from the item, so a header holder never reaches this branch and
        // its null row fields are not touched.
        if (getItemViewType(position) == 1) {

            holder.nameView.setText(items.get(position).getName());
            holder.followersView.setText(numberFormat.format(items.get(position).getFollowers()) + " " + context.getString(R.string.followers));
            Glide.with(context).load(imageBaseUrl + items.get(position).getIcon()).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imageView);

            // Each toggle sets its icon and filter in both branches because holders are recycled.
            // Otherwise a reused row would keep a stale tint.
            if (items.get(position).isSelected()) {
                holder.mainButton.setImageResource(R.drawable.ic_home_white);
                holder.mainButton.setColorFilter(tintFilter);
            } else {
                holder.mainButton.setImageResource(R.drawable.ic_home_border);
                holder.mainButton.clearColorFilter();
            }

            if (items.get(position).isEnabled()) {
                holder.favoriteButton.setImageResource(R.drawable.ic_favorite_white);
                holder.favoriteButton.setColorFilter(tintFilter);
            } else {
                holder.favoriteButton.setImageResource(R.drawable.ic_favorite_border);
                holder.favoriteButton.clearColorFilter();
            }

        } else {
            holder.headerView.setText(items.get(position).getName());
        }
    }

    @Override
    public ResourceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View view;
        ResourceViewHolder viewHolder;


        // Any type other than 0 gets the row layout. Only rows get a click listener, so taps on
        // headers are not reported.
        if (viewType != 0) {

            view = inflater.inflate(R.layout.resource_item, parent, false);
            final ResourceViewHolder myViewHolder = new ResourceViewHolder(view, viewType);
            viewHolder = myViewHolder;

            // The click is attached to the inner relativeLayoutRI rather than the root view. It
            // reads the position at tap time, which may be NO_POSITION (-1) during pending
            // updates.
            RelativeLayout layout = view.findViewById(R.id.relativeLayoutRI);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, myViewHolder.getAdapterPosition());
                }
            });

        } else {

            view = inflater.inflate(R.layout.resource_header, parent, false);
            viewHolder = new ResourceViewHolder(view, viewType);
        }
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    // 0 is a section header (no name), 1 a resource row
    @Override
    public int getItemViewType(int position) {
        return (items.get(position).getUserId() == null) ?
                0 : 1;
    }

    /**
     * A holder keeps the views of one kind only: a header holder sets headerView, and a row holder
     * sets the other five fields, leaving the rest null.
     */
    public class ResourceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView headerView;

        TextView nameView;
        TextView followersView;
        ImageView imageView;
        ImageButton mainButton;
        ImageButton favoriteButton;

        public ResourceViewHolder(View itemView, int viewType) {
            super(itemView);

            if (viewType == 0) {
                headerView = itemView.findViewById(R.id.view_header);
            } else {
                imageView = itemView.findViewById(R.id.imageView);
                nameView = itemView.findViewById(R.id.re_name);
                followersView = itemView.findViewById(R.id.followers_num);
                mainButton = itemView.findViewById(R.id.add_main);
                favoriteButton = itemView.findViewById(R.id.add_favorite);

                mainButton.setOnClickListener(this);
                favoriteButton.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {

            // Routes by view id: the main button goes to onMainClick and the favorite button to
            // onFavoriteClick, both with the position at tap time.
            if (v.getId() == R.id.add_main) {
                listener.onMainClick(v, getAdapterPosition());
            } else if (v.getId() == R.id.add_favorite) {
                listener.onFavoriteClick(v, getAdapterPosition());
            }
        }
    }
}
