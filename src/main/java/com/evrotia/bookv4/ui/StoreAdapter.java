/*
 * Feeds the store RecyclerView: each BoutiqueBook in sections is one row, and the position of its
 * type in TYPES is its view type. onCreateViewHolder inflates the layout for that type into a
 * holder, and onBindViewHolder hands the section to that holder's bind. setSections replaces the
 * whole list and redraws every row.
 */
package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrotia.bookv4.R;

import java.util.Arrays;
import java.util.List;

import unnamed.BannerViewHolder;
import unnamed.BookGridViewHolder;
import unnamed.BoutiqueBook;
import unnamed.IndexLimitFreeViewHolder;
import unnamed.MonthHotViewHolder;

/**
 * The store tab's sections, each in the holder its type names: "banner", "grid", "limit_free"
 * or "month_hot". A section of another type gets an empty row.
 */
public class StoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list order is the view type (banner 0, grid 1, limit_free 2, month_hot 3) and must match
     * the cases in onCreateViewHolder.
     */
    private static final List<String> TYPES = Arrays.asList("banner", "grid", "limit_free", "month_hot");
    private final Activity activity;
    private List<BoutiqueBook> sections;

    public StoreAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setSections(List<BoutiqueBook> sections) {
        this.sections = sections;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Before setSections, or after it is given null, the list has no rows.
        return sections == null ? 0 : sections.size();
    }

    @Override
    public int getItemViewType(int position) {
        // indexOf gives -1 for a type not in TYPES or for null, so a section of type "ad" gets -1
        // and falls to the default case.
        return TYPES.indexOf(sections.get(position).type);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        switch (viewType) {
            case 0:
                return new BannerViewHolder(activity, inflater.inflate(R.layout.item_index_banner, parent, false));
            case 1:
                return new BookGridViewHolder(activity, inflater.inflate(R.layout.item_index_grid, parent, false));
            case 2:
                return new IndexLimitFreeViewHolder(activity, inflater.inflate(R.layout.item_index_limit_free, parent, false));
            case 3:
                return new MonthHotViewHolder(activity, inflater.inflate(R.layout.item_index_month_hot, parent, false));
            default:
                // A bare view keeps an unknown type from failing; onBindViewHolder matches none of
                // its branches and binds nothing.
                return new RecyclerView.ViewHolder(new View(activity)) {
                };
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BoutiqueBook section = sections.get(position);
        if (holder instanceof BannerViewHolder) {
            ((BannerViewHolder) holder).bind(section);
        } else if (holder instanceof BookGridViewHolder) {
            ((BookGridViewHolder) holder).bind(section);
        } else if (holder instanceof IndexLimitFreeViewHolder) {
            ((IndexLimitFreeViewHolder) holder).bind(section);
        } else if (holder instanceof MonthHotViewHolder) {
            ((MonthHotViewHolder) holder).bind(section);
        }
    }
}
