/*
 * Stand-in for the native engine's activity, which is not part of this project. It keeps the
 * running activity in m_Activity and shows a plain view where the engine would draw the game.
 */
package com.ideaworks3d.marmalade;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

public class LoaderActivity extends Activity {

	public static LoaderActivity m_Activity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_Activity = this;
		View engineView = new View(this);
		engineView.setBackgroundColor(Color.BLACK);
		setContentView(engineView);
	}
}
