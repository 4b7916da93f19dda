/*
 * Pairs a virtual item from the store response with the locale it was fetched for, which may be
 * absent.
 */
package com.privonor.android.mobile;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.privonor.android.store.entity.response.items.VirtualItemsResponse;

import java.util.Locale;
import java.util.Optional;

public final class FetchedVirtualItem {
    @NonNull public final VirtualItemsResponse.Item virtualItem;
    @Nullable public final Locale locale;

    public FetchedVirtualItem(
            @NonNull VirtualItemsResponse.Item virtualItem,
            @Nullable Locale locale)
    {
        this.virtualItem = virtualItem;
        this.locale = locale;
    }

    public @NonNull VirtualItemsResponse.Item getVirtualItem() {
        return virtualItem;
    }

    /**
     * Wraps the nullable field so callers must handle a missing locale.
     */
    public @NonNull Optional<Locale> getLocale() {
        return Optional.ofNullable(locale);
    }
}
