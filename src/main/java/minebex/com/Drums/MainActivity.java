/*
 * Runs a single full-screen drum kit screen: nine image buttons act as pads, and touching one
 * plays its sample and swaps its picture. onCreate binds the views, registers the activity as the
 * touch listener for every pad, restores the saved background and then builds the SoundPool whose
 * sample IDs onTouch plays. The hi-hat pad and the hi-hat pedal share state through pedalclose and
 * the stream ID in hho, so the pedal can cut off a ringing open hi-hat. An options dialog leads to
 * a background picker that stores its choice under "prefbg" in the "datos" preferences, which
 * onCreate reads back on the next launch.
 */
package minebex.com.Drums;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Implements View.OnTouchListener so one onTouch method serves every pad, dispatching on the
 * touched view's ID.
 */
public class MainActivity extends Activity implements View.OnTouchListener {

    Button btn_opt, btn_crash, btn_ride, btn_hhopen, btn_hhclose, btn_snare, btn_htom, btn_mtom, btn_ftom, btn_bass;
    /**
     * Created once per onCreate by initializeSoundPool and released in onDestroy; every pad plays
     * through it.
     */
    SoundPool ourSounds;
    /**
     * Background style index, 0 to 3, matching the order of the picker items in optbg and the
     * branches in actualizarbg.
     */
    int bg;
    /**
     * Stream ID returned by the most recent open hi-hat play, kept so a pedal press can stop that
     * stream.
     */
    int hho;
    /**
     * Sample IDs returned by SoundPool.load; play needs these IDs, not the raw resource IDs.
     */
    int sonbass,sonftom,sonmtom,sonhtom,sonsnare,sonhhc,sonhho,sonride,soncrash,sonmetro;
    LinearLayout layoutbg,laydrum;

    /**
     * True while the hi-hat pedal is held down; it changes what the open hi-hat pad plays and
     * shows.
     */
    boolean pedalclose;

    //PONER SONIDOS
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Fullscreen hides the status bar so the pads get the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        btn_opt = findViewById(R.id.btn_opt);
        btn_crash = findViewById(R.id.btn_crash);
        btn_ride = findViewById(R.id.btn_ride);
        btn_hhopen = findViewById(R.id.btn_hhopen);
        btn_hhclose = findViewById(R.id.btn_hhclose);
        btn_snare = findViewById(R.id.btn_snare);
        btn_htom = findViewById(R.id.btn_htom);
        btn_mtom = findViewById(R.id.btn_mtom);
        btn_ftom = findViewById(R.id.btn_ftom);
        btn_bass = findViewById(R.id.btn_bass);

        layoutbg = findViewById(R.id.layoutbg);
        laydrum = findViewById(R.id.laydrum);

        // Only the nine drum pads get this listener.
        btn_crash.setOnTouchListener(this);
        btn_ride.setOnTouchListener(this);
        btn_hhopen.setOnTouchListener(this);
        btn_hhclose.setOnTouchListener(this);
        btn_snare.setOnTouchListener(this);
        btn_htom.setOnTouchListener(this);
        btn_mtom.setOnTouchListener(this);
        btn_ftom.setOnTouchListener(this);
        btn_bass.setOnTouchListener(this);

        //Valores guardados de fondo
        SharedPreferences prefid = getSharedPreferences("datos", MODE_PRIVATE);
        // Falls back to 1 when nothing has been saved yet, so a first launch shows the style at
        // index 1.
        bg = prefid.getInt("prefbg",1);
        // Must run after layoutbg is looked up above, because actualizarbg draws straight onto it.
        actualizarbg();

