package com.cyrarix.extensions.ewe.util;

import com.cyrarix.basic.Logger;
import com.cyrarix.basic.StringID;
import com.cyrarix.basic.StringServices;
import com.cyrarix.basic.TLID;
import com.cyrarix.extensions.ewe.jworkflow.interfaces.assignment.WorklistEntry;
import com.cyrarix.extensions.ewe.model.WorkflowProcessActivity;
import com.cyrarix.util.Resources;
import com.cyrarix.util.TLContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

/**
 * Filter settings for worklist entries, usually taken from request parameters, plus the table
 * columns to show. The field modified is transient, so it reads false again after deserialization.
 */
public class WorklistEntryFilter implements Serializable {

  private TLID identifier;
  private String name;
  private String description;

  private transient boolean modified = false;

  public static final String FILTER_WORKFLOWIDVERSION                      = "filterWorkflowIDVersion";
  /**
   * The C_ parameters are presence flags. initWithRequest reads a paired value parameter, e.g.
   * FILTER_WORKFLOWIDVERSION, only when its C_ flag is in the request.
   */
  public static final String C_FILTER_WORKFLOWIDVERSION                    = "C_filterWorkflowIDVersion";
  public static final String C_FILTER_LOCKID                               = "C_filterLockID";
  public static final String FILTER_LOCKID                                 = "filterLockID";
  public static final String C_FILTER_PROCESS_ID                           = "C_filterProcessID"; 
  public static final String FILTER_PROCESS_ID                             = "filterProcessID"; 
  public static final String C_FILTER_AUTOMATIC                            = "C_filterAutomatic";
  public static final String C_FILTER_INTERNAL                             = "C_filterInternal";
  public static final String C_FILTER_COMPLETED                            = "C_filterCompleted";
  public static final String C_FILTER_UNINVOLVED                           = "C_filterUninvolved";
  public static final String C_FILTER_CREATEDBYCURRENTUSER                      = "C_filterCreatedByCurrentUser";
  public static final String C_FILTER_PROPERTIES                           = "C_filterProperties";
  public static final String C_FILTER_PROPERTY_PREFIX                      = "C_filterPropertyPrefix";
  public static final String FILTER_PROPERTY_ID_PREFIX                     = "propertyID";
  public static final String FILTER_PROPERTY_VALUE_PREFIX                  = "propertyValue";
  public static final String C_FILTER_AGE                                  = "C_filterAge";
  public static final String FILTER_AGE_MODE                               = "ageMode";
  public static final String FILTER_AGE_MODE_OLDER                        = "older";
  public static final String FILTER_AGE_MODE_YOUNGER                      = "younger";
  public static final String FILTER_AGE                                    = "age"; 
  public static final String R_FILTER_DISPLAYGRANULARITY                   = "R_filterDisplayGranularity";
  public static final String FILTER_DISPLAYGRANULARITY_WLE                = "filterDisplayGranularityWLE";
  public static final String FILTER_DISPLAYGRANULARITY_WFINSTANCES        = "filterDisplayGranularityWFInstances";
  public static final String FILTER_ADDITIONALFIELDS                       = "filterAdditionalFields";
  public static final String FILTER_STANDARDFIELDS                         = "filterStandardFields";
  private Collection propertyFilters;
  private Collection activityFilters;
  /**
   * The first three flags below mean "keep": true leaves completed, automatic or internal
   * activities in the result. The last two mean "restrict": true removes entries the current user
   * did not take part in or did not create.
   */
  private boolean filterCompletedActivities;
  private boolean filterAutomaticActivities;
  private boolean filterInternalActivities;
  private boolean filterUninvolvedActivities;
  private boolean filterCreatedByCurrentUser;
  private String filterWorkflowIDVersion;
  private String filterWorkflowID;
  private String filterWorkflowVersion;
  private String filterLockID;
  private String filterProcessID;
  /**
   * Parsed with Long.parseLong only inside filter, so a non-numeric value fails there, not when
   * set.
   */
  private String filterAge; // age in days
  private String filterAgeMode;
  private String displayGranularity; // FILTER_DISPLAYGRANULARITY_WLE, FILTER_DISPLAYGRANULARITY_WFINSTANCES
  private List additionalFields;
  private List standardFields;

  /**
   * Creates a new worklist entry filter and initializes it with the given request.
   */
  public WorklistEntryFilter (HttpServletRequest aRequest) {
    this.identifier = StringID.createRandomID();
    
    // Defaults come first, so settings that initWithRequest leaves alone (e.g.
    // filterWorkflowIDVersion) keep their cleared values.
    clear();
    if (aRequest != null)
      initWithRequest (aRequest);
  }
 
