/*
 * Defines the workflow engine's database tables as static type templates and registers a copy of
 * each in a type repository. Static fields first build column attributes through small factory
 * helpers. Each createWf* method then assembles one knowledge-item type from the attribute fields
 * declared above it and sets its primary key. Java runs static initializers in textual order, so
 * every type field must stay below the attributes its builder reads. createTypes passes the eleven
 * finished templates, in a fixed order, to registerType, which adds a copy to the repository and
 * turns a duplicate type into an IllegalStateException.
 */
package com.cyrarix.extensions.ewe.persistency.database;

import com.cyrarix.basic.Log;
import com.cyrarix.basic.db.schema.setup.config.TypeProvider;
import com.cyrarix.dob.MOAttribute;
import com.cyrarix.dob.MOFactory;
import com.cyrarix.dob.MetaObject;
import com.cyrarix.dob.attr.MOAttributeImpl;
import com.cyrarix.dob.attr.MOPrimitive;
import com.cyrarix.dob.ex.DuplicateAttributeException;
import com.cyrarix.dob.ex.DuplicateTypeException;
import com.cyrarix.dob.meta.MOIndexImpl;
import com.cyrarix.dob.meta.MORepository;
import com.cyrarix.dob.meta.MOStructureImpl;
import com.cyrarix.knowledge.service.db2.MOKnowledgeItem;
import com.cyrarix.knowledge.service.db2.MOKnowledgeItemImpl;

/**
 * The {@link EweTypeProvider} defines all necessary types used in the EWE.
 */
public class EweTypeProvider implements TypeProvider {

    /**
     * Passed as the mandatory flag of every attribute; optional columns pass !MANDATORY, so both
     * cases read off the same constant.
     */
    private static final boolean MANDATORY = true;

    /**
     * Short aliases for the primitive column types keep the attribute declarations compact; BLOB
     * is declared as MOPrimitive but is still accepted where createAttribute expects a MetaObject.
     */
    private static final MetaObject STRING = MOPrimitive.STRING;

    private static final MetaObject INTEGER = MOPrimitive.INTEGER;

    private static final MetaObject LONG = MOPrimitive.LONG;

    private static final MOPrimitive BLOB = MOPrimitive.BLOB;

    // WFWORKFLOW
    private static final MOAttributeImpl WF_WORKFLOW_ID = createStringId("ID");

    /**
     * Built exactly like an id column (mandatory STRING, size 64); together with ID it forms the
     * WFWORKFLOW primary key, so the same ID may occur once for each distinct VERSION value.
     */
    private static final MOAttributeImpl WF_WORKFLOW_VERSION = createVersion("VERSION");

    /**
     * The fourth argument goes to setSQLSize, here limiting the name to 100 characters, while the
     * description below gets 255.
     */
    private static final MOAttributeImpl WF_WORKFLOW_NAME =
            createAttribute("NAME", STRING, MANDATORY, 100);

    private static final MOAttributeImpl WF_WORKFLOW_DESCRIPTION =
            createAttribute("DESCRIPTION", STRING, MANDATORY, 255);

    /**
     * The largest int value is passed as SQL size, so no smaller limit is set for this optional
     * blob; IMAGE in WFIMAGE is declared the same way.
     */
    private static final MOAttributeImpl WF_WORKFLOW_RULES =
            createAttribute("RULES", BLOB, !MANDATORY, Integer.MAX_VALUE);

    /**
     * Numeric columns use the three-argument createAttribute, which never calls setSQLSize and
     * leaves the size at whatever MOAttributeImpl holds by default.
     */
    private static final MOAttributeImpl WF_WORKFLOW_STATE =
            createAttribute("STATE", INTEGER, !MANDATORY);

    private static final MOAttributeImpl WF_WORKFLOW_TIMEUPDATE =
            createAttribute("TIMEUPDATE", LONG, !MANDATORY);

    /**
     * Runs createWfWorkflow while the class is being initialized; it reads the seven WF_WORKFLOW_*
     * fields above, which would still be null if this line moved above them.
     */
    private static final MOKnowledgeItem WF_WORKFLOW = createWfWorkflow();

    // WFREQUIREMENT
    private static final MOAttributeImpl WF_REQUIREMENT_WORKFLOW_ID = createStringId("WORKFLOWID");

