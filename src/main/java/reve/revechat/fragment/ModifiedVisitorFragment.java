/*
 * Shows visitors under three tabs: chat requests, queued visitors and online visitors.
 * onCreateView adds the tabs in that order, so positions 0, 1 and 2 match the cases in
 * updateVisitorListTab. That method rewrites each tab title with a count read from the shared
 * ChatInfo and ActiveUsersInfo singletons. It then fills one shared adapter with the selected
 * tab's visitors, or shows the empty holder with a matching message. It runs on every resume and
 * every tab selection, and through onVListUpdate on the UI thread when other code reports a
 * change.
 */
package reve.revechat.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import reve.revechat.R;
import reve.revechat.adapter.ModifiedVisitorAdapter;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ActiveUsersInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ChatInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.exception.UserNotFoundException;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.IQResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.VisitorResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.VisitorService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.VisitorServiceImpl;

public class ModifiedVisitorFragment extends Fragment {
    LinearLayout emptyListHolder;
    RecyclerView visitorList;
    TabLayout visitorTabs;
    TextView emptyListText;
    ModifiedVisitorAdapter visitorAdapter;
    /**
     * These singletons are read afresh on every refresh; the fragment keeps no copy of their maps
     * between refreshes.
     */
    ActiveUsersInfo activeUsersInfo = ActiveUsersInfo.INSTANCE;
    ChatInfo chatInfo = ChatInfo.INSTANCE;
    VisitorService visitorService = VisitorServiceImpl.INSTANCE;

    ArrayList<VisitorResponse> visitorLists = new ArrayList<VisitorResponse>();

