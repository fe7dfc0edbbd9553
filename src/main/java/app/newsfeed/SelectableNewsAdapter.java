/*
 * Binds a list of AccountInfo posts that may contain null slots: nulls become empty rows, and the
 * rest become shareable cards with an optional image and a selection highlight. getItemViewType
 * marks null entries as type 0, and onCreateViewHolder inflates either empty_item or the share
 * layout and wires the card click. onBindViewHolder skips type 0 and fills the name, relative
 * date, avatar, cleaned text, image and highlight for the other rows. The caller passes the
 * highlighted positions through setSelectedPositions, which redraws everything; the save button is
 * hidden, so share is the only button action.
 */
package app.newsfeed;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import elrinix.ana.newscenter.R;

import com.bumptech.glide.Glide;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SelectableNewsAdapter extends RecyclerView.Adapter<SelectableNewsAdapter.SelectableViewHolder> {
    private boolean loadImages = true;
    private List<AccountInfo> items;
    /**
     * Adapter positions to highlight; the list starts empty and setSelectedPositions replaces it
     * without copying.
     */
    private List<Integer> selectedPositions;
    private AccountInfo currentItem = null;
    private String currentText = "";
    private String[] shareData = new String[3];

    /**
     * Held weakly so the adapter does not keep the context alive; each use goes through get(),
     * which returns null once the context has been collected.
     */
    private WeakReference<Context> contextRef;
    private Intent shareIntent;
    /**
     * One shared instance; each parse leaves its result in the format's calendar, which the bind
     * reads straight afterwards.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss ZZZZZ yyyy",
            Locale.ENGLISH);

    private ResourceActionListener itemClickListener;
    private ItemsSelectionListener shareListener;
    /**
     * Static, and replaced by every new adapter; holders read it in their constructor.
     */
    static ColorFilter buttonTint;

    public SelectableNewsAdapter(List<AccountInfo> items, Context context) {
        this.items = items;
        selectedPositions = new ArrayList<>();
        contextRef = new WeakReference<>(context);
        shareIntent = new Intent(Intent.ACTION_SEND);

        loadImages = PreferenceManager.getDefaultSharedPreferences(contextRef.get()).
                getBoolean("load_images", true);

        buttonTint = new PorterDuffColorFilter(
                ContextCompat.getColor(context, R.color.colorButton),
                PorterDuff.Mode.MULTIPLY
        );
    }

    public static class SelectableViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CardView cardView;
        ImageView reImage, newsImage;
        TextView reName, newsDate, newsTitle;
        ImageButton shareButton, saveButton;

        SelectableViewHolder(View itemView, int viewType) {
            super(itemView);
            // Placeholder rows have no views to bind
            if (viewType == 0) {
                return;
            } else {
                // Non-placeholder layouts must provide every id used here; INVISIBLE hides the
                // save button but keeps the space it takes up in the layout.
                cardView = itemView.findViewById(R.id.card_view);
                reImage = itemView.findViewById(R.id.re_image);
                newsImage = itemView.findViewById(R.id.news_image);
                reName = itemView.findViewById(R.id.re_name);
                newsDate = itemView.findViewById(R.id.news_date);
                newsTitle = itemView.findViewById(R.id.news_title);
                shareButton = itemView.findViewById(R.id.share_btn);
                saveButton = itemView.findViewById(R.id.save_btn);

                shareButton.setColorFilter(buttonTint);
                saveButton.setVisibility(View.INVISIBLE);
            }

        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Uses the position captured at bind time rather than the holder's current position, so the
     * URLs come from the row this holder was last bound to.
     */
    private void onShareClicked(SelectableViewHolder viewHolder, int position, View view) {
        shareData[0] = viewHolder.newsTitle.getText() + "";
        shareData[1] = items.get(position).getMediaUrl();
        shareData[2] = items.get(position).getNewsUrl();

        shareListener.onShareClicked(view, shareData);
    }

    /**
     * Reports the holder's current adapter position; the item listener must be set before the
     * first click.
     */
    private void onItemClicked(SelectableViewHolder viewHolder, View view) {
        itemClickListener.onItemClick(view, viewHolder.getAdapterPosition());
    }

    public void setItemClickListener(ResourceActionListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setShareListener(ItemsSelectionListener shareListener) {
        this.shareListener = shareListener;
    }

    @Override
    public void onBindViewHolder(final SelectableViewHolder holder,
                                 final int position) {

        // Null entries, which are type 0, bind nothing; only type 1 rows reach the code below.
        if (getItemViewType(position) != 0) {

            currentItem = items.get(position);

            if (currentItem == null) {
                return;
            }

            currentText = currentItem.getText();

            holder.reName.setText(currentItem.getScreenName());

            // Lenient parse of createdAt; on a ParseException the date text is cleared so that a
            // recycled holder does not keep another row's date.
            try {
                dateFormat.setLenient(true);
                dateFormat.parse(currentItem.getCreatedAt());
                holder.newsDate.setText(DateUtils.getRelativeTimeSpanString(
                        dateFormat.getCalendar().getTimeInMillis(),
                        System.currentTimeMillis(),
                        DateUtils.SECOND_IN_MILLIS,
                        DateUtils.FORMAT_ABBREV_ALL));
            } catch (ParseException e) {
                e.printStackTrace();
                holder.newsDate.setText("");
            }

            // Glide is tied to the adapter's held context here, not to the view's context.
            Glide.with(contextRef.get())
                    .load(currentItem.getIconUrl())
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(holder.reImage);

            // Strip t.co short links and flatten line breaks
            currentText = currentText.replaceAll("https://t.co/(\\w){0,10}", "");
            currentText = currentText.replaceAll("\\n", " ");
            holder.newsTitle.setText(currentText);

            // An empty media URL, or images turned off, hides the view with GONE, so a recycled
            // holder shows no earlier picture and takes no space for one.
            if (!items.get(position).getMediaUrl().equals("")
                    && loadImages) {
                holder.newsImage.setVisibility(View.VISIBLE);
                Glide.with(contextRef.get())
                        .load(currentItem.getMediaUrl())
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(holder.newsImage);
            } else {
                holder.newsImage.setVisibility(View.GONE);
            }

            // Set again on each bind so that the captured position matches the row this holder now
            // shows.
            holder.shareButton.setOnClickListener(view -> onShareClicked(holder, position, view));
            // The int is boxed for contains, so the lookup compares values; selected rows get a
            // colorControlActivated overlay as the card foreground, and the others get a
            // transparent one that clears any earlier highlight.
            if (selectedPositions.contains(position)) {
                holder.cardView.setForeground(
                        new ColorDrawable(
                                ContextCompat.getColor(contextRef.get(), R.color.colorControlActivated)
                        )
                );
            } else {
                holder.cardView.setForeground(
                        new ColorDrawable(
                                ContextCompat.getColor(contextRef.get(), android.R.color.transparent)
                        )
                );
            }
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry, such as a slot reserved by TimelineViewModel.fillPlaceholders, is type 0;
        // any non-null entry is type 1.
        if (items.get(position) == null) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public SelectableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the held context rather than the parent's context.
        LayoutInflater inflater = LayoutInflater.from(contextRef.get());
        View view;
        // Type 0 inflates empty_item; type 1 and any other value inflate the share layout.
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.empty_item,
                        parent, false);
                break;
            case 1:
                view = inflater.inflate(R.layout.news_item_with_share,
                        parent, false);
                break;
            default:
                view = inflater.inflate(R.layout.news_item_with_share,
                        parent, false);
                break;
        }
        SelectableViewHolder holder = new SelectableViewHolder(view, viewType);
        // Wired for every holder, placeholder rows included.
        view.setOnClickListener(view1 -> onItemClicked(holder, view1));

        return holder;
    }

    /**
     * Stores the caller's list itself and redraws every row, since the highlight of any row may
     * have changed; later edits to that list only show after another notify call.
     */
    public void setSelectedPositions(List<Integer> positions) {
        this.selectedPositions = positions;
        notifyDataSetChanged();
    }

}
