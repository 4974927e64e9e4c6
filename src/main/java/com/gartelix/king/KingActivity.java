/*
 * Activity opened by the push notifications; onCreate defers to MainMIDlet.
 */
package com.gartelix.king;

import android.os.Bundle;

import main.MainMIDlet;

public class KingActivity extends MainMIDlet {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
