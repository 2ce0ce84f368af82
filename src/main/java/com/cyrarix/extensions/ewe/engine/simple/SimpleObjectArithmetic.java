package com.cyrarix.extensions.ewe.engine.simple;

import com.cyrarix.basic.CollectionUtil;
import com.cyrarix.basic.StringServices;
import com.cyrarix.basic.col.NumberComparator;
import com.cyrarix.util.Utils;

import java.util.Collection;

/**
 * Helper class for simple object arithmetic
 * 
 */
public class SimpleObjectArithmetic {

    /**
     * Helper method for realising the contains-any operator
     * 
     * @param object
     *        the first collection
     * @param subject
     *        the second collection
     * @return "True", when object contains any of the elements in subject, "False" otherwise.
     */
	public static boolean containsAny(Object object, Object subject) {
		// Both arguments must be collections. Anything else, including null, throws
		// IllegalArgumentException.
		if ((object instanceof Collection) && (subject instanceof Collection)){
			return CollectionUtil.containsAny(((Collection<?>)object), (Collection<?>)subject);
		} else {
			throw new IllegalArgumentException("Given objects aren't collections.");
		}
	}

    /**
     * Helper method for realising the comparison by the equal operator
     * 
     * @param object
     *        the first object
     * @param subject
     *        the second object
     * @return True, when object and subject are equal, False otherwise. Strings are normalized first,
     *         i.e. empty strings are considered equal to any other empty object including null-objects
     */
	public static boolean equal(Object object, Object subject) {
		// Two collections are compared with CollectionUtil.containsSame rather than with equals.
		if ((object instanceof Collection) && (subject instanceof Collection)){
			return CollectionUtil.containsSame(((Collection<?>)object), (Collection<?>)subject);
		} else if ((object instanceof String) && (subject instanceof String)) {
			return Utils.equals(	StringServices.nonNull((String)object), StringServices.nonNull((String)subject));		
		} else if ((object instanceof Number) && (subject instanceof Number)) {
			return NumberComparator.INSTANCE.compare((Number)object, (Number)subject) == 0;
		} else {
		    // Two empty values count as equal regardless of type, so equal(null, "") and equal("",
		    // null) are both true.
		    if (StringServices.isEmpty(object) && StringServices.isEmpty(subject)) {
		        return true;
		    }
		    return Utils.equals(object, subject);
		}
	}

	/**
	 * Helper method for realising the comparison by the greater than operator
	 * 
	 * @param object the first object
	 * @param subject the second object
	 * @return True, when object is greater than subject or both are null, False otherwise.
	 * @throws IllegalArgumentException when the two objects are not comparable.
	 */
	@SuppressWarnings("unchecked")
	public static boolean greaterThan(Object object, Object subject) {
		// Numbers go through NumberComparator, so mixed types compare by value, e.g.
		// greaterThan(2, 1.5) is true. Two nulls yield true even for this strict comparison. A
		// null on only one side yields false.
		if ((object instanceof Number) && (subject instanceof Number)){
			return NumberComparator.INSTANCE.compare((Number)object, (Number)subject) > 0;
		} else if ((object instanceof Comparable<?>) && (subject instanceof Comparable<?>)){
			return ((Comparable<Object>)object).compareTo(subject) > 0;
		} else if (object == null) {
            return subject == null;
        } else if (subject == null){
            return false;
        } else {
            throw new IllegalArgumentException(
                "Given objects are not comparable.");
        }
	}

	/**
	 * Helper method for realising the comparison by the greater equal than operator
	 * 
	 * @param object the first object
	 * @param subject the second object
	 * @return True, when object is greater or equal than subject or both are null, False otherwise.
	 * @throws IllegalArgumentException when the two objects are not comparable.
	 */
	@SuppressWarnings("unchecked")
	public static boolean greaterEqualThan(Object object, Object subject) {
		// Same null rules as greaterThan: two nulls give true, and a single null gives false.
		if ((object instanceof Number) && (subject instanceof Number)){
			return NumberComparator.INSTANCE.compare((Number)object, (Number)subject) >= 0;
		} else if ((object instanceof Comparable<?>) && (subject instanceof Comparable<?>)){
			return ((Comparable<Object>)object).compareTo(subject) >= 0;
		} else if (object == null) {
            return subject == null;
        } else if (subject == null){
            return false;
        } else {
            throw new IllegalArgumentException(
                "Given objects are not comparable.");
        }
	}

	/**
	 * Helper method for realising the comparison by the smaller than operator
	 * 
	 * @param object the first object
	 * @param subject the second object
	 * @return True, when object is smaller than subject or both are null, False otherwise.
	 * @throws IllegalArgumentException when the two objects are not comparable.
	 */
	@SuppressWarnings("unchecked")
	public static boolean smallerThan(Object object, Object subject) {
		// Two nulls count as smaller, so smallerThan(null, null) is true. A null on only one side
		// yields false.
		if ((object instanceof Number) && (subject instanceof Number)){
			return NumberComparator.INSTANCE.compare((Number)object, (Number)subject) < 0;
		} else if ((object instanceof Comparable<?>) && (subject instanceof Comparable<?>)){
			return ((Comparable<Object>)object).compareTo(subject) < 0;
		} else if (object == null) {
            return subject == null;
        } else if (subject == null){
            return false;
        } else {
            throw new IllegalArgumentException(
                "Given objects are not comparable.");
        }
	}

	/**
	 * Helper method for realising the comparison by the smaller equal than operator
	 * 
	 * @param object the first object
	 * @param subject the second object
	 * @return True, when object is smaller or equal than subject or both are null, False otherwise.
	 * @throws IllegalArgumentException when the two objects are not comparable.
	 */
	@SuppressWarnings("unchecked")
	public static boolean smallerEqualThan(Object object, Object subject) {
		// Same null rules as the other comparisons. A non-Comparable, non-null pair throws
		// IllegalArgumentException.
		if ((object instanceof Number) && (subject instanceof Number)){
			return NumberComparator.INSTANCE.compare((Number)object, (Number)subject) <= 0;
		} else if ((object instanceof Comparable<?>) && (subject instanceof Comparable<?>)){
			return ((Comparable<Object>)object).compareTo(subject) <= 0;
		} else if (object == null) {
            return subject == null;
        } else if (subject == null){
            return false;
        } else {
            throw new IllegalArgumentException(
                "Given objects are not comparable.");
        }
	}

	/**
	 * Helper method for realising the comparison by the notEqual operator
	 * 
	 * @param object the first object
	 * @param subject the second object
	 * @return True, when object is not equal to subject, False otherwise. The String
	 * comparison is realised case sensitive.
	 */
	public static boolean notEqual(Object object, Object subject) {
		// The empty-value rule of equal carries over, so notEqual(null, "") is false.
		return !equal(object, subject);
	}

}
