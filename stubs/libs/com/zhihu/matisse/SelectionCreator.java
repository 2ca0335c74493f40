// Stand-in for Matisse's SelectionCreator (not served): the picker's settings. The system picker
// has no grid of its own, so the grid's looks (countable, orientation, thumbnail scale, image
// engine) are kept but change nothing.
package com.zhihu.matisse;

import android.content.Intent;

import com.zhihu.matisse.engine.ImageEngine;

import java.util.Set;

public final class SelectionCreator {
    private final Matisse matisse;
    private final Set<MimeType> mimeTypes;
    private int maxSelectable = 1;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        this.matisse = matisse;
        this.mimeTypes = mimeTypes;
    }

    public SelectionCreator countable(boolean countable) {
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        // No check here; Matisse's throws IllegalArgumentException below one.
        this.maxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        return this;
    }

    public SelectionCreator thumbnailScale(float scale) {
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        return this;
    }

    /** Opens the system picker for the chosen types; the picked items come back in the activity result. */
    public void forResult(int requestCode) {
        String[] types = new String[mimeTypes.size()];
        int i = 0;
        for (MimeType t : mimeTypes) types[i++] = t.toString();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("*/*")
                .putExtra(Intent.EXTRA_MIME_TYPES, types)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
        matisse.activity.startActivityForResult(intent, requestCode);
    }
}