    /**
     * Each dependent table repeats the workflow key columns WORKFLOWID and WORKFLOWVERSION, and
     * every type builds its own attribute instances instead of sharing those of WFWORKFLOW.
     */
    private static final MOAttributeImpl WF_REQUIREMENT_WORKFLOW_VERSION =
            createVersion("WORKFLOWVERSION");

    private static final MOAttributeImpl WF_REQUIREMENT_ID = createStringId("ID");

    private static final MOAttributeImpl WF_REQUIREMENT_VERSION = createVersion("VERSION");

    /**
     * All four attributes of WFREQUIREMENT form its primary key, so its rows hold no columns
     * outside the key.
     */
    private static final MOKnowledgeItem WF_REQUIREMENT = createWfRequirement();

    // WFACTOR
    private static final MOAttributeImpl WF_ACTOR_WORKFLOW_ID = createStringId("WORKFLOWID");

    private static final MOAttributeImpl WF_ACTOR_WORKFLOW_VERSION =
            createVersion("WORKFLOWVERSION");

    private static final MOAttributeImpl WF_ACTOR_ID = createStringId("ID");

    private static final MOAttributeImpl WF_ACTOR_NAME =
            createAttribute("NAME", STRING, MANDATORY, 100);

    /**
     * TYPE is an optional INTEGER with no SQL size, unlike the mandatory sized string columns
     * around it.
     */
    private static final MOAttributeImpl WF_ACTOR_TYPE = createAttribute("TYPE", INTEGER, !MANDATORY);

    private static final MOAttributeImpl WF_ACTOR_DESCRIPTION =
            createAttribute("DESCRIPTION", STRING, MANDATORY, 255);

    /**
     * Keyed by WORKFLOWID, WORKFLOWVERSION and ID, so an actor ID has to be unique only within one
     * workflow id and version pair.
     */
    private static final MOKnowledgeItem WF_ACTOR = createWfActor();

    // WFACTIVITY
    private static final MOAttributeImpl WF_ACTIVITY_WORKFLOW_ID = createStringId("WORKFLOWID");

    private static final MOAttributeImpl WF_ACTIVITY_WORKFLOW_VERSION =
            createVersion("WORKFLOWVERSION");

    private static final MOAttributeImpl WF_ACTIVITY_ID = createStringId("ID");

    private static final MOAttributeImpl WF_ACTIVITY_NAME =
            createAttribute("NAME", STRING, MANDATORY, 100);

    private static final MOAttributeImpl WF_ACTIVITY_DESCRIPTION =
            createAttribute("DESCRIPTION", STRING, MANDATORY, 255);

    /**
     * ACTORID is optional, as in WFACTIVITYPERFORMER: an activity may have no actor.
     */
    private static final MOAttributeImpl WF_ACTIVITY_ACTOR_ID =
            createAttribute("ACTORID", STRING, !MANDATORY, 64);

    private static final MOAttributeImpl WF_ACTIVITY_MODE = createAttribute("MODE", INTEGER,
            MANDATORY);

    private static final MOAttributeImpl WF_ACTIVITY_DEPENDENCY =
            createAttribute("DEPENDENCY", STRING, !MANDATORY, 255);

    /**
     * Same three-column key as WFACTOR; ACTORID, MODE and DEPENDENCY are plain columns outside the
     * key.
     */
    private static final MOKnowledgeItem WF_ACTIVITY = createWfActivity();

    // WFACTIVITYCOORD
    private static final MOAttributeImpl WF_ACTIVITY_COORD_WORKFLOW_ID =
            createStringId("WORKFLOWID");

    private static final MOAttributeImpl WF_ACTIVITY_COORD_WORKFLOW_VERSION =
            createVersion("WORKFLOWVERSION");

    private static final MOAttributeImpl WF_ACTIVITY_COORD_ID = createStringId("ID");

    /**
     * XA, YA, XB and YB are all mandatory integers, so a WFACTIVITYCOORD row can only be stored
     * with all four values present.
     */
    private static final MOAttributeImpl WF_ACTIVITY_COORD_XA = createAttribute("XA", INTEGER, MANDATORY);

    private static final MOAttributeImpl WF_ACTIVITY_COORD_YA = createAttribute("YA", INTEGER, MANDATORY);

