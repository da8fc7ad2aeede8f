/*
 * Stand-in for the SlidingMenu library, which no registry serves: a small working view group with
 * only what HomeFragmentActivity calls. Its first child is the menu (behind), its second the
 * content (above); toggle() slides the content aside so that the menu shows with behindOffset px
 * of content still visible, or slides it back, and calls the matching listener.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnCloseListener {
		void onClose();
	}

	private int behindOffset;
	private boolean menuShowing;
	private OnOpenListener onOpenListener;
	private OnCloseListener onCloseListener;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBehindOffset(int offset) {
		behindOffset = offset;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		onOpenListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		onCloseListener = listener;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void toggle() {
		menuShowing = !menuShowing;
		getChildAt(1).setTranslationX(menuShowing ? getWidth() - behindOffset : 0);
		if (menuShowing && onOpenListener != null)
			onOpenListener.onOpen();
		else if (!menuShowing && onCloseListener != null)
			onCloseListener.onClose();
	}
}
