/*
 * Hosts the main screen, opens the product search dialog and checks for a newer app version
 * through EventBus. onCreate registers with EventBus and posts EventCheckVer; its background
 * subscriber runs LatestVersionTask. That task compares the server's latest version code with the
 * installed one and with the codes the user chose to ignore, which are stored through ORMLite in
 * the AppVersion table. When an update is due, it posts EventShowDialog with what set to 0, which
 * shows the prompt. Choosing upgrade reposts the same event with what set to 1, and the second
 * subscriber turns that into an APK install.
 */
package com.alteto.jccube;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.alteto.jccube.database.AppVersion;
import com.alteto.jccube.database.DatabaseHelper;
import com.alteto.jccube.event.EventCheckVer;
import com.alteto.jccube.event.EventShowDialog;
import com.alteto.jccube.task.MyAsyncTask;
import com.alteto.jccube.task.Request;
import com.alteto.jccube.task.Response;
import com.alteto.jccube.utils.HttpUtil;
import com.alteto.jccube.utils.LogUtil;
import com.alteto.jccube.utils.TeslaUtil;
import com.j256.ormlite.dao.Dao;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private DatabaseHelper dbHelper;
    /**
     * DAO for AppVersion rows, each recording a version code the user chose to ignore.
     * LatestVersionTask reads it and the dialog's ignore button writes to it.
     */
    private Dao versionDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        dbHelper = DatabaseHelper.getHelper(this);
        try {
            versionDao = dbHelper.getDao(AppVersion.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Registration must come before the post; otherwise EventBus finds no subscriber for
        // EventCheckVer and the check does not run.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new EventCheckVer());

    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops EventBus from delivering events to this activity after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void showInputDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Shows the shared fragment from InputDialogFragment.newInstance under the tag
        // input_fragment.
        InputDialogFragment.newInstance(MainActivity.this).show(ft, "input_fragment");
    }

    @Override
    public void onClick(View view) {
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventCheckVer(EventCheckVer event) {
        // Because of ThreadMode.BACKGROUND, and because onCreate posts from the main thread,
        // EventBus runs this on its background thread.
        LatestVersionTask task = new LatestVersionTask(this);
        task.execute();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventShowDialog1(final EventShowDialog event) {
        // Both MAIN subscribers receive every EventShowDialog. This one acts only on what 0 and
        // the other only on what 1, so reposting with what 1 moves from the prompt to the install.
        switch (event.getWhat()) {
            case 0:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The dialog is not cancelable, so it closes only through a button. A forced
                // update gets no ignore button, which leaves upgrade as the only choice.
                builder.setTitle("发现新版本 (" + event.getVname() + ")").setCancelable(false).setMessage(event.getDesc())
                        .setPositiveButton("马上升级",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The same event object is changed and reposted, so the install
                                // handler receives its APK URL.
                                event.setWhat(1);
                                EventBus.getDefault().post(event);
                            }
                        });
                if (!event.isForce()) {
                    builder.setNegativeButton("忽略",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Storing the code makes LatestVersionTask skip this version
                                    // on later checks; a newer code will prompt again.
                                    AppVersion version = new AppVersion();
                                    version.setVerCode(event.getVcode());
                                    try {
                                        versionDao.create(version);
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                    dialog.dismiss();
                                }
                            });
                }
                builder.show();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventShowDialog2(EventShowDialog event) {
        switch (event.getWhat()) {
            case 1:
                // Hands the event's APK URL to TeslaUtil.installApk.
                TeslaUtil.installApk(this, event.getApkUrl());
                break;
        }
    }

    class LatestVersionTask extends MyAsyncTask {

        LatestVersionTask(Context context) {
            // Passes false and true as MyAsyncTask's two flags.
            super(context,false,true);
        }

        @Override
        protected void onBizSuccess(Response resp) {
            LogUtil.d(resp.toString());
            JSONObject latest = resp.getDataJsonObject("latest");

            int verCode = latest.getInteger("version_code");

            PackageInfo pkgInfo = TeslaUtil.getPackageInfo(MainActivity.this);
            boolean ignore = false;
            try {
                // Scans every ignored code. For example, if the server reports 12 and a row holds
                // 12, ignore becomes true and no dialog is posted.
                List<AppVersion> versions = versionDao.queryForAll();
                for (AppVersion ver : versions) {
                    if (ver.getVerCode() == verCode) {
                        ignore = true;
                        break;
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            // The prompt is posted only when the installed version is older and not ignored.
            // Installed code 10, latest 12 and no matching row posts what 0; installed code 12
            // posts nothing.
            if (pkgInfo != null && pkgInfo.versionCode < verCode && !ignore) {
                EventShowDialog event = new EventShowDialog(pkgInfo.versionCode, verCode, latest.getString("version_name"),
                        latest.getString("desc"), latest.getBoolean("force"), latest.getString("url"));
                event.setWhat(0);
                EventBus.getDefault().post(event);
            }
        }

        @Override
        protected String doTask(String... params) {
            Request req = new Request(mContext);

            // Sends only Request's own parameters, since no extra map is given.
            return HttpUtil.postSync("http://203.0.113.10/api/v1/settings/latest_apk.json",req.getParams());
        }
    }
}
