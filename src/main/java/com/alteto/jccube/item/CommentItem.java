/*
 * Binds one Comment to a row view showing avatar, nickname, vote count and state, content and
 * time, and turns taps on its up and reply icons into callbacks that carry the row position. The
 * caller must call initView once the layout's children exist, then setComment, setPosition and
 * setListener, and only then fillView. The avatar is loaded asynchronously with Picasso and given
 * rounded corners.
 */
package com.alteto.jccube.item;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alteto.jccube.Po.Comment;
import com.alteto.jccube.R;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import net.tsz.afinal.FinalBitmap;

public class CommentItem extends RelativeLayout implements View.OnClickListener {

    private ImageView userAvatar;
    private TextView nickname;
    private ImageView upImage;
    private TextView upCount;
    private ImageView replyImage;
    private TextView commentContent;
    private TextView time;

    /**
     * Set only by the two-argument constructor, the one Android calls when inflating from XML;
     * fillView hands it to Picasso.
     */
    private Context context;

    private Comment comment;

    /**
     * Row index passed back in every click callback, so it must be updated with setPosition
     * whenever the view is shown for another comment.
     */
    private int position;

    public void setListener(ItemBtnOnClickListener listener) {
        this.listener = listener;
    }

    private ItemBtnOnClickListener listener;

    public void setPosition(int position) {
        this.position = position;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    public CommentItem(Context context) {
        super(context);
    }

    public CommentItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

    }

    public CommentItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CommentItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void initView() {
        userAvatar = (ImageView) this.findViewById(R.id.user_avatar);
        nickname = (TextView) this.findViewById(R.id.nickname);
        upCount = (TextView) this.findViewById(R.id.up_count);
        upImage = (ImageView) this.findViewById(R.id.up);
        upImage.setOnClickListener(this);
        replyImage = (ImageView) this.findViewById(R.id.reply);
        replyImage.setOnClickListener(this);

        commentContent = (TextView) this.findViewById(R.id.comment_content);
        time = (TextView) this.findViewById(R.id.time);

    }

    public void fillView(FinalBitmap fb) {

        // Rounds the corners to a 22dp radius rather than a full circle, since oval is false.
        Transformation transformation = new RoundedTransformationBuilder()
                .borderColor(Color.WHITE)
                .cornerRadiusDp(22)
                .oval(false)
                .build();

        Picasso.with(context)
                .load(comment.getUserAvatar())
                .fit()
                .transform(transformation)
                .into(userAvatar);

        nickname.setText(comment.getFromNickname());

        // Appending an empty string makes this a text argument, so setText does not treat an int
        // as a string resource id.
        upCount.setText(comment.getVotes() + "");
        if (comment.isVoted()) {
            upImage.setImageResource(R.drawable.up_2);
        } else {
            upImage.setImageResource(R.drawable.up_1);
        }
        commentContent.setText(comment.getContent());
        time.setText(comment.getTime());
    }

    @Override
    public void onClick(View v) {
        // Routes by the clicked view's id; only the up and reply icons register this class as
        // their click listener.
        switch (v.getId()) {
            case R.id.up:
                listener.up(position);
                break;
            case R.id.reply:
                listener.reply(position);
                break;
        }

    }

    /**
     * Implemented by the owner of the rows; both methods receive the position stored by
     * setPosition.
     */
    public interface ItemBtnOnClickListener {
        void reply(int position);

        void up(int position);
    }
}
