/*
 * Shows a list of study questions, each with its study text, a title marked single or multiple
 * choice, and lettered radio buttons or check boxes built at bind time from the question's
 * "ansList" options. As rows are bound, onBindViewHolder adds to answerList one entry per question
 * id, and the button listeners write the picked option ids into it. Calling isSubmit runs
 * showResult, which compares answerList with each option's "isRight" flag, counts the correct
 * questions and shows the outcome through DialogHelper. Once an option has "isChoose" set or the
 * adapter is in submitted mode, rows show the correct letters and their buttons stop taking
 * clicks.
 */
package com.eltelix.twolearnonedo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.eltelix.twolearnonedo.R;
import com.eltelix.twolearnonedo.StudyQuestionsActivity;
import com.eltelix.twolearnonedo.TwoLearnApplication;
import com.eltelix.twolearnonedo.bean.UserBean;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.util.DialogHelper;
import com.eltelix.twolearnonedo.util.ScreenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudyQuestionsAdapter extends UltimateViewAdapter implements View.OnClickListener {
    private Context context;
    private List<Map<String, Object>> listItems;

    /**
     * Stays null until setOnItemClickListener is called; until then onClick does nothing.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    private DialogHelper dialogHelper;
    /**
     * Holds one single-key map per question, keyed by the question id as a string. The value is a
     * String for single choice ("-1" until a pick is made) or a list of picked option ids for
     * multiple choice. showResult reads entry i with question i's id, so a question is only
     * counted when its entry sits at the same index as the question.
     */
    private List<Map<String,Object>> answerList;
    /**
     * When true, every bound row shows its buttons checked and the right-answer line visible.
     */
    private boolean isSubmit=false;
    /**
     * Count of correctly answered questions; showResult adds to it and then compares it with the
     * list size.
     */
    private int rightNum=0;
    /**
     * Shared by all rows: once any row sets it false, nothing in this class sets it true again, so
     * every button built afterwards is made unclickable.
     */
    private boolean isCanChoose=true;
    /**
     * Read once when the adapter is created; showResult joins its photo value to a download
     * address for the result dialog.
     */
    private UserBean userBean=TwoLearnApplication.getInstance().getUserBean();

    /**
     * Each inflated item view has this adapter as its click listener, and the tag passed on is the
     * question map set at the end of onBindViewHolder.
     */
    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(v, v.getTag());
        }
    }

    /**
     * The context must be a StudyQuestionsActivity, because the DialogHelper is built from it by a
     * cast.
     */
    public StudyQuestionsAdapter(Context context, List<Map<String, Object>> listItems) {
        this.context = context;
        this.listItems = listItems;
        dialogHelper=new DialogHelper((StudyQuestionsActivity) context);
        answerList=new ArrayList<>();
    }
    /**
     * Works like the two-argument form, but can start in submitted mode, so rows show the correct
     * answers as soon as they are bound.
     */
    public StudyQuestionsAdapter(Context context, List<Map<String, Object>> listItems,boolean isSubmit) {
        this.context = context;
        this.listItems = listItems;
        this.isSubmit=isSubmit;
        dialogHelper=new DialogHelper((StudyQuestionsActivity) context);
        answerList=new ArrayList<>();
    }

    /**
     * Only the question list is replaced; answerList keeps its entries, which are keyed by
     * question id.
     */
    public void setData(List<Map<String, Object>> listItems) {
        this.listItems = listItems;
        notifyDataSetChanged();
    }
    /**
     * Stores the flag and scores straight away, whatever the flag's value. No change is notified
     * here, so rows already on screen show the right-answer line only once they are bound again.
     */
    public void isSubmit(boolean isSubmit){
        this.isSubmit=isSubmit;
        showResult();
    }

    /**
     * Returns the adapter's own list, so picks made later through the buttons show up in what the
     * caller holds.
     */
    public List<Map<String,Object>> getAnswerList(){
        return  answerList;
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, Object data);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public class StudyQuestionsViewHolder extends UltimateRecyclerviewViewHolder {
        public TextView question_study_content;
        public TextView question_title;
        public RadioGroup answer_radiogroup;
        public LinearLayout answer_checkbox_ll;
        public TextView right_answer;

        /**
         * Header and footer holders pass false and leave every view field null, so only holders
         * from onCreateViewHolder can be bound as question rows.
         */
        public StudyQuestionsViewHolder(View itemView, boolean isItem) {
            super(itemView);
            if (isItem) {
                question_study_content=(TextView) itemView.findViewById(R.id.question_study_content);
                question_title=(TextView) itemView.findViewById(R.id.question_title);
                right_answer=(TextView) itemView.findViewById(R.id.right_answer);
                answer_radiogroup=(RadioGroup) itemView.findViewById(R.id.answer_radiogroup);
                answer_checkbox_ll=(LinearLayout) itemView.findViewById(R.id.answer_checkbox_ll);
            }
        }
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
        return new StudyQuestionsViewHolder(view, false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflated without attaching to the parent; the adapter itself listens for clicks on the
        // row.
        View v = LayoutInflater.from(context).inflate(R.layout.item_studyquestions, parent, false);
        v.setOnClickListener(this);
        return new StudyQuestionsViewHolder(v, true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public int getAdapterItemCount() {
        // A null list counts as no rows.
        return listItems == null ? 0 : listItems.size();
    }

    @Override
    public long generateHeaderId(int position) {
        // Uses the char code of the first character of the item index as the header id. For
        // example, position 12 with no custom header gives "12", first char '1', id 49; with a
        // header it maps to 11, also id 49.
        return ("" + (customHeaderView != null ? position - 1 : position)).charAt(0);
    }
    /**
     * 显示题库答题结果
     */
    private void showResult(){
        // For each question, gathers the ids of its correct options and then checks the matching
        // answerList entry, as a single pick or as a list of picks.
        for(int i=0;i<listItems.size();i++) {
            List<Map<String, Object>> options = (List<Map<String, Object>>) listItems.get(i).get("ansList");
            List rightList = new ArrayList();
            for (int m = 0; m < options.size(); m++) {
                // The cast needs "isRight" to hold an Integer. Only positions 0 to 3 are
                // collected, since any later position falls into the default case.
                if((int)options.get(m).get("isRight")==1){
                    switch (m) {
                        case 0:
                            rightList.add(options.get(m).get("id"));
                            break;
                        case 1:
                            rightList.add(options.get(m).get("id"));
                            break;
                        case 2:
                            rightList.add(options.get(m).get("id"));
                            break;
                        case 3:
                            rightList.add(options.get(m).get("id"));
                            break;
                        default:
                            break;
                    }
                }
            }
            // Takes the answer entry at the same index as the question and reads it by that
            // question's id.
            Map<String,Object> map=answerList.get(i);
            String id=listItems.get(i).get("id")+"";
            Object o=map.get(id);
            // A single-choice answer counts when the stored id equals the first correct id; a
            // question with no pick still holds "-1".
            if(o!=null&&o instanceof String){
                if(o.equals(rightList.get(0))){
                    rightNum++;
                }
            }else{
                if(o!=null&&o instanceof List){
                    List list=(List) o;
                    int matched=0;
                    // A multi-choice answer counts only if it picks as many options as there are
                    // correct ones and every pick matches a correct id. For example, correct {a,c}
                    // and picks {c,a} give matched=2, which is right. Picks {a,b} give matched=1, which is
                    // wrong.
                    if(list.size()==rightList.size()){
                        for(int q=0;q<list.size();q++){
                            for(int m=0;m<rightList.size();m++){
                                if(rightList.get(m).equals(list.get(q))){
                                    matched++;
                                }
                            }
                        }
                        if(matched==rightList.size()){
                            rightNum++;
                        }
                    }
                }
            }
        }
        // A full score passes the congratulation text ("all correct") with true. Otherwise the
        // text gives the number right, or a no-correct message when it is zero, and is passed with
        // false. Both calls add the user's photo to the download address.
        if(rightNum==listItems.size()){
            dialogHelper.showStudyResult("恭喜您全部答对！", TwoLearnConstant.MEET_FILE_DOWNLOAD_URL+ userBean.getPhoto(),true);
        }else if(rightNum<listItems.size()){
            String result;
            if(rightNum==0){
                result="很遗憾，一题未对!";
            }else{
                result="您答对了"+rightNum+"题！";
            }
            dialogHelper.showStudyResult(result, TwoLearnConstant.MEET_FILE_DOWNLOAD_URL+ userBean.getPhoto(),false);
        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        StudyQuestionsViewHolder holder = (StudyQuestionsViewHolder) viewHolder;

        // Skips positions outside the question rows. With a custom header at position 0, questions
        // sit at positions 1 to size; without one, they sit at 0 to size-1. For example, with a
        // header, position 3 binds question 2.
        if (position < getItemCount() && (customHeaderView != null ? position <= listItems.size() : position < listItems.size()) && (customHeaderView == null || position > 0)) {
            final int i = position - (customHeaderView == null ? 0 : 1);
            final List<Map<String,Object>> options= (List<Map<String, Object>>) listItems.get(i).get("ansList");
            holder.question_study_content.setText("" + listItems.get(i).get("studyContent"));
            holder.question_title.setText(""+listItems.get(i).get("question"));
            final String id=""+listItems.get(i).get("id");
            // The cast needs "questionType" to hold an Integer. 0 is single choice and 1 is
            // multiple choice; any other value gets no buttons and no answer entry.
            int questionType=(int)listItems.get(i).get("questionType");
            // A question keeps one entry however often its row is bound, so a rebind keeps the
            // answer already picked and shows it again on the buttons made below.
            Object stored=null;
            for(Map<String,Object> entry:answerList){
                if(entry.containsKey(id)){
                    stored=entry.get(id);
                }
            }
            if(questionType==0){
                holder.question_title.setText(""+listItems.get(i).get("question")+"(单选)");
                Map<String,Object> map=new HashMap<>();
                // "-1" marks a single-choice question with no pick yet; the radio listener
                // replaces it with an option id.
                map.put(id,"-1");
                if(stored==null){
                    answerList.add(map);
                }
            }else if(questionType==1){
                holder.question_title.setText(""+listItems.get(i).get("question")+"(多选)");
                Map<String,Object> map=new HashMap<>();
                // Starts empty; the check box listeners add and remove option ids in this same
                // list.
                map.put(id,new ArrayList<String>());
                if(stored==null){
                    answerList.add(map);
                }
            }
            // A recycled row still holds the buttons and the answer line of its last question.
            holder.answer_radiogroup.removeAllViews();
            holder.answer_checkbox_ll.removeAllViews();
            holder.right_answer.setVisibility(View.GONE);

            if(questionType==0){
                // The listener is set before the buttons are added, so the setChecked calls below
                // also pass through it. Restoring a stored pick just writes the same id back.
                holder.answer_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        RadioButton radioButton=(RadioButton)group.findViewById(checkedId);
                        // The child index equals the option index, because the group was emptied
                        // and its buttons were added in option order. For example, picking the
                        // third button writes the id of options.get(2).
                        int position=group.indexOfChild(radioButton);
                        for(int i=0;i<answerList.size();i++){
                            Map<String,Object> map=answerList.get(i);
                            Object o=map.get(id);
                            // Only String values are overwritten, which are the single-choice
                            // entries for this question id.
                            if(o!=null&&o instanceof String){
                               map.put(id,options.get(position).get("id"));
                            }
                        }
                    }
                });
                for (int j = 0; j < options.size(); j++) {
                    RadioButton tempButton = new RadioButton(context);
                    tempButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                    tempButton.setTextColor(context.getResources().getColor(R.color.black));
                    tempButton.setButtonDrawable(context.getResources().getDrawable(android.R.color.transparent));
                    // Positions 0 to 3 get the A to D drawables; a fifth option or later gets no
                    // letter image.
                    switch (j){
                        case 0:
                            tempButton.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.checkbtn_a_selector), null, null, null);
                            break;
                        case 1:
                            tempButton.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.checkbtn_b_selector), null, null, null);
                            break;
                        case 2:
                            tempButton.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.checkbtn_c_selector), null, null, null);
                            break;
                        case 3:
                            tempButton.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.checkbtn_d_selector), null, null, null);
                            break;
                        default:
                            break;
                    }

                    tempButton.setCompoundDrawablePadding(ScreenUtil.dip2px(context,10));
                    tempButton.setPadding(20,20,20,20);
                    RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.bottomMargin=ScreenUtil.dip2px(context,15);
                    tempButton.setLayoutParams(layoutParams);
                    tempButton.setText(""+options.get(j).get("answer"));
                    holder.answer_radiogroup.addView(tempButton, RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                    // Re-checks the option stored in answerList when the row is bound again.
                    if(options.get(j).get("id").equals(stored)){
                        tempButton.setChecked(true);
                    }
                    // If an option is marked chosen ("isChoose" 1) or the adapter is submitted,
                    // the button is checked and the right-answer line lists the letters of the
                    // correct options. For example, "isRight" 1 on options 0 and 2 gives "AC".
                    if((int)options.get(j).get("isChoose")==1||isSubmit){
                        isCanChoose=false;
                        tempButton.setChecked(true);
                        StringBuffer rightAnswer=new StringBuffer();
                        for(int m=0;m<options.size();m++){
                            int isRight=(int)options.get(m).get("isRight");
                            if(isRight==1){
                                switch (m) {
                                    case 0:
                                        rightAnswer.append("A");
                                        break;
                                    case 1:
                                        rightAnswer.append("B");
                                        break;
                                    case 2:
                                        rightAnswer.append("C");
                                        break;
                                    case 3:
                                        rightAnswer.append("D");
                                        break;
                                    default:
                                        break;
                                }

                            }
                        }
                        holder.right_answer.setText("正确答案："+rightAnswer.toString());
                        holder.right_answer.setVisibility(View.VISIBLE);
                    }
                    // Clickability is decided per button from the shared flag, so a button built
                    // before the flag turned false in this row stays clickable.
                    if(!isCanChoose){
                        tempButton.setClickable(false);
                    }
                }
            }else if(questionType==1){
                for (int j = 0; j < options.size(); j++) {
                    CheckBox checkBox = new CheckBox(context);
                    checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                    checkBox.setTextColor(context.getResources().getColor(R.color.black));
                    checkBox.setButtonDrawable(context.getResources().getDrawable(android.R.color.transparent));
                    switch (j){
                        case 0:
                            checkBox.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.checkbtn_a_selector), null, null, null);
                            break;
                        case 1:
                            checkBox.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.checkbtn_b_selector), null, null, null);
                            break;
                        case 2:
                            checkBox.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.checkbtn_c_selector), null, null, null);
                            break;
                        case 3:
                            checkBox.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.checkbtn_d_selector), null, null, null);
                            break;
                        default:
                            break;
                    }

                    checkBox.setCompoundDrawablePadding(ScreenUtil.dip2px(context,10));
                    checkBox.setPadding(20,20,20,20);
                    RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.bottomMargin=ScreenUtil.dip2px(context,15);
                    checkBox.setLayoutParams(layoutParams);
                    checkBox.setText(""+options.get(j).get("answer"));
                    // Same reveal rule as for single choice: a chosen option or submitted mode
                    // checks the box and fills the right-answer letters.
                    if((int)options.get(j).get("isChoose")==1||isSubmit){
                        isCanChoose=false;
                        checkBox.setChecked(true);
                        StringBuffer rightAnswer=new StringBuffer();
                        for(int m=0;m<options.size();m++){
                            int isRight=(int)options.get(m).get("isRight");
                            if(isRight==1){
                                switch (m) {
                                    case 0:
                                        rightAnswer.append("A");
                                        break;
                                    case 1:
                                        rightAnswer.append("B");
                                        break;
                                    case 2:
                                        rightAnswer.append("C");
                                        break;
                                    case 3:
                                        rightAnswer.append("D");
                                        break;
                                    default:
                                        break;
                                }

                            }
                        }
                        holder.right_answer.setText("正确答案："+rightAnswer.toString());
                        holder.right_answer.setVisibility(View.VISIBLE);
                    }
                    if(!isCanChoose){
                        checkBox.setClickable(false);
                    }
                    // The stored state is restored before the listener is attached, so checking
                    // the box here does not add the id to the stored list a second time.
                    if(stored instanceof List&&((List)stored).contains(options.get(j).get("id"))){
                        checkBox.setChecked(true);
                    }
                    final int finalJ=j;
                    // Adds or removes this option's id in the list held for this question; the
                    // listener fires only when the checked state changes.
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if(isChecked){
                                for(int n=0;n<answerList.size();n++){
                                    Map<String,Object> map=answerList.get(n);
                                    Object o=map.get(id);
                                    if(o!=null&&o instanceof List){
                                        List list=(List)o;
                                        list.add(options.get(finalJ).get("id"));
                                        Log.e("answercheck","questionid:"+options.get(finalJ).get("id")+",myanswer:"+options.get(finalJ).get("answer"));
                                    }
                                }
                            }else{
                                for(int n=0;n<answerList.size();n++){
                                    Map<String,Object> map=answerList.get(n);
                                    Object o=map.get(id);
                                    if(o!=null&&o instanceof List){
                                        List list=(List)o;
                                        list.remove(options.get(finalJ).get("id"));
                                    }
                                }
                            }
                        }
                    });
                    holder.answer_checkbox_ll.addView(checkBox, LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                }
            }

            // onClick passes this map to the item click listener.
            holder.itemView.setTag(listItems.get(i));
        }
    }
}
