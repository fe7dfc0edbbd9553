/*
 * Binds CountryGroup objects to grouped rows through the ExpandableAdapter base. Each group is
 * headed by its name string and holds ItemConfig children that show a country's flag, label and
 * resource count. Group and child rows use separate layouts but share the CountryViewHolder class.
 * Flags load asynchronously through Glide, and a child's background shows whether it is selected.
 */
package app.newsfeed;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import elrinix.ana.newscenter.R;

import com.bumptech.glide.Glide;

import java.util.List;

import expandablemodel.CountryGroup;

import expandableadapter.ExpandableAdapter;

public class CountryListAdapter extends ExpandableAdapter<String, ItemConfig, CountryViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private ColorFilter tintFilter;

    public CountryListAdapter(Context context, List<CountryGroup> groups) {
        super(context, groups);
        this.context = context;
        inflater = LayoutInflater.from(context);
        tintFilter = new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.primaryTextColor), PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public boolean isExpandable() {
        return false;
    }

    @Override
    public View createChildView(ViewGroup parent) {
        return inflater.inflate(R.layout.list_item_type_1, parent, false);
    }

    @Override
    public View createGroupView(ViewGroup parent) {
        return inflater.inflate(R.layout.list_group_header, parent, false);
    }

    @Override
    public CountryViewHolder createViewHolder(Context context, View view, int viewType) {
        return new CountryViewHolder(context, view,viewType);
    }

    @Override
    public void bindChildView(CountryViewHolder holder, int groupPos, int posInGroup, int flatPos, ItemConfig child) {

        holder.countryName.setText(child.getLabel());
        // Prefixing an empty string makes the count a String. If the count is an int, passing it
        // bare would pick the setText overload that treats it as a string resource id.
        holder.resourcesCount.setText("" + child.getResourceCount());

        Glide.with(context).load(child.getFlag()).fitCenter().into(holder.flagView);

        // Both branches set a background because holders are recycled. Without that, a reused row
        // would keep the previous child's selected color.
        if (child.isSelected())
            holder.childLayout.setBackgroundResource(R.color.colorPrimaryLight);
        else
            holder.childLayout.setBackgroundResource(R.drawable.activated_background);
    }

    @Override
    public void bindGroupView(CountryViewHolder holder, int groupPos, int flatPos, String groupName) {

        holder.headerView.setText(groupName);
        // Every header arrow shares the one MULTIPLY filter built in the constructor from the
        // primary text color.
        holder.arrowView.setColorFilter(tintFilter);
    }
}
