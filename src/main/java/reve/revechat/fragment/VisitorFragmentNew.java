/*
 * Shows the agent's visitors as an expandable list of three groups: online visitors, pending chat
 * requests and queued visitors, all read from shared singletons. provideOnlineVisitorHashMap
 * gathers the three lists into an insertion-ordered map keyed by the localized group titles, and
 * that key order fixes the group positions 0, 1 and 2 that onResume and onVListUpdate expand by
 * index. onResume builds a fresh adapter from the map each time the fragment returns, and
 * onVListUpdate refills that same adapter on the UI thread, so it depends on onResume having run
 * first.
 */
package reve.revechat.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import reve.revechat.R;
import reve.revechat.adapter.VisitorAdapterNew;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ActiveUsersInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ChatInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.exception.UserNotFoundException;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.IQResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.VisitorResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.VisitorService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.VisitorServiceImpl;

public class VisitorFragmentNew extends Fragment {
    /**
     * Bundle keys for the two strings newInstance stores as fragment arguments.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    VisitorAdapterNew mVisitorAdapterNew;
    ExpandableListView listViewVisitor;
    ActiveUsersInfo activeUsersInfo = ActiveUsersInfo.INSTANCE;
    ChatInfo chatInfo = ChatInfo.INSTANCE;
    VisitorService visitorService = VisitorServiceImpl.INSTANCE;

    public VisitorFragmentNew() {
    }

    /**
     * Storing the values through setArguments keeps them attached to the fragment when the
     * framework recreates it.
     */
    public static VisitorFragmentNew newInstance(String param1, String param2) {
        VisitorFragmentNew fragment = new VisitorFragmentNew();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_visitor_fragment_new, container, false);
        listViewVisitor = view.findViewById(R.id.exp_listview_visitor);
        // Null indicators hide the default expand arrows on groups and children, and children are
        // separated by a divider drawn from the visitorChildBorder color.
        listViewVisitor.setGroupIndicator(null);
        listViewVisitor.setChildIndicator(null);
        listViewVisitor.setChildDivider(getResources().getDrawable(R.color.visitorChildBorder));
        return view;
    }

    @Override
    public void onResume() {
        // Rebuilt on every resume so the lists reflect changes made while the fragment was away;
        // the key list keeps the map's insertion order, so index 0 is online, 1 is pending
        // requests and 2 is queued.
        HashMap<String,List<VisitorResponse>> list = provideOnlineVisitorHashMap();
        List<String> onlinekeys = new ArrayList<>(list.keySet());
        mVisitorAdapterNew = new VisitorAdapterNew(getActivity());
        mVisitorAdapterNew.setVisitorList(list, onlinekeys);
        listViewVisitor.setAdapter(mVisitorAdapterNew);
        // With any pushed chat request, only the pending-requests group opens; for example, a push
        // list of size 2 expands group 1 and collapses groups 0 and 2. Otherwise only the online
        // group is open.
        if(chatInfo.getPushChatRequestList().size()>0){
            listViewVisitor.collapseGroup(0);
            listViewVisitor.expandGroup(1);
            listViewVisitor.collapseGroup(2);
        } else{
            listViewVisitor.expandGroup(0);
            listViewVisitor.collapseGroup(1);
            listViewVisitor.collapseGroup(2);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Posted through runOnUiThread because it touches the adapter and list view. It reuses the
     * adapter from onResume, checks the chat-request map rather than the push list, and only ever
     * expands group 1, leaving the other groups as the user set them.
     */
    public void onVListUpdate(){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HashMap<String,List<VisitorResponse>> list = provideOnlineVisitorHashMap();
                List<String> onlinekeys = new ArrayList<>(list.keySet());
                mVisitorAdapterNew.setVisitorList(list, onlinekeys);
                mVisitorAdapterNew.notifyDataSetChanged();
                if(chatInfo.getChatRequest().size()>0) {
                    listViewVisitor.expandGroup(1);
                }
            }
        });
    }
    /**
     * Copies the map's values into a list in the map's iteration order; null values are kept,
     * unlike in getRequestQueue.
     */
    private List<VisitorResponse > getListFormMap(Map<String , VisitorResponse > hashMap){
        Iterator it = hashMap.entrySet().iterator();
        List<VisitorResponse> response = new ArrayList<>();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            VisitorResponse visitorResponse = (VisitorResponse) pair.getValue();
            response.add(visitorResponse);
        }
        return response;
    }

    /**
     * A LinkedHashMap keeps the groups in put order. The titles must differ, because equal strings
     * would merge two groups under one key and shift the indexes used for expanding.
     */
    private HashMap<String,List<VisitorResponse>> provideOnlineVisitorHashMap(){
        HashMap<String,List<VisitorResponse>> expandableListDetail = new LinkedHashMap<>();
        List<VisitorResponse> onlineVisitorList = getOnlineVisitors();
        expandableListDetail.put(getString(R.string.common_online_visitor_txt), onlineVisitorList);
        List<VisitorResponse> chatRequestList = getChatRequestList();
        expandableListDetail.put(getString(R.string.visitor_frag_pending_chat_req_txt), chatRequestList);
        List<VisitorResponse> visitorList = getRequestQueue();
        expandableListDetail.put(getString(R.string.visitor_frag_queued_visitor_txt), visitorList);

        return expandableListDetail;
    }

    private List<VisitorResponse> getOnlineVisitors(){

        List<VisitorResponse> list = null;
        Map<String,VisitorResponse> map = activeUsersInfo.getVisitorList();
        list = getListFormMap(map);
        return list;
    }
    /**
     * Only the request map's keys are used: each is looked up as a visitor id, and an id the
     * visitor service rejects is logged and dropped, so the result can be shorter than the map.
     */
    private List<VisitorResponse> getChatRequestList(){
        Map<String,IQResponse> map = chatInfo.getChatRequest();
        List<VisitorResponse> visitorResponseList = new ArrayList<>();
        for (Map.Entry<String, IQResponse> entry : map.entrySet()) {
            String key = entry.getKey();
            VisitorResponse visitorResponse = null;
            try {
                visitorResponse= visitorService.getVisitorById(key);
            } catch (UserNotFoundException e) {
                e.printStackTrace();
            }
            if(visitorResponse != null) {
                visitorResponseList.add(visitorResponse);
            }
        }
        return visitorResponseList;
    }

    /**
     * Queued visitors come straight from the request queue's values, with null entries skipped.
     */
    private List<VisitorResponse> getRequestQueue(){
        Map<String,VisitorResponse> map = chatInfo.getRequestQueue();
        List<VisitorResponse> visitorResponseList = new ArrayList<>();
        for (Map.Entry<String, VisitorResponse> entry : map.entrySet()) {
            VisitorResponse response = entry.getValue();
            if(response != null) {
                visitorResponseList.add(response);
            }
        }
        return visitorResponseList;
    }
}
