/*
 * Glide request manager that keeps every builder and every stored option set in the App
 * subclasses. as() is the factory for AppRequestBuilder, the typed shortcuts cast the base
 * results, and setRequestOptions wraps plain options before storing them.
 */
package zb.zebra.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

// Request manager that hands out AppRequestBuilder instances and AppRequestOptions.
public class AppRequestManager extends RequestManager {
    public AppRequestManager(
            Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    protected void setRequestOptions(RequestOptions requestOptions) {
        // Plain RequestOptions are copied into a fresh AppRequestOptions, so the stored options
        // are always that subclass.
        if (!(requestOptions instanceof AppRequestOptions)) {
            requestOptions = new AppRequestOptions().apply(requestOptions);
        }
        super.setRequestOptions(requestOptions);
    }

    @Override
    public <ResourceType> AppRequestBuilder<ResourceType> as(
            Class<ResourceType> resourceClass) {
        return new AppRequestBuilder<>(glide, this, resourceClass, context);
    }

    @SuppressWarnings("unchecked")
    @Override
    public AppRequestBuilder<Bitmap> asBitmap() {
        // The cast relies on the base routing this shortcut through as(), which here always
        // returns an AppRequestBuilder.
        return (AppRequestBuilder<Bitmap>) super.asBitmap();
    }

    @SuppressWarnings("unchecked")
    @Override
    public AppRequestBuilder<Drawable> asDrawable() {
        return (AppRequestBuilder<Drawable>) super.asDrawable();
    }

    @SuppressWarnings("unchecked")
    @Override
    public AppRequestBuilder<Drawable> load(String string) {
        return (AppRequestBuilder<Drawable>) super.load(string);
    }
}
