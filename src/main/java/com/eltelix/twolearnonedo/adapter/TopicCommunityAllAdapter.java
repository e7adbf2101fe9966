/*
 * Feeds a recycler list of community posts (MomentsInfo), picking at construction between a layout
 * with the author's avatar and name (ALL) and one without them (MINE). Each row is filled in
 * onBindViewHolder with text, praise count and time, then either an image grid or a shared-link
 * card that opens MainWebActivity with the user id appended. Image taps, opening the comment box
 * and drawing comment lists are passed to the hosting context through OnItemListener. One
 * CommentPopup instance is set up again for whichever row's comment button was pressed, and liking
 * from it updates the count in place and, on a new like, posts a praise request on the shared
 * Volley queue.
 */
package com.eltelix.twolearnonedo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.eltelix.twolearnonedo.MainWebActivity;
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

public class TopicCommunityAllAdapter extends UltimateViewAdapter implements View.OnClickListener{

    /**
     * Values for type; any other value falls back to the ALL layout in onCreateViewHolder but
     * skips avatar and nickname binding.
     */
    public static int ALL=0;
    public static int MINE=1;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    private List<MomentsInfo> list;
    private Context context;
    private OnItemListener onItemListener;
    private InterationImageAdapter interationImageAdapter;
    private CommentPopup mCommentPopup;
    private UserBean userBean;
    /**
     * Screen bounds of the grid's cells, rebuilt on each image tap and handed to showPhoto; one
     * list serves every row.
     */
    private ArrayList<Rect> mRects = new ArrayList<>();
    private int type=ALL;
    /**
     * The context must be an Activity that implements OnItemListener, since both casts happen here
     * and throw ClassCastException otherwise. The current user is read once, so userBean reflects
     * the login state at construction.
     */
    public TopicCommunityAllAdapter(Context context,int type){
        super();
        this.context=context;
        list = new ArrayList<>();
        onItemListener = (OnItemListener)context;
        mCommentPopup = new CommentPopup((Activity)context);
        userBean= TwoLearnApplication.getInstance().getUserBean();
        this.type=type;
    }

    /**
     * Both mutators go through the base adapter's internal helpers on list; addData appends at the
     * end.
     */
    public void clearData(){
        removeAllInternal(list);
    }

    public void addData(MomentsInfo momentsInfo){
        insertLastInternal(list,momentsInfo);
    }


