/*
 * Creates workflow engines and object contexts by reflection, choosing each class by the
 * workflow's rules type through EWEConfiguration. Constructors found for a rules type are kept in
 * static maps, so the lookup runs once per rules type and later calls go straight to
 * instantiation. getEngine passes the model's rules bytes as a stream, together with an
 * ObjectContext such as one built by getContext. getContext builds a context from a
 * WorkflowInstance and seeds it with the configured class and performer mappings.
 */
package com.cyrarix.extensions.ewe.engine;

import com.cyrarix.basic.Logger;
import com.cyrarix.extensions.ewe.EWEConfiguration;
import com.cyrarix.extensions.ewe.model.WorkflowProcess;
import com.cyrarix.extensions.ewe.model.WorkflowProcessEngine;
import com.cyrarix.extensions.ewe.wrap.WorkflowInstance;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class WorkflowProcessEngineFactory
{

	/**
	 * cache of constructors to create engines. Constructors are loaded once per
	 * rules-type and cached here
	 */
	private static Map<String, Constructor<?>> engineConstructorCache = new HashMap<>();

	/**
	 * cache of constructors to create ObjectContexts. Constructors are loaded
	 * once per rules-type and cached here
	 */
	private static Map<String, Constructor<?>> objectContextConstructorCache = new HashMap<>();

	/**
	 * singleton reference
	 */
	private static WorkflowProcessEngineFactory instance;

	/**
	 * Private constructor
	 */
	private WorkflowProcessEngineFactory()
	{}

	/**
	 * returns the singleton WorkflowProcessEngineFactory
	 */
	public static WorkflowProcessEngineFactory getInstance()
	{
		// Created on the first call; every later call returns that same instance.
		if (instance == null)
		{
			instance = new WorkflowProcessEngineFactory();
		}
		return instance;
	}

	/**
	 * returns an Engine for a given Model
	 */
	public WorkflowProcessEngine getEngine(WorkflowProcess aWorkflowProcess, ObjectContext aContext)
	{
		WorkflowProcessEngine theEngine = null;

		String theRulesType = "";
		EWEConfiguration theEWEConfiguration = EWEConfiguration.getInstance();

		theRulesType = aWorkflowProcess.getModel().getWorkflow().getRulesType();
		// On a cache miss, the class for this rules type is resolved and its constructor is
		// stored, so later calls skip the reflective lookup.
		Constructor<?> theConstructor = engineConstructorCache.get(theRulesType);

		try
		{
			if (theConstructor == null)
			{
				Class<?> theEngineClass = theEWEConfiguration.getEngineClass(theRulesType);
				// The argument array built below holds a stream over the rules and then the
				// context, so the constructor found here must accept them in that order.
				theConstructor = theEngineClass.getConstructor(WorkflowProcessEngine.CONSTRUCTOR_ARGUMENT_TYPES);
				engineConstructorCache.put(theRulesType, theConstructor);
				Logger.debug("Added " + theRulesType + " to engineConstructorCache. cache size: " + engineConstructorCache.size(), this);
			}

			byte[] theRules = aWorkflowProcess.getModel().getRules();
			// Each call wraps the rules bytes in a new stream, so each engine reads the rules from
			// the start.
			ByteArrayInputStream theStream = new ByteArrayInputStream(theRules);
			Object[] theArguments = { theStream, aContext };
			theEngine = (WorkflowProcessEngine) theConstructor.newInstance(theArguments);

		} catch (Exception e)
		{
			// Any failure is logged and rethrown unchecked with the original as its cause, whether
			// the lookup failed or the constructor threw. A failed lookup leaves the cache
			// unchanged.
			Logger.error("Can't instanciate a WorkflowProcessEngine", e, this);
			throw (RuntimeException) new RuntimeException().initCause(e);
		}

		return theEngine;
	}

	/**
	 * returns an ObjectContext for a given WorkflowInstance.
	 */
	public ObjectContext getContext(WorkflowInstance wfi) throws Exception
	{
		ObjectContext theObjectContext = null;
		
		String theRulesType = "";
		EWEConfiguration theEWEConfiguration = EWEConfiguration.getInstance();
		
		theRulesType = wfi.getWorkflow().getRulesType();

		// Unlike getEngine, reflective failures here reach the caller unchanged through the
		// declared Exception.
		Constructor<?> theConstructor = objectContextConstructorCache.get(theRulesType);
		if (theConstructor == null)
		{
			Class<?> theClass = theEWEConfiguration.getObjectContextClass(theRulesType);
			// The constructor must take the single WorkflowInstance passed below.
			theConstructor = theClass.getConstructor(ObjectContext.CONSTRUCTOR_ARGUMENT_TYPES);
			objectContextConstructorCache.put(theRulesType, theConstructor);
			Logger.debug("Added " + theRulesType + " to objectContextConstructorCache. cache size: " + objectContextConstructorCache.size(), this);
		}

		Object[] theArguments = { wfi };
		theObjectContext = (ObjectContext) theConstructor.newInstance(theArguments);
		// The mappings are stored after construction, so the context's constructor cannot see them
		// yet.
		theObjectContext.putObject("__classes__", theEWEConfiguration.getClassMapping());
		theObjectContext.putObject("__performers__", theEWEConfiguration.getPerformerMapping());

		return theObjectContext;
	}

}
