/*
 * Plays one checklist item's audio at a time through a single MediaPlayer, and keeps the service
 * in the foreground while it lives. A bound client gets the instance through LocalBinder,
 * registers a MediaInterface, then calls playSong, which resets the player, loads the item from
 * the app's assets or from the audio folder, and prepares it. The prepared listener marks the
 * player ready and may start it. Each state change (song set, play, pause, completion) reports the
 * current item's index to the MediaInterface and then refreshes the notification through
 * Service_PlayerNotification. play, ff, fb and seekTo do nothing until the player is prepared.
 */
package com.fendaria.aviationadvocate.services;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.fendaria.aviationadvocate.db.Table_ChecklistItems;
import com.fendaria.aviationadvocate.ui.checklists.Checklist;

import java.io.IOException;

public class Service_Player extends Service {

    private final IBinder mBinder = new LocalBinder();
    private Service_PlayerNotification mServicePlayerNotification;

    private MediaPlayer mMediaPlayer;
    /**
     * Set true only by the prepared listener in playSong and cleared on each reset; play, ff, fb,
     * seekTo, getDuration and getCurrentPosition check it before touching the player.
     */
    private boolean isPrepared = false;

    private MediaInterface mMediaInterface;

    private Table_ChecklistItems mCurrentCheckListItem;
    /**
     * Index passed back through every MediaInterface callback; set together with
     * mCurrentCheckListItem in playSong.
     */
    private int mCurrentCheckListItemIndex;

    /**
     * Public and static, so a change applies to every later ff call; value in milliseconds.
     */
    public static int seekForwardTime = 10 * 1000; // 10 seconds
    public static int seekBackwardTime = 10 * 1000; // 10 seconds

    public Service_Player() {
    }

    //region INHERITED METHODS

    @Override
    public void onCreate()
    {
        super.onCreate();

        // The player must exist before startNotification, because building the notification calls
        // isPlaying; isPrepared is still false here, so the first notification shows idle. Any
        // failure is rethrown, so the service is not created at all.
        try {
            mServicePlayerNotification = new Service_PlayerNotification(this);
            mMediaPlayer = new MediaPlayer();
            initializeMediaPlayer();
            mServicePlayerNotification.startNotification();
        } catch (Exception ex) {
            throw new IllegalStateException("Could not create PlayerService", ex);
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        // Asks the service to stop once the app's task is removed; onDestroy then releases the
        // player and drops the notification.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // Each cleanup step has its own try, so a failure releasing the player still lets the
        // notification be removed.
        try {
            mMediaPlayer.release();
        } catch (Exception ex) { };

        try {
            mServicePlayerNotification.stopNotification();
        } catch (Exception ex) { };
    }
    @Override
    public void onRebind(Intent intent)
    {

    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        // Returning false means onRebind is not called when clients bind again.
        return false;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
       // Asks the system to recreate the service if its process is killed; the intent is not read,
       // so a recreated service with a null intent needs no handling here.
       return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg0)
    {
        // Every client gets the same LocalBinder, which returns this service object itself, so
        // this works only for clients in the same process.
        return mBinder;
    }

    public class LocalBinder extends Binder
    {
        public Service_Player getService()
        {
            return Service_Player.this;
        }
    }


    //endregion


    private void initializeMediaPlayer()
    {
        try {
            // Only completion is wired here; the prepared listener is set anew on each playSong
            // call because it captures that call's arguments.
            mMediaPlayer.setOnCompletionListener(onCompletionListener);
        } catch (Exception ex) { }
    }

    private final MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {

            onCompleted();
        }
    };

    /**
     * Reports play for the current index, then refreshes the notification so it shows playing; the
     * two steps are guarded separately, so a failing client does not block the notification
     * update.
     */
    private void onPlay() {

        try {
            if (mMediaInterface != null)
                mMediaInterface.play(mCurrentCheckListItemIndex);
        } catch (Exception ex) {};

        try {
            mServicePlayerNotification.updateNotification();
        } catch (Exception ex) { }
    }

    /**
     * Same pattern as onPlay, for a pause.
     */
    private void onPause() {

        try {
            if (mMediaInterface != null)
                mMediaInterface.pause(mCurrentCheckListItemIndex);
        } catch (Exception ex) {};

        try {
            mServicePlayerNotification.updateNotification();
        } catch (Exception ex) { }
    }

    /**
     * Runs from the completion listener when playback reaches the end; the refreshed notification
     * then shows idle because isPlaying is false.
     */
    private void onCompleted() {

        try {
            if (mMediaInterface != null)
                mMediaInterface.completed(mCurrentCheckListItemIndex);
        } catch (Exception ex) {};

        try {
            mServicePlayerNotification.updateNotification();
        } catch (Exception ex) { }
    }

    /**
     * Fired once per successful playSong after prepare returns, whether or not autoplay started
     * the track.
     */
    private void onSetSong() {

        try {
            if (mMediaInterface != null)
                mMediaInterface.setSong(mCurrentCheckListItemIndex);
        } catch (Exception ex) {};

        try {
            mServicePlayerNotification.updateNotification();
        } catch (Exception ex) { }
    }


    /**
     * Callbacks for a single client; each one receives the index that was passed to the playSong
     * call now loaded.
     */
    public interface MediaInterface {

        void play(int nCheckListItemIndex);
        void pause(int nCheckListItemIndex);
        void completed(int nCheckListItemIndex);
        void setSong(int nCheckListItemIndex);
    }

    /**
     * Only one listener is held and a new call replaces it; passing null stops the callbacks,
     * since every caller checks for null.
     */
    public void setMediaInterface(MediaInterface mediaInterface) {
        this.mMediaInterface = mediaInterface;
    }

