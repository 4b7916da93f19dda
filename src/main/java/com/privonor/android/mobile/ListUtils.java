/*
 * Static list helpers: join elements into a string, add items or hash codes only when present,
 * split off the first element, and concatenate with the fewest copies.
 */
package com.privonor.android.mobile;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

public final class ListUtils
{
 public static <T> String reduceToString(
  final List<? extends T> list,
  final Function<T,String> toString,
  final String separator
 )
 {
  // Null elements are skipped, and the first kept element starts the string with no separator: [a,
  // null, b] with "," gives "a,b". If an element maps to "", the next one is treated as first and
  // gets no separator. The combiner is used only by parallel streams.
  return list.stream().reduce(
   "",
   (i,e) -> e == null ? i : i.isEmpty() ? toString.apply(e) : i+separator+toString.apply(e),
   (i,j) -> i.isEmpty() ? j : i+separator+j
  );
 }

 public static String reduceToString(
  final List<String> list
 )
 {
  return reduceToString(list,",");
 }

 public static String reduceToString(
  final List<String> list,
  final String separator
 )
 {
  // Nulls are not skipped here. A leading "" is absorbed, so ["", "b"] gives "b", while ["a", "",
  // "c"] gives "a,,c".
  return list.stream().reduce("",(i,e) -> i.isEmpty() ? e : i+separator+e);
 }

 public static <T> String reduceToString(
  final List<? extends T> list,
  final Function<T,String> toString
 )
 {
  return reduceToString(list,toString,",");
 }

 public static<T,U> void appendIfNotNull(final List<T> list, final U item, final Function<U,? extends T> transformNotNull)
 {
  if (item != null)
  {
   list.add(transformNotNull.apply(item));
  }
 }

 public static<T> void appendIfNotNull(final List<T> list, final T item)
 {
  if (item != null)
  {
   list.add(item);
  }
 }

 public static <T> void appendHashIfNotNull(final List<Integer> hashCodes, final T item)
 {
  appendIfNotNull(hashCodes,item,Object::hashCode);
 }

 public static <T> void appendHashIfNotNull(final List<Integer> hashCodes, final T item, final Function<T,Optional<Integer>> transformHashCode)
 {
  // Adds nothing when the item is null or the transform returns empty.
  Optional.ofNullable(item).flatMap(transformHashCode).ifPresent(hashCodes::add);
 }

 public static <T> void appendHashIfNotNullAsList(final List<Integer> hashCodes, final T item, final Function<T,List<Integer>> listTransformHashCode)
 {
  // An empty list adds no hash; otherwise List.hashCode of the whole transformed list is added as
  // one value.
  appendHashIfNotNull(hashCodes,item,listTransformHashCode.andThen((x) -> x.isEmpty() ? Optional.empty() : Optional.of(x.hashCode())));
 }

 public static <T> void appendHashIfNotNullList(final List<Integer> hashCodes, final List<T> list, final Function<T,Optional<Integer>> transformHashCode)
 {
  HashUtils.computeHashIfNotNullList(list,transformHashCode).ifPresent(hashCodes::add);
 }

 public static <T> Optional<Pair<T,List<T>>> ejectFirst(final List<T> list)
 {
  return
   OptionalUtils.of(!list.isEmpty(),() -> list).map(
    (l) -> {
     final int lastIndex = l.size() - 1;
     // The rest is an unmodifiable copy; a one-element list pairs its only item with an empty
     // list.
     return Pair.create(
      l.get(0),
      lastIndex > 0 ? List.copyOf(l.subList(1,l.size())) : Collections.emptyList()
     );
    }
   );
 }

 public static <T> List<T> append(final List<T> list, final T item)
 {
  return concat(list,Collections.singletonList(item));
 }

 public static <T> List<T> concat(final List<T> list0, final List<T> list1)
 {
  // When only one side has elements, that list itself is returned, not a copy; a new ArrayList is
  // built only when both are non-empty. If both are null or empty, the result is list1, or an
  // empty list when list1 is null.
  if (list0 != null && !list0.isEmpty())
  {
   if (list1 != null && !list1.isEmpty())
   {
    final List<T> result = new ArrayList<>(list0.size()+list1.size());
    result.addAll(list0);
    result.addAll(list1);
    return result;
   }
   else
   {
    return list0;
   }
  }
  else
  {
   return list1 == null ? Collections.emptyList() : list1;
  }
 }
}