    private static final MOAttributeImpl WF_ACTIVITY_COORD_XB = createAttribute("XB", INTEGER, MANDATORY);

    private static final MOAttributeImpl WF_ACTIVITY_COORD_YB = createAttribute("YB", INTEGER, MANDATORY);

    private static final MOKnowledgeItem WF_ACTIVITY_COORD = createWfActivityCoord();

    // WFIMAGE
    private static final MOAttributeImpl WF_IMAGE_WORKFLOW_ID = createStringId("WORKFLOWID");

    private static final MOAttributeImpl WF_IMAGE_WORKFLOW_VERSION =
            createVersion("WORKFLOWVERSION");

    private static final MOAttributeImpl WF_IMAGE_IMAGE =
            createAttribute("IMAGE", BLOB, !MANDATORY, Integer.MAX_VALUE);

    /**
     * Keyed by workflow id and version alone, so at most one WFIMAGE row exists per workflow id
     * and version pair.
     */
    private static final MOKnowledgeItem WF_IMAGE = createWfImage();

    // WFACTIVITYPARAMETER
    private static final MOAttributeImpl WF_ACTIVITY_PARAMETER_WORKFLOW_ID =
            createStringId("WORKFLOWID");

    private static final MOAttributeImpl WF_ACTIVITY_PARAMETER_WORKFLOW_VERSION =
            createVersion("WORKFLOWVERSION");

    private static final MOAttributeImpl WF_ACTIVITY_PARAMETER_ACTIVITY_ID =
            createStringId("ACTIVITYID");

    /**
     * PERFORMERCOUNT is mandatory here because createWfActivityParameter puts it into the primary
     * key, like every other attribute of this type.
     */
    private static final MOAttributeImpl WF_ACTIVITY_PARAMETER_PERFORMER_COUNT =
            createAttribute("PERFORMERCOUNT", INTEGER, MANDATORY);

    private static final MOAttributeImpl WF_ACTIVITY_PARAMETER_PARAMETER_ID =
            createStringId("PARAMETERID");

    private static final MOAttributeImpl WF_ACTIVITY_PARAMETER_PARAMETER_TYPE =
            createAttribute("PARAMETERTYPE", INTEGER, MANDATORY);

    private static final MOAttributeImpl WF_ACTIVITY_PARAMETER_LOCAL_ID =
            createStringId("LOCALID");

    private static final MOAttributeImpl WF_ACTIVITY_PARAMETER_IO_TYPE =
            createAttribute("IO_TYPE", INTEGER, MANDATORY);

    /**
     * Built after all eight WF_ACTIVITY_PARAMETER_* attributes above; its key covers every one of
     * them.
     */
    private static final MOKnowledgeItem WF_ACTIVITY_PARAMETER = createWfActivityParameter();

    // WFACTIVITYPERFORMER
    private static final MOAttributeImpl WF_ACTIVITY_PERFORMER_WORKFLOW_ID =
            createStringId("WORKFLOWID");

    private static final MOAttributeImpl WF_ACTIVITY_PERFORMER_WORKFLOW_VERSION =
            createVersion("WORKFLOWVERSION");

    private static final MOAttributeImpl WF_ACTIVITY_PERFORMER_ACTIVITY_ID =
            createStringId("ACTIVITYID");

    private static final MOAttributeImpl WF_ACTIVITY_PERFORMER_PERFORMER_TYPE =
            createAttribute("PERFORMERTYPE", INTEGER, MANDATORY);

    private static final MOAttributeImpl WF_ACTIVITY_PERFORMER_PERFORMER_COUNT =
            createAttribute("PERFORMERCOUNT", INTEGER, MANDATORY);

    /**
     * PERFORMERID allows 256 characters, more than the 64 of createStringId, and is not part of
     * the WFACTIVITYPERFORMER key.
     */
    private static final MOAttributeImpl WF_ACTIVITY_PERFORMER_PERFORMER_ID =
            createAttribute("PERFORMERID", STRING, MANDATORY, 256);

    private static final MOAttributeImpl WF_ACTIVITY_PERFORMER_ACTOR_ID =
            createAttribute("ACTORID", STRING, !MANDATORY, 64);

    private static final MOAttributeImpl WF_ACTIVITY_PERFORMER_TIME =
            createAttribute("TIME", LONG, !MANDATORY);

