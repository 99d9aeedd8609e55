/*
 * Wraps Glide's RequestBuilder so that each chained option call hands back an AppRequestBuilder
 * instead of the base type, and callers can keep chaining without casts. Each override delegates
 * to the base implementation. It then either casts the base result or, for load and listener,
 * drops it and returns this. Instances are created by AppRequestManager.as(), which fixes
 * TranscodeType at construction.
 */
package zb.zebra.activities;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

/**
 * Request builder whose builder methods return this type.
 *
 * @param <TranscodeType> The type of resource delivered once the load is complete.
 */
public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Package-private, so code outside this package gets instances only through
     * AppRequestManager.as(). transcodeClass goes straight to the base and sets the type the
     * finished load delivers.
     */
    AppRequestBuilder(Glide glide, RequestManager requestManager,
                              Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @SuppressWarnings("unchecked")
    @Override
    public  AppRequestBuilder<TranscodeType> downsample(
            DownsampleStrategy downsampleStrategy
    ) {
        // The unchecked cast holds only while the base returns this builder or a clone of it.
        // Object.clone keeps the runtime class, so a clone is still an AppRequestBuilder.
        return (AppRequestBuilder<TranscodeType>) super.downsample(downsampleStrategy);
    }

    @Override
    @SuppressWarnings("unchecked")
    public AppRequestBuilder<TranscodeType> centerCrop() {
        return (AppRequestBuilder<TranscodeType>) super.centerCrop();
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(Object model) {
        // The base return value is dropped and this instance is returned, so the caller keeps
        // chaining on the same builder that now holds the model.
        super.load(model);
        return this;
    }

    @Override
    public AppRequestBuilder<TranscodeType>  load(String model) {
        // Same pattern as the Object overload: the base stores the String model, such as an image
        // URL, and this builder is returned.
        super.load(model);
        return this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public AppRequestBuilder<TranscodeType> optionalCenterCrop() {
        return (AppRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    @SuppressWarnings("unchecked")
    @Override
    public AppRequestBuilder<TranscodeType> optionalCenterInside() {
        return (AppRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    @SuppressWarnings("unchecked")
    @Override
    public AppRequestBuilder<TranscodeType> optionalCircleCrop() {
        return (AppRequestBuilder<TranscodeType>) super.optionalCircleCrop();
    }

    @SuppressWarnings("unchecked")
    @Override
    public AppRequestBuilder<TranscodeType> override(int width, int height) {
        // Width and height in pixels go to the base unchanged, so the load is sized to them rather
        // than to the target view's measured size.
        return (AppRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @SuppressWarnings("unchecked")
    @Override
    public AppRequestBuilder<TranscodeType> priority(Priority priority) {
        return (AppRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <Y> AppRequestBuilder<TranscodeType> set(
            Option<Y> option, Y value) {
        return (AppRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @SuppressWarnings("unchecked")
    @Override
    public AppRequestBuilder<TranscodeType> signature(
            com.bumptech.glide.load.Key key) {
        return (AppRequestBuilder<TranscodeType>) super.signature(key);
    }

    @SuppressWarnings("unchecked")
    @Override
    public AppRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        // A multiplier of 0.5 asks the base to load at half the target size in each dimension.
        return (AppRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public AppRequestBuilder<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
        return (AppRequestBuilder<TranscodeType>) super.skipMemoryCache(skipMemoryCache);
    }

    @SuppressWarnings("unchecked")
    @Override
    public AppRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformation) {
        return (AppRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    @SuppressWarnings("unchecked")
    @Override
    public AppRequestBuilder<TranscodeType> useAnimationPool(boolean isTransformationRequired) {
        return (AppRequestBuilder<TranscodeType>) super.useAnimationPool(isTransformationRequired);
    }

    @Override
    public AppRequestBuilder<TranscodeType> listener(
            RequestListener<TranscodeType> requestListener) {
        // The base registers the listener, and this builder is returned directly instead of a cast
        // result.
        super.listener(requestListener);
        return this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public AppRequestBuilder<TranscodeType> apply(
            BaseRequestOptions<?> requestOptions) {
        // Merges the given options into this builder's own; like the other casts, it depends on
        // the base returning this builder or its clone.
        return (AppRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    @SuppressWarnings({"unchecked", "CheckResult"})
    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        // Copies the builder so that one configured request can branch into several; the copy
        // keeps the AppRequestBuilder class, which makes the cast hold.
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    @SuppressWarnings("unchecked")
    @Override
    public AppRequestBuilder<TranscodeType> decode(Class<?> resourceClass) {
        return (AppRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    @SuppressWarnings("unchecked")
    @Override
    public AppRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        return (AppRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
    }
}
