/*
 * Robolectric tests of the reminder settings and the alarm they arm. The settings screen is driven
 * through its list rows, save button and time picker, and after each change the test waits until
 * exactly one alarm is set for the expected minute. In the first test the alarm's broadcast is
 * delivered by hand, and the posted notification and the screen stack it opens are checked, ending
 * in the collection's screen. The Notifications singleton keeps state in static fields, so each
 * test resets them first as a new process would have them.
 */
package com.syranix.appexpress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import com.syranix.appexpress.broadcastreceivers.NotifsAlertReceiver;
import com.syranix.appexpress.model.notifications.Notifications;
import com.syranix.appexpress.screens.AboutAppExpress;
import com.syranix.appexpress.screens.CollectionHomeActivityDeprecated;
import com.syranix.appexpress.screens.MyCollectionsViewActivity;
import com.syranix.quotes.shared.app.QuotesApp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;

/** A phone's screen: on Robolectric's default 320x470 dp the settings leave the collections list no height. */
@Config(qualifiers = "w360dp-h640dp")
public class RemindersTest extends AppTestBase {

	private AlarmManager alarms;

	/**
	 * Notifications keeps its instance and list indexes in statics that outlive a test, so they
	 * are reset to null and -1 before each one.
	 */
	@Before
	public void newProcessReminders() throws Exception {
		resetStatic(Notifications.class, "appExpressNotifs", null);
		resetStatic(Notifications.class, "notifsCollsLastIndex", -1);
		resetStatic(Notifications.class, "notifsLastIndex", -1);
		alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		accountCreated();
	}

	private static void tapRow(AboutAppExpress settings, int listContainer, int row) throws Exception {
		// Each settings section holds its own list under android.R.id.list, so the row is looked
		// up inside the given container.
		ListView list = (ListView) settings.findViewById(listContainer).findViewById(android.R.id.list);
		waitFor(() -> list.getChildCount() > row);
		list.getChildAt(row).performClick();
	}

	/** Waits for the one alarm to be set for that time, today or the given number of days later. */
	private ShadowAlarmManager.ScheduledAlarm waitForAlarm(int hour, int minute, int days) throws Exception {
		Calendar at = Calendar.getInstance();
		at.set(Calendar.HOUR_OF_DAY, hour);
		at.set(Calendar.MINUTE, minute);
		at.set(Calendar.SECOND, 0);
		at.add(Calendar.DATE, days);
		long expected = at.getTimeInMillis() / 1000;
		waitFor(() -> {
			ShadowAlarmManager.ScheduledAlarm next = shadowOf(alarms).peekNextScheduledAlarm();
			return next != null && next.getTriggerAtMs() / 1000 == expected;
		});
		// Exactly one alarm may be set, so a reschedule must replace the previous alarm instead of
		// adding one.
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		return shadowOf(alarms).peekNextScheduledAlarm();
	}

