package com.cyrarix.extensions.ewe.driver;

import com.cyrarix.base.context.TLSubSessionContext;
import com.cyrarix.basic.Settings;
import com.cyrarix.basic.col.TypedAnnotatable;
import com.cyrarix.basic.io.BinaryContent;
import com.cyrarix.basic.io.FileBasedBinaryContent;
import com.cyrarix.basic.io.StreamUtilities;
import com.cyrarix.basic.io.TOutputStream;
import com.cyrarix.basic.sql.CommitContext;
import com.cyrarix.dsa.DataAccessException;
import com.cyrarix.extensions.ewe.EWEConfiguration;
import com.cyrarix.extensions.ewe.exception.DuplicateWorkflowVersionException;
import com.cyrarix.extensions.ewe.exception.EWEException;
import com.cyrarix.extensions.ewe.exception.InvalidWorkflowDefinitionException;
import com.cyrarix.extensions.ewe.importer.ModelTransformer;
import com.cyrarix.extensions.ewe.importer.StructureTransformer;
import com.cyrarix.extensions.ewe.model.ConfigurationImpl;
import com.cyrarix.extensions.ewe.model.EWEWorkflow;
import com.cyrarix.extensions.ewe.parser2.WorkflowDefinitionXMLHandler;
import com.cyrarix.extensions.ewe.persistency.PersistencyHandler;
import com.cyrarix.extensions.ewe.persistency.PersistencyManager;
import com.cyrarix.extensions.ewe.util.I18NPing;
import com.cyrarix.extensions.ewe.util.ModelConfigurations;
import com.cyrarix.extensions.ewe.util.ModelResources;
import com.cyrarix.extensions.ewe.wrap.Workflow;
import com.cyrarix.extensions.ewe.wrap.WorkflowInstanceWrapperFactory;
import com.cyrarix.extensions.ewe.wrap.WorkflowWrapperFactory;
import com.cyrarix.knowledge.service.CommitHandler;
import com.cyrarix.knowledge.service.Committable;
import com.cyrarix.knowledge.service.KBUtils;
import com.cyrarix.knowledge.service.KnowledgeBase;
import com.cyrarix.util.TLContextManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The class WorkflowCache takes care of the EWEWorkflow-Objects for a running server.
 * 
 */
public class WorkflowCache {
  
    /** the name of the entry in the zip file that contains the model */
    public static final String MODEL_PART_NAME = "model.xml";

    /** the name of the entry in the zip file that contains the rules */
    public static final String RULES_PART_NAME = "kb.xml";
    
    /** the name of the entry in the zip file that contains the rules */
    public static final String ZIP_RULES_PART_NAME = "rules.zip";
    
    /** Lock for the creation of new workflows. */
    protected Object lockCreateContext = null;
    
    /** Lock for the switching of workflow versions. */
    protected Object lockSetVersionContext = null;
    
    /**
     * Property to store a {@link WorkflowContext} for the current sub session.
     * <p>
     * Until committed, changes are kept in the transient copies stored in the context.
     * </p>
     */
    private static final TypedAnnotatable.Property<WorkflowContext> WORKFLOW_CONTEXT = new TypedAnnotatable.Property(WorkflowContext.class, "workflowContext");
    
    /** signals whether new workflows can be created or not. */
    private boolean lockedCreation = false;
    
    /** signals whether activation of workflow versions can be changed. */
    private boolean lockedSetVersion = false;
 
    /** Map caching all available workflow versions */
    private final Map<String,Map<String,EWEWorkflow>> workflowVersions = new HashMap<String,Map<String,EWEWorkflow>>();
    
    /** Map caching active workflow versions */
    private final Map<String,EWEWorkflow> activeWorkflows = new HashMap<String,EWEWorkflow>();
    
    private PersistencyHandler _handler;
    
