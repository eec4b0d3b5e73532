/*
 * Runs a timed mental-arithmetic drill. onCreate reads the settings, wires the digit keypad, shows
 * a random sum for the current level and starts a one-minute countdown. Each press of the answer
 * button goes through checkAnswer, which compares the typed digits with answer_checker and adds
 * level*10 to the score. During a fever it may extend the main timer; otherwise it counts
 * bonuscount down, and at zero it starts a fever whose end raises the level, up to 8. The main
 * timer's onFinish stores a new high score in SharedPreferences, sets the activity result and
 * shows ResultDialogFragment, while the lifecycle callbacks cancel the timers and close the
 * activity once it has been left.
 */
package gorilla.punch.project.calculation;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import gorilla.punch.project.lib.Sound;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Random;
import java.util.TimeZone;

public class GameplayActivity extends FragmentActivity {
	public interface Listener {
		void onEnteredScore(int score);
	};

	/**
	 * Dialog type codes passed to showResult and on to ResultDialogFragment.newInstance;
	 * showResult plays a sound for 1 and 2 and none for 3.
	 */
	public final static int GAMEOVER_DIALOG = 1;
	public final static int HISCORE_DIALOG = 2;
	public final static int RANK_DIALOG = 3;
	
	/**
	 * Extra key under which the final score is put into the result Intent.
	 */
	public final static String SCORE_TEXT = "SCORE";
	/**
	 * Compared in setBonusCount; mGameMode starts with this value and is not reassigned in this
	 * class, so only the first branch of setBonusCount runs.
	 */
	public static int GAME_MODE_NORMAL =1;
	
	/**
	 * Highest level: setCalc has cases 1 to 8, levelup is not called past it, and checkAnswer
	 * stops decrementing bonuscount once it is reached.
	 */
	private final static int	MAX_LEVEL =8;
	// *****Instance*****
	private LinearLayout liLevel = null;
	private Button mBt0 = null;
	private Button mBt1 = null;
	private Button mBt2 = null;
	private Button mBt3 = null;
	private Button mBt4 = null;
	private Button mBt5 = null;
	private Button mBt6 = null;
	private Button mBt7 = null;
	private Button mBt8 = null;
	private Button mBt9 = null;
	// エンターボタン
	private Button mBtNext = null;
	// 削除ボタン
	private Button mBtDel = null;
	// 計算式表示テキスト
	private TextView mTxt_question = null;
	// 回答欄表示テキスト
	private TextView mTxt_answer = null;
	// スコア表示
	private TextView mTxt_score = null;
	// タイマー表示
	private TextView txtTimer=null;
	// フィーバーゴリラ表示・非表示
	private ImageView imgBackground = null;
	/**
	 * Pair chosen at random in onCreate; the anger image is shown while a fever runs and the
	 * normal one is restored by the bonus timer's onFinish.
	 */
	private Drawable gorilla_normal = null;
	private Drawable gorilla_anger = null;
	// 回答結果格納
	private int answer_checker = 0;
	// カウントダウンタイマー
	private CountDownTimer countdowntimer,countdowntimerBonus = null;
	// ゲーム結果格納
	private int mScore=0;
	private static String strBtnFinish= "FINISH";

	/**
	 * bonussec is the fever length in milliseconds and is nonzero only while a fever is running;
	 * time_remain is the main timer's last reported remainder, used as the base whenever that
	 * timer is rebuilt.
	 */
	private long bonussec,time_remain=0;
	/**
	 * bonuscount is the number of correct answers still needed before the next fever; bonustable
	 * (1 to 3) selects which fever-length table Bonustime(0) draws from.
	 */
	private int bonuscount,bonustable;
	// 設定 （デモ・スクリーンTicTac表示・サウンド)
	private boolean demo_mode = false;
	private boolean btn_mode = true;
	private boolean sound_mode = false;
	// サウンドファイルPlayer
	private MediaPlayer mp = null;
	/**
	 * Plays one beep at volume 97 on the system stream when the game starts; released in
	 * onDestroy.
	 */
	private ToneGenerator toneGenerator = null;
	
