/*
 * Builds and shows the dialogs of one Activity: progress, two-button confirm, one-button info,
 * quiz result, a full-screen image viewer, and toasts. Every box except the image viewer goes
 * through createDialog and show. show closes whatever the single dialog field holds before storing
 * and showing the new box, so opening one replaces the previous one. dismissProgressDialog()
 * closes whichever box is current. Info and result boxes close from their own button, while
 * confirm boxes leave closing to the caller's listeners. The image viewer is never stored in the
 * field, so it can sit over another box.
 */
package com.eltelix.twolearnonedo.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.eltelix.twolearnonedo.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.json.JSONObject;

/**
 * 每个界面一个的对话框工具：进度框、确认框、提示框、看大图和 Toast。
 * 同一时间只保留一个对话框，确认框的按钮里由调用者调用 dismissProgressDialog() 关闭。
 */
public class DialogHelper {

    private Activity activity;
    /** 当前显示的对话框（进度框、确认框、提示框共用） */
    private Dialog dialog;

    public DialogHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * 显示进度框，可按返回键取消
     */
    public void showProgressDialog(String message) {
        showProgressDialog(true, message);
    }

    /**
     * 显示进度框
     *
     * @param cancelable 是否可按返回键取消
     * @param message    提示文字
     */
    public void showProgressDialog(boolean cancelable, String message) {
        Dialog progress = createDialog(R.layout.dialog_helper_progress, false);
        TextView tvMessage = (TextView) progress.findViewById(R.id.dialog_helper_progress_message);
        // A null or empty message hides the text, so only the spinner shows.
        if (TextUtils.isEmpty(message)) {
            tvMessage.setVisibility(View.GONE);
        } else {
            tvMessage.setText(message);
        }
        progress.setCancelable(cancelable);
        // Touching outside never closes it. A box cancelled with back stays in the field until the
        // next show or dismiss, which then only clears it because isShowing() is false.
        progress.setCanceledOnTouchOutside(false);
        show(progress);
    }

    /**
     * 关闭当前对话框（进度框或确认框）
     */
    public void dismissProgressDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    /**
     * 确认框
     *
     * @param message       提示内容
     * @param cancelText    左边（取消）按钮文字
     * @param confirmText   右边（确认）按钮文字
     * @param confirmListener 确认按钮的点击事件
     * @param cancelListener  取消按钮的点击事件
     */
    public void showRemoveConfirm(String message, String cancelText, String confirmText,
                                  View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
        // Built wide, at 80% of the screen.
        Dialog confirm = createDialog(R.layout.dialog_helper_confirm, true);
        ((TextView) confirm.findViewById(R.id.dialog_helper_confirm_message)).setText(message);
        Button btnCancel = (Button) confirm.findViewById(R.id.dialog_helper_confirm_cancel);
        Button btnOk = (Button) confirm.findViewById(R.id.dialog_helper_confirm_ok);
        btnCancel.setText(cancelText);
        btnOk.setText(confirmText);
        // The buttons do not close the box on their own; a listener must call
        // dismissProgressDialog() for the box to go away.
        btnOk.setOnClickListener(confirmListener);
        btnCancel.setOnClickListener(cancelListener);
        confirm.setCanceledOnTouchOutside(false);
        show(confirm);
    }