        // onTouch calls play on ourSounds, so the pool has to exist before any pad can fire.
        initializeSoundPool();
    }

    private void initializeSoundPool() {
        // SoundPool.Builder and AudioAttributes exist only from Lollipop on; older devices take
        // the constructor branch below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .build();
            // Allows up to ten overlapping streams, enough for fast rolls and cymbals that are
            // still ringing.
            ourSounds = new SoundPool.Builder()
                    .setMaxStreams(10)
                    .setAudioAttributes(audioAttributes)
                    .build();
            // load returns a sample ID at once while decoding goes on in the background.
            sonbass = ourSounds.load(this,R.raw.bass,1);
            sonftom = ourSounds.load(this,R.raw.ftom,1);
            sonmtom = ourSounds.load(this,R.raw.mtom,1);
            sonhtom = ourSounds.load(this,R.raw.htom,1);
            sonsnare = ourSounds.load(this,R.raw.snare,1);
            sonhhc = ourSounds.load(this,R.raw.closehh,1);
            sonhho = ourSounds.load(this,R.raw.openhh,1);
            sonride = ourSounds.load(this,R.raw.ride,1);
            soncrash = ourSounds.load(this,R.raw.chash,1);
            sonmetro = ourSounds.load(this,R.raw.metro,1);
        }else {
            // Ten streams on the music stream; the last argument is the sample-rate conversion
            // quality.
            ourSounds = new SoundPool(10,AudioManager.STREAM_MUSIC,1);
            sonbass = ourSounds.load(this,R.raw.bass,1);
            sonftom = ourSounds.load(this,R.raw.ftom,1);
            sonmtom = ourSounds.load(this,R.raw.mtom,1);
            sonhtom = ourSounds.load(this,R.raw.htom,1);
            sonsnare = ourSounds.load(this,R.raw.snare,1);
            sonhhc = ourSounds.load(this,R.raw.closehh,1);
            sonhho = ourSounds.load(this,R.raw.openhh,1);
            sonride = ourSounds.load(this,R.raw.ride,1);
            soncrash = ourSounds.load(this,R.raw.chash,1);
            sonmetro = ourSounds.load(this,R.raw.metro,1);
        }
    }

    @Override
    protected void onDestroy() {
        // Each onCreate builds a new SoundPool, so free this one's samples and streams.
        ourSounds.release();
        super.onDestroy();
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Each case handles only ACTION_DOWN and ACTION_UP: down lights the pad and plays it, up
        // restores the idle image.
        switch (v.getId()){
            case R.id.btn_crash:
                if (event.getAction()==MotionEvent.ACTION_DOWN) {
                    btn_crash.setBackgroundResource(R.drawable.crash_on);
                    // Arguments are left and right volume 0.9, priority 1, loop 0 so the hit plays
                    // once, and rate 1.0 for normal pitch.
                    ourSounds.play(soncrash, 0.9f, 0.9f, 1, 0, 1.0f);
                }else if (event.getAction()==MotionEvent.ACTION_UP) {
                    btn_crash.setBackgroundResource(R.drawable.crash_off);
                }
                break;

            case R.id.btn_ride:
                if (event.getAction()==MotionEvent.ACTION_DOWN) {
                    btn_ride.setBackgroundResource(R.drawable.ride_on);
                    ourSounds.play(sonride, 0.9f, 0.9f, 1, 0, 1.0f);
                }else if (event.getAction()==MotionEvent.ACTION_UP) {
                    btn_ride.setBackgroundResource(R.drawable.ride_off);
                }
                break;
            case R.id.btn_hhopen:
                if (event.getAction()==MotionEvent.ACTION_DOWN) {
                    // With the pedal up the pad sounds as an open hi-hat; with it held it sounds
                    // closed.
                    if (pedalclose==false) {
                        btn_hhopen.setBackgroundResource(R.drawable.openhh_on);
                        // Keeping the returned stream ID lets the pedal handler stop exactly this
                        // ringing open hi-hat.
                        hho = ourSounds.play(sonhho, 0.9f, 0.9f, 1, 0, 1.0f);
                    }else{
                        // Pedal held: the pad plays the closed sample and keeps the closed image
                        // the pedal set.
                        ourSounds.play(sonhhc, 0.9f, 0.9f, 1, 0, 1.0f);
                    }
                }else if (event.getAction()==MotionEvent.ACTION_UP) {
                    // The image is restored only while the pedal is up, so releasing the pad
                    // mid-pedal does not overwrite the closed look.
                    if (pedalclose==false)btn_hhopen.setBackgroundResource(R.drawable.openhh_off);
                }
                break;
            case R.id.btn_hhclose:
                if(event.getAction()==MotionEvent.ACTION_DOWN) {
                    btn_hhclose.setBackgroundResource(R.drawable.pedal_close);
                    // Pressing the pedal also switches the hi-hat pad to its closed picture.
                    btn_hhopen.setBackgroundResource(R.drawable.openhh_close);
                    // Stops the last open hi-hat stream, like a real pedal choking the cymbal,
                    // before the closed sound plays.
                    ourSounds.stop(hho);
                    ourSounds.play(sonhhc, 0.9f, 0.9f, 1, 0, 1.0f);
                    // From here until release, hi-hat pad hits go through the closed branch above.
                    pedalclose=true;
                }else if (event.getAction()==MotionEvent.ACTION_UP) {
                    btn_hhclose.setBackgroundResource(R.drawable.pedal_open);
                    btn_hhopen.setBackgroundResource(R.drawable.openhh_off);
                    // Releasing the pedal restores both images and the open hi-hat behaviour.
                    pedalclose=false;
                }
                break;
            case R.id.btn_snare:
                if (event.getAction()==MotionEvent.ACTION_DOWN) {
                    btn_snare.setBackgroundResource(R.drawable.snare_on);
                    ourSounds.play(sonsnare, 0.9f, 0.9f, 1, 0, 1.0f);
                }else if (event.getAction()==MotionEvent.ACTION_UP) {
                    btn_snare.setBackgroundResource(R.drawable.snare_off);
                }
                break;
            case R.id.btn_htom:
                if (event.getAction()==MotionEvent.ACTION_DOWN) {
                    btn_htom.setBackgroundResource(R.drawable.htom_on);
                    ourSounds.play(sonhtom, 0.9f, 0.9f, 1, 0, 1.0f);
                }else if (event.getAction()==MotionEvent.ACTION_UP) {
                    btn_htom.setBackgroundResource(R.drawable.htom_off);
                }
                break;
            case R.id.btn_mtom:
                if (event.getAction()==MotionEvent.ACTION_DOWN) {
                    btn_mtom.setBackgroundResource(R.drawable.mtom_on);
                    ourSounds.play(sonmtom, 0.9f, 0.9f, 1, 0, 1.0f);
                }else if (event.getAction()==MotionEvent.ACTION_UP) {
                    btn_mtom.setBackgroundResource(R.drawable.mtom_off);
                }
                break;
            case R.id.btn_ftom:
                if (event.getAction()==MotionEvent.ACTION_DOWN) {
                    btn_ftom.setBackgroundResource(R.drawable.ftom_on);
                    ourSounds.play(sonftom,0.9f,0.9f,1,0,1.0f);
                }else if (event.getAction()==MotionEvent.ACTION_UP) {
                    btn_ftom.setBackgroundResource(R.drawable.ftom_off);
                }
                break;
            case R.id.btn_bass:
                if (event.getAction()==MotionEvent.ACTION_DOWN) {
                    btn_bass.setBackgroundResource(R.drawable.bass_on);
                    ourSounds.play(sonbass, 0.9f, 0.9f, 1, 0, 1.0f);
                }else if (event.getAction()==MotionEvent.ACTION_UP) {
                    btn_bass.setBackgroundResource(R.drawable.bass_off);
                }
                break;
        }
            // Returning false does not consume the event, so each button's own touch handling
            // still runs after the sound.
            return false;

    }//ONTOUCH

    public void options(View v){
        //AlertDialog
        final CharSequence[] items = {"Background","Rate this App","More Apps fron author"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("OPTIONS (DRUMS v1.4)");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int item) {
                if(item==0) {
                    //Background
                    optbg();
                }else if(item==1) {
                    //Rate
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    // The market scheme asks an installed store app to open this package's page.
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // FLAG_ACTIVITY_NEW_DOCUMENT is only available from Lollipop; the flags open
                    // the store in its own task and keep it out of history.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    }
                    // If no app handles the market URI, the same page opens as a web address in a
                    // browser.
                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                }else if(item==2) {
                    // Opens the developer's store listing in whatever app handles the web URI.
                    Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=SampleDeveloper");
                    Intent mas = new Intent(Intent.ACTION_VIEW,uri);
                    startActivity(mas);
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int item) {
                // Cancel only dismisses the dialog; bg and the saved preference stay as they were.
                dialogInterface.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void optbg () {
        // Each item's index equals the bg value it stores, so picking "Dark" (index 2) sets bg to
        // 2 and saves 2.
        final CharSequence[] items = {"White", "Light", "Dark", "Black"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Background Style");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int item) {
                if(item==0) {
                    // Each branch does three things in order: update the field, persist it,
                    // redraw.
                    bg=0;
                    SharedPreferences prefid = getSharedPreferences("datos", MODE_PRIVATE);
                    SharedPreferences.Editor edit = prefid.edit();
                    edit.putInt("prefbg",0);
                    // apply writes the preference in the background without blocking the click
                    // handler.
                    edit.apply();
                    actualizarbg();
                }else if(item==1) {
                    bg=1;
                    SharedPreferences prefid = getSharedPreferences("datos", MODE_PRIVATE);
                    SharedPreferences.Editor edit = prefid.edit();
                    edit.putInt("prefbg",1);
                    edit.apply();
                    actualizarbg();
                }else if(item==2) {
                    bg=2;
                    SharedPreferences prefid = getSharedPreferences("datos", MODE_PRIVATE);
                    SharedPreferences.Editor edit = prefid.edit();
                    edit.putInt("prefbg",2);
                    edit.apply();
                    actualizarbg();
                }else if(item==3) {
                    bg=3;
                    SharedPreferences prefid = getSharedPreferences("datos", MODE_PRIVATE);
                    SharedPreferences.Editor edit = prefid.edit();
                    edit.putInt("prefbg",3);
                    edit.apply();
                    actualizarbg();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int item) {
                dialogInterface.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Maps bg to a background: 0 plain white, 1 and 2 drawable resources, 3 a near-black grey; any
     * other value leaves the background as it was.
     */
    public void actualizarbg(){
        if (bg==0)layoutbg.setBackgroundColor(Color.WHITE);

        if (bg==1)layoutbg.setBackgroundResource(R.drawable.fondocoloreslow);

        if (bg==2)layoutbg.setBackgroundResource(R.drawable.fondoazullow);

        // rgb(21,21,21) is the very dark grey used for the "Black" item.
        if (bg==3)layoutbg.setBackgroundColor(Color.rgb(21,21,21));
    }
}
