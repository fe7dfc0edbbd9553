/*
 * RecyclerView adapter that shows a list of AccountInfo items as news cards, with null entries
 * shown as an empty placeholder row. getItemViewType picks the layout used in onCreateViewHolder.
 * onBindViewHolder fills in the author, relative date, avatar, cleaned text and an optional media
 * image. It then wires author, share and save clicks to open the publisher screen, hand share data
 * to the share listener, or start an ArchiveTask. Whole-row clicks go to the action listener with
 * the position read at click time. The load_images preference is read again in setItems.
 */
package app.newsfeed;

import android.content.Context;
import android.content.Intent;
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

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import elrinix.ana.newscenter.AboutPublisherActivity;
import elrinix.ana.newscenter.ArchiveTask;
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

public class NewsAdapter2 extends RecyclerView.Adapter<NewsAdapter2.ItemViewHolder> {

    private List<AccountInfo> items;
    private ResourceActionListener actionListener;
    /**
     * Held weakly so the adapter does not keep the Context reachable on its own.
     */
    private WeakReference<Context> contextRef;
    private boolean loadImages = true;

    /**
     * Scratch fields overwritten on every bind. They only reflect the last row bound.
     */
    private  AccountInfo currentItem = null;
    private String currentText = "";

    private Intent shareIntent;
    /**
     * English locale so day and month names in the getCreatedAt() text parse whatever the device
     * locale is.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss ZZZ yyyy", Locale.ENGLISH);
    /**
     * Static, and replaced by each new adapter. Holders apply it to their share and save buttons
     * when they are created.
     */
    static ColorFilter tintFilter;

    ItemsSelectionListener shareListener;
    private String[] shareData = new String[3];

    public NewsAdapter2(List<AccountInfo> items, Context context) {
        this.items = items;
        contextRef = new WeakReference<>(context);
        shareIntent = new Intent(Intent.ACTION_SEND);
        // Read here and again with each new list, so a reload applies a changed "load_images".
        loadImages = PreferenceManager.getDefaultSharedPreferences(contextRef.get()).getBoolean("load_images", true);
        // MULTIPLY mode tints the button drawables with colorButton.
        tintFilter = new PorterDuffColorFilter(ContextCompat.getColor(contextRef.get(), R.color.colorButton), PorterDuff.Mode.MULTIPLY);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CardView cardView;
        ImageView avatarImage;
        ImageView newsImage;
        TextView authorName;
        TextView dateText;
        TextView titleText;

        ImageButton shareButton;
        ImageButton saveButton;

        ItemViewHolder(View itemView, int viewType) {
            super(itemView);
            // Placeholder holders (type 0) look up no views, so all their view fields stay null.
            // onBindViewHolder returns before touching them.
            if(viewType != 0){
                cardView = itemView.findViewById(R.id.card_view);
                avatarImage = itemView.findViewById(R.id.re_image);
                newsImage = itemView.findViewById(R.id.news_image);
                authorName = itemView.findViewById(R.id.re_name);
                dateText = itemView.findViewById(R.id.news_date);
                titleText = itemView.findViewById(R.id.news_title);
                shareButton = itemView.findViewById(R.id.share_btn);
                saveButton = itemView.findViewById(R.id.save_btn);

                shareButton.setColorFilter(tintFilter);
                saveButton.setColorFilter(tintFilter);
            }
        }

        @Override
        public void onClick(View v) {
            Intent publisherIntent = new Intent(contextRef.get(), AboutPublisherActivity.class);
            contextRef.get().startActivity(publisherIntent);
        }
    }

    private void openPublisher(final int position, View v){
        Intent publisherIntent = new Intent(contextRef.get(), AboutPublisherActivity.class);
        // position is the one captured when the row was bound.
        publisherIntent.putExtra("news_id", items.get(position).getId());
        publisherIntent.putExtra("r_name", items.get(position).getScreenName());
        contextRef.get().startActivity(publisherIntent);
    }

    private void shareItem(final ItemViewHolder viewHolder, final int position, View v){
        // shareData is one array reused on every share, so the listener gets the same instance
        // each time and must copy what it keeps. Order is title, media URL, news URL.
        shareData[0] = viewHolder.titleText.getText() + "";
        shareData[1] = items.get(position).getMediaUrl();
        shareData[2] = items.get(position).getNewsUrl();

        shareListener.onShareClicked(v, shareData);
    }

