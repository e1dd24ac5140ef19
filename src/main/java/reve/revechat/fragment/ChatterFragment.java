/*
 * Shows the visitors in ongoing chats as a list under a header with today's date. Each resume
 * builds a new layout manager and adapter and takes the ongoing visitor ids from the chat service.
 * Each id is resolved to a visitor record through the visitor service, and the records go to the
 * adapter. An empty result swaps the list background for a no-chat image. onRunningChatUpdate
 * repeats the lookup on the UI thread but reuses the adapter from the last resume, so it needs
 * onResume to have run at least once.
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

import java.util.ArrayList;

import reve.revechat.R;
import reve.revechat.adapter.ChatterListAdapter;
import reve.revechat.common.DividerItemDecoration;
import reve.revechat.common.Utils;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ChatInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.exception.UserNotFoundException;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.VisitorResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.ChatService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.VisitorService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.ChatServicImpl;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.VisitorServiceImpl;

public class ChatterFragment extends Fragment {

    /**
     * The two strings are only stored in the argument bundle; nothing in this class reads them
     * back.
     */
    public static ChatterFragment newInstance(String param1, String param2) {
        ChatterFragment fragment = new ChatterFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public ChatterFragment() {
    }

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Holds the list from the latest refresh; each refresh replaces it with a new list rather than
     * changing it in place.
     */
    private ArrayList<VisitorResponse> mVisitorResponse = new ArrayList<VisitorResponse>();
    private RecyclerView mChatterListView;
    private ChatterListAdapter mChatterListAdapter;

    LinearLayout fragmentChatter;
    TextView textCurrentDate;
    private final ChatService chatService = ChatServicImpl.INSTANCE;
    private final VisitorService visitorService = VisitorServiceImpl.INSTANCE;
    private ChatInfo chatInfo = ChatInfo.INSTANCE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chatter, container, false);

        mChatterListView = view.findViewById(R.id.listview_chatter);
        textCurrentDate = view.findViewById(R.id.text_current_date);
        fragmentChatter = view.findViewById(R.id.fragment_chatter);
        // The two leading spaces pad the date text away from the edge; the date comes from the
        // current epoch milliseconds.
        String date = "  " + Utils.getCurrentDate(System.currentTimeMillis());
        textCurrentDate.setText(date);

        return view;
    }

    @Override
    public void onResume() {
        // Runs before super.onResume, so the list is rebuilt every time the fragment comes back to
        // the foreground; it relies on mChatterListView set in onCreateView.
        generateChatterList();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Creates a fresh layout manager and adapter on every call, so the adapter from an earlier
     * resume is dropped and onRunningChatUpdate works on this one afterwards.
     */
    private void generateChatterList() {
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        mChatterListView.setLayoutManager(llm);
        mChatterListAdapter = new ChatterListAdapter(getActivity());
        // The RecyclerView outlives the resumes, so its one divider decoration is added once.
        if (mChatterListView.getItemDecorationCount() == 0)
            mChatterListView.addItemDecoration(new DividerItemDecoration(getActivity()));

        mVisitorResponse = getChatterList();

        // Both branches set a background, so an image left from an earlier empty list is replaced
        // once chats exist: 0 visitors gives the image, 1 or more give the plain colour.
        if (mVisitorResponse.size() == 0)
            mChatterListView.setBackgroundResource(R.mipmap.no_available_chat);
        else
            mChatterListView.setBackgroundColor(getResources().getColor(R.color.background));

        // The adapter gets its list before it is attached, so the first layout already shows the
        // current visitors.
        mChatterListAdapter.setChatList(mVisitorResponse);
        mChatterListAdapter.notifyDataSetChanged();
        mChatterListView.setAdapter(mChatterListAdapter);


    }

    /**
     * Walks the ids from getOngoingChat in their iteration order. A UserNotFoundException is
     * printed and that id is skipped, as is a null result, so the list can be shorter than the id
     * set: 3 ids with 1 unknown give 2 rows.
     */
    private ArrayList<VisitorResponse> getChatterList() {
        ArrayList<VisitorResponse> list = new ArrayList<VisitorResponse>();
        for (String visitorId : chatService.getOngoingChat()) {
            VisitorResponse chatterVisitorResponse = null;
            try {
              chatterVisitorResponse =   visitorService.getVisitorById(visitorId);
            } catch (UserNotFoundException e) {
                e.printStackTrace();
            }
            if (chatterVisitorResponse != null) {
                list.add(chatterVisitorResponse);
            }
        }
        return list;
    }

    /**
     * Can be called from any thread, because the work is posted to the UI thread; getActivity()
     * must be non-null, so the fragment has to be attached.
     */
    public void onRunningChatUpdate() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mVisitorResponse = getChatterList();
                // Only the data and the background change here; the layout manager and divider set
                // up in generateChatterList stay as they are.
                mChatterListAdapter.setChatList(mVisitorResponse);
                mChatterListAdapter.notifyDataSetChanged();
                if (mVisitorResponse.size() == 0)
                    mChatterListView.setBackgroundResource(R.mipmap.no_available_chat);
                else
                    mChatterListView.setBackgroundColor(getResources().getColor(R.color.background));
            }
        });
    }

}
