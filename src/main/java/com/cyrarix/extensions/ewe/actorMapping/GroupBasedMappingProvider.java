package com.cyrarix.extensions.ewe.actorMapping;

import com.cyrarix.basic.StringServices;
import com.cyrarix.extensions.ewe.model.Configuration;
import com.cyrarix.extensions.ewe.wrap.WorkflowInstance;
import com.cyrarix.knowledge.wrap.person.Person;
import com.cyrarix.tool.boundsec.wrap.Group;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * An {@link com.cyrarix.extensions.ewe.actorMapping.MappingProvider} implementation that is based on a group
 * configured in the configuration for a workflow instance.
 * <p>
 * The {@link Configuration} for building up the mapping-support is expected to
 * have an entry for the following properties:
 * <ul>
 * <li>
 * 'mappingGroup='<i>CSV-String of group references</i>', </li>
 * </ul>
 * where groups-references are parseable for
 * {@link Group#getGroupByName(java.lang.String)} , e.g:
 * 'security.Administrator,security.Supervisor'.
 * </p>
 * <p>
 * All users member from any of the mapped sources are being mapped for this actor.
 * </p>
 * <p>
 * Mapping the users from the group will be computed 'live', on {@link #getMappedPersons()}.
 * </p>
 * 
 */
public class GroupBasedMappingProvider implements
		MappingProvider {

	/**
	 * Helper for dealing with empty Strings. A CSV-String of length n will end
	 * as n+1 String-Array of [0+1] length.
	 */
	private static String[] EMPTY_ARRAY = new String[0];

	WorkflowInstance base;
	String[] groupNames;

	/**
	 * Builds-up a {@link MappingProvider} from the given instance
	 * <code>aWFI.</code> and the given actor <code>anActorId</code>.
	 * 
	 * @param aWFI
	 *        the workflow instance to derive a {@link MappingProvider} for
	 * @param anActorId
	 *        id of the actor to derive a {@link MappingProvider}
	 * 
	 */
	public GroupBasedMappingProvider(WorkflowInstance aWFI, String anActorId) {

		this.base = aWFI;

		Configuration theConf = aWFI.getWorkflow().getConfiguration();
		Map theActorConf = theConf.getActorConfig(anActorId);
		// At least one group name is needed. A missing actor configuration, a missing
		// 'mappingGroup' key or an empty list all throw the IllegalArgumentException below.
		boolean validConfiguration = false;

		if (theActorConf != null) {
			String theMappingGroup = (String) theActorConf.get("mappingGroup");
			if (theMappingGroup != null) {
				this.groupNames = StringServices.toArray(theMappingGroup);
				// A null result is treated like an empty list.
				if (this.groupNames == null) {
					this.groupNames = EMPTY_ARRAY;
				}
				if (this.groupNames.length > 0) {
					validConfiguration = true;
				}
			}
		}

		if (!validConfiguration) { throw new IllegalArgumentException(
				"Nither 'mappingGroup' nor 'mappingGroup' configuration set for actor '" + anActorId + "'."); }
	}

	/**
	 * Creates a <code>Set</code> of persons that are members of the
	 * configured groups.
	 * 
	 * @see MappingProvider#getMappedPersons()
	 */
	public Set<Person> getMappedPersons() {
		// Computed on every call, so changes to group membership show up without rebuilding the
		// provider.
		return getPersonMappingFromGroup(this.groupNames);
	}

	/**
	 * Creates a <code>Set</code> of {@link Person}s from the given
	 * <code>aMappedGroupName</code>.
	 * 
	 * @return a <code>Set</code> of person that belong to the given
	 *         <code>groupName</code>s
	 */
	private Set<Person> getPersonMappingFromGroup(String[] aMappedGroupName) {
		Set<Person> thePersons = new HashSet<>();

		// Iterates the configured groupNames field; a person in several groups appears once in the
		// set.
		for (String theName : this.groupNames) {
			Group group = Group.getGroupByName(theName);
			thePersons.addAll(group.getMembers(true));
		}

		return thePersons;
	}

}
