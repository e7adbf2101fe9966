/*
 * Lists meeting files from DownloadBean records and lets each row either open a finished file or
 * hand the record to DownloadProService. On bind, a lookup in the local database sets the button
 * label, and the row shows status text or a progress bar. A button click repeats that lookup and
 * then opens the file under DownloadConstant.DIR, starts a download, or shows a toast if the
 * record is already present. The row view's plain tag holds the record id and a keyed tag holds
 * the holder. openRes relabels downloadBtn, which the click handler sets just before calling it.
 */
package com.eltelix.twolearnonedo.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.eltelix.twolearnonedo.R;
import com.eltelix.twolearnonedo.constants.DownloadConstant;
import com.eltelix.twolearnonedo.dao.DaoManager;
import com.eltelix.twolearnonedo.dao.DownloadBean;
import com.eltelix.twolearnonedo.dao.DownloadBeanDao;
import com.eltelix.twolearnonedo.service.DownloadProService;
import com.eltelix.twolearnonedo.util.OpenFileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 会议文件适配器
 */
public class MeetFileAdapter extends UltimateViewAdapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * Null until setData or the two-argument constructor supplies it; getAdapterItemCount treats
     * null as empty.
     */
    private List<DownloadBean> listItems;
    /**
     * The button of the row tapped last; openRes resets its label when the file is missing on
     * disk.
     */
    private Button downloadBtn;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    private Context context;


    public MeetFileAdapter(Context context) {
        this.context = context;
    }


    public MeetFileAdapter(Context context, List<DownloadBean> listItems) {
        this.context = context;
        this.listItems = listItems;
    }

    /**
     * Replaces the list reference without copying it and redraws all rows.
     */
    public void setData(List<DownloadBean> listItems){
        this.listItems = listItems;
        notifyDataSetChanged();
    }

    public static interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, Object data);
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null)
            mOnItemClickListener.onItemClick(v, v.getTag());
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Header and footer holders skip the row view lookups.
     */
    @Override
    public RecyclerView.ViewHolder newHeaderHolder(View view) {
        return getViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder newFooterHolder(View view) {
        return getViewHolder(view);
    }

    public RecyclerView.ViewHolder getViewHolder(View view) {
        return new MeetPartyGroupViewHolder(view, false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_meetfile, parent, false);
        view.setOnClickListener(this);
        return new MeetPartyGroupViewHolder(view, true);

    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getAdapterItemCount() {
        return listItems == null ? 0 : listItems.size();
    }

    @Override
    public long generateHeaderId(int i) {
        // Char code of the first character of the header-adjusted position as a decimal string;
        // for example, position 25 with no header gives '2', code 50.
        return (i + (customHeaderView != null ? -1 : 0) + "").charAt(0);
    }

    public class MeetPartyGroupViewHolder extends UltimateRecyclerviewViewHolder {
        public TextView filename;
        public TextView tvDownloadPerSize;
        public ProgressBar download_process;
        public Button download_btn;


        public MeetPartyGroupViewHolder(View itemView, boolean item) {
            super(itemView);
            if (item) {
                filename = (TextView) itemView.findViewById(R.id.filename);
                tvDownloadPerSize = (TextView) itemView.findViewById(R.id.tvDownloadPerSize);
                download_process = (ProgressBar) itemView.findViewById(R.id.download_process);
                download_btn = (Button) itemView.findViewById(R.id.download_btn);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        final MeetPartyGroupViewHolder holder = (MeetPartyGroupViewHolder) viewHolder;
        // With a custom header, position 0 is skipped and later positions shift down by one;
        // positions past the list are left unbound.
        if (position < getItemCount() && (customHeaderView != null ? position <= listItems.size() : position < listItems.size()) && (customHeaderView == null || position > 0)) {
            position = customHeaderView == null ? position : position - 1;
            final DownloadBean downloadBean = listItems.get(position);
            // Queries the database on every bind: a record with this resId and status 6 labels the
            // button for opening instead of downloading.
            boolean flag = checkFile(downloadBean.getResId());
            if (flag) {
                holder.download_btn.setText("打开");
            } else {
                holder.download_btn.setText("下载");
            }
            holder.filename.setText(downloadBean.getFilename());
            // Status 6 shows the completed text and hides the progress bar. A null or any other
            // status shows the size text and progress, and visibility is set both ways so a
            // recycled row is reset.
            if (downloadBean.getStatus() != null && downloadBean.getStatus() == 6) {
                holder.tvDownloadPerSize.setText("下载完成");
                holder.download_process.setVisibility(View.GONE);
            } else {
                holder.tvDownloadPerSize.setText(downloadBean.getDownloadPerSize());//下载大小
                holder.download_process.setVisibility(View.VISIBLE);
                holder.download_process.setProgress(downloadBean.getProgress());//当前进度值
            }
            holder.download_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // v is the button itself, and findViewById matches a view's own id first, so
                    // this returns the tapped button for openRes to relabel.
                    downloadBtn = (Button) v.findViewById(R.id.download_btn);
                    // Checked again at click time because the record may have reached status 6
                    // after the row was bound.
                    boolean flag = checkFile(downloadBean.getResId());//查看文件是否已经下载
                    if (flag) {
                        openRes(DownloadConstant.DIR + "/" + downloadBean.getFilename(), downloadBean);
                    } else {
                        // Any record with this resId, whatever its status, counts as already in
                        // the list, so no second download starts.
                        boolean inDownloadList = checkFileDownload(downloadBean.getResId());//查看文件是否在下载列表
                        if (!inDownloadList) {
                            Date date = new Date();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            // Stamps the record with today's date as yyyy-MM-dd and clears its
                            // downloadId before passing the record to the service as an intent
                            // extra.
                            downloadBean.setDownloadTime(sdf.format(date));
                            downloadBean.setDownloadId(null);
                            Intent intent = new Intent(context, DownloadProService.class);
                            intent.putExtra("downloadBean", downloadBean);
                            context.startService(intent);
                        } else {
                            Toast.makeText(context, "已经在下载列表", Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            });


            // Stores the holder under a resource key so it can be read back from the row view;
            // the plain tag is the record's id, by which MeetFileFragment finds the row to update.
            holder.itemView.setTag(R.id.rl_download_item, viewHolder);
            // The plain tag is set after the keyed tag; the two are stored separately, so neither
            // overwrites the other.
            holder.itemView.setTag(downloadBean.getId());
            holder.itemView.setId(0);

        }
    }


    /**
     * 检测文件是否已经下载
     */
    public boolean checkFile(String resId) {
        Log.i("TAG", "start--------------------");
        // Only the database record is checked, not the file on disk; openRes handles a record
        // whose file has gone.
        DownloadBean db = DaoManager.getInstance().getDaoSession(context.getApplicationContext()).getDownloadBeanDao().queryBuilder()
                .where(DownloadBeanDao.Properties.ResId.eq(resId), DownloadBeanDao.Properties.Status.eq(6)).build().unique();
        boolean flag;
        if (db == null) {
            flag = false;
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * 检测文件是否在下载列表
     */
    public boolean checkFileDownload(String resId) {
        // Matches any status, so finished and unfinished records both count.
        DownloadBean db = DaoManager.getInstance().getDaoSession(context.getApplicationContext()).getDownloadBeanDao().queryBuilder()
                .where(DownloadBeanDao.Properties.ResId.eq(resId)).build().unique();
        boolean flag;
        if (db == null) {
            flag = false;
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * 打开文件
     */
    public boolean openRes(String localPath, DownloadBean downloadBean) {
        // Returns true when the file was opened and also when an exception was caught; it returns
        // false only when the file is missing.
        boolean flag = true;
        try {
            File file = new File(localPath);
            if (file.exists()) {
                Intent intent = OpenFileUtil.openFile(localPath);
                context.startActivity(intent);
            } else {
                // A missing file makes the record stale. Deleting it lets the next tap take the
                // download path, since checkFileDownload will no longer find it.
                DaoManager.getInstance().getDaoSession(context.getApplicationContext()).getDownloadBeanDao().delete(downloadBean);
                Toast.makeText(context, "文件不存在请重新一下载", Toast.LENGTH_SHORT).show();
                flag = false;
                downloadBtn.setText("下载");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }
}
