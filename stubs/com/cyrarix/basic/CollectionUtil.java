// Stand-in for the host platform's class com.cyrarix.basic.CollectionUtil: collection helpers.
package com.cyrarix.basic;

import com.cyrarix.basic.col.Mapping;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Static helpers on collections.
 */
public final class CollectionUtil {

	private CollectionUtil() {
	}

	public static boolean isEmptyOrNull(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	public static <T> List<T> nonNull(List<T> list) {
		return list == null ? Collections.<T> emptyList() : list;
	}

	/**
	 * Whether the two collections share at least one element.
	 */
	public static boolean containsAny(Collection<?> first, Collection<?> second) {
		for (Object element : second) {
			if (first.contains(element)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether both collections hold the same elements, regardless of order and repetition.
	 */
	public static boolean containsSame(Collection<?> first, Collection<?> second) {
		return new HashSet<Object>(first).equals(new HashSet<Object>(second));
	}

	/**
	 * A read-only view of the collection typed to the given element class; elements are cast on
	 * access.
	 */
	public static <T> Collection<T> dynamicCastView(final Class<T> type, final Collection<?> collection) {
		return new AbstractCollection<T>() {
			@Override
			public Iterator<T> iterator() {
				final Iterator<?> inner = collection.iterator();
				return new Iterator<T>() {
					@Override
					public boolean hasNext() {
						return inner.hasNext();
					}

					@Override
					public T next() {
						return type.cast(inner.next());
					}
				};
			}

			@Override
			public int size() {
				return collection.size();
			}
		};
	}

	/**
	 * The first element, or null for an empty or null collection.
	 */
	public static <T> T getFirst(Collection<T> collection) {
		return isEmptyOrNull(collection) ? null : collection.iterator().next();
	}

	/**
	 * The only element; null if empty; fails if there are several.
	 */
	public static <T> T getSingleValueFromCollection(Collection<T> collection) {
		if (isEmptyOrNull(collection)) {
			return null;
		}
		if (collection.size() > 1) {
			throw new IllegalArgumentException("More than one value: " + collection);
		}
		return collection.iterator().next();
	}

	public static <T> List<T> toList(Collection<? extends T> elements) {
		return elements == null ? new ArrayList<T>() : new ArrayList<T>(elements);
	}

	/**
	 * Adds the image of each element to the target.
	 */
	public static <S, T> void map(Iterator<? extends S> source, Collection<T> target, Mapping<? super S, ? extends T> mapping) {
		while (source.hasNext()) {
			target.add(mapping.map(source.next()));
		}
	}

	/**
	 * Adds the image of each element to the target, leaving out null images.
	 */
	public static <S, T> void mapIgnoreNull(Iterator<? extends S> source, Collection<T> target, Mapping<? super S, ? extends T> mapping) {
		while (source.hasNext()) {
			T image = mapping.map(source.next());
			if (image != null) {
				target.add(image);
			}
		}
	}
}
