/*
 * Supplies a list widget with one row per LabelPosition, showing its icon resource and label.
 * getView inflates a row only when no recycled view is offered. It keeps that row's two child
 * views in a CategoryViewHolder stored as the view's tag and rebinds the same holder when the view
 * is reused.
 */
package app.newsfeed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import elrinix.ana.newscenter.R;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {

    Context context;
    private ArrayList<LabelPosition> categories;
    private LayoutInflater inflater;

    public CategoryAdapter(Context context, ArrayList<LabelPosition> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public LabelPosition getItem(int position) {
        // A null list gives null here and a count of 0, so the list asks for no rows.
        return categories == null ? null : categories.get(position);
    }

    @Override
    public int getCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CategoryViewHolder mViewHolder;

        if (convertView == null) {

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with attachToRoot false leaves it to the list to add the row to its
            // parent.
            convertView = inflater.inflate(R.layout.list_item_categories, parent, false);
            mViewHolder = new CategoryViewHolder();
            mViewHolder.iconView = convertView.findViewById(R.id.category_image);
            mViewHolder.nameView = convertView.findViewById(R.id.category_name);

            // The tag carries the holder to later reuses of this view, so findViewById runs only
            // once per inflated row.
            convertView.setTag(mViewHolder);

        } else {
            mViewHolder = (CategoryViewHolder) convertView.getTag();
        }

        mViewHolder.iconView.setImageResource(categories.get(position).getIcon());
        mViewHolder.nameView.setText(categories.get(position).getLabel());

        return convertView;
    }

    public class CategoryViewHolder {

        ImageView iconView;
        TextView nameView;
    }
}
