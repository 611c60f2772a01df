package com.ixdara.askmom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Shows the worldwide question total fetched from the server beside the locally stored count. Each
 * button plays a sound while the other buttons are disabled.
 */
public class Results extends Activity {
	  private TextView tv;
	  private String APP_INFO = "app_info";
	  
	  private Context gContext;
	 
	  private MediaPlayer mp;  
	  private Button btnAskMom, btnClick1, btnClick2, btnGoodJob;
	  
	  public void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    setContentView(R.layout.results);
		    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		    
		    tv = findViewById(R.id.txtBoxResults);
		    
		    // Volume keys adjust the music stream that the clips play on.
		    setVolumeControlStream(AudioManager.STREAM_MUSIC);
		    gContext = this.getApplicationContext();
		      
		    String url = getSharedPreferences(APP_INFO, MODE_PRIVATE).getString("results_url", "https://www.results.example/askmom/askmomresults.aspx");
		    URI website= URI.create(url);
		    
	        HttpClient httpClient = new DefaultHttpClient();
	        
	        HttpPost request = new HttpPost(website);
	        
	        //send score data
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	        // The score sent is always 10.
	        nameValuePairs.add(new BasicNameValuePair("score", Integer.toString(10)));
	        
	        //send 1 for Android as platform type
	        nameValuePairs.add(new BasicNameValuePair("platform", "1"));
	        
	        nameValuePairs.add(new BasicNameValuePair("version", "1.0"));
	        
	        try {
	        	// If encoding fails, the exception is dropped and the request is sent without a
	        	// body.
	        	request.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			} catch (UnsupportedEncodingException e) {
			}
	        // The request and the reading of its page run off the UI thread, where Android refuses
	        // network access; the text is then set on the UI thread.
	        new Thread(new Runnable() {
	          public void run() {
		        HttpResponse response = null;
		        try {
		        	// Protocol and I/O failures are dropped and leave response null.
		        	response = httpClient.execute(request);
				} 
		        catch (ClientProtocolException e) {} 
		        catch (IOException e) {}

		        String fileAsString = "";
		        if(response != null){
		        	// "Error" remains only if reading the body throws. If the request itself failed,
		        	// response is null and the text stays empty, so the worldwide total shows blank.
		        	fileAsString = "Error";

			        // .getContent method returns the content of the page
			        InputStream instream;
					try {
						instream = response.getEntity().getContent();
						BufferedReader br = new BufferedReader(new InputStreamReader(instream));
				        StringBuilder total = new StringBuilder();

				        // The first line of the body is read and dropped. The loop's initializer then
				        // reads the next line, so every later line is kept with a trailing newline. A
				        // one-line body gives an empty string.
				        String line = br.readLine();     //skip the first line
				        for (line = br.readLine(); line != null; line = br.readLine())
				        {
				        	total.append(line + "\n");
				        }

				        // Close InputStream and return file content as String
				        instream.close();
			        
				        fileAsString = total.toString();
					} catch (Exception e) {
					}
		        }
		        // Closes the connection, also when reading the page failed.
		        httpClient.getConnectionManager().shutdown();
	        
		        //parse the results from the returned text
		        int loc = fileAsString.indexOf("MomsTotalQuestionsScore");
		        int endLoc = fileAsString.indexOf("</span>", loc);
		        // The 25 skips the 23-character marker and the two characters after it. For example, a
		        // marker at index 100 keeps the text from 125 up to the first "</span>" after the
		        // marker. The cut happens only when the marker exists and that "</span>" lies at or
		        // after that start; otherwise the full text is shown unchanged.
		        if (loc >= 0 && endLoc >= loc + 25) {
		        	fileAsString = fileAsString.substring(loc + 25, endLoc);
		        }
	        
		        SharedPreferences settings = getSharedPreferences(APP_INFO, MODE_PRIVATE);
		        // 0 when no count has been saved yet.
		        int questions = settings.getInt("questions_asked", 0);
	        
		        //store the end result here in text
		        final String text = "Total Questions asked \n Moms World Wide:\n " + fileAsString + "\n\nTotal Questions you \n have asked your Mom: \n" +questions;
		        runOnUiThread(new Runnable() {
		        	public void run() {
		        		tv.setText(text);
		        	}
		        });
	          }
	        }).start();
	  
	        // Used by the Later button. It reads mp and the button fields only when a clip ends,
	        // so the buttons assigned below are set by then.
	        OnCompletionListener onCompletionListener = new OnCompletionListener() {
	            public void onCompletion(MediaPlayer p) {
    	        	mp.release();  //need to clear this out or stuff hangs around
    	        	
    	        	//re-enable the buttons
    	        	btnClick1.setClickable(true);
    	        	btnClick2.setClickable(true);
    	    		btnClick1.setEnabled(true);
    	        	btnClick2.setEnabled(true);
    	        	btnGoodJob.setClickable(true);
    	        	btnGoodJob.setEnabled(true);
	            }
	        };
	                    
