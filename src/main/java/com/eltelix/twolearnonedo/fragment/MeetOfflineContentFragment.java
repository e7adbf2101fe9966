/*
 * Lists the offline meeting images named in the comma-separated "OFFLINEIMAGE" argument; tapping
 * an entry with a non-empty name opens DialogHelper's image viewer on the meeting download URL
 * joined with that name.
 */
package com.eltelix.twolearnonedo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.eltelix.twolearnonedo.R;
import com.eltelix.twolearnonedo.adapter.MeetOfflineContentAdapter;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.util.DialogHelper;
import com.eltelix.twolearnonedo.util.StringUtils;

public class MeetOfflineContentFragment extends BaseFragment implements View.OnClickListener {

    private UltimateRecyclerView recyclerView;
    private MeetOfflineContentAdapter meetOfflineContentAdapter;
    private String [] images;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meet_offline_content, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // For "a.jpg,b.jpg" this gives two entries, and an empty argument gives one empty entry,
        // which the click handler then ignores.
        images = getArguments().getString("OFFLINEIMAGE").split(",");
        recyclerView = (UltimateRecyclerView)view.findViewById(R.id.meet_offline_content);
        meetOfflineContentAdapter = new MeetOfflineContentAdapter(getActivity(), images);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(meetOfflineContentAdapter);
        recyclerView.setEmptyView(R.layout.empty, UltimateRecyclerView.EMPTY_CLEAR_ALL);
        meetOfflineContentAdapter.setOnItemClickListener(new MeetOfflineContentAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, Object data) {
                // Only String data that is not empty opens the viewer; anything else the adapter
                // passes is ignored.
                if ((data instanceof String) && !StringUtils.isEmpty((String) data)) {
                    // The URL is the download base followed directly by the image name, with no
                    // separator added.
                    new DialogHelper(getActivity()).imgaeShow(TwoLearnConstant.MEET_FILE_DOWNLOAD_URL +data);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }
}
