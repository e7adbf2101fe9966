/*
 * Shows the About screen: onCreate inflates the layout, then initView sets the title and fills the
 * version label from the package manager's record for this app's own package.
 */
package com.eltelix.twolearnonedo;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 关于：应用名称、版本号和简介。
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        setTitleBar("关于", true, -1);
        TextView tv_about_version = (TextView) findViewById(R.id.tv_about_version);
        // Starts empty so a failed lookup or a null versionName still gives a label; a versionName
        // of 1.2 yields 版本号：V1.2.
        String versionName = "";
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName == null ? "" : pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        tv_about_version.setText("版本号：V" + versionName);
    }
}