	// ゲームモード
	private int mGameMode = GAME_MODE_NORMAL;
	// サウンドエフェクト
	private Sound sd = null;
	// 現在のレベル
	private int level=1;
	// タイマースタートタイマー
	private int start_timer=60000; // 60000 = 1min
	//私のハイスコアを取得
	private int mHiScore;
	/**
	 * Set in onPause when the game has ended, so that the next onResume closes the activity.
	 */
	private boolean gameOver = false;
	/**
	 * When true, checkAnswer accepts any input, even an empty one, as correct.
	 */
	private boolean DEBUG = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question);
		setVolumeControlStream ( AudioManager.STREAM_MUSIC );
		// **********設定取得**********
		demo_mode = Setting.getDemoSetting(this.getBaseContext());
		btn_mode = Setting.getBtnSetting(this.getBaseContext());
		sound_mode = Setting.getSoundSetting(this.getBaseContext());
		// **********BGM**********
		if (sound_mode)
			soundPlay(1);

		// インスタンス初期化
		mBt0 = (Button) findViewById(R.id.button0);
		mBt1 = (Button) findViewById(R.id.button1);
		mBt2 = (Button) findViewById(R.id.button2);
		mBt3 = (Button) findViewById(R.id.button3);
		mBt4 = (Button) findViewById(R.id.button4);
		mBt5 = (Button) findViewById(R.id.button5);
		mBt6 = (Button) findViewById(R.id.button6);
		mBt7 = (Button) findViewById(R.id.button7);
		mBt8 = (Button) findViewById(R.id.button8);
		mBt9 = (Button) findViewById(R.id.button9);
		mBtDel = (Button) findViewById(R.id.button_del);
		mBtNext = (Button) findViewById(R.id.Button_ANS);
		mTxt_question = (TextView) findViewById(R.id.textView1);
		mTxt_answer = (TextView) findViewById(R.id.text_answer);
		mTxt_score = (TextView) findViewById(R.id.textScore);
		txtTimer = (TextView) findViewById(R.id.txtTimer);
		liLevel = (LinearLayout) findViewById(R.id.linearLayout_level);
		imgBackground = (ImageView) findViewById(R.id.bg_image);

		// nextInt(3) yields 0 to 2, so exactly one branch assigns both drawables before the
		// background is set.
		Random rnd = new Random();
		int background_img = rnd.nextInt(3);
		if (background_img == 0) {
			gorilla_normal = getResources().getDrawable(R.drawable.g_1);
			gorilla_anger = getResources().getDrawable(R.drawable.g_1_t);
		} else if (background_img == 1) {
			gorilla_normal = getResources().getDrawable(R.drawable.g_2);
			gorilla_anger = getResources().getDrawable(R.drawable.g_2_t);
		} else if (background_img == 2) {
			gorilla_normal = getResources().getDrawable(R.drawable.g_3);
			gorilla_anger = getResources().getDrawable(R.drawable.g_3_t);
		}
		imgBackground.setBackgroundDrawable(gorilla_normal);

		// Alpha runs 0 to 255; these partial values let the gorilla background show through the
		// question, answer and keys.
		mTxt_question.getBackground().setAlpha(180);
		mTxt_answer.getBackground().setAlpha(150);

		mBt0.getBackground().setAlpha(150);
		mBt1.getBackground().setAlpha(150);
		mBt2.getBackground().setAlpha(150);
		mBt3.getBackground().setAlpha(150);
		mBt4.getBackground().setAlpha(150);
		mBt5.getBackground().setAlpha(150);
		mBt6.getBackground().setAlpha(150);
		mBt7.getBackground().setAlpha(150);
		mBt8.getBackground().setAlpha(150);
		mBt9.getBackground().setAlpha(150);
		mBtDel.getBackground().setAlpha(150);
		mBtNext.getBackground().setAlpha(150);
		
        // All twelve keys share one listener that dispatches on the view id.
        mBt1.setOnClickListener(mBtnClickListener);
        mBt2.setOnClickListener(mBtnClickListener);
        mBt3.setOnClickListener(mBtnClickListener);
        mBt4.setOnClickListener(mBtnClickListener);
        mBt5.setOnClickListener(mBtnClickListener);
        mBt6.setOnClickListener(mBtnClickListener);
        mBt7.setOnClickListener(mBtnClickListener);
        mBt8.setOnClickListener(mBtnClickListener);
        mBt9.setOnClickListener(mBtnClickListener);
        mBt0.setOnClickListener(mBtnClickListener);
        mBtDel.setOnClickListener(mBtnClickListener);
        mBtNext.setOnClickListener(mBtnClickListener);

		// question設定
		mTxt_answer.setText("");
		setCalc(level);

		toneGenerator = new ToneGenerator(
		AudioManager.STREAM_SYSTEM, 97);

	// toneを再生
		toneGenerator.startTone (ToneGenerator.TONE_PROP_BEEP);
		
         // In demo mode no timer is created, so the game never ends by time and countdowntimer
         // stays null; onKeyDown checks demo_mode before cancelling for that reason.
         if(!demo_mode){
         	start_timer =60000;
     		// time_remain is still 0 here, so the first timer runs exactly 60000 ms; setBonusCount
     		// then picks the first fever target.
     		CountDown(start_timer,0);
            setBonusCount();
         }
	}
	// 戻るキー処理（タイマー停止）
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && !demo_mode) {
			countdowntimer.cancel();
		}
        return super.onKeyDown(keyCode, event);
	}
	/**
	 * Clears the typed answer, builds a random question for the level, shows it and stores its
	 * result in answer_checker. lottery (0 to 99) chooses the operators in levels 6 to 8; a level
	 * outside 1 to 8 leaves the previous question and answer in place.
	 */
	private void setCalc(int level) {
		Random rnd = new Random();
		int ran3,ran1,ran2,lottery=0;

		lottery = rnd.nextInt(100);
		mTxt_answer.setText("");
		switch (level) {
		case 1://2桁＋1-2桁
			// Tens digit 1 to 9 plus units 0 to 9 gives 10 to 99; the second operand is 1 to 10.
			ran1 = (rnd.nextInt(9) + 1) * 10 + (rnd.nextInt(10));
			ran2 = rnd.nextInt(10) + 1;
			mTxt_question.setText(String.valueOf(ran1) + "+"	+ String.valueOf(ran2));
			answer_checker = ran1 + ran2;
		      break;
			
		case 2://2桁＋2桁
			ran1 = (rnd.nextInt(9) + 1) * 10 + (rnd.nextInt(10));
			ran2 = rnd.nextInt(99) + 1;
			mTxt_question.setText(String.valueOf(ran1) + "+"
					+ String.valueOf(ran2));
			answer_checker = ran1 + ran2;
			break;
		case 3://3桁＋3桁
			// Units use nextInt(10)+1, so the range is 101 to 1000 (900+90+10 = 1000); ran2 is 1
			// to 999.
			ran1 = (rnd.nextInt(9) + 1) * 100 + (rnd.nextInt(10) * 10)
					+ ((rnd.nextInt(10) + 1));
			ran2 = rnd.nextInt(999) + 1;
			
			mTxt_question.setText(String.valueOf(ran1) + "+"
					+ String.valueOf(ran2));
			answer_checker = ran1 + ran2;
			break;
		case 4://4桁+3桁
			// The leading digit may be 0, so ran1 covers 1 to 10000 and ran2 covers 1 to 1000.
			ran1 = (rnd.nextInt(10) * 1000) + (rnd.nextInt(10) * 100)
					+ rnd.nextInt(10) * 10 + (rnd.nextInt(10) + 1);
			ran2 = (rnd.nextInt(10) * 100) + (rnd.nextInt(10) * 10)
					+ (rnd.nextInt(10) + 1);
			mTxt_question.setText(String.valueOf(ran1) + "+"
					+ String.valueOf(ran2));
			answer_checker = ran1 + ran2;

			break;
		case 5://4桁＋4桁
			ran1 = (rnd.nextInt(10) * 1000) + (rnd.nextInt(10) * 100)
					+ rnd.nextInt(10) * 10 + (rnd.nextInt(10) + 1);
			ran2 = (rnd.nextInt(10) * 1000) + (rnd.nextInt(10) * 100)
					+ rnd.nextInt(10) * 10 + (rnd.nextInt(10) + 1);
			mTxt_question.setText(String.valueOf(ran1) + "+"
					+ String.valueOf(ran2));
			answer_checker = ran1 + ran2;

			break;
		case 6://4桁±4桁
			ran1 = (rnd.nextInt(10) * 1000) + (rnd.nextInt(10) * 100)
					+ rnd.nextInt(10) * 10 + (rnd.nextInt(10) + 1);
			ran2 = (rnd.nextInt(10) * 1000) + (rnd.nextInt(10) * 100)
					+ rnd.nextInt(10) * 10 + (rnd.nextInt(10) + 1);
	
			// Subtraction is chosen about 30% of the time, and only when ran1 > ran2, so the
			// result stays positive; the keypad has no minus key for entering a negative answer.
			if(lottery<30 && ran1>ran2){
			answer_checker = ran1 - ran2;
			mTxt_question.setText(String.valueOf(ran1) + "-"+ String.valueOf(ran2));
			}else{
			answer_checker = ran1 + ran2;
			mTxt_question.setText(String.valueOf(ran1) + "+"+ String.valueOf(ran2));
			}
			break;
		case 7://4桁＋4-3桁
			ran1 = (rnd.nextInt(10) * 1000) + (rnd.nextInt(10) * 100)
					+ rnd.nextInt(10) * 10 + (rnd.nextInt(10) + 1);
			ran2 = (rnd.nextInt(10) * 1000) + (rnd.nextInt(10) * 100)
					+ rnd.nextInt(10) * 10 + (rnd.nextInt(10) + 1);
			ran3 = (rnd.nextInt(10) * 100) + (rnd.nextInt(10) * 10)
					+ (rnd.nextInt(10) + 1);	
			// Shown as ran1 - ran3 + ran2; the guard keeps the total positive. For example, 5 and
			// 10 against ran3 = 900 give 15 < 900, so it falls back to three additions.
			if(lottery<50 && ((ran1+ran2)>ran3)){
				answer_checker = ran1 + ran2 - ran3;
				mTxt_question.setText(String.valueOf(ran1) + "-"+ String.valueOf(ran3)+ "+" + String.valueOf(ran2));
			}else{
				answer_checker = ran1 + ran2 + ran3;
				mTxt_question.setText(String.valueOf(ran1) + "+"+ String.valueOf(ran2)+ "+" + String.valueOf(ran3));
			}
			break;
		   case 8://4桁ー4桁+4桁
				// The leading digit here is 1 to 9, so ran1 is 1001 to 10000.
				ran1 = (rnd.nextInt(9) + 1) * 1000 + (rnd.nextInt(10) * 100)
						+ rnd.nextInt(10) * 10 + (rnd.nextInt(10) + 1);
				ran2 = (rnd.nextInt(10) * 1000) + (rnd.nextInt(10) * 100)
						+ rnd.nextInt(10) * 10 + (rnd.nextInt(10) + 1);
				ran3 = (rnd.nextInt(10) * 1000) + (rnd.nextInt(10) * 100)
						+ rnd.nextInt(10) * 10 + (rnd.nextInt(10) + 1);
				// lottery below 25 shows the minus between the first two terms, and 25 to 49 shows
				// it last; both compute ran1+ran2-ran3, and only the display order differs.
				if(lottery<25 && ((ran1+ran2)>ran3)){
					answer_checker = ran1 + ran2 - ran3;
					mTxt_question.setText(String.valueOf(ran1) + "-"+ String.valueOf(ran3)+ "+" + String.valueOf(ran2));
				}else if(lottery<50 && ((ran1+ran2)>ran3)){
					answer_checker = ran1 + ran2 - ran3;
					mTxt_question.setText(String.valueOf(ran1) + "+"+ String.valueOf(ran2)+ "-" + String.valueOf(ran3));
				}else{
					answer_checker = ran1 + ran2 + ran3;
					mTxt_question.setText(String.valueOf(ran1) + "+"+ String.valueOf(ran2)+ "+" + String.valueOf(ran3));
				}
				break;
		}

	}
	// **********解答できるか判断**********
	private boolean checkAnswer() {
		if(DEBUG){
			sd.play(Sound.SOUND_GOOD);
			if(!demo_mode){
				if(bonussec>0){
	  				Bonustime(1);
				}else if(level<MAX_LEVEL){
	  			    bonuscount--;
	  			}
	  			// At MAX_LEVEL bonuscount stops decreasing, and setBonusCount never sets it below
	  			// 5, so no further fever starts.
	  			if(bonuscount==0 && bonussec ==0){
	  				Bonustime(0);
	  			    txtTimer.setTextColor(Color.RED);
	  				imgBackground.setBackgroundDrawable(gorilla_anger);	
	  			    setBonusCount();
	  			}
				mTxt_score.setText(String.format("%1$06d",CountScore()));
			}
			return true;
			}else{		
		// The empty case is rejected before parsing, because new BigInteger("") throws.
		if (mTxt_answer.getText().toString().equals("")) {
			sd.play(Sound.SOUND_BAD);
			return false;
		} else if (BigInteger.valueOf(answer_checker).equals(new BigInteger(mTxt_answer.getText().toString()))) {
			sd.play(Sound.SOUND_GOOD);
		      if(!demo_mode){
		    	  if(bonussec>0){
		    		  Bonustime(1);
		    	  }else if(level<MAX_LEVEL){
		  		  bonuscount--;
		    	  }
		    	  // Bonustime(0) adds the fever time and starts the bonus timer. setBonusCount
		    	  // picks the next target at once, but that count only starts falling after the
		    	  // fever ends and bonussec returns to 0.
		    	  if(bonuscount==0 && bonussec ==0){
		    		Bonustime(0);
		  		    txtTimer.setTextColor(Color.RED);
		  			imgBackground.setBackgroundDrawable(gorilla_anger);	 
		  			setBonusCount();
		  		}
				// Zero-padded to six digits; for example, a score of 240 shows as 000240.
				mTxt_score.setText(String.format("%1$06d",CountScore()));
		  }
		return true;
		} else {
			sd.play(Sound.SOUND_BAD);
			return false;
		}

		}
	}
	/**
	 * Each correct answer adds level*10; at level 3 that is 30.
	 */
	private int CountScore(){
		mScore += (level *10) ;
		return mScore;
	}
	/**
	 * In normal mode lot = 0..5 + 0..10 + 5, so it runs from 5 to 20 and is also the answer count.
	 * Below 10, table 1 is used 90% of the time; 10 to 15 uses table 2 90% of the time; 16 to 20
	 * always uses table 3.
	 */
	private void setBonusCount(){
		Random rnd = new Random();  
	  if(mGameMode==GAME_MODE_NORMAL){
		  	 int lot = rnd.nextInt(6) +rnd.nextInt(11)+5;
	         if(lot<10){
	                int rollmode = rnd.nextInt(100);
	                if(rollmode <90) bonustable=1;
	                else if(rollmode <95) bonustable=2;
	                else bonustable=3;
	                	bonuscount = lot;
	         }else if(lot<16){
	                int rollmode = rnd.nextInt(100);
	                if(rollmode <5) bonustable=1;
	                else if(rollmode <95) bonustable=2;
	                else bonustable=3;
	                bonuscount = lot;
	         }else{
	             bonustable=3;
	             bonuscount = lot;
	         }
	 }else if(mGameMode==2){
        	 // Here lot runs from 10 to 20; 18 and above fixes the count at 20 with table 3.
        	 int lot = rnd.nextInt(6) +rnd.nextInt(6)+10;
	         if(lot<15){
			bonustable=1;
			bonuscount = lot;
			 }else
			 if(lot<18){
			    int rollmode = rnd.nextInt(100);
			    if(rollmode <5) bonustable=1;
			    else if(rollmode <95) bonustable=2;
			    else bonustable=3;
			    bonuscount = lot;
			 }else{	
				bonustable=3;
				bonuscount=20;
			 }
	 }else if(mGameMode==3){		 
		 	// Here lot runs from 10 to 28; 25 and above uses table 3 with a fixed count of 20.
		 	int lot = rnd.nextInt(11) +rnd.nextInt(5)+rnd.nextInt(5)+10;
            if(lot<20){
            	bonustable=1;
            	bonuscount = lot;
            }else if(lot<25){
            	bonustable=2;
	            bonuscount = lot;
            }else{	
            	bonustable=3;
            	bonuscount = 20;
            }
	 }

}
	/**
	 * Mode 0 sets the fever length from bonustable; any other mode extends the main timer
	 * according to answer_checker. Divisibility is tested in the order 7, 5, 2, so 35 earns 15 or
	 * 30 s, 10 earns 5 or 10 s, and an odd result not divisible by 5 or 7 earns nothing.
	 */
	private void Bonustime(int mode){
		Random rnd = new Random();  
		int lot = rnd.nextInt(100);
		long time =0;
		
	if(mode==0){
		// FEVERモードボーナス
		switch(bonustable){
			// FEVER＋10～30sec
		 case 1:
					// Table 1 gives 10 s 80% of the time, 20 s 15% and 30 s 5%.
					if(lot<80) bonussec += 10000;
			   else if(lot<95) bonussec += 20000;
			   else bonussec += 30000;		
			break;
			// FEVER＋20～40sec
		 case 2:	if(lot<60) bonussec += 20000;
			   else bonussec += 40000;
			 break;
			// FEVER＋30～60sec
		 case 3:	if(lot<70) bonussec += 30000;
			   else bonussec += 60000;
			 break;
			 default:
			 break;
	 }//switch
 	  // checkAnswer calls mode 0 only when bonussec is 0, so the += yields just the single amount
 	  // drawn.
 	  if(bonussec>0)CountDownBonus();
    }else{
	//クリアカウント加算ボーナス
	if(answer_checker%7==0){
		//7で割れる数
		if(lot<50) time = 15000;
		else time = 30000;
	}else if(answer_checker%5==0){
		//5で割れる数
		if(lot<50) time = 5000;
		else time = 10000;
	}else if(answer_checker%2==0){
		//2で割れる数
		if(lot<80) time = 2000;
		else time = 10000;
	}

	// CountDown mode 1 cancels the running main timer and rebuilds it with time_remain + time.
	if(time>0){
		 CountDown(time,1);
		 sd.play(Sound.SOUND_TIME);
		}
  }
}
	
	/**
	 * A CountDownTimer's length is fixed, so extending means rebuilding it: 12345 ms left plus
	 * 5000 gives a new 17345 ms timer. time_remain changes only in onTick, so it can lag by one
	 * tick. Mode 1 cancels countdowntimer, which Bonustime reaches only in non-demo play, where
	 * onCreate has already created it.
	 */
	private void CountDown(long millis,int mode){
		// タイマー動作
		if(mode==1) countdowntimer.cancel();
		countdowntimer=new CountDownTimer(time_remain+millis, 1) {
				@Override
				public void onTick(long millisUntilFinished) {
					time_remain =millisUntilFinished;
					// 75250 ms formats as 01:15:250.
					SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss:SSS");
					// The remaining time is a duration, not a time of day
					dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
					txtTimer.setText("TIME REMAIN " +dateFormat.format(millisUntilFinished));
				}
	
				@Override
				public void onFinish(){
					txtTimer.setText("TIME REMAIN 00:00:000");
				    SharedPreferences sp = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
			        // ハイスコア取得
					final String key = Setting.KEY_NORMAL_HISCORE;
					// The normal-mode key is used whatever mGameMode is; with the default of 0,
					// any positive first score counts as a high score.
					mHiScore = sp.getInt(key, 0);
					
					// Both branches set the same GAME OVER! text that onPause compares against.
					if (mHiScore < mScore) {
						mTxt_question.setText("GAME OVER!");
						// ハイスコア更新

						sp.edit().putInt(key, mScore).commit();
						// The caller receives the result code and the score under SCORE_TEXT.
						setResult(MainActivity.RESULT_HISCORE, new Intent().putExtra(SCORE_TEXT, mScore));
						showResult(HISCORE_DIALOG);
					
				    } else {
						mTxt_question.setText("GAME OVER!");
						setResult(MainActivity.RESULT_GAMEOVER, new Intent().putExtra(SCORE_TEXT, mScore));
						showResult(GAMEOVER_DIALOG);
					} 

					// Disabling the answer button stops further answers; the digit keys stay
					// enabled.
					mBtNext.setText(strBtnFinish);
					mBtNext.setEnabled(false);

					// サウンド停止
					if (mp != null) {

						if (mp.isPlaying()) {
							mp.stop();
						}
					}
				}
			}.start();
	}

	// ボーナスタイマー
	private void CountDownBonus() {
		// タイマー動作
		countdowntimerBonus=new CountDownTimer(bonussec, 1) {
				@Override
				public void onTick(long millisUntilFinished) {
					
				}
	
				@Override
				public void onFinish(){
					txtTimer.setTextColor(Color.WHITE);
					imgBackground.setBackgroundDrawable(gorilla_normal);	
					bonussec = 0;
				// Level加算
				if(level<MAX_LEVEL) levelup();
				}
			}.start();
	}
	
	/**
	 * Adds one level icon to the level strip for each level gained and switches the music at
	 * levels 4 and 6.
	 */
	private void levelup(){
		// Level加算
    	  level ++;
		  ImageView  levelgorilla = new ImageView(this);
	      levelgorilla.setImageResource(R.drawable.g_l);
	      levelgorilla.setId(1);
	      liLevel.addView(levelgorilla);
	      
	      if(level==4)soundPlay(2);
		  else if(level==6)soundPlay(3);
	}
	
	 // ボタンクリック処理
    private View.OnClickListener mBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.Button_ANS) {
				// 回答
				if (checkAnswer()){
					// In demo mode each correct answer sets a random level from 2 to 4; otherwise
					// the level changes only when a fever ends.
					if (demo_mode) {
						// デモ
						Random rnd = new Random();
						level = rnd.nextInt(3)+2;
					}
					setCalc(level);
				}
			} else {
				// 数字ボタン
				switch (v.getId()) {
				case R.id.button7:
					mTxt_answer.append("7");
					break;
				case R.id.button8:
					mTxt_answer.append("8");
					break;
				case R.id.button9:
					mTxt_answer.append("9");
					break;
				case R.id.button4:
					mTxt_answer.append("4");
					break;
				case R.id.button5:
					mTxt_answer.append("5");
					break;
				case R.id.button6:
					mTxt_answer.append("6");
					break;
				case R.id.button1:
					mTxt_answer.append("1");
					break;
				case R.id.button2:
					mTxt_answer.append("2");
					break;
				case R.id.button3:
					mTxt_answer.append("3");
					break;
				case R.id.button0:
					mTxt_answer.append("0");
					break;
				case R.id.button_del:
					// Delete clears the whole answer, not one digit.
					if (mTxt_answer.getText() != null) {
						mTxt_answer.setText("");
					}
					break;
				}
				
				// The click sound covers only the digit and delete keys, not the answer button.
				if (btn_mode)
					sd.play(Sound.SOUND_BTN);
			}
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		if(gameOver)
			finish();
		// sd is created here, after onCreate, and the key handlers and timers use it from then on.
		if (sd == null) {
			sd = new Sound(this);
		}
	}
	
	// Activity破棄時
	@Override
	public void onDestroy() {
		super.onDestroy();
		sd.release();
		toneGenerator.release();
		if (mp != null) {
			mp.release();
		}
	}

	// 画面が見えなくなったら（タイマー停止）
	@Override
	protected void onStop() {
		super.onStop();
		// onRestart ends the game, so the timers are not started again.
		if (countdowntimer != null) countdowntimer.cancel();
		if (countdowntimerBonus != null) countdowntimerBonus.cancel();
	}

	// 画面が中断されたら
	@Override
	protected void onPause() {
		super.onPause();
		// This must match the text set in onFinish. gameOver makes onResume close the activity after a
		// finished game is left.
		if("GAME OVER!".equals(mTxt_question.getText().toString())){
		gameOver=true;
		}
		if (mp != null) {
			// サウンド停止
			mp.stop();
		}
	}
	@Override
	public void onRestart(){
		super.onRestart();
		// Returning after onStop ends the game instead of resuming it; the timers were already
		// cancelled there.
		sd.release();
		finish();
	}

    /**
     * @param n
     *            1:jungleparty 2:jungle_b それ以外:jungle_a
     */
    private void soundPlay(int n) {
        // An existing player is stopped and released only when it is playing or looping. n = 1
        // starts the game music, 2 is used at level 4, and any other value, 3 at level 6, selects
        // jungle_a; the new player always loops.
        try {
            if (mp != null && (mp.isPlaying() || mp.isLooping())) {
                // サウンド停止
                mp.stop();
                mp.release(); // 解放
                mp = null;
            }
            if (n == 1) {
                mp = MediaPlayer.create(getBaseContext(), R.raw.jungleparty);
            }else if (n == 2) {
                mp = MediaPlayer.create(getBaseContext(), R.raw.jungle_b);
            }else{
                mp = MediaPlayer.create(getBaseContext(), R.raw.jungle_a);
            }
            mp.setLooping(true); // ループ設定
            mp.start(); // 再生
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
    
    // **********ResultDialog**********
    private void showResult(int dialogtype) {
 	// Plays the sound that matches the dialog type, then shows the result dialog with the score
 	// text as currently displayed.
 	switch (dialogtype) {
 	case GAMEOVER_DIALOG:
 		sd.play(Sound.SOUND_GAMEOVER);
 		break;
 	case HISCORE_DIALOG:
 		sd.play(Sound.SOUND_HISCORE);
 		break;
 	case RANK_DIALOG:
 		break;
 	}
 	ResultDialogFragment resultDialog = ResultDialogFragment.newInstance(dialogtype,mTxt_score.getText().toString());
    // With cancelable off, pressing back or touching outside does not dismiss the dialog.
    resultDialog.setCancelable(false);
 	resultDialog.show(getSupportFragmentManager(), "dialog");
   }

}
