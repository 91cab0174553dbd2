/*
 * Robolectric test of the preview: the app must stream an item's download URL through a
 * MediaPlayer and stop it once the device is shaken. The test supplies what the host lacks, an
 * accelerometer and media info for that URL, and records every MediaPlayer created. It then feeds
 * accelerometer readings through the shadow sensor manager and checks the player's state and the
 * registered listeners.
 */
package com.welvatro.threepm.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.welvatro.threepm.BaseApp;
import com.welvatro.threepm.TestSupport;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.util.DataSource;

import stubs.MusicServer;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    /**
     * Passed as the choice to TestSupport.choose; the test expects a player to start streaming
     * after it.
     */
    private static final int PREVIEW = 1;

    private MusicServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void previewPlaysUntilTheDeviceIsShaken() throws Exception {
        server = TestSupport.startServer(null);
        BaseApp app = TestSupport.startApp();
        // The host's part: a device with an accelerometer, and media info for the streamed URL.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSensors.addSensor(accelerometer);
        String url;
        // Asks the server for the URL of id 1 just as the app would, so the media info below is
        // registered for exactly the source the app will set; the host name must resolve to the
        // local server.
        try (InputStream in = new URL("http://musicserver.example/getDownloadUrl/1").openStream()) {
            url = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The media is 60000 ms long, with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(url)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Records each player as it is created, so the wait below proves exactly one was made.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        // Lower case on purpose: MusicServer lowercases both the query words and the titles, so
        // this still finds "Quiet Room".
        TestSupport.choose(app, "quiet room", PREVIEW);
        TestSupport.waitFor(() -> players.size() == 1 && players.get(0).isPlaying());

        assertEquals(DataSource.toDataSource(app, Uri.parse(url)), shadowOf(players.get(0)).getDataSource());
        // Five readings near rest, with gravity on z and little on x and y: the player must keep
        // playing and its single listener must stay registered.
        for (int i = 0; i < 5; i++) {
            shadowSensors.sendSensorEventToListeners(reading(accelerometer, 0.3f, 0.2f, SensorManager.GRAVITY_EARTH));
        }
        assertTrue(players.get(0).isPlaying());
        assertEquals(1, shadowSensors.getListeners().size());

        // One hard reading ends the preview: the player reaches END, the state after release(),
        // and the listener is unregistered.
        shadowSensors.sendSensorEventToListeners(reading(accelerometer, 18f, 12f, SensorManager.GRAVITY_EARTH));

        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertTrue(shadowSensors.getListeners().isEmpty());
    }

    private static android.hardware.SensorEvent reading(Sensor sensor, float x, float y, float z) {
        return SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {x, y, z}).setTimestamp(1).build();
    }
}
