/*
 * An Android activity that shows one question at a time, drawn at random from a database helper,
 * and plays a randomly picked audio clip whenever one of its buttons is pressed. All click
 * handlers share one MediaPlayer in mp: each releases the previous player, creates a new one,
 * disables the controls and starts playback, and the completion listener re-enables them.
 * getQuestionNum must run before each database lookup, because it sets questionNum and records it
 * in questionsAsked so no number repeats. After ten advances, nextQuestion adds ten to a count
 * kept in SharedPreferences, finishes this activity and starts Video.
 */
package com.ixdara.askmom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.SQLException;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class AskMom extends Activity {

	
	/**
	 * Name of the private SharedPreferences file that holds the running total under the key
	 * "questions_asked".
	 */
	private String APP_INFO = "app_info";
	/**
	 * The one player shared by all four click paths and their completion listeners.
	 */
	private MediaPlayer mp;
	private ImageView hearts;
	/**
	 * The number of the question on screen, drawn from 1 to DB_SIZE; getQuestionNum sets it to -1
	 * once every number has been used.
	 */
	private int questionNum = 1;
	/**
	 * Incremented only by the next button before nextQuestion runs, so it counts advances rather
	 * than questions shown.
	 */
	private int totalQuestions = 0;
	/**
	 * Upper bound of the random draw in getQuestionNum, and the list size at which the pool counts
	 * as used up.
	 */
	private int DB_SIZE = 95;
	private String dbCol1;
	private String dbAsker;
	private String dbAns1;
	private String dbAns2;
	private TextView tv;
	private Animation ani;
	private Button btnClick1;
	private Button btnClick2;
	private Button btnAskMom;
	private Context gContext;
	/**
	 * Numbers already drawn by this activity instance; it only grows, and it is never longer than
	 * DB_SIZE.
	 */
	private ArrayList<Integer> questionsAsked;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    setContentView(R.layout.main);
	    // Must exist before getQuestionNum runs below, because that method reads it.
	    questionsAsked = new ArrayList<Integer>();
        tv = this.findViewById(R.id.txtBox1);
        ani =  AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        hearts = this.findViewById(R.id.imgHearts);

        // While this activity is in front, the hardware volume keys change the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        gContext = getApplicationContext();
        
        DatabaseHelper myDbHelper = new DatabaseHelper(this);

        @SuppressWarnings("unused")
		Cursor myCursor = null;
        
        // A failure here only puts an error text in the view; the code still goes on to open the
        // database.
        try {
        	myDbHelper.createDataBase();
        } catch (IOException e) {
            tv.setText("can't create db");

        }
        
        try {
        	myDbHelper.openDataBase();
        }catch(SQLException e){
        	tv.setText("can't open db");
        }
        
        // The list is empty on this first call, so the first random draw is taken directly.
        getQuestionNum();
        
        myCursor = myDbHelper.getQuestion(questionNum);
        
        // Column 1 of the row becomes the displayed text and column 2 is kept in dbAsker.
        if(myCursor.moveToFirst()){
        	setDbCol1(myCursor.getString(1));
        	this.dbAsker = myCursor.getString(2);
        }
        
        tv.setText(dbCol1.toString());
        // The cursor and helper are closed straight away; nextQuestion creates a new helper for
        // each later question.
        myCursor.close();
        myDbHelper.close();
        

        btnClick1 = findViewById(R.id.btnMore);
        btnClick1.setText(dbAns1);
        btnClick1.setOnClickListener(new OnClickListener() {
           
        	public void onClick(View v)
            {
                try{
                	if(mp!=null){
                		mp.release();
                	}
                	
                	Random whichAnswer = new Random(); 
                	// nextInt(13) returns 0 to 12, so adding one gives 1 to 13, which the cases
                	// cover one by one; the default branch is reached only if the range changes.
                	int ansNum = whichAnswer.nextInt(13) + 1; //choosing between 13 different prompts
                	
                	switch (ansNum) {
                	
                	case 1:
                		mp = MediaPlayer.create(gContext, R.raw.tellmemore1);
                        break;
                	case 2:
                		mp = MediaPlayer.create(gContext, R.raw.tellmemore2);
                        break; 
                	case 3:
                		mp = MediaPlayer.create(gContext, R.raw.tellmemore3);
                        break;
                	case 4:
                		mp = MediaPlayer.create(gContext, R.raw.tellmemore4);
                        break;
                	case 5:
                		mp = MediaPlayer.create(gContext, R.raw.tellmemore5);
                        break;
                	case 6:
                		mp = MediaPlayer.create(gContext, R.raw.tellmemore6);
                        break;
                	case 7:
                		mp = MediaPlayer.create(gContext, R.raw.tellmemore7);
                        break;
                	case 8:
                		mp = MediaPlayer.create(gContext, R.raw.tellmemore8);
                        break;
                	case 9:
                		mp = MediaPlayer.create(gContext, R.raw.tellmemore9);
                        break;
                	case 10:
                		mp = MediaPlayer.create(gContext, R.raw.tellmemore10);
                        break;
                	case 11:
                		mp = MediaPlayer.create(gContext, R.raw.tellmemore11);
                        break;
                	case 12:
                		mp = MediaPlayer.create(gContext, R.raw.tellmemore12);
                        break;
                	case 13:
                		mp = MediaPlayer.create(gContext, R.raw.tellmemore13);
                        break;
                	default:
                		mp = MediaPlayer.create(gContext, R.raw.tellmemore13);
	                }
                	
                	// If MediaPlayer.create returned null, this call throws before any control is
                	// disabled, and the empty catch leaves the screen unchanged.
                	mp.setOnCompletionListener(new OnCompletionListener() {
	       	    	    @Override
	       	    	    public void onCompletion(MediaPlayer arg0) {
	       	    	    	mp.release();
	       	    	    	btnClick1.setClickable(true);
	       	    	    	btnClick2.setClickable(true);
	       	    	    	btnClick1.setEnabled(true);
	       	    	    	btnClick2.setEnabled(true);
	       	    	    	tv.setClickable(true);
	       	    	    	tv.setEnabled(true);
	       	    	    	btnAskMom.setClickable(true);
	       	    	    	btnAskMom.setEnabled(true);
	       	    	    	
	       	    	    } 
	       	    	});

                    // Every control stays disabled until the completion listener above runs, so a
                    // second tap cannot start another clip over this one.
                    btnClick1.setClickable(false);
                    btnClick2.setClickable(false);
                    btnClick1.setEnabled(false);
                    btnClick2.setEnabled(false);
                    tv.setClickable(false);
                    tv.setEnabled(false);
                    btnAskMom.setClickable(false);
                    btnAskMom.setEnabled(false);
                	mp.start();
                }catch(Exception e){
                	
                }
            
            }
        
        });
        
        btnClick2 = findViewById(R.id.btnNext);
        btnClick2.setText(dbAns2);
        btnClick2.setOnClickListener(new OnClickListener() {
            
        	public void onClick(View v)
            {
            	
                // reset lets the same fade-in Animation replay on each tap, with a 700 ms
                // duration.
                ani.setDuration(700);
                ani.reset();
                tv.setAnimation(ani);
                tv.startAnimation(ani);
                
                try{
                	if(mp!=null){
                		mp.release();
                	}
                	
                	Random whichAnswer = new Random(); 
                	// 0 to 6 plus one gives 1 to 7, and each value has its own case.
                	int ansNum = whichAnswer.nextInt(7) + 1; //choosing between 7 different prompts
                	
                	switch (ansNum) {
                	
                	case 1:
                		mp = MediaPlayer.create(gContext, R.raw.greatanswer1);
                        break;
                        
                	case 2:
                		mp = MediaPlayer.create(gContext, R.raw.greatanswer2);
                        break; 
                	case 3:
                		mp = MediaPlayer.create(gContext, R.raw.greatanswer3);
                        break;
                	case 4:
                		mp = MediaPlayer.create(gContext, R.raw.greatanswer4);
                        break;
                	case 5:
                		mp = MediaPlayer.create(gContext, R.raw.greatanswer5);
                        break;
                	case 6:
                		mp = MediaPlayer.create(gContext, R.raw.greatanswer6);
                        break;
                	case 7:
                		mp = MediaPlayer.create(gContext, R.raw.greatanswer7);
                    	
	                }
                	mp.setOnCompletionListener(new OnCompletionListener() {
	       	    	    @Override
	       	    	    public void onCompletion(MediaPlayer arg0) {
	       	    	    	mp.release();
	       	    	    	btnClick1.setClickable(true);
	       	    	    	btnClick2.setClickable(true);
	       	    	    	btnClick1.setEnabled(true);
	       	    	    	btnClick2.setEnabled(true);
	       	    	    	tv.setClickable(true);
	       	    	    	tv.setEnabled(true);
	       	    	    	btnAskMom.setClickable(true);
	       	    	    	btnAskMom.setEnabled(true);
	       	    	    } 
	       	    	});

                    btnClick1.setClickable(false);
                    btnClick2.setClickable(false);
                    btnClick1.setEnabled(false);
                    btnClick2.setEnabled(false);
                    tv.setClickable(false);
                    tv.setEnabled(false);
                    btnAskMom.setClickable(false);
                    btnAskMom.setEnabled(false);
                	mp.start();
                }catch(Exception e){
                	
                }
            	
            	// Incrementing before nextQuestion makes the first tap give 1, so the first
            	// advance shows "hearts1".
            	totalQuestions++;
            	
                // Runs at once, while the clip may still be playing, so the question text changes
                // during playback.
                nextQuestion();
            }
        
        });
        
        btnAskMom = findViewById(R.id.btnAskMom);
        btnAskMom.setOnClickListener(new OnClickListener() {
            
        	public void onClick(View v)
            {
                try{
                	if(mp!=null){
                		mp.release();
                	}
                	
                	Random whichAnswer = new Random(); 
                	// Gives 1 or 2.
                	int ansNum = whichAnswer.nextInt(2) + 1; //choosing between 2 different prompts
                	
                	switch (ansNum) {
                	
                	case 1:
                		mp = MediaPlayer.create(gContext, R.raw.askmom1);
                        break;
                	case 2:
                		mp = MediaPlayer.create(gContext, R.raw.askmom2);
                        break; 
                	default:
                		mp = MediaPlayer.create(gContext, R.raw.askmom1);
	                }
                	
                	mp.setOnCompletionListener(new OnCompletionListener() {
	       	    	    @Override
	       	    	    public void onCompletion(MediaPlayer arg0) {
	       	    	    	mp.release();
	       	    	    	btnClick1.setClickable(true);
	       	    	    	btnClick2.setClickable(true);
	       	    	    	btnClick1.setEnabled(true);
	       	    	    	btnClick2.setEnabled(true);
	       	    	    	tv.setClickable(true);
	       	    	    	tv.setEnabled(true);
	       	    	    	btnAskMom.setClickable(true);
	       	    	    	btnAskMom.setEnabled(true);
	       	    	    } 
	       	    	});

                    btnClick1.setClickable(false);
                    btnClick2.setClickable(false);
                    btnClick1.setEnabled(false);
                    btnClick2.setEnabled(false);
                    btnAskMom.setClickable(false);
                    btnAskMom.setEnabled(false);
                    tv.setClickable(false);
                    tv.setEnabled(false);
                    
                	mp.start();
                    
                }catch(Exception e){
                	
                }
            
            }
        
        });
        
	}
    
	/**
	 * @param dbCol1 the dbCol1 to set
	 */
	public void setDbCol1(String dbCol1) {
		this.dbCol1 = dbCol1;
	}

	/**
	 * @return the dbCol1
	 */
	public String getDbCol1() {
		return dbCol1;
	}
    
    /**
     * Plays the clip for the current question, looked up by name. This path disables and
     * re-enables only the two answer buttons and the text view, leaving btnAskMom alone, and it
     * has no try/catch, so an exception here reaches the caller.
     */
    public void onClickQuestion(View v)
    {
        if(mp!=null){
    		mp.release();
    	}
        // Builds a fully qualified "package:type/name" string, so getIdentifier needs no separate
        // type or package. For example, questionNum 42 gives "com.ixdara.askmom:raw/don42".
        String soundFile = "com.ixdara.askmom:raw/don"+questionNum;
        int s = gContext.getResources().getIdentifier(soundFile, null, null);
        mp = MediaPlayer.create(gContext, s);

        mp.setOnCompletionListener(new OnCompletionListener() {
    	    @Override
    	    public void onCompletion(MediaPlayer arg0) {
    	    	mp.release();
    	    	btnClick1.setClickable(true);
    	    	btnClick2.setClickable(true);
    	    	btnClick1.setEnabled(true);
    	    	btnClick2.setEnabled(true);
    	    	tv.setClickable(true);
    	    	tv.setEnabled(true);
     	    } 
    	});

        btnClick1.setClickable(false);
        btnClick2.setClickable(false);
        btnClick1.setEnabled(false);
        btnClick2.setEnabled(false);
        tv.setClickable(false);
        tv.setEnabled(false);
    	mp.start();
    }    
    

	/**
	 * Rejection sampling: it keeps drawing from 1 to DB_SIZE until it gets a number not in
	 * questionsAsked, then records it. For example, with 94 of 95 numbers used, each draw has a 1
	 * in 95 chance of hitting the last free one. Once all 95 are used, it sets questionNum to -1
	 * and records nothing, and the draw at the top goes unused.
	 */
	public void getQuestionNum(){
		
		Random r = new Random();
		int qNum = r.nextInt(DB_SIZE) + 1;
		
        if(questionsAsked.isEmpty()){
        	this.questionNum = qNum;
        	questionsAsked.add(qNum);
        }
        else if(questionsAsked.size()==DB_SIZE){
	    	//if there are no more questions, end the app and show the video screen
        	this.questionNum = -1;
        }
        else{
	        // Terminates because this branch is reached only while the list holds fewer than
	        // DB_SIZE numbers, so at least one number is still free.
	        while(questionsAsked.contains(qNum)){
		        	qNum = r.nextInt(DB_SIZE) + 1;
	        }
	            
            this.questionNum = qNum;
	        questionsAsked.add(qNum);  	
        }
	}
	
	/**
	 * Opens a fresh database helper, draws the next number, and then either loads that row and
	 * updates the hearts image, or ends the session. The text view is then set from dbCol1 in both
	 * cases.
	 */
	public void nextQuestion(){
    	
        DatabaseHelper myDbHelper = new DatabaseHelper(this);

        @SuppressWarnings("unused")
		Cursor myCursor = null;
        
        try {
        	myDbHelper.createDataBase();
        } catch (IOException e) {
            tv.setText("can't create db");
        }
        
        try {
        	myDbHelper.openDataBase();
        }catch(SQLException e){
        	tv.setText("can't open db");
        }
    	
        // Runs before the stop check, so the session's final call still uses up one number from
        // the pool.
        getQuestionNum();
        
        // Two stop conditions: the pool is used up (questionNum is -1) or ten advances have been
        // made. Since the next button increments first, the tenth tap makes totalQuestions 10 and
        // ends the session, so only cases 1 to 9 below can match from that path.
        if(this.questionNum>0 && totalQuestions < 10){
        	myCursor = myDbHelper.getQuestion(this.questionNum);
            if(myCursor.moveToFirst()){
            	setDbCol1(myCursor.getString(1));
            	this.dbAsker = myCursor.getString(2);
            }
            
            // Picks the drawable whose name carries the count, for example totalQuestions 3 gives
            // "hearts3"; getIdentifier returns 0 if no drawable has that name.
            int resID = 0;
            switch (totalQuestions) {
        	
        	case 1:
        		resID = getResources().getIdentifier("hearts1", "drawable", "com.ixdara.askmom");
                break;
                
        	case 2:
        		resID = getResources().getIdentifier("hearts2", "drawable", "com.ixdara.askmom"); 
                break;
        	case 3:
        		resID = getResources().getIdentifier("hearts3", "drawable", "com.ixdara.askmom"); 
                break;
        	case 4:
        		resID = getResources().getIdentifier("hearts4", "drawable", "com.ixdara.askmom");
                break;
        	case 5:
        		resID = getResources().getIdentifier("hearts5", "drawable", "com.ixdara.askmom"); 
                break;
        	case 6:
        		resID = getResources().getIdentifier("hearts6", "drawable", "com.ixdara.askmom"); 
                break;
        	case 7:
        		resID = getResources().getIdentifier("hearts7", "drawable", "com.ixdara.askmom"); 
                break;
        	case 8:
        		resID = getResources().getIdentifier("hearts8", "drawable", "com.ixdara.askmom"); 
                break;
        	case 9:
        		resID = getResources().getIdentifier("hearts9", "drawable", "com.ixdara.askmom"); 
                break;
        	case 10:
        		resID = getResources().getIdentifier("hearts10", "drawable", "com.ixdara.askmom");
                break;
        	default:
        		resID = getResources().getIdentifier("hearts10", "drawable", "com.ixdara.askmom");
        	}
        
            hearts.setBackgroundResource(resID);
        }
        else{
        	//if there are no more questions, end the app and show the video screen
        	btnClick1.setClickable(false);
            btnClick2.setClickable(false);
        	myDbHelper.close();
            // Reads the stored total, 0 if the key is absent, and adds a fixed ten to it; for
            // example, a stored 20 becomes 30.
            SharedPreferences spSettings = getSharedPreferences(APP_INFO, MODE_PRIVATE);
            int questions = spSettings.getInt("questions_asked",0);
        	questions = questions + 10;
        	//write the "editor" to the spSettings
	        Editor spEditor;
	        spEditor = spSettings.edit();
	        //set the key value pair
	        spEditor.putInt("questions_asked", questions);
	        // commit writes synchronously and returns whether it succeeded; the result is not
	        // checked.
	        spEditor.commit(); //write to sharedpreferences	
        	
	        if(myDbHelper!=null){
	        	myDbHelper.close();
	        }
            // finish only schedules the activity to close, so the startActivity call after it
            // still opens Video.
            finish();
            Intent i = new Intent(gContext, Video.class);
            startActivity(i);
        }
    	// On the ending path dbCol1 is not updated, so this sets the text of the question already
    	// on screen.
    	tv.setText(dbCol1.toString());
        if(myCursor!=null){
        	myCursor.close();
        }
        if(myDbHelper!=null){
        	myDbHelper.close();
        }
		
	}
}
