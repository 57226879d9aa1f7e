/*
 * Contract for a password-entry helper: adds digits, places pin images, checks entries, steps back
 * and clears.
 */
package com.android.shuashua.app.widget;

public interface TextViewHelperInterface {
	public void addPins(int position,int res);
	public void add(String number);
	public boolean isPwdCorrect(String pwd);
	public boolean isFinished();
	public void back();
	public void clean();
}
