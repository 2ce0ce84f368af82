package com.cyrarix.extensions.ewe.engine;

import com.cyrarix.extensions.ewe.exception.EngineException;
import com.cyrarix.extensions.ewe.exception.InvalidContextException;
import com.cyrarix.extensions.ewe.wrap.WorkflowInstance;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Named-object lookup for one workflow instance, used by engines and conditions. Implementations
 * are created reflectively by WorkflowProcessEngineFactory, so each must declare a public
 * constructor with exactly the parameter types in CONSTRUCTOR_ARGUMENT_TYPES.
 */
public interface ObjectContext
{

	/** constants for object-types */
	String BOOLEAN = "boolean:";
	/**
	 * The type markers end with a colon; EMPTY and NULL carry none.
	 */
	String BYTE = "byte:";
	String CHAR = "char:";
	String DOUBLE = "double:";
	String FLOAT = "float:";
	String INT = "int:";
	String LONG = "long:";
	String SHORT = "short:";
	String STRING = "string:";
	String EMPTY = "empty";
	String NULL = "null";
	String ATTRIBUTE = "attribute:";
	String LISTELEMENT = "listelement:";

	/**
	 * Looked up with getConstructor by the factory, so an implementation without a matching public
	 * constructor fails when a context is created, not at compile time.
	 */
	Class<?>[] CONSTRUCTOR_ARGUMENT_TYPES = new Class<?>[] { WorkflowInstance.class };

	public static String GET_OBJECT = "getObject";

	/**
	 * put a new object into the context
	 */
	public void putObject(String aName, Object aObject);

	/**
	 * check, if the given item exists in the context
	 */
	public boolean containsObject(String aName);

	/**
	 * get an existing object from the context, or null, if the object is
	 * unknown
	 */
	public Object getObject(String aNames) throws InvalidContextException;

	/**
	 * get an existing attribute from the workflowinstance, or null, if the
	 * attribute is unknown
	 */
	public String getAttribute(String aName);

	/**
	 * return the Class object for the given class-mapping or fully qualified
	 * class name,
	 * 
	 * @throws EngineException
	 *             if it could not construct the given class
	 * @throws InvalidContextException
	 *             if template could not be resolved
	 */
	public Class<?> getClass(String aName) throws EngineException, InvalidContextException;

	/**
	 * return the name of the given classmapping, or the FQN, if the name is not
	 * a classmapping
	 * 
	 * @throws EngineException
	 *             if it could not construct the given class
	 * @throws InvalidContextException
	 *             if template could not be resolved
	 */
	public String getClassName(String aName) throws EngineException, InvalidContextException;

	/**
	 * get a matching method of a class
	 * 
	 * @param aClassName
	 *            must be a valid fully qualified class name and available from
	 *            this context, the name can not be a mapping
	 * @param aMethodName
	 *            must be a valid name of a method of the given class
	 * @throws EngineException
	 *             if there is no appropriate method within the class
	 */
	public Method getMethod(String aClassName, String aMethodName, List aParameterTypes) throws EngineException;

	/**
	 * Returns the name of the given object out of the current context object.
	 * "name" is the name of the object and not the name of the hosting variable
	 * 
	 * @param anObject
	 *            the object to get the name for
	 * @return the name of the given object or null if it is not in the context
	 */
	public String getName(Object anObject) throws EngineException;

	/**
	 * get the wrapped workflowinstance the engine currently works on
	 */
	public WorkflowInstance getWorkflowInstance();

}
