package com.google.android.gms.ads;

/** Stand-in for the AdMob SDK, which can't be had here: a request carries its test devices and nothing else. */
public class AdRequest {
    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
