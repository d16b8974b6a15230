/*
 * Builds intents for contacting support: a feedback email prefilled with device details, a dialer
 * opened with a number, and an email chooser. feedBackCardPro puts together the subject and body,
 * including OS, API level, brand, model and product, and hands them to sendEmail.
 */
package helper.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

public class EmailUtil {

	private static EmailUtil mInstant;

	public static EmailUtil getInstant() {
		if (mInstant == null) {
			mInstant = new EmailUtil();
		}
		return mInstant;
	}

	public void feedBackCardPro(Context context, String email) {
		String[] recs = { email };
		String mSubject = "Góp ý của người dùng";
		String deviceInfo = "";
		deviceInfo = deviceInfo + "\n OS Version: "
				+ System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")";
		// Build.VERSION.SDK is the API level as a string.
		deviceInfo = deviceInfo + "\n OS API Level: " + Build.VERSION.SDK;
		deviceInfo = deviceInfo + "\n Device: " + Build.BRAND;
		deviceInfo = deviceInfo + "\n Model (and Product): " + Build.MODEL
				+ " (" + Build.PRODUCT + ")";
		String mBody = "Chào admin, \n\n..... \n\n..... \n\nThanks, \n\n\n\n***** THÔNG TIN MÁY ****"
				+ deviceInfo + "\n";

		sendEmail(context, recs, mSubject, mBody);
	}

	public void callSupport(Context context, String tel) {
		// ACTION_DIAL only opens the dialer with the number filled in; the user still places the
		// call.
		Intent callIntent = new Intent(Intent.ACTION_DIAL);
		// Uri.encode escapes characters such as '#' that would otherwise cut the tel: URI short.
		callIntent.setData(Uri.parse("tel:" + Uri.encode(tel)));
		// NEW_TASK lets a non-Activity context, such as an application context, start the dialer.
		callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(callIntent);
	}

	/**
	 * Request code an Activity receives in onActivityResult when the email chooser returns.
	 */
	public static final int SEND_MAIL = 882;

	public void sendEmail(Context context, String[] recipients, String subject,
			String message) {
		Intent email = new Intent(android.content.Intent.ACTION_SEND,
				Uri.parse("mailto:"));
		// The message/rfc822 type limits the chooser to apps that handle email messages.
		email.setType("message/rfc822");
		email.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
		email.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		email.putExtra(android.content.Intent.EXTRA_TEXT, message);

		try {
			// Only an Activity can deliver a result for SEND_MAIL; other contexts start without
			// one, in a new task.
			if (context instanceof Activity) {
				((Activity) context).startActivityForResult(
						Intent.createChooser(email, "Send FeedBack"), SEND_MAIL);
			} else {
				context.startActivity(Intent.createChooser(email,
						"Send FeedBack").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}

		} catch (ActivityNotFoundException ex) {
			// When no app can handle the intent, a toast is shown instead of letting the exception
			// crash the caller.
			Toast.makeText(context, "No email client installed.",
					Toast.LENGTH_LONG).show();
		}
	}
}
