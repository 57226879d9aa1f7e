/*
 * Declares one callback, refreshActivity, that hands an untyped object to its implementer.
 */
package com.android.shuashua.app.handwritingview;

public interface ViewListener {

	void refreshActivity(Object object);
}
