package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.cysaro.dronalite.activities.ActionButtonWebview;

/**
 * @file WebLinkSpan.java
 * @description Class for handling linkified text onClick event
 */
public final class WebLinkSpan extends ClickableSpan {

	private String url;
	Context context;

	/**
	 * WebLinkSpan constructor
	 * @param url String
	 * @param context Context
     */
	public WebLinkSpan(String url, Context context) {
		this.url = url;
		this.context = context;
	}

	/**
	 * Opens the url in ActionButtonWebview with an empty title. Any exception from startActivity
	 * is swallowed, so a click can silently do nothing.
	 */
	@Override
	public final void onClick(View widget) {
		Intent intent;
		try {
			intent = new Intent(context, ActionButtonWebview.class);
			intent.putExtra("title", "");
			intent.putExtra("url", url);
			context.startActivity(intent);
		} catch (Exception e) {}
	}
}
