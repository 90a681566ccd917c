package com.zalmevik.tv.videoconference.util;

import com.zalmevik.conference.rtc.model.Customer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The window slots the user pinned people to (custom sort), by RTC user id, and the participant
 * list's order.
 */
public class LayoutPosHelper {
    private final Map<String, Integer> mPos = new HashMap<>();

    /**
     * Participant list order: host, yourself, managers, guests, then attendees; otherwise the
     * order they came in.
     */
    public static void sortParticipant(List<Customer> list) {
        if (list == null || list.size() < 2) return;
        Collections.sort(list, Comparator.comparingInt(LayoutPosHelper::rank));
    }

    private static int rank(Customer c) {
        if (c.isHost()) return 0;
        if (c.isLocalUser()) return 1;
        if (c.isAdmin()) return 2;
        if (c.isAttendee()) return 4;
        return 3;
    }

    public synchronized void clear() {
        mPos.clear();
    }

    public synchronized void setPos(String rtcUserId, int pos) {
        mPos.put(rtcUserId, pos);
    }

    /**
     * The slot pinned for that user, -1 when none.
     */
    public synchronized int getPos(String rtcUserId) {
        Integer pos = rtcUserId == null ? null : mPos.get(rtcUserId);
        return pos == null ? -1 : pos;
    }

    /**
     * The user pinned to that slot, or null.
     */
    public synchronized String getPosId(int pos) {
        for (Map.Entry<String, Integer> e : mPos.entrySet()) {
            if (e.getValue() == pos) return e.getKey();
        }
        return null;
    }

    /**
     * Moves each pinned user in the window list to its slot, lowest slot first; slots past the
     * end of the list put the user last.
     */
    public synchronized void sort(List<Customer> list) {
        if (mPos.isEmpty() || list == null) return;
        List<Map.Entry<String, Integer>> pins = new ArrayList<>(mPos.entrySet());
        pins.sort(Comparator.comparingInt(Map.Entry::getValue));
        for (Map.Entry<String, Integer> pin : pins) {
            for (int i = 0; i < list.size(); i++) {
                Customer c = list.get(i);
                if (pin.getKey().equals(c.getRtcUserId())) {
                    list.remove(i);
                    list.add(Math.min(pin.getValue(), list.size()), c);
                    break;
                }
            }
        }
    }
}
