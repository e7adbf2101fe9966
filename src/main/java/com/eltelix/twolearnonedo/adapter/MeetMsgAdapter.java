/*
 * Backs a chat ListView with a list of MessageBean objects and builds each row from a left or
 * right text layout, depending on whether the current user sent the message. getView asks
 * getItemType for the row kind and inflates the matching layout. initTextHolder then fills the
 * text and send progress, and getView loads the avatar, sets the sender label and compares with
 * the previous message to decide whether to show a time. The list is held by reference and
 * replaced through setData, which triggers a redraw. Rows are never enabled for selection.
 */
package com.eltelix.twolearnonedo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltelix.twolearnonedo.R;
import com.eltelix.twolearnonedo.bean.UserBean;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.dao.MessageBean;
import com.eltelix.twolearnonedo.util.DateFormatUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class MeetMsgAdapter extends BaseAdapter {
    private static final String TAG = "MeetMsgAdapter";

    /**
     * Row kinds: 0 to 4 are the user's own messages and 5 to 9 are received ones, ten in all,
     * which matches ITEMCOUNT.
     */
    public interface IMsgViewType {
        public static final int IMVT_TO_TEXT_MSG = 0;
        public static final int IMVT_TO_IMG_MSG = 1;
        public static final int IMVT_TO_FILE_MSG = 2;
        public static final int IMVT_TO_VOICE_MSG = 3;
        public static final int IMVT_TO_VIDEO_MSG = 4;
        public static final int IMVT_COM_TEXT_MSG = 5;
        public static final int IMVT_COM_IMG_MSG = 6;
        public static final int IMVT_COM_FILE_MSG = 7;
        public static final int IMVT_COM_VOICE_MSG = 8;
        public static final int IMVT_COM_VIDEO_MSG = 9;
    }

    /**
     * Messages in display order, so list index i is row i; the caller's list is kept by reference,
     * not copied.
     */
    private List<MessageBean> data;
    private Context context;
    private LayoutInflater lInflater;
    private String toXid;    /** 聊天对方账号标识 */
    private String groupId;/** 聊天室id */
    /**
     * Current user's profile; its photo, when set, becomes the avatar on the user's own messages,
     * and when it is null no avatar is loaded for them.
     */
    private UserBean userBean;

    /**
     * Memory and disk cached image options; only the two-argument constructor builds them.
     */
    private DisplayImageOptions options;
    /**
     * Reported by getViewTypeCount; equals the number of IMsgViewType constants.
     */
    private static final int ITEMCOUNT = 10;

    /**
     * Keeps the caller's list as is and leaves options unset.
     */
    public MeetMsgAdapter(Context context, List<MessageBean> list, UserBean userBean) {
        super();
        this.context = context;
        this.data = list;
        this.lInflater = LayoutInflater.from(context);
        this.userBean = userBean;
    }

    /**
     * Starts with an empty list that setData later replaces.
     */
    public MeetMsgAdapter(Context context, UserBean userBean) {
        super();
        this.data = new ArrayList<MessageBean>();
        this.context = context;
        this.lInflater = LayoutInflater.from(context);
        this.userBean = userBean;
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    /**
     * Replaces the list and redraws; the list must not be null, since getCount calls size() on it.
     */
    public void setData(List<MessageBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row position doubles as the id.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Tells the ListView there is a single view type, whatever getItemType returns.
        return 0;
    }

    /**
     * Picks the kind from the sender flag alone: own messages give IMVT_TO_TEXT_MSG (0) and others
     * give IMVT_COM_TEXT_MSG (5). The switch maps each constant to itself and anything else to 0,
     * so only 0 or 5 comes out.
     */
    public int getItemType(int position) {
        MessageBean msg = data.get(position);
        int type;
        if (msg.getIsMySend()) {//我自己发的消息
            type = IMsgViewType.IMVT_TO_TEXT_MSG;
        } else {//别人的消息
            type = IMsgViewType.IMVT_COM_TEXT_MSG;
        }
        switch (type) {
            case IMsgViewType.IMVT_TO_TEXT_MSG:
                type = IMsgViewType.IMVT_TO_TEXT_MSG;
                break;
            case IMsgViewType.IMVT_TO_IMG_MSG:
                type = IMsgViewType.IMVT_TO_IMG_MSG;
                break;
            case IMsgViewType.IMVT_TO_FILE_MSG:
                type = IMsgViewType.IMVT_TO_FILE_MSG;
                break;
            case IMsgViewType.IMVT_TO_VOICE_MSG:
                type = IMsgViewType.IMVT_TO_VOICE_MSG;
                break;
            case IMsgViewType.IMVT_TO_VIDEO_MSG:
                type = IMsgViewType.IMVT_TO_VIDEO_MSG;
                break;
            case IMsgViewType.IMVT_COM_TEXT_MSG:
                type = IMsgViewType.IMVT_COM_TEXT_MSG;
                break;
            case IMsgViewType.IMVT_COM_IMG_MSG:
                type = IMsgViewType.IMVT_COM_IMG_MSG;
                break;
            case IMsgViewType.IMVT_COM_FILE_MSG:
                type = IMsgViewType.IMVT_COM_FILE_MSG;
                break;
            case IMsgViewType.IMVT_COM_VOICE_MSG:
                type = IMsgViewType.IMVT_COM_VOICE_MSG;
                break;
            case IMsgViewType.IMVT_COM_VIDEO_MSG:
                type = IMsgViewType.IMVT_COM_VIDEO_MSG;
                break;
            default:
                type = IMsgViewType.IMVT_TO_TEXT_MSG;
                break;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return ITEMCOUNT;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Together with isEnabled, makes every row unselectable; links in the text still respond
        // through LinkMovementMethod.
        return false;
    }
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageBean msg = data.get(position);
        ViewHolder holder = new ViewHolder();
        int type = getItemType(position);
        View v = null;

        Log.v(TAG, "======================itemType:"+type);
        switch (type) {
            case IMsgViewType.IMVT_COM_TEXT_MSG: {
                v = lInflater.inflate(R.layout.chat_item_left_text, null);
                initTextHolder(holder, v, msg);
                break;
            }
            case IMsgViewType.IMVT_TO_TEXT_MSG: {
                v = lInflater.inflate(R.layout.chat_item_right_text, null);
                // Only the sent layout's progress bar is looked up, and it must be set before
                // initTextHolder reads it, so send status shows on these rows alone.
                holder.msgProgress = (ProgressBar) v.findViewById(R.id.text_progressbar);
                initTextHolder(holder, v, msg);
                break;
            }
            // Reached only if getItemType returns another value; uses the sent layout without
            // looking up its progress bar.
            default: {
                v = lInflater.inflate(R.layout.chat_item_right_text, null);
                initTextHolder(holder, v, msg);
                break;
            }
        }
        holder.tvTime = (TextView) v.findViewById(R.id.chat_item_time_tv);
        holder.ivHead = (CircleImageView) v.findViewById(R.id.chat_item_head_iv);
        holder.tvName = (TextView) v.findViewById(R.id.chat_item_name_tv);
        if (msg.getIsMySend()) {//我自己发的消息
            if (userBean != null) {
                // Skips loading when the photo is null, empty or the literal text "null";
                // otherwise the photo name is appended to the meeting download base URL.
                if (userBean.getPhoto() != null && !userBean.getPhoto().equals("") && !userBean.getPhoto().equals("null")) {
                    ImageLoader.getInstance().displayImage(TwoLearnConstant.MEET_FILE_DOWNLOAD_URL+userBean.getPhoto(), holder.ivHead, options);
                }
            }
        } else {
        	String fromId = msg.getFrom();
        	Log.i(TAG, "fromId="+fromId);

	        // Received rows take the nickname from the message, and the avatar from the message's
	        // own photo path joined to HOST.
	        holder.tvName.setText(msg.getFromNick());
	        ImageLoader.getInstance().displayImage(TwoLearnConstant.HOST+msg.getPhoto(),holder.ivHead,options);
        }

        // Tags the row view with the recipient id; the holder is not stored on the view.
        v.setTag(msg.getTo());
        // After the first row, the time shows only when the getMinute values of this and the
        // previous receive time differ by at least 3. Values 10 and 13 give 3, so the date is
        // shown; 10 and 12 give 2, so the time view is hidden. The first row always shows its
        // date.
        if (position > 0) {
        	MessageBean preMsg = data.get(position-1);
        	//如果和前一条消息的时间间隔达到三分钟，则显示时间
        	if ((DateFormatUtil.getMinute(msg.getReceiveTime())-DateFormatUtil.getMinute(preMsg.getReceiveTime())) >= 3) {
        		holder.tvTime.setText(DateFormatUtil.getDate(msg.getReceiveTime()));
        	} else {
        		holder.tvTime.setVisibility(View.GONE);
        	}
        } else {
            holder.tvTime.setText(DateFormatUtil.getDate(msg.getReceiveTime()));
        }
        // Own messages get a fixed label instead of a nickname, and the name view is then made
        // visible for both kinds.
        if (msg.getIsMySend()) {
        	holder.tvName.setText("我");
        }
        holder.tvName.setVisibility(View.VISIBLE);
        return v;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<MessageBean> getData() {
        return data;
    }

    /** 文本消息 */
    public void initTextHolder(ViewHolder holder, View convertView, MessageBean msg){
        // Web URLs in the text become green links; the movement method is what lets taps on those
        // links be handled.
        holder.rlContent = (RelativeLayout) convertView.findViewById(R.id.chat_item_content_rl);
        holder.tvText = (TextView) convertView.findViewById(R.id.chat_item_text_tv);
        holder.tvText.setLinkTextColor(Color.GREEN);
        holder.tvText.setAutoLinkMask(Linkify.WEB_URLS);
        holder.tvText.setMovementMethod(LinkMovementMethod.getInstance());
        String text = msg.getMessage();
        holder.tvText.setText(text);

        // The progress bar is null on received rows and on the fallback layout. When it is
        // present, it stays visible until the sent message reports success.
        if (holder.msgProgress != null) {
            if (msg.getIsMySend()) {
                if (msg.getIsSuccess()) {
                    holder.msgProgress.setVisibility(View.GONE);
                } else {
                    holder.msgProgress.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * getView and initTextHolder assign only ivHead, rlContent, tvText, msgProgress, tvName and
     * tvTime.
     */
    private final class ViewHolder{
    	//我自己发的信息
    	public CircleImageView ivHead;// 头像
    	public View rlContent;// 文本内容
    	
    	public TextView tvText;

    	public ProgressBar msgProgress;//发送消息状态
    	public ProgressBar proFileProgress;//上传文件进度

        // 图片
        public ImageView ivPic;
        // 视频
        public ImageView ivFileIcon;//视频、文件图标
        public ImageView ivResend;

        //图片下载进度、录音时长、文件大小（不为空时显示出来）
        public View rlPicPro;
        public TextView tvPicProgress;
        public TextView tvSecond;
        public TextView tvFileSize;
        //文件名称
        public TextView tvFileName;
        //文件状态
        public TextView tvFileStatus;

        public TextView tvName;
        public TextView tvTime;

    }

	/**
	 * Span that, when tapped, starts the Intent it was built with.
	 */
	class IntentSpan extends ClickableSpan {
		private Intent mIntent;
		public IntentSpan(Intent toActivity){
			mIntent=toActivity;
		}
		@Override
		public void onClick(View widget) {
			// Starts the activity from the tapped view's context, so no Context needs to be held
			// here.
			Context mC=widget.getContext();
			mC.startActivity(mIntent);
		}
		public Intent getIntent() {
			return mIntent;
		}

	}


}
