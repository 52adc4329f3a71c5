/*
 * Tests the scheduled and local notices of AlarmNotification, the lock-screen list of
 * WindowDialogActivity, and HelloLua's restart and URL calls. Alarms are read and fired through
 * the shadowed AlarmManager. fire() idles the main looper so that whatever the alarm's pending
 * intent starts has run before the assertions. Posted notices are read from the shadowed
 * NotificationManager, and started activities from the application's queue, where
 * getNextStartedActivity takes each entry once.
 */
package com.albemex.jsqj.bd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class NoticesTest {
	private HelloLua activity;
	private ShadowAlarmManager alarms;
	private NotificationManager notifications;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(HelloLua.class).setup().get();
		alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private ShadowApplication app() {
		return shadowOf(activity.getApplication());
	}

	/** Fires the next alarm as Android would, and returns it. */
	private ScheduledAlarm fire() {
		ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		return alarm;
	}

	private void lockScreen(boolean locked) {
		// Whether the keyguard reports restricted input decides what a fired alarm does, as the
		// tests below check: unlocked it posts a notification, locked it starts
		// WindowDialogActivity.
		shadowOf((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(locked);
	}

	@Test
	public void aScheduledNoticeIsPostedWhenItsAlarmFires() {
		long now = ShadowSystem.currentTimeMillis();
		AlarmNotification.addNoticfy(7, "Stamina", "Your stamina is full", 60, 0);

		ScheduledAlarm alarm = fire();
		assertEquals(0, alarm.interval);
		// The trigger is the current time truncated to whole seconds plus the delay. At 1 234 567
		// ms with a 60 s delay, that is 1 234 000 + 60 000 = 1 294 000.
		assertEquals(now / 1000 * 1000 + 60000, alarm.triggerAtTime);
		Notification notice = shadowOf(notifications).getNotification(7);
		assertEquals("Stamina", shadowOf(notice).getContentTitle().toString());
		assertEquals("Your stamina is full", shadowOf(notice).getContentText().toString());
		Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(HelloLua.class.getName(), tap.getComponent().getClassName());
		// Unlocked, the alarm only posts the notice and starts no activity.
		assertNull(app().getNextStartedActivity());
	}

	@Test
	public void aRepeatingNoticeSetsARepeatingAlarm() {
		AlarmNotification.addNoticfy(8, "Daily", "Come back", 10, 3600);

		ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The repeat interval is given in seconds and scheduled in milliseconds, so 3600 becomes 3
		// 600 000.
		assertEquals(3600000, alarm.interval);
	}

	@Test
	public void onALockedScreenTheNoticeIsListedAndATapOpensTheGame() {
		lockScreen(true);
		AlarmNotification.addNoticfy(7, "Stamina", "Your stamina is full", 60, 0);
		fire();

		Intent shown = app().getNextStartedActivity();
		// The dialog is built from the very intent the alarm started, so it lists the notice that
		// intent carries.
		WindowDialogActivity dialog = Robolectric.buildActivity(WindowDialogActivity.class, shown).setup().get();
		assertEquals("HelloLua", ((TextView) dialog.findViewById(R.id.tv_app)).getText().toString());
		assertEquals(R.drawable.icon, shadowOf(((ImageView) dialog.findViewById(R.id.iv_log)).getDrawable()).getCreatedFromResId());
		ListView list = dialog.findViewById(R.id.lv_notice);
		// No layout pass runs here, so populateItems makes the list create its rows through the
		// adapter.
		shadowOf(list).populateItems();
		assertEquals(1, list.getChildCount());
		assertEquals("Stamina", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
		// The time column shows when the notice fired, as HH:mm.
		assertEquals(new SimpleDateFormat("HH:mm").format(new Date()),
				((TextView) list.getChildAt(0).findViewById(R.id.tv_time)).getText().toString());
		assertEquals("Your stamina is full", ((TextView) list.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());

		// Tapping a row opens HelloLua and finishes the dialog.
		shadowOf(list).performItemClick(0);
		assertEquals(HelloLua.class.getName(), app().getNextStartedActivity().getComponent().getClassName());
		assertTrue(dialog.isFinishing());

		// A second dialog from the same intent is used to test the close button, because the first
		// one is already finishing.
		WindowDialogActivity other = Robolectric.buildActivity(WindowDialogActivity.class, shown).setup().get();
		assertEquals("Close", other.findViewById(R.id.ib_close).getContentDescription());
		other.findViewById(R.id.ib_close).performClick();
		assertTrue(other.isFinishing());
	}

	@Test
	public void cancellingRemovesTheNoticeAndItsAlarms() {
		AlarmNotification.addNoticfy(7, "Stamina", "Full", 60, 0);
		fire();
		// cancelNotify(id) removes both the posted notice and its alarm. It answers 1 even for an
		// id never scheduled, as 99 shows.
		assertEquals(1, AlarmNotification.cancelNotify(7));
		assertNull(shadowOf(notifications).getNotification(7));
		assertEquals(0, alarms.getScheduledAlarms().size());
		assertEquals(1, AlarmNotification.cancelNotify(99));

		AlarmNotification.addNoticfy(8, "a", "b", 60, 0);
		AlarmNotification.addNoticfy(9, "c", "d", 120, 0);
		AlarmNotification.addNoticfy(10, "e", "f", 180, 0);
		// The JSON form cancels each id listed in "piids", and 11, never scheduled, is passed
		// over. Only 9's alarm is left, and its pending intent carries the notice id as request
		// code.
		AlarmNotification.cancelNotify(activity, "{\"piids\":[8,10,11]}");
		List<ScheduledAlarm> left = alarms.getScheduledAlarms();
		assertEquals(1, left.size());
		assertEquals(9, shadowOf(left.get(0).operation).getRequestCode());
	}

	@Test
	public void aLocalNoticeIsPostedAfterItsDelayAndCancelled() {
		// The notice is posted through the main looper after the delay in seconds: nothing at 59
		// s, the notice at 60 s.
		AlarmNotification.localNotification(3, "Later", "In a minute", 60);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertEquals(0, shadowOf(notifications).size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Notification notice = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Later", shadowOf(notice).getContentTitle().toString());

		// cancelNotification removes a posted notice, and also one still waiting, since 4 never
		// appears even after its full delay.
		AlarmNotification.cancelNotification(3);
		AlarmNotification.localNotification(4, "Soon", "Cancelled first", 60);
		AlarmNotification.cancelNotification(4);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void restartStartsTheGameAgainUnlessCancelled() {
		long now = ShadowSystem.currentTimeMillis();
		// Schedules a relaunch and kills the process at once; Robolectric only records the kill,
		// so the test goes on.
		HelloLua.restartAPP(0);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

		ScheduledAlarm alarm = fire();
		// Exactly one second after the clock read before the call, because the shadowed clock does
		// not advance by itself.
		assertEquals(now + 1000, alarm.triggerAtTime);
		Intent restart = app().getNextStartedActivity();
		assertEquals(HelloLua.class.getName(), restart.getComponent().getClassName());

		HelloLua.restartAPP(0);
		// cancelRestartAlarmTimer removes the pending relaunch alarm.
		HelloLua.cancelRestartAlarmTimer();
		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	@Test
	public void callUrlOpensItAndEndsTheProcess() {
		// Opens the URL with ACTION_VIEW and then kills the process.
		HelloLua.callURL("http://example.invalid/news");

		Intent view = app().getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://example.invalid/news"), view.getData());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
