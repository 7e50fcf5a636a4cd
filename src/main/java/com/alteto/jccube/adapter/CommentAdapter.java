/*
 * Feeds a list view from the comments given to setComments and recycles CommentItem rows: a row is
 * inflated and initialised once, and every getView then rebinds it to the comment, its position
 * and the listener, and fills it using the shared FinalBitmap for images. setComments does not
 * notify the list, so the caller must call notifyDataSetChanged after it.
 */
package com.alteto.jccube.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alteto.jccube.Po.Comment;
import com.alteto.jccube.R;
import com.alteto.jccube.item.CommentItem;

import net.tsz.afinal.FinalBitmap;

import java.util.List;

/**
 * Lists comments as CommentItem rows; a row's vote and reply taps go to the listener with the
 * comment's position.
 */
public class CommentAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final FinalBitmap fb;
    private List<Comment> comments;
    private CommentItem.ItemBtnOnClickListener listener;

    public CommentAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.fb = FinalBitmap.create(context);
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public void setListener(CommentItem.ItemBtnOnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before any data arrives.
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentItem item = (CommentItem) convertView;
        if (item == null) {
            item = (CommentItem) inflater.inflate(R.layout.item_comment, parent, false);
            item.initView();
        }
        item.setComment(comments.get(position));
        // The position is rebound every time, because a recycled row may last have shown another
        // comment.
        item.setPosition(position);
        item.setListener(listener);
        item.fillView(fb);
        return item;
    }
}
