/*
 * Shows a list of moments in an UltimateRecyclerView, using either the full row layout (with
 * avatar and nickname) or the owner's layout, depending on the type fixed at construction. Each
 * row is bound from a MomentsInfo: its text, praise count, formatted time, an image grid and
 * comment views built by the host. A tap on a grid cell reports the screen bounds of the grid's
 * cells to the host. The host Context must be an Activity that implements OnItemListener, because
 * the constructor casts it both ways. One CommentPopup is re-pointed at the tapped row before it
 * shows, and its like handler toggles a local praise state, posting to the server only when a
 * praise is added.
 */
package com.eltelix.twolearnonedo.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.eltelix.twolearnonedo.R;
import com.eltelix.twolearnonedo.TwoLearnApplication;
import com.eltelix.twolearnonedo.bean.CommentInfo;
import com.eltelix.twolearnonedo.bean.MomentsInfo;
import com.eltelix.twolearnonedo.bean.UserBean;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.manager.EduVolleyManager;
import com.eltelix.twolearnonedo.ui.ClickShowMoreLayout;
import com.eltelix.twolearnonedo.ui.CommentPopup;
import com.eltelix.twolearnonedo.ui.CommentWidget;
import com.eltelix.twolearnonedo.ui.NoScrollGridView;
import com.eltelix.twolearnonedo.util.DateUtils;
import com.eltelix.twolearnonedo.util.JsonUtil;
import com.eltelix.twolearnonedo.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InteractionAllAdapter extends UltimateViewAdapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * Backing data. clearData and addData change it only through the base adapter's internal
     * remove and insert helpers, never by editing the list directly.
     */
    private List<MomentsInfo> list;
    private OnItemListener onItemListener;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    /**
     * Reassigned on every bind, so it holds only the grid adapter of the row bound most recently.
     */
    private InterationImageAdapter interationImageAdapter;
    /**
     * Reused across taps: it is cleared and refilled with the grid's child bounds before each
     * showPhoto call, so the host receives this same list object each time.
     */
    private ArrayList<Rect> mRects = new ArrayList<>();
    /**
     * One popup serves every row; each comment-button tap sets its moment, praise TextView and
     * comment layout to that row's before showing it.
     */
    private CommentPopup mCommentPopup;
    /**
     * The signed-in user is read once at construction, so addPraise sees the user from that
     * moment, not any later login.
     */
    private UserBean userBean;

    /**
     * Values for type. They choose the row layout and whether the avatar and nick views are looked
     * up and bound.
     */
    public static int ALL = 0;
    public static int MINE = 1;

    private int type;


    public interface OnItemListener {
        void addCommentWidget(LinearLayout comment_layout, List<CommentInfo> commentInfos);

        void showInputBox(int inputType, CommentWidget widget, MomentsInfo dynamicInfo, LinearLayout comment_layout);

        void showPhoto(@NonNull ArrayList<String> datas, @NonNull ArrayList<Rect> rects, int currentPosition);
    }

    /**
     * The context is cast to OnItemListener and to Activity, so passing a context that is not both
     * throws ClassCastException here.
     */
    public InteractionAllAdapter(Context context, int type) {
        this.context = context;
        list = new ArrayList<>();
        onItemListener = (OnItemListener) context;
        mCommentPopup = new CommentPopup((Activity) context);
        userBean = TwoLearnApplication.getInstance().getUserBean();
        this.type = type;
    }

    public void clearData() {
        removeAllInternal(list);
    }

    public void addData(MomentsInfo info) {
        insertLastInternal(list, info);
    }


    private Context context;

    public static interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, Object data);
    }

    /**
     * A row click forwards the view and its tag to the registered listener; with no listener set,
     * nothing happens.
     */
    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null)
            mOnItemClickListener.onItemClick(v, v.getTag());
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mOnItemClickListener = listener;
    }


    /**
     * Header and footer views get holders built with isItem false, so none of the row's child
     * views are looked up for them.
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
        return new MessageHolder(view, false);
    }

    /**
     * The layout defaults to the all-users row, so any type other than ALL or MINE also gets that
     * layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        int layout = R.layout.interaction_item_all;
        if (type == ALL) {
            layout = R.layout.interaction_item_all;
        } else if (type == MINE) {
            layout = R.layout.interaction_item_mine;
        }
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        view.setOnClickListener(this);
        return new MessageHolder(view, true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }


    @Override
    public int getAdapterItemCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    @Override
    public long generateHeaderId(int i) {
        // Returns the char code of the first character of (i, minus one if a custom header exists)
        // as a decimal string. For example, position 12 with no header gives '1', code 49, and
        // position 0 with a header gives "-1", so '-', code 45.
        return (i + (customHeaderView != null ? -1 : 0) + "").charAt(0);
    }

    public class MessageHolder extends UltimateRecyclerviewViewHolder {
        public ImageView avatar;
        public TextView nick;
        public ClickShowMoreLayout item_text_field;
        public NoScrollGridView item_grid;
        public TextView create_time;
        public ImageView comment_press;
        public TextView praiseNum;
        public LinearLayout comment_layout;


        /**
         * Child lookups happen only for real rows. avatar and nick stay null unless type is ALL,
         * and the bind step reads them only in that case.
         */
        public MessageHolder(View itemView, boolean isItem) {
            super(itemView);
            if (isItem) {
                if (type == ALL) {
                    avatar = (ImageView) itemView.findViewById(R.id.avatar);
                    nick = (TextView) itemView.findViewById(R.id.nick);
                }
                item_text_field = (ClickShowMoreLayout) itemView.findViewById(R.id.item_text_field);
                item_grid = (NoScrollGridView) itemView.findViewById(R.id.item_grid);
                create_time = (TextView) itemView.findViewById(R.id.create_time);
                comment_press = (ImageView) itemView.findViewById(R.id.comment_press);
                praiseNum = (TextView) itemView.findViewById(R.id.praise);
                comment_layout = (LinearLayout) itemView.findViewById(R.id.comment_layout);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        final MessageHolder holder = (MessageHolder) viewHolder;
        // Binds only positions that map to a list element. With a custom header, position 0 is the
        // header and positions 1..size map to indices 0..size-1. Without one, positions 0..size-1
        // map directly. Any other position is left unbound.
        if (position < getItemCount() && (customHeaderView != null ? position <= list.size() : position < list.size()) && (customHeaderView == null || position > 0)) {
            // For example, with a header, adapter position 3 binds list index 2.
            position = customHeaderView == null ? position : position - 1;

            final MomentsInfo mInfo = list.get(position);

            // These options are rebuilt on every bind. They show the default user image while
            // loading, for an empty URI and on failure, cache in memory and on disk, and round
            // corners with a radius of 20.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.default_user_img)
                    .showImageForEmptyUri(R.mipmap.default_user_img)
                    .showImageOnFail(R.mipmap.default_user_img)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .displayer(new RoundedBitmapDisplayer(20))
                    .build();

            // The avatar and nickname are bound only for ALL, matching the views the holder looked
            // up.
            if (type == ALL) {
                ImageLoader.getInstance().displayImage(mInfo.userInfo.getPhoto(), holder.avatar, options);
                holder.nick.setText(mInfo.userInfo.getUserName());
            }

            holder.item_text_field.setText(mInfo.textField);
            holder.praiseNum.setText(mInfo.praiseNum + "");
            // createTime is passed to Date as milliseconds since the epoch.
            holder.create_time.setText(DateUtils.formatDateTime(new Date(mInfo.dynamicInfo.createTime)));




            // A new grid adapter is built on each bind, and the same image list is then passed
            // again through reSetData.
            interationImageAdapter = new InterationImageAdapter(context, mInfo.content.imgurl);
            holder.item_grid.setAdapter(interationImageAdapter);

            // Exactly four images form a 2x2 grid; any other count, including zero or one, uses
            // three columns.
            if(mInfo.content.imgurl.size() == 4){
                holder.item_grid.setNumColumns(2);
            }else{
                holder.item_grid.setNumColumns(3);
            }
            interationImageAdapter.reSetData(mInfo.content.imgurl);

            holder.item_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Collects the global visible bounds of the grid's attached children in child
                    // order. A NullPointerException while reading a child stops the collection
                    // early, so the host may get fewer rects than there are images.
                    int childCount = parent.getChildCount();
                    mRects.clear();
                    if (childCount >=0 ) {
                        for (int i = 0; i < childCount; i++) {
                            try {
                                View child = parent.getChildAt(i);
                                Rect bound = new Rect();
                                child.getGlobalVisibleRect(bound);
                                mRects.add(bound);
                            } catch (NullPointerException e) {
                                break;
                            }
                        }
                    }
                    // position here is the tapped grid cell, not the row; it shadows the row
                    // position of the outer method.
                    onItemListener.showPhoto(mInfo.content.imgurl, mRects, position);
                }
            });

            holder.comment_press.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mInfo != null) {
                        // The shared popup is re-targeted on every tap, so its callbacks act on
                        // whichever row was tapped last.
                        mCommentPopup.setDynamicInfo(mInfo);
                        mCommentPopup.setTextView(holder.praiseNum);
                        mCommentPopup.setComment_layout(holder.comment_layout);
                        mCommentPopup.setOnCommentPopupClickListener(mPopupClickListener);
                        mCommentPopup.showPopupWindow(holder.comment_press);
                    }
                }
            });
            // A null or empty comment list clears the layout, so a recycled row does not keep the
            // comments of its previous moment.
            if (mInfo.commentList != null && mInfo.commentList.size() > 0) {
                onItemListener.addCommentWidget(holder.comment_layout, mInfo.commentList);
            } else {
                holder.comment_layout.removeAllViews();
            }
        }
    }


    /**
     * Popup callbacks. They receive the moment and views that the comment_press handler set on the
     * popup.
     */
    private CommentPopup.OnCommentPopupClickListener mPopupClickListener = new CommentPopup.OnCommentPopupClickListener() {
        @Override
        public void onLikeClick(View v, MomentsInfo info, TextView textView) {
            // State 0 increments the count, posts the praise to the server and sets the state to
            // 1. State 1 only decrements locally and resets the state to 0. Any other state
            // changes nothing.
            switch (info.dynamicInfo.praiseState) {
                case 0: {
                    textView.setText((++info.praiseNum) + "");
                    addPraise(info.dynamicInfo.dynamicId);
                    info.dynamicInfo.praiseState = 1;
                    break;
                }
                case 1: {
                    textView.setText((--info.praiseNum) + "");
                    info.dynamicInfo.praiseState = 0;
                    break;
                }
            }
        }

        @Override
        public void onCommentClick(View v, MomentsInfo info, LinearLayout comment_layout) {
            // Asks the host to open its input box with input type 0, a null widget, and this row's
            // moment and comment layout.
            onItemListener.showInputBox(0, null, info, comment_layout);
        }
    };

    /**
     * Sends nothing unless a user with a non-empty id was present when the adapter was built.
     * The response code is read, but the displayed count is not changed by it.
     */
    private void addPraise(String topicid) {
        if (userBean != null && !StringUtils.isEmpty(userBean.getId())) {
            // The body carries the app token, the user id, and the moment id as topicid. A
            // JSONException is only printed, and the request is still sent with whatever fields
            // were put.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("token", TwoLearnConstant.TOKEN);
                jsonObject.put("userid", userBean.getId());
                jsonObject.put("topicid", topicid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, TwoLearnConstant.SEND_PRAISE_INTERACTION, jsonObject,

                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("---bbb", response.toString());
                            try {
                                // The code is read with "-1" as the default, but the result is
                                // discarded, so neither success nor failure changes the UI.
                                JsonUtil.getIntValue(response, "code", "-1");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Failures are only logged. The count and praiseState that were already
                    // changed locally are not rolled back.
                    Log.e("aaa", error.toString());
                }
            });
            // Adding request to volley request queue
            jsonObjectRequest.setShouldCache(false);
            // Goes through the shared Volley queue, with response caching turned off just above.
            EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
        }
    }
}