    /**
     * Keyed by workflow id, version, ACTIVITYID and PERFORMERTYPE; the remaining four attributes
     * are plain columns.
     */
    private static final MOKnowledgeItem WF_ACTIVITY_PERFORMER = createWfActivityPerformer();

    // WFPROCESS
    private static final MOAttributeImpl WF_PROCESS_ID = createAttribute("ID", LONG, MANDATORY);

    /**
     * WFPROCESS is the one type here keyed by a single column, its LONG ID; workflow id and
     * version are mandatory columns outside the key.
     */
    private static final MOAttributeImpl WF_PROCESS_WORKFLOW_ID = createStringId("WORKFLOWID");

    private static final MOAttributeImpl WF_PROCESS_WORKFLOW_VERSION =
            createVersion("WORKFLOWVERSION");

    /**
     * createTLID yields a mandatory column of type MOPrimitive.TLID with no SQL size set.
     */
    private static final MOAttributeImpl WF_PROCESS_WFI_ID = createTLID("WFIID");

    private static final MOAttributeImpl WF_PROCESS_STATE = createAttribute("STATE", INTEGER,
            !MANDATORY);

    private static final MOKnowledgeItem WF_PROCESS = createWfProcess();

    // WFPROCESSACTIVITY
    private static final MOAttributeImpl WF_PROCESS_ACTIVITY_WORKFLOW_ID =
            createStringId("WORKFLOWID");

    private static final MOAttributeImpl WF_PROCESS_ACTIVITY_WORKFLOW_VERSION =
            createVersion("WORKFLOWVERSION");

    private static final MOAttributeImpl WF_PROCESS_ACTIVITY_ACTIVITY_ID =
            createStringId("ACTIVITYID");

    private static final MOAttributeImpl WF_PROCESS_ACTIVITY_PROCESS_ID = createTLID("PROCESSID");

    private static final MOAttributeImpl WF_PROCESS_ACTIVITY_DEPENDENCY =
            createAttribute("DEPENDENCY", STRING, !MANDATORY, 255);

    /**
     * COUNT_ is mandatory but stays outside the WFPROCESSACTIVITY key, so each activity appears
     * once per process regardless of its value.
     */
    private static final MOAttributeImpl WF_PROCESS_ACTIVITY_COUNT_ =
            createAttribute("COUNT_", INTEGER, MANDATORY);

    private static final MOAttributeImpl WF_PROCESS_ACTIVITY_STATE = createAttribute("STATE",
            INTEGER, !MANDATORY);

    private static final MOKnowledgeItem WF_PROCESS_ACTIVITY = createWfProcessActivity();

    // WFPROCESSACTIVITYINSTANCE
    private static final MOAttributeImpl WF_PROCESS_ACTIVITY_INSTANCE_WORKFLOW_ID =
            createStringId("WORKFLOWID");

    private static final MOAttributeImpl WF_PROCESS_ACTIVITY_INSTANCE_WORKFLOW_VERSION =
            createVersion("WORKFLOWVERSION");

    private static final MOAttributeImpl WF_PROCESS_ACTIVITY_INSTANCE_ACTIVITY_ID =
            createStringId("ACTIVITYID");

    private static final MOAttributeImpl WF_PROCESS_ACTIVITY_INSTANCE_PROCESS_ID =
            createTLID("PROCESSID");

    /**
     * Unlike in WFPROCESSACTIVITY, COUNT_ is part of this type's key, so one process activity can
     * have several instance rows that differ only in COUNT_.
     */
    private static final MOAttributeImpl WF_PROCESS_ACTIVITY_INSTANCE_COUNT_ =
            createAttribute("COUNT_", INTEGER, MANDATORY);

    private static final MOAttributeImpl WF_PROCESS_ACTIVITY_INSTANCE_TIME_CREATED =
            createAttribute("TIMECREATED", LONG, !MANDATORY);

    private static final MOAttributeImpl WF_PROCESS_ACTIVITY_INSTANCE_TIME_ASSIGNED =
            createAttribute("TIMEASSIGNED", LONG, !MANDATORY);

    private static final MOAttributeImpl WF_PROCESS_ACTIVITY_INSTANCE_TIME_COMPLETED =
            createAttribute("TIMECOMPLETED", LONG, !MANDATORY);

