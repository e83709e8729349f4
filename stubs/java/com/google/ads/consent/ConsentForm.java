// Stand-in for the Google consent SDK's consent form: a plain dialog offering the choices that the
// builder enabled; a pick reports that status. Without a network the form can't load: that is
// reported as an error.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ConsentForm {

	private final Context context;
	private final ConsentFormListener listener;
	private final List<ConsentStatus> choices;

	private ConsentForm(Builder builder) {
		context = builder.context;
		listener = builder.listener;
		choices = builder.choices;
	}

	/** Loads the form; the listener hears c() on the main thread, or b(error) when offline. */
	public void m() {
		if (ConsentInformation.offline(context))
			new Handler(Looper.getMainLooper()).post(() -> listener.b("no network"));
		else
			new Handler(Looper.getMainLooper()).post(listener::c);
	}

	/** Shows the form. */
	public void n() {
		String[] labels = new String[choices.size()];
		for (int i = 0; i < labels.length; i++)
			labels[i] = choices.get(i) == ConsentStatus.PERSONALIZED ? "Personalized ads" : "Non-personalized ads";
		new AlertDialog.Builder(context)
				.setTitle("Consent")
				.setCancelable(false)
				.setItems(labels, (dialog, which) -> listener.a(choices.get(which), false))
				.show();
		listener.d();
	}

	public static class Builder {
		private final Context context;
		private ConsentFormListener listener;
		private final List<ConsentStatus> choices = new ArrayList<>();

		/**
		 * The privacy policy URL is ignored here, while the SDK's form links to it.
		 */
		public Builder(Context context, URL privacyPolicy) {
			this.context = context;
		}

		public Builder h(ConsentFormListener listener) {
			this.listener = listener;
			return this;
		}

		/** Offers personalized ads. */
		public Builder j() {
			choices.add(ConsentStatus.PERSONALIZED);
			return this;
		}

		/** Offers non-personalized ads. */
		public Builder i() {
			choices.add(ConsentStatus.NON_PERSONALIZED);
			return this;
		}

		public ConsentForm g() {
			return new ConsentForm(this);
		}
	}
}
