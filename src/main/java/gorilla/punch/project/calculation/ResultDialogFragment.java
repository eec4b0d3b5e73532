/*
 * Builds the end-of-game alert: newInstance packs the dialog type and score text into the fragment
 * arguments, onCreateDialog reads them back for the title and message, and OK finishes the host
 * activity.
 */
package gorilla.punch.project.calculation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ResultDialogFragment extends DialogFragment {

	public static ResultDialogFragment newInstance(int dialogtype, String score) {
		ResultDialogFragment fragment = new ResultDialogFragment();
		// Arguments, unlike constructor fields, are restored when the system recreates the
		// fragment, so onCreateDialog can read them again.
		Bundle args = new Bundle();
		args.putInt("dialogtype", dialogtype);
		args.putString("score", score);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String title = "GAME OVER";
		// Any type other than HISCORE_DIALOG keeps the GAME OVER title.
		if (getArguments().getInt("dialogtype") == GameplayActivity.HISCORE_DIALOG) {
			title = "HI SCORE!";
		}
		return new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setMessage(getArguments().getString("score"))
				// ゲーム終了（結果はMainActivityへ）
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getActivity().finish();
					}
				}).create();
	}
}
