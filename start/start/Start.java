// The start: runs CasinoMain under Robolectric as the launcher activity and plays the native game's
// part. Each line of the input file is one call the native game makes: a JSON object goes to
// XVipCallOut, "Class.method args" calls that public method of CasinoMain or FbUtil, and
// "account JSON" gives the Facebook stand-in its account. After each line it prints what reached
// the native side and the activity started, toast, dialog or Facebook app event shown. It is not a test.
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.AppEventsLogger;
import com.facebook.Request;
import com.facebook.Session;
import com.valtavik.xvipchoibainhanthe.CasinoMain;

import cardshare.ShadowCasinoMain;
import helper.util.FbUtil;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Start {

	/**
	 * Only these two classes can be named in a "Class.method" input line.
	 */
	private static final Map<String, Class<?>> CALLABLE = Map.of("CasinoMain", CasinoMain.class, "FbUtil", FbUtil.class);
	/**
	 * Counts of toasts, dialogs and app events already printed, so each report prints only the new
	 * ones.
	 */
	private int toastsShown;
	private int dialogsShown;
	private int eventsLogged;

	public static void main(String[] args) {
		// JUnit makes the Start instance itself, so the input path reaches play through a system
		// property.
		System.setProperty("start.input", args[0]);
		// Runs only play, under the Robolectric runner named on this class.
		Result result = new JUnitCore().run(org.junit.runner.Request.method(Start.class, "play"));
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		// The exit code is 0 only if play finished without failing.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/**
	 * Starts the manifest's launcher activity in a new process: no Facebook session and no native
	 * call yet. As on a device, the package carries a signing certificate.
	 */
	public static ActivityController<? extends CasinoMain> launch() throws ClassNotFoundException {
		// Clears the session and recorded calls that an earlier launch in the same run left
		// behind.
		Session.setActiveSession(null);
		ShadowCasinoMain.calls.clear();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("0a1b2c3d") };
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The activity class comes from the manifest's launcher entry, and it must be a CasinoMain
		// or asSubclass throws.
		Class<? extends CasinoMain> activity = Class.forName(launcher.getComponent().getClassName()).asSubclass(CasinoMain.class);
		// setup takes the activity through create, start and resume, so the launch-time native
		// call has already been recorded.
		return Robolectric.buildActivity(activity, launcher).setup();
	}

	@Test
	public void play() throws Exception {
		// The first report shows what launching alone produced.
		CasinoMain activity = launch().get();
		report(activity);
		for (String line : Files.readAllLines(Paths.get(System.getProperty("start.input")))) {
			line = line.trim();
			// Blank lines and lines starting with # are skipped.
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("\n> " + line);
			try {
				// A line that starts with "{" goes unchanged to XVipCallOut; any other line is
				// split on whitespace and dispatched by call.
				Object returned = line.startsWith("{") ? activity.XVipCallOut(line) : call(activity, line.split("\\s+"));
				if (returned != null) {
					System.out.println("returned \"" + returned + "\"");
				}
			} catch (Exception e) {
				// Method.invoke wraps an exception thrown by the method, so its cause is printed;
				// the remaining lines still run.
				System.out.println("! " + (e.getCause() != null ? e.getCause() : e));
			}
			shadowOf(Looper.getMainLooper()).idle();
			report(activity);
		}
	}

	private static Object call(CasinoMain activity, String[] words) throws Exception {
		if (words[0].equals("account")) {
			// Account JSON is split on whitespace and rejoined with single spaces, so extra spaces
			// inside JSON strings are lost; "account" alone takes the account away.
			Request.setAccount(words.length > 1 ? String.join(" ", Arrays.copyOfRange(words, 1, words.length)) : null);
			return null;
		}
		// Splits at the first dot, so "FbUtil.login" gives the class key and the method name.
		String[] name = words[0].split("\\.", 2);
		Class<?> type = CALLABLE.get(name[0]);
		// An unknown class or a word with no dot gives no methods to try, so the call ends in
		// NoSuchMethodException.
		for (Method method : type == null || name.length < 2 ? new Method[0] : type.getMethods()) {
			Class<?>[] parameters = method.getParameterTypes();
			// getMethods also lists inherited public methods; the first one with a matching name
			// and argument count is used.
			if (method.getName().equals(name[1]) && parameters.length == words.length - 1) {
				Object[] args = new Object[parameters.length];
				for (int i = 0; i < args.length; i++) {
					String word = words[i + 1];
					// int words go through Integer.valueOf, which throws on a non-number; boolean
					// words are false unless the word is "true"; any other parameter gets the word
					// as a String.
					args[i] = parameters[i] == int.class ? Integer.valueOf(word) : parameters[i] == boolean.class ? Boolean.valueOf(word) : word;
				}
				// Static methods get no receiver; instance methods run on the launched activity.
				return method.invoke(Modifier.isStatic(method.getModifiers()) ? null : activity, args);
			}
		}
		throw new NoSuchMethodException(String.join(" ", words) + ": no such public method of CasinoMain or FbUtil");
	}

	private void report(CasinoMain activity) {
		// Drains the queue of started activities, so each one is printed only once.
		for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null;) {
			System.out.println("activity started: " + describe(started));
		}
		if (ShadowToast.shownToastCount() > toastsShown) {
			// If several toasts were shown since the last report, only the latest one is printed.
			toastsShown = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		for (; eventsLogged < AppEventsLogger.events.size(); eventsLogged++) {
			System.out.println("Facebook app event: " + AppEventsLogger.events.get(eventsLogged));
		}
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (; dialogsShown < dialogs.size(); dialogsShown++) {
			// Each new dialog is printed as an AlertDialog with its title, message and both button
			// labels.
			AlertDialog dialog = (AlertDialog) dialogs.get(dialogsShown);
			System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage() + " ["
					+ dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "] ["
					+ dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");
		}
	}

	private static String describe(Intent intent) {
		// The intent's action, then its data URI if it has one.
		StringBuilder text = new StringBuilder(intent.getAction() + (intent.getData() == null ? "" : " " + intent.getData()));
		Bundle extras = intent.getExtras();
		for (String key : extras == null ? new String[0] : extras.keySet().toArray(new String[0])) {
			Object value = extras.get(key);
			text.append("\n    ").append(key).append(": ")
					.append(value instanceof Intent ? describe((Intent) value) : value instanceof String[] ? Arrays.toString((String[]) value) : value);
		}
		return text.toString();
	}
}
