package com.sz.hxdz;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: the web service stand-in, and ScmActivity, the launcher, in Robolectric, its host
 * here; prints what the login screen shows. Run it with: mvn -B test -Dtest=Start
 */
public class Start extends AppTest {
	@Test
	public void start() {
		ScmActivity login = Robolectric.buildActivity(ScmActivity.class).setup().get();
		System.out.println("Login screen of " + login.getString(R.string.app_name) + ", against " + com.sz.help.ConnHelper.webUrl);
		print(login.getWindow().getDecorView().findViewById(android.R.id.content));
	}

	private static void print(View view) {
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		} else if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println("  " + view.getClass().getSimpleName() + ": " + text.getText()
					+ (text.getHint() != null ? " [" + text.getHint() + "]" : ""));
		} else {
			System.out.println("  " + view.getClass().getSimpleName());
		}
	}
}
