/*
 * Lists the comments of the one video passed in the video argument, with paging, pull-to-refresh
 * and posting. loadComments fetches offset 0 and installs a new adapter with this fragment as its
 * load-more listener, and perform then fetches further pages of 10 into the same comments list. A
 * swipe sets refreshing, so the reload leaves the current list on screen instead of showing the
 * loader. The floating button opens a dialog, and valid input from it goes to postComment, which
 * shows the comment locally once the server accepts it. A first-commenter view is shown when a
 * load finds no comments.
 */
package com.selbera.pakistancurrentaffairs.talkshow.related;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selbera.pakistancurrentaffairs.R;
import com.selbera.pakistancurrentaffairs.adapter.CommentsAdapter;
import com.selbera.pakistancurrentaffairs.model.Comment;
import com.selbera.pakistancurrentaffairs.model.VideoItem;
import com.selbera.pakistancurrentaffairs.utils.ActionCallback;
import com.selbera.pakistancurrentaffairs.utils.AppUtils;
import com.selbera.pakistancurrentaffairs.utils.DividerItemDecoration;
import com.selbera.pakistancurrentaffairs.utils.api.ApiClient;
import com.selbera.pakistancurrentaffairs.utils.api.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoCommentFragment extends Fragment implements ActionCallback {

    private FloatingActionButton addCommentButton;
    private RecyclerView commentList;
    private RecyclerView.LayoutManager layoutManager;
    private CommentsAdapter adapter;
    private ContentLoadingProgressBar loader;
    private SwipeRefreshLayout swipeRefresh;

    private LinearLayout noInternetView;
    /**
     * Shown when a load finds no comments; it is hidden at the start of each load and after a
     * successful post.
     */
    private LinearLayout firstCommenterView;

    /**
     * Backs the adapter; a null entry appears only as the placeholder perform appends while a page
     * is in flight.
     */
    private ArrayList<Comment> comments = new ArrayList<>();
    /**
     * Page offset, moved in steps of 10 by perform and reset to 0 when a first page with comments
     * arrives.
     */
    private int offset = 0;
    /**
     * Set by a swipe and cleared in the load callback once it stops the swipe spinner; while it is
     * true, loadComments neither hides the list nor shows the loader.
     */
    private boolean refreshing = false;
    /**
     * Read from arguments in onCreateView; loadComments, perform and the comment dialog use its id
     * without a null check.
     */
    private VideoItem video;

    /**
     * Initializes Views
     */
    private void initViews(View v) {
        commentList = (RecyclerView) v.findViewById(R.id.comment_list);
        layoutManager = new LinearLayoutManager(getContext());
        commentList.setLayoutManager(layoutManager);
        // Draws dividers between comment rows.
        commentList.addItemDecoration(new DividerItemDecoration(getActivity()));


        addCommentButton = (FloatingActionButton) v.findViewById(R.id.add_comment);
        loader = (ContentLoadingProgressBar) v.findViewById(R.id.loader);
        loader.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);

        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        // The swipe spinner cycles through these four colors.
        swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);

        noInternetView = (LinearLayout) v.findViewById(R.id.no_internet);
        firstCommenterView = (LinearLayout) v.findViewById(R.id.first_commenter);

    }

    /**
     * Posts comment to server
     */
    private void postComment(final Comment comment) {
        // Sends the three fields, with a token built from the same values joined in order:
        // username, comment, video id. For example "u1", "nice" and "7" give "u1nice7".
        Map<String, String> params = new HashMap<>();
        params.put("username", comment.getUsername());
        params.put("comment", comment.getComment());
        params.put("video_id", comment.getVideoId());

        // Stays up until the callback, which dismisses it as its first step, whatever the outcome.
        final ProgressDialog pd = ProgressDialog.show(getContext(), null, "Please wait..");

        ApiClient.getInstance().postWithTokenAndParams("insert_comment",
                AppUtils.createAuthToken(getContext(), "http://apps.newsportal.example/v1-4/webapi/insert_comment", comment.getUsername() + comment.getComment() + comment.getVideoId()),
                params, new ResponseCallback<JSONObject>() {
                    @Override
                    public void onResult(Boolean result, JSONObject data) {
                        pd.dismiss();
                        try {
                            if (result != null) {
                                if (result) {
                                    if (data != null) {
                                        // The server reply's content is not read; the comment
                                        // built locally is what gets shown.
                                        firstCommenterView.setVisibility(View.GONE);

                                        // With no adapter yet, as after a load that found nothing,
                                        // a one-comment list and a new adapter are made and wired
                                        // for paging the same way loadComments does.
                                        if (adapter != null) {
                                            adapter.addComment(comment);
                                        } else {
                                            comments = new ArrayList<Comment>();
                                            comments.add(comment);
                                            adapter = new CommentsAdapter(comments, commentList);
                                            adapter.setOnLoadMoreListener(VideoCommentFragment.this);
                                            commentList.setAdapter(adapter);
                                        }

                                        Toast.makeText(getContext(), "Comment Added!!", Toast.LENGTH_SHORT).show();
                                        commentList.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    AppUtils.showSnackbar(getView(), "Somthing went wrong. Please try again.");
                                }
                            } else {
                                AppUtils.showSnackbar(getView(), "No Internet.");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Shows the dialog to input new comment
     */
    private void showCommentDialog() {
        // Builds a dialog with name and message fields; Cancel has no listener, so it only closes
        // the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Post Comment");
        View v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_add_comment, null);
        final EditText nameInput = (EditText) v.findViewById(R.id.txt_name);
        final EditText messageInput = (EditText) v.findViewById(R.id.txt_msg);
        builder.setView(v);
        builder.setPositiveButton("Send", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both fields must be non-empty, and whitespace counts as content. An empty field
                // gives a toast and opens a new dialog, so the typed text is not carried over.
                if (nameInput.getText().length() > 0 && messageInput.getText().length() > 0) {
                    // The initial comes from the first non-space character of the name, the color
                    // is random and the date is the current one; the video id ties the comment to
                    // this video.
                    Comment c = new Comment(nameInput.getText().toString(), messageInput.getText().toString(),
                            video.getId(), AppUtils.firstNonSpaceChar(nameInput.getText().toString()), AppUtils.getRandomColor(getContext()), AppUtils.getCurrentDate());
                    postComment(c);
                } else {
                    Toast.makeText(getContext(), "Required feilds cannot be set empty", Toast.LENGTH_LONG).show();
                    showCommentDialog();
                }
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    /**
     * Loads comments from Server
     */
    private void loadComments() {
        // Every full load restarts from offset 0 with a new list, which replaces comments only when
        // its adapter goes in, so after a failed reload the list on screen keeps paging.
        final ArrayList<Comment> firstPage = new ArrayList<>();
        // Both state views start hidden, and the callback shows whichever one applies.
        noInternetView.setVisibility(View.GONE);
        firstCommenterView.setVisibility(View.GONE);

        // A swipe refresh keeps the current list visible and relies on the swipe spinner instead
        // of the loader.
        if (!refreshing) {
            commentList.setVisibility(View.GONE);
            loader.setVisibility(View.VISIBLE);
        }

        Map<String, String> params = new HashMap<>();
        params.put("offset", "0");
        params.put("video_id", video.getId());
        // The token is built from the video id followed by the offset "0", matching the params.
        ApiClient.getInstance().postWithTokenAndParams("get_comments_by_video_id",
                AppUtils.createAuthToken(getContext(), "http://apps.newsportal.example/v1-4/webapi/get_comments_by_video_id", video.getId() + "0"),
                params, new ResponseCallback<JSONObject>() {
                    @Override
                    public void onResult(Boolean result, JSONObject data) {
                        try {

                            if (!refreshing) {
                                loader.setVisibility(View.GONE);
                            }

                            // Stops the swipe spinner and clears refreshing before the outcome is
                            // handled.
                            if (swipeRefresh.isRefreshing()) {
                                swipeRefresh.setRefreshing(false);
                                refreshing = false;
                            }
                            if (result != null) {
                                if (result) {
                                    if (data != null) {

                                        JSONArray list = data.getJSONArray("msg");

                                        for (int i = 0; i < list.length(); i++) {

                                            JSONObject item = list.getJSONObject(i);
                                            // Each row needs username, comment and timestamp; a
                                            // missing key throws, and the catch below reports it
                                            // as no connection.
                                            Comment comment = new Comment(item.getString("username"),
                                                    item.getString("comment"), item.getString("timestamp"), AppUtils.firstNonSpaceChar(item.getString("username")), AppUtils.getRandomColor(getContext()));
                                            firstPage.add(comment);
                                        }
                                        commentList.setVisibility(View.VISIBLE);
                                        // An empty page leaves comments, offset and adapter as
                                        // they were and shows the first-commenter view instead.
                                        if (firstPage.size() > 0) {
                                            comments = firstPage;
                                            offset = 0;
                                            // The old adapter's load-more listener goes with it.
                                            commentList.clearOnScrollListeners();
                                            adapter = new CommentsAdapter(comments, commentList);
                                            adapter.setOnLoadMoreListener(VideoCommentFragment.this);
                                            commentList.setAdapter(adapter);
                                        } else {
                                            firstCommenterView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } else {
                                    // A false result is taken as no comments yet.
                                    firstCommenterView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // The retry view shown here reloads the first page when tapped.
                                AppUtils.showSnackbar(getView(), "No Internet.");
                                if (!refreshing) {
                                    noInternetView.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppUtils.showSnackbar(getView(), "No Internet.");
                            if (!refreshing) {
                                noInternetView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
    }

    /**
     * Loads the next 10 comments for this video into the current list; it runs as the adapter's
     * load-more listener.
     */
    @Override
    public void perform() {
        // The offset moves by 10 (back again if the request gets no answer) and a null row is
        // appended. The callback removes the last entry first.
        offset = offset + 10;
        comments.add(null);
        adapter.notifyItemInserted(comments.size() - 1);

        Map<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        params.put("video_id", video.getId());
        // The token input is the video id followed by the offset, so id 7 at offset 20 gives
        // "720".
        ApiClient.getInstance().postWithTokenAndParams("get_comments_by_video_id",
                AppUtils.createAuthToken(getContext(), "http://apps.newsportal.example/v1-4/webapi/get_comments_by_video_id",
                        video.getId() + String.valueOf(offset)), params, new ResponseCallback<JSONObject>() {
                    @Override
                    public void onResult(Boolean result, JSONObject data) {

                        // The size check avoids removing from an empty list; normally the removed
                        // entry is the null placeholder added above.
                        if (comments.size() > 0) {
                            comments.remove(comments.size() - 1);
                            adapter.notifyItemRemoved(comments.size());
                            adapter.finishLoading();
                        }

                        try {
                            if (result != null) {
                                // A false result adds nothing, shows no message and leaves offset
                                // raised.
                                if (result) {
                                    if (data != null) {

                                        JSONArray list = data.getJSONArray("msg");
                                        // Worked example: with 10 comments at 0-9, the placeholder
                                        // sits at 10. Once it is removed, pageStart is 10, and a
                                        // page of 10 fills 10-19, reported as one range insert of
                                        // 10 rows.
                                        int pageStart = comments.size();
                                        for (int i = 0; i < list.length(); i++) {
                                            JSONObject item = list.getJSONObject(i);
                                            Comment comment = new Comment(item.getString("username"),
                                                    item.getString("comment"), item.getString("timestamp"), AppUtils.firstNonSpaceChar(item.getString("username")), AppUtils.getRandomColor(getContext()));
                                            comments.add(comment);
                                        }
                                        adapter.notifyItemRangeInserted(pageStart, comments.size() - pageStart);
                                    }
                                }
                            } else {
                                // Only a null result steps offset back, so the next load-more
                                // retries the same page.
                                offset = offset - 10;
                                AppUtils.showSnackbar(getView(), "No Internet.");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppUtils.showSnackbar(getView(), "No Internet.");
                        }
                    }
                });
    }

    /**
     * Starts the first load and wires three entry points: the button opens the comment dialog, a
     * swipe reloads with refreshing set, and the no-connection view reloads as a normal load.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadComments();

        addCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommentDialog();
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Set before loading so that loadComments keeps the list on screen.
                refreshing = true;
                loadComments();
            }
        });

        noInternetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadComments();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_video_comment, container, false);
        // Needs an arguments bundle with a parcelable under "video"; it is read before initViews
        // and the first load.
        video = getArguments().getParcelable("video");
        initViews(v);
        return v;

    }

}