	      //init the buttons - ids need to match XML file ids
	      btnClick1 = findViewById(R.id.btnLater);
	      btnClick1.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
    	    	 try{
    	    		 //Free the memory from last use
    	        	 if(mp != null){
    	        		 // The previous player is released before a new one replaces it in the
    	        		 // same field.
    	        		 mp.release();      
    	        	 }
    	        	 
    	        	 mp = MediaPlayer.create(gContext, R.raw.thanksforplaying);
    	    	 }
    	    	 catch(Exception e){
    	    		 
    	    	 }
    	         mp.setOnCompletionListener(onCompletionListener);

    	         
    	    	 //disable the buttons
    	    	 btnClick1.setClickable(false);
    	    	 btnClick2.setClickable(false);
    	    	 btnClick1.setEnabled(false);
    	    	 btnClick2.setEnabled(false);
    	    	 btnGoodJob.setClickable(false);
    	    	 btnGoodJob.setEnabled(false);
    	    	 
    	         mp.start();  //play thanksForPlaying sound;
    	         
    	         // Spins until playback stops and keeps this handler from returning, so finish()
    	         // runs only after the clip.
    	         while(mp.isPlaying()) { //wait for sound clip to finish
    	        }
            	
            	finish();            	
            }
	      });

	    btnClick2 = findViewById(R.id.btnAgain);
	    btnClick2.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {  //button sound
	    	    	 try{
	            		int nRand = 0;
		            	Random rand = new Random();
		            	// nextInt(3) gives 0 to 2, so nRand is 1 to 3 and the default branch is
		            	// never taken.
		            	nRand = rand.nextInt(3);  
		            	nRand++;
		            	
		    	    	 //play sound for user;
	    	    		 //Free the memory from last use
	    	        	 if(mp != null){
	    	        		 mp.release();      
	    	        	 }
		    	         
		    	         switch(nRand){
		    	         	case 1: mp = MediaPlayer.create(gContext, R.raw.alright1);
		    	         			break;
		    	         	case 2: mp = MediaPlayer.create(gContext, R.raw.alright2);
		    	         			break;
		    	         	case 3: mp = MediaPlayer.create(gContext, R.raw.alright3);
		    	         			break;
		    	         	default:mp = MediaPlayer.create(gContext, R.raw.alright1);
		    				 		break;
		    	         }

		    	         
		    	        // This local listener hides onCreate's one above and repeats the same
		    	        // re-enabling.
		    	        OnCompletionListener onCompletionListener = new OnCompletionListener() {
		    	            public void onCompletion(MediaPlayer p) {
	    	        	        mp.release();   //need to clear this out or stuff hangs around
	    	        	        
	    	        	        //re-enable the buttons
	    	        	        btnClick1.setClickable(true);
	    	        	        btnClick2.setClickable(true);
	    	        	        btnClick1.setEnabled(true);
	    	    	        	btnClick2.setEnabled(true);
	    	    	        	btnGoodJob.setClickable(true);
	    	    	        	btnGoodJob.setEnabled(true);
	    	        	        
		    	            }
		    	        };
		    	        mp.setOnCompletionListener(onCompletionListener);
		    	        
		    	    	 //disable the buttons
		    	    	 btnClick1.setClickable(false);
		    	    	 btnClick2.setClickable(false);
		    	    	 btnClick1.setEnabled(false);
		    	    	 btnClick2.setEnabled(false);
		    	    	 btnGoodJob.setClickable(false);
		    	    	 btnGoodJob.setEnabled(false);
		    	    	 
		    	         mp.start();  //play alright sound;
		    	         
	    	    		 while(mp.isPlaying()) { //wait for sound clip to finish
		    	        }	    	    			    	
	    	    	 }
	    	    	 catch(Exception e){
	    	    		 
	    	    	 }
	    	         
	            	// After the clip, this screen closes and a fresh AskMom screen is started.
	            	finish();
	            	
     			    Intent i = new Intent(v.getContext(), AskMom.class);
     				startActivity(i);	    	    	 
            }
	      });
	      
	    //init the buttons - ids need to match XML file ids
	    btnGoodJob = findViewById(R.id.goodJob);
	    btnGoodJob.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	    	    	 // Unlike Later and Again, this button does not close the screen after its
	    	    	 // clip.
	    	    	 try{
	    	    		 //Free the memory from last use
	    	        	 if(mp != null){
	    	        		 mp.release();      
	    	        	 }
	    	    		 
	    	    		//Select goodjob sound 1-3 at random
		            	int nRand;
		            	Random rand = new Random();
		            	nRand = rand.nextInt(3);  
		            	nRand++;

		            	switch(nRand){
		    	         	case 1: mp = MediaPlayer.create(gContext, R.raw.goodjob1);
		    	         			break;
		    	         	case 2: mp = MediaPlayer.create(gContext, R.raw.goodjob2);
		    	         			break;
		    	         	case 3: mp = MediaPlayer.create(gContext, R.raw.goodjob3);
		    	         			break;
		    	         	default:mp = MediaPlayer.create(gContext, R.raw.goodjob1);
		    	         			break;
		    	         }

		    	        OnCompletionListener onCompletionListener = new OnCompletionListener() {
		    	            public void onCompletion(MediaPlayer p) {
	    	        	        mp.release();   //need to clear this out or stuff hangs around
	    	        	        
	    	        	        //re-enable the buttons
	    	        	        btnClick1.setClickable(true);
	    	        	        btnClick2.setClickable(true);
	    	        	        btnClick1.setEnabled(true);
	    	    	        	btnClick2.setEnabled(true);
	    	    	        	btnGoodJob.setClickable(true);
	    	    	        	btnGoodJob.setEnabled(true);
	    	        	        
		    	            }
		    	        };
		    	        mp.setOnCompletionListener(onCompletionListener);
		    	        
		    	    	 //disable the buttons
		    	    	 btnClick1.setClickable(false);
		    	    	 btnClick2.setClickable(false);
		    	    	 btnClick1.setEnabled(false);
		    	    	 btnClick2.setEnabled(false);
		    	    	 btnGoodJob.setClickable(false);
		    	    	 btnGoodJob.setEnabled(false);
		    	    	 
		    	         mp.start();  //play goodjob sound
		    	         
	    	    		 while(mp.isPlaying()) { //wait for sound clip to finish
		    	        }	    	    					    	 
	    	    	 }
	    	    	 catch(Exception e){
	    	    		 
	    	    	 }
            }
	    });
	    
	    btnAskMom = findViewById(R.id.btnAskMom);
	    btnAskMom.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	    	    	 try{
	    	    		 //Free the memory from last use
	    	        	 if(mp != null){
	    	        		 mp.release();      
	    	        	 }

	    	    		//Select askmom sound 1-2 at random
		            	int nRand;
		            	Random rand = new Random();
		            	// nRand is 1 or 2, so the default branch is never taken.
		            	nRand = rand.nextInt(2);  
		            	nRand = nRand + 1;

		    	         switch(nRand){
		    	         	case 1: mp = MediaPlayer.create(gContext, R.raw.askmom1);
		    	         			break;
		    	         	case 2: mp = MediaPlayer.create(gContext, R.raw.askmom2);
		    	         			break;
		    	           	default:mp = MediaPlayer.create(gContext, R.raw.askmom1);
		    	         			break;
		    	         }

		    	        // This clip also locks btnGoodJob and the text view. The listener restores
		    	        // exactly the controls disabled below.
		    	        OnCompletionListener onCompletionListener = new OnCompletionListener() {
		    	            public void onCompletion(MediaPlayer p) {
	    	        	        mp.release();   //need to clear this out or stuff hangs around

	    	        	        //re-enable the buttons and text
	    	        	        btnClick1.setClickable(true);
	    	        	        btnClick2.setClickable(true);
	    	        	        btnClick1.setEnabled(true);
	    	    	        	btnClick2.setEnabled(true);
	    	    	        	
	    	    	        	tv.setClickable(true);
	    	    	        	tv.setEnabled(true);
	    	    	        	
	    	    	        	btnAskMom.setClickable(true);
	    	    	        	btnAskMom.setEnabled(true);
	    	    	        	btnGoodJob.setClickable(true);
	    	    	        	btnGoodJob.setEnabled(true);
		    	            }
		    	        };
		    	        mp.setOnCompletionListener(onCompletionListener);
		    	        
		    	    	 //disable the buttons and text
		    	    	 btnClick1.setClickable(false);
		    	    	 btnClick2.setClickable(false);
		    	    	 btnClick1.setEnabled(false);
		    	    	 btnClick2.setEnabled(false);
		    	    	 
		    	    	 btnAskMom.setClickable(false);
		    	    	 btnAskMom.setEnabled(false);
		    	    	 btnGoodJob.setClickable(false);
		    	    	 btnGoodJob.setEnabled(false);
		    	    	 
		    	    	 tv.setClickable(false);
		    	    	 tv.setEnabled(false);
		    	    	 
		    	         // No wait loop here. The handler returns at once, and the listener
		    	         // restores the controls when the clip ends.
		    	         mp.start();  //play askmom sound
	    	    	 }
	    	    	 catch(Exception e){
	    	    		 
	    	    	 }
            }
	    });
	    
	  }
}
