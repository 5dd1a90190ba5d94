/*
 * Plays live TV channels from a server-supplied list with LibVLC on a full-screen SurfaceView, and
 * lays operator messages received over MQTT on top of the video. onCreate binds the views, reads
 * identity values from SharedPreferences, builds the handlers and runnables, connects to MQTT,
 * restores a saved message and then calls loadChannels and loadGenres. The Volley callback in
 * loadChannels fills the static channel lists and starts the first channel. Every channel change
 * ends in createPlayer: gestures, D-pad keys, list clicks, typed numbers, back and network
 * recovery. createPlayer tears down the old player through stopStreamingVideo and re-applies any
 * active overlay. The MQTT listener stores parsed fields on the activity and posts to uiHandler,
 * which picks an OSD, scrolling text or fingerprint display. overlayDisplayStatus,
 * onScreenDisplayStatus and displayMode carry that overlay state between the handler, the hide
 * runnables and createPlayer.
 */
package com.altarex.icondrm.activity;

import app.adapter.ChannelListAdapter;
import app.adapter.ChannelRecyclerAdapter;
import app.adapter.GenreListAdapter;
import app.adapter.GenreRecyclerAdapter;
import app.api.ApiClient;
import app.api.ApiService;
import app.gesture.GestureTouchListener;
import app.listener.RecyclerItemClickListener;
import app.model.ApiResponse;
import app.model.ChannelCategory;
import app.model.ChannelInfo;
import app.model.GenreItem;
import app.network.NetworkChecker;
import app.network.NoInternetRunnable;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.altarex.drmlib.R;
import com.altarex.icondrm.service.AppController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONException;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IVLCVout;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Implements the two IVLCVout callbacks so the video output can report layout changes back to the
 * activity; createPlayer registers it with addCallback and stopStreamingVideo removes it again.
 */
public class PlayChannelActivity extends FragmentActivity implements IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener {
    /**
     * Combined system UI flags that hide both the status bar and the navigation bar while letting
     * content lay out behind them. The visibility listener in onCreate and onWindowFocusChanged
     * both reapply them so the bars go away again after the system shows them.
     */
    private static final int IMMERSIVE_STICKY_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    /**
     * Static, so shared by every instance of the activity and kept after it finishes. loadChannels
     * fills it with every channel sorted by number, a list click replaces it with copies of
     * currentChannels, and the surface swipe gestures walk it by currPosition.
     */
    public static List<ChannelInfo> allChannels = new ArrayList<>();
    /**
     * Channels shown in the category panel and walked by D-pad up and down. It is rebuilt in place
     * by showCategory and loadChannels, and the adapters are handed this same list object.
     */
    public static List<ChannelInfo> currentChannels = new ArrayList<>();
    /**
     * Created in loadChannels and added to categories without any field being set in this
     * activity.
     */
    public static ChannelCategory currentCat;
    public static List<ChannelCategory> categories = new ArrayList<>();
    /**
     * Full channel list sorted by number, used only for typed channel numbers; the index of a
     * match becomes both currPosition and jumpPosition.
     */
    public static List<ChannelInfo> searchChannels = new ArrayList<>();
    /**
     * Genre names from the genre endpoint, cleared at the start of every loadGenres call and
     * refilled by its response.
     */
    public static List<GenreItem> genres = new ArrayList<>();
    public static SurfaceHolder surfaceHolder;
    /**
     * Static LibVLC instance; null means no player exists, which is the condition
     * stopStreamingVideo checks before releasing anything.
     */
    public static LibVLC mLibVLC;
    public View decorView;
    /**
     * Armed by a back press and cleared by a runnable 2 seconds later; a second back press while
     * it is set exits the app.
     */
    public boolean exitArmed = false;
    /**
     * Stream address of the channel last chosen, always userId followed by the channel's uri.
     * onResume and the network receiver replay it to restart playback.
     */
    public String url;
    /**
     * Taken from ApiClient when the activity is constructed and used as the prefix of every stream
     * URL. It is a different value from userid, which comes from preferences.
     */
    public String userId = ApiClient.userId;
    public String channelListUrl = "";
    public String genreListUrl = "";
    public ChannelRecyclerAdapter recyclerAdapter;
    public ChannelInfo currChannel;
    public GenreItem currGenre;
    public GenreRecyclerAdapter genreRecyclerAdapter;
    public SurfaceView surfaceView;
    /**
     * Null whenever no player exists; several callers test it before calling stop and then call
     * stopStreamingVideo.
     */
    public MediaPlayer mMediaPlayer = null;
    public NetworkChecker networkChecker;
    public SharedPreferences prefs;
    // Shared Preferences
    public SharedPreferences.Editor editor;
    public String userid;
    public String username;
    /**
     * previousUrl, the prev* fields and the current values below are shifted by createPlayer on
     * each channel start, so onBackPressed can return to the channel watched before.
     */
    public String previousUrl;
    public String currentUrl = "";
    public String prevchannelNo;
    public String prevchannelName;
    public String channelNo = "";
    public String channelName = "";
    public int prevchannelIndex;
    public int channelIndex;
    public LinearLayout menuLayout;
    public RecyclerView channelRecyclerView;
    public RecyclerView genreRecyclerView;
    public LinearLayout categoryLayout;
    public LinearLayout noInternetLayout;
    public LinearLayout genreLayout;
    public LinearLayout unsubLayout;
    public ListView categoryListView;
    public ListView genreListView;
    public TextView tvuname;
    public TextView tvname;
    public TextView tvemail;
    public TextView tvmobile;
    public TextView tvuserid;
    public TextView tvdrmid;
    public TextView tvmacid;
    public TextView tvSerialNo;
    public TextView tvVersion;
    public String macaddr = "";
    public String ethmac = "";
    public TextView categoryName;
    public TextView unsubTitle;
    public TextView unsubMessage;
    public TextView channelNameView;
    public TextView channelNumberView;
    public RelativeLayout channelNameDisplay;
    public EditText chanelEditText;
    public ImageView menuButton;
    public Button internetOk;
    /**
     * Last video size reported through onNewVideoLayout or setSize.
     */
    public int mVideoWidth;
    public int mVideoHeight;
    public Message msg;
    /**
     * Message built from a payload restored out of preferences; createPlayer sends it once when
     * the first channel starts.
     */
    public Message startMsg;
    /**
     * Raw comma-separated payload stored under the "prefmesvalues" key; the value "0" means no
     * message to restore.
     */
    public String savedMessage;
    /**
     * Layout parameters of the fingerprint box. uiHandler replaces it and sets it on llFinger, and
     * showFingerPreview then moves the box by writing margins into this same object.
     */
    public RelativeLayout.LayoutParams lp;
    public TextView fingText;
    public TextView osdText;
    public TextView scrollText;
    public Button osdOk;
    public Handler uiHandler;
    /**
     * Runs the fingerprint show and hide cycle; it is separate from uiHandler, so removing
     * showFingerPreview here does not touch pending OSD or scroll timers.
     */
    public Handler displayhandler;
    public Runnable hideMessage;
    public Runnable hideChannelTextDisplay;
    public Runnable hideScrollText;
    public Runnable hideFinger;
    public Runnable showFingerPreview;
    /**
     * When non-zero, showCategory selects this row without opening the panel and then resets it; a
     * jump to index 0 cannot be told apart from no jump and opens the panel.
     */
    public int jumpPosition = 0;
    /**
     * "1" while an overlay blocks input; onKeyDown and onBackPressed then ignore every key.
     */
    public String overlayDisplayStatus = "0";
    /**
     * "1" while a message is active, which makes createPlayer re-evaluate the overlay after every
     * channel change.
     */
    public String onScreenDisplayStatus = "0";
    /**
     * Which overlay is active, as set by uiHandler: "1" fingerprint, "2" OSD, "3" scrolling text,
     * "4" forced OSD plus fingerprint, "0" none.
     */
    public String displayMode = "0";
    /**
     * Message fields below are filled from the 22 comma-separated payload fields, by the MQTT
     * listener or by the restore step in onCreate, and read later by uiHandler, the runnables and
     * createPlayer.
     */
    public String messageTo;
    public String messageDuration;
    public String okButtonVisible;
    public String messageType = "";
    public String messageOpacity;
    public String messageBackground;
    public String messageFont;
    public String messageChannel;
    public String overlayType;
    public String messageFontColor;
    public String messageFontSize;
    public String targetDevice;
    public String fingerprintText;
    public String osdFont;
    public String osdFontSize;
    public String osdFontColor;
    public String osdBackground;
    public int screenWidth;
    /**
     * Counts fingerprint showings against fingRepeatCount; uiHandler starts it at 1 and hideFinger
     * increments it.
     */
    public int fingerRepeatIndex;
    public int fingerX;
    public int fingerY;
    public int fingRepeatCount;
    public int messageX;
    public int messageY;
    /**
     * For update messages it gates the action; for display messages 1 shows a prefix of fingerId
     * and 0 shows fingerprintText.
     */
    public int messageFlag;
    /**
     * Milliseconds between the end of one fingerprint showing and the start of the next.
     */
    public int repeatDelay;
    /**
     * Number of fields in a restored payload; greater than 1 means startMsg is ready and still
     * unsent.
     */
    public int pendingFieldCount = 0;
    public RelativeLayout llFinger;
    public LinearLayout llOsd;
    public LinearLayout llScrolltext;
    public MqttConnectOptions conOpt = new MqttConnectOptions();
    public JSONArray categoryJSON;
    public JSONArray genreJSON;
    /**
     * Index of the playing channel in whichever list is being walked: allChannels for gestures,
     * currentChannels for keys and the panel.
     */
    public int currPosition = 0;
    /**
     * -1 nothing chosen yet, -2 all channels, -3 the genre panel, 0 or more an index into
     * categoryJSON.
     */
    public int currCatPosition = -1;
    /**
     * Empty means no genre filter. It is only applied when a single category is built in
     * showCategory, not in the all-channels list.
     */
    public String selectedGenre = "";
    public String deviceKind;
    public String fingerId;
    public String lcoId;
    public String serialNo;
    public ProgressDialog progressDialog;
    /**
     * Last connection state seen by NetworkState. It starts false, so the first broadcast that
     * finds a connected network also restarts playback.
     */
    public boolean connected = false;
    public NetworkState networkStateReceiver;
    public Handler hideHandler;
    public ChannelListAdapter channelListAdapter;
    public GenreListAdapter genreListAdapter;
    /**
     * Stays 0 unless the system defines a navigation bar height dimension.
     */
    public int activeNavigationBarHeight = 0;
    /**
     * The surface view's own LayoutParams object, sized to the screen in onCreate; createPlayer
     * applies it to the surface and to the VLC window size.
     */
    public ViewGroup.LayoutParams videoLayoutParams;
    /**
     * Holds the activity only weakly, so the player's listener does not keep a finished activity
     * reachable.
     */
    public MediaPlayer.EventListener mPlayerListener = new PlaybackEventListener(this);

