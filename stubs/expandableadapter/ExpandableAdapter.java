// Stand-in for the expandable-list library's adapter (outside code, not served by any registry): a
// header row per group, followed by its children while the group is open. G is the group title
// type, C the child type.
package expandableadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import expandableholder.ExpandableViewHolder;
import expandablemodel.CountryGroup;
import listener.ExpandableClickListener;

public abstract class ExpandableAdapter<G, C, VH extends ExpandableViewHolder> extends RecyclerView.Adapter<VH> {

    private static final int GROUP = 0;
    private static final int CHILD = 1;

    private final Context context;
    private final List<CountryGroup> groups;
    private ExpandableClickListener clickListener;

    public ExpandableAdapter(Context context, List<CountryGroup> groups) {
        this.context = context;
        this.groups = groups;
    }

    /** True: groups open and close on their own; false: opening a group closes the others. */
    public abstract boolean isExpandable();

    public abstract View createGroupView(ViewGroup parent);

    public abstract View createChildView(ViewGroup parent);

    public abstract VH createViewHolder(Context context, View view, int viewType);

    public abstract void bindGroupView(VH holder, int groupPos, int flatPos, G group);

    public abstract void bindChildView(VH holder, int groupPos, int posInGroup, int flatPos, C child);

    public void setClickListener(ExpandableClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /** The group and the position in it (-1 for the header) of a flat position. */
    private int[] locate(int flatPos) {
        for (int g = 0; g < groups.size(); g++) {
            if (flatPos == 0) return new int[]{g, -1};
            flatPos--;
            CountryGroup group = groups.get(g);
            if (group.isOpen()) {
                if (flatPos < group.getChildCount()) return new int[]{g, flatPos};
                flatPos -= group.getChildCount();
            }
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (CountryGroup group : groups) count += 1 + (group.isOpen() ? group.getChildCount() : 0);
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] == -1 ? GROUP : CHILD;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = viewType == GROUP ? createGroupView(parent) : createChildView(parent);
        VH holder = createViewHolder(context, view, viewType);
        View target = view.findViewById(viewType == GROUP ? holder.getGroupViewId() : holder.getChildViewId());
        target.setOnClickListener(v -> onTap(holder.getBindingAdapterPosition(), v));
        return holder;
    }

    private void onTap(int flatPos, View v) {
        if (flatPos == RecyclerView.NO_POSITION) return;
        int[] place = locate(flatPos);
        if (place[1] == -1) {
            CountryGroup group = groups.get(place[0]);
            boolean open = !group.isOpen();
            if (open && !isExpandable()) {
                for (CountryGroup other : groups) other.setOpen(false);
            }
            group.setOpen(open);
            notifyDataSetChanged();
            if (clickListener != null) clickListener.onGroupClick(place[0], -1, v);
        } else if (clickListener != null) {
            clickListener.onChildClick(flatPos, place[0], place[1], v);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        int[] place = locate(position);
        if (place[1] == -1) {
            bindGroupView(holder, place[0], position, (G) groups.get(place[0]).getTitle());
        } else {
            bindChildView(holder, place[0], place[1], position, (C) groups.get(place[0]).getChild(place[1]));
        }
    }
}
