/*
 * Plays a bundled clip full-screen with no title bar, then opens the results screen. The activity
 * registers itself as the clip's completion listener, so the end of playback finishes it and
 * starts Results.
 */
package com.ixdara.askmom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

public class Video extends Activity implements OnCompletionListener {
	private Context gContext;
	private VideoView videoHolder;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);   
		try{
			// Window features must be requested before setContentView, which is why this comes
			// before the layout is set.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		catch(Exception e){
			
		}
		setContentView(R.layout.video);
		
		gContext = this;
		
		videoHolder = findViewById(R.id.VideoView);
		
		try{
			// The android.resource URI, built from the package name and the raw resource id,
			// points the VideoView at the clip packed in this app.
			videoHolder.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.heartpopping4));
			videoHolder.requestFocus();
            videoHolder.setOnCompletionListener(this);
            videoHolder.start();
		}
		catch(Exception e){
		}
		
    }
    
    @Override
    public void onCompletion(MediaPlayer mediaplayer) {
	    finish();    
	    Intent i = new Intent(gContext, Results.class);
	    startActivity(i);
	} 
}
