/*
 * Lets the user write a comment, attach pictures and post both to the server address passed in the
 * "url" intent extra. Each picture picked in the gallery is uploaded in the background, and the
 * upload result comes back as a JSONObject over EventBus. Each success stores the server file id
 * in attach_id under the local path. Sending is allowed only once every selected path has an id.
 * The ids are then joined with commas and posted with the URL-encoded text. The grid adapter calls
 * back into removeData and isHaveContent when a picture is removed, so mSelectPath, attach_id and
 * the shared FileManager list stay in step.
 */
package com.eltelix.twolearnonedo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.eltelix.twolearnonedo.adapter.SendCommentAdapter;
import com.eltelix.twolearnonedo.bean.UserBean;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.manager.EduVolleyManager;
import com.eltelix.twolearnonedo.manager.ThreadPoolManager;
import com.eltelix.twolearnonedo.task.UploadFileRunnable;
import com.eltelix.twolearnonedo.util.DialogHelper;
import com.eltelix.twolearnonedo.util.JsonUtil;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.FileManager;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 发送评论
 * 
 */
public class SendCommentActivity extends BaseActivity implements View.OnClickListener,
		SendCommentAdapter.callBack {
	/**
	 * Request code for the gallery picker, checked again in onActivityResult.
	 */
	private static final int PICTURE_SELECT_CODE = 0x32;
	/**
	 * Local paths of the attached pictures, in display order; also the list the grid adapter
	 * shows.
	 */
	private ArrayList<String> mSelectPath = new ArrayList<String>();

	/**
	 * Equal to Activity.RESULT_CANCELED (0), so comparing resultCode with it detects a cancelled
	 * pick.
	 */
	private static final int RECORDER_VIDEO = 0;

	private RelativeLayout chat_msg_lv, title_back, send_comment_image_rl;

	private DialogHelper dialogHelper;

	private EventBus eventBus;

	private String filePath;

	private ImageLoadingListener listener;

	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheOnDisk(true).build();

	private EditText send_comment_text;
	private SendCommentAdapter sendCommentAdapter;
	private GridView send_comment_imagegrid;
	/**
	 * Maps a local picture path to the file id the server returned for it; a path is added only
	 * after its upload succeeds.
	 */
	private Map<String, String> attach_id = new HashMap<String, String>();
	
	private TextView chat_title_send;

	/**
	 * Target of the comment POST, read from the launching intent's "url" extra.
	 */
	private String url;
	private UserBean userBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendcomment);
		initView();
	}

	@Override
	public void initView() {
		eventBus = EventBus.getDefault();
		// Registration is what makes onEventMainThread receive upload results; onDestroy undoes
		// it.
		eventBus.register(this);
		
		userBean = TwoLearnApplication.getInstance().getUserBean();
		dialogHelper = new DialogHelper(this);
		url = getIntent().getStringExtra("url");
		
		chat_msg_lv = (RelativeLayout) findViewById(R.id.chat_msg_lv);
		title_back = (RelativeLayout) findViewById(R.id.title_back);
		chat_title_send = (TextView) findViewById(R.id.chat_title_send);
		send_comment_image_rl = (RelativeLayout) findViewById(R.id.send_comment_image_rl);
		
		send_comment_text = (EditText) findViewById(R.id.send_comment_text);
		send_comment_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
 
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
 
            }
 
            // Send is styled as active and clickable when there is text or at least one uploaded
            // picture, otherwise greyed and unclickable; isHaveContent applies the same rule after
            // a picture is removed.
            @Override
            public void afterTextChanged(Editable s) {
            	if((s != null&&s.length()>0)||attach_id.size() > 0){
            		chat_title_send.setBackgroundResource(R.drawable.commen_rectangle_btn_shape_select);
            		chat_title_send.setTextColor(getResources().getColor(R.color.weibo_send_text_e));
            		chat_title_send.setOnClickListener(SendCommentActivity.this);
            	}else{
            		chat_title_send.setBackgroundResource(R.drawable.comment_rectangle_btn_shape);
            		chat_title_send.setTextColor(getResources().getColor(R.color.weibo_send_text_u));
            		chat_title_send.setOnClickListener(null);
            	}
            }
		});
		chat_msg_lv.setOnClickListener(this);
		// Send starts out clickable before any typing; onClick still rejects empty text.
		chat_title_send.setOnClickListener(this);
		title_back.setOnClickListener(this);
		send_comment_image_rl.setOnClickListener(this);
		
		send_comment_imagegrid = (GridView) findViewById(R.id.send_comment_imagegrid);
		sendCommentAdapter = new SendCommentAdapter(this);
		send_comment_imagegrid.setAdapter(sendCommentAdapter);
	}
	
	/**
	 * 调用Gallery界面进行选择
	 */
	public void selectPhoto() {
		// The result arrives in onActivityResult under PICTURE_SELECT_CODE.
		MultiImageSelectorActivity.startSelect(this, PICTURE_SELECT_CODE, 9, 1, true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick skips both the handling and the super call.
		if (resultCode == RECORDER_VIDEO) {
			// 取消选择时不做处理
		} else {
			if (requestCode == PICTURE_SELECT_CODE && resultCode == Activity.RESULT_OK) {
				List<String> paths = data.getStringArrayListExtra("select_result");
				// 去掉已经选过的图片
				for(int m=0;m<paths.size();m++){
					for(int n=0;n<mSelectPath.size();n++){
					    if(paths.size() > 0&&paths.get(m).equals(mSelectPath.get(n))){
					    	paths.remove(m);
					    	m--;
					    	break;
					    }
					}
				}
				mSelectPath.addAll(paths);
				
				sendCommentAdapter.setData(mSelectPath);
				send_comment_imagegrid.setVisibility(View.VISIBLE);
				// Only the newly added paths are uploaded; type 3 is the value onEventMainThread
				// filters on.
				for(int i=0;i<paths.size();i++){
					ThreadPoolManager.getInstance()
					.addSingleAsyncTask(new UploadFileRunnable(this,paths.get(i),3));
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onEventMainThread(JSONObject jsonObject) {
		int fileType = JsonUtil.getIntValue(jsonObject, "fileType", "");
		// Only results of type 3 are handled, the type this screen uploads with.
		if (fileType == 3) {
			String state = JsonUtil.getStringValue(jsonObject, "fileState", "");
			String filepath = JsonUtil
					.getStringValue(jsonObject, "filepath", "");
			// A picture removed while it uploaded is dropped; a cell scrolled out of the grid
			// has no view to update.
			if (state.equals("success") && mSelectPath.contains(filepath)) {
				View view = send_comment_imagegrid.findViewWithTag(filepath);
				if (view != null) {
					view.findViewById(R.id.chat_item_pic_pro_rl).setVisibility(View.GONE);
				}
				// The file id is stored only for a path that is still selected, so attach_id never
				// gains ids for removed pictures.
				attach_id.put(filepath, JsonUtil.getStringValue(jsonObject, "fileid", ""));
			} else if (state.equals("error") && mSelectPath.contains(filepath)) {
				
				// A failed upload of a still-selected picture is simply queued again, with no
				// limit on retries.
				ThreadPoolManager.getInstance()
				.addAsyncTask(new UploadFileRunnable(this,filepath,3));
			}
		}
	}

	private void sendWeibo(){
		if (userBean != null&&userBean.getId() != null) {
			String id = "";
			// Builds a comma-separated id list by adding "," after each id and then cutting the
			// last character. Example: ids 7 and 9 give "7,9," and then "7,9". The order follows
			// HashMap iteration, not the order of selection. With no pictures, "images" is sent as
			// an empty string.
			if(attach_id != null&&attach_id.size() > 0){
				for (String v : attach_id.values() ) {  
					id = id+v+",";
					System.out.println("value= " + v);  
			    }
			    id = id.substring(0, id.length()-1);
			}
			
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("token", TwoLearnConstant.TOKEN);
				jsonObject.put("userid", userBean.getId());
				jsonObject.put("images", id);
				// The text is trimmed and then URL-encoded as UTF-8 before being put into the JSON
				// body.
				jsonObject.put("content", URLEncoder.encode(send_comment_text.getText().toString().trim(), "utf-8"));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			Log.e("url===", "url:"+url);
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, url,
					jsonObject, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					Log.e("JsonObjectRequest",
							"-----------------------response.toString()="
									+ response.toString());

					// Only code 200 counts as success: it tells listeners to refresh with
					// UPDATE_INTERACTION and closes the screen; any other code keeps the screen
					// open with a failure toast.
					if (JsonUtil.getIntValue(response, "code","-1") == 200) {
						dialogHelper.dismissProgressDialog();
						EventBus.getDefault().post(TwoLearnConstant.COMMANDS.UPDATE_INTERACTION);
						SendCommentActivity.this.finish();
					} else {
						dialogHelper.dismissProgressDialog();
						dialogHelper.toast("提交失败", Toast.LENGTH_SHORT);
					}
				}

			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e("JsonObjectRequest",
							"--------------------------error.toString()="
									+ error.toString());

					dialogHelper.dismissProgressDialog();
					dialogHelper.toast("提交失败", Toast.LENGTH_SHORT);
				}
			});
			// Disables Volley's response cache for this POST so each send reaches the server.
			jsonObjectRequest.setShouldCache(false);
			EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_msg_lv:
			Log.e("chat_msg_lv", "-----------------------chat_msg_lv");
			// Tapping the message area focuses the text box and toggles the soft keyboard.
			send_comment_text.requestFocus();
			InputMethodManager imm = (InputMethodManager) send_comment_text
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.title_back:
			finish();
			break;
		case R.id.chat_title_send:
			// Sending needs non-empty text even when pictures are attached, and needs equal counts
			// of selected and uploaded pictures. Example: 3 selected but 2 ids returned shows the
			// wait toast.
			if(send_comment_text.getText() != null&&send_comment_text.getText().length()>0){
				if(mSelectPath.size() == attach_id.size()){
					dialogHelper.showProgressDialog("发送中...");
					sendWeibo();
				}else{
					dialogHelper.toast("图片未上传完成，请稍候。", Toast.LENGTH_SHORT);
				}
				
			}else{
				dialogHelper.toast("请写下您此刻的心情~", Toast.LENGTH_SHORT);
			}
			break;
		case R.id.send_comment_image_rl:
			 selectPhoto();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		eventBus.unregister(this);
		// Empties the picker's shared selection list so the next picker session starts with
		// nothing selected.
		FileManager.getInstance().getResultList().clear();
	}

	@Override
	public void removeData(int position,String path) {
		mSelectPath.remove(position);
		attach_id.remove(path);
		View view = send_comment_imagegrid.findViewWithTag(path);
		
		 view.findViewById(R.id.chat_item_pic_pro_rl).setVisibility(View.GONE);
		// Also removes the path from the picker's shared list so the picker no longer treats it as
		// selected.
		FileManager.getInstance().getResultList().remove(path);
		sendCommentAdapter.notifyDataSetChanged();
	}

	@Override
	public void isHaveContent() {
		if(attach_id.size() <= 0 && (send_comment_text.getText() == null||send_comment_text.getText().length()<=0)){
			chat_title_send.setBackgroundResource(R.drawable.comment_rectangle_btn_shape);
    		chat_title_send.setTextColor(getResources().getColor(R.color.weibo_send_text_u));
    		chat_title_send.setOnClickListener(null);
		}else{
			chat_title_send.setBackgroundResource(R.drawable.commen_rectangle_btn_shape_select);
    		chat_title_send.setTextColor(getResources().getColor(R.color.weibo_send_text_e));
    		chat_title_send.setOnClickListener(SendCommentActivity.this);
		}
	}
}
