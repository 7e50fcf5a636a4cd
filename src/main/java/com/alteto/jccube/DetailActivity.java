/*
 * Detail screen for the product named by the "guid" extra. onCreate starts InfoTask, which posts
 * the guid with size "lg" and then reads the product's "content_type" to decide how to read the
 * "items" array: one image, a list of images, or a pdf entry. Tapping the search area opens
 * InputDialogFragment. The activity implements the listener interfaces of the image and pdf
 * fragments, but these callbacks do nothing here.
 */
package com.alteto.jccube;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alteto.jccube.Po.ImageItem;
import com.alteto.jccube.task.MyAsyncTask;
import com.alteto.jccube.task.Request;
import com.alteto.jccube.task.Response;
import com.alteto.jccube.utils.HttpUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DetailActivity extends AppCompatActivity implements MoreImageFragment.OnFragmentInteractionListener,
        SingleImageFragment.OnFragmentInteractionListener, PdfFragment.OnFragmentInteractionListener, View.OnClickListener {

    /**
     * Set in onCreate before InfoTask starts, because doTask reads it from the background thread.
     */
    private String guid;



    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_detail );
        LinearLayout searchLayout = (LinearLayout) findViewById(R.id.search_layout);
        searchLayout.setOnClickListener( this );

       guid =  getIntent().getStringExtra( "guid" );

        //获取详情
        InfoTask infoTask = new InfoTask( this );
        infoTask.execute();

    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPause( this );
    }

    @Override
    public void onFragmentInteraction( Uri uri ) {

    }

    /**
     * Puts the fragment into the vFrame container. commitAllowingStateLoss lets the commit go
     * ahead even after the activity has saved its state, for example when an async result arrives
     * late, instead of throwing.
     */
    private void switchToFragment( Fragment fragment ) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace( R.id.vFrame, fragment );
        ft.commitAllowingStateLoss();
    }

    /**
     * The dialog is shown with the tag "input_fragment" through a fresh transaction.
     */
    public void showInputDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        InputDialogFragment inputDialogFragment = new InputDialogFragment();
        inputDialogFragment.show( ft, "input_fragment" );
    }

    @Override
    public void imageOfIndex( int index ) {

    }

    @Override
    public void onClick( View view ) {
        switch ( view.getId() ) {
            case R.id.search_layout:
                showInputDialog();
                break;
        }
    }

    @Override
    public void onDetectorUp() {

    }

    @Override
    public void onDetectorDown() {

    }


    class InfoTask extends MyAsyncTask {

        public InfoTask( Context context ) {
            super( context, false );
        }

        public InfoTask( Context context, boolean isCancelable ) {
            super( context, isCancelable, false );
        }

        @Override
        protected void onBizSuccess( Response response ) {
            // "content_type" picks the branch; a type other than the three handled here leaves the
            // items unread.
            JSONObject product = response.getDataJsonObject( "product" );
            String content_type = product.getString( "content_type" );

            JSONArray items = response.getDataJSONArray( "items" );
            if ( content_type.equals( "single" ) ) {

                // Single content reads only the first entry, so "items" must have at least one
                // element.
                JSONObject image = items.getJSONObject( 0 );
                ImageItem imageItem = new ImageItem();
                imageItem.setFormat( image.getString( "format" ) );
                imageItem.setUrl( image.getString( "url" ) );
                imageItem.setThumb( image.getString( "thumb" ) );

            } else if ( content_type.equals( "multiple" ) ) {

                ArrayList<ImageItem> ims = new ArrayList<>();
                // Every entry in "items" becomes one ImageItem, in server order.
                for ( int i = 0; i < items.size(); i++ ) {
                    JSONObject image = items.getJSONObject( i );
                    ImageItem imageItem = new ImageItem();
                    imageItem.setFormat( image.getString( "format" ) );
                    imageItem.setUrl( image.getString( "url" ) );
                    imageItem.setThumb( image.getString("thumb") );
                    ims.add(imageItem);
                }

            } else if ( content_type.equals( "pdf" ) ) {
                // A pdf is also taken from the first entry of "items".
                JSONObject pdf = items.getJSONObject( 0 );


            }

        }

        @Override
        protected String doTask( String... strings ) {

            Map< String, String > paramBody = new HashMap<String, String>();
            paramBody.put( "guid", guid );
            // The size is always "lg" on this screen.
            paramBody.put("size", "lg" );

            Request request = new Request( mContext, paramBody );

            return HttpUtil.postSync("http://203.0.113.1/api/v1/products/info.json", request.getParams());
        }
    }
}
