/*
 * Holds a score stored as tianzhi_score and a blacklist flag, both nullable Integers; it is the
 * payload of TianqiScoreS40AndBlackListResp.
 */
package com.quariren.model.thirdapi.resp;

public class TianqiScoreS40AndBlackListData {
    private Integer tianzhi_score;
    private Integer is_black;

    public Integer getTianzhi_score() {
        return tianzhi_score;
    }

    public void setTianzhi_score(Integer tianzhi_score) {
        this.tianzhi_score = tianzhi_score;
    }

    public Integer getIs_black() {
        return is_black;
    }

    public void setIs_black(Integer is_black) {
        this.is_black = is_black;
    }

    public TianqiScoreS40AndBlackListData() {
    }

    /**
     * Takes the score first and is_black second; both are Integer, so a call with the two swapped
     * still compiles.
     */
    public TianqiScoreS40AndBlackListData(Integer tianzhi_score, Integer is_black) {
        this.tianzhi_score = tianzhi_score;
        this.is_black = is_black;
    }
}
