package com.cyrarix.extensions.ewe;

import com.cyrarix.basic.Logger;
import com.cyrarix.extensions.ewe.jworkflow.interfaces.assignment.WorklistEntry;
import com.cyrarix.extensions.ewe.model.WorkflowProcess;
import com.cyrarix.extensions.ewe.util.PerformerResultModel;
import com.cyrarix.mig.html.layout.LayoutComponent;
import com.cyrarix.mig.html.layout.MainLayout;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;
import javax.servlet.jsp.tagext.TryCatchFinally;

/**
 * This tag displays the data associated with a name and an instance. The idea
 * is the type of the data element (=TessiTag) has been modelled by giving it a
 * specific name in the EWE model. This tag now delivers it content.<br/>
 * 
 * The tag has several modes which can be given as attribute. It retrievs the
 * name and the value to display from the attached Persistency.<br/>
 * 
 * 
 */
public class ElementTag extends TagSupport implements TryCatchFinally {

	/**
	 * Type names accepted by setType; any other name takes the fallback branch of writeHTML.
	 */
	private static final String T_PLAIN = "plain";
	private static final String T_INPUTFIELD = "inputfield";
	private static final String T_TEXTAREA = "textarea";
	private static final String T_RADIO = "radio";
	private static final String T_CHECKBOX = "checkbox";

	private WorkflowProcess process;
	private String name;
	private String type;
	private String value;
	private String defaultValue;
	private String radioValue;

    // Fields to make activity an Performer Parameter:
    private String participant;
    private String parameter;
    private String activity;

	private String rows;
	private String cols;
	private String i18nPrefix;
	private String checkedValue;
	private String attrExt;
	private Persistency persistency;

	@Deprecated
	public static final String CLASS_MUST = " class=\"frmMust\"";

	/**
	 * Creates a new Tessi Tag
	 */
	public ElementTag() {
		// The same defaults are applied again in doFinally, so a reused tag instance always starts
		// from this state.
		init();
	}

	/**
	 * Clears every attribute and the process. i18nPrefix and the cached persistency are not reset
	 * and so survive reuse.
	 */
	private void init() {
		setAttrExt("");
		setCheckedValue(null);
		setCols("42");
		setDefaultValue(null);
		setId(null);
		setName(null);
		process = null;
		setRadioValue(null);
		setRows("5");
		setType(T_PLAIN);
		setValue(null);
		setParticipant(null);
		setParameter(null);
		setActivity(null);
	}

	/**
	 * Callback method for jsp taghandling. See {@link TagSupport#doStartTag()}
	 * 
	 * @see TagSupport#doStartTag()
	 */
	@Override
	public int doStartTag() throws JspException {
		// The process is taken from the page model only when none is set; since init clears it,
		// each use looks it up again.
		if (getProcess() == null) {
			initFromPageContext();
		}
		// An explicit default value takes precedence over the stored one. A stored null becomes
		// "", so value is never null when writing starts.
		if (getDefaultValue() != null) {
			setValue(getDefaultValue());
		} else {
			Object thePersistentValue = getPersistentValue();
			if (thePersistentValue != null) {
				setValue(thePersistentValue.toString());
			} else {
				setValue("");
			}
		}
		// Any exception from writing is logged and rethrown as a JspException that keeps the
		// cause. The body is always skipped.
		try {
			writeHTML(pageContext.getOut());
			return SKIP_BODY;
		} catch (Exception ex) {
			// Exception -> use the logger, end
			Logger.error("IO problems", ex, this);
			throw new JspException("IO problems (" + ex + ")", ex);
		}
	}

	@Override
	public void doFinally() {
		// Runs after every use, including failed ones, so no attribute leaks into the next use of
		// this handler.
		init();
	}

	@Override
	public void doCatch(Throwable t) throws Throwable {
		// Rethrows unchanged so the container sees the original exception; doFinally still runs
		// afterwards.
		throw t;
	}

