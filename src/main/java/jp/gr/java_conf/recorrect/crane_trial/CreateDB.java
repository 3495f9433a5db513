/*
 * Builds or rebuilds the app's question databases on a background thread while a non-cancelable
 * spinner dialog blocks the screen. The constructor fixes the mode: db_frag with move_day 100
 * regenerates question lines in place, db_frag with any other value clears and recreates the
 * program, genre, score and test tables, and db_frag false rebuilds the program table and jumps
 * the schedule to day move_day. Each path reads the tab-separated asset schedule.txt and turns its
 * fields into QuestionData objects, which it writes through DBAdapter. SharedPreferences "crane"
 * then records the day count and the current position. onPostExecute dismisses the dialog and,
 * depending on the mode, shows a notice or restarts MainActivity.
 */
package jp.gr.java_conf.recorrect.crane_trial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

//AsyncTaskの第一引数のクラスは「doInBackground」の引数クラスになる
//第三引数は「doInBackground」の戻り値を「onPostExecute」のクラスになる
//DBへの保存が全て終わるまでプログレスダイアログを表示する非同期処理クラス
public class CreateDB extends AsyncTask<String, Integer, String>
{
	/**
	 * Read both on the UI thread and in doInBackground, for strings, assets, preferences and for
	 * starting MainActivity.
	 */
	private Activity mActivity = null;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute, which the framework runs on the UI
	 * thread before and after doInBackground.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Zero-based target day when moving, or a mode code when db_frag is true: 100 selects
	 * updateAllDB, 200 also resets Days and ProgramOrderNum after creation, and 0 makes
	 * onPostExecute show the font alert.
	 */
	private int move_day = 0;
	/**
	 * True for database creation or update, false for moving the schedule to another day.
	 */
	private boolean db_frag;
	/**
	 * Passed to every QuestionData built here, and in onPostExecute it picks which mode name the
	 * toast shows.
	 */
	private boolean unlimited_frag;

	//コンストラクタで変数を使用できるようにする
	public CreateDB(Activity activity, int move_day, boolean db_frag, boolean unlimited_frag) {
		mActivity = activity;
		this.move_day = move_day;
		this.db_frag = db_frag;
		this.unlimited_frag = unlimited_frag;
	}