    /**
     * Create a WorkflowCache object with the given persistency handler.
     * 
     * @param aHandler   the persistency of the given workflows.
     * @see     {@link PersistencyHandler}
     */
    public WorkflowCache(PersistencyHandler aHandler) {
        // The handler must be set before initWorkflows, which reads all workflows through
        // getPersistence.
        _handler = aHandler;
        this.initWorkflows();
    }
    
    public PersistencyHandler getPersistence() {
        return _handler;
    }

    /**
     * initialize all workflows that can be created with the given persistencyHandler.
     */
    private void initWorkflows() {
        // Builds the committed caches from everything the persistency handler can load.
        for (EWEWorkflow theWF : this.getPersistence().loadAllWorkflowsP()) {
            String theWFId = theWF.getId();
            Workflow theWFWrapper = Workflow.getInstance(theWFId, theWF.getVersion());
            // Versions without a Workflow wrapper are skipped and never enter either cache.
            if (theWFWrapper == null) {
                continue;
            }
            theWFWrapper.setEWEWorkflow(theWF);
            Map<String,EWEWorkflow> theVersionsMap = workflowVersions.get(theWFId);
            if (theVersionsMap == null) {
                theVersionsMap = new HashMap<String,EWEWorkflow>();
                workflowVersions.put(theWFId, theVersionsMap);
            }
            theVersionsMap.put(theWF.getVersion(), theWF);
            // state 2 marks the running version
            if (theWF.getState() == 2) {
                activeWorkflows.put(theWFId, theWF);
            }
        }
    }

    /**
     * get the workflow version for the given workflow id and workflow version.
     * 
     * @param   anId        the id of the wanted workflow.
     * @param   aVersion    the version of the wanted workflow.
     * @return  for non <code>null</code> values both parameters this is the according workflow
     *          version and not <code>null</code>, <code>null</code> otherwise.
     */
    private synchronized EWEWorkflow getWorkflow(String anId, String aVersion){
        // Null is returned for an unknown id as well as an unknown version.
        Map<String,EWEWorkflow> theVersions = workflowVersions.get(anId);
        return (theVersions != null) ? theVersions.get(aVersion) : null;
    }

    /**
     * get the actual workflow for the given workflow id.
     * 
     * @param   anId        the id of the wanted workflow.
     * @return  for a workflow that stands in the running state the actual workflow
     *          version of this workflow. If no actual workflow version exists, this method returns
     *          <code>null</code>.
     */
    private synchronized EWEWorkflow getActiveWorkflow(String anId){
        return activeWorkflows.get(anId);
    }
    
    /**
     * add an heavyweight EWEWorkflow object Cache.
     * 
     * @param   theWorkflow   the workflow that is to put into this cache.
     */
    void addWorkflow(EWEWorkflow theWorkflow) {
        Map<String,EWEWorkflow> theVersions = workflowVersions.get(theWorkflow.getId());
        if (theVersions == null) {
            theVersions = new HashMap<String,EWEWorkflow>();
            workflowVersions.put(theWorkflow.getId(), theVersions);
        }
        theVersions.put(theWorkflow.getVersion(), theWorkflow);
    }

    /**
     * get all Workflow versions together with their Workflow ids.
     * 
     * @return  maps of the form {workflow id -> {workflow version -> ewe workflow object}}
     *          all workflow versions which are heavyweight objects in the server together
     *          with their workflow ids.
     */
    private synchronized Map<String,Map<String,EWEWorkflow>> getWorkflowVersions() {
        Map<String,Map<String,EWEWorkflow>> theResult = new HashMap<String,Map<String,EWEWorkflow>>();
        for (Map.Entry<String,Map<String,EWEWorkflow>> theEntry : workflowVersions.entrySet()) {
            theResult.put(theEntry.getKey(), new HashMap<String,EWEWorkflow>(theEntry.getValue()));
        }
        return theResult;
    }


    /**
     * get a map with all active workflow versions together with their workflow ids.
     * 
     * @return  a Map of the form {workflow id -> ewe workflow object}. This map contains all
     *          workflow versions which are heavyweight objects in the server and which are active
     *          together with their workflow ids.
     */
    private synchronized Map<String,EWEWorkflow> getActiveWorkflows() {
        return new HashMap<String,EWEWorkflow>(activeWorkflows);
    }
    
