/*
 * Holds a score and a blacklist flag as nullable Integers; it is the payload of
 * TianqiScoreS16AndBlackListResp.
 */
package com.quariren.model.thirdapi.resp;

public class TianqiScoreS16AndBlackListData {
    private Integer score;
    private Integer is_black;


    /**
     * Takes score first and is_black second; both are Integer, so a call with the two swapped
     * still compiles.
     */
    public TianqiScoreS16AndBlackListData(Integer score, Integer is_black) {
        this.score = score;
        this.is_black = is_black;
    }

    public TianqiScoreS16AndBlackListData() {
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public Integer getIs_black() {
        return is_black;
    }

    public void setIs_black(Integer is_black) {
        this.is_black = is_black;
    }
}
