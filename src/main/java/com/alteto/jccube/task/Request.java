/*
 * Collects the form parameters for one HTTP request in an AjaxParams. Every constructor first adds
 * user fields under the u_ prefix (stored id and token, a device description and a device
 * identifier) and fixed data fields under z_. Caller-supplied keys are then added under the z_
 * prefix through fKey, and callers send the result of getParams.
 */
package com.alteto.jccube.task;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.alteto.jccube.utils.PrefUtil;
import com.alteto.jccube.utils.TeslaUtil;

import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

public class Request {

    private static final String PREFIX_DATA = "z_";
    private static final String PREFIX_USER = "u_";
    private AjaxParams mParams;
    private Context mCtx;

    public Request(Context ctx) {
        this.mParams = new AjaxParams();
        this.mCtx = ctx;
        // Runs before any caller data is added, so a caller key such as term_type maps onto the
        // same z_term_type key as the default.
        this.buildUser();
    }

    public Request(Context ctx, String key, String value) {
        this(ctx);

        this.getParams().put(Request.fKey(key), value);
    }

    public Request(Context ctx, Map<String, String> dataMap) {
        this(ctx);

        // A map holding both page and z_page puts the key z_page twice.
        for (String key : dataMap.keySet()) {
            this.mParams.put(Request.fKey(key), dataMap.get(key));
        }
    }

    public AjaxParams getParams() {
        return this.mParams;
    }

    private void buildUser() {
        this.mParams.put(Request.PREFIX_USER + "id", PrefUtil.getString(this.mCtx, "userId"));
        this.mParams.put(Request.PREFIX_USER + "token", PrefUtil.getString(this.mCtx, "userToken"));
        this.mParams.put(Request.PREFIX_USER + "device", this.printDeviceInfo());
        this.mParams.put(Request.PREFIX_USER + "unique", TeslaUtil.getDeviceInfo(mCtx));

        this.mParams.put(Request.PREFIX_DATA + "term_type", "android");
        this.mParams.put(Request.PREFIX_DATA + "product_type", "jcmf");
    }




    /**
     * Produces one line such as "Fingerprint ...; AppVer 12#1.2; SdkVer 21; Screen 1080 * 1920 dpi
     * 480" from build values, package info and default display metrics.
     */
    private String printDeviceInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("Fingerprint ").append(Build.FINGERPRINT).append("; ");
        sb.append("AppVer ").append(this.getPkgInfo()).append("; ");
        sb.append("SdkVer ").append(Build.VERSION.SDK_INT).append("; ");

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) this.mCtx.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        sb.append("Screen ").append(dm.widthPixels + " * " + dm.heightPixels).append(" dpi ").append(dm.densityDpi);

        return sb.toString();
    }

    /**
     * Reads this app's own package entry and returns versionCode#versionName, for example 12#1.2.
     */
    private String getPkgInfo() {
        PackageInfo info = null;
        PackageManager manager = this.mCtx.getPackageManager();
        try {
            info = manager.getPackageInfo(this.mCtx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return info.versionCode + "#" + info.versionName;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Request=[");
        sb.append("mParams=" + this.mParams.toString()).append("");
        sb.append("]");

        return sb.toString();
    }

    /**
     * Idempotent: "id" becomes "z_id", while "z_id" is kept as is; key must not be null.
     */
    public static String fKey(String key) {
        String pk = key;
        if (!key.startsWith(Request.PREFIX_DATA)) {
            pk = Request.PREFIX_DATA + key;
        }
        return pk;
    }
}
