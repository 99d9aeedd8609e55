/*
 * Declares the app's Glide module and turns off Glide's lookup of modules listed in the manifest.
 */
package zb.zebra.activities;

public class SampleGlideModule extends com.bumptech.glide.module.AppGlideModule {
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
