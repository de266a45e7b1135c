/*
 * Shows a list of columnists in a RecyclerView, one card per columnist with the name and a badge
 * holding the initial on a background tinted with the columnist's colour. Tapping a card opens
 * ColumnByColumnistIDActivity for that columnist. The adapter keeps the list it was given rather
 * than a copy, so the caller's later changes appear once the adapter is notified. Through
 * INameableAdapter it also gives the material scrollbar one letter per row.
 */
package com.selbera.pakistancurrentaffairs.adapter;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcelable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.turingtechnologies.materialscrollbar.INameableAdapter;
import com.selbera.pakistancurrentaffairs.R;
import com.selbera.pakistancurrentaffairs.model.Columnist;
import com.selbera.pakistancurrentaffairs.ui.ColumnByColumnistIDActivity;

import java.util.ArrayList;

public class ColumnistsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements INameableAdapter {
    private ArrayList<Columnist> columnists;

    public ColumnistsAdapter(ArrayList<Columnist> columnists) {
        this.columnists = columnists;
    }

    @Override
    public Character getCharacterForElement(int position) {
        // The scrollbar's index letter is the first character of the initial, taken as stored and
        // not upper-cased the way the badge text is. An empty initial would make charAt(0) throw.
        return columnists.get(position).getInitial().charAt(0);
    }

    @Override
    public int getItemCount() {
        return columnists.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Only ColumnistViewHolder is ever created, so this check always passes and guards the
        // cast.
        if (holder instanceof ColumnistViewHolder) {
            ColumnistViewHolder columnistHolder = (ColumnistViewHolder) holder;
            columnistHolder.columnistName.setText(columnists.get(position).getName());
            // The badge shows the upper-cased initial. Its background is mutated before tinting so
            // that the colour stays on this row's drawable and does not reach the shared drawable
            // state of other rows inflated from the same resource.
            columnistHolder.textDrawable.setText(columnists.get(position).getInitial().toUpperCase());
            ((GradientDrawable) columnistHolder.textDrawable.getBackground().mutate()).setColor(columnists.get(position).getColor());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.columnist_list_adapter, parent, false);
        return new ColumnistViewHolder(v);
    }

    public class ColumnistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CardView cardView;
        TextView columnistName;
        TextView textDrawable;

        public ColumnistViewHolder(View v) {
            super(v);
            columnistName = (TextView) v.findViewById(R.id.columnist_name);
            textDrawable = (TextView) v.findViewById(R.id.text_drawable);
            cardView = (CardView) v.findViewById(R.id.card_view);
            // The card is the only view given this listener, so the id check in onClick matches
            // every click it receives.
            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.card_view) {
                // The position is read at click time, and the columnist is sent under the key
                // "columnist" for the next screen to read.
                itemView.getContext().startActivity(new Intent(itemView.getContext(), ColumnByColumnistIDActivity.class)
                        .putExtra("columnist", columnists.get(getAdapterPosition())));
            }
        }
    }
}