  /**
   * This Filter is used for showing and editing a running instance 
   * either in the worklist view or in the monitor view.  
   * @param aProcessId
   */
  public WorklistEntryFilter(String aProcessId) {
      this.identifier = StringID.createRandomID();
      clear();
      // Single-process view: processes granularity with completed and internal activities kept.
      // Automatic activities stay hidden because clear set that flag to false.
      displayGranularity = FILTER_DISPLAYGRANULARITY_WFINSTANCES;
      standardFields     = WorkflowInstanceTable.MODE_PROCESSES_INITIAL_COLUMNS;
      filterInternalActivities = true;
      filterCompletedActivities = true;
      
      this.filterProcessID = aProcessId;
      this.name            = Resources.getInstance().getString(I18NConstants.FILTER_NEW_TICKET);
  }

  /**
   * Clears all settings of this filter.
   */
  public void clear() {
    // Only filter settings are reset, not the identifier or the description.
    this.name = Resources.getInstance().getString(I18NConstants.FILTER_MANUAL);
    
    this.filterWorkflowID          = null;
    this.filterWorkflowVersion     = null;
    this.filterWorkflowIDVersion   = null;
    this.filterLockID              = null;
    this.filterProcessID           = null;
    this.filterCompletedActivities = false;
    this.filterAutomaticActivities = false;
    this.filterInternalActivities  = false;
    this.filterUninvolvedActivities = false;
    this.filterCreatedByCurrentUser     = false;
    this.displayGranularity        = FILTER_DISPLAYGRANULARITY_WLE;
    // Collections.EMPTY_LIST is immutable, so replace these through the setters instead of adding
    // to them.
    this.propertyFilters           = Collections.EMPTY_LIST;
    this.activityFilters           = Collections.EMPTY_LIST;
    this.additionalFields          = new ArrayList();
    // Shared fixed-size list. initWithRequest swaps in a new ArrayList before adding to it.
    this.standardFields            = WorkflowInstanceTable.MODE_MONITOR_INITIAL_COLUMNS;
  }

