/*
 * Runs screen capture for a WebRTC screen share as a foreground service. An intent with
 * service_flag 1, or with no flag, calls start. start posts the ongoing notification and builds a
 * screen capturer from the permission result kept in ScreenShareActivity. It then feeds the
 * capturer into a new video source on the shared WebRTCHandler and tells the caller, through the
 * passed Messenger, that capture began. Any other flag value goes to stop. The capturer is stored
 * on ScreenShareActivity.vc, so that activity and this service share it.
 */
package reve.revechat.services;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;

import reve.revechat.R;
import reve.revechat.activity.ScreenShareActivity;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.WebRTCHandler;

public class MediaProjectionService extends Service {

    public WebRTCHandler conversationInfo =  WebRTCHandler.INSTANCE;
    private Messenger messenger;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // The Messenger is read on every start, so the reply in start goes to whoever sent the
            // latest intent.
            messenger = intent.getParcelableExtra("messenger");
            if (intent.getIntExtra("service_flag", 1) == 1) {
                start();
            } else {
                stop();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    void start() {
        // The foreground notification is posted before capture starts. On Q and later the
        // media-projection foreground type is declared, which the platform expects before a
        // projection is used.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            final String NOTIFICATION_CHANNEL_ID="1";
            final String channelName="Reve Screen Sharing";
            NotificationChannel chan=new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    channelName,NotificationManager.IMPORTANCE_LOW);

            NotificationManager manager=(NotificationManager)getSystemService
                    (Context.NOTIFICATION_SERVICE);
            if(manager!=null){
                manager.createNotificationChannel(chan);
                Notification.Builder notifyBuilder=new Notification.Builder(getApplicationContext(),NOTIFICATION_CHANNEL_ID)
                        .setOngoing(true)
                        .setSmallIcon(R.mipmap.logo)
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .setContentTitle("Screen Sharing is On");
                Notification notification=notifyBuilder.build();
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
                        startForeground(1, notification,
                                ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
                }
                else{
                   startForeground(1,notification);
                }
            }
        }
        else{
            startForeground(1,new Notification());
        }

        // Null when the permission result was not RESULT_OK: there is nothing to capture, so the
        // service stops instead of calling on it.
        ScreenShareActivity.vc = createScreenCapturer();
        if (ScreenShareActivity.vc == null) {
            stopSelf();
            return;
        }
        // The helper gets its own capture thread on ScreenShareActivity's root EGL context, so
        // frames are produced in textures tied to that context.
        SurfaceTextureHelper surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", ScreenShareActivity.rootEglBase.getEglBaseContext());
        conversationInfo.localVideoSource = conversationInfo.peerConnectionFactory.createVideoSource(ScreenShareActivity.vc.isScreencast());
        // Initializing with the source's capturer observer routes every captured frame into
        // localVideoSource, so the source has to be created first.
        ScreenShareActivity.vc.initialize(surfaceTextureHelper, getApplicationContext(), conversationInfo.localVideoSource.getCapturerObserver());
        // Requests 1280 by 720 pixels at 15 frames per second.
        ScreenShareActivity.vc.startCapture(1280, 720, 15);
        // The reply bundle carries start=true so the sender learns that capture is running.
        Message msg=Message.obtain();
        Bundle data=new Bundle();
        data.putBoolean("start",true);
        msg.setData(data);
        try {
            messenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    void stop() {
    }

   private VideoCapturer createScreenCapturer() {
        // Any result other than RESULT_OK, including a cancelled permission prompt, yields no
        // capturer.
        if (ScreenShareActivity.mMediaProjectionPermissionResultCode != Activity.RESULT_OK) {
            return null;
        }
        return new ScreenCapturerAndroid(
                ScreenShareActivity.mMediaProjectionPermissionResultData, new MediaProjection.Callback() {
            @Override
            public void onStop() {
                Log.e("test", "Projection Stopped!!");
            }
        });
    }
}
