package com.fenmevik.tv.pvr;

/**
 * Told of the recorder's and the player's status.
 */
public interface IPvrListener {
    void notifyRecordStatus(PvrRecordInfo info);

    void notifyPlayerStatus(int playerId, int length, int position, int status, long aout, long rate);
}
