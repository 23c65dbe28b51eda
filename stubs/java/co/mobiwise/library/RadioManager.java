/*
 * Stand-in for the radio player library's manager (co.mobiwise.library), which no registry here
 * serves. It opens a station's ICY stream on its own thread, reports start and stop, and parses
 * the stream's metadata blocks for onMetaDataReceived. Decoding and sound output are the device's
 * part and are not rebuilt: the audio bytes are read and dropped. It posts no notification of its
 * own.
 */
package co.mobiwise.library;

import android.content.Context;
import android.util.Log;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RadioManager {

    private static final Pattern META = Pattern.compile("(\\w+)='(.*?)';");
    private static RadioManager instance;

    private final List<RadioListener> listeners = new CopyOnWriteArrayList<>();
    private boolean logging;
    private Player current;
    private boolean playing;

    /** One manager for the whole app. */
    public static synchronized RadioManager with(Context context) {
        if (instance == null) {
            instance = new RadioManager();
        }
        return instance;
    }

    public void registerListener(RadioListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(RadioListener listener) {
        listeners.remove(listener);
    }

    public void setLogging(boolean logging) {
        this.logging = logging;
    }

    public void enableNotification(boolean enable) {
        log("library notification " + (enable ? "asked for, but none here" : "off"));
    }

    /**
     * This stub calls onRadioConnected at once, on the caller's thread. The library instead starts
     * and binds its player service and reports the connection only once that service is bound.
     */
    public void connect() {
        for (RadioListener listener : listeners) {
            listener.onRadioConnected();
        }
    }

    /** The app lets the player go: nothing plays on. Its listeners stay registered. */
    public void disconnect() {
        stopRadio();
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    /** Stops what plays, then opens the stream at url on its own thread. */
    public void startRadio(String url) {
        stopRadio();
        Player player = new Player(url);
        synchronized (this) {
            current = player;
        }
        player.start();
    }

    public void stopRadio() {
        Player player;
        synchronized (this) {
            player = current;
            current = null;
            playing = false;
        }
        if (player != null) {
            player.halt();
            log("stopped " + player.url);
            for (RadioListener listener : listeners) {
                listener.onRadioStopped();
            }
        }
    }

    private void log(String message) {
        if (logging) {
            Log.d("RadioManager", message);
        }
    }

    private class Player extends Thread {
        final String url;
        private volatile HttpURLConnection connection;

        Player(String url) {
            this.url = url;
        }

        void halt() {
            interrupt();
            HttpURLConnection c = connection;
            if (c != null) {
                c.disconnect();
            }
        }

        @Override
        public void run() {
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestProperty("Icy-MetaData", "1");
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(30000);
                DataInputStream in = new DataInputStream(connection.getInputStream());
                int metaint = connection.getHeaderFieldInt("icy-metaint", 0);
                synchronized (RadioManager.this) {
                    if (current != this) {
                        return;
                    }
                    playing = true;
                }
                log("playing " + url + ", metadata every " + metaint + " bytes");
                for (RadioListener listener : listeners) {
                    listener.onRadioStarted();
                }
                byte[] audio = new byte[Math.max(metaint, 4096)];
                while (!isInterrupted()) {
                    if (metaint <= 0) {
                        if (in.read(audio) < 0) {
                            break;
                        }
                        continue;
                    }
                    in.readFully(audio, 0, metaint);
                    byte[] block = new byte[in.readUnsignedByte() * 16];
                    in.readFully(block);
                    Matcher m = META.matcher(new String(block, StandardCharsets.UTF_8));
                    while (m.find()) {
                        for (RadioListener listener : listeners) {
                            listener.onMetaDataReceived(m.group(1), m.group(2));
                        }
                    }
                }
            } catch (EOFException e) {
                log("end of " + url);
            } catch (IOException e) {
                log(url + ": " + e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                ended();
            }
        }

        /** The stream ended or failed by itself: the player stops and says so. */
        private void ended() {
            synchronized (RadioManager.this) {
                if (current != this) {
                    return;
                }
                current = null;
                playing = false;
            }
            for (RadioListener listener : listeners) {
                listener.onRadioStopped();
            }
        }
    }
}