  /**
   * Initializes this filter with a given request. All filter settings are taken from the request.
   */
  public void initWithRequest(HttpServletRequest aRequest) {
    // special case, leave all as it is
    if (aRequest == null)
      return;

    // Each initialisation gives the filter a new identity, even if the settings are unchanged.
    setIdentifier(StringID.createRandomID());
    
    String[] paramAdditionalFields;
    String[] paramStandardFields;
    
    Map theParameterMap = aRequest.getParameterMap();

    /* retrieve params */
    if(theParameterMap.get(C_FILTER_WORKFLOWIDVERSION) != null) {
      // When the C_ flag is set, the value parameter must be present and hold at least two
      // comma-separated tokens, e.g. "order,2" gives ID "order" and version "2". Tokens after the
      // second are ignored.
      filterWorkflowIDVersion = ((String[])theParameterMap.get(FILTER_WORKFLOWIDVERSION))[0];
      StringTokenizer st = new StringTokenizer(filterWorkflowIDVersion, ",");
      filterWorkflowID = st.nextToken();
      filterWorkflowVersion = st.nextToken();
    }
    else {
      // filterWorkflowIDVersion is not reset here and keeps its previous value.
      filterWorkflowID = null;
      filterWorkflowVersion = null;
    }
    
    if(theParameterMap.get(C_FILTER_LOCKID) != null) {
        filterLockID = ((String[])theParameterMap.get(FILTER_LOCKID))[0];
    }
    else {
        filterLockID = null;
    }
    
    if(theParameterMap.get(C_FILTER_PROCESS_ID) != null) {
      filterProcessID = ((String[])theParameterMap.get(FILTER_PROCESS_ID))[0];
    }
    else {
      filterProcessID = null;
    }
    
    // Inverted check: a present checkbox hides these activities, an absent one keeps them.
    if (theParameterMap.get(C_FILTER_AUTOMATIC) == null) {
      filterAutomaticActivities = true;
    }
    else {
      filterAutomaticActivities = false;
    }
    
    if (theParameterMap.get(C_FILTER_INTERNAL) == null) {
      filterInternalActivities = true;
    }
    else {
      filterInternalActivities = false;
    }
    
    if (theParameterMap.get(C_FILTER_COMPLETED) == null) {
      filterCompletedActivities = true;
    }
    else {
      filterCompletedActivities = false;
    }
    
    /* if "uninvolved" is on, show only activities in which the current user has participated */
    if (theParameterMap.get(C_FILTER_UNINVOLVED) != null) {
      filterUninvolvedActivities = true;
    }
    else {
      filterUninvolvedActivities = false;
    }

    /* if "createdByCurrentUser" is on, show only activities which are created by the current user */
    if (theParameterMap.get(C_FILTER_CREATEDBYCURRENTUSER) != null) {
      filterCreatedByCurrentUser = true;
    }
    else {
    	filterCreatedByCurrentUser     = false;
    }
    
    // Handle age
    if (theParameterMap.get(C_FILTER_AGE) != null) {
      // An empty age turns the age check off. FILTER_AGE_MODE must still be in the request
      // whenever C_FILTER_AGE is, and without C_FILTER_AGE the previous mode is kept.
      filterAge = ((String[])theParameterMap.get (FILTER_AGE))[0];
      if (StringServices.isEmpty(filterAge))
        filterAge = null;
      filterAgeMode = ((String[])theParameterMap.get (FILTER_AGE_MODE))[0];
    }
    else {
      filterAge = null;
    }

    // Handle activity filters.
    this.activityFilters           = ActivityFilter.createFromRequest(aRequest);

    // Handle table information. First add all additional fields...
    paramAdditionalFields     = (String[]) theParameterMap.get(FILTER_ADDITIONALFIELDS);
    // Always rebuilt, so an absent FILTER_ADDITIONALFIELDS leaves no additional fields.
    this.additionalFields         = new ArrayList();
    
    // Granularity changed?
    boolean changedGranularity = false;
    
    // The request must carry R_FILTER_DISPLAYGRANULARITY. Standard fields are reset to the new
    // mode's defaults only when the granularity actually changes.
    String paramDisplayGranularity = ((String[]) theParameterMap.get(R_FILTER_DISPLAYGRANULARITY))[0];
    if (paramDisplayGranularity != null && !paramDisplayGranularity.equals(this.displayGranularity)) {
      this.displayGranularity = paramDisplayGranularity;
      // Copy rather than modify, because the default lists are fixed-size and shared.
      this.standardFields     = new ArrayList();
      changedGranularity      = true;
      
      Iterator theIt;
      if(paramDisplayGranularity.equals(FILTER_DISPLAYGRANULARITY_WFINSTANCES))
        theIt = WorkflowInstanceTable.MODE_PROCESSES_INITIAL_COLUMNS.iterator();
      else
        theIt = WorkflowInstanceTable.MODE_MONITOR_INITIAL_COLUMNS.iterator();
      
      String theColumn;
      while (theIt.hasNext()) {
        theColumn = (String) theIt.next();
        this.standardFields.add(theColumn);
      }
    }
    
    if (paramAdditionalFields != null) {
      for (int i = 0; i < paramAdditionalFields.length; i++) {
        additionalFields.add(paramAdditionalFields[i]);
      }
    }

    // ...then according to the granularity the right standard fields...      
    paramStandardFields = (String[]) theParameterMap.get(FILTER_STANDARDFIELDS);
    if (paramStandardFields != null) {
      
      // With an unchanged granularity the requested fields replace the current ones. After a
      // change they are appended to the defaults, e.g. switching to processes with [instanceid,
      // mode] gives the five defaults followed by mode.
      if (!changedGranularity)
        this.standardFields = new ArrayList();
      
      Collection allowedFields;
      if (paramDisplayGranularity.equals(FILTER_DISPLAYGRANULARITY_WFINSTANCES))
        // Mode WFInstances
        allowedFields = WorkflowInstanceTable.MODE_PROCESSES_COLUMNS;
      else
        // Mode WorkListEntry as default
        allowedFields = WorkflowInstanceTable.MODE_MONITOR_COLUMNS;
      
      for (int i = 0; i < paramStandardFields.length; i++) {
        // Unknown and repeated names are dropped, and the request order is kept.
        if (allowedFields.contains(paramStandardFields[i]) && !standardFields.contains(paramStandardFields[i])) {
          this.standardFields.add(paramStandardFields[i]);
		}
      }
    }
  }