    /**
     * sets a new version coming from the persistence as the latest/active version of a workflow.
     * @param   aWorkflowId     id of the workflow that is to update.
     * @param   aNewVersion     The version to set as the new version for this workflow.
     *                          This version should not be automatically put into the persistency
     *                          because it already is persistent.
     */
    private void setCurrentWorkflowVersion(String aWorkflowId, EWEWorkflow aNewVersion) {
        // A null id is ignored, so no entry with a null key is put into the active map.
        if (aWorkflowId == null) {
            return;
        }
        activeWorkflows.put(aWorkflowId, aNewVersion);
    }

    /**
     * get the current workflow version for the given workflow id.
     *
     * @param   anID    the workflow Id of the EWEWorkflow, whose actual version is to get.
     * @return  the active workflow version, <code>null</code> if there is none.
     */
    final synchronized EWEWorkflow getCurrentWorkflowVersion(String anID){
        return activeWorkflows.get(anID);
    }

    /**
     * get the driver internal model for the current session.
     * 
     * @return  the context for model access for the current session.
     */
    public WorkflowContext getWorkflowContext() {
        TLSubSessionContext theSession = TLContextManager.getSubSession();
        // There is one context per sub session, created lazily on first access. Pending changes
        // therefore stay private to that sub session until commit.
        WorkflowContext theResult = theSession.get(WORKFLOW_CONTEXT);
        if (theResult == null) {
            theResult = new InternalWorkflowContext();
            theSession.set(WORKFLOW_CONTEXT, theResult);
        }
        return theResult;
    }
    
    /**
     * Merges committed and pending versions, and the second map wins when both have the same
     * version. For example, first {A:{1:x}} and second {A:{1:y,2:z}, B:{1:w}} give {A:{1:y,2:z},
     * B:{1:w}}. Inner maps are copied only for ids present in both. Other inner maps are the same
     * instances as in the inputs.
     */
    private Map<String, Map<String, EWEWorkflow>> mergeVersionMaps(Map<String,Map<String, EWEWorkflow>> aFirstMap,
                                                               Map<String, Map<String, EWEWorkflow>> aSecondMap) {
        Map<String, Map<String, EWEWorkflow>> theResult = new HashMap<String, Map<String, EWEWorkflow>>();
        for (Iterator<Map.Entry<String, Map<String, EWEWorkflow>>> theIt = aFirstMap.entrySet().iterator(); theIt.hasNext();) {
            Map.Entry<String, Map<String, EWEWorkflow>> theEntry = theIt.next();
            Map<String, EWEWorkflow> theVersions = theEntry.getValue();
            if (aSecondMap.containsKey(theEntry.getKey())) {
                theVersions = new HashMap<String, EWEWorkflow>(theVersions);
                theVersions.putAll(aSecondMap.get(theEntry.getKey()));
            }
            theResult.put(theEntry.getKey(), theVersions);
        }
        for (Iterator<Map.Entry<String, Map<String, EWEWorkflow>>> theIt = aSecondMap.entrySet().iterator(); theIt.hasNext();) {
            Map.Entry<String, Map<String, EWEWorkflow>> theEntry = theIt.next();
            if (!theResult.containsKey(theEntry.getKey())) {
                theResult.put(theEntry.getKey(), theEntry.getValue());
            }
        }
        return theResult;
    }
    
    /**
     * Try to lock the creation of new workflows.
     * 
     * @throws DataAccessException
     *             When locking is not possible.
     */
    private synchronized void lockCreation(InternalWorkflowContext aContext) {
        if (lockedCreation) {
            // Re-entrant for the same commit context, so repeated creations in one transaction
            // pass. Any other current context is rejected while the lock is held.
            if (lockCreateContext != getCommitContext()) {
                throw new DataAccessException("Object already locked.");
            }
        }
        else {
            lockedCreation = true;
            // The committable is registered only when the lock is first taken, so commit or
            // rollback later releases it.
            lockCreateContext = createCommitContext();
            
            ((CommitHandler) EWEConfiguration.getInstance().getKnowledgeBase()).addCommittable(aContext);
        }
    }
    