	protected void writeHTML(JspWriter out) throws Exception {
		if (getType().equals(T_PLAIN)) {
			out.write(encodeHTML(getPrintValue()));
			return;
		} else if (getType().equals(T_INPUTFIELD)) {
			out.write("<input type=\"text\"");
			out.write(" name=\"" + getFormDataName() + "\"");
			out.write(" value=\"" + encodeHTML(getPrintValue()) + "\"");
			// attrExt is appended verbatim, so it can carry extra attributes such as a class or
			// size.
			out.write(" " + getAttrExt());
			out.write("/>");
			return;
		} else if (getType().equals(T_TEXTAREA)) {
			out.write("<textarea");
			out.write(" name=\"" + getFormDataName() + "\"");
			out.write(" rows=\"" + getRows() + "\"");
			out.write(" cols=\"" + getCols() + "\"");
			out.write(" " + getAttrExt());
			out.write(">");
			out.write(encodeHTML(getPrintValue()));
			out.write("</textarea>");
			return;
		} else if (getType().equals(T_RADIO)) {
			out.write("<input type=\"radio\"");
			out.write(" name=\"" + getFormDataName() + "\"");
			out.write(" value=\"" + getRadioValue() + "\"");
			// radioValue must be set for radio fields, because init leaves it null and equals is
			// called on it. The button is checked when it equals the current value.
			if (getRadioValue().equals(getPrintValue())) {
				out.write(" checked=\"true\"");
			}
			out.write(" />");
			return;
		} else if (getType().equals(T_CHECKBOX)) {
			out.write("<input type=\"checkbox\"");
			out.write(" name=\"" + getFormDataName() + "\"");
			out.write(" value=\"" + getCheckedValue() + "\"");
			// Checked when the current value equals checkedValue.
			if (getPrintValue().equals(getCheckedValue())) {
				out.write(" checked=\"true\"");
			}
			out.write(" />");
			return;
		} else {
			// Unknown types still show the value, in brackets, and log an error instead of failing
			// the page.
			out.write("[" + encodeHTML(getPrintValue()) + "]");
			Logger.error("ElementTag does not understand type " + getType(), this);
		}
	}

	/**
	 * Escapes the five HTML-special characters, for example a<"b" becomes a&lt;&quot;b&quot;.
	 * aText must not be null; getPrintValue guarantees that.
	 */
	private static String encodeHTML(String aText) {
		StringBuilder theResult = new StringBuilder(aText.length());
		for (int i = 0; i < aText.length(); i++) {
			char c = aText.charAt(i);
			switch (c) {
				case '&': theResult.append("&amp;"); break;
				case '<': theResult.append("&lt;"); break;
				case '>': theResult.append("&gt;"); break;
				case '"': theResult.append("&quot;"); break;
				case '\'': theResult.append("&#39;"); break;
				default: theResult.append(c);
			}
		}
		return theResult.toString();
	}

	/**
	 * Returns the prefix used to identify Tessi-Number fields on a JSP-page
	 * 
	 * @return the prefix for all Tessi-Number inputfields
	 */
	private String getFormDataName() {
		// Form field name for this element, for example name "x1" gives "ewe_deid__x1".
		return WorkflowServices.FORM_PREFIX_DATAELEMENT + getName();
	}

	/**
	 * Returns the prefix used to identify Performer-Mapping fields on a
	 * JSP-page
	 * 
	 * @return the prefix for all Performer-Mapping inputfields
	 */
	private String getFormMappingName() {
		return WorkflowServices.FORM_PREFIX_MAP + getName();
	}

	/**
	 * Returns the prefix used to identify Performer-Multi-Mapping fields on a
	 * JSP-page
	 * 
	 * @return the prefix for all Performer-Multi-Mapping inputfields
	 */
	private String getFormMultiMappingName() {
		return WorkflowServices.FORM_PREFIX_MULTIMAP + getName();
	}

	/**
	 * Returns the prefix used to identify Performer-MultiSelBox-Mapping fields
	 * on a JSP-page
	 * 
	 * @return the prefix for all Performer-MultiSelBox-Mapping inputfields
	 */
	private String getFormMSBName() {
		return WorkflowServices.FORM_PREFIX_MSB + getName();
	}

	/**
	 * Returns the value for this <code>TessiTag</code> of the given instance.
	 * 
	 * @return The value of the <code>name</code> of the given instance.
	 */
	private Object getPersistentValue() {
		// Without a process there is no stored value; it is keyed by the process instance id and
		// the tag name.
		return (process == null) ? null : getPersistency().getValue(process.getInstanceId(), getName());
	}

