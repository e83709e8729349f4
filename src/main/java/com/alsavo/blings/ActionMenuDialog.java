/*
 * Builds an AlertDialog list from three parallel lists filled by addItem, so index i of titles,
 * icons and ids always describes one row. createDialog wraps the titles in an ArrayAdapter whose
 * rows also get the matching icon. A click maps the row position back to the caller's id through
 * the listener. The listener is read only when a row is clicked, so it may be set before or after
 * createDialog.
 */
package com.alsavo.blings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog that lists actions, each with a title and an icon, and reports the id of the one picked.
 */
public class ActionMenuDialog {

	public interface ItemClickListener {
		void onItemClick(int id);
	}

	private final Context context;
	private final List<String> titles = new ArrayList<>();
	private final List<Drawable> icons = new ArrayList<>();
	private final List<Integer> ids = new ArrayList<>();
	private ItemClickListener listener;

	/**
	 * @param dialogId the id under which the activity manages this dialog
	 */
	public ActionMenuDialog(Context context, int dialogId) {
		this.context = context;
	}

	public void addItem(Resources res, String title, int iconId, int id) {
		titles.add(title);
		// Loaded with the context's theme, so drawable attributes that depend on the theme resolve
		// against it.
		icons.add(res.getDrawable(iconId, context.getTheme()));
		ids.add(id);
	}

	public void setItemClickListener(ItemClickListener listener) {
		this.listener = listener;
	}

	public Dialog createDialog(String title) {
		ArrayAdapter<String> items = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item, android.R.id.text1, titles) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = (TextView) super.getView(position, convertView, parent);
				Drawable icon = icons.get(position);
				// setCompoundDrawables draws the drawable within its own bounds, so without this
				// 48 by 48 pixel box the icon would have no size and would not show.
				icon.setBounds(0, 0, 48, 48);
				row.setCompoundDrawables(icon, null, null, null);
				row.setCompoundDrawablePadding(16);
				return row;
			}
		};
		return new AlertDialog.Builder(context)
				.setTitle(title)
				.setAdapter(items, (dialog, which) -> {
					// which is the clicked row's position, the same index used for titles and
					// icons, so ids.get(which) yields the id given to addItem for that row; with
					// no listener set, the click only closes the dialog.
					if (listener != null)
						listener.onItemClick(ids.get(which));
				})
				.create();
	}
}
