/*
 * Checks the three sheet screens opened from the first three home grid entries (orders, return
 * notices and check sheets) against the service. It covers list titles with counts, money totals,
 * row texts, shading of read sheets, the search popup's filters, and detail screens with numbered
 * lines. Opening a list sets MyApplication.sheetType. Opening a detail marks that sheet read on
 * the service, so a later list shows it shaded.
 */
package com.sz.hxdz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.sz.model.MyApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Orders, return notices and check sheets. */
public class SheetTest extends AppTest {

	@Test
	public void ordersListCountsSumsAndShadesReadOnes() throws Exception {
		signIn("1001", "123456");
		Activity orders = fromHome(0);
		assertTrue(orders instanceof UnOrderActivity);
		assertEquals("order", MyApplication.sheetType);
		assertEquals("我的订单(4)", text(orders, R.id.tvw_title));
		// The service makes each order's amount from its lines' quantity times price, rounded to
		// cents; this total covers the four listed orders and carries the yuan sign.
		assertEquals("￥1376.40", text(orders, R.id.tvw_totalmoney));
		View first = row(orders, 0);
		// The number in brackets is the order's count of lines.
		assertEquals("DD202609001 (行数:3)", text(first, R.id.lvw_orderid));
		assertEquals("一分店", text(first, R.id.lvw_deptname));
		// An order without a remark hides the remark view instead of showing it empty.
		assertEquals(View.GONE, first.findViewById(R.id.lvw_fremark).getVisibility());
		assertTrue(shaded(first));
		assertEquals("请尽快送货", text(row(orders, 1), R.id.lvw_fremark));
		assertFalse(shaded(row(orders, 1)));
	}

	@Test
	public void searchNarrowsTheOrdersAndNoMatchEmptiesTheList() throws Exception {
		signIn("1001", "123456");
		Activity orders = fromHome(0);
		// the branches come from the service off the UI thread: until then only "all branches"
		orders.findViewById(R.id.btnSearch).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		Spinner branches = popup.findViewById(R.id.deptname);
		assertEquals(1, branches.getCount());
		reply();
		// Four entries: the all-branches entry plus the three branch names the service sends.
		assertEquals(4, branches.getCount());
		pickDate(popup.findViewById(R.id.begin_date), 2026, 10, 1);
		pickDate(popup.findViewById(R.id.end_date), 2026, 12, 31);
		// The picked date shows as yyyy-MM-dd, here the first of October.
		assertEquals("2026-10-01", ((EditText) popup.findViewById(R.id.begin_date)).getText().toString());
		select(popup, R.id.status, "未读");
		select(popup, R.id.deptname, "一分店");
		popup.findViewById(R.id.btnOk).performClick();
		reply();
		// Unread orders of the first branch between 2026-10-01 and 2026-12-31 leave one order,
		// DD202612004, with five lines.
		assertEquals("我的订单(1)", text(orders, R.id.tvw_title));
		assertEquals("DD202612004 (行数:5)", text(row(orders, 0), R.id.lvw_orderid));

		popup = search(orders);
		((EditText) popup.findViewById(R.id.keyword)).setText("尽快");
		// An empty branch means all branches; the service looks for the keyword in ids, names,
		// barcodes, trademarks and remarks, and here it matches one order's remark.
		select(popup, R.id.deptname, "");
		popup.findViewById(R.id.btnOk).performClick();
		reply();
		assertEquals("我的订单(1)", text(orders, R.id.tvw_title));

		((EditText) popup.findViewById(R.id.keyword)).setText("没有这张单");
		popup.findViewById(R.id.btnOk).performClick();
		reply();
		// A search with no match shows this hint and empties the list, the count and the total
		// rather than keeping the previous result.
		assertEquals("查无相应的数据，您可以尝试点击右上角的按钮设置条件进行搜索", ShadowToast.getTextOfLatestToast());
		assertEquals("我的订单(0)", text(orders, R.id.tvw_title));
		assertEquals("￥0.00", text(orders, R.id.tvw_totalmoney));
		assertEquals(0, rows(orders));
	}

	@Test
	public void orderDetailsListLinesAndTheOrderBecomesRead() throws Exception {
		signIn("1001", "123456");
		Activity orders = fromHome(0);
		Activity detail = tap(orders, 1);
		assertEquals("DD202610002 (行数:4)", text(detail, R.id.lvw_orderid));
		assertEquals("请尽快送货", text(detail, R.id.lvw_fremark));
		View line = row(detail, 0);
		// Product names are prefixed with the line's 1-based position.
		assertEquals("1、牛奶饼干", text(line, R.id.tvw_fcomname));
		assertEquals("24", text(line, R.id.tvw_fquantity));
		assertEquals("6", text(line, R.id.tvw_fprice));
		// The line total is quantity times price: 24 × 6 = 144.
		assertEquals("144", text(line, R.id.tvw_total));
		assertEquals("2、棒棒糖", text(row(detail, 1), R.id.tvw_fcomname));
		// Back on the list, the order whose detail was opened now shows shaded as read.
		assertTrue(shaded(row(fromHome(0), 1)));
	}

	@Test
	public void dzUserSeesOrderLinesWithoutPrices() throws Exception {
		signIn("dz01", "dz01");
		Activity detail = tap(fromHome(0), 0);
		View line = row(detail, 0);
		assertEquals("1、酸奶", text(line, R.id.tvw_fcomname));
		assertEquals("12", text(line, R.id.tvw_fquantity));
		// For this user the line layout has no price view at all, so the lookup gives null rather
		// than a hidden view.
		assertNull(line.findViewById(R.id.tvw_fprice));
	}

	@Test
	public void returnNoticesAndTheirDetails() throws Exception {
		signIn("1001", "123456");
		Activity returns = fromHome(1);
		// The second home entry sets the sheet type returnmain, which brings up the return
		// notices.
		assertEquals("returnmain", MyApplication.sheetType);
		assertEquals("退货通知单(2)", text(returns, R.id.tvw_title));
		Activity detail = tap(returns, 0);
		assertEquals("TH202610005 (行数:2)", text(detail, R.id.lvw_orderid));
		assertEquals("1、燕麦片", text(row(detail, 0), R.id.tvw_fcomname));
		assertEquals("264", text(row(detail, 0), R.id.tvw_total));
	}

	@Test
	public void checkSheetsWithTheirTypeFilterAndDetails() throws Exception {
		signIn("1001", "123456");
		Activity checks = fromHome(2);
		assertTrue(checks instanceof CheckActivity);
		assertEquals("我的验收单(3)", text(checks, R.id.tvw_title));
		assertEquals("861.60", text(checks, R.id.tvw_totalmoney));
		assertEquals("直送", text(row(checks, 0), R.id.tvw_checktype));
		// The search popup of check sheets shows the check type filter.
		assertEquals(View.VISIBLE, search(checks).findViewById(R.id.checktype).getVisibility());

		Activity detail = tap(checks, 2);
		// A check sheet detail makes the linear_check section visible, which holds its sale type
		// and check type.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.linear_check).getVisibility());
		assertEquals("代销", text(detail, R.id.tvw_saletype));
		assertEquals("直送", text(detail, R.id.tvw_checktype));
		assertEquals("YS202611014 (行数:4)", text(detail, R.id.lvw_orderid));
		assertEquals("1、蛋卷", text(row(detail, 0), R.id.tvw_fcomname));
		assertEquals("180", text(row(detail, 0), R.id.tvw_total));
	}
}
