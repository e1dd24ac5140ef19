/*
 * Shows one map marker for a contact card stored in ChatInfo.INSTANCE. onCreate first checks
 * Google Play services and finishes at once if they are not available; otherwise it reads the
 * "MAP" extra as the card key and asks the map fragment for its map asynchronously. onMapReady
 * then looks that key up in the vCard map, places a marker titled with the card's name at its
 * coordinates and moves the camera there.
 */
package reve.revechat.activity;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import reve.revechat.R;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ChatInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.VcardReponse;

public class GoogleMapActivity extends FragmentActivity implements OnMapReadyCallback {

    ChatInfo chatInfo=ChatInfo.INSTANCE;
    VcardReponse vcardReponse;
    String uid="";

    /**
     * Request code passed to the Play services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish() does not return from onCreate, so the return skips the layout and map setup.
        if(!checkPlayServices()){
            Log.d("TAG","play service permission denied");
            finish();
            return;
        }

        setContentView(R.layout.activity_google_map);
        uid = getIntent().getStringExtra("MAP");
        FragmentManager fragmentManager=getSupportFragmentManager();
        SupportMapFragment supportMapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.map);
        supportMapFragment.getMapAsync(this);

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            vcardReponse = chatInfo.getvCard().get(uid);
            // Latitude and longitude arrive as strings; a missing card or text that is not a
            // number throws, and the catch below only logs, leaving the map at its default view
            // with no marker.
            LatLng latLng = new LatLng(Double.parseDouble(vcardReponse.getLat()),Double.parseDouble(vcardReponse.getLon()));
            googleMap.addMarker(new MarkerOptions().position(latLng).title(vcardReponse.getName()));
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));

        }catch (Exception e){
            Log.d("TAG","Map Error: "+e);
        }
    }
    /**
     * Returns true only for ConnectionResult.SUCCESS. For an error the user can resolve it first
     * shows the Play services error dialog and then returns false; any other error returns false
     * with no dialog.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode))
                apiAvailability.getErrorDialog(this, resultCode,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            return false;
        }
        return true;
    }
}
