/*
 * Checks the sales and stock lists, which load 20 rows per page and fetch the next page when the
 * footer scrolls into view, along with their header totals, searches and per-branch details. Sales
 * start with a month-to-date range, so most tests first search the whole range. The dz01 user gets
 * the sales screens without sale amounts.
 */
package com.sz.hxdz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Sales and stock: paged lists, totals and details. */
public class SaleStockTest extends AppTest {

	/** Searches sales over the stand-in's whole range, from October to December 2026. */
	private static void searchAllSales(Activity sales, String keyword) throws Exception {
		View popup = search(sales);
		pickDate(popup.findViewById(R.id.begin_date), 2026, 10, 1);
		pickDate(popup.findViewById(R.id.end_date), 2026, 12, 31);
		((EditText) popup.findViewById(R.id.keyword)).setText(keyword);
		popup.findViewById(R.id.btnOk).performClick();
		// the list lays out again before the reply, as when the keyboard closes
		ListView list = sales.findViewById(R.id.lvw_data);
		// Shrinking the list by one pixel makes it lay out again while the request is still
		// running, and the reply must still land.
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() - 1);
		reply();
	}

	/** Scrolls the list to its footer and lets it rest there twice before the page comes, as a user may. */
	private static <T extends Activity & AbsListView.OnScrollListener> void scrollToFooter(T screen) throws Exception {
		ListView list = screen.findViewById(R.id.lvw_data);
		int rows = rows(screen);
		// With 20 rows, first visible row 12 and 9 visible reach index 20, which is the footer,
		// the last of 21 items.
		screen.onScroll(list, rows - 8, 9, rows + 1);
		// The second idle event must not start a second page request.
		screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		reply();
	}

	private static int footer(Activity activity) {
		ListView list = activity.findViewById(R.id.lvw_data);
		// rows() leaves the footer out, so the footer sits at adapter index rows().
		return list.getAdapter().getView(rows(activity), null, list).getVisibility();
	}

	@Test
	public void salesListTotalsAndLoadsTheNextPageOnScroll() throws Exception {
		signIn("1001", "123456");
		SaleActivity sales = (SaleActivity) fromHome(4);
		View popup = search(sales);
		// Before any search, the begin date is the first of the current month.
		assertEquals(String.format("%tY-%<tm-01", new Date()), ((EditText) popup.findViewById(R.id.begin_date)).getText().toString());
		popup.findViewById(R.id.btnCancel).performClick();

		searchAllSales(sales, "");
		// There are 25 sales, but only the first 20 rows load, with the footer shown to ask for
		// more.
		assertEquals("我的销售(25)", text(sales, R.id.tvw_title));
		assertEquals("984", text(sales, R.id.tvw_quantity));
		assertEquals("4100.7", text(sales, R.id.tvw_subcost));
		assertEquals("5125.87", text(sales, R.id.tvw_subsale));
		assertEquals(20, rows(sales));
		assertEquals(View.VISIBLE, footer(sales));
		View first = row(sales, 0);
		assertEquals("1、原味饼干", text(first, R.id.tvw_fcomname));
		assertEquals("41", text(first, R.id.tvw_fquantity));
		assertEquals("代销", text(first, R.id.tvw_saletype));

		// The second page adds the last 5 and carries the numbering on from 21; scrolling again
		// loads nothing and hides the footer.
		scrollToFooter(sales);
		assertEquals(1, sales.pageindex);
		assertEquals(25, rows(sales));
		assertEquals("21、虾条", text(row(sales, 20), R.id.tvw_fcomname));
		scrollToFooter(sales);
		assertEquals(25, rows(sales));
		assertEquals(View.GONE, footer(sales));

		// A new search starts again from the first page.
		searchAllSales(sales, "饼干");
		assertEquals("我的销售(4)", text(sales, R.id.tvw_title));
		assertEquals(4, rows(sales));

		searchAllSales(sales, "没有这种商品");
		assertEquals("查无相应的数据，您可以尝试点击右上角的按钮设置条件进行搜索", ShadowToast.getTextOfLatestToast());
		assertEquals("我的销售(0)", text(sales, R.id.tvw_title));
		// With no match, the quantity total shows "0" while the money total shows "0.00".
		assertEquals("0", text(sales, R.id.tvw_quantity));
		assertEquals("0.00", text(sales, R.id.tvw_subsale));
		assertEquals(0, rows(sales));
	}

	@Test
	public void saleDetailsShowTheProductPerBranchAndDay() throws Exception {
		signIn("1001", "123456");
		Activity sales = fromHome(4);
		searchAllSales(sales, "");
		Activity detail = tap(sales, 0);
		assertEquals("原味饼干", text(detail, R.id.tvw_fcomname));
		// The detail lists the first product once per branch and day, numbered from 1.
		assertEquals(4, rows(detail));
		View day = row(detail, 0);
		assertEquals("1、二分店", text(day, R.id.tvw_deptname));
		assertEquals("2026-10-08", text(day, R.id.tvw_saledate));
		assertEquals("5", text(day, R.id.tvw_fquantity));
		assertEquals("25", text(day, R.id.tvw_subcost));
		assertEquals("31.25", text(day, R.id.tvw_subsale));
	}

	@Test
	public void dzUserSeesNoSaleAmounts() throws Exception {
		signIn("dz01", "dz01");
		Activity sales = fromHome(4);
		searchAllSales(sales, "");
		assertEquals("我的销售(3)", text(sales, R.id.tvw_title));
		assertEquals("567.1", text(sales, R.id.tvw_subcost));
		// For dz01 the sale total and its label are hidden and empty, and list rows hide the sale
		// column; detail rows lack that view entirely.
		assertEquals(View.GONE, sales.findViewById(R.id.lbl_subsale).getVisibility());
		assertEquals("", text(sales, R.id.tvw_subsale));
		assertEquals(View.GONE, row(sales, 0).findViewById(R.id.tvw_subsale).getVisibility());
		Activity detail = tap(sales, 0);
		assertEquals(View.GONE, detail.findViewById(R.id.tvw_subsale).getVisibility());
		assertNull(row(detail, 0).findViewById(R.id.tvw_subsale));
	}

	@Test
	public void stockListTotalsPagesAndSearches() throws Exception {
		signIn("1001", "123456");
		StockActivity stock = (StockActivity) fromHome(5);
		// Stock loads its first page when opened, without a search.
		assertEquals("我的库存(25)", text(stock, R.id.tvw_title));
		assertEquals("1690.0", text(stock, R.id.tvw_quantity));
		assertEquals("￥7106.2", text(stock, R.id.tvw_totalmoney));
		assertEquals(20, rows(stock));
		View first = row(stock, 0);
		assertEquals("1、原味饼干", text(first, R.id.tvw_fcomname));
		assertEquals("96.0", text(first, R.id.tvw_fquantity));
		assertEquals("3.19", text(first, R.id.tvw_avgprice));
		assertEquals("306.0", text(first, R.id.tvw_total));

		scrollToFooter(stock);
		assertEquals(1, stock.pageindex);
		assertEquals(25, rows(stock));

		View popup = search(stock);
		// The stock popup offers no date range.
		assertEquals(View.GONE, popup.findViewById(R.id.begin_date).getVisibility());
		((EditText) popup.findViewById(R.id.keyword)).setText("饼干");
		popup.findViewById(R.id.btnOk).performClick();
		reply();
		assertEquals("我的库存(4)", text(stock, R.id.tvw_title));

		((EditText) popup.findViewById(R.id.keyword)).setText("");
		select(popup, R.id.deptname, "二分店");
		popup.findViewById(R.id.btnOk).performClick();
		reply();
		assertEquals("我的库存(19)", text(stock, R.id.tvw_title));

		((EditText) popup.findViewById(R.id.keyword)).setText("没有这种商品");
		popup.findViewById(R.id.btnOk).performClick();
		reply();
		assertEquals("查无相应的数据，您可以尝试点击右上角的按钮设置条件进行搜索", ShadowToast.getTextOfLatestToast());
		assertEquals("我的库存(0)", text(stock, R.id.tvw_title));
		assertEquals(0, rows(stock));
	}

	@Test
	public void stockDetailsShowTheProductPerBranch() throws Exception {
		signIn("1001", "123456");
		StockActivity stock = (StockActivity) fromHome(5);
		Activity detail = tap(stock, 0);
		assertTrue(detail instanceof StockdetailActivity);
		assertEquals(3, rows(detail));
		assertEquals("三分店", text(row(detail, 0), R.id.tvw_deptname));
		assertEquals("36", text(row(detail, 0), R.id.tvw_fquantity));
		assertEquals("2.5", text(row(detail, 0), R.id.tvw_avgprice));
		assertEquals("90", text(row(detail, 0), R.id.tvw_total));

		// Rows from the second page open their detail as well.
		scrollToFooter(stock);
		assertEquals(2, rows(tap(stock, 20)));
	}
}
