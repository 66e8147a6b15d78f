/*
 * Stand-in for the softphone SDK (not the vendor's code): its static API. Each nested class is a
 * thin front onto the in-memory Engine; the status notification is posted through the
 * NotificationManager. There is no push service, so the push token goes nowhere.
 */
package cz.dorvezo.libsoftphone;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Xml;
import cz.dorvezo.libsoftphone.account.AccountXml;
import cz.dorvezo.libsoftphone.data.AudioRoute;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.data.NetworkStatus;
import cz.dorvezo.libsoftphone.data.ResolvedPeerAddress;
import cz.dorvezo.libsoftphone.data.StreamAvailability;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.event.Engine;
import cz.dorvezo.libsoftphone.support.Listeners;
import cz.dorvezo.preferences.VideoPreferences;

public final class Instance {
    private static final int STATUS_NOTIFICATION_ID = 1000;

    public static VideoPreferences preferences;

    private Instance() {
    }

    public static void loadLibrary(Context context) {
        Engine.attach(context);
        AndroidUtil.init(context);
    }

    /** Builds the preferences from the given class (its constructor applies overrideDefaults). */
    public static void init(Context context, Xml provisioningXml, Class<? extends VideoPreferences> prefsClass) throws Exception {
        preferences = prefsClass.getDeclaredConstructor().newInstance();
        Engine.init();
    }

    public static void setObserver(Listeners listeners) {
        Engine.setObserver(listeners);
    }

    public static final class Registration {
        public static void updateAll() {
            Engine.updateAll();
        }

        public static void deleteAccount(String id) {
            Engine.deleteAccount(id);
        }

        public static void saveAccount(AccountXml account) {
            Engine.saveAccount(account);
        }

        public static void setImmediateDnd(String id, boolean on) {
            Engine.setDnd(id, on);
        }

        public static boolean isDndActive(String id) {
            return Engine.isDnd(id);
        }

        public static int getAccountCount() {
            return Engine.accountCount();
        }

        public static String getDefaultAccountId() {
            return Engine.defaultAccountId();
        }
    }

    public static final class Calls {
        public static Call.State getState(CallEvent call) {
            return Engine.state(call);
        }

        public static void close(CallEvent call) {
            Engine.close(call);
        }

        public static void hangup(CallEvent call, String reason) {
            Engine.hangup(call);
        }

        public static void hangup(CallEvent call) {
            Engine.hangup(call);
        }

        public static void setHeld(CallEvent call, boolean held) {
            Engine.setHeld(call, held);
        }

        public static Call.HoldStates isHeld(CallEvent call) {
            return Engine.holdStates(call);
        }

        public static boolean answerIncoming(CallEvent call, Call.DesiredMedia media) {
            return Engine.answer(call);
        }

        public static boolean rejectIncomingEverywhere(CallEvent call, Call.RejectReason reason) {
            return Engine.reject(call);
        }

        public static void setRecording(CallEvent call, boolean on) {
            Engine.setRecording(call, on);
        }

        public static Call.RecordingStatus isRecording(CallEvent call) {
            return Engine.recordingStatus(call);
        }

        public static Call.Statistics getStatistics(CallEvent call) {
            return Engine.statistics(call);
        }

        public static Call.MediaStatus getMediaStatus(CallEvent call) {
            return Engine.mediaStatus(call);
        }

        public static NetworkStatus getNetworkStatus(CallEvent call) {
            return Engine.networkStatus(call);
        }

        public static StreamAvailability isVideoAvailable(CallEvent call) {
            return Engine.video(call);
        }

        public static final class Conferences {
            public static String[] list() {
                return Engine.conferences();
            }

            public static CallEvent[] getCalls(String confId) {
                return Engine.calls(confId);
            }

            public static String get(CallEvent call) {
                return Engine.conferenceOf(call);
            }

            public static int getSize(String confId) {
                return Engine.size(confId);
            }

            public static int getSize(CallEvent call) {
                return Engine.size(Engine.conferenceOf(call));
            }

            public static String generate(String hint) {
                return Engine.generate(hint);
            }

            public static boolean move(CallEvent call, String confId) {
                return Engine.move(call, confId);
            }

            /** Every call's audio stays in memory, so there is no active conference to switch to. */
            public static void setActive(String confId) {
            }

            public static void forward(CallEvent call, ResolvedPeerAddress address) {
                Engine.forward(call, address.address);
            }

            public static void transfer(CallEvent call, CallEvent target) {
                Engine.transfer(call, target);
            }

            public static boolean attendedTransfer(CallEvent call, CallEvent target) {
                return Engine.attendedTransfer(call, target);
            }
        }
    }

    public static final class Audio {
        public static void dtmfOn(byte tone) {
            Engine.dtmf(tone);
        }

        /** The tone is recorded when it starts; there is nothing to stop in memory. */
        public static void dtmfOff() {
        }

        public static void setMuted(boolean muted) {
            Engine.setMuted(muted);
        }

        public static boolean isMuted() {
            return Engine.isMuted();
        }

        public static void setCallAudioRoute(AudioRoute route) {
            Engine.setRoute(route);
        }

        public static AudioRoute getCallAudioRoute() {
            return Engine.route();
        }

        public static AudioRoute[] getAvailableCallAudioRoutes() {
            return Engine.routes();
        }
    }

    public static final class Events {
        /** Starts an outgoing call; 0 on success, else 1 (not initialized), 2 (no account), 3 (no remote user), 4 (already posted). */
        public static int post(CallEvent call) {
            return Engine.post(call);
        }
    }

    public static final class Notifications {
        public static void update(Notification notification) {
            Context context = Engine.context();
            if (context != null) {
                context.getSystemService(NotificationManager.class).notify(STATUS_NOTIFICATION_ID, notification);
            }
        }

        public static final class Push {
            public static void setRegistrationId(String id) {
            }
        }
    }
}
