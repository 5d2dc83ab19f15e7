// Stand-in for the ByteDance (Pangle) ad SDK: the ad request built by the callers.
package com.bytedance.sdk.openadsdk;

/**
 * What an ad load asks for. The stand-in builds its plain ads from the code id and keeps the rest.
 */
public class AdSlot {

    String codeId;
    boolean supportDeepLink;
    int imageWidth;
    int imageHeight;
    int nativeAdType;
    int adCount = 1;
    String rewardName;
    int rewardAmount;
    String userId;
    String mediaExtra;
    int orientation;

    private AdSlot() {
    }

    /** The plain ad's title: built from the code id, as the stand-in has no real creative. */
    String title() {
        return "Ad " + codeId;
    }

    String description() {
        return "Ad slot " + codeId;
    }

    boolean hasCodeId() {
        return codeId != null && codeId.length() > 0;
    }

    public static class Builder {

        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            slot.supportDeepLink = support;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            slot.imageWidth = width;
            slot.imageHeight = height;
            return this;
        }

        public Builder setNativeAdType(int type) {
            slot.nativeAdType = type;
            return this;
        }

        public Builder setAdCount(int count) {
            slot.adCount = count;
            return this;
        }

        public Builder setRewardName(String name) {
            slot.rewardName = name;
            return this;
        }

        public Builder setRewardAmount(int amount) {
            slot.rewardAmount = amount;
            return this;
        }

        public Builder setUserID(String userId) {
            slot.userId = userId;
            return this;
        }

        public Builder setMediaExtra(String extra) {
            slot.mediaExtra = extra;
            return this;
        }

        public Builder setOrientation(int orientation) {
            slot.orientation = orientation;
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
