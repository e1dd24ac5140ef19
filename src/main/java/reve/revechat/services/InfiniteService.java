/*
 * Keeps one background task alive that writes a log line every five seconds for as long as the
 * process lives. onStartCommand creates and launches that task on the first start only, through
 * the static field, so repeated starts do not add loops. The other lifecycle callbacks only log
 * and defer to the base class.
 */
package reve.revechat.services;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

public class InfiniteService extends Service {

    /** The one endless task of the process; it outlives the service, so later starts find it. */
    private static Looping looping;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent){
        super.onTaskRemoved(rootIntent);
        Log.d("TAG", "on task finished");
    }

    @Override
    public void onLowMemory(){
        Log.d("TAG", "onLowMemory");
        super.onLowMemory();
    }

    @Override
    public boolean onUnbind(Intent intent){
        Log.d("TAG", "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent){
        Log.d("TAG", "onRebind");
        super.onRebind(intent);
    }

    @Override
    public void onTrimMemory(int level){
        Log.d("TAG", "onTrimMemory");
        super.onTrimMemory(level);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        Log.d("TAG", "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onStart(Intent intent, int startId){
        Log.d("TAG", "onStart");
        super.onStart(intent, startId);
    }

    @Override
    public void onCreate(){
        Log.d("TAG", "onCreate() socket service");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        Log.e("infinite_service", "Infinite service onStartCommand");

        // Only the first start launches the endless task, on the thread pool: on the default serial
        // executor it would hold up every other AsyncTask of the app.
        if (looping == null) {
            looping = new Looping();
            looping.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        // The system is not asked to recreate the service after it is killed, so the loop comes
        // back only with a new explicit start.
        return START_NOT_STICKY;
    }

    private class Looping extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            Log.d("TAG", "doInBackground");

            // Nothing breaks this loop, so the task and its pool thread stay busy until the
            // process ends.
            while(true){
                Log.e("TAG", "infinite service running");
                try {
                    Thread.sleep(5000L);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

}
