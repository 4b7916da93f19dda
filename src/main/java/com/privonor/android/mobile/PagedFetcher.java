package com.privonor.android.mobile;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

/**
 * Util class for retrieving data items via chunks recursively.
 */
public final class PagedFetcher {
    /**
     * Max supported item count per page.
     */
    public static final int MAX_ITEM_COUNT_PER_PAGE = 50;

    /**
     * Fetch callback.
     *
     * @param <U> Actual type of item list that is going to be returned via
     * {@link PagedFetcher#fetch(int, ExecutorService, ICallback)}.
     */
    public interface ICallback<U> {
        /**
         * This callback is invoked for a desired offset in {@link PagedFetcher#fetch(int,
         * ExecutorService, ICallback)} and returns the fetch result.
         *
         * @param offset Offset.
         * @param limit Item count per page.
         *
         * @return Fetch result.
         */
        CompletableFuture<FetchResult<U>> onFetch(final int offset, final int limit);
    }

    /**
     * This result is produced by {@link ICallback} implementation methods.
     *
     * @param <T> Item list type.
     */
    public static abstract class FetchResult<T> {
        /**
         * Item list or nonexistent value.
         */
        public final List<T> items;

        /**
         * Returns an optional array of items. If some non-null item array is provided, it should be
         * returned via this method.
         *
         * @return Optional item array.
         */
        public Optional<List<T>> getItems() {
            // A null list becomes an empty Optional. fetch treats that as "no page" and stops.
            return Optional.ofNullable(this.items);
        }

        /**
         * This is equivalent to {@link Continue#Continue(List)} constructor.
         *
         * @param <U> Item list type.
         * @param items Item list or a nonexistent value.
         *
         * @return Continuing state fetch result.
         */
        public static <U> FetchResult<U> forContinue(final List<U> items) {
            return new Continue<>(items);
        }

        /**
         * This is equivalent to {@link Finished#Finished(List)} constructor.
         *
         * @param <U> Item list type.
         * @param items Item list.
         *
         * @return Finished state fetch result.
         */
        public static <U> FetchResult<U> forFinished(final List<U> items) {
            return new Finished<>(items);
        }

        /**
         * This is equivalent to {@link Finished#Finished(List)} constructor with a nonexistent
         * argument.
         *
         * @param <U> Item list type.
         *
         * @return Finished state fetch result.
         */
        public static <U> FetchResult<U> forFinished() {
            // With null items, fetch keeps whatever was accumulated before this page.
            return new Finished<U>(null);
        }

        /**
         * Constructor.
         *
         * @param items Item list or a nonexistent value.
         */
        public FetchResult(final List<T> items) {
            this.items = items;
        }

        /**
         * A class that represents the "Continue" state. It is returned when there are more
         * items that need to be fetched.
         *
         * @param <U> Item list type.
         */
        public static final class Continue<U> extends FetchResult<U> {
            /**
             * An object constructor.
             *
             * @param items Item list or a nonexistent value.
             */
            public Continue(final List<U> items) {
                super(items);
            }
        }

        /**
         * A class that represents the "Finished" state. It is returned when there are no
         * more items that need to be fetched.
         *
         * @param <U> Item list type.
         */
        public static final class Finished<U> extends FetchResult<U> {
            /**
             * An object constructor.
             *
             * @param items Item list.
             */
            public Finished(final List<U> items) {
                super(items);
            }
        }
    }

    /**
     * Entry point for fetching items recursively. This call initializes recursive fetch with
     * {@link #fetch(int, int, ExecutorService, ICallback, List)} method.
     *
     * @param countLimit Item count per page; values above {@link #MAX_ITEM_COUNT_PER_PAGE} are
     * capped. The value MUST be more than 0.
     * @param executorForContinuation Executor service that chains completable futures.
     * @param fetchCallback Callback called for the specific chunk.
     * @param <U> Item type.
     *
     * @return Optional fetched items.
     */
    public static <U> CompletableFuture<Optional<List<U>>> fetch(
        final int countLimit,
        final ExecutorService executorForContinuation,
        final ICallback<U> fetchCallback
    ) {
        // The page size is capped. A countLimit of 120 requests pages of 50, while 20 stays 20.
        // With 0, no page is ever shorter than the limit, so fetching stops only on a null list.
        // Offset starts at 0, and null means nothing has been accumulated yet.
        return FutureUtils.map(
            // Fetch items.
            fetch(
                0, // An initial value.
                Math.min(countLimit, MAX_ITEM_COUNT_PER_PAGE),
                executorForContinuation,
                fetchCallback,
                null // An initial value.
            ),
            // Extract the items.
            (final FetchResult<U> fetchResult) -> fetchResult.getItems(),
            executorForContinuation
        );
    }

    /**
     * Recursive step for {@link #fetch(int, ExecutorService, ICallback)}.
     *
     * @param offset Recent index.
     * @param maxItemCountPerPage Max item count per page.
     * @param executorForContinuation Executor service that chains completable futures.
     * @param fetchCallback Callback called for the specific recent index argument.
     * @param prevItems Previously fetched item list. Every recursion adds new values to this
     * collection.
     * @param <U> Item type.
     *
     * @return See {@link FetchResult}.
     */
    public static <U> CompletableFuture<FetchResult<U>> fetch(
        final int offset,
        final int maxItemCountPerPage,
        final ExecutorService executorForContinuation,
        final ICallback<U> fetchCallback,
        final List<U> prevItems
    ) {
        // The next page is requested only after the current one completes, so pages arrive one at
        // a time, in order. fetch reads only the item list and its size, never whether the result
        // is Continue or Finished.
        return FutureUtils.flatMap(
            // Fetch items.
            fetchCallback.onFetch(offset, maxItemCountPerPage),
            // Combine fetched result with the previous result.
            (final FetchResult<U> fetchResult) -> {
                // A null list ends fetching and returns the earlier pages. If the first page is
                // null, the overall result is an empty Optional.
                return OptionalUtils.fold(
                    fetchResult.getItems(),
                    // Fetch result is present.
                    (final List<U> currFetchedItems) -> {
                        // A page shorter than the page size ends fetching, and a full page
                        // triggers the next offset. With page size 50 and 120 items, offsets 0, 50
                        // and 100 return 50, 50 and 20 items. With exactly 100 items, a third call
                        // at offset 100 must return an empty or null list.
                        final Optional<List<U>> items = Optional.of(
                            OptionalUtils.fold(
                                Optional.ofNullable(prevItems),
                                (final List<U> acc) -> {
                                    // The first page's list becomes the accumulator, and every
                                    // later page is appended to it in place. That list must
                                    // therefore be mutable, or addAll throws
                                    // UnsupportedOperationException.
                                    acc.addAll(currFetchedItems);
                                    return acc;
                                },
                                () -> currFetchedItems
                            )
                        );

                        // Calculate next state.
                        return currFetchedItems.size() < maxItemCountPerPage
                            ? CompletableFuture.completedFuture(FetchResult.forFinished(items.orElse(null)))
                            : fetch(
                                offset + maxItemCountPerPage,
                                maxItemCountPerPage,
                                executorForContinuation,
                                fetchCallback,
                                items.orElse(null)
                            );
                    },
                    // No items have been fetched.
                    () -> CompletableFuture.completedFuture(FetchResult.forFinished(prevItems))
                );
            },
            executorForContinuation
        );
    }
}
