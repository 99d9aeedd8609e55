/*
 * Glide's RequestManagerRetriever calls build whenever it needs a request manager; this factory
 * returns the app's AppRequestManager and passes Glide's arguments on unchanged.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import zb.zebra.activities.AppRequestManager;

/** Builds the app's AppRequestManager wherever Glide needs a RequestManager. */
final class GeneratedRequestManagerFactory implements RequestManagerRetriever.RequestManagerFactory {
    @Override
    public RequestManager build(Glide glide, Lifecycle lifecycle,
            RequestManagerTreeNode treeNode, Context context) {
        return new AppRequestManager(glide, lifecycle, treeNode, context);
    }
}
