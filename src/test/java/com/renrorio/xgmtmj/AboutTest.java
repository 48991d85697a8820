/*
 * Robolectric tests of the About, Leave Message and QR code screens opened from the More screen,
 * run against the test server that the base class provides. The helpers open a screen by clicking
 * a More row, read the server's stored messages through reflection, and type and submit a message.
 * The failure cases stop the server before acting, so the screens receive no reply.
 */
package com.renrorio.xgmtmj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.renrorio.xgmtmj.activity.AboatWeActivity;
import com.renrorio.xgmtmj.activity.ErweimaActivity;
import com.renrorio.xgmtmj.activity.LeaveMessageActivity;
import com.renrorio.xgmtmj.activity.MoreActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class AboutTest extends BrowseTestBase {

    /**
     * Starts the More screen, clicks the given row, and returns the activity it launched, obtained
     * through next().
     */
    private <T extends Activity> T fromMore(int row) throws Exception {
        MoreActivity more = start(MoreActivity.class);
        more.findViewById(row).performClick();
        return next(more);
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, String>> messages() {
        // Reads the server's private "db" map; its "message" entry holds one map per stored
        // message.
        return ((Map<String, List<Map<String, String>>>) getField(server, "db")).get("message");
    }

    private void send(LeaveMessageActivity leave, String text) {
        type(leave, R.id.leave_message_content, text);
        leave.findViewById(R.id.leave_message_submit).performClick();
        // settle lets the request and its reply complete before the caller asserts on the toast or
        // the table.
        settle();
    }

    @Test
    public void aboutUsShowsTheShopAndDialsAndMails() throws Exception {
        AboatWeActivity about = fromMore(R.id.layout_more_aboat);
        assertTrue(text(about, R.id.aboat_content).startsWith("    本商城为本地商户"));
        assertEquals("王经理", text(about, R.id.contact_user));
        assertEquals("service@shop.example", text(about, R.id.contact_email));
        assertEquals(120, picture((ImageView) about.findViewById(R.id.aboat_we_img)));
        about.findViewById(R.id.layout_contact_tel).performClick();
        Intent dial = started(about);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-64000000", dial.getDataString());
        about.findViewById(R.id.layout_contact_email).performClick();
        // The email row's started intent wraps the real one under EXTRA_INTENT, so the SENDTO
        // intent is read from that extra.
        Intent mail = started(about).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:service@shop.example", mail.getDataString());
    }

    @Test
    public void leaveMessageSendsTextAndRefusesAnEmptyOne() throws Exception {
        LeaveMessageActivity leave = fromMore(R.id.layout_more_leave_message);
        // Text that is only spaces counts as empty: a toast appears and nothing reaches the
        // server.
        send(leave, "  ");
        assertEquals("留言内容不能为空", toast());
        assertTrue(messages().isEmpty());
        send(leave, "希望多进些水果");
        assertEquals("留言成功，感谢您的反馈", toast());
        assertTrue(leave.isFinishing());
        assertEquals("希望多进些水果", messages().get(0).get("content"));
        // No login happens in this test, so the stored uid is empty.
        assertEquals("", messages().get(0).get("uid"));
    }

    @Test
    public void qrCodeScreenShowsItsPicture() throws Exception {
        ErweimaActivity qr = fromMore(R.id.layout_more_erweima);
        assertEquals("二维码", text(qr, R.id.page_title));
        assertEquals(R.drawable.erweima_code,
                shadowOf(((ImageView) qr.findViewById(R.id.erweima_img)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void failedMessageKeepsTheScreen() throws Exception {
        LeaveMessageActivity leave = start(LeaveMessageActivity.class);
        // With the server stopped the send fails. The screen stays open and the submit button is
        // enabled again.
        server.stop();
        send(leave, "再来一条");
        assertEquals("留言失败，请稍后再试", toast());
        assertFalse(leave.isFinishing());
        assertTrue(leave.findViewById(R.id.leave_message_submit).isEnabled());
    }

    @Test
    public void aboutWithoutAReplyShowsNoDataAndDialsNothing() throws Exception {
        server.stop();
        AboatWeActivity about = start(AboatWeActivity.class);
        assertEquals("暂无相关数据", toast());
        about.findViewById(R.id.layout_contact_tel).performClick();
        about.findViewById(R.id.layout_contact_email).performClick();
        // Without loaded data, neither contact row starts any activity.
        assertNull(started(about));
    }
}
