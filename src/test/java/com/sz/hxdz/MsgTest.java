/*
 * Drives the message screens: the first page of the list and the next page on scroll, an empty
 * list, opening a message, writing through the recipient picker, and replying. To check each
 * delivery, the test signs in again as the receiver and reads the top row.
 */
package com.sz.hxdz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Messages: the list, reading, writing and replying. */
public class MsgTest extends AppTest {

	/**
	 * Read rows differ only in the text colour of the sender name.
	 */
	private static boolean read(View row) {
		return ((TextView) row.findViewById(R.id.tvw_username)).getCurrentTextColor()
				== row.getResources().getColor(R.color.readed_text_color);
	}

	/**
	 * Position 6 is the seventh home entry, the message list.
	 */
	private static Activity messages(String user, String password) throws Exception {
		signIn(user, password);
		return fromHome(6);
	}

	@Test
	public void messageListIsNewestFirstAndLoadsTheRestOnScroll() throws Exception {
		MsgActivity list = (MsgActivity) messages("1001", "123456");
		// The count in the title follows the rows loaded so far: 50 after the first page, 55 after
		// the second.
		assertEquals("我的信息(50)", text(list, R.id.tvw_title));
		View newest = row(list, 0);
		assertEquals("采购部张三", text(newest, R.id.tvw_username));
		assertEquals("2026-11-21", text(newest, R.id.tvw_createtime));
		assertEquals("第55期到货通知", text(newest, R.id.tvw_title));
		assertFalse(read(newest));
		assertTrue(read(row(list, 49)));

		ListView view = list.findViewById(R.id.lvw_data);
		// A first visible row of 42 with 9 visible reaches index 50, the last of 51 items, which
		// is the footer after 50 rows; two idle events in a row still load one page, so pageindex
		// ends at 1.
		list.onScroll(view, 42, 9, 51);
		list.onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		list.onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		reply();
		assertEquals(1, list.pageindex);
		assertEquals("我的信息(55)", text(list, R.id.tvw_title));
		assertEquals(55, rows(list));
	}

	@Test
	public void noMessages() throws Exception {
		Activity list = messages("guest", "guest");
		assertEquals("没有信息", ShadowToast.getTextOfLatestToast());
		assertEquals("我的信息(0)", text(list, R.id.tvw_title));
	}

	@Test
	public void readingAMessageShowsItAndMarksItRead() throws Exception {
		Activity list = messages("1001", "123456");
		Activity detail = tap(list, 0);
		// The detail shows the sender's name and id joined by "@", and hides the attachment line
		// for a message without one.
		assertEquals("采购部张三@cg01", text(detail, R.id.tvw_username));
		assertEquals("2026-11-21", text(detail, R.id.tvw_createtime));
		assertEquals("第55期到货通知", text(detail, R.id.tvw_title));
		assertEquals("请于本周内按订单送货，第55期。", text(detail, R.id.tvw_messagetext));
		assertEquals(View.GONE, detail.findViewById(R.id.tvw_annex).getVisibility());
		// Opening the list again from home shows the message read, so the service recorded the
		// reading.
		assertTrue(read(row(fromHome(6), 0)));
	}

	@Test
	public void writingAMessageToChosenUsers() throws Exception {
		Activity list = messages("1001", "123456");
		list.findViewById(R.id.btnSend).performClick();
		MsgsendActivity send = open(MsgsendActivity.class, next(list));

		// Sending checks receiver, title and text in that order; each failure only toasts and
		// leaves the screen open.
		send.findViewById(R.id.btnSend).performClick();
		assertEquals("收信者不能为空", ShadowToast.getTextOfLatestToast());

		send.findViewById(R.id.et_receiveuserid).performClick();
		// Tapping the receiver field starts the picker for a result, and the test hands the
		// picker's result back by hand.
		Intent request = next(send);
		Activity picker = open(UserselectActivity.class, request);
		ListView users = picker.findViewById(R.id.lvw_data);
		assertEquals(4, users.getAdapter().getCount());
		// All, then none, clears every box, so the two taps below tick exactly rows 0 and 3.
		picker.findViewById(R.id.btnAll).performClick();
		assertTrue(((CheckBox) row(picker, 3).findViewById(R.id.cb_box)).isChecked());
		picker.findViewById(R.id.btnNo).performClick();
		assertFalse(((CheckBox) row(picker, 0).findViewById(R.id.cb_box)).isChecked());
		users.performItemClick(null, 0, 0);
		users.performItemClick(null, 3, 3);
		picker.findViewById(R.id.btnOk).performClick();
		shadowOf(send).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("1002,cg01", text(send, R.id.et_receiveuserid));
		send.findViewById(R.id.btnSend).performClick();
		assertEquals("主题不能为空", ShadowToast.getTextOfLatestToast());
		type(send, R.id.et_title, "一月供货");
		send.findViewById(R.id.btnSend).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(send.isFinishing());

		type(send, R.id.et_messagetext, "一月的供货计划请查收。");
		send.findViewById(R.id.btnSend).performClick();
		reply();
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertTrue(send.isFinishing());

		// Both chosen receivers find the new message at the top of their list.
		assertEquals("一月供货", text(row(messages("cg01", "cg01"), 0), R.id.tvw_title));
		View received = row(messages("1002", "654321"), 0);
		assertEquals("一月供货", text(received, R.id.tvw_title));
		assertEquals("示例食品有限公司", text(received, R.id.tvw_username));
	}

	@Test
	public void replyingGoesBackToTheSender() throws Exception {
		Activity detail = tap(messages("1001", "123456"), 0);
		detail.findViewById(R.id.btnSend).performClick();
		// A reply presets the receiver to the sender's id and the title to "回复:" plus the original
		// title, and locks both fields.
		MsgsendActivity send = open(MsgsendActivity.class, next(detail));
		assertEquals("回复信息", text(send, R.id.tvw_type));
		assertEquals("cg01", text(send, R.id.et_receiveuserid));
		assertFalse(send.findViewById(R.id.et_receiveuserid).isEnabled());
		assertEquals("回复:第55期到货通知", text(send, R.id.et_title));
		assertFalse(send.findViewById(R.id.et_title).isEnabled());
		type(send, R.id.et_messagetext, "收到，本周送货。");
		send.findViewById(R.id.btnSend).performClick();
		reply();
		assertTrue(send.isFinishing());

		Activity sender = messages("cg01", "cg01");
		assertEquals("回复:第55期到货通知", text(row(sender, 0), R.id.tvw_title));
		assertEquals("示例食品有限公司", text(row(sender, 0), R.id.tvw_username));
	}
}
