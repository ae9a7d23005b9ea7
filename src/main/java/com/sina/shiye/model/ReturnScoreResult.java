/*
 * Pairs a group position with the ScoreList that belongs to it.
 */
package com.sina.shiye.model;

public class ReturnScoreResult {
    public int groupPosition;
    public ScoreList scoreList;
}
