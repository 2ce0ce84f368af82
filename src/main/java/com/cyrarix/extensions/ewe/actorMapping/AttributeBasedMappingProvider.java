package com.cyrarix.extensions.ewe.actorMapping;

import com.cyrarix.basic.Logger;
import com.cyrarix.basic.StringServices;
import com.cyrarix.contact.business.PersonContact;
import com.cyrarix.extensions.ewe.model.Configuration;
import com.cyrarix.extensions.ewe.wrap.WorkflowInstance;
import com.cyrarix.knowledge.wrap.Wrapper;
import com.cyrarix.knowledge.wrap.person.Person;
import com.cyrarix.tool.boundsec.wrap.Group;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * An {@link com.cyrarix.extensions.ewe.actorMapping.MappingProvider}
 * implementation that searches known workflow instance attributes for possible
 * mappings candidates.
 * 
 * <p>
 * The {@link Configuration} for building up the mapping-support is expected to
 * have an actor configuration entry on the following property:
 * 'mappingAttribute='<i>CSV-String of attribute references</i>', where
 * attribute references are parseable for
 * {@link Wrapper#getValue(java.lang.String)} , e.g:
 * 'complete.name,name,state.name'.
 * </p>
 */
public class AttributeBasedMappingProvider implements
        MappingProvider {

    /**
     * Helper for dealing with empty Strings. A CSV-String of length n will end
     * as n+1 String-Array of [0+1] length.
     */
    private static String[] EMPTY_ARRAY = new String[0];

    /**
     * The workflow instance whose attributes should be evaluated.
     */
    private WorkflowInstance base;

    /**
     * The attribute names to use for evaluating possible mappings.
     */
    private String[] personAttributes;

    /**
     * Flag if the representatives of the mapped persons should be added as
     * well.
     */
    private boolean addRepresentatives;

    /**
     * Builds-up a {@link MappingProvider} from attributes of the given instance
     * <code>aWFI</code>.
     * 
     * @param aWFI
     *        the workflow instance to evaluate
     * @param anActorId
     *        the actor-id of the actor to create a {@link MappingProvider}
     */
    public AttributeBasedMappingProvider(WorkflowInstance aWFI, String anActorId, boolean shouldAddRepresentatives) {

        this.base = aWFI;
        this.addRepresentatives = shouldAddRepresentatives;

        /*
         * Find mapping attributes from workflow configuration.
         */
        Configuration theConf = aWFI.getWorkflow().getConfiguration();
        Map theActorConf = theConf.getActorConfig(anActorId);

        // The provider is only usable with at least one attribute name. A missing actor
        // configuration, a missing 'mappingAttribute' key or an empty list all end in the
        // IllegalArgumentException below.
        boolean validConfiguration = false;
        if (theActorConf != null) {
            String thePersonMappingAttributes = (String) theActorConf.get("mappingAttribute");
            if (thePersonMappingAttributes != null) {
                this.personAttributes = StringServices.toArray(thePersonMappingAttributes);
                // A null result is treated like an empty list.
                if (this.personAttributes == null) {
                    this.personAttributes = EMPTY_ARRAY;
                }
                if (this.personAttributes.length > 0) {
                    validConfiguration = true;
                }
            }
        }

        if (!validConfiguration) {
            throw new IllegalArgumentException("No 'mappingAttribute' configuration set for actor '" + anActorId + "'.");
        }
    }

    /**
     * Gathers {@link PersonContact}s from the underlying workflow instances
     * attributes and represents them as {@link Person} elements.
     * 
     * @return a representation of all {@link PersonContact}s as {@link Person}
     *         elements
     * 
     * @see MappingProvider#getMappedPersons()
     * @see AttributeBasedMappingProvider#getMappedPersonContacts()
     */
    @Override
    public Set<Person> getMappedPersons() {
        // Contacts are collected first and then reduced to their persons, so contacts without a
        // person drop out.
        Set<PersonContact> personContacts = getMappedPersonContacts();
        return this.personsFromContacts(personContacts);
    }

    /**
     * Builds up a {@link Set} of {@link Person}s from of the
     * {@link PersonContact}s passed in <code>personContacts</code>.
     * <p>
     * This enhancement for building up a {@link Set} of {@link Person}s
     * directly from the {@link PersonContact}s overcomes the underlying
     * problem that not every set {@link PersonContact}s belong to a valid
     * {@link Person}, e.g. when the person is already deleted.
     * </p>
     * 
     * @param personContacts
     *        the {@link PersonContact}s that shall be represented as
     *        {@link Person}s
     * 
     * @return a {@link Set} of {@link Person}s of the
     *         {@link PersonContact}s passed as argument
     */
    private Set<Person> personsFromContacts(Set<PersonContact> personContacts) {
        Set<Person> res = new HashSet<>();
        for (PersonContact personContact : personContacts) {
            Person person = personContact.getPerson();
            // Contacts whose getPerson returns null are skipped instead of being added as null.
            if (person != null) {
                res.add(person);
            }
        }

        return res;
    }

    /**
     * Returns a {@link Collection} of {@link PersonContact}s that are evaluated
     * from the underlying workflow instances attributes.
     * 
     * @return the {@link Collection} of gathered {@link PersonContact}s
     * 
     * @see #getPersonContactMappingFromAttribute()
     */
    public Set<PersonContact> getMappedPersonContacts() {
        return getPersonContactMappingFromAttribute();
    }

    /**
     * Creates a <code>Collection</code> of persons that are resolved from the
     * attributes. Subject, for searching person mappings, will be the workflow
     * instance this {@link MappingProvider} was instantiated from.
     * 
     * @return a <code>Collection</code> of persons from the attributes
     */
    private Set<PersonContact> getPersonContactMappingFromAttribute() {
        
        // LinkedHashSet keeps contacts in the order of the configured attributes and drops repeats
        // across attributes.
        Set<PersonContact> thePersonContacts = new LinkedHashSet<>();

        for (int i = 0; i < this.personAttributes.length; i++) {
            String theAttributeName = this.personAttributes[i];

            Object theValue = getValueByPath(theAttributeName, this.base);
            Collection<PersonContact> thePersonPart = getPersonContactsFromValue(theValue);
            
            thePersonContacts.addAll(thePersonPart);
        }

        // Representatives' contacts are added unchecked, so null can enter; it is stripped here so
        // the result never holds null.
        if (thePersonContacts.contains(null)) {
            thePersonContacts.remove(null);
        }
        
        return thePersonContacts;
    }

    /**
     * Evaluates the path <code>aPath</code> on the object <code>aBase</code>
     * and returns the result.
     * <p>
     * If <code>aBase</code> is multivalued (e.g. {@link Collection} or
     * {@link Set}) the evaluation is performed on all elements of that
     * {@link Collection}/{@link Set} returning a {@link Collection}/
     * {@link Set}. Otherwise a single value that might also
     * by <code>null</code>.
     * </p>
     * 
     * @param aPath
     *        The path to evaluate on the object <code>aBase</code>.
     * @param aBase
     *        The object whose attribute value should be evaluated.
     * 
     * @return Result value of the evaluation.
     */
    private Object getValueByPath(String aPath, Object aBase) {

        // Bases that are neither a Wrapper nor a Collection, including null, give null.
        Object theValue = null;

        if (aBase instanceof Wrapper) {

            Wrapper wrap = (Wrapper) aBase;

            // The full path is first tried as a single attribute, and only a null result makes it
            // split at the first dot. For "complete.name": "complete.name" is read, then
            // "complete", then "name" on that value.
            theValue = wrap.getValue(aPath);
            if (theValue == null) {
                int theIndex = aPath.indexOf('.');

                // Index > 0 requires a non-empty root; a path without a dot or starting with '.'
                // is not split.
                if (theIndex > 0) {
                    String theRoot = aPath.substring(0, theIndex);
                    String theRest = aPath.substring(theIndex + 1);

                    Object theNewBase = wrap.getValue(theRoot);
                    theValue = getValueByPath(theRest, theNewBase);
                }
            }

        } else if (aBase instanceof Collection) {
            // Each element is evaluated separately; collection results are flattened one level and
            // nulls are dropped. The result is an unordered set, empty for an empty input.
            Set<Object> hlp = new HashSet<>();
            theValue = new HashSet<>();

            Collection c = (Collection) aBase;

            for (Iterator it = c.iterator(); it.hasNext();) {
                Object obj = it.next();

                Object valueByPath = getValueByPath(aPath, obj);
                if (valueByPath instanceof Collection) {
                    hlp.addAll((Collection) valueByPath);
                }
                else if (valueByPath != null) {
                    hlp.add(valueByPath);
                }
            }

            theValue = hlp;

        }
        return theValue;
    }

    /**
     * Returns all <code>PersonContact</code>s attached to parameter
     * <code>aValue</code>.
     * 
     * @param aValue
     *        Value to extract <code>PersonContact</code>s from.
     * @return Collection of <code>PersonContact</code>s
     */
    private Collection<PersonContact> getPersonContactsFromValue(Object aValue) {

        // A null value contributes nothing.
        if (aValue == null) {
            return Collections.emptySet();

        } else if (aValue instanceof Collection) {
            // Nested collections are unfolded recursively.
            Collection<PersonContact> theResult = new HashSet<>();
            for (Iterator it = ((Collection) aValue).iterator(); it.hasNext();) {
                Object theObject = it.next();
                theResult.addAll(this.getPersonContactsFromValue(theObject));
            }

            return theResult;

        } else if (aValue instanceof Group) {
            // A group contributes the contacts of its members, plus their representatives when
            // enabled.
            Collection<PersonContact> theResult = new HashSet<>();
            for (Person thePerson : ((Group) aValue).getMembers(true)) {
                theResult.addAll(getPersonContactsFromObject(thePerson));
            }

            return theResult;

        } else {
            // Anything else must be a Person or PersonContact; other types are logged and
            // contribute nothing.
            return getPersonContactsFromObject(aValue);
        }
    }

    /**
     * Resolves and returns all <code>PersonContact</code>s that are related to
     * contact <code>aContact</code>.
     * <p>
     * Depending on parameter {@link #addRepresentatives}, representatives will
     * be resolved while copying information between the attributes person(s)
     * and/or a (possible) set of {@link PersonContact}s attached to them.
     * </p>
     * 
     * @param aContact
     *        representative to build up the <code>Collection</code> of
     *        <code>PersonContact</code>s from
     * 
     * @return a <code>Collection</code> of representing
     *         <code>PersonContact</code> elements.
     * 
     * @see #getPersonContactsFromObject(Object)
     */
    private Collection<PersonContact> getPersonContactAndRepresentatives(PersonContact aContact) {
        HashSet<PersonContact> theResult = new HashSet<PersonContact>();

        // A null contact gives an empty collection.
        if (aContact != null) {
            theResult.add(aContact);
            // Representatives are followed only one level deep; representatives of representatives
            // are not added.
            if (this.addRepresentatives) {
                /*
                 * ensure that all people from the representatives group are
                 * added to the mapping.
                 */
                Person person = aContact.getPerson();
                if (person != null) {

                    Group theRepresentativesGroup = person.getRepresentativeGroup();

                    if (theRepresentativesGroup != null) {
                        Collection<Person> representatives = theRepresentativesGroup.getMembers(true);
                        for (Person representative : representatives) {

                            // The returned contact is added as is; nulls are removed by
                            // getPersonContactMappingFromAttribute.
                            PersonContact theContact = PersonContact.getPersonContact(representative);
                            theResult.add(theContact);
                        }
                    }
                }
            }
        }

        return theResult;
    }

    /**
     * Evaluates a {@link Set} of {@link PersonContact}s from
     * <code>anObject</code> and returns them.
     * <p>
     * The {@link Set} is initially built up from the given argument
     * <code>anObject</code> that may be either a {@link Person} or a
     * {@link PersonContact}. Additionally the ability is added for adding
     * {@link Person}s that are representatives, see
     * {@link Person#getRepresentativeGroup()}. It is gathered from either
     * {@link Person} (directly) or {@link PersonContact} (person).
     * </p>
     * 
     * @param anObject
     *        Contains an {@link Person} or {@link PersonContact}, which
     *        is used as base.
     * @return A {@link Set} containing {@link PersonContact}s extracted from
     *         parameter <code>anObject</code> evaluating representatives if
     *         applicable; an empty set (with an error logged) in case parameter
     *         <code>anObject</code> is not of expected type {@link Person} or
     *         {@link PersonContact}.
     */
    private Collection<PersonContact> getPersonContactsFromObject(Object anObject) {
        if (anObject instanceof Person) {
            Person person = (Person) anObject;
            PersonContact personContact = PersonContact.getPersonContact(person);
            return this.getPersonContactAndRepresentatives(personContact);
        } else if (anObject instanceof PersonContact) {
            return this.getPersonContactAndRepresentatives((PersonContact) anObject);
        } else {
            // Only logs; the empty set below lets the mapping continue with the remaining values.
            Logger.error("Unexpacted type. Could not create complete mapping (" + (anObject == null ? "<null>" : anObject.getClass().getName()) + ").", this);
        }
        return Collections.emptySet();
    }

}
