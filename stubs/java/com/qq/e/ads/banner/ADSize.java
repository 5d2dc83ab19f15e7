// Stand-in for the Tencent GDT ad SDK: the banner size.
package com.qq.e.ads.banner;

public class ADSize {

    /** Full width, 50 dp tall. */
    public static final ADSize BANNER = new ADSize(-1, 50);

    final int width;
    final int height;

    private ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
