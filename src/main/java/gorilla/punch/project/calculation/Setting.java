/*
 * Shows the preference screen from res/xml/setting.xml and offers static readers for its three
 * switches in the default shared preferences; the high-score key belongs to a separate preferences
 * file.
 */
package gorilla.punch.project.calculation;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class Setting extends PreferenceActivity {
	// ハイスコアのキー（app_nameの設定ファイル）
	public final static String KEY_NORMAL_HISCORE = "normal_hiscore";
	// 設定のキー（res/xml/setting.xml）
	private final static String KEY_DEMO = "demo";
	/**
	 * These strings must equal the keys in setting.xml, or the getters read values the screen
	 * never writes.
	 */
	private final static String KEY_BTN = "btn";
	private final static String KEY_SOUND = "sound";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting);
	}

	// デモモード
	public static boolean getDemoSetting(Context context) {
		// Unset keys fall back to their defaults: demo and BGM off, button sound on.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_DEMO, false);
	}

	// ボタン音
	public static boolean getBtnSetting(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_BTN, true);
	}

	// BGM
	public static boolean getSoundSetting(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_SOUND, false);
	}
}
