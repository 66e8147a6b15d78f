/*
 * Stand-in for the softphone SDK's preferences (not the vendor's code). The SDK builds one
 * instance from the class given to Instance.init; the constructor applies overrideDefaults, where a
 * subclass may change defaults. Each pref is a Key holding a default and a set value.
 */
package cz.dorvezo.preferences;

import cz.dorvezo.libsoftphone.data.RingerSetting;

public class VideoPreferences {
    public static class Key<T> {
        private final T defaultValue;
        private volatile T value;

        public Key(T defaultValue) {
            this.defaultValue = defaultValue;
        }

        public void set(T value) {
            this.value = value;
        }

        public T get() {
            T v = value;
            return v != null ? v : defaultValue;
        }
    }

    public final Key<String> callIntegrationMode = new Key<>("disabled");
    public final Key<String> incomingCallsMode = new Key<>("standard");
    public final Key<RingerSetting> ringerSettingOverride = new Key<>(null);

    public VideoPreferences() {
        overrideDefaults();
    }

    protected void overrideDefaults() {
    }
}