	@Test
	public void theChosenRemindersArmTheAlarmWhoseReminderOpensTheCollection() throws Exception {
		// The subscribed collection fills the first row of the collections list that the test then
		// turns on.
		subscribe("11");
		AboutAppExpress settings = start(AboutAppExpress.class, intentFor(AboutAppExpress.class));
		tapRow(settings, R.id.about_colls_container, 0);
		// The choice takes effect on save, which arms the first alarm.
		settings.findViewById(R.id.save_button).performClick();
		Notifications reminders = Notifications.getInstance(app().getPreferences());
		int hour = reminders.getActualHour(), minute = reminders.getActualMinute();   // the time it starts with: now
		waitForAlarm(hour, minute, 3);   // "now and then": in three days
		// resetAlarm arms again from the stored state, which must give the same moment.
		reminders.resetAlarm(app().getPreferences());   // as after a restart: the days left
		waitForAlarm(hour, minute, 3);
		tapRow(settings, R.id.about_freq_container, 2);   // daily: from tomorrow, as the minute has begun
		waitForAlarm(hour, minute, 1);
		reminders.resetAlarm(app().getPreferences());
		waitForAlarm(hour, minute, 1);
		settings.findViewById(R.id.reminder_time_line).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(7, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The time counts as passed when the current minute is 07:30 or later: at 09:15, 555 >=
		// 450 gives tomorrow; at 06:00, 360 < 450 gives today.
		Calendar now = Calendar.getInstance();
		boolean passed = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) >= 7 * 60 + 30;
		ShadowAlarmManager.ScheduledAlarm alarm = waitForAlarm(7, 30, passed ? 1 : 0);
		// The chosen time is shown in two-digit HH:MM form.
		assertEquals("07:30", ((TextView) settings.findViewById(R.id.reminder_time_text)).getText().toString());
		SharedPreferences prefs = app().getPreferences();
		// The preferences keep the chosen frequency and, at index 0, the turned-on collection's
		// app id and its on flag.
		assertEquals("3", prefs.getString("APPEXPRESS_NOTIFS_FREQUENCY", null));
		assertEquals("11", prefs.getString("APPEXPRESS_NOTIFS_COLL_ITEM_APPID_0", null));
		assertTrue(prefs.getBoolean("APPEXPRESS_NOTIFS_COLL_ITEM_ON_0", false));

		// the alarm goes off
		Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(NotifsAlertReceiver.class.getName(), broadcast.getComponent().getClassName());
		// Android makes the manifest's receiver when its broadcast comes (Robolectric makes it before the Application)
		new NotifsAlertReceiver().onReceive(RuntimeEnvironment.getApplication(), broadcast);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		Notification reminder = shadowOf(nm).getAllNotifications().get(0);
		// The notification takes the collection's title as its title.
		assertEquals("Wanderlust Photos", shadowOf(reminder).getContentTitle().toString());
		String text = shadowOf(reminder).getContentText().toString();
		// The text is one of the collection's three article texts, and the test accepts any of
		// them.
		assertTrue(text, Arrays.asList("Fjords at dawn.", "Blue doors of Chefchaouen.", "Rice terraces in the rain.").contains(text));
		assertNotNull("with the article's image", reminder.extras.get(Notification.EXTRA_PICTURE));
		// Once the reminder is shown, the alarm is armed for the same time the next day.
		waitForAlarm(7, 30, 1);   // the next one is armed

		Intent[] stack = shadowOf(reminder.contentIntent).getSavedIntents();
		assertEquals(MyCollectionsViewActivity.class.getName(), stack[0].getComponent().getClassName());
		Intent open = stack[stack.length - 1];
		// The reminder opens the collection's screen as the last intent of its stack, with My
		// Collections first.
		assertEquals(CollectionHomeActivityDeprecated.class.getName(), open.getComponent().getClassName());
		assertEquals("11", open.getStringExtra("appId"));
		// Clearing the active collection means the wait below can only end once this screen has
		// loaded collection 11.
		resetStatic(QuotesApp.class, "activeCollection", null);
		CollectionHomeActivityDeprecated home = Robolectric.buildActivity(CollectionHomeActivityDeprecated.class, open).setup().get();
		waitFor(() -> activeCollection() != null);
		assertEquals("11", activeCollection().getId());
		assertTrue(activeCollection().isLocal());
		// The screen stays open, so it accepted the collection it was given.
		assertFalse(home.isFinishing());
	}

	@Test
	public void offCancelsTheAlarm() throws Exception {
		AboutAppExpress settings = start(AboutAppExpress.class, intentFor(AboutAppExpress.class));
		// Row 2 is the daily choice, which arms an alarm right away.
		tapRow(settings, R.id.about_freq_container, 2);
		waitFor(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
		tapRow(settings, R.id.about_freq_container, 0);   // off
		waitFor(() -> shadowOf(alarms).getScheduledAlarms().isEmpty());
		// The off choice is stored as a frequency, and the stored alarm date is removed.
		assertEquals("1", app().getPreferences().getString("APPEXPRESS_NOTIFS_FREQUENCY", null));
		assertNull(app().getPreferences().getString("APPEXPRESS_NOTIFS_ALARM_DATE", null));
	}
}