    /**
     * Test whether the given context has locked the creation of new workflows.
     * 
     * @param someContext
     *        The context to test {@link #getCommitContext()} for commitability.
     * @return <code>true</code> if the given context has locked the creation.
     */
    private boolean hasLockedCreation(Object someContext) {
        return lockedCreation && lockCreateContext == someContext;
    }
    
    /**
     * Try to lock the switching of workflow versions.
     * 
     * @throws DataAccessException
     *             When locking is not possible.
     */
    private synchronized void lockSetVersion(InternalWorkflowContext aContext) {
        if (lockedSetVersion) {
            // Same rule as for creation: only the context stored at lock time may continue, others
            // get a DataAccessException.
            if (lockSetVersionContext != getCommitContext()) {
                throw new DataAccessException("Object already locked.");
            }
        }
        else {
            lockedSetVersion = true;
            lockSetVersionContext = createCommitContext();
            
            ((CommitHandler) EWEConfiguration.getInstance().getKnowledgeBase()).addCommittable(aContext);
        }
    }
    
    /**
     * Test whether the switching of workflow versions is locked by a context other than the given one.
     * 
     * @param someContext
     *        The context to test {@link #getCommitContext()} for commitability.
     * @return <code>true</code> if another context has locked the switching of versions.
     */
    private boolean isLockedSetVersion(Object someContext) {
        return lockedSetVersion && lockSetVersionContext != someContext;
    }
    
    /**
     * Test whether the given context has locked the switching of workflow versions.
     * 
     * @param someContext
     *        {@link #getCommitContext()} The context to test for commitability.
     * @return <code>true</code> if the given context has locked the switching of versions.
     */
    private boolean hasLockedSetVersion(Object someContext) {
        return lockedSetVersion && lockSetVersionContext == someContext;
    }
    
    /**
     * The context in which this driver operates.
     * 
     * @return The context in which this driver operates.
     */
    private Object getCommitContext() {
        KnowledgeBase theHandler = EWEConfiguration.getInstance().getKnowledgeBase();
        return KBUtils.getCurrentContext(theHandler);
    }

    /**
     * Utility to receive a new committable context.
     * <p>
     * The context is created by {@link KBUtils#createCommitContext(KnowledgeBase)} for the
     * knowledge base of the {@link EWEConfiguration}.
     * </p>
     * 
     * @return The new commit context to enable committing of model data from the context in the
     *         future.
     */
    private Object createCommitContext() {
        KnowledgeBase theHandler = EWEConfiguration.getInstance().getKnowledgeBase(); 
        return KBUtils.createCommitContext(theHandler);
    }

    /**
     * Implementation for {@link WorkflowContext}
     * 
     * @see {@link WorkflowContext}
     */
    private class InternalWorkflowContext implements WorkflowContext, Committable {

        /**
         * Map of all newly created workflow versions (heavyweight EWEWorkflow objects).
         * Until commit these versions are not persistent.
         */
        private Map<String,Map<String,EWEWorkflow>> internalWorkflowVersions;
        
        /**
         * Map of all workflows set as active (heavyweight EWEWorkflow objects).
         * These versions are not persistent.
         */
        private Map<String,EWEWorkflow> internalActiveWorkflows;

