/*
 * Shows a fixed list of 21 work-group categories, each holding a count, and submits them with a
 * title as one JSON request. initData must run before initView, because the
 * CreatDocumentaryAdapter is built from groupData. Tapping a row copies that row's count text into
 * its map entry. Tapping the finish layout validates the title and every count, nests the counts
 * under "team" and posts the request to ZCGZ_SAVETEAM. The HttpHelper listener methods handle the
 * reply, and a successful save posts true on the EventBus and closes the screen.
 */
package com.eltelix.twolearnonedo;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.eltelix.twolearnonedo.adapter.CreatDocumentaryAdapter;
import com.eltelix.twolearnonedo.bean.UserBean;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.http.HttpHelper;
import com.eltelix.twolearnonedo.response.BaseResponse;
import com.eltelix.twolearnonedo.util.StringUtils;
import com.eltelix.twolearnonedo.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建工作组数据
 */

public class CreateWorkGroupDataActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener,HttpHelper {

    /**
     * Tag for the debug logs of the outgoing parameters and the server response.
     */
    private static final String TAG = CreateWorkGroupDataActivity.class.getSimpleName();

    private ListView lvCreatDocumentaryGroup;

    private CreatDocumentaryAdapter creatDocumentaryAdapterGroup;
    /**
     * One map per list row: "content" is the label text and "number" is the count as a string. A
     * row's index decides which "team" key its count is sent under in onClick, so rows must not be
     * reordered.
     */
    private ArrayList<HashMap<String, Object>> groupData;

    /**
     * Count field of the most recently tapped row; it is reassigned on every tap.
     */
    private EditText etNumber;

    private RelativeLayout rlCreatDocumentary;
    private EditText createDocumentaryTitleEt;

