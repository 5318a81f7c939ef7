/*
 * Starts Main under Robolectric with the full create, start and resume setup, then hands it a
 * variant string and reads the config file. It prints a handful of Main's answers and closes it
 * through pause, stop and destroy.
 */
package com.garsalin.revolt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts Main as Android would, makes a few of the native engine's calls and prints the answers.
 * Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void run() {
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		Main main = controller.get();

		// The country code printed below comes from this string; the tests expect "abc_KR_1" to
		// give "KR".
		main.CallVarSendString("abc_KR_1");
		// Reading the file fills the list that Call_RevoltConfigInfo(0) indexes into.
		main.Call_ReadConfigFile();
		System.out.println("Country code:            " + main.mBuild_Country_Code);
		System.out.println("Call_RevoltConfigInfo(0): " + main.Call_RevoltConfigInfo(0));
		System.out.println("Call_GetPackageName:     " + main.Call_GetPackageName());
		System.out.println("Result_NetworkState:     " + main.Result_NetworkState());
		System.out.println("Call_GetLogServerAddress: \"" + main.Call_GetLogServerAddress() + "\"");
		System.out.println("isGooglePulsSignedIn:    " + main.isGooglePulsSignedIn());
		System.out.println("masil_Native2Java(Call_GameQuit): " + main.masil_Native2Java("Call_GameQuit"));

		controller.pause().stop().destroy();
		System.out.println("Main closed.");
	}
}
