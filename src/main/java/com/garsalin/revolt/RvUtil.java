/*
 * Carries out Main's helper calls. masil_Native2Java looks up a public no-argument method of Main
 * by name and returns its result as text. The other calls manage a config file in the app's files
 * folder, a share chooser, the first Google account's name and a single-line editor. The editor
 * sits in a full-screen overlay that masil_onCreate adds and SetEditText fills, so both must run
 * before ShowEditor or HideEditor. Each Call_ReadConfigFile replaces the config list whole, and
 * RevoltConfigInfo reads it by index.
 */
package com.garsalin.revolt;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

import com.garsalin.revoltagent.TCPLogClient;

/**
 * Helpers that Main forwards to: config file, editor, share, account and calls from the native
 * engine by name.
 */
public class RvUtil {

	private static final String TAG = "RvUtil";

	/**
	 * Config file in the app's files folder, one value a line.
	 */
	static final String CONFIG_FILE = "revolt_config.txt";

	private Main m_main;

	private FrameLayout m_Overlay;
	private EditText    m_EditText;
	/**
	 * Last text taken from the editor; empty until HideEditor runs.
	 */
	private String      m_PlayerName = "";

	/**
	 * Lines from the last read; empty until then, so RevoltConfigInfo gives "" for every index.
	 */
	private ArrayList<String> m_ConfigInfo = new ArrayList<String>();

	/**
	 * Built with Main before its onCreate, so only keeps it.
	 */
	public RvUtil(Main main)
	{
		m_main = main;
	}

	public static void ToastL(Context context, String msg)
	{
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	//---------------------------------------------------------------------------------------
	// Overlay laid over the engine's view, holding the editor.
	public void masil_onCreate()
	{
		m_Overlay = new FrameLayout(m_main);
		// Added on top of the content Main already shows, filling it in both directions.
		m_main.addContentView(m_Overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public String masil_Native2Java(String msg)
	{
		try {
			// getMethod finds only public methods without parameters, so an unknown name or one
			// that needs arguments lands in the catch and gives ""; a void method also gives "",
			// and a boolean gives "true" or "false".
			Object result = Main.class.getMethod(msg).invoke(m_main);
			return result == null ? "" : String.valueOf(result);
		} catch (Exception e) {
			TCPLogClient.jWARN(TAG, "masil_Native2Java " + msg + " e = " + e);
			return "";
		}
	}

	//---------------------------------------------------------------------------------------
	// Config file
	private File ConfigFile()
	{
		return new File(m_main.getFilesDir(), CONFIG_FILE);
	}

	public void DefaultConfigFile()
	{
		File file = ConfigFile();
		// An existing file is never rewritten, so edits survive later starts.
		if (file.exists())
			return;

		try {
			FileWriter writer = new FileWriter(file);
			// Line order fixes the indexes: the AID at 0, then each PID entry, the sender id, the
			// agent package, the log path and the log XML name; the tests find that name at 8.
			writer.write(RvConfigLocale.m_AID + "\n");
			for (String pid : RvConfigLocale.m_PID)
				writer.write(pid + "\n");
			writer.write(RvConfigLocale.REVOLT_GCM_SENDER_ID + "\n");
			writer.write(RvConfigLocale.REVOLT_AGENT_PACKAGE_NAME + "\n");
			writer.write(RvConfigLocale.LOG_PATH + "\n");
			writer.write(RvConfigLocale.LOG_XML + "\n");
			writer.close();
		} catch (Exception e) {
			// A failure is only logged, and Call_ReadConfigFile later reads whatever the file
			// holds.
			TCPLogClient.jWARN(TAG, "DefaultConfigFile e = " + e);
		}
	}

	public void Call_ReadConfigFile()
	{
		ArrayList<String> info = new ArrayList<String>();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(ConfigFile()));
			for (String line = reader.readLine(); line != null; line = reader.readLine())
				info.add(line);
			reader.close();
		} catch (Exception e) {
			TCPLogClient.jWARN(TAG, "Call_ReadConfigFile e = " + e);
		}
		// Assigned even after a failure, so a missing file leaves an empty list rather than the
		// previous lines.
		m_ConfigInfo = info;
	}

	public String RevoltConfigInfo(int index)
	{
		// Any index out of range, negatives included, gives "" instead of throwing; with the
		// default file, 9 is out.
		if (index < 0 || index >= m_ConfigInfo.size())
			return "";
		return m_ConfigInfo.get(index);
	}

	//---------------------------------------------------------------------------------------
	public void ShowSNSLink_ByRevolt(String imagePath)
	{
		TCPLogClient.jLOG(TAG, "ShowSNSLink_ByRevolt " + imagePath);
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("image/*");
		// The path becomes a file URI without checking that the file exists.
		send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		m_main.startActivity(Intent.createChooser(send, "Share"));
	}

	public String GetGooglePlayEmail()
	{
		Account[] accounts = AccountManager.get(m_main).getAccountsByType("com.google");
		// The first account of type com.google, or "" when there is none.
		return accounts.length > 0 ? accounts[0].name : "";
	}

	//---------------------------------------------------------------------------------------
	// Editor, hidden until the engine asks for it.
	public void SetEditText()
	{
		m_EditText = new EditText(m_main);
		m_EditText.setSingleLine(true);
		// Starts hidden; m_Overlay must already exist from masil_onCreate.
		m_EditText.setVisibility(View.GONE);
		m_Overlay.addView(m_EditText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	public void ShowEditor(final String text)
	{
		// Posted to the UI thread so the view is changed only there.
		m_main.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				m_EditText.setText(text);
				m_EditText.setVisibility(View.VISIBLE);
				m_EditText.requestFocus();
				InputMethodManager imm = (InputMethodManager) m_main.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(m_EditText, InputMethodManager.SHOW_IMPLICIT);
			}
		});
	}

	public String HideEditor()
	{
		// The text is read and returned on the caller's thread, while hiding the keyboard and the
		// view is posted and may happen after the return.
		m_PlayerName = m_EditText.getText().toString();
		m_main.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) m_main.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(m_EditText.getWindowToken(), 0);
				m_EditText.setVisibility(View.GONE);
			}
		});
		return m_PlayerName;
	}

	public String GetPlayerName()
	{
		return m_PlayerName;
	}

	//---------------------------------------------------------------------------------------
	public void FinishFullScreen()
	{
		// Set before finish, so Call_GameQuit reports true afterwards.
		m_main.mGameQuit = true;
		m_main.finish();
	}
}