        /**
         * Create a new internal model.
         */
        public InternalWorkflowContext() {
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public EWEWorkflow getWorkflow(String anId, String aVersion) {
            EWEWorkflow theResult = null;
            if (internalWorkflowVersions != null) {
                Map<String, EWEWorkflow> theVersions = internalWorkflowVersions.get(anId);
                if (theVersions != null) {
                    theResult = theVersions.get(aVersion);
                }
            }
            if (theResult == null) {
                theResult = WorkflowCache.this.getWorkflow(anId, aVersion);
            }
            return theResult;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public EWEWorkflow getActiveWorkflow(String anId) {
            // A key mapped to null means this context has taken the running version away.
            // containsKey keeps that null from falling through to the global map.
            if (internalActiveWorkflows != null && internalActiveWorkflows.containsKey(anId)) {
                return internalActiveWorkflows.get(anId);
            }
            return WorkflowCache.this.getActiveWorkflow(anId);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getRunningWorkflowVersion(String aWorkflowId) throws Exception {
            EWEWorkflow theActiveWorkflow = getActiveWorkflow(aWorkflowId);
            if (theActiveWorkflow != null) {
                return theActiveWorkflow.getVersion();
            }
            return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Map<String,Map<String,EWEWorkflow>> getWorkflowVersions() {
            Map<String, Map<String, EWEWorkflow>> theGlobalVersions = WorkflowCache.this.getWorkflowVersions();
            if (internalWorkflowVersions == null) {
                return theGlobalVersions;
            } else {
                // Pending versions are merged into a copy; without them, the copy itself is returned.
                return WorkflowCache.this.mergeVersionMaps(theGlobalVersions, internalWorkflowVersions);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Map<String,EWEWorkflow> getActiveWorkflows() {
            Map<String, EWEWorkflow> theGlobalVersions = WorkflowCache.this.getActiveWorkflows();
            if (internalActiveWorkflows == null) {
                return theGlobalVersions;
            } else {
                // The copy keeps the global map untouched. Pending entries, including null ones,
                // override the committed ones.
                Map<String, EWEWorkflow> theResult = new HashMap<String, EWEWorkflow>(theGlobalVersions);
                theResult.putAll(internalActiveWorkflows);
                return theResult;
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void setCurrentWorkflowVersion(String anId, String aVersion) {
            EWEWorkflow theOldCurrent = getActiveWorkflow(anId);
            EWEWorkflow theNewCurrent = getWorkflow(anId, aVersion);
            if (theOldCurrent != null) {
                // The old version is set to 1 before the new one is set to 2. When aVersion is
                // already the running one, it therefore ends in state 2. The cache maps follow
                // through setState.
                theOldCurrent.setState(1);
            }
            if (theNewCurrent != null) {
                theNewCurrent.setState(2);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void adaptStateCache(EWEWorkflow aWorkflow) {
            // The lock is taken before any check. A context that finds the lock held elsewhere
            // fails here even for a state change that would not alter the cache.
            WorkflowCache.this.lockSetVersion(this);
            int theState = aWorkflow.getState();
            String theId = aWorkflow.getId();
            EWEWorkflow theOldCurrent = getActiveWorkflow(theId);
            // At most one running version per id. Reporting the already running object again
            // changes nothing, and a different object is rejected.
            if (theState == 2) {
                if (theOldCurrent != null) {
                    if (theOldCurrent != aWorkflow) {
                        throw new IllegalArgumentException("Attempt to set a second workflow to state runnung.");
                    }
                } else {
                    // add to the internal map
                   adatptInternalStateCache(theId, aWorkflow);
                }
            } else {
                // Identity comparison: only the object currently seen as running is removed, so a
                // non-running state of another version leaves the cache alone.
                if (theOldCurrent != null && theOldCurrent == aWorkflow) {
                    // Null is stored on purpose to record that the running version was switched
                    // off. On commit this null is copied into the global map under the same id.
                    adatptInternalStateCache(theId, null);
                }
            }
        }

        /**
         * Adapt the state of an active workflow.
         *
         * @param theId The id of the workflow.
         * @param aWorkflow The workflow.
         */
        private void adatptInternalStateCache(String theId, EWEWorkflow aWorkflow) {
            if (internalActiveWorkflows == null) {
                internalActiveWorkflows = new HashMap<String, EWEWorkflow>();
            }
            internalActiveWorkflows.put(theId, aWorkflow);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getCurrentWorkflowVersion(String anID) {
            EWEWorkflow theResultWF = null;
            // Only the context that holds the version-switch lock sees its own pending switches.
            // With no lock, or with the lock held by another commit context, the committed global
            // map is read.
            if (!lockedSetVersion || isLockedSetVersion(getCommitContext())) {
                theResultWF = WorkflowCache.this.getCurrentWorkflowVersion(anID);
            } else {
                // containsKey is used rather than a null check, so a pending entry mapped to null
                // (a deactivation) hides the committed version and yields null here.
                theResultWF = (internalActiveWorkflows != null && internalActiveWorkflows.containsKey(anID)) ? internalActiveWorkflows.get(anID) : WorkflowCache.this
                    .getCurrentWorkflowVersion(anID);
            }
            if (theResultWF != null) {
                return theResultWF.getVersion();
            } else {
                return null;
            }
        }

        /**
         * If a new workflow is created, it is to put into the internal WFCache which makes them
         * available until commit.
         * 
         * @param   theWorkflow   the workflow that is to put into this cache.
         */
        private void addWorkflow(EWEWorkflow theWorkflow) {
            // A null workflow is ignored, so no pending map is created for it.
            if (theWorkflow == null) {
                return;
            }
            // Pending maps are created lazily. Null means this context has created nothing since
            // the last commit or rollback.
            if (internalWorkflowVersions == null) {
                internalWorkflowVersions = new HashMap<String, Map<String, EWEWorkflow>>();
            }
            String theId = theWorkflow.getId();
            Map<String,EWEWorkflow> theVersions = internalWorkflowVersions.get(theId);
            if (theVersions == null) {
                theVersions = new HashMap<String,EWEWorkflow>();
                internalWorkflowVersions.put(theId, theVersions);
            }
            theVersions.put(theWorkflow.getVersion(), theWorkflow);
        }

        /**
         * create a Workflow out of a model.
         * 
         * @param aWorkflowModelInput       an input representing the model of the new Workflow.
         * @param aRulesInput               an input representing the rules of the new Workflow.
         * @param aRulesType                the type of the rules of the new Workflow.
         * @throws EWEException in case of problems concerning the eWorkflow system
         * @return  a workflow instance which contains all data about the Workflow as given per
         *          models.
         */
        private EWEWorkflow createWorkflow(InputStream aWorkflowModelInput, InputStream aRulesInput, String aRulesType)
                throws EWEException {
            EWEWorkflow theWorkflow;
            ModelResources theResources;
            ModelConfigurations theConfigurations;
            try {
                WorkflowDefinitionXMLHandler.WorkflowParsingResult theResult = WorkflowDefinitionXMLHandler.createWorkflowDefsFromXML(aWorkflowModelInput,
                    aRulesInput);
                theWorkflow = theResult.getWorkflow();
                theResources = theResult.getResources();
                theConfigurations = theResult.getConfigurations();
            } catch (Exception e) {
                throw new InvalidWorkflowDefinitionException(e.getMessage(), e);
            }
            // The lookup covers pending and committed versions alike, so an id and version pair
            // can exist only once across both.
            EWEWorkflow theExistingWorkflow = getWorkflow(theWorkflow.getId(), theWorkflow.getVersion());
            if (theExistingWorkflow != null) {
                throw new DuplicateWorkflowVersionException();
            }
            // The new version becomes visible in this context before its wrapper, configurations
            // and resources are created. If a later step throws, it stays pending until rollback.
            this.addWorkflow(theWorkflow);
            WorkflowWrapperFactory theWWF = WorkflowWrapperFactory.getInstance();
            Workflow theWF = theWWF.createWorkflow(theWorkflow.getId(), theWorkflow.getVersion());
            theWF.setRulesType(aRulesType);
            theWF.setEWEWorkflow(theWorkflow);
            if (theConfigurations != null) {
                ConfigurationImpl.storeConfigurations(theWF, theConfigurations.getWorkflowConf(), theConfigurations.getActorConfs(),
                        theConfigurations.getActivityConfs(), theConfigurations.getPerformerConfs());
            }
            if (theResources != null) {
                theResources.deploy(theWorkflow.getId(), theWorkflow.getVersion());
            }
            I18NPing.pingI18N(theWorkflow);
            ((CommitHandler) EWEConfiguration.getInstance().getKnowledgeBase()).addCommittable(this);
            return theWorkflow;
        }
        
        /**
         * creates a new {@link EWEWorkflow} from an model generated by Standard Workflow Modeler
         * 
         * @param   content Handle to the model to import.
         * @return  created workflow
         * @throws EWEException
         * @throws IOException If an i/o error occurs.
         */
        private EWEWorkflow createWorkflowFromModelerModel(BinaryContent content) throws IOException,
                EWEException {
            File theTmpModelFile = File.createTempFile("ewe_transform_model", "tmp", Settings.getInstance().getTempDir());
            File theTmpRulesFile = File.createTempFile("ewe_transform_rules", "tmp", Settings.getInstance().getTempDir());
            InputStream theModelIn = null;
            InputStream theRulesIn = null;
            OutputStream theModelOut = null;
            ZipOutputStream theRulesOut = null;
            EWEWorkflow theWorkflow;
            try {
                theModelOut = new FileOutputStream(theTmpModelFile);
                ByteArrayOutputStream theTestOut = new ByteArrayOutputStream();
                ByteArrayOutputStream theTestRulesOut = new ByteArrayOutputStream();
                TOutputStream theModetReplacement = new TOutputStream(theModelOut, theTestOut);
                theRulesOut = new ZipOutputStream(new FileOutputStream(theTmpRulesFile));
                TOutputStream theRulesReplacement = new TOutputStream(theRulesOut, theTestRulesOut);
                ZipEntry theRulesEntry = new ZipEntry("rules_kb.xml");
                // The rules are written as a single zip entry, which must be opened before the
                // transformer starts writing to the stream.
                theRulesOut.putNextEntry(theRulesEntry);
                String theRulesType = ModelTransformer.transformModeler(content, theModetReplacement, theRulesReplacement);
                // All output streams are closed before the temp files are reopened. Closing the
                // ZipOutputStream finishes the archive, so the rules file is complete when read
                // back.
                theTestOut.close();
                theTestRulesOut.close();
                theModelOut.close();
                theRulesOut.close();
                // The transformed model and rules are read back from the temp files as input for
                // createWorkflow.
                theModelIn =  new FileInputStream(theTmpModelFile);
                theRulesIn = new FileInputStream(theTmpRulesFile);
                theWorkflow = createWorkflow(theModelIn, theRulesIn, theRulesType);
                theModelIn.close();
                theRulesIn.close();
            }
            finally {
                theModelIn = StreamUtilities.close(theModelIn);
                theRulesIn = StreamUtilities.close(theRulesIn);
                StreamUtilities.close(theModelOut);
                StreamUtilities.close(theRulesOut);
                if (theTmpModelFile != null) {
                    theTmpModelFile.delete();
                }
                if (theTmpRulesFile != null) {
                    theTmpRulesFile.delete();
                }
            }
            return theWorkflow;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public EWEWorkflow createWorkflowFromModelerModel(File aModelerModel) throws EWEException, IOException {
            // The creation lock is taken first, so a competing context fails before any file is
            // read or transformed.
            lockCreation(this);

            BinaryContent content = FileBasedBinaryContent.createBinaryContent(aModelerModel);
           
            EWEWorkflow theWorkflow = createWorkflowFromModelerModel(content);

            // The instance wrapper factory is extended only when a workflow was created. It reads
            // the original model content a second time.
            if (theWorkflow != null) {
                updateWrapperFactoryFromModel(content, theWorkflow);
            }

            return theWorkflow;
        }

        /**
         * Read the structure of an model to the according WrapperFactory.
         *
         * @param content
         *        The model to read the structure from.
         * @param aWorkflow
         *        The workflow created from the model.
         * @throws IOException if an i/o error occurs.
         * @throws EWEException
         */
        private void updateWrapperFactoryFromModel(BinaryContent content, EWEWorkflow aWorkflow) throws IOException,
                EWEException {
            // Id and version go into the temp file prefix. createTempFile adds a unique part, so
            // repeated imports of the same version do not collide.
            String tmpFileName = "ewe_transform_structure_" + aWorkflow.getId() + "_" + aWorkflow.getVersion() + "_";
            File theTmpStructureFile = File.createTempFile(tmpFileName, ".xml", Settings.getInstance().getTempDir());
            OutputStream out = new FileOutputStream(theTmpStructureFile);
            try {
                InputStream in = content.getStream();
                try {
                    StructureTransformer.transform(in, out);
                } finally {
                    in.close();
                }
            } finally {
                // The structure file is closed before it is wrapped, so the factory reads the
                // complete transformation result.
                out.close();
            }

            BinaryContent theStructureIn = FileBasedBinaryContent.createBinaryContent(theTmpStructureFile);
            WorkflowInstanceWrapperFactory.getInstance().extendFactory(theStructureIn);
        }

        /**
         * {@inheritDoc}
         */
        public boolean prepare(CommitContext aContext) {
            // There is no pre-check.
            return true;
        }

        /**
         * {@inheritDoc}
         */
        public boolean prepareDelete(CommitContext aContext) {
            return true;
        }

        /**
         * {@inheritDoc}
         */
        public void complete(CommitContext aContext) {
        }

        /**
         * {@inheritDoc}
         */
        public boolean commit(CommitContext aContext) {
            synchronized (WorkflowCache.this) {
                // Pending workflows are published only if the given context is the one that took the
                // creation lock. Otherwise this part is skipped.
                if (hasLockedCreation(aContext)) {
                    if (internalWorkflowVersions != null) {
                        for (Iterator theIt = internalWorkflowVersions.values().iterator(); theIt.hasNext();) {
                            for (Iterator theWFIt = ((Map<String,EWEWorkflow>) theIt.next()).values().iterator(); theWFIt.hasNext();) {
                                EWEWorkflow theWorkflow = (EWEWorkflow) theWFIt.next();
                                // Each pending version goes into the global cache and is then stored
                                // through the PersistencyManager.
                                WorkflowCache.this.addWorkflow(theWorkflow);
                                PersistencyManager.storeWorkflow(theWorkflow);
                            }
                        }
                    }
                    // The creation lock is released only after every pending version has been handled.
                    internalWorkflowVersions = null;
                    lockedCreation = false;
                    lockCreateContext = null;
                }

                // Version switches are applied independently of creation, because each lock has its
                // own owner context.
                if (hasLockedSetVersion(aContext)) {
                    if (internalActiveWorkflows != null) {
                        for (Iterator<Map.Entry<String, EWEWorkflow>> theIt = internalActiveWorkflows.entrySet().iterator(); theIt.hasNext();) {
                            Map.Entry<String, EWEWorkflow> theEntry = theIt.next();
                            // The value may be null when a workflow was deactivated. The global map
                            // then keeps the id with a null value, and getCurrentWorkflowVersion
                            // returns null for it.
                            WorkflowCache.this.setCurrentWorkflowVersion(theEntry.getKey(), theEntry.getValue());
                        }
                    }
                    internalActiveWorkflows = null;
                    lockedSetVersion = false;
                    lockSetVersionContext = null;
                }
            }
            return true;
        }

        /**
         * {@inheritDoc}
         */
        public boolean rollback(CommitContext aContext) {
            // Pending data is discarded only for locks this context holds. Committed global maps
            // are never touched here.
            synchronized (WorkflowCache.this) {
                if (hasLockedCreation(aContext)) {
                    lockedCreation = false;
                    lockCreateContext = null;
                    this.internalWorkflowVersions = null;
                }
                if (hasLockedSetVersion(aContext)) {
                    lockedSetVersion = false;
                    lockSetVersionContext = null;
                    internalActiveWorkflows = null;
                }
            }
            return true;
        }
    }

}
