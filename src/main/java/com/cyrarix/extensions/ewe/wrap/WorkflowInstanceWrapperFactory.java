/*
 * Builds workflow instances and registers one instance type per workflow version. extendFactory
 * must run for a version first: it parses the structure XML, creates a TLClass below
 * WorkflowInstance.ME_NAME named from the workflow and version, and maps that name to the
 * WorkflowInstance wrapper. createWorkflowInstance then creates an object of the type named for
 * the active version's model, links it to its Workflow wrapper and to a new attachment folder,
 * creates its process, and initialises its performer mappings. The two static helpers create an
 * association, or follow the first association of a type to its wrapped destination.
 */
package com.cyrarix.extensions.ewe.wrap;

import com.cyrarix.basic.io.BinaryContent;
import com.cyrarix.basic.xml.DOMUtil;
import com.cyrarix.dob.DataObjectException;
import com.cyrarix.dob.ex.NoSuchAttributeException;
import com.cyrarix.element.meta.MetaElementFactory;
import com.cyrarix.extensions.ewe.EWEDriver;
import com.cyrarix.extensions.ewe.driver.StructureSupport;
import com.cyrarix.extensions.ewe.exception.EWEException;
import com.cyrarix.extensions.ewe.exception.InvalidWorkflowDefinitionException;
import com.cyrarix.extensions.ewe.model.EWEWorkflow;
import com.cyrarix.knowledge.objects.InvalidLinkException;
import com.cyrarix.knowledge.objects.KnowledgeAssociation;
import com.cyrarix.knowledge.objects.KnowledgeObject;
import com.cyrarix.knowledge.service.KnowledgeBase;
import com.cyrarix.knowledge.service.PersistencyLayer;
import com.cyrarix.knowledge.wrap.WebFolderFactory;
import com.cyrarix.knowledge.wrap.WrapperFactory;
import com.cyrarix.model.TLClass;
import com.cyrarix.model.TLStructuredTypePart;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Creates {@link WorkflowInstance}s and knows their types, one per workflow version.
 */
public final class WorkflowInstanceWrapperFactory {

	/**
	 * Eagerly created singleton; the class holds no mutable state.
	 */
	private static final WorkflowInstanceWrapperFactory INSTANCE = new WorkflowInstanceWrapperFactory();

	/**
	 * Association type linking an instance to its attachment web folder.
	 */
	private static final String ATTACHMENT_REF_TYPE = "hasAttachment";

	private WorkflowInstanceWrapperFactory() {
	}

	public static WorkflowInstanceWrapperFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * Creates, in the current transaction, an instance of the running version of the given
	 * workflow with its attachment folder and its process.
	 */
	public WorkflowInstance createWorkflowInstance(String aProcessName, String aWorkflowId) {
		// Only the active version of the workflow is used; if there is none, the method throws
		// before anything is created.
		EWEWorkflow theModel = EWEDriver.getWorkflowContext().getActiveWorkflow(aWorkflowId);
		if (theModel == null) {
			throw new IllegalArgumentException("No running version of workflow " + aWorkflowId + ".");
		}
		KnowledgeBase theKB = PersistencyLayer.getKnowledgeBase();
		// The type name comes from StructureSupport for the model, the helper extendFactory also
		// uses to name the type it registers.
		KnowledgeObject theKO = theKB.createKnowledgeObject(StructureSupport.getMetaElementName(theModel));
		theKO.setAttributeValue("name", aProcessName);
		// Looked up by the new object's name so the result is the wrapper registered for this
		// type.
		WorkflowInstance theInstance = WorkflowInstance.getWorkflowInstance(theKO.getObjectName());
		Workflow theWorkflow = theModel.getWorkflow();
		// Ties the instance to its deployed workflow version.
		theKB.createAssociation(theKO, theWorkflow.tHandle(), WorkflowInstance.WORKFLOW_ASSOCIATION_TYPE);
		KnowledgeObject theFolder = WebFolderFactory.getInstance().createWebFolder(EWEDriver.getFolderFolderType()).tHandle();
		theKB.createAssociation(theKO, theFolder, ATTACHMENT_REF_TYPE);
		// Process creation runs after the instance, workflow link and folder exist; a failure is
		// rethrown unchecked, and the objects created so far stay in the current transaction for
		// the caller to roll back.
		try {
			EWEDriver.getProcessContext().createWorkflowProcess(theInstance, aWorkflowId);
		} catch (Exception ex) {
			throw new IllegalStateException("No process for instance of " + aWorkflowId + ".", ex);
		}
		// Mappings are initialised last, once the instance has its process.
		WorkflowInstance.initMappings(theWorkflow, theInstance);
		return theInstance;
	}

	/**
	 * Registers the instance type described by the given output of
	 * {@link com.cyrarix.extensions.ewe.importer.StructureTransformer}: a type below
	 * {@link WorkflowInstance#ME_NAME} with the described attributes, wrapped as
	 * {@link WorkflowInstance}.
	 */
	public void extendFactory(BinaryContent aStructure) throws IOException, EWEException {
		Element theRoot;
		// Try-with-resources closes the stream even when parsing fails; an IOException from
		// reading propagates unchanged.
		try (InputStream theIn = aStructure.getStream()) {
			theRoot = DOMUtil.newDocumentBuilder().parse(theIn).getDocumentElement();
		} catch (SAXException | ParserConfigurationException ex) {
			// Parser and parser-setup errors are reported as an invalid workflow definition.
			throw new InvalidWorkflowDefinitionException("Invalid workflow structure.", ex);
		}
		MetaElementFactory theFactory = MetaElementFactory.getInstance();
		// The type name is built from the root's workflow and version attributes.
		String theName = StructureSupport.getMetaElementName(theRoot.getAttribute("workflow"), theRoot.getAttribute("version"));
		TLClass theType = new TLClass(theName, theFactory.getMetaElement(WorkflowInstance.ME_NAME));
		// Each child element of the root becomes one attribute of the type, taken from its name
		// and type attributes.
		for (Element theAttribute : DOMUtil.elements(theRoot)) {
			theType.addPart(new TLStructuredTypePart(theAttribute.getAttribute("name"), theAttribute.getAttribute("type"), false));
		}
		theFactory.addGlobalMetaElement(WorkflowInstance.ME_NAME, theType);
		// Registering the wrapper class makes objects of the new type wrap as WorkflowInstance.
		WrapperFactory.registerWrapperClass(theName, WorkflowInstance.class);
	}

	/**
	 * Links the given objects by a new association of the given type.
	 */
	public static KnowledgeAssociation createReference(KnowledgeObject aSource, KnowledgeObject aDestination, String aType)
			throws DataObjectException {
		// Uses the source object's own knowledge base, so both objects are expected to belong to
		// it.
		return aSource.getKnowledgeBase().createAssociation(aSource, aDestination, aType);
	}

	/**
	 * The wrapper of the destination of the (first) association of the given type from the given
	 * object, <code>null</code> for none.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T findReferenceByTypeName(KnowledgeObject aSource, String aType)
			throws NoSuchAttributeException, InvalidLinkException {
		// Returns on the first association found; if there is none the loop never runs and the
		// result is null. The unchecked cast means a wrong T shows up as a ClassCastException at
		// the caller.
		for (KnowledgeAssociation theLink : aSource.getOutgoingAssociations(aType)) {
			return (T) WrapperFactory.getWrapper(theLink.getDestinationObject());
		}
		return null;
	}

}
