/*
 * Runs Main under Robolectric and checks its lifecycle setup, and the logging switched on by a log
 * XML in the external @log folder. It also checks connectivity broadcasts, the receiver the
 * manifest declares, plain answers, the config file and sharing. Calls by name, the account email,
 * the editor and quitting are covered too. Helpers start a Main, write the log XML, and read the
 * first log file whose name ends in java.txt.
 */
package com.garsalin.revolt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	static Main start() {
		// setup runs create, start and resume, so sign-in and the config file are in place on
		// return.
		return Robolectric.buildActivity(Main.class).setup().get();
	}

	static File logDir() {
		return new File(Environment.getExternalStorageDirectory(), "@log");
	}

	static void writeLogXml(String xml) throws Exception {
		logDir().mkdirs();
		FileWriter writer = new FileWriter(new File(logDir(), RvConfigLocale.LOG_XML));
		writer.write(xml);
		writer.close();
	}

	static void writeLogConfig(String revolt) throws Exception {
		writeLogXml("<config>" + revolt + "<RevoltCPP enable=\"1\" ip=\"127.0.0.1\" port=\"9000\" save_file=\"cpp.txt\"/></config>");
	}

	static String logText() throws Exception {
		File[] files = logDir().listFiles((dir, name) -> name.endsWith("java.txt"));
		// Gives empty text when no such file exists, so a test can tell that nothing was logged.
		return files.length == 0 ? "" : new String(Files.readAllBytes(files[0].toPath()));
	}

	@Test
	public void startRunsTheLifecycleAndSetsUp() {
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		Main main = controller.get();
		assertTrue(new File(main.getFilesDir(), RvUtil.CONFIG_FILE).exists());
		int flags = main.getWindow().getDecorView().getSystemUiVisibility();
		assertTrue((flags & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
		assertTrue(main.isGooglePulsSignedIn());
		controller.pause().stop().destroy();
		// Destroy passes through onStop, which disconnects.
		assertFalse(main.isGooglePulsSignedIn());
	}

	@Test
	public void logsToTheFileAndTheTcpServer() throws Exception {
		// Port 0 lets the system pick a free port, which getLocalPort hands to the config.
		ServerSocket server = new ServerSocket(0);
		writeLogConfig("<REVOLT enable=\"1\" ip=\"127.0.0.1\" port=\"" + server.getLocalPort() + "\" save_file=\"java.txt\"/>");
		Main main = start();
		server.setSoTimeout(10000);
		boolean seen = false;
		// Accepts connections until one's first line is the onCreate entry, so earlier lines do
		// not fail the test; the timeout makes accept throw if none arrives.
		while (!seen) {
			Socket client = server.accept();
			String line = new BufferedReader(new InputStreamReader(client.getInputStream())).readLine();
			seen = line.matches("\\(REVOLT:Main:\\d+\\)onCreate.*");
			client.close();
		}
		server.close();
		assertTrue(logText().contains("Main:onCreate(Bundle savedInstanceState) ->Start!!!"));
		// Only the shape is checked: log folder, RevoltCPP ip and port, two groups of numbers, and
		// the save file name.
		assertTrue(main.Call_GetLogServerAddress().matches("/@log/&127\\.0\\.0\\.1:9000:\\d+-\\d+\\(\\d+-\\d+-\\d+\\)-cpp\\.txt"));
	}

	@Test
	public void configWithoutCppServerStillLogs() throws Exception {
		writeLogXml("<config><REVOLT enable=\"1\" ip=\"127.0.0.1\" port=\"0\" save_file=\"java.txt\"/></config>");
		// Without a RevoltCPP element the address is empty, but the java log file is still
		// written.
		assertEquals("", start().Call_GetLogServerAddress());
		assertTrue(logText().contains("Main:onCreate(Bundle savedInstanceState) ->Start!!!"));
	}

	@Test
	public void noOrDisabledConfigWritesNothing() throws Exception {
		// No log XML at all, then one with enable 0: both give an empty address and no log file.
		assertEquals("", start().Call_GetLogServerAddress());
		writeLogConfig("<REVOLT enable=\"0\" ip=\"127.0.0.1\" port=\"1\" save_file=\"java.txt\"/>");
		assertEquals("", start().Call_GetLogServerAddress());
		assertEquals("", logText());
	}

	@Test
	public void connectivityChangeSetsTheNetworkState() {
		Main main = start();
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		main.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		// Running the main looper lets the registered receiver handle the broadcast, turning the
		// network state to true.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.Result_NetworkState());

		// A failure in the receiver shows the toast and leaves the state alone.
		new RevoltReceiver(main).onReceive(new ContextWrapper(main) {
			@Override
			public Object getSystemService(String name) {
				return null;
			}
		}, new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		assertEquals("Network_RevoltReceiver", ShadowToast.getTextOfLatestToast());
		assertTrue(main.Result_NetworkState());
	}

	@Test
	public void manifestReceiverLogsPackageAdded() throws Exception {
		writeLogConfig("<REVOLT enable=\"1\" ip=\"127.0.0.1\" port=\"0\" save_file=\"java.txt\"/>");
		Main main = start();
		// Android creates the receiver that the manifest declares for the broadcast.
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.agent"));
		List<ResolveInfo> receivers = main.getPackageManager().queryBroadcastReceivers(added, 0);
		assertEquals(RevoltReceiver.class.getName(), receivers.get(0).activityInfo.name);
		((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(main, added);
		assertTrue(logText().contains("AGENT INSTALL COMPLATE"));
	}

	@Test
	public void plainAnswers() {
		Main main = start();
		main.CallVarSendString("abc_KR_1");
		// The tests expect the middle part of the underscore-separated string as the country code,
		// and the whole string kept in the static field.
		assertEquals("KR", main.mBuild_Country_Code);
		assertEquals("abc_KR_1", Main.mVarString);
		main.Call_Package_Build_Type(2);
		assertEquals(2, main.m_iBuildType);
		assertTrue(main.IsAgentInstallCompleted());
		assertEquals(35, main.Call_GetAdroidVersion());
		assertEquals("com.garsalin.revolt", main.Call_GetPackageName());
		for (int i = 0; i < RvConfigLocale.m_PID.length; i++)
			assertEquals(-1, main.TStoreItemRestoreResultValue(i));
	}

	@Test
	public void configFileIsReadByIndex() throws Exception {
		Main main = start();
		main.Call_ReadConfigFile();
		// The default file gives the AID at 0, the fourth PID at 4 and the log XML name at 8,
		// while 9 and -1 give empty text.
		assertEquals(RvConfigLocale.m_AID, main.Call_RevoltConfigInfo(0));
		assertEquals(RvConfigLocale.m_PID[3], main.Call_RevoltConfigInfo(4));
		assertEquals(RvConfigLocale.LOG_XML, main.Call_RevoltConfigInfo(8));
		assertEquals("", main.Call_RevoltConfigInfo(9));
		assertEquals("", main.Call_RevoltConfigInfo(-1));

		FileWriter writer = new FileWriter(new File(main.getFilesDir(), RvUtil.CONFIG_FILE));
		writer.write("edited\n");
		writer.close();
		// Rereading a one-line file replaces the whole list, so index 1 is now empty.
		main.Call_ReadConfigFile();
		assertEquals("edited", main.Call_RevoltConfigInfo(0));
		assertEquals("", main.Call_RevoltConfigInfo(1));
		// An existing file is kept on the next start.
		start();
		assertEquals("edited", Files.readAllLines(new File(main.getFilesDir(), RvUtil.CONFIG_FILE).toPath()).get(0));
	}

	@Test
	public void shareStartsAChooserForTheImage() {
		Main main = start();
		main.ShowSNSLink_CalledByRevolt("/sdcard/shot.png");
		// The share call opens a chooser wrapping a send intent whose stream is the file URI of
		// the path.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(new File("/sdcard/shot.png")), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void native2JavaCallsMainByName() {
		Main main = start();
		main.CallVarSendString("abc_JP_1");
		// Results come back as text: booleans as "true" or "false", an unknown name as "".
		assertEquals("true", main.masil_Native2Java("IsAgentInstallCompleted"));
		assertEquals("false", main.masil_Native2Java("Call_GameQuit"));
		assertEquals("", main.masil_Native2Java("NoSuchMethod"));
	}

	@Test
	public void googlePlayEmailIsTheFirstGoogleAccount() {
		Main main = start();
		// No account gives "", and once a com.google account is added its name is returned.
		assertEquals("", main.Call_GetGooglePlayEmail());
		shadowOf(AccountManager.get(main)).addAccount(new Account("player@example.com", "com.google"));
		assertEquals("player@example.com", main.Call_GetGooglePlayEmail());
	}

	@Test
	public void editorShowsAndHidesAndKeepsThePlayerName() {
		Main main = start();
		main.Call_ShowEditor("name");
		// The editor sits in the overlay under the decor view, so a tree search finds it.
		EditText editor = findEditText(main.getWindow().getDecorView());
		assertEquals(View.VISIBLE, editor.getVisibility());
		assertEquals("name", editor.getText().toString());
		assertTrue(shadowOf(main.getSystemService(android.view.inputmethod.InputMethodManager.class)).isSoftInputVisible());
		editor.setText("Racer");
		// Text typed after showing is what hiding returns and what the player name keeps
		// afterwards.
		assertEquals("Racer", main.Call_HideEditor());
		assertEquals(View.GONE, editor.getVisibility());
		assertEquals("Racer", main.Call_GetPlayname());
	}

	/**
	 * Depth-first search for the first EditText at or under the view, or null.
	 */
	private static EditText findEditText(View view) {
		if (view instanceof EditText)
			return (EditText) view;
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				EditText found = findEditText(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void skplanetLinkAndFinishFullScreen() {
		Main main = start();
		main.Call_JP_Skplanet();
		// The call is expected to start a view intent.
		assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
		main.FinishFullScreen();
		assertTrue(main.Call_GameQuit());
		assertTrue(main.isFinishing());
	}
}