    /**
     * LOCKID is an optional 64-character string, the same size as the id columns built by
     * createStringId.
     */
    private static final MOAttributeImpl WF_PROCESS_ACTIVITY_INSTANCE_LOCK_ID =
            createAttribute("LOCKID", STRING, !MANDATORY, 64);

    /**
     * Last type field; its builder reads the nine WF_PROCESS_ACTIVITY_INSTANCE_* fields, all
     * declared above it.
     */
    private static final MOKnowledgeItem WF_PROCESS_ACTIVITY_INSTANCE = createWfProcessActivityInstance();

    /**
     * createStringId and createVersion build identical attributes (mandatory STRING of size 64);
     * they are separate methods, so a change to one size leaves the other kind of column
     * untouched.
     */
    private static MOAttributeImpl createStringId(String name) {
        return createAttribute(name, STRING, MANDATORY, 64);
    }

    /**
     * TLID columns get no SQL size, unlike the sized string ids; used for the process id columns
     * of the process activity tables.
     */
    private static MOAttributeImpl createTLID(String name) {
        return createAttribute(name, MOPrimitive.TLID, MANDATORY);
    }

    private static MOAttributeImpl createVersion(String name) {
        return createAttribute(name, STRING, MANDATORY, 64);
    }

    /**
     * Overload without size: used for INTEGER, LONG and TLID columns, where no SQL length is set.
     */
    private static MOAttributeImpl createAttribute(String name, MetaObject type, boolean mandatory) {
        MOAttributeImpl attr = new MOAttributeImpl(name, type);
        attr.setMandatory(mandatory);
        return attr;
    }

    /**
     * Overload with size: every STRING and BLOB attribute in this class comes through here,
     * directly or via createStringId and createVersion.
     */
    private static MOAttributeImpl createAttribute(String name, MetaObject type, boolean mandatory, int size) {
        MOAttributeImpl attr = new MOAttributeImpl(name, type);
        attr.setMandatory(mandatory);
        attr.setSQLSize(size);
        return attr;
    }

    /**
     * Each builder follows the same steps: create the named type, add its attributes in column
     * order, then set the primary key from attributes already added, and return the type for a
     * static field.
     */
    private static MOKnowledgeItem createWfWorkflow() {
        MOKnowledgeItemImpl type = new MOKnowledgeItemImpl("WFWORKFLOW");
        addAttribute(type, WF_WORKFLOW_ID);
        addAttribute(type, WF_WORKFLOW_VERSION);
        addAttribute(type, WF_WORKFLOW_NAME);
        addAttribute(type, WF_WORKFLOW_DESCRIPTION);
        addAttribute(type, WF_WORKFLOW_RULES);
        addAttribute(type, WF_WORKFLOW_STATE);
        addAttribute(type, WF_WORKFLOW_TIMEUPDATE);

        // Example: the key is (ID, VERSION), so two rows with ID "a" may coexist only if their
        // VERSION values differ.
        setPrimaryKey(type, WF_WORKFLOW_ID, WF_WORKFLOW_VERSION);

        return type;
    }

    private static MOKnowledgeItem createWfRequirement() {
        MOKnowledgeItemImpl type = new MOKnowledgeItemImpl("WFREQUIREMENT");
        addAttribute(type, WF_REQUIREMENT_WORKFLOW_ID);
        addAttribute(type, WF_REQUIREMENT_WORKFLOW_VERSION);
        addAttribute(type, WF_REQUIREMENT_ID);
        addAttribute(type, WF_REQUIREMENT_VERSION);

        // Every column of WFREQUIREMENT is a key column, in the same order as added.
        setPrimaryKey(type, WF_REQUIREMENT_WORKFLOW_ID, WF_REQUIREMENT_WORKFLOW_VERSION,
                WF_REQUIREMENT_ID, WF_REQUIREMENT_VERSION);

        return type;
    }

    private static MOKnowledgeItem createWfActor() {
        MOKnowledgeItemImpl type = new MOKnowledgeItemImpl("WFACTOR");
        addAttribute(type, WF_ACTOR_WORKFLOW_ID);
        addAttribute(type, WF_ACTOR_WORKFLOW_VERSION);
        addAttribute(type, WF_ACTOR_ID);
        addAttribute(type, WF_ACTOR_NAME);
        addAttribute(type, WF_ACTOR_TYPE);
        addAttribute(type, WF_ACTOR_DESCRIPTION);

        // ID alone is not the key; the workflow id and version come first, so key columns follow
        // the workflow prefix used by most tables here.
        setPrimaryKey(type, WF_ACTOR_WORKFLOW_ID, WF_ACTOR_WORKFLOW_VERSION, WF_ACTOR_ID);

        return type;
    }