    /**
     * User captured once in initData; onClick reads its zcregion value from here.
     */
    private UserBean userBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_work_group_data);
        // Runs first so that groupData exists when initView hands it to the adapter; otherwise the
        // adapter would be built with a null list.
        initData();
        initView();
    }

    /**
     * Every row starts at "0", so the empty-row check in onClick only fails for a field the user
     * has cleared.
     */
    private void initData(){
        userBean = TwoLearnApplication.getInstance().getUserBean();
        groupData = new ArrayList<>();
        // Index 0 here is sent as "pxgb"; the following rows map one-to-one onto the keys listed
        // in onClick.
        HashMap<String, Object> Map = new HashMap<>();
        Map.put("content",getString(R.string.training_of_party_members_and_cadres));
        Map.put("number","0");
        groupData.add(Map);
        HashMap<String, Object> Map1 = new HashMap<>();
        Map1.put("content",getString(R.string.research_seminar));
        Map1.put("number","0");
        groupData.add(Map1);
        HashMap<String, Object> Map2 = new HashMap<>();
        Map2.put("content",getString(R.string.help_thinking_ideas));
        Map2.put("number","0");
        groupData.add(Map2);
        HashMap<String, Object> Map3 = new HashMap<>();
        Map3.put("content",getString(R.string.coordinate_solve_funds));
        Map3.put("number","0");
        groupData.add(Map3);
        HashMap<String, Object> Map4 = new HashMap<>();
        Map4.put("content",getString(R.string.solve_difficult_problem));
        Map4.put("number","0");
        groupData.add(Map4);
        HashMap<String, Object> Map5 = new HashMap<>();
        Map5.put("content",getString(R.string.coordinate_project));
        Map5.put("number","0");
        groupData.add(Map5);
        HashMap<String, Object> Map6 = new HashMap<>();
        Map6.put("content",getString(R.string.does_practical_work_of_good));
        Map6.put("number","0");
        groupData.add(Map6);
        HashMap<String, Object> Map7 = new HashMap<>();
        Map7.put("content",getString(R.string.that_resolve_disputes));
        Map7.put("number","0");
        groupData.add(Map7);

        // Indexes 8 to 13 become the zfrs_* keys.
        HashMap<String, Object> Map8 = new HashMap<>();
        Map8.put("content",getString(R.string.visit_disadvantaged_group_poor));
        Map8.put("number","0");
        groupData.add(Map8);

        HashMap<String, Object> Map9 = new HashMap<>();
        Map9.put("content",getString(R.string.visit_disadvantaged_group_low_income_residents));
        Map9.put("number","0");
        groupData.add(Map9);

        HashMap<String, Object> Map10 = new HashMap<>();
        Map10.put("content",getString(R.string.visit_disadvantaged_group_left_behind_children));
        Map10.put("number","0");
        groupData.add(Map10);

        HashMap<String, Object> Map11 = new HashMap<>();
        Map11.put("content",getString(R.string.visit_disadvantaged_group_empty_nesters));
        Map11.put("number","0");
        groupData.add(Map11);

        HashMap<String, Object> Map12 = new HashMap<>();
        Map12.put("content",getString(R.string.visit_disadvantaged_group_disabled_persons));
        Map12.put("number","0");
        groupData.add(Map12);

        HashMap<String, Object> Map13 = new HashMap<>();
        Map13.put("content",getString(R.string.visit_disadvantaged_group_some_who));
        Map13.put("number","0");
        groupData.add(Map13);

        // Indexes 14 to 17 become the zfzd_* keys.
        HashMap<String, Object> Map14 = new HashMap<>();
        Map14.put("content",getString(R.string.visit_key_crowd_petitioners));
        Map14.put("number","0");
        groupData.add(Map14);

        HashMap<String, Object> Map15 = new HashMap<>();
        Map15.put("content",getString(R.string.visit_key_crowd_land_acquisition_for_relocated));
        Map15.put("number","0");
        groupData.add(Map15);

        HashMap<String, Object> Map16 = new HashMap<>();
        Map16.put("content",getString(R.string.visit_key_crowd_person_released));
        Map16.put("number","0");
        groupData.add(Map16);

        HashMap<String, Object> Map17 = new HashMap<>();
        Map17.put("content",getString(R.string.visit_key_crowd_other));
        Map17.put("number","0");
        groupData.add(Map17);

        // Indexes 18 to 20, the last rows, become the zfnc_* keys.
        HashMap<String, Object> Map18 = new HashMap<>();
        Map18.put("content",getString(R.string.visit_rural_people_planting_large));
        Map18.put("number","0");
        groupData.add(Map18);

        HashMap<String, Object> Map19 = new HashMap<>();
        Map19.put("content",getString(R.string.visit_rural_people_with_rich_people));
        Map19.put("number","0");
        groupData.add(Map19);

        HashMap<String, Object> Map20 = new HashMap<>();
        Map20.put("content",getString(R.string.visit_rural_people_other));
        Map20.put("number","0");
        groupData.add(Map20);
    }

    @Override
    public void initView() {
        super.initView();
        setTitleBar(R.string.work_group_data,true,-1);

        //创建工作组listview
        lvCreatDocumentaryGroup = (ListView) findViewById(R.id.create_documentary_group_list);
        lvCreatDocumentaryGroup.setDivider(new ColorDrawable(getResources().getColor(R.color.creat_documentary_gray)));
        lvCreatDocumentaryGroup.setDividerHeight(2);
        // Row taps arrive in onItemClick, which acts only when the parent is this list's id.
        lvCreatDocumentaryGroup.setOnItemClickListener(this);
        creatDocumentaryAdapterGroup = new CreatDocumentaryAdapter(this,groupData);
        lvCreatDocumentaryGroup.setAdapter(creatDocumentaryAdapterGroup);
        //完成图片
        rlCreatDocumentary = (RelativeLayout) findViewById(R.id.create_documentary_rl);
        // The finish layout is the submit trigger handled in onClick.
        rlCreatDocumentary.setOnClickListener(this);
        //档案标题
        createDocumentaryTitleEt = (EditText) findViewById(R.id.create_documentary_title_et);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.create_documentary_group_list:
                // Looks up the count field inside the tapped row's own view and makes it editable
                // by touch.
                etNumber = (EditText) view.findViewById(R.id.create_documentary_cet_number);
                etNumber.setFocusable(true);
                etNumber.setFocusableInTouchMode(true);
                creatDocumentaryAdapterGroup.notifyDataSetChanged();
                // Stores the field's text as it stands at tap time. For example, if row 3 shows
                // "5", groupData.get(3) gets "5", which is later sent as "xtzj".
                groupData.get(position).put("number",etNumber.getText().toString());
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.create_documentary_rl:
                // Trimming makes a title of only spaces count as empty, so it shows the title_null
                // toast.
                String title = createDocumentaryTitleEt.getText().toString().trim();
                if(StringUtils.isEmpty(title)){
                    ToastUtil.showToast(this,getString(R.string.title_null));
                }else {
                    // Stops at the first row whose count is null or "" and reports it 1-based. An
                    // empty index 4 gives "第5行", and nothing is sent.
                    for (int i = 0; i < groupData.size(); i++) {
                        if (groupData.get(i).get("number") == null || groupData.get(i).get("number").equals("")) {
                            ToastUtil.showToast(this, "工作组数据第" + (i + 1) + "行不能为空");
                            return;
                        }
                    }

                    // The counts go in a nested "team" object, read by fixed index 0 to 20, which
                    // matches the 21 rows built in initData.
                    JSONObject paramObject = new JSONObject();
                    JSONObject team = new JSONObject();
                    try {
                        team.put("pxgb", groupData.get(0).get("number"));
                        team.put("zth", groupData.get(1).get("number"));
                        team.put("mdz", groupData.get(2).get("number"));
                        team.put("xtzj", groupData.get(3).get("number"));
                        team.put("jjkn", groupData.get(4).get("number"));
                        team.put("xtxm", groupData.get(5).get("number"));
                        team.put("bhs", groupData.get(6).get("number"));
                        team.put("mdjj", groupData.get(7).get("number"));
                        team.put("zfrs_pkh", groupData.get(8).get("number"));
                        team.put("zfrs_dbh", groupData.get(9).get("number"));
                        team.put("zfrs_lset", groupData.get(10).get("number"));
                        team.put("zfrs_kclr", groupData.get(11).get("number"));
                        team.put("zfrs_dcry", groupData.get(12).get("number"));
                        team.put("zfrs_jls", groupData.get(13).get("number"));
                        team.put("zfzd_sfh", groupData.get(14).get("number"));
                        team.put("zfzd_cqh", groupData.get(15).get("number"));
                        team.put("zfzd_xmsf", groupData.get(16).get("number"));
                        team.put("zfzd_qt", groupData.get(17).get("number"));
                        team.put("zfnc_yzdh", groupData.get(18).get("number"));
                        team.put("zfnc_cydf", groupData.get(19).get("number"));
                        team.put("zfnc_qt", groupData.get(20).get("number"));
                        // The userid is read from the application's current user at submit time,
                        // while zcregion comes from the userBean cached in initData.
                        paramObject.put("userid",TwoLearnApplication.getInstance().getUserBean().getId());
                        paramObject.put("zctitle",title);
                        // Passes through the launching intent's "timetype" extra. If that extra is
                        // absent the value is null, and org.json's put removes the key instead of
                        // storing it.
                        paramObject.put("timetype",getIntent().getStringExtra("timetype"));
                        paramObject.put("zcregion",userBean.getZcarea());
                        paramObject.put("team",team);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.d(TAG, "onClick: --------------------------------paramObject="+paramObject.toString());
                    // Passes this activity as the HttpHelper, so the listener methods below
                    // receive the reply.
                    sendPostRequest(TwoLearnConstant.ZCGZ_SAVETEAM,this,paramObject);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public Response.Listener<JSONObject> reqSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "--------------------------response="+response.toString());
                BaseResponse baseResponse = new BaseResponse(response);
                if(baseResponse.isSuccess()){
                    EventBus.getDefault().post(true);
                    ToastUtil.showToast(CreateWorkGroupDataActivity.this,R.string.submit_success);
                    finish();
                }
            }
        };
    }

    @Override
    public Response.ErrorListener reqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelProgressToast();
                if(error!=null){
                    error.printStackTrace();
                }
            }
        };
    }
}
