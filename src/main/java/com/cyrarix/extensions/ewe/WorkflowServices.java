package com.cyrarix.extensions.ewe;

import com.cyrarix.basic.CollectionUtil;
import com.cyrarix.basic.Logger;
import com.cyrarix.basic.Settings;
import com.cyrarix.basic.StringServices;
import com.cyrarix.basic.TLID;
import com.cyrarix.basic.col.Mapping;
import com.cyrarix.basic.io.FileUtilities;
import com.cyrarix.basic.io.binary.BinaryData;
import com.cyrarix.dob.filt.DOAttributeComparator;
import com.cyrarix.extensions.ewe.bpmn.graph.GraphServices;
import com.cyrarix.extensions.ewe.driver.StructureSupport;
import com.cyrarix.extensions.ewe.exception.EWEException;
import com.cyrarix.extensions.ewe.model.EWEWorkflow;
import com.cyrarix.extensions.ewe.model.WorkflowProcess;
import com.cyrarix.extensions.ewe.model.WorkflowProcessActivity;
import com.cyrarix.extensions.ewe.model.configuration.ConfUtil;
import com.cyrarix.extensions.ewe.performer.PerformerContext;
import com.cyrarix.extensions.ewe.persistency.PersistencyManager;
import com.cyrarix.extensions.ewe.wrap.Workflow;
import com.cyrarix.extensions.ewe.wrap.WorkflowInstance;
import com.cyrarix.extensions.ewe.wrap.WorkflowInstanceWrapperFactory;
import com.cyrarix.knowledge.service.KBUtils;
import com.cyrarix.knowledge.service.KnowledgeBase;
import com.cyrarix.knowledge.service.Transaction;
import com.cyrarix.knowledge.wrap.person.Person;
import com.cyrarix.knowledge.wrap.person.PersonManager;
import com.cyrarix.model.TLClass;
import com.cyrarix.tool.boundsec.wrap.Group;
import com.cyrarix.util.Resources;
import com.cyrarix.util.TLContext;
import com.cyrarix.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WorkflowServices {
    
    /** The file extension of workflow modeler files */
    public static final String EWE_MODELER_FILE_SUFFIX = ".tlw";
    
    private static final int FILETYPE_UNKNOWN = 0;
    
    private static final int FILETYPE_MODELER = 5;
    
    /** The name of the attribute used to save the worklist entry  */
    public static final String ATTR_WORKLISTENTRY = "WFWORKLISTENTRY";
    
    /** The name of the attribute used to save the process id. */
    public static final String ATTR_PROCESSID = "WFPROCESSID";
    
    /** The prefix identifying Tessi-Number fields on web-pages */
    public static final String FORM_PREFIX_DATAELEMENT = "ewe_deid__";
    /** The prefix identifying Performer Mapping Names fields on web-pages */
    public static final String FORM_PREFIX_MAP = "ewe_pmap__";
    /** The prefix identifying Performer Multi Mapping Names fields on web-pages */
    public static final String FORM_PREFIX_MULTIMAP = "ewe_pmmap__";
    /** The prefix identifying MultiSelBox Mapping Names fields on web-pages */
    public static final String FORM_PREFIX_MSB = "ewe_msb__";
    
    /** The prefix typically used to identify the WF (ID) on a web-page */
    public static final String REQ_PREFIX_WFID = "ewe_wfid__";
    
    public static final DOAttributeComparator userNameComparator = new DOAttributeComparator("sn", "givenName");

    public static final boolean START_PROCESS = true;
    
    /**
     * Returns a <code>List</code> of all currently known workflows.<br/>
     * If no workflow was uploaded, an empty List is returned.<br/>
     * 
     * @return A List of all known (active) workflows.
     */
    public static List<EWEWorkflow> getAllWorkflows() {
        // One entry per workflow id, taken from whichever version the inner map yields first.
        // Every inner map must be non-empty, or next() throws NoSuchElementException.
        Map<String, Map<String, EWEWorkflow>> theWFs = EWEDriver.getWorkflowContext().getWorkflowVersions();
        List<EWEWorkflow> theResult = new ArrayList<>();
        Iterator<Map<String, EWEWorkflow>> theIt = theWFs.values().iterator();
        while (theIt.hasNext()) {
            Map<String, EWEWorkflow> theVersionMap = theIt.next();
            Collection<EWEWorkflow> theVersions = theVersionMap.values();
            EWEWorkflow theWF = theVersions.iterator().next();
            theResult.add(theWF);
        }
        return theResult;
    }
    
    /**
     * Returns a <code>List</code> of all currently known workflow-id's.<br/>
     * If no workflow was uploaded, an empty List is returned.
     * 
     * @return A List of all known (active) workflow-id's.
     */
    public static List<String> getAllWorkflowIds() {
        Map<String, Map<String, EWEWorkflow>> theWFs = EWEDriver.getWorkflowContext().getWorkflowVersions();
        List<String> theResult = new ArrayList<>();
        Iterator<Map<String, EWEWorkflow>> theIt = theWFs.values().iterator();
        while (theIt.hasNext()) {
            // Same rule as getAllWorkflows: the first version of each id, and inner maps must not
            // be empty.
            EWEWorkflow theWF = theIt.next().values().iterator().next();
            theResult.add(theWF.getId());
        }
        return theResult;
    }

    /**
     * Returns a <code>List</code> of all active versions for the given workflow.
     * 
     * @return A List of all available versions
     */
    public static List<String> getVersionsForWorkflow(String anID) {
        List<String> theResult = new ArrayList<>();
        Map<String, Map<String, EWEWorkflow>> theWFs = EWEDriver.getWorkflowContext().getWorkflowVersions();
        Iterator<Map<String, EWEWorkflow>> theIT = theWFs.values().iterator();
        while (theIT.hasNext()) {
            Map<String, EWEWorkflow> theVersions = theIT.next();
            Iterator<EWEWorkflow> theIt = theVersions.values().iterator();
            while (theIt.hasNext()) {
                EWEWorkflow wf = theIt.next();
                if (anID.equals(wf.getId())) {
                    theResult.add(wf.getVersion());
                }
            }
        }
        // Versions sort as strings, so "10" comes before "9".
        Collections.sort(theResult);
        return theResult;
    }
    
    public static void setCurrentWorkflowVersion (String anId, String aVersion) {
        EWEDriver.getWorkflowContext().setCurrentWorkflowVersion(anId, aVersion);
    }

    /**
     * Returns whether there are any active workflows known.
     * 
     * @return <code>true</code> if there are known workflows,
     *         <code>false</code> otherwise.
     */
    public static boolean workflowsAvailable() {
        return ((EWEDriver.getWorkflowContext().getWorkflowVersions()).size() > 0);
    }
    
    /**
     * Creates a new workflow instance for the given workflow (and given version).
     * 
     * @param aProcessName
     *        The process name of the new process
     * @param aWorkflowID
     *        The ID of the workflow to create a process-instance from
     * @return The newly created workflow instance.
     */
    private static WorkflowInstance createWorkflowInstanceInternal(String aProcessName,
            String aWorkflowID) {
        
        WorkflowInstanceWrapperFactory theWWF = WorkflowInstanceWrapperFactory.getInstance();
        WorkflowInstance theInstance = theWWF.createWorkflowInstance(aProcessName, aWorkflowID);
        
        // Add the start activitiy to the agenda of the process, so that the process
        // can be started afterwards.
        WorkflowProcess theProcess = EWEDriver.getProcessContext().getWorkflowProcess(
                KBUtils.getWrappedObjectName(theInstance));
        // The start activity goes on the agenda here so that startProcess can run it later.
        theProcess.addToAgenda(null, WorkflowProcess.MODE_ADD_TO_AGENDA_STANDARD);
        return theInstance;
    }

    /**
     * Create a new workflow instance.  This method starts the process, if <tt>doStart</tt> is true.
     *
     * @param aWorkflowId
     * 		the ID of the workflow to create, not <code>null</code>
     * @param anInstanceName
     * 		a unique name of the instance, not <code>null</code>
     * @param aCaller
     * 		the person who asks for this workflow
     * @param someParameters
     * 		the parameter map
     */
    public static WorkflowInstance createWorkflowInstance(String aWorkflowId,
			String anInstanceName, Object aCaller, Map<String, Object> someParameters, boolean doStart) throws EWEException {
		WorkflowInstance theWfI;
		try {
			// Everything up to the start runs as super user; the pop in the finally keeps push and
			// pop balanced even when creation or start throws.
			TLContext.pushSuperUser();

			theWfI = createWorkflowInstanceInternal(anInstanceName, aWorkflowId);
			PerformerContext thePerformerContext = new PerformerContext();
			// The caller is stored before the parameters are copied in, so a "__caller__" key in
			// someParameters replaces it.
			thePerformerContext.put("__caller__", aCaller);

			if (someParameters != null) {
				thePerformerContext.putAll(someParameters);

				// The "__input_data__" entry maps attribute paths to values; each is written onto
				// the new instance before any start, so a started process already sees them. The
				// map is also copied into the context as one entry by the putAll above.
				Map<String, Object> theAttributeValues = (Map) someParameters.get("__input_data__");
				if (theAttributeValues != null) {
					for (Map.Entry<String, Object> theEntry : theAttributeValues.entrySet()) {
						String thePath = theEntry.getKey();
						Object theValue = theEntry.getValue();
						Utils.setValueByPath(thePath, theWfI, theValue);
					}
				}
			}

			if (doStart) {
				theWfI.startProcess(thePerformerContext);
			}
		} finally {
			TLContext.popSuperUser();
		}
		return theWfI;
	}
    
	/**
	 * Upload of the given file.
	 * 
	 * Returns the workflow or <code>null</code> if an error occurred.
	 * 
	 * @param aFileUploadItem
	 *        The uploaded file
	 * @param anErrorMessage
	 *        The error message
	 * @return The uploaded EWEWorkflow or <code>null</code> if an error occurred
	 * @throws IOException
	 */
	public static EWEWorkflow upload(BinaryData aFileUploadItem, StringBuffer anErrorMessage) throws IOException {
		// The stream is closed by try-with-resources once the inner upload returns or throws.
		try (InputStream stream = aFileUploadItem.getStream()) {
			return upload(stream, aFileUploadItem.getName(), anErrorMessage);
		}
	}
    
	/**
	 * Carries out the upload of the given file stream.
	 * 
	 * Returns the workflow or <code>null</code> if an error occurred.
	 * 
	 * @param anIS
	 *        The input stream
	 * @param aFileName
	 *        The name of the file as specified at upload
	 * @param anErrorMessage
	 *        The error message
	 * @return The uploaded EWEWorkflow or <code>null</code> if an error occurred
	 */
    public static EWEWorkflow upload(InputStream anIS, String aFileName, 
            StringBuffer anErrorMessage) {
        EWEWorkflow theWF = null;
        
		/* Creates the workflow from the uploaded modeler file within a transaction. */

		KnowledgeBase theKB = EWEConfiguration.getInstance().getKnowledgeBase();
		Transaction theTX = theKB.beginTransaction();
		File theModelFile = null;
		try {
			// create temp copy of inputstream
            theModelFile = 
                File.createTempFile("workflowmodel", "tmp", Settings.getInstance().getTempDir());

            /*
             * Implicitly determine, which file type is about to be uploaded. The original file
             * extension is used to do this.
             */

            int fileType = FILETYPE_UNKNOWN;
            // The file type comes from the name suffix alone and the check is case-sensitive:
            // "flow.tlw" is accepted, "flow.TLW" is rejected. aFileName must not be null.
            if (aFileName.endsWith(EWE_MODELER_FILE_SUFFIX)) {
                fileType = FILETYPE_MODELER;
            } else {
                anErrorMessage.append("Unrecognized file extension.");
                return null;
            }

            // The temp output is closed in the finally even when the copy fails; anIS itself is
            // not closed here and stays with the caller.
            OutputStream theTmpOutput = new FileOutputStream (theModelFile);
            try {
                FileUtilities.copyStreamContents(anIS, theTmpOutput);
            } finally {
                theTmpOutput.close();
            }
            
            switch (fileType) {
                case FILETYPE_MODELER:
                    theWF = EWEDriver.getWorkflowContext().createWorkflowFromModelerModel(theModelFile);
                    GraphServices.createGraphEntry(theWF, theModelFile);
                    break;
                
                default:
                    anErrorMessage.append(Resources.getInstance().getString(
                            I18NConstants.ERROR_INVALID_WORKFLOW_FILE_EXTENSION));
                    Logger.error(anErrorMessage.toString(), WorkflowServices.class);

                    return null;
            }

            // Commit happens only after the workflow was created from the model file.
            theTX.commit();
            
        } catch (Exception e) {
            // Double quotes in both messages become single quotes, and a missing message becomes
            // empty. For example, a message of bad "x" with no cause gives "<upload failed text>
            // (bad 'x';)".
            String theExceptionMessage = e.getMessage();
            String theCauseMessage = "";
            if (e.getCause() != null && e.getCause().getMessage() != null) theCauseMessage = e.getCause().getMessage();
            anErrorMessage.append(Resources.getInstance().getString(
                    I18NConstants.ERROR_UPLOAD_FAILED) + " ("
                    + (theExceptionMessage != null ? theExceptionMessage.replaceAll("\"", "'") : "")
                    + ";" + theCauseMessage.replaceAll("\"", "'") + ")");
            Logger.error(anErrorMessage.toString(), e, WorkflowServices.class);
            return null;

        }
        finally {
			// Runs on every path, so the early returns and the exception branch leave nothing of
			// this transaction committed and no temp copy behind.
			theTX.rollback();
			if (theModelFile != null) {
				theModelFile.delete();
			}
		}
        return theWF;
    }

    /**
     * Checks, if a given person is one of the persons mapped to the given actor.
     * 
     * @param aPerson
     *        the person to check
     * @param theProcess
     *        the process to check
     * @param anActorId
     *        the actor to check
     * @param allowRepresentatives
     *        if representatives should be resolved
     * @return <code>true</code> if this user is mapped to the given actor.
     */
    public static boolean matchActor(Person aPerson, 
                                     WorkflowProcess theProcess, 
                                     String anActorId, 
                                     boolean allowRepresentatives) {
        // A process without a workflow instance never matches any actor.
        WorkflowInstance theWFI = theProcess.getWorkflowInstance();
        if (theWFI != null) {
            Set<Person> theMappedPersons = theWFI.getActorMappingProvider(anActorId).getMappedPersons();
            if (theMappedPersons.contains(aPerson)) {
                return true;
            }
            // Representatives are resolved one level only: members of each mapped person's
            // representative group match, but their own representatives do not.
            if (allowRepresentatives) {
                for (Iterator<Person> theIt = theMappedPersons.iterator(); theIt.hasNext();) {
                    Person thePerson = theIt.next();
                    Group theRepresentativeGroup = thePerson.getRepresentativeGroup();
                    if (theRepresentativeGroup != null) {
                        Collection<Person> theMembers = theRepresentativeGroup.getMembers();
                        if (theMembers != null) {
                            if (theMembers.contains(aPerson))
                                return true;
                        }
                    }
                }
            }
        }
        return false;
    }
    
    public static boolean matchAnyActor(Person aPerson, WorkflowProcess theProcess, boolean allowRepresentatives) {
        // Stops at the first actor of the process model that matches.
        for (Iterator<String> theIt = theProcess.getModel().getActors().keySet().iterator(); theIt.hasNext();) {
            String actorID = theIt.next();
            if (matchActor(aPerson, theProcess, actorID, allowRepresentatives)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Checks, if a given person is one of the persons mapped to the given actor.
     * @param aUserId the user-id (name)
     * @param theProcess the process to check
     * @param theProcessActivity the activity to check
     * @param allowRepresentatives if representatives should be resolved
     * @return <code>true</code> if this user is mapped to the given actor.
     */
    public static boolean matchActor(String aUserId,
                                     WorkflowProcess theProcess,
                                     WorkflowProcessActivity theProcessActivity,
                                     boolean allowRepresentatives) {
        String theActorId = theProcessActivity.getModel().getActorId();
        Person thePerson = PersonManager.getManager().getPersonByName(aUserId);
        return matchActor(thePerson, theProcess, theActorId, allowRepresentatives);
    }
    
    public static TLID getWorkflowInstanceId(long aProcessId) {
        try {
            // Database errors are logged and turned into null, so callers must handle a null id.
            return PersistencyManager.getInstanceId(aProcessId);
        }
        catch (SQLException e) {
            Logger.error(
                "Proglem accessing database.", e, WorkflowServices.class);
            return null;
        }
    }
   
    public static WorkflowProcessActivity getSingleRunningActivity(WorkflowInstance theWFI) {
        // A null instance gives null rather than a lookup.
        if (theWFI == null) return null;
        WorkflowProcess theProcess = EWEDriver.getProcessContext().getWorkflowProcess(
                KBUtils.getWrappedObjectName(theWFI));
        return getSingleRunningActivity(theProcess);
    }

    public static WorkflowProcessActivity getSingleRunningActivity(WorkflowProcess aProcess) {
        // The first activity in agenda order that is not completed wins; an empty agenda or one
        // with only completed activities gives null.
        Collection<WorkflowProcessActivity> theAgenda = aProcess.getAgenda();
        WorkflowProcessActivity theRunningActivity = null;
        for (Iterator<WorkflowProcessActivity> theIt = theAgenda.iterator(); theIt.hasNext();) {
            WorkflowProcessActivity theActivity = theIt.next();
            if (!theActivity.isCompleted()) {
                theRunningActivity = theActivity;
                break;
            }
        }
        return theRunningActivity;    
    }
    
    /**
     * Retrieves a list of active workflows having configuration key <tt>aConfKey</tt> with the value
     * <tt>aConfValue</tt>.
     */
    public static List<EWEWorkflow> getActiveWorkflowsWithConf(String aConfKey, String aConfValue) {
        List<EWEWorkflow> theAdditionalTypes = new ArrayList<>();
        Map<String, EWEWorkflow> theActiveWorkflows = EWEDriver.getWorkflowContext().getActiveWorkflows();
        Iterator<Map.Entry<String, EWEWorkflow>> theIt = theActiveWorkflows.entrySet().iterator();
        while (theIt.hasNext()) {
            Map.Entry<String, EWEWorkflow> theEntry = theIt.next();
            EWEWorkflow theValue = theEntry.getValue();
            // Each active workflow is wrapped by its own id and version before its process
            // configuration is read.
            Workflow theWF = Workflow.getInstance(theValue.getId(), theValue.getVersion());
            
            String theType = ConfUtil.getProcessConf(theWF, aConfKey);
            if (Utils.equals(aConfValue, theType)) {
                theAdditionalTypes.add(theValue);
            }
        }
        return theAdditionalTypes;
    }

    /**
     * Generates a comma separated list of the user ids mapped to <tt>anActorId</tt> in <tt>aWFI</tt>.
     */
    public static String getUserIdCSVForActor(WorkflowInstance aWFI, String anActorId) {
		// Names are joined with a comma and no spaces, for example persons "a" and "b" give "a,b".
		return StringServices.toString(getUserIdsForActor(aWFI, anActorId), ",");
    }
    
    /**
     * Generates a list of the user ids mapped to <tt>anActorId</tt> in <tt>aWFI</tt>.
     */
    public static Collection<String> getUserIdsForActor(WorkflowInstance aWFI, String anActorId) {
    	Collection<Person> thePersons = aWFI.getPersonsForActor(anActorId);
		// Keeps the order and any duplicates of getPersonsForActor, one name per person.
		Collection<String> thePersonIds = new ArrayList<>(thePersons.size());
		CollectionUtil.map(thePersons.iterator(), thePersonIds, new Mapping<Person, String>() {
    		@Override
			public String map(Person anObject) {
                return anObject.getName();
            }
        });
		return thePersonIds;
    }

    /**
     * Returns the timestamp of the latest execution for the end activity of aProcess. The result is
     * defined on the context aProcess.
     * 
     * @return The timestamp of the end (completion) of the latest execution of the end activity of
     *         given <tt>aProcess</tt>, or <code>null</code> if the process status is not completed.
     *         The concrete execution instance is chosen dependent on the passed <tt>aProcess</tt>.
     *         This way, the result of this method is well defined on the context <tt>aProcess</tt>.
     * 
     */
    public static Date getTimeCompleted(WorkflowProcess aProcess) {
        // Any state other than 1 gives null without looking at activities.
        if (WorkflowProcess.STATE_COMPLETED != aProcess.getState())
            return null;
        // The end activity is looked up by the fixed name "EndActivity"; if the process has none,
        // the result is null.
        WorkflowProcessActivity theWPA = aProcess.getActivity("EndActivity");
        if (theWPA != null)
            return theWPA.getLastInstance().getTimeCompleted();
        
        return null;
    }

	public static TLClass getMetaElement(String aWorkflowId) {
		EWEWorkflow theEWE = EWEDriver.getWorkflowContext().getActiveWorkflow(aWorkflowId);
		return getMetaElement(theEWE);
	}
	
	public static TLClass getMetaElement(EWEWorkflow aEWE) {
		return StructureSupport.lookupMetaElement(aEWE);
	}
	
}
