/*
 * Checks the payoff list, its header totals and row fields, the search popup narrowing it, and the
 * detail screen, all as user 1001 except the large-sum case.
 */
package com.sz.hxdz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Accounts: payoff sheets. */
public class PayoffTest extends AppTest {

	@Test
	public void payoffListShowsEachSheetAndSumsTheAmounts() throws Exception {
		signIn("1001", "123456");
		Activity payoffs = fromHome(3);
		assertTrue(payoffs instanceof PayoffActivity);
		assertEquals("我的账务(3)", text(payoffs, R.id.tvw_title));
		// Header totals carry two decimals, while the row amounts below show one decimal after a ￥
		// sign.
		assertEquals("12840.50", text(payoffs, R.id.tvw_shouldpay));
		assertEquals("440.00", text(payoffs, R.id.tvw_subtraction));
		assertEquals("8100.50", text(payoffs, R.id.tvw_checkoutpay));
		View paid = row(payoffs, 1);
		// The checkout id is shown with its row count in brackets.
		assertEquals("JS202610018(行数:3)", text(paid, R.id.tvw_checkoutid));
		assertEquals("2026-11-09", text(paid, R.id.tvw_payoffdate));
		assertEquals("二分店", text(paid, R.id.tvw_deptname));
		assertEquals("￥3180.0", text(paid, R.id.tvw_shouldpay));
		assertEquals("￥80.0", text(paid, R.id.tvw_subtraction));
		assertEquals("￥3100.0", text(paid, R.id.tvw_checkoutpay));
		assertEquals("支票", text(paid, R.id.tvw_saletype));
		assertEquals("九月对账", text(paid, R.id.tvw_fremark));
		assertEquals("0000-00-00", text(row(payoffs, 2), R.id.tvw_payoffdate));
		// The last sheet hides its remark line.
		assertEquals(View.GONE, row(payoffs, 2).findViewById(R.id.tvw_fremark).getVisibility());
		// Shading marks read sheets: the first is read and the second is not.
		assertTrue(shaded(row(payoffs, 0)));
		assertFalse(shaded(paid));

		// sums of ten million and more stay money amounts
		signIn("1002", "654321");
		payoffs = fromHome(3);
		assertEquals("10240980.00", text(payoffs, R.id.tvw_shouldpay));
		assertEquals("10200000.00", text(payoffs, R.id.tvw_checkoutpay));
	}

	@Test
	public void searchNarrowsThePayoffsAndNoMatchShowsZeros() throws Exception {
		signIn("1001", "123456");
		Activity payoffs = fromHome(3);
		View popup = search(payoffs);
		// Months are passed counting from 1; pickDate turns them into the picker's month, which
		// counts from 0.
		pickDate(popup.findViewById(R.id.begin_date), 2026, 10, 1);
		select(popup, R.id.status, "未读");
		// Each OK sends every field the popup holds at that moment, so the conditions add up:
		// begin date plus unread gives 2 sheets, the keyword then 1, and the branch added on top
		// of it none.
		popup.findViewById(R.id.btnOk).performClick();
		reply();
		assertEquals("我的账务(2)", text(payoffs, R.id.tvw_title));
		assertEquals("7640.00", text(payoffs, R.id.tvw_shouldpay));

		((EditText) popup.findViewById(R.id.keyword)).setText("JS202611019");
		popup.findViewById(R.id.btnOk).performClick();
		reply();
		assertEquals("我的账务(1)", text(payoffs, R.id.tvw_title));

		select(popup, R.id.deptname, "一分店");
		popup.findViewById(R.id.btnOk).performClick();
		reply();
		// With no match, the screen toasts, zeroes the totals and empties the list.
		assertEquals("查无相应的数据，您可以尝试点击右上角的按钮设置条件进行搜索", ShadowToast.getTextOfLatestToast());
		assertEquals("我的账务(0)", text(payoffs, R.id.tvw_title));
		assertEquals("0.00", text(payoffs, R.id.tvw_shouldpay));
		assertEquals("0.00", text(payoffs, R.id.tvw_checkoutpay));
		assertEquals(0, rows(payoffs));
	}

	@Test
	public void payoffDetailsListItemsAndTheSheetBecomesRead() throws Exception {
		signIn("1001", "123456");
		Activity detail = tap(fromHome(3), 1);
		assertEquals("FK202610018", text(detail, R.id.tvw_payoffid));
		assertEquals("JS202610018(行数:3)", text(detail, R.id.tvw_checkoutid));
		assertEquals("支票", text(detail, R.id.tvw_saletype));
		View item = row(detail, 1);
		// Detail items are numbered from 1 followed by "、", and the amount shows no decimals.
		assertEquals("2、", text(item, R.id.tvw_id));
		assertEquals("促销费", text(item, R.id.tvw_item));
		assertEquals("扣款", text(item, R.id.tvw_itemtype));
		assertEquals("￥80", text(item, R.id.tvw_amount));
		// The list, loaded again from home, now shades the sheet that was viewed.
		assertTrue(shaded(row(fromHome(3), 1)));
	}
}
