package com.jalteren.sdk.phs;

/**
 * Sends the collected PHS data to JALTEREN traffic services.
 */
interface IPhsSender {

    /**
     * Sends the data collected so far.
     *
     * @param userReportId id of the user report the data belongs to, if any.
     */
    void send(String userReportId);
}
