/*
 * Builds the app's main screen: a ViewPager of fragments driven by a bottom RadioGroup of tabs,
 * where only the first page exists until a user is logged in. onCreate reads the logged-in user,
 * starts Baidu push, registers with EventBus, queues an automatic upgrade check and then builds
 * the pager through initView and assignViews. Pager swipes and tab clicks keep each other in step
 * and reconfigure the inherited title bar for each page. EventBus commands send the push channel
 * id to the server or show the new-message dot. mHandler receives UpgradeTask results and drives
 * the upgrade prompt and download progress dialogs.
 */
package com.eltelix.twolearnonedo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.eltelix.twolearnonedo.adapter.MyPagerAdapter;
import com.eltelix.twolearnonedo.bean.UserBean;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.dao.DaoManager;
import com.eltelix.twolearnonedo.fragment.BranchFragment;
import com.eltelix.twolearnonedo.fragment.HongyunFragment;
import com.eltelix.twolearnonedo.fragment.MeFragment;
import com.eltelix.twolearnonedo.fragment.MessageFragment;
import com.eltelix.twolearnonedo.manager.EduVolleyManager;
import com.eltelix.twolearnonedo.manager.ThreadPoolManager;
import com.eltelix.twolearnonedo.task.UpgradeTask;
import com.eltelix.twolearnonedo.util.DialogHelper;
import com.eltelix.twolearnonedo.util.JsonUtil;
import com.eltelix.twolearnonedo.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity {
    /**
     * Default EventBus instance; registered in onCreate and unregistered in onDestroy, so
     * onEventMainThread only fires while this activity is alive.
     */
    private EventBus eventBus;

    private RadioGroup mTabMenu;
    private RadioButton mRbChat, mRbAddress, mRbFind, mRbMe;
    /**
     * Pager pages in order; list index equals pager position and tab index (0 home, 1 messages, 2
     * branch, 3 me), which the tab and page listeners rely on.
     */
    private List<Fragment> mFragments;
    private DialogHelper dialogHelper;
    /**
     * Read once in onCreate before initView; null means no login, which leaves the pager with one
     * page and makes every tab click show the login prompt.
     */
    private UserBean userBean;
    /**
     * Time of the last back press that showed the exit toast; 0 at start, so the first press
     * always shows the toast.
     */
    private long mExitTime;
    private ImageView message_tip, message_tip_iv;
    private FragmentManager mFragmentManager;
    private ViewPager mViewPager;
    /**
     * Created in showDownloadDialog; the handler's download cases use it, progressBar and
     * progressPercent, so those cases expect a download dialog to have been shown first.
     */
    private ProgressDialog downloadDialog;
    private ProgressBar progressBar;
    private TextView progressPercent;

    /**
     * Called from initView after setContentView, so every findViewById here resolves against
     * activity_main.
     */
    private void assignViews() {
        mFragments = new ArrayList<Fragment>();
        mFragmentManager = getSupportFragmentManager();
        mViewPager = (ViewPager) findViewById(R.id.main_content);
        mTabMenu = (RadioGroup) findViewById(R.id.tab_menu);
        mRbChat = (RadioButton) findViewById(R.id.rbChat);
        mRbAddress = (RadioButton) findViewById(R.id.rbAddress);
        mRbFind = (RadioButton) findViewById(R.id.rbFind);
        mRbMe = (RadioButton) findViewById(R.id.rbMe);
        message_tip_iv = (ImageView) findViewById(R.id.message_tip_iv);
        //首先获取到HongyunFragment
        mFragments.add(new HongyunFragment());
        //如果带有message参数，就定位到MessageFragment
        String message = getIntent().getStringExtra("message");
        //判断是否已经登录成功,如果已经登录成功，就把后面的3个Fragment加进去：消息、支部、我
        if (userBean != null) {
            // The three extra pages are added only for a logged-in user, so for a guest the pager
            // holds just the home page.
            mFragments.add(new MessageFragment());
            mFragments.add(new BranchFragment());
            mFragments.add(new MeFragment());
        }
        // The adapter gets the list after it is fully filled, so it sees every page at once.
        mViewPager.setAdapter(new MyPagerAdapter(mFragmentManager, mFragments));
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        mTabMenu.setOnCheckedChangeListener(RadioGroupListener);//TabMenu RadioGroup的监听器，
        //如果用户没有登录，是靠不到那3个Fragement的，所以不用判断
        mViewPager.setOffscreenPageLimit(4);
        // The home page has no title bar; if a message extra jumps straight to page 1, the title
        // bar is shown again below.
        hideTitleBar();
        // A non-empty "message" extra opens the messages page directly and clears the new-message
        // dot, matching what the messages tab click does.
        if (!StringUtils.isEmpty(message)) {
            mViewPager.setCurrentItem(1);
            setTitleBar("消息", false, R.mipmap.remove_top_btn);
            showTitleBar();
            message_tip_iv.setVisibility(View.GONE);
        }
    }

    //更新channelId
    private void updateChannelId(String channelId, String userId) {

        // POST body with the app token, user id and push channel id; a JSONException here only
        // logs, and the request is still sent with whatever fields were put.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TwoLearnConstant.TOKEN);
            jsonObject.put("userid", userId);
            jsonObject.put("channelId", channelId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("---updateChannelId", "userid=" + userId + ", channelId=" + channelId);
        // Volley calls the listeners on the main thread; the response is checked only for code 200
        // and nothing is written back to the UI.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, TwoLearnConstant.LOGIN_UPDATE_CHANNELID, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("---updateChannelId", response.toString());
                        // The default "-1" means a missing or unreadable code is treated as a
                        // failure.
                        int code = JsonUtil.getIntValue(response, "code", "-1");
                        if (code == 200) {
                            if (!response.isNull("returnValue")) {
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("aaa", error.toString());
            }
        });
        // Caching is turned off so each channel update reaches the server instead of being
        // answered from Volley's cache.
        jsonObjectRequest.setShouldCache(false);
        // Add the request to the RequestQueue.
        EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    // EventBus回调：处理更新channelId和新消息提示的命令
    public void onEventMainThread(TwoLearnConstant.COMMANDS commands) {

        // Commands come from elsewhere in the app through EventBus; other COMMANDS values fall
        // through and do nothing.
        switch (commands) {
            case UPDATE_CHANNELID:
                // Reads the user from the application at event time, not the userBean field, so a
                // login made after onCreate is still covered.
                TwoLearnApplication application = TwoLearnApplication.getInstance();
                UserBean userBean = application.getUserBean();
                if (userBean != null) {
                    updateChannelId(application.getChannelId(), userBean.getId());
                }
                break;
            case UPDATE_MESSAGE:
                // Shows the red dot only when the user is not already on the messages page
                // (position 1).
                if (mViewPager.getCurrentItem() != 1) {
                    message_tip_iv.setVisibility(View.VISIBLE);
                } else {
                    message_tip_iv.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must run before initView, because assignViews decides the number of pages from this
        // value.
        userBean = TwoLearnApplication.getInstance().getUserBean();
        if (userBean != null) {
            // The local database manager is set up only for a logged-in user.
            DaoManager.getInstance().init(getApplicationContext());
        }
        //初始化百度推送
        PushManager.startWork(getApplicationContext(), PushConstants.LOGIN_TYPE_API_KEY, "YOUR_BAIDU_PUSH_API_KEY");
        dialogHelper = new DialogHelper(this);
        //初始化EventBus并注册
        eventBus = EventBus.getDefault();
        // Registers before the upgrade task and UI setup, so events posted during setup are
        // delivered.
        eventBus.register(this);

        //自动检查版本升级
        ThreadPoolManager.getInstance().addAsyncTask(new UpgradeTask(getApplicationContext(), mHandler, UpgradeTask.UPGRADETYPE.check));
        // The upgrade check runs on the thread pool and reports back through mHandler with message
        // codes.
        initView();
    }
    /**
     * Runs on the main thread; UpgradeTask posts here with what 1 to 4, carrying its data in obj
     * or arg1.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://自动检查版本升级
                    // The task's feature text for the new version; it may be empty or null, which
                    // showUpgradeDiaolog replaces with a default message.
                    final String mFeature = (String) msg.obj;
                    showUpgradeDiaolog(mFeature);
                    break;
                case 2: /** 正在下载更新 */
                    int length = msg.arg1;
                    // arg1 is the total download length and becomes the bar's maximum.
                    MainActivity.this.progressBar.setMax(length);
                    break;
                case 3: /** 正在下载更新 */
                    int progress = msg.arg1;
                    progressPercent.setText(progress + "%");
                    progressBar.setProgress(progress);
                    break;
                case 4: /** 下载结束*/
                    int len = msg.arg1;
                    // Final progress update, then the download dialog is closed.
                    progressBar.setProgress(len);
                    downloadDialog.dismiss();
                    break;
                case 5:
                    message_tip.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    message_tip.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }

        ;
    };

    public void showUpgradeDiaolog(String features) {
        // The dialog is shown before setContentView because its window is replaced with the custom
        // layout only after show.
        final AlertDialog noticeDialog = new AlertDialog.Builder(this).create();
        noticeDialog.show();
        Window window = noticeDialog.getWindow();
        window.setContentView(R.layout.common_alert_dialog_custom);
        final TextView tv = (TextView) window
                .findViewById(R.id.iknow_alert_dialog_content_message);
        // Falls back to a default prompt when the text is empty or null.
        if (StringUtils.isEmptyAddNull(features)) {
            tv.setText("有最新的软件包哦，亲快下载吧~");
        } else {
            tv.setText(features);
        }
        Button ok = (Button) window.findViewById(R.id.iknow_alert_dialog_button2);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeDialog.dismiss();
                // Accepting closes the prompt and starts the download with its own progress
                // dialog.
                showDownloadDialog();// 显示下载对话框
            }
        });
        Button cancel = (Button) window.findViewById(R.id.iknow_alert_dialog_button1);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeDialog.cancel();
            }
        });
    }

    /**
     * 显示更新进度对话框
     */
    public void showDownloadDialog() {
        // A new ProgressDialog on each call; its content is swapped for the downloadprogress
        // layout after show, as with the prompt dialog.
        downloadDialog = new ProgressDialog(this);
        downloadDialog.show();
        downloadDialog.setContentView(R.layout.downloadprogress);
        TextView title = (TextView) downloadDialog
                .findViewById(R.id.iknow_alert_dialog_title_text);
        TextView message = (TextView) downloadDialog
                .findViewById(R.id.iknow_alert_dialog_content_message);
        Button button = (Button) downloadDialog
                .findViewById(R.id.iknow_alert_dialog_button);
        progressBar = (ProgressBar) downloadDialog
                .findViewById(R.id.download_process);
        progressPercent = (TextView) downloadDialog
                .findViewById(R.id.download_process_percent);
        title.setText("版本更新");
        message.setText("亲~，正在下载更新包，请稍候");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets UpgradeTask's static cancel flag, which the running download task can read,
                // then closes the dialog.
                UpgradeTask.isCancel = true;
                downloadDialog.dismiss();
            }
        });
        // Starts the download task only after progressBar and progressPercent are bound, since the
        // handler writes to them once progress arrives.
        ThreadPoolManager.getInstance().addAsyncTask(new UpgradeTask(getApplicationContext(), mHandler, UpgradeTask.UPGRADETYPE.download));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from holding this finished activity and calling it.
        eventBus.unregister(this);//注销
    }

    @Override
    public void initView() {
        super.initView();
        setTitleBar(R.string.main_name, false, -1);
        // The base title bar is set before assignViews, which may change it again for the messages
        // page.
        assignViews();
    }


    /**
     * Runs on each tab check change, including changes made by onPageSelected when the user
     * swipes.
     */
    public RadioGroup.OnCheckedChangeListener RadioGroupListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // For a guest every tab shows the login prompt; "go to login" opens LoginActivity and
            // finishes this activity, the other button only closes the dialog.
            if (userBean == null) {
                dialogHelper.showRemoveConfirm("登陆后才能使用该功能", "知道了", "去登陆", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogHelper.dismissProgressDialog();
                        startActivity(new Intent(MainActivity.this, LoginActivity.class));
                        finish();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogHelper.dismissProgressDialog();
                    }
                });
            } else {
                // Each tab moves the pager to its index and sets that page's title bar; the
                // messages tab also hides the new-message dot.
                switch (checkedId) {
                    case R.id.rbChat:
                        mViewPager.setCurrentItem(0);
                        hideTitleBar();
                        break;

                    case R.id.rbAddress:
                        mViewPager.setCurrentItem(1);
                        setTitleBar("消息", false, R.mipmap.remove_top_btn);
                        showTitleBar();
                        message_tip_iv.setVisibility(View.GONE);
                        break;

                    case R.id.rbFind:
                        mViewPager.setCurrentItem(2);
                        setTitleBar("支部", false, R.mipmap.branch_refresh);
                        showTitleBar();
                        break;

                    case R.id.rbMe:
                        mViewPager.setCurrentItem(3);
                        setTitleBar("个人中心", false, -1);
                        showTitleBar();
                        break;
                }
            }
        }

    };

    /**
     * 点击两次返回键退出程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only a second press within 2000 ms exits, e.g. presses at 10000 and 11500 ms exit,
            // but 10000 and 12500 only show the toast again.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                // Finishes the activity and ends the process.
                finish();
                System.exit(0);
                super.onBackPressed();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Keeps the tab group and title bar in step with swipes; only onPageSelected does any work.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            ((RadioButton) mTabMenu.getChildAt(position)).setChecked(true);
            // Each page sets its own title; pages 1 and 2 also rebind the title bar's mMore button
            // to act on their own fragment.
            switch (position) {
                case 0:
                    hideTitleBar();
                    break;
                case 1:
                    setTitleBar("消息", false, R.mipmap.remove_top_btn);
                    showTitleBar();
                    // The right-hand button on the messages page clears all messages in the
                    // MessageFragment at index 1.
                    mMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The instanceof check keeps the call from running if index 1 holds a
                            // different fragment type.
                            Fragment fragment = mFragments.get(1);
                            if (fragment instanceof MessageFragment) {
                                ((MessageFragment) fragment).removeAll();
                            }
                        }
                    });
                    message_tip_iv.setVisibility(View.GONE);
                    break;
                case 2:
                    setTitleBar("支部", false, R.mipmap.branch_refresh);
                    showTitleBar();
                    mMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // On the branch page the same button refreshes the BranchFragment at
                            // index 2.
                            Fragment fragment = mFragments.get(2);
                            if (fragment instanceof BranchFragment) {
                                ((BranchFragment) fragment).Refresh();
                            }
                        }
                    });
                    break;
                // The personal center page has no right-hand button icon (-1), so mMore is not
                // rebound here.
                case 3:
                    setTitleBar("个人中心", false, -1);
                    showTitleBar();
                    break;
            }
        }
    }


}
