package com.cyrarix.extensions.ewe;

import com.cyrarix.basic.TLID;

import java.util.List;
import java.util.Map;

/**
 *
 * The persistency is a storage layer used to store objects related to a specific
 * workflow instances.<br/>
 * We use such a storage space to store e.g. values a user has entered on a
 * webpage.
 *
 */
public interface Persistency {

	/**
	 * Returns the value associated to the given name.
	 *
	 * @param anInstanceId
	 *        the instance id to look for
	 * @param aName
	 *        the name to return the value for.
	 * @return the value previously set. or null if no such value exists.
	 */
	public Object getValue(TLID anInstanceId, String aName);

	/**
	 * Returns all values for this instance.
	 *
	 * @param anInstanceId
	 *        the id of the instance to return the values for (same as workflow
	 *        instance id)
	 * @return a map of all known values. the key of the map is the name
	 *         given when setting the value.
	 */
	public Map getValues(TLID anInstanceId);

	/**
	 * Returns the names of all elements set.
	 *
	 * @param anInstanceId
	 *        the instance id
	 * @return the names known.
	 */
	public List getElementNames(TLID anInstanceId);

	/**
	 * Associates the given value with the name and the instance.
	 *
	 * @param anInstanceId
	 *        the instance id to store under
	 * @param aName
	 *        the name (key) to store under
	 * @param aValue
	 *        the value to store
	 */
	public void setValue(TLID anInstanceId, String aName, Object aValue);

	/**
	 * Associates all values in the map with the instance.
	 *
	 * @param anInstanceId
	 *        the instance id to store under
	 * @param someValues
	 *        the values to store, keyed by name
	 */
	public void setValues(TLID anInstanceId, Map someValues);
}
