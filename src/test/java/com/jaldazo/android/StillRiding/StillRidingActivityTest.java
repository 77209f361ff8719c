/*
 * Runs the app's launcher activity under Robolectric and checks each job a user can reach: the
 * stored recipient, location fixes, texting the position and reacting to the sent result, the GPS
 * prompt, help, settings and the recipient page. Helpers feed GPS fixes through the shadow
 * location manager, type and send numbers, and fire the app's sent intent with a chosen result
 * code. Test and app share state only through the default preferences, shadowed system services
 * and a small in-memory contacts provider.
 */
package com.jaldazo.android.StillRiding;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Each job of the app, started from the manifest's launcher activity as the phone starts it. */
@RunWith(RobolectricTestRunner.class)
public class StillRidingActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The app and EditPreferences share these default preferences, so values committed here before
	 * launch are what the app loads.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

	private ActivityController<StillRidingActivity> launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(StillRidingActivity.class.getName(), intent.getComponent().getClassName());
		// setup runs create, start, postCreate and resume and makes the window visible, so the GPS
		// prompt and location updates are already live.
		return Robolectric.buildActivity(StillRidingActivity.class, intent).setup();
	}

	/** A GPS fix, five seconds after the last: the location request's interval. */
	private void fix(double latitude, double longitude) {
		// Moving the main clock on by the interval first lets each fix count as a new update.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locationManager).simulateLocation(location);
		// Location callbacks are posted to the main looper; without this idle the view lags one
		// fix behind.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static SmsManager phoneWithSms() {
		// Sets the default manager's private subscription id to 1 before the app sends; tests then
		// inspect this same manager.
		ReflectionHelpers.setField(SmsManager.getDefault(), "mSubId", 1);
		return SmsManager.getDefault();
	}

	/**
	 * Types into the number field and clicks send, so the app reads the recipient from the view.
	 */
	private static void send(StillRidingActivity activity, String number) {
		((TextView) activity.findViewById(R.id.sms_number)).setText(number);
		activity.findViewById(R.id.sms_send_message).performClick();
	}

	private long sentResultBuzz(StillRidingActivity activity, int resultCode) throws Exception {
		send(activity, "5550001");
		// This is the intent the app handed to the SMS manager, so firing it reaches the app's
		// sent-result handling.
		PendingIntent sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent();
		// The result code given here is what that handling sees, for example RESULT_OK or a radio
		// error.
		sent.send(activity, resultCode, null);
		shadowOf(Looper.getMainLooper()).idle();
		// This is the length of the last vibration in the whole test, not of this call, so a
		// result that does not buzz reads 0 only if nothing buzzed earlier.
		return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
	}

	/**
	 * Preference keys are string resources, so tests use the exact keys the app uses.
	 */
	private String key(int id) {
		return app.getString(id);
	}

	@Test
	public void launcherShowsTheStoredRecipientAndAppliesSettingDefaults() {
		prefs.edit().putString(key(R.string.pref_sms_target_number), "5551234")
				.putString(key(R.string.pref_sms_target_name), "Ann").commit();
		StillRidingActivity activity = launch().get();
		assertEquals("5551234", text(activity, R.id.sms_number));
		assertEquals("Ann", text(activity, R.id.sms_name));
		// The test never wrote the error-buzz key, so its presence shows that launch stored the
		// settings' XML defaults.
		assertTrue(prefs.getAll().containsKey(key(R.string.pref_vibro_error)));
	}

	@Test
	public void fixesShowOnlyWhileResumed() {
		ActivityController<StillRidingActivity> controller = launch();
		StillRidingActivity activity = controller.get();
		fix(51.123456, -0.5);
		// Latitude/longitude to four decimals: 51.123456 rounds to 51.1235 and -0.5 pads to
		// -0.5000.
		assertEquals("51.1235/-0.5000", text(activity, R.id.locationField));
		fix(52, 1);
		assertEquals("52.0000/1.0000", text(activity, R.id.locationField));
		controller.pause();
		// A fix while paused must leave the field unchanged.
		fix(10, 10);
		assertEquals("52.0000/1.0000", text(activity, R.id.locationField));
		controller.resume();
		fix(10, 10);
		assertEquals("10.0000/10.0000", text(activity, R.id.locationField));
	}

	@Test
	public void sendTextsTheMapsLinkToTheTypedNumberOnly() {
		SmsManager sms = phoneWithSms();
		// Clears any earlier record so the null check below proves the empty send sent nothing.
		shadowOf(sms).clearLastSentTextMessageParams();
		StillRidingActivity activity = launch().get();
		fix(51.123456, -0.5);
		send(activity, "");
		assertEquals("Please enter a message recipient.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(sms).getLastSentTextMessageParams());
		send(activity, "5559876");
		assertEquals("5559876", shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress());
		// Hours and minutes come from the clock, so they are matched as digits; %20 and %40 are
		// the URL-encoded space and at-sign, and the coordinates go out at full precision, not the
		// display's four decimals.
		assertTrue(shadowOf(sms).getLastSentTextMessageParams().getText().matches(
				"Now here https://maps\\.google\\.com/maps\\?q=description\\+\\(Here%20at%20\\d\\d:\\d\\d\\)\\+%4051\\.123456,-0\\.5"));
	}

	@Test
	public void eachSentResultShowsItsStatusColourToastAndBuzz() throws Exception {
		phoneWithSms();
		StillRidingActivity activity = launch().get();
		TextView status = activity.findViewById(R.id.sms_status);
		assertEquals(200, sentResultBuzz(activity, Activity.RESULT_OK));
		assertEquals("Message sent!", status.getText().toString());
		assertEquals("Message sent!", ShadowToast.getTextOfLatestToast());
		assertEquals(0xff00ff00, status.getCurrentTextColor());
		// 99 matches no listed error, so like the generic failure it gets the plain error text.
		int[] codes = {SmsManager.RESULT_ERROR_RADIO_OFF, SmsManager.RESULT_ERROR_NULL_PDU,
				SmsManager.RESULT_ERROR_NO_SERVICE, SmsManager.RESULT_ERROR_GENERIC_FAILURE, 99};
		String[] texts = {"Error: Radio off.", "Error: Null PDU.", "Error: No service.", "Error.", "Error."};
		for (int i = 0; i < codes.length; i++) {
			// Every error, listed or not, buzzes 600 ms and turns the status red.
			assertEquals(600, sentResultBuzz(activity, codes[i]));
			assertEquals(texts[i], status.getText().toString());
			assertEquals(texts[i], ShadowToast.getTextOfLatestToast());
			assertEquals(0xffff0000, status.getCurrentTextColor());
		}
	}

	@Test
	public void gpsOffPromptOpensLocationSettingsOnYesAndClosesOnNo() {
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		StillRidingActivity activity = launch().get();
		// With GPS off, launch itself shows the prompt; no menu action is involved.
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.fr_dialog_title_gps), shadowOf(prompt).getTitle().toString());
		assertEquals(app.getString(R.string.fr_query_turn_on_gps), shadowOf(prompt).getMessage().toString());
		assertEquals(R.drawable.ic_dialog_alert, shadowOf(prompt).getIconId());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

		StillRidingActivity again = launch().get();
		prompt = ShadowAlertDialog.getLatestAlertDialog();
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prompt.isShowing());
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void helpShowsThePageAndSendsFeedbackThroughAChooser() {
		StillRidingActivity activity = launch().get();
		shadowOf(activity).clickMenuItem(R.id.help);
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help instanceof HelpDialog && help.isShowing());
		assertEquals("StillRiding Help", shadowOf(help).getTitle().toString());
		WebView view = help.findViewById(R.id.helpView);
		// The help page is loaded as data and carries the feedback mail link.
		assertTrue(shadowOf(view).getLastLoadData().data.contains("mailto:feedback@example.com"));
		WebViewClient client = shadowOf(view).getWebViewClient();
		// The client takes over a mail link (true) and starts a chooser around an email intent
		// with recipient and subject.
		assertTrue(client.shouldOverrideUrlLoading(view, "mailto:feedback@example.com"));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] {"feedback@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("StillRiding feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// Other links are also taken over, but they load in the help view itself instead of
		// another app.
		assertTrue(client.shouldOverrideUrlLoading(view, "https://example.com/"));
		assertEquals("https://example.com/", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void settingsChangeTheRecipientBuzzAndGpsPrompt() throws Exception {
		phoneWithSms();
		StillRidingActivity activity = launch().get();
		shadowOf(activity).clickMenuItem(R.id.prefs);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// Request 2 lets the main activity tell this result from the recipient page's, which uses
		// 1.
		assertEquals(2, started.requestCode);
		// Each setter below saves its value to the default preferences at once, before the main
		// activity gets any result.
		EditPreferences settings = Robolectric.buildActivity(EditPreferences.class, started.intent).setup().get();
		((EditTextPreference) settings.findPreference(key(R.string.pref_sms_target_number))).setText("5552222");
		((EditTextPreference) settings.findPreference(key(R.string.pref_sms_target_name))).setText("Eve");
		((CheckBoxPreference) settings.findPreference(key(R.string.pref_vibro_ok))).setChecked(false);
		((CheckBoxPreference) settings.findPreference(key(R.string.pref_prompt_for_gps))).setChecked(false);
		assertTrue(((CheckBoxPreference) settings.findPreference(key(R.string.pref_vibro_error))).isChecked());
		// Even a cancelled result, which Back gives, makes the main activity reload the recipient.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertEquals("5552222", text(activity, R.id.sms_number));
		assertEquals("Eve", text(activity, R.id.sms_name));
		// Success no longer buzzes; this reads 0 because nothing has vibrated yet in this test.
		assertEquals(0, sentResultBuzz(activity, Activity.RESULT_OK));
		assertEquals(600, sentResultBuzz(activity, SmsManager.RESULT_ERROR_NO_SERVICE));

		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// The prompt is decided at launch, so only a new launch shows the setting's effect.
		launch();
		// No alert was shown anywhere in this test, so any prompt would make this non-null.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void recipientPageLoadsPicksAndSavesTheRecipient() {
		// Registers the fake contacts under the platform contacts authority, so the app's contact
		// queries reach them.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		prefs.edit().putString(key(R.string.pref_sms_target_number), "5551234")
				.putString(key(R.string.pref_sms_target_name), "Ann").commit();
		StillRidingActivity activity = launch().get();
		shadowOf(activity).clickMenuItem(R.id.config);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(1, started.requestCode);
		ConfigPage page = Robolectric.buildActivity(ConfigPage.class, started.intent).setup().get();
		assertEquals("5551234", text(page, R.id.cfg_contact_phone));
		assertEquals("Ann", text(page, R.id.cfg_contact_name));

		page.findViewById(R.id.sms_contact).performClick();
		Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The pick returns contact 7's URI; the page looks up its name and mobile number.
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));
		assertEquals("5550707", text(page, R.id.cfg_contact_phone));
		assertEquals("Bob", text(page, R.id.cfg_contact_name));
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 8)));
		// Contact 8 has only a home number, type 1, so the phone field is emptied and a toast
		// names the contact.
		assertEquals("", text(page, R.id.cfg_contact_phone));
		assertEquals("Carl", text(page, R.id.cfg_contact_name));
		assertEquals(app.getString(R.string.no_sms_number_for_contact) + " Carl", ShadowToast.getTextOfLatestToast());

		((TextView) page.findViewById(R.id.cfg_contact_phone)).setText("5553333");
		((TextView) page.findViewById(R.id.cfg_contact_name)).setText("Dora");
		// Leaving with Back is what stores the edited fields; the main activity reloads them when
		// it gets the result.
		page.onBackPressed();
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertEquals("5553333", text(activity, R.id.sms_number));
		assertEquals("Dora", text(activity, R.id.sms_name));
	}

	/** The phone's contacts: Bob has a mobile number, Carl only a home one. */
	public static class Contacts extends ContentProvider {
		private final SQLiteDatabase db = SQLiteDatabase.create(null);

		@Override
		public boolean onCreate() {
			db.execSQL("CREATE TABLE contacts (_id INTEGER, display_name TEXT)");
			// Columns follow the platform's phone data table: data1 is the number and data2 its
			// type, where 2 means mobile and 1 home.
			db.execSQL("CREATE TABLE phones (contact_id INTEGER, data1 TEXT, data2 INTEGER)");
			db.execSQL("INSERT INTO contacts VALUES (?, ?), (?, ?)", new Object[] {7, "Bob", 8, "Carl"});
			db.execSQL("INSERT INTO phones VALUES (?, ?, ?), (?, ?, ?)", new Object[] {7, "5550707", 2, 8, "5550808", 1});
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Contact URIs are looked up by their last segment as the id, ignoring the app's
			// selection; every other URI goes to the phone table with the app's selection and
			// arguments as given.
			if (uri.getPathSegments().get(0).equals("contacts")) {
				return db.query("contacts", projection, "_id = ?", new String[] {uri.getLastPathSegment()}, null, null, null);
			}
			return db.query("phones", projection, selection, args, null, null, null);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
