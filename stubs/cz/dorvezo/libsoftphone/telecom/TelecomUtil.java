/*
 * Stand-in for the softphone SDK (not the vendor's code): registers the app's calling account (a
 * PhoneAccount for the given ConnectionService) with the telecom framework, and removes the ones
 * it registered.
 */
package cz.dorvezo.libsoftphone.telecom;

import android.content.ComponentName;
import android.content.Context;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class TelecomUtil {
    private static final Set<PhoneAccountHandle> registered = new CopyOnWriteArraySet<>();

    private TelecomUtil() {
    }

    public static void unregisterAllCallingAccounts(Context context) {
        TelecomManager telecom = context.getSystemService(TelecomManager.class);
        for (PhoneAccountHandle handle : registered) {
            telecom.unregisterPhoneAccount(handle);
            registered.remove(handle);
        }
    }

    public static void registerCallingAccount(Context context, ComponentName service, boolean selfManaged) {
        PhoneAccountHandle handle = new PhoneAccountHandle(service, "softphone");
        context.getSystemService(TelecomManager.class).registerPhoneAccount(PhoneAccount.builder(handle, "Softphone")
                .setCapabilities(selfManaged ? PhoneAccount.CAPABILITY_SELF_MANAGED : PhoneAccount.CAPABILITY_CALL_PROVIDER)
                .build());
        registered.add(handle);
    }
}
