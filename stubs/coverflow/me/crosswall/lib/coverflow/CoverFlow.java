// Stand-in for the unserved me.crosswall.lib:coverflow library: CoverFlow and its Builder.
package me.crosswall.lib.coverflow;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Turns a ViewPager into a cover flow: Builder.build() sets the page margin and installs a page
 * transformer that shrinks the pages beside the centre one and spaces them out.
 */
public class CoverFlow {

    private CoverFlow(Builder builder) {
        if (builder.viewPager == null) {
            throw new IllegalStateException("CoverFlow.Builder.with(ViewPager) was not called");
        }
        builder.viewPager.setPageMargin((int) builder.pagerMargin);
        builder.viewPager.setPageTransformer(false,
                new CoverTransformer(builder.scale, builder.spaceSize));
    }

    public static class Builder {
        private ViewPager viewPager;
        private float pagerMargin;
        private float scale;
        private float spaceSize;

        public Builder with(ViewPager viewPager) {
            this.viewPager = viewPager;
            return this;
        }

        /** Gap in pixels between neighbouring pages (negative values overlap them). */
        public Builder pagerMargin(float pagerMargin) {
            this.pagerMargin = pagerMargin;
            return this;
        }

        /** How much a page one place from the centre shrinks: 0.3 draws it at 70 %. */
        public Builder scale(float scale) {
            this.scale = scale;
            return this;
        }

        /** Extra horizontal room in pixels added per place away from the centre. */
        public Builder spaceSize(float spaceSize) {
            this.spaceSize = spaceSize;
            return this;
        }

        public CoverFlow build() {
            return new CoverFlow(this);
        }
    }

    /**
     * position is the page's offset from the centre in pages (0 centre, -1 left, 1 right).
     * Beyond one place the pages keep the size of the first neighbour.
     */
    static class CoverTransformer implements ViewPager.PageTransformer {
        private final float scale;
        private final float spaceSize;

        CoverTransformer(float scale, float spaceSize) {
            this.scale = scale;
            this.spaceSize = spaceSize;
        }

        @Override
        public void transformPage(View page, float position) {
            float size = Math.max(0f, 1f - scale * Math.min(Math.abs(position), 1f));
            page.setScaleX(size);
            page.setScaleY(size);
            page.setTranslationX(position * spaceSize);
        }
    }
}
