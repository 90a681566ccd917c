package com.zalmevik.conference.pair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalmevik.conference.ConferenceTestBase;
import com.zalmevik.conference.Events;
import com.zalmevik.conference.RemoteTerminal;
import com.zalmevik.conference.task.Callback;
import com.zalnovia.himtgsig.Parameter;
import com.zalnovia.im.IMSDK;
import com.zalnovia.standin.ImServer;
import com.zalnovia.standin.MeetingServer;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * TV-phone pairing: the environment the server confirms, the TV's pair code, the phone checking
 * it, the relation, and the control channel over IM (IMManager) in both directions until the
 * pairing is removed.
 */
public class PairingTest extends ConferenceTestBase {

    @Test
    public void phonePairsWithTheTvCodeAndTheyTalkOverTheControlChannel() throws Exception {
        User owner = register("电视");
        // the pairing environment confirmed follows the session: private, then public
        cm.setPublicParameter(null, true, owner.token, owner.id());
        Events env = new Events();
        PairManager.getPairEnv(env.listener(Callback.class));
        // Before sign-in the environment callback answers 1 and the environment is not public.
        assertEquals(1, env.await("callback")[0]);
        assertFalse(PairManager.isPublicEnv());
        signIn(owner);
        env.clear();
        PairManager.getPairEnv(env.listener(Callback.class));
        // After signIn the same call answers 0.
        assertEquals(0, env.await("callback")[0]);
        Events code = new Events();
        PairManager.getPairCode(true, code.listener(Callback.class));
        Parameter.PairCodeInfo tvInfo = (Parameter.PairCodeInfo) code.await("callback")[0];
        assertEquals(0, tvInfo.result);
        // The code handed to the callback is also kept by PairManager as its current pair info.
        assertEquals(tvInfo.pairCode, PairManager.getPairInfo().pairCode);

        User phoneUser = register("手机");
        RemoteTerminal phone = new RemoteTerminal(phoneUser.account, phoneUser.token, "phone-" + phoneUser.id());
        // Prefixing the real code with "x" gives a code the server does not know.
        assertEquals(MeetingServer.ERR_PAIR_CODE_INVALID, phone.signal.pairCheckCodeSync("x" + tvInfo.pairCode).result);
        Parameter.PairCodeInfo phoneInfo = phone.signal.pairCheckCodeSync(tvInfo.pairCode);
        assertEquals(0, phoneInfo.result);
        RemoteTerminal other = new RemoteTerminal(phoneUser.account, phoneUser.token, "phone-2-" + phoneUser.id());
        // Another device of the same phone account using the code already taken is refused as
        // used, so one code pairs only one phone.
        assertEquals(MeetingServer.ERR_PAIR_CODE_USED, other.signal.pairCheckCodeSync(tvInfo.pairCode).result);

        Events relation = new Events();
        PairManager.getPairRelation(tvInfo.pairCode, relation.listener(Callback.class));
        // Two devices in the relation: the TV and the phone that checked the code.
        assertEquals(2, ((Parameter.PairRelationInfo) relation.await("callback")[0]).devices.length);
        assertEquals(phone.info.deviceId, PairManager.getPairRemoteDevice().deviceId);

        Events channel = new Events();
        PairManager.get().setWsCallback(channel.listener(PairManager.WsCallback.class));
        // join returns 0 at once, and onJoin reports 0 later, asynchronously.
        assertEquals(0, PairManager.get().join(PairManager.getPairInfo()));
        assertEquals(0, channel.await("onJoin")[0]);
        List<IMSDK.Msg> atPhone = new CopyOnWriteArrayList<>();
        // The phone side enters the IM group with the group, user id and token from its own
        // successful code check.
        ImServer.Peer peer = ImServer.get().attach(phoneInfo.groupId, phoneInfo.userId, phoneInfo.token, atPhone::add);
        until(() -> PairManager.get().isPairing());

        // A setting sent by the TV arrives at the phone as a MeetingSetting call whose JSON body
        // carries the key and value.
        PairManager.get().sendSet(PairManager.Method.MeetingSetting, PairManager.Key.MuteMode, 1);
        until(() -> !atPhone.isEmpty());
        assertEquals(PairManager.Method.MeetingSetting, atPhone.get(0).api);
        assertEquals(1, new JSONObject(atPhone.get(0).message).getInt(PairManager.Key.MuteMode));

        peer.send(PairManager.Method.MeetingControl, PairManager.Type.Set, "{\"mic\":0}");
        // The phone's control message reaches the TV through the channel callback; all returns
        // every recorded onMessage, so the match does not depend on order.
        until(() -> channel.all("onMessage").stream()
                .anyMatch(args -> PairManager.Method.MeetingControl.equals(((IMSDK.Msg) args[0]).api)));

        Events removed = new Events();
        PairManager.removePairCode(tvInfo.pairCode, removed.listener(Callback.class));
        assertEquals(0, removed.await("callback")[0]);
        // Removing the code clears the applied state asynchronously, so the test polls for it
        // before checking isPairing.
        until(() -> !PairManager.get().isPairCodeApplied());
        assertFalse(PairManager.get().isPairing());
        until(() -> atPhone.stream().anyMatch(m -> PairManager.Method.GroupRelease.equals(m.api)));
        // Any non-zero result counts: the relation for the removed code is gone.
        assertTrue(phone.signal.pairGetRelationSync(tvInfo.pairCode).result != 0);
    }
}