  /**
   * Filters a collection of workflow entries.
   * @param aList a list of workflow entries.
   * @return the filtered collection.
   */
  public Collection filter(Collection aList) {
    // Works on a copy, so the given collection is never modified. The first check an entry fails
    // removes it and skips the remaining checks.
    Collection result = new ArrayList (aList);

    Iterator it = aList.iterator();

    while (it.hasNext()) {
      WorklistEntry wle = (WorklistEntry) it.next();

      try {
        // A null or empty setting means no restriction for that criterion.
        if (!StringServices.isEmpty(filterWorkflowID) && !wle.getWorkflowID().equals(filterWorkflowID)) {
          result.remove (wle);
          continue;
        }

        if (!StringServices.isEmpty(filterWorkflowVersion) && !wle.getWorkflowVersion().equals(filterWorkflowVersion)) {
          result.remove (wle);
          continue;
        }

        if (!StringServices.isEmpty(filterLockID) && !filterLockID.equals(wle.getLockId())) {
          result.remove (wle);
          continue;
        }
        
        // The process id is compared as a string, so filterProcessID must match its decimal form.
        if (!StringServices.isEmpty(filterProcessID) && !filterProcessID.equals(""+wle.getWorkflowProcess().getId())) {
          result.remove (wle);
          continue;
        }
        
        // state 2: completed
        if (!isFilterCompletedActivities() && wle.getState() == WorkflowProcessActivity.STATE_COMPLETED) {
          result.remove (wle);
          continue;
        }

        // mode 7: completely automatic
        if (!isFilterAutomaticActivities() && wle.getWorkflowProcessActivity().getModel().getMode() == 7) {
          result.remove (wle);
          continue;
        }

        // filter activities in which the current user has not participated
        if (isFilterUninvolvedActivities()) {
          String theUserName = TLContext.getContext().getCurrentUserName();
          if (!wle.getWorkflowProcessActivity().hasParticipated(theUserName)) {
            result.remove (wle);
            continue;
          }
        }
        
        if (isFilterCreatedByCurrentUser()) {
        	String theUserName = TLContext.getContext().getCurrentUserName();
        	if (!theUserName.equals(wle.getWorkflowProcess().getCreator())) {
        		result.remove (wle);
        		continue;
        	}
        }
        
       if ( !isFilterInternalActivities() ) {
          String theActivityID = wle.getWorkflowProcessActivity().getModel().getId();
          if (theActivityID.equals ("StartActivity")
            || theActivityID.equals ("EndActivity")
            || theActivityID.equals ("AbortActivity")
          ) {
              result.remove (wle);
              continue;
          }
        }
        if (filterAge != null) {
          // convert age (string) to milliseconds (long)
          long ageInMilliseconds = (Long.parseLong(filterAge)) * 24*60*60*1000;
          if (FILTER_AGE_MODE_OLDER.equals(filterAgeMode)) {
            // Older keeps only entries strictly above the threshold, and younger keeps entries at
            // or below it, so an exact match counts as younger.
            if (wle.getAge() <= ageInMilliseconds) {
              result.remove(wle);
              continue;
            }
          }
          else if (FILTER_AGE_MODE_YOUNGER.equals(filterAgeMode)) {
            if (wle.getAge() > ageInMilliseconds) {
              result.remove(wle);
              continue;
            }
          }
          else {
            Logger.error("Unrecognized age mode '" + filterAgeMode + "'", this);
            // The entry is not filtered by age, but its activity filters still apply. This error
            // is logged once per entry.
          }
        }
        if (activityFilters != null) {
        	Iterator afIt = activityFilters.iterator();
        	while (afIt.hasNext()) {
        		ActivityFilter af = (ActivityFilter) afIt.next();
        		// One matching activity filter is enough to remove the entry.
        		if (af.filter(wle)) {
                    result.remove (wle);
                    break;
        		}
        	}
        } // Activity filters
      }
      catch (Exception e) {
        // Any exception from a check keeps the entry in the result. The nested try covers the case
        // where building the log message throws too.
        try {
          Logger.error("EWE: Unable to filter entry " + wle.getWorkflowProcess().getId() + " " + wle.getWorkflowProcessActivity().getModel().getId(), e, this);
        }
        catch (Exception e2) {
          Logger.error("EWE: Unable to filter a certain entry.", e, this);
        }
      }
    }
    return result;
  }

    /**
     * @return Returns the identifier.
     */
    public TLID getIdentifier() {
        return identifier;
    }

    /**
     * @param id The TLID to set.
     */
    public void setIdentifier(TLID id) {
        this.identifier = id;
    }

    public void setFilterCompletedActivities(boolean aValue) {
        this.filterCompletedActivities = aValue;
    }

    /**
     * @return stellt format xxx.1 bereit
     */
    public String getFilterWorkflowID() {
        return filterWorkflowID;
    }
    
    /**
     * @return liefert xxx.1 .4 ...
     */
    public String getFilterWorkflowVersion() {
        return filterWorkflowVersion;
    }

    /**
     * @return true wenn gesetzte completedActivities berücksichtigt werden sollen
     */
    public boolean isFilterCompletedActivities() {
        return filterCompletedActivities;
    }

