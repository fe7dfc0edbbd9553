/*
 * Wraps either a country row or a group header for CountryListAdapter, looking up the views of
 * both layouts on whichever view it gets. Fields whose id the inflated layout lacks stay null, so
 * callers must only touch the fields that match the row kind.
 */
package app.newsfeed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import elrinix.ana.newscenter.R;

import expandableholder.ExpandableViewHolder;

public class CountryViewHolder extends ExpandableViewHolder {

    public RelativeLayout childLayout;
    public TextView countryName;
    public TextView resourcesCount;
    public ImageView flagView;

    public TextView headerView;
    public ImageView arrowView;

    public CountryViewHolder(Context context, View view, int viewType) {
        super(context, view, viewType);

        childLayout = view.findViewById(R.id.child);
        countryName = view.findViewById(R.id.item_country_name);
        resourcesCount = view.findViewById(R.id.item_resources_num);
        flagView = view.findViewById(R.id.item_country_flag);

        headerView = view.findViewById(R.id.list_header);
        arrowView = view.findViewById(R.id.iv_arrow);
    }

    @Override
    public int getChildViewId() {
        // Reports the child and group container ids to the ExpandableViewHolder base.
        return R.id.child;
    }

    @Override
    public int getGroupViewId() {
        return R.id.group;
    }
}
