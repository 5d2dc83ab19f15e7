package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog with a title, a message and up to two buttons: the first reports the dialog's id to
 * the listener, the second CANCEL. A button with no text is not shown.
 */
public class ConfirmDialog extends Dialog {
	/**
	 * Distinct from the ids callers pass, so the listener can tell the second button from the
	 * first.
	 */
	public static final int CANCEL = 10001;

	public interface DialogListener {
		void onDialogClick(int id);
	}

	public ConfirmDialog(Context context, int theme, final int id, String title, String message,
			String confirm, String cancel, final DialogListener listener) {
		super(context, theme);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView titleView = new TextView(context);
		titleView.setText(title);
		layout.addView(titleView);
		TextView messageView = new TextView(context);
		messageView.setText(message);
		layout.addView(messageView);
		addButton(layout, confirm, id, listener);
		addButton(layout, cancel, CANCEL, listener);
		setContentView(layout);
	}

	private static void addButton(LinearLayout layout, String text, final int id, final DialogListener listener) {
		// Only null hides a button; an empty string still shows one with no text.
		if (text == null) {
			return;
		}
		Button button = new Button(layout.getContext());
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is not dismissed here, so the listener has to do it.
				listener.onDialogClick(id);
			}
		});
		layout.addView(button);
	}
}
