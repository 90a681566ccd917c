/*
 * Callback contract for digital-tuner events. An implementation receives scan start, progress,
 * completion, cancellation and error, channel selection and event-information updates. It also
 * receives relay, link-service, smart-card and mail notices, EWS start and end, repack counts and
 * a change of standard. Nothing here fixes which thread calls it or in what order.
 */
package com.fenmevik.tv.dtv;

import com.fenmevik.tv.common.AdmCallBackParaClass;
import com.fenmevik.tv.common.EventRelayCallBackParaClass;
import com.fenmevik.tv.common.LinkServiceCallBackParaClass;

/**
 * Told of the digital tuner's events: scans, EPG updates, smart card, mail, EWS and the rest.
 */
public interface IDtvListener {
    void notifyScanStarted();

    void notifyScanProgress(DtvChannelInfo info);

    void notifyScanPercentageProgress(int frequency, int percentage);

    void notifyScanFrequency(int frequency);

    void notifyScanCompleted();

    void notifyScanCanceled();

    void notifyScanError();

    void notifyChannelSelect(int channelNo, int subChannel);

    /**
     * Overloaded with the variant below that carries a service id, so an implementation must
     * supply both.
     */
    void notifyPFEventInfoUpdate();

    void notifyPFEventInfoUpdate(int serviceId);

    void notifyScheduledEventInfoUpdate(int serviceId);

    void notifyDtvEventRelay(EventRelayCallBackParaClass info);

    void notifyDtvAdm(AdmCallBackParaClass info);

    void notifyLinkService(LinkServiceCallBackParaClass info);

    void notifySmartCard(int cardId, int reason, int errorCode);

    void notifyBroadcastMail(int reason, int mailLeftSpace, int mailChange);

    void notifyEwsStart(int serviceId);

    void notifyEwsEnd(int serviceId);

    void notifyFreRepackAvailableInfo(int count);

    void notifyFreRepackObtainInfo(int count);

    void notifyDtvStandardChanged(int dtvStandard);
}
