// Stand-in for the host platform's class com.cyrarix.layout.form.model.SelectField: choice among options.
package com.cyrarix.layout.form.model;

import com.cyrarix.layout.LabelProvider;
import com.cyrarix.layout.form.FormField;
import com.cyrarix.layout.form.constraints.Constraint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A field whose value is the list of the selected options.
 */
public class SelectField extends FormField {

	private List<?> options;

	private final boolean multiple;

	private LabelProvider optionLabelProvider;

	SelectField(String aName, List<?> someOptions, boolean isMultiple, List<?> aSelection, boolean isMandatory,
			boolean isImmutable, Constraint aConstraint) {
		super(aName, aSelection == null ? Collections.emptyList() : new ArrayList<>(aSelection), isMandatory, isImmutable, aConstraint);
		options = someOptions;
		multiple = isMultiple;
	}

	/**
	 * The selected options, empty for none.
	 */
	public List<?> getSelection() {
		return (List<?>) getValue();
	}

	/**
	 * The single selected option, <code>null</code> for none.
	 */
	public Object getSingleSelection() {
		List<?> theSelection = getSelection();
		return theSelection.isEmpty() ? null : theSelection.get(0);
	}

	/**
	 * Selects the given option only, or nothing for <code>null</code>, as the user does.
	 */
	public void setAsSingleSelection(Object anOption) {
		setValue(anOption == null ? Collections.emptyList() : Collections.singletonList(anOption));
	}

	/**
	 * Sets the initial selection.
	 */
	public void initSelection(List<?> aSelection) {
		initializeField(new ArrayList<>(aSelection));
	}

	/**
	 * Sets the given option as the initial selection.
	 */
	public void initSingleSelection(Object anOption) {
		initializeField(Collections.singletonList(anOption));
	}

	/**
	 * The options to choose from.
	 */
	public List<?> getOptions() {
		return options;
	}

	/**
	 * Sets the options to choose from.
	 */
	public void setOptions(List<?> someOptions) {
		options = someOptions;
	}

	/**
	 * Whether several options may be selected.
	 */
	public boolean isMultiple() {
		return multiple;
	}

	/**
	 * Sets the provider of the option labels.
	 */
	public void setOptionLabelProvider(LabelProvider aProvider) {
		optionLabelProvider = aProvider;
	}

	/**
	 * The label of the given option.
	 */
	public String getOptionLabel(Object anOption) {
		return optionLabelProvider != null ? optionLabelProvider.getLabel(anOption) : String.valueOf(anOption);
	}
}
