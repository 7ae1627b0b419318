// Stand-in for the Play Billing library (com.android.billingclient.api): not the real SDK.
package com.android.billingclient.api;

import java.util.HashSet;
import java.util.Set;

/** Which message categories may be shown. */
public final class InAppMessageParams {
    public static final class InAppMessageCategoryId {
        public static final int TRANSACTIONAL = 2;
    }

    final Set<Integer> categories;

    private InAppMessageParams(Set<Integer> categories) { this.categories = categories; }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final Set<Integer> mCategories = new HashSet<>();

        public Builder addInAppMessageCategoryToShow(int category) {
            mCategories.add(category);
            return this;
        }

        public InAppMessageParams build() { return new InAppMessageParams(mCategories); }
    }
}