	//非同期処理の前処理をUIスレッドで実行
	@Override
	protected void onPreExecute() {
		String progressDialog_message = "";
		// Uses the same branching as doInBackground, so the message matches the work done; the
		// move message counts days from one, so move_day 4 is shown as day 5.
		if (db_frag) {
			if (move_day == 100) {
				//100日分で作成
				progressDialog_message = mActivity.getString(R.string.progressdialog_message_update);

			}
			else {
				//作成・初期化
				progressDialog_message = mActivity.getString(R.string.progressdialog_message);

			}
		}
		else {
			//日程の移動
			progressDialog_message = (move_day + 1)
					+ "日目に移動しています。\n" + "お使いの機種によっては時間がかかる場合があります。\n"
					+ "ホームボタンや戻るボタンを押さないでください。";
		}
		//ダイアログの設定
		progressDialog = new ProgressDialog(mActivity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle(mActivity.getString(R.string.progressdialog_title));
		progressDialog.setMessage(progressDialog_message);
		//ダイアログの外側をタッチしたときキャンセルされないようにする
		progressDialog.setCancelable(false);
		//ダイアログの表示
		progressDialog.show();

	}

	//非同期処理 ※UIスレッドとは別スレッド
	@SuppressWarnings("unused")
	@Override
	protected String doInBackground(String... str) {

		// Exactly one of the three builders runs; the result is always null and onPostExecute does
		// not use it.
		if (db_frag) {
			//DBの処理

			if (move_day == 100) {
				updateAllDB();

			}
			else {
				createAllDB();
			}
		}
		else {
			//日程の移動
			moveProgram();
		}

		return null;
	}

	//問題を保存
	private void createAllDB() {

		//SharedPreferencesの呼び出し ※永続的に値を保存的に値を保存でききる
		SharedPreferences data = mActivity.getSharedPreferences("crane", Context.MODE_PRIVATE);
		//SharedPreferencesのデータ書き込み
		SharedPreferences.Editor editor = data.edit();
		// Each element is one raw line of schedule.txt, one per scheduled day; its size becomes
		// DayCount.
		ArrayList<String> tabline = new ArrayList<>();
		//アセットフォルダを取得
		AssetManager assetManager = mActivity.getAssets();
		// An IOException while reading is only logged, so tabline keeps whatever lines were read;
		// with none, the loop below just empties the program table and DayCount becomes 0.
		try {
			//アセットフォルダにあるtxtファイルを取得
			InputStream is = assetManager.open("schedule.txt");
			BufferedReader br = null;
			try {
				//リストにtxtファイルの一行ごとの要素を追加する
				br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				while (true) {
					String line = br.readLine();
					if (line == null)
						break;
					tabline.add(line);
				}
			}
			finally {
				//例外処理であっても正常処理であっても必ず実行する
				if (br != null) {
					br.close();
				}
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		//問題を格納する配列を作成

		//Databaseインスタンス生成
		DBAdapter db = new DBAdapter(mActivity, "program");
		String[][] dbGetAll;
		db.open();
		// beginTransactionで一連のDB操作が1トランザクションとなり
		// 高速に動作する
		db.beginTransaction();
		// successfulTransaction is reached only if the whole loop finishes without IOException;
		// endTransaction runs in every case.
		try { //txtから取得した値を配列dbGetAllに格納
			db.deleteTable(); //すべて削除する
			for (int i = 0; i < tabline.size(); i++) {
				// Column 0 is skipped and the rest is taken in groups of four (genre, start, end
				// and a number passed to saveAllProgramQuestion); integer division drops an
				// incomplete group, e.g. 10 fields give (10-1)/4 = 2 groups and the last field is
				// ignored.
				dbGetAll = new String[(tabline.get(i).split("\t").length - 1) / 4][4];
				//Genre・startNum・endNumの順序で格納する
				int k = 1;
				for (int q = 0; q < dbGetAll.length; q++) {
					for (int p = 0; p < 4; p++) {
						// k starts at 1 and runs on across groups, so group q, slot p reads field
						// 1 + 4q + p; the line is split again for every field.
						dbGetAll[q][p] = tabline.get(i).split("\t")[k];
						k++;
					}
				}

				//問題の作成・保存を行う
				QuestionData questionData = null;
				for (int l = 0; l < dbGetAll.length; l++) {
					questionData = new QuestionData(mActivity.getAssets(), dbGetAll[l][0],
							Integer.parseInt(dbGetAll[l][1]), Integer.parseInt(dbGetAll[l][2]), unlimited_frag);
					// setQuestion is called repeatedly; each call that returns false is followed
					// by one save with the current genre and question line, and the first true
					// ends the loop.
					while (true) {
						//dbに保存できなければ、問題の作り直し
						boolean check = questionData.setQuestion();
						if (check)
							break;

						// i is the day index and l the group index within that day, both
						// zero-based.
						db.saveAllProgramQuestion(i, l, Integer.parseInt(dbGetAll[l][3]), questionData.getGenre(),
								questionData.getQuestionLine());
					}
				}
			}
			db.successfulTransaction();

		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			// トランザクション終了
			db.endTransaction();
		}

		// DayCount is only staged on editor here and is written by the apply at the end; the mode
		// 200 reset of Days and ProgramOrderNum uses a second editor that is applied at once.
		db.close();

		/*インストール時に作成した日程の日数を
		//Database「program」に保存したことをSharedPreferencesで保存
		//Database「program」を作成していることで、Databaseの再作成を行わない
		//用途*/
		editor.putInt("DayCount", tabline.size());

		//DBの初期化の場合のみ実行
		if (move_day == 200) {
			//SharedPreferencesの呼び出し ※永続的に値を保存的に値を保存でききる
			data = mActivity.getSharedPreferences("crane", Context.MODE_PRIVATE);
			//SharedPreferencesのデータ書き込み
			SharedPreferences.Editor editor2 = data.edit();
			//SharedPreferencesのデータ書き込み
			editor2.putInt("Days", 0);
			//初回時
			editor2.putInt("ProgramOrderNum", 0);
			//データを保存
			editor2.apply();
		}

		//Database「genre」の保存
		db = new DBAdapter(mActivity, "genre");
		// Genre rows are built once per entry of MainActivity.allGenre with start and end 0, and
		// each is saved with 0 as the first argument.
		db.open();
		db.beginTransaction();
		try {
			db.deleteTable();
			//全ジャンルの取り出し
			for (int i = 0; i < MainActivity.allGenre.length; i++) {
				QuestionData questionData = new QuestionData(mActivity.getAssets(), MainActivity.allGenre[i],
						0, 0, unlimited_frag);
				while (true) {
					//dbに保存できなければ、問題の作り直し
					boolean check = questionData.setQuestion();
					if (check)
						break;

					db.saveAllGenreQuestion(0, questionData.getGenre(), questionData.getQuestionLine());
				}
			}

			db.successfulTransaction();

		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			db.endTransaction();
		}
		db.close();

		//Database「score」の作成
		DBAdapter dbScore = new DBAdapter(mActivity, "score");
		// The score table is cleared and recreated outside any transaction, and only on this path;
		// updateAllDB leaves it untouched.
		dbScore.open();
		dbScore.deleteTable();
		dbScore.createScore();
		dbScore.close();

		//ジャンル判定DB作成
		DBAdapter dbTest = new DBAdapter(mActivity, "test");
		dbTest.open();
		dbTest.beginTransaction();
		try {
			//テーブルをクリア
			dbTest.deleteTable();
			//全ジャンルの取り出し
			for (int i = 0; i < MainActivity.allGenre.length; i++) {
				QuestionData questionData = new QuestionData(mActivity.getAssets(), MainActivity.allGenre[i],
						0, 0, unlimited_frag);
				while (true) {
					//dbに保存できなければ、問題の作り直し
					boolean check = questionData.setQuestion();
					if (check)
						break;

					// i, the position in allGenre, is stored with each test row together with
					// getCommon.
					dbTest.saveAllTest(0, i, 0,
							questionData.getGenre(), questionData.getQuestionLine(), questionData.getCommon());
				}
			}

			dbTest.successfulTransaction();

		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			dbTest.endTransaction();
		}
		// CreateDB is set to true only after all four tables have been processed, in the same
		// apply as DayCount.
		dbTest.close();

		//SharedPreferencesのデータ書き込み
		editor.putBoolean("CreateDB", true);
		//データを保存
		editor.apply();

		return;
	}

	//100日分の問題を作成
	private void updateAllDB() {
		//アセットフォルダを取得
		AssetManager assetManager = mActivity.getAssets();
		// Reads the same file but clears no table; rows are overwritten by running number instead.
		ArrayList<String> tabline = new ArrayList<>();
		try {
			//アセットフォルダにあるtxtファイルを取得
			InputStream is = assetManager.open("schedule.txt");
			BufferedReader br = null;
			try {
				//リストにtxtファイルの一行ごとの要素を追加する
				br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				while (true) {
					String line = br.readLine();
					if (line == null)
						break;
					tabline.add(line);
				}
			}
			finally {
				//例外処理であっても正常処理であっても必ず実行する
				if (br != null) {
					br.close();
				}
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		//更新する行の番号（1から）
		int cnt = 1;

		//DBインスタンス生成
		DBAdapter db = new DBAdapter(mActivity, "program");
		String[][] dbGetAll;
		db.open();
		// beginTransactionで一連のDB操作が1トランザクションとなり
		// 高速に動作する
		db.beginTransaction();
		try {
			// cnt is a one-based row number that grows by one per updateAllData call across all
			// days and groups, e.g. two days with three groups each, each saved once, touch rows 1
			// to 6.
			for (int i = 0; i < tabline.size(); i++) {
				dbGetAll = new String[(tabline.get(i).split("\t").length - 1) / 4][4];
				//Genre・startNum・endNumの順序で格納する
				int k = 1;
				for (int q = 0; q < dbGetAll.length; q++) {
					for (int p = 0; p < 4; p++) {
						dbGetAll[q][p] = tabline.get(i).split("\t")[k];
						k++;
					}
				}

				//問題の作成・保存を行う
				QuestionData questionData = null;
				for (int l = 0; l < dbGetAll.length; l++) {
					questionData = new QuestionData(mActivity.getAssets(), dbGetAll[l][0],
							Integer.parseInt(dbGetAll[l][1]), Integer.parseInt(dbGetAll[l][2]), unlimited_frag);
					while (true) {
						//dbに保存できなければ、問題の作り直し
						boolean check = questionData.setQuestion();
						if (check)
							break;

						// Only the question line is passed; the row is addressed by cnt alone.
						db.updateAllData(cnt, questionData.getQuestionLine());
						cnt++;
					}
				}
			}

			db.successfulTransaction();

		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			// トランザクション終了
			db.endTransaction();
		}
		db.close();

		//Database「genre」の更新
		db = new DBAdapter(mActivity, "genre");
		db.open();
		db.beginTransaction();
		// cnt restarts at 1 for each table, so genre and test rows are numbered in allGenre order.
		try {
			//全ジャンルの取り出し
			cnt = 1;
			for (int i = 0; i < MainActivity.allGenre.length; i++) {
				QuestionData questionData = new QuestionData(mActivity.getAssets(),
						MainActivity.allGenre[i], 0, 0, unlimited_frag);
				while (true) {
					//dbに保存できなければ、問題の作り直し
					boolean check = questionData.setQuestion();
					if (check)
						break;

					db.updateAllData(cnt, questionData.getQuestionLine());
					cnt++;
				}
			}

			db.successfulTransaction();

		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			// トランザクション終了
			db.endTransaction();
		}
		db.close();

		//ジャンル判定DBの更新
		DBAdapter dbTest = new DBAdapter(mActivity, "test");
		dbTest.open();
		dbTest.beginTransaction();
		try {
			//全ジャンルの取り出し
			cnt = 1;
			for (int i = 0; i < MainActivity.allGenre.length; i++) {
				QuestionData questionData = new QuestionData(mActivity.getAssets(),
						MainActivity.allGenre[i], 0, 0, unlimited_frag);
				while (true) {
					//dbに保存できなければ、問題の作り直し
					boolean check = questionData.setQuestion();
					if (check)
						break;

					dbTest.updateAllData(cnt, questionData.getQuestionLine());
					cnt++;
				}
			}

			dbTest.successfulTransaction();

		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			dbTest.endTransaction();
		}
		// No SharedPreferences are changed on this path, so DayCount, Days and ProgramOrderNum
		// keep their values.
		dbTest.close();

		return;
	}

	//問題の移動
	private void moveProgram() {
		//本日のDatabaseの取得
		DBAdapter db = new DBAdapter(mActivity, "program");
		// The program database is opened before the file is read and stays open until after the
		// round flags are changed below.
		db.open();
		ArrayList<String> tabline = new ArrayList<>();
		//アセットフォルダを取得
		AssetManager assetManager = mActivity.getAssets();
		try {
			//アセットフォルダにあるtxtファイルを取得
			InputStream is = assetManager.open("schedule.txt");
			BufferedReader br = null;
			try {
				//リストにtxtファイルの一行ごとの要素を追加する
				br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				while (true) {
					String line = br.readLine();
					if (line == null)
						break;
					tabline.add(line);
				}
			}
			finally {
				//例外処理であっても正常処理であっても必ず実行する
				if (br != null) {
					br.close();
				}
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		String[][] dbGetAll;

		//問題の作成・保存を行う
		db.beginTransaction();
		try { //txtから取得した値を配列dbGetAllに格納
			// The program table is rebuilt the same way as in createAllDB.
			db.deleteTable(); //すべて削除する
			for (int i = 0; i < tabline.size(); i++) {
				//先頭の項目を除き、4項目で1組
				dbGetAll = new String[(tabline.get(i).split("\t").length - 1) / 4][4];
				//Genre・startNum・endNumの順序で格納する
				int k = 1;
				for (int q = 0; q < dbGetAll.length; q++) {
					for (int p = 0; p < 4; p++) {
						dbGetAll[q][p] = tabline.get(i).split("\t")[k];
						k++;
					}
				}

				//問題の作成・保存を行う
				QuestionData questionData = null;
				for (int l = 0; l < dbGetAll.length; l++) {
					questionData = new QuestionData(mActivity.getAssets(), dbGetAll[l][0],
							Integer.parseInt(dbGetAll[l][1]), Integer.parseInt(dbGetAll[l][2]), unlimited_frag);
					while (true) {
						//dbに保存できなければ、問題の作り直し
						boolean check = questionData.setQuestion();
						if (check)
							break;

						db.saveAllProgramQuestion(i, l, Integer.parseInt(dbGetAll[l][3]), questionData.getGenre(),
								questionData.getQuestionLine());
					}
				}
			}
			db.successfulTransaction();

		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			db.endTransaction();
		}
		//DBの「データの有無」のsetPreferenceの値の書き換え
		SharedPreferences data = mActivity.getSharedPreferences("crane", Context.MODE_PRIVATE);
		//SharedPreferencesのデータ書き込み
		SharedPreferences.Editor editor = data.edit();
		//データを保存
		editor.putInt("DayCount", tabline.size());

		// The genre of day 0, slot 0 is unset and the genre of the target day's slot 0 is set;
		// this runs on the freshly rebuilt table after the transaction has ended.
		String str = db.getProgramGenre("0", "0");
		db.unsetProgramRound("0", "0", str);
		str = db.getProgramGenre(Integer.toString(move_day), "0");
		db.setProgramRound(Integer.toString(move_day), "0", str);
		db.close();

		//SharedPreferencesのデータ書き込み
		editor.putInt("Days", move_day);
		//番号を0に初期化する
		editor.putInt("ProgramOrderNum", 0);
		// Days becomes the target day and ProgramOrderNum restarts at 0, written in one apply
		// together with DayCount.
		editor.apply();

		return;
	}

	//非同期処理後処理をUIスレッドで実行
	@Override
	protected void onPostExecute(String str) {
		//プログレスダイアログの破棄
		progressDialog.dismiss();

		// With db_frag true and move_day 100, or any value other than 0 and 200, only the dialog
		// is dismissed.
		if (db_frag) {
			if (move_day == 0) {
				new AlertDialog.Builder(mActivity)
						.setTitle(R.string.alert_font_title)
						.setMessage(R.string.alert_font_message)
						.setPositiveButton(R.string.alert_font_btn, null)
						.show();
			}
			else if (move_day == 200) {
				//MainActivityへ戻る
				Intent in = new Intent(mActivity, MainActivity.class);
				// For a reset, MainActivity is started and this activity finished, then a centered
				// toast names the mode chosen by unlimited_frag.
				mActivity.startActivity(in);
				mActivity.finish();
				String genre = unlimited_frag ? "限定なし" : "クレーン限定";
				//表示位置を真ん中にする
				Toast toast = Toast.makeText(mActivity, genre + "に切り替わりました。", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				//表示
				toast.show();
			}
		}
		else {
			//MainActivityに戻る
			Intent in = new Intent(mActivity, MainActivity.class);
			// After a move the toast counts days from one, e.g. move_day 0 reads as day 1.
			mActivity.startActivity(in);
			mActivity.finish();
			//表示位置を真ん中にする
			Toast toast = Toast.makeText(mActivity, "「" + (1 + move_day) + "日目」に移動しました。", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			//表示
			toast.show();
		}
	}

}