    public void setFilterWorkflowID(String string) {
        filterWorkflowID = string;
    }

    public void setFilterWorkflowVersion(String string) {
        filterWorkflowVersion = string;
    }

    /**
     * @return true if automatic activities should not be filtered out.
     */
    public boolean isFilterAutomaticActivities() {
        return filterAutomaticActivities;
    }

    /**
     * @return true if activities should not be filtered out when internal.
     */
    public boolean isFilterInternalActivities() {
        return filterInternalActivities;
    }
    
    public void setFilterAutomaticActivities(boolean b) {
        filterAutomaticActivities = b;
    }

    public void setFilterInternalActivities(boolean b) {
        filterInternalActivities = b;
    }

  /**
   * @return Returns the filterLockID.
   */
  public String getFilterLockID() {
    return this.filterLockID;
  }
  
  public void setFilterLockID(String string) {
    this.filterLockID = string;
  }

  /**
   * @return Returns the filterProcessID.
   */
  public String getFilterProcessID() {
    return this.filterProcessID;
  }
  
  public void setFilterProcessID(String string) {
    this.filterProcessID = string;
  }
  
  /**
   * @return Returns if only activities in which the current user has participated are shown 
   */
  public boolean isFilterUninvolvedActivities() {
	return filterUninvolvedActivities;
  }

  /**
   *  decide if only activities in which the current user has participated are shown 
   * @param b
   */
  public void setFilterUninvolvedActivities(boolean b) {
	filterUninvolvedActivities = b;
  }
  
  /**
   * Property filter collection.
   * @deprecated Wird nicht benutzt.
   */
  @Deprecated
  public Collection propertyFilters() {
    return propertyFilters;
  }
  
  /**
   * Property filter collection.
   */
  public void setPropertyFilters(Collection collection) {
    this.propertyFilters = collection;
  }
  
  /**
   * @return Returns the filterAge in days.
   */
  public String getFilterAge() {
    return this.filterAge;
  }
  
  /**
   * @param string age in days to filter
   */
  public void setFilterAge(String string) {
    this.filterAge = string;
  }
  
  /**
   * @return Returns the filterWorkflowIDVersion.
   */
  public String getFilterWorkflowIDVersion() {
    return filterWorkflowIDVersion;
  }
  
  /**
   * @param string The filterWorkflowIDVersion to set.
   */
  public void setFilterWorkflowIDVersion(String string) {
    filterWorkflowIDVersion = string;
  }
  
  /**
   * Returns the modified.
   */
  public boolean isModified() {
    return modified;
  }

  /**
   * @param modified The modified to set.
   */
  public void setModified(boolean modified) {
    this.modified = modified;
  }

  /**
   * @return Returns the name.
   */
  public String getName() {
    return name;
  }
  
  /**
   * @return Returns the description.
   */
  public String getDescription() {
    return description;
  }

  /**
   * @param string The name to set.
   */
  public void setName(String string) {
    this.name = string;
  }

  /**
   * @param string The description to set.
   */
  public void setDescription(String string) {
    this.description = string;
  }

  /**
   * @return Returns the displayGranularity.
   */
  public String getDisplayGranularity() {
    return displayGranularity;
  }

  /**
   * @param displayGranularity The displayGranularity to set.
   */
  public void setDisplayGranularity(String displayGranularity) {
    // Does not touch standardFields, which may then still hold the other mode's columns.
    this.displayGranularity = displayGranularity;
  }

  /**
   * @return Returns the propertyFilters.
   */
  public Collection getPropertyFilters() {
    return propertyFilters;
  }

  /**
   * @return Returns the activityFilters.
   */
  public Collection getActivityFilters() {
    return activityFilters;
  }

  /**
   * @param activityFilters The activityFilters to set.
   */
  public void setActivityFilters(Collection activityFilters) {
    this.activityFilters = activityFilters;
  }

  /**
   * @return Returns the additionalFields.
   */
  public List getAdditionalFields() {
    return additionalFields;
  }

  /**
   * @return Returns the standardFields.
   */
  public List getStandardFields() {
    return standardFields;
  }

  /**
   * @param aList The additionalFields to set.
   */
  public void setAdditionalFields(List aList) {
    this.additionalFields = aList;
  }
  
  /**
   * @return if only activities created by the current user are shown 
   */
  public boolean isFilterCreatedByCurrentUser() {
	return filterCreatedByCurrentUser;
  }

  /**
   *  decide if only activities created by the current user are shown 
   * @param b
   */
  public void setFilterCreatedByCurrentUser(boolean b) {
	filterCreatedByCurrentUser = b;
  }

 
}
