// Stand-in for the ByteDance (Pangle) ad SDK: an ad image. The plain ads carry none, so an image
// here has an empty url and is not valid.
package com.bytedance.sdk.openadsdk;

public class TTImage {

    private String imageUrl = "";

    public boolean isValid() {
        return imageUrl != null && imageUrl.length() > 0;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
