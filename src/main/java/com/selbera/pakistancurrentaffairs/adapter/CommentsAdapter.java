/*
 * Lists comments in a RecyclerView with endless scrolling, and draws any null entry in the list as
 * a loading footer. A scroll listener calls loadMoreListener when the last visible row is close to
 * the end, then sets isLoading so no further request fires until the owner calls finishLoading.
 * The owner must therefore call finishLoading after every load, or paging stops. New comments come
 * in through addComment, and the list itself is shared with the caller rather than copied.
 */
package com.selbera.pakistancurrentaffairs.adapter;

import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbera.pakistancurrentaffairs.R;
import com.selbera.pakistancurrentaffairs.model.Comment;
import com.selbera.pakistancurrentaffairs.utils.ActionCallback;

import java.util.ArrayList;

public class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes: 1 is a comment row and 0 is the footer shown for a null entry.
     */
    private final int TYPE_ITEM = 1, TYPE_FOOTER = 0;
    private ArrayList<Comment> comments;
    private ActionCallback loadMoreListener;
    private boolean isLoading;
    /**
     * loadThreshold is the number of rows before the end at which the next page is requested.
     * itemCount and lastVisiblePosition are refreshed on every scroll event.
     */
    private int loadThreshold = 3, itemCount, lastVisiblePosition;

    public CommentsAdapter(ArrayList<Comment> comments, RecyclerView recyclerView) {
        this.comments = comments;
        //get last comments visible position and total comments count
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Example: with 20 items and last visible position 17, 20 <= 17 + 3 holds and
                    // a load starts. At position 16, 20 <= 19 fails and nothing happens.
                    itemCount = layoutManager.getItemCount();
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                    //if not loading and the last visible position is within the threshold of the list end, i.e. user can load more
                    if (!isLoading && itemCount <= lastVisiblePosition + loadThreshold) {
                        if (loadMoreListener != null)
                            loadMoreListener.perform();
                        // The flag is set even when no listener is registered, so a listener set
                        // later still waits for finishLoading before it is called.
                        isLoading = true;
                    }
                }
            });
        }
    }

    /**
     * Re-arms the scroll trigger. Until this is called, scrolling to the end requests nothing.
     */
    public void finishLoading() {
        isLoading = false;
    }

    public void addComment(Comment comment) {
        comments.add(comment);
        // Appends at the end and notifies only that one position, so existing rows are not
        // rebound.
        notifyItemInserted(comments.size() - 1);
    }

    public void setOnLoadMoreListener(ActionCallback action) {
        loadMoreListener = action;
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry becomes a footer row wherever it sits in the list.
        return comments.get(position) != null ? TYPE_ITEM : TYPE_FOOTER;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Every non-comment row was built as a LoaderViewHolder by onCreateViewHolder, so the cast
        // in the else branch matches.
        if (holder instanceof CommentViewHolder) {
            CommentViewHolder commentHolder = (CommentViewHolder) holder;
            commentHolder.name.setText(comments.get(position).getUsername());
            commentHolder.commentDate.setText(comments.get(position).getDate());
            commentHolder.comment.setText(comments.get(position).getComment());
            // The initial is upper-cased for display. The background is mutated before tinting so
            // each row's colour stays on its own drawable and is not shared with other rows.
            commentHolder.textDrawable.setText(comments.get(position).getInitial().toUpperCase());
            ((GradientDrawable) commentHolder.textDrawable.getBackground().mutate()).setColor(comments.get(position).getColor());
        } else {
            ((LoaderViewHolder) holder).loader.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Any view type other than TYPE_ITEM inflates the footer layout.
        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_list_adapter, parent, false);
            viewHolder = new CommentViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_loadmore_footer, parent, false);
            viewHolder = new LoaderViewHolder(v);
        }
        return viewHolder;
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {
        TextView textDrawable;
        TextView comment;
        TextView commentDate;
        TextView name;

        public CommentViewHolder(View v) {
            super(v);
            textDrawable = (TextView) v.findViewById(R.id.text_drawable);
            comment = (TextView) v.findViewById(R.id.comment);
            commentDate = (TextView) v.findViewById(R.id.comment_date);
            name = (TextView) v.findViewById(R.id.name);
        }
    }

    public class LoaderViewHolder extends RecyclerView.ViewHolder {
        public ContentLoadingProgressBar loader;

        public LoaderViewHolder(View itemView) {
            super(itemView);
            loader = (ContentLoadingProgressBar) itemView.findViewById(R.id.loader);
            // Tints the indeterminate spinner with colorAccent by multiplying its pixels. This
            // runs once per holder, because holders are reused across binds.
            loader.getIndeterminateDrawable().setColorFilter(itemView.getContext().getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
        }
    }
}
