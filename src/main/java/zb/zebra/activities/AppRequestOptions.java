package zb.zebra.activities;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request options whose builder methods return this type.
 */
public final class AppRequestOptions extends RequestOptions implements Cloneable {

    /**
     * Each override calls the superclass and casts the result, so chained calls keep the
     * AppRequestOptions type.
     */
    @Override
    public AppRequestOptions apply(BaseRequestOptions<?> other) {
        return (AppRequestOptions) super.apply(other);
    }

    @Override
    public AppRequestOptions b() {
        return (AppRequestOptions) super.b();
    }

    @Override
    public AppRequestOptions clone() {
        // Object.clone keeps the runtime class, so the copy can be cast back to AppRequestOptions.
        return (AppRequestOptions) super.clone();
    }

    @Override
    public AppRequestOptions decode(Class<?> decodeClass) {
        return (AppRequestOptions) super.decode(decodeClass);
    }

    @Override
    public AppRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (AppRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public AppRequestOptions downsample(DownsampleStrategy downsampleStrategy) {
        return (AppRequestOptions) super.downsample(downsampleStrategy);
    }

    /**
     * This one ignores the superclass result and returns this instance directly.
     */
    @Override
    public AppRequestOptions J() {
        super.J();
        return this;
    }

    @Override
    public AppRequestOptions K() {
        return (AppRequestOptions) super.K();
    }

    @Override
    public AppRequestOptions L() {
        return (AppRequestOptions) super.L();
    }

    @Override
    public AppRequestOptions M() {
        return (AppRequestOptions) super.M();
    }

    @Override
    public AppRequestOptions override(int width, int height) {
        return (AppRequestOptions) super.override(width, height);
    }

    @Override
    public AppRequestOptions priority(Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    @Override
    public <Y> AppRequestOptions set(Option<Y> option, Y value) {
        return (AppRequestOptions) super.set(option, value);
    }

    @Override
    public AppRequestOptions W(com.bumptech.glide.load.g_2 key) {
        return (AppRequestOptions) super.W(key);
    }

    @Override
    public AppRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public AppRequestOptions Y(boolean skipMemoryCache) {
        return (AppRequestOptions) super.Y(skipMemoryCache);
    }

    @Override
    public AppRequestOptions Z(Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.Z(transformation);
    }

    @Override
    public AppRequestOptions d0(boolean isTransformationRequired) {
        return (AppRequestOptions) super.d0(isTransformationRequired);
    }
}
