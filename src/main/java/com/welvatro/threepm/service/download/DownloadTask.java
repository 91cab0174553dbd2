/*
 * Downloads one music file in the background into a folder, shows progress in a notification, and
 * reports the result to a DownloadError listener or the user. onPreExecute creates the folder.
 * doInBackground then streams the link into the folder plus the title and .mp3, holding a wake
 * lock while it works. onPostExecute turns a returned message into a failure callback. A null
 * result instead brings a success toast, a database record, a rating prompt on the third download
 * and a finished notification. The error flags and path set on the worker thread are read
 * afterwards on the UI thread.
 */
package com.welvatro.threepm.service.download;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.welvatro.lib.common.utils.E_CommonFunctions;
import com.welvatro.threepm.R;
import com.welvatro.threepm.data.DownloadsBDDHelper;
import com.welvatro.threepm.music.MusicItem;
import com.welvatro.threepm.service.Service3PM;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

public class DownloadTask extends AsyncTask<String, Integer, String> {
    private Context context;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    private MusicItem item;
    /**
     * Seeded from the clock, so concurrent downloads will most likely get separate notifications.
     */
    private int notif_id;
    /**
     * Last percentage shown in the notification; it throttles how often the notification is
     * updated.
     */
    private int progress = 0;
    /**
     * Set by doInBackground to choose which DownloadError callback onPostExecute calls; when
     * neither flag is set, onUndefinedError is called.
     */
    private boolean errorReadOnlyFile = false;
    private boolean errorNoSpaceLeft = false;
    /**
     * Starts as the target folder; doInBackground replaces it with the full file path, which
     * onPostExecute then scans and opens.
     */
    private String path;
    private DownloadError downloadError;

    public DownloadTask(Context context, MusicItem item, String path, DownloadError downloadError) {
        this.context = context;
        this.item = item;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(context);
        notif_id = new Random(System.currentTimeMillis()).nextInt();
        this.path = path;
        this.downloadError = downloadError;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        File f = new File(path);
        if(!f.exists()){
            // mkdirs also creates missing parent folders; its result isn't checked, so a folder
            // that can't be created shows up later as a FileNotFoundException.
            f.mkdirs();
        }
        notificationBuilder.setContentTitle(item.getTitle()).setContentText(context.getString(R.string.download_progress)).setSmallIcon(R.drawable.ic_launcher);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        boolean notify = false;
        // Example: after showing 0, values 1 to 5 are dropped, while 6 is shown and becomes the
        // new base, so the next value must pass 11.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB && progress[0] > this.progress + 5) {
            notify = true;
            this.progress = progress[0];
            notificationBuilder.setProgress(100, progress[0], false);
        }
        if(notify || progress[0] > this.progress + 5){
            //Notify just if the percentage is different (+5 to be better)
            notificationManager.notify(notif_id, notificationBuilder.build());
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // After a successful copy, path names the new file, so the media scanner indexes it; after
        // an early failure it still names the folder.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        // A non-null result is an error message from doInBackground; null means the copy finished,
        // because a cancelled task gets onCancelled instead of this method.
        if (result != null) {
            if(errorReadOnlyFile){
                downloadError.onReadOnlyFileError();
            }else if(errorNoSpaceLeft){
                downloadError.onNoSpaceLeft();
            }else{
                downloadError.onUndefinedError();
            }
            // Only this download's notification is removed; other running downloads keep theirs.
            notificationManager.cancel(notif_id);
        }else{
            E_CommonFunctions.showMessage(context, context.getString(R.string.download_ok));
            final SharedPreferences prefs = context.getSharedPreferences(Service3PM.PREFS_KEY, Context.MODE_PRIVATE);

            int count = prefs.getInt(Service3PM.DOWNLOAD_NUMBER_KEY, 0);
            count++;
            // Only the exact third success prompts for a rating; the counter keeps rising, so
            // later downloads never show the prompt again.
            if(count == 3){
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("3PM");
                builder.setMessage(context.getString(R.string.dialog_rate_us));
                builder.setPositiveButton(context.getString(R.string.dialog_rate_us_yes), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            context.startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            // Falls back to the web store page when no app handles market links.
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                        }
                    }
                });
                builder.setNegativeButton(context.getString(R.string.dialog_rate_us_no), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                // show() can throw when the context can't host a window, as with a non-Activity
                // context; the error is dropped so the count and database record are still saved.
                try {
                    builder.show();
                } catch (Exception e) {

                }
            }
            prefs.edit().putInt(Service3PM.DOWNLOAD_NUMBER_KEY, count).apply();
            // The stored item carries the file path set in doInBackground.
            new DownloadsBDDHelper(context, "BDD_3PM").insert(item);
            notificationBuilder.setContentText(context.getString(R.string.download_complete));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                Intent notificationIntent = new Intent();
                notificationIntent.setAction(android.content.Intent.ACTION_VIEW);
                File file = new File(path);
                notificationIntent.setDataAndType(Uri.fromFile(file) , "audio/*");
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                        notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                // A zero maximum removes the progress bar, and the content intent opens the file
                // in an audio player when tapped.
                notificationBuilder.setProgress(0, 0, false).setContentIntent(contentIntent);
            }
            notificationManager.notify(notif_id, notificationBuilder.build());
        }
    }

    @Override
    protected String doInBackground(String... sUrl) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen is off; the finally block
        // releases it on every return path.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                getClass().getName());
        wl.acquire();

        try {
            URL url = new URL(sUrl[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // Any status other than 200 returns a message, which onPostExecute reports as an
            // undefined error.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();

            // Gives -1 when the server sends no length, and that turns off progress updates.
            int fileLength = connection.getContentLength();

            input = connection.getInputStream();
            // The title is joined without a separator, so the folder string must end with one for
            // the file to land inside it.
            String filePath = path + item.getTitle() + ".mp3";
            // The canonical comparison rejects titles that lead outside the folder, such as ../x
            // or a/../../x.
            if (!isInsideFolder(new File(path), new File(filePath)))
                return "File name outside download folder: " + item.getTitle();
            path = filePath;
            item.setPath(path);
            output = new FileOutputStream(path);
            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // Checks for cancellation once per chunk of up to 4 KB.
                if (isCancelled()) {
                    return null;
                }
                total += count;

                if (fileLength > 0 && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) // only if total length is known
                    publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }
        } catch (MalformedURLException e) {
            return e.toString();
        } catch (FileNotFoundException e){
            // FileOutputStream throws this when the file can't be opened; the message text
            // separates a full disk from other causes, and those other causes are treated as
            // read-only storage.
            if(e.toString().contains("No space left on device")){
                errorNoSpaceLeft = true;
            }else{
                errorReadOnlyFile = true;
            }
            return e.toString();
        } catch (IOException e) {
            // Write failures are matched on the same message text; other I/O errors leave both
            // flags false.
            if(e.toString().contains("No space left on device")){
                errorNoSpaceLeft = true;
            }
            return e.toString();
        } catch (Exception e) {
            return e.toString();
        } finally {
            // Close failures are ignored, so the connection is still disconnected and the wake
            // lock released.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
            wl.release();
        }
        return null;
    }

    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        // The trailing separator stops a sibling folder that shares a prefix, such as /music2 for
        // /music, from passing the check.
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }
}
