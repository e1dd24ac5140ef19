/*
 * Runs the side navigation drawer: a menu list whose taps open app screens or a sign-out
 * confirmation. onCreateView fills the list from getSettingsItem and maps tap positions to
 * actions. The host must then call Setup with the drawer and toolbar. Setup binds the drawer
 * toggle and stores mDrawer, which the sign-out branch closes. Confirming sign-out runs logout,
 * which resets the shared CommonVariable flags, tells the auth service and records the logged-out
 * state. It then closes the shared web socket, cancels the socket task and opens the login screen,
 * and the confirm handler clears notification 0.
 */
package reve.revechat.fragment;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import reve.revechat.R;
import reve.revechat.activity.AboutActivity;
import reve.revechat.activity.AgentsActivity;
import reve.revechat.activity.EditProfileActivity;
import reve.revechat.activity.HelpGuideActivity;
import reve.revechat.activity.LoginActivity;
import reve.revechat.activity.ReportingActivity;
import reve.revechat.activity.SettingsActivity;
import reve.revechat.adapter.SettingsAdapter;
import reve.revechat.common.ClickListener;
import reve.revechat.common.CommonVariable;
import reve.revechat.common.RecyclerTouchListener;
import reve.revechat.common.Utils;
import reve.revechat.listitem.SettingsOptionItem;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.AuthService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.AuthServiceImpl;
import reve.revechat.services.SocketService;

public class NavigationDrawerFragment extends Fragment {
    private RecyclerView recyclerView;
    private SettingsAdapter adapter;
    private View containerView;
    private DrawerLayout mDrawer;
    /**
     * Only logout uses this singleton.
     */
    AuthService authService = AuthServiceImpl.INSTANCE;

    public NavigationDrawerFragment() {


    }

    private ActionBarDrawerToggle mDrawerToggle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        recyclerView = view.findViewById(R.id.drawerlist);
        // getSettingsItem reads strings through getActivity(), so the fragment must already be
        // attached when the view is built.
        adapter = new SettingsAdapter(getActivity(), getSettingsItem());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Positions 1 to 6 each open one screen, and 7 opens the sign-out dialog; position
                // 0 and any other position do nothing.
                if (position == 1) {
                    // Every screen in this chain is started with FLAG_ACTIVITY_NEW_TASK.
                    startActivity(new Intent(getActivity(), EditProfileActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } else if (position == 2) {
                    startActivity(new Intent(getActivity(), ReportingActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } else if (position == 3) {
                    startActivity(new Intent(getActivity(), AgentsActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } else if (position == 4) {
                    startActivity(new Intent(getActivity(), HelpGuideActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } else if (position == 5) {
                    startActivity(new Intent(getActivity(), SettingsActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } else if (position == 6) {
                    startActivity(new Intent(getActivity(), AboutActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } else if (position == 7) {
                    // mDrawer is set only by Setup, so Setup must have run before sign-out is
                    // tapped; the drawer closes before the dialog appears.
                    mDrawer.closeDrawers();
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    // With cancelable off, the back key and outside touches leave the dialog open;
                    // only Yes or Cancel dismiss it.
                    builder.setCancelable(false);
                    builder.setTitle(R.string.nav_drawer_frag_sign_out_txt);
                    builder.setMessage(R.string.nav_drawer_sign_out_confirmation);
                    builder.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // logout has already started the login screen by the time the
                            // notification with id 0 is cancelled, and getActivity() is still used
                            // after that start.
                            logout();
                            NotificationManager notificationManager =
                                    (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager.cancel(0);
                        }
                    })

                            .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        return view;
    }

    public List<SettingsOptionItem> getSettingsItem() {
        List<SettingsOptionItem> data = new ArrayList<>();
        // The loop stops at the shorter array, so items pair icons[i] with titles[i]; with 8 icons
        // and 7 titles it builds 7 items.
        int[] icons = {R.mipmap.ic_profile_edit, R.mipmap.ic_reporting, R.mipmap.ic_agents, R.mipmap.ic_help, R.mipmap.ic_settings, R.mipmap.ic_about, R.mipmap.ic_logout, R.mipmap.ic_help};
        String[] titles = {getActivity().getString(R.string.common_view_profile_txt), getActivity().getString(R.string.common_reporting_txt), getActivity().getString(R.string.common_agent_txt), getActivity().getString(R.string.common_help_guide_txt), getActivity().getString(R.string.common_setting_txt), getActivity().getString(R.string.about), getActivity().getString(R.string.nav_drawer_frag_sign_out_txt)};
        for (int i = 0; i < titles.length && i < icons.length; i++) {
            SettingsOptionItem current = new SettingsOptionItem();
            current.setIconId(icons[i]);
            current.setSettings_name(titles[i]);
            data.add(current);
        }
        return data;
    }

    /**
     * Called by the host after the view exists. It hooks the toggle to the toolbar's navigation
     * button and keeps the drawer that the click handler later closes.
     */
    public void Setup(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {
        containerView = getActivity().findViewById(fragmentId);
        mDrawer = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawer, toolbar, R.string.drawer_open, R.string.drawer_close) {


            @Override
            public void onDrawerClosed(View drawerView) {

                // Rebuilds the options menu each time the drawer finishes closing; the open
                // callback below does the same.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    getActivity().invalidateOptionsMenu();

                }
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    getActivity().invalidateOptionsMenu();
                }
                // Setting the same adapter again makes the RecyclerView rebind every row, so the
                // menu is redrawn each time the drawer opens.
                recyclerView.setAdapter(adapter);

                super.onDrawerOpened(drawerView);

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Fades the toolbar as the drawer slides: an offset of 0.25 gives alpha 0.75. From
                // 0.6 upward the alpha is not updated, so it stays at the last value set below
                // 0.6, just above 0.4.
                if (slideOffset < .6 && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    toolbar.setAlpha(1 - slideOffset);
                }
            }

        };
        // setDrawerListener replaces any listener set before, so the toggle becomes the drawer's
        // only listener.
        mDrawer.setDrawerListener(mDrawerToggle);
        // syncState is posted so it runs after the drawer has laid out and restored its open or
        // closed state, and the indicator then matches that state.
        mDrawer.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

    }


    /**
     * Clears state before it opens the login screen: the shared flags first, then the auth
     * service, the stored login flag, the socket and the socket task.
     */
    private void logout() {

        CommonVariable.webSocketServiceAlive = false;
        CommonVariable.loginButtonClicked = false;
        CommonVariable.isLoggedout = true;
        authService.logOut();
        // Stores the string "false", not a boolean, under the key "isloggedin".
        Utils.saveToPreferences(getActivity(), "isloggedin", "false");

        // The shared socket is closed and then set to null, so code checking it afterwards finds
        // no socket.
        if(CommonVariable.webSocket!=null){
            Log.d("TAG","web socket null in logout() of NavigationDrawerFragment.java");
            CommonVariable.webSocket.close();
            CommonVariable.webSocket = null;
        }
        // The result of cancel() is only logged; nothing else depends on it.
        if(SocketService.webSocketFuture!=null){
            Log.d("TAG","webSocketFuture cancelation : "+SocketService.webSocketFuture.cancel());
        }
        // Started last, so the login screen opens only after every piece of session state above is
        // reset.
        startActivity(new Intent(getActivity(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }


}