    private void onSaveClicked(int position, View v){
        // A new task is built for each click, so repeated clicks start separate tasks.
        ArchiveTask archiveTask = new ArchiveTask(contextRef.get(), 1, items.get(position));
        archiveTask.start();
    }

    private void onItemClick(final ItemViewHolder viewHolder, View v){
        // The position is read at click time, so it follows later inserts and moves. It is
        // RecyclerView.NO_POSITION (-1) for a holder already removed.
        actionListener.onItemClick(v, viewHolder.getAdapterPosition());
    }

    public void setActionListener(ResourceActionListener listener){
        actionListener = listener;
    }

    public void setShareListener(ItemsSelectionListener listener){
        shareListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries map to type 0, the placeholder, and all others to type 1.
        return (items.get(position) == null) ? 0 : 1;
    }

    public AccountInfo getItem(int position){
        // Returns null for a null or empty list. Otherwise position must be within range.
        if(items != null && !items.isEmpty()) return items.get(position);
        return  null;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder viewHolder, final int pos) {
        // Placeholder rows have no views to fill.
        if(getItemViewType(pos) == 0) return;
        currentItem = items.get(pos);
        if(currentItem == null) return;

        // getCreatedAt() holds the date string parsed below.
        currentText = currentItem.getText();

        viewHolder.authorName.setText(currentItem.getScreenName());
        try {
            // parse updates the format's internal calendar, and its time is read next. The span is
            // measured against now with one-second resolution and abbreviated.
            dateFormat.setLenient(true);
            dateFormat.parse(currentItem.getCreatedAt());
            viewHolder.dateText.setText(DateUtils.getRelativeTimeSpanString(dateFormat.getCalendar().getTimeInMillis(),
                    System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS,
                    DateUtils.FORMAT_ABBREV_ALL));
        } catch (ParseException e) {
            e.printStackTrace();
            // Cleared so a reused holder does not show the previous row's date.
            viewHolder.dateText.setText("");
        }

        Glide.with(contextRef.get()).load(currentItem.getIconUrl())
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(viewHolder.avatarImage);

        // Drop t.co short links and flatten line breaks
        currentText = currentText.replaceAll("https://t.co/(\\w){0,10}", "");
        // Removes at most 10 word characters after the prefix, so a 12-character short code leaves
        // its last 2 characters in the text.
        currentText = currentText.replaceAll("\\n", " ");
        viewHolder.titleText.setText(currentText);

        // An empty media URL or load_images off hides the image.
        if(!items.get(pos).getMediaUrl().equals("") && loadImages){
            // Visibility is set in both branches because holders are reused, and a row without
            // media must not keep the previous image visible.
            viewHolder.newsImage.setVisibility(View.VISIBLE);
            Glide.with(contextRef.get()).load(currentItem.getMediaUrl())
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(viewHolder.newsImage);
        }else{
            viewHolder.newsImage.setVisibility(View.GONE);
        }

        // Listeners are rebound on each bind so they capture this row's bind-time position.
        viewHolder.authorName.setOnClickListener(v -> openPublisher(pos, v));
        viewHolder.shareButton.setOnClickListener(v -> shareItem(viewHolder, pos, v));
        viewHolder.saveButton.setOnClickListener(v -> onSaveClicked(pos, v));
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(contextRef.get());

        switch (viewType){
            case 0: {
                view = inflater.inflate(R.layout.empty_item, parent, false);
                break;
            }

            case 1: {
                view = inflater.inflate(R.layout.news_item_with_share, parent, false);
                break;
            }

            // Unknown view types use the same layout as type 1.
            default:
                view = inflater.inflate(R.layout.news_item_with_share, parent, false);
                break;
        }

        final ItemViewHolder holder = new ItemViewHolder(view, viewType);
        // Set once per holder. Passing the holder lets the click resolve its position when it
        // happens.
        view.setOnClickListener(v -> onItemClick(holder, v));

        return holder;
    }

    public void setItems(ArrayList<AccountInfo> aItems){
        items = aItems;
        // Read again so a changed load_images setting applies. notifyDataSetChanged then rebinds
        // every row.
        loadImages = PreferenceManager.getDefaultSharedPreferences(contextRef.get()).getBoolean("load_images", true);
        notifyDataSetChanged();
    }
}
