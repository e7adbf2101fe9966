/*
 * Builds a home screen with an image banner at the top, loaded from the server and turning by
 * itself, above a grid of tiles that open screens, web pages or another app. onCreateView inflates
 * the layout and passes it to initView. initView reads the current user once, makes this fragment
 * the click listener of every tile and then calls getData. getData posts to the banner endpoint,
 * and its success callback fills the banner and makes each banner page open a news screen. onClick
 * gives web tiles a URL that ends in the user id when a user exists, and shows guests a login
 * prompt for the tiles that need an account.
 */
package com.eltelix.twolearnonedo.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.eltelix.twolearnonedo.BannerNewsActivity;
import com.eltelix.twolearnonedo.DailyWorkOnsiteActivity;
import com.eltelix.twolearnonedo.HuimingtongActivity;
import com.eltelix.twolearnonedo.LoginActivity;
import com.eltelix.twolearnonedo.MainWebActivity;
import com.eltelix.twolearnonedo.MeetAndClassActivity;
import com.eltelix.twolearnonedo.R;
import com.eltelix.twolearnonedo.StayVillageWorkActivity;
import com.eltelix.twolearnonedo.StudyQuestionsActivity;
import com.eltelix.twolearnonedo.TopicCommunityActivity;
import com.eltelix.twolearnonedo.TwoLearnApplication;
import com.eltelix.twolearnonedo.adapter.LocalImageHolderView;
import com.eltelix.twolearnonedo.bean.UserBean;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.manager.EduVolleyManager;
import com.eltelix.twolearnonedo.util.DialogHelper;
import com.eltelix.twolearnonedo.util.JsonUtil;
import com.eltelix.twolearnonedo.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**红云主页
 */
public class HongyunFragment extends BaseFragment implements View.OnClickListener{
    private static final String TAG = HongyunFragment.class.getSimpleName();

    /**
     * Tile containers are kept as fields. Tiles 17 to 19 are looked up only to attach the listener
     * in initView and are not stored.
     */
    private LinearLayout ll_item12;
    private LinearLayout ll_item4;
    private LinearLayout ll_item5;
    private LinearLayout ll_item6;
    private LinearLayout ll_item9;
    private LinearLayout ll_item13;
    private LinearLayout ll_item14;
    private LinearLayout ll_item15;
    private LinearLayout ll_item16;

    private LinearLayout space_page;
    private ConvenientBanner convenientBanner;//顶部广告栏

    /**
     * Holds the user as read in initView. A null value means a guest, which decides whether
     * onClick shows the login prompt and whether web URLs get the user id appended.
     */
    private UserBean userBean;
    /**
     * Created with the host activity in initView. Within this fragment it is used only for the
     * login prompt in onClick.
     */
    private DialogHelper dialogHelper;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with attachToRoot set to false, because the fragment framework
        // adds the returned view to the container itself.
        View view = inflater.inflate(R.layout.fragment_hongyun, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // The user is read here, before any listener is attached, so onClick always sees a value
        // that was set when the view was built.
        userBean = TwoLearnApplication.getInstance().getUserBean();
        dialogHelper = new DialogHelper(getActivity());
        ll_item12 = (LinearLayout) view.findViewById(R.id.ll_item12);
        ll_item4 = (LinearLayout) view.findViewById(R.id.ll_item4);
        ll_item9 = (LinearLayout) view.findViewById(R.id.ll_item9);
        ll_item5 = (LinearLayout) view.findViewById(R.id.ll_item5);
        ll_item13 = (LinearLayout) view.findViewById(R.id.ll_item13);
        ll_item6 = (LinearLayout) view.findViewById(R.id.ll_item6);
        ll_item14 = (LinearLayout) view.findViewById(R.id.ll_item14);
        ll_item15 = (LinearLayout) view.findViewById(R.id.ll_item15);
        ll_item16 = (LinearLayout) view.findViewById(R.id.ll_item16);

        space_page = (LinearLayout)view.findViewById(R.id.space_page);

        // Every tile shares the single onClick method below, which tells the tiles apart by their
        // view id.
        ll_item12.setOnClickListener(this);
        ll_item4.setOnClickListener(this);
        ll_item9.setOnClickListener(this);
        ll_item5.setOnClickListener(this);
        ll_item13.setOnClickListener(this);
        ll_item6.setOnClickListener(this);
        ll_item14.setOnClickListener(this);
        ll_item15.setOnClickListener(this);
        ll_item16.setOnClickListener(this);
        view.findViewById(R.id.ll_item17).setOnClickListener(this);
        view.findViewById(R.id.ll_item18).setOnClickListener(this);
        view.findViewById(R.id.ll_item19).setOnClickListener(this);

        //顶部广告栏
        convenientBanner = (ConvenientBanner) view.findViewById(R.id.convenientBanner);

        //网络请求广告栏数据
        getData();
    }