    private static MOKnowledgeItem createWfActivity() {
        MOKnowledgeItemImpl type = new MOKnowledgeItemImpl("WFACTIVITY");
        addAttribute(type, WF_ACTIVITY_WORKFLOW_ID);
        addAttribute(type, WF_ACTIVITY_WORKFLOW_VERSION);
        addAttribute(type, WF_ACTIVITY_ID);
        addAttribute(type, WF_ACTIVITY_NAME);
        addAttribute(type, WF_ACTIVITY_DESCRIPTION);
        addAttribute(type, WF_ACTIVITY_ACTOR_ID);
        addAttribute(type, WF_ACTIVITY_MODE);
        addAttribute(type, WF_ACTIVITY_DEPENDENCY);

        setPrimaryKey(type, WF_ACTIVITY_WORKFLOW_ID, WF_ACTIVITY_WORKFLOW_VERSION, WF_ACTIVITY_ID);

        return type;
    }

    private static MOKnowledgeItem createWfActivityCoord() {
        MOKnowledgeItemImpl type = new MOKnowledgeItemImpl("WFACTIVITYCOORD");
        addAttribute(type, WF_ACTIVITY_COORD_WORKFLOW_ID);
        addAttribute(type, WF_ACTIVITY_COORD_WORKFLOW_VERSION);
        addAttribute(type, WF_ACTIVITY_COORD_ID);
        addAttribute(type, WF_ACTIVITY_COORD_XA);
        addAttribute(type, WF_ACTIVITY_COORD_YA);
        addAttribute(type, WF_ACTIVITY_COORD_XB);
        addAttribute(type, WF_ACTIVITY_COORD_YB);

        setPrimaryKey(type, WF_ACTIVITY_COORD_WORKFLOW_ID, WF_ACTIVITY_COORD_WORKFLOW_VERSION,
                WF_ACTIVITY_COORD_ID);

        return type;
    }

    private static MOKnowledgeItem createWfImage() {
        MOKnowledgeItemImpl type = new MOKnowledgeItemImpl("WFIMAGE");
        addAttribute(type, WF_IMAGE_WORKFLOW_ID);
        addAttribute(type, WF_IMAGE_WORKFLOW_VERSION);
        addAttribute(type, WF_IMAGE_IMAGE);

        // WF_IMAGE_IMAGE stays outside the key, so the blob column is never a key column.
        setPrimaryKey(type, WF_IMAGE_WORKFLOW_ID, WF_IMAGE_WORKFLOW_VERSION);

        return type;
    }

    private static MOKnowledgeItem createWfActivityParameter() {
        MOKnowledgeItemImpl type = new MOKnowledgeItemImpl("WFACTIVITYPARAMETER");
        addAttribute(type, WF_ACTIVITY_PARAMETER_WORKFLOW_ID);
        addAttribute(type, WF_ACTIVITY_PARAMETER_WORKFLOW_VERSION);
        addAttribute(type, WF_ACTIVITY_PARAMETER_ACTIVITY_ID);
        addAttribute(type, WF_ACTIVITY_PARAMETER_PERFORMER_COUNT);
        addAttribute(type, WF_ACTIVITY_PARAMETER_PARAMETER_ID);
        addAttribute(type, WF_ACTIVITY_PARAMETER_PARAMETER_TYPE);
        addAttribute(type, WF_ACTIVITY_PARAMETER_LOCAL_ID);
        addAttribute(type, WF_ACTIVITY_PARAMETER_IO_TYPE);

        // All eight attributes are key columns, but in a different order than they were added:
        // after workflow id and version come ACTIVITYID, PARAMETERID, LOCALID, PARAMETERTYPE,
        // PERFORMERCOUNT and IO_TYPE; reordering this list reorders the key columns.
        setPrimaryKey(type, WF_ACTIVITY_PARAMETER_WORKFLOW_ID, WF_ACTIVITY_PARAMETER_WORKFLOW_VERSION,
                WF_ACTIVITY_PARAMETER_ACTIVITY_ID, WF_ACTIVITY_PARAMETER_PARAMETER_ID,
                WF_ACTIVITY_PARAMETER_LOCAL_ID, WF_ACTIVITY_PARAMETER_PARAMETER_TYPE,
                WF_ACTIVITY_PARAMETER_PERFORMER_COUNT, WF_ACTIVITY_PARAMETER_IO_TYPE);

        return type;
    }

