/*
 * Asserts nothing and only prints, so it passes whenever startup does not throw.
 */
package com.albemex.jsqj.bd;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import hellolua.NativeEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches HelloLua as Android would (create, start, resume, shown), with the log on
 * standard output, then prints what the engine stand-in received. Run: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() {
		// Set before setup so the log lines written during create and resume reach standard
		// output.
		ShadowLog.stream = System.out;
		Robolectric.buildActivity(HelloLua.class).setup();
		// Idling first lets work posted during startup record its engine calls before they are
		// printed.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("The engine received:");
		for (Object call : NativeEngine.calls) {
			System.out.println("  " + call);
		}
	}
}
