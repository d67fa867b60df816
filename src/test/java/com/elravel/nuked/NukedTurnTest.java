/*
 * Tests NukedTurn's round trip through persist and unpersist, which store a score and a strength
 * per player, plus a finished flag, as JSON keyed by player id. Reading takes the list of expected
 * ids and fills any missing ones with zeros. It skips unknown keys and accepts a number written as
 * a string. For null or malformed bytes it returns a turn with no players.
 */
package com.elravel.nuked;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NukedTurnTest {
    private static ArrayList<String> ids(String... ids) {
        return new ArrayList<String>(Arrays.asList(ids));
    }

    @Test
    public void persistsAndReadsBackScoresStrengthsAndFinished() {
        NukedTurn turn = new NukedTurn();
        turn.setData("p1", 3.5f, 2f);
        // A non-ASCII id checks that ids survive conversion to bytes and back.
        turn.setData("jó", 1f, 0.5f);
        turn.finishMatch();
        NukedTurn back = NukedTurn.unpersist(turn.persist(), ids("p1", "jó"));
        assertEquals(3.5f, back.getData("p1").x, 0);
        assertEquals(2f, back.getData("p1").y, 0);
        assertEquals(1f, back.getData("jó").x, 0);
        assertEquals(0.5f, back.getData("jó").y, 0);
        // isFinished returns an int, which is 1 after finishMatch.
        assertEquals(1, back.isFinished());
    }

    @Test
    public void readsOnlyExpectedIdsAndToleratesMissingStringOrBrokenData() {
        // Keys are the id plus _sc for the score (x) or _st for the strength (y). Here p1's score
        // is written as a string, and "other" is not an expected id.
        byte[] data = "{\"p1_sc\":\"4.5\",\"p1_st\":2,\"other_sc\":9}".getBytes(StandardCharsets.UTF_8);
        NukedTurn turn = NukedTurn.unpersist(data, ids("p1", "p2"));
        assertEquals(2, turn.getNumPlayers());
        assertNull(turn.getData("other"));
        assertEquals(4.5f, turn.getData("p1").x, 0);
        assertEquals(2f, turn.getData("p1").y, 0);
        // p2 has no keys but still counts as a player, with both values 0.
        assertEquals(0f, turn.getData("p2").x, 0);
        assertEquals(0f, turn.getData("p2").y, 0);
        assertEquals(0, turn.isFinished());

        // Null or unparsable input gives a turn with no players instead of an exception.
        assertEquals(0, NukedTurn.unpersist(null, ids("p1")).getNumPlayers());
        assertEquals(0, NukedTurn.unpersist("{broken".getBytes(StandardCharsets.UTF_8), ids("p1")).getNumPlayers());
    }
}