    /**
     * 驻村人员考勤状态（请假、出差）详情
     */
    public void showStatusDetail(JSONObject detail) {
        // A TYPE of "4" picks the travel title; any other value, including a missing one, picks
        // the leave title. The type line is added only when SetType returns a non-empty name.
        String type = detail.optString("TYPE", "");
        String typeName = AttendanceApprovalUtil.SetType(activity, type);
        String title = "4".equals(type) ? activity.getString(R.string.dialog_helper_status_travel)
                : activity.getString(R.string.dialog_helper_status_leave);
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(typeName)) {
            sb.append(activity.getString(R.string.dialog_helper_status_type, typeName)).append('\n');
        }
        // A missing start or end time prints as an empty value after its label.
        sb.append(activity.getString(R.string.dialog_helper_status_start, detail.optString("STARTTIME", ""))).append('\n');
        sb.append(activity.getString(R.string.dialog_helper_status_end, detail.optString("ENDTIME", "")));
        String remarks = detail.optString("REMARKS", "");
        if (!TextUtils.isEmpty(remarks)) {
            sb.append('\n').append(activity.getString(R.string.dialog_helper_status_remarks, remarks));
        }
        showInfo(title, sb.toString(), activity.getString(R.string.dialog_helper_ok));
    }

    /**
     * 进入每日答题时的积分提示
     */
    public void showStudyAward(String message) {
        showInfo(activity.getString(R.string.dialog_helper_study_award_title), message,
                activity.getString(R.string.dialog_helper_study_award_start));
    }

    /**
     * 答题结果
     *
     * @param message  结果文字
     * @param photoUrl 用户头像地址
     * @param allRight 是否全部答对
     */
    public void showStudyResult(String message, String photoUrl, boolean allRight) {
        final Dialog result = createDialog(R.layout.dialog_helper_study_result, true);
        ImageView ivPhoto = (ImageView) result.findViewById(R.id.dialog_helper_study_result_photo);
        // Avatar options show the default user picture while loading and when the URL is empty or
        // fails.
        ImageLoader.getInstance().displayImage(photoUrl, ivPhoto, ImageLoaderUtil.getAvatarOptions());
        TextView tvFlag = (TextView) result.findViewById(R.id.dialog_helper_study_result_flag);
        if (allRight) {
            tvFlag.setText(R.string.dialog_helper_study_right);
            tvFlag.setTextColor(activity.getResources().getColor(R.color.dialog_helper_right));
        } else {
            tvFlag.setText(R.string.dialog_helper_study_wrong);
            tvFlag.setTextColor(activity.getResources().getColor(R.color.dialog_helper_wrong));
        }
        ((TextView) result.findViewById(R.id.dialog_helper_study_result_message)).setText(message);
        result.findViewById(R.id.dialog_helper_study_result_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this box through the shared field, since show() stored it there.
                dismissProgressDialog();
            }
        });
        show(result);
    }

    /**
     * 每日工作记实：我的岗位介绍
     */
    public void showWorkDailyPositionDetail(String position) {
        showInfo(activity.getString(R.string.dialog_helper_position_title),
                TextUtils.isEmpty(position) ? activity.getString(R.string.dialog_helper_position_empty) : position,
                activity.getString(R.string.dialog_helper_ok));
    }

    /**
     * 看大图，点击图片关闭
     *
     * @param url 网络地址或 "file://" 开头的本地路径
     */
    public void imgaeShow(String url) {
        // Created directly rather than through createDialog and show, so it is not held in the
        // dialog field and dismissProgressDialog() does not close it.
        final Dialog image = new Dialog(activity, R.style.dialog_helper_fullscreen);
        image.setContentView(R.layout.dialog_helper_image);
        Window window = image.getWindow();
        if (window != null) {
            // Stretches the window to the full screen after the content is set.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        ImageView iv = (ImageView) image.findViewById(R.id.dialog_helper_image);
        final ProgressBar loading = (ProgressBar) image.findViewById(R.id.dialog_helper_image_loading);
        ImageLoader.getInstance().displayImage(url, iv, ImageLoaderUtil.getImageOptions(),
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        loading.setVisibility(View.GONE);
                        // The spinner is hidden on both success and failure; only failure adds a
                        // short toast.
                        toast(activity.getString(R.string.dialog_helper_image_failed), Toast.LENGTH_SHORT);
                    }
                });
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                image.dismiss();
            }
        });
        image.show();
    }

    public void toast(String message, int duration) {
        Toast.makeText(activity, message, duration).show();
    }

    /**
     * 标题 + 内容 + 一个按钮的提示框
     */
    private void showInfo(String title, String message, String buttonText) {
        // Built wide, with its button wired to close the current box.
        Dialog info = createDialog(R.layout.dialog_helper_info, true);
        ((TextView) info.findViewById(R.id.dialog_helper_info_title)).setText(title);
        ((TextView) info.findViewById(R.id.dialog_helper_info_message)).setText(message);
        Button btnOk = (Button) info.findViewById(R.id.dialog_helper_info_ok);
        btnOk.setText(buttonText);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissProgressDialog();
            }
        });
        show(info);
    }

    /**
     * @param wide 宽度为屏幕的 80%，否则包裹内容
     */
    private Dialog createDialog(int layoutId, boolean wide) {
        Dialog d = new Dialog(activity, R.style.dialog_helper_dialog);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(layoutId);
        Window window = d.getWindow();
        if (wide && window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // For example, a 1080px-wide screen gives an 864px dialog.
            lp.width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.8f);
            window.setAttributes(lp);
        }
        return d;
    }

    /** 关闭旧的对话框后显示新的 */
    private void show(Dialog d) {
        // The old box is closed even when the activity is finishing; in that case nothing new is
        // shown and the field stays null.
        dismissProgressDialog();
        if (activity.isFinishing()) {
            return;
        }
        dialog = d;
        dialog.show();
    }

}