    /**
     * Posts a JSON body with the shared token and type 1 to the banner URL. The banner stays empty
     * until a successful reply arrives. On a network or server error only a log line is written,
     * so the banner area simply remains blank.
     */
    private void getData() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The declared JSONException is only thrown for a null key or a non-finite number, and
            // neither occurs with these literal keys and values.
            jsonObject.put("token", TwoLearnConstant.TOKEN);
            jsonObject.put("type",1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("---jsonObject", jsonObject.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST
                , TwoLearnConstant.MAIN_BANNER_URL
                , jsonObject
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("---bbb", response.toString());
                try {
                    // The banner is built only when the code is 200 and returnValue is present.
                    // Any other reply leaves the banner unset and shows no message.
                    if(JsonUtil.getIntValue(response,"code","-1") == 200){
                        if(!response.isNull("returnValue")){
                            JSONArray jsonArray = response.getJSONArray("returnValue");
                            // The list is final because the click listener below captures it. The
                            // banner's page position is an index into this same list, since this
                            // list is also the one handed to setPages.
                            final List<Map<String, Object>> localImages = new ArrayList<Map<String, Object>>();
                            // Each item must carry ORDER, PIC and PICLINK. If any key is missing,
                            // getInt or getString throws, the loop stops and setPages is never
                            // reached, so one bad item leaves the whole banner empty.
                            for(int i=0;i<jsonArray.length();i++){

                                int order = jsonArray.getJSONObject(i).getInt("ORDER");
                                String pic = jsonArray.getJSONObject(i).getString("PIC");
                                String piclink = jsonArray.getJSONObject(i).getString("PICLINK");

                                // The keys are stored in lowercase. The click listener reads the
                                // link back under the name "piclink", so renaming that key here
                                // means changing it there too.
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("order", order);
                                map.put("pic", pic);
                                map.put("piclink", piclink);
                                localImages.add(map);
                            }
                            // The holder creator makes a new LocalImageHolderView for each page.
                            // The two drawables passed to setPageIndicator are the normal and
                            // selected dots, placed at the right edge.
                            convenientBanner.setPages(
                                    new CBViewHolderCreator<LocalImageHolderView>() {
                                        @Override
                                        public LocalImageHolderView createHolder() {
                                            return new LocalImageHolderView();
                                        }
                                    }, localImages)
                                    //设置两个点图片作为翻页指示器
                                    .setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused})
                                    .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
                            //开始自动翻页
                            convenientBanner.startTurning(5000);
                            //点击监听
                            convenientBanner.setOnItemClickListener(new OnItemClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    // Here position indexes localImages. An empty PICLINK makes a
                                    // tap do nothing, while any other link is passed to
                                    // BannerNewsActivity under the "piclink" extra.
                                    String link = ""+localImages.get(position).get("piclink");
                                    if(!StringUtils.isEmpty(link)){
                                        Intent intent = new Intent(getActivity(),BannerNewsActivity.class);
                                        intent.putExtra("piclink",link);
                                        startActivity(intent);
                                    }

                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("aaa", error.toString());
            }
        }
        );
        // Caching is turned off, so each call to getData fetches a fresh banner list instead of
        // returning a stored reply.
        jsonObjectRequest.setShouldCache(false);
        // The request is handed to the shared queue held by EduVolleyManager, and both callbacks
        // run once the reply or error arrives.
        EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public void onClick(View v) {
        // The intent is final because the login listener below reuses this same object to open
        // LoginActivity.
        final Intent intent = new Intent();
        // Tiles 13, 12, 5, 16 and 14 open for everyone. All other tiles, tile 6 included, need a
        // non-null userBean. For example, a guest tapping ll_item4 gets the login prompt instead
        // of StudyQuestionsActivity.
        if(v.getId() == R.id.ll_item13 ||v.getId() == R.id.ll_item12 || v.getId() == R.id.ll_item5
                || v.getId() == R.id.ll_item16 || v.getId() == R.id.ll_item14 || userBean != null){
            switch (v.getId()){
                case R.id.ll_item13:
                    intent.setClass(getActivity(),MainWebActivity.class);
                    // A guest gets the bare base URL, while a user gets the base with their id
                    // appended directly. The same pattern repeats for tiles 12, 5, 14 and 16, each
                    // with its own base constant and title.
                    if(userBean == null){
                        intent.putExtra("url", TwoLearnConstant.WEB_NOTICE);
                    }else{
                        intent.putExtra("url", TwoLearnConstant.WEB_NOTICE + userBean.getId());
                    }
                    intent.putExtra("title","通知公告");
                    startActivity(intent);

                    break;
                case R.id.ll_item12:
                    intent.setClass(getActivity(),MainWebActivity.class);
                    if(userBean == null){
                        intent.putExtra("url",TwoLearnConstant.WEB_DJZX);
                    }else{
                        intent.putExtra("url",TwoLearnConstant.WEB_DJZX + userBean.getId());
                    }

                    intent.putExtra("title","组工要闻");
                    startActivity(intent);

                    break;
                case R.id.ll_item4:
                    intent.setClass(getActivity(),StudyQuestionsActivity.class);
                    startActivity(intent);
                    break;
                case R.id.ll_item5:
                    intent.setClass(getActivity(),MainWebActivity.class);
                    if(userBean == null){
                        intent.putExtra("url",TwoLearnConstant.WEB_ZXGZ);
                    }else{
                        intent.putExtra("url", TwoLearnConstant.WEB_ZXGZ + userBean.getId());
                    }
                    intent.putExtra("title","关注三亚");
                    startActivity(intent);
                    break;
                case R.id.ll_item9:
                    intent.setClass(getActivity(), MeetAndClassActivity.class);
                    startActivity(intent);
                    break;
                case R.id.ll_item6:
                    // getLaunchIntentForPackage returns null when that package is not installed.
                    // In that case an ACTION_VIEW intent opens the download address in whatever
                    // app handles it.
                    Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage("com.chinahrt.qx");
                    if(launchIntent != null) {
                        startActivity(launchIntent);
                    }else{
                        Uri uri = Uri.parse("http://download.chinahrt.com/app/rx_v3_3_2_20160705092701_CHINAHRT.apk" );
                        Intent downloadIntent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(downloadIntent);
                    }
                    break;
                case R.id.ll_item14:
                    intent.setClass(getActivity(),MainWebActivity.class);
                    intent.setClass(getActivity(),MainWebActivity.class);
                    if(userBean == null){
                        intent.putExtra("url", TwoLearnConstant.WEB_DYJY);
                    }else{
                        intent.putExtra("url",TwoLearnConstant.WEB_DYJY + userBean.getId());
                    }

                    intent.putExtra("title","党员课堂");
                    startActivity(intent);

                    break;
                case R.id.ll_item16:
                    intent.setClass(getActivity(),MainWebActivity.class);
                    if(userBean == null){
                        intent.putExtra("url",TwoLearnConstant.WEB_ZCFG);
                    }else{
                        intent.putExtra("url", TwoLearnConstant.WEB_ZCFG + userBean.getId());
                    }

                    intent.putExtra("title","政策法规");
                    startActivity(intent);


                    break;
                case R.id.ll_item15:
                    intent.setClass(getActivity(), TopicCommunityActivity.class);
                    startActivity(intent);
                    break;
                case R.id.ll_item17:
                    intent.setClass(getActivity(), DailyWorkOnsiteActivity.class);
                    startActivity(intent);
                    break;
                case R.id.ll_item18:
                    intent.setClass(getActivity(), StayVillageWorkActivity.class);
                    startActivity(intent);
                    break;
                case R.id.ll_item19:
                    intent.setClass(getActivity(), HuimingtongActivity.class);
                    startActivity(intent);
                    break;
            }
        }else {
            //提示登陆
            dialogHelper.showRemoveConfirm("登陆后才能使用该功能", "知道了", "去登陆",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is dismissed first. The intent built at the start of
                            // onClick is then pointed at LoginActivity, and the host activity is
                            // finished, so leaving the login screen does not return to it.
                            dialogHelper.dismissProgressDialog();
                            // 跳转到登录界面
                            intent.setClass(getActivity(), LoginActivity.class);
                            getActivity().startActivity(intent);
                            getActivity().finish();

                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The other button only closes the dialog and leaves the user on this
                            // screen.
                            dialogHelper.dismissProgressDialog();
                        }
                    });
        }


    }
}
