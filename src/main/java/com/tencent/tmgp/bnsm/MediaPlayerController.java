/*
 * Plays the bundled CI.mp4 asset full-screen in an activity. The constructor opens the asset
 * descriptor, creates the player, replaces the activity's content with a layout holding a
 * SurfaceView, registers this object as listener, and attaches the player to the surface holder.
 * Play() must be called afterwards to set the source, prepare synchronously and start. Completion
 * releases the player, so the controller cannot play again; the other callbacks do little beyond
 * logging or storing the holder.
 */
package com.tencent.tmgp.bnsm;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;

import com.tencent.msdk.tools.Logger;

import java.io.IOException;

public class MediaPlayerController implements MediaPlayer.OnPreparedListener, SurfaceHolder.Callback, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnVideoSizeChangedListener{
	
	final public static String TAG = "BSC_MPLAYER";
    /**
     * Stays null if the asset could not be opened; Play then fails inside its own catch and only
     * logs.
     */
    private MediaPlayer                     mp = null;
    private AssetFileDescriptor             afd = null;
    private SurfaceView                     surface = null;
    private SurfaceHolder                   holder = null;
    private LinearLayout                    linearLayout;
    
    
	/**
	 * Each stage is wrapped in its own try. A failed openFd leaves everything null, and a failed
	 * view setup still leaves a player, with a null holder.
	 */
	MediaPlayerController(Activity atv, AssetManager am){
		Log.d(TAG, "MediaPlayerController create");
		
		try{
			if ( am != null ){
				String path = "CI.mp4";
				Log.d(TAG, ">>>> afd = am.openFd(path);");
				// openFd works only for assets stored uncompressed in the package; a compressed
				// file throws the caught IOException.
				this.afd = am.openFd(path);
				Log.d(TAG, ">>>> File Size : "+this.afd.getLength() );
				
				try{
					if ( this.afd != null){
						Log.d(TAG, ">>>> new MediaPlayer();");
						this.mp = new MediaPlayer();
						try{
				    		Log.d(TAG, ">>>> new LinearLayout");
				    		linearLayout = new LinearLayout(atv);
				    		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				    		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				    		
				    		Log.d(TAG, ">>>> new SurfaceView");
				    		this.surface = new SurfaceView(atv.getApplicationContext());
				    		
				    		Log.d(TAG, ">>>> surface.getHolder().addCallback(this);");
				    		this.surface.getHolder().addCallback(this);
				    		
				    		Log.d(TAG, ">>>> atv.setContentView(surface);");
				    		linearLayout.addView(this.surface);
					    	atv.setContentView(linearLayout);
					    	
					    	// The surface may not exist yet at this point. surfaceCreated stores
					    	// the holder again once it does.
					    	this.holder = this.surface.getHolder();
					    }catch(Exception e){
					    	Logger.d("[2]---- "+Log.e(TAG, (e.getMessage()==null?"":e.getMessage())) );
							e.printStackTrace();
					    }
						
						this.mp.setOnBufferingUpdateListener(this);
						this.mp.setOnCompletionListener(this);
						this.mp.setOnPreparedListener(this);
						this.mp.setOnVideoSizeChangedListener(this); 
						
						
						Log.d(TAG, ">>>> mp.setDisplay(surface.getHolder());");
						// If view setup failed, the holder is null here, and the player would play
						// audio with no picture.
						this.mp.setDisplay(this.holder);
						
							
					}
				}catch(Exception e){
			    	Log.d(TAG,"[1]---- "+Log.e(TAG, (e.getMessage()==null?"":e.getMessage())) );
					e.printStackTrace();				
				}
				
			}
			
		}catch(IOException e){
			Log.d(TAG,"[0]---- "+Log.e(TAG, (e.getMessage()==null?"":e.getMessage())) );
			e.printStackTrace();
		}
		
	}
    
	/**
	 * prepare() blocks the calling thread until the player is ready, so start can follow
	 * immediately and onPrepared has no work. The descriptor is closed after the first call, so a
	 * second Play fails and is only logged.
	 */
	public void Play(){
		try{
			Log.d(TAG, "mp.setDataSource");
			this.mp.setDataSource(this.afd.getFileDescriptor(), this.afd.getStartOffset(), this.afd.getLength());
			// The player holds its own copy of the descriptor, so the asset's is closed now.
			this.afd.close();
			Log.d(TAG, "mp.prepare()");
			this.mp.prepare();
			
			if( ! this.mp.isPlaying()){
				this.mp.start();
			}
		}catch (Exception exception){
			Log.e(TAG, (exception.getMessage()==null?"":exception.getMessage()) );
		}
	}
	

	@Override
    public void onPrepared(MediaPlayer mediaPlayer){
    }

    @Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
    	// Only the field is updated; the player keeps the holder that was passed to setDisplay in
    	// the constructor.
    	this.holder = surfaceHolder;
		Log.d(TAG, ">>>> surfaceCreated called");
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		Log.d(TAG, ">>>> onBufferingUpdate called");
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.d(TAG, ">>>> onCompletion called");
		// The intro has played to its end, so its player is released.
		mp.release();
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Log.d(TAG, ">>>> onVideoSizeChanged called");
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.d(TAG, ">>>> surfaceChanged called");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(TAG, ">>>> surfaceDestroyed called");
	}
}