    public ModifiedVisitorFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_modified_visitor, container, false);
        emptyListHolder = view.findViewById(R.id.empty_list_holder);
        visitorList = view.findViewById(R.id.visitor_list);
        visitorTabs = view.findViewById(R.id.visitor_type);
        emptyListText = view.findViewById(R.id.empty_text);

        // The order of these three calls fixes the tab positions that updateVisitorListTab
        // switches on.
        visitorTabs.addTab(visitorTabs.newTab().setText(R.string.visitor_frag_chat_req_txt));
        visitorTabs.addTab(visitorTabs.newTab().setText(R.string.visitor_frag_queued_visitor_txt));
        visitorTabs.addTab(visitorTabs.newTab().setText(R.string.common_online_visitor_txt));


        // One adapter serves all three tabs; the second argument of setVisitorList tells it which
        // tab the list belongs to.
        visitorAdapter = new ModifiedVisitorAdapter(getActivity());

        visitorList.setLayoutManager(new LinearLayoutManager(getActivity()));

        visitorList.setAdapter(visitorAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes once before the listener is attached, so the tab counts and the selected tab's
        // list are current as soon as the fragment resumes.
        updateVisitorListTab();
        // The listener of an earlier resume is dropped first, so one tab change runs the refresh
        // once.
        visitorTabs.clearOnTabSelectedListeners();
        visitorTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateVisitorListTab();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

    }

    /**
     * Copies the map's values into a new list in the map's iteration order and drops the keys; an
     * empty map gives an empty list.
     */
    private List<VisitorResponse> getListFormMap(Map<String, VisitorResponse> visitorMap) {
        Iterator it = visitorMap.entrySet().iterator();
        List<VisitorResponse> list_ = new ArrayList<>();

        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            list_.add((VisitorResponse) pair.getValue());

        }
        return list_;
    }

    /**
     * Posts the refresh to the UI thread so callers on other threads can trigger it; getActivity()
     * must be non-null at the time of the call.
     */
    public void onVListUpdate(){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateVisitorListTab();
            }
        });
    }

    /**
     * Each title gets its count only when the count is above zero: 3 chat requests show the
     * request text followed by " (3)", while 0 shows the bare text with no "(0)".
     */
    public void updateVisitorListTab() {
        // visitor type tab data set
        if (chatInfo.getChatRequest().size() > 0)
            visitorTabs.getTabAt(0).setText(getText(R.string.visitor_frag_chat_req_txt)
                    + " (" + chatInfo.getChatRequest().size() + ")");
        else
            visitorTabs.getTabAt(0).setText(getText(R.string.visitor_frag_chat_req_txt));

        if (chatInfo.getRequestQueue().size() > 0)
            visitorTabs.getTabAt(1).setText(getText(R.string.visitor_frag_queued_visitor_txt)
                    + " (" + chatInfo.getRequestQueue().size() + ")");
        else
            visitorTabs.getTabAt(1).setText(getText(R.string.visitor_frag_queued_visitor_txt));

        if (activeUsersInfo.getVisitorList().size() > 0)
            visitorTabs.getTabAt(2).setText(getText(R.string.common_online_visitor_txt)
                    + " (" + activeUsersInfo.getVisitorList().size() + ")");
        else
            visitorTabs.getTabAt(2).setText(getText(R.string.common_online_visitor_txt));


            // Any position other than 0, 1 or 2, such as -1 when no tab is selected, matches no
            // case and leaves the list and the empty holder as they were.
            switch (visitorTabs.getSelectedTabPosition()) {
                case 0:
                    // getChatRequestList builds a new list with fresh lookups on both calls.
                    // Lookups can drop visitors, so the title count (the map size) can exceed the
                    // rows: 4 requests with 1 unknown visitor show "(4)" over 3 rows.
                    if (getChatRequestList().size() > 0) {
                        visitorAdapter.setVisitorList(getChatRequestList(), 0);
                        visitorAdapter.notifyDataSetChanged();
                        visitorList.setVisibility(View.VISIBLE);
                        // The list and the empty holder are always switched in opposite
                        // directions, so exactly one of them is visible after each case.
                        emptyListHolder.setVisibility(View.GONE);
                    } else {
                        visitorList.setVisibility(View.GONE);
                        emptyListHolder.setVisibility(View.VISIBLE);
                        emptyListText.setText(R.string.dashboard_no_chat_req);
                    }
                    break;

                case 1:
                    if (getRequestQueue().size() > 0) {
                        visitorAdapter.setVisitorList(getRequestQueue(), 1);
                        visitorAdapter.notifyDataSetChanged();
                        visitorList.setVisibility(View.VISIBLE);
                        emptyListHolder.setVisibility(View.GONE);
                    } else {
                        visitorList.setVisibility(View.GONE);
                        emptyListHolder.setVisibility(View.VISIBLE);
                        emptyListText.setText(R.string.dashboard_no_visitor_queue);
                    }
                    break;

                case 2:
                    // Unlike tabs 0 and 1, this tests the map size directly, since getListFormMap
                    // keeps every value and drops none.
                    if (activeUsersInfo.getVisitorList().size() > 0) {
                        visitorAdapter.setVisitorList(getListFormMap(activeUsersInfo.getVisitorList()), 2);
                        visitorAdapter.notifyDataSetChanged();
                        visitorList.setVisibility(View.VISIBLE);
                        emptyListHolder.setVisibility(View.GONE);
                    } else {
                        visitorList.setVisibility(View.GONE);
                        emptyListHolder.setVisibility(View.VISIBLE);
                        emptyListText.setText(R.string.dashboard_no_visitor_online);
                    }
                    break;
            }


    }

    /**
     * The chat-request map is keyed by visitor id, and its IQResponse values are ignored. Each id
     * is resolved through the visitor service; a UserNotFoundException is printed and that id is
     * left out, as is a null result.
     */
    private List<VisitorResponse> getChatRequestList() {
        Map<String, IQResponse> chatRequests_ = chatInfo.getChatRequest();
        List<VisitorResponse> list = new ArrayList<>();
        Set<Map.Entry<String, IQResponse>> entrySet = chatRequests_.entrySet();
        for (Map.Entry<String, IQResponse> entry : entrySet) {
            String visitorId = entry.getKey();
            VisitorResponse visitorResponse = null;
            try {
               visitorResponse =  visitorService.getVisitorById(visitorId);
            } catch (UserNotFoundException e) {
                e.printStackTrace();
            }
            if(visitorResponse!= null)
                list.add(visitorResponse);

        }
        return list;
    }

    /**
     * The queue map already holds visitor records, so no lookup is needed; only null values are
     * skipped, and the order follows the map's iteration.
     */
    List<VisitorResponse> getRequestQueue() {
        Map<String, VisitorResponse> queue = chatInfo.getRequestQueue();
        List<VisitorResponse> list = new ArrayList<>();
        Set<Map.Entry<String, VisitorResponse>> entrySet = queue.entrySet();
        for (Map.Entry<String, VisitorResponse> entry : entrySet) {
            VisitorResponse visitorResponse = entry.getValue();
            if(visitorResponse!= null)
                list.add(visitorResponse);

        }
        return list;
    }

}
