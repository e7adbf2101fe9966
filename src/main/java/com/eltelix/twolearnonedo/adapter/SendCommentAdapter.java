/*
 * Shows the chosen image files for a comment as a grid or list of thumbnails with a remove button
 * on each. The hosting SendCommentActivity owns the decision to remove: a tap on the button hands
 * the position and path back through the callBack interface, and the activity can then call
 * removeData here. getCount also calls back isHaveContent, so the activity is told about content
 * on each count query.
 */
package com.eltelix.twolearnonedo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltelix.twolearnonedo.R;
import com.eltelix.twolearnonedo.SendCommentActivity;

import java.util.ArrayList;
import java.util.List;

public class SendCommentAdapter extends BaseAdapter {
    private LayoutInflater inflater; // 视图容器
	private callBack callBack;
	private Context context;

	public SendCommentAdapter(Context context){
		this.context = context;
    	inflater = LayoutInflater.from(context);
		listItems = new ArrayList<>();
		// The context must be a SendCommentActivity; any other context throws ClassCastException
		// here.
		callBack = (SendCommentActivity)context;
	}
	private List<String> listItems;// 数据集合

	public void setData(List<String> listItems){
		this.listItems = listItems;
		notifyDataSetChanged();
	}

	/**
	 * Appends to the current list, which after setData is the caller's own list object.
	 */
	public void addData(List<String> listItems) {
		this.listItems.addAll(listItems);
		notifyDataSetChanged();
	}

	public void removeData(int position){
		listItems.remove(position);
		notifyDataSetChanged();
	}
	/**
	 * Together with isEnabled, makes the rows themselves not clickable, so only the remove button
	 * reacts.
	 */
	public boolean areAllItemsEnabled() {
		return false;
	}

	public boolean isEnabled(int i) {
		return false;
	}

	@Override
	public int getCount() {
		// Runs on every count query the list view makes, not only when data changes.
		callBack.isHaveContent();
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FolderViewHolder holder;
        if (convertView == null) {
            holder = new FolderViewHolder();
        	convertView = inflater.inflate(R.layout.item_sendcomment, parent, false);
            holder.image = (ImageView) convertView.findViewById(R.id.item_send_comment_image);
			holder.sendcomment_image_remove = (ImageView)convertView.findViewById(R.id.sendcomment_image_remove);
			// The plain tag holds the row's file path, so the holder is kept under the keyed tag
			// instead.
			convertView.setTag(listItems.get(position));
            convertView.setTag(R.id.item_sendcomment_rl, holder);
        } else {
        	convertView.setTag(listItems.get(position));
            holder = (FolderViewHolder) convertView.getTag(R.id.item_sendcomment_rl);
        }
		ImageLoader imageLoader = ImageLoader.getInstance(); //ImageLoader实例
		// Entries are local file paths, turned into file URIs for the image loader.
		imageLoader.displayImage("file://"+listItems.get(position), holder.image);
		holder.sendcomment_image_remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only reports the position and path; the list changes when the activity calls
				// removeData.
				callBack.removeData(position,listItems.get(position));
			}
		});

        return convertView;
	}
	public static interface callBack{
		public void isHaveContent();
		public void removeData(int position,String path);
	}
	public final class FolderViewHolder {
		public ImageView image;
		public ImageView sendcomment_image_remove;
	}
}
