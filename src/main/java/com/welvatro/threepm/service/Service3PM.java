/*
 * Turns a music item into a direct link, then either downloads it or plays it as a preview, and
 * stops the preview when the device is shaken. download and playMusic record the action and the
 * item, then getDirectUrl asks the server for the link. Its callback restores both values and
 * passes the link to onTaskComplete. onTaskComplete either starts a DownloadTask (or the
 * dialog-based task before Honeycomb), or plays the link and starts listening to the
 * accelerometer. Download failures come back through the DownloadError callbacks as long toasts.
 */
package com.welvatro.threepm.service;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.widget.Toast;

import com.welvatro.lib.async.E_AsyncTaskCompleteListener;
import com.welvatro.lib.async.E_HttpGetter;
import com.welvatro.lib.common.utils.E_CommonFunctions;
import com.welvatro.threepm.BaseApp;
import com.welvatro.threepm.R;
import com.welvatro.threepm.music.MusicItem;
import com.welvatro.threepm.service.download.DownloadError;
import com.welvatro.threepm.service.download.DownloadTask;
import com.welvatro.threepm.service.download.DownloadTaskOldVersions;
import com.welvatro.threepm.service.player.MusicPlayer;

public class Service3PM extends Service implements SensorEventListener, E_AsyncTaskCompleteListener<String>, DownloadError {

    public final static String PREFS_KEY = "com.welvatro.music";
    public final static String RATE_DIALOG_KEY = "rate_dialog_key";
    public final static String DOWNLOAD_NUMBER_KEY = "download_number_key";
    private final static int DOWNLOAD = 0;
    private final static int PREVIEW = 1;
    /**
     * Holds DOWNLOAD or PREVIEW and is shared with onTaskComplete; the public entry points set it,
     * and getDirectUrl's callback restores it for each request.
     */
    private int action;
    private MusicItem m;
    private Context context;
    private MusicPlayer musicPlayer;
    /**
     * Smoothed change in acceleration magnitude; each sensor event multiplies it by 0.9 and adds
     * the newest change.
     */
    private float mAccel;
    /**
     * Magnitudes of the latest and previous readings, seeded with gravity so the first reading of
     * a device at rest gives a change near zero.
     */
    private float mAccelCurrent = SensorManager.GRAVITY_EARTH;
    private float mAccelLast = SensorManager.GRAVITY_EARTH;
    /**
     * Set while a shake-triggered stop runs, so further events can't stop again; stopMusic clears
     * it.
     */
    private boolean stoping = false;

    /**
     * Leaves context and musicPlayer null, and the download, playback and sensor methods need
     * both, so those methods rely on the Context constructor.
     */
    public Service3PM(){}

    public Service3PM(Context context) {
        this.context = context;
        init();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskComplete(String url) {
        // An empty link means the server gave no usable address, so the user only sees an error
        // toast.
        if (!url.isEmpty()) {
            m.setUrl(url);
            // The folder saved as download_path is used as given, and DownloadTask appends the
            // title and .mp3 straight onto it.
            String path = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE).getString("download_path", "");

            // getDirectUrl restores the action and item of the request this result answers.
            switch (action) {
                case DOWNLOAD:
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                        DownloadTask downloadTask = new DownloadTask(context, m, path, this);
                        // The thread pool lets several downloads run side by side instead of
                        // queuing on execute's default executor.
                        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, m.getUrl());
                    }else{
                        downloadOldVersions(m, path);
                    }
                    break;
                case PREVIEW:
                    musicPlayer.play(m, url);
                    // Shake listening starts only once playback begins, so shakes before that are
                    // ignored.
                    registerSensor(true);
                    break;
            }
        } else {
            E_CommonFunctions.showMessage(context, context.getString(R.string.error_malformed_url), Toast.LENGTH_LONG);
        }
    }

    private void init(){
        musicPlayer = new MusicPlayer(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Resets the shake filter so that readings start again from rest.
        mAccel = 0.00f;
        mAccelCurrent = SensorManager.GRAVITY_EARTH;
        mAccelLast = SensorManager.GRAVITY_EARTH;
    }

    public void download(MusicItem m, int musicProvider){
        action = DOWNLOAD;
        getDirectUrl(m, musicProvider);
    }

    public void playMusic(MusicItem m, int musicProvider){
        action = PREVIEW;
        getDirectUrl(m, musicProvider);
    }

    private void downloadOldVersions(final MusicItem m, final String path){
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(true);
        progressDialog.setTitle(context.getString(R.string.download_progress));

        final DownloadTaskOldVersions downloadTaskOldVersions = new DownloadTaskOldVersions(context, progressDialog, m, path, this);
        downloadTaskOldVersions.execute(m.getUrl());

        // The cancel listener is attached after the task starts; cancelling the dialog cancels the
        // task with interruption.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                downloadTaskOldVersions.cancel(true);
            }
        });
    }

    public void stopMusic(){
        musicPlayer.stop();
        registerSensor(false);
        // Cleared after the listener is removed, which re-arms shake detection for the next
        // preview.
        stoping = false;
    }

    private void registerSensor(boolean register){
        SensorManager mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if(register){
            mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        }else{
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent se) {
        float x = se.values[0];
        float y = se.values[1];
        float z = se.values[2];
        mAccelLast = mAccelCurrent;
        mAccelCurrent = (float) Math.sqrt(x * x + y * y + z * z);
        float delta = mAccelCurrent - mAccelLast;
        // Example: resting readings give a magnitude near 9.81 and a change near 0, so mAccel
        // decays toward 0; a jump to 16 gives a change of about 6.2, which pushes mAccel above 5
        // and stops the music if it is playing.
        mAccel = mAccel * 0.9f + delta;
        if(mAccel > 5 && !stoping && musicPlayer.isPlaying()){
            stoping = true;
            stopMusic();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private void getDirectUrl(final MusicItem m, int musicProvider){
        this.m = m;
        // Local copies of the action and item are captured so that a later download or playMusic
        // call, which overwrites the fields, can't redirect this response.
        final int requestAction = action;
        E_HttpGetter hg = new E_HttpGetter(context, new E_AsyncTaskCompleteListener<String>() {
            @Override
            public void onTaskComplete(String url) {
                action = requestAction;
                Service3PM.this.m = m;
                Service3PM.this.onTaskComplete(url);
            }
        }, "");
        hg.setShowProgress(false);
        // Providers 1 and 2 use different server endpoints; any other value sends no request, so
        // onTaskComplete is never reached.
        switch(musicProvider){
            case 1:
                hg.execute(BaseApp.serverProvider + "getDownloadUrl/" + m.getId());
                break;
            case 2:
                hg.execute(BaseApp.serverProvider + "getDownloadUrlmfm/" + m.getId());
                break;
        }
    }

    @Override
    public void onReadOnlyFileError() {
        E_CommonFunctions.showMessage(context, context.getString(R.string.error_read_only_file), Toast.LENGTH_LONG);
    }

    @Override
    public void onUndefinedError() {
        E_CommonFunctions.showMessage(context, context.getString(R.string.download_error), Toast.LENGTH_LONG);
    }

    @Override
    public void onNoSpaceLeft() {
        E_CommonFunctions.showMessage(context, context.getString(R.string.error_no_space_left), Toast.LENGTH_LONG);
    }
}
