/*
 * Moves cards from the signed-in dealer to sub-dealer 6 and browses card history, checking counts
 * in the store and text on the clipboard. The dealer starts with 20 import, 5 lifelong import, 12
 * annual and 2 lifelong cards, as the screens show. Every expected count follows from those by
 * subtraction and addition.
 */
package com.lanvevan.tracker.ui.dealer;

import static com.lanvevan.tracker.AppDriver.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.ListView;

import com.lanvevan.tracker.R;

import org.junit.Test;

/** Card moves to a sub-dealer, the card history and a record's detail. */
public class CardJobsTest extends DealerJobs {

    @Test
    public void cardsOfEachKindMoveToASubDealer() throws Exception {
        Activity move = open(CardMoveActivity.class);
        awaitText(move, "My asset:Import card(20),Lifelong import card(5),Annual card(12),Lifelong card(2)");
        click(move, R.id.rly_targetcustomer);
        pick(move, "east", "East Sub Dealer");
        // Once the sub-dealer is picked, the screen shows its counts; its stored import count
        // after the move is 2, even though -1 is shown here.
        awaitText(move, "Import card(-1),Lifelong import card(-1),Annual card(4),Lifelong card(1)");
        type(move, R.id.et_cardnumber_newcard, "1.5");
        click(move, R.id.tabs_right_tv);
        // A fractional count is refused, with the number in the message.
        awaitToast("Invalid number:1.5");
        type(move, R.id.et_cardnumber_newcard, "2");
        type(move, R.id.et_cardnumber_annualcard, "3");
        type(move, R.id.et_cardnumber_lifelongcard, "1");
        click(move, R.id.tabs_right_tv);
        // The move is confirmed in the custom dialog, and the screen finishes right after.
        dialog().findViewById(R.id.tv_done).performClick();
        assertTrue(move.isFinishing());
        // For the dealer, 20-2=18 import, 12-3=9 annual and 2-1=1 lifelong; for the sub-dealer,
        // 4+3=7 annual and 1+1=2 lifelong.
        assertEquals(18, cards(1).get("importpoint").getAsInt());
        assertEquals(9, cards(1).get("yearrechargepoint").getAsInt());
        assertEquals(1, cards(1).get("zsrechargepoint").getAsInt());
        assertEquals(2, cards(6).get("importpoint").getAsInt());
        assertEquals(7, cards(6).get("yearrechargepoint").getAsInt());
        assertEquals(2, cards(6).get("zsrechargepoint").getAsInt());
    }

    @Test
    public void rechargeCardsMoveToTheCustomerOfTheExtras() throws Exception {
        // The target customer comes from the extras, so no picker is opened.
        Activity move = open(RechargeCardMoveActivity.class, "customerid", 6, "customername", "East Sub Dealer",
                "customeraccount", "subdealer", "customertype", 1);
        awaitText(move, "East Sub Dealer(subdealer)");
        awaitText(move, "My asset:Annual card(12),Lifelong card(2)");
        type(move, R.id.et_cardnumber, "2");
        click(move, R.id.tabs_right_tv);
        dialog().findViewById(R.id.tv_done).performClick();
        assertTrue(move.isFinishing());
        // Two annual cards move: 12 becomes 10 for the dealer, and 4 becomes 6 for sub-dealer 6.
        assertEquals(10, cards(1).get("yearrechargepoint").getAsInt());
        assertEquals(6, cards(6).get("yearrechargepoint").getAsInt());
    }

    @Test
    public void historyOpensARecordWhoseImeisAreCopied() throws Exception {
        Activity history = open(CardHistoryActivity.class);
        ListView list = history.findViewById(R.id.rotate_header_list_view);
        // Once loaded, the history holds three records; row 0 is a recharge record and row 1 an
        // import of five devices.
        idleUntil(() -> list.getAdapter().getCount() == 3);
        list.performItemClick(null, 0, 0);
        Activity recharge = next();
        awaitText(recharge, "358000000000103");
        click(recharge, R.id.lly_imei);
        assertEquals("358000000000103", clipboard());

        list.performItemClick(null, 1, 1);
        Activity imported = next();
        awaitText(imported, "Imported 5 devices");
        click(imported, R.id.rly_imeis);
        // The imported IMEIs are copied joined by commas.
        assertTrue(clipboard().startsWith("358000000000101,358000000000102,"));
    }
}