    private static MOKnowledgeItem createWfActivityPerformer() {
        MOKnowledgeItemImpl type = new MOKnowledgeItemImpl("WFACTIVITYPERFORMER");
        addAttribute(type, WF_ACTIVITY_PERFORMER_WORKFLOW_ID);
        addAttribute(type, WF_ACTIVITY_PERFORMER_WORKFLOW_VERSION);
        addAttribute(type, WF_ACTIVITY_PERFORMER_ACTIVITY_ID);
        addAttribute(type, WF_ACTIVITY_PERFORMER_PERFORMER_TYPE);
        addAttribute(type, WF_ACTIVITY_PERFORMER_PERFORMER_COUNT);
        addAttribute(type, WF_ACTIVITY_PERFORMER_PERFORMER_ID);
        addAttribute(type, WF_ACTIVITY_PERFORMER_ACTOR_ID);
        addAttribute(type, WF_ACTIVITY_PERFORMER_TIME);

        // PERFORMERID, ACTORID and TIME are outside this four-column key, so one row is allowed
        // per activity and PERFORMERTYPE within a workflow id and version.
        setPrimaryKey(type, WF_ACTIVITY_PERFORMER_WORKFLOW_ID, WF_ACTIVITY_PERFORMER_WORKFLOW_VERSION,
                WF_ACTIVITY_PERFORMER_ACTIVITY_ID, WF_ACTIVITY_PERFORMER_PERFORMER_TYPE);

        return type;
    }

    private static MOKnowledgeItem createWfProcess() {
        MOKnowledgeItemImpl type = new MOKnowledgeItemImpl("WFPROCESS");
        addAttribute(type, WF_PROCESS_ID);
        addAttribute(type, WF_PROCESS_WORKFLOW_ID);
        addAttribute(type, WF_PROCESS_WORKFLOW_VERSION);
        addAttribute(type, WF_PROCESS_WFI_ID);
        addAttribute(type, WF_PROCESS_STATE);

        // The key is the LONG ID alone, so the same workflow id and version may appear in many
        // WFPROCESS rows.
        setPrimaryKey(type, WF_PROCESS_ID);

        return type;
    }

    private static MOKnowledgeItem createWfProcessActivity() {
        MOKnowledgeItemImpl type = new MOKnowledgeItemImpl("WFPROCESSACTIVITY");
        addAttribute(type, WF_PROCESS_ACTIVITY_WORKFLOW_ID);
        addAttribute(type, WF_PROCESS_ACTIVITY_WORKFLOW_VERSION);
        addAttribute(type, WF_PROCESS_ACTIVITY_ACTIVITY_ID);
        addAttribute(type, WF_PROCESS_ACTIVITY_PROCESS_ID);
        addAttribute(type, WF_PROCESS_ACTIVITY_DEPENDENCY);
        addAttribute(type, WF_PROCESS_ACTIVITY_COUNT_);
        addAttribute(type, WF_PROCESS_ACTIVITY_STATE);

        // Key of workflow id, version, ACTIVITYID and PROCESSID; DEPENDENCY, COUNT_ and STATE are
        // ordinary columns.
        setPrimaryKey(type, WF_PROCESS_ACTIVITY_WORKFLOW_ID, WF_PROCESS_ACTIVITY_WORKFLOW_VERSION,
                WF_PROCESS_ACTIVITY_ACTIVITY_ID, WF_PROCESS_ACTIVITY_PROCESS_ID);

        return type;
    }

