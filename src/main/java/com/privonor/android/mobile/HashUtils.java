/*
 * Null-aware hashing helpers: each returns an empty Optional for a null input instead of a hash.
 * The single-value form uses hashCode or a caller-supplied hasher, and the list form builds on it
 * to hash a whole list from the hashes of its elements.
 */
package com.privonor.android.mobile;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

public final class HashUtils {

    public static <T> Optional<Integer> computeHashIfNotNull(T value) {
        return computeHashIfNotNull(value, (val) -> Optional.of(val.hashCode()));
    }

    public static <T> Optional<Integer> computeHashIfNotNull(T value, Function<T, Optional<Integer>> hasher) {
        return Optional.ofNullable(value).flatMap(hasher);
    }

    // Collects the non-empty element hashes into a list and returns the hash of that list
    public static <T> Optional<Integer> computeHashIfNotNullList(List<T> values, Function<T, Optional<Integer>> hasher) {
        // Trace: elements [a, null, b] hashing to 5 and 7 give the list [5, 7], and the result is
        // [5, 7].hashCode(). An empty or all-null list reduces to empty, so the result is an empty
        // Optional rather than the hash of an empty list.
        return computeHashIfNotNull(values, (vals) -> {
            return vals.stream().filter(Objects::nonNull).
                    map(hasher).
                    map(opt -> opt.orElse(null)).
                    filter(Objects::nonNull).
                    reduce(
                            Optional.<List<Integer>>empty(),
                            (acc, next) ->
                                    OptionalUtils.fold(
                                                    acc,
                                                    current -> {
                                                        // The accumulator copies the list on each step
                                                        // instead of mutating it, so the identity value and
                                                        // earlier partial results stay unchanged.
                                                        final List<Integer> copy = new ArrayList<>(current.size() + 1);
                                                        copy.addAll(current);
                                                        return Optional.of(copy);
                                                    },
                                                    () -> Optional.of(new ArrayList<Integer>(1))
                                            )
                                            .map(copy -> {
                                                copy.add(next);
                                                return copy;
                                            }),
                            (result, other) -> {
                                // The combiner is only invoked for parallel streams, and the
                                // stream here is created sequential.
                                return OptionalUtils.fold(
                                        result,
                                        blockHashes -> {
                                            return OptionalUtils.fold(
                                                    other,
                                                    otherBlockHashes -> Optional.of(Collections.singletonList(Pair.create(blockHashes, otherBlockHashes).hashCode())),
                                                    () -> result
                                            );
                                        },
                                        () -> other
                                );
                            }
                    ).map(Object::hashCode);
        });
    }
}
