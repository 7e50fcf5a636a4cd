/*
 * Screen for writing a new comment or a reply, chosen by the boolean extra "is_reply". Send
 * rejects empty text, sends a user who is not logged in to LoginActivity, and otherwise starts
 * ReplyTask or SendTask. When the server answers "S00000", the task turns the returned comment
 * JSON into a Comment, hands it back as this activity's result under "comment", and finishes. The
 * logout button clears both the in-memory session and the stored preferences, and onResume
 * refreshes the nickname and logout views from SessionManager.
 */
package com.alteto.jccube;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alteto.jccube.Po.Comment;
import com.alteto.jccube.task.MyAsyncTask;
import com.alteto.jccube.task.Request;
import com.alteto.jccube.task.Response;
import com.alteto.jccube.utils.HttpUtil;
import com.alteto.jccube.utils.LogUtil;
import com.alteto.jccube.utils.PrefUtil;
import com.alteto.jccube.utils.SessionManager;
import com.alteto.jccube.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class CommentActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText comment;
    private TextView count;
    private Button logoutBtn;

    private TextView nickname;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_comment );
        Toolbar toolbar = (Toolbar ) findViewById( R.id.toolbar );
        setSupportActionBar( toolbar );

        Button cancelBtn = (Button) findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener( this );
        Button sendBtn = (Button) findViewById(R.id.send_btn);
        sendBtn.setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.title);
        // A reply titles the screen with the "to_nickname" extra; a new comment gets the fixed
        // title.
        boolean is_reply = getIntent().getBooleanExtra("is_reply", false);
        if ( is_reply ) {
            title.setText( "回复" + getIntent().getStringExtra( "to_nickname" ) );
        }else {
            title.setText("写跟帖");
        }

        nickname = (TextView) findViewById( R.id.nickname );

        count = (TextView) findViewById( R.id.count );

        logoutBtn = (Button) findViewById( R.id.logout_btn );
        logoutBtn.setOnClickListener( this );

        comment = (EditText) findViewById(R.id.comment_content);
        comment.addTextChangedListener( myTextWatcher );
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume( this );

        // This check runs on every resume, so coming back from LoginActivity shows the nickname
        // and logout button without restarting the screen.
        SessionManager sm = SessionManager.getInstance( this );
        if ( sm.isLogin() ) {
            nickname.setText( sm.getNickname() );
            nickname.setVisibility( View.VISIBLE );
            logoutBtn.setVisibility( View.VISIBLE );
        }else {
            nickname.setVisibility( View.GONE );
            logoutBtn.setVisibility( View.GONE );
        }
    }

    @Override
    public void onClick( View view ) {
        switch ( view.getId() ) {
            case R.id.cancel_btn:
                this.finish();
                break;
            case R.id.send_btn:

                // Zero length is the only check here; any non-empty text goes on to be sent.
                if ( comment.getText().toString().length() == 0 ) {
                    ToastUtil.show( this, "评论内容不能为空！" );
                    break;
                }

                SessionManager sessionManager = SessionManager.getInstance( CommentActivity.this );
                // The activity stays open when login is needed, so the typed text is still there
                // to send after the user returns from LoginActivity.
                if ( sessionManager.isLogin() ) {
                    // The same "is_reply" extra that set the title decides which endpoint is
                    // called.
                    boolean is_reply = getIntent().getBooleanExtra("is_reply", false );
                    if ( is_reply ) {
                        ReplyTask replyTask = new ReplyTask( CommentActivity.this );
                        replyTask.execute();
                    }else {
                        SendTask sendTask = new SendTask( CommentActivity.this );
                        sendTask.execute();
                    }
                }else {
                    Intent intent = new Intent( CommentActivity.this, LoginActivity.class );
                    CommentActivity.this.startActivity( intent );
                }

                break;
            case R.id.logout_btn:
                // Both are cleared because ClientApp rebuilds the session from the stored
                // preferences at start-up; clearing only the singleton would bring the login back
                // on the next launch.
                SessionManager.getInstance( this ).clearSession();
                PrefUtil.clearPreferences( this );
                nickname.setText( "" );
                nickname.setVisibility( View.GONE );
                logoutBtn.setVisibility( View.GONE );
                break;
        }
    }

    /**
     * Keeps the counter label in step with the text; only afterTextChanged does any work.
     */
    private TextWatcher myTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged( CharSequence charSequence, int i, int i1, int i2 ) {

        }

        @Override
        public void onTextChanged( CharSequence charSequence, int i, int i1, int i2 ) {

        }

        @Override
        public void afterTextChanged( Editable editable ) {
            // For example, 25 characters show "25/140", and deleting everything shows the
            // empty-content message in place of a count.
            int textLength = comment.getText().toString().length();
            if ( textLength == 0 ) {
                count.setText("评论内容不能为空。");
            }else {
                count.setText( textLength + "/140" );
            }

        }
    };


    /**
     * Posts the reply text for the comment given by the "image_id" extra and returns the created
     * comment to the caller.
     */
    class ReplyTask extends MyAsyncTask {

        public ReplyTask( Context context ) {
            super( context, false );
        }

        public ReplyTask( Context context, boolean isCancelable ) {
            super( context, isCancelable, false );
        }

        @Override
        protected void onBizSuccess( Response response ) {

            // Any other return code leaves the screen open and changes nothing here.
            if ( response.getRtnCode().equals( "S00000" ) ) {

                // The same field-by-field mapping is repeated in SendTask; both must change
                // together if the comment JSON changes.
                JSONObject c = response.getDataJsonObject( "comment" );
                Comment comment = new Comment();
                comment.setId( c.getString( "id" ) );
                comment.setUserAvatar(  c.getString( "avatar" ) );
                comment.setFromNickname( c.getString( "nickname" ) );
                comment.setToNickname( c.getString( "to_nickname" ) );
                comment.setContent( c.getString( "content" ) );
                comment.setMine( c.getBoolean( "mine" ) );
                comment.setTime( c.getString( "time" ) );
                comment.setVotes( c.getIntValue( "votes" ) );
                comment.setVoted( c.getBoolean( "voted" ) );
                comment.setStick( c.getBoolean( "stick" ) );

                Intent intent = new Intent();
                Bundle bl = new Bundle();
                // Comment can be put in the Bundle with putSerializable because it is
                // Serializable; the caller reads it back from the result Intent under the key
                // "comment".
                bl.putSerializable( "comment", comment );
                intent.putExtras( bl );
                CommentActivity.this.setResult( Activity.RESULT_OK, intent );
                // setResult must come before finish so the result is delivered to the calling
                // activity.
                CommentActivity.this.finish();

            }
        }

        @Override
        protected String doTask( String... strings ) {

            Map< String, String > paramBody = new HashMap<>();
            // For a reply, the "image_id" extra is sent as the id of the comment being answered.
            paramBody.put( "cmt_id", getIntent().getStringExtra( "image_id" ) );
            paramBody.put( "content", comment.getText().toString() );

            Request request = new Request( mContext, paramBody );
            LogUtil.i( request.toString() );

            // The request runs synchronously inside doTask, and its returned string is what doTask
            // gives back to MyAsyncTask.
            return HttpUtil.postSync("http://203.0.113.1/api/v1/comments/reply.json", request.getParams());
        }
    }




    /**
     * Same flow as ReplyTask, but it posts a new top-level comment to the create endpoint.
     */
    class SendTask extends MyAsyncTask {

        public SendTask( Context context ) {
            super( context, false );
        }

        public SendTask( Context context, boolean isCancelable ) {
            super( context, isCancelable, false );
        }

        @Override
        protected void onBizSuccess( Response response ) {

            if ( response.getRtnCode().equals( "S00000" ) ) {

                JSONObject c = response.getDataJsonObject( "comment" );
                Comment comment = new Comment();
                comment.setId( c.getString( "id" ) );
                comment.setUserAvatar(  c.getString( "avatar" ) );
                comment.setFromNickname( c.getString( "nickname" ) );
                comment.setToNickname( c.getString( "to_nickname" ) );
                comment.setContent( c.getString( "content" ) );
                comment.setMine( c.getBoolean( "mine" ) );
                comment.setTime( c.getString( "time" ) );
                comment.setVotes( c.getIntValue( "votes" ) );
                comment.setVoted( c.getBoolean( "voted" ) );
                comment.setStick( c.getBoolean( "stick" ) );

                Intent intent = new Intent();
                Bundle bl = new Bundle();
                bl.putSerializable( "comment", comment );
                intent.putExtras( bl );
                CommentActivity.this.setResult( Activity.RESULT_OK, intent );
                CommentActivity.this.finish();

            }
        }

        @Override
        protected String doTask( String... strings ) {

            Map< String, String > paramBody = new HashMap<>();
            // A new comment is tied to its target by a type and an id; the type is always "chart"
            // here and the id comes from the "image_id" extra.
            paramBody.put( "cmtable_type", "chart" );
            paramBody.put( "cmtable_id", getIntent().getStringExtra( "image_id" ) );
            paramBody.put( "content", comment.getText().toString() );

            Request request = new Request( mContext, paramBody );
            LogUtil.i( request.toString() );

            return HttpUtil.postSync("http://203.0.113.1/api/v1/comments/create.json", request.getParams());
        }
    }
}