    private static MOKnowledgeItem createWfProcessActivityInstance() {
        MOKnowledgeItemImpl type = new MOKnowledgeItemImpl("WFPROCESSACTIVITYINSTANCE");
        addAttribute(type, WF_PROCESS_ACTIVITY_INSTANCE_WORKFLOW_ID);
        addAttribute(type, WF_PROCESS_ACTIVITY_INSTANCE_WORKFLOW_VERSION);
        addAttribute(type, WF_PROCESS_ACTIVITY_INSTANCE_ACTIVITY_ID);
        addAttribute(type, WF_PROCESS_ACTIVITY_INSTANCE_PROCESS_ID);
        addAttribute(type, WF_PROCESS_ACTIVITY_INSTANCE_COUNT_);
        addAttribute(type, WF_PROCESS_ACTIVITY_INSTANCE_TIME_CREATED);
        addAttribute(type, WF_PROCESS_ACTIVITY_INSTANCE_TIME_ASSIGNED);
        addAttribute(type, WF_PROCESS_ACTIVITY_INSTANCE_TIME_COMPLETED);
        addAttribute(type, WF_PROCESS_ACTIVITY_INSTANCE_LOCK_ID);

        // Unlike the other composite keys, this one begins with PROCESSID before the workflow id
        // and version, and ends with COUNT_ to tell instances of the same activity apart.
        setPrimaryKey(type, WF_PROCESS_ACTIVITY_INSTANCE_PROCESS_ID,
                WF_PROCESS_ACTIVITY_INSTANCE_WORKFLOW_ID,
                WF_PROCESS_ACTIVITY_INSTANCE_WORKFLOW_VERSION,
                WF_PROCESS_ACTIVITY_INSTANCE_ACTIVITY_ID,
                WF_PROCESS_ACTIVITY_INSTANCE_COUNT_);

        return type;
    }

    /**
     * Registers one template; a DuplicateTypeException becomes an IllegalStateException that keeps
     * the original message and cause, and propagating out of createTypes it stops any
     * registrations that follow.
     */
    private void registerType(MORepository typeRepository, MetaObject typeTemplate) {
        try {
            // The repository receives the result of copy() rather than the static field itself,
            // which is shared by every call of createTypes.
            typeRepository.addMetaObject(typeTemplate.copy());
        } catch (DuplicateTypeException ex) {
            throw new IllegalStateException("Registering EWE type '" + typeTemplate
                    + "' failed, as it has already been registered. Cause: " + ex.getMessage(), ex);
        }
    }

    /**
     * Runs only from the type builders, which run from static field initializers; a
     * DuplicateAttributeException is rethrown as an unchecked RuntimeException, which the JVM then
     * reports as ExceptionInInitializerError on first use of this class.
     */
    private static void addAttribute(MOKnowledgeItemImpl mo, MOAttribute attr) {
        try {
            mo.addAttribute(attr);
        } catch (DuplicateAttributeException ex) {
            throw new RuntimeException("Adding attribute '" + attr + "' to type '" + mo
                    + "' failed, as it has already been added. Cause: " + ex.getMessage(), ex);
        }
    }

    /**
     * Sets the primary key, replacing any key set before. The attributes become key columns in the
     * order given.
     */
    private static void setPrimaryKey(MOStructureImpl type, MOAttributeImpl... attributes) {
        // The varargs array goes straight to MOIndexImpl.newPrimaryKey, so the order of the
        // arguments at each call site is the order of the key columns.
        type.setPrimaryKey(MOIndexImpl.newPrimaryKey(attributes));
    }

    /**
     * Defines all types that are necessary for the workflow engine for a
     * correct operation.
     */
    @Override
    public void createTypes(Log log, MOFactory typeFactory, MORepository typeRepository) {
        // Registers the eleven types in this fixed order, WFWORKFLOW first; if one registration
        // fails, the types after it in this list are not registered.
        registerType(typeRepository, WF_WORKFLOW);
        registerType(typeRepository, WF_REQUIREMENT);
        registerType(typeRepository, WF_ACTOR);
        registerType(typeRepository, WF_ACTIVITY);
        registerType(typeRepository, WF_ACTIVITY_COORD);
        registerType(typeRepository, WF_IMAGE);
        registerType(typeRepository, WF_ACTIVITY_PARAMETER);
        registerType(typeRepository, WF_ACTIVITY_PERFORMER);
        registerType(typeRepository, WF_PROCESS);
        registerType(typeRepository, WF_PROCESS_ACTIVITY);
        registerType(typeRepository, WF_PROCESS_ACTIVITY_INSTANCE);
    }

}