    public void playSong(Table_ChecklistItems CheckListItem, int nCheckListItemIndex) {

        // Defaults to starting playback as soon as the item is prepared.
        playSong(CheckListItem, nCheckListItemIndex, true);
    }

    public void playSong(Table_ChecklistItems CheckListItem, int nCheckListItemIndex, boolean bAutoPlay) {

        // Defaults to starting from the beginning.
        playSong(CheckListItem, nCheckListItemIndex, bAutoPlay, 0);
    }

    /**
     * Stores the item and its index, resets the player, sets the data source, then prepares
     * synchronously. A failure in any step is only printed, which leaves isPrepared false so later
     * controls are ignored. Example: playSong(item, 3, true, 45000) prepares, starts, seeks to 45
     * 000 ms, and reports play and setSong for index 3.
     */
    public void playSong(Table_ChecklistItems CheckListItem, int nCheckListItemIndex, boolean bAutoPlay, final int iSeekTo) {

        try {
            mCurrentCheckListItem = CheckListItem;
            mCurrentCheckListItemIndex = nCheckListItemIndex;

            // reset returns the player to idle so a new data source can be set; setDataSource
            // throws on a player that already holds one.
            mMediaPlayer.reset();
            // Not prepared again until the prepared listener runs for the new item.
            isPrepared = false;


            // Items flagged "T" are bundled assets under checklist_default, opened as a slice of
            // the app package; any other value, null included, reads a file from
            // Checklist.AUDIO_FILE_DIR.
            if (TextUtils.equals("T", mCurrentCheckListItem.getFieldItemIsAsset())) {

                AssetFileDescriptor afd = this.getAssets().openFd("checklist_default/" + mCurrentCheckListItem.getFieldItemFile());
                mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // The player keeps its own copy of the descriptor.
                afd.close();

            } else {


                mMediaPlayer.setDataSource(Checklist.AUDIO_FILE_DIR + "/" + mCurrentCheckListItem.getFieldItemFile());
            }

            // Set before prepare so it is in place when preparation finishes. The seek runs after
            // start and only when iSeekTo is above 0; it relies on isPrepared already being true,
            // because seekTo ignores calls otherwise. With bAutoPlay false the item is only
            // prepared and no play is reported.
            mMediaPlayer.setOnPreparedListener(mp -> {
                isPrepared = true;

                if (bAutoPlay) {
                    mMediaPlayer.start();

                    if (iSeekTo > 0) {

                        seekTo(iSeekTo);
                    }

                    onPlay();
                }
            });

            mMediaPlayer.prepare();

            onSetSong();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isPrepared() {

        try {
            return(isPrepared && mMediaPlayer!= null);
        } catch (Exception ex) {

            return false;
        }
    }

    public boolean isPlaying() {

        try {
            // Answers false while nothing is prepared, so the notification shows idle during
            // loading.
            return(isPrepared && mMediaPlayer!= null && mMediaPlayer.isPlaying());
        } catch (Exception ex) {

            return false;
        }
    }

    public Table_ChecklistItems getSongInfo() {
        return mCurrentCheckListItem;
    }

    /**
     * Returns the track length in milliseconds once prepared, otherwise 1.
     */
    public long getDuration() {

        try {
             if (isPrepared())
                return mMediaPlayer.getDuration();
        } catch (Exception ex) { }

        return 1;
    }

    /**
     * Like getDuration, it falls back to 1 rather than 0 when nothing is prepared.
     */
    public long getCurrentPosition() {

        try {
            if (isPrepared())
                return mMediaPlayer.getCurrentPosition();
        } catch (Exception ex) { }

        return 1;
    }


    /**
     * Starts or resumes the loaded item; ignored before preparation, and reports play only when
     * start was issued.
     */
    public void play() {

        try {
            if (isPrepared && mMediaPlayer != null) {
                mMediaPlayer.start();

                onPlay();
            }
        } catch (Exception ex) { }
    }

    /**
     * Reports pause only when the player was actually playing, so repeated calls notify once.
     */
    public void pause() {

        try {
            if (mMediaPlayer.isPlaying() && mMediaPlayer != null) {
                mMediaPlayer.pause();

                onPause();
            }
        } catch (Exception ex) { }
    }

    public void ff() {

        if (!isPrepared) return;

        // Example with a 60 000 ms track: at 55 000 the target 65 000 is past the end, so it seeks
        // to 60 000; at 20 000 it seeks to 30 000.
        int currentPosition = mMediaPlayer.getCurrentPosition();

        // check if seekForward time is lesser than song duration
        if(currentPosition + seekForwardTime <= mMediaPlayer.getDuration()){

            // forward song
            mMediaPlayer.seekTo(currentPosition + seekForwardTime);
        }else{
            // forward to end position
            mMediaPlayer.seekTo(mMediaPlayer.getDuration());
        }
    }

    public void fb() {

        if (!isPrepared) return;

        // Example: at 4 000 ms the target of -6 000 is below zero, so it seeks to 0; at 25 000 it
        // seeks to 15 000.
        int currentPosition = mMediaPlayer.getCurrentPosition();

        // check if seekBackward time is greater than 0 sec
        if (currentPosition - seekBackwardTime >= 0) {

            // backward song
            mMediaPlayer.seekTo(currentPosition - seekBackwardTime);
        } else {

            // backward to starting position
            mMediaPlayer.seekTo(0);
        }
    }

    /**
     * Position in milliseconds; dropped silently before preparation, which is why playSong seeks
     * only inside its prepared listener.
     */
    public void seekTo(int iMillisecond) {

        if (!isPrepared) return;

        mMediaPlayer.seekTo(iMillisecond);
    }

}
