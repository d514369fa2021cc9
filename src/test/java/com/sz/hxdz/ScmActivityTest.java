package com.sz.hxdz;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScmActivityTest {
	@Test
	public void loginScreenShowsItsViews() {
		ScmActivity a = Robolectric.buildActivity(ScmActivity.class).setup().get();
		assertNotNull(a.findViewById(R.id.AutoCompleteTextViewNumber));
		assertNotNull(a.findViewById(R.id.EditTextPassword));
		assertTrue(((CheckBox) a.findViewById(R.id.CheckRecordPassword)).isChecked());
	}
}
