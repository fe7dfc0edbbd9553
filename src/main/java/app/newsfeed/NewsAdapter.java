/*
 * Turns a list of AccountInfo posts into RecyclerView cards, picking a layout per row by whether
 * the post has a media URL. onCreateViewHolder inflates one of two layouts and wires the card
 * click to the item listener. onBindViewHolder fills the name, relative date, avatar, cleaned text
 * and optional large image, and wires the share and save buttons. The load_images preference, read
 * once in the constructor, gates the large image. Share clicks hand a reused three-slot array to
 * the share listener, save clicks start an ArchiveTask, and setItems swaps the whole list and
 * redraws.
 */
package app.newsfeed;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import elrinix.ana.newscenter.ArchiveTask;
import elrinix.ana.newscenter.R;

import com.bumptech.glide.Glide;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Binds AccountInfo rows to cards. TimelineViewModel fills the media and news URLs with the first
 * media URL and the first expanded link, or "".
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {
    /**
     * Read once in the constructor, so a later change to the preference only affects adapters
     * created afterwards.
     */
    private boolean loadImages = true;
    private List<AccountInfo> items;
    /**
     * Scratch state for the row being bound; each bind overwrites it, so it only holds the last
     * bound row.
     */
    private AccountInfo currentItem = null;
    private String currentText = "";
    /**
     * Reused on every share click: slot 0 holds the title text, slot 1 the media URL and slot 2
     * the news URL; the listener receives the same array object each time.
     */
    private String[] shareData = new String[3];
    /**
     * One instance serves every bind; parse leaves its result in the format's calendar, which
     * onBindViewHolder reads right afterwards.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss ZZZ yyyy", Locale.ENGLISH);
    private ResourceActionListener itemClickListener;
    private ItemsSelectionListener shareListener;
    Context context;
    /**
     * Static, so each new adapter replaces the tint for every holder created after it;
     * NewsViewHolder reads it in its constructor, so it must be set before any holder is made.
     */
    static ColorFilter buttonTint;

public NewsAdapter(List<AccountInfo> items, Context context) {
    this.items = items;
    this.context = context;

    loadImages = PreferenceManager.getDefaultSharedPreferences(context).
            getBoolean("load_images", true);
    // MULTIPLY blends colorButton into the button icons; this must run before onCreateViewHolder,
    // because the holder applies the tint.
    buttonTint = new PorterDuffColorFilter(
            ContextCompat.getColor(context, R.color.colorButton),
            PorterDuff.Mode.MULTIPLY
    );
}

    static class NewsViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        ImageView reImage, newsImage;
        TextView reName, newsDate, newsTitle;
        ImageButton shareButton, saveButton;

        /**
         * Both layouts must contain every id looked up here; a missing share or save button makes
         * setColorFilter throw NullPointerException.
         */
        NewsViewHolder(View itemView, int viewType) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_view);
            reImage = itemView.findViewById(R.id.re_image);
            newsImage = itemView.findViewById(R.id.news_image);
            reName = itemView.findViewById(R.id.re_name);
            newsDate = itemView.findViewById(R.id.news_date);
            newsTitle = itemView.findViewById(R.id.news_title);
            shareButton = itemView.findViewById(R.id.share_btn);
            saveButton = itemView.findViewById(R.id.save_btn);

            shareButton.setColorFilter(buttonTint);
            saveButton.setColorFilter(buttonTint);
        }
    }


    /**
     * Reads the position at click time through getAdapterPosition, so the URLs match the row's
     * current position; the title comes from the displayed, cleaned text, not from the raw post.
     */
    private void onShareClicked(NewsViewHolder viewHolder, View view) {
        shareData[0] = viewHolder.newsTitle.getText() + "";
        shareData[1] = items.get(viewHolder.getAdapterPosition()).getMediaUrl();
        shareData[2] = items.get(viewHolder.getAdapterPosition()).getNewsUrl();

        shareListener.onShareClicked(view, shareData);
    }

    /**
     * Builds and starts a new ArchiveTask for each click, for the row at the holder's current
     * adapter position.
     */
    private void onSaveClicked(NewsViewHolder viewHolder, View view) {
        ArchiveTask myArchiveTask = new ArchiveTask(context, 1,
                items.get(viewHolder.getAdapterPosition()));
        myArchiveTask.start();
    }

    /**
     * Forwards the card click with the current position; itemClickListener must be set before the
     * first click.
     */
    private void onItemClicked(NewsViewHolder viewHolder, View view) {
        itemClickListener.onItemClick(view, viewHolder.getAdapterPosition());
    }

    public void setItemClickListener(ResourceActionListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setShareListener(ItemsSelectionListener shareListener) {
        this.shareListener = shareListener;
    }

    /**
     * Returns null for a null or empty list instead of throwing; on a non-empty list an
     * out-of-range index still throws from List.get.
     */
    public AccountInfo getItem(int index){
        if (items != null && !items.isEmpty()){
            return items.get(index);}
        return null;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // An empty media URL selects layout 0, without an image; any other value selects 1. A null
        // media URL throws NullPointerException here.
        if (items.get(position).getMediaUrl().equals("")) {
            return 0;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull final NewsViewHolder holder,
                                 final int position) {
        currentItem = items.get(position);
        if (currentItem == null) {
            return;
        }
        currentText = currentItem.getText();

        holder.reName.setText(currentItem.getScreenName());

        // Lenient parsing rolls out-of-range fields over instead of failing. On a ParseException
        // the date view is cleared, not left with a recycled row's date.
        try {
            dateFormat.setLenient(true);
            dateFormat.parse(currentItem.getCreatedAt());
            // The parsed time is read back from the format's calendar rather than from the
            // returned Date; SECOND_IN_MILLIS lets spans under a minute show in seconds.
            holder.newsDate.setText(DateUtils.getRelativeTimeSpanString(
                    dateFormat.getCalendar().getTimeInMillis(),
                    System.currentTimeMillis(),
                    DateUtils.SECOND_IN_MILLIS,
                    DateUtils.FORMAT_ABBREV_ALL));
        } catch (ParseException e) {
            e.printStackTrace();
            holder.newsDate.setText("");
        }

        // Glide cancels any earlier request on the same ImageView, so a recycled row does not end
        // up with the previous avatar.
        Glide.with(holder.reImage.getContext())
                .load(currentItem.getIconUrl())
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(holder.reImage);

        // Strip t.co short links and flatten line breaks
        currentText = currentText.replaceAll("https://t.co/(\\w){0,10}", "");
        currentText = currentText.replaceAll("\\n", " ");
        holder.newsTitle.setText(currentText);

        // The large image loads only for type 1 rows, and only when load_images was true at
        // construction.
        if (getItemViewType(position) == 1 && loadImages) {
            holder.newsImage.setVisibility(View.VISIBLE);
            Glide.with(holder.newsImage.getContext())
                    .load(currentItem.getMediaUrl())
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.newsImage);
        }

        // Set again on each bind so that a recycled holder acts on its new row.
        holder.shareButton.setOnClickListener(view -> onShareClicked(holder, view));
        holder.saveButton.setOnClickListener(view -> onSaveClicked(holder, view));
    }

    @Override
    @NonNull
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        // Type 0 gets the layout without an image; type 1 and any unknown type get the share
        // layout.
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.news_item_without_image,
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
        NewsViewHolder holder = new NewsViewHolder(view, viewType);
        // Set once per holder; the lambda captures the holder, so the position is resolved when
        // the click happens.
        view.setOnClickListener(view1 -> onItemClicked(holder, view1));

        return holder;
    }

    /**
     * Keeps a reference to the caller's list, not a copy, and redraws every row; later edits to
     * that list only show after another notify call.
     */
    public void setItems(ArrayList<AccountInfo> tweets) {
        this.items = tweets;
        notifyDataSetChanged();
    }

}
