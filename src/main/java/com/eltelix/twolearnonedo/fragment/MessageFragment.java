/*
 * Shows the stored messages whose type is in the type array, read from the local greenDAO table in
 * ascending Id order, with the newest page at the bottom. curPage, offset and totalCount together
 * hold the paging state: the first load takes the last pageSize rows, and each pull-to-refresh
 * puts the next older page in front until offset has passed the start of the table. A long press
 * deletes one message after a confirm dialog, removeAll deletes every message, and an
 * UPDATE_MESSAGE command from the default EventBus counts the rows again and reloads from the
 * newest page. The fragment stays registered with the bus from onCreate to onDestroy, which is
 * longer than its view lives.
 */
package com.eltelix.twolearnonedo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.eltelix.twolearnonedo.R;
import com.eltelix.twolearnonedo.adapter.MessageAdapter;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.dao.DaoManager;
import com.eltelix.twolearnonedo.dao.MessageBean;
import com.eltelix.twolearnonedo.dao.MessageBeanDao;
import com.eltelix.twolearnonedo.util.DialogHelper;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MessageFragment extends BaseFragment {

    private EventBus eventBus;

    private MessageAdapter messageAdapter;
    private List<MessageBean> messageBeanList;
    private TextView no_data;
    private UltimateRecyclerView recyclerView;

    /**
     * With pageSize 50 and curPage starting at 1, curPage is 2 after the first load, so the first
     * refresh asks for the page before it.
     */
    private int pageSize = 50;
    private int curPage = 1;
    /**
     * The number of rows whose type is in the type array; the offsets are computed from it.
     */
    private int totalCount = 0;
    /**
     * Start index of page curPage, counted back from the newest row; with 120 rows and curPage 1,
     * the offset is 70, which covers rows 70 to 119.
     */
    private int offset = 0;
    /**
     * Every count and query filters with Type.in(type), so totalCount and the offsets count only
     * rows of these types.
     */
    private Object[] type = new Object[]{2,3,4,41,5,6,7,8,9,10};

    private DialogHelper dialogHelper;
    private MessageBeanDao messageBeanDao;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        dialogHelper = new DialogHelper(getActivity());
        messageBeanDao = DaoManager.getInstance().getDaoSession(getActivity().getApplicationContext()).getMessageBeanDao();
        // The count is taken here and again on each UPDATE_MESSAGE; a row deleted meanwhile is one
        // of the newest rows shown, so the offsets of the older pages stay right.
        totalCount = (int) messageBeanDao.queryBuilder().where(MessageBeanDao.Properties.Type.in(type)).count();
        // curPage is still 1 here, so the offset points at the newest page.
        offset = totalCount - curPage * pageSize;
        recyclerView = (UltimateRecyclerView) view.findViewById(R.id.recyler_message);
        no_data = (TextView) view.findViewById(R.id.no_data);
        messageAdapter = new MessageAdapter(getActivity(), messageBeanList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(messageAdapter);
        recyclerView.setEmptyView(R.layout.empty,UltimateRecyclerView.STARTWITH_ONLINE_ITEMS);
        messageAdapter.setOnItemClickListener(new MessageAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, Object data) {
            }

            @Override
            public void onItemLongClick(View view, final Object data) {
                dialogHelper.showRemoveConfirm("确认删除？", "取消", "删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogHelper.dismissProgressDialog();
                        if (data instanceof MessageBean){
                            MessageBean messageBean = (MessageBean) data;
                            // The row is removed from the table first and then from the shown
                            // list, at the index where that same object sits.
                            messageBeanDao.delete(messageBean);
                            messageAdapter.removeInternal(messageBeanList,messageBeanList.indexOf(messageBean));
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogHelper.dismissProgressDialog();
                    }
                });
            }
        });
        recyclerView.enableDefaultSwipeRefresh(true);
        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Worked with 120 rows: curPage 2 gives offset 20 and loads rows 20 to 69; curPage
                // 3 gives -30, so it loads from 0 with limit 20 and gets rows 0 to 19; curPage 4
                // gives -80, which is not above -50, so nothing more is loaded.
                offset = totalCount - curPage * pageSize;
                // Older rows are left while offset is above -pageSize; the last, partial page
                // starts at 0 and holds only the rows before the page already shown.
                if (offset > -pageSize) {
                    List<MessageBean> messageBeans = messageBeanDao.queryBuilder()
                            .offset(Math.max(offset, 0))
                            .limit(pageSize + Math.min(offset, 0))
                            .where(MessageBeanDao.Properties.Type.in(type))
                            .orderAsc(MessageBeanDao.Properties.Id)
                            .build()
                            .list();
                    curPage++;
                    // The older page goes in at index 0, which keeps the whole list in ascending
                    // Id order.
                    messageBeanList.addAll(0,messageBeans);
                    messageAdapter.setData(messageBeanList);
                    // After a full page is added, position pageSize is the row that was at the top
                    // before, so the view stays near where the user was.
                    recyclerView.scrollVerticallyToPosition(pageSize);
                }
                // The refresh indicator is stopped whether or not a page was loaded, including
                // when the oldest rows are already shown.
                recyclerView.setRefreshing(false);
            }
        });
        getData();
        return view;
    }

    private void getData() {
        // Loads the page at the current offset, which is the newest pageSize rows on the first
        // call.
        messageBeanList = messageBeanDao.queryBuilder()
                .offset(offset)
                .limit(pageSize)
                .where(MessageBeanDao.Properties.Type.in(type))
                .orderAsc(MessageBeanDao.Properties.Id)
                .build()
                .list();
        // Moves curPage on past the page just loaded, so the next refresh computes the offset of
        // the page before it.
        curPage++;
        messageAdapter.setData(messageBeanList);
        // Scrolls to the last row, which is the newest message.
        recyclerView.scrollVerticallyToPosition(messageBeanList.size() - 1);

        if (messageBeanList.size() <= 0) {
            no_data.setVisibility(View.VISIBLE);
        } else {
            no_data.setVisibility(View.GONE);
        }
    }

    /**
     * Deletes every stored message, including types outside "type", after the user confirms; it
     * can be called before onCreateView, so it builds the dialog helper and the DAO if needed.
     */
    public void removeAll(){
        if (dialogHelper == null){
            dialogHelper = new DialogHelper(getActivity());
        }
        if (messageBeanDao == null){
            messageBeanDao = DaoManager.getInstance().getDaoSession(getActivity().getApplicationContext()).getMessageBeanDao();
        }
        dialogHelper.showRemoveConfirm("确认删除全部？", "取消", "删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogHelper.dismissProgressDialog();
                messageBeanDao.deleteAll();
                // The adapter is null when the view was never built; then only the table is
                // cleared.
                if (messageAdapter != null) {
                    messageAdapter.removeAllInternal(messageBeanList);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogHelper.dismissProgressDialog();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus 2 finds handlers by their onEvent name prefix, so onEventMainThread below is
        // what this registration subscribes.
        eventBus = EventBus.getDefault();
        eventBus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the bus stops calling a destroyed fragment.
        eventBus.unregister(this);
    }

    /**
     * The MainThread suffix makes EventBus call this on the UI thread, which the list and view
     * updates need; commands other than UPDATE_MESSAGE are ignored.
     */
    public void onEventMainThread(TwoLearnConstant.COMMANDS event) {
        switch (event) {
            case UPDATE_MESSAGE:
                // The list is reloaded from the newest page, counted again so that newly stored
                // or deleted messages are taken into account.
                totalCount = (int) messageBeanDao.queryBuilder().where(MessageBeanDao.Properties.Type.in(type)).count();
                // curPage goes back to 1 so that the offset points at the newest page again, and
                // later refreshes start over from there.
                curPage = 1;
                offset = totalCount - curPage * pageSize;
                messageBeanList = messageBeanDao.queryBuilder()
                        .offset(offset)
                        .limit(pageSize)
                        .where(MessageBeanDao.Properties.Type.in(type))
                        .orderAsc(MessageBeanDao.Properties.Id)
                        .build()
                        .list();
                // Same step as in getData: after this, the first refresh loads the page just
                // before the newest one.
                curPage++;
                messageAdapter.setData(messageBeanList);
                recyclerView.scrollVerticallyToPosition(messageBeanList.size() - 1);

                if (messageBeanList.size() <= 0) {
                    no_data.setVisibility(View.VISIBLE);
                } else {
                    no_data.setVisibility(View.GONE);
                }

                break;
        }
    }

}
