// Stand-in for Google Mobile Ads' banner view (obfuscated name "h"). It shows nothing; a load
// reports failure on the main thread, to the listener set by then.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class h extends View {

	private c listener;

	public h(Context context) {
		super(context);
	}

	/** No ad is shown, so the view takes no room. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(c listener) {
		this.listener = listener;
	}

	public void setAdSize(f size) {
	}

	public void b(e request) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null)
				listener.I(new m());
		});
	}

	/** destroy */
	public void a() {
	}

	/** pause */
	public void c() {
	}

	/** resume */
	public void d() {
	}
}
