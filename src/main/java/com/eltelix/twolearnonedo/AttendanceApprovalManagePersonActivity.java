/*
 * Reuses the two-tab approval screen with its own title and replaces both pages with url-driven
 * lists built by listOf, one per endpoint, so the first page here is also a list rather than
 * NoApprovalFragment.
 */
package com.eltelix.twolearnonedo;

import android.support.v4.app.Fragment;

import com.eltelix.twolearnonedo.constants.TwoLearnConstant;

import java.util.Arrays;
import java.util.List;

/**
 * 我的请假记录：审批中与已处理的本人请假、出差申请，点一行打开详情（可撤销审批中的申请）。
 */
public class AttendanceApprovalManagePersonActivity extends AttendanceApprovalManageActivity {

    @Override
    protected int getTitleResId() {
        return R.string.aam_person_title;
    }

    @Override
    protected List<Fragment> getPages() {
        return Arrays.asList(listOf(TwoLearnConstant.GET_NO_PS_LEAVEBYUSERID_PERSON),
                listOf(TwoLearnConstant.GET_ALREADY_PS_LEAVE_BYUSERID_PERSON));
    }
}
