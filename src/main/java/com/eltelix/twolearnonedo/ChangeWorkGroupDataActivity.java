/*
 * Lets the user edit the title and the 21 work-group counts of a stay-village record received
 * through the launching intent, then posts the edited values to the server. initData copies the
 * intent's bean into groupData, a list of maps that each hold a "content" label and a "number"
 * value, and initView binds that list to the list adapter and fills the title field. onItemClick
 * copies a clicked row's number text back into groupData, and onClick validates the title and
 * every row, builds the JSON request by fixed row position and sends it. On a successful reply the
 * screen posts true on the default EventBus and closes.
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
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.eltelix.twolearnonedo.adapter.CreatDocumentaryAdapter;
import com.eltelix.twolearnonedo.bean.StayVillageGroupDetailBean;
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
 * 模块名称：变更工作组数据页面
 */

public class ChangeWorkGroupDataActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, HttpHelper {

    private final static String TAG = ChangeWorkGroupDataActivity.class.getSimpleName();
    private ListView lvCreatDocumentaryGroup;
    private CreatDocumentaryAdapter creatDocumentaryAdapterGroup;
    /**
     * Row order is fixed: onClick maps index 0 to "pxgb" through index 20 to "zfnc_qt", so adding,
     * removing or reordering rows in initData must be mirrored there.
     */
    private ArrayList<HashMap<String, Object>> groupData;
    /**
     * Holds the number field of the most recently clicked row and is reassigned on every click.
     */
    private EditText etNumber;
    private RelativeLayout rlCreatDocumentary;
    private TextView createDocumentaryTv;
    private EditText createDocumentaryTitleEt;
    /**
     * Deserialized from the intent in initData, it supplies the starting counts and title, and its
     * id is sent as "jsid" on submit.
     */
    private StayVillageGroupDetailBean stayVillageDetailBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_work_group_data);
        // initData must run first because initView hands groupData to the adapter and reads the
        // title from the bean, both of which are still null before it.
        initData();
        initView();
    }

    private void initData() {
        // The caller must put the bean under this exact key, since the toString call on the next
        // line dereferences it straight away.
        stayVillageDetailBean = (StayVillageGroupDetailBean) getIntent().getSerializableExtra("stayVillageDetailBean");
        Log.d(TAG, "initData: ---------------------------------------stayVillageDetailBean=" + stayVillageDetailBean.toString());
        groupData = new ArrayList<>();
        // Each row pairs a label from string resources with the bean's current value for that
        // item, stored as "number" so the adapter and the later validation read the same key.
        HashMap<String, Object> groupItem = new HashMap<>();
        groupItem.put("content", getString(R.string.training_of_party_members_and_cadres));
        groupItem.put("number", stayVillageDetailBean.getPxgb());
        groupData.add(groupItem);
        HashMap<String, Object> groupItem1 = new HashMap<>();
        groupItem1.put("content", getString(R.string.research_seminar));
        groupItem1.put("number", stayVillageDetailBean.getZth());
        groupData.add(groupItem1);
        HashMap<String, Object> groupItem2 = new HashMap<>();
        groupItem2.put("content", getString(R.string.help_thinking_ideas));
        groupItem2.put("number", stayVillageDetailBean.getMdz());
        groupData.add(groupItem2);
        HashMap<String, Object> groupItem3 = new HashMap<>();
        groupItem3.put("content", getString(R.string.coordinate_solve_funds));
        groupItem3.put("number", stayVillageDetailBean.getXtzj());
        groupData.add(groupItem3);
        HashMap<String, Object> groupItem4 = new HashMap<>();
        groupItem4.put("content", getString(R.string.solve_difficult_problem));
        groupItem4.put("number", stayVillageDetailBean.getJjkn());
        groupData.add(groupItem4);
        HashMap<String, Object> groupItem5 = new HashMap<>();
        groupItem5.put("content", getString(R.string.coordinate_project));
        groupItem5.put("number", stayVillageDetailBean.getXtxm());
        groupData.add(groupItem5);
        HashMap<String, Object> groupItem6 = new HashMap<>();
        groupItem6.put("content", getString(R.string.does_practical_work_of_good));
        groupItem6.put("number", stayVillageDetailBean.getBhs());
        groupData.add(groupItem6);
        HashMap<String, Object> groupItem7 = new HashMap<>();
        groupItem7.put("content", getString(R.string.that_resolve_disputes));
        groupItem7.put("number", stayVillageDetailBean.getMdjj());
        groupData.add(groupItem7);
        HashMap<String, Object> groupItem8 = new HashMap<>();
        groupItem8.put("content", getString(R.string.visit_disadvantaged_group_poor));
        groupItem8.put("number", stayVillageDetailBean.getZfrs_pkh());
        groupData.add(groupItem8);
        HashMap<String, Object> groupItem9 = new HashMap<>();
        groupItem9.put("content", getString(R.string.visit_disadvantaged_group_low_income_residents));
        groupItem9.put("number", stayVillageDetailBean.getZfrs_dbh());
        groupData.add(groupItem9);
        HashMap<String, Object> groupItem10 = new HashMap<>();
        groupItem10.put("content", getString(R.string.visit_disadvantaged_group_left_behind_children));
        groupItem10.put("number", stayVillageDetailBean.getZfrs_lset());
        groupData.add(groupItem10);
        HashMap<String, Object> groupItem11 = new HashMap<>();
        groupItem11.put("content", getString(R.string.visit_disadvantaged_group_empty_nesters));
        groupItem11.put("number", stayVillageDetailBean.getZfrs_kclr());
        groupData.add(groupItem11);
        HashMap<String, Object> groupItem12 = new HashMap<>();
        groupItem12.put("content", getString(R.string.visit_disadvantaged_group_disabled_persons));
        groupItem12.put("number", stayVillageDetailBean.getZfrs_dcry());
        groupData.add(groupItem12);
        HashMap<String, Object> groupItem13 = new HashMap<>();
        groupItem13.put("content", getString(R.string.visit_disadvantaged_group_some_who));
        groupItem13.put("number", stayVillageDetailBean.getZfrs_jls());
        groupData.add(groupItem13);
        HashMap<String, Object> groupItem14 = new HashMap<>();
        groupItem14.put("content", getString(R.string.visit_key_crowd_petitioners));
        groupItem14.put("number", stayVillageDetailBean.getZfzd_sfh());
        groupData.add(groupItem14);
        HashMap<String, Object> groupItem15 = new HashMap<>();
        groupItem15.put("content", getString(R.string.visit_key_crowd_land_acquisition_for_relocated));
        groupItem15.put("number", stayVillageDetailBean.getZfzd_cqh());
        groupData.add(groupItem15);
        HashMap<String, Object> groupItem16 = new HashMap<>();
        groupItem16.put("content", getString(R.string.visit_key_crowd_person_released));
        groupItem16.put("number", stayVillageDetailBean.getZfzd_xmsf());
        groupData.add(groupItem16);
        HashMap<String, Object> groupItem17 = new HashMap<>();
        groupItem17.put("content", getString(R.string.visit_key_crowd_other));
        groupItem17.put("number", stayVillageDetailBean.getZfzd_qt());
        groupData.add(groupItem17);
        HashMap<String, Object> groupItem18 = new HashMap<>();
        groupItem18.put("content", getString(R.string.visit_rural_people_planting_large));
        groupItem18.put("number", stayVillageDetailBean.getZfnc_yzdh());
        groupData.add(groupItem18);
        HashMap<String, Object> groupItem19 = new HashMap<>();
        groupItem19.put("content", getString(R.string.visit_rural_people_with_rich_people));
        groupItem19.put("number", stayVillageDetailBean.getZfnc_cydf());
        groupData.add(groupItem19);
        HashMap<String, Object> groupItem20 = new HashMap<>();
        groupItem20.put("content", getString(R.string.visit_rural_people_other));
        groupItem20.put("number", stayVillageDetailBean.getZfnc_qt());
        groupData.add(groupItem20);
    }

    @Override
    public void initView() {
        super.initView();
        setTitleBar(R.string.change_work_group_data, true, -1);
        lvCreatDocumentaryGroup = (ListView) findViewById(R.id.create_documentary_group_list);
        // The divider colour comes from a colour resource and the divider height is given in
        // pixels.
        lvCreatDocumentaryGroup.setDivider(new ColorDrawable(getResources().getColor(R.color.creat_documentary_gray)));
        lvCreatDocumentaryGroup.setDividerHeight(2);
        // The list reports row clicks to onItemClick, and the submit layout below reports to
        // onClick.
        lvCreatDocumentaryGroup.setOnItemClickListener(this);
        creatDocumentaryAdapterGroup = new CreatDocumentaryAdapter(this, groupData);
        lvCreatDocumentaryGroup.setAdapter(creatDocumentaryAdapterGroup);
        rlCreatDocumentary = (RelativeLayout) findViewById(R.id.create_documentary_rl);
        // This layout acts as the submit button, and its click is handled in onClick.
        rlCreatDocumentary.setOnClickListener(this);
        createDocumentaryTitleEt = (EditText) findViewById(R.id.create_documentary_title_et);
        // The title field is prefilled from the record so that an unchanged title still passes the
        // empty check on submit.
        createDocumentaryTitleEt.setText(stayVillageDetailBean.getTitle());
        createDocumentaryTv = (TextView) findViewById(R.id.create_documentary_tv);
        createDocumentaryTv.setText(getString(R.string.change_work_group_data));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Switching on the parent id limits handling to the work-group list, so clicks from any
        // other list fall through to default.
        switch (parent.getId()) {
            case R.id.create_documentary_group_list:
                // The number field is looked up inside the clicked row view, not in the activity
                // layout.
                etNumber = (EditText) view.findViewById(R.id.create_documentary_cet_number);
                etNumber.setFocusable(true);
                etNumber.setFocusableInTouchMode(true);
                creatDocumentaryAdapterGroup.notifyDataSetChanged();
                // Writes the text the row shows at the moment of the click into groupData at the
                // same position, so a row's stored value reflects its text only as of its last
                // click.
                groupData.get(position).put("number", etNumber.getText().toString());
                break;
            default:
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.create_documentary_rl:
                // Trimming turns a title of only spaces into an empty string before the emptiness
                // check.
                String title = createDocumentaryTitleEt.getText().toString().trim();
                if (StringUtils.isEmpty(title)) {
                    ToastUtil.showToast(this, getString(R.string.title_null));
                    return;
                }
                // Every row must have a value before anything is built: the first null or "" row
                // stops the submit with a toast.
                for (int i = 0; i < groupData.size(); i++) {
                    if (groupData.get(i).get("number") == null || groupData.get(i).get("number").equals("")) {
                        // The toast numbers rows from 1, so an empty value at index 3 is reported
                        // as row 4.
                        ToastUtil.showToast(this, "工作组数据第" + (i + 1) + "行不能为空");
                        return;
                    }
                }
                // paramObject is the request body, and team is nested inside it under "team" with
                // one key per row.
                JSONObject paramObject = new JSONObject();
                JSONObject team = new JSONObject();
                try {
                    // Keys follow the order of initData and match the bean's getter names, so
                    // groupData index 0 holds the value that came from getPxgb.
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

                    // The user id comes from the application-wide user bean, and the record id
                    // comes from the bean received in the intent.
                    paramObject.put("userid", TwoLearnApplication.getInstance().getUserBean().getId());
                    paramObject.put("jsid", stayVillageDetailBean.getId());
                    paramObject.put("zctitle", title);
                    paramObject.put("team", team);

                } catch (JSONException e) {
                    // If a put fails, the trace is printed and execution continues, so the request
                    // below is still sent with whatever fields were added before the failure.
                    e.printStackTrace();

                }
                Log.d(TAG, "onClick: --------------------------------paramObject=" + paramObject.toString());
                // This activity is passed as the HttpHelper, so its reqSuccessListener and
                // reqErrorListener supply the callbacks for the reply.
                sendPostRequest(TwoLearnConstant.ZCGZ_EDITTEAM, this, paramObject);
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
                Log.d(TAG, "--------------------------response=" + response.toString());
                // BaseResponse wraps the raw JSON, and its isSuccess result decides whether the
                // edit is treated as saved.
                BaseResponse baseResponse = new BaseResponse(response);
                // Only a successful reply shows the toast, notifies subscribers and closes the
                // screen, while any other reply leaves the user on the form with no message.
                if (baseResponse.isSuccess()) {
                    ToastUtil.showToast(ChangeWorkGroupDataActivity.this, R.string.submit_success);
                    // Posts an autoboxed Boolean true, which reaches subscribers registered for
                    // Boolean events before this activity finishes.
                    EventBus.getDefault().post(true);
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
                // The progress indicator is dismissed on network or request errors, and the screen
                // stays open so the user can submit again.
                cancelProgressToast();
                // The null check guards the stack-trace print, so a callback without an error
                // object does nothing further.
                if (error != null) {
                    error.printStackTrace();
                }

            }
        };
    }
}
