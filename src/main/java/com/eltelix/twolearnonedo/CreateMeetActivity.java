/*
 * Lets the user compose a new meeting (title, type, category, start time, duration, participants
 * and attached files) and posts it as JSON through Volley to the create-meeting endpoint.
 * Participants come back from ContactsActivity as a List<SortModel> event, and each picked file is
 * uploaded on the thread pool, which reports back through JSONObject events. Those two EventBus
 * handlers fill joinPersonIds, fileIds and filenum, which the submit branch of onClick reads.
 * Submission is refused until filenum equals the size of listItems, so every listed file must have
 * uploaded first. On a 200 response carrying returnValue, the activity opens MeetOnlineActivity
 * with that id, posts UPDATE_MEET_LIST and finishes.
 */
package com.eltelix.twolearnonedo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.dino.contract.ContactsActivity;
import com.dino.contract.SortModel;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.tracy.fileexplorer.LocaleFileMain;
import com.eltelix.twolearnonedo.adapter.FileAdapter;
import com.eltelix.twolearnonedo.adapter.MeetCategoryAdapter;
import com.eltelix.twolearnonedo.adapter.MeetDurationAdapter;
import com.eltelix.twolearnonedo.adapter.MeetTypeAdapter;
import com.eltelix.twolearnonedo.bean.UserBean;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.manager.EduVolleyManager;
import com.eltelix.twolearnonedo.manager.ThreadPoolManager;
import com.eltelix.twolearnonedo.task.UploadFileRunnable;
import com.eltelix.twolearnonedo.ui.CurrentTimePicker;
import com.eltelix.twolearnonedo.util.JsonUtil;
import com.eltelix.twolearnonedo.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateMeetActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout join_meet_rl,meet_type_rl,meet_category_rl,meet_starttime_rl,meet_endtime_rl;
	private TextView join_meet_tv,create_cancel,create_meet,meet_type_tv,meet_category_tv,meet_starttime_tv,meet_endtime_tv,upload_file_tv;
	private EditText create_meet_title;
	private UltimateRecyclerView recyclerView;
	/**
	 * Indexed by the position picked in the type dialog; getMeetType then turns the chosen text
	 * into its id "1" to "4".
	 */
	private String[] party_s=new String[]{"支部党员大会","支部委员会","党小组会","党课"};
	/**
	 * Indexed by the position picked in the category dialog; getMeetCategory maps these texts to
	 * "1" to "5".
	 */
	private String[] category_s=new String[]{"集中学习","专题学习讨论","民主评议党员","民主生活会","其他"};
	/**
	 * Meeting lengths in hours, indexed by the duration dialog position; the chosen value becomes
	 * selectHour.
	 */
	private int[] duration_s=new int[]{1,2,3,4};
	/**
	 * Together with minute, set in initView to the hour and minute of the default end time, two
	 * hours from now.
	 */
	private int hour=0;
	private int minute=0;
	/**
	 * Count of successful uploads; the meeting may only be created when it equals
	 * listItems.size().
	 */
	private int filenum=0;
	private int uploadRetries;// failed uploads queued again since the last pick
	
	/**
	 * Comma-separated participant ids, null until a contact selection event arrives; submit
	 * refuses while it is null.
	 */
	private StringBuffer joinPersonIds;
	/**
	 * Both times use the "yyyy-MM-dd HH:mm" pattern of sdfYear; endTime is recomputed from
	 * startTime and selectHour on submit.
	 */
	private String startTime;
	private String endTime;
	/**
	 * Meeting length in hours, 2 until a duration is picked.
	 */
	private int selectHour;
	
	private SimpleDateFormat sdf,sdfYear;
	
	public static final int FILE_SELECT_CODE = 5;
	private static final String TAG = "CreateMeetActivity";
	
	/**
	 * One map per attached file, holding its path under "filename"; handed to fileAdapter after
	 * every change.
	 */
	private List<Map<String, Object>> listItems;
	private FileAdapter fileAdapter;
	/**
	 * Comma-separated ids returned by successful uploads, sent as "meetingcl".
	 */
	private StringBuffer fileIds;
	private EventBus eventBus;
	public static final int PERSON_SELECT_CODE=10;
	
	/**
	 * initView runs before initData, so listItems is only created after the EventBus registration.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_createmeet);
		initView();
		initData();
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering keeps EventBus from holding this finished activity and delivering further
		// events to it.
		eventBus.unregister(this);
		ThreadPoolManager.getInstance().stop();
	}
	
	/**
	 * 初始化视图
	 */
	@Override
	public void initView() {
		
		eventBus=EventBus.getDefault();
		// Registration is what lets the two onEventMainThread handlers receive contact selections
		// and upload results.
		eventBus.register(this);
		
		fileAdapter=new FileAdapter(this);
		recyclerView=(UltimateRecyclerView)findViewById(R.id.create_meet_file_list);
		LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setAdapter(fileAdapter);
		
		join_meet_rl=(RelativeLayout) findViewById(R.id.join_meet_rl);
		meet_type_rl=(RelativeLayout) findViewById(R.id.meet_type_rl);
		meet_category_rl=(RelativeLayout) findViewById(R.id.meet_category_rl);
		meet_starttime_rl=(RelativeLayout) findViewById(R.id.meet_starttime_rl);
		meet_endtime_rl=(RelativeLayout) findViewById(R.id.meet_endtime_rl);
		
		create_cancel=(TextView) findViewById(R.id.create_cancel);
		create_meet=(TextView) findViewById(R.id.create_meet);
		meet_type_tv=(TextView) findViewById(R.id.meet_type_tv);
		meet_category_tv=(TextView) findViewById(R.id.meet_category_tv);
		meet_starttime_tv=(TextView) findViewById(R.id.meet_starttime_tv);
		meet_endtime_tv=(TextView) findViewById(R.id.meet_endtime_tv);
		upload_file_tv=(TextView) findViewById(R.id.upload_file_tv);
		join_meet_tv=(TextView) findViewById(R.id.join_meet_tv);
		create_meet_title=(EditText) findViewById(R.id.create_meet_title);
		
		create_cancel.setOnClickListener(this);
		create_meet.setOnClickListener(this);
		upload_file_tv.setOnClickListener(this);
		join_meet_rl.setOnClickListener(this);
		meet_type_rl.setOnClickListener(this);
		meet_category_rl.setOnClickListener(this);
		meet_starttime_rl.setOnClickListener(this);
		meet_endtime_rl.setOnClickListener(this);
		
		// Defaults: at 09:15 the start label reads "09:15" and endTime is 11:15; at 23:30
		// Calendar.add rolls the end over to 01:30 the next day.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		sdf=new SimpleDateFormat("HH:mm");
		sdfYear=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		meet_starttime_tv.setText(sdf.format(calendar.getTime()));
		startTime=sdfYear.format(calendar.getTime());
		calendar.add(Calendar.HOUR_OF_DAY, 2);
		endTime=sdfYear.format(calendar.getTime());
		selectHour=2;
		hour=calendar.get(Calendar.HOUR_OF_DAY);
		minute=calendar.get(Calendar.MINUTE);
		fileIds=new StringBuffer();
	}
	
	private void initData(){
		listItems = new ArrayList<Map<String, Object>>();
	}
	
	/**
	 * Called on the main thread with the contacts chosen in ContactsActivity. For ids 7 and 9
	 * named A and B, the label becomes "(2)A B " and joinPersonIds "7,9". The list must hold at
	 * least one entry, because the trailing comma is removed unconditionally.
	 */
	public void onEventMainThread(List<SortModel> dataList){
		StringBuffer names=new StringBuffer();
		joinPersonIds=new StringBuffer();
		
		names.append("("+dataList.size()+")");
		
		for (SortModel sortModel : dataList) {
			names.append(sortModel.name+" ");
			joinPersonIds.append(sortModel.id+",");
		}
		joinPersonIds.deleteCharAt(joinPersonIds.length()-1);
		join_meet_tv.setText(names.toString());
	}
	
	/**
	 * Handles upload results; fileType 0 marks a file upload.
	 */
	public void onEventMainThread(JSONObject msg){
		int status=JsonUtil.getIntValue(msg, "fileType", "");
		if(status == 0) { // 上传文件
			String fileState = JsonUtil.getStringValue(msg, "fileState", "");
			
			if (fileState.equals("success")) {
				String uploadFileId = JsonUtil.getStringValue(msg, "fileid", "");
				// The comma goes in only before the second and later ids, so uploads "a" then "b"
				// give "a,b".
				if (fileIds.length()>0)
					fileIds.append(",");
				fileIds.append(uploadFileId);
				filenum++;
			} else if (fileState.equals("error")) {
				String filepath = JsonUtil.getStringValue(msg, "filepath", "");
				// A failed upload is queued again with the same path and is not counted in
				// filenum, up to three times after each pick. After that the file is taken off
				// the list, so the meeting can be created without it.
				if (uploadRetries++ < 3) {
					ThreadPoolManager.getInstance().addAsyncTask(new UploadFileRunnable(this, filepath, 0));
				} else {
					for (Map<String, Object> item : listItems) {
						// Entries are matched by the same path that was handed to
						// UploadFileRunnable.
						if (filepath.equals(item.get("filename"))) {
							listItems.remove(item);
							fileAdapter.addData(listItems);
							Toast.makeText(this, "材料上传失败", Toast.LENGTH_SHORT).show();
							// Leaving the loop right after the removal is required, because
							// continuing a for-each over a list just modified throws
							// ConcurrentModificationException.
							break;
						}
					}
				}
			}
			
			// Checked after either outcome. With two files listed and one success, 1 != 2 and the
			// button stays disabled; the second success, or removing the failed file, makes the
			// counts match.
			if (listItems.size() == filenum){
				create_meet.setText("创建会议");
				create_meet.setEnabled(true);
				}
		}
	}
	
	/**
	 * 根据会议类型名称获取ID
	 * */
	private String getMeetType(String name){
		String meettype="";
		
		if (name.equals("支部党员大会")) {
			meettype="1";
		} else if (name.equals("支部委员会")) {
			meettype="2";
		} else if (name.equals("党小组会")) {
			meettype="3";
		} else if (name.equals("党课")) {
			meettype="4";
		}
		return meettype;
	}
	
	/**
	 * Same scheme as getMeetType for the five categories; unmatched text gives "".
	 */
	private String getMeetCategory(String name){
		String meettype="";
		
		if (name.equals("集中学习")) {
			meettype="1";
		} else if (name.equals("专题学习讨论")) {
			meettype="2";
		} else if (name.equals("民主评议党员")) {
			meettype="3";
		} else if (name.equals("民主生活会")) {
			meettype="4";
		} else if (name.equals("其他")) {
			meettype="5";
		}
		return meettype;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.create_meet:
			// Without a logged-in user, nothing is sent and no message is shown.
			UserBean userBean=TwoLearnApplication.getInstance().getUserBean();
			String theme=create_meet_title.getText().toString();
			String meettype=getMeetType(meet_type_tv.getText().toString());
			String meetcategory=getMeetCategory(meet_category_tv.getText().toString());
			
			//标题不能为空
			if(StringUtils.isEmpty(theme)){
				Toast.makeText(this, "会议标题不能为空", Toast.LENGTH_SHORT).show();
				return;
			}else if(listItems.size() != filenum){//上传未完成
				Toast.makeText(this, "材料上传中", Toast.LENGTH_SHORT).show();
				return;
			}else if(joinPersonIds == null){//参加人员不能为空
				Toast.makeText(this, "参会人员不能为空", Toast.LENGTH_SHORT).show();
				return;
			}else{
				if(userBean != null){
					JSONObject userinfo = new JSONObject();
					try {
						// The end is derived here, so start and duration can be picked in any
						// order: start 23:00 with selectHour 3 gives 02:00 on the next day.
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(sdfYear.parse(startTime));
						calendar.add(Calendar.HOUR_OF_DAY, selectHour);
						endTime=sdfYear.format(calendar.getTime());
						
						userinfo.put("token", TwoLearnConstant.TOKEN);
						userinfo.put("userid", userBean.getId());
						// The title is URL-encoded as UTF-8 (a space becomes "+", Chinese
						// characters become %XX bytes).
						userinfo.put("theme",URLEncoder.encode(theme, "utf-8"));//会议标题
						userinfo.put("meetingtype",meettype);
						userinfo.put("meetingcategory",meetcategory);
						userinfo.put("begintime",startTime);
						userinfo.put("endtime",endTime);
						userinfo.put("meetingpeople",joinPersonIds.toString());
						userinfo.put("meetingcl",fileIds==null?"":fileIds.toString());//材料
					}catch (JSONException e) {
						e.printStackTrace();
					}catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (ParseException e) {
						e.printStackTrace();
					}
					Log.e("---userinfo",userinfo.toString());
					
					showProgressToast("提交中...",R.color.main_tab_selected_color);
					// Volley runs both listeners on the main thread; the progress toast stays up
					// until success or fail() hides it.
					JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Method.POST, TwoLearnConstant.CREATE_MEET, userinfo, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							Log.e("---bbb", response.toString());
							try {
								// A missing "code" reads as -1 and is treated as a failure.
								int code=JsonUtil.getIntValue(response, "code", "-1");
								if(code==200){
									if(!response.isNull("returnValue")){
										String meetingid=response.getString("returnValue");
										if(meetingid!=null){
											cancelProgressToast();
											Intent intent=new Intent();
											intent.setClass(CreateMeetActivity.this, MeetOnlineActivity.class);
											intent.putExtra("meetingid", meetingid);
											startActivity(intent);
											// Posted so that screens listening for this command
											// reload their meeting list before this activity
											// finishes.
											eventBus.post(TwoLearnConstant.COMMANDS.UPDATE_MEET_LIST);
											finish();
										}
									}else{
										fail();
									}
								}else{
									fail();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								fail();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e("aaa", error.toString());
							fail();
						}
					});
					// Caching is turned off so that a POST response is never reused.
					jsonObjectRequest.setShouldCache(false);
	        		EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
				}
			}
			break;
		case R.id.meet_type_rl:
			
			MeetTypeAdapter meetTypeAdapter=new MeetTypeAdapter(this, true);
		    DialogPlus.newDialog(this).setAdapter(meetTypeAdapter).setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
			.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(DialogPlus dialog, Object item, View view, int postion) {
					Log.d(TAG, "-------------------------postion="+postion);
					// The dialog position indexes party_s directly, so the adapter's order has to
					// match the array.
					meet_type_tv.setText(party_s[postion]);
					dialog.dismiss();
				}
			}).setExpanded(false).create().show();
			
			break;
		case R.id.meet_category_rl:
			
			MeetCategoryAdapter meetCategoryAdapter=new MeetCategoryAdapter(this, true);
		    DialogPlus.newDialog(this).setAdapter(meetCategoryAdapter).setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
			.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(DialogPlus dialog, Object item, View view, int postion) {
					meet_category_tv.setText(category_s[postion]);
					dialog.dismiss();
				}
			}).setExpanded(false).create().show();
			
			break;
		case R.id.meet_starttime_rl:
			
			// The picker supplies only hour and minute; the date stays today's, and seconds are
			// dropped by both formats. Picking "14" and "05" shows "14:05".
			final CurrentTimePicker picker=new CurrentTimePicker(this);
			final Calendar calendar = Calendar.getInstance();
    		calendar.setTime(new Date());
    		picker.setOnTimePickListener(new CurrentTimePicker.OnTimePickListener() {
				
				@Override
				public void onTimePicked(String hour, String minute) {
					Log.e("onTimePicked=====", hour+":"+minute);
					calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
					calendar.set(Calendar.MINUTE, Integer.parseInt(minute));
					    				
					meet_starttime_tv.setText(sdf.format(calendar.getTime()));
					startTime=sdfYear.format(calendar.getTime());
				}
			});
    		picker.show();
			
    		break;
		case R.id.meet_endtime_rl:
			
			MeetDurationAdapter meetDurationAdapter=new MeetDurationAdapter(this, true);
		    DialogPlus.newDialog(this).setAdapter(meetDurationAdapter).setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
			.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(DialogPlus dialog, Object item, View view, int postion) {
					Log.d(TAG, "-------------------------postion="+postion);
					// For position 2, the label reads "3小时" and selectHour becomes 3.
					meet_endtime_tv.setText(duration_s[postion]+"小时");
					selectHour=duration_s[postion];
					dialog.dismiss();
				}
			}).setExpanded(false).create().show();
			
			break;
		case R.id.join_meet_rl:
			// Started without a result request; the selection returns through the List<SortModel>
			// event.
			Intent intent=new Intent(this,ContactsActivity.class);
			startActivity(intent);
			break;
		case R.id.upload_file_tv:
			// Request code 1 is the one handled in onRequestPermissionsResult.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
			// 当前权限没被许可，请求此权限
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 1);
			}else{
			// 权限已经允许
				goFileSelect();
			}
			break;
		case R.id.create_cancel:
			finish();
			break;
		default:
			break;
		}
	}
	
