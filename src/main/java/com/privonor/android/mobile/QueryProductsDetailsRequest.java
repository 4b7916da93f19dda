/*
 * Pairs a shared future for a product-details query with a count of its waiting callers. The count
 * changes only by making new copies that keep the same future.
 */
package com.privonor.android.mobile;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

public final class QueryProductsDetailsRequest {
    public final CompletableFuture<Either<BillingResult, List<ProductDetails>>> future;
    public final int refCount;

    public QueryProductsDetailsRequest(CompletableFuture<Either<BillingResult, List<ProductDetails>>> future) {
        this(future, 1);
    }

    public QueryProductsDetailsRequest(CompletableFuture<Either<BillingResult, List<ProductDetails>>> future, int refCount) {
        this.future = future;
        this.refCount = refCount;
    }

    public QueryProductsDetailsRequest withIncRefCount() {
        return new QueryProductsDetailsRequest(future, refCount + 1);
    }

    /**
     * Example: a count of 2 gives a copy with 1, while a count of 1 gives empty, meaning no caller
     * is left.
     */
    public Optional<QueryProductsDetailsRequest> withDecRefCount() {
        if (refCount > 1) {
            return Optional.of(new QueryProductsDetailsRequest(future, refCount - 1));
        } else {
            return Optional.empty();
        }
    }
}
