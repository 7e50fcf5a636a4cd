/*
 * Full-screen viewer for images passed in the Intent ("type", "images", "image_url",
 * "product_info"). It shows a single-image or multi-image fragment and keeps track of the current
 * image through imageOfIndex. A share bar slides up or down by 72dp with a 300 ms
 * TranslateAnimation. When the animation ends, the listeners set real bottom margins so the bar
 * stays where the animation left it. The share buttons send the current image's URL together with
 * the product's name and description through ShareSDK.
 */
package com.alteto.jccube;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alteto.jccube.Po.ImageItem;
import com.alteto.jccube.database.ProductInfo;
import com.alteto.jccube.utils.LogUtil;
import com.alteto.jccube.view.SizeConvert;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class DetailsHorizontalActivity extends AppCompatActivity
        implements SingleImageHorizontalFragment.OnFragmentInteractionListener,
        MoreImageHorizontalFragment.OnFragmentInteractionListener,  View.OnClickListener, PopupWindow.OnDismissListener, PlatformActionListener {

    /**
     * Image used when "type" is "single".
     */
    private ImageItem imageItem;
    private ProductInfo pinfo;
    /**
     * Images used when "type" is "multiple"; share reads the entry at index.
     */
    private ArrayList<ImageItem> images;

    private String type;

    /**
     * Position of the image being shown in the multi-image fragment. It is updated only through
     * imageOfIndex, not from the "index" extra.
     */
    private int index;

    /**
     * True while the share bar is up. Both the toggle and the animation listeners write it.
     */
    private boolean showed;

    private RelativeLayout shareLayout;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_details_horizontal );

        index = 0;

        shareLayout = (RelativeLayout) findViewById( R.id.share_layout );
        ImageView weixin = (ImageView) findViewById( R.id.share_weixin );
        weixin.setOnClickListener( this );
        ImageView pengyou = (ImageView) findViewById( R.id.share_pengyou );
        pengyou.setOnClickListener( this );
        ImageView sina = (ImageView) findViewById( R.id.share_sina );
        sina.setOnClickListener( this );
        ImageView qq = (ImageView) findViewById( R.id.share_qq );
        qq.setOnClickListener( this );
        ImageView qzone = (ImageView) findViewById( R.id.share_kongjian );
        qzone.setOnClickListener( this );
        ImageView close_dismiss = (ImageView) findViewById( R.id.dismiss_image );
        close_dismiss.setOnClickListener( this );
        showed = false;//默认不显示
        ImageView close_image = (ImageView) findViewById( R.id.close_image );
        close_image.setOnClickListener( this );

        type = getIntent().getStringExtra( "type" );
        images = (ArrayList<ImageItem>) getIntent().getSerializableExtra( "images" );
        imageItem = (ImageItem) getIntent().getSerializableExtra( "image_url" );
        pinfo = (ProductInfo) getIntent().getSerializableExtra( "product_info" );

        // "type" must be present, since equals is called on it; "pdf" and unknown types leave the
        // container empty.
        if ( type.equals( "single" ) ) {
            SingleImageHorizontalFragment singleImageFragment = SingleImageHorizontalFragment.newInstance( this, imageItem );
            switchToFragment( singleImageFragment );
        } else if ( type.equals( "multiple" ) ) {
            LogUtil.i( "index : " + getIntent().getIntExtra( "index", 0 ) );
            // The starting page comes from the "index" extra, while the index field stays 0 until
            // the fragment reports a page through imageOfIndex.
            MoreImageHorizontalFragment moreImageFragment = MoreImageHorizontalFragment.newInstance( this, images, getIntent().getIntExtra( "index", 0 ) );
            switchToFragment( moreImageFragment );
        } else if ( type.equals( "pdf" ) ) {
        }
    }

    private void switchToFragment( Fragment fragment ) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace( R.id.vFrame, fragment );
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
        // Each resume toggles the bar. On the first resume showed is false, so the bar slides up;
        // a later resume flips it again.
        switchSharePopupWindow();
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPause( this );
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * This method comes from a fragment listener interface, so the fragments can toggle the bar as
     * well as the dismiss button. It animates 72dp down when showed is true and 72dp up when it is
     * false, then flips the flag.
     */
    @Override
    public void switchSharePopupWindow() {
        if ( showed ) {
            shareLayout.clearAnimation();
            // A TranslateAnimation only moves the drawing, so the end listeners set layout margins
            // to keep the bar in its final place.
            TranslateAnimation translate = new TranslateAnimation( 0, 0, 0, + SizeConvert.dip2px( this, 72 ) );
            translate.setDuration( 300 );
            translate.setRepeatCount( 0 );
            translate.setAnimationListener( new MyDownAnimationListener() );
            shareLayout.startAnimation( translate );
        } else {
            shareLayout.clearAnimation();
            TranslateAnimation translate = new TranslateAnimation( 0, 0, 0, -SizeConvert.dip2px( this, 72 ) );
            translate.setDuration( 300 );
            translate.setRepeatCount( 0 );
            translate.setAnimationListener( new MyUpAnimationListener() );
            shareLayout.startAnimation( translate );
        }
        // The flag is flipped right away, so a second call during the 300 ms animation reverses
        // the direction.
        showed = !showed;
    }

    @Override
    public void imageOfIndex( int index ) {
        this.index = index;
    }

    @Override
    public void onClick( View view ) {
        switch ( view.getId() ) {
            case R.id.close_image:
                finish();
                break;
            case R.id.dismiss_image:
                switchSharePopupWindow();
                break;
            case R.id.share_weixin:
                share( Wechat.NAME );

                break;
            case R.id.share_pengyou:
                share( WechatMoments.NAME );
                break;
            case R.id.share_qq :
                share( QQ.NAME );
                break;
            case R.id.share_kongjian:
                shareQzone();
                break;
            case R.id.share_sina:
                share( SinaWeibo.NAME );
                break;
        }
    }

    /**
     * Shares the image currently shown to the named platform. For "multiple" it uses
     * images.get(index), so index must be inside the list; pinfo must be non-null.
     */
    private void share( String platName ) {
        ImageItem imageItem = null;

        if ( type.equals( "single" ) ) {
            imageItem = this.imageItem;
        } else if ( type.equals( "multiple" ) ) {
            // With three images and the fragment last reporting 2, the third image's URL is
            // shared.
            imageItem = this.images.get( index );
        }
        if ( imageItem == null ) {
            return;// pdf 没有图片可分享
        }

        Platform.ShareParams sp = new Platform.ShareParams();
        // The image URL fills every URL field, while the text and site come from the product
        // description and the title from the product name.
        sp.setShareType(Platform.SHARE_IMAGE);
        sp.setText(pinfo.getDes());
        sp.setTitle( pinfo.getName() );
        sp.setSite( pinfo.getDes() );
        sp.setTitleUrl( imageItem.getUrl() );
        sp.setUrl(imageItem.getUrl());
        sp.setSiteUrl( imageItem.getUrl() );
        sp.setImageUrl(imageItem.getUrl());

        Platform platform = ShareSDK.getPlatform( platName );
        // Results come back to this activity's onComplete, onError and onCancel, which are empty,
        // so success and failure both look the same to the user.
        platform.setPlatformActionListener(this);
        platform.share( sp );
    }

    /**
     * Same choice of image as share, but for QZone and without setUrl.
     */
    private void shareQzone() {
        ImageItem imageItem = null;

        if ( type.equals( "single" ) ) {
            imageItem = this.imageItem;
        } else if ( type.equals( "multiple" ) ) {
            imageItem = this.images.get( index );
        }
        if ( imageItem == null ) {
            return;// pdf 没有图片可分享
        }

        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_IMAGE);
        sp.setTitleUrl( imageItem.getUrl() );
        sp.setImageUrl(imageItem.getUrl());
        sp.setText(pinfo.getDes());
        sp.setSiteUrl( imageItem.getUrl() );
        sp.setTitle( pinfo.getName() );
        sp.setSite( pinfo.getDes() );

        Platform qzone = ShareSDK.getPlatform( QZone.NAME);
        qzone.setPlatformActionListener(this);
        qzone.share( sp );
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {

    }

    @Override
    public void onCancel(Platform platform, int i) {

    }


    /**
     * Runs when the bar slides up. At the end it sets the bottom margin to 0 on a bottom-aligned,
     * full-width layout, so the bar stays fully visible after the animation is cleared.
     */
    private class MyUpAnimationListener implements Animation.AnimationListener{
        @Override
        public void onAnimationStart(Animation animation) {

            showed = true;
        }

        @Override
        public void onAnimationEnd( Animation animation ) {

            LogUtil.i( "onAnimationEnd up" );
            shareLayout.clearAnimation();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
            layoutParams.setMargins(0, 0, 0, 0);
            layoutParams.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
            shareLayout.setLayoutParams( layoutParams );
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Runs when the bar slides down. At the end it sets the bottom margin to minus 72dp, the same
     * distance as the animation, so the bar sits just below the parent's bottom edge and out of
     * view.
     */
    private class MyDownAnimationListener implements Animation.AnimationListener{
        @Override
        public void onAnimationStart(Animation animation) {
            showed = false;
        }

        @Override
        public void onAnimationEnd( Animation animation ) {

            LogUtil.i( "onAnimationEnd down" );
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
            shareLayout.clearAnimation();
            layoutParams.setMargins( 0, 0, 0, -SizeConvert.dip2px( DetailsHorizontalActivity.this, 72 ) );
            layoutParams.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
            shareLayout.setLayoutParams( layoutParams );
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
