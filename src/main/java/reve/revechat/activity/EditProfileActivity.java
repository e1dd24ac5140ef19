/*
 * Fills four text fields and a round picture from the shared AgentProfileInfo.INSTANCE object when
 * the screen is created. The picture is loaded through the Volley image loader, or replaced by the
 * bundled dummy_agent image when there is no picture name. The toolbar's up arrow closes the
 * screen. Between onStart and onStop the activity is registered on the default EventBus, and each
 * NetworkConnectionEvent shows or hides an indefinite no-internet snackbar that initializeSnackBar
 * builds during onCreate, so the snackbar exists before any event can arrive.
 */
package reve.revechat.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.material.snackbar.Snackbar;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import reve.revechat.R;
import reve.revechat.common.CommonVariable;
import reve.revechat.common.Utils;
import reve.revechat.common.VolleySingleton;
import reve.revechat.events.NetworkConnectionEvent;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.AgentProfileInfo;

public class EditProfileActivity extends BaseActivity{

    /**
     * Shared profile object; its values are copied into the fields once, in onCreate, so later
     * changes to it are not shown until the screen is created again.
     */
    AgentProfileInfo agentProfileInfo = AgentProfileInfo.INSTANCE;
    EditText editTextAgentEmail,editTextAgentName,editTextAgentPhone,editTextAgentRole;
    CircleImageView imgProfilePicture;
    Snackbar snackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        // Must run after setContentView, because the snackbar is anchored to the
        // activity_edit_profile view from the inflated layout.
        initializeSnackBar();

        editTextAgentEmail = findViewById(R.id.edittext_agent_email);
        editTextAgentName = findViewById(R.id.edittext_agent_name);
        editTextAgentPhone = findViewById(R.id.edittext_agent_phone);
        editTextAgentRole = findViewById(R.id.edittext_agent_role);
        imgProfilePicture = findViewById(R.id.img_profile_picture);

        editTextAgentEmail.setText(agentProfileInfo.getAccountId());
        editTextAgentName.setText(agentProfileInfo.getName());
        editTextAgentPhone.setText(agentProfileInfo.getPhoneNo());
        editTextAgentRole.setText(agentProfileInfo.getDesignation());

        // The URL is built even when the picture name is null, but it is only used in the else
        // branch.
        String url = CommonVariable.agentProfilePicUrl + agentProfileInfo.getProfilePicture();

        if(agentProfileInfo.getProfilePicture()==null){
            imgProfilePicture.setImageResource(R.mipmap.dummy_agent);
        } else {
            // The load is asynchronous and Volley delivers the listener calls on the main thread,
            // so they can set the image directly.
            VolleySingleton.getInstance().getImageLoader().get(url,
                    new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            // An immediate call can carry a null bitmap when the image is not
                            // cached yet, which leaves the view empty until the real response
                            // arrives.
                            imgProfilePicture.setImageBitmap(response.getBitmap());
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Any load error shows the same placeholder used when the picture name
                            // is null.
                            imgProfilePicture.setImageResource(R.mipmap.dummy_agent);
                        }
                    });
        }

        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.common_view_profile_txt);
        }
        // This listener replaces the default up handling, so the up arrow simply finishes this
        // activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        // Registration is tied to the started lifetime, so events posted while the screen is
        // stopped are not delivered here.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_save:
                return true;
            }
        return super.onOptionsItemSelected(item);
    }

    private void initializeSnackBar(){
        snackbar = Snackbar.make(findViewById(R.id.activity_edit_profile),R.string.common_no_internet_toast, Snackbar.LENGTH_INDEFINITE);
        // snackbar_text is the id of the Snackbar's message view in the material library; it is
        // looked up so its text can be recolored white.
        TextView snackbarTextview = snackbar.getView().findViewById(R.id.snackbar_text);
        snackbarTextview.setTextColor(Color.WHITE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkConnectionEvent event) {
        if (event.isConnected()) {
            snackbar.dismiss();
        }
        else {
            if (!Utils.haveNetworkConnection()) {
                snackbar.setText(R.string.common_no_internet_toast);
            }
            snackbar.show();
        }
    }
}