    /**
     * Each call builds a new client with a generated id and in-memory persistence, so nothing is
     * kept across restarts. connect blocks the calling thread, which is the main thread when
     * called from onCreate, until the broker answers or an MqttException is thrown. The listener
     * runs on the Paho client's thread, so it only stores fields and leaves all view work to
     * uiHandler on the main thread.
     */
    public final void connectMqtt() throws MqttException {
        String clientId = MqttClient.generateClientId();
        MqttClient client = new MqttClient(ApiClient.mqttBroker, clientId, new MemoryPersistence());
        // Forces protocol level 3.1 instead of letting the client negotiate.
        conOpt.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1);
        conOpt.setUserName("MQTT_USERNAME");
        conOpt.setPassword("MQTT_PASSWORD".toCharArray());
        client.connect(conOpt);
        client.subscribe("F_Print", new IMqttMessageListener() {
            @Override
            public void messageArrived(String topic, MqttMessage message) {
                // Comma separated: type, text, target, x, y, duration, ok button, opacity, background,
                // font, channel, orientation, flag, font color, font size, repeat count, repeat delay,
                // device, osd font color, osd font size, osd font, osd background
                String payload = message.toString();
                // Splitting on every comma means a comma inside the message text shifts all later
                // fields, and the payload then usually fails the count or number checks.
                String[] fields = payload.split(",");
                // A malformed payload is dropped before any field is written, so the previous
                // message state stays as it was.
                if (!hasMessageFields(fields)) {
                    return;
                }
                messageType = fields[0];
                String text = fields[1];
                messageTo = fields[2];
                messageX = Integer.parseInt(fields[3]);
                messageY = Integer.parseInt(fields[4]);
                messageDuration = fields[5];
                okButtonVisible = fields[6];
                messageOpacity = fields[7];
                messageBackground = fields[8];
                messageFont = fields[9];
                messageChannel = fields[10];
                overlayType = fields[11];
                messageFlag = Integer.parseInt(fields[12]);
                messageFontColor = fields[13];
                messageFontSize = fields[14];
                fingRepeatCount = Integer.parseInt(fields[15]);
                repeatDelay = Integer.parseInt(fields[16]);
                targetDevice = fields[17];
                osdFontColor = fields[18];
                osdFontSize = fields[19];
                osdFont = fields[20];
                osdBackground = fields[21];
                // Update messages are never persisted; "0" replaces any saved message so nothing
                // is replayed on the next start. Every other type is saved whole for the restore
                // in onCreate.
                if (messageType.toLowerCase().equals("update")) {
                    editor.putString("prefmesvalues", "0").commit();
                } else {
                    editor.putString("prefmesvalues", payload).commit();
                }
                // Only the text travels in the Message object; uiHandler reads every other setting
                // from the fields just assigned.
                msg = uiHandler.obtainMessage(0, text);
                msg.sendToTarget();
            }
        });
    }

    /**
     * Accepts a payload only when it has at least 22 fields and fields 3, 4, 12, 15 and 16 parse
     * as int. Those are exactly the fields that callers pass to Integer.parseInt, so their parsing
     * cannot throw afterwards. Fields past the 22nd are ignored. For example, a 21-field payload
     * returns false, and a payload whose fourth field is "10px" returns false.
     */
    private static boolean hasMessageFields(String[] fields) {
        if (fields.length < 22) {
            return false;
        }
        try {
            Integer.parseInt(fields[3]);
            Integer.parseInt(fields[4]);
            Integer.parseInt(fields[12]);
            Integer.parseInt(fields[15]);
            Integer.parseInt(fields[16]);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    /**
     * Records the size and redraws the surface only when the product exceeds 1. setSize(0, 0) from
     * onConfigurationChanged just records zeros, while setSize(320, 240) from stopStreamingVideo
     * gives 76800 and invalidates.
     */
    public final void setSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        if (width * height <= 1) {
            return;
        }
        surfaceView.invalidate();
    }

    /**
     * Starts a stream on a new LibVLC instance. Callers must first put the channel's number and
     * name into channelNumberView and channelNameView, because those texts are recorded as the
     * current channel. Any exception during setup only produces a toast, so player fields may be
     * left half set.
     */
    public final void createPlayer(String streamUrl) {
        // Cancels the pending banner hide so the channel banner stays a full 5 seconds counted
        // from this switch; it is posted again at the end.
        hideHandler.removeCallbacks(hideChannelTextDisplay);
        chanelEditText.clearFocus();
        // Show the message restored from preferences once
        if (pendingFieldCount > 1) {
            pendingFieldCount = 0;
            startMsg.sendToTarget();
        }
        // The current channel becomes the previous one before being overwritten; on the very first
        // call the previous values are still empty or null.
        prevchannelNo = channelNo;
        prevchannelName = channelName;
        prevchannelIndex = channelIndex;
        previousUrl = currentUrl;
        channelNo = channelNumberView.getText().toString();
        channelName = channelNameView.getText().toString();
        // The index is copied from currPosition, so callers set currPosition before calling when
        // they want back to restore the right row.
        channelIndex = currPosition;
        currentUrl = streamUrl;
        // The old player and its LibVLC instance are released first, so only one instance ever
        // lives in the static mLibVLC.
        stopStreamingVideo();
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        surfaceHolder.setFormat(PixelFormat.OPAQUE);
        channelNameDisplay.setVisibility(View.VISIBLE);
        surfaceView.setVisibility(View.VISIBLE);
        try {
            ArrayList<String> options = new ArrayList<>();
            options.add("--http-reconnect");
            // deviceKind comes from the "udevice" preference. "Tv" adds transport stream demux
            // options here and "Mobile" gets a codec option and its own aspect ratio below; any
            // other value gets neither.
            if (deviceKind.equals("Tv")) {
                options.add("--packetizer=any");
                options.add("--packetizer-mpegvideo-sync-iframe");
                options.add("--input-fast-seek");
                options.add("--no-ts-trust-pcr");
                options.add("--ts-seek-percent");
            }
            // Only when ApiClient.csaEnabled is "1" does ApiClient.channelName go to the transport
            // stream demuxer's CSA key option.
            if ("1".equals(ApiClient.csaEnabled)) {
                options.add("--ts-csa-ck" + "=" + ApiClient.channelName);
            }
            options.add("--avcodec-skiploopfilter=4");
            options.add("--tone-mapping=3");
            options.add("--quiet-synchro");
            options.add("--sout-deinterlace-mode=yadif");
            options.add("--saturation=3");
            options.add("--gamma=9");
            mLibVLC = new LibVLC(this, options);
            mMediaPlayer = new MediaPlayer(mLibVLC);
            mMediaPlayer.setEventListener(mPlayerListener);
            // Hardware volume keys then control the music stream the player outputs to.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            surfaceHolder.setFormat(PixelFormat.RGBX_8888);
            surfaceHolder.setKeepScreenOn(true);
            // Seting up video output
            IVLCVout vout = mMediaPlayer.getVLCVout();
            // The surface and the VLC window get the screen-sized parameters from onCreate,
            // including the added navigation bar height.
            surfaceView.setLayoutParams(videoLayoutParams);
            vout.setVideoView(surfaceView);
            vout.setWindowSize(videoLayoutParams.width, videoLayoutParams.height);
            // The callback is added before attachViews so onNewVideoLayout receives the first
            // layout reported for this stream.
            vout.addCallback(this);
            vout.attachViews();
            Media media = new Media(mLibVLC, Uri.parse(streamUrl));
            media.addOption(":rtsp-tcp");
            media.addOption(":demux=any");
            media.addOption(":postproc-q=6");

            if (deviceKind.equals("Mobile")) {
                media.addOption(":codec=fast seek");
            }
            mMediaPlayer.setMedia(media);
            // The player keeps its own reference once setMedia has been called, so the local Media
            // reference can be released.
            media.release();
            // The two ints are added before the string is built. With a 1920 by 1080 screen and a
            // 96 px bar, onCreate already widened the width to 2016, and this yields "2112:1080".
            if (deviceKind.equals("Mobile"))
                mMediaPlayer.setAspectRatio(videoLayoutParams.width + activeNavigationBarHeight + ":" + videoLayoutParams.height);
            else
                mMediaPlayer.setAspectRatio("16:9");
            mMediaPlayer.play();
            // Restore an active message for the new channel
            if (onScreenDisplayStatus.equals("1")) {
                if (!messageTo.equals(username) && !messageTo.equals(channelNameView.getText().toString())
                        && !messageTo.equals(lcoId) && !messageTo.equals(serialNo)) {
                    llOsd.setVisibility(View.GONE);
                    llFinger.setVisibility(View.GONE);
                    llScrolltext.setVisibility(View.GONE);
                } else if (!messageChannel.equals(channelNameView.getText().toString())) {
                    if (!messageChannel.equals("0") && !messageChannel.isEmpty()) {
                        llOsd.setVisibility(View.GONE);
                        llFinger.setVisibility(View.GONE);
                        llScrolltext.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        overlayDisplayStatus = "0";
                    } else if (displayMode.equals("1")) {
                        llFinger.setVisibility(View.VISIBLE);
                    } else if (displayMode.equals("2")) {
                        overlayDisplayStatus = "1";
                        // FLAG_NOT_TOUCHABLE stops the window from receiving touches, so swipes
                        // and taps are blocked while the OSD is up; overlayDisplayStatus "1"
                        // blocks keys at the same time.
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        llOsd.setVisibility(View.VISIBLE);
                    } else if (displayMode.equals("3")) {
                        llScrolltext.setVisibility(View.VISIBLE);
                    } else if (displayMode.equals("4")) {
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        overlayDisplayStatus = "1";
                        llOsd.setVisibility(View.VISIBLE);
                        llFinger.setVisibility(View.VISIBLE);
                        // Restarts the fingerprint cycle, which repositions the box and schedules
                        // hideFinger.
                        showFingerPreview.run();
                    } else {
                        llOsd.setVisibility(View.GONE);
                        llFinger.setVisibility(View.GONE);
                        llScrolltext.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        overlayDisplayStatus = "0";
                    }
                } else if (displayMode.equals("1")) {
                    llFinger.setVisibility(View.VISIBLE);
                } else if (displayMode.equals("2")) {
                    overlayDisplayStatus = "1";
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    llOsd.setVisibility(View.VISIBLE);
                } else if (displayMode.equals("3")) {
                    llScrolltext.setVisibility(View.VISIBLE);
                } else if (displayMode.equals("4")) {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    overlayDisplayStatus = "1";
                    llOsd.setVisibility(View.VISIBLE);
                    llFinger.setVisibility(View.VISIBLE);
                    showFingerPreview.run();
                }
            }
            // The channel banner disappears 5 seconds after playback starts.
            hideHandler.postDelayed(hideChannelTextDisplay, 5000L);
        } catch (Exception e) {
            Toast.makeText(this, "Error in creating player!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stop the streaming
     */
    public final void stopStreamingVideo() {
        // Returns at once when no player exists. Otherwise it stops playback, detaches the video
        // output, releases the player and then the LibVLC instance, and nulls both fields, so a
        // second call returns early.
        if (mLibVLC == null) {
            return;
        }
        mMediaPlayer.stop();
        // Records a placeholder 320 by 240 size, which is above the threshold and so also
        // invalidates the surface.
        setSize(320, 240);
        IVLCVout vout = mMediaPlayer.getVLCVout();
        vout.removeCallback(this);
        vout.detachViews();
        mMediaPlayer.release();
        mMediaPlayer = null;
        mLibVLC.release();
        mLibVLC = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_play_channel);

        // hide the navigation bar again whenever the system bars come back
        decorView = getWindow().getDecorView();
        // A visibility of exactly SYSTEM_UI_FLAG_VISIBLE means the bars came back, and the
        // immersive flags are set again.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

            @Override
            public void onSystemUiVisibilityChange(int visibility) {

                if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                    // immersive sticky full screen
                    decorView.setSystemUiVisibility(IMMERSIVE_STICKY_FLAGS);
                }
            }
        });
        // The static list may still hold a previous instance's channels; loadChannels refills it.
        searchChannels.clear();
        surfaceView = findViewById(R.id.surface);
        channelRecyclerView = findViewById(R.id.channelRecyclerView);
        categoryLayout = findViewById(R.id.categoryLinear);
        categoryName = findViewById(R.id.txtCategoryName);
        chanelEditText = findViewById(R.id.channelNoEdt);
        menuLayout = findViewById(R.id.menuLinear);
        noInternetLayout = findViewById(R.id.noInternetDialogLinear);
        genreLayout = findViewById(R.id.genreLinear);
        menuButton = findViewById(R.id.menu);
        internetOk = findViewById(R.id.btnOk);
        genreRecyclerView = findViewById(R.id.genreRecyclerView);
        unsubLayout = findViewById(R.id.unsubscribeLinear);
        unsubTitle = findViewById(R.id.unsubtv);
        unsubMessage = findViewById(R.id.unsubtv1);
        categoryListView = findViewById(R.id.olistview);
        genreListView = findViewById(R.id.generelistview);
        channelNameView = findViewById(R.id.rltchname);
        channelNumberView = findViewById(R.id.rltchno);
        channelNameDisplay = findViewById(R.id.rldchname);
        tvdrmid = findViewById(R.id.txtdrmid);
        tvuserid = findViewById(R.id.txtuserid);
        tvuname = findViewById(R.id.txtUsername);
        tvname = findViewById(R.id.txtName);
        tvemail = findViewById(R.id.txtEmail);
        tvmobile = findViewById(R.id.txtMobileNo);
        TextView cityText = findViewById(R.id.txtCity);
        TextView addressText = findViewById(R.id.txtAddress);
        tvmacid = findViewById(R.id.txtmac);
        tvSerialNo = findViewById(R.id.txtsno);
        tvVersion = findViewById(R.id.txtVersion);
        // No input type, disabled and not focusable: digits reach this field only through
        // onKeyDown, which writes its text in code.
        chanelEditText.setInputType(InputType.TYPE_NULL);
        surfaceHolder = surfaceView.getHolder();
        chanelEditText.setEnabled(false);
        chanelEditText.setFocusable(false);
        displayhandler = new Handler();
        Resources resources = getResources();
        // getIdentifier returns 0 when the system has no such dimension, which leaves the bar
        // height at 0. The status bar size is read but its value is not used.
        int navigationBarId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int statusBarId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (navigationBarId > 0) {
            activeNavigationBarHeight = resources.getDimensionPixelSize(navigationBarId);
        }
        if (statusBarId > 0) {
            resources.getDimensionPixelSize(statusBarId);
        }
        // Because this is the surface's own LayoutParams object, the width and height written
        // below are what createPlayer later applies.
        videoLayoutParams = surfaceView.getLayoutParams();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        videoLayoutParams.width = metrics.widthPixels;
        videoLayoutParams.height = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        Intent intent = getIntent();
        networkChecker = new NetworkChecker(this);
        prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = prefs.edit();
        userid = prefs.getString("id", "");
        macaddr = prefs.getString("macAddr", "");
        ethmac = prefs.getString("ethmacAddr", "");
        // When no Ethernet MAC is stored, the Wi-Fi MAC is shown in its place.
        if (ethmac.isEmpty()) {
            ethmac = macaddr;
        }
        prefs.getString("padvid", "");
        tvdrmid.setText("CRN007");
        tvuserid.setText(prefs.getString("id", ""));
        tvname.setText(prefs.getString("name", ""));
        tvemail.setText(prefs.getString("email", ""));
        tvuname.setText(prefs.getString("username", ""));
        tvmobile.setText(prefs.getString("mobile", ""));
        tvmacid.setText(ethmac);
        tvSerialNo.setText(prefs.getString("serial_no", ""));
        tvVersion.setText(prefs.getString("appver", ""));
        prefs.getString("padvid", "");
        // deviceKind, fingerId, lcoId and serialNo feed the player options, the fingerprint text
        // and the addressee checks on messages.
        deviceKind = prefs.getString("udevice", "");
        fingerId = prefs.getString("fingure_id", "");
        lcoId = prefs.getString("lcoid", "");
        serialNo = prefs.getString("serial_no", "");
        // With no saved value the default is "", which splits into a single field;
        // pendingFieldCount is then 1 and nothing is restored.
        savedMessage = prefs.getString("prefmesvalues", "");
        prefs.getString("FING_URL", "");
        prefs.getString("UDP_PORT", "");
        prefs.getString("FING_ID", "");
        prefs.getString("FING_PASS", "");
        prefs.getString("FING_SUB_ID", "");
        // Initial stream address, replaced as soon as loadChannels picks a channel.
        url = userId + "227.10.10.76:4640";
        intent.getExtras();
        // Mobile widens the video by the navigation bar height and Tv makes it taller. With 1920
        // by 1080 and a 96 px bar, Mobile becomes 2016 by 1080 and Tv 1920 by 1176.
        if (deviceKind.equals("Mobile")) {
            videoLayoutParams.width += activeNavigationBarHeight;
        } else if (deviceKind.equals("Tv")) {
            videoLayoutParams.height += activeNavigationBarHeight;
        }
        userid = prefs.getString("id", "");
        username = prefs.getString("username", "");
        // The username is URL-encoded so special characters cannot break the query string.
        channelListUrl = ApiClient.baseUrl + "chlist.php?chkval=" + Uri.encode(username);
        genreListUrl = ApiClient.baseUrl + "genre.php?chkval=" + Uri.encode(username);
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        // The receiver stays registered until onDestroy unregisters it.
        networkStateReceiver = new NetworkState();
        registerReceiver(networkStateReceiver, filter);
        fingText = findViewById(R.id.mqttsub);
        osdText = findViewById(R.id.tvosd);
        scrollText = findViewById(R.id.scrollingtext);
        osdOk = findViewById(R.id.osdbtnOk);
        llFinger = findViewById(R.id.rlfing);
        llOsd = findViewById(R.id.llosd);
        llScrolltext = findViewById(R.id.rlscroll);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Posted on uiHandler after messageDuration once an OSD is set up. It only acts while the
        // OSD is visible or displayMode is still "2". It then clears the overlay state and the
        // saved payload, so the message is neither re-applied on channel changes nor restored on
        // the next start.
        hideMessage = new Runnable() {
            @Override
            public void run() {
                if (llOsd.getVisibility() == View.VISIBLE || displayMode.equals("2")) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    llOsd.setVisibility(View.GONE);
                    overlayDisplayStatus = "0";
                    onScreenDisplayStatus = "0";
                    displayMode = "0";
                    savedMessage = "0";
                    editor.putString("prefmesvalues", "0").apply();
                    llScrolltext.setVisibility(View.GONE);
                    // Forced messages show the fingerprint together with the OSD, so hiding the
                    // OSD hides that box as well.
                    if (messageType.equals("forced_manual") || messageType.equals("forced_random")) {
                        llFinger.setVisibility(View.GONE);
                        if (messageFlag == 1 && messageType.equals("finflicker")) {
                            fingText.clearAnimation();
                        }
                    }
                }
            }
        };
        // Posted after messageDuration for scrolling messages; it stops the scroll animation,
        // clears the overlay state and the saved payload, and unblocks touches.
        hideScrollText = new Runnable() {
            @Override
            public void run() {
                if (llScrolltext.getVisibility() == View.VISIBLE || displayMode.equals("3")) {
                    scrollText.clearAnimation();
                    overlayDisplayStatus = "0";
                    onScreenDisplayStatus = "0";
                    displayMode = "0";
                    savedMessage = "0";
                    editor.putString("prefmesvalues", "0").apply();
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    llScrolltext.setVisibility(View.GONE);
                }
            }
        };
        // Ends or repeats a fingerprint showing. With fingRepeatCount 3 the index goes 1, 2, 3, so
        // the box is shown three times with repeatDelay between showings. A count of 0 or 1 gives
        // a single showing. When the cycle ends, the state and saved payload are cleared and any
        // queued showing is removed.
        hideFinger = new Runnable() {
            @Override
            public void run() {
                if (fingerRepeatIndex >= fingRepeatCount) {
                    llFinger.setVisibility(View.GONE);
                    overlayDisplayStatus = "0";
                    onScreenDisplayStatus = "0";
                    displayMode = "0";
                    fingerRepeatIndex = 0;
                    savedMessage = "0";
                    editor.putString("prefmesvalues", "0").apply();
                    displayhandler.removeCallbacks(showFingerPreview);
                    if (messageType.equals("forced_manual") || messageType.equals("forced_random")) {
                        llOsd.setVisibility(View.GONE);
                    }
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                } else {
                    fingerRepeatIndex = fingerRepeatIndex + 1;
                    llFinger.setVisibility(View.GONE);
                    displayhandler.postDelayed(showFingerPreview, repeatDelay);
                }
            }
        };
        // Places and shows the fingerprint box, then schedules hideFinger after messageDuration.
        // Random types pick a margin from 0 up to width minus 15 and height minus 10. With a 1920
        // by 1080 video, x lies in 0 to 1905 and y in 0 to 1070. Other types use the X and Y from
        // the message.
        showFingerPreview = new Runnable() {
            @Override
            public void run() {
                if (!messageType.equals("fin_random") && !messageType.equals("forced_random")) {
                    fingerX = messageX;
                    fingerY = messageY;
                } else {
                    fingerX = (int) (Math.random() * (videoLayoutParams.width - 15 + 1) + 0.0);
                    fingerY = (int) (Math.random() * (videoLayoutParams.height - 10 + 1) + 0.0);
                }
                lp.setMargins(fingerX, fingerY, 0, 0);
                llFinger.setVisibility(View.VISIBLE);
                displayhandler.postDelayed(hideFinger, Integer.parseInt(messageDuration));
            }
        };
        // Runs on the main thread and turns the stored message fields into view changes.
        // message.obj carries only the text. Update messages reload lists or stop playback. Every
        // other type is styled and shown only when addressed to this viewer and bound to the
        // current channel, or to no channel. Each display type also records displayMode for
        // createPlayer.
        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/" + messageFont);
                Typeface osdTypeface = Typeface.createFromAsset(getAssets(), "fonts/" + osdFont);
                String currentName = channelNameView.getText().toString();
                // Set-top boxes are identified by serial number, falling back to fingerId when the
                // serial reads "unknown"; other devices use the user id. serialNo itself is
                // replaced by its lowercase form, so later addressee comparisons use lowercase.
                if (targetDevice.equals("stb")) {
                    serialNo = serialNo.toLowerCase();
                    if (serialNo.equals("unknown")) {
                        fingerprintText = fingerId;
                    } else {
                        fingerprintText = serialNo;
                    }
                } else {
                    fingerprintText = userid;
                }
                // "chupdate" with flag 1 reloads both lists and, if the named channel is the one
                // on screen, shows an unavailable notice and stops playback. "pakupdate" reloads
                // when messageChannel is this user. An update addressed to the username with flag
                // 1 stops playback.
                if (messageType.equals("update")) {
                    if (messageTo.equals("chupdate") && messageFlag == 1) {
                        loadChannels();
                        loadGenres();
                        if (messageChannel.equals(channelNameView.getText().toString())) {
                            String title = "Dear " + username;
                            String text = "Currently This " + channelNameView.getText().toString()
                                    + " Channel Unavailable, Contact Your Operator/MSO";
                            unsubTitle.setText(title);
                            unsubMessage.setText(text);
                            unsubLayout.setVisibility(View.VISIBLE);
                            if (mMediaPlayer != null) {
                                mMediaPlayer.stop();
                            }
                            stopStreamingVideo();
                        }
                    } else if (messageTo.equals("pakupdate")) {
                        if (messageChannel.equals(username) && messageFlag == 1) {
                            loadChannels();
                            loadGenres();
                        }
                    } else if (messageTo.equals(username) && messageFlag == 1) {
                        stopStreamingVideo();
                    }
                } else {
                    if (!messageType.equals("fin") && !messageType.equals("fin_random")
                            && !messageType.equals("fin_flicker")) {
                        if (messageType.equals("osd")) {
                            // Color.parseColor throws IllegalArgumentException for strings it
                            // cannot read, and setAlpha expects 0 to 255, so the payload must
                            // carry valid colours and an opacity in that range.
                            llOsd.setBackgroundColor(Color.parseColor(osdBackground));
                            llOsd.getBackground().setAlpha(Integer.parseInt(messageOpacity));
                            osdText.setTypeface(osdTypeface);
                            osdText.setTextSize(Float.parseFloat(osdFontSize));
                            osdText.setTextColor(Color.parseColor(osdFontColor));
                            if (Integer.parseInt(okButtonVisible) == 0) {
                                osdOk.setVisibility(View.GONE);
                            } else {
                                osdOk.setVisibility(View.VISIBLE);
                                osdOk.requestFocus();
                            }
                            osdText.setText(message.obj.toString());
                            onScreenDisplayStatus = "1";
                            displayMode = "2";
                            // The hide timer starts before the addressee checks, so it also runs
                            // for a message that stays hidden.
                            uiHandler.postDelayed(hideMessage, Integer.parseInt(messageDuration));
                            // Messages to "all" are shown on any channel without further checks.
                            if (messageTo.equals("all")) {
                                llOsd.setVisibility(View.VISIBLE);
                                overlayDisplayStatus = "1";
                                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                return;
                            }
                            // A message for someone else or for another channel stays hidden.
                            // onScreenDisplayStatus and displayMode are already set, so
                            // createPlayer shows it if the viewer later tunes to the matching
                            // channel.
                            if ((!messageTo.equals(username)
                                    && !messageTo.equals(channelNameView.getText().toString())
                                    && !messageTo.equals(lcoId)
                                    && !messageTo.equals(serialNo))
                                    || (!messageChannel.equals(channelNameView.getText().toString())
                                    && !messageChannel.equals("0")
                                    && !messageChannel.isEmpty())) {
                                return;
                            }
                            overlayDisplayStatus = "1";
                            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            llOsd.setVisibility(View.VISIBLE);
                            return;
                        }
                        if (messageType.equals("fscroll") || messageType.equals("tscroll")
                                || messageType.equals("bscroll")) {
                            // Flag 1 appends the first 8 characters of fingerId on set-top boxes
                            // or the first 10 elsewhere, so fingerId must be at least that long or
                            // substring throws. Flag 0 appends fingerprintText, and any other flag
                            // a blank.
                            String fingerLabel;
                            if (messageFlag == 1) {
                                if (targetDevice.equals("stb")) {
                                    fingerLabel = fingerId.substring(0, 8);
                                } else {
                                    fingerLabel = fingerId.substring(0, 10);
                                }
                            } else if (messageFlag == 0) {
                                fingerLabel = fingerprintText;
                            } else {
                                fingerLabel = " ";
                            }
                            // "tscroll" pins the strip 10 px from the top, while "bscroll" and
                            // "fscroll" pin it 10 px from the bottom. "fscroll" also sets
                            // overlayDisplayStatus, which blocks keys.
                            if (messageType.equals("tscroll")) {
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                params.topMargin = 10;
                                llScrolltext.setLayoutParams(params);
                                scrollText.setText(message.obj.toString() + " " + fingerLabel);
                            } else if (messageType.equals("bscroll")) {
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                params.bottomMargin = 10;
                                llScrolltext.setLayoutParams(params);
                                scrollText.setText(message.obj.toString() + " " + fingerLabel);
                            } else if (messageType.equals("fscroll")) {
                                overlayDisplayStatus = "1";
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                params.bottomMargin = 10;
                                llScrolltext.setLayoutParams(params);
                                scrollText.setText(message.obj.toString() + " " + fingerLabel);
                            }
                            scrollText.setTypeface(typeface);
                            llScrolltext.setBackgroundColor(Color.parseColor(messageBackground));
                            scrollText.setTextSize(Float.parseFloat(messageFontSize));
                            scrollText.setTextColor(Color.parseColor(messageFontColor));
                            // The measured width sets how far the text travels. With a 1920 px
                            // screen and 600 px of text, it moves from x 1920 to x -610, that is
                            // 2530 px in 18 seconds, so longer text scrolls faster.
                            int textWidth = Math.round(scrollText.getPaint().measureText(scrollText.getText().toString()));
                            // scroll the text from the right edge until it has left the screen
                            Animation animation = new TranslateAnimation(screenWidth, -textWidth - 10, 0.0F, 0.0F);
                            animation.setDuration(18000L);
                            animation.setRepeatMode(Animation.RESTART);
                            animation.setRepeatCount(Animation.INFINITE);
                            animation.setInterpolator(new LinearInterpolator());
                            scrollText.setAnimation(animation);
                            uiHandler.postDelayed(hideScrollText, Integer.parseInt(messageDuration));
                            if (messageTo.equals("all")) {
                                llScrolltext.setVisibility(View.VISIBLE);
                                if (!messageType.equals("fscroll")) {
                                    return;
                                }
                            } else {
                                // For a targeted scroll, mode "3" is recorded before the channel
                                // test, so a scroll bound to another channel appears later when
                                // that channel is tuned.
                                if (!messageTo.equals(username)
                                        && !messageTo.equals(channelNameView.getText().toString())
                                        && !messageTo.equals(lcoId)
                                        && !messageTo.equals(serialNo)) {
                                    return;
                                }
                                onScreenDisplayStatus = "1";
                                displayMode = "3";
                                if (!messageChannel.equals(channelNameView.getText().toString())) {
                                    if (!messageChannel.equals("0") && !messageChannel.isEmpty()) {
                                        return;
                                    }
                                    if (messageType.equals("fscroll")) {
                                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                    }
                                    llScrolltext.setVisibility(View.VISIBLE);
                                    return;
                                }
                                llScrolltext.setVisibility(View.VISIBLE);
                                if (!messageType.equals("fscroll")) {
                                    return;
                                }
                            }
                            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            return;
                        }
                        // Only the two forced types continue past this point; any type not handled
                        // above ends here.
                        if (!messageType.equals("forced_manual") && !messageType.equals("forced_random")) {
                            return;
                        }
                        // Forced messages show an OSD together with the fingerprint. An overlay
                        // type of "h" makes the box 24 px wide with wrapped height, and any other
                        // value fills the parent.
                        fingerRepeatIndex = 1;
                        if (overlayType.toLowerCase().equals("h")) {
                            lp = new RelativeLayout.LayoutParams(24, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        } else {
                            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        }
                        llFinger.setLayoutParams(lp);
                        fingText.setBackgroundColor(Color.parseColor(messageBackground));
                        // Here the font is looked up by family name, while the fingerprint-only
                        // branch below loads it from the app's assets.
                        fingText.setTypeface(Typeface.create(messageFont, Typeface.NORMAL));
                        if (messageFlag == 0) {
                            fingText.setText(fingerprintText);
                        } else {
                            if (targetDevice.equals("stb")) {
                                fingerprintText = fingerId.substring(0, 8);
                            } else {
                                fingerprintText = fingerId.substring(0, 10);
                            }
                            fingText.setText(fingerprintText);
                            if (messageType.equals("fin_flicker")) {
                                Animation animation = new AlphaAnimation(0.0F, 1.0F);
                                animation.setDuration(50L);
                                animation.setStartOffset(20L);
                                animation.setRepeatMode(Animation.REVERSE);
                                animation.setRepeatCount(Animation.INFINITE);
                                fingText.startAnimation(animation);
                            }
                        }
                        // Margins go into the params already set on llFinger; showFingerPreview
                        // overwrites them again for random placement.
                        lp.setMargins(messageX, messageY, 0, 0);
                        if (Integer.parseInt(okButtonVisible) == 0) {
                            osdOk.setVisibility(View.GONE);
                        } else {
                            osdOk.setVisibility(View.VISIBLE);
                            osdOk.requestFocus();
                        }
                        llOsd.setBackgroundColor(Color.parseColor(osdBackground));
                        llOsd.getBackground().setAlpha(Integer.parseInt(messageOpacity));
                        osdText.setTypeface(osdTypeface);
                        osdText.setTextSize(Float.parseFloat(osdFontSize));
                        osdText.setTextColor(Color.parseColor(osdFontColor));
                        overlayDisplayStatus = "1";
                        onScreenDisplayStatus = "1";
                        displayMode = "4";
                        osdText.setText(message.obj.toString());
                        // Shown unless the message is neither for "all" nor addressed here, or is
                        // bound to another channel; in either case the handler returns without
                        // starting the fingerprint cycle.
                        if (!messageTo.equals("all")
                                && ((!messageTo.equals(username)
                                && !messageTo.equals(channelNameView.getText().toString())
                                && !messageTo.equals(lcoId)
                                && !messageTo.equals(serialNo))
                                || (!messageChannel.equals(channelNameView.getText().toString())
                                && !messageChannel.equals("0")
                                && !messageChannel.isEmpty()))) {
                            return;
                        }
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        llOsd.setVisibility(View.VISIBLE);
                        llFinger.setVisibility(View.VISIBLE);
                    } else {
                        // Fingerprint-only types: "fin", "fin_random" and "fin_flicker". They are
                        // styled from the message fields including opacity, which requires
                        // fingText to have a background, provided by setBackgroundColor just
                        // before.
                        if (overlayType.toLowerCase().equals("h")) {
                            lp = new RelativeLayout.LayoutParams(24, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        } else {
                            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        }
                        llFinger.setLayoutParams(lp);
                        fingText.setBackgroundColor(Color.parseColor(messageBackground));
                        fingText.setTextSize(Float.parseFloat(messageFontSize));
                        fingText.setTypeface(typeface);
                        fingText.setTextColor(Color.parseColor(messageFontColor));
                        fingText.getBackground().setAlpha(Integer.parseInt(messageOpacity));
                        if (messageFlag == 0) {
                            fingText.setText(fingerprintText);
                        } else {
                            if (targetDevice.equals("stb")) {
                                fingerprintText = fingerId.substring(0, 8);
                            } else {
                                fingerprintText = fingerId.substring(0, 10);
                            }
                            fingText.setText(fingerprintText);
                            // Fades between transparent and opaque every 50 ms after a 20 ms
                            // offset and reverses forever, so the fingerprint blinks until its
                            // view is hidden.
                            if (messageType.equals("fin_flicker")) {
                                Animation animation = new AlphaAnimation(0.0F, 1.0F);
                                animation.setDuration(50L);
                                animation.setStartOffset(20L);
                                animation.setRepeatMode(Animation.REVERSE);
                                animation.setRepeatCount(Animation.INFINITE);
                                fingText.startAnimation(animation);
                            }
                        }
                        lp.setMargins(messageX, messageY, 0, 0);
                        // Starts the repeat counter that hideFinger compares with fingRepeatCount.
                        fingerRepeatIndex = 1;
                        // A targeted fingerprint records mode "1" before the channel test, so it
                        // can reappear when the matching channel is tuned.
                        if (!messageTo.equals("all")) {
                            if (!messageTo.equals(username)
                                    && !messageTo.equals(channelNameView.getText().toString())
                                    && !messageTo.equals(lcoId)
                                    && !messageTo.equals(serialNo)) {
                                return;
                            }
                            onScreenDisplayStatus = "1";
                            displayMode = "1";
                            if (!messageChannel.equals(currentName) && !messageChannel.equals("0")
                                    && !messageChannel.isEmpty()) {
                                return;
                            }
                        }
                    }
                    // Reached by forced messages after their OSD is shown and by fingerprint
                    // messages that passed the addressee checks.
                    showFingerPreview.run();
                }
            }
        };
        // A failed broker connection is only logged; playback works without messages.
        try {
            connectMqtt();
        } catch (MqttException e) {
            e.printStackTrace();
        }
        // Restore the last message kept in preferences
        if (!savedMessage.equals("0")) {
            String[] fields = savedMessage.split(",");
            pendingFieldCount = fields.length;
            if (pendingFieldCount > 1 && !hasMessageFields(fields)) {
                pendingFieldCount = 0;
            }
            if (pendingFieldCount > 1) {
                messageType = fields[0];
                String text = fields[1];
                messageTo = fields[2];
                messageX = Integer.parseInt(fields[3]);
                messageY = Integer.parseInt(fields[4]);
                messageDuration = fields[5];
                okButtonVisible = fields[6];
                messageOpacity = fields[7];
                messageBackground = fields[8];
                messageFont = fields[9];
                messageChannel = fields[10];
                overlayType = fields[11];
                messageFlag = Integer.parseInt(fields[12]);
                messageFontColor = fields[13];
                messageFontSize = fields[14];
                fingRepeatCount = Integer.parseInt(fields[15]);
                repeatDelay = Integer.parseInt(fields[16]);
                targetDevice = fields[17];
                osdFontColor = fields[18];
                osdFontSize = fields[19];
                osdFont = fields[20];
                osdBackground = fields[21];
                startMsg = uiHandler.obtainMessage(0, text);
            }
        }
        // hideHandler and its runnable must exist before the first createPlayer, which runs only
        // from onResume or the loadChannels callback after onCreate returns.
        hideHandler = new Handler();
        hideChannelTextDisplay = new Runnable() {
            @Override
            public void run() {
                channelNameDisplay.setVisibility(View.GONE);
            }
        };
        // Swipes on the video walk allChannels with wrap-around; lists with fewer than two
        // channels are ignored. An unsubscribed channel, status "0", shows the notice and stops
        // playback instead of playing, and every change is reported.
        surfaceView.setOnTouchListener(new GestureTouchListener(this) {
            @Override
            public void onNext() {
                if (allChannels.size() != 0 && allChannels.size() != 1) {
                    currPosition = currPosition + 1;
                    if (currPosition >= allChannels.size()) {
                        currPosition = 0;
                    }
                    channelNameView.setText(allChannels.get(currPosition).name);
                    channelNumberView.setText(allChannels.get(currPosition).number);
                    if (allChannels.get(currPosition).status.equalsIgnoreCase("0")) {
                        unsubLayout.setVisibility(View.VISIBLE);
                        if (mMediaPlayer != null) {
                            mMediaPlayer.stop();
                        }
                        stopStreamingVideo();
                    } else {
                        unsubLayout.setVisibility(View.GONE);
                        url = userId + allChannels.get(currPosition).uri;
                        // The surface is hidden before the new player starts; createPlayer makes
                        // it visible again.
                        surfaceView.setVisibility(View.GONE);
                        createPlayer(url);
                    }
                    reportChannel(allChannels.get(currPosition).number, allChannels.get(currPosition).name);
                }
            }

            @Override
            public void onPrevious() {
                if (allChannels.size() != 0 && allChannels.size() != 1) {
                    if (currPosition == 0) {
                        currPosition = allChannels.size() - 1;
                    } else {
                        currPosition = currPosition - 1;
                    }
                    channelNameView.setText(allChannels.get(currPosition).name);
                    channelNumberView.setText(allChannels.get(currPosition).number);
                    if (allChannels.get(currPosition).status.equalsIgnoreCase("0")) {
                        unsubLayout.setVisibility(View.VISIBLE);
                        if (mMediaPlayer != null) {
                            mMediaPlayer.stop();
                        }
                        stopStreamingVideo();
                    } else {
                        unsubLayout.setVisibility(View.GONE);
                        url = userId + allChannels.get(currPosition).uri;
                        createPlayer(url);
                    }
                    reportChannel(allChannels.get(currPosition).number, allChannels.get(currPosition).name);
                }
            }
        });
        // The menu hides itself 5 seconds after start unless the button toggles it first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                menuLayout.setVisibility(View.GONE);
            }
        }, 5000L);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menuLayout.getVisibility() == View.GONE) {
                    menuLayout.setVisibility(View.VISIBLE);
                } else {
                    menuLayout.setVisibility(View.GONE);
                }
            }
        });
        // Tapping a channel replaces allChannels with copies of the panel's list, so swipes
        // afterwards walk the same list and currPosition points at the tapped row.
        channelRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), channelRecyclerView,
                new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                currPosition = position;
                allChannels.clear();
                for (int i = 0; i < currentChannels.size(); i++) {
                    currChannel = new ChannelInfo();
                    currChannel.number = currentChannels.get(i).number;
                    currChannel.name = currentChannels.get(i).name;
                    currChannel.uri = currentChannels.get(i).uri;
                    currChannel.genre = currentChannels.get(i).genre;
                    currChannel.status = currentChannels.get(i).status;
                    allChannels.add(currChannel);
                }
                // For an unsubscribed channel the banner texts are not updated; only the notice is
                // shown and playback stops.
                if (currentChannels.get(position).status.equalsIgnoreCase("0")) {
                    unsubLayout.setVisibility(View.VISIBLE);
                    if (mMediaPlayer != null) {
                        mMediaPlayer.stop();
                    }
                    stopStreamingVideo();
                } else {
                    channelNameView.setText(currentChannels.get(position).name);
                    channelNumberView.setText(currentChannels.get(position).number);
                    url = userId + currentChannels.get(position).uri;
                    createPlayer(url);
                    unsubLayout.setVisibility(View.GONE);
                }
                reportChannel(currentChannels.get(position).number, currentChannels.get(position).name);
                categoryLayout.setVisibility(View.GONE);
                menuButton.setVisibility(View.GONE);
            }

            @Override
            public void onLongItemClick(View view, int position) {}
        }));
        // Same behaviour as a tap in the recycler list, for rows picked with the D-pad in the list
        // view.
        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currPosition = position;
                allChannels.clear();
                for (int i = 0; i < currentChannels.size(); i++) {
                    currChannel = new ChannelInfo();
                    currChannel.number = currentChannels.get(i).number;
                    currChannel.name = currentChannels.get(i).name;
                    currChannel.uri = currentChannels.get(i).uri;
                    currChannel.genre = currentChannels.get(i).genre;
                    currChannel.status = currentChannels.get(i).status;
                    allChannels.add(currChannel);
                }
                if (currentChannels.get(position).status.equalsIgnoreCase("0")) {
                    unsubLayout.setVisibility(View.VISIBLE);
                    if (mMediaPlayer != null) {
                        mMediaPlayer.stop();
                    }
                    stopStreamingVideo();
                } else {
                    channelNameView.setText(currentChannels.get(position).name);
                    channelNumberView.setText(currentChannels.get(position).number);
                    url = userId + currentChannels.get(position).uri;
                    createPlayer(url);
                    unsubLayout.setVisibility(View.GONE);
                }
                reportChannel(currentChannels.get(position).number, currentChannels.get(position).name);
                categoryLayout.setVisibility(View.GONE);
                menuButton.setVisibility(View.GONE);
            }
        });
        // Records the genre filter, switches to the all-channels category and reopens the panel
        // with the current list. The all-channels branch of showCategory ignores selectedGenre, so
        // the filter takes effect once a single category is chosen.
        genreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedGenre = genres.get(position).name;
                genreLayout.setVisibility(View.GONE);
                currCatPosition = -2;
                channelListAdapter = new ChannelListAdapter(PlayChannelActivity.this, currentChannels);
                categoryListView.setAdapter(channelListAdapter);
                categoryLayout.setVisibility(View.VISIBLE);
                categoryListView.setSelection(currPosition);
                categoryListView.requestFocus();
            }
        });
        genreRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), genreRecyclerView,
                new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectedGenre = genres.get(position).name;
                genreLayout.setVisibility(View.GONE);
                currCatPosition = -2;
                channelListAdapter = new ChannelListAdapter(PlayChannelActivity.this, currentChannels);
                categoryListView.setAdapter(channelListAdapter);
                categoryLayout.setVisibility(View.VISIBLE);
                categoryListView.setSelection(currPosition);
                categoryListView.requestFocus();
            }

            @Override
            public void onLongItemClick(View view, int position) {}
        }));
        internetOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noInternetLayout.setVisibility(View.GONE);
            }
        });
        // The OK button closes the OSD at once instead of waiting for hideMessage.
        osdOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llOsd.setVisibility(View.GONE);
                llOsd.removeCallbacks(hideMessage);
            }
        });
        // Both requests are sent here; playback starts only when the channel response arrives.
        loadChannels();
        loadGenres();
    }

    /**
     * Fills the channel list for the selected category: -3 shows genres, -2 all channels.
     */
    public void showCategory() {
        if (currCatPosition == -3) {
            genreLayout.setVisibility(View.VISIBLE);
            genreListView.requestFocus();
            categoryLayout.setVisibility(View.GONE);
        } else {
            currentChannels.clear();
            String title = "";
            if (currCatPosition == -2) {
                title = "All";
                try {
                    if (categoryJSON.length() != 0) {
                        for (int i = 0; i < categoryJSON.length(); i++) {
                            JSONArray channels = categoryJSON.getJSONObject(i).getJSONArray("catlist");
                            if (channels.length() != 0) {
                                for (int j = 0; j < channels.length(); j++) {
                                    currChannel = new ChannelInfo();
                                    currChannel.number = channels.getJSONObject(j).getString("chno");
                                    currChannel.name = channels.getJSONObject(j).getString("chname");
                                    currChannel.uri = channels.getJSONObject(j).getString("churi");
                                    currChannel.genre = channels.getJSONObject(j).getString("chgenre");
                                    // the channel type is read but not kept
                                    channels.getJSONObject(j).getString("chtype");
                                    currChannel.status = channels.getJSONObject(j).getString("chstatus");
                                    currentChannels.add(currChannel);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    title = categoryJSON.getJSONObject(currCatPosition).getString("cat");
                    JSONArray channels = categoryJSON.getJSONObject(currCatPosition).getJSONArray("catlist");
                    if (channels.length() != 0) {
                        for (int i = 0; i < channels.length(); i++) {
                            if (selectedGenre.equals("")
                                    || selectedGenre.equalsIgnoreCase(channels.getJSONObject(i).getString("chgenre"))) {
                                currChannel = new ChannelInfo();
                                currChannel.number = channels.getJSONObject(i).getString("chno");
                                currChannel.name = channels.getJSONObject(i).getString("chname");
                                currChannel.uri = channels.getJSONObject(i).getString("churi");
                                currChannel.genre = channels.getJSONObject(i).getString("chgenre");
                                // the channel type is read but not kept
                                channels.getJSONObject(i).getString("chtype");
                                currChannel.status = channels.getJSONObject(i).getString("chstatus");
                                currentChannels.add(currChannel);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The numeric sort puts "9" before "10", which a plain string sort would not.
            Collections.sort(currentChannels, new ChannelComparator());
            categoryName.setText(title);
            recyclerAdapter = new ChannelRecyclerAdapter(this, currentChannels);
            LinearLayoutManager manager = new LinearLayoutManager(this);
            channelRecyclerView.setLayoutManager(manager);
            channelRecyclerView.setItemAnimator(new DefaultItemAnimator());
            channelRecyclerView.setAdapter(recyclerAdapter);
            channelListAdapter = new ChannelListAdapter(this, currentChannels);
            categoryListView.setAdapter(channelListAdapter);
            // The digit path sets jumpPosition to the index in searchChannels. That list and the
            // all-channels list are both built from every category in the same order and sorted by
            // the same stable comparator, so the index names the same channel here.
            if (jumpPosition == 0) {
                categoryLayout.setVisibility(View.VISIBLE);
                categoryListView.setSelection(currPosition);
                categoryListView.requestFocus();
            } else {
                currPosition = jumpPosition;
                categoryListView.setSelection(jumpPosition);
                categoryListView.requestFocus();
                jumpPosition = 0;
            }
            genreLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (overlayDisplayStatus.equals("0")) {
            // Digits build a channel number that is tuned after a pause
            if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
                chanelEditText.setVisibility(View.VISIBLE);
                if (chanelEditText.getText().toString().equals("")) {
                    chanelEditText.setText(Character.toString((char) event.getUnicodeChar()));
                } else {
                    String typed = chanelEditText.getText().toString();
                    chanelEditText.setText(typed + Character.toString((char) event.getUnicodeChar()));
                }
                chanelEditText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        chanelEditText.setVisibility(View.GONE);
                        String typed = chanelEditText.getText().toString();
                        String foundUri = "";
                        String foundName = "";
                        chanelEditText.setText("");
                        // The typed text must equal a channel number exactly, ignoring case, so
                        // "05" does not match a channel numbered "5".
                        if (searchChannels.size() != 0) {
                            for (int i = 0; i < searchChannels.size(); i++) {
                                if (typed.equalsIgnoreCase(searchChannels.get(i).number)) {
                                    foundUri = searchChannels.get(i).uri;
                                    foundName = searchChannels.get(i).name;
                                    currPosition = i;
                                    break;
                                }
                            }
                            if (!foundUri.equals("")) {
                                channelNameView.setText(foundName);
                                channelNumberView.setText(typed);
                                url = userId + foundUri;
                                reportChannel(typed, foundName);
                                // Switches to the all-channels list and jumps to the match without
                                // opening the panel, then starts it.
                                currCatPosition = -2;
                                jumpPosition = currPosition;
                                showCategory();
                                createPlayer(url);
                            }
                        }
                    }
                }, 5000L);
                chanelEditText.clearFocus();
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Up moves to the next index with wrap-around through the list currently in
                    // the panel, only when both panels are closed and there are at least two
                    // channels.
                    if (categoryLayout.getVisibility() != View.VISIBLE && genreLayout.getVisibility() != View.VISIBLE
                            && currentChannels.size() != 0 && currentChannels.size() != 1) {
                        if (++currPosition >= currentChannels.size()) {
                            currPosition = 0;
                        }
                        channelNameView.setText(currentChannels.get(currPosition).name);
                        channelNumberView.setText(currentChannels.get(currPosition).number);
                        if (currentChannels.get(currPosition).status.equalsIgnoreCase("0")) {
                            unsubLayout.setVisibility(View.VISIBLE);
                            if (mMediaPlayer != null) {
                                mMediaPlayer.stop();
                            }
                            stopStreamingVideo();
                        } else {
                            unsubLayout.setVisibility(View.GONE);
                            url = userId + currentChannels.get(currPosition).uri;
                            categoryListView.setSelection(currPosition);
                            createPlayer(url);
                        }
                        reportChannel(currentChannels.get(currPosition).number, currentChannels.get(currPosition).name);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (categoryLayout.getVisibility() != View.VISIBLE && genreLayout.getVisibility() != View.VISIBLE
                            && currentChannels.size() != 0 && currentChannels.size() != 1) {
                        // Down moves to the previous index, wrapping from 0 to the last entry.
                        if (currPosition == 0) {
                            currPosition = currentChannels.size() - 1;
                        } else {
                            currPosition = currPosition - 1;
                        }
                        channelNameView.setText(currentChannels.get(currPosition).name);
                        channelNumberView.setText(currentChannels.get(currPosition).number);
                        if (currentChannels.get(currPosition).status.equalsIgnoreCase("0")) {
                            unsubLayout.setVisibility(View.VISIBLE);
                            if (mMediaPlayer != null) {
                                mMediaPlayer.stop();
                            }
                            stopStreamingVideo();
                        } else {
                            unsubLayout.setVisibility(View.GONE);
                            url = userId + currentChannels.get(currPosition).uri;
                            categoryListView.setSelection(currPosition);
                            createPlayer(url);
                        }
                        reportChannel(currentChannels.get(currPosition).number, currentChannels.get(currPosition).name);
                    }
                    break;
                // Left and right cycle through a ring: all channels, then each category by index,
                // then the genre panel. With three categories, right goes -2, 0, 1, 2, -3, -2, and
                // left walks the same ring backwards. From -1, left jumps to the last category and
                // right to the first.
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (currCatPosition == -2) {
                        currCatPosition = -3;
                    } else if (currCatPosition == -1 || currCatPosition == -3) {
                        currCatPosition = categoryJSON.length() - 1;
                    } else if (currCatPosition == 0) {
                        currCatPosition = -2;
                    } else {
                        currCatPosition = currCatPosition - 1;
                    }
                    showCategory();
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (currCatPosition == -1 || currCatPosition == -2) {
                        currCatPosition = 0;
                    } else if (currCatPosition == -3) {
                        currCatPosition = -2;
                    } else {
                        currCatPosition = currCatPosition + 1;
                        if (currCatPosition >= categoryJSON.length()) {
                            currCatPosition = -3;
                        }
                    }
                    showCategory();
                    break;
                // While a number is being typed, center tunes it at once, taking the first match
                // across all categories in categoryJSON; currPosition is not changed. Otherwise it
                // closes the genre panel or toggles the channel panel.
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    channelNameDisplay.setVisibility(View.GONE);
                    if (chanelEditText.getVisibility() == View.VISIBLE) {
                        chanelEditText.setVisibility(View.GONE);
                        String typed = chanelEditText.getText().toString();
                        String foundUri = "";
                        String foundName = "";
                        chanelEditText.setText("");
                        try {
                            if (categoryJSON.length() != 0) {
                                for (int i = 0; i < categoryJSON.length(); i++) {
                                    JSONArray channels = categoryJSON.getJSONObject(i).getJSONArray("catlist");
                                    if (channels.length() != 0) {
                                        for (int j = 0; j < channels.length(); j++) {
                                            if (typed.equalsIgnoreCase(channels.getJSONObject(j).getString("chno"))) {
                                                foundUri = channels.getJSONObject(j).getString("churi");
                                                foundName = channels.getJSONObject(j).getString("chname");
                                                break;
                                            }
                                        }
                                    }
                                    if (!foundUri.equals("")) {
                                        break;
                                    }
                                }
                                if (!foundUri.equals("")) {
                                    channelNumberView.setText(typed);
                                    channelNameView.setText(foundName);
                                    url = userId + foundUri;
                                    reportChannel(typed, foundName);
                                    chanelEditText.clearFocus();
                                    createPlayer(url);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (categoryLayout.getVisibility() == View.GONE) {
                        if (genreLayout.getVisibility() == View.VISIBLE) {
                            genreLayout.setVisibility(View.GONE);
                        } else {
                            categoryLayout.setVisibility(View.VISIBLE);
                            categoryListView.setSelection(currPosition);
                            categoryListView.requestFocus();
                        }
                    } else {
                        categoryLayout.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Downloads the channel list and picks what to play. The three static lists are emptied before
     * the request, so swipes and keys see empty lists until it answers. The same ChannelInfo
     * objects go into all three lists. The progress dialog is skipped for reloads triggered by
     * update messages.
     */
    public void loadChannels() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("\tLoading...");
        progressDialog.setCancelable(false);
        if (!messageType.equals("update")) {
            progressDialog.show();
        }
        allChannels.clear();
        currentChannels.clear();
        searchChannels.clear();
        StringRequest request = new StringRequest(Request.Method.GET, channelListUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    categoryJSON = new JSONArray(response);
                    if (categoryJSON.length() != 0) {
                        for (int i = 0; i < categoryJSON.length(); i++) {
                            JSONArray channels = categoryJSON.getJSONObject(i).getJSONArray("catlist");
                            if (channels.length() != 0) {
                                for (int j = 0; j < channels.length(); j++) {
                                    currChannel = new ChannelInfo();
                                    currChannel.number = channels.getJSONObject(j).getString("chno");
                                    currChannel.name = channels.getJSONObject(j).getString("chname");
                                    currChannel.uri = channels.getJSONObject(j).getString("churi");
                                    currChannel.genre = channels.getJSONObject(j).getString("chgenre");
                                    // the channel type is read but not kept
                                    channels.getJSONObject(j).getString("chtype");
                                    currChannel.status = channels.getJSONObject(j).getString("chstatus");
                                    allChannels.add(currChannel);
                                    currentChannels.add(currChannel);
                                    searchChannels.add(currChannel);
                                }
                            }
                            currentCat = new ChannelCategory();
                            // the category name is read but not kept
                            categoryJSON.getJSONObject(i).getString("cat");
                            categories.add(currentCat);
                        }
                    }
                    Collections.sort(allChannels, new ChannelComparator());
                    Collections.sort(currentChannels, new ChannelComparator());
                    Collections.sort(searchChannels, new ChannelComparator());
                    // The first channel after sorting is the default. A requested channel number
                    // in ApiClient.channelId replaces it when found and is reset to "0", so only
                    // one load honours it.
                    if (allChannels.size() != 0) {
                        currPosition = 0;
                        // If the lowest-numbered channel is unsubscribed, nothing plays, even when
                        // a specific channel was requested.
                        if (!allChannels.get(0).status.equalsIgnoreCase("0")) {
                            unsubLayout.setVisibility(View.GONE);
                            channelNumberView.setText(allChannels.get(currPosition).number);
                            channelNameView.setText(allChannels.get(currPosition).name);
                            // A requested channel number takes precedence over the first channel
                            if (!ApiClient.channelId.equals("0")) {
                                if (allChannels.size() != 0) {
                                    url = userId + allChannels.get(currPosition).uri;
                                    for (int i = 0; i < allChannels.size(); i++) {
                                        if (ApiClient.channelId.equalsIgnoreCase(allChannels.get(i).number)) {
                                            channelNumberView.setText(allChannels.get(i).number);
                                            channelNameView.setText(allChannels.get(i).name);
                                            url = userId + allChannels.get(i).uri;
                                            currPosition = i;
                                            break;
                                        }
                                    }
                                    ApiClient.channelId = "0";
                                    categoryListView.setSelection(currPosition);
                                    createPlayer(url);
                                }
                            } else {
                                url = userId + allChannels.get(currPosition).uri;
                                createPlayer(url);
                            }
                        } else {
                            stopStreamingVideo();
                            unsubLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // An empty channel list, and below any parse or runtime failure, is
                        // treated as an expired package and shows the operator's name and number
                        // from preferences.
                        String title = "Dear " + username + " Your Package Expired";
                        String text = "Contact Your " + prefs.getString("lconame", "") + " "
                                + prefs.getString("lcomobile", "");
                        unsubTitle.setText(title);
                        unsubMessage.setText(text);
                        unsubLayout.setVisibility(View.VISIBLE);
                    }
                    recyclerAdapter = new ChannelRecyclerAdapter(PlayChannelActivity.this, currentChannels);
                    LinearLayoutManager manager = new LinearLayoutManager(PlayChannelActivity.this);
                    channelRecyclerView.setLayoutManager(manager);
                    channelRecyclerView.setItemAnimator(new DefaultItemAnimator());
                    channelRecyclerView.setAdapter(recyclerAdapter);
                    channelListAdapter = new ChannelListAdapter(PlayChannelActivity.this, currentChannels);
                    categoryListView.setAdapter(channelListAdapter);
                } catch (Exception e) {
                    String title = "Dear " + username + " Your Package Expired";
                    String text = "Contact Your " + prefs.getString("lconame", "") + " "
                            + prefs.getString("lcomobile", "");
                    unsubTitle.setText(title);
                    unsubMessage.setText(text);
                    unsubLayout.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("ERRRRRRRRRORch", "Error: " + error.getMessage());
                progressDialog.dismiss();
            }
        });
        // Volley delivers the response and error callbacks on the main thread, so the views can be
        // updated directly.
        AppController.instance.addToRequestQueue(request, "string_req");
    }

    /**
     * Downloads genre names and rebuilds both genre adapters. It also dismisses the dialog last
     * created by loadChannels, which the shown callers always call first.
     */
    public void loadGenres() {
        genres.clear();
        StringRequest request = new StringRequest(Request.Method.GET, genreListUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("GENRERESPONSE", response);
                try {
                    genreJSON = new JSONArray(response);
                    if (genreJSON.length() != 0) {
                        for (int i = 0; i < genreJSON.length(); i++) {
                            currGenre = new GenreItem();
                            currGenre.name = genreJSON.getJSONObject(i).getString("genre");
                            genres.add(currGenre);
                        }
                    }
                    genreRecyclerAdapter = new GenreRecyclerAdapter(PlayChannelActivity.this, genres);
                    LinearLayoutManager manager = new LinearLayoutManager(PlayChannelActivity.this);
                    genreRecyclerView.setLayoutManager(manager);
                    genreRecyclerView.setItemAnimator(new DefaultItemAnimator());
                    genreRecyclerView.setAdapter(genreRecyclerAdapter);
                    genreListAdapter = new GenreListAdapter(PlayChannelActivity.this, genres);
                    genreListView.setAdapter(genreListAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("ERRRRRRRRRORgn", "Error: " + error.getMessage());
                progressDialog.dismiss();
            }
        });
        AppController.instance.addToRequestQueue(request, "string_req");
    }

    /**
     * Logs the channel change through the Retrofit service, including the current url field.
     * Without a connection it runs NoInternetRunnable on the checker's activity instead.
     */
    public void reportChannel(String number, String name) {
        if (networkChecker.isConnected()) {
            ApiService service = ApiClient.getClient().create(ApiService.class);
            service.sendChannelLog(userid, number, name, deviceKind, url, ApiClient.appCode).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, retrofit2.Response<ApiResponse> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        Log.d("PlayChannelActivity", "Channel log: " + response.body().message);
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            ((Activity) networkChecker.context).runOnUiThread(new NoInternetRunnable(networkChecker));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The bars reappear after focus changes, so the immersive flags are set again whenever the
        // window regains focus.
        if (hasFocus) {
            decorView.setSystemUiVisibility(IMMERSIVE_STICKY_FLAGS);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Records a zero size; because the product is not above 1, the surface is not redrawn.
        setSize(0, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first start loadChannels has already emptied allChannels inside onCreate, so
        // playback begins from its callback instead. Later resumes restart the last url.
        if (allChannels.size() != 0) {
            createPlayer(url);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The player is always torn down on pause, and onResume builds a new one.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
        stopStreamingVideo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
        stopStreamingVideo();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(networkStateReceiver);
    }

    /**
     * Active only without a blocking overlay. With no panel or menu open, the first press returns
     * to the previous channel and arms exit. With the menu open it only closes the menu; with the
     * channel panel open it closes it and arms exit. A second press within 2 seconds ends the
     * process.
     */
    @Override
    public void onBackPressed() {
        Toast toast = Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT);
        if (overlayDisplayStatus.equals("0")) {
            if (exitArmed) {
                toast.cancel();
                super.onBackPressed();
                finishAffinity();
                System.exit(0);
            } else if (categoryLayout.getVisibility() != View.VISIBLE && menuLayout.getVisibility() != View.VISIBLE) {
                // go back to the previously watched channel
                toast.show();
                exitArmed = true;
                channelNumberView.setText(prevchannelNo);
                channelNameView.setText(prevchannelName);
                currPosition = prevchannelIndex;
                createPlayer(previousUrl);
            } else if (menuLayout.getVisibility() == View.VISIBLE) {
                menuLayout.setVisibility(View.GONE);
            } else {
                toast.show();
                exitArmed = true;
                categoryLayout.setVisibility(View.GONE);
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitArmed = false;
                }
            }, 2000L);
        }
    }

    @Override
    public void onNewVideoLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        // Zero sizes are ignored so a placeholder layout does not overwrite the last real size.
        if (width * height == 0) {
            return;
        }
        mVideoHeight = height;
        mVideoWidth = width;
        setSize(mVideoWidth, mVideoHeight);
    }

    @Override
    public void onSurfacesCreated(IVLCVout vout) {}

    @Override
    public void onSurfacesDestroyed(IVLCVout vout) {}

    /**
     * Receives player events without keeping the activity alive. End of stream releases the player
     * and calls onResume to start the same url again; an error calls onResume directly, which
     * stops the failed player first through createPlayer. Every other event is ignored.
     */
    public static class PlaybackEventListener implements MediaPlayer.EventListener {
        public WeakReference<PlayChannelActivity> activityRef;

        public PlaybackEventListener(PlayChannelActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            PlayChannelActivity activity = activityRef.get();
            // restart playback when the stream ends or fails
            if (event.type == MediaPlayer.Event.EndReached) {
                Log.d("PlayChannelActivity", "MediaPlayerEndReached");
                activity.stopStreamingVideo();
            } else if (event.type != MediaPlayer.Event.EncounteredError) {
                return;
            }
            activity.onResume();
        }
    }

    /**
     * Orders channels by their numbers as ints; every number must parse, or NumberFormatException
     * is thrown. "9" compared with "10" gives -1, so channel 9 sorts first.
     */
    public class ChannelComparator implements Comparator<ChannelInfo> {
        @Override
        public int compare(ChannelInfo first, ChannelInfo second) {
            return Integer.parseInt(first.number) - Integer.parseInt(second.number);
        }
    }

    /**
     * Any network in CONNECTED state counts as online. Playback restarts only on the change from
     * offline to online; when no network is connected, the no-internet panel is shown.
     */
    public class NetworkState extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v("Play Channel", "Receieved notification about network status");
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] networks;
            if (manager != null && (networks = manager.getAllNetworkInfo()) != null) {
                for (int i = 0; i < networks.length; i++) {
                    if (networks[i].getState() == NetworkInfo.State.CONNECTED) {
                        if (!connected) {
                            Log.v("Play Channel Activity", "Now you are connected to Internet!");
                            connected = true;
                            if (noInternetLayout.getVisibility() == View.VISIBLE) {
                                noInternetLayout.setVisibility(View.GONE);
                            }
                            createPlayer(url);
                        }
                        return;
                    }
                }
            }
            Log.v("Play Channel Activity", "You are not connected to Internet!");
            connected = false;
            noInternetLayout.setVisibility(View.VISIBLE);
        }
    }
}
