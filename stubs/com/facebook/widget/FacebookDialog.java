// Stand-in for Facebook SDK 3.x's share dialog, which needs the Facebook app: there is none on this
// device, so it can never be presented.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import java.util.Collection;

public class FacebookDialog {

	public enum ShareDialogFeature {
		PHOTOS
	}

	public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
		return false;
	}

	public void present() {
	}

	public static class PhotoShareDialogBuilder {

		public PhotoShareDialogBuilder(Activity activity) {
		}

		public PhotoShareDialogBuilder addPhotos(Collection<Bitmap> photos) {
			return this;
		}

		public FacebookDialog build() {
			return new FacebookDialog();
		}
	}
}
