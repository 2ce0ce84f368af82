package com.cyrarix.extensions.ewe.driver;

import com.cyrarix.element.meta.MetaElementFactory;
import com.cyrarix.extensions.ewe.importer.StructureTransformer;
import com.cyrarix.extensions.ewe.model.EWEWorkflow;
import com.cyrarix.model.TLClass;

/**
 * Support methods for the handling of the {@link com.cyrarix.extensions.ewe.EWEDriver} related
 * Structure information.
 */
public class StructureSupport {

	private StructureSupport() {
	}

	/**
	 * Suffix of the meta element name representing an EWE Workflow.
	 */
	private static final String META_ELEMENT_NAME_SUFIX = "Instance";

	/**
	 * Returns the {@link TLClass} for the given workflow definition.
	 * 
	 * @return The corresponding {@link TLClass} for the given workflow. May be
	 *         <code>null</code> if the MetaElement is not fully set up.
	 */
	public static TLClass lookupMetaElement(EWEWorkflow theWF) {
		String typeName = getMetaElementName(theWF);
		// The lookup uses the full name, including the "WorkflowInstance." prefix, within the
		// WorkflowInstance scope.
		return MetaElementFactory.getInstance()
				.lookupGlobalMetaElement("WorkflowInstance", typeName);
	}

	/**
	 * Gets the name with which the metaelement for the given Workflow name is identified
	 * 
	 * @param anId
	 *        ID of a workflow definition.
	 * @param aVersion
	 *        VersionInfo of a workflow definition.
	 * 
	 * @return never <code>null</code>. The qualified name of the context information.
	 */
	public static String getMetaElementName(String anId, String aVersion) {
		// The result has the form "WorkflowInstance.<typeName>Instance", with typeName taken from
		// StructureTransformer for this id and version.
		return "WorkflowInstance." + StructureTransformer.typeName(anId, aVersion) + META_ELEMENT_NAME_SUFIX;
	}

	/**
	 * Returns the name of the TypePart in WorkflowInstance type that represents the given workflow.
	 */
	public static String getMetaElementName(EWEWorkflow aWorkflow) {
		return getMetaElementName(aWorkflow.getId(), aWorkflow.getVersion());
	}

}