    @Override
    public void onClick(View view) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(view, view.getTag());
        }
    }


    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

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

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        int layout= R.layout.interaction_item_all;
        if(type==ALL) {
            layout = R.layout.interaction_item_all;
        }else if(type==MINE){
            layout=R.layout.interaction_item_mine;
        }
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        view.setOnClickListener(this);
        // isItem true makes the holder look up its child views; header and footer holders from
        // getViewHolder pass false and leave them null.
        return new MessageHolder(view, true);
    }
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }
    @Override
    public int getAdapterItemCount() {
        // Counts posts only, not the custom header or footer; a null list counts as zero.
        return list == null ? 0 : list.size();
    }

    @Override
    public long generateHeaderId(int position) {
        // The id is the character code of the first character of the header-adjusted position in
        // decimal, so rows sharing a leading digit share an id: with a header, position 12 becomes
        // "11" and gives '1' (49), and position 0 becomes "-1" and gives '-' (45).
        return ("" + (customHeaderView != null ? position - 1 : position)).charAt(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // No sticky header views are created, and onBindHeaderViewHolder does nothing to match.
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        final MessageHolder holder=(MessageHolder)viewHolder;
        // Rejects positions that map to no post: beyond the adapter's count, past the last list
        // index, or slot 0 when a custom header is set. With a header and three posts, positions 1
        // to 3 pass and become list indices 0 to 2 below.
        if (position >= getItemCount() || position > (customHeaderView != null ? list.size() : list.size() - 1) || (customHeaderView != null && position <= 0))
            return;
         position = position - (customHeaderView == null ? 0 : 1);
        final MomentsInfo mInfo=list.get(position);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_user_img)     //设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.default_user_img)//设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.default_user_img)       //设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)            //设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)              //设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)       //是否考虑JPEG图像EXIF参数（旋转，翻转）
                .displayer(new RoundedBitmapDisplayer(20))//是否设置为圆角，弧度为多少
                .build();
        // avatar and nick are looked up in MessageHolder only for ALL, so they are null in MINE
        // rows and must stay inside this branch.
        if(type==ALL) {
            ImageLoader.getInstance().displayImage(mInfo.userInfo.getPhoto(), holder.avatar, options);
          holder.nick.setText(mInfo.userInfo.getUserName());
        }
        holder.item_text_field.setText(mInfo.textField);

        holder.praiseNum.setText(mInfo.praiseNum+"");
        holder.create_time.setText(DateUtils.formatDateTime(new Date(mInfo.dynamicInfo.createTime)));
        // A post without linkurl shows its image grid; one with a link hides the grid and shows
        // the share card. Both visibilities are set in each branch because a recycled row may
        // carry the other state.
        if(StringUtils.isEmpty(mInfo.linkurl)){
            holder.share_ll.setVisibility(View.GONE);
            holder.item_grid.setVisibility(View.VISIBLE);
        }else{
            if(!StringUtils.isEmpty(mInfo.titlepic)) {
                ImageLoader.getInstance().displayImage(mInfo.titlepic,holder.share_img);
            }
            holder.item_grid.setVisibility(View.GONE);
            holder.share_ll.setVisibility(View.VISIBLE);
            holder.share_title.setText(mInfo.title);
            holder.share_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, MainWebActivity.class);
                    // The user id is joined with & when the link already has a query string and
                    // with ? otherwise; userBean must be non-null when the card is tapped.
                    if (mInfo.linkurl.contains("?")) {
                        intent.putExtra("url", mInfo.linkurl+"&userId="+userBean.getId());
                        //传递参数为userId example: ?aaa=bbb&userId=ccc
                    } else {
                        intent.putExtra("url", mInfo.linkurl+"?userId="+userBean.getId());
                        //传递参数为userId example:?userId=aaa
                    }
                    context.startActivity(intent);
                }
            });
        }

        // A new image adapter is made on each bind, so this field only keeps the one for the most
        // recently bound row.
        interationImageAdapter=new InterationImageAdapter(context,mInfo.content.imgurl);
        holder.item_grid.setAdapter(interationImageAdapter);
        // Four images lay out as a 2x2 grid; any other count uses three columns.
        if (mInfo.content.imgurl.size() == 4) {
            holder.item_grid.setNumColumns(2);
        } else {
            holder.item_grid.setNumColumns(3);
        }
        interationImageAdapter.reSetData(mInfo.content.imgurl);

        holder.item_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Collects the on-screen bounds of each grid child in child order for showPhoto; a
                // NullPointerException stops collection early, and the partial list is still
                // passed on.
                int childCount = parent.getChildCount();
                mRects.clear();
                for (int i = 0; i < childCount; i++) {
                    try {
                        View v = parent.getChildAt(i);
                        Rect bound = new Rect();
                        v.getGlobalVisibleRect(bound);
                        mRects.add(bound);
                    } catch (NullPointerException e) {
                        break;
                    }
                }
                onItemListener.showPhoto(mInfo.content.imgurl, mRects, position);
            }
        });


        holder.comment_press.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared popup gets this row's post, praise counter and comment container
                // before it is shown, so its like and comment callbacks act on the row that opened
                // it.
                if (mInfo != null) {
                    mCommentPopup.setDynamicInfo(mInfo);
                    mCommentPopup.setTextView(holder.praiseNum);
                    mCommentPopup.setComment_layout(holder.comment_layout);
                    mCommentPopup.setOnCommentPopupClickListener(mPopupClickListener);
                    mCommentPopup.showPopupWindow(holder.comment_press);
                }
            }
        });

        // A recycled row may still hold the previous post's comment views, so an empty or missing
        // list clears the container; otherwise rendering goes to the host.
        if(mInfo.commentList==null||mInfo.commentList.size()<=0){
            holder.comment_layout.removeAllViews();
        }else {
            onItemListener.addCommentWidget(holder.comment_layout, mInfo.commentList);
        }
    }

    /**
     * Handles the popup's buttons for the post given to it through setDynamicInfo.
     */
    private CommentPopup.OnCommentPopupClickListener mPopupClickListener = new CommentPopup.OnCommentPopupClickListener() {
        @Override
        public void onLikeClick(View v, MomentsInfo info, TextView textView) {
            // praiseState 0 means not yet liked, so the count rises, a praise request is sent and
            // the state becomes 1; state 1 lowers the count and returns to 0; other states change
            // nothing. Example: 5 likes in state 0 shows 6 and moves to state 1.
            switch (info.dynamicInfo.praiseState) {
                case 0:
                    textView.setText((++info.praiseNum) + "");
                    addPraise(info.dynamicInfo.dynamicId);
                    info.dynamicInfo.praiseState = 1;
                    break;
                case 1:
                    textView.setText((--info.praiseNum) + "");
                    info.dynamicInfo.praiseState = 0;
                    break;
                default:

                    break;
            }
        }

        @Override
        public void onCommentClick(View v, MomentsInfo info,LinearLayout comment_layout) {
            // Asks the host to open its input box with type 0 and no target widget, passing this
            // post and the row's comment container.
            onItemListener.showInputBox(0, null, info,comment_layout);
        }
    };
    /**
     * 添加点赞
     *
     */
    private void addPraise(String topicid) {
        // Nothing is sent unless a user with a non-empty id was loaded at construction.
        if(userBean!=null&&!StringUtils.isEmpty(userBean.getId())){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("token", TwoLearnConstant.TOKEN);
                jsonObject.put("userid", userBean.getId());
                jsonObject.put("topicid", topicid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e("---jsonObject", "topicid=" + topicid);
            // POSTs token, userid and topicid as a JSON body to the praise endpoint; the reply
            // leaves the local count, already raised in onLikeClick, as it is, and errors are only
            // logged.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, TwoLearnConstant.SEND_PRAISE_TOPIC, jsonObject, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    Log.e("---bbb", response.toString());
                    try {
                        JsonUtil.getIntValue(response, "code", "-1");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("aaa", error.toString());
                }
            });
            // Response caching is turned off before the request joins EduVolleyManager's shared
            // queue.
            jsonObjectRequest.setShouldCache(false);
            EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
        }
    }



    /**
     * Holds a row's views; header and footer holders are built with isItem false and keep every
     * field null.
     */
    public class MessageHolder extends UltimateRecyclerviewViewHolder {
      public ImageView avatar;
       public TextView nick;
        public ClickShowMoreLayout item_text_field;
        public NoScrollGridView item_grid;
        public  TextView  create_time;
        public  ImageView comment_press;
        public  TextView  praiseNum;
        public LinearLayout comment_layout;
        public LinearLayout  share_ll;
        public ImageView share_img;
        public TextView share_title;

        public MessageHolder(View itemView, boolean isItem) {
            super(itemView);
            if (isItem) {

                if(type==ALL) {
                    avatar=(ImageView)itemView.findViewById(R.id.avatar);
                    nick=(TextView)itemView.findViewById(R.id.nick);
                }
                item_text_field=(ClickShowMoreLayout)itemView.findViewById(R.id.item_text_field);
                item_grid=(NoScrollGridView)itemView.findViewById(R.id.item_grid);
                create_time=(TextView)itemView.findViewById(R.id.create_time);
                comment_press=(ImageView)itemView.findViewById(R.id.comment_press);
                praiseNum=(TextView)itemView.findViewById(R.id.praise);
                comment_layout=(LinearLayout)itemView.findViewById(R.id.comment_layout);
                share_ll=(LinearLayout)itemView.findViewById(R.id.share_ll);
                share_img=(ImageView)itemView.findViewById(R.id.share_img);
                share_title=(TextView)itemView.findViewById(R.id.share_title);


            }
        }



    }


    /**
     * Receives the clicked row view and its tag.
     */
    public interface OnRecyclerViewItemClickListener {
        public void onItemClick(View view, Object data);
    }

    /**
     * Implemented by the hosting Activity that the constructor casts to: it opens the comment
     * input box, draws comment lists into a row's container, and shows the image viewer from the
     * image list, the cell bounds and the tapped index.
     */
    public interface OnItemListener{
        public void showInputBox(int type, CommentWidget widget, MomentsInfo info, LinearLayout comment_layout);
        public void addCommentWidget(LinearLayout comment_embody, List<CommentInfo> commentInfoList);

        public void showPhoto(@NonNull ArrayList<String> imgUrls, @NonNull ArrayList<Rect> rects, int position);
    }

}
