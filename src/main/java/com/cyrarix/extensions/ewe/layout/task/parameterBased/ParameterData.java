package com.cyrarix.extensions.ewe.layout.task.parameterBased;

import com.cyrarix.basic.StringServices;
import com.cyrarix.dob.ex.NoSuchAttributeException;
import com.cyrarix.element.meta.MetaElementUtil;
import com.cyrarix.knowledge.wrap.Wrapper;
import com.cyrarix.model.TLClass;
import com.cyrarix.model.TLStructuredTypePart;

/**
 * Holds a dotted parameter id resolved against a base object. After construction, attributed is
 * the object that owns the last path element, and that last element is the attribute name.
 */
public class ParameterData
{
    /** The ID of the modeled parameter */
    String parameterId;

    /** 
     * The "path" to the modeled parameter
     *  e.g. parameterId = project.projectLeader.name, then
     *  the parameterPath = {"project","projectLeader","name"}
     */ 
    private String[] parameterPath;

    /** The business object to that the attribute is related */
    Wrapper attributed;

    /**
     * Creates a ParameterData with the given parameters.
     * The aBaseAttribute will be used to navigate via the aParameterId to 
     * the attributed Object and the attribute.
     * 
     * @param  aBaseAttribute The start object to navigate via aParameterId
     * @param  aParameterId  The id of the value to change
     */
    public ParameterData (Wrapper aBaseAttribute, String aParameterId) {
        this.parameterId = aParameterId;
        this.parameterPath = StringServices.toArray(aParameterId, '.');
        this.attributed = aBaseAttribute;

        // A single-element path leaves attributed as the base object. Every element except the
        // last must hold a Wrapper, because each step casts the value before the next lookup; an
        // unset element leaves attributed null.
        if(this.parameterPath != null && this.parameterPath.length > 1) {
            for (int i = 0; i < this.parameterPath.length - 1 && this.attributed != null; i++) {
                // Example: "project.projectLeader.name" reads project from the base, then
                // projectLeader from that value, leaving name as the attribute.
                this.attributed = (Wrapper) this.attributed.getValue(this.parameterPath[i]);
            }
        }
    }

    /** 
     * Returns the name of the group of the attribute.
     * The group name of an attribute is the path without the last element,
     * each element followed by "_", with the postfix "group".
     * e.g. parameterPath = {"project","account","status"} then
     *      the group name is "project_account_group".
     *  
     * @return the group name of the attribute, or <code>null</code> if the path
     *         has less than two elements
     */
    public String getGroupName(){
        if (parameterPath == null || parameterPath.length < 2) {
            return null;
        }
        StringBuffer theResult = new StringBuffer();
        for (int i = 0; i < parameterPath.length - 1; i++) {
            theResult.append(parameterPath[i]);
            theResult.append("_");
        }
        theResult.append("group");
        return theResult.toString();
    }
    /**
     * Method getAttributed.
     * @return Returns the attributed.
     */
    public Wrapper getAttributed() {
        return this.attributed;
    }
    /**
     * Method getParameterId.
     * @return Returns the parameterId.
     */
    public String getParameterId() {
        return this.parameterId;
    }
    /**
     * Method getParameterPath.
     * @return Returns the parameterPath.
     */
    public String[] getParameterPath() {
        return this.parameterPath;
    }
    /**
     * Method getAttributeName.
     * @return Returns the name of the attribute.
     */
    public String getAttributeName() {
        // The last path element names the attribute on the navigated object, not on the base
        // object.
        return this.parameterPath == null ? null : this.parameterPath[this.parameterPath.length - 1];
    }
    /**
     * @return Returns the attribute meta object which is specified by
     * {@link #getAttributeName()} or <code>null</code> if the name of the 
     * attribute is <code>null</code>.
     * @throws NoSuchAttributeException If the attribute name does not specify a valid attribute. 
     */
    public TLStructuredTypePart getMetaAttribute() throws NoSuchAttributeException {
        String theMAName = this.getAttributeName();

        // The type is taken from the navigated object, so the attribute is looked up where it
        // actually lives.
        return
            theMAName == null ? null :
            MetaElementUtil.getMetaAttribute((TLClass) this.attributed.tType(), theMAName);
    }
}