	/**
	 * Initialize the value/id from the current page context, which is the
	 * currently displayed process.
	 */
	private void initFromPageContext() {
		try {
			LayoutComponent thisComponent = MainLayout.getComponent(pageContext);
			// How the process is found depends on the model's type; any other model type leaves
			// process null.
			Object theModel = thisComponent.getModel();
			if (theModel instanceof PerformerResultModel) {
				process = ((PerformerResultModel) thisComponent.getModel()).getActivity().getProcess();
			}
			else if (theModel instanceof WorkflowProcess) {
				process = (WorkflowProcess) theModel;
			}
			else if (theModel instanceof WorklistEntry) {
				process = ((WorklistEntry) theModel).getWorkflowProcess();
			}

		} catch (Exception e) {
			// A failure while reading the model is only logged as a warning; process stays as it
			// was.
			Logger.warn("Failed to initFromPageContext()", e, this);
		}

		if (process == null) {
			Logger.error("Process ID not found in request attribute '" + WorkflowServices.ATTR_PROCESSID
					+ "'. Make sure that the JSP containing this tag stores the id of the currently displayed process in the request attribute WorkflowServices.ATTR_PROCESSID.", this);
		}
	}

	private Persistency getPersistency() {
		// Looked up once per tag instance and kept across uses, since init does not clear it.
		if (persistency == null) {
			persistency = EWEConfiguration.getInstance().getPersistency();
		}
		return persistency;
	}

	/**
	 * Returns the value to display.
	 */
	public String getPrintValue() {
		// Never returns null; a missing value prints as "".
		String theValue = getValue();
		if (theValue != null) {
			return theValue;
		}
		return "";
	}

	// public methods for use in jsp-fields ======================================

	/**
	 * @return Returns the value.
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param aValue
	 *        The value to set.
	 */
	public void setValue(String aValue) {
		value = aValue;
	}

	/**
	 * @return Returns the type.
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type
	 *        The type to set.
	 * @see #T_PLAIN
	 * @see #T_INPUTFIELD
	 * @see #T_TEXTAREA
	 * @see #T_RADIO
	 */
	public void setType(String type) {
		this.type = type;
	}

	public String getCols() {
		return cols;
	}

	public String getRows() {
		return rows;
	}

	public void setCols(String cols) {
		this.cols = cols;
	}

	public void setRows(String rows) {
		this.rows = rows;
	}

	public String getAttrExt() {
		return attrExt;
	}

	public void setAttrExt(String attrExt) {
		this.attrExt = attrExt;
	}

	/**
	 * @return Returns the i18n.
	 */
	public String getI18n() {
		return i18nPrefix;
	}

	/**
	 * @param anI18n
	 *        The i18n to set.
	 */
	public void setI18n(String anI18n) {
		i18nPrefix = anI18n;
	}

	/**
	 * @return Returns the defaultValue.
	 */
	public String getDefaultValue() {
		return defaultValue;
	}

	public String getName() {
		return name;
	}

	/**
	 * @param defaultValue
	 *        The defaultValue to set.
	 */
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * @param name
	 *        The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return Returns the process.
	 */
	public WorkflowProcess getProcess() {
		return process;
	}

	/**
	 * @return Returns the radioValue.
	 */
	public String getRadioValue() {
		return radioValue;
	}

	/**
	 * @param radioValue
	 *        The radioValue to set.
	 */
	public void setRadioValue(String radioValue) {
		this.radioValue = radioValue;
	}

	/**
	 * @return Returns the checkedValue.
	 */
	public String getCheckedValue() {
		return checkedValue;
	}

	/**
	 * @param checkedValue
	 *        The checkedValue to set.
	 */
	public void setCheckedValue(String checkedValue) {
		this.checkedValue = checkedValue;
	}

	/**
	 * @param aParticipant
	 *        The participantfrom which to
	 *        get the value.
	 */
	public void setParticipant(String aParticipant) {
		participant = aParticipant;
	}

	/**
	 * @return Returns the participant.
	 */
	public String getParticipant() {
		return participant;
	}

	/**
	 * @param anActivity
	 *        The activity from which to
	 *        get the value.
	 */
	public void setActivity(String anActivity) {
		activity = anActivity;
	}

	/**
	 * @return Returns the activity.
	 */
	public String getActivity() {
		return activity;
	}

	/**
	 * @param aParameter
	 *        The parameter from which to
	 *        get the value.
	 */
	public void setParameter(String aParameter) {
		parameter = aParameter;
	}

	/**
	 * @return Returns the parameter.
	 */
	public String getParameter() {
		return parameter;
	}

}