/**
 * The result comes back in onActivityResult under FILE_SELECT_CODE.
 */
private void goFileSelect(){
		
	    Intent intent=new Intent(this, LocaleFileMain.class);
	    startActivityForResult(intent, FILE_SELECT_CODE);
	}

@Override
public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	
	switch (requestCode)
	{
		case 1:
			// If the user refuses, only a log line is written and the picker is not opened.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				goFileSelect();
				Log.i(TAG, "user granted the permission!");
			} else
			{
				Log.i(TAG, "user denied the permission!");
			}
			break;
	}
}

	/**
	 * Posts to the UI thread, so it can be called from any thread.
	 */
	private void fail() {
		runOnUiThread(new Runnable() {
			public void run() {
				cancelProgressToast();
				Toast.makeText(CreateMeetActivity.this, "会议发起失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled pick, possibly with null data, ends here before data is read.
		if (resultCode == RESULT_CANCELED) return;
		switch (resultCode)
		{
			case RESULT_OK: {
				switch (requestCode)
				{
					case FILE_SELECT_CODE: {
						
						Uri uri = data.getData();
						Log.v(TAG, "选择文件uri:" + uri);
						String filePath = getFilePathFromContentUri(uri);
						if (filePath != null){
							File file = new File(filePath);
							if (file.exists()){
								Long fileSize = file.length();
								Log.i(TAG, "选择文件大小:"+ fileSize + "," + (fileSize > 20*1024*1024));
								// The limit is 20 × 1024 × 1024 = 20,971,520 bytes; a
								// 21,000,000-byte file is rejected. Both size checks apply only
								// when the path names an existing file.
								if (fileSize > 20*1024*1024){
									Toast.makeText(this, "上传文件不可以超过20M....", Toast.LENGTH_LONG).show();
									return;
								} else if (fileSize == 0){
									Toast.makeText(this, "上传文件大小不能为0....", Toast.LENGTH_LONG).show();
									return;
								}
								
							}
							try
							{
								// A path that names no file is URL-decoded; a file that exists is
								// listed and uploaded under the path as given.
								filePath = file.exists() ? filePath : URLDecoder.decode(filePath, "UTF-8");
								Map<String, Object> item = new HashMap<String, Object>();
								item.put("filename", filePath);
								listItems.add(item);
								fileAdapter.addData(listItems);
								
								// The retry budget is shared by all uploads in flight and resets
								// with each new pick.
								uploadRetries = 0;
								ThreadPoolManager.getInstance().addAsyncTask(new UploadFileRunnable(this, filePath, 0));
								create_meet.setText("文件上传中");
								// Disabled until the upload handler sees filenum match
								// listItems.size() again.
								create_meet.setEnabled(false);
							} catch (UnsupportedEncodingException e)
							{
								e.printStackTrace();
							}
							Log.v(TAG, "选择文件Path:" + filePath);
						}
						else{
							// Shown when the URI cannot be turned into a path.
							Toast.makeText(getApplicationContext(), "请用系统自带的图库应用选择！", Toast.LENGTH_LONG).show();
						}
					}
					break;
					default:
					break;
				}
			}
			default:
				break;
		}
	}
	
public String getFilePathFromContentUri(Uri selectedVideoUri){

	String filePath = null;
	if(selectedVideoUri.toString().startsWith("file://")){  
	    filePath = selectedVideoUri.toString().substring("file://".length());  
	}else{  
		try{
	      boolean isKitKat = Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT;  
	        if (isKitKat){  
	            filePath = versionIsGrater(this,selectedVideoUri);  
	        }else{  
	            String[] filePathColumn = {  MediaStore.Images.Media.DATA  };  
	            ContentResolver contentResolver = getContentResolver();  
	            Cursor cursor = contentResolver.query( selectedVideoUri, filePathColumn, null, null, null );  
	            Log.v(TAG, "getFilePathFromContentUri cursor count:" + cursor.getCount());
	            if (cursor.getCount() >= 1)
	            {
  
	              cursor.moveToFirst();  
	              int columnIndex = cursor.getColumnIndex( filePathColumn[ 0 ] );  
		          filePath = cursor.getString( columnIndex );
		          Log.v(TAG, "getFilePathFromContentUri filePath:" + filePath);
		          // The cursor is closed only on this branch, after the path has been read.
		          cursor.close();
				}
	        }
		}catch(Exception e ){
			e.printStackTrace();
			Log.v(TAG, "e.printStackTrace():" + e.toString());
		}
	}
	return filePath;
}
  
/**
 * Handles only document URIs, looking the image up in the external media table by _ID. A document
 * id such as "image:42" yields the key "42"; a non-document URI or a missing row returns null. The
 * finally block closes the cursor even if the query or read throws.
 */
@SuppressLint("NewApi") 
private String versionIsGrater(Context context, Uri uri)
{
    String filePath = null;  
    if (DocumentsContract.isDocumentUri(context, uri)) {  
        String wholeID = DocumentsContract.getDocumentId(uri);  
        String id = wholeID.split(":")[1];  
        String[] column = { MediaStore.Images.Media.DATA };        
        String sel = MediaStore.Images.Media._ID+"=?";  
        Cursor cursor = null;
        try
        {
	        cursor = context.getContentResolver().  
	                          query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,   
	                          column, sel, new String[]{ id }, null);  
	        if (cursor != null && cursor.moveToFirst()) {  
	            int columnIndex = cursor.getColumnIndexOrThrow(column[0]);  
	            filePath = cursor.getString(columnIndex);  
	        }  
        }finally
        {
        		if (cursor != null) {
        			cursor.close();
        		}
        }
    }  
    return filePath;
}
  
}
