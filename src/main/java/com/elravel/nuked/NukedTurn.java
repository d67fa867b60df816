/*
 * Holds one match turn's state, a per-player score and strength plus a finished flag, and converts
 * it to and from UTF-8 JSON bytes. persist writes each player as two keys, "<id>_sc" and
 * "<id>_st", next to "finished". unpersist rebuilds a turn from those bytes, but only for the
 * participant ids the caller supplies.
 */
package com.elravel.nuked;

import android.renderscript.Float2;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NukedTurn {
    public static final String TAG = "EBTurn";

    public String data = "";
    /**
     * Float2.x holds the score and Float2.y the strength. A repeated setData for the same id
     * replaces the earlier pair.
     */
    public Map<String, Float2> playerData = new TreeMap<String, Float2>();
    public int finished = 0;

    public int getNumPlayers() {
        return playerData.size();
    }

    public void setData(String playerId, float score, float strength) {
        playerData.put(playerId, new Float2(score, strength));
    }

    public Float2 getData(String playerId) {
        return playerData.get(playerId);
    }

    public int isFinished() { return finished; }

    public void finishMatch() {
        finished = 1;
    }

      public byte[] persist() {
        JSONObject retVal = new JSONObject();
        
        try {
          for (Map.Entry<String, Float2> entry: playerData.entrySet()) {
            Float2 f2 = entry.getValue();
            // For player "p1" this writes "p1_sc" and "p1_st". unpersist relies on these same
            // suffixes to read the values back.
            String scoreKey = entry.getKey() + "_sc";
            String strKey = entry.getKey() + "_st";
            retVal.put(scoreKey, f2.x);
            retVal.put(strKey, f2.y);
          }
          retVal.put("finished", finished);
        
        } catch (JSONException ex) {
            // Note: this really should not happen since this code is under
            // our control.
            ex.printStackTrace();
        }
        
        String st = retVal.toString();
        Log.d(TAG, "==== PERSISTING\n" + st);
        return st.getBytes(Charset.forName("UTF-8"));
      }

    public static NukedTurn unpersist(byte[] byteArray, ArrayList<String> expectedParticipantList) {
      // A null array yields an empty turn with no players and finished 0, not null.
      if (byteArray == null) {
        Log.d(TAG, "Empty array---possible bug.");
        return new NukedTurn();
      }
      String st = null;
      try {
        st = new String(byteArray, "UTF-8");
      } catch (UnsupportedEncodingException ex) {
        // should never happen, since the encoding is hard-coded.
        ex.printStackTrace();
        return null;
      }
      Log.d(TAG, "====UNPERSIST \n" + st);
      NukedTurn turn = new NukedTurn();

      try {
        JSONObject retVal = new JSONObject(st);

        // Stored players missing from expectedParticipantList are dropped. An expected player with
        // no stored keys gets score 0 and strength 0.
        for (int i = 0; i < expectedParticipantList.size(); ++i) {
          String participantId = expectedParticipantList.get(i);
          String scoreKey = participantId + "_sc";
          String strKey = participantId + "_st";

          float score = 0.0f, strength = 0.0f;
          // getString turns the stored number into text, which Float.valueOf then parses. A stored
          // 12.5 comes back as 12.5f.
          if (retVal.has(scoreKey)) score = Float.valueOf(retVal.getString(scoreKey));
          if (retVal.has(strKey))   strength = Float.valueOf(retVal.getString(strKey));
          turn.setData(participantId, score, strength);
        }

        if (retVal.has("finished")) {
          turn.finished = retVal.getInt("finished");
        }

      } catch (JSONException ex) {
        // Note: this really should not happen since this code is under
        // our control.
        ex.printStackTrace();
      }

      // If the JSON fails to parse partway, the turn returned holds only the players read before
      // the exception.
      return turn;
    }

}
