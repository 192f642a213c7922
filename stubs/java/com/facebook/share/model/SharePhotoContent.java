// Stand-in for the Facebook SDK's SharePhotoContent.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class SharePhotoContent extends ShareContent {
    private final List<SharePhoto> photos;

    private SharePhotoContent(List<SharePhoto> photos) {
        this.photos = photos;
    }

    @Override
    public String problem() {
        if (photos.isEmpty()) {
            return "no photo";
        }
        for (SharePhoto photo : photos) {
            if (photo == null || (photo.bitmap == null && photo.imageUrl == null)) {
                return "cannot share a photo without a bitmap or image URL";
            }
        }
        return null;
    }

    public static final class Builder {
        private final List<SharePhoto> photos = new ArrayList<>();

        public Builder addPhoto(SharePhoto photo) {
            photos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(new ArrayList<>(photos));
        }
    }
}
