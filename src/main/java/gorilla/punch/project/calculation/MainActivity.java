/*
 * Home screen: START launches GameplayActivity for a result and SETTING opens Setting; when a game
 * returns data, its score is shown zero-padded, with a new-high-score label if the game reports
 * one.
 */
package gorilla.punch.project.calculation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class MainActivity extends Activity {
	// GameplayActivityの結果コード
	public final static int RESULT_HISCORE = RESULT_FIRST_USER;
	public final static int RESULT_GAMEOVER = RESULT_FIRST_USER + 1;

	private TextView mTxt_result = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mTxt_result = (TextView) findViewById(R.id.text_result);

		findViewById(R.id.button_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// GAME_MODE_NORMAL comes back as the request code, but onActivityResult shows any
				// result that carries data whatever its request code.
				startActivityForResult(new Intent(MainActivity.this, GameplayActivity.class), GameplayActivity.GAME_MODE_NORMAL);
			}
		});
		findViewById(R.id.button_setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, Setting.class));
			}
		});
	}

	// ゲーム結果表示
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without an Intent carries no score, so the previous text is kept.
		if (data == null) {
			return;
		}
		// Pads to six digits, e.g. 10 becomes 000010; a missing extra shows 000000.
		String score = String.format("%1$06d", data.getIntExtra(GameplayActivity.SCORE_TEXT, 0));
		if (resultCode == RESULT_HISCORE) {
			mTxt_result.setText("NEW HI SCORE! " + score);
		} else {
			mTxt_result.setText("SCORE " + score);
		}
	}
}
